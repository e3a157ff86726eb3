/*
 * Checks the lock key derivation against a direct AES/ECB encryption, the 16-byte password limit,
 * the chained block encryption and its inverse, and hex string conversion in both directions.
 */
package com.belvozo.smack.sdk.cryptography

import com.belvozo.smack.sdk.application.lock.key.KeyGenerator
import com.belvozo.smack.sdk.nfc.communication.asHexToByteArray
import com.belvozo.smack.sdk.nfc.communication.toHexString
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class KeysAndCryptographyTest {
    /**
     * A 16-byte key, so AES-128, used by the block encryption test.
     */
    private val key = "2b7e151628aed2a6abf7158809cf4f3c".asHexToByteArray()

    @Test
    fun `a lock key is the lock id twice encrypted under the zero-padded password`() {
        val lockKey = KeyGenerator.generateKey(0x0102030405060708L, "secret")
        val aes = Cipher.getInstance("AES/ECB/NoPadding")
        // "secret" is 6 bytes, and copyOf(16) pads it with zeros to a 16-byte AES key; the
        // generated lock key must match encryption under this key.
        aes.init(Cipher.ENCRYPT_MODE, SecretKeySpec("secret".toByteArray().copyOf(16), "AES"))

        // The 8-byte id written big-endian twice forms the single 16-byte block, so ECB without
        // padding gives exactly 16 bytes.
        assertArrayEquals(aes.doFinal("01020304050607080102030405060708".asHexToByteArray()), lockKey.bytes)
        // Equal inputs must give an equal key, and a change of letter case in the password must
        // give another key.
        assertArrayEquals(lockKey.bytes, KeyGenerator.generateKey(0x0102030405060708L, "secret").bytes)
        assertFalse(lockKey.bytes.contentEquals(KeyGenerator.generateKey(0x0102030405060708L, "secreT").bytes))
    }

    @Test
    fun `a password over 16 bytes is refused`() {
        // Exactly 16 bytes is accepted, and 17 is the first length that throws.
        KeyGenerator.generateKey(1L, "a".repeat(16))
        assertThrows(IllegalArgumentException::class.java) { KeyGenerator.generateKey(1L, "a".repeat(17)) }
    }

    @Test
    fun `equal plain blocks encrypt differently once chained and decrypt back`() {
        // The bytes 0 to 15 appear twice, so both 16-byte plain blocks are equal.
        val plain = ByteArray(32) { (it % 16).toByte() }

        val encrypted = Cryptography.encryptToXORed16ByteBlocks(plain, key)

        // Plain ECB would give two equal cipher blocks here, so different blocks show the chaining
        // between them.
        assertFalse(encrypted.sliceArray(0 until 16).contentEquals(encrypted.sliceArray(16 until 32)))
        assertArrayEquals(plain, Cryptography.decryptFromXORed16ByteBlocks(encrypted, key))
        assertArrayEquals(plain.sliceArray(0 until 16), Cryptography.decrypt16Byte(Cryptography.encrypt16Byte(plain.sliceArray(0 until 16), key), key))
        // encrypt16Byte takes one 16-byte block only, so 15 bytes are refused.
        assertThrows(IllegalArgumentException::class.java) { Cryptography.encrypt16Byte(ByteArray(15), key) }
    }

    @Test
    fun `hex strings convert both ways`() {
        // The parser accepts digits with or without a 0x prefix, separated by spaces or commas.
        assertArrayEquals(byteArrayOf(0x00, 0xFF.toByte(), 0x10), "0x00 ff,10".asHexToByteArray())
        // The output writes each byte in lowercase with a 0x prefix and separates the bytes with
        // single spaces.
        assertEquals("0x00 0xff 0x10", byteArrayOf(0x00, 0xFF.toByte(), 0x10).toHexString())
    }
}
