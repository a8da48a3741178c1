package com.ixtebex.observer;

import com.ixtebex.util.Logger;

/**
 * This class is replacement for java.util.Observer and java.util.Observable.
 */
public class ObserverList {
	/**
	 * Set by setChanged(); notifyObservers() only runs when it is true, and clears it.
	 */
	protected boolean changed;
	/**
	 * Removal nulls a slot instead of shifting, so the array can hold gaps anywhere.
	 */
	protected Observer[] observers;
	/**
	 * Number of non-null slots; it can be less than observers.length.
	 */
	protected int count = 0;

	/**
	 * Construct an Observable with zero Observers.
	 */
	public ObserverList() {
		this(3);
	}

	/**
	 * Construct an Observable with certain size Observers array
	 */
	public ObserverList(int size) {
		observers = new Observer[size];
		changed = false;
	}

	/** Find the specified observer index */
	private int indexOf(Observer object) {
		int ret = -1;
		if (null != object) {
			// Scans the whole array, not just count entries, because removals leave gaps.
			int size = observers.length;
			for (int i = 0; i < size; i++) {
				if (null != observers[i] && observers[i].equals(object)) {
					ret = i;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the index of a free slot. When count fills the array, it grows by 30%, at least 2.
	 * For example, length 3 grows to 5 (3*13/10 is 3), and length 10 grows to 13.
	 */
	private int findEmpty() {
		int ret;
		int size = observers.length;
		if (count < size) {
			for (ret = 0; ret < size; ret++) {
				if (null == observers[ret]) {
					break;
				}
			}
			// count said there was room but no gap was found, so count and the array disagree.
			if (ret >= size) {
				// All the slots are full!
				String msg = "count[" + count + "], size[" + size + "] but no empty slot!!";
				Logger.error("Observable.findEmpty() error: " + msg);
				throw new ArrayIndexOutOfBoundsException(msg);
			}
		} else {
			// The slots are full, so expand the array.
			int newCount = size * 13 / 10;
			if (newCount <= size) {
				newCount = size + 2;
			}
			Observer[] temp = observers;
			observers = new Observer[newCount];
			System.arraycopy(temp, 0, observers, 0, size);
			// The first slot of the grown part is always free.
			ret = size;
		}
		return ret;
	}

	/**
	 * Adds the specified observer to the list of observers. If it is already
	 * registered, it is not added a second time.
	 * 
	 * @param observer
	 *            the Observer to add.
	 */
	public void addObserver(Observer observer) {
		// Checked before taking the lock, so null is never stored.
		if (null == observer) {
			throw new NullPointerException();
		}
		synchronized (this) {
			if (indexOf(observer) < 0) {
				int index = findEmpty();
				try {
					observers[index] = observer;
					count++;
				} catch (Exception e) {
					Logger.errorWithException("addObserver error: mObservers[" + observers.length + "], mCount[" + count + "], index[" + index + "]: ", e);
				}
			}
		}
	}

	/**
	 * Removes the specified observer from the list of observers. Passing null
	 * won't do anything.
	 * 
	 * @param observer
	 *            the Observer object to remove.
	 */
	public synchronized void removeObserver(Observer observer) {
		int index = indexOf(observer);
		if (index >= 0) {
			observers[index] = null;
			count--;
		}
	}

	/**
	 * If {@code hasChanged} returns {@code true}, calls the {@code update()}
	 * method for every Observer in its list. After the call, the changed flag is
	 * reset.
	 * 
	 * @param data
	 *            the argument handed to each Observer.
	 * @see com.ixtebex.observer.Observer#update
	 */
	public void notifyObservers(int data) {
		int size;
		// The flag is tested and cleared under the lock, so only one caller notifies per change.
		synchronized (this) {
			if (hasChanged()) {
				clearChanged();
				size = observers.length;
			} else {
				size = 0;
			}
		}
		// Does nothing when the flag was not set or no observer is registered.
		if ((size > 0) && (count > 0)) {
			for (int i = 0; i < size; i++) {
				if (null != observers[i]) {
					try {
						observers[i].update(this, data);
					} catch (Exception e) {
						Logger.warnWithException("Observable.mObservers[" + i + "] is null[" + observers[i] + "]", e);
					}
				}
			}
		}
	}

	/**
	 * Sets the changed flag for this Observable.
	 */
	protected void setChanged() {
		changed = true;
	}

	/**
	 * Resets the changed flag for this Observable.
	 */
	protected void clearChanged() {
		changed = false;
	}

	/**
	 * Returns the changed flag for this Observable.
	 * 
	 * @return {@code true} where the flag has been set to true.
	 */
	public boolean hasChanged() {
		return changed;
	}

}
