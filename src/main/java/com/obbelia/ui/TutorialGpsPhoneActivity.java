/*
 * Runs a tap-through tutorial. One RelativeLayout target per step sits over view_containner, and
 * its background drawable changes with each step, while screen_count holds the current step.
 * onCreate marks "TutorialShown" in "STAKSharedPreferences" as soon as the screen opens, sizes the
 * first target and the close bar from the display size, and makes this activity the click listener
 * for all ten targets. onClick advances one step when the tapped target belongs to the current
 * step. onBackPressed steps back, restoring the earlier background and visible target, and
 * finishes at step 0. Any touch on the close bar ends the activity.
 */
package com.obbelia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.obbelia.R;

public class TutorialGpsPhoneActivity extends Activity implements View.OnClickListener 
{
	private float mLastX;
	private String mName = "TutorialActivity";
	/**
	 * Tap targets, one per step; riletive_earn7 to riletive_earn9 are only ever hidden in this
	 * class.
	 */
	RelativeLayout riletive_earn0,riletive_earn1,riletive_earn2,riletive_earn3,riletive_earn4,riletive_earn5,riletive_earn6,riletive_earn7,riletive_earn8,riletive_earn9,view_containner;
	
	/**
	 * Current step: clicks move it 0 → 1 → 2 → 3, and the earn4 and earn5 cases move it 4 → 5 → 6;
	 * onBackPressed lowers it by one from any value 1 to 7 and finishes at 0.
	 */
	int screen_count=0;
	int device_height=0;
	int devicewidth=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gps_phone_tutorial);
		// Marked as shown as soon as the tutorial opens, before the user completes or closes it;
		// apply writes asynchronously.
		SharedPreferences settings = getSharedPreferences("STAKSharedPreferences", Context.MODE_PRIVATE);
		settings.edit().putBoolean("TutorialShown", true).apply();

		view_containner=(RelativeLayout)findViewById(R.id.view_containner);
		view_containner.setBackgroundResource(R.drawable.t_gps_and_phone_screen0);
		riletive_earn0=(RelativeLayout)findViewById(R.id.riletive_earn0);
		riletive_earn1=(RelativeLayout)findViewById(R.id.riletive_earn1);
		riletive_earn2=(RelativeLayout)findViewById(R.id.riletive_earn2);
		riletive_earn3=(RelativeLayout)findViewById(R.id.riletive_earn3);
		riletive_earn4=(RelativeLayout)findViewById(R.id.riletive_earn4);
		riletive_earn5=(RelativeLayout)findViewById(R.id.riletive_earn5);
		riletive_earn6=(RelativeLayout)findViewById(R.id.riletive_earn6);
		riletive_earn7=(RelativeLayout)findViewById(R.id.riletive_earn7);
		riletive_earn8=(RelativeLayout)findViewById(R.id.riletive_earn8);
		riletive_earn9=(RelativeLayout)findViewById(R.id.riletive_earn9);
		// Pixel sizes read once here; every margin and size in onClick comes from these with
		// integer division.
		Display display =  getWindowManager().getDefaultDisplay();
		device_height =  display.getHeight(); 
		devicewidth =display.getWidth(); 
 		 LayoutParams relativeParams = (LayoutParams)riletive_earn0.getLayoutParams();
 		 // E.g. on 720x1280: bottom margin 1280/60 = 21 and a 120 x 120 square.
 		 relativeParams.setMargins(0, 0, 0, device_height/60);
 		 relativeParams.height=devicewidth/6;
 		 relativeParams.width=devicewidth/6;
 		 Log.e("back_press", "Parent ID  >>  Earn t_gps_and_phone_screen1 margin  "+device_height/4+"  "+device_height/60);
 		 riletive_earn0.setLayoutParams(relativeParams);

		// Only riletive_earn0 starts visible, so step 0 has a single tap target.
		riletive_earn1.setVisibility(View.INVISIBLE);
		riletive_earn2.setVisibility(View.INVISIBLE);
		riletive_earn3.setVisibility(View.INVISIBLE);
		riletive_earn4.setVisibility(View.INVISIBLE);
		riletive_earn5.setVisibility(View.INVISIBLE);
		riletive_earn6.setVisibility(View.INVISIBLE);
		riletive_earn7.setVisibility(View.INVISIBLE);
		riletive_earn8.setVisibility(View.INVISIBLE);
		riletive_earn9.setVisibility(View.INVISIBLE);
		// All ten targets share this activity as listener; onClick tells them apart by view id.
		riletive_earn0.setOnClickListener(this);
		riletive_earn1.setOnClickListener(this);
		riletive_earn2.setOnClickListener(this);
		riletive_earn3.setOnClickListener(this);
		riletive_earn4.setOnClickListener(this);
		riletive_earn5.setOnClickListener(this);
		riletive_earn6.setOnClickListener(this);
		riletive_earn7.setOnClickListener(this);
		riletive_earn8.setOnClickListener(this);
		riletive_earn9.setOnClickListener(this);
		 RelativeLayout closeBar=(RelativeLayout)findViewById(R.id.textViewCloseTutorial);
 		 LayoutParams closeBarParams = (LayoutParams)closeBar.getLayoutParams();
 		 // On 720x1280: top margin 1280/65 = 19, height 1280/18 = 71, width 360.
 		 closeBarParams.setMargins(0, device_height/65, 0, 0);
 		 closeBarParams.height=device_height/18;
 		 closeBarParams.width=devicewidth/2;
 		 closeBar.setLayoutParams(closeBarParams);
  		// Finishes on the first touch event of any kind, ACTION_DOWN included, and consumes it, so
  		// the close bar never receives a click.
  		closeBar.setOnTouchListener(new View.OnTouchListener() {
  			
  			@Override
  			public boolean onTouch(View v, MotionEvent event) 
  			{
  				
 				
  				finish();
  				return true;
  			
  			}
  		});
 		 
	}
	@Override
	public void onClick(View v) 
	{
		// Each case acts only when screen_count equals the step its target belongs to; taps on a
		// target from another step, and ids with no case, do nothing.
		switch (v.getId()) 
		{
		case R.id.riletive_earn0:         

			if(screen_count==0)
			{
				Log.e("back_press", "Parent ID  >>  Earn t_gps_and_phone_screen1 ");

     	 		 // Step 0 → 1: riletive_earn1 is raised by a quarter of the height (320 px on a
     	 		 // 1280-pixel screen) and becomes the only visible target.
     	 		 LayoutParams relativeParams = (LayoutParams)riletive_earn1.getLayoutParams();
     	 		 relativeParams.setMargins(0, 0, 0, device_height/4);
         		 Log.e("back_press", "Parent ID  >>  Earn t_gps_and_phone_screen1 margin  "+device_height/4);
     	 		 riletive_earn1.setLayoutParams(relativeParams);
     	 		 screen_count=1;
     	 		 view_containner.setBackgroundResource(R.drawable.t_gps_and_phone_screen1);
     	 		riletive_earn0.setVisibility(View.INVISIBLE);
     	 		riletive_earn1.setVisibility(View.VISIBLE);
     	 	 	 riletive_earn2.setVisibility(View.INVISIBLE);
     	 	 	 riletive_earn3.setVisibility(View.INVISIBLE);
     	 	 	 riletive_earn4.setVisibility(View.INVISIBLE);
                 
			}
 	       
          break;	
		case R.id.riletive_earn1:         

			if(screen_count==1)
			{
	     	 		 LayoutParams relativeParams = (LayoutParams)riletive_earn2.getLayoutParams();
	     	 		 // Step 1 → 2 shows two targets side by side; on 720x1280 riletive_earn2 sits
	     	 		 // at left 240 + 45 = 285, top 640 - 28 = 612, 72 px square.
	     	 		 relativeParams.setMargins(devicewidth/3+devicewidth/16, device_height/2-28, 0, 0);
	     	 		 Log.e("back_press", "Parent ID  >>  Earn t_gps_and_phone_screen1 margin  "+device_height/2+"  "+device_height/60);
	     	 		 relativeParams.height=devicewidth/10;
	     	 		 relativeParams.width=devicewidth/10;
	     	 		 riletive_earn2.setLayoutParams(relativeParams);
	     	 		 
	     	 	      LayoutParams earn3Params = (LayoutParams)riletive_earn3.getLayoutParams();
		     	 	 // Same top and size as riletive_earn2 but further right: left 240 + 144 = 384
		     	 	 // on a 720-pixel-wide screen.
		     	 	 earn3Params.setMargins(devicewidth/3+devicewidth/5, device_height/2-28, 0, 0);
		     	 	 earn3Params.height=devicewidth/10;
		     	 	 earn3Params.width=devicewidth/10;
		     	 	 Log.e("back_press", "Parent ID  >>  Earn t_gps_and_phone_screen1 margin  "+device_height/2+"  "+device_height/60);
		     	 	 riletive_earn3.setLayoutParams(earn3Params);
		     	 	 
		     	 	 Log.e("back_press", "Parent ID  >>  t_gps_and_phone_screen2 ");
     	 		 screen_count=2;
     	 		 view_containner.setBackgroundResource(R.drawable.t_gps_and_phone_screen2);
   	 	             riletive_earn0.setVisibility(View.INVISIBLE);
 	     	 	     riletive_earn1.setVisibility(View.INVISIBLE);
 	     	 	 	 riletive_earn2.setVisibility(View.VISIBLE);
 	     	 	 	 riletive_earn3.setVisibility(View.VISIBLE);
 	     	 	 	 riletive_earn4.setVisibility(View.INVISIBLE);
	     	 	 	 
	     	 	 	 
			}
	       
        break;
		case R.id.riletive_earn2:         
			// Step 2 branches: riletive_earn2 and riletive_earn3 both lead to step 3 but set
			// different backgrounds, and neither makes a target visible, so at step 3 only back or
			// the close bar respond.
			if(screen_count==2)
			{
				Log.e("back_press", "Parent ID  >>  t_earn_screen3 ");
     	 		screen_count=3;
     	 		view_containner.setBackgroundResource(R.drawable.t_gps_and_phone_screen4);
     	 		 riletive_earn0.setVisibility(View.INVISIBLE);
 	     	 	 riletive_earn1.setVisibility(View.INVISIBLE);
 	     	 	 riletive_earn2.setVisibility(View.INVISIBLE);
 	     	 	 riletive_earn3.setVisibility(View.INVISIBLE);
			}
        break;
		case R.id.riletive_earn3:         
			if(screen_count==2)
			{
				Log.e("back_press", "Parent ID  >>  t_earn_screen 4 facbook ");
     	 		screen_count=3;
     	 		view_containner.setBackgroundResource(R.drawable.t_gps_and_phone_screen5);
     	 		riletive_earn0.setVisibility(View.INVISIBLE);
 	     	 	 riletive_earn1.setVisibility(View.INVISIBLE);
 	     	 	 riletive_earn2.setVisibility(View.INVISIBLE);
 	     	 	 riletive_earn3.setVisibility(View.INVISIBLE);
			}
        break;
		case R.id.riletive_earn4:         

			if(screen_count==4)
			{
	     	 		 LayoutParams earn5Params = (LayoutParams)riletive_earn5.getLayoutParams();
	     	 		 // Step 4 → 5 on 720x1280: bottom margin 1280/4 - 1280/9 = 320 - 142 = 178.
	     	 		 earn5Params.setMargins(0, 0, 0, device_height/4-(device_height/9));
	     	 		 Log.e("back_press", "Parent ID  >>  Earn t_gps_and_phone_screen1 margin  "+device_height/2+"  "+device_height/60);
	     	 		 riletive_earn5.setLayoutParams(earn5Params);
	     	 		screen_count=5;
	     	 		view_containner.setBackgroundResource(R.drawable.t_redeem_screen5);
	     	 	    riletive_earn0.setVisibility(View.INVISIBLE);
   	     	 	    riletive_earn1.setVisibility(View.INVISIBLE);
     	     	 	riletive_earn2.setVisibility(View.INVISIBLE);
     	     	 	riletive_earn3.setVisibility(View.INVISIBLE);
     	     	 	riletive_earn4.setVisibility(View.INVISIBLE);
     	     	 	riletive_earn5.setVisibility(View.VISIBLE);
			}
	       
        break;
		case R.id.riletive_earn5:		Log.e("back_press", "Parent ID  >>  t_earn_screen 5 ");
		      if(screen_count==5)
			{
	     	 		 LayoutParams earn6Params = (LayoutParams)riletive_earn6.getLayoutParams();
	     	 		 // Step 5 → 6 on a 1280-pixel screen: bottom margin 320 - 1280/12 = 320 - 106
	     	 		 // = 214.
	     	 		 earn6Params.setMargins(0, 0, 0, device_height/4-(device_height/12));
	     	 		 Log.e("back_press", "Parent ID  >>  Earn t_gps_and_phone_screen1 margin  "+device_height/2+"  "+device_height/60);
	     	 		 riletive_earn6.setLayoutParams(earn6Params);
	     	 		 Log.e("back_press", "Parent ID  >>  t_earn_screen 5 ");
	     	 		screen_count=6;
	     	 		view_containner.setBackgroundResource(R.drawable.t_redeem_screen6);
	     	 		 riletive_earn0.setVisibility(View.INVISIBLE);
     	     	 	 riletive_earn1.setVisibility(View.INVISIBLE);
     	     	 	 riletive_earn2.setVisibility(View.INVISIBLE);
     	     	 	 riletive_earn3.setVisibility(View.INVISIBLE);
     	     	 	 riletive_earn4.setVisibility(View.INVISIBLE);
     	     	 	 riletive_earn5.setVisibility(View.INVISIBLE);
     	     	 	 riletive_earn6.setVisibility(View.VISIBLE);
			}    
        break;

		case R.id.riletive_earn6:      Log.e("back_press", "Parent ID  >>  t_earn_screen 6 "+screen_count);   
		// Tapping the step-6 target ends the tutorial.
		if(screen_count==6)
			{
                 finish();
			}
        break;
		default:
         break;
		}

	}
	 @Override
	 public void onBackPressed() 
	 {
            	 	// Back undoes one step instead of leaving; only step 0 finishes the activity.
            	 	if(screen_count==0)
            	 		{
            	 			 finish();
         	 		}
            	 	else  if(screen_count==1)
                    {
                    	screen_count=0;
     	 				view_containner.setBackgroundResource(R.drawable.t_gps_and_phone_screen0);
     	 				riletive_earn0.setVisibility(View.VISIBLE);
     	 			 	riletive_earn1.setVisibility(View.INVISIBLE);
     	 				riletive_earn2.setVisibility(View.INVISIBLE);
     	 				riletive_earn3.setVisibility(View.INVISIBLE);
     	 				riletive_earn4.setVisibility(View.INVISIBLE);
     	 				riletive_earn5.setVisibility(View.INVISIBLE);
     	 				riletive_earn6.setVisibility(View.INVISIBLE);
                    }
            	 	else  if(screen_count==2)
                 {
                 	screen_count=1;
  	 				view_containner.setBackgroundResource(R.drawable.t_gps_and_phone_screen1);
  	 				riletive_earn0.setVisibility(View.INVISIBLE);
  	 			 	riletive_earn1.setVisibility(View.VISIBLE);
  	 				riletive_earn2.setVisibility(View.INVISIBLE);
  	 				riletive_earn3.setVisibility(View.INVISIBLE);
  	 				riletive_earn4.setVisibility(View.INVISIBLE);
  	 				riletive_earn5.setVisibility(View.INVISIBLE);
  	 				riletive_earn6.setVisibility(View.INVISIBLE);
                 }
            	 	else if(screen_count==3)
                    {
                    	// Whichever of the two step-2 targets led to step 3, back returns to step
                    	// 2 with both of them visible again.
                    	screen_count=2;
     	 				view_containner.setBackgroundResource(R.drawable.t_gps_and_phone_screen2);
     	 				 riletive_earn0.setVisibility(View.INVISIBLE);
     	 				 riletive_earn1.setVisibility(View.INVISIBLE);
     	 				 riletive_earn2.setVisibility(View.VISIBLE);
     	 				 riletive_earn3.setVisibility(View.VISIBLE);
             	 		 
                    }
            	 	else if(screen_count==4)
                    {
                    	// Going back from 4 shows t_redeem_screen3 with riletive_earn3 as the
                    	// visible target.
                    	screen_count=3;
     	 				view_containner.setBackgroundResource(R.drawable.t_redeem_screen3);
     	 				 riletive_earn0.setVisibility(View.INVISIBLE);
     	 				 riletive_earn1.setVisibility(View.INVISIBLE);
     	 				 riletive_earn2.setVisibility(View.INVISIBLE);
     	 				 riletive_earn3.setVisibility(View.VISIBLE);
     	 				 riletive_earn4.setVisibility(View.INVISIBLE);
     	 				 riletive_earn5.setVisibility(View.INVISIBLE);
     	 				riletive_earn6.setVisibility(View.INVISIBLE);
     	 				riletive_earn7.setVisibility(View.INVISIBLE);
                    }
            	 	else if(screen_count==5)
                    {
                    	screen_count=4;
     	 				view_containner.setBackgroundResource(R.drawable.t_redeem_screen4);
                    	 riletive_earn0.setVisibility(View.INVISIBLE);
    	 				 riletive_earn1.setVisibility(View.INVISIBLE);
    	 				 riletive_earn2.setVisibility(View.INVISIBLE);
    	 				 riletive_earn3.setVisibility(View.INVISIBLE);
    	 				 riletive_earn4.setVisibility(View.VISIBLE);
    	 				riletive_earn5.setVisibility(View.INVISIBLE);
    	 				riletive_earn6.setVisibility(View.INVISIBLE);
    	 				riletive_earn7.setVisibility(View.INVISIBLE);
                    }
            	 	else if(screen_count==6)
                    {
                    	screen_count=5;
     	 				view_containner.setBackgroundResource(R.drawable.t_redeem_screen5);
                    	 riletive_earn0.setVisibility(View.INVISIBLE);
    	 				 riletive_earn1.setVisibility(View.INVISIBLE);
    	 				 riletive_earn2.setVisibility(View.INVISIBLE);
    	 				 riletive_earn3.setVisibility(View.INVISIBLE);
    	 				 riletive_earn4.setVisibility(View.INVISIBLE);
    	 				 riletive_earn5.setVisibility(View.VISIBLE);
    	 				riletive_earn6.setVisibility(View.INVISIBLE);
    	 				riletive_earn7.setVisibility(View.INVISIBLE);
    	 				riletive_earn9.setVisibility(View.INVISIBLE);
                    }
            	 	else if(screen_count==7)
                    {
                    	// From 7, back restores step 6 with riletive_earn6 as the only visible
                    	// target.
                    	screen_count=6;
     	 				view_containner.setBackgroundResource(R.drawable.t_redeem_screen6);
                    	 riletive_earn0.setVisibility(View.INVISIBLE);
	 				 riletive_earn1.setVisibility(View.INVISIBLE);
	 				 riletive_earn2.setVisibility(View.INVISIBLE);
	 				 riletive_earn3.setVisibility(View.INVISIBLE);
	 				 riletive_earn4.setVisibility(View.INVISIBLE);
	 				 riletive_earn5.setVisibility(View.INVISIBLE);
	 				riletive_earn6.setVisibility(View.VISIBLE);
	 				riletive_earn7.setVisibility(View.INVISIBLE);
	 				riletive_earn8.setVisibility(View.INVISIBLE);
	 				riletive_earn9.setVisibility(View.INVISIBLE);
                    }
	 }

}
