/*
 * Runs the in-game countdown: CountDownTimer calls onTick each interval and onFinish at the end.
 * Each tick writes the remaining time as mm:ss to a TextView, stores it in
 * GameScreen.gameTimeLeft, and posts a tip event and a last-seconds event, once each.
 */
package com.zalveren.mwbb.game;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.zalveren.mwbb.game.events.GameEventListener;
import com.zalveren.mwbb.game.events.TimerEvent;

public class MWCountDownTimer extends CountDownTimer {
	private TextView mCountDownTimeView;
	private GameEventListener gameEventListener;
	
	private boolean heartbeatStarted = false;
	
	/**
	 * This is the remaining time at which the tip event fires. A value of -1 leaves the tip off,
	 * and it is set back to -1 after firing.
	 */
	private long timeToShowTip = -1;

	public MWCountDownTimer(long millisinFuture, long countDownInterval,
			TextView countDownTimeView,GameEventListener gameEventListener) {
		super(millisinFuture, countDownInterval);
		this.mCountDownTimeView = countDownTimeView;
		this.gameEventListener = gameEventListener;
		heartbeatStarted = false;
		timeToShowTip = -1;
	}
	public MWCountDownTimer(long millisinFuture, long countDownInterval,
			TextView countDownTimeView,GameEventListener gameEventListener, long gameduration) {
		super(millisinFuture, countDownInterval);
		this.mCountDownTimeView = countDownTimeView;
		this.gameEventListener = gameEventListener;
		heartbeatStarted = false;	
		// For example, a gameduration of 60000 fires the tip on the first tick at or below 30000
		// ms remaining.
		timeToShowTip = gameduration/2;
		
	}

	@Override
	public void onFinish() {
		GameScreen.gameTimeLeft = 0;
		mCountDownTimeView.setText("00:00");
		gameEventListener.postTimerEvent(TimerEvent.TimerEventType.TIMER_ENDED);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		
		//Once half the game duration is left, the event to display a tip is fired once.
		if(millisUntilFinished <= timeToShowTip)
		{
			gameEventListener.postTimeToShowTip();
			timeToShowTip = -1;
		}
			
		GameScreen.gameTimeLeft = (int) millisUntilFinished;
		// The shown time and the under-5 check include GameScreen.timegainedtobeaddedtothecounter,
		// but gameTimeLeft does not. Division truncates, so 4999 ms with no gain gives 4 and fires
		// postLast5SecLeft.
		long seconds = (millisUntilFinished+GameScreen.timegainedtobeaddedtothecounter) / 1000;
		if (seconds < 5 && !heartbeatStarted)
		{
			heartbeatStarted = true;
			gameEventListener.postLast5SecLeft();
		}

		long minutes = seconds / 60;
		long remainderseconds = seconds % 60;
		// For example, 125 seconds shows as 02:05.
		mCountDownTimeView.setText(String.format("%02d:%02d",
				minutes, remainderseconds));
	}

}
