/*
 * Encrypts and decrypts byte arrays with AES in a chained block scheme built from single-block ECB
 * calls. Each 16-byte block from slice16ByteBlocksPadded is XORed with the previous ciphertext
 * block before it is encrypted, and the first block goes in unchanged. Decryption reverses this by
 * XORing each decrypted block with the ciphertext block before it. Every call builds a fresh
 * Cipher, so calls share no cipher state.
 */
package com.belvozo.smack.sdk.cryptography

import android.annotation.SuppressLint

import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions.slice16ByteBlocksPadded
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions.xor

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object Cryptography {
    const val BLOCK_SIZE_BYTES = 16

    @SuppressLint("GetInstance")
    private fun cipher(key: ByteArray, mode: Int): Cipher {
        // ECB without padding only processes whole blocks, and the key must be 16, 24 or 32 bytes
        // or init throws.
        val c = Cipher.getInstance("AES/ECB/NoPadding")
        val k = SecretKeySpec(key, "AES")
        c.init(mode, k)
        return c
    }

    fun encryptToXORed16ByteBlocks(plain: ByteArray, key: ByteArray): ByteArray {
        var encryptedResult = byteArrayOf()
        // Stays null until the first block is done, which tells encryptWithPreviousBlock to skip
        // the XOR.
        var lastEncryptedBlock: ByteArray? = null

        plain.slice16ByteBlocksPadded { _, plainBlock ->
            val encryptedBlock = encryptWithPreviousBlock(lastEncryptedBlock, plainBlock, key)
            encryptedResult += encryptedBlock
            lastEncryptedBlock = encryptedBlock
        }

        return encryptedResult
    }

    private fun encryptWithPreviousBlock(previousEncryptedBlock: ByteArray?, plainBlock: ByteArray, key: ByteArray): ByteArray =
        if (previousEncryptedBlock != null)
            encrypt16Byte(plainBlock.xor(previousEncryptedBlock), key)
        else
            encrypt16Byte(plainBlock, key)

    fun decryptFromXORed16ByteBlocks(encrypted: ByteArray, key: ByteArray): ByteArray {
        var decryptedResult = byteArrayOf()
        // Holds the previous ciphertext block, not the decrypted one, because encryption XORed in
        // the ciphertext.
        var lastEncryptedBlock: ByteArray? = null

        encrypted.slice16ByteBlocksPadded { _, encryptedBlock ->
            decryptedResult += decryptWithPreviousBlock(lastEncryptedBlock, encryptedBlock, key)
            lastEncryptedBlock = encryptedBlock
        }

        return decryptedResult
    }

    private fun decryptWithPreviousBlock(previousEncryptedBlock: ByteArray?, encryptedBlock: ByteArray, key: ByteArray): ByteArray =
        if (previousEncryptedBlock != null)
            /**
             * For block two, decrypting gives plain2 XOR cipher1, and XORing with cipher1 again
             * yields plain2.
             */
            decrypt16Byte(encryptedBlock, key).xor(previousEncryptedBlock)
        else
            decrypt16Byte(encryptedBlock, key)

    /**
     * Throws IllegalArgumentException unless plain is exactly one 16-byte block.
     */
    fun encrypt16Byte(plain: ByteArray, key: ByteArray): ByteArray =
        if (plain.size == BLOCK_SIZE_BYTES)
           encrypt(plain, key)
        else throw IllegalArgumentException("The accepted block size is $BLOCK_SIZE_BYTES bytes but the byte array to encrypt has ${plain.size} bytes. Add random padding bytes manually, if the input is too short.")

    fun decrypt16Byte(encrypted: ByteArray, key: ByteArray): ByteArray =
        if (encrypted.size == BLOCK_SIZE_BYTES)
            decrypt(encrypted, key)
        else throw IllegalArgumentException("The accepted block size is $BLOCK_SIZE_BYTES bytes but the byte array to decrypt has ${encrypted.size} bytes.")

    private fun encrypt(plain: ByteArray, key: ByteArray): ByteArray {
        val aes = cipher(key, Cipher.ENCRYPT_MODE)
        return aes.doFinal(plain)
    }

    private fun decrypt(encrypted: ByteArray, key: ByteArray): ByteArray {
        val aes = cipher(key, Cipher.DECRYPT_MODE)
        return aes.doFinal(encrypted)
    }
}
