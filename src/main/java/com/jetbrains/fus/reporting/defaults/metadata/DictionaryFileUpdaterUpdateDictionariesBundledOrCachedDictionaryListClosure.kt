package com.jetbrains.fus.reporting.defaults.metadata

internal class DictionaryFileUpdaterUpdateDictionariesBundledOrCachedDictionaryListClosure(
  private val receiver: Any
) : () -> AbstractMetadataFileUpdater.MetadataFile {
  override fun invoke(): AbstractMetadataFileUpdater.MetadataFile {
    return (receiver as DictionaryFileUpdater).getNewestDictionariesListBundledOrCached()
  }
}
