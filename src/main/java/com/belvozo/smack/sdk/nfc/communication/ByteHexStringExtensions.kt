package com.belvozo.smack.sdk.nfc.communication

/**
 * Transform a string in hex format ("0x01020304" or "01020304") into a byte array (which looks like
 * this: "0x01 0x02 0x03 0x04"). NOTE: If a string is not a proper hex string (because invalid input
 * like 'g' or other alphabet characters), this method will throw a [NumberFormatException]
 */
fun String.asHexToByteArray(): ByteArray =
    this.replace("0x", "").replace(" ", "").replace(",", "")
        .chunked(2).map { it.toUByte(16).toByte() }.toByteArray()

/**
 * Each byte prints as two lowercase digits with a 0x prefix, so 10 gives 0x0a.
 */
fun ByteArray.toHexString() =
    this.joinToString(separator = " ") { "0x%02x".format(it) }

/**
 * No 0x prefix, so 10 gives 0a. Formatter prints a negative byte as unsigned, so -1 gives ff.
 */
fun ByteArray.toShortHexString(separator: String = " ") =
    this.joinToString(separator = separator) { "%02x".format(it) }
