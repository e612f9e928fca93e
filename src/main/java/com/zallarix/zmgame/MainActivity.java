package com.zallarix.zmgame;

import android.os.Bundle;

import com.selrarix.gameframework.GameActivity;

/**
 * The game's launcher activity: the framework's GameActivity, which starts the game at once.
 */
public class MainActivity extends GameActivity {
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		startGame();
	}
}
