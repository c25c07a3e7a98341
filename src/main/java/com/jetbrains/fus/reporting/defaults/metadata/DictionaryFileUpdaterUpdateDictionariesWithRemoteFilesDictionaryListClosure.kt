/*
 * Wraps getNewestDictionariesList on the given DictionaryFileUpdater as a no-argument function.
 * Each invocation delegates straight to it.
 */
package com.jetbrains.fus.reporting.defaults.metadata

internal class DictionaryFileUpdaterUpdateDictionariesWithRemoteFilesDictionaryListClosure(
  private val receiver: DictionaryFileUpdater
) : () -> AbstractMetadataFileUpdater.MetadataFile {
  override fun invoke(): AbstractMetadataFileUpdater.MetadataFile {
    return receiver.getNewestDictionariesList()
  }
}
