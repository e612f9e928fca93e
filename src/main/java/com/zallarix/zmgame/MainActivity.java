package com.zallarix.zmgame;

import android.os.Bundle;

import com.selrarix.gameframework.AlarmCreator;
import com.selrarix.gameframework.GameActivity;
import com.zallarix.zmgamesdk.R;

/**
 * The game's launcher activity: the framework's GameActivity, which starts the game at once. It
 * hands the engine the alarm creator for the game's notifications, which open this activity.
 */
public class MainActivity extends GameActivity {
	private AlarmCreator m_alarmCreator;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		m_alarmCreator = new AlarmCreator(this, getClass().getName(), R.drawable.game_notification_icon);
		startGame();
	}

	@Override
	public AlarmCreator getAlarmCreator() {
		return m_alarmCreator;
	}
}
