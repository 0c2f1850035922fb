// Stand-in for Scoreloop's ComponentActivity: a screen that knows the session user.
package com.scoreloop.client.android.ui.component.base;

import android.app.Activity;

import com.scoreloop.client.android.core.model.User;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

public class ComponentActivity extends Activity {

	public User getSessionUser() {
		return ScoreloopManagerSingleton.getImpl().getSession().getUser();
	}
}
