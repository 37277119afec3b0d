/*
 * Probes `$url/status` with the sync token header, stores reachability, latency and any reported
 * PC name in SharedPreferences, then updates the status views on the UI thread. run blocks on
 * network I/O; if it is called on the main thread, Android throws, and the catch records that as
 * unreachable.
 */
package com.mivoro.shotbridge

import android.content.SharedPreferences
import java.net.HttpURLConnection
import java.net.URL

class PcConnectionCheck(
    private val url: String,
    private val token: String,
    private val prefs: SharedPreferences,
    private val activity: MainActivity,
) : Runnable {
    override fun run() {
        var reachable = false
        var pcName = ""
        val startedAt = System.currentTimeMillis()
        try {
            val connection = (URL("$url/status").openConnection() as HttpURLConnection).apply {
                connectTimeout = 2500
                readTimeout = 2500
                setRequestProperty("x-sync-token", token)
            }
            val code = connection.responseCode
            // Any status outside 2xx counts as unreachable, and its body is not read.
            reachable = code in 200..299
            if (reachable) {
                val response = connection.inputStream.bufferedReader().use { it.readText() }
                // The name is pulled out with a regex rather than a JSON parser; if the field is
                // missing or empty, `[^"]+` fails and pcName stays empty.
                pcName = Regex("\"pcName\"\\s*:\\s*\"([^\"]+)\"").find(response)?.groupValues?.get(1).orEmpty()
            }
            connection.disconnect()
        } catch (_: Exception) {
            reachable = false
        }
        // Latency covers connect, request and body read; for example, a start at 1000 and an end
        // at 1180 gives 180, while -1 marks unreachable.
        val latencyMs = if (reachable) System.currentTimeMillis() - startedAt else -1L
        prefs.edit()
            .putBoolean("pcReachable", reachable)
            .putLong("lastPcCheck", System.currentTimeMillis())
            .putLong("lastLatencyMs", latencyMs)
            .apply {
                // This apply is the Kotlin scope function on the editor, and the outer apply()
                // commits asynchronously; a blank name leaves the stored name unchanged.
                if (pcName.isNotBlank()) putString("pcName", pcName)
            }
            .apply()
        // The view fields are nullable, so the safe calls skip any view that is not present.
        activity.runOnUiThread {
            activity.homeConnectionStatus?.text = activity.homeConnectionLabel()
            activity.networkChip?.text = activity.networkLabel()
            activity.latencyValue?.text = activity.lastLatencyText()
            activity.bitrateValue?.text = activity.lastBitrateText()
        }
    }
}
