/*
 * Calls the RNFileSystem module directly with JavaScriptSide's promise and checks files in the
 * activity's cache, its external files folder and the public Downloads folder. Every promise here
 * is settled before the call returns, since results are read without waiting, and answers are kept
 * in call order.
 */
package com.cyrerio.unsmiseclaims.file_system

import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.cyrerio.unsmiseclaims.JavaScriptSide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileSystemModuleTest {
    private val js = JavaScriptSide()
    private val module: FileSystemModule = js.module("RNFileSystem")
    private val activity = js.activity.get()

    @Test
    fun getFileStatDescribesTheFileAndRejectsAMissingOne() {
        val file = File(activity.cacheDir, "claim.pdf").apply { writeText("12345") }
        file.setLastModified(1700000000123)
        module.getFileStat(file.path, js.promise)
        module.getFileStat(File(activity.cacheDir, "missing.pdf").path, js.promise)
        // Worked numbers: a last-modified time of 1700000000123 ms comes back as 1700000000, in
        // whole seconds with the 123 ms dropped. The five bytes of 12345 come back as the double
        // 5.0. The filename is the bare name and the path is the one passed in.
        assertEquals(mapOf("lastModified" to 1700000000, "size" to 5.0, "filename" to "claim.pdf", "path" to file.path),
            js.results[0])
        assertEquals("rejected: Error Reading file", js.results[1])
    }

    @Test
    fun foldersEndInASlash() {
        // Results follow call order: first the cache folder, then public Downloads, each with a
        // trailing slash.
        module.getRenderPath(js.promise)
        module.getFilePath(js.promise)
        assertEquals(listOf(activity.cacheDir.toString() + "/",
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/"), js.results)
    }

    @Test
    fun removeFileDeletesTheNameFromTheCache() {
        val file = File(activity.cacheDir, "render.pdf").apply { writeText("x") }
        // removeFile takes a bare name, looks it up in the cache folder and answers nothing.
        module.removeFile("render.pdf")
        assertFalse(file.exists())
    }

    @Test
    fun renameFileMovesItIntoTheExternalFilesFolder() {
        val file = File(activity.cacheDir, "render.pdf").apply { writeText("pdf") }
        // renameFile takes a source path and a new name. The file lands in getExternalFilesDir("")
        // under that name, and the promise gets its absolute path.
        module.renameFile(file.path, "claim.pdf", js.promise)
        val moved = File(activity.getExternalFilesDir(""), "claim.pdf")
        assertEquals(listOf(moved.absolutePath), js.results)
        assertEquals("pdf", moved.readText())
        assertFalse(file.exists())
    }

    @Test
    fun renameFileMovesAcrossMountsAndRejectsAMissingFile() {
        // /dev/shm is a mount of its own, apart from the app's folders, as a device's cache is.
        val file = File("/dev/shm", "render-${System.nanoTime()}.pdf").apply { writeText("pdf") }
        // The moved file must keep its content and the source must be gone, even though the two
        // lie on different file systems.
        module.renameFile(file.path, "claim.pdf", js.promise)
        // A missing source rejects with the same Error Reading file message as getFileStat.
        module.renameFile(File(activity.cacheDir, "missing.pdf").path, "other.pdf", js.promise)
        val moved = File(activity.getExternalFilesDir(""), "claim.pdf")
        assertEquals(listOf(moved.absolutePath, "rejected: Error Reading file"), js.results)
        assertEquals("pdf", moved.readText())
        assertFalse(file.exists())
    }

    @Test
    fun shareOffersEachHandedOutFolderAsAPdf() {
        // On a device the public folders lie in external storage; Robolectric keeps them apart.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // Downloads may not exist yet in Robolectric's storage, so it is created before anything
        // is written there.
        val folders = listOf(activity.cacheDir, activity.getExternalFilesDir("")!!,
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() })
        for (folder in folders) {
            val file = File(folder, "claim.pdf").apply { writeText("pdf") }
            module.share(file.path)
            // nextStartedActivity removes the intent it returns, so each round inspects the
            // chooser started by its own share call.
            val chooser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            assertEquals("Share File", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("application/pdf", send.type)
            val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
            // For each of the three folders, the stream must be a content Uri from the app's share
            // provider that opens back to the file's bytes, and the send intent must grant read
            // access to it.
            assertEquals("com.cyrerio.unsmiseclaims.share.provider", uri.authority)
            assertEquals("pdf", activity.contentResolver.openInputStream(uri)!!.reader().readText())
            assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        }
    }
}
