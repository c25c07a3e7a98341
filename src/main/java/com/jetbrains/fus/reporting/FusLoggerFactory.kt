/*
 * Supplies a named Logger; being a fun interface, a lambda can implement it.
 */
package com.jetbrains.fus.reporting

fun interface FusLoggerFactory {
  fun getLogger(name: String): Logger
}
