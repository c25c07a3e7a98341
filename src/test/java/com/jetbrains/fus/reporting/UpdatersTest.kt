/*
 * Exercises the options updater and the dictionary updater against in-memory fakes. The tests
 * check published messages, returned delays and which cached files end up replaced.
 */
package com.jetbrains.fus.reporting

import com.jetbrains.fus.reporting.defaults.MetadataUpdateDelay
import com.jetbrains.fus.reporting.defaults.config.RemoteOptionsUpdater
import com.jetbrains.fus.reporting.defaults.metadata.DictionaryFileUpdater
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.runBlocking

class UpdatersTest {
  /**
   * The list contains a blank line, which must be skipped; every file starts at timestamp 1.
   */
  private val server = FakeServer(mutableMapOf("m/dictionaries.txt" to ("a\n\nb" to 1L), "m/a" to ("A" to 1L), "m/b" to ("B" to 1L)))

  private fun updater(cache: FileStorage, bundled: FileStorage? = null) =
    DictionaryFileUpdater(noLogs, server, cache, server, MetadataUpdateDelay(1.hours), bundled)

  @Test
  fun publishesOptionsAndBacksOffWhileConfigFails() = runBlocking<Unit> {
    val published = mutableListOf<Pair<String, Any>>()
    val updater = RemoteOptionsUpdater(server, { topic, message -> published += topic to message }, noLogs, MetadataUpdateDelay(3.minutes))
    // Three failing calls back off 1, 2, then 3 minutes, the last capped by the 3-minute delay.
    assertEquals(listOf(1, 2, 3).map { false to it.minutes }, List(3) { updater.notifyRemoteConfigUpdate() })
    server.options = mapOf("a" to "1", "b" to "2")
    // Success restores the full configured delay.
    assertEquals(true to 3.minutes, updater.notifyRemoteConfigUpdate())
    // Only the successful call publishes, once, carrying the options map.
    assertEquals<List<Any>>(listOf(REMOTE_CONFIG_OPTIONS_UPDATED to server.options!!), published)
  }

  @Test
  fun updatesFromServerOnlyWhatIsNewer() {
    val cache = MemoryStorage()
    val updater = updater(cache)
    assertEquals(true to 1.hours, updater.updateDictionariesWithRemoteFiles())
    // The ".meta" entries stored alongside each file are excluded from this comparison.
    assertEquals(mapOf("dictionaries.txt" to "a\n\nb", "a" to "A", "b" to "B"), cache.files.filterKeys { !it.endsWith(".meta") })
    server.files += mapOf("m/a" to ("A2" to 1L), "m/b" to ("B2" to 2L))
    updater.updateDictionariesWithRemoteFiles()
    // "a" keeps its old content because timestamp 1 is not newer; "b" is replaced at timestamp 2,
    // and each meta entry records that timestamp.
    assertEquals(listOf("A", "B2", "1", "2"), listOf("a", "b", "a.meta", "b.meta").map(cache.files::get))
    server.files["m/dictionaries.txt"] = "a\nc" to 2L
    // The list now names "c", which the server lacks, so the update fails with the first
    // one-minute retry.
    assertEquals(false to 1.minutes, updater.updateDictionariesWithRemoteFiles())
  }

  @Test
  fun updatesFromNewerBundledCopyOrFailsWithNeither() {
    val cache = MemoryStorage(mutableMapOf("dictionaries.txt" to "a", "dictionaries.txt.meta" to "1", "a" to "old", "a.meta" to "1"))
    // The bundled copy matches the cache except for a newer "a" stamped 2.
    val bundled = MemoryStorage(cache.files.plus(mapOf("a" to "new", "a.meta" to "2")).toMutableMap())
    assertEquals(true to 1.hours, updater(cache, bundled).updateDictionariesBundledOrCached())
    assertEquals("new", cache.files["a"])
    // Without bundled storage, the cached copies alone still satisfy the list.
    assertEquals(true, updater(cache).updateDictionariesBundledOrCached().first)
    // With an empty cache and no bundled storage, nothing is found and the update fails.
    assertEquals(false, updater(MemoryStorage()).updateDictionariesBundledOrCached().first)
  }
}
