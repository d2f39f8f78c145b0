/*
 * Callback interface that reports a connection state change as an integer state code plus a
 * message.
 */
package com.dorvito.service;

public interface IConnectionStatusCallback {
	void connectionStatusChanged(int connectedState, String message);
}
