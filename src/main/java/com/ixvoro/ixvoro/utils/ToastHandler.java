/*
 * Declares three methods that each take a message string to show, differing in how long it is
 * displayed.
 */
package com.ixvoro.ixvoro.utils;

public interface ToastHandler {

	void showMessage(String message);

	void showMessageForLongTime(String message);

	void showMessageForEver(String message);
}
