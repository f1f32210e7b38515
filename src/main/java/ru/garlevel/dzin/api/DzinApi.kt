/*
 * Declares the HTTP endpoints as Retrofit suspend functions for auth, items, profile and extras.
 * Retrofit builds each request against the base URL set where the interface is created, and a
 * converter maps the DTOs. A non-success response surfaces as an exception, not a return value.
 * Paged calls return PageDto and take an optional cursor, which is omitted from the query when
 * null.
 */
package ru.garlevel.dzin.api

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface DzinApi {
    // auth
    @POST("auth/register") suspend fun register(@Body body: RegisterBody): AuthResponseDto
    @POST("auth/login") suspend fun login(@Body body: LoginBody): AuthResponseDto
    @POST("auth/lookup") suspend fun lookup(@Body body: LookupBody): LookupOut
    /**
     * refresh and logout both take a RefreshBody; logout returns Unit, so its response body is
     * discarded.
     */
    @POST("auth/refresh") suspend fun refresh(@Body body: RefreshBody): AuthResponseDto
    @POST("auth/logout") suspend fun logout(@Body body: RefreshBody)

    // bukhni
    @GET("bukhnyliki") suspend fun bukhnyliki(
        @Query("filter") filter: String = "all",
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int = 20,
    ): PageDto<BukhnylikDto>

    @POST("bukhnyliki") suspend fun create(@Body body: CreateBukhnylikBody): BukhnylikDto
    @GET("bukhnyliki/{id}") suspend fun bukhnylik(@Path("id") id: String): BukhnylikDto
    @DELETE("bukhnyliki/{id}") suspend fun cancel(@Path("id") id: String)
    @POST("bukhnyliki/{id}/respond") suspend fun respond(@Path("id") id: String, @Body body: RespondBody): BukhnylikDto
    @POST("bukhnyliki/{id}/arrival") suspend fun arrival(@Path("id") id: String, @Body body: ArrivalBody): BukhnylikDto

    @GET("me/pending-arrivals") suspend fun pendingArrivals(): PageDto<BukhnylikDto>

    /**
     * The limit default of 20 is applied by Kotlin at the call site, so limit is always sent.
     */
    @GET("history") suspend fun history(
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int = 20,
    ): PageDto<BukhnylikDto>

    // profile
    @GET("me") suspend fun me(): UserBriefDto
    /**
     * Only the keys placed in the map are sent, giving a partial update.
     */
    @PATCH("me") suspend fun updateMe(@Body body: Map<String, String>): UserBriefDto
    @POST("me/pin") suspend fun changePin(@Body body: PinChangeBody)
    @POST("me/heartbeat") suspend fun heartbeat()
    @POST("me/location") suspend fun saveLocation(@Body body: LocationBody)

    /**
     * Unlike the other pages, limit defaults to 50 and sort defaults to karma.
     */
    @GET("users") suspend fun users(
        @Query("sort") sort: String = "karma",
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int = 50,
    ): PageDto<UserBriefDto>

    @GET("users/{id}") suspend fun user(@Path("id") id: String): UserBriefDto

    // extras
    @GET("help") suspend fun help(): HelpDto
    @GET("stats") suspend fun stats(): StatsDto
}
