package com.app.nobrokerhood.common

import com.app.doorcore.app.AppContextHolder
import com.app.nobrokerhood.utilities.Logger
import io.reactivex.Single
import org.apache.http.client.methods.HttpGet
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Downloads a file from a URL and writes it to a target output file.
 */
object FileDownloader {
    /**
     * Creates a [Single] which downloads [url] to [outputFile] using the app's default HttpClient.
     *
     * - On HTTP 200 and successful IO, emits [outputFile]
     * - Otherwise emits an error
     *
     * The download performs blocking IO on the thread it is subscribed on.
     */
    fun download(url: String, outputFile: File): Single<File> {
        return Single.create<File> { emitter ->
            val httpClient = AppContextHolder.getInstance().httpClient
            try {
                val request = HttpGet(url)
                val response = httpClient.execute(request)
                // Any status other than 200 leaves outputFile untouched and leads to the error
                // below.
                if (response.statusLine.statusCode == 200) {
                    val fileOutputStream = FileOutputStream(outputFile)
                    val entity = response.entity
                    val content = entity.content
                    var c: Int
                    // Copies one byte per read until the stream reports -1.
                    while (content.read().also { c = it } != -1) {
                        fileOutputStream.write(c)
                    }
                    fileOutputStream.close()
                    content.close()
                    if (!emitter.isDisposed) {
                        emitter.onSuccess(outputFile)
                    }
                }
            } catch (e: IOException) {
                // An IO failure is only logged here; the subscriber learns of it through the error
                // below.
                Logger.logException(e)
            }
            if (!emitter.isDisposed) {
                emitter.onError(Exception("file download failed"))
            }
        }
    }
}
