/*
 * Runs a two-screen tutorial overlay for the wallet: one container shows the step's background
 * drawable and a single hotspot starts the tutorial. onCreate records in shared preferences that
 * the tutorial was shown, sizes the first hotspot and the close bar from the display size, and
 * routes every hotspot's clicks to onClick. Tapping hotspot 0 on step 0 moves screen_count to step
 * 1 and hides all hotspots it touches; back returns from step 1 to step 0 and closes the activity
 * from step 0. Touching the close bar finishes the activity at any step.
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

public class TutorialWalletActivity extends Activity implements View.OnClickListener{

    @SuppressWarnings("unused")
    private float mLastX;
    @SuppressWarnings("unused")
    private String mName = "TutorialActivity";

    RelativeLayout view_containner;
    RelativeLayout riletive_earn0, riletive_earn1, riletive_earn2, riletive_earn3, riletive_earn4, riletive_earn5 , riletive_earn6, riletive_earn7, riletive_earn8, riletive_earn9;
    /**
     * Current tutorial step, 0 or 1 here; onClick sets it to 1 and onBackPressed resets it to 0.
     */
    int screen_count = 0;
    int device_height = 0 ;
    int devicewidth = 0 ;
    /**
     * Sets the step-0 background, sizes hotspot 0 and the close bar from the display size, hides
     * the other hotspots and attaches the click and touch handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState );
        setContentView(R.layout.activity_wallet_tutorial);

        // The flag is written as soon as the tutorial opens, not when it is finished; apply()
        // stores it asynchronously.
        SharedPreferences settings = getSharedPreferences("STAKSharedPreferences", MODE_PRIVATE);
        settings.edit().putBoolean("TutorialShown", true).apply();

        view_containner = findViewById(R.id.view_containner);
        view_containner.setBackgroundResource(R.drawable.t_wallet_screen0);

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

        Display display = getWindowManager().getDefaultDisplay();
        device_height = display.getHeight();
        devicewidth = display.getWidth();
        android.widget.RelativeLayout.LayoutParams relativeParams = (android.widget.RelativeLayout.LayoutParams)riletive_earn0.getLayoutParams();

        // Unlike the search tutorial, the 10 px margin is on the left; on a 1080x1920 display the
        // bottom margin is 32 px and the hotspot is a 180x180 square, both sides taken from the
        // width.
        relativeParams.setMargins(10, 0, 0, device_height/60);
        relativeParams.height = devicewidth/6;
        relativeParams.width = devicewidth/6;
        Log.e("back_press", "Parent ID  >>  Earn t_wallet_screen1 margin  " + device_height/4 + "  " + device_height/60);

        riletive_earn0.setLayoutParams(relativeParams);

        riletive_earn1.setVisibility(View.INVISIBLE);
        riletive_earn2.setVisibility(View.INVISIBLE);
        riletive_earn3.setVisibility(View.INVISIBLE);
        riletive_earn4.setVisibility(View.INVISIBLE);
        riletive_earn5.setVisibility(View.INVISIBLE);
        riletive_earn6.setVisibility(View.INVISIBLE);
        riletive_earn7.setVisibility(View.INVISIBLE);
        riletive_earn8.setVisibility(View.INVISIBLE);
        riletive_earn9.setVisibility(View.INVISIBLE);

        // All ten hotspots share this activity as click listener, though only hotspot 0 is handled
        // by onClick.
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

        // For 1920x1080 the close bar sits 29 px from the top, is 106 px high and 540 px wide.
        closeBarParams.setMargins(0, device_height/65, 0, 0);
        closeBarParams.height = device_height/18;
        closeBarParams.width = devicewidth/2;


        closeBar.setLayoutParams(closeBarParams);
        // Finishes on the first touch event of any action and consumes it by returning true.
        closeBar.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });

    }

    /**
     * Only hotspot 0 at step 0 is acted on; a click from any other hotspot, or at step 1, falls
     * through the switch and changes nothing.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.riletive_earn0:
                if(screen_count == 0){
                    Log.e("back_press", "Parent ID  >>  Earn t_wallet_screen1 " );
                    // After this, hotspot 0 is hidden too, so back is the way to return to step 0
                    // apart from the close bar.
                    screen_count = 1;
                    view_containner.setBackgroundResource(R.drawable.t_wallet_screen1);
                    riletive_earn0.setVisibility(View.INVISIBLE);
                    riletive_earn1.setVisibility(View.INVISIBLE);
                    riletive_earn2.setVisibility(View.INVISIBLE);
                    riletive_earn3.setVisibility(View.INVISIBLE);
                    riletive_earn4.setVisibility(View.INVISIBLE);

                }
                break;
        }
    }

    /**
     * Steps back from step 1 to step 0; from step 0 it closes the activity.
     */
    @Override
    public void onBackPressed() {
        if(screen_count == 0){
            finish();
        }else if(screen_count == 1){
            screen_count = 0;
            view_containner.setBackgroundResource(R.drawable.t_wallet_screen0);
            // Hotspot 0 is made visible again with the layout onCreate gave it, so tapping it
            // re-enters step 1.
            riletive_earn0.setVisibility(View.VISIBLE);
            riletive_earn1.setVisibility(View.INVISIBLE);
            riletive_earn2.setVisibility(View.INVISIBLE);
            riletive_earn3.setVisibility(View.INVISIBLE);
            riletive_earn4.setVisibility(View.INVISIBLE);
            riletive_earn5.setVisibility(View.INVISIBLE);
            riletive_earn6.setVisibility(View.INVISIBLE);
        }
    }
}
