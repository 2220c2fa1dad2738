/*
 * Implementers turn themselves into a model of type V whenever toModel is called.
 */
package com.dortedex.avhs.communication.models

/**
 * A wire model that converts to the app's model.
 */
interface ApiModellable<V> {
    fun toModel(): V
}
