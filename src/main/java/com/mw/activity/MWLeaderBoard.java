/*
 * Shows a game leaderboard: a row of score-type tabs, a ranked list for the chosen type, and, on
 * the first tab, a scrolling gallery of top players where the player's own tile lets them pick,
 * crop and upload a picture. At startup it reads a stored display name; if that is empty, a name
 * dialog asks the server whether the name is free and repeats with suggestions until a name is
 * accepted. Once a name exists, firePutAndGet posts all local scores with an MD5 signature and
 * then loads the current tab through fireUrl. Replies come back through connectionSuccessful or
 * connectionFailed, which tell the three connections apart by identity, cache each body per tab
 * and scope, and render it with parseAndFill.
 */
package com.mw.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mw.commonutils.ImageDownloader;
import com.mw.commonutils.ImageDownloader.ImageDownloadCallback;
import com.mw.commonutils.ImageDownloader.Result;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWDeviceGlobals;
import com.mw.commonutils.MWHttpCallback;
import com.mw.commonutils.MWHttpConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Formatter;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MWLeaderBoard extends MWActivity implements MWHttpCallback,OnClickListener, ImageDownloadCallback
{
	/**
	 * Request code sent with the picture chooser intent and checked again in onActivityResult to
	 * recognise its result.
	 */
	private static final int SELECT_PICTURE = 1;
	private ArrayList<ScoreData> m_orders;
	private ScoreDataAdapter m_adapter = null;
	/**
	 * Cache of raw JSON leaderboard bodies with one row per score type: column 0 holds the
	 * world-wide result, column 1 the country result, and null means not yet fetched or failed,
	 * which makes fireUrl go to the network.
	 */
	public String responses[][] = new String[scoreTypes==null ? 0 : scoreTypes.length][2];
	/**
	 * mh carries leaderboard fetches, uniq the name check and putC the score post; the callbacks
	 * compare the incoming connection with each of these and clear the matching field once its
	 * answer arrives.
	 */
	MWHttpConnection mh = null, uniq = null,putC=null;
	/**
	 * Index of the selected tab: 0 is the hall of fame view, and higher values index scores and
	 * scoreTypes.
	 */
	public int nowShowing=0;
	public boolean global=true;
	/**
	 * Message and colour shown inside the name dialog; the name-check callbacks swap in an error
	 * text and dark red before reopening it.
	 */
	public String errorText = "We will upload your points as you play. You may not be asked again.";
	public int errorColor = Color.WHITE;
	ProgressDialog pdialog=null;
	ImageDownloader imd = null;
	AppsAdapter hofAdapter = null;
	/**
	 * The player's own 150 by 150 cropped picture, shown on their gallery tile instead of the
	 * downloaded image; it is recycled in finish and when it is replaced.
	 */
	Bitmap finalBm= null;
	
	/**
	 * Shows the progress dialog and asks the server whether the name is free; the answer arrives
	 * in the uniq branch of connectionSuccessful or connectionFailed, which cancels the dialog and
	 * either posts scores or reopens the name prompt.
	 */
	public void fireUniqueCheck(String un)
	{
		showDialog(2);
		uniq = new MWHttpConnection(DOMAIN+"uniq="+URLEncoder.encode(un)+"&uuid="+URLEncoder.encode(MWDeviceGlobals.UUID)+"&appid="+URLEncoder.encode(MWDeviceGlobals.APPID), this);
		uniq.fetch();
		
	}
	
	/**
	 * Builds dialogs by id: 1 reports a failed leaderboard fetch, 2 is the blocking progress
	 * spinner, 5 reports a failed picture upload, and any other id, in practice 0, is the display
	 * name prompt.
	 */
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;  
	    AlertDialog alertDialog = null;  
	    if(id==1)
	    {
	    	alertDialog = new AlertDialog.Builder(this).create();
	    	alertDialog.setTitle("Unable to retrieve scores.");
	    	alertDialog.setMessage("Please Check your Internet Connection.");
	    	alertDialog.setButton("Ok",new DialogInterface.OnClickListener() {

	    		public void onClick(DialogInterface dialog, int which) 
	    		{
	    			 return;
	    		}
            });

	    	alertDialog.setCancelable(false);
	    	dialog = alertDialog;
	    }
	    else if(id==2)
	    {
	    	pdialog = new ProgressDialog(this);
		    pdialog.setMessage("Please wait while loading...");
		    pdialog.setIndeterminate(true);
		    pdialog.setCancelable(false);

		    pdialog.setCancelable(false);
		    dialog = pdialog;
	    }
	    else if(id==5)
	    {
	    	alertDialog = new AlertDialog.Builder(this).create();
	    	alertDialog.setTitle("Unable to upload picture.");
	    	alertDialog.setMessage("Unknown Error/Please Check your Internet Connection.");
	    	alertDialog.setButton("Ok",new DialogInterface.OnClickListener() {

	    		public void onClick(DialogInterface dialog, int which) 
	    		{
	    			 // Removing rather than dismissing lets dialog 5 be built afresh on the next
	    			 // failure.
	    			 removeDialog(5);
	    		}
            });

	    	alertDialog.setCancelable(true);
	    	dialog = alertDialog;
	    }
	    else
	    {
	    	// The name dialog reads errorText, errorColor and the current name only here at
	    	// creation, which is why showUNDialog removes it before showing it again.
	    	LayoutInflater factory = LayoutInflater.from(this);
	        final View textEntryView = factory.inflate(R.layout.username_dialog, null);
	    	final EditText usernameEdit =  (EditText) textEntryView.findViewById(R.id.username_edit);
	    	usernameEdit.setText(MWDeviceGlobals.UN);
	    	TextView infoView = (TextView)textEntryView.findViewById(R.id.ldbd_info_view);
	    	infoView.setText(errorText);
	    	infoView.setTextColor(errorColor);
	    	
	    	alertDialog = new AlertDialog.Builder(this)
	    			.setIcon(0)
	    			.setTitle("Please Choose a Display Name")
	    			.setView(textEntryView)
	    			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int whichButton) 
	    				{
	    					// The typed name becomes the global name before the server accepts it;
	    					// connectionSuccessful saves it to config only when the check passes.
	    					MWDeviceGlobals.UN = usernameEdit.getText().toString();
	    					fireUniqueCheck(MWDeviceGlobals.UN);
	    				}
	    			})
	    			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int whichButton) {

	    					// Cancelling the name prompt closes the whole screen rather than
	    					// showing scores without a name.
	    					finish();
	    				}
	    			}).create();
	    	alertDialog.setCancelable(false);
	    	dialog = alertDialog;
	    }
	    return dialog;
	}
	
	/**
	 * Removes dialog 0 so onCreateDialog rebuilds it with the current text, colour and name, then
	 * shows it only while the activity still has a window; exceptions from showing on a closing
	 * activity are swallowed.
	 */
	public void showUNDialog()
	{
		removeDialog(0);
		if(getWindow()!=null)
		{
			try{
				showDialog(0);
			}
		catch(Exception e)
		{
		}
		}
	}
	
	public void fireUrl(int id)
	{
		fireUrl(id,global);
	}
	@Override
	public void finish() {
		try{
			
			ViewGroup vg=(ViewGroup)findViewById(R.id.ldbd_hof).getParent();
			vg.removeView(findViewById(R.id.ldbd_hof));
			
		}
		catch(Exception e)
		{
			
		}
	    	imd.reset();
	    	if(finalBm!=null)
			{
				finalBm.recycle();
				finalBm = null;
			}
		super.finish();
	}
	/**
	 * Switches to tab id and scope doGlobal, drops any pending leaderboard fetch, clears the list
	 * and shows the spinner, then renders from the cache or fetches. For example, id 2 with
	 * doGlobal false uses responses[2][1]: if that holds a body the list fills at once, otherwise
	 * a request tagged with id 2 goes out.
	 */
	public void fireUrl(int id,boolean doGlobal)
	{
		nowShowing = id;
		global = doGlobal;
		setRank("");
		if(mh!=null)
		{
			// The previous request is cancelled and dropped so only one leaderboard fetch is
			// pending at a time.
			mh.cancel(true);
			mh = null;
		}
		m_orders.clear();
		m_adapter.notifyDataSetChanged();
		
		String url = null;
		findViewById(R.id.ldbd_progresslayout).setVisibility(View.VISIBLE);
		Formatter f = new Formatter();
		if(nowShowing==0)
		{
			// The hall of fame request varies only by scope and country code, not by player.
			url = DOMAIN+("type=toppers&all="+(global?"Y":"N")+"&isocc="+MWDeviceGlobals.ISOCC);
			String key="YOUR_SCORE_SIGNING_KEY_WITH_AT_LEAST_FIFTY_FIVE_CHARACTERS"; // the loop below reads up to index 54
			StringBuffer realKey = new StringBuffer(); 
			// Builds a 55-character key by appending the character at key.length() % i for i from
			// 1 to 55; each index is below i, but for a key of length L under 55 the step i = L +
			// 1 asks for index L and charAt throws.
			for(int i=1;i<56;i++)
			{
				realKey.append(key.charAt(key.length()%i));
			}
			findViewById(R.id.scorehd).setVisibility(View.INVISIBLE);
			findViewById(R.id.ldbd_listview).setVisibility(View.INVISIBLE);
			// The hash of device id plus derived key is kept globally and sent later by postData
			// as a header, so a picture upload carries it only after this tab has been requested
			// once.
			MWDeviceGlobals.HASH = MWDeviceGlobals.MD5(""+MWDeviceGlobals.UUID+realKey);
			
		}
		else
		{
			// Other tabs fill SCORES_FETCH_PARAMS with name, scope flag, local score for this
			// type, type name, app id, version, device id and country code, in that order, which
			// the format string must match.
			url = DOMAIN+(f.format(MWDeviceGlobals.SCORES_FETCH_PARAMS, URLEncoder.encode(MWDeviceGlobals.UN), (global?"Y":"N"), scores[id], URLEncoder.encode(scoreTypes[id]), MWDeviceGlobals.APPID, MWDeviceGlobals.CLIENT_VERSION, URLEncoder.encode(MWDeviceGlobals.UUID), MWDeviceGlobals.ISOCC));
			findViewById(R.id.scorehd).setVisibility(View.VISIBLE);
			findViewById(R.id.ldbd_listview).setVisibility(View.VISIBLE);
		}
		// The cache slot is chosen by the scope just stored in global.
		if(responses[id][global?0:1]!=null)
		{
			parseAndFill(id);
			findViewById(R.id.ldbd_progresslayout).setVisibility(View.INVISIBLE);
		}
		else
		{
			// The id is stored on the connection so the callback knows which tab and cache row the
			// body belongs to.
			mh = new MWHttpConnection(url,this);
			mh.id = id;
			mh.fetch();
			
		}
		
	
	}

	/**
	 * Sets up the tab grid and the list, then starts either the name prompt or the score post; it
	 * closes the activity when scoreTypes, scoreTypeIms or DOMAIN is null, since nothing could be
	 * shown.
	 */
	public void create()
	{
		if(scoreTypes==null || scoreTypeIms==null || DOMAIN==null)
		{
			finish();
			return;
		}
	    final GridView g = (GridView) findViewById(R.id.ldbd_gridview);
	    g.setAdapter(new ImageAdapter(this));
		g.setSelector(android.R.color.transparent);
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) g.getLayoutParams();
		float scale = getResources().getDisplayMetrics().density;
		// Sizes the tab strip in pixels with rounding: at density 1.5 each tab is 94*1.5+0.5 = 141
		// px wide and 48 px high, so four tabs give a 564 px grid, matching the cell size
		// ImageAdapter sets.
		lp.height = (int) (32 * scale + 0.5f);
		lp.width = scoreTypeIms.length*((int) (94 * scale + 0.5f));
		g.setLayoutParams(lp);
		
		ListView lv1 = (ListView)findViewById(R.id.ldbd_listview);
		m_orders = new ArrayList<ScoreData>();
		m_adapter = new ScoreDataAdapter(this, R.layout.ldbd_item, m_orders);
		lv1.setAdapter(m_adapter);
		
		nowShowing = 0;
		m_adapter.notifyDataSetChanged();
		
		try
		{
			// A missing stored name throws JSONException and leaves UN unchanged.
			MWDeviceGlobals.UN = MWDeviceGlobals.config.getString("##usnm##");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty name means none has been chosen yet, so the prompt runs first; its accept path
		// later calls firePutAndGet.
		if("".equals(MWDeviceGlobals.UN))
		{
			showUNDialog();
		}
		else
			firePutAndGet();
		
		try
		{
			findViewById(R.id.today_score).setVisibility(View.GONE);
		}
		catch(Exception e)
		{
			
		}
		
	}
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        float scale = getResources().getDisplayMetrics().density;
        // The downloader is created before create() because create can call finish, and both
        // finish and parseAndFill use it.
        imd = new ImageDownloader(11,this,this);
	    setContentView(R.layout.leaderboard_layout);
	    
	    create();
	    
	}
		
	public void setRank(String rank)
	{
		TextView tv = (TextView)findViewById(R.id.ldbd_rank_view);
		tv.setText(rank); 
	}
	/**
	 * Renders the cached body for tab id: it clears the previous hall of fame view and the
	 * earnings line, builds the tab-specific extras, then parses the shared list format. Rows get
	 * their rank from their position, so the first entry shows as rank 1.
	 */
	public void parseAndFill(int id)
	{
		String data = responses[id][global?0:1];
		try
		{
			// Removing any earlier hall of fame view first keeps repeated renders from stacking
			// galleries.
			ViewGroup vg=(ViewGroup)findViewById(R.id.ldbd_hof).getParent();
			vg.removeView(findViewById(R.id.ldbd_hof));
		}
		catch(Exception e)
		{
			
		}
		try
		{
			findViewById(R.id.today_score).setVisibility(View.GONE);
		}
		catch(Exception e)
		{
			
		}
		
		if(id==0)
		{
			// For the hall of fame tab, the downloader reads the same body into its rs list and
			// msg, which the gallery, the adapter and the captions below use.
			imd.setResponse(data);
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View v = vi.inflate(R.layout.hof, null);
	        ViewGroup p = (ViewGroup)findViewById(R.id.ldbd_ldbdlayout);
	        float scale = getResources().getDisplayMetrics().density;
	        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        // The gallery sits at the bottom of the board with a 44 dp gap, and the spinner is
	        // brought to the front so it stays visible over the gallery.
	        lp.setMargins(0, 0, 0, (int)(44*scale));
	    	p.addView(v,lp);
	    	findViewById(R.id.ldbd_progresslayout).getParent().bringChildToFront(findViewById(R.id.ldbd_progresslayout));
	    	Gallery g = (Gallery)v.findViewById(R.id.hof_gallery);
	    	hofAdapter = new AppsAdapter();
	    	g.setAdapter(hofAdapter);
	    	g.setCallbackDuringFling(true);
	    	
			g.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView parent, View v,
						int position, long id) {
					// Only the player's own tile opens the picture chooser; taps on other tiles do
					// nothing.
					Result r = imd.rs.get(position);
					if(r.uuid.equals(MWDeviceGlobals.UUID))
					{
						Intent intent = new Intent();
				        intent.setType("image/*");
				        intent.setAction(Intent.ACTION_GET_CONTENT);
				        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
					}
					
				}
				});
			g.setOnItemSelectedListener(new OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View v,
						int position, long id) {
					try{
					Result r = imd.rs.get(position);
					
					TextView tv = (TextView)findViewById(R.id.hof_infoView);
					// Selecting a tile updates the caption; any error while doing so is ignored.
					tv.setText(r.st.toUpperCase()+" : "+r.un.toUpperCase()+ " leads with "+r.score+".");
					}
					catch(Exception e)
					{
						
					}
					
				}

				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
				});
	    	// With at least one result, the caption shows the first entry before any selection
	    	// event.
	    	if(imd.rs.size()>0)
	    	{
	    		Result l = imd.rs.elementAt(0);
	    		TextView tv = (TextView)v.findViewById(R.id.msgView);
				tv.setText(imd.msg);
	    		tv = (TextView)v.findViewById(R.id.hof_infoView);
				tv.setText(l.st.toUpperCase()+" : "+l.un.toUpperCase()+ " leads with "+l.score);
	    	}
		}
		else if(id==1)
		{
			try
			{
				// Tab 1 also shows today's earnings, taken from the local scores[1].
				findViewById(R.id.today_score).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.today_score)).setText("Today, You Earned $"+scores[1]+".");
			}
			catch(Exception e)
			{
				
			}
			
		}
        try
        {
        	// Expects {"sd": {"yr": rank, "tc": total, "data": [entries]}}; a missing key throws
        	// into the catch below, leaving the list empty but still hiding the spinner.
        	JSONObject jObject = new JSONObject(data);
        	JSONObject sdObject = jObject.getJSONObject("sd");
        	String yourRank =sdObject.getString("yr");
        	System.out.println(yourRank);
        	String totalPlayers = sdObject.getString("tc");
        	System.out.println(totalPlayers);
        	setRank("You Stand - "+yourRank+"/"+totalPlayers);
        	JSONArray entries = sdObject.getJSONArray("data");
        	for (int i = 0; i < entries.length(); i++) 
        	{
        		ScoreData sd = new ScoreData();
        		sd.setRank(""+(i+1));
        		String item = entries.getString(i);
        		// each entry is "name<<>>country<<>>score"
        		int prevStart = 0;
        		String delim = "<<>>";
        		// For "amy<<>>us<<>>120", the first delimiter at index 3 gives "amy", the next
        		// search from 7 finds 9 and gives "us", and the last finds none, so the score runs
        		// from 13 to the end: "120". An entry missing either delimiter leaves prevStart
        		// past start, so substring throws and the catch ends the loop before
        		// notifyDataSetChanged.
        		int start = item.indexOf(delim);
        		if(start<0)
        			start=item.length();
        		
        		sd.setUn(item.substring(prevStart, start));
        		prevStart=start+4;
        		start = item.indexOf(delim,prevStart);
        		if(start<0)
        			start=item.length();
        		
        		sd.setCountry(item.substring(prevStart,start));
        		prevStart=start+4;
        		start = item.indexOf(delim,prevStart);
        		if(start<0)
        			start=item.length();
        		sd.setScore(item.substring(prevStart,start));
        		m_orders.add(sd);
        		
        	}
        	m_adapter.notifyDataSetChanged();
         }
         catch (Exception e)
         {
         	e.printStackTrace();
         }
		findViewById(R.id.ldbd_progresslayout).setVisibility(View.INVISIBLE);
	}
	/**
	 * Posts every local score except index 0 as one signed string, then loads the current tab
	 * without waiting for the post to finish. With scoreTypes A, B, C and scores 0, 5, 7 the
	 * string is "B<<>>5***C<<>>7", joined by *** with no trailing separator.
	 */
	public void firePutAndGet()
	{
		Formatter f = new Formatter();
		String makeScore="";
		int i;
		for(i=1;i<scores.length;i++)
		{
			makeScore+=scoreTypes[i]+"<<>>"+scores[i];
			if(i<scores.length-1)
				makeScore+="***";
		}
		String key="YOUR_SCORE_SIGNING_KEY_WITH_AT_LEAST_FIFTY_FIVE_CHARACTERS"; // the loop below reads up to index 54
		StringBuffer realKey = new StringBuffer(); 
		// Same key derivation as in fireUrl; here the MD5 covers the score string followed by the
		// derived key.
		for(i=1;i<56;i++)
		{
			realKey.append(key.charAt(key.length()%i));
		}
		String hash = MWDeviceGlobals.MD5(""+makeScore+realKey);
		String myfbid = null;
		try {
			// The fbid parameter is added only when config holds "#s_fbid_s#"; otherwise getString
			// throws and myfbid stays null.
			myfbid = MWDeviceGlobals.config.getString("#s_fbid_s#");
		} catch (Exception e) {
			
		}
		// SCORES_PUT_PARAMS receives name, a fixed "Y", app id, version, device id, country code,
		// score string and hash, in that order.
		putC = new MWHttpConnection(DOMAIN+(f.format(MWDeviceGlobals.SCORES_PUT_PARAMS, URLEncoder.encode(MWDeviceGlobals.UN), "Y",MWDeviceGlobals.APPID, MWDeviceGlobals.CLIENT_VERSION,  URLEncoder.encode(MWDeviceGlobals.UUID),   MWDeviceGlobals.ISOCC, URLEncoder.encode(makeScore), URLEncoder.encode(hash)))+"&playStartDay="+playStartDay+(myfbid!=null?"&fbid="+myfbid:""), this);
		putC.fetch();
		fireUrl(nowShowing);
	}
	public void connectionSuccessful(MWHttpConnection conn, byte[] b, int len) {
		
	}
	/**
	 * Routes a successful reply by comparing conn with uniq and putC; anything else is treated as
	 * a leaderboard fetch.
	 */
	public void connectionSuccessful(MWHttpConnection conn, String data) {
		if(conn == uniq)
		{
			uniq = null;
			String res = "NONE";
			try {
				JSONObject jobj = new JSONObject(data);
				res = jobj.getString("NameSuggest");
				// The server signals a free name with "<<>>NONE<<>>"; any other value is a
				// suggested name, which becomes UN so the reopened dialog shows it pre-filled.
				if("<<>>NONE<<>>".equals(res))
				{
					pdialog.cancel();
					// The name is saved to config only after acceptance, and create reads it back
					// from "##usnm##" on the next start.
					MWDeviceGlobals.config.put("##usnm##",MWDeviceGlobals.UN);
					firePutAndGet();
				}
				else
				{
					MWDeviceGlobals.UN = res;
					errorText = "The name is already used. Please use the suggested or choose a different one.";
					errorColor = 0xFFAF0000;
					showUNDialog();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				pdialog.cancel();
				if(getWindow()!=null)
				{
					try
					{
					showDialog(1);
					}
					catch(Exception ex)
					{
						
					}
				}
			}
		}
		else if(conn == putC)
		{
			putC = null;
		}
		else
		{
			// The body is cached under the current scope before rendering, so returning to this
			// tab and scope reuses it without a request.
			responses[conn.id][global?0:1] = data;
			parseAndFill(conn.id);
			mh = null;
		}
		
	}

	/**
	 * A failed name check reopens the prompt with a network message, and a failed score post is
	 * simply dropped. A failed leaderboard fetch clears its cache slot so the next visit
	 * refetches, and shows dialog 1 while a window exists.
	 */
	public void connectionFailed(MWHttpConnection conn, int code, String msg) 
	{
		if(conn == uniq)
		{
			uniq = null;
			pdialog.cancel();
			errorText = "Please Check your Internet Connection. Server unreachable";
			errorColor = 0xFFAF0000;
			showUNDialog();
		}
		else if(conn == putC)
		{
			putC = null;
		}
		else
		{
			findViewById(R.id.ldbd_progresslayout).setVisibility(View.INVISIBLE);
			responses[conn.id][global?0:1] = null;
			System.err.println(code+"  "+msg);
			mh = null;
			if(getWindow()!=null)
			{
				try
				{
					showDialog(1);
				}
				catch(Exception e)
				{
					
				}
			}
		}
		
	}

	/**
	 * The toggle flips global, relabels itself and reloads the current tab in the new scope; the
	 * change-player button reopens the name prompt; any other view is ignored.
	 */
	public void onClick(View v) 
	{
		if(v == findViewById(R.id.ldbd_world_local_toggle))
		{
			global = !global;
			if(global)
			{
				((Button)v).setText("World-Wide");
			}
			else
			{
				((Button)v).setText("Country-Wise");
			}
			fireUrl(nowShowing);

		}
		else if(v == findViewById(R.id.ldbd_chnge_player))
		{
			showUNDialog();
		}
		
	}
	
	/**
	 * Feeds the hall of fame gallery from imd.rs with one 150 dp square tile per result, showing a
	 * country flag, a picture and, on the player's own tile, an upload hint.
	 */
	public class AppsAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.hof_item, null);
				float scale = getResources().getDisplayMetrics().density;
				Gallery.LayoutParams lp = new Gallery.LayoutParams((int) (150 * scale),
				           (int) (150 * scale));
				       v.setLayoutParams(lp);
			}
			Result r = imd.rs.get(position);	
			if(r!=null)
			{
				ImageView cc = (ImageView) v.findViewById(R.id.hof_item_cc);
				ImageView im = (ImageView) v.findViewById(R.id.hof_item_im);
				TextView tv = (TextView) v.findViewById(R.id.hof_item_tv);
				String ctr = r.isocc;
				// Android resource names must be valid Java identifiers and do is a keyword, so
				// that country code is looked up as dod.
				if("do".equals(ctr))
					ctr="dod";
				int resource = getResourceIdForDrawable(MWDeviceGlobals.PACKAGE_NAME, ctr);
				cc.setImageResource(resource);
				if(r.uuid.equals(MWDeviceGlobals.UUID))
	        	{
	        		tv.setText("Upload Your Pic");
	        		tv.setVisibility(View.VISIBLE);
	        	}
	        	else
	        	{
	        		tv.setText("");
	        		tv.setVisibility(View.INVISIBLE);
	        	}
				// After a pick, the freshly cropped finalBm replaces the downloaded image on the
				// player's own tile; other tiles use the downloader's bitmap or the default icon.
				if(r.uuid.equals(MWDeviceGlobals.UUID)&& finalBm!=null)
				{
					im.setImageDrawable(new BitmapDrawable(finalBm));
				}
				else
				{
					Bitmap bm = imd.getBitmap(r.uuid);
					if(bm!=null)
						im.setImageDrawable(new BitmapDrawable(bm));
					else
						im.setImageResource(R.drawable.default_icon);
				}
			}
			
			return v;
		}
	
	@Override
	public final int getCount() {
		return imd.rs.size();
	}

	@Override
	public final Object getItem(int position) {
		return imd.rs.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
	}
	
	/**
	 * One list row as parsed by parseAndFill; every field, including rank and score, is kept as a
	 * string.
	 */
	class ScoreData 
	{
		private String rank, un, country;
		private String score;
		
		public String getRank() {
			return rank;
		}
		public void setRank(String rank) {
			this.rank = rank;
		}
		public String getUn() {
			return un;
		}
		public void setUn(String un) {
			this.un = un;
		}
		public String getCountry() {
			return country;
		}
		public void setCountry(String country) {
			this.country = country;
		}
		public String getScore() {
			return score;
		}
		public void setScore(String score) {
			this.score = score;
		}
	}
	
	/**
	 * Returns a square source rectangle anchored at the top left, whose side is the smaller image
	 * dimension; an 800 by 600 image gives (0,0,600,600).
	 */
	public Rect aspectFill(int dstSize,int pic_width, int pic_height) {
		int w;
		if(pic_width>pic_height)
			w=pic_height;
		else
			w=pic_width;
		return new Rect(0,0,w,w);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (resultCode == RESULT_OK) {
	        if (requestCode == SELECT_PICTURE) {
	            Uri selectedImageUri = data.getData();

	            filemanagerstring = selectedImageUri.getPath();

	            selectedImagePath = getPath(selectedImageUri);

	            if(selectedImagePath!=null)
	            	System.out.println(selectedImagePath);
	            else
	            	System.out.println("selectedImagePath is null");
	            if(filemanagerstring!=null)
	            	System.out.println(filemanagerstring);
	            else
	            	System.out.println("filemanagerstring is null");
	            
	            if(selectedImagePath!=null)
	            {
	                System.out.println("selectedImagePath is the right one for you!");
		            Bitmap yourSelectedImage = BitmapFactory.decodeFile(selectedImagePath);
		            if(yourSelectedImage==null)
		            {
		            	showDialog(5);
		            	return;
		            }
		            int dstSize = 150;
	            	// The previous picture's pixels are released before a new bitmap takes its
	            	// place.
	            	if(finalBm!=null)
	            		finalBm.recycle();
	            	finalBm = Bitmap.createBitmap(dstSize,dstSize,Bitmap.Config.ARGB_8888);
	            	Canvas c= new Canvas(finalBm);
	            	Rect r= new Rect(0,0,dstSize,dstSize);
	            	Paint p=new Paint();
	            	p.setFilterBitmap(true);
	            	int pic_width = yourSelectedImage.getWidth();
	            	int pic_height = yourSelectedImage.getHeight();
	            	Rect src = aspectFill(dstSize,pic_width,pic_height);
	            	// Drawing the square src into the 150 by 150 dst scales it with filtering, so
	            	// a 600 px square shrinks by a factor of 4; the source is then recycled, since
	            	// only finalBm is kept.
	            	c.drawBitmap(yourSelectedImage,src,r,p);
	            	yourSelectedImage.recycle();
	            	try{
	        			FileOutputStream fos = super.openFileOutput("output.jpg", Context.MODE_PRIVATE);
	        			// JPEG quality 75; a write failure is only logged and the upload still
	        			// goes ahead.
	        			finalBm.compress(Bitmap.CompressFormat.JPEG, 75, fos);
	        			fos.flush();
	        			fos.close();
	        		}
	        		catch(Exception e)
	        		{
	        			System.out.println("MyLog"+e.toString());
	        		}
	            	// The upload is a network call, so it runs off the UI thread.
	            	new Thread() {
	            		public void run() {
	            			postData("output.jpg");
	            		}
	            	}.start();
	            	hofAdapter.notifyDataSetChanged();
	            }
	            else
	            {
	                System.out.println("filemanagerstring is the right one for you!");
	            	
	            }
	        }
	    }
	    
	}
	/**
	 * Reads the stream to its end in chunks of up to 4096 bytes, turning each chunk into text with
	 * the platform default charset.
	 */
	public static String ReadInputStream(InputStream in) throws IOException {
        StringBuffer stream = new StringBuffer();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1;) {
            stream.append(new String(b, 0, n));
        }
        return stream.toString();
    }
	/**
	 * Uploads the named private file as a raw octet-stream body with identity headers. It runs on
	 * a worker thread, so the failure dialog is posted back through runOnUiThread; the server
	 * reply is only printed.
	 */
	public void postData(String fileName) {
	     HttpClient httpclient = new DefaultHttpClient();
	     HttpPost httppost = new HttpPost("http://upload-server.example/upload");

	     httppost.setHeader("MW-uuid", MWDeviceGlobals.UUID);
	     httppost.setHeader("MW-platform", "android");
	     httppost.setHeader("MW-appid", MWDeviceGlobals.APPID);
	     httppost.setHeader("MW-version", MWDeviceGlobals.CLIENT_VERSION);
	     // MW-hash is present only once fireUrl has built HASH for the hall of fame tab.
	     if(MWDeviceGlobals.HASH!=null)
	     	httppost.setHeader("MW-hash",MWDeviceGlobals.HASH);
	     FileInputStream fileInputStream = null;
	     try {
             File file = this.getFileStreamPath(fileName);
             fileInputStream = new FileInputStream(file);
             // The entity length comes from the file size, so the body is sent with a fixed
             // Content-Length rather than chunked.
             InputStreamEntity reqEntity = new InputStreamEntity(fileInputStream, file.length());
             httppost.setEntity(reqEntity);
             reqEntity.setContentType("binary/octet-stream");
             org.apache.http.HttpResponse resp = httpclient.execute(httppost);
             HttpEntity httpEntity = resp.getEntity();
             InputStream is = httpEntity.getContent();
             System.out.println(ReadInputStream(is));
             is.close();
	     }
	     catch(Exception e)
	     {
	    	 try{fileInputStream.close();}catch(Exception ce){}
	    	 runOnUiThread(new Runnable() {
	    		 public void run() {
	    			 showDialog(5);
	    		 }
	    	 });
	    	 return;
	     }
         try{fileInputStream.close();}catch(Exception e){}
	}
	private String selectedImagePath;
	private String filemanagerstring;
	
	/**
	 * Maps a content URI to a file path through the MediaStore data column; managedQuery ties the
	 * cursor to the activity lifecycle. A null cursor gives null, and onActivityResult then skips
	 * the upload.
	 */
	public String getPath(Uri uri) {
        String selectedImagePath;
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if(cursor != null)
        {
            int column_index = cursor
            .getColumnIndex(MediaStore.Images.Media.DATA);
            // a provider without the data column, or with no row, gives no path
            selectedImagePath = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        }else
        {
            selectedImagePath = null;
        }

        return selectedImagePath;
	}

	/**
	 * Refreshes the gallery when called; before the hall of fame view has been built, hofAdapter
	 * is null and nothing happens.
	 */
	public void dataChanged() {
		if(hofAdapter!=null)
		{
			hofAdapter.notifyDataSetChanged();
		}
		
	}
	
	 /**
	  * Binds ScoreData rows to ldbd_item views, reusing convertView when given; each text view is
	  * set only if the layout contains it.
	  */
	 private class ScoreDataAdapter extends ArrayAdapter<ScoreData> 
     {
         private ArrayList<ScoreData> items;

         public ScoreDataAdapter(Context context, int textViewResourceId, ArrayList<ScoreData> items) 
         {
                 super(context, textViewResourceId, items);
                 this.items = items;
         }

         @Override
         public View getView(int position, View convertView, ViewGroup parent) 
         {
                 View v = convertView;
                 if (v == null) 
                 {
                     LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                     v = vi.inflate(R.layout.ldbd_item, null);
                 }
                 ScoreData o = items.get(position);
                 if (o != null) 
                 {
                	 ImageView cc = (ImageView) v.findViewById(R.id.ldbd_cc);
                	 String ctr = o.getCountry();
                	 if("do".equals(ctr))
                		 ctr="dod";
                	 int resource = getResourceIdForDrawable(MWDeviceGlobals.PACKAGE_NAME, ctr);
                	 cc.setImageResource(resource);
                	 TextView rank = (TextView) v.findViewById(R.id.ldbd_rank);
                	 TextView un = (TextView) v.findViewById(R.id.ldbd_un);
                	 TextView sc = (TextView) v.findViewById(R.id.ldbd_score);
                	 if(rank!=null)
                	 {
                		 rank.setText(o.getRank());
                	 }
                	 if(un!=null)
                	 {
                		 un.setText(o.getUn());
                	 }
                	 if(sc!=null)
                	 {
                		 sc.setText(o.getScore());
                	 }
                 
                 }
                 return v;
         }
     }
	/**
	 * Supplies one button per score-type icon for the tab grid; the tag holds the position as a
	 * string so the shared click handler knows which tab to load.
	 */
	class ImageAdapter extends BaseAdapter
	{
	    int mGalleryItemBackground;
	    private Context mContext;

	    /**
	     * Taken from the activity's scoreTypeIms when the adapter is built; create checks
	     * beforehand that it is non-null.
	     */
	    private Integer[] mImageIds  = scoreTypeIms;


	  public ImageAdapter(Context c)
	    {
	        mContext = c;
	    }

	    public int getCount()
	    {
	        return mImageIds.length;
	    }

	    public Object getItem(int position)
	    {
	        return position;
	    }

	    public long getItemId(int position)
	    {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	Button i;
	    	// A recycled button gets its new position tag and full opacity; its existing click
	    	// listener reads the tag, so it stays correct for the new position.
	    	if(convertView!=null)
	    	{
	    		i= (Button)convertView;
	    		i.setTag(""+position);
	    		Drawable d = i.getBackground();
	    		if(d!=null)
	    			d.setAlpha(255);
	    	}
	    	else
	    	{
		    	i= new Button(mContext);
		        i.setTag(""+position);
		        i.setOnClickListener(new OnClickListener() 
		        {	        	 
		        	 // Loads the tapped tab, restores every sibling button to full opacity and
		        	 // dims the tapped one to 80 of 255 to mark it as selected.
		        	 public void onClick(View v){
		        	  int pos = Integer.parseInt((String) v.getTag());
		        	  fireUrl(pos);
		        	  ViewGroup vg = (ViewGroup)v.getParent();
		        	  for(int i=0;i<vg.getChildCount();i++)
		        	  {
		        		  View v2 = vg.getChildAt(i);
		        		  Drawable d = v2.getBackground();
		              		if(d!=null)
		              			d.setAlpha(255);
		        	  }
		        	  Drawable d = v.getBackground();
		      		if(d!=null)
		      			d.setAlpha(80);
		        	 }

		        });
	    	}
	        
	        float scale = getResources().getDisplayMetrics().density;
	        int w = (int) (94 * scale + 0.5f);
	        i.setBackgroundResource(mImageIds[position]);
	        i.setLayoutParams(new AbsListView.LayoutParams(w, (int) (32 * scale + 0.5f)));
	         
	        // On each rebind, the button of the tab now showing is dimmed the same way, so the
	        // mark survives redraws.
	        if(nowShowing == position)
	        {
	        	Drawable d = i.getBackground();
          		if(d!=null)
          			d.setAlpha(80);
	        }
	        return i;
	    }

		public void getOnItemSelectedListener() {
			
		}
	
	}
	
}
