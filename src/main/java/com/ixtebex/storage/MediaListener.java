package com.ixtebex.storage;

/**
 * The listener that receives notifications of external media state and whether
 * it is low on space.
 */
public interface MediaListener {

	/**
	 * Called when the external media state updated.
	 * 
	 * @param state
	 *            the unmounted, or mounted
	 */
	public void onMediaStateChanged(String state);

	/**
	 * Called when the external media space is low.
	 * 
	 * @param available
	 *            the remained bytes.
	 */
	public void onLowSpace(long available);

}
