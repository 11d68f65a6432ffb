/*
 * Runs a step-by-step tutorial overlay for business search: each step swaps the background
 * drawable of one container and shows a single tappable hotspot laid out from the screen size.
 * onCreate records in shared preferences that the tutorial was shown, sizes the first hotspot and
 * the close bar, and routes every hotspot's clicks to onClick. The shared screen_count field holds
 * the current step: onClick moves forward one step only when the tapped hotspot belongs to the
 * current step, and onBackPressed moves back one step or closes the activity from the first step.
 * Touching the close bar finishes the activity at any step.
 */
package com.obbelia.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.obbelia.R;

public class TutorialSearchBusinessActivity extends Activity implements View.OnClickListener{

    @SuppressWarnings("unused")
    private float mLastX;
    @SuppressWarnings("unused")
    private String mName = "TutorialActivity";

    /**
     * Full-screen container whose background drawable is the picture of the current tutorial step.
     */
    RelativeLayout view_containner;
    /**
     * Tappable hotspot overlays: hotspot N is the one shown on step N, and tapping it moves to
     * step N+1.
     */
    RelativeLayout riletive_earn0, riletive_earn1, riletive_earn2, riletive_earn3, riletive_earn4, riletive_earn5 , riletive_earn6, riletive_earn7, riletive_earn8, riletive_earn9;
    /**
     * Current tutorial step; onClick and onBackPressed both read and change it, and each step's
     * visible hotspot and background must match it.
     */
    int screen_count = 0;
    /**
     * Display height in pixels, read once in onCreate; every hotspot margin and size is derived
     * from it and devicewidth by integer division.
     */
    int device_height = 0 ;
    int devicewidth = 0 ;
    /**
     * Builds the first step: it sets the step-0 background, sizes hotspot 0 and the close bar from
     * the display size, hides the other hotspots and attaches the click and touch handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState );
        setContentView(R.layout.activity_search_business_tutorial);

        // The flag is written as soon as the tutorial opens, before any step is finished; apply()
        // stores it asynchronously.
        SharedPreferences settings = getSharedPreferences("STAKSharedPreferences", MODE_PRIVATE);
        settings.edit().putBoolean("TutorialShown", true).apply();

        view_containner = findViewById(R.id.view_containner);
        view_containner.setBackgroundResource(R.drawable.t_search_screen0);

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

        // The pixel size of the default display drives all layout below, so hotspot positions
        // scale with the screen rather than using fixed dp values.
        Display display = getWindowManager().getDefaultDisplay();
        device_height = display.getHeight();
        devicewidth = display.getWidth();
        android.widget.RelativeLayout.LayoutParams relativeParams = (android.widget.RelativeLayout.LayoutParams)riletive_earn0.getLayoutParams();

        // On a 1080x1920 display hotspot 0 gets a 10 px right margin and a 1920/60 = 32 px bottom
        // margin, and is a 180x180 square (1080/6) because both sides come from the width.
        relativeParams.setMargins(0, 0, 10, device_height/60);
        relativeParams.height = devicewidth/6;
        relativeParams.width = devicewidth/6;
        Log.e("back_press", "Parent ID  >>  Earn t_search_screen1 margin  " + device_height/4 + "  " + device_height/60);

        riletive_earn0.setLayoutParams(relativeParams);

        // Only hotspot 0 stays visible at step 0; the rest are shown one at a time as steps
        // advance.
        riletive_earn1.setVisibility(View.INVISIBLE);
        riletive_earn2.setVisibility(View.INVISIBLE);
        riletive_earn3.setVisibility(View.INVISIBLE);
        riletive_earn4.setVisibility(View.INVISIBLE);
        riletive_earn5.setVisibility(View.INVISIBLE);
        riletive_earn6.setVisibility(View.INVISIBLE);
        riletive_earn7.setVisibility(View.INVISIBLE);
        riletive_earn8.setVisibility(View.INVISIBLE);
        riletive_earn9.setVisibility(View.INVISIBLE);

        // All ten hotspots share this activity as click listener, and onClick tells them apart by
        // view id.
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

        android.widget.RelativeLayout closeBar=(android.widget.RelativeLayout)findViewById(R.id.textViewCloseTutorial);

        android.widget.RelativeLayout.LayoutParams closeBarParams = (android.widget.RelativeLayout.LayoutParams)closeBar.getLayoutParams();

        // For 1920x1080 the close bar sits 1920/65 = 29 px from the top, is 1920/18 = 106 px high
        // and half the width, 540 px.
        closeBarParams.setMargins(0, device_height/65, 0, 0);
        closeBarParams.height = device_height/18;
        closeBarParams.width = devicewidth/2;

        closeBar.setLayoutParams(closeBarParams);
        // Finishes on the first touch event of any action, so the bar closes on finger down rather
        // than waiting for a full click; returning true consumes the event.
        closeBar.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });

    }

    /**
     * Advances the tutorial by one step: it positions the next hotspot, sets screen_count, swaps
     * the background and makes that hotspot the only visible one among those it touches.
     */
    @Override
    public void onClick(View view) {

        android.widget.RelativeLayout.LayoutParams relativeParams;
        // Each case checks screen_count, so a click on a hotspot that does not belong to the
        // current step changes nothing and steps can only be taken in order.
        switch (view.getId()) {
            case R.id.riletive_earn0:
                if(screen_count == 0){
                    Log.e("back_press", "Parent ID  >>  Earn t_search_screen1 " );
                    relativeParams = (android.widget.RelativeLayout.LayoutParams)riletive_earn1.getLayoutParams();
                    // For 1080x1920: left margin 360-180 = 180 px, bottom margin 480-64 = 416 px,
                    // height 1920/6 = 320 px and width 1080/4 = 270 px.
                    relativeParams.setMargins(devicewidth/3- devicewidth/6, 0, 0, device_height/4 - device_height/30);
                    relativeParams.height = device_height/6;
                    relativeParams.width = devicewidth/4;
                    Log.e("back_press", "Parent ID  >>  Earn t_search_screen1 margin  " + device_height/4 );
                    riletive_earn1.setLayoutParams(relativeParams);
                    // The step is updated before the background and visibility change, so the next
                    // click is checked against the new step.
                    screen_count = 1;
                    view_containner.setBackgroundResource(R.drawable.t_search_screen1);
                    riletive_earn0.setVisibility(View.INVISIBLE);
                    riletive_earn1.setVisibility(View.VISIBLE);
                    riletive_earn2.setVisibility(View.INVISIBLE);
                    riletive_earn3.setVisibility(View.INVISIBLE);
                    riletive_earn4.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.riletive_earn1:
                if(screen_count == 1){
                    relativeParams = (android.widget.RelativeLayout.LayoutParams)riletive_earn2.getLayoutParams();
                    // For 1080x1920: right margin 135-54 = 81 px, bottom margin 480-96 = 384 px,
                    // height 1920/15 = 128 px and width 360+21 = 381 px.
                    relativeParams.setMargins(0, 0, (devicewidth/8) - (devicewidth/20), (device_height/4) - (device_height/20));
                    relativeParams.height = device_height/15;
                    relativeParams.width = (devicewidth/3) + (devicewidth/50);
                    Log.e("back_press", "Parent ID  >>  Earn t_search_screen1 margin  " + device_height/2 + "  " + device_height/60);
                    riletive_earn2.setLayoutParams(relativeParams);
                    Log.e("back_press", "Parent ID  >>  t_redeem_screen2 " );
                    screen_count = 2;
                    view_containner.setBackgroundResource(R.drawable.t_search_screen2);
                    riletive_earn0.setVisibility(View.INVISIBLE);
                    riletive_earn1.setVisibility(View.INVISIBLE);
                    riletive_earn2.setVisibility(View.VISIBLE);
                    riletive_earn3.setVisibility(View.INVISIBLE);
                    riletive_earn4.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.riletive_earn2:
                if(screen_count == 2){
                    relativeParams = (android.widget.RelativeLayout.LayoutParams)riletive_earn3.getLayoutParams();
                    // Same size as hotspot 2 but placed from the top: for 1920 px height the top
                    // margin is 640+192 = 832 px and the right margin is 81 px on a 1080 px width.
                    relativeParams.setMargins(0, (device_height/3) + (device_height/10), (devicewidth/8) - (devicewidth/20), 0);
                    relativeParams.height = device_height/15;
                    relativeParams.width = (devicewidth/3) + (devicewidth/50);
                    Log.e("back_press", "Parent ID  >>  Earn t_search_screen1 margin  " + device_height/2 + "  " + device_height/60);
                    riletive_earn3.setLayoutParams(relativeParams);
                    Log.e("back_press", "Parent ID  >>  t_earn_screen3 " );
                    screen_count = 3;
                    view_containner.setBackgroundResource(R.drawable.t_search_screen3);
                    riletive_earn0.setVisibility(View.INVISIBLE);
                    riletive_earn1.setVisibility(View.INVISIBLE);
                    riletive_earn2.setVisibility(View.INVISIBLE);
                    riletive_earn3.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.riletive_earn3:
                if(screen_count == 3){
                    relativeParams = (android.widget.RelativeLayout.LayoutParams)riletive_earn4.getLayoutParams();
                    // Only the top margin is set here, so hotspot 4 keeps the height and width
                    // from its layout file; for 1920 px it is 960+240 = 1200 px.
                    relativeParams.setMargins(0,(device_height/2)+(device_height/8) ,0, 0);
                    Log.e("back_press", "Parent ID  >>  Earn t_search_screen1 margin  " + device_height/2 + "  " + device_height/60);
                    riletive_earn4.setLayoutParams(relativeParams);
                    Log.e("back_press", "Parent ID  >>  t_earn_screen 4 facbook " );
                    screen_count = 4;
                    view_containner.setBackgroundResource(R.drawable.t_search_screen4);
                    riletive_earn0.setVisibility(View.INVISIBLE);
                    riletive_earn1.setVisibility(View.INVISIBLE);
                    riletive_earn2.setVisibility(View.INVISIBLE);
                    riletive_earn3.setVisibility(View.INVISIBLE);
                    riletive_earn4.setVisibility(View.VISIBLE);
                    riletive_earn5.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.riletive_earn4:
                if(screen_count == 4){
                    relativeParams = (android.widget.RelativeLayout.LayoutParams)riletive_earn5.getLayoutParams();
                    // Only the bottom margin is set, 480-213 = 267 px for a 1920 px height,
                    // leaving the layout's own size.
                    relativeParams.setMargins(0, 0, 0, device_height/4 - device_height/9);
                    Log.e("back_press", "Parent ID  >>  Earn t_search_screen1 margin  " + device_height/2 + "  " + device_height/60);
                    riletive_earn5.setLayoutParams(relativeParams);
                    screen_count = 5;
                    // Step 5 uses a drawable from the redeem set; onBackPressed restores the same
                    // drawable when stepping back to step 5.
                    view_containner.setBackgroundResource(R.drawable.t_redeem_screen5);
                    riletive_earn0.setVisibility(View.INVISIBLE);
                    riletive_earn1.setVisibility(View.INVISIBLE);
                    riletive_earn2.setVisibility(View.INVISIBLE);
                    riletive_earn3.setVisibility(View.INVISIBLE);
                    riletive_earn4.setVisibility(View.INVISIBLE);
                    riletive_earn5.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Steps the tutorial back by one, restoring the previous step's background and making only
     * that step's hotspot visible; at step 0 it closes the activity instead of going back further.
     */
    @Override
    public void onBackPressed() {
        if(screen_count == 0){
            finish();
        }else if(screen_count == 1){
            // Returning to step 0 shows hotspot 0 again, which onCreate sized, so its layout does
            // not need to be recomputed.
            screen_count = 0;
            view_containner.setBackgroundResource(R.drawable.t_search_screen0);
            riletive_earn0.setVisibility(View.VISIBLE);
            riletive_earn1.setVisibility(View.INVISIBLE);
            riletive_earn2.setVisibility(View.INVISIBLE);
            riletive_earn3.setVisibility(View.INVISIBLE);
            riletive_earn4.setVisibility(View.INVISIBLE);
            riletive_earn5.setVisibility(View.INVISIBLE);
            riletive_earn6.setVisibility(View.INVISIBLE);
        }else if(screen_count == 2){
            // Hotspot 1 keeps the layout onClick gave it, so only visibility and background have
            // to be restored here.
            screen_count = 1;
            view_containner.setBackgroundResource(R.drawable.t_search_screen1);
            riletive_earn0.setVisibility(View.INVISIBLE);
            riletive_earn1.setVisibility(View.VISIBLE);
            riletive_earn2.setVisibility(View.INVISIBLE);
            riletive_earn3.setVisibility(View.INVISIBLE);
            riletive_earn4.setVisibility(View.INVISIBLE);
            riletive_earn5.setVisibility(View.INVISIBLE);
            riletive_earn6.setVisibility(View.INVISIBLE);
        }else if(screen_count == 3){
            screen_count = 2;
            view_containner.setBackgroundResource(R.drawable.t_search_screen2);
            riletive_earn0.setVisibility(View.INVISIBLE);
            riletive_earn1.setVisibility(View.INVISIBLE);
            riletive_earn2.setVisibility(View.VISIBLE);
            riletive_earn3.setVisibility(View.INVISIBLE);
            riletive_earn4.setVisibility(View.INVISIBLE);
            riletive_earn5.setVisibility(View.INVISIBLE);
            riletive_earn6.setVisibility(View.INVISIBLE);
        }else if(screen_count == 4){
            screen_count = 3;
            view_containner.setBackgroundResource(R.drawable.t_search_screen3);
            riletive_earn0.setVisibility(View.INVISIBLE);
            riletive_earn1.setVisibility(View.INVISIBLE);
            riletive_earn2.setVisibility(View.INVISIBLE);
            riletive_earn3.setVisibility(View.VISIBLE);
            riletive_earn4.setVisibility(View.INVISIBLE);
            riletive_earn5.setVisibility(View.INVISIBLE);
            riletive_earn6.setVisibility(View.INVISIBLE);
            riletive_earn7.setVisibility(View.INVISIBLE);
        }else if(screen_count == 5){
            // Hotspot 4 is shown again with the position set when step 4 was first reached.
            screen_count = 4;
            view_containner.setBackgroundResource(R.drawable.t_search_screen4);
            riletive_earn0.setVisibility(View.INVISIBLE);
            riletive_earn1.setVisibility(View.INVISIBLE);
            riletive_earn2.setVisibility(View.INVISIBLE);
            riletive_earn3.setVisibility(View.INVISIBLE);
            riletive_earn4.setVisibility(View.VISIBLE);
            riletive_earn5.setVisibility(View.INVISIBLE);
            riletive_earn6.setVisibility(View.INVISIBLE);
            riletive_earn7.setVisibility(View.INVISIBLE);
        }else if(screen_count == 6){
            screen_count = 5;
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
        }else if(screen_count == 7){
            screen_count = 6;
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
