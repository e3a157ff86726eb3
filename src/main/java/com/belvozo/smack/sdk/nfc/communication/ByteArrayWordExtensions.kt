package com.belvozo.smack.sdk.nfc.communication

import com.belvozo.smack.sdk.common.RandomByteArrayFactory
import com.belvozo.smack.sdk.cryptography.Cryptography
import java.math.BigInteger
import java.nio.BufferOverflowException
import java.nio.ByteBuffer
import kotlin.experimental.xor

/**
 * Size of a word on the tag in bytes.
 */
internal const val WORD_SIZE_BYTES = 4
/**
 * Size of a half word on the tag in bytes.
 */
internal const val HALF_WORD_SIZE_BYTES = 2

/**
 * Size of a double word in bytes, matching a Long.
 */
internal const val DOUBLE_WORD_SIZE_BYTES = 8

/**
 * Helper for base data conversions.
 */
internal object ByteArrayWordExtensions {

    fun ByteArray.wordToInt32(): Int {
        require(this.size == WORD_SIZE_BYTES)
        {
            "wordToInt32() can only convert words with a size of " +
                    "$WORD_SIZE_BYTES bytes. The given size was ${this.size}."
        }

        // ByteBuffer reads big-endian, so bytes 0x00 0x00 0x01 0x02 give 258.
        return ByteBuffer.wrap(this).int
    }

    fun Int.toWord(): ByteArray {
        val data = ByteArray(WORD_SIZE_BYTES)

        for (i in 0 until data.size) {
            // Fills least significant byte first; the reverse below turns it into big-endian, so
            // 258 becomes 0x00 0x00 0x01 0x02.
            data[i] = (this shr (i * 8)).toByte()
        }

        data.reverse()
        return data
    }

    fun UShort.toHalfWord(): ByteArray {
        val data = ByteArray(HALF_WORD_SIZE_BYTES)

        for (i in 0 until data.size) {
            // Masking to 16 bits keeps only the two low bytes before shifting.
            data[i] = ((this.toInt() and 0xFFFF) shr (i * 8)).toByte()
        }

        data.reverse()
        return data
    }

    fun ByteArray.halfWordToUShort(): UShort {
        require(this.size == HALF_WORD_SIZE_BYTES)
        {
            "halfWordToUShort() can only convert words with a size of " +
                    "$HALF_WORD_SIZE_BYTES bytes. The given size was ${this.size}."
        }

        // Read as signed Short then reinterpreted, so 0xFF 0xFF gives 65535 rather than -1.
        return ByteBuffer.wrap(this).short.toUShort()
    }

    fun ByteArray.halfWordToShort(): Short {
        require(this.size == HALF_WORD_SIZE_BYTES)
        {
            "halfWordToShort() can only convert words with a size of " +
                    "$HALF_WORD_SIZE_BYTES bytes. The given size was ${this.size}."
        }

        return ByteBuffer.wrap(this).short
    }

    fun ByteArray.toByte(): Byte {
        require(this.size == 1)
        {
            "toByte() can only convert words with a size of " +
                    "1 bytes. The given size was ${this.size}."
        }

        return this.first()
    }

    /**
     * Fills a word (4 bytes) with random padding bytes. This is useful when it only allows to write
     *  fixed sized words, but you have less then a word of data to write.
     * @receiver the data to fill. Will not have a size bigger then one word.
     * @return a word. Will be equal to the receiver if it had already a size of one word or bigger.
     * Otherwise a word where the last bytes are filled with random padding.
     */
    fun ByteArray.fillWordWithRandomPadding(): ByteArray {
        return this.fillWithRandomPadding(resultSize = WORD_SIZE_BYTES)
    }

    /**
     * See [fillWordWithRandomPadding]. The only difference is that this method operates on AES
     *  block size (16 bytes).
     */
    private fun ByteArray.fill16ByteBlockWithRandomPadding(): ByteArray {
        return this.fillWithRandomPadding(resultSize = Cryptography.BLOCK_SIZE_BYTES)
    }

    /**
     * See [fillWordWithRandomPadding].
     */
    private fun ByteArray.fillWithRandomPadding(resultSize: Int): ByteArray {
        return if (this.size < resultSize) {
            // Arrays already at or above resultSize are returned as is, never truncated.
            this + RandomByteArrayFactory.create(resultSize - this.size)
        } else {
            this
        }
    }

    /**
     * Fills a 16 Byte (AES block size) block with zero bytes as padding. This is useful,
     * when only 16 byte blocks can be written but the data has a "MAC"-Packet structure where
     * zero padding is used. Note that all other padding operations of this class uses pseudo
     * random padding.
     */
    fun ByteArray.fill16ByteBlockWithZeroPadding(): ByteArray {
        return this.fillWithZeroPadding(resultSize = Cryptography.BLOCK_SIZE_BYTES)
    }

    /**
     * See [fill16ByteBlockWithZeroPadding].
     */
    private fun ByteArray.fillWithZeroPadding(resultSize: Int): ByteArray {
        return if (this.size < resultSize) {
            // A 5-byte input gains 11 zero bytes to reach 16.
            this + ByteArray(resultSize - this.size)
        } else {
            this
        }
    }

    /**
     * Slices the receiver byte array into words and fills the last word with random bytes.
     * @param onIndexedWord a callback to each word is invoked, called with the slice index
     * and the corresponding word.
     */
    fun ByteArray.sliceWordsPadded(onIndexedWord: (Int, ByteArray) -> Unit) {
        // A 6-byte input yields word 0 with 4 bytes and word 1 with 2 data bytes plus 2 random
        // bytes.
        this.slice(sliceSize = WORD_SIZE_BYTES) { wordIndex, word ->
            onIndexedWord(wordIndex, word.fillWordWithRandomPadding())
        }
    }

    /**
     * See [fill16ByteBlockWithRandomPadding].
     */
    fun ByteArray.slice16ByteBlocksPadded(onBlock: (Int, ByteArray) -> Unit) {
        this.slice(sliceSize = Cryptography.BLOCK_SIZE_BYTES) { blockIndex, block ->
            onBlock(blockIndex, block.fill16ByteBlockWithRandomPadding())
        }
    }

    /**
     * @param sliceSize the size of the slices. This works different to Kotlin's slice() - if
     * sliceSize exceeds the size of the byte array, it's size is used as slice size.
     */
    private fun ByteArray.slice(sliceSize: Int, onSlice: (Int, ByteArray) -> Unit) {
        val lastIndex = this.lastIndex

        // A zero or negative step would make the progression below throw, so it is rejected up
        // front.
        require(sliceSize > 0) { "Step must be positive, was: $sliceSize." }

        var counter = 0
        // An empty array gives lastIndex -1, so no slice is emitted and the callback never runs.
        for (index in 0..lastIndex step sliceSize) {
            // The final slice is clamped to the array end, so it may be shorter than sliceSize.
            val endIndex = minOf(index + sliceSize - 1, lastIndex)
            onSlice(counter++, this.sliceArray(index..endIndex))
        }
    }

    fun ByteArray.xor(other: ByteArray): ByteArray {
        require(this.size == other.size)
        {
            "xor needs byte arrays of equal sizes. " +
                    "The sizes were ${this.size} and ${other.size} respectively."
        }
        return ByteArray(this.size) { index -> this[index].xor(other[index]) }
    }

    fun Long.toDoubleWord(): ByteArray = ByteBuffer.allocate(DOUBLE_WORD_SIZE_BYTES)
        .putLong(this)
        .array()

    fun ByteArray.doubleWordToLong(): Long
    {
        if (size <= DOUBLE_WORD_SIZE_BYTES)
        {
            // BigInteger treats the bytes as big-endian two's complement, so fewer than 8 bytes
            // are sign-extended: 0xFF alone gives -1.
            return BigInteger(this).toLong()
        }
        throw BufferOverflowException()
    }

    fun ByteArray.toNumberString(): String =
        when (this.size) {
            // Single bytes print signed, so 0xFF shows as -1, while half words print unsigned.
            1 -> this.first().toString()
            HALF_WORD_SIZE_BYTES -> this.halfWordToUShort().toString()
            WORD_SIZE_BYTES -> this.wordToInt32().toString()
            DOUBLE_WORD_SIZE_BYTES -> this.doubleWordToLong().toString()
            else -> "NaN"
        }
}
