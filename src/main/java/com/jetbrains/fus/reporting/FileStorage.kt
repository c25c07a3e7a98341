/*
 * Abstracts reading, writing and existence checks on byte files addressed by name.
 */
package com.jetbrains.fus.reporting

interface FileStorage {
  fun read(fileName: String): ByteArray?
  fun write(fileName: String, content: ByteArray)
  fun exists(fileName: String): Boolean
}
