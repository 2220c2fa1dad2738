/*
 * Gives a lifecycle ViewModel the callback list that data binding needs. Bindings can then
 * register on it, and subclasses can announce a change to all properties or to one.
 */
package com.dortedex.avhs;

import androidx.databinding.Observable;
import androidx.databinding.PropertyChangeRegistry;
import androidx.lifecycle.ViewModel;

/**
 * A ViewModel that data binding can observe, like androidx.databinding.BaseObservable.
 */
public abstract class ObservableViewModel extends ViewModel implements Observable {
    private final PropertyChangeRegistry callbacks = new PropertyChangeRegistry();

    @Override
    public void addOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Tells the observers that every property may have changed.
     */
    public void notifyChange() {
        // Field id 0 is the data binding convention for all properties, so each bound view reads
        // every getter again.
        callbacks.notifyCallbacks(this, 0, null);
    }

    public void notifyPropertyChanged(int fieldId) {
        callbacks.notifyCallbacks(this, fieldId, null);
    }
}
