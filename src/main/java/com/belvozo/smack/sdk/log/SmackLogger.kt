package com.belvozo.smack.sdk.log

/**
 * Defines a logging mechanism for various log [LogLevel]s.
 */
interface SmackLogger {

	/**
	 * Logs a [message] with an [exception] on the [level].
	 *
	 * @param level the [LogLevel] to be used for logging
	 * @param message the log message
	 * @param exception the exception being logged, if any
	 */
	fun log(level: LogLevel, message: String, exception: Throwable? = null)

	/**
	 * Logs a [message] on the [LogLevel.VERBOSE] level.
	 *
	 * @param message the log message
	 */
	fun logVerbose(message: String) = log(LogLevel.VERBOSE, message)

	/**
	 * Logs a [message] on the [LogLevel.DEBUG] level.
	 *
	 * @param message the log message
	 */
	fun logDebug(message: String) = log(LogLevel.DEBUG, message)

	/**
	 * Logs a [message] on the [LogLevel.INFO] level.
	 *
	 * @param message the log message
	 */
	fun logInfo(message: String) = log(LogLevel.INFO, message)

	/**
	 * Logs an [exception] on the [LogLevel.ERROR] level.
	 *
	 * @param message an additional message to the exceptions details
	 * @param exception the exception to be logged
	 */
	fun logError(message: String? = String(), exception: Throwable) {
		// For an IOException with message "timeout" and message "read" this logs "ERROR:
		// IOException: timeout -> read"; a null message or exception message is printed as null.
		log(
			LogLevel.ERROR,
			"ERROR: ${exception.javaClass.simpleName}: ${exception.message} -> $message",
			exception
		)
	}
}
