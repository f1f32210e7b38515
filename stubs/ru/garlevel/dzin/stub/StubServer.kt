/*
 * STUB: a stand-in for the Дзинь backend, which is not part of this project. A small working
 * replacement on the JDK's HTTP server and Gson, with in-memory data: only the calls the app makes,
 * JSON keys as the app's DTOs have them, errors as {"error":{"code","message","details"}}.
 * Start: mvn -q test-compile exec:java@stub [-Ddzin.stub.port=8080] [-Ddzin.stub.apk=FILE
 * -Ddzin.stub.apk.versionCode=2 -Ddzin.stub.apk.versionName=1.1]; the tests start it in-process.
 */
package ru.garlevel.dzin.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.UUID

/** A refused call: HTTP status, error code and message. */
class ApiError(val status: Int, val code: String, message: String) : Exception(message)

/** The update on offer: its APK file; size and sha256 are computed from the file at start. */
class OfferedUpdate(val apk: File, val versionCode: Int, val versionName: String) {
    val size = apk.length()
    val sha256 = MessageDigest.getInstance("SHA-256").digest(apk.readBytes()).joinToString("") { "%02x".format(it) }
}

class StubServer(port: Int = 0, private val update: OfferedUpdate? = null) {
    private class User(val id: String, var name: String, val nick: String, val phone: String, val pin: String) {
        var karma = 0
        var lastSeen = 0L
        var address: String? = null
    }

    private class Meetup(val id: String, val author: User, json: JsonObject, val createdAt: String) {
        val status = json.str("status")
        val address = json.str("address").orEmpty()
        val addressVisible = json.get("address_visible")?.asBoolean ?: true
        val asap = json.get("asap")?.asBoolean ?: true
        val time = json.str("time")
        val drinks = json.strings("drinks")
        val snacks = json.strings("snacks")
        val snacksFree = json.get("snacks_free")?.asBoolean ?: false
        val lat = json.dbl("location_lat")
        val lon = json.dbl("location_lon")
        var state = "active"
        var closedAt: String? = null
        val groups = linkedMapOf<String, MutableList<User>>(
            "going" to mutableListOf(), "arrived" to mutableListOf(), "like" to mutableListOf(), "neutral" to mutableListOf(),
        )
    }

    private val gson = Gson()
    private val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, User>()
    private val active = mutableListOf<Meetup>()
    private val history = mutableListOf<Meetup>()
    // The default executor serves one exchange at a time, so the data needs no locks.
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val url: String get() = "http://127.0.0.1:${http.address.port}/"

    fun start(): StubServer = apply {
        http.createContext("/") { ex -> serve(ex) }
        http.start()
    }

    fun stop() = http.stop(0)

    private fun serve(ex: HttpExchange) = ex.use {
        try {
            val path = ex.requestURI.path.trim('/').split('/')
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val json = if (body.isBlank()) JsonObject() else gson.fromJson(body, JsonObject::class.java)
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            if (ex.requestMethod == "GET" && path == listOf("update", "apk")) {
                user(ex)
                val offer = update ?: throw ApiError(404, "not_found", "Обновлений нет")
                ex.responseHeaders.add("Content-Type", "application/vnd.android.package-archive")
                ex.sendResponseHeaders(200, offer.size)
                offer.apk.inputStream().use { it.copyTo(ex.responseBody) }
                return@use
            }
            val result = route(ex.requestMethod, path, json, query, ex)
            if (result == Unit) ex.sendResponseHeaders(204, -1) else send(ex, 200, result)
        } catch (e: ApiError) {
            send(ex, e.status, mapOf("error" to mapOf("code" to e.code, "message" to e.message, "details" to emptyMap<String, Any>())))
        } catch (e: Exception) {
            send(ex, 400, mapOf("error" to mapOf("code" to "bad_request", "message" to (e.message ?: "Неверный запрос"))))
        }
    }

    private fun send(ex: HttpExchange, status: Int, value: Any?) {
        val bytes = gson.toJson(value).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun route(method: String, path: List<String>, json: JsonObject, query: Map<String, String>, ex: HttpExchange): Any =
        when ("$method ${path.joinToString("/")}") {
            "POST auth/register" -> register(json)
            "POST auth/login" -> {
                val u = users.find { it.phone == json.str("phone") && it.pin == json.str("pin") }
                    ?: throw ApiError(401, "pin_invalid", "Неверный номер или PIN")
                auth(u)
            }
            "POST auth/lookup" -> mapOf(
                "phone_taken" to users.any { it.phone == json.str("phone") },
                "nick_taken" to users.any { it.nick.equals(json.str("nick"), ignoreCase = true) },
            )
            else -> authorized(method, path, json, query, user(ex))
        }

    private fun authorized(method: String, path: List<String>, json: JsonObject, query: Map<String, String>, me: User): Any {
        val route = "$method ${path.joinToString("/")}"
        val id = if (path.first() == "bukhnyliki") path.getOrNull(1).orEmpty() else ""
        return when (route) {
            "POST me/heartbeat" -> { me.lastSeen = System.currentTimeMillis() }
            "POST me/location" -> { me.address = json.str("manual_address") }
            "PATCH me" -> {
                me.name = json.str("name")?.trim()?.ifBlank { null } ?: throw ApiError(400, "bad_request", "Имя не может быть пустым")
                brief(me)
            }
            "GET me/pending-arrivals" -> page(active.asReversed().filter { me in it.groups.getValue("going") }.map { dto(it, me) }, query)
            "GET stats" -> stats()
            "GET users" -> page(users.sortedWith(compareByDescending<User> { it.karma }.thenBy { it.name }).map(::brief), query)
            "GET history" -> page(history.asReversed().map { dto(it, me) }, query)
            "GET bukhnyliki" -> page(active.asReversed().filter { query["filter"] in listOf(null, "all", it.status) }.map { dto(it, me) }, query)
            "POST bukhnyliki" -> create(json, me)
            "DELETE bukhnyliki/$id" -> {
                val b = activeById(id)
                if (b.author !== me) throw ApiError(403, "forbidden", "Отменить может только автор")
                active.remove(b)
                b.state = "cancelled"
                b.closedAt = now()
                history.add(b)
                Unit
            }
            "POST bukhnyliki/$id/respond" -> {
                val b = activeById(id)
                val reaction = json.str("reaction")
                if (reaction !in listOf("going", "like", "neutral")) throw ApiError(400, "bad_request", "Неизвестная реакция")
                // One group per user: a new reaction replaces the old one.
                b.groups.values.forEach { it.remove(me) }
                b.groups.getValue(reaction!!).add(me)
                dto(b, me)
            }
            "POST bukhnyliki/$id/arrival" -> {
                val b = activeById(id)
                val answer = json.str("answer")
                if (answer !in listOf("arrived", "changed_mind")) throw ApiError(400, "bad_request", "Неизвестный ответ")
                if (!b.groups.getValue("going").remove(me)) throw ApiError(409, "not_going", "Вы не собирались на этот бухнулик")
                if (answer == "arrived") {
                    b.groups.getValue("arrived").add(me)
                    me.karma++
                } else {
                    me.karma--
                }
                dto(b, me)
            }
            "GET update/version" -> update?.let {
                mapOf("versionCode" to it.versionCode, "versionName" to it.versionName, "apkUrl" to "update/apk", "sha256" to it.sha256, "size" to it.size)
            } ?: throw ApiError(404, "not_found", "Обновлений нет")
            else -> throw notFound()
        }
    }

    private fun register(json: JsonObject): Any {
        val name = json.str("name")?.trim().orEmpty()
        val nick = json.str("nick")?.trim().orEmpty()
        val phone = json.str("phone")?.trim().orEmpty()
        val pin = json.str("pin").orEmpty()
        if (name.isEmpty() || nick.isEmpty() || phone.isEmpty() || pin.isEmpty()) throw ApiError(400, "bad_request", "Заполните имя, ник, телефон и PIN")
        if (json.get("age_confirmed")?.asBoolean != true) throw ApiError(400, "age_not_confirmed", "Только для 18+")
        if (users.any { it.phone == phone }) throw ApiError(409, "phone_taken", "Номер уже зарегистрирован")
        if (users.any { it.nick.equals(nick, ignoreCase = true) }) throw ApiError(409, "nick_taken", "Ник уже занят")
        val u = User(UUID.randomUUID().toString(), name, nick, phone, pin)
        u.address = json.getAsJsonObject("location")?.str("manual_address")
        users.add(u)
        return auth(u)
    }

    private fun create(json: JsonObject, me: User): Any {
        if (json.str("status") !in listOf("want_to_drink", "invite_to_drink", "drinking_alone")) throw ApiError(400, "bad_request", "Неизвестный статус")
        if (json.str("address").isNullOrBlank()) throw ApiError(400, "bad_request", "Укажите адрес")
        val b = Meetup(UUID.randomUUID().toString(), me, json, now())
        active.add(b)
        return dto(b, me)
    }

    private fun auth(u: User) = mapOf(
        "access_token" to UUID.randomUUID().toString().also { tokens[it] = u },
        "refresh_token" to UUID.randomUUID().toString(),
        "user" to brief(u),
    )

    private fun user(ex: HttpExchange): User {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        return tokens[token] ?: throw ApiError(401, "unauthorized", "Нужен вход")
    }

    private fun activeById(id: String) = active.find { it.id == id } ?: throw notFound()

    private fun notFound() = ApiError(404, "not_found", "Не найдено")

    private fun online(u: User) = System.currentTimeMillis() - u.lastSeen < ONLINE_MS

    /** A user's status is that of their newest active meet-up, else online or offline. */
    private fun status(u: User) = active.lastOrNull { it.author === u }?.status ?: if (online(u)) "online" else "offline"

    private fun stats(): Map<String, Int> {
        val statuses = users.map(::status)
        return mapOf(
            "total_users" to users.size,
            "online" to users.count(::online),
            "want_to_drink" to statuses.count { it == "want_to_drink" },
            "invite_to_drink" to statuses.count { it == "invite_to_drink" },
            "drinking_alone" to statuses.count { it == "drinking_alone" },
        )
    }

    private fun brief(u: User) = mapOf("id" to u.id, "name" to u.name, "nick" to u.nick, "karma" to u.karma, "status" to status(u))

    private fun dto(b: Meetup, viewer: User): Map<String, Any?> {
        // A hidden address and its coordinates reach only the author.
        val shown = b.addressVisible || b.author === viewer
        return mapOf(
            "id" to b.id,
            "author" to brief(b.author),
            "status" to b.status,
            "address" to if (shown) b.address else "",
            "address_visible" to b.addressVisible,
            "asap" to b.asap,
            "time" to b.time,
            "drinks" to b.drinks,
            "snacks" to b.snacks,
            "snacks_free" to b.snacksFree,
            "created_at" to b.createdAt,
            "closed_at" to b.closedAt,
            "state" to b.state,
            "activity" to b.groups.mapValues { (_, list) -> list.map(::brief) },
            "my_reaction" to b.groups.entries.find { viewer in it.value }?.key,
            "location_lat" to b.lat?.takeIf { shown },
            "location_lon" to b.lon?.takeIf { shown },
        )
    }

    private fun <T> page(all: List<T>, query: Map<String, String>): Map<String, Any?> {
        val from = query["cursor"]?.toIntOrNull() ?: 0
        val limit = query["limit"]?.toIntOrNull() ?: 20
        val more = from + limit < all.size
        return mapOf("items" to all.drop(from).take(limit), "next_cursor" to if (more) "${from + limit}" else null, "has_more" to more)
    }

    private fun now() = OffsetDateTime.now(ZoneOffset.UTC).toString()

    companion object {
        /** A heartbeat keeps a user online this long. */
        const val ONLINE_MS = 5 * 60 * 1000L
    }
}

/** Settings: dzin.stub.port (8080), dzin.stub.apk with dzin.stub.apk.versionCode and .versionName. */
fun main() {
    val port = System.getProperty("dzin.stub.port", "8080").toInt()
    val update = System.getProperty("dzin.stub.apk")?.let {
        OfferedUpdate(File(it), System.getProperty("dzin.stub.apk.versionCode", "2").toInt(), System.getProperty("dzin.stub.apk.versionName", "2"))
    }
    val server = StubServer(port, update).start()
    println("Stub server of Дзинь at ${server.url}")
}

private fun JsonObject.str(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

private fun JsonObject.dbl(name: String): Double? = get(name)?.takeIf { it.isJsonPrimitive }?.asDouble

private fun JsonObject.strings(name: String): List<String> =
    get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()
