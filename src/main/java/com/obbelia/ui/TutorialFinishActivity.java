/*
 * Shows a swipeable tutorial in a ViewFlipper unless the "finishscreen" preference already holds
 * "Y", in which case it starts MainActivity or SignupActivity at once, depending on
 * Obbelia.nextscreen_name, and finishes. Tapping the close bar calls storedata, which writes "Y",
 * starts the same next screen and finishes, so later launches skip the tutorial. A leftward swipe
 * in onTouchEvent or a tap on the account view moves to the next page. Both paths record the page
 * index in screen_pos and hide the watch-video text. onCreate must fill device_height and
 * devicewidth before the listeners use them.
 */
package com.obbelia.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.obbelia.R;

public class TutorialFinishActivity extends Activity {

	
	/**
	 * X position of the last ACTION_DOWN seen by onTouchEvent; the ACTION_UP position is compared
	 * with it to detect a leftward swipe.
	 */
	private float mLastX;
	
	private ViewFlipper mViewFlipper;
	private String mName = "TutorialActivity";
	 RelativeLayout closeBar;
	 /**
	  * Static, so it is shared by every instance; the swipe and the account-view tap both set it
	  * to the page index shown just before advancing.
	  */
	 public static int screen_pos=0;
	 /**
	  * After onCreate this holds the trimmed "finishscreen" preference; getdata yields an empty
	  * string for a missing key, which gets the same layout as "N".
	  */
	 String first_app="N";
	 RelativeLayout accounttpageTutorial;
	 
	 
	 /**
	  * Screen size in pixels, read in onCreate before any listener is attached; all sizing below
	  * uses integer division of these.
	  */
	 int device_height=0;
	 int devicewidth=0;

	 
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        
	        

			
	        first_app=getdata("finishscreen");
	        if(first_app!=null)
			{
	        	first_app=first_app.trim();
				if(!first_app.equalsIgnoreCase(""))
				{
					// A stored "Y" means the close bar was tapped before; the activity finishes
					// even when nextscreen_name matches neither MAIN nor SIGNUP.
					if(first_app.equalsIgnoreCase("Y"))
					{
						if(Obbelia.nextscreen_name.equalsIgnoreCase("MAIN"))
				        {
				        	Intent menuIntent=new Intent(TutorialFinishActivity.this,MainActivity.class);
				    		menuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    		startActivity(menuIntent);
				        }
				        else if(Obbelia.nextscreen_name.equalsIgnoreCase("SIGNUP"))
				        {
				        	Intent menuIntent=new Intent(TutorialFinishActivity.this,SignupActivity.class);
				    		menuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    		startActivity(menuIntent);
				        }
						finish();
					}
					else if(first_app.equalsIgnoreCase("N"))
					setContentView(R.layout.activity_finish_tutorial);
				}
				else
				{
					setContentView(R.layout.activity_finish_tutorial);
				}
			}
			else
			{
				setContentView(R.layout.activity_finish_tutorial);
			}
		       if(first_app!=null && first_app.equalsIgnoreCase("Y"))
		       {
		    	   // Tutorial already finished; the next screen was started above.
		       }
		       else
		       {

		   		Display display = getWindowManager().getDefaultDisplay();
		   		device_height = display.getHeight(); 
		   		devicewidth=display.getWidth();
		   		
			mViewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
		    closeBar=(RelativeLayout)findViewById(R.id.textViewCloseTutorial);
		    accounttpageTutorial=(RelativeLayout)findViewById(R.id.accounttpageTutorial);
		    accounttpageTutorial.setVisibility(View.INVISIBLE);

 		   LayoutParams accountPageParams = (LayoutParams)accounttpageTutorial.getLayoutParams();
 	 	   // A square one sixth of the width; e.g. 720x1280 gives 120 px sides, a top margin of
 	 	   // 1280/40 = 32 and a bottom margin of 720 - 120 = 600.
 	 	   accountPageParams.height=(devicewidth/6);
 	 	   accountPageParams.width=(devicewidth/6);
 	 	   accountPageParams.setMargins(0, device_height/40, 0,devicewidth-(devicewidth/6));
 		   accounttpageTutorial.setLayoutParams(accountPageParams);
		   
		    closeBar.setOnClickListener(new View.OnClickListener()
	    	{
	    		@Override
				public void onClick(View v) 
	    		{
	    			// storedata both saves the flag and leaves the screen, so nothing else is
	    			// needed here.
	    			storedata("finishscreen","Y");
	    			
	    			
	    		}
	    	});
		    final TextView tv = (TextView)this.findViewById(R.id.textViewWatchVideo);
	  		// Returning true consumes the touch; the toast shows once, when the finger lifts.
	  		tv.setOnTouchListener(new View.OnTouchListener() {
	  			
	  			@Override
	  			public boolean onTouch(View v, MotionEvent event) {
	  				if (event.getAction() == MotionEvent.ACTION_UP)
	  				Toast.makeText(TutorialFinishActivity.this, "Video not available", Toast.LENGTH_SHORT).show();
	  				return true;
	  			
	  			}
	  		});
		    accounttpageTutorial.setOnClickListener(new View.OnClickListener() 
		    {
				
				@Override
				public void onClick(View v) 
				{
					screen_pos=mViewFlipper.getDisplayedChild();
					
					Log.e("Facebooklog"," mFacebookLogin onPostExecute   0 "+screen_pos);

  				   // On page index 2 the account view is hidden again and the close bar is
  				   // enlarged, e.g. on 720x1280 to 360 x 85 px with bottom margin 1280/6 = 213 and
  				   // right margin 10.
  				   if(mViewFlipper.getDisplayedChild()==2)
					{
					   accounttpageTutorial.setVisibility(View.INVISIBLE);
		 		        LayoutParams closeBarParams = (LayoutParams)closeBar.getLayoutParams();
		 		        closeBarParams.setMargins(0, 0, 10, device_height/6);
		 		        closeBarParams.height=device_height/15;
		 		        closeBarParams.width=devicewidth/2;
		 		        closeBar.setLayoutParams(closeBarParams);
					}
		    	    	final TextView tv = (TextView)findViewById(R.id.textViewWatchVideo);
		    	    	tv.setVisibility(View.INVISIBLE);

		    		 mViewFlipper.showNext();
				}
			});
		       }
			}


		

			@Override
			public boolean onTouchEvent(MotionEvent touchevent)
			{
				switch (touchevent.getAction())
				{
					// remember where the touch started
					case MotionEvent.ACTION_DOWN:
					{
						mLastX = touchevent.getX();
						
						Log.i(mName, "Touch event down: " + String.valueOf(mLastX));
						
						break;
					}
					case MotionEvent.ACTION_UP:
					{
						final float currentX = touchevent.getX();
						
						Log.i(mName, "Touch event up: " + String.valueOf(mLastX) + ", " + String.valueOf(currentX));
						
						// A swipe towards the left advances to the next page.
						
						if (mLastX > currentX)
						{
							
							screen_pos=mViewFlipper.getDisplayedChild();
							Log.e("Facebooklog"," mFacebookLogin onPostExecute   0 "+screen_pos);

							// Page 1 reveals the account view before moving on; on page 2 the
							// break leaves the switch, so a swipe never goes past that page. Any
							// leftward movement counts, even a single pixel.
							if(mViewFlipper.getDisplayedChild()==1)
							{
									accounttpageTutorial.setVisibility(View.VISIBLE);
							}
							else
							if (mViewFlipper.getDisplayedChild()==2)
							{
								break;
							}
							final TextView tv = (TextView)findViewById(R.id.textViewWatchVideo);
							tv.setVisibility(View.INVISIBLE);

							 mViewFlipper.showNext();
						}
						
						break;
					}
				}

				// the event is never consumed here
				return false;
			}
			 public void storedata(String store_key,String store_data)
		    {
			 
		    	// commit writes synchronously, so the flag is stored before the next activity
		    	// starts, and the next onCreate reads "Y".
		    	SharedPreferences mPrefs =getSharedPreferences("finishtutorial",0); 
		    	        SharedPreferences.Editor prefsEditor = mPrefs.edit();
		    	        prefsEditor.putString(store_key, store_data);
		    	        prefsEditor.commit();
		    	 // FLAG_ACTIVITY_CLEAR_TOP removes any activities above the target when the target
		    	 // is already in the task.
		    	 if(Obbelia.nextscreen_name.equalsIgnoreCase("MAIN"))
			        {
			        	Intent menuIntent=new Intent(TutorialFinishActivity.this,MainActivity.class);
			    		menuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    		startActivity(menuIntent);
			        }
			        else if(Obbelia.nextscreen_name.equalsIgnoreCase("SIGNUP"))
			        {
			        	Intent menuIntent=new Intent(TutorialFinishActivity.this,SignupActivity.class);
			    		menuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    		startActivity(menuIntent);
			        }
		    	        finish();
		    	 
		    }
		    public  String getdata(String data_key)
			{
				SharedPreferences mPrefs = getSharedPreferences("finishtutorial",0); 
				String json = mPrefs.getString(data_key, "");
				return json;
			}
			   
}
