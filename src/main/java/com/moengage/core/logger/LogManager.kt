/*
 * Singleton that holds one LogPrinter and registers it with Logger. getInstance creates the
 * instance lazily, checking again under a lock on the class, and initialize reuses an existing
 * printer but calls Logger.addPrinter on every call.
 */
package com.moengage.core.logger

import android.content.Context
import com.moengage.core.Logger
import com.moengage.core.callbacks.ContextCallback

internal class LogManager private constructor() : ContextCallback {
  private val tag = "LogManager"
  private var printer: LogPrinter? = null

  override fun onCallback(context: Context?) {
    // No-op.
  }

  fun initialize() {
    synchronized(LogManager::class.java) {
      if (printer == null) {
        printer = LogPrinter()
      }
      Logger.addPrinter(printer)
    }
  }

  companion object {

    private var instance: LogManager? = null

    /**
     * Returns an instance of an `LogManager`.
     */
    @JvmStatic
    fun getInstance(): LogManager {
      if (instance == null) {
        synchronized(LogManager::class.java) {
          if (instance == null) {
            instance = LogManager()
          }
        }
      }
      return instance as LogManager
    }
  }
}
