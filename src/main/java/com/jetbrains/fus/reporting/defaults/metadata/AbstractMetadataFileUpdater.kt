/*
 * Base for updaters that keep a cached copy of a metadata file in FileStorage, with a sibling
 * "<name>.meta" file holding the source's last-modified timestamp as decimal text. getNewestFile
 * compares that stored timestamp with another source's timestamp. It either serves the cache or
 * pulls fresh content through a supplier and rewrites both files. Subclasses also get a
 * replaceable retrier and a remote-config accessor that swallows failures.
 */
package com.jetbrains.fus.reporting.defaults.metadata

import com.jetbrains.fus.reporting.FileStorage
import com.jetbrains.fus.reporting.FusHttpClient
import com.jetbrains.fus.reporting.FusLoggerFactory
import com.jetbrains.fus.reporting.Logger
import com.jetbrains.fus.reporting.RemoteConfig
import com.jetbrains.fus.reporting.defaults.MetadataUpdateDelay
import com.jetbrains.fus.reporting.defaults.retry.Retrier

internal abstract class AbstractMetadataFileUpdater(
  loggerFactory: FusLoggerFactory,
  private val httpClient: FusHttpClient,
  private val fileStorage: FileStorage,
  private val remoteConfig: RemoteConfig,
  metadataUpdateDelay: MetadataUpdateDelay,
) {
  private val log: Logger = loggerFactory.getLogger(AbstractMetadataFileUpdater::class.qualifiedName!!)

  protected var retrier: Retrier = Retrier(metadataUpdateDelay.duration)

  /**
   * A null content means the other source returned nothing. statusCode keeps its -1 default except
   * on that failure path.
   */
  data class MetadataFile(
    val content: String?,
    val lastModified: Long,
    val cacheWasUsed: Boolean,
    val statusCode: Int = -1
  )

  private fun getLastModifiedOnServer(url: String): Long {
    return httpClient.lastModified(url)
  }

  private fun cacheFileContent(fileName: String, content: String, lastModified: Long) {
    fileStorage.write(fileName, content.toByteArray())
    fileStorage.write("$fileName.meta", lastModified.toString().toByteArray())
  }

  /**
   * Returns 0 when the .meta file is missing or not a valid Long. With 0, the cache is served only
   * if the other source also reports 0.
   */
  protected fun FileStorage.getLastModified(fileName: String): Long {
    val contentString = this.read("$fileName.meta")?.toString(Charsets.UTF_8) ?: return 0
    return try {
      contentString.toLong()
    }
    catch (e: NumberFormatException) {
      0
    }
  }

  /**
   * A missing file yields an empty string rather than null.
   */
  private fun getCachedFileContent(fileName: String) = this.fileStorage.read(fileName)?.toString(Charsets.UTF_8) ?: ""

  /**
   * The server's timestamp is requested before the body, and it is the value cached with the
   * downloaded content.
   */
  protected fun getNewestFile(localFileName: String, remoteFileUrl: String): MetadataFile {
    return getNewestFile(localFileName, "REMOTE", getLastModifiedOnServer(remoteFileUrl)) {
      val result = httpClient.get(remoteFileUrl)
      Pair(result.body, result.statusCode)
    }
  }

  protected fun getNewestFile(
    localFileName: String,
    otherSourceDescriptor: String,
    otherLastModified: Long,
    otherValueSupplier: () -> Pair<String?, Int>
  ): MetadataFile {
    val lastModifiedLocally = fileStorage.getLastModified(localFileName)
    val localFileExists = fileStorage.exists(localFileName)
    // The cache is reused when the other timestamp is between 0 and the local one inclusive and
    // the file exists. For example, local 1000 and remote 900 or 1000 reuse the cache, while
    // remote 1100 triggers a fetch. Any negative remote value, such as -1, always triggers a
    // fetch.
    val isUpToDate = otherLastModified in 0..lastModifiedLocally && localFileExists
    if (isUpToDate) {
      log.info("$localFileName is already up to date")
      return MetadataFile(
        content = getCachedFileContent(localFileName),
        lastModified = lastModifiedLocally,
        cacheWasUsed = true
      )
    }
    else {
      val (content, statusCode) = otherValueSupplier()
      if (content == null) {
        log.info("Failed to get $otherSourceDescriptor file for '$localFileName'")
        // The cache is left untouched on failure, and the supplier's status code is passed back.
        return MetadataFile(content = null, lastModified = 0, cacheWasUsed = false, statusCode = statusCode)
      }
      // Stores the source's timestamp rather than the current time, so the next comparison lines
      // up with that source.
      cacheFileContent(localFileName, content, otherLastModified)
      log.info("Updated local file '$localFileName' from $otherSourceDescriptor")
      return MetadataFile(content = content, lastModified = otherLastModified, cacheWasUsed = false)
    }
  }

  /**
   * Any exception is logged at info level and turned into an empty string, so callers never see
   * the failure.
   */
  protected fun safeCallRemoteConfig(call: (RemoteConfig) -> String): String {
    try {
      return call(remoteConfig)
    }
    catch (e: Exception) {
      log.info("Failed to retrieve remote configuration: ${e.message}")
      return ""
    }
  }
}
