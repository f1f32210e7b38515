/*
 * Keeps the app's local session state in one private SharedPreferences file and mirrors each
 * stored value in properties that only this object can change. init must run first: it opens the
 * file, loads every value, splits a legacy one-line address into settlement, street and house when
 * the separate keys are absent, and creates a device id once. Each save or clear method queues its
 * writes with apply(), which persists asynchronously, then updates the matching fields, so readers
 * see new values at once. The PIN is kept only as a salted SHA-256 hex hash, which verifyPin
 * compares.
 */
package ru.garlevel.dzin.data

import android.content.Context
import android.content.SharedPreferences
import java.security.MessageDigest
import java.util.UUID

/**
 * Локальное состояние: регистрация, PIN, адрес, help, токены, device_id.
 */
object Session {
    private const val PREFS = "dzin_session"
    private const val SALT = "dzin-pin-v1"

    /**
     * Set only by init; calling any other method before init throws, because this lateinit
     * property is still unassigned.
     */
    private lateinit var prefs: SharedPreferences

    var isRegistered = false
        private set
    var helpSeen = false
        private set
    var name = ""
        private set
    var nick = ""
        private set
    var phone = ""
        private set

    /** Полный адрес, собранный из полей. */
    val address: String get() = composeAddress(addressSettlement, addressStreet, addressHouse)

    var addressSettlement = ""; private set
    var addressStreet = ""; private set
    var addressHouse = ""; private set
    /**
     * Holds the source string saveAddress was last given; init and clearAll fall back to "manual".
     */
    var locationSource = "manual"; private set

    var deviceId = ""; private set
    var accessToken: String? = null; private set
    var refreshToken: String? = null; private set

    /**
     * Hex SHA-256 of SALT plus the PIN; an empty value means no PIN is set, so verifyPin fails.
     */
    private var pinHash = ""

    fun init(context: Context) {
        prefs = context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        isRegistered = prefs.getBoolean("registered", false)
        helpSeen = prefs.getBoolean("help_seen", false)
        name = prefs.getString("name", "") ?: ""
        nick = prefs.getString("nick", "") ?: ""
        phone = prefs.getString("phone", "") ?: ""
        // Старый формат хранил адрес одной строкой
        val legacy = prefs.getString("address", "") ?: ""
        val parsed = parseAddress(legacy)
        // The null default lets an existing split key win over the legacy parse, even when that
        // key holds an empty string.
        addressSettlement = prefs.getString("addr_settlement", null) ?: parsed.first
        addressStreet = prefs.getString("addr_street", null) ?: parsed.second
        addressHouse = prefs.getString("addr_house", null) ?: parsed.third
        locationSource = prefs.getString("location_source", "manual") ?: "manual"
        pinHash = prefs.getString("pin_hash", "") ?: ""
        accessToken = prefs.getString("access_token", null)
        refreshToken = prefs.getString("refresh_token", null)
        // Generated only when absent, and clearAll never removes this key, so the same id survives
        // clearAll.
        deviceId = prefs.getString("device_id", null) ?: run {
            val id = UUID.randomUUID().toString()
            prefs.edit().putString("device_id", id).apply()
            id
        }
    }

    /**
     * Stores the hash rather than the PIN and resets help_seen so help is shown again; tokens,
     * address and device id are left unchanged.
     */
    fun register(name: String, nick: String, phone: String, pin: String) {
        prefs.edit()
            .putBoolean("registered", true)
            .putString("name", name)
            .putString("nick", nick)
            .putString("phone", phone)
            .putString("pin_hash", hashPin(pin))
            .putBoolean("help_seen", false)
            .apply()
        isRegistered = true
        this.name = name
        this.nick = nick
        this.phone = phone
        pinHash = hashPin(pin)
        helpSeen = false
    }

    fun saveTokens(access: String, refresh: String) {
        prefs.edit()
            .putString("access_token", access)
            .putString("refresh_token", refresh)
            .apply()
        accessToken = access
        refreshToken = refresh
    }

    fun clearTokens() {
        prefs.edit()
            .remove("access_token")
            .remove("refresh_token")
            .apply()
        accessToken = null
        refreshToken = null
    }

    /**
     * Parts are trimmed before storing and in memory, e.g. " Lenina " becomes "Lenina"; source is
     * stored as given.
     */
    fun saveAddress(settlement: String, street: String, house: String, source: String = "manual") {
        prefs.edit()
            .putString("addr_settlement", settlement.trim())
            .putString("addr_street", street.trim())
            .putString("addr_house", house.trim())
            .putString("location_source", source)
            .apply()
        addressSettlement = settlement.trim()
        addressStreet = street.trim()
        addressHouse = house.trim()
        locationSource = source
    }

    fun saveName(name: String) {
        prefs.edit().putString("name", name).apply()
        this.name = name
    }

    fun markHelpSeen() {
        prefs.edit().putBoolean("help_seen", true).apply()
        helpSeen = true
    }

    /**
     * Also removes the legacy one-line address key so a later init cannot read the old value;
     * device_id is kept.
     */
    fun clearAll() {
        prefs.edit()
            .remove("registered")
            .remove("help_seen")
            .remove("name")
            .remove("nick")
            .remove("phone")
            .remove("pin_hash")
            .remove("addr_settlement")
            .remove("addr_street")
            .remove("addr_house")
            .remove("address")
            .remove("location_source")
            .remove("access_token")
            .remove("refresh_token")
            .apply()
        isRegistered = false
        helpSeen = false
        name = ""; nick = ""; phone = ""
        addressSettlement = ""; addressStreet = ""; addressHouse = ""
        locationSource = "manual"
        pinHash = ""
        accessToken = null; refreshToken = null
    }

    fun verifyPin(pin: String): Boolean {
        // Example: if the stored hash is that of "dzin-pin-v11234", only the pin "1234" matches;
        // an empty hash rejects every pin.
        return pinHash.isNotEmpty() && pinHash == hashPin(pin)
    }

    private fun hashPin(pin: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        val bytes = md.digest((SALT + pin).toByteArray())
        // Each of the 32 digest bytes becomes two lowercase hex digits, negative bytes included
        // (-1 gives "ff"), yielding 64 characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
