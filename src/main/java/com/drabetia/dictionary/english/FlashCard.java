/*
 * Shows one word full-screen as a flash card that the user can resize with a seek bar or a
 * two-finger pinch. onCreate reads the word and flags from the intent, chooses an Explode or slide
 * transition, then waits for the first global layout to shrink the text from the largest allowed
 * size until it fits about 85% of the window. That layout callback also wires the seek bar and the
 * touch listener. Both of those and the fit loop write the shared current_size, and the seek bar
 * progress is always current_size minus min_font_size. Back navigation restores the orientation of
 * the caller on large screens.
 */
package com.drabetia.dictionary.english;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.transition.Explode;
import android.transition.Transition;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class FlashCard extends ActivityClass
{

	/**
	 * Set to 0 in onCreate and not read anywhere else in this class.
	 */
	int flag;
	String word;
	
	final int max_font_size_normal=320,min_font_size_normal=12;	
	final int max_font_size_large=960,min_font_size_large=36;
	
	/**
	 * Size limits in dip. onCreate swaps in the large pair on large screens, so current_size
	 * always lies in min_font_size..max_font_size.
	 */
	int max_font_size=max_font_size_normal,min_font_size=min_font_size_normal,current_size=min_font_size;
	
	SeekBar size_bar;
	
	// Touch points used for pinch zooming the text
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger distance in pixels at the last pinch step, so each move scales relative to the
	 * previous one.
	 */
	float oldDist=1f;
	
	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode=NONE;
	int last_orientation;
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) 
	{
		flash_card=true;
		Intent intent=getIntent();
		// Orientation of the caller, falling back to the current one when the extra is missing;
		// onBackPressed compares against it.
		last_orientation=intent.getIntExtra("orientation",getResources().getConfiguration().orientation);
		boolean shared=intent.getBooleanExtra("shared",false);
		
		// The Explode transitions need API 21 and a shared-element launch; every other case uses
		// the slide transition instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP&&shared&&!isLarge)
		{			
			Transition enter_transition=new Explode();
			enter_transition.setDuration(200);
			enter_transition.excludeTarget(android.R.id.statusBarBackground, true);
			enter_transition.excludeTarget(android.R.id.navigationBarBackground, true);
			getWindow().setEnterTransition(enter_transition);
			
			Transition exit_transition=new Explode();
			exit_transition.setDuration(200);
			exit_transition.excludeTarget(android.R.id.statusBarBackground, true);
			exit_transition.excludeTarget(android.R.id.navigationBarBackground, true);
			getWindow().setExitTransition(exit_transition);
		}
		else 
			slide=true;
		
		
		// flash_card and slide are assigned above this call, so the base onCreate already sees
		// them.
		super.onCreate(savedInstanceState);
	
		max_font_size=max_font_size_normal;	min_font_size=min_font_size_normal;		
		if (isLarge)
		{max_font_size=max_font_size_large;	min_font_size=min_font_size_large;		}
		
		setContentView(R.layout.flashcard);		
		setActionBar();
		getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(FlashCard.this, R.color.transparency));
		setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);                
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);				
		
		size_bar=(SeekBar)findViewById(R.id.size_bar);
		// The bar runs from 0 to max-min, e.g. 0..308 for the normal range 12..320 dip.
		size_bar.setMax(max_font_size-min_font_size);
		
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
			size_bar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		
		
		flag=0;
		
		word = getIntent().getStringExtra("word");
		((TextView)findViewById (R.id.word)) .setText(word);
		((TextView)findViewById (R.id.word)) .setTextSize(TypedValue.COMPLEX_UNIT_DIP,max_font_size);
		
		// Measuring needs real window sizes, which exist only after the first layout pass.
		final ViewTreeObserver vto = getWindow().getDecorView().getViewTreeObserver();		
		vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener()
		{							
			@SuppressWarnings("deprecation")
			@Override public void onGlobalLayout() 
			{													
				// Ensure you call it only once :
				getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
									
		        final TextView tv=(TextView)findViewById (R.id.word);
		        
		        
		        Rect rect = new Rect();
                Paint paint=tv.getPaint();
                paint.getTextBounds(tv.getText().toString(), 0, tv.getText().length(), rect);
                
                // Usable box in pixels: window size minus a margin on each side, times 0.85. For a
                // width of 1000 px and a 16 px margin this is (1000-32)*0.85 = 822.8.
                float max_width = (getWindow().getDecorView().getWidth()-2*getResources().getDimension(R.dimen.content_margin))*0.85f;
                float max_height = (getWindow().getDecorView().getHeight()-2*getResources().getDimension(R.dimen.content_margin))*0.85f;
                
                int text_width = rect.width();
				int text_height = rect.height();                        
                
				int first_max_line=(int)(max_height/text_height);
                int first_cur_line = (int)(text_width / max_width)+1;
		     
				     
		        // Step down from max_font_size to min_font_size until the text fits
		        for (int i=max_font_size;i>=min_font_size;i--)
		        {
		        	
		        	// setTextSize updates the TextView's own paint, so getTextBounds below
		        	// measures the text at size i.
		        	tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, i);
		        	
		        	paint.getTextBounds(tv.getText().toString(), 0, tv.getText().length(), rect);
		        	text_width = rect.width();
					text_height = rect.height();
					int max_line=(int)(max_height/text_height);
					                        
					if (text_height>max_height) max_line=1;
					int cur_line = (int)(text_width / max_width)+1;
					
					if (text_width<max_width) cur_line=1;					
					current_size=i;
					
					// Stops once the text is narrower than the box, or once the lines it would
					// wrap to fit vertically. For example, 1500 px of text gives cur_line =
					// 1500/822.8+1 = 2; with a height of 120 px and max_height 1502.8, max_line =
					// 12 > 2, so it stops. At min_font_size the loop ends anyway.
					if (!(text_width > max_width)||max_line>cur_line) 
					{
						 break;						
					}
							      
		        }
		       size_bar.setProgress(current_size-min_font_size);
		        
		       size_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override public void onStopTrackingTouch(SeekBar seekBar) 
					{	}
					
					@Override public void onStartTrackingTouch(SeekBar seekBar) 
					{	}
							
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
					{
						// Inverse of the progress mapping; progress 0 gives min_font_size.
						current_size=min_font_size+progress;					
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,current_size);
					}
				});
		       
		       
		       RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)findViewById(R.id.wrapper).getLayoutParams();   
		       // Makes the wrapper as tall as the scroll view, now that layout has given the
		       // scroll view a height.
		       lp.height = findViewById(R.id.scrollview).getHeight();
		       findViewById(R.id.wrapper).setLayoutParams(lp);
		       
		       
		       ((View) tv.getParent()).setOnTouchListener(new View.OnTouchListener() 
		        {	      	   
					public boolean onTouch(View v, MotionEvent event) 
					{							
						switch (event.getAction() & MotionEvent.ACTION_MASK) 
						{
						case MotionEvent.ACTION_DOWN:
							start.set(event.getX(), event.getY());
							mode = DRAG;
							break;
						// A second finger starts a pinch, but only when the two fingers are more
						// than 10 px apart, which avoids dividing by a near-zero distance later.
						case MotionEvent.ACTION_POINTER_DOWN:
							oldDist = spacing(event);
							Log.d("ec-dict", "oldDist=" + oldDist);
							if (oldDist > 10f) 
							{
								midPoint(mid, event);
								mode = ZOOM;
							}
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_POINTER_UP:
							mode = NONE;
							break;
						case MotionEvent.ACTION_MOVE:
							if (mode == ZOOM) 
							{							
								float newDist = spacing(event);
								if (newDist > 10f)
								{
									// Growth is damped and shrinking amplified. Going from 200 to
									// 220 px gives scale 0.1 and delta 1.03, so size 100 becomes
									// 103. Going to 180 px gives delta 0.88, so 100 becomes 88.
									// The int cast truncates the result.
									float scale = (newDist - oldDist) / oldDist;									
									float delta=1.0f; 
									
									if (scale>0) delta += 0.3f * scale;
									else delta+= 1.2f * scale;
									oldDist = newDist;
									
									current_size= (int)(current_size*delta);
									
									if (current_size>max_font_size)
									{
										current_size=max_font_size;
										tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, current_size);
									}
									else if (current_size<min_font_size)
									{
										current_size=min_font_size;
										tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, current_size);									
									}
									else
										tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, current_size);
									
									
									// Keeps the bar in step with the size; the bar's change
									// listener then applies the same size again.
									size_bar.setProgress(current_size-min_font_size);									
								}								
							}
							break;
						}												
						// Consumes every event, so the parent keeps getting the move and up events
						// of the gesture.
						return true;
					}        	   
        })	;
		       
		       
	        }	            
	    });				
		
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{		
		// Drops the seek bar reference before the base class is torn down.
		size_bar=null;		
		super.onDestroy();
	}
	
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item)
	 {
	     boolean retValue = true;
	     switch (item.getItemId()) {
	         case android.R.id.home:	        	 
	        		 onBackPressed();
	             break;	        
	          default:	        	  
	        	  retValue = super.onOptionsItemSelected(item);
	             break;

	     }
	     return retValue;
	 }


	/**
	 * Distance in pixels between pointers 0 and 1. The event must carry at least two pointers,
	 * which holds on pointer-down and on moves in ZOOM mode.
	 */
	private float spacing(MotionEvent event) 
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) 
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	@SuppressLint("NewApi")
	@Override
	 public void onBackPressed()
	 {				
		// On large screens, if the device was rotated while the card was shown, the caller's
		// orientation is requested again before leaving.
		if (isLarge&& last_orientation != getResources().getConfiguration().orientation)
			setRequestedOrientation(last_orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		
		super.onBackPressed();		
	 }
}
