/*
 * Timer task that resets the shared Const.isOffLining flag to false when it fires.
 */
package com.dorvito.xmpp;

import com.dorvito.constant.Const;

import java.util.TimerTask;

class OffLinTask extends TimerTask {

	@Override
	public void run() {
		Const.isOffLining=false;
	}

}
