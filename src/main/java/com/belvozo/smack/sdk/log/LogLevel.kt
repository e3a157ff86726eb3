package com.belvozo.smack.sdk.log

/**
 * Defines the level of the log messages.
 */
enum class LogLevel {

    /**
     * Represents error log messages.
     */
    ERROR,

    /**
     * Represents information log messages.
     */
    INFO,

    /**
     * Represents debug log messages.
     */
    DEBUG,

    /**
     * Represents verbose log messages.
     */
    VERBOSE

}
