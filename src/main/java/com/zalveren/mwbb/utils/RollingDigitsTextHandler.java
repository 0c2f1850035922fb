/*
 * Counts a TextView up from a start value to a target. The handler posts delayed messages to
 * itself every 10 ms, beginning in the constructor. The target is always shown exactly at the end.
 */
package com.zalveren.mwbb.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

public class RollingDigitsTextHandler extends Handler {

	private final TextView textView;

	private final int digitValue;
	private int currentValue;
	private int stepValue;

	private int count = 30;
	private final static int DURATION = 300; // 0.3s
	private final static int INTERVAL = DURATION / 30; // 10ms

	public RollingDigitsTextHandler(TextView textView, int digitValue, int beginValue) {
		this.textView = textView;
		this.digitValue = digitValue;
		this.currentValue = beginValue;
		int totalStep = this.digitValue - this.currentValue;
		// Example: counting from 0 to 100 gives a step of 3 by integer division, so about 34
		// ticks. A difference below 30, such as 10, gives one full step. If the difference is zero
		// or negative, handleMessage shows the target at once.
		if (totalStep >= count) {
			this.stepValue = totalStep / count;
		} else {
			this.stepValue = totalStep;
		}
		// Starting here means the count begins as soon as the object is built, on this handler's
		// looper thread.
		sendEmptyMessage(0);
	}
	public RollingDigitsTextHandler(TextView textView, int digitValue) {
		this(textView, digitValue, 0);
	}

	@Override
	public void handleMessage(Message msg) {
		if (currentValue < digitValue) {
			textView.setText(String.valueOf(currentValue));
			currentValue += stepValue;
			sendEmptyMessageDelayed(0, INTERVAL);
		} else {
			// Sets the exact target, because the last step can pass digitValue.
			textView.setText(String.valueOf(digitValue));
		}
	}

}
