/*
 * Callback pair reporting whether requested permissions were granted or rejected.
 */
package com.ixvoro.ixvoro.utils;

public interface PermissionHandler {

    void onPermissionReceived();

    void onPermissionRejected();
}
