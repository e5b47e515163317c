/*
 * Answers every path on loopback from a function the test supplies. Each request is first recorded
 * in arrival order, with its path and its headers lower-cased to one value each, and the answer's
 * status and JSON body are then sent back.
 */
package com.brivirio.billiard.testing

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** A request as the server saw it. */
data class Recorded(val path: String, val headers: Map<String, String>)

/** An HTTP server on 127.0.0.1 whose answers a test computes from each request (status to body). */
class LocalHttpServer(private val answer: (Recorded) -> Pair<Int, String>) : AutoCloseable {
    /**
     * A copy-on-write list, since the handler adds from server threads while the test reads.
     */
    val requests = CopyOnWriteArrayList<Recorded>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val rec = Recorded(ex.requestURI.path, ex.requestHeaders.mapKeys { it.key.lowercase() }.mapValues { it.value.first() })
            requests += rec
            val (status, body) = answer(rec)
            val bytes = body.toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            // The length sent is the byte count of the encoded body, not its character count.
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }
    /**
     * Every path is served by the "/" context, so the /api/ prefix only shapes the URLs a client
     * builds.
     */
    val baseUrl = "http://127.0.0.1:${server.address.port}/api/"

    override fun close() = server.stop(0)
}
