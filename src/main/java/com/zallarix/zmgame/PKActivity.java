package com.zallarix.zmgame;

import android.os.Bundle;

import com.selrarix.gameframework.GameActivity;
import com.zallarix.zmgamesdk.ZMGameSDK;

/**
 * The game's launcher activity: the framework's GameActivity, which starts the game at once. The
 * store channel's SDK is set up first, so that it sees this activity created (its adapter takes
 * the game's activity by the "PKActivity" in its name).
 */
public class PKActivity extends GameActivity {
	@Override
	protected void onCreate(Bundle icicle) {
		ZMGameSDK.defaultSDK().initApplication(getApplication());
		super.onCreate(icicle);
		startGame();
	}
}
