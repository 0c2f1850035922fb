/*
 * Keeps a most-recent-first cache of bitmaps for the image URLs named in a JSON reply, and
 * downloads missing ones one at a time. setResponse parses rows into rs, maps each uuid to its
 * URL, moves or adds each URL at the front of imArr, then starts the fetch chain; each finished or
 * failed download starts the next missing entry. The cache outlives the instance: the constructor
 * reloads it from imarr.bin and urlarr.bin, and reset writes it back on the thread held in
 * MWActivity.savingThread, then frees the bitmaps. cancel clears the callback, which stops the
 * chain.
 */
package com.mw.commonutils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageDownloader implements MWHttpCallback{

	public static interface ImageDownloadCallback{
		public void dataChanged();
	}
	
	
	
	public static class Result{
		public String un,isocc,score,st,uuid,imurl;
	}
	
	public static class ImObj{
		public String imUrl;
		public ImObj(String url){
			imUrl=url;
		}
		public  Bitmap bm=null;
	}
	
	
	public Vector<Result> rs;
	/**
	 * Front is the most recently named URL; a null bm means not downloaded yet or already freed.
	 */
	public Vector<ImObj> imArr=null;
	public HashMap<String,String> uuidImMap;
	public String msg="";
	public int maxSize=22;
	ImageDownloadCallback idc=null;
	MWHttpConnection mh=null;
	/**
	 * imUrls and bitBuf are parallel lists used only while loading or saving: index i of each
	 * belongs to the same image, and both are cleared and nulled afterwards.
	 */
	public Vector<String> imUrls;
	public Vector<byte[]> bitBuf;
	Activity ctxt;
	public ImageDownloader(int maxSize,ImageDownloadCallback idc,Activity ctxt){

		this.ctxt=ctxt;	
		uuidImMap=new HashMap<String, String>();
		
		try{
			imArr=loadImArr();
		}catch(Exception e){
			imArr=new Vector<ImObj>();
			// A failed load, including a first run with no files, deletes both files so a damaged
			// pair is not read again.
			try{ctxt.deleteFile("imarr.bin");}catch(Exception dc){}
			try{ctxt.deleteFile("urlarr.bin");}catch(Exception dc){}
		}
		
		this.maxSize=maxSize;
		this.idc=idc;
		rs=new Vector<Result>();
	}
	
	
	@SuppressWarnings("unchecked")
	public Vector<ImObj> loadImArr() throws Exception{
		FileInputStream fis=null;
		try{
			
			fis=ctxt.openFileInput("imarr.bin");    
			ObjectInputStream ois=new ObjectInputStream(fis);
			
			bitBuf=(Vector<byte[]>) ois.readObject();
			
			try{
				fis.close();
			}catch(Exception e){e.printStackTrace();}
			
			try{
				ois.close();
			}catch(Exception e){e.printStackTrace();}
			
			
			fis=ctxt.openFileInput("urlarr.bin");    
			ois=new ObjectInputStream(fis);
			
			imUrls=(Vector<String>) ois.readObject();
			
			try{
				fis.close();
			}catch(Exception e){e.printStackTrace();}
			
			try{
				ois.close();
			}catch(Exception e){e.printStackTrace();}
			
			
			 imArr=new Vector<ImObj>();
			
			// Each pass takes element 0 of both lists and removes it; the count comes from imUrls,
			// so a shorter bitBuf makes elementAt throw and the whole load fails.
			int count = imUrls.size();
			for (int i = 0; i < count; i++) {
				ImObj imobj=new ImObj(imUrls.elementAt(0));
				
				byte[] barr=bitBuf.elementAt(0);
				imobj.bm=BitmapFactory.decodeByteArray(barr, 0, barr.length);
				// Appended, which keeps the saved order; saveImArr also walks the list from the
				// front.
				imArr.add(imobj);
				bitBuf.remove(0);
				imUrls.remove(0);
				System.gc();
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("");
		}finally{
			// Runs on success and on failure so the raw buffers are not kept after decoding, and
			// the stream a failed read left open is closed.
			try{fis.close();}catch(Exception e){}
			if (imUrls!=null) imUrls.clear();
			if (bitBuf!=null) bitBuf.clear();
			
			imUrls=null;
			bitBuf=null;
			System.gc();
		}
		return imArr;
	}
	
	
	public void cancel(){
		idc=null;
	}
	
	/**
	 * Maps the uuid to its URL, then scans imArr; null if the uuid is unknown, its URL was
	 * evicted, or the image is not downloaded.
	 */
	public Bitmap getBitmap(String uuid){
		String im=uuidImMap.get(uuid);
		
		if (im!=null){
			for (int i=0;i<imArr.size();i++){
				ImObj imo=imArr.elementAt(i);
				if (im.equals(imo.imUrl)){
					return imo.bm;
				}
			}	
		}
			
		return null;		
	}
	
	
	
	
	
	public void saveImArr() throws Exception{
	
		// An empty cache writes nothing, leaving files from an earlier save as they were.
		if (imArr.size()>0){
			bitBuf = new Vector<byte[]>();
			imUrls = new Vector<String>();
			
			int count = imArr.size();
			ImObj imo;
			FileOutputStream fos;
			FileInputStream fileInputStream;
			// Drains imArr from the front, so it is empty afterwards; entries without a bitmap are
			// dropped, and each bitmap is recycled once handled, even if writing it failed.
			for (int i = 0; i < count; i++) {
				
				imo=imArr.elementAt(0);
				if (imo.bm!=null){
					
					try{
					    //make output stream
						fos=ctxt.openFileOutput("output.jpg", 
					    ctxt.MODE_PRIVATE);
					    
					    //write the bitmap by calling compress method
					    
					    imo.bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
					    fos.flush();
					    fos.close();
					    
					}catch (Exception e) {
					    e.printStackTrace();
					}
					
					
					try{
						File file = ctxt.getFileStreamPath("output.jpg");
						fileInputStream = new FileInputStream(file);
						int fileSize = (int)file.length();
						// each read asks for up to 1024 bytes, so the buffer must hold at least that much
						byte[] buf = new byte[Math.max(fileSize, 1024)];
				            
						// For a 3000-byte PNG: buf starts at 3000; after two reads offset is 2048
						// and 3072 reaches 3000, so buf doubles to 6000; a last read of 952 ends
						// at 3000. The check keeps 1024 free bytes before each read, and the
						// stored array may run past the PNG.
						int offset = 0;
				            
						for (;;) {
							int read = fileInputStream.read(buf, offset, 1024);
				                if (read < 0) break;
				                offset += read;
				                if ((offset + 1024) >= buf.length) {
				                	byte[] old_buf = buf;
				                    buf = new byte[buf.length*2];
				                    System.arraycopy(old_buf, 0, buf, 0, offset);
				                }
				            }
				            
				            try{
								fileInputStream.close();
							}catch(Exception e){e.printStackTrace();}

				            bitBuf.add(buf);
				            imUrls.add(imo.imUrl);
				            
				        }catch (Exception e) {
				            e.printStackTrace();
				        }
					
				    
				    
				    imo.bm.recycle();
		            imo.bm=null;
		            
		            System.gc();
				}
				
				imArr.remove(0);
			}
			
			fos = ctxt.openFileOutput("imarr.bin", ctxt.MODE_PRIVATE);
			ObjectOutputStream oos=new ObjectOutputStream(fos);
					
			oos.writeObject(bitBuf);
			oos.flush();
			
			try{
				fos.close();
			}catch(Exception e){e.printStackTrace();}

			try{
				oos.close();
			}catch(Exception e){e.printStackTrace();}						

			fos = ctxt.openFileOutput("urlarr.bin", ctxt.MODE_PRIVATE);
			oos=new ObjectOutputStream(fos);
			
			oos.writeObject(imUrls);
			oos.flush();
			try{
				fos.close();
			}catch(Exception e){e.printStackTrace();}

			
			try{
				oos.close();
			}catch(Exception e){e.printStackTrace();}
			
		}
	}
	
	public void reset(){
		//Save the cached images on a background thread, then release them
		MWActivity ctxt=(MWActivity)this.ctxt;
		// One save at a time: while a thread is set, another reset skips saving and freeing and
		// only stops the download.
		if (ctxt.savingThread==null){
			ctxt.savingThread=new Thread(){
				public void run(){
					try{
						saveImArr();
					}catch(Exception e){
						e.printStackTrace();
						// A failed save deletes both files so a mismatched pair is never loaded.
						try{ImageDownloader.this.ctxt.deleteFile("imarr.bin");}catch(Exception dc){}
						try{ImageDownloader.this.ctxt.deleteFile("urlarr.bin");}catch(Exception dc){}
					}finally{
						if (imUrls!=null) imUrls.clear();
						if (bitBuf!=null) bitBuf.clear();
						
						imUrls=null;
						bitBuf=null;
						System.gc();
					}
					
					// Runs whether or not the save worked: a successful save already emptied
					// imArr, and after a failure the remaining bitmaps are recycled here.
					uuidImMap.clear();
					if (imArr!=null){
						for (int i=0;i<imArr.size();i++){
							ImObj imo=imArr.get(i);
							if (imo.bm!=null){
								imo.bm.recycle();
								imo.bm=null;
							}
						}
						imArr.clear();
					}
					
					System.gc();
					MWActivity ctxt=(MWActivity)ImageDownloader.this.ctxt;
					ctxt.savingThread=null;
				}
			};
			ctxt=(MWActivity)ImageDownloader.this.ctxt;
			ctxt.savingThread.start();
		}
		
		if (mh!=null){
			mh.stopAndCleanup();
			
		}
	}
	
	/**
	 * A known URL moves to the front keeping its bitmap, so no URL appears twice. With maxSize 22,
	 * a 23rd distinct URL evicts the last entry and recycles its bitmap.
	 */
	public void insertIntoIms(String url){
		
		for (int i=0;i<imArr.size();i++){
			ImObj imo=imArr.elementAt(i);
			if (url.equals(imo.imUrl)){
				imArr.remove(imo);
				imArr.add(0,imo);
				return;
			}
			
		}
		
		ImObj imo=new ImObj(url);
		imArr.add(0,imo);
		
			
		if (imArr.size()>maxSize){
			imo=imArr.elementAt(imArr.size()-1);
			if (imo.bm!=null){
				imo.bm.recycle();
				imo.bm=null;
			}
			imArr.removeElementAt(imArr.size()-1);
		}
	}
	
	
	public  void startImageFetch(int i){
		
		try{
			ImObj imo;
			
			
			// Starts one download for the first entry from i without a bitmap; past the end
			// elementAt throws and the catch ends the chain.
			while (true){
				imo=imArr.elementAt(i);
				
				if (imo.bm==null){
					mh=new MWHttpConnection(imo.imUrl, this);
					// The index is stored on the connection; the reply finds its entry by URL, as
					// imArr may be reordered while the download is running.
					mh.id=i;
					mh.binary=true;
					mh.fetch();
					break;
				}
				
				i++;
			}
		
		}catch(Exception e){
				
		}
	}
	
	
	
	public void setResponse(String resp){
		try {
			
			JSONObject obj=new JSONObject(resp);
			JSONArray arr = obj.getJSONObject("sd").getJSONArray("data");
			
			msg=obj.getJSONObject("sd").getString("msg");

			
			int arrSize = arr.length();
			
			String str;	
			int ind;
			
			rs.clear();
			
			for (int i=0;i<arrSize;i++){
				str = arr.getString(i);
				int cnt=0;
				String uuid="";
				String url="";
				Result r=new Result();
				// fields are separated by "<<>>": name, isocc, score, st, uuid, image url
				while (true){
					// For "ann<<>>1<<>>40<<>>2<<>>u7<<>>U": un "ann", isocc "1", score "40", st
					// "2", uuid "u7"; at count 5 ind is -1, the whole remainder "U" becomes the
					// URL and the loop stops. Rows must have six fields.
					ind=str.indexOf("<<>>");
					
					switch (cnt){
						case 0:
							r.un=str.substring(0,ind);
							break;
							
						case 1:
							r.isocc=str.substring(0,ind);
							break;
							
						case 2:
							r.score=str.substring(0,ind);
							break;
							
						case 3:
							r.st=str.substring(0,ind);
							break;
							
						case 4:
							uuid=str.substring(0,ind);
							r.uuid=uuid;
							break;
							
						case 5:
							url=str.substring(0);
							r.imurl=url;
							break;		
							
					}
					
					cnt++;
					if (ind<0) break;
				   	
					str=str.substring(ind+4);
				}
				rs.add(r);
				System.out.println("UID - "  + uuid + " URL - " + url);
				uuidImMap.put(uuid, url);				
				
				if (url.startsWith("http://")){
					insertIntoIms(url);
				}
			
			}
			
			
			startImageFetch(0);
			
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void connectionFailed(MWHttpConnection conn, int code, String msg) {
		System.out.println("CONNECTION FAILED   ");
		mh=null;
		if (idc!=null){
			// A failure skips that entry by resuming after the stored index; after cancel the
			// chain stops.
			startImageFetch(conn.id+1);
		}
	}
	
	
	
	
	@Override
	public void connectionSuccessful(MWHttpConnection conn, String resp) {
		
	}

	@Override
	public void connectionSuccessful(MWHttpConnection conn, byte[] bytes,
			int len) {
		try{
			System.out.println("CONNECTION SUCCESSFUL   ");
			mh=null;
			if (idc!=null){
				ImObj imo=null;
				for (int i=0;i<imArr.size();i++){
					// Matched by URL, as imArr may have been reordered during the download.
					if (conn.url.equals(imArr.elementAt(i).imUrl)) imo=imArr.elementAt(i);
				}
				if (imo!=null) imo.bm=BitmapFactory.decodeByteArray(bytes, 0, len);
				
				// If the entry was evicted meanwhile, indexOf returns -1 and the scan restarts at
				// 0.
				startImageFetch(imArr.indexOf(imo)+1);
				
				idc.dataChanged();
			}
		}catch(Exception e){
		}
	}
	
}
