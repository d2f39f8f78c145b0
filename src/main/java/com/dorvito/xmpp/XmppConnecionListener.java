/*
 * Smack connection listener that logs connection lifecycle events. Only an error close changes
 * state: it closes the shared XmppConnection and clears DorvitoService's connected and
 * authenticated flags.
 */
package com.dorvito.xmpp;

import android.util.Log;

import com.dorvito.service.DorvitoService;

import org.jivesoftware.smack.ConnectionListener;

public class XmppConnecionListener implements ConnectionListener{
	
	public XmppConnecionListener(){
		
	}

	@Override
	public void connectionClosed() {
		Log.e("smack xmpp", "close");
		System.out.println("ConnectionListener---connectionClosed()");
	}
	
	@Override
	public void connectionClosedOnError(Exception arg0) {		
		// After an error close the connection is shut and both DorvitoService flags reset. Other
		// code then treats the session as disconnected and unauthenticated.
		XmppConnection.getInstance().closeConnection();
		DorvitoService.isConnected=false;
		DorvitoService.isAuthenticated=false;
		
		System.out.println("ConnectionListener---connectionClosedOnError()----closeConnection-");
		System.out.println("ConnectionListener---connectionClosedOnError():"+arg0);
		String message = arg0.getMessage();
		// The exception message may be null, so it is checked first. A conflict is only logged and
		// triggers nothing further.
		if (message != null && message.contains("conflict")) {
			System.out.println("ConnectionListener---connectionClosedOnError():conflict");
		}
	}

	@Override
	public void reconnectingIn(int arg0) {
		// Smack passes the number of seconds left before its next reconnection attempt, and it is
		// only logged here.
		System.out.println("ConnectionListener---reconnectingIn():"+arg0);
	}

	@Override
	public void reconnectionSuccessful() {
		System.out.println("ConnectionListener---reconnectionSuccessful():True");
	}

	@Override
	public void reconnectionFailed(Exception arg0) {
		Log.e("smack xmpp", "re fail");
		System.out.println("ConnectionListener---reconnectionFailed():"+arg0);
	}

}
