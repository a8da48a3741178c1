package com.ixtebex.db;

import android.os.Parcelable;

import com.ixtebex.observer.ObserverList;

public abstract class DatabaseBean extends ObserverList implements Parcelable {
	/**
	 * Notify all registered observers with data
	 * 
	 * @param data
	 *            data the argument handed to each Observer.
	 */
	public void notifyChange(int data) {
		// notifyObservers() ignores calls unless the changed flag is set first.
		setChanged();
		notifyObservers(data);
	}

}
