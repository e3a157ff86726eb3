/*
 * Records the level and message of each log call in an in-memory list that callers can read back.
 */
package com.belvozo.smack.sdk.fake.log

import com.belvozo.smack.sdk.log.LogLevel
import com.belvozo.smack.sdk.log.SmackLogger

class FakeNfcLogger : SmackLogger {

	val logs: MutableList<Pair<LogLevel, String>> = ArrayList()

	override fun log(level: LogLevel, message: String, exception: Throwable?) {
		// The exception argument is not stored.
		logs.add(Pair(level, message))
	}

}
