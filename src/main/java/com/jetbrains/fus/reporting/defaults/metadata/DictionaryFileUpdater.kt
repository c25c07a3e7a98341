/*
 * Refreshes the dictionary files named in a list file, taken either from the remote dictionary
 * endpoint or from a bundled copy or the cache. Each public update method passes
 * updateDictionaries a fetcher for the list and a per-name fetcher for the dictionaries. It
 * returns whether all of them were obtained, plus the next wait from retrier: the full delay on
 * success, a backed-off one on failure.
 */
package com.jetbrains.fus.reporting.defaults.metadata

import com.jetbrains.fus.reporting.FileStorage
import com.jetbrains.fus.reporting.FusHttpClient
import com.jetbrains.fus.reporting.FusLoggerFactory
import com.jetbrains.fus.reporting.RemoteConfig
import com.jetbrains.fus.reporting.defaults.MetadataUpdateDelay
import kotlin.time.Duration

private const val DICTIONARIES_LIST = "dictionaries.txt"

internal class DictionaryFileUpdater(
  loggerFactory: FusLoggerFactory,
  httpClient: FusHttpClient,
  fileStorage: FileStorage,
  remoteConfig: RemoteConfig,
  metadataUpdateDelay: MetadataUpdateDelay,
  val bundledFileStorage: FileStorage?,
) : AbstractMetadataFileUpdater(loggerFactory, httpClient, fileStorage, remoteConfig, metadataUpdateDelay) {
  fun getNewestDictionariesList() = getNewestRemoteFile(DICTIONARIES_LIST)

  fun getNewestDictionariesListBundledOrCached() = getNewestBundledOrCachedFile(DICTIONARIES_LIST)

  fun updateDictionariesWithRemoteFiles() =
    updateDictionaries(DictionaryFileUpdaterUpdateDictionariesWithRemoteFilesDictionaryListClosure(this), ::getNewestRemoteFile)

  fun updateDictionariesBundledOrCached() =
    updateDictionaries(DictionaryFileUpdaterUpdateDictionariesBundledOrCachedDictionaryListClosure(this), ::getNewestBundledOrCachedFile)

  private fun getNewestRemoteFile(fileName: String) =
    getNewestFile(fileName, safeCallRemoteConfig { it.provideDictionaryEndpoint() } + fileName)

  private fun getNewestBundledOrCachedFile(fileName: String) = getNewestFile(
    fileName, "BUNDLED", bundledFileStorage?.getLastModified(fileName) ?: 0,
    DictionaryFileUpdaterUpdateDictionariesBundledOrCachedBundledFileClosure(this, fileName)
  )

  private fun updateDictionaries(
    dictionaryList: () -> MetadataFile,
    dictionary: (String) -> MetadataFile
  ): Pair<Boolean, Duration> {
    // Blank lines are dropped, so "a\n\nb" yields [a, b]; a list with no content leaves fileNames
    // null and the update fails.
    val fileNames = dictionaryList().content?.lines()?.filter { it.isNotBlank() }
    // map runs before all, so every listed dictionary is fetched even after one comes back without
    // content.
    val updated = fileNames != null && fileNames.map(dictionary).all { it.content != null }
    return if (updated) true to retrier.reset().delay else false to retrier.retry().delay
  }
}
