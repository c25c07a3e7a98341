package com.jetbrains.fus.reporting

interface RemoteConfig {
  /**
   * May throw; updaters treat a throw as a failed update and back off.
   */
  fun provideOptions(): Map<String, String>

  /** The base URL of the dictionary files, ending in '/'. */
  fun provideDictionaryEndpoint(): String
}
