/*
 * All three callbacks do nothing, so a subclass overrides only the ones it needs.
 */
package com.dorvito.function.player.listener;

public class SimpleOnVideoControlListener  implements OnVideoControlListener{
	@Override
	public void onBack() {
		
	}
	@Override
	public void onFullScreen(){
	
	}
	@Override
	public void onRetry(int erroStatus) {
		
	}
}
