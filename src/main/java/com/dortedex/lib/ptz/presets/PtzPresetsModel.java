/*
 * Keeps the presets fetched through the communicator and runs the fetch and go-to commands on one
 * background thread, so they run in the order they are submitted and a go-to waits for an earlier
 * fetch to finish. The listener is called on that worker thread once a fetch completes.
 */
package com.dortedex.lib.ptz.presets;

import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.ptz.communication.PtzPreset;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PtzPresetsModel {
	private final PtzCommunicator ptzCommunicator;
	private boolean hasFetchedPresets;
	private List<PtzPreset> presets = Collections.emptyList();
	/**
	 * A single thread, so commands never overlap and keep their submission order.
	 */
	private final ExecutorService executor;
	private PtzPresetsModelListener listener;

	PtzPresetsModel(PtzCommunicator ptzCommunicator) {
		this.ptzCommunicator = ptzCommunicator;
		this.executor = Executors.newSingleThreadExecutor();
	}

	void fetchPresetsAsync() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				presets = ptzCommunicator.executePtzGetPresets();
				// The flag is set after the list is assigned, so by the time it reads true,
				// getPresets returns the fetched list.
				hasFetchedPresets = true;

				// The listener is read when the fetch finishes; one registered after that point is
				// not told about the fetch.
				if (listener != null) {
					listener.onPresetsFetched();
				}
			}
		});
	}

	boolean hasFetchedPresets() {
		return hasFetchedPresets;
	}

	void goToPresetAsync(final PtzPreset ptzPreset) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ptzCommunicator.executePtzGoToPresetCommand(ptzPreset);
			}
		});
	}

	List<PtzPreset> getPresets() {
		return presets;
	}

	void setPtzPresetsModelListener(PtzPresetsModelListener listener) {
		this.listener = listener;
	}

	interface PtzPresetsModelListener {
		/**
		 * Called after presets fetching has completed.
		 */
		void onPresetsFetched();
	}
}
