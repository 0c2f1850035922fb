/*
 * Downloads the bitmaps of a list of ImObj entries one at a time, each fetch started from the
 * callback of the one before. start resets state and begins at index zero, and every finished or
 * failed connection moves on to the next entry still lacking a bitmap.
 */
package com.mw.commonutils;

import android.graphics.BitmapFactory;

import com.mw.commonutils.ImageDownloader.ImObj;

import java.util.Vector;

public class SeqImageDownloader implements MWHttpCallback {

	public interface ImageDownloadCallback {
		public void dataChanged ();
	}
	
	ImageDownloadCallback cb=null;
	
	public int nowDownloading=0;
	
	public Vector<ImObj> imos=null;
	
	public MWHttpConnection mh=null;	
	

	public SeqImageDownloader(ImageDownloadCallback icb) {
		cb=icb;
	}
	
	/**
	 * Stops any running fetch and recycles every bitmap held by the list, so a later pass fetches
	 * them all again.
	 */
	public void clear () {
		if (mh!=null) {
			mh.stopAndCleanup();
			mh=null;
		}
		nowDownloading=0;
		if (imos!=null) {
			for (int i=0;i<imos.size();i++) {
				ImObj imo=imos.elementAt(i);
				if (imo.bm!=null) {
					imo.bm.recycle();
					imo.bm=null;
				}
			}
		}
	}
	

	public void start (Vector<ImObj> v) {
		clear();		
		imos=v;
		startImageFetch(nowDownloading);
	}
	
	public void startImageFetch (int p) {
		try {
			// Skip images that are already loaded; running past the end throws and stops the sequence
			while (true) {
				ImObj imo=imos.elementAt(p);
				if (imo.bm==null) {
					break;
				}
				p++;
			}
	
			// We must fetch
			mh=new MWHttpConnection(imos.elementAt(p).imUrl,this);
			
			mh.id=p;
			mh.binary=true;
			mh.fetch();
		} catch (Exception e) {	}
	}

	public void connectionFailed(MWHttpConnection ic, int code, String s) {
		System.out.println("CONNECTION FAILED   ");
		mh=null;
		if (cb!=null) {
			startImageFetch(ic.id+1);
		}
	}

	public void connectionSuccessful(MWHttpConnection ic, String s) {
	}
	
	/**
	 * Decodes into the entry at the connection's id and starts the next fetch before notifying, so
	 * the listener runs while the next download is already under way.
	 */
	public void connectionSuccessful(MWHttpConnection ic, byte[] b, int len) {
		try {
			System.out.println("CONNECTION SUCCESSFUL   ");
			mh=null;
			if (cb!=null) {
				ImObj imo=imos.elementAt(ic.id);
				imo.bm = BitmapFactory.decodeByteArray(b, 0, len);
	
				startImageFetch(ic.id+1);
				
				cb.dataChanged();
			}
		} catch (Exception e) { }
	}
}
