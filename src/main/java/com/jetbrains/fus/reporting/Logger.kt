/*
 * Minimal logging sink with one informational and one error level.
 */
package com.jetbrains.fus.reporting

interface Logger {
  fun info(message: String)
  fun error(message: String)
}
