/*
 * Runs a tap-through tutorial in which each step swaps the full-screen background image of
 * view_containner and shows one or two hotspot layouts, each sized and placed from the display's
 * pixel dimensions. onCreate records in private preferences that the tutorial has been shown, lays
 * out the first hotspot and the close bar, and registers this activity as click listener for all
 * ten hotspots. onClick moves the shared screen_count forward. One path runs from 0 to 7; a second
 * path branches at step 3 and runs through steps 8 and 9. A tap on the last step of either path
 * finishes the activity. onBackPressed walks screen_count back one step, restoring that step's
 * background and hotspot visibility, and finishes at step 0, while the close bar finishes from any
 * step.
 */
package com.obbelia.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.obbelia.R;

/**
 * One listener serves all ten hotspots; onClick tells them apart by view id and by the current
 * value of screen_count.
 */
public class TutorialEarnCashActivity extends Activity implements View.OnClickListener {
    private String mName = "TutorialActivity";

    private float mLastX;
    // current step of the tutorial walkthrough
    int screen_count=0;
    /**
     * Display size in pixels, read once in onCreate. Every margin, width and height below is an
     * integer fraction of these, so results truncate: on a 1080x1920 display, 1920/65 gives 29,
     * not 29.5.
     */
    int device_height=0,devicewidth=0;
    Animation fadeIn;
    /**
     * Hotspots earn0 to earn9 are tappable areas laid over the step's background image.
     * view_containner is the layout whose background is replaced at each step.
     */
    RelativeLayout riletive_earn0,riletive_earn1,riletive_earn2,riletive_earn3,riletive_earn4,riletive_earn5,riletive_earn6,
    riletive_earn7,riletive_earn8,riletive_earn9,view_containner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_tutorial);

        // The flag is written as soon as the activity opens, so it is true even if the user leaves
        // at step 0. apply() writes asynchronously, so it does not block onCreate.
        SharedPreferences settings = getSharedPreferences("STAKSharedPreferences", MODE_PRIVATE);
        settings.edit().putBoolean("TutorialShown", true).apply();
        view_containner=(RelativeLayout)findViewById(R.id.view_containner);
        // Background for step 0; onBackPressed sets the same image when returning to step 0.
        view_containner.setBackgroundResource(R.drawable.t_earn_screen0);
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

        // Display.getHeight and getWidth give the display size in pixels; the values are only read
        // here and reused by every later layout calculation.
        Display display = getWindowManager().getDefaultDisplay();
        device_height = display.getHeight();
        devicewidth=display.getWidth();
        // The first hotspot is a square one sixth of the screen width, raised from the bottom by a
        // 65th of the height. On 1080x1920 that is 180x180 px with a 29 px bottom margin. The cast
        // holds only while the hotspot's parent is a RelativeLayout; any other parent gives a
        // ClassCastException.
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) riletive_earn0.getLayoutParams();
        relativeParams.setMargins(0, 0, 0,device_height/65);
        relativeParams.height=(devicewidth/6);
        relativeParams.width=devicewidth/6;
        Log.e("back_press","Parent ID  >>  Earn t_earn_screen1 margin  "+device_height/4+"  "+device_height/60);
        riletive_earn0.setLayoutParams(relativeParams);

        // Only earn0 starts visible. Each other hotspot stays hidden until its step is entered,
        // and its layout params are set at that moment, not here.
        riletive_earn1.setVisibility(View.INVISIBLE);
        riletive_earn2.setVisibility(View.INVISIBLE);
        riletive_earn3.setVisibility(View.INVISIBLE);
        riletive_earn4.setVisibility(View.INVISIBLE);
        riletive_earn5.setVisibility(View.INVISIBLE);
        riletive_earn6.setVisibility(View.INVISIBLE);
        riletive_earn7.setVisibility(View.INVISIBLE);
        riletive_earn8.setVisibility(View.INVISIBLE);
        riletive_earn9.setVisibility(View.INVISIBLE);

        // All ten hotspots get the same listener even though only the visible ones belong to the
        // current step; the screen_count guards in onClick decide whether a tap does anything.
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

        // The close bar sits at the top with a top margin of a 65th of the height and half the
        // screen width. At 1080x1920 that is a 29 px margin, 1920/18 = 106 px height and 540 px
        // width.
        RelativeLayout closeBar = (RelativeLayout) findViewById(R.id.textViewCloseTutorial);
        RelativeLayout.LayoutParams closeBarParams = (RelativeLayout.LayoutParams) closeBar.getLayoutParams();
        closeBarParams.setMargins(0,device_height/65,0,0);
        closeBarParams.height=device_height/18;
        closeBarParams.width=devicewidth/2;
        closeBar.setLayoutParams(closeBarParams);

        // A touch listener is used instead of a click listener, so the activity finishes on the
        // first touch event (the finger going down) rather than on release. Returning true
        // consumes the event.
        closeBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v,MotionEvent event) {
                finish();
                return true;
            }
        });

    }

    /**
     * Each case acts only when screen_count holds the step at which that hotspot is shown; a tap
     * at any other step just reaches break. Entering a step sets the next hotspot's layout params,
     * advances screen_count, swaps the background and then sets visibility. Params are set again
     * on every entry, so re-entering a step after Back gives the same layout.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.riletive_earn0 :
                if(screen_count==0) {
                    Log.e("back_press","Parent ID  >>  Earn t_earn_screen1 ");
                    // The step 1 hotspot keeps its existing width and height and only gets a
                    // bottom margin of a quarter of the height, 480 px at 1920.
                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) riletive_earn1.getLayoutParams();
                    relativeParams.setMargins(0, 0, 0,device_height/4);
                    Log.e("back_press","Parent ID  >>  Earn t_earn_screen1 margin  "+device_height/4);
                    riletive_earn1.setLayoutParams(relativeParams);
                     screen_count=1;
                    view_containner.setBackgroundResource(R.drawable.t_earn_screen1);
                    riletive_earn0.setVisibility(View.INVISIBLE);
                    riletive_earn1.setVisibility(View.VISIBLE);
                    riletive_earn2.setVisibility(View.INVISIBLE);
                    riletive_earn3.setVisibility(View.INVISIBLE);
                    riletive_earn4.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.riletive_earn1 :
                if(screen_count==1) {
                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) riletive_earn2.getLayoutParams();
                    // The bottom margin is a quarter plus a 61st of the height: 480 + 31 = 511 px
                    // at 1920. The hotspot is 1920/15 = 128 px tall and 1080/4 = 270 px wide.
                    relativeParams.setMargins(0, 0, 0,(device_height/4)+device_height/61);
                    relativeParams.height=device_height/15;
                    relativeParams.width=devicewidth/4;
                    Log.e("back_press","Parent ID  >>  Earn t_earn_screen1 margin  "+device_height/2+"  "+device_height/60);
                    riletive_earn2.setLayoutParams(relativeParams);

                    Log.e("back_press","Parent ID  >>  t_earn_screen2 ");
                    screen_count=2;
                    view_containner.setBackgroundResource(R.drawable.t_earn_screen2);
                    riletive_earn0.setVisibility(View.INVISIBLE);
                    riletive_earn1.setVisibility(View.INVISIBLE);
                    riletive_earn2.setVisibility(View.VISIBLE);
                    riletive_earn3.setVisibility(View.INVISIBLE);
                    riletive_earn4.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.riletive_earn2 :
                // Step 3 is the branch point, where two hotspots are shown together as 270 px
                // squares (a quarter of the width). earn4 is 480 - 20 = 460 px above the bottom
                // and earn3 is 480 + 20 = 500 px below the top at 1920 height. The fixed 20 is raw
                // pixels, so that offset does not scale with the display.
                if(screen_count==2) {
                    RelativeLayout.LayoutParams earn4Params = (RelativeLayout.LayoutParams) riletive_earn4.getLayoutParams();
                    earn4Params.setMargins(0, 0, 0,(device_height/4)-20);
                    earn4Params.height=devicewidth/4;
                    earn4Params.width=devicewidth/4;
                    Log.e("back_press","Parent ID  >>  Earn t_earn_screen1 margin  "+device_height/2+"  "+device_height/60);
                    riletive_earn4.setLayoutParams(earn4Params);

                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) riletive_earn3.getLayoutParams();
                    relativeParams.setMargins(0, (device_height/4)+20, 0,0);
                    relativeParams.height=devicewidth/4;
                    relativeParams.width=devicewidth/4;
                    Log.e("back_press","Parent ID  >>  Earn t_earn_screen1 margin  "+device_height/2+"  "+device_height/60);
                    riletive_earn3.setLayoutParams(relativeParams);

                    Log.e("back_press","Parent ID  >>  t_earn_screen3 ");
                    screen_count=3;
                    view_containner.setBackgroundResource(R.drawable.t_earn_screen_3);
                    riletive_earn0.setVisibility(View.INVISIBLE);
                    riletive_earn1.setVisibility(View.INVISIBLE);
                    riletive_earn2.setVisibility(View.INVISIBLE);
                    riletive_earn3.setVisibility(View.VISIBLE);
                    riletive_earn4.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.riletive_earn3 :
                // earn3 leads to the first path: step 4 with earn5 shown over t_earn_screen4.
                if(screen_count==3) {
                    RelativeLayout.LayoutParams earn5Params = (RelativeLayout.LayoutParams) riletive_earn5.getLayoutParams();
                    // The bottom margin is a third less a 25th of the height: 640 - 76 = 564 px at
                    // 1920, because 1920/25 = 76.8 truncates. The hotspot is 192 px tall and 270
                    // px wide.
                    earn5Params.setMargins(0, 0, 0,(device_height/3)-device_height/25);
                    earn5Params.height=device_height/10;
                    earn5Params.width=devicewidth/4;
                    Log.e("back_press","Parent ID  >>  Earn t_earn_screen1 margin  "+device_height/2+"  "+device_height/60);
                    riletive_earn5.setLayoutParams(earn5Params);
                    Log.e("back_press","Parent ID  >>  t_earn_screen 4 facbook ");
                   screen_count=4;
                    view_containner.setBackgroundResource(R.drawable.t_earn_screen4);

                    riletive_earn0.setVisibility(View.INVISIBLE);
                    riletive_earn1.setVisibility(View.INVISIBLE);
                    riletive_earn2.setVisibility(View.INVISIBLE);
                    riletive_earn3.setVisibility(View.INVISIBLE);
                    riletive_earn4.setVisibility(View.INVISIBLE);
                    riletive_earn5.setVisibility(View.VISIBLE);
                    // earn9 is hidden too, because step 4 is shared with the second path, which
                    // shows earn9 instead of earn5.
                    riletive_earn9.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.riletive_earn4 :
                // earn4 leads to the second path. It reuses screen_count 4 but shows earn9 over
                // t_earn_screen8 instead of earn5, and onBackPressed from step 8 returns to this
                // same state.
                if(screen_count==3) {
                    RelativeLayout.LayoutParams earn9Params = (RelativeLayout.LayoutParams) riletive_earn9.getLayoutParams();
                    // earn9 is placed from the top and right rather than the bottom. On 1080x1920
                    // its top margin is 480 - 106 = 374 px and its right margin 1080/15 = 72 px;
                    // it is 128 px tall and 360 + 72 = 432 px wide.
                    earn9Params.setMargins(0, (device_height/4)-device_height/18,devicewidth/15, 0);
                    earn9Params.height=device_height/15;
                    earn9Params.width=(devicewidth/3)+devicewidth/15;
                    Log.e("back_press","Parent ID  >>  Earn t_earn_screen1 margin  "+devicewidth+"  "+device_height);
                    riletive_earn9.setLayoutParams(earn9Params);
                    Log.e("back_press","Parent ID  >>  t_earn_screen4 ");
                    screen_count=4;
                    view_containner.setBackgroundResource(R.drawable.t_earn_screen8);

                    riletive_earn0.setVisibility(View.INVISIBLE);
                    riletive_earn1.setVisibility(View.INVISIBLE);
                    riletive_earn2.setVisibility(View.INVISIBLE);
                    riletive_earn3.setVisibility(View.INVISIBLE);
                    riletive_earn4.setVisibility(View.INVISIBLE);
                    riletive_earn5.setVisibility(View.INVISIBLE);
                    riletive_earn9.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.riletive_earn5 :
                Log.e("back_press","Parent ID  >>  t_earn_screen 5 ");
                // Step 4 in its earn5 form is also the state onBackPressed restores from step 5,
                // so this case works again after Back.
                if(screen_count==4) {
                    RelativeLayout.LayoutParams earn6Params = (RelativeLayout.LayoutParams) riletive_earn6.getLayoutParams();
                    // The right margin is a fixed 50 px. The bottom margin is a third less 20 px,
                    // 640 - 20 = 620 px at 1920, and the hotspot is 106 px tall and 270 px wide.
                    earn6Params.setMargins(0, 0, 50,(device_height/3)-20);
                    earn6Params.height=device_height/18;
                    earn6Params.width=devicewidth/4;
                    Log.e("back_press","Parent ID  >>  Earn t_earn_screen1 margin  "+device_height/2+"  "+device_height/60);
                    riletive_earn6.setLayoutParams(earn6Params);
                    Log.e("back_press","Parent ID  >>  t_earn_screen 5 ");
                   screen_count=5;
                    view_containner.setBackgroundResource(R.drawable.t_earn_screen5);

                    riletive_earn0.setVisibility(View.INVISIBLE);
                    riletive_earn1.setVisibility(View.INVISIBLE);
                    riletive_earn2.setVisibility(View.INVISIBLE);
                    riletive_earn3.setVisibility(View.INVISIBLE);
                    riletive_earn4.setVisibility(View.INVISIBLE);
                    riletive_earn5.setVisibility(View.INVISIBLE);
                    riletive_earn6.setVisibility(View.VISIBLE);
                    riletive_earn9.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.riletive_earn6 :
                Log.e("back_press","Parent ID  >>  t_earn_screen 6 "+screen_count);
                if(screen_count==5) {
                    RelativeLayout.LayoutParams earn7Params = (RelativeLayout.LayoutParams) riletive_earn7.getLayoutParams();
                    // The bottom margin is a quarter less an eighth of the height: 480 - 240 = 240
                    // px at 1920. The earn9 case sets the same values, since both paths show earn7
                    // over t_earn_screen6.
                    earn7Params.setMargins(0, 0, 0,(device_height/4)-(device_height/8));
                    earn7Params.height=device_height/15;
                    earn7Params.width=devicewidth/4;
                    Log.e("back_press","Parent ID  >>  Earn t_earn_screen1 margin  "+device_height/2+"  "+device_height/60);
                    riletive_earn7.setLayoutParams(earn7Params);
                    Log.e("back_press","Parent ID  >>  t_earn_screen 5 ");
                   screen_count=6;
                    view_containner.setBackgroundResource(R.drawable.t_earn_screen6);

                    riletive_earn0.setVisibility(View.INVISIBLE);
                    riletive_earn1.setVisibility(View.INVISIBLE);
                    riletive_earn2.setVisibility(View.INVISIBLE);
                    riletive_earn3.setVisibility(View.INVISIBLE);
                    riletive_earn4.setVisibility(View.INVISIBLE);
                    riletive_earn5.setVisibility(View.INVISIBLE);
                    riletive_earn6.setVisibility(View.INVISIBLE);
                    riletive_earn7.setVisibility(View.VISIBLE);
                    riletive_earn9.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.riletive_earn7 :
                Log.e("back_press","Parent ID  >>  t_earn_screen 5 ");
                // earn7 is shown at two steps, 6 on the first path and 8 on the second. Both
                // branches give earn8 the same layout and background and differ only in the next
                // step, 7 or 9, which keeps the Back route of each path separate.
                if(screen_count==6) {
                    RelativeLayout.LayoutParams earn8Params = (RelativeLayout.LayoutParams) riletive_earn8.getLayoutParams();
                    // The bottom margin is a quarter plus a 15th of the height: 480 + 128 = 608 px
                    // at 1920. The hotspot is 128 px tall and 270 px wide.
                    earn8Params.setMargins(0, 0, 0,(device_height/4)+(device_height/15));
                    earn8Params.height=device_height/15;
                    earn8Params.width=devicewidth/4;
                    Log.e("back_press","Parent ID  >>  Earn t_earn_screen1 margin  "+device_height/2+"  "+device_height/60);
                    riletive_earn8.setLayoutParams(earn8Params);
                    Log.e("back_press","Parent ID  >>  t_earn_screen 5 ");
                   screen_count=7;
                    view_containner.setBackgroundResource(R.drawable.t_earn_screen7);

                    riletive_earn0.setVisibility(View.INVISIBLE);
                    riletive_earn1.setVisibility(View.INVISIBLE);
                    riletive_earn2.setVisibility(View.INVISIBLE);
                    riletive_earn3.setVisibility(View.INVISIBLE);
                    riletive_earn4.setVisibility(View.INVISIBLE);
                    riletive_earn5.setVisibility(View.INVISIBLE);
                    riletive_earn6.setVisibility(View.INVISIBLE);
                    riletive_earn7.setVisibility(View.INVISIBLE);
                    riletive_earn8.setVisibility(View.VISIBLE);
                    riletive_earn9.setVisibility(View.INVISIBLE);
                }else if(screen_count==8) {
                    RelativeLayout.LayoutParams earn8Params = (RelativeLayout.LayoutParams) riletive_earn8.getLayoutParams();
                    earn8Params.setMargins(0, 0, 0,(device_height/4)+(device_height/15));
                    earn8Params.height=device_height/15;
                    earn8Params.width=devicewidth/4;
                    Log.e("back_press","Parent ID  >>  Earn t_earn_screen1 margin  "+device_height/2+"  "+device_height/60);
                    riletive_earn8.setLayoutParams(earn8Params);
                    Log.e("back_press","Parent ID  >>  t_earn_screen 5 ");
                    screen_count=9;
                    view_containner.setBackgroundResource(R.drawable.t_earn_screen7);

                    riletive_earn0.setVisibility(View.INVISIBLE);
                    riletive_earn1.setVisibility(View.INVISIBLE);
                    riletive_earn2.setVisibility(View.INVISIBLE);
                    riletive_earn3.setVisibility(View.INVISIBLE);
                    riletive_earn4.setVisibility(View.INVISIBLE);
                    riletive_earn5.setVisibility(View.INVISIBLE);
                    riletive_earn6.setVisibility(View.INVISIBLE);
                    riletive_earn7.setVisibility(View.INVISIBLE);
                    riletive_earn8.setVisibility(View.VISIBLE);
                    riletive_earn9.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.riletive_earn8 :
                Log.e("back_press","Parent ID  >>  t_earn_screen 8 "+screen_count);
                // Steps 7 and 9 are the last steps of the two paths, so a tap on earn8 there ends
                // the tutorial. Apart from the close bar and Back at step 0, this is the only call
                // to finish.
                if(screen_count==7||screen_count==9) {
                    finish();
                }
                break;

            case R.id.riletive_earn9 :
                Log.e("back_press","Parent ID  >>  t_earn_screen 5 >>> "+screen_count);
                // The guard accepts step 4 of the second path and moves it to step 8, with earn7
                // over t_earn_screen6, the layout the first path uses at step 6. It also accepts
                // step 9, which likewise sets step 8.
                if(screen_count==4||screen_count==9) {
                    RelativeLayout.LayoutParams earn7Params = (RelativeLayout.LayoutParams) riletive_earn7.getLayoutParams();
                    earn7Params.setMargins(0, 0, 0,(device_height/4)-(device_height/8));
                    Log.e("back_press","Parent ID  >>  Earn t_earn_screen1 margin  "+device_height/2+"  "+device_height/60);
                    earn7Params.height=device_height/15;
                    earn7Params.width=devicewidth/4;
                    riletive_earn7.setLayoutParams(earn7Params);
                    Log.e("back_press","Parent ID  >>  t_earn_screen 5 ");
                   screen_count=8;
                    view_containner.setBackgroundResource(R.drawable.t_earn_screen6);

                    riletive_earn0.setVisibility(View.INVISIBLE);
                    riletive_earn1.setVisibility(View.INVISIBLE);
                    riletive_earn2.setVisibility(View.INVISIBLE);
                    riletive_earn3.setVisibility(View.INVISIBLE);
                    riletive_earn4.setVisibility(View.INVISIBLE);
                    riletive_earn5.setVisibility(View.INVISIBLE);
                    riletive_earn6.setVisibility(View.INVISIBLE);
                    riletive_earn7.setVisibility(View.VISIBLE);
                    riletive_earn9.setVisibility(View.INVISIBLE);
                }
                break;
        }

    }
    /**
     * super is not called, so the system's default finish on Back happens only through the
     * explicit finish() at step 0. Each other branch sets screen_count one step earlier on the
     * current path and repeats that step's background and visibility. It does not recompute layout
     * params and relies on those set when the step was entered going forward.
     */
    @Override
    public void onBackPressed() {
        if(screen_count==0) {
            finish();
        }else if(screen_count==1) {
            screen_count=0;
            view_containner.setBackgroundResource(R.drawable.t_earn_screen0);
            riletive_earn0.setVisibility(View.VISIBLE);
            riletive_earn1.setVisibility(View.INVISIBLE);
            riletive_earn2.setVisibility(View.INVISIBLE);
            riletive_earn3.setVisibility(View.INVISIBLE);
            riletive_earn4.setVisibility(View.INVISIBLE);
            riletive_earn5.setVisibility(View.INVISIBLE);
            riletive_earn6.setVisibility(View.INVISIBLE);
        }else if(screen_count==2) {
            screen_count=1;
            view_containner.setBackgroundResource(R.drawable.t_earn_screen1);
            riletive_earn0.setVisibility(View.INVISIBLE);
            riletive_earn1.setVisibility(View.VISIBLE);
            riletive_earn2.setVisibility(View.INVISIBLE);
            riletive_earn3.setVisibility(View.INVISIBLE);
            riletive_earn4.setVisibility(View.INVISIBLE);
            riletive_earn5.setVisibility(View.INVISIBLE);
            riletive_earn6.setVisibility(View.INVISIBLE);
        }else if(screen_count==3) {
            screen_count=2;
            view_containner.setBackgroundResource(R.drawable.t_earn_screen2);
            riletive_earn0.setVisibility(View.INVISIBLE);
            riletive_earn1.setVisibility(View.INVISIBLE);
            riletive_earn2.setVisibility(View.VISIBLE);
            riletive_earn3.setVisibility(View.INVISIBLE);
            riletive_earn4.setVisibility(View.INVISIBLE);
            riletive_earn5.setVisibility(View.INVISIBLE);
            riletive_earn6.setVisibility(View.INVISIBLE);
        }else if(screen_count==4) {
            screen_count=3;
            view_containner.setBackgroundResource(R.drawable.t_earn_screen_3);
            riletive_earn0.setVisibility(View.INVISIBLE);
            riletive_earn1.setVisibility(View.INVISIBLE);
            riletive_earn2.setVisibility(View.INVISIBLE);
            riletive_earn3.setVisibility(View.VISIBLE);
            riletive_earn4.setVisibility(View.VISIBLE);
            riletive_earn5.setVisibility(View.INVISIBLE);
            riletive_earn6.setVisibility(View.INVISIBLE);
            riletive_earn9.setVisibility(View.INVISIBLE);
        }else if(screen_count==5) {
            screen_count=4;
            view_containner.setBackgroundResource(R.drawable.t_earn_screen4);
            riletive_earn0.setVisibility(View.INVISIBLE);
            riletive_earn1.setVisibility(View.INVISIBLE);
            riletive_earn2.setVisibility(View.INVISIBLE);
            riletive_earn3.setVisibility(View.INVISIBLE);
            riletive_earn4.setVisibility(View.INVISIBLE);
            riletive_earn5.setVisibility(View.VISIBLE);
            riletive_earn6.setVisibility(View.INVISIBLE);
            riletive_earn7.setVisibility(View.INVISIBLE);
        }else if(screen_count==6) {
            screen_count=5;
            view_containner.setBackgroundResource(R.drawable.t_earn_screen5);
            riletive_earn0.setVisibility(View.INVISIBLE);
            riletive_earn1.setVisibility(View.INVISIBLE);
            riletive_earn2.setVisibility(View.INVISIBLE);
            riletive_earn3.setVisibility(View.INVISIBLE);
            riletive_earn4.setVisibility(View.INVISIBLE);
            riletive_earn5.setVisibility(View.INVISIBLE);
            riletive_earn6.setVisibility(View.VISIBLE);
            riletive_earn7.setVisibility(View.INVISIBLE);
            riletive_earn9.setVisibility(View.INVISIBLE);
        }else if(screen_count==7) {
            screen_count=6;
            view_containner.setBackgroundResource(R.drawable.t_earn_screen6);
            riletive_earn0.setVisibility(View.INVISIBLE);
            riletive_earn1.setVisibility(View.INVISIBLE);
            riletive_earn2.setVisibility(View.INVISIBLE);
            riletive_earn3.setVisibility(View.INVISIBLE);
            riletive_earn4.setVisibility(View.INVISIBLE);
            riletive_earn5.setVisibility(View.INVISIBLE);
            riletive_earn6.setVisibility(View.INVISIBLE);
            riletive_earn7.setVisibility(View.VISIBLE);
            riletive_earn8.setVisibility(View.INVISIBLE);
            riletive_earn9.setVisibility(View.INVISIBLE);
        }else if(screen_count==8) {
            screen_count=4;
            view_containner.setBackgroundResource(R.drawable.t_earn_screen8);
            riletive_earn0.setVisibility(View.INVISIBLE);
            riletive_earn1.setVisibility(View.INVISIBLE);
            riletive_earn2.setVisibility(View.INVISIBLE);
            riletive_earn3.setVisibility(View.INVISIBLE);
            riletive_earn4.setVisibility(View.INVISIBLE);
            riletive_earn5.setVisibility(View.INVISIBLE);
            riletive_earn6.setVisibility(View.INVISIBLE);
            riletive_earn7.setVisibility(View.INVISIBLE);
            riletive_earn8.setVisibility(View.INVISIBLE);
            riletive_earn9.setVisibility(View.VISIBLE);
        }else if(screen_count==9) {
            screen_count=8;
            view_containner.setBackgroundResource(R.drawable.t_earn_screen6);
            riletive_earn0.setVisibility(View.INVISIBLE);
            riletive_earn1.setVisibility(View.INVISIBLE);
            riletive_earn2.setVisibility(View.INVISIBLE);
            riletive_earn3.setVisibility(View.INVISIBLE);
            riletive_earn4.setVisibility(View.INVISIBLE);
            riletive_earn5.setVisibility(View.INVISIBLE);
            riletive_earn6.setVisibility(View.INVISIBLE);
            riletive_earn7.setVisibility(View.VISIBLE);
            riletive_earn8.setVisibility(View.INVISIBLE);
            riletive_earn9.setVisibility(View.INVISIBLE);
        }
    }
}
