/*
 * Single-method interface; fetchData returns nothing, so results must come back through the
 * handler callbacks.
 */
package com.dortedex.lib.ui.radiogroup;

/**
 * Loads the choices of a radio-group dialog; the implementation reports back through
 * RadioGroupDialogHandler.onDataFetched or onDataFetchFailed.
 */
public interface DataFetcher {
    void fetchData();
}
