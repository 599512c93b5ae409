// Stand-in for the task server that TaskApi and TaskManager talk to (not had here): the JDK's
// HttpServer on this machine (127.0.0.1, a free port), serving the coupons and tasks of a data file
// (tasks.json beside this file). A claim or a reset changes them in memory.
package taskserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.lcdaskd.skin.params.ParamsBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class TaskServer(dataFile: File) {
    private val gson = Gson()
    private val data = gson.fromJson(dataFile.readText(), JsonObject::class.java)
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The base URL to give the app's api.base.url setting. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        route("/task/follow/list") { form, exchange -> followList(form, exchange.requestHeaders.getFirst("timestamp")) }
        route("/task/reward") { form, _ -> claim(form["id"]) }
        route("/task/reset") { form, _ -> reset(form["id"]) }
        server.start()
    }

    fun stop() = server.stop(0)

    /** The list, for signed params whose timestamp is the one sent beside them. */
    private fun followList(form: Map<String, String>, timestamp: String?): JsonObject {
        val params = form - "package_name" - "sign"
        if (form["sign"] != ParamsBuilder.sign(params, form["package_name"].orEmpty()) || params["timestamp"] != timestamp) {
            return reply(1, "签名错误")
        }
        return reply(0, "ok").apply { add("data", data) }
    }

    /** A REWARD task's reward goes to the coupons, and the task leaves the list. */
    private fun claim(id: String?): JsonObject {
        val task = find(id, "REWARD") ?: return reply(1, "该任务不能领取奖励")
        data.addProperty("coupons", (data.get("coupons")?.asInt ?: 0) + task.get("reward").asInt)
        data.getAsJsonArray("list").remove(task)
        return reply(0, "领取成功")
    }

    /** An ERROR task starts again as DOING. */
    private fun reset(id: String?): JsonObject {
        val task = find(id, "ERROR") ?: return reply(1, "该任务不能重新开始")
        task.addProperty("followTaskStatus", "DOING")
        return reply(0, "已重新开始")
    }

    private fun find(id: String?, status: String): JsonObject? {
        if (id.isNullOrEmpty()) return null
        return data.getAsJsonArray("list").map { it.asJsonObject }
            .firstOrNull { it.get("id") == JsonPrimitive(id) && it.get("followTaskStatus") == JsonPrimitive(status) }
    }

    private fun reply(code: Int, msg: String): JsonObject {
        return JsonObject().apply {
            addProperty("code", code)
            addProperty("msg", msg)
        }
    }

    /** Answers the form-encoded POSTs to [path] with the JSON that [handle] makes of them. */
    private fun route(path: String, handle: (Map<String, String>, HttpExchange) -> JsonObject) {
        server.createContext(path) { exchange ->
            val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&").filter { "=" in it }
                .associate { pair -> pair.split("=", limit = 2).map { URLDecoder.decode(it, "UTF-8") }.let { it[0] to it[1] } }
            val bytes = gson.toJson(handle(form, exchange)).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }
}
