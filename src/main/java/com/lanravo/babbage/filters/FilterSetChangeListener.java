/*
 * Callback the manager invokes on the calling thread, in registration order, for every reported
 * change.
 */
package com.lanravo.babbage.filters;

public interface FilterSetChangeListener {
	public void filterSetChanged(FilterSetChangeEvent e);
}
