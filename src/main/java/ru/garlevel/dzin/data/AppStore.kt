/*
 * Keeps the app's observable in-memory state: the current user, the feed lists, this user's
 * reactions, the counters, and the loading and error flags. Compose screens read these fields
 * directly. Each suspend method calls the API first and changes local state only after the call
 * returns; when the call throws, the exception reaches the caller. The one exception is loadAll,
 * which stores the message in error instead. register, login and restoreLogin save tokens to
 * Session before setting me. The arrival flow goes through arrivalPrompt, then either
 * postponeArrival or resolveArrival, and these share the arrivalAsked set.
 */
package ru.garlevel.dzin.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import ru.garlevel.dzin.api.ApiClient
import ru.garlevel.dzin.api.ArrivalBody
import ru.garlevel.dzin.api.BukhnylikDto
import ru.garlevel.dzin.api.CreateBukhnylikBody
import ru.garlevel.dzin.api.LocationBody
import ru.garlevel.dzin.api.LoginBody
import ru.garlevel.dzin.api.LookupBody
import ru.garlevel.dzin.api.LookupOut
import ru.garlevel.dzin.api.RegisterBody
import ru.garlevel.dzin.api.RespondBody
import ru.garlevel.dzin.api.StatsDto
import ru.garlevel.dzin.api.UserBriefDto

/**
 * Единый источник данных приложения, живущий в памяти процесса.
 *
 * Состояние наблюдаемое (mutableStateOf / mutableStateList): экраны наблюдают нужные поля
 * напрямую. Изменения данных идут через сеть и подменяют локальную копию по ответу бэка.
 */
object AppStore {
    /**
     * This getter runs on every access, so each call uses whatever ApiClient.api holds at that
     * moment.
     */
    private val api get() = ApiClient.api

    // --- Своё состояние ---
    var me by mutableStateOf(UserBrief("", "", "", 0, UserStatus.OFFLINE))
        /**
         * Until register, login or restoreLogin runs, me is a placeholder with an empty id and
         * status OFFLINE.
         */
        private set

    // --- Лента и профили ---
    val users = mutableStateListOf<UserBrief>()
    /**
     * The newest entries are at index 0, because both create and replaceActive insert at the
     * front.
     */
    val active = mutableStateListOf<Bukhnylik>()
    /**
     * Only loadAll writes to history; the other methods leave it unchanged.
     */
    val history = mutableStateListOf<Bukhnylik>()
    /**
     * loadAll fills this list, resolveArrival removes entries from it, and arrivalPrompt scans it.
     */
    val pendingArrivals = mutableStateListOf<Bukhnylik>()
    /**
     * A key mapped to null and a missing key both make myReaction return null.
     */
    val myReactions = mutableStateMapOf<String, Reaction?>()   // актив id -> моя реакция

    /**
     * Stats are refetched by loadAll, create and cancel, but not by react or resolveArrival.
     */
    var stats by mutableStateOf(Stats(0, 0, 0, 0, 0))
        private set
    var loading by mutableStateOf(false)
        private set
    /**
     * Only loadAll sets error; the other methods throw instead.
     */
    var error by mutableStateOf<String?>(null)
        private set

    // по каким бухнылькам уже спросили «приехал?»
    private var arrivalAsked by mutableStateOf(setOf<String>())

    /**
     * active is searched first, so if an id appears in both lists, the active copy is returned.
     */
    fun byId(id: String): Bukhnylik? = active.find { it.id == id } ?: history.find { it.id == id }

    /** Подтягивает имя и ник из сохранённой сессии, если они там заданы. */
    fun syncProfile() {
        // ifBlank keeps the current value when Session's is blank, so a blank Session.name with
        // me.name "Ivan" leaves "Ivan".
        me = me.copy(name = Session.name.ifBlank { me.name }, nick = Session.nick.ifBlank { me.nick })
    }

    fun myReaction(b: Bukhnylik): Reaction? = myReactions[b.id]

    // --- Регистрация и вход ---

    suspend fun register(name: String, nick: String, phone: String, pin: String, ageConfirmed: Boolean) {
        // A blank Session.address becomes null through ifBlank, so no location is sent at all.
        val res = api.register(
            RegisterBody(
                name = name,
                nick = nick,
                phone = phone,
                pin = pin,
                ageConfirmed = ageConfirmed,
                location = Session.address.ifBlank { null }?.let {
                    LocationBody(source = Session.locationSource, manual_address = it)
                },
            )
        )
        // If register throws, neither the tokens nor me change.
        Session.saveTokens(res.access_token, res.refresh_token)
        me = toDomain(res.user)
    }

    suspend fun login(pin: String) {
        // The phone number and device id come from Session; the caller supplies only the pin.
        val res = api.login(LoginBody(phone = Session.phone, pin = pin, device_id = Session.deviceId))
        Session.saveTokens(res.access_token, res.refresh_token)
        me = toDomain(res.user)
    }

    /**
     * Fields are trimmed and blank ones are sent as null, so "  " becomes null.
     */
    suspend fun lookup(phone: String, nick: String): LookupOut = api.lookup(
        LookupBody(
            phone = phone.trim().ifBlank { null },
            nick = nick.trim().ifBlank { null },
        )
    )

    /** Восстановление: заново входим по телефону+пин и переписываем сохранённые данные. */
    suspend fun restoreLogin(phone: String, pin: String) {
        val res = api.login(LoginBody(phone = phone, pin = pin, device_id = Session.deviceId))
        // Session is overwritten with the server's name and nick plus the phone and pin given
        // here.
        Session.register(res.user.name, res.user.nick, phone, pin)
        Session.saveTokens(res.access_token, res.refresh_token)
        me = toDomain(res.user)
        // This copies back the name and nick just stored by Session.register.
        syncProfile()
    }

    /** Пульс присутствия; ошибка возвращается в Result, а не пробрасывается. */
    suspend fun heartbeat(): Result<Unit> = runCatching { api.heartbeat() }

    suspend fun updateProfile(name: String, settlement: String, street: String, house: String) {
        // Имя — через updateMe, остальное — локация.
        api.updateMe(mapOf("name" to name))
        // A source that is blank in Session is sent as "manual". If all three address parts are
        // blank, composeAddress returns "" and manual_address is sent as null.
        api.saveLocation(
            LocationBody(
                source = Session.locationSource.ifBlank { "manual" },
                manual_address = composeAddress(settlement, street, house).ifBlank { null },
            )
        )
        // Session and me change only after both requests succeed. If saveLocation throws, the name
        // has already been sent through updateMe.
        Session.saveAddress(settlement, street, house)
        Session.saveName(name)
        me = me.copy(name = name)
        syncProfile()
    }

    suspend fun loadAll() {
        // If a load is already running, this call returns without doing anything.
        if (loading) return
        loading = true
        error = null
        try {
            // Each list is cleared only after its own request succeeds. A failure partway through
            // leaves the earlier lists refreshed and the later ones unchanged.
            stats = api.stats().toDomain()

            val activeDto = api.bukhnyliki(filter = "all", limit = 50)
            active.clear()
            active.addAll(activeDto.items.map { toDomain(it) })
            // мои реакции приходят в my_reaction — заполняем карту
            myReactions.clear()
            activeDto.items.forEach { dto ->
                myReactions[dto.id] = dto.my_reaction?.toReaction()
            }

            val historyList = api.history(limit = 50).items.map { toDomain(it) }
            history.clear()
            history.addAll(historyList)

            val usersList = api.users(limit = 50).items.map { toDomain(it) }
            users.clear()
            users.addAll(usersList)

            val pendingList = api.pendingArrivals().items.map { toDomain(it) }
            pendingArrivals.clear()
            pendingArrivals.addAll(pendingList)
        } catch (e: Exception) {
            // If the exception has no message, this fixed text is used instead.
            error = e.message ?: "Ошибка загрузки"
        } finally {
            // loading is reset even after a failure, so the next loadAll call can run.
            loading = false
        }
    }

    /** Следующий бухнылик, по которому пора спросить «ты уже приехал?». */
    fun arrivalPrompt(nowMs: Long = System.currentTimeMillis()): Bukhnylik? =
        pendingArrivals.firstOrNull { b -> b.id !in arrivalAsked && b.isArrivalDue(nowMs) }

    /** «Ещё не приехал» — больше не спрашивать по этому бухнылику. */
    fun postponeArrival(id: String) { arrivalAsked = arrivalAsked + id }

    suspend fun create(
        status: UserStatus,
        address: String,
        addressVisible: Boolean,
        asap: Boolean,
        time: String?,
        drinks: List<String>,
        snacks: List<String>,
        snacksFree: Boolean,
        lat: Double? = null,
        lon: Double? = null,
    ) {
        // When asap is true, time is sent as null regardless of what the caller passed.
        val dto = api.create(
            CreateBukhnylikBody(
                status = status.name.lowercase(),
                address = address,
                address_visible = addressVisible,
                asap = asap,
                time = if (asap) null else time,
                drinks = drinks,
                snacks = snacks,
                snacks_free = snacksFree,
                location_lat = lat,
                location_lon = lon,
            )
        )
        active.add(0, toDomain(dto))
        myReactions[dto.id] = dto.my_reaction?.toReaction()
        // If this stats call throws, the new entry is already in active and the exception goes to
        // the caller.
        stats = api.stats().toDomain()
    }

    suspend fun react(bukhnylikId: String, reaction: Reaction) {
        val dto = api.respond(bukhnylikId, RespondBody(reaction = reaction.name.lowercase()))
        // If the server returns an entry that is not in active, it is added at the front.
        replaceActive(dto)
        myReactions[dto.id] = dto.my_reaction?.toReaction()
    }

    suspend fun resolveArrival(bukhnylikId: String, arrived: Boolean) {
        // The id is marked as asked before the request. If the call throws, the mark is taken back
        // so that the prompt comes back, since the entry stays in pendingArrivals.
        arrivalAsked = arrivalAsked + bukhnylikId
        val dto = try {
            api.arrival(bukhnylikId, ArrivalBody(if (arrived) "arrived" else "changed_mind"))
        } catch (e: Exception) {
            arrivalAsked = arrivalAsked - bukhnylikId
            throw e
        }
        replaceActive(dto)
        // The id stays in arrivalAsked, so the prompt does not come back even if a later loadAll
        // returns this entry again.
        pendingArrivals.removeAll { it.id == bukhnylikId }
    }

    suspend fun cancel(bukhnylikId: String) {
        api.cancel(bukhnylikId)
        // Local removal happens only after cancel succeeds; if the call throws, the entry stays.
        active.removeAll { it.id == bukhnylikId }
        myReactions.remove(bukhnylikId)
        stats = api.stats().toDomain()
    }

    private fun replaceActive(dto: BukhnylikDto) {
        val idx = active.indexOfFirst { it.id == dto.id }
        val b = toDomain(dto)
        // An existing entry keeps its position. For example, an id at index 3 is replaced at index
        // 3, while an unknown id is inserted at index 0.
        if (idx >= 0) active[idx] = b else active.add(0, b)
    }

    private fun toDomain(dto: UserBriefDto) = UserBrief(
        id = dto.id,
        name = dto.name,
        nick = dto.nick,
        karma = dto.karma,
        status = dto.status.toUserStatus(),
    )

    /**
     * Each nested user, including the author and every activity list entry, goes through the same
     * UserBrief mapping.
     */
    private fun toDomain(dto: BukhnylikDto) = Bukhnylik(
        id = dto.id,
        author = toDomain(dto.author),
        status = dto.status.toUserStatus(),
        address = dto.address,
        addressVisible = dto.address_visible,
        asap = dto.asap,
        time = dto.time,
        drinks = dto.drinks,
        snacks = dto.snacks,
        snacksFree = dto.snacks_free,
        createdAt = dto.created_at,
        activity = Activity(
            going = dto.activity.going.map { toDomain(it) },
            arrived = dto.activity.arrived.map { toDomain(it) },
            like = dto.activity.like.map { toDomain(it) },
            neutral = dto.activity.neutral.map { toDomain(it) },
        ),
        lat = dto.location_lat,
        lon = dto.location_lon,
    )

    // неизвестный статус считается оффлайном
    private fun String.toUserStatus(): UserStatus = when (this) {
        "invite_to_drink" -> UserStatus.INVITE_TO_DRINK
        "online" -> UserStatus.ONLINE
        "drinking_alone" -> UserStatus.DRINKING_ALONE
        "want_to_drink" -> UserStatus.WANT_TO_DRINK
        else -> UserStatus.OFFLINE
    }

    /**
     * Unknown strings return null, which looks the same as having no reaction.
     */
    private fun String.toReaction(): Reaction? = when (this) {
        "like" -> Reaction.LIKE
        "going" -> Reaction.GOING
        "neutral" -> Reaction.NEUTRAL
        else -> null
    }
}

/**
 * The arguments are positional, so their order must match the parameter order of Stats.
 */
private fun StatsDto.toDomain() = Stats(
    total_users,
    online,
    want_to_drink,
    invite_to_drink,
    drinking_alone,
)
