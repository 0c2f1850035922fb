package com.scoreloop.client.android.ui;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.mw.commonutils.MWActivity;
import com.scoreloop.client.android.core.model.TermsOfService;
import com.scoreloop.client.android.ui.component.base.Factory;
import com.scoreloop.client.android.ui.framework.ScreenActivity;

/**
 * Entry screen activity that shows the Scoreloop entry screen and periodically
 * refreshes an ad banner at the top of its layout.
 */
public class EntryScreenActivity extends ScreenActivity {
	public AdView nextAdView = null;
    boolean stopped = false;
    RelativeLayout layout = null;
    
	/**
	 * Each message replaces the current banner with a newly requested one, then reschedules itself
	 * every 35 s until stopped.
	 */
	private Handler adHandler = new Handler() {  
        
        /*
         * handleMessage() defines the operations to perform when
         * the Handler receives a new Message to process.
         */
        
    		@Override
            public void handleMessage(Message msg) {
              
            	try {
    				// The old banner is paused and destroyed before it is replaced; each call
    				// catches its own failure so the other still runs.
    				if ( nextAdView != null ) {	//if add view already created
    					try {
    						nextAdView.pause(); 
    					} catch ( Throwable e ) { }
    								
    					try {
    						nextAdView.destroy();
    					} catch ( Throwable e ) { }
    					
    					nextAdView = null;
    				}
    			} catch ( Exception e1 ) {		//something failed? ignore
    				
    			}
            	
    			try {
    				nextAdView = MWActivity.getCurrentKnownActivity().adMgr.getAd(EntryScreenActivity.this,new AdListener(){

						@Override
						public void onAdLoaded() {

							super.onAdLoaded();
							try {
								// A view that still has a parent cannot be added to another
								// layout, so it is detached first.
								if ( nextAdView != null && nextAdView.getParent() != null ) { //if view is attached to previous parent
									//remove child from its parent ( removes the view from display )
									( (ViewGroup) nextAdView.getParent() ).removeView( nextAdView );
								}
							
								if ( nextAdView != null && nextAdView.getParent() == null ) {	//attach the new view to the layout
									// The previous banner is found by its tag and removed, so only
									// one banner sits at the top.
									AdView adv = (AdView) layout.findViewWithTag( "AdTag" );
								
									float scale = getResources().getDisplayMetrics().density;
									// Converts 320x50 dp to pixels, rounding with +0.5; at density
									// 2.0 this gives 640x100.
									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(( (int)( 320 * scale + 0.5f ) ), ( (int)( 50 * scale + 0.5f) ) );
									lp.addRule( RelativeLayout.ALIGN_PARENT_TOP );
									
									if ( adv != null ) {
										layout.removeView( adv );
									}

									layout.addView( nextAdView, lp );
									// The tag lets the next load find and remove this banner.
									nextAdView.setTag( "AdTag" );
								}						
							} catch ( Throwable t ) {
								t.printStackTrace();
							}
						}
    					
						@Override
						public void onAdFailedToLoad(int errorcode) {

							super.onAdFailedToLoad(errorcode);
							
							try {
								// After a failed load a retry is queued for 10 s in place of the
								// 35 s reschedule, but only while the activity is not stopped.
								if ( !stopped ) {
									adHandler.removeMessages(0);
									adHandler.sendMessageDelayed(new Message(), 10000);
								}
							} catch ( Throwable t ) {
								t.printStackTrace();
							}
						}
    				});
    				
    				// Failures here are ignored; the 35 s reschedule below still runs.
    				MWActivity.getCurrentKnownActivity().adMgr.loadAd(nextAdView);
    			} catch ( Exception e1 ) {
    				
    			}
    			
    			// Once onStop has set stopped and dropped the queued message, no further ones are
    			// queued.
    			if ( !stopped ) {
					adHandler.sendMessageDelayed(new Message(), 35000);
				}
            }
    	};
    	
    	private boolean isNetworkAvailable() {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			return activeNetworkInfo != null;
		}
		
		@Override
		protected void onResume() {	//when view resumes
			super.onResume();
			
			try {
				if ( nextAdView != null ) {
					nextAdView.resume(); 
				}
			} catch (Exception e) {
	        		
	        }
		}
		
		@Override
        protected void onPause() {
			try {
	        	if ( nextAdView != null ) {
	        		nextAdView.pause();
	        	}
	        } catch (Exception e) {
	        		
	        }	
			
			super.onPause();
		}
		
	    @Override
	    public void onDestroy() {
	    	try {
        		if ( nextAdView != null ) {
        			nextAdView.destroy();
        			nextAdView = null;
        		}
        	} catch (Exception e) {
        		
        	}
	    	
	        super.onDestroy();        
	    }

	    @Override
	    protected void onStart() {
	        super.onStart();
	    	
	    	// Cleared before the first message is sent so the loop keeps rescheduling; this
	    	// message runs immediately.
	    	stopped = false;
	    	adHandler.sendMessage(new Message());
	    }
	    
	    @Override
        public void onStop() {
	    	System.gc();
            super.onStop();
            // The queued message is dropped, so onStart begins the only loop again.
            stopped = true;
            adHandler.removeMessages(0);
        }
	    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	
    	// With no active network, and terms either pending or already flagged and rejected, the
    	// flag is stored and REJECTED is handed to the terms object.
    	if ( !isNetworkAvailable() && 
    			( ScoreloopManagerSingleton.getImpl().getSession().getUsersTermsOfService().getStatus() == TermsOfService.Status.PENDING ||
    				( MWActivity.getTOSstatus() && ScoreloopManagerSingleton.getImpl().getSession().getUsersTermsOfService().getStatus() == TermsOfService.Status.REJECTED ) ) ) {
    						
    		MWActivity.storeTOSstatus( true );
    		
    		ScoreloopManagerSingleton.getImpl().getSession().getUsersTermsOfService().a( TermsOfService.Status.REJECTED );
    	} else {
    		// Otherwise a stored flag causes PENDING to be handed back, and the flag is then
    		// cleared.
    		boolean prevState = MWActivity.getTOSstatus();
    		
    		if ( prevState ) {
    			ScoreloopManagerSingleton.getImpl().getSession().getUsersTermsOfService().a( TermsOfService.Status.PENDING );
    		}
    		
    		MWActivity.storeTOSstatus( false );
    	}
    	
        final Factory factory = ScoreloopManagerSingleton.getImpl().getFactory();

        display(factory.createEntryScreenDescription(), savedInstanceState);
        
        // The ad callbacks add and remove banners in this layout, so it must be set here before
        // onStart sends the first message.
        layout = ( RelativeLayout ) findViewById( R.id.sl_bottom_ad );
    }

}
