/*
 * Shows the shop items as pages of four, two per row, inside a ViewFlipper, along with the coin
 * count, help and share buttons and a banner ad that is replaced on a timer. onCreate loads the
 * adapter and builds only the first page; flipToNextScreen and flipToPrevScreen build each later
 * page on demand into one spare view and then swap it with the visible one. Swipes on an overlay
 * view or taps on the arrow buttons start a flip, and a short tap on the overlay is passed on to
 * the layout underneath. ShopButtonsListener blocks further clicks after each click until a flip
 * animation ends or the activity resumes. adHandler reloads the ad every 35 seconds while the
 * activity is started, and retries after 10 seconds when a load fails.
 */
package com.zalveren.mwbb.shop;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.mw.commonutils.MWActivity;
import com.zalveren.mwbb.MWBBHelpActivity;
import com.zalveren.mwbb.MWBBShareActivity;
import com.zalveren.mwbb.R;
import com.zalveren.mwbb.data.DataException;
import com.zalveren.mwbb.data.MWBBActivity;
import com.zalveren.mwbb.utils.AndroidUtils;
import com.zalveren.mwbb.utils.ErrorHandler;
import com.zalveren.mwbb.utils.TextUtils;

import java.util.HashMap;

public class MWBBShopActivity extends MWBBActivity {

	/**
	 * With four items per screen and two per row, each page has two rows, so the shopflipperview
	 * layout must provide at least two row children.
	 */
	private static final int ITEMS_PER_ROW = 2;
	private static final int ITEMS_PER_SCREEN = 2 * ITEMS_PER_ROW;

	private ViewFlipper shopFlipper;
	private ShopItemsAdapter shopItemsAdapter;
	private Animation blinkAnim;

	private ImageView flipPrevButton, flipNextButton;
	private ShopButtonsListener shopButtonsListener;
	/**
	 * Only two page views ever exist; swapScreenRef is just the temporary used to swap
	 * currentScreen and nextScreen.
	 */
	private ViewGroup currentScreen, nextScreen, swapScreenRef;

	/**
	 * Filled by buildShopItem so onActivityResult can find an item's view. A rebuilt page puts its
	 * new views in, replacing the earlier entries for the same items.
	 */
	private HashMap<ShopItem, View> shopItemViewMap = new HashMap<ShopItem, View>();

	/**
	 * currentScreenIndex is zero-based and stays within 0 to screenCount-1 because every flip is
	 * bounds-checked or reached only through a visible arrow.
	 */
	private int screenCount = 0, currentScreenIndex = 0;

	private TextView coinsView;

	/**
	 * Public and static so it can be reached without an instance; set in onCreate and cleared in
	 * onDestroy.
	 */
	public static TextView coinsViewStatic;

	private ViewGroup shopLayoutFlipper;

	private ShopTouchListener shopTouchListener;

	@Override
	protected void onStart() {
		super.onStart();
		// Clearing stopped lets adHandler reschedule itself; the message sent here starts the ad
		// cycle at once.
		stopped = false;
		Message adMsg = new Message();
		adHandler.sendMessage(adMsg);
	}
	@Override
	public void onStop() {
		System.gc();
		super.onStop();
		stopped = true;
		// Messages built with new Message() have what 0, so this cancels any pending ad reload or
		// retry.
		adHandler.removeMessages(0);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoplayout);

		AndroidUtils.adjustBackgroundView(this, (ImageView) findViewById(R.id.background_img_shop));

		shopButtonsListener = new ShopButtonsListener();
		shopTouchListener = new ShopTouchListener();

		View flipperContainer = findViewById(R.id.fakeShopView);
		flipperContainer.setOnTouchListener(shopTouchListener);

		findViewById(R.id.shop_help).setOnClickListener(shopButtonsListener);
		findViewById(R.id.shop_share).setOnClickListener(shopButtonsListener);

		shopFlipper = (ViewFlipper) findViewById(R.id.shopItemsflipper);
		shopLayoutFlipper = (ViewGroup) findViewById(R.id.shopLayoutFlipper);

		blinkAnim = AnimationUtils.loadAnimation(this, R.anim.blink_infinite_slow);

		flipPrevButton = (ImageView) findViewById(R.id.shop_button_flip_previous);
		flipPrevButton.setOnClickListener(shopButtonsListener);

		flipNextButton = (ImageView) findViewById(R.id.shop_button_flip_next);
		flipNextButton.setOnClickListener(shopButtonsListener);

		coinsView = (TextView) findViewById(R.id.shopHudCoins);
		coinsViewStatic = (TextView) findViewById(R.id.shopHudCoins);

		// The pages must be built before toggleFlipButtons, which reads screenCount. A
		// DataException ends the application; any other exception is ignored, leaving the shop
		// partly set up.
		try {
			shopItemsAdapter = ShopItemsAdapter.getInstance(getMWBBData().getShopData());
			buildFlipperScreens();
			toggleFlipButtons();
			updateShopScreen();
		} catch (DataException ex) {
			ErrorHandler.handleException(ex);
			ErrorHandler.terminateApplication(this);
		} catch (Exception ex) {

		}

		TextUtils.applyGameScreenFont(this, (ViewGroup) findViewById(R.id.shop_hud_container));
		
		// BEGIN ADS
    	layout=(RelativeLayout)findViewById(R.id.shop_bottom_ad);
    	// END ADS
	}
    /**
     * Activity fields shared with ShopTouchListener: x1 is set on ACTION_DOWN and x2 on ACTION_UP.
     */
    float x1 = 0, x2 = 0;
    /**
     * Attached to the fakeShopView overlay. It returns true for every event, so the item views
     * beneath only receive the events it dispatches itself to shopLayoutFlipper.
     */
    private class ShopTouchListener implements View.OnTouchListener
    {
    	long timeS = -1;
    	long timeE = -1;
    	MotionEvent startMe = null;
    	MotionEvent endMe = null;
    	/**
    	 * Dispatches the saved up event on a later pass of the message loop, after onTouch has
    	 * already dispatched the matching down event directly.
    	 */
    	private Handler passEventHandler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			shopLayoutFlipper.dispatchTouchEvent(endMe);
    		}
    	};
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch(action)
			{
				case MotionEvent.ACTION_DOWN:
				{
					try
					{
						// obtain copies the event, because the framework may reuse the instance it
						// passes in once onTouch returns.
						startMe = MotionEvent.obtain(event);
						x1 = event.getX();
						timeS = System.currentTimeMillis();
					}
					catch(DataException ex)
					{
						ErrorHandler.handleException(ex);
						ErrorHandler.terminateApplication(MWBBShopActivity.this);
					}
					catch(Exception ex)
					{
						
					}
					break;
				}
				case MotionEvent.ACTION_UP:
				{
					try
					{
						x2 = event.getX();
						timeE = System.currentTimeMillis();
						// A tap is under 200 ms and at most 48 px of horizontal movement. Example:
						// down at x=100 and up at x=130 after 150 ms is a tap. Up at x=160 is a 60
						// px move to the right and shows the previous page. A slow press that
						// barely moves matches neither case and does nothing.
						if((timeE - timeS) < 200 && Math.abs(x2 - x1) <= 48.0f)
						{
							//ok to pass the event
							endMe = MotionEvent.obtain(event);
							// Builds a fresh down event at the original down coordinates, timed
							// just before the up event's down time, so the layout receives a
							// complete down/up pair.
							startMe = MotionEvent.obtain(endMe.getDownTime() - 100, endMe.getDownTime() - 50, startMe.getAction(), startMe.getX(), startMe.getY(), startMe.getMetaState());
							passEventHandler.sendEmptyMessage(0);
							// The down event goes out now and the up event follows from
							// passEventHandler; the result of dispatching the down event becomes
							// the return value.
							return shopLayoutFlipper.dispatchTouchEvent(startMe);
							
						}
						else
						{
							//on sliding if possible!
							if(x2-x1 > 48.0f)
							{
								// A finger moving right goes back a page and one moving left goes
								// forward; the index checks stop flips past either end.
								if(currentScreenIndex > 0) flipToPrevScreen();
							}
							if(x1-x2 > 48.0f)
							{
								if(currentScreenIndex < screenCount-1) flipToNextScreen();			
							}
						}
					}
					catch(DataException ex)
					{
						ErrorHandler.handleException(ex);
						ErrorHandler.terminateApplication(MWBBShopActivity.this);
					}
					catch(Exception ex)
					{
						
					}
					break;
				}
				default: break;
			}

			// Every event is consumed.
			return true;
		}
    	
    }

	private void buildFlipperScreens() throws DataException
	{
		// Rounds up. Example: 9 items give 9/4=2 plus 1 for the remainder, so 3 pages. 0 items
		// give 0 pages and the flipper stays empty.
		screenCount = shopItemsAdapter.getCount()/ITEMS_PER_SCREEN;
		screenCount += (shopItemsAdapter.getCount()%ITEMS_PER_SCREEN>0)?1:0;

		currentScreenIndex = 0;

		if(screenCount > 0)
		{
			currentScreen = inflateFlipperScreen();
			buildFlipperScreen(currentScreenIndex, currentScreen);
			shopFlipper.addView(currentScreen);
		}
	}

	private ViewGroup inflateFlipperScreen()
	{
		// Passing shopFlipper with attachToRoot false gives the page suitable layout params
		// without adding it; callers add it explicitly.
		ViewGroup screenView = (ViewGroup) getLayoutInflater().inflate(R.layout.shopflipperview, shopFlipper, false);
		for(int index = 0; index < screenView.getChildCount(); index++)
		{
			if(screenView.getChildAt(index) instanceof LinearLayout)
			{
				LinearLayout row = (LinearLayout) screenView.getChildAt(index);
				// A weightSum of 1 and an item weight of 0.5 let two items fill a row, and a lone
				// last item takes only half of it.
				row.setWeightSum(1);
			}
		}
		return screenView;
	}

	private void buildFlipperScreen(int screenIndex, ViewGroup screenView) throws DataException
	{
		int beginIndex = screenIndex*ITEMS_PER_SCREEN, itemIndex, rowIndex;
		ViewGroup rowView;
		// Stops at the end of the page or of the adapter, so the last page may be partial.
		for(itemIndex = beginIndex; itemIndex < beginIndex+ITEMS_PER_SCREEN && itemIndex < shopItemsAdapter.getCount(); itemIndex++)
		{
			// Example: item 6 lies on page 1 (begin 4); 6%4=2 and 2/2=1 put it in the second row.
			rowIndex = (itemIndex%ITEMS_PER_SCREEN)/ITEMS_PER_ROW;

			rowView = (ViewGroup) screenView.getChildAt(rowIndex);

			rowView.addView(buildShopItem(itemIndex, rowView));
		}
	}

	private void cleanScreenItems(ViewGroup screenView)
	{
		ViewGroup row;
		for(int i = 0; i < screenView.getChildCount(); i++)
		{
			row = (ViewGroup) screenView.getChildAt(i);
			// Treats every child of the page as a row ViewGroup and empties it; the rows
			// themselves are kept for reuse.
			row.removeAllViews();
		}
	}

	private View buildShopItem(int itemIndex, ViewGroup parentView) throws DataException
	{
		ShopItem shopItem = shopItemsAdapter.getItem(itemIndex);

		ViewGroup shopItemView = (ViewGroup) getLayoutInflater().inflate(R.layout.shopitem, parentView, false);

		applyValues(shopItem, shopItemView);
		if(shopItemView.getLayoutParams() instanceof LinearLayout.LayoutParams) ((LinearLayout.LayoutParams) shopItemView.getLayoutParams()).weight = 0.5f;

		// Item views share the listener, which opens the item screen for the shopitem_cloneable id
		// using the tag set in applyValues.
		shopItemView.setOnClickListener(shopButtonsListener);

		shopItemViewMap.put(shopItem, shopItemView);

		TextUtils.applyGameScreenFont(this, shopItemView);

		return shopItemView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			// If data is null, the resulting exception falls into the silent catch and nothing is
			// refreshed.
			Bundle extras = data.getExtras();
			if(extras != null)
			{
				int internalId = extras.getInt("internalId");
				// The internalId sent by applyValues(ShopItem, Intent) is used here as an adapter
				// position.
				ShopItem shopItem = shopItemsAdapter.getItem(internalId);

				// The mapped view may be detached if its page was rebuilt with other items;
				// updating it then has no visible effect.
				View shopItemView = fetchViewFor(shopItem);

				applyValues(shopItem, shopItemView);
			}
		}
		catch(DataException ex)
		{
			ErrorHandler.handleException(ex);
			ErrorHandler.terminateApplication(MWBBShopActivity.this);
		}
		catch(Exception ex)
		{
			
		}
	}

	private void updateShopScreen()
	{
		coinsView.setText(String.valueOf(getGameBank().getCoins()));
	}

	private View fetchViewFor(ShopItem shopItem)
	{
		return shopItemViewMap.get(shopItem);
	}

	private void flipToNextScreen() throws DataException
	{
		// The first flip inflates the spare page and adds it to the flipper; later flips clear and
		// refill that same view. The flipper therefore never holds more than two children.
		if(nextScreen == null)
		{
			nextScreen = inflateFlipperScreen();
			buildFlipperScreen(currentScreenIndex+1, nextScreen);
			shopFlipper.addView(nextScreen);
		}
		else
		{
			cleanScreenItems(nextScreen);
			buildFlipperScreen(currentScreenIndex+1, nextScreen);
		}

		// Swapping after the rebuild keeps currentScreen pointing at the page being shown and
		// nextScreen at the spare.
		currentScreenIndex++;

		swapScreenRef = currentScreen;
		currentScreen = nextScreen;
		nextScreen = swapScreenRef;

		shopFlipper.setOutAnimation(this, R.anim.flip_out_to_left);
		shopFlipper.setInAnimation(this, R.anim.flip_in_from_right);
		// Listening on the in-animation lets onAnimationEnd re-enable clicks once the flip
		// finishes.
		shopFlipper.getInAnimation().setAnimationListener(shopButtonsListener);
		shopFlipper.showNext();

		toggleFlipButtons();
	}

	/**
	 * Has no bounds check of its own; callers check the index or rely on the hidden arrow. With
	 * two children, showPrevious and showNext both land on the other child, so the direction only
	 * changes the animation.
	 */
	private void flipToPrevScreen() throws DataException
	{
		if(nextScreen == null)
		{
			nextScreen = inflateFlipperScreen();
			buildFlipperScreen(currentScreenIndex-1, nextScreen);
			shopFlipper.addView(nextScreen);
		}
		else
		{
			cleanScreenItems(nextScreen);
			buildFlipperScreen(currentScreenIndex-1, nextScreen);
		}

		currentScreenIndex--;

		swapScreenRef = currentScreen;
		currentScreen = nextScreen;
		nextScreen = swapScreenRef;

		shopFlipper.setOutAnimation(this, R.anim.flip_out_to_right);
		shopFlipper.setInAnimation(this, R.anim.flip_in_from_left);
		shopFlipper.getInAnimation().setAnimationListener(shopButtonsListener);
		shopFlipper.showPrevious();

		toggleFlipButtons();
	}

	/**
	 * Example with 3 pages: index 0 shows only the next arrow, index 1 shows both, and index 2
	 * shows only the previous arrow. A single page or none hides both. The arrows share one blink
	 * animation.
	 */
	private void toggleFlipButtons()
	{
		if(screenCount <= 1)
		{
			flipPrevButton.clearAnimation();
			flipPrevButton.setVisibility(View.INVISIBLE);

			flipNextButton.clearAnimation();
			flipNextButton.setVisibility(View.INVISIBLE);
		}
		else if(currentScreenIndex <= 0)
		{
			flipPrevButton.clearAnimation();
			flipPrevButton.setVisibility(View.INVISIBLE);

			flipNextButton.setAnimation(blinkAnim);
			flipNextButton.setVisibility(View.VISIBLE);
		}
		else if(currentScreenIndex >= (screenCount - 1))
		{
			flipPrevButton.setAnimation(blinkAnim);
			flipPrevButton.setVisibility(View.VISIBLE);

			flipNextButton.clearAnimation();
			flipNextButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			flipPrevButton.setAnimation(blinkAnim);
			flipPrevButton.setVisibility(View.VISIBLE);

			flipNextButton.setAnimation(blinkAnim);
			flipNextButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Written in onStart and onStop and read by adHandler and the ad failure callback, all on the
	 * main thread.
	 */
	boolean stopped = false;
	private Handler adHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	       	// BEGIN ADS
	         try
	         {
		         // pause and destroy are wrapped separately so a failing pause still lets destroy
		         // run before the reference is dropped.
		         if(nextAdView!=null)
		         {
		        	 try
		        	 {
		        		 nextAdView.pause();
		        	 }
		        	 catch(Throwable e)
		        	 {
		        		 
		        	 }
		        	 try
		        	 {
		        		 nextAdView.destroy();
		        	 }
		        	 catch(Throwable e)
		        	 {
		        		 
		        	 }
		        	 nextAdView = null;
		         }
	         }
	         catch(Exception ex)
	         {
	        	 
	         }
	         try
	         {
	        	 // The ad manager comes from getCurrentKnownActivity. The new view is attached to
	        	 // the layout only in onAdLoaded.
	        	 nextAdView = MWActivity.getCurrentKnownActivity().adMgr.getAd(MWBBShopActivity.this, new AdListener() {
	 	            @Override
	 	            public void onAdLoaded() {
	 	            	super.onAdLoaded();	 	            	
	 	                try
	 	            	{
	 	            		
	 	            		// The view is detached from any current parent first, so the check
	 	            		// below passes and it can be added to the layout.
	 	            		if(nextAdView!=null && nextAdView.getParent() !=null)
	 	            		{
	 	            			((ViewGroup)nextAdView.getParent()).removeView(nextAdView);
	 	            		}
	 	            		if(nextAdView!=null && nextAdView.getParent()==null)
	 	            		{
	 	            			// The ad already on screen is found by the tag "AdTag" and
	 	            			// replaced; the new view takes the same tag so the next load finds
	 	            			// it.
	 	            			AdView adv=(AdView)layout.findViewWithTag("AdTag");
	    	            		
	 	    	            	final float scale = getResources().getDisplayMetrics().density;
	 	    	            	// Converts 320x50 dp to pixels, with +0.5 rounding to the nearest
	 	    	            	// pixel. Example: density 2.0 gives 640x100 px.
	 	    	            	RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams((int)(320.0f*scale+0.5f),(int)(50.0f*scale+0.5f));
	 	    	            	lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	 	    	            	if(adv!=null)
	 	    	            	{
	 	    	            		layout.removeView(adv);
	 	    	            	}
	 	    	            	layout.addView(nextAdView,lp);
	 	    	           		nextAdView.setTag("AdTag");
	 	            		}
	 	            	} 
	 	            	catch(Throwable e)
	 	            	{
	 	            		e.printStackTrace();
	 	            	}
	 	            }
	 	            @Override
	 	            public void onAdFailedToLoad(int errorCode) {
	 	            	super.onAdFailedToLoad(errorCode);
	 	            	try
	 	            	{
		 	            	
	 	            		//given that we error, try 10 seconds later            	
	 	            		if(!stopped)
	 	            		{
	 		            	    // This retry after 10 s takes the place of the regular 35 s
	 		            	    // reschedule below. Neither is queued once stopped is true.
	 		            	    adHandler.removeMessages(0);
	 		            	    Message m = new Message();
	 		            	    adHandler.sendMessageDelayed(m,10000);
	 	            		}
	 	            	} 
	 	            	catch(Throwable e)
	 	            	{
	 	            		e.printStackTrace();
	 	            	}
	 	            }
	 	        });
		         MWActivity.getCurrentKnownActivity().adMgr.loadAd(nextAdView);
	         
	         }
	         catch(Exception ex)
	         {
	        	 
	         }
	         // The 35-second reload is queued whether or not the load succeeds; a later load
	         // failure removes it in favour of the 10-second retry.
	         if(!stopped)
	         {
	    	    Message m = new Message();
	    	    this.sendMessageDelayed(m,35000);
	         }
	        // END ADS
	    }
	};
	/**
	 * Handles clicks on items, help, share and both arrows, and also listens to the flipper's
	 * in-animation.
	 */
	private class ShopButtonsListener implements View.OnClickListener, Animation.AnimationListener {
		private boolean isReady = true;
		private boolean isReady()
		{
			return isReady;
		}

		private void setReady(boolean isReady)
		{
			this.isReady = isReady;
		}

		public void onClick(View v) {
			try
			{
				if(isReady)
				{
					// Each click closes the gate. Only onAnimationEnd after a flip or onResume
					// after returning from another activity opens it again.
					isReady = false;

					switch (v.getId())
					{
						case R.id.shopitem_cloneable:
						{
							Intent shopItemIntent = new Intent(MWBBShopActivity.this, MWBBShopItemActivity.class);
							applyValues((ShopItem) v.getTag(), shopItemIntent);

							// The view id serves as the request code; onActivityResult does not
							// check it.
							startActivityForResult(shopItemIntent, v.getId());

							break;
						}

						case R.id.shop_help:
						{
							Intent helpIntent = new Intent(MWBBShopActivity.this, MWBBHelpActivity.class);

							startActivity(helpIntent);
							break;
						}

						case R.id.shop_share:
						{
							Intent shareIntent = new Intent(MWBBShopActivity.this, MWBBShareActivity.class);

							startActivity(shareIntent);
							break;
						}

						case R.id.shop_button_flip_previous:
						{
							flipToPrevScreen();
							break;
						}

						case R.id.shop_button_flip_next:
						{
							flipToNextScreen();
							break;
						}

						default: break;
					}

					// The click sound plays only when the sound-effects setting and globalAudio
					// are both true, and only for clicks that passed the gate.
					if(getGameSettingsData().isSoundEffectsOn() && globalAudio)
					{
						try
						{
							MediaPlayer buttonClickedSound = MediaPlayer.create(MWBBShopActivity.this, R.raw.buttonclick);
							buttonClickedSound.start();
							
							buttonClickedSound.setOnCompletionListener(completeListener);
							buttonClickedSound.setOnErrorListener(errorListener);
						}
						catch(IllegalStateException ex)
						{
							ErrorHandler.handleException(ex);
						}
						catch(Exception ex)
						{
							ErrorHandler.handleException(ex);
						}
					}
				}
			}
			catch(DataException ex)
			{
				ErrorHandler.handleException(ex);
				ErrorHandler.terminateApplication(MWBBShopActivity.this);
			}
			catch(Exception ex)
			{
				
			}
		}

		public void onAnimationStart(Animation animation) {
			
		}

		/**
		 * Reopens clicks once a flip animation has finished.
		 */
		public void onAnimationEnd(Animation animation) {
			isReady = true;
		}

		public void onAnimationRepeat(Animation animation) {
			
		}
	}

	public void applyValues(ShopItem shopItem, Intent shopItemIntent) throws DataException
	{
		// onActivityResult reads this key back to find which item to redraw.
		shopItemIntent.putExtra("internalId", shopItem.getInternalId());
		shopItemIntent.putExtra("ownedNum", "2");
	}

    /**
     * Holds the ad view being loaded or shown. adHandler replaces it on each cycle, and the
     * lifecycle methods pause, resume or destroy it.
     */
    public AdView nextAdView=null;
  	//ADMOB
    RelativeLayout layout=null;

	public void applyValues(ShopItem shopItem, View shopItemView) throws DataException
	{
		// onClick reads this tag to find which item was pressed.
		shopItemView.setTag(shopItem);

		ImageView image = (ImageView) shopItemView.findViewById(R.id.shopitem_icon);
		image.setImageResource(shopItem.getIconResId(this));

		TextView text = (TextView) shopItemView.findViewById(R.id.shopitem_name);
		text.setText(shopItem.getName());

		text = (TextView) shopItemView.findViewById(R.id.shopitem_buy_price);
		text.setText("$" + String.valueOf(shopItem.getBuyPrice()));

		// Items with an id below TOTAL_GAME_RELATED_SHOPITEMS show owned and equipped icons and
		// hide the count text. Other items instead show their owned count, and only when it is
		// above zero.
		if(shopItem.getInternalId() < ShopItemsAdapter.TOTAL_GAME_RELATED_SHOPITEMS)
		{
			switch(shopItem.getOwnedStatus())
			{
				case NOT_OWNED:
				{
					ImageView ownedIcon = (ImageView) shopItemView.findViewById(R.id.shopitem_status_owned);
					ownedIcon.setVisibility(View.INVISIBLE);
	
					break;
				}
				case OWNED:
				{
					ImageView ownedIcon = (ImageView) shopItemView.findViewById(R.id.shopitem_status_owned);
					ownedIcon.setImageResource(R.drawable.shop_item_bought);
					ownedIcon = (ImageView) shopItemView.findViewById(R.id.shopitem_status_owned);
					ownedIcon.setVisibility(View.VISIBLE);
	
					break;
				}
				default: break;
			}

			switch(shopItem.getEquipedStatus())
			{
				case NOT_EQUIPED:
				{
					ImageView equippedIcon = (ImageView) shopItemView.findViewById(R.id.shopitem_status_equiped);
					equippedIcon.setVisibility(View.INVISIBLE);

					break;
				}
				case EQUIPED:
				{
					ImageView equippedIcon = (ImageView) shopItemView.findViewById(R.id.shopitem_status_equiped);
					equippedIcon.setVisibility(View.VISIBLE);

					break;
				}
				default: break;
			}

			TextView ownshipValidity = (TextView) shopItemView.findViewById(R.id.shopitem_status_validity);
			ownshipValidity.setText("");
			ownshipValidity.setVisibility(View.GONE);
		}
		else
		{
			TextView currentOwnedText = (TextView) shopItemView.findViewById(R.id.shopitem_status_validity);
			if(shopItem.getCurrentOwned(getMWBBData()) > 0)
			{
				currentOwnedText.setText(String.valueOf(shopItem.getCurrentOwned(getMWBBData())));
				currentOwnedText.setVisibility(View.VISIBLE);
			}
			else
			{
				currentOwnedText.setText("");
				currentOwnedText.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onDestroy()
	{
		//ADMOB
       	try
       	{
       		// Destroys the ad view and clears the static coin view so neither stays referenced
       		// after the activity is gone.
       		if(nextAdView!=null)
       		{
       			nextAdView.destroy();
       			nextAdView=null;
       		}
       	}
       	catch(Exception e)
       	{
       		
       	}
		coinsViewStatic = null;
    	super.onDestroy();    	
	}
	@Override
	protected void onPause() {
      	try
       	{
       		// The ad is paused while the activity is in the background and resumed in onResume.
       		if(nextAdView!=null)
       		{
       			nextAdView.pause();
       		}
       	}
       	catch(Exception e)
       	{
       		
       	}
		
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	      	try
	       	{
	       		if(nextAdView!=null)
	       		{
	       			nextAdView.resume();
	       		}
	       	}
	       	catch(Exception e)
	       	{
	       		
	       	}
	    // Reopens the click gate, which stays closed after a click that opened another activity,
	    // until the user comes back here.
	    this.shopButtonsListener.setReady(true);
	}

}
