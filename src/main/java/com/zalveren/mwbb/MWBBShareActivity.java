/*
 * Share menu: each click builds a message that includes the player's coin count, then either opens
 * a sharing activity, posts the message through NotifyClient, or offers it through a mail chooser.
 * The first two show a no-internet dialog when offline and otherwise finish the activity. Mail and
 * cancel always finish, which returns to the play screen.
 */
package com.zalveren.mwbb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mw.activity.ShareOnFacebook;
import com.mw.commonutils.NotifyClient;
import com.zalveren.mwbb.data.MWBBActivity;

public class MWBBShareActivity extends MWBBActivity implements View.OnClickListener
{
	private static final String TWITTER_TOAST_MESSAGE = "Tweeting...";
	private static String SHARE_MESSAGE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_share);
		setContentView(R.layout.sharelayout);
		
		Button facebook = (Button) findViewById(R.id.share_facebook);
		facebook.setOnClickListener(this);
		
		Button twitter = (Button) findViewById(R.id.share_twitter);
		twitter.setOnClickListener(this);
		
		Button email = (Button) findViewById(R.id.share_mail);
		email.setOnClickListener(this);
		
		Button cancel = (Button) findViewById(R.id.cancel_share);
		cancel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		// Rebuilt on every click, so the coin count is the one held when the player shares.
		SHARE_MSG = SHARE_MESSAGE = "I have earned virtual $\""+getGameBank().getCoins() +"\" on BasketBall 3D Frenzy, http://config.example/rdr?appid=YOUR_APP_ID .It rocks and is immense fun.";
				
		switch(v.getId())
		{
			case R.id.share_facebook:
				if (isNetworkAvailable())
				{
					final Intent intent_facebook = new Intent(this, ShareOnFacebook.class);
					startActivity(intent_facebook);
					this.closeDialog();
				}
				else
				{
					this.showNoInternetDialog();
				}
				
				break;
				
			case R.id.share_twitter:
				if (isNetworkAvailable())
				{
					NotifyClient.sendTwit(this, SHARE_MESSAGE);
					Toast.makeText(this, TWITTER_TOAST_MESSAGE, Toast.LENGTH_SHORT).show();
					this.closeDialog();
				}
				else
				{
					this.showNoInternetDialog();
				}
				
				break;
				
			// Unlike the other options, mail does not check the network, since the chooser only
			// hands the text to another app.
			case R.id.share_mail:
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Hoopstar Basketball 3D!");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, SHARE_MESSAGE);
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				
				this.closeDialog();
				
				break;
			
			case R.id.cancel_share:
				this.closeDialog();
				
				break;
		}
	}
	
	/** Close the dialog box and return to the activity. */
	private void closeDialog()
	{
		finish();
	}
}
