/*
 * Encrypts byte arrays with an RSA key pair kept in the Android KeyStore under one fixed alias,
 * and generates the pair on first use. RSA with PKCS#1 padding only takes a limited number of
 * bytes at a time, so input is cut into chunks. Each chunk is encrypted separately and written
 * after a length header, and decryption reads the chunks back one by one until the data runs out.
 * Every public encrypt or decrypt call loads the key store afresh and turns checked crypto
 * failures into EncryptionNotSupportedException, while malformed ciphertext is reported as
 * InvalidEncryptedDataException. Only the context is held as state.
 */
package com.dortedex.lib.security.crypto;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;

import com.dortedex.lib.log.AxisLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * Default encryption strategy that use the Android KeyStore for generating and storing an RSA key that
 * may be used to encrypt and decrypt data.
 */
public class KeyStoreRsaEncryptionStrategy extends AbstractEncryptionStrategy {

    private static final String KEY_ALGORITHM_RSA = "RSA";
    private static final String ANDROID_KEY_STORE_NAME = "AndroidKeyStore";
    /**
     * ECB with a single RSA block per chunk means each chunk is encrypted on its own, with no
     * chaining between chunks.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final int KEY_SIZE = 2048;
    /**
     * This resolves to "AxisCert-RSA/ECB/PKCS1Padding-2048". Changing the transformation or the
     * key size therefore picks a new alias, which generates a fresh key pair and leaves data
     * encrypted under the old alias undecryptable.
     */
    private static final String CERTIFICATE_ALIAS = "AxisCert-" + TRANSFORMATION + "-" + KEY_SIZE; // Convention: method names + key length
    private static final String X500_COMMON_NAME = "AxisCert";
    private static final String X500_ORGANIZATION = "Example Vendor";
    /**
     * PKCS#1 v1.5 padding takes 11 bytes of the 256-byte RSA block (2048 / 8), leaving 245
     * plaintext bytes per chunk. Each chunk encrypts to exactly 256 bytes.
     */
    private static final int MAX_NUMBER_OF_PLAIN_TEXT_BYTES_PER_CHUNK = (KEY_SIZE / 8) - 11; // 245
    /**
     * KitKat is API level 19. It is checked by isSupported and again right before key generation.
     */
    private static final int MINIMUM_API_LEVEL = Build.VERSION_CODES.KITKAT;
    /**
     * This becomes the subject of the self-signed certificate that the key store creates together
     * with the key pair.
     */
    private static final String X500_DISTINGUISHED_NAME = "CN=" + X500_COMMON_NAME + ", " +
            "O=" + X500_ORGANIZATION;

    /**
     * Needed only when a key pair must be generated, because KeyPairGeneratorSpec.Builder takes a
     * context.
     */
    private final Context mContext;

    /**
     * Constructor
     * @param context context used to initialize KeyStore
     */
    public KeyStoreRsaEncryptionStrategy(final Context context) {
        mContext = context;
    }

    /**
     * Generates the key pair if needed and produces the chunked layout built by the private
     * encrypt overload. Every checked failure, including padding and block-size errors, is
     * rethrown as EncryptionNotSupportedException.
     */
    @Override
    public byte[] encrypt(final byte[] data) {
        try {
            return encrypt(mContext, initializeKeystore(), CERTIFICATE_ALIAS, data);
        } catch (final CertificateException
                | NoSuchAlgorithmException
                | KeyStoreException
                | IOException
                | NoSuchProviderException
                | InvalidAlgorithmParameterException
                | InvalidKeyException
                | NoSuchPaddingException
                | IllegalBlockSizeException
                | BadPaddingException e) {
            throw new EncryptionNotSupportedException(e); // Is this really identical to "not supported"?
        }
    }

    /**
     * Unlike encrypt, bad padding or a bad block size is reported by decryptChunk as
     * InvalidEncryptedDataException, which passes through unwrapped. Only key store, provider and
     * key failures are rewrapped here.
     */
    @Override
    public byte[] decrypt(final byte[] data) throws InvalidEncryptedDataException {
        try {
            return decrypt(mContext, initializeKeystore(), CERTIFICATE_ALIAS, data);
        } catch (final CertificateException
                | NoSuchAlgorithmException
                | KeyStoreException
                | IOException
                | NoSuchProviderException
                | UnrecoverableKeyException
                | InvalidAlgorithmParameterException
                | InvalidKeyException
                | NoSuchPaddingException e) {
            throw new EncryptionNotSupportedException(e); // Is this really identical to "not supported"?
        }
    }

    /**
     * Returns false when the API level is less than 19.
     */
    @Override
    public boolean isSupported() {
        // Both the API level check and the inherited check must pass, so older devices report
        // false without touching the key store.
        return isSufficientApiLevel() && super.isSupported();
    }

    /**
     * Encrypts data using the certificate for provided alias. If certificate for provided alias
     * didn't exist, we create the certificate in AndroidKeyStore where you could use it for encrypting and
     * decrypting by using the same alias.
     *
     * @param keystore    keystore
     * @param alias       alias for the certificate
     * @param inData      data to be encrypted
     * @return the encrypted chunks, each preceded by its length.
     */
    private byte[] encrypt(final Context context, final KeyStore keystore, final String alias, final byte[] inData) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException, IOException {
        // The public key comes from the certificate, which is created with its key pair on the
        // first call for the alias.
        final Certificate certificate = createOrGetCertificate(context, keystore, alias);
        final PublicKey publicKey = certificate.getPublicKey();
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int processedBytes = 0;
        // Worked example: 600 input bytes are cut into chunks of 245, 245 and 110. Each becomes
        // 256 ciphertext bytes behind its own length header. Empty input skips the loop and yields
        // an empty array.
        while (processedBytes < inData.length) {
            final int remainingBytes = inData.length - processedBytes;
            // The last chunk takes whatever is left, so only full chunks use the 245-byte limit.
            final int dataLength = Math.min(MAX_NUMBER_OF_PLAIN_TEXT_BYTES_PER_CHUNK, remainingBytes);
            encryptChunk(publicKey, outputStream, inData, processedBytes, dataLength);
            processedBytes += dataLength;
        }

        return outputStream.toByteArray();
    }

    /**
     * Encrypts inData[offset, offset+length) and appends one self-contained record to
     * outputStream: an object stream header, the ciphertext length as a short, then the
     * ciphertext.
     */
    private void encryptChunk(final PublicKey publicKey, final OutputStream outputStream, final byte[] inData, final int offset, final int length)
            throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchProviderException,
            NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, IOException {
        // A fresh Cipher per chunk means every chunk is padded and encrypted independently and can
        // be decrypted on its own.
        final Cipher cipher = createCipher();

        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // The buffer is presized to the cipher's reported output size, which for this key is 256
        // bytes.
        final ByteArrayOutputStream cipherBuffer = new ByteArrayOutputStream(cipher.getOutputSize(length));
        final byte[] encryptedBytes = cipher.update(inData, offset, length);
        // An RSA cipher may emit nothing until doFinal, so update can return null or an empty
        // array, and both results are collected.
        if (encryptedBytes != null) {
            cipherBuffer.write(encryptedBytes);
        }

        final byte[] finalCipherBytes = cipher.doFinal();
        if (finalCipherBytes != null) {
            cipherBuffer.write(finalCipherBytes);
        }

        // A new ObjectOutputStream writes its own stream header before the short, so every chunk
        // carries one. decryptChunk opens a matching ObjectInputStream per chunk to consume it,
        // and the two must stay paired.
        final ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
        // The length is a signed short, so a chunk may be at most 32767 bytes. A 256-byte
        // ciphertext fits easily.
        objectOutputStream.writeShort(cipherBuffer.toByteArray().length);
        // Flushing pushes the header and length into outputStream before the ciphertext bytes are
        // written directly after them, keeping the record in order.
        objectOutputStream.flush();

        outputStream.write(cipherBuffer.toByteArray());
    }

    /**
     * Decrypt the data given the original public key and the encrypted data. This keys are always stored and
     * retrieved from AndroidKeyStore using alias. Please always use the same alias when encrypting and
     * decrypting data.
     *
     * @param keystore      source of our keys
     * @param alias         the alias for our key
     * @param data the original key and the encrypted
     * @return the decrypted data
     */
    @SuppressWarnings("UnusedReturnValue") // createOrGetCertificate should only be used to force creation of key. Keep return value for internal usage
    public byte[] decrypt(final Context context, final KeyStore keystore, final String alias, final byte[] data)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchProviderException, UnrecoverableKeyException, InvalidKeyException,
            InvalidEncryptedDataException, IOException {

        // Use createOrGetCertificate just to ensure that the key will be generated if not already exists.
        createOrGetCertificate(context, keystore, alias);

        final PrivateKey privateKey = getPrivateKey(keystore, alias);
        final InputStream inputStream = new ByteArrayInputStream(data);
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // ByteArrayInputStream.available reports the bytes left, so each pass consumes one
        // length-prefixed chunk until the data is used up. Empty data returns an empty array.
        while (inputStream.available() > 0) {
            decryptChunk(privateKey, outputStream, inputStream);
        }

        // Decrypted chunks are concatenated in order, which restores the original byte sequence,
        // e.g. 245 + 245 + 110 = 600 bytes.
        return outputStream.toByteArray();
    }

    /**
     * Reads one record in the layout that encryptChunk writes and appends its plaintext to
     * outputStream. It leaves inputStream positioned at the next record.
     */
    public void decryptChunk(final PrivateKey privateKey, final OutputStream outputStream, final InputStream inputStream)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchProviderException, UnrecoverableKeyException, InvalidKeyException,
            InvalidEncryptedDataException, IOException {
        final ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);

        // The length is read signed, so stored bytes with the top bit set come back negative.
        final short chunkLength = objectInputStream.readShort();

        // A zero or negative length is rejected before a buffer is allocated, so corrupt headers
        // cannot trigger a negative array size.
        if (chunkLength <= 0) {
            throw new InvalidEncryptedDataException("Invalid chunk length: " + chunkLength);
        }

        final byte[] bytes = new byte[chunkLength];

        // A short read means the data ended inside the chunk. For a ByteArrayInputStream this
        // happens only when fewer than chunkLength bytes remain.
        if (inputStream.read(bytes) == chunkLength) {
            final Cipher cipher = createCipher();
            // Each chunk gets its own cipher, mirroring encryptChunk, so no padding state carries
            // across chunks.
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            final byte[] decryptedBytes = cipher.update(bytes);
            if (decryptedBytes != null) {
                outputStream.write(decryptedBytes);
            }
            try {
                // Padding or block-size errors here mean the bytes are not valid ciphertext for
                // this key, so they are reported as bad data rather than as missing support.
                final byte[] finalBytes = cipher.doFinal();
                if (finalBytes != null) {
                    outputStream.write(finalBytes);
                }
            } catch (final IllegalBlockSizeException | BadPaddingException e) {
                throw new InvalidEncryptedDataException(e);
            }
        } else {
            throw new InvalidEncryptedDataException("Premature end of data, unable to read chunk of " + chunkLength + " byte(s)");
        }
    }

    private PrivateKey getPrivateKey(final KeyStore keystore, final String keyName) throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
        // The key is fetched with a null password, and the result is cast to PrivateKey.
        return (PrivateKey) keystore.getKey(keyName, null);
    }

    private static boolean isSufficientApiLevel() {
        return Build.VERSION.SDK_INT >= MINIMUM_API_LEVEL;
    }

    /**
     * Creates a public and private key and stores it using the Android Key Store, so that only
     * this application will be able to access the keys. If certificate for the provided alias already exists,
     * we will just return the exsiting certificate.
     *
     * @param context  used to create KeyPairGeneratorSpec
     * @param keyStore AndroidKeyStore instance
     * @param alias    new key pair for this alias
     * @return a created certificate using Android Key Store
     */
    private Certificate createOrGetCertificate(final Context context,
                                               final KeyStore keyStore,
                                               final String alias)
            throws KeyStoreException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        // Checked on every call, so the key pair is generated at most once per alias for as long
        // as the key store keeps it.
        if (!keyStore.containsAlias(alias)) {
            generateKeyInAndroidKeyStore(context, alias);
        }

        return keyStore.getCertificate(alias);
    }

    /**
     * Generates a new public and private key pair in AndroidKeyStore with a fixed length of 2048.
     * <p>
     * This API requires a minimum API level of 19. At lower API levels, this method will throw an
     * EncryptionNotSupportedException and the code must fall back to other encryption strategies.
     *
     * @param context input parameters used to create generatorSpec of key pair
     * @param alias   alias used to retrieve key from keystore
     * @throws NoSuchAlgorithmException              thrown if RSA or AndroidKeyStore isn't available
     * @throws NoSuchProviderException               thrown if AndroidKeyStore isn't available
     * @throws InvalidAlgorithmParameterException    if spec is invalid (it shouldn't be)
     */
    private void generateKeyInAndroidKeyStore(final Context context,
                                              final String alias)
            throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        // Repeats the API level check, so a call on an older device fails with
        // EncryptionNotSupportedException before any key store generator is requested.
        if (!isSufficientApiLevel()) {
            throw new EncryptionNotSupportedException("Key generation not supported until API level " + MINIMUM_API_LEVEL);
        }

        final Date startDate = new Date();
        // The certificate is valid from now until 1000 years later, so its expiry does not get in
        // the way of using the key.
        final Date endDate = getCertificateEndDate(startDate);

        // Serial number 1 and the fixed subject are the same for every generated certificate, so
        // only the alias tells keys apart.
        final KeyPairGeneratorSpec generatorSpec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal(X500_DISTINGUISHED_NAME))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(startDate)
                .setEndDate(endDate)
                .setKeyType(KEY_ALGORITHM_RSA)
                .setKeySize(KEY_SIZE)
                .build();


        // Requesting the generator from the AndroidKeyStore provider makes generateKeyPair store
        // the pair under the alias, which is why the returned pair can be ignored.
        final KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KEY_ALGORITHM_RSA, ANDROID_KEY_STORE_NAME);
        keyPairGenerator.initialize(generatorSpec);
        keyPairGenerator.generateKeyPair();

        // The logged size is read back from the spec, so it always shows the size that was
        // requested.
        AxisLog.i("Generated key with alias " + alias + " in key store, key size: " + generatorSpec.getKeySize());
    }

    private static Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        // Each call returns a new Cipher instance, which lets every chunk be encrypted and
        // decrypted with its own cipher.
        return Cipher.getInstance(TRANSFORMATION);
    }

    private Date getCertificateEndDate(final Date startDate) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        // For example, a start date in year Y gives an end date in year Y + 1000.
        calendar.add(Calendar.YEAR, 1000);

        return calendar.getTime();
    }

    private static KeyStore initializeKeystore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        final KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE_NAME);
        // A KeyStore must be loaded before use. AndroidKeyStore takes no input stream, so null is
        // passed, and this runs on every encrypt and decrypt call.
        keyStore.load(null);

        return keyStore;
    }

}
