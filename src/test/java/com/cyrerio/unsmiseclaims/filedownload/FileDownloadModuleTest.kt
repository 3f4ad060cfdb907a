/*
 * Runs startDownload against a MockWebServer that answers each request with the next queued
 * response, in order. download clears results, waits until the promise settles and returns that
 * one answer. The server is shut down after each test.
 */
package com.cyrerio.unsmiseclaims.filedownload

import com.cyrerio.unsmiseclaims.JavaScriptSide
import com.cyrerio.unsmiseclaims.waitFor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileDownloadModuleTest {
    private val js = JavaScriptSide()
    private val module: FileDownloadModule = js.module("RNFileDownload")
    private val server = MockWebServer().apply { start() }
    private val path = File(js.activity.get().cacheDir, "claim.pdf").path

    @After
    fun stopServer() {
        server.shutdown()
    }

    private fun download(url: String, path: String): Any? {
        js.results.clear()
        module.startDownload(url, path, "Bearer token-1", js.promise)
        waitFor { js.results.isNotEmpty() }
        return js.results[0]
    }

    @Test
    fun startDownloadWritesTheBodyWithTheToken() {
        server.enqueue(MockResponse().setBody("%PDF-1.4 claim"))
        // Success resolves true, writes the body to the path and sends a GET that carries the
        // third argument, unchanged, as Authorization.
        assertEquals(true, download(server.url("/files/claim.pdf").toString(), path))
        assertEquals("%PDF-1.4 claim", File(path).readText())
        val request = server.takeRequest()
        assertEquals("GET", request.method)
        assertEquals("/files/claim.pdf", request.path)
        assertEquals("Bearer token-1", request.getHeader("Authorization"))
    }

    @Test
    fun failuresReject() {
        server.enqueue(MockResponse().setResponseCode(401))
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody("pdf"))
        val url = server.url("/claim.pdf").toString()
        // Queue order matters here. A 401 rejects with just its code and a 500 with the general
        // message. The third, good response is used by the download into a folder that does not
        // exist, so writing fails. With the server down, the connection fails with the same
        // message.
        assertEquals("rejected: 401", download(url, path))
        assertEquals("rejected: Error downloading file", download(url, path))
        assertEquals("rejected: Error downloading file", download(url, "/no-such-folder/claim.pdf"))
        server.shutdown()
        assertEquals("rejected: Error downloading file", download(url, path))
    }
}
