package com.ixtebex.observer;

/**
 * Callback for ObserverList; data is the int passed to notifyObservers().
 */
public interface Observer {

	/**
	 * This method is found, and called by {@code Observable.notifyObservers()}
	 * method.
	 * 
	 * @param observable
	 *            the {@code Observable} instance calling this method.
	 * @param data
	 *            the data updated
	 */
	public void update(ObserverList observable, final int data);

}
