// Stand-in for the IPTV panel (Xtream-style API, M3U, XMLTV, streams, details, update, speed test), answering from panel.json.
package panel

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

object PanelServer {
    private const val NO_AUTH = """{"user_info":{"auth":0}}"""
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    private lateinit var data: JSONObject

    fun start(port: Int = 0): Int {
        data = JSONObject(File("stubs/panel/panel.json").readText())
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (_: Exception) {
            }
            ex.close()
        }
        pool = Executors.newCachedThreadPool().also { s.executor = it }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdown()
        server = null
    }

    private fun JSONArray.objs() = (0 until length()).map { getJSONObject(it) }

    private fun JSONObject.pick(vararg keys: String) = JSONObject().also { o -> keys.forEach { o.put(it, get(it)) } }

    private fun list(name: String) = data.getJSONArray(name).objs()

    private fun user(u: String?, p: String?) = list("users").firstOrNull { it.getString("username") == u && it.getString("password") == p }

    private fun episodes(series: JSONObject) = series.getJSONObject("seasons").let { s ->
        s.keys().asSequence().sortedBy { it.toInt() }.map { it to s.getJSONArray(it).objs() }.toList()
    }

    private fun category(type: String, id: String) =
        data.getJSONObject("categories").getJSONArray(type).objs().first { it.getString("category_id") == id }.getString("category_name")

    private fun hms(s: Int) = String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)

    private fun send(ex: HttpExchange, code: Int, body: ByteArray, type: String = "application/json") {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.write(body)
    }

    private fun send(ex: HttpExchange, code: Int, body: String, type: String = "application/json") =
        send(ex, code, body.replace("{base}", "http://" + ex.requestHeaders.getFirst("Host")).toByteArray(), type)

    private fun handle(ex: HttpExchange) {
        val q = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val path = ex.requestURI.path
        val seg = path.split("/")
        val u = if (seg.size > 4) user(seg[2], seg[3]) else user(q["username"], q["password"])
        when {
            path == "/player_api.php" -> if (u == null) send(ex, if (q["action"] == null) 200 else 401, NO_AUTH) else api(ex, q, u)
            path == "/update" -> send(ex, 200, JSONObject().put("version", data.getString("version")).toString())
            path == "/speedtest" -> send(ex, 200, ByteArray(q["bytes"]?.toInt() ?: (1 shl 20)), "application/octet-stream")
            path == "/details" -> {
                val d = list("details").firstOrNull { it.getString("type") == q["type"] && it.getString("name").equals(q["name"], true) }
                send(ex, if (d == null) 404 else 200, (d ?: "{}").toString())
            }
            path.startsWith("/img/") -> {
                // Every image path gets a 160×90 PNG filled with one colour from the path's hash,
                // so the same path always gives the same picture; no stored artwork is served.
                val im = BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB)
                im.createGraphics().apply { color = Color(path.hashCode()); fillRect(0, 0, 160, 90) }
                send(ex, 200, ByteArrayOutputStream().also { ImageIO.write(im, "png", it) }.toByteArray(), "image/png")
            }
            u == null -> send(ex, 401, NO_AUTH)
            path == "/get.php" -> send(ex, 200, m3u(u), "audio/x-mpegurl")
            path == "/xmltv.php" -> send(ex, 200, xmltv(), "application/xml")
            else -> {
                val id = seg.last().substringBefore(".")
                val item = when (seg[1]) {
                    "movie" -> list("movies").firstOrNull { it.getString("stream_id") == id }
                    "series" -> list("series").flatMap { s -> episodes(s).flatMap { it.second } }.firstOrNull { it.getString("id") == id }
                    "live", "timeshift" -> list("live").firstOrNull { it.getString("stream_id") == id }
                    else -> null
                }
                // Movies, episodes, live and timeshift requests all get the same kind of silent
                // WAV, sized by the item's duration field, and the file extension in the path is
                // not checked; a panel streams the actual media in its own container.
                if (item == null) send(ex, 404, "{}") else send(ex, 200, wav(item.getInt("duration")), "audio/wav")
            }
        }
    }

    private fun api(ex: HttpExchange, q: Map<String, String>, u: JSONObject) {
        val cat = q["category_id"]
        fun items(name: String) = list(name).filter { cat == null || it.getString("category_id") == cat }
        val out: Any = when (q["action"]) {
            null -> {
                val host = ex.requestHeaders.getFirst("Host")
                val now = System.currentTimeMillis() / 1000
                // User info is partly fixed: the trial flag and active connections are always "0"
                // and the timezone always UTC, with only status derived (Expired once exp_date, in
                // seconds, is before now) and host and port taken from the Host header, port 80
                // when it has none.
                JSONObject().put(
                    "user_info", u.pick("username", "password", "exp_date", "created_at", "max_connections")
                        .put("message", "").put("auth", 1).put("is_trial", "0").put("active_cons", "0")
                        .put("status", if (u.getString("exp_date").toLong() < now) "Expired" else "Active")
                ).put(
                    "server_info", JSONObject().put("url", host.substringBefore(":")).put("port", host.substringAfter(":", "80"))
                        .put("server_protocol", "http").put("timezone", "UTC").put("timestamp_now", now)
                )
            }
            "get_vod_categories" -> data.getJSONObject("categories").getJSONArray("movie")
            "get_series_categories" -> data.getJSONObject("categories").getJSONArray("series")
            "get_live_categories" -> data.getJSONObject("categories").getJSONArray("live")
            "get_vod_streams" -> JSONArray(items("movies").mapIndexed { i, m ->
                m.pick("name", "stream_id", "stream_icon", "rating", "added", "category_id").put("num", i + 1)
                    .put("stream_type", "movie").put("rating_5based", m.getDouble("rating") / 2).put("container_extension", "wav")
            })
            "get_series" -> JSONArray(items("series").mapIndexed { i, s -> seriesInfo(s).put("num", i + 1) })
            "get_live_streams" -> JSONArray(items("live").mapIndexed { i, l ->
                l.pick("name", "stream_id", "stream_icon", "epg_channel_id", "added", "category_id", "tv_archive", "tv_archive_duration")
                    .put("num", i + 1).put("stream_type", "live")
            })
            "get_vod_info" -> list("movies").firstOrNull { it.getString("stream_id") == q["vod_id"] }?.let {
                JSONObject().put(
                    "info", it.pick("name", "plot", "cast", "director", "genre", "releasedate", "rating", "backdrop_path", "youtube_trailer")
                        .put("duration", hms(it.getInt("duration")))
                ).put("movie_data", it.pick("stream_id", "name", "category_id").put("container_extension", "wav"))
            } ?: JSONObject().put("info", JSONArray()).put("movie_data", JSONArray())
            "get_series_info" -> list("series").firstOrNull { it.getString("series_id") == q["series_id"] }?.let { s ->
                val seasons = JSONObject()
                episodes(s).forEach { (n, eps) ->
                    seasons.put(n, JSONArray(eps.mapIndexed { i, e ->
                        JSONObject().put("id", e.getString("id")).put("episode_num", i + 1).put("title", e.getString("title"))
                            .put("container_extension", "wav").put("season", n.toInt()).put(
                                "info", JSONObject().put("plot", e.getString("plot")).put("duration", hms(e.getInt("duration"))).put("movie_image", "")
                            )
                    }))
                }
                JSONObject().put("info", seriesInfo(s)).put("episodes", if (seasons.length() == 0) JSONArray() else seasons)
            } ?: JSONObject().put("info", JSONArray()).put("episodes", JSONArray())
            else -> JSONArray()
        }
        send(ex, 200, out.toString())
    }

    private fun seriesInfo(s: JSONObject) = s.pick(
        "name", "series_id", "cover", "plot", "cast", "director", "genre", "releaseDate", "rating", "backdrop_path", "youtube_trailer", "category_id"
    ).put("rating_5based", s.getDouble("rating") / 2)

    private fun m3u(u: JSONObject): String {
        val b = StringBuilder("#EXTM3U\n")
        val auth = u.getString("username") + "/" + u.getString("password")
        fun add(epg: String, name: String, logo: String, group: String, url: String) {
            b.append("#EXTINF:-1 tvg-id=\"$epg\" tvg-name=\"$name\" tvg-logo=\"$logo\" group-title=\"$group\",$name\n{base}/$url\n")
        }
        list("movies").forEach {
            add("", it.getString("name"), it.getString("stream_icon"), category("movie", it.getString("category_id")), "movie/$auth/${it.getString("stream_id")}.wav")
        }
        list("series").forEach { s ->
            episodes(s).forEach { (n, eps) ->
                eps.forEachIndexed { i, e ->
                    val name = String.format(Locale.US, "%s S%02d E%02d", s.getString("name"), n.toInt(), i + 1)
                    add("", name, s.getString("cover"), category("series", s.getString("category_id")), "series/$auth/${e.getString("id")}.wav")
                }
            }
        }
        list("live").forEach {
            add(it.getString("epg_channel_id"), it.getString("name"), it.getString("stream_icon"), category("live", it.getString("category_id")), "live/$auth/${it.getString("stream_id")}.ts")
        }
        return b.toString()
    }

    private fun xmltv(): String {
        val f = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val hour = 3600000L
        val now = System.currentTimeMillis() / hour * hour
        val b = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n")
        val channels = list("live").filter { it.getString("epg_channel_id").isNotEmpty() }
        channels.forEach { b.append("<channel id=\"${it.getString("epg_channel_id")}\"><display-name>${it.getString("name")}</display-name></channel>\n") }
        channels.forEach { c ->
            val titles = c.getJSONArray("programmes")
            // The guide is generated rather than stored: hourly slots from 12 hours before to 12
            // hours after the current whole hour, each titled from the channel's programmes list
            // by the hour count modulo its length (with 3 titles, slot hour 100 takes index 1), so
            // it shifts with the clock; a panel serves the guide it holds.
            for (t in now - 12 * hour until now + 12 * hour step hour) {
                val title = titles.getString((t / hour % titles.length()).toInt())
                b.append("<programme start=\"${f.format(t)}\" stop=\"${f.format(t + hour)}\" channel=\"${c.getString("epg_channel_id")}\">")
                    .append("<title>$title</title><desc>$title on ${c.getString("name")}</desc></programme>\n")
            }
        }
        return b.append("</tv>\n").toString()
    }

    private fun wav(secs: Int): ByteArray {
        val n = secs * 16000
        return ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + n)
            .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000)
            .putShort(2).putShort(16).put("data".toByteArray()).putInt(n).array()
    }
}

fun main(args: Array<String>) {
    val port = PanelServer.start(args.getOrNull(0)?.toInt() ?: 8080)
    println("Panel server at http://127.0.0.1:$port/ (user demo / demo123)")
}
