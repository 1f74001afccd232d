package com.fensaria.normalplugin;

/** Told which button of the quit dialog the player pressed. */
public interface IQuitCallback {
	void onYes();

	void onNo();
}
