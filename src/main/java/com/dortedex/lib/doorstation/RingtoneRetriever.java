/*
 * Finds a playable ringtone, preferring the system default ringtone and falling back to any valid
 * one, either asynchronously through a listener or synchronously as a Uri. The async path queries
 * the default ringtone Uri with an AsyncQueryHandler, whose completion reports whether the query
 * returned a row; the retriever then builds a Ringtone and passes it, or null, to the listener.
 * cancel sets a flag that is checked before building and again before notifying, and it also
 * cancels the pending query token. The shared RingtoneManager is used to stop an earlier ringtone
 * before a new one is handed out.
 */
package com.dortedex.lib.doorstation;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.dortedex.lib.log.AxisLog;

/**
 * Class to abstract default ringtone retrieval, but keeping the ability to cancel a previous request.
 */
class RingtoneRetriever {

    /**
     * Token passed to startQuery so that cancel can target the same pending operation.
     */
    private static final int URI_LOOKUP_TOKEN = 1;

    private final RingtoneManager ringtoneManager;
    private final Context context;
    /**
     * Replaced on each retrieveRingtoneAsync call, so cancel reaches only the most recent query.
     */
    private UriLookupAsyncQueryHandler queryHandler;
    /**
     * Needed besides cancelOperation, which only drops a query that has not yet completed and
     * cannot stop a completion callback already under way.
     */
    private boolean cancelRequested = false;

    RingtoneRetriever(Context context) {
        this.context = context;
        ringtoneManager = new RingtoneManager(context);
        // With this set, each getRingtone(position) on this manager stops the ringtone it returned
        // before.
        ringtoneManager.setStopPreviousRingtone(true);
    }

    void retrieveRingtoneAsync(final RingtoneRetrieverListener listener) {
        if (listener == null && ringtoneManager == null) {
            return;
        }

        // If the default ringtone no longer resolves, for example because its sound was removed,
        // the query yields no row and the fallback branch below runs.
        final Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        queryHandler = new UriLookupAsyncQueryHandler(context.getContentResolver(),
                new UriLookupAsyncQueryHandler.UriLookupAsyncQueryListener() {
                    @Override
                    public void onUriLookupCompleted(boolean defaultUriExists) {
                        if (cancelRequested) {
                            return;
                        }

                        if (defaultUriExists) {
                            // Silences the ringtone this manager handed out earlier, so two
                            // ringtones are not kept alive at once.
                            ringtoneManager.stopPreviousRingtone();
                            Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
                            notifyRingtoneRetrieverListener(listener, ringtone);
                        } else {
                            AxisLog.d("Default ringtone not available, trying to find any valid ringtone");
                            // Returns null when the device has no usable ringtone, which leads to
                            // a null result for the listener.
                            final Uri anyRingtoneUri = RingtoneManager.getValidRingtoneUri(context);
                            if (anyRingtoneUri != null) {
                                // The fallback Uri is turned into a position in the manager's
                                // ringtone list, because the manager's getRingtone takes a
                                // position rather than a Uri.
                                int soundPosition = ringtoneManager.getRingtonePosition(anyRingtoneUri);
                                Ringtone ringtone = ringtoneManager.getRingtone(soundPosition);
                                notifyRingtoneRetrieverListener(listener, ringtone);
                            } else {
                                AxisLog.d("Failed to find valid ringtone");
                                notifyRingtoneRetrieverListener(listener, null);
                            }
                        }
                    }
                });

        // The query runs on a worker thread, and onQueryComplete is delivered on the thread whose
        // looper created the handler.
        queryHandler.startQuery(URI_LOOKUP_TOKEN, null, ringtoneUri, null, null, null, null);
    }

    /**
     * This is the synchronous counterpart of retrieveRingtoneAsync, and its query runs on the
     * calling thread. It returns the default Uri when the query finds a row, otherwise any valid
     * ringtone Uri, or null when there is none; try-with-resources closes the cursor, and a null
     * cursor counts as missing.
     */
    Uri retrieveRingtoneUri() {
        final Uri result;

        final Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        try (Cursor cursor = context.getContentResolver().query(ringtoneUri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                result = ringtoneUri;
            } else {
                AxisLog.d("Default ringtone not available, trying to find any valid ringtone");
                final Uri anyRingtoneUri = RingtoneManager.getValidRingtoneUri(context);
                if (anyRingtoneUri != null) {
                    result = anyRingtoneUri;
                } else {
                    AxisLog.d("Failed to find valid ringtone uri");
                    result = null;
                }
            }
        }

        return result;
    }

    void cancel() {
        cancelRequested = true;
        if (queryHandler != null) {
            queryHandler.cancelOperation(URI_LOOKUP_TOKEN);
        }
    }

    void stopPrevious() {
        if (ringtoneManager != null) {
            ringtoneManager.stopPreviousRingtone();
        }
    }

    /**
     * This is the last gate, so a cancel that arrives while a Ringtone is being built still
     * suppresses the callback.
     */
    private void notifyRingtoneRetrieverListener(RingtoneRetrieverListener listener, Ringtone ringtone) {
        if (!cancelRequested && listener != null) {
            listener.onRingtoneRetrieved(ringtone);
        }
    }

    interface RingtoneRetrieverListener {
        void onRingtoneRetrieved(Ringtone ringtone);
    }

    private static class UriLookupAsyncQueryHandler extends AsyncQueryHandler {
        private UriLookupAsyncQueryListener listener;

        UriLookupAsyncQueryHandler(ContentResolver cr, UriLookupAsyncQueryListener listener) {
            super(cr);
            this.listener = listener;
        }

        /**
         * The Uri counts as existing only if the query returned at least one row; the handler owns
         * the cursor, so it closes it here.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

            boolean uriExists = false;

            if (cursor != null) {
                uriExists = cursor.moveToFirst();
                cursor.close();
            }

            notifyUriLookupListener(uriExists);
        }


        private void notifyUriLookupListener(boolean uriExists) {
            if (listener != null) {
                listener.onUriLookupCompleted(uriExists);
            }
        }

        private interface UriLookupAsyncQueryListener {
            void onUriLookupCompleted(boolean defaultUriExists);
        }
    }
}
