/*
 * Runs a full-screen, page-by-page tutorial held in a ViewFlipper, with a "next" button and an
 * "account" button sized from the display's pixel dimensions. Each button's click handler stores
 * the index of the page being left in screen_pos, sets button visibility for that index, hides the
 * watch-video text, then calls showNext. The back key walks backward and restores the button and
 * close-bar state of the earlier page, finishing the activity on the first page. The close bar
 * finishes the activity through storedata.
 */
package com.obbelia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.obbelia.R;

public class TutorialWhat_is_StakActivity extends Activity{

	RelativeLayout nextpageTutorial,accounttpageTutorial;

	RelativeLayout closeBar;
 	private float mLastX;

 	private ViewFlipper mViewFlipper;
	private String mName = "TutorialActivity";
	/**
	 * Static, so it is shared by every instance of this activity; the click handlers set it to the
	 * page index before advancing.
	 */
	public static int screen_pos=0;
	String first_app="N";
	
	int device_height=0;
	int devicewidth=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for requestWindowFeature.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_what_is_stak_tutorial);
		

		// Raw pixel size of the display; every button size and margin below is a fraction of these
		// two values.
		Display display = getWindowManager().getDefaultDisplay(); 

		device_height = display.getHeight(); 
	     devicewidth = display.getWidth(); 
	 
        mViewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
 		closeBar=(RelativeLayout) findViewById(R.id.textViewCloseTutorial);		
		nextpageTutorial=(RelativeLayout) findViewById(R.id.nextpageTutorial);		
		accounttpageTutorial=(RelativeLayout) findViewById(R.id.accounttpageTutorial);	
		
		// The account button stays hidden until the user leaves page 1.
		accounttpageTutorial.setVisibility(View.INVISIBLE);
		
		 closeBar.setOnClickListener(new OnClickListener() { //close screen

			
			@Override
			public void onClick(View v) {
            storedata("finishscreen", "Y");	
				
			}
		});
		 TextView tv=(TextView) findViewById(R.id.textViewWatchVideo);
		tv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
			    // Only ACTION_UP shows the toast, so each tap gives one message; returning true
			    // consumes the whole gesture.
			    if (event.getAction() == MotionEvent.ACTION_UP)
			    Toast.makeText(TutorialWhat_is_StakActivity.this, "Video not available", Toast.LENGTH_SHORT).show();  

				return true;
			}
		});

			LayoutParams relativeParams = (LayoutParams)nextpageTutorial.getLayoutParams();
			
			// Square button one sixth of the screen width, e.g. 720 px wide gives 120 x 120.
			relativeParams.height=devicewidth/6;
			relativeParams.width=devicewidth/6;

			// Bottom margin is a quarter of the height less an eightieth, e.g. 1280 px gives 320 -
			// 16 = 304.
			relativeParams.setMargins(0, 0, 0, device_height/4-device_height/80);

			nextpageTutorial.setLayoutParams(relativeParams);
			
			
			LayoutParams accountPageParams = (LayoutParams)accounttpageTutorial.getLayoutParams();
			
			accountPageParams.height=devicewidth/6;
			accountPageParams.width=devicewidth/6;

			// E.g. on 720 x 1280 this gives a top margin of 32 and a bottom margin of 720 - 120 =
			// 600.
			accountPageParams.setMargins(0,device_height/40, 0,devicewidth-devicewidth/6);

			accounttpageTutorial.setLayoutParams(accountPageParams);
			
			nextpageTutorial.setOnClickListener(new OnClickListener()  {
				@Override
				public void onClick(View v) 
				{
					// Read before showNext, so this is the page being left, not the one being
					// shown.
					screen_pos=mViewFlipper.getDisplayedChild();
				    Log.e("Facebooklog"," mFacebookLogin onPostExecute   0 "+screen_pos);
				    
					if(mViewFlipper.getDisplayedChild()==0)
					{ 
						accounttpageTutorial.setVisibility(View.INVISIBLE);
						
					}
					else if(mViewFlipper.getDisplayedChild()==1)
					{ 
						nextpageTutorial.setVisibility(View.INVISIBLE);
						
						accounttpageTutorial.setVisibility(View.VISIBLE); 
					}
					
					else if(mViewFlipper.getDisplayedChild()==2)
					{ 
						 accounttpageTutorial.setVisibility(View.INVISIBLE);
					 
					}
					TextView tv=(TextView) findViewById(R.id.textViewWatchVideo);
					tv.setVisibility(View.INVISIBLE);
					// Advances one child; the visibility changes above already match the page that
					// appears.
					mViewFlipper.showNext();
					
				}
			});
			
			accounttpageTutorial.setOnClickListener(new OnClickListener() {

			
			@Override
			public void onClick(View v) {
				 
				screen_pos=mViewFlipper.getDisplayedChild();
			    Log.e("Facebooklog"," mFacebookLogin onPostExecute   0 "+screen_pos);
			    
				if(mViewFlipper.getDisplayedChild()==0)
				{ 
					accounttpageTutorial.setVisibility(View.INVISIBLE);
					
				}
				else if(mViewFlipper.getDisplayedChild()==1)
				{ 
					nextpageTutorial.setVisibility(View.INVISIBLE);
					
					accounttpageTutorial.setVisibility(View.VISIBLE);
				}
				
				else if(mViewFlipper.getDisplayedChild()==2)
				{ 
					 // Leaving page 2 for the last page hides both buttons, so only closeBar and the
					 // back key remain for navigation.
					 nextpageTutorial.setVisibility(View.INVISIBLE);
					
					 accounttpageTutorial.setVisibility(View.INVISIBLE);
					 
				        // On the last page the close bar grows to half the width and a fifteenth
				        // of the height, e.g. 360 x 85 on 720 x 1280, with a bottom margin of 213.
				        LayoutParams closeBarParams = (LayoutParams)closeBar.getLayoutParams();					
						
					
						closeBarParams.setMargins(0, 0, 10,device_height/6);

						closeBarParams.height=(device_height/15);
							
							closeBarParams.width=devicewidth/2;
					
									closeBar.setLayoutParams(closeBarParams);				 
				}
				TextView tv=(TextView) findViewById(R.id.textViewWatchVideo);
				tv.setVisibility(View.INVISIBLE);
				mViewFlipper.showNext();
				
			}
		});
			
	 


	}


	@Override
	public boolean onTouchEvent(MotionEvent touchevent) {
		// Returning false leaves touch events on the activity unconsumed.
		return false;
	}
 	/**
 	 * Ignores both arguments and only finishes the activity.
 	 */
 	public void storedata(String key,String value)
	{   
 		finish();
		return;
	}
	
	@Override
	public void onBackPressed() { // Back button action
		
		// Each branch undoes the forward transition into the current page before stepping back.
		if(mViewFlipper.getDisplayedChild()==0)
		{ 
			finish();
		}
		else if(mViewFlipper.getDisplayedChild()==1)
		{ 
			TextView tv=(TextView) findViewById(R.id.textViewWatchVideo);
			tv.setVisibility(View.INVISIBLE);
			mViewFlipper.showPrevious();
			
		}
		else if(mViewFlipper.getDisplayedChild()==2)
		{ 
			// Going back to page 1 restores next and hides account, matching page 1 when it was
			// entered from page 0.
			nextpageTutorial.setVisibility(View.VISIBLE);
			
			accounttpageTutorial.setVisibility(View.INVISIBLE);
			TextView tv=(TextView) findViewById(R.id.textViewWatchVideo);
			tv.setVisibility(View.INVISIBLE);
			mViewFlipper.showPrevious();
			
		}
		else if(mViewFlipper.getDisplayedChild()==3)
		{ 

            // Going back to page 2 moves the close bar's bottom margin to height/60 (21 on a 1280
            // px screen) and shows only the account button.
            LayoutParams closeBarParams = (LayoutParams)closeBar.getLayoutParams();					
			
		
			closeBarParams.setMargins(0, 0, 10,device_height/60);

			closeBarParams.height=(device_height/15);
				
				closeBarParams.width=devicewidth/2;
		
        		closeBar.setLayoutParams(closeBarParams);	
			nextpageTutorial.setVisibility(View.INVISIBLE);
			
			accounttpageTutorial.setVisibility(View.VISIBLE);
			TextView tv=(TextView) findViewById(R.id.textViewWatchVideo);
			tv.setVisibility(View.INVISIBLE);
			mViewFlipper.showPrevious();
			
		}
		
		
	}
 
	 

}
