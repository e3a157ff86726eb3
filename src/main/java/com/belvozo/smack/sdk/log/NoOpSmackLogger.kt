/*
 * Discards every log call, including its message and exception.
 */
package com.belvozo.smack.sdk.log

class NoOpSmackLogger : SmackLogger {

	override fun log(level: LogLevel, message: String, exception: Throwable?) {}

}
