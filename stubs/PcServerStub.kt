// Stand-in for the companion PC's status server, which can't be had here. Used by the start
// example and the tests only: on 127.0.0.1 and a free port it answers GET /status with 200 and
// {"pcName":"<name>"} when the x-sync-token header equals its token, and 401 otherwise.
package com.mivoro.shotbridge

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class PcServerStub(name: String, token: String) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/status") { exchange ->
            val allowed = exchange.requestHeaders.getFirst("x-sync-token") == token
            val body = if (allowed) "{\"pcName\":\"$name\"}".toByteArray() else ByteArray(0)
            exchange.sendResponseHeaders(if (allowed) 200 else 401, if (allowed) body.size.toLong() else -1)
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    val address get() = "http://127.0.0.1:${server.address.port}"

    fun stop() = server.stop(0)
}
