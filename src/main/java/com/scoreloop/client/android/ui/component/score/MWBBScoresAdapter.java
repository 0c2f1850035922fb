/*
 * Supplies rows of scores to a list view. The adapter reads from a list that it creates empty and
 * that add later replaces. Each row shows the session user's image and display name, which are the
 * same on every row, plus a score text. That text is built from the score's result, level and
 * minor result.
 */
package com.scoreloop.client.android.ui.component.score;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.ui.R;
import com.scoreloop.client.android.ui.component.base.ComponentActivity;
import com.scoreloop.client.android.ui.util.ImageDownloader;

import java.util.ArrayList;

/**
 * Defines the adapter for feeding the scores to the user score screen.
 *
 */
public class MWBBScoresAdapter extends BaseAdapter {
    
	/**
	 * Backs getCount and getItem; add replaces this reference rather than filling it.
	 */
	private ArrayList<Score> scoresList = null;
	
	private final Context context;
	
	
	public MWBBScoresAdapter(Context context) {
        this.context = context;
        
        scoresList = new ArrayList<Score>();
    }
	
	
    public int getCount() {
    	return scoresList.size();
    }

    public void clear() {
    	scoresList.clear();
    }
    
    /**
     * Keeps the caller's list object itself, so a later clear empties that same object.
     */
    public void add(ArrayList<Score> list) {
    	scoresList = list;
    }
    
    public Object getItem(int position) {
    	return scoresList.get(position);
    }

    /**
     * Every row reports id 0, so ids never tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * Loads the placeholder from resources on each call, which happens once per row with an image
     * URL.
     */
    protected Drawable getDrawableLoading() {
    	return context.getResources().getDrawable(R.drawable.sl_icon_games_loading);
    }

    /**
     * Reuses the recycled row when one is given; otherwise inflates a new one without attaching it
     * to the parent. Either way the three child views are then looked up by id.
     */
    public View getView(int position, View view, ViewGroup parent) {
    	ImageView usericon;
    	TextView name;
    	TextView scoreVal;
    	
    	if(view != null) {
    		usericon = (ImageView)view.findViewById(R.id.sl_icon);
    		name = (TextView)view.findViewById(R.id.sl_list_item_score_title);
    		scoreVal = (TextView)view.findViewById(R.id.sl_list_item_score_result);
    	} else {
    		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	    view = inflater.inflate(R.layout.sl_list_item_score, parent, false);
    		usericon = (ImageView)view.findViewById(R.id.sl_icon);
    		name = (TextView)view.findViewById(R.id.sl_list_item_score_title);
    		scoreVal = (TextView)view.findViewById(R.id.sl_list_item_score_result);
    	}
    	
    	/* Load user image */
    	String imageUrl = ((ComponentActivity)context).getSessionUser().getImageUrl();
        
	    	// The image download is only started when the user has a URL, with the loading
	    	// drawable passed along.
	    	if ( imageUrl != null )     {
	            ImageDownloader.downloadImage( imageUrl, getDrawableLoading(), usericon, null );
	    	}
        
    	name.setText(((ComponentActivity)context).getSessionUser().getDisplayName());
    	
    	Score score = (Score)getItem(position);
    	// minor result >= 1 marks a career score, negative values mark the quick match length
    	if ( score.getMinorResult().intValue() >= 1 ) {
    		// For example, result 1200 at level 3 with minor result 1 gives "1200 in level
    		// 3(Career)".
    		scoreVal.setText(String.valueOf(score.getResult().intValue()) + " in level " + String.valueOf(score.getLevel().intValue()) + "(Career)");	
    	} else if ( score.getMinorResult().intValue() == -1 ) {
    		scoreVal.setText(String.valueOf(score.getResult().intValue()) + " in Quick Match(30 sec)");
    	} else if ( score.getMinorResult().intValue() == -2 ) {
    		scoreVal.setText(String.valueOf(score.getResult().intValue()) + " in Quick Match(1 Min)");
    	} else if ( score.getMinorResult().intValue() == -3 ) {
    		scoreVal.setText(String.valueOf(score.getResult().intValue()) + " in Quick Match(2 Mins)");
    	}
    	
    	// A minor result of 0 or below -3 matches no branch, so a recycled row keeps its earlier
    	// score text.
    	return view;
    }
}
