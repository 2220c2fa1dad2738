/*
 * Persists Account objects as encrypted JSON in a preferences file, one entry per account keyed by
 * its unique id, and mirrors them in a static in-memory map. All reads come from the map, while
 * writes and removals update both the file and the map. Class initialization creates the singleton
 * and fills the map once from every stored entry.
 */
package com.dortedex.avhs.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortedex.avhs.GuardianApplication;
import com.dortedex.avhs.R;
import com.dortedex.avhs.data.Account;
import com.dortedex.lib.security.crypto.CryptoPrefsHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountsPrefsHelper extends CryptoPrefsHelper {
    private static final String ACCOUNTS_PREFS_NAME = "accounts_prefs_file";
    private static final Gson GSON = new Gson();

    /**
     * Static and keyed by unique id. Every access goes through synchronized methods of the single
     * instance, so they share one lock.
     */
    private static final Map<String, Account> CACHED_ACCOUNTS = new HashMap<>();

    static {
        // Loading here guarantees the cache is filled before getInstance can return.
        LazyPrefsHelperHolder.INSTANCE.loadAccounts();
    }

    public static AccountsPrefsHelper getInstance() {
        return LazyPrefsHelperHolder.INSTANCE;
    }

    private AccountsPrefsHelper(Context context) {
        super(context, ACCOUNTS_PREFS_NAME, context.getString(R.string.app_comic_url));
    }

    @Override
    public synchronized void clearAsync() {
        super.clearAsync();
        // Empties the cache too, so reads stop returning the cleared accounts.
        CACHED_ACCOUNTS.clear();
    }

    public synchronized void addUpdateAccount(Account account) {
        String json = GSON.toJson(account);

        SharedPreferences.Editor editor = prefs.edit();
        putEncrypted(editor, account.getUniqueId(), json);
        // apply writes in the background, and the cache update that follows makes the change
        // visible to readers at once.
        editor.apply();

        CACHED_ACCOUNTS.put(account.getUniqueId(), account);
    }

    public synchronized void removeAccount(Account account) {
        prefs.edit().remove(account.getUniqueId()).apply();
        CACHED_ACCOUNTS.remove(account.getUniqueId());
    }

    public synchronized Account getAccount(String uId) {
        return CACHED_ACCOUNTS.get(uId);
    }

    public synchronized List<Account> getAccounts() {
        // Returns a copy, so callers cannot change the cache. Its order is the HashMap's iteration
        // order.
        return new ArrayList<>(CACHED_ACCOUNTS.values());
    }

    /**
     * Keeps only accounts whose hasAllData is true, sorted by Account's natural order.
     */
    public synchronized List<Account> getLoggedInAccounts() {
        List<Account> allAccounts = getAccounts();
        List<Account> loggedInAccounts = new ArrayList<>();

        for (Account account : allAccounts) {
            if (account.hasAllData()) {
                loggedInAccounts.add(account);
            }
        }

        Collections.sort(loggedInAccounts);

        return loggedInAccounts;
    }

    private synchronized void loadAccounts() {
        List<Account> accountList = new ArrayList<>();
        Set<String> prefsKeys = prefs.getAll().keySet();

        // Every key in this file is read as one encrypted Account JSON.
        for (String key : prefsKeys) {
            String json = getEncrypted(key);

            accountList.add(GSON.fromJson(json, Account.class));
        }

        for (Account account : accountList) {
            CACHED_ACCOUNTS.put(account.getUniqueId(), account);
        }
    }

    private static class LazyPrefsHelperHolder {
        /**
         * The holder defers construction until first access, and JVM class initialization runs it
         * only once.
         */
        private static final AccountsPrefsHelper INSTANCE = new AccountsPrefsHelper(GuardianApplication.getContext());
    }
}
