/*
 * Runs a step-by-step redeem-cash tutorial of seven screens, numbered 0 to 6 in screen_count.
 * onCreate records in shared preferences that the tutorial was shown, reads the display size, and
 * sizes the first hotspot and the close bar from it. Each tap on the current step's hotspot makes
 * onClick position the next hotspot, swap the container's background drawable and advance the
 * counter. A tap on the step 6 hotspot finishes the activity. onBackPressed walks the counter back
 * one step at a time, and touching the close bar finishes at once.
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

import com.obbelia.R;

public class TutorialRedeemCashActivity extends Activity implements View.OnClickListener {
    private String mName ="TutorialActivity";
    /**
     * Root layout whose background drawable changes at every step; the tutorial image for the
     * current step is drawn here behind the hotspots.
     */
    RelativeLayout view_containner;
    /**
     * Current tutorial step, raised from 0 up to 6 by onClick and lowered by onBackPressed.
     * onClick acts only when the tapped hotspot's step equals this value.
     */
    int screen_count=0;

    /**
     * Tappable hotspot layouts. Hotspot N is the one shown on step N, and tapping it leads to step
     * N+1; hotspot 6 ends the tutorial. Only 0 to 6 take part in the forward steps.
     */
    RelativeLayout riletive_earn0,riletive_earn1, riletive_earn2, riletive_earn3, riletive_earn4,riletive_earn5, riletive_earn6,riletive_earn7,riletive_earn8,riletive_earn9;
    private float mLastX ;
    /**
     * Display size in pixels, read once in onCreate. Every hotspot margin and size is an integer
     * fraction of these, so the layout scales with the screen.
     */
    int device_height=0;
    int devicewidth=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_tutorial);

        // Setting the flag as soon as the tutorial opens means it counts as shown even if the user
        // closes it on the first step. apply() writes asynchronously, so onCreate is not blocked.
        final SharedPreferences settings = getSharedPreferences("STAKSharedPreferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("TutorialShown", true).apply();

        view_containner= (RelativeLayout) findViewById(R.id.view_containner);
        // Step 0 starts with the first tutorial image.
        view_containner.setBackgroundResource(R.drawable.t_redeem_screen0);

        riletive_earn0= (RelativeLayout) findViewById(R.id.riletive_earn0);
        riletive_earn1= (RelativeLayout) findViewById(R.id.riletive_earn1);
        riletive_earn2= (RelativeLayout) findViewById(R.id.riletive_earn2);
        riletive_earn3= (RelativeLayout) findViewById(R.id.riletive_earn3);
        riletive_earn4= (RelativeLayout) findViewById(R.id.riletive_earn4);
        riletive_earn5= (RelativeLayout) findViewById(R.id.riletive_earn5);
        riletive_earn6= (RelativeLayout) findViewById(R.id.riletive_earn6);
        riletive_earn7= (RelativeLayout) findViewById(R.id.riletive_earn7);
        riletive_earn8= (RelativeLayout) findViewById(R.id.riletive_earn8);
        riletive_earn9= (RelativeLayout) findViewById(R.id.riletive_earn9);

        Display display = getWindowManager().getDefaultDisplay();
        device_height = display.getHeight();  // deprecated
        devicewidth = display.getWidth();  // deprecated


        // The first hotspot is a square one sixth of the screen width, with a bottom margin of one
        // sixtieth of the height; on a 1080x1920 screen that is 180x180 pixels with a 32 pixel
        // margin. The params object is changed in place and then passed back through
        // setLayoutParams so the layout is redone.
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)riletive_earn0.getLayoutParams();
        relativeParams.setMargins(0, 0, 0, device_height / 60);  // left, top, right, bottom
        relativeParams.height=devicewidth / 6;
        relativeParams.width=devicewidth / 6;

        Log.e("back_press", "Parent ID  >>  Earn t_redeem_screen1 margin  " + device_height / 4 + "  " + device_height / 60);
        riletive_earn0.setLayoutParams(relativeParams);


        // Only hotspot 0 stays visible at step 0.
        riletive_earn1.setVisibility(View.INVISIBLE);
        riletive_earn2.setVisibility(View.INVISIBLE);
        riletive_earn3.setVisibility(View.INVISIBLE);
        riletive_earn4.setVisibility(View.INVISIBLE);
        riletive_earn5.setVisibility(View.INVISIBLE);
        riletive_earn6.setVisibility(View.INVISIBLE);
        riletive_earn7.setVisibility(View.INVISIBLE);
        riletive_earn8.setVisibility(View.INVISIBLE);
        riletive_earn9.setVisibility(View.INVISIBLE);


        // All hotspots share this activity as listener; onClick tells them apart by view id.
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



        // The close bar is half the screen width and one eighteenth of its height, with a top
        // margin of one sixty-fifth of the height. For 1080x1920 that is 540x106 with a 29 pixel
        // margin after integer division.
        RelativeLayout closeBar= (RelativeLayout) findViewById(R.id.textViewCloseTutorial);
        RelativeLayout.LayoutParams closeBarParams = (RelativeLayout.LayoutParams)closeBar.getLayoutParams();
        closeBarParams.setMargins(0, device_height / 65, 0, 0);  // left, top, right, bottom
        closeBarParams.height=device_height / 18;
        closeBarParams.width=devicewidth / 2;
        closeBar.setLayoutParams(closeBarParams);

        // Any touch event, including the first down event, closes the tutorial. Returning true
        // consumes the event.
        closeBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }


        });

    }

    /**
     * Advances the tutorial by one step. Each case acts only when screen_count equals the tapped
     * hotspot's step, so a tap out of sequence does nothing. When the step matches, it sizes and
     * places the next hotspot from the screen size, sets that step's background, updates
     * screen_count and leaves just the next hotspot visible.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.riletive_earn0:{
                if(screen_count==0) {
                    Log.e("back_press", "Parent ID  >>  Earn t_redeem_screen1 ");
                    // Step 1: the next hotspot keeps its size from the layout and gets a bottom
                    // margin of a quarter of the screen height, which is 480 pixels on a 1920
                    // pixel tall screen.
                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) riletive_earn1.getLayoutParams();
                    relativeParams.setMargins(0, 0, 0, device_height / 4);  // left, top, right, bottom
                    Log.e("back_press", "Parent ID  >>  Earn t_redeem_screen1 margin  " + device_height / 4);
                    riletive_earn1.setLayoutParams(relativeParams);
                    screen_count = 1;
                    // The background swap and the visibility changes below make hotspot 1 the only
                    // active target.
                    view_containner.setBackgroundResource(R.drawable.t_redeem_screen1);

                    riletive_earn0.setVisibility(View.INVISIBLE);
                    riletive_earn1.setVisibility(View.VISIBLE);
                    riletive_earn2.setVisibility(View.INVISIBLE);
                    riletive_earn3.setVisibility(View.INVISIBLE);
                    riletive_earn4.setVisibility(View.INVISIBLE);
                }
            }

            break;
            case R.id.riletive_earn1:{
                if(screen_count==1) {
                    // Step 2: for 1080x1920 the right margin is 1080/8 - 20 = 115 and the bottom
                    // margin is 480 + 1920/61 = 480 + 31 = 511. The height is 1920/15 = 128 and
                    // the width 360 + 21 = 381 pixels.
                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) riletive_earn2.getLayoutParams();
                    relativeParams.setMargins(0, 0, ((devicewidth / 8)-20), ((device_height / 4)+(device_height / 61)));  // left, top, right, bottom
                    relativeParams.height=device_height /15;
                    relativeParams.width=((devicewidth / 3)+(devicewidth / 50));
                    Log.e("back_press", "Parent ID  >>  Earn t_redeem_screen1 margin  " + device_height / 2 + "  " + device_height / 60);
                    riletive_earn2.setLayoutParams(relativeParams);
                    Log.e("back_press", "Parent ID  >>  t_redeem_screen2 ");
                    screen_count = 2;
                    view_containner.setBackgroundResource(R.drawable.t_redeem_screen2);

                    riletive_earn0.setVisibility(View.INVISIBLE);
                    riletive_earn1.setVisibility(View.INVISIBLE);
                    riletive_earn2.setVisibility(View.VISIBLE);
                    riletive_earn3.setVisibility(View.INVISIBLE);
                    riletive_earn4.setVisibility(View.INVISIBLE);

                }
            }
            break;
            case R.id.riletive_earn2:{
                if(screen_count==2) {
                    // Step 3 is placed from the top. For a 1920 pixel height the top margin is 640
                    // + 213 = 853, and the box is 128 high and 360 + 72 = 432 wide on a 1080 pixel
                    // width.
                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) riletive_earn3.getLayoutParams();
                    relativeParams.setMargins(0, ((device_height / 3)+(device_height / 9)), 0, 0);  // left, top, right, bottom
                    relativeParams.height=device_height /15;
                    relativeParams.width=((devicewidth / 3)+(devicewidth / 15));
                    Log.e("back_press", "Parent ID  >>  Earn t_redeem_screen1 margin  " + device_height / 2 + "  " + device_height / 60);
                    riletive_earn3.setLayoutParams(relativeParams);
                    Log.e("back_press", "Parent ID  >>  t_earn_screen3 ");
                    screen_count = 3;
                    view_containner.setBackgroundResource(R.drawable.t_redeem_screen3);


                    riletive_earn0.setVisibility(View.INVISIBLE);
                    riletive_earn1.setVisibility(View.INVISIBLE);
                    riletive_earn2.setVisibility(View.INVISIBLE);
                    riletive_earn3.setVisibility(View.VISIBLE);

                }
            }

            break;
            case R.id.riletive_earn3:{
                if(screen_count==3) {
                    // Step 4 only moves the hotspot and keeps its layout size. The top margin is
                    // half plus an eighth of the height, 960 + 240 = 1200 on a 1920 pixel screen.
                    RelativeLayout.LayoutParams earn4Params = (RelativeLayout.LayoutParams) riletive_earn4.getLayoutParams();
                    earn4Params.setMargins(0, (device_height / 2)+(device_height / 8),0,0);  // left, top, right, bottom
                    Log.e("back_press", "Parent ID  >>  Earn t_redeem_screen1 margin  " + device_height / 2 + "  " + device_height / 60);
                    riletive_earn4.setLayoutParams(earn4Params);
                    Log.e("back_press", "Parent ID  >>  t_earn_screen 4 facbook ");
                    screen_count = 4;
                    view_containner.setBackgroundResource(R.drawable.t_redeem_screen4);

                    riletive_earn0.setVisibility(View.INVISIBLE);
                    riletive_earn1.setVisibility(View.INVISIBLE);
                    riletive_earn2.setVisibility(View.INVISIBLE);
                    riletive_earn3.setVisibility(View.INVISIBLE);
                    riletive_earn4.setVisibility(View.VISIBLE);
                    riletive_earn5.setVisibility(View.INVISIBLE);
                }
            }

            break;
            case R.id.riletive_earn4:{
                if(screen_count==4) {
                    // Step 5 has a bottom margin of a quarter minus a ninth of the height, 480 -
                    // 213 = 267 for 1920, with the same 128x432 box as step 3.
                    RelativeLayout.LayoutParams earn5Params = (RelativeLayout.LayoutParams) riletive_earn5.getLayoutParams();
                    earn5Params.setMargins(0, 0, 0, (device_height /4)-(device_height / 9));  // left, top, right, bottom
                    earn5Params.height=device_height /15;
                    earn5Params.width=((devicewidth / 3)+(devicewidth / 15));
                    Log.e("back_press", "Parent ID  >>  Earn t_redeem_screen1 margin  " + device_height / 2 + "  " + device_height / 60);
                    riletive_earn5.setLayoutParams(earn5Params);
                    screen_count = 5;
                    view_containner.setBackgroundResource(R.drawable.t_redeem_screen5);

                    riletive_earn0.setVisibility(View.INVISIBLE);
                    riletive_earn1.setVisibility(View.INVISIBLE);
                    riletive_earn2.setVisibility(View.INVISIBLE);
                    riletive_earn3.setVisibility(View.INVISIBLE);
                    riletive_earn4.setVisibility(View.INVISIBLE);
                    riletive_earn5.setVisibility(View.VISIBLE);
                }

            }


            break;
            case R.id.riletive_earn5:{
                    Log.e("back_press", "Parent ID  >>  t_earn_screen 5 ");

                    if (screen_count == 5) {
                        // Step 6 is a 270x128 box on 1080x1920, with a bottom margin of 480 - 160
                        // = 320. Setting the params again on a later pass gives the same values,
                        // since setMargins and the size fields overwrite what was there.
                        RelativeLayout.LayoutParams earn6Params = (RelativeLayout.LayoutParams) riletive_earn6.getLayoutParams();
                        earn6Params.height = device_height / 15;
                        earn6Params.width = devicewidth / 4;
                        earn6Params.setMargins(0, 0, 0, (device_height / 4)-(device_height / 12));  // left, top, right, bottom
                        Log.e("back_press", "Parent ID  >>  Earn t_redeem_screen1 margin  " + device_height / 2 + "  " + device_height / 60);
                        riletive_earn6.setLayoutParams(earn6Params);
                        Log.e("back_press", "Parent ID  >>  t_earn_screen 5 ");
                        screen_count = 6;
                        view_containner.setBackgroundResource(R.drawable.t_redeem_screen6);



                        riletive_earn0.setVisibility(View.INVISIBLE);
                        riletive_earn1.setVisibility(View.INVISIBLE);
                        riletive_earn2.setVisibility(View.INVISIBLE);
                        riletive_earn3.setVisibility(View.INVISIBLE);
                        riletive_earn4.setVisibility(View.INVISIBLE);
                        riletive_earn5.setVisibility(View.INVISIBLE);
                        riletive_earn6.setVisibility(View.VISIBLE);
                    }
                }

            break;
            case R.id.riletive_earn6:{
                    Log.e("back_press", "Parent ID  >>  t_earn_screen 6 "+screen_count);

                    // Tapping the last hotspot on step 6 ends the tutorial.
                    if (screen_count == 6) {
                        TutorialRedeemCashActivity.this.finish();
                    }
                }

            break;

        }
    }

    /**
     * Back moves one step down instead of leaving, restoring the previous background and making
     * that step's hotspot the only visible one. super is not called, so only step 0 closes the
     * activity. Hotspot sizes and margins are left as they are, since going forward again
     * recomputes them.
     */
    @Override
    public void onBackPressed()
    {
        // At the first step, back closes the tutorial.
        if(screen_count==0){
            TutorialRedeemCashActivity.this.finish();
        }else if(screen_count==1){
            screen_count=0;
            view_containner.setBackgroundResource(R.drawable.t_redeem_screen0);

            riletive_earn0.setVisibility(View.VISIBLE);
            riletive_earn1.setVisibility(View.INVISIBLE);
            riletive_earn2.setVisibility(View.INVISIBLE);
            riletive_earn3.setVisibility(View.INVISIBLE);
            riletive_earn4.setVisibility(View.INVISIBLE);
            riletive_earn5.setVisibility(View.INVISIBLE);
            riletive_earn6.setVisibility(View.INVISIBLE);
        }else if(screen_count==2){
            screen_count=1;
            view_containner.setBackgroundResource(R.drawable.t_redeem_screen1);

            riletive_earn0.setVisibility(View.INVISIBLE);
            riletive_earn1.setVisibility(View.VISIBLE);
            riletive_earn2.setVisibility(View.INVISIBLE);
            riletive_earn3.setVisibility(View.INVISIBLE);
            riletive_earn4.setVisibility(View.INVISIBLE);
            riletive_earn5.setVisibility(View.INVISIBLE);
            riletive_earn6.setVisibility(View.INVISIBLE);
        }else if(screen_count==3){
            screen_count=2;
            view_containner.setBackgroundResource(R.drawable.t_redeem_screen2);

            riletive_earn0.setVisibility(View.INVISIBLE);
            riletive_earn1.setVisibility(View.INVISIBLE);
            riletive_earn2.setVisibility(View.VISIBLE);
            riletive_earn3.setVisibility(View.INVISIBLE);
            riletive_earn4.setVisibility(View.INVISIBLE);
            riletive_earn5.setVisibility(View.INVISIBLE);
            riletive_earn6.setVisibility(View.INVISIBLE);
        }else if(screen_count==4){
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
        }else if(screen_count==5){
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
        }else if(screen_count==6){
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
        }else if(screen_count==7){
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
