package com.jetbrains.fus.reporting.defaults.metadata

internal class DictionaryFileUpdaterUpdateDictionariesWithRemoteFilesDictionaryListClosure(
  private val receiver: Any
) : () -> AbstractMetadataFileUpdater.MetadataFile {
  override fun invoke(): AbstractMetadataFileUpdater.MetadataFile {
    return (receiver as DictionaryFileUpdater).getNewestDictionariesList()
  }
}
