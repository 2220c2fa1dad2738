/*
 * Feeds a PTZ presets model into a list adapter and list view. The adapter gets the presets at
 * construction and again after each fetch callback, and two observable flags sum up the fetch
 * result for binding. A row tap asks the model to go to that preset and marks the row selected.
 * The mode switch is passed to an optional communicator.
 */
package com.dortedex.lib.ptz.presets

import android.os.Handler
import android.os.Looper
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.ListView
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.databinding.ObservableBoolean
import com.dortedex.lib.ptz.communication.PtzModeCommunicator

class PtzPresetsViewModel(private val ptzPresetsModel: PtzPresetsModel?, private val adapter: PtzPresetsListAdapter?, presetsListView: ListView?) : BaseObservable(), PtzPresetsModel.PtzPresetsModelListener {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var ptzModeCommunicator: PtzModeCommunicator? = null

    val hasPresets = ObservableBoolean(false)
    val hasFailedToFetchPresets  = ObservableBoolean(false)

    /**
     * Defaults to true when no communicator has been set.
     */
    @get:Bindable
    val initialPtzModeState: Boolean
        get() = ptzModeCommunicator?.initialPtzModeState ?: true

    override fun onPresetsFetched() {
        // Posted to the main looper so the adapter and bound flags change on the main thread,
        // whatever thread reports the fetch.
        mainHandler.post {
            adapter?.setPresets(ptzPresetsModel?.presets)
            updateUI()
        }
    }

    fun setPtzModeCommunicator(ptzModeCommunicator: PtzModeCommunicator?) {
        this.ptzModeCommunicator = ptzModeCommunicator
    }

    fun onSwitchToggled(button: CompoundButton, isChecked: Boolean) {
        ptzModeCommunicator?.onPtzModeChanged(isChecked)
    }

    private fun updateUI() {
        hasPresets.set(ptzPresetsModel?.hasFetchedPresets() ?: false)
        // Elvis binds before &&, so this is true only when presets were fetched and the list is
        // empty or null.
        hasFailedToFetchPresets.set(ptzPresetsModel?.hasFetchedPresets() ?: false &&
                (ptzPresetsModel?.presets?.isEmpty() ?: true))
    }

    init {
        // populate list view
        adapter?.setPresets(if (ptzPresetsModel?.presets == null) emptyList() else ptzPresetsModel.presets)
        ptzPresetsModel?.setPtzPresetsModelListener(this)
        updateUI()

        presetsListView?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            adapter?.getItem(position)?.let { ptzPresetsModel?.goToPresetAsync(it) }
            adapter?.setSelectedPosition(position)
            adapter?.notifyDataSetChanged()
        }
    }
}
