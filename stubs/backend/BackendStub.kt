// Stand-in for the game's backend, which is not rebuilt here: the routes the app calls, with teams
// and missions from backend-data.json and what is posted kept in memory. It prints each request.
// Run alone: see README.
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.concurrent.CopyOnWriteArrayList

class BackendStub(port: Int) {
    data class Request(val method: String, val path: String, val headers: Map<String, String?>, val body: String)

    private val gson = Gson()
    private val data = gson.fromJson(javaClass.getResource("/backend-data.json")!!.readText(), JsonObject::class.java)
    private val teams = data.getAsJsonArray("teams").map { it.asJsonObject }
    private val missions = data.getAsJsonArray("missions").map { it.asJsonObject }
    val missionResponses = CopyOnWriteArrayList<JsonObject>()
    private val encounters = CopyOnWriteArrayList<JsonObject>()
    val requests = CopyOnWriteArrayList<Request>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = server.address.port

    init {
        server.createContext("/api/") { exchange -> synchronized(this) { handle(exchange) } }
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val query = uri.rawQuery?.split("&")?.associate {
            val (key, value) = it.split("=", limit = 2).map { part -> URLDecoder.decode(part, "UTF-8") }
            key to value
        } ?: emptyMap()
        val body = exchange.requestBody.readBytes().decodeToString()
        val headers = listOf("X-Team", "X-Latitude", "X-Longitude").associateWith { exchange.requestHeaders.getFirst(it) }
        val request = Request(exchange.requestMethod, uri.path + (uri.rawQuery?.let { "?$it" } ?: ""), headers, body)
        requests.add(request)
        println("backend stub: $request")

        when ("${exchange.requestMethod} ${uri.path.removePrefix("/api/")}") {
            "GET teams" -> collection(exchange, "teams", teams.filter { team ->
                query["type"]?.let { team["type"].asString == it } ?: true
            })
            "GET missions" -> collection(exchange, "missions", missions)
            "GET mission_responses" -> {
                // Like API Platform's date filter, "before" includes the given moment.
                val before = query["createdAt[before]"]?.let { OffsetDateTime.parse(it) }
                collection(exchange, "mission_responses", missionResponses.filter {
                    before == null || !OffsetDateTime.parse(it["createdAt"].asString).isAfter(before)
                })
            }
            "POST mission_responses" -> {
                val post = gson.fromJson(body, JsonObject::class.java)
                val team = teams.find { it["@id"] == post["team"] }
                if (team == null || missions.none { it["@id"] == post["mission"] }) {
                    respond(exchange, 400, "")
                } else {
                    post.add("team", team)
                    post.addProperty("createdAt", OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).toString())
                    missionResponses.add(post)
                    respond(exchange, 201, gson.toJson(post))
                }
            }
            "POST encounters" -> {
                encounters.add(gson.fromJson(body, JsonObject::class.java))
                respond(exchange, 201, body)
            }
            else -> respond(exchange, 404, "")
        }
    }

    private fun collection(exchange: HttpExchange, name: String, members: List<JsonObject>) {
        val envelope = mapOf("@context" to "/api/contexts/$name", "@id" to "/api/$name",
            "@type" to "hydra:Collection", "totalItems" to members.size, "member" to members)
        respond(exchange, 200, gson.toJson(envelope))
    }

    private fun respond(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/ld+json")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

fun main(args: Array<String>) {
    val stub = BackendStub(args.firstOrNull()?.toInt() ?: 8080)
    println("backend stub: http://127.0.0.1:${stub.port}/api/")
}
