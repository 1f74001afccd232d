package com.fensaria.normalplugin;

/** The game's activity as NormalPlugIn sees it: it can show the quit dialog. */
public interface AppActivity2 {
	/** Shows the quit dialog and tells the callback, when one is given, which button was pressed. */
	void CocosIQuitGame(IQuitCallback callback, boolean showDialog);
}
