/*
 * Shows a static information screen whose layout and title resource ids come from the "layout" and
 * "title" intent extras. For the tips layout it colours example words in the tips text: each whole
 * word gets the theme colour, and the letters that differ get red. Large screens may rotate
 * freely, and older API levels show an extra shading view.
 */
package com.drabetia.dictionary.english;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class GeneralInfo extends ActivityClass 
{		
	@Override public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{

		// Set before the base onCreate so that it already applies there.
		slide=true;
		super.onCreate(savedInstanceState);				
		
		if (isLarge)
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		
		
		
		Bundle extras=getIntent().getExtras();
		// The caller must pass a layout id; getInt gives 0 if the extra is missing.
		int layout=extras.getInt("layout");
		setContentView(layout);

		setActionBar();
		ActionBar actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);                
        actionBar.setHomeButtonEnabled(true);

		setTitle(extras.getInt("title"));		
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			findViewById(R.id.shading).setVisibility(View.VISIBLE);
		
		if (layout==R.layout.tips)
		{
			TextView tv=(TextView)findViewById(R.id.details);
			SharedClass.resizeTextView(tv, this);
			String str=getString(R.string.tips_details);
			
			SpannableString WordtoSpan = new SpannableString(str);
			
			// The tips string must contain each of these words, because indexOf returns -1
			// otherwise and setSpan rejects negative bounds. Only the first match of each word is
			// coloured.
			WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color3)),str.indexOf("happ%s"),str.indexOf("happ%s")+"happ%s".length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color3)),str.indexOf("happens"),str.indexOf("happens")+"happens".length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Added after the theme span over the same word, so these red letters show on top:
			// characters 4 to 5 of "happens", i.e. "en".
			WordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), str.indexOf("happens")+4,str.indexOf("happens")+6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color3)),str.indexOf("happiness"),str.indexOf("happiness")+"happiness".length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Turns characters 4 to 7 of "happiness" red, i.e. "ines".
			WordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), str.indexOf("happiness")+4,str.indexOf("happiness")+8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color3)),str.indexOf("h_ll"),str.indexOf("h_ll")+"h_ll".length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color3)),str.indexOf("hall"),str.indexOf("hall")+"hall".length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Turns only the second letter red, the "a" of "hall"; the same is done for the "e" of
			// "hell" below.
			WordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), str.indexOf("hall")+1,str.indexOf("hall")+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color3)),str.indexOf("hell"),str.indexOf("hell")+"hell".length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			WordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), str.indexOf("hell")+1,str.indexOf("hell")+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			
			for (int i=0;i<str.length();i++)
			{
				char c=str.charAt(i);
							
				// Every "_" and "%" anywhere in the text is also shown in red.
				if (c=='_'||c=='%')
					WordtoSpan.setSpan(new ForegroundColorSpan(Color.RED),i,i+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			
			tv.setText(WordtoSpan);
			
		}
		
		// Runs for every layout, so the layout must contain R.id.details.
		SharedClass.resizeTextView((TextView)findViewById(R.id.details), this);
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
}
