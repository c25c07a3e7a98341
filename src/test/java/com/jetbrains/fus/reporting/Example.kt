/*
 * Command-line demo that wires simple implementations of the reporting interfaces. HTTP goes
 * through java.net.URL, storage uses plain directories, options are loaded from options.properties
 * under the metadata URL, and logs print to stdout. It runs one remote-options update, then
 * updates dictionaries from the server. Only if that fails does it fall back to the bundled
 * directory or cache, printing each result.
 */
package com.jetbrains.fus.reporting

import com.jetbrains.fus.reporting.defaults.MetadataUpdateDelay
import com.jetbrains.fus.reporting.defaults.config.RemoteOptionsUpdater
import com.jetbrains.fus.reporting.defaults.metadata.DictionaryFileUpdater
import java.io.File
import java.net.URL
import java.util.Properties
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.runBlocking

fun main(args: Array<String>) {
  // Needs three arguments: the metadata URL, the cache directory and the bundled directory; fewer
  // than three throws.
  val (metadataUrl, cacheDir, bundledDir) = args
  val http = object : FusHttpClient {
    override fun lastModified(url: String) = URL(url).openConnection().lastModified
    override fun get(url: String) =
      try { FusHttpResponse(200, URL(url).readText()) } catch (e: Exception) { FusHttpResponse(404, null) }
  }
  fun storage(dir: String) = object : FileStorage {
    override fun read(fileName: String) = File(dir, fileName).takeIf { it.exists() }?.readBytes()
    // Parent directories are created first, so names containing subpaths can be written.
    override fun write(fileName: String, content: ByteArray) = File(dir, fileName).apply { parentFile.mkdirs() }.writeBytes(content)
    override fun exists(fileName: String) = File(dir, fileName).exists()
  }
  val config = object : RemoteConfig {
    // The metadata URL must end in '/', since file names are appended directly; keys and values
    // are stringified.
    override fun provideOptions() = Properties().apply { load(URL("${metadataUrl}options.properties").openStream()) }
      .entries.associate { (key, value) -> "$key" to "$value" }
    override fun provideDictionaryEndpoint() = metadataUrl
  }
  val loggers = FusLoggerFactory { name ->
    object : Logger {
      override fun info(message: String) = println("$name: $message")
      override fun error(message: String) = println("ERROR $name: $message")
    }
  }
  val delay = MetadataUpdateDelay(1.hours)
  val options = RemoteOptionsUpdater(config, { topic, message -> println("$topic: $message") }, loggers, delay)
  println(runBlocking { options.notifyRemoteConfigUpdate() })
  val dictionaries = DictionaryFileUpdater(loggers, http, storage(cacheDir), config, delay, storage(bundledDir))
  val result = dictionaries.updateDictionariesWithRemoteFiles()
  // The bundled-or-cached update runs only when the remote update did not succeed.
  println(if (result.first) result else dictionaries.updateDictionariesBundledOrCached())
}
