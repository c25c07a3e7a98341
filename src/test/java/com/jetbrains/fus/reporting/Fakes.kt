/*
 * In-memory test doubles. MemoryStorage keeps file contents as strings in a map, and FakeServer
 * serves content and timestamps keyed by full URL while also acting as remote config. noLogs
 * discards all log output.
 */
package com.jetbrains.fus.reporting

class MemoryStorage(val files: MutableMap<String, String> = mutableMapOf()) : FileStorage {
  override fun read(fileName: String) = files[fileName]?.toByteArray()
  override fun write(fileName: String, content: ByteArray) = files.set(fileName, String(content))
  override fun exists(fileName: String) = fileName in files
}

class FakeServer(val files: MutableMap<String, Pair<String, Long>> = mutableMapOf()) : FusHttpClient, RemoteConfig {
  var options: Map<String, String>? = null
  /**
   * Unknown URLs report timestamp 0.
   */
  override fun lastModified(url: String) = files[url]?.second ?: 0
  override fun get(url: String) = FusHttpResponse(if (url in files) 200 else 404, files[url]?.first)
  /**
   * Null options make provideOptions throw, simulating a failing config source.
   */
  override fun provideOptions() = options ?: error("no options")
  /**
   * With endpoint "m/", dictionary files are keyed on the server as "m/<name>".
   */
  override fun provideDictionaryEndpoint() = "m/"
}

val noLogs = FusLoggerFactory {
  object : Logger {
    override fun info(message: String) {}
    override fun error(message: String) {}
  }
}
