/*
 * Draws a vertical power meter over a host ViewGroup, sized from that group's height and width
 * rather than its own. A caller first feeds a swipe length to setSZHeightIndex, which fixes
 * szgiven, the SZ bar height and the required SX marker height, then a swipe speed to
 * setSXHeightIndex, which scales the SX fill against the SZ height. onDraw then paints the SZ
 * outline, the SX fill and side markers at the required level, which pulse green while SX is
 * within threshold of the required value and stay red otherwise. resetIndexes clears the heights
 * and recomputes threshold between swipes.
 */
package com.zalveren.mwbb.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.zalveren.mwbb.game.anims.AlphaAnim;

public class CustomPowerBarView extends View{
	
	Paint paint=new Paint();
	private RectF powerRect=new RectF();
	
	/**
	 * Current SX value, clamped to [sxmin, sxmax] by setSXHeightIndex and compared against
	 * sxRequired in onDraw.
	 */
	private float sx;
	private float szmin;
	private float szmax;
	private float sxmin;
	private float sxmax;
	private float sxRequired;
	/**
	 * Pixel heights measured up from the bottom of powerbarVG; both SX heights are capped at
	 * heightindexSZ.
	 */
	private float heightindexSZ=0.0f;
	private float heightindexSX=0.0f;
	private float heightindexSXRequired=0.0f;
	private float scale;
	/**
	 * Horizontal inset in pixels (10 dp) that leaves room at each side for the marker triangles.
	 */
	private float blinkSpace;
	private float szgiven;
	private ViewGroup powerbarVG;
	private boolean lastdrawcall;
	private AlphaAnim anim;
	
	/**
	 * Read only by resetIndexes, so a new factor takes effect on threshold after the next reset.
	 */
	int adjustSxFactor;
	float threshold;
	
	
	public CustomPowerBarView(Context context)
	{
		super(context);
	}
	
	public CustomPowerBarView(Context context,ViewGroup powerbarVG){
		
		super(context);
		this.powerbarVG=powerbarVG;
		szmin=4.1f;
		szmax=10.84f;
		sxmin=1.8f;
		sxmax=6.0f;
		
		this.scale=getResources().getDisplayMetrics().density;
		this.blinkSpace=10.0f*scale;
		this.lastdrawcall=false;
		// 160*3/2 is evaluated in integer arithmetic as 240.
		anim=new AlphaAnim(0,1,160*3/2,12);
		
	}
	
	public float getszgiven()
	{
		return szgiven;
	}
	
	public float getheightindexSZ()
	{
		return heightindexSZ;
	}
	
	public float getheightindexSX()
	{
		return heightindexSX;
	}
	
	public float getheightindexSXRequired()
	{
		return heightindexSXRequired;
	}
	
	/**
	 * Passing true restarts the alpha animation used for the green markers; false only clears the
	 * flag.
	 */
	public void setLastDrawCall(boolean lastdrawcall){
		
		
		this.lastdrawcall=lastdrawcall;
		if(lastdrawcall)
		{
			anim.start();
		}
		
	}
	
	//calculating SX for required SZ
	
	public void calculateSXcorrespondingtoSZ(float lengthOfSwipeInInches){
		
		float factorD=4.867f;
		float factorH=1.427f;
		double factor=2*factorH*9.8*factorD*factorD;
		float factor2=factorD*factorD;
		
		if(szgiven>5.5)
			sxRequired=(float) ((szgiven*factorD - Math.sqrt(factor2*szgiven*szgiven-factor))/(2*factorH));
		else
			sxRequired=sxmax;
			 
			
		if (sxRequired<sxmin)
		{
			sxRequired=sxmin;
		}
		if (sxRequired>sxmax)
		{
			sxRequired=sxmax;
		}
	}
	
	
	/**
	 * Maps swipe length to szgiven linearly: 0.8 gives 5.94, 2.0 gives about 8.614. The height is
	 * then (8.614-4.1)/6.74, about 0.67 of the group height, so 201 px for a 300 px group. Values
	 * above 10.84 become 9.84.
	 */
	public void setSZHeightIndex(float lengthOfSwipeInInches)
	{
		szgiven=(float) (5.94+ (2.228571428571428) *(lengthOfSwipeInInches-0.8));
		if(szgiven>10.84)
			szgiven=9.84f;
		
		heightindexSZ=((szgiven-szmin)/(szmax-szmin))*powerbarVG.getHeight();
		if (heightindexSZ>powerbarVG.getHeight())
		{
			heightindexSZ=powerbarVG.getHeight();
		}
		if(heightindexSZ<0)
		{
			// A negative height, from szgiven below szmin, becomes a 2 dp sliver instead of zero.
			heightindexSZ=scale*2;
		}
		
		// Must run after heightindexSZ is set, since the required-marker height is scaled by it.
		calculateSXcorrespondingtoSZ(lengthOfSwipeInInches);
		setSXRequiredHeightIndex();
	}
	
	/**
	 * Uses szgiven and heightindexSZ, so setSZHeightIndex must be called first for the same swipe.
	 * Speed is multiplied by 10: 0.15 becomes 1.5, giving temp = 2.1778*0.4 = 0.871 and an initial
	 * sx of about 4.59 before remapping.
	 */
	public void setSXHeightIndex(float speedofSwipe)
	{
		speedofSwipe=speedofSwipe*10;
		float temp;
		
		// linear part, with an extra slope above 1.5
		if(speedofSwipe<=1.5){
			
			temp=(float) (2.177777777777778 * (speedofSwipe-1.1));
		}
		
		else
		{
			 temp=(float) (2.177777777777778 * (speedofSwipe-1.1));		 
			 temp=(float) (temp+ (1.2)* (speedofSwipe-1.5)/(1.5-1)); 
		}
	
		sx=3.72f + temp;
		
		float remappedSx =(float) ((4.0+(0.2992021276595745)*( ((2 * sx *szgiven)/9.8) - 2.68)) * 9.8 /(2*szgiven));      
		// When szgiven is at most 5.6 the exponent falls back to -2, adding 2.5/6.25 = 0.4 to
		// remappedSx.
		sx=(float) (Math.pow(2.5,(-((szgiven-5.6>0.0)?(szgiven-5.6):2.0))) *2.5 + remappedSx);
		
		if (sx<sxmin) {
			sx=sxmin;
		}
		if (sx>sxmax) {
			sx=sxmax;
		}
					
		float minheightindexSX=0;
    	// SX is scaled against the SZ height, not the group height, so sxmax fills exactly to the
    	// SZ bar top.
    	heightindexSX=minheightindexSX+ ((sx-sxmin)/(sxmax-sxmin)) * heightindexSZ;
    	
    	if (heightindexSX>heightindexSZ)
    	{
    		heightindexSX=heightindexSZ;
    	}
	}
	
	/**
	 * Same proportional mapping as SX, using sxRequired from calculateSXcorrespondingtoSZ.
	 */
	public void setSXRequiredHeightIndex()
	{
        float minheightindexSXRequired=0;
    	heightindexSXRequired=minheightindexSXRequired + ((sxRequired-sxmin)/(sxmax-sxmin)) * heightindexSZ;
    	
    	if (heightindexSXRequired>heightindexSZ)
    	{
    		heightindexSXRequired=heightindexSZ;
    	}
		
	}
	
	public void setAdjustSxFactor(int adjustsx)
	{
		this.adjustSxFactor=adjustsx;
	}
	
	public void resetIndexes()
	{
		heightindexSX=0.0f;
		heightindexSXRequired=0.0f;
		heightindexSZ=0.0f;
		lastdrawcall=false;
		// Uses integer division. adjustSxFactor values 1 to 5 give 0.1, 6 to 10 give 0.05, and so
		// on. Factors -8 to -4 make the denominator 0.
		threshold=0.1f/(1+((adjustSxFactor-1)/5));
	}
	
	public void setPowerRectSZSize()
	{
		powerRect.set(blinkSpace,powerbarVG.getHeight()-heightindexSZ,
		 		 powerbarVG.getWidth()-blinkSpace,powerbarVG.getHeight());
		
	}
	
	public void setPowerRectSXSize()
	{
		
		// The extra 2 dp drop at full height keeps the fill under the white outline stroke.
		if(heightindexSX>=heightindexSZ)
		{
			powerRect.set(2f*scale+blinkSpace,powerbarVG.getHeight()-heightindexSX+(2f*scale),
					 		 powerbarVG.getWidth()-(2f*scale)-blinkSpace,powerbarVG.getHeight()-(2f*scale));
		}
		
		else
		{
	 		powerRect.set(2f*scale+blinkSpace,powerbarVG.getHeight()-heightindexSX,
	 		 		 powerbarVG.getWidth()-(2f*scale)-blinkSpace,powerbarVG.getHeight()-(2f*scale));

		}
	}
	
	public void setPowerRectSXRequiredSize()
	{
		
		// Not called by onDraw here; insets 1.5 dp instead of 2 dp.
		powerRect.set(1.5f*scale+blinkSpace,powerbarVG.getHeight()-heightindexSXRequired,
 		 		 powerbarVG.getWidth()-(1.5f*scale)-blinkSpace,powerbarVG.getHeight());	
		
	}
    
	@Override
	public void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		// szgiven starts at 0, so before any swipe only the red filled bar below is drawn.
		if(szgiven > 5.5)
		{
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2*scale);
			setPowerRectSZSize();
			canvas.drawRect(powerRect, paint);
			// Reset clears stroke style and width so the next fill starts from defaults.
			paint.reset();
					
			paint.setARGB(255, 235, 147, 63);
			paint.setStyle(Paint.Style.FILL);
				setPowerRectSXSize();
			canvas.drawRect(powerRect, paint);
			paint.reset();
			
			Point point1_draw=new Point(), point2_draw=new Point(), 
			point3_draw=new Point(),  point4_draw=new Point(),point5_draw=new Point(),point6_draw=new Point();
    							
			// Each marker is a triangle pointing inward from a group edge to the bar edge at the
			// required height, 10 dp tall.
			point1_draw.x=(int) blinkSpace;
			point1_draw.y=(int) (powerbarVG.getHeight()-(heightindexSXRequired));
			point2_draw.x=0;
			point2_draw.y=(int) (powerbarVG.getHeight()-(heightindexSXRequired)-5*scale);
			point3_draw.x=0 ;
			point3_draw.y=(int) (powerbarVG.getHeight()-(heightindexSXRequired)+5*scale);
			point4_draw.x=(int) (powerbarVG.getWidth() - blinkSpace);
   			point4_draw.y=(int) (powerbarVG.getHeight()-(heightindexSXRequired));
    				
   			point5_draw.x=powerbarVG.getWidth();
   			point5_draw.y=(int) (powerbarVG.getHeight()-(heightindexSXRequired)-5*scale);
   			
			point6_draw.x=powerbarVG.getWidth();
   			point6_draw.y=(int) (powerbarVG.getHeight()-(heightindexSXRequired)+5*scale);
   			
   			 
			// Inside the open interval (sxRequired - threshold, sxRequired + threshold) the
			// markers pulse; with threshold 0.1 and sxRequired 4.0, sx 3.95 is green and 4.1 is
			// red.
			if (((sxRequired-sx)>(-1*threshold)) && ((sxRequired-sx)<(threshold))) {
				
					int alphaVal = (int) (255*anim.getNextValue());
					
					drawTriangle(canvas, point1_draw, point2_draw, point3_draw, paint,alphaVal, Color.GREEN);
				
           			drawTriangle(canvas, point4_draw, point6_draw, point5_draw, paint,alphaVal, Color.GREEN);
           				
           		// Requests another frame so the alpha animation keeps advancing while SX stays in
           		// range.
           		invalidate();
				
			}
			
    		else {
    			
    			drawTriangle(canvas, point1_draw, point2_draw, point3_draw, paint,255, Color.RED);
    				
	   			drawTriangle(canvas, point4_draw, point6_draw, point5_draw, paint,255, Color.RED);
	   			
	   			drawLine(canvas, point1_draw, point4_draw, paint, 255,Color.RED);
	   			
			}   			
   		}	
   			
   		else
    	{	
    		paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.FILL);
			setPowerRectSZSize();
			canvas.drawRect(powerRect, paint);
			paint.reset();
    	}
	}
	
	/**
	 * Sets paint state without resetting it, unlike drawTriangle.
	 */
	public void drawLine(Canvas canvas, Point point1_draw, Point point2_draw, Paint paint, int alphaval, int color)
	{
		paint.setStrokeWidth(2*scale);
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setAlpha(alphaval);
	
		canvas.drawLine(point1_draw.x, point1_draw.y,point2_draw.x, point2_draw.y, paint);
	}
	
	/**
	 * Fills and strokes the closed three-point path; mPaint is reset afterwards so callers get a
	 * clean Paint.
	 */
	public void drawTriangle(Canvas canvas, Point point1_draw, Point point2_draw, Point point3_draw, Paint mPaint,int alphaval, int color)
	{
							
			Path path = new Path();
		     path.setFillType(Path.FillType.EVEN_ODD);
		     path.moveTo(point1_draw.x,point1_draw.y);
		     path.lineTo(point2_draw.x, point2_draw.y);
		     path.lineTo(point3_draw.x,point3_draw.y);
		     path.lineTo(point1_draw.x,point1_draw.y);
		     path.close();
			
		      mPaint.setStrokeWidth(2*scale);
				mPaint.setColor(color);
				mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				mPaint.setAntiAlias(true);
				mPaint.setAlpha(alphaval);
					
				canvas.drawPath(path, mPaint);
				mPaint.reset();
		
	}
	
}
