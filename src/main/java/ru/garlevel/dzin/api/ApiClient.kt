package ru.garlevel.dzin.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.garlevel.dzin.data.Session

/**
 * Retrofit client of the backend. The base URL is the setting dzin.api.url (a system property,
 * for example http://127.0.0.1:8080/); a change of it builds a new client.
 */
object ApiClient {
    val baseUrl: String
        get() = System.getProperty("dzin.api.url") ?: error("Не задан адрес сервера (dzin.api.url)")

    /** Every request carries the session's access token, when there is one. */
    val http: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = Session.accessToken
            val request = chain.request()
            chain.proceed(
                if (token == null) request
                else request.newBuilder().header("Authorization", "Bearer $token").build()
            )
        }
        .build()

    private var built: Pair<String, DzinApi>? = null

    val api: DzinApi
        @Synchronized get() {
            val url = baseUrl
            built?.takeIf { it.first == url }?.let { return it.second }
            val api = Retrofit.Builder()
                .baseUrl(url)
                .client(http)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(DzinApi::class.java)
            built = url to api
            return api
        }
}
