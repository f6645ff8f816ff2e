/*
 * Keeps an on-disk cache of web resources whose list comes from the Firebase "cached_files" node,
 * and looks up cached copies by URL. observeCachedFiles reads that node once, flattens its entries
 * into CachedFile items and hands them to reconcileFiles. reconcileFiles drops stale files,
 * rewrites the JSON "index" file and starts a download for each missing resource. Each
 * ResourceDownloadListener writes its bytes under a generated name, appends the resource to the
 * shared list and rewrites the index again. findResource reads only that index, so a file becomes
 * visible once its download has finished and the index has been rewritten.
 */
package com.app.nobrokerhood.utilities

import android.net.Uri
import com.android.volley.VolleyError
import com.app.doorcore.preferences.PreferenceStore
import com.app.nobrokerhood.app.DoorAppController
import com.app.nobrokerhood.models.CachedFile
import com.app.nobrokerhood.models.NbWebResource
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random

object ResourceCache {

    /**
     * Gson type used to read the index file back as a list of NbWebResource.
     */
    class ResourceListTypeToken : TypeToken<List<NbWebResource>>()
    /**
     * Firebase type used to read each child of the cached_files node as a list of CachedFile.
     */
    class CachedFileListTypeToken : GenericTypeIndicator<List<CachedFile>>()
    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    @JvmStatic
    fun init() {
    }

    /**
     * Replaces the whole index file with the JSON of the given list; an IOException is only
     * logged, so callers cannot tell that the write did not happen.
     */
    private fun writeIndex(resources: List<NbWebResource>) {
        try {
            val file = getCacheDirectory()
            val indexFile = File(file, "index")
            val writer = FileWriter(indexFile)
            writer.write(Gson().toJson(resources))
            writer.close()
        } catch (e: IOException) {
            Logger.logException(e)
        }
    }

    /**
     * Returns the parsed index, or a new empty list when the file is absent, parses to null or any
     * exception occurs, so callers can always add to or remove from the result.
     */
    private fun readIndex(): MutableList<NbWebResource> {
        try {
            val file = getCacheDirectory()
            val indexFile = File(file, "index")

            if (indexFile.exists()) {
                val builder = StringBuilder()
                val reader = FileReader(indexFile)
                while (true) {
                    val ch = reader.read()
                    if (ch != -1)
                        builder.append(ch.toChar())
                    else
                        break
                }
                reader.close()
                val type = ResourceListTypeToken().getType()
                return Gson().fromJson(builder.toString(), type) ?: mutableListOf()
            }
        } catch (e: Exception) {
            Logger.logException(e)
        }
        return mutableListOf()
    }

    /**
     * Builds eight random lowercase letters followed by the current time in milliseconds, so two
     * names made in the same millisecond differ unless all eight letters repeat.
     */
    private fun generateFileName(): String {
        val rand = Random()
        var name = ""
        for (i in 0..7) {
            name += "abcdefghijklmnopqrstuvwxyz"[rand.nextInt(26)]
        }
        name += "${System.currentTimeMillis()}"
        return name
    }

    /**
     * Opens a new file of that name in the cache directory, creating the directory if needed, and
     * throws FileNotFoundException when it cannot be created.
     */
    @Throws(FileNotFoundException::class)
    private fun openOutputStream(fileName: String): FileOutputStream {
        val cacheDirectory = getCacheDirectory()
        if (!cacheDirectory.exists()) {
            if (cacheDirectory.mkdir()) {
                return FileOutputStream(cacheDirectory.absoluteFile.toString() + "/" + fileName)
            } else {
                throw  FileNotFoundException()
            }
        } else {
            return FileOutputStream(cacheDirectory.absoluteFile.toString() + "/" + fileName)
        }

    }

    // Deletes cached files that are no longer listed and downloads the missing ones.
    private fun reconcileFiles(hybridFiles: MutableList<CachedFile>) {
        // Each name listed under a CachedFile becomes its own resource carrying that entry's
        // content type, so one entry with three files yields three resources.
        val activeFiles = mutableListOf<NbWebResource>()

        for (hybridFile: CachedFile in hybridFiles)
            for (file in hybridFile.files) {
                activeFiles.add(NbWebResource(file, "UTF-8", hybridFile.contentType, ""))
                log("Files from firebase - $file")
            }

        val cachedFiles = readIndex()

        // Removal goes through the iterator so the list can shrink while it is walked; a failure
        // on one entry is logged and the loop moves on to the next.
        val iterator = cachedFiles.iterator()
        while (iterator.hasNext()) {
            try {
                val file = iterator.next()
                if (!activeFiles.contains(file)) {
                    val fileToDelete = File(getCacheDirectory().absolutePath + "/" + file.fileName)
                    if (fileToDelete.delete()) {
                        log("File deleted - ${file.url}")
                    }
                    iterator.remove()
                }
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }
        // The pruned index is saved before any download starts, so lookups stop finding deleted
        // files at once.
        writeIndex(cachedFiles)
        for (file in activeFiles) {
            try {
                // Only resources not already in the index are fetched, and the same cachedFiles
                // list is passed to every listener, each of which adds to it on success.
                if (!cachedFiles.contains(file)) {
                    val fileName = generateFileName()
                    ByteRequestHelper.fetchBytes(
                            DoorAppController.getInstance(),
                            file.url,
                            ResourceDownloadListener(fileName, file, cachedFiles)
                    )
                }
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }
    }

    /**
     * Receives the bytes for one resource; its file name is chosen before the request is made, so
     * it stays fixed for this download.
     */
    class ResourceDownloadListener(private val fileName: String, private val resource: NbWebResource, private val list: MutableList<NbWebResource>) : ByteRequestHelper.ByteResponseCallback {
        override fun onSuccess(response: ByteArray) {
            try {
                val fileOutputStream = openOutputStream(fileName)
                fileOutputStream.write(response)
                fileOutputStream.close()
                // The name is set and the resource added only after the bytes are written, so a
                // write that throws leaves the index unchanged.
                resource.fileName = fileName
                list.add(resource)
                writeIndex(list)
                log("File Downloaded - ${resource.url}")
            } catch (e: Exception) {
                log("Unable to Download file")
                Logger.logException(e)
            }
        }

        /**
         * On failure the resource stays out of the index, so the next reconcile requests it again
         * if it is still listed.
         */
        override fun onError(error: VolleyError) {
            log("File not downloaded - ${resource.url}")
            Logger.logException(error)
        }

    }

    @JvmStatic
    fun findResource(originalUrl: String?): NbWebResource? {
        try {
            val cachedFiles = readIndex()

            for (resource in cachedFiles) {
                if (resource.mimeType.equals("text/html", ignoreCase = true)) {
                    // HTML pages are matched by host and path only.
                    val requestUrl = Uri.parse(originalUrl)
                    var isContentFresh: String = requestUrl?.host + requestUrl.path
                    val resourceUrl = Uri.parse(resource.url)
                    if ((resourceUrl.host + resourceUrl.path).trimEnd('/') == isContentFresh.trimEnd('/'))
                        return resource;
                } else {
                    if (resource.url == originalUrl || resource.url.startsWith(originalUrl!! + "?"))
                        return resource;
                }
            }
            return null;
        } catch (e: Exception) {
            Logger.logException(e)
        }
        return null
    }

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun getCacheDirectory(): File {
        val cacheDirectory = File(DoorAppController.getInstance().cacheDir, "nbCache");
        if (!cacheDirectory.exists()) {
            if (!cacheDirectory.mkdir()) {
                throw  FileNotFoundException()
            }
        }
        return cacheDirectory;
    }

    @JvmStatic
    fun isHybridCachingEnabled(): Boolean {
        // Reads the stored flag and treats a missing value as enabled.
        return PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance(), "enable_hybrid_caching", true)
    }

    @JvmStatic
    fun observeCachedFiles() {
        if(isHybridCachingEnabled()) {
            val firebaseDatabase = FirebaseDatabase.getInstance()
            val cachedFilesReference = firebaseDatabase.getReference("cached_files")
            // keepSynced asks the Firebase client to keep a local copy of this node current, while
            // the listener below fires only once.
            cachedFilesReference.keepSynced(true)
            cachedFilesReference.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    try {
                        val cachedFiles: MutableList<CachedFile> = ArrayList()

                        val type = CachedFileListTypeToken()

                        // A child whose value is null adds nothing; otherwise its entries are
                        // appended in snapshot order.
                        for (child in dataSnapshot.children) {
                            var files: List<CachedFile>? = child.getValue(type)

                            files?.let { cachedFiles.addAll(it) }
                        }
                        reconcileFiles(cachedFiles)


                    } catch (e: Exception) {
                        Logger.logException(e)
                    }

                }

                // A cancelled read is ignored, so the cache stays as it was.
                override fun onCancelled(databaseError: DatabaseError) {}
            })
        }
    }


    @JvmStatic
    fun log(log: String) {
        // Does not print anything.
    }
}
