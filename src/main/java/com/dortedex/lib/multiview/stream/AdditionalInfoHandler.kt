package com.dortedex.lib.multiview.stream

import android.view.ViewGroup

/**
 * Subclasses fill a view group with extra info and call notifyListener when that info changes so
 * the owner can refresh.
 */
abstract class AdditionalInfoHandler {

    var updateListener: UpdateListener? = null

    open fun configure() {}

    open fun deConfigure() {}

    protected fun notifyListener() {
        // Does nothing when no listener is set.
        updateListener?.onUpdate()
    }

    /**
     * Populate and put desired additional information
     * with appropriate look and feel in this root ViewGroup
     * No handling of viewGroup visibility in any happy or
     * unhappy scenario for additional information
     * i.e. additional information view group will always be visible
     * as set by implementing class.
     *
     * @param additionalInfoRoot view group put info in
     */
    abstract fun putViewInto(additionalInfoRoot: ViewGroup)

    interface UpdateListener {
        fun onUpdate()
    }
}
