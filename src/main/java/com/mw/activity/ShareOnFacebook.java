/*
 * Handles Facebook login, keeps the access token across runs in private shared preferences, and
 * then either opens a stream.publish dialog for a wall post or asks for the user's friends list
 * for an FBCallBack. Launched as an activity, onCreate posts at once if the restored session is
 * valid and otherwise authorizes first, with LoginDialogListener choosing the next step.
 * initialiseAndReturn is the other entry: it sets the static mycb and finishAfterLogin, which the
 * activity it launches then reads, so both must be set before that activity starts. Login only
 * completes because onActivityResult forwards the result to the Facebook object.
 */
package com.mw.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWDeviceGlobals;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareOnFacebook extends MWActivity {

	
	// Facebook application ID
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Name of the private preferences file that holds the token and its expiry under TOKEN and
	 * EXPIRES.
	 */
	private static final String KEY = "__s_mw_cr_sb__";
	private static final String[] PERMISSIONS  =new String[] {"publish_stream"};
	
	/**
	 * Static so that an instance used through initialiseAndReturn and the activity it launches
	 * share the callback and the mode flag; with finishAfterLogin true the activity queries
	 * friends and closes after login instead of posting.
	 */
	public static FBCallBack mycb=null;
	public static boolean finishAfterLogin=false;
	
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	
	private Facebook facebook = null;
	private AsyncFacebookRunner mAsyncRunner;
	private ProgressDialog   mSpinner;
	

	/*Save credentails for later use, for quick login*/
	public boolean saveCredentials(Facebook facebook) {
		SharedPreferences.Editor editor = getMyApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		return editor.commit();
	}
	
	//Restore credentials saved earlier 
	public boolean restoreCredentials(Facebook facebook) {
		SharedPreferences sharedPreferences = getMyApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
		boolean retval=false;
		if (sharedPreferences!=null){
			// Missing values fall back to a null token and zero expiry, so on a first run
			// isSessionValid reports no session and this returns false.
			facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
			facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
			retval = facebook.isSessionValid();
		}
		return retval;
	}
		
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The token reaches LoginDialogListener only once this forwards the login result to the
    	// Facebook object.
    	facebook.authorizeCallback(requestCode, resultCode, data);
	}

	/*
	 *  Called when the activity is first created. 
	 *  Initialises the facebook object and restores saved access credentials
	 *  Sets up a progress dialog without a title bar
	 *  If already logged in then skips login and shows the wall post page
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_layout);
        // Creates the Facebook object and restores the token; the session check below depends on
        // it, as facebook is null until then.
        initialize();

        
        mSpinner = new ProgressDialog(this);
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Loading...");

		
		
		if(!facebook.isSessionValid()){ // if not logged in
			loginAndqueryFriendsList(); // login first
		}else{ 
			postToYourWall(); // post to wall
		}
	}
	
	/**
	 * Entry for another component that implements FBCallBack and is also a Context, since it is
	 * cast to one. With a valid session the friends list is requested directly; otherwise this
	 * activity is started and, because finishAfterLogin is set first, it queries friends and
	 * closes after login instead of posting.
	 */
	public	void initialiseAndReturn(FBCallBack cb){
		mycb=cb;
		// Reset on every call so a flag left from an earlier attempt does not change this run.
		finishAfterLogin=false;
		initialize();
		if(!facebook.isSessionValid()){ // if not logged in
			finishAfterLogin=true;
			Intent i =new Intent((Context)cb,ShareOnFacebook.class);
			((Context)cb).startActivity(i); // login, then query the friends list and finish
		}else{ 
			queryFriendsList(cb); // query the friends list directly
		}
	}
	
	public void initialize(){
	   	if (APP_ID == null) {
            Util.showAlert(this, "Warning", "Facebook Applicaton ID must be " +
                    "set...");
        }
		
		/*Fetch existing access token if any*/
	   	facebook = new Facebook(APP_ID);
		restoreCredentials(facebook);
        mAsyncRunner = new AsyncFacebookRunner(facebook);
	}
	
	public void queryFriendsList(FBCallBack cb){
		
		String myfbid=null;
		try{
			// Any exception while reading the stored user id is treated as no id.
			myfbid=MWDeviceGlobals.config.getString("#s_fbid_s#");
		}catch(Exception e){}
		
		// With no id yet, asks for "me" so IDRequestListener stores it; the friends request is
		// sent regardless, and the two replies may arrive in either order.
		if(myfbid==null)
			mAsyncRunner.request("me", new IDRequestListener());
		
		mAsyncRunner.request("me/friends", new FriendsReqListener(cb));
		
	}
	
	/*
	 * Post on the facebook wall. 
	 * Set up the post dialogue with the share message and app image
	 */
	protected void postToYourWall(){
		
		String myfbid=null;
		try{
			myfbid=MWDeviceGlobals.config.getString("#s_fbid_s#");
		}catch(Exception e){}
		
		
		if(myfbid==null)
			mAsyncRunner.request("me", new IDRequestListener());
		
		
		Bundle parameters = new Bundle();
		
		// Builds the attachment for stream.publish: a media array with one image entry plus
		// message, name and link. A JSONException only leaves out the fields not yet added; the
		// rest is still sent.
		JSONObject pic=new JSONObject();
		
		try{
			JSONObject image=new JSONObject();
			image.put("type", "image");
			image.put("src", "http://config.example/static/images/bbicon_android.png" );
			image.put("href", "http://config.example/rdr?appid=MW_BB_ANDROID");
			
			JSONArray imarr=new JSONArray();
			imarr.put(image);
			pic.put("media",imarr);
			
		}catch(JSONException e){}
		
		try{
			pic.put("message", SHARE_MSG);
			pic.put("name", "BasketBall 3D Frenzy" );
			pic.put("href", "http://config.example/rdr?appid=MW_BB_ANDROID");
			
		}catch(JSONException e){}
		
		parameters.putString("attachment", pic.toString());
		facebook.dialog(ShareOnFacebook.this, "stream.publish", parameters, new WallPostDialogListener());

	}
	
	/*
	 * Starts Facebook login with the required permissions.
	 */
	private void loginAndqueryFriendsList() {
		facebook.authorize(this, PERMISSIONS, new LoginDialogListener());
	}

	public void loginAndPostToWall() {
		// Same call as loginAndqueryFriendsList; which step follows login is decided by
		// finishAfterLogin in LoginDialogListener, not by which method ran.
		facebook.authorize(this, PERMISSIONS, new LoginDialogListener());
	}

	/*
	 * The Callback for notifying the application when authorization
	 * succeeds or fails.
	 */	
	class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			// Saved first so a later initialize restores the session and skips login.
			saveCredentials(facebook);
			
			if (finishAfterLogin){
				// Friends are requested before the activity closes; the reply goes to the
				// callback, not to this activity.
				queryFriendsList(mycb);
				finish();
			}else{
				postToYourWall();	
			}
			
		}
		
		public void onFacebookError(FacebookError error) {
			showToast("Authentication with Facebook failed!");
			// Every failure finishes the activity; the callback is told only in finish-after-login
			// mode.
			finish(); //Finish activity
			if (finishAfterLogin){
				mycb.loginFailed();
			}
		}
		
		public void onError(DialogError error) {
			showToast("Authentication with Facebook failed!");
			finish();//Finish activity
			if (finishAfterLogin){
				mycb.loginFailed();
			}
		}
		
		public void onCancel() {
			showToast("Authentication with Facebook cancelled!");
			finish();//Finish activity
			if (finishAfterLogin){
				mycb.loginFailed();
			}
		}
	}
	
	/*
	 * Dialog listener for the newsfeed dialog
	 */
	class WallPostDialogListener implements Facebook.DialogListener {

		public void onComplete(Bundle values) {
			final String postId = values.getString("post_id");
			// A missing post_id means the dialog closed without posting, so it is reported as
			// cancelled.
			if (postId != null) {
				showToast("Message posted to your facebook wall!");
			} else {
	        	showToast("Wall post cancelled!");
	        }
			finish();
		}

		public void onFacebookError(FacebookError e) {
			showToast("Failed to post to wall!");
			e.printStackTrace();
			finish();
		}
		
		public void onError(DialogError e) {
        	showToast("Failed to post to wall!");
			e.printStackTrace();
        	finish();
		}

		public void onCancel() {
        	showToast("Wall post cancelled!");
			finish();
		}
	}
	


	/*
	 * Request Listener for friends query
	 */
	private static class FriendsReqListener implements AsyncFacebookRunner.RequestListener {
		
		/**
		 * The class is static, so it holds no reference to the activity, which may already be
		 * finished when the reply arrives; cb gets the raw JSON on success and null on every
		 * failure.
		 */
		FBCallBack cb=null;
		
		public FriendsReqListener(FBCallBack mcb){
			cb=mcb;
		}
		
		public void onComplete(final String response) {
			cb.friendsData(response);
		}

		public void onIOException(IOException e) {
			cb.friendsData(null);
		}

		public void onFileNotFoundException(FileNotFoundException e) {
			cb.friendsData(null);
		}

		public void onMalformedURLException(MalformedURLException e) {
			cb.friendsData(null);
		}

		public void onFacebookError(FacebookError e) {
			cb.friendsData(null);
		}
	}
	
	
	/*
	 * Request Listener for user ID query
	 */
	private static class IDRequestListener implements AsyncFacebookRunner.RequestListener {
		
		public void onComplete(final String response) {
			try {
				// process the response here: (executed in background thread)
				Log.d(APP_ID, "Response: " + response.toString());
				JSONObject json = Util.parseJson(response);
				final String id = json.getString("id");
				
				
				try{
					// Stored under the key queryFriendsList and postToYourWall read, so later
					// calls skip the "me" request; a failing store is ignored.
					MWDeviceGlobals.config.put("#s_fbid_s#", id);
				}catch(Exception e){
					
				}
				
				
			} catch (JSONException e) {
				Log.w(APP_ID, "JSON Error in response");
			} catch (FacebookError e) {
				Log.w(APP_ID, "Facebook Error: " + e.getMessage());
			}
		}

		/**
		 * Failures store no id, so the next query asks for "me" again.
		 */
		public void onIOException(IOException e) {
		}

		public void onFileNotFoundException(FileNotFoundException e) {
		}

		public void onMalformedURLException(MalformedURLException e) {
		}

		public void onFacebookError(FacebookError e) {
		}
	}
	
	
	
	/*
	 * Request listener for profile pic query
	 */
	
	private static class ProfilePicListener implements AsyncFacebookRunner.RequestListener {

		public void onComplete(final String response) {
			try {
				// process the response here: executed in background thread
				Log.d(APP_ID, "Response: " + response.toString());
				// Parsed only so a malformed or error response is logged; the parsed object is not
				// used.
				JSONObject json = Util.parseJson(response);
				
				
				System.out.println("MY FRIENDS  - " + response);
				
			} catch (JSONException e) {
				Log.w(APP_ID, "JSON Error in response");
			} catch (FacebookError e) {
				Log.w(APP_ID, "Facebook Error: " + e.getMessage());
			}
		}
		
		public void onIOException(IOException e) {
		}
		
		public void onFileNotFoundException(FileNotFoundException e) {
		}
		
		public void onMalformedURLException(MalformedURLException e) {
		}
		
		public void onFacebookError(FacebookError e) {
		}
	}
	
	
	
	
	
	/*
	 * Show toast with specified message
	 */
	private void showToast(String message) {
		Toast.makeText(getMyApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	
	
	
	
	public Context getMyApplicationContext() {
		// Returns this activity when no callback is set or in finish-after-login mode; otherwise
		// toasts and preferences use the callback cast to Context.
		if (mycb==null || finishAfterLogin)
			return this;
		else 
			return (Context)mycb;
	}

    
}
