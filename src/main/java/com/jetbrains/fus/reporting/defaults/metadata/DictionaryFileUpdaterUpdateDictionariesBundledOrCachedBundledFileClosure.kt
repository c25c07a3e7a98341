package com.jetbrains.fus.reporting.defaults.metadata

/**
 * Reads the bundled copy of a dictionary file, or null if there is none.
 */
internal class DictionaryFileUpdaterUpdateDictionariesBundledOrCachedBundledFileClosure(
  private val updater: DictionaryFileUpdater,
  private val fileName: String,
) : () -> Pair<String?, Int> {
  override fun invoke(): Pair<String?, Int> {
    // Null when there is no bundled storage or no bundled file.
    val content = updater.bundledFileStorage?.read(fileName)?.toString(Charsets.UTF_8)
    // -1 marks that no HTTP status applies to a bundled read.
    return Pair(content, -1) // no error codes for bundled file
  }
}
