/*
 * Stores preference strings encrypted and tags each one with a short prefix naming the strategy
 * that wrote it, so reads can pick the matching strategy. The constructors build an ordered
 * strategy list that keeps only strategies reporting themselves supported. putEncrypted always
 * writes with the first entry, and getEncrypted walks the list looking for a matching prefix.
 * Below Android N a legacy strategy also decrypts values that carry no prefix. Callers supply the
 * Editor, so applying or committing it is their job.
 */
package com.dortedex.lib.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.security.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;

/**
 * Custom shared preferences helper that provides encryption of values just before writing to storage.
 */
public abstract class CryptoPrefsHelper extends PrefsHelper {

    /**
     * Kept outside the list because getEncrypted uses it for unprefixed values. The SecretKey
     * constructor leaves it null.
     */
    private KnownKeyEncryptionStrategy mLegacyStrategy; // Used to be able to decrypt data from less secure version of app
    /**
     * Index 0 is the write strategy, and later entries are only used for reading. This order
     * decides which strategy writes and which prefix is tried first.
     */
    private final List<EncryptionStrategy> mPrioritizedStrategies = new ArrayList<>();

    /**
     * CryptoPrefsHelper created with a legacy strategy.
     *
     * @param context        context
     * @param name           prefered storage name.
     * @param password       if data were previously stored with KnownKeyEncryptionStrategy,
     *                       the password can be used to successfully decrypt the data.
     * @param legacyStrategy strategy used to decrypt data stored without a strategy prefix
     */
    CryptoPrefsHelper(final Context context,
                      final String name,
                      final String password,
                      final KnownKeyEncryptionStrategy legacyStrategy) {
        super(context, name);
        // The resulting order is PK, then KK only below Android N, then PT, minus any strategy
        // whose isSupported returns false. For example, on N or later with all of them supported,
        // writes use PK, and reads accept "PK:" and "PT:" values.
        addToStrategies(new ProperKeyEncryptionStrategy(password));
        mLegacyStrategy = legacyStrategy;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            addToStrategies(mLegacyStrategy);
        }
        addToStrategies(new PlainTextEncryptionStrategy());
    }

    /**
     * CryptoPrefsHelper created the a custom secret key.
     *
     * @param context          context
     * @param name             prefered storage name.
     * @param secretKey        custom secret key
     */
    public CryptoPrefsHelper(final Context context, final String name, final SecretKey secretKey) {
        super(context, name);

        // No legacy strategy is set here, so only "PK:" and "PT:" values decrypt.
        addToStrategies(new ProperKeyEncryptionStrategy(secretKey));
        addToStrategies(new PlainTextEncryptionStrategy());
    }

    /**
     * CryptoPrefsHelper created with a default constructor.
     *
     * @param context  context
     * @param name     prefered storage name.
     * @param password it is recommended to use CryptoPrefsHelper
     *                 with a password in order to make the encryption more secure.
     */
    public CryptoPrefsHelper(final Context context, final String name, final String password) {
        // One password feeds both the PK and the legacy KK strategy, so data written by either
        // reads back with the same password.
        this(context, name, password, new KnownKeyEncryptionStrategy(password));
    }

    /**
     * Saves the String value for some key used as preference in encrypted format.
     */
    @SuppressWarnings("WeakerAccess")
    protected void putEncrypted(final SharedPreferences.Editor editor, final String key, final String value) {
        // This is always the highest-priority supported strategy. If none was supported, the list
        // is empty and get(0) throws IndexOutOfBoundsException.
        final EncryptionStrategy encryptionStrategy = mPrioritizedStrategies.get(0);

        // The stored form is the prefix plus hex, e.g. "PK:" followed by the hex of the strategy
        // output. getEncrypted later cuts the value at the prefix length.
        editor.putString(key, getStrategyPrefix(encryptionStrategy) + CryptoHelper.encrypt(encryptionStrategy, value));
    }

    /**
     * Fetches the stored value in encrypted format given a key.
     */
    @SuppressWarnings("WeakerAccess")
    protected String getEncrypted(final String key) {
        final String dataToDecrypt = prefs.getString(key, "");

        // A missing key and a stored empty string both read back as an empty string, so callers
        // cannot tell them apart.
        if ("".equals(dataToDecrypt)) {
            return "";
        }

        try {
            for (final EncryptionStrategy strategy : mPrioritizedStrategies) {
                final String prefix = getStrategyPrefix(strategy);
                // Prefixes are tried in list order and the first match decides. The prefix is
                // stripped before the hex is decoded.
                if (dataToDecrypt.startsWith(prefix)) {
                    return CryptoHelper.decrypt(strategy, dataToDecrypt.substring(prefix.length()));
                }
            }

            // Reached only when no prefix in the list matched, for example a "KS:" value, since no
            // constructor adds that strategy. On Android N and later such values end as an empty
            // string.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // For backward compatibility purpose, the KnownKeyEncryptionStrategy
                // is still in use for decrypting stored data
                return CryptoHelper.decrypt(mLegacyStrategy, dataToDecrypt);
            }
        } catch (final InvalidEncryptedDataException | EncryptionNotSupportedException e) {
            final Throwable cause = e.getCause();
            // A decryption failure is logged with the key name and falls back to an empty string,
            // so a corrupt entry reads like an absent one instead of propagating.
            AxisLog.e("Could not decrypt data for key " + key + ", ignoring stored value (cause: " + (cause != null ? cause.getMessage() : "") + ")" , e);
        }

        return "";
    }

    private void addToStrategies(final EncryptionStrategy strategy) {
        // Filtering here means an unsupported strategy can never become the write strategy or
        // match a prefix on read.
        if (strategy.isSupported()) {
            mPrioritizedStrategies.add(strategy);
        }
    }

    private static String getStrategyPrefix(final EncryptionStrategy strategy) {
        // Each prefix is saved with the data, so changing one makes existing values unreadable.
        // The checks run in this order and the first instanceof match wins.
        if (strategy instanceof ProperKeyEncryptionStrategy) {
            return "PK:";
        }

        if (strategy instanceof KeyStoreRsaEncryptionStrategy) {
            return "KS:";
        }

        if (strategy instanceof KnownKeyEncryptionStrategy) {
            return "KK:";
        }

        if (strategy instanceof PlainTextEncryptionStrategy) {
            return "PT:";
        }

        // Any other strategy type is rejected, so putEncrypted never writes a value without a
        // known prefix.
        throw new IllegalArgumentException("Unsupported strategy: " + strategy);
    }

}
