/*
 * Defines the topic for options updates and a one-method bus that publishes messages by topic.
 */
package com.jetbrains.fus.reporting

const val REMOTE_CONFIG_OPTIONS_UPDATED = "remote.config.options.updated"

fun interface MessageBus {
  fun publish(topic: String, message: Any)
}
