/*
 * Hosts the OpenGL surface for a native game engine, reached through static native methods. The
 * constructor reads display metrics into static fields, raises ydpi to a floor for the density
 * bucket, installs an RGB565 config chooser and a client-version-1 context factory, then attaches
 * a Renderer with the APK path. Once the surface reports its size, the Renderer exports density
 * and mode parameters and calls the native Init, then draws each frame through native Draw. Touch
 * input, while GameScreen allows it, is sent for the first pointer both to GameEngine and to the
 * native touch entry points with a multi-tap count.
 */
package com.zalveren.mwbb.game;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.zalveren.mwbb.R;
import com.zalveren.mwbb.data.MWBBActivity;
import com.zalveren.mwbb.utils.AndroidUtils;
import com.zalveren.mwbb.utils.ErrorHandler;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class GL2View extends GLSurfaceView{
    /**
     * Descriptively name the different density strings.
     */
	
	

    public static String HDPI="hdpi",MDPI="mdpi",LDPI="ldpi";

    /**
     * Static so the Renderer and other code can read values computed in the last constructor call.
     */
    public static String deviceDPI,screentype;
    
    public static float ydpi,densityFactor,screenWidthPixels;
    
    private MWBBActivity activity;
    
    private boolean rotateCamera;
    
    private boolean newtouchstarted = false;
    
    private int touchPointerID = -1;
    
    private long last_tap = 0;	//last tap time in milli seconds
    
    /**
     * Taps within 333 ms of the previous down raise the count: downs at 0, 200 and 450 ms give 1,
     * 2, 3, and a 400 ms gap resets it to 1.
     */
    private int tap_count = 1; //count taps
    
    public GL2View.Renderer renderer;
    
    private GameConfigManager.GameModeData gameModeData;
    
    
 
    public GL2View(Context context,GameConfigManager.GameModeData gameModeData) {
    	
        super(context);
        
        // The context must be an MWBBActivity or this cast throws ClassCastException.
        this.activity = (MWBBActivity)context;
		
		this.gameModeData = gameModeData;
        
        // Read once here; later settings changes do not reach an existing view.
        this.rotateCamera = MWBBActivity.getGameSettingsData().isCameraRotationOn();
        
        deviceDPI = AndroidUtils.getDensityString(activity);
        screentype = getResources().getString(R.string.screentype);
        
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        ydpi = dm.ydpi;
        densityFactor = dm.density;
        screenWidthPixels = dm.widthPixels;
        
         // Floors ydpi at the bucket's nominal value: an hdpi device reporting 220 is treated as
         // 240, while 260 stays 260. Other buckets keep the reported value.
         if (deviceDPI.equals(HDPI)){
        	ydpi = ydpi > 240.0f ? ydpi : 240.0f;
        }
         
        else if(deviceDPI.equals(MDPI)){
        	ydpi = ydpi> 160.0f ? ydpi : 160.0f;
        }
        
        else if(deviceDPI.equals(LDPI)){
        	ydpi = ydpi> 120.0f ? ydpi : 120.0f;
        }
         
         
    	setEGLContextFactory(new ContextFactory());
    	 // We need to choose an EGLConfig that matches the format of
        // our surface exactly.
        setEGLConfigChooser(new ConfigChooser(5, 6, 5, 0, 1, 0));

         renderer = new Renderer();
        
        setRenderer(renderer);
        
        PackageManager packMgmr = context.getPackageManager();
        
        ApplicationInfo ai;
		try {
			ai = packMgmr.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			
			// Init needs the APK path, so a missing package info makes the view unusable and
			// construction fails.
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		
        
        // Assigned after setRenderer but read only in onSurfaceChanged on the render thread.
        renderer.apkFilePath = ai.sourceDir;
        

    }
     
  
	public static native void ResetAdjustSX(int adjustsx);
	
	public static native void ResetCameraToCenter();
	
	public static native void ResetVariables(int isSliderEnabled,int isTrajectoryEnabled);
	
	public static native void ToucheBegan(float x,float y,int tapCount);
   
    public static native void ToucheMoved(float x,float y,int tapCount);
      
    public static native void ToucheEnded(float x,float y,int tapCount,int peroidOfSwipe);
    
    public static native void Init(String apkFilepath,int width,int height, String deviceDPI, String screentype,float ydpi,int isSliderEnabled,int isTrajectoryEnabled,int isCameraRotationEnabled);
    
    public static native void Draw();
    
    public static native void Replay();
    
    public static native void ExportStringParam(String paramKey,String paramValue);
    
    public static native void ExportFloatParam(String paramKey,float paramValue);
    
    public static native void ExportIntParam(String paramKey,int paramInt);
    
    public static native void CloseApp();

	public void resetCameraToCenter()
	{
		ResetCameraToCenter();
	}
	
	public void resetVariables(int isSliderEnabled,int isTrajectoryEnabled)
	{
		 ResetVariables(isSliderEnabled, isTrajectoryEnabled);
	}
	
	public void resetAdjustSX(int adjustsx)
	{
		 ResetAdjustSX(adjustsx);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches are consumed even when handling is off, since true is returned regardless.
		if(GameScreen.HANLDE_TOUCH_EVENT)
		{
			// getAction() is not masked, so secondary-pointer down and up events fall to the
			// default branch and are ignored.
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					newtouchstarted = true;
					touchPointerID = event.getPointerId(0);
					
					// taps closer than 333 ms count as one multi-tap
					if(event.getEventTime() - last_tap < 333)
						tap_count++;
					else
						tap_count = 1;
					
					last_tap = event.getEventTime();
					GameEngine.publishMotionEvent(event);
					ToucheBegan(event.getX(0), event.getY(0), tap_count);
					break;
					
				case MotionEvent.ACTION_UP:
					// Moves and ups count only after a down seen here, so a gesture that began
					// while handling was off is not forwarded.
					if(newtouchstarted)
					{
						newtouchstarted = false;
						GameEngine.publishMotionEvent(event);
						// The swipe period is read from GameEngine after the up event has been
						// published to it.
						ToucheEnded(event.getX(0), event.getY(0), tap_count, GameEngine.peroidOfSwipe);
					}
					break;
					
				case MotionEvent.ACTION_MOVE:
					if(newtouchstarted)
					{
						GameEngine.publishMotionEvent(event);
						ToucheMoved(event.getX(0), event.getY(0), tap_count);
					}
					break;
					
				default:
					break;
			}
		}
		return true;
	}
	
    
    // ----------------------------------------------------------------------
   		
   	 private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser{
   	 
   		public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
            mRedSize = r;
            mGreenSize = g;
            mBlueSize = b;
            mAlphaSize = a;
            mDepthSize = depth;
            mStencilSize = stencil;
        }
        
        /* Minimal attributes for the config query; the exact matching
         * happens in chooseConfig() below.
         */
        private static int[] s_configAttribs2 = { 
        		EGL10.EGL_RED_SIZE, 5,
        		EGL10.EGL_GREEN_SIZE,6,
        		EGL10.EGL_BLUE_SIZE,5,
        		EGL10.EGL_ALPHA_SIZE, 0,
        		EGL10.EGL_NONE 
        		};

        /**
         * Queries twice: first with a null array to get the count of matching configs, then to
         * fill an array of that size.
         */
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) 
        {
        
            /* Get the number of minimally matching EGL configurations
             */
            int[] num_config = new int[1];
            egl.eglChooseConfig(display, s_configAttribs2, null, 0, num_config);
            
            int numConfigs = num_config[0];

            /* Allocate then read the array of minimally matching EGL configs
             */
            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, s_configAttribs2, configs, numConfigs, num_config);
            
            /* Now return the "best" one
             */
            return chooseConfig(egl, display, configs);
        }
     
        /**
         * Returns the first config with at least the wanted depth and stencil and exactly the
         * wanted red, green, blue and alpha sizes; with (5,6,5,0,1,0) that means RGB565, no alpha,
         * any depth of at least 1. Returns null if none match.
         */
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display,
                EGLConfig[] configs) {
            for(EGLConfig config : configs) {
                int depth = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int stencil = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                
                if (depth >= mDepthSize && stencil >= mStencilSize) {
                    int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                    int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                    int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                    int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                    if (r == mRedSize && g == mGreenSize && b == mBlueSize && a == mAlphaSize)
                        return config;
                }
            }
            return null;
        }

        private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
            int[] mValue = new int[1];
            // A failed attribute query yields defaultValue, 0 at every call here, which can fail
            // the depth test.
            if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
                return mValue[0];
            }
            return defaultValue;
        }

        protected int mRedSize;
        protected int mGreenSize;
        protected int mBlueSize;
        protected int mAlphaSize;
        protected int mDepthSize;
        protected int mStencilSize;
    }

    /**
     * Creates the OpenGL ES context with the client version given in the
     * attribute list below.
     */
    private static class ContextFactory implements GLSurfaceView.EGLContextFactory {
        private static int EGL_CONTEXT_CLIENT_VERSION = 12440;

        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            // Key-value list ending with EGL_NONE; requests client version 1.
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE };
            return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, 
                EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }
    
    public class Renderer implements GLSurfaceView.Renderer{
       
        public String apkFilePath ;
        public int width;
        public int height;
        public String dpi;
        /**
         * Guards native initialization so later size changes, such as rotation, do not re-run
         * Init.
         */
        private char init_once = 0;
        
    	public void onDrawFrame(GL10 gl) {
    		
    		
    		GL2View.Draw();
    		
    	}

    	public void onSurfaceChanged(GL10 gl, int width, int height) {
    		
    		 // If Init or an export throws, init_once stays 0 and the next surface change retries
    		 // the whole sequence.
    		 if(init_once == 0){
    			 
    			 this.width = width;
    		      this.height = height;
    		      
    		      int isSliderEnabled = gameModeData.isSliderballEnabled() ? 1 : 0;
    		      
    		      int isTrajectoryEnabled = gameModeData.isTrajectoryEnabled() ? 1 : 0;
    		      
    		      int isCameraRotationEnabled = rotateCamera ? 1 : 0;
    		      
    		      boolean isTutorialMode = GameConfigManager.isTutorialMode(gameModeData);
    		      
    		     try{
    		    	 
    		    	 if(isTutorialMode){
    		    		 
    		    		 // Tutorial mode forces camera rotation off regardless of the user
    		    		 // setting.
    		    		 isCameraRotationEnabled = 0;
    		    	 }
    		   
    		     // Parameters are exported before Init so the engine has them when initializing.
    		     GL2View.ExportFloatParam("GL2View.densityFactor", densityFactor);
    		     
    		     GL2View.ExportFloatParam("GL2View.screenWidthPixels", screenWidthPixels);
    		     
    		     GL2View.ExportIntParam("GL2View.isTutorialMode", GameConfigManager.isTutorialMode(gameModeData) ? 1 : 0);
    		     
    		     GL2View.Init(apkFilePath,width,height,deviceDPI,screentype,ydpi,isSliderEnabled,isTrajectoryEnabled,isCameraRotationEnabled);
    		     
    		     init_once = 1;
    		     
    		     }
    		     catch (Throwable e) {
    		    	 
    		    	 ErrorHandler.handleException(e);
				}
    		 }
        
    	}

    	/**
    	 * Intentionally empty; all setup waits for the surface size in onSurfaceChanged.
    	 */
    	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    		
    	}
        
        
    }
   
}
