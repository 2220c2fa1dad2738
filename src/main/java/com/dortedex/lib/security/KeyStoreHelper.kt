/*
 * Supplies an encrypt/decrypt secret key kept in the Android keystore under one alias. Reading
 * secretKey checks the cache, then the keystore, and if no entry exists it generates one and reads
 * it back, caching what it finds. Expected keystore and generator failures are logged and give a
 * null key, while other security exceptions propagate.
 */
package com.dortedex.lib.security

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.dortedex.lib.log.AxisLog
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableEntryException
import java.security.cert.CertificateException
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

class KeyStoreHelper(
    private val keyStoreAlias: String,
    private val keyAlgorithm: String = DEFAULT_ALGORITHM,
    private val keyLength: Int = DEFAULT_KEY_LENGTH
) {

    private var cachedSecretKey: SecretKey? = null
    /**
     * Built once with the alias and purposes. setupKeyGenerator adds size, block mode and padding
     * before each generation.
     */
    private val keyGenParameterBuilder = KeyGenParameterSpec.Builder(keyStoreAlias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)

    val secretKey: SecretKey?
        get() {
            cachedSecretKey?.let {
                return it
            }
            var secretKeyEntry = getSecretKeyEntry()
            if (secretKeyEntry == null) {
                createKey()
                secretKeyEntry = getSecretKeyEntry()
            }

            // A null result is not cached, so the next read retries both lookup and creation.
            cachedSecretKey = secretKeyEntry?.secretKey

            return cachedSecretKey
        }

    private fun getSecretKeyEntry(): KeyStore.SecretKeyEntry? {
        return try {
            // AndroidKeyStore entries need no protection parameter, hence null. A missing alias
            // gives null, which leads secretKey to create the key.
            getKeyStore()?.getEntry(keyStoreAlias, null) as KeyStore.SecretKeyEntry?
        } catch (e: GeneralSecurityException) {
            if (e is NoSuchAlgorithmException || e is KeyStoreException || e is UnrecoverableEntryException) {
                AxisLog.e("Failed to retrieve secret key entry from keyStore: " + e.message)
                null
            } else throw e
        }
    }

    private fun createKey(): Boolean {
        // apply is inline, so return true leaves createKey as soon as the key is generated. A null
        // generator falls through to false.
        setupKeyGenerator()?.apply {
            generateKey()
            return true
        }

        return false
    }

    private fun getKeyStore(): KeyStore? {
        return try {
            // load(null) must run before the AndroidKeyStore instance can be used.
            KeyStore.getInstance(ANDROID_KEYSTORE_PROVIDER)
                    .apply { load(null) }
        } catch (e: Exception) {
            if (e is IOException || e is KeyStoreException || e is NoSuchAlgorithmException || e is CertificateException) {
                AxisLog.e("KeyStore could not be loaded: " + e.message)
                null
            }
            else throw e
        }
    }

    private fun setupKeyGenerator(): KeyGenerator? {
        return getKeyGeneratorInstance()?.apply {
            // Because randomized encryption is required, ciphers using this key must let the
            // keystore choose the IV when encrypting.
            val parameterSpec = keyGenParameterBuilder.setKeySize(keyLength)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setRandomizedEncryptionRequired(true)
                    .build()

            try {
                init(parameterSpec)
            } catch (e: InvalidAlgorithmParameterException) {
                AxisLog.e("Invalid algorithm parameter supplied: " + e.message)
                // Returns null from setupKeyGenerator itself, not just from the apply block, so
                // createKey reports false.
                return null
            }
        }
    }

    private fun getKeyGeneratorInstance(): KeyGenerator? {
        return try {
            KeyGenerator.getInstance(keyAlgorithm, ANDROID_KEYSTORE_PROVIDER)
        } catch (e: GeneralSecurityException) {
            if (e is NoSuchAlgorithmException || e is NoSuchProviderException) {
                AxisLog.e("Could not initialize Key: " + e.message)
                null
            } else throw e
        }
    }

    companion object {
        /**
         * The defaults give a 256-bit AES key. An algorithm or length the keystore rejects ends up
         * as a null key.
         */
        private const val DEFAULT_KEY_LENGTH = 256
        private const val DEFAULT_ALGORITHM = KeyProperties.KEY_ALGORITHM_AES
        private const val ANDROID_KEYSTORE_PROVIDER = "AndroidKeyStore"
    }
}
