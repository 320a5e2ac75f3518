/*
 * Declares a single no-argument callback method for classes to implement.
 */
package com.hf.csyxzs.ui;

public interface ViewPageFragmentStartLoadingListener {
	void onViewPageFirstDisplay();
}
