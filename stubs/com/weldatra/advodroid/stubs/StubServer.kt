package com.weldatra.advodroid.stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder

/**
 * Backend stand-in: the app's real API server can't be had here. A small HTTP server on localhost
 * with in-memory state loaded from stubs/data.json: notifications paged (page, page_size, the
 * snake_case Meta) and filtered by tab and query, notification actions, a post's channels, its
 * reactions paged with the camelCase Meta, and flags (a second flag of one post answers 409).
 * Tests and the launch example start it in their own JVM.
 */
object StubServer {
    private var server: HttpServer? = null
    private val gson = Gson()
    private lateinit var notifications: JsonArray
    private lateinit var feeds: JsonArray

    /** Serves on the port of the app's base URL setting (once per JVM), with fresh data each call. */
    @Synchronized
    fun start(baseUrl: String) {
        val data = JsonParser.parseString(File("stubs/data.json").readText()).asJsonObject
        notifications = data.getAsJsonArray("notifications")
        feeds = data.getAsJsonArray("feeds")
        if (server != null) return
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), URI(baseUrl).port), 0).apply {
            createContext("/") { exchange -> respond(exchange) }
            start()
        }
    }

    /** The server's record of a notification, for tests to read or change. */
    @Synchronized
    fun notification(id: String): JsonObject = notifications.map { it.asJsonObject }.first { it["id"].asString == id }

    @Synchronized
    fun feed(id: String): JsonObject? =
        feeds.map { it.asJsonObject }.firstOrNull { it["id"].asString == id || it["feed_item_id"].asString == id }

    private fun respond(exchange: HttpExchange) {
        val (code, body) = try {
            synchronized(this) { route(exchange) }
        } catch (e: RuntimeException) {
            400 to JsonObject().apply { addProperty("error", e.toString()) }
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): Pair<Int, JsonObject> {
        val path = exchange.requestURI.path.trim('/').split('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val post = exchange.requestMethod == "POST"
        return when {
            path == listOf("notifications") && !post -> 200 to notificationPage(query)
            path == listOf("notifications", "actions") && post ->
                applyAction(gson.fromJson(exchange.requestBody.reader(), JsonObject::class.java))
            path.size == 3 && path[0] == "feeds" -> {
                val feed = feed(path[1]) ?: return 404 to JsonObject()
                when {
                    path[2] == "channels" && !post -> 200 to JsonObject().apply { add("data", feed["channels"]) }
                    path[2] == "reactions" && !post -> 200 to paged(
                        feed.getAsJsonArray("reactions").toList(), query["page"]?.toInt() ?: 1,
                        query["perPage"]?.toInt() ?: 20, listOf("page", "perPage", "totalResults", "totalPages")
                    )
                    path[2] == "flag" && post -> flag(feed)
                    else -> 404 to JsonObject()
                }
            }
            else -> 404 to JsonObject()
        }
    }

    private fun notificationPage(query: Map<String, String>): JsonObject {
        val type = query["type"] ?: "messages"
        val text = query["query"].orEmpty().lowercase()
        val matching = notifications.map { it.asJsonObject }.filter {
            val archived = it["archived"].asBoolean
            (if (type == "archived") archived else !archived && it["type"].asString == type) &&
                listOf("title", "subtitle", "body").any { field ->
                    it[field]?.takeIf { value -> !value.isJsonNull }?.asString.orEmpty().lowercase().contains(text)
                }
        }
        return paged(matching, query["page"]?.toInt() ?: 1, query["page_size"]?.toInt() ?: 10,
            listOf("current_page", "page_size", "total_records", "total_pages"))
    }

    private fun applyAction(request: JsonObject): Pair<Int, JsonObject> {
        val (field, value) = when (request["action"].asString) {
            "READ" -> "is_read" to true
            "MUST" -> "is_read" to false
            "ARCHIVE" -> "archived" to true
            "UNARCHIVE" -> "archived" to false
            else -> return 400 to JsonObject()
        }
        val ids = request.getAsJsonArray("ids").map { it.asString }
        notifications.map { it.asJsonObject }.filter { it["id"].asString in ids }.forEach { it.addProperty(field, value) }
        return 200 to JsonObject()
    }

    /** One page of items with its Meta, under the given names for page, size, records and pages. */
    private fun paged(items: List<JsonElement>, page: Int, size: Int, metaNames: List<String>) = JsonObject().apply {
        add("data", gson.toJsonTree(items.drop((page - 1) * size).take(size)))
        add("meta", gson.toJsonTree(metaNames.zip(listOf(page, size, items.size, (items.size + size - 1) / size)).toMap()))
    }

    private fun flag(feed: JsonObject): Pair<Int, JsonObject> {
        if (feed["flagged"].asBoolean) return 409 to JsonObject()
        feed.addProperty("flagged", true)
        return 200 to JsonObject()
    }
}
