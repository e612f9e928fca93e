package com.zallarix.zmgame;

import android.os.Bundle;

import com.selrarix.gameframework.AlarmCreator;
import com.selrarix.gameframework.GameActivity;
import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;

/**
 * The game's launcher activity: the framework's GameActivity, which starts the game at once. The
 * store channel's SDK is set up first, so that it sees this activity created (its adapter takes
 * the game's activity by the "PKActivity" in its name). It hands the engine the alarm creator for
 * the game's notifications, which open this activity.
 */
public class PKActivity extends GameActivity {
	private AlarmCreator m_alarmCreator;

	@Override
	protected void onCreate(Bundle icicle) {
		ZMGameSDK.defaultSDK().initApplication(getApplication());
		super.onCreate(icicle);
		m_alarmCreator = new AlarmCreator(this, getClass().getName(), R.drawable.game_notification_icon);
		startGame();
	}

	@Override
	public AlarmCreator getAlarmCreator() {
		return m_alarmCreator;
	}
}
