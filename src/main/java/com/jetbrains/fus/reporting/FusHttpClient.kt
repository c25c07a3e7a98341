/*
 * Abstracts HTTP access: a URL's last-modified time, and a GET returning status and optional body.
 */
package com.jetbrains.fus.reporting

interface FusHttpClient {
  fun lastModified(url: String): Long
  fun get(url: String): FusHttpResponse
}

data class FusHttpResponse(val statusCode: Int, val body: String?)
