package com.zensadex.beaconstac.core;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Service that, when auto-managed Bluetooth is on and the screen is off, cycles the Bluetooth
 * adapter on and off on a main-thread Handler loop.
 */
public class BTToggleService extends Service {

    /**
     * Set on each start command so other code can reach the running instance; it stays set after
     * the service is destroyed.
     */
    public static BTToggleService btToggleService;
    /**
     * True only while this service is the one that switched Bluetooth on, so it never turns off an
     * adapter the user enabled.
     */
    boolean isAutoScanRunning = false;
    final Handler autoScanHandler = new Handler();
    BluetoothAdapter mBluetoothAdapter;

    public BTToggleService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The toggle loop is started before the static reference is published.
        startToggle();
        btToggleService = this;
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand and startToggle again; startToggle keeps a single loop.
        return START_STICKY;
    }

    public void startToggle() {
        // The conditions below are read once per start; a later setting change does not stop a
        // loop already posted. While the screen is on, the loop leaves Bluetooth as it is.
        final Beaconstac bstac = Beaconstac.getInstance(this);
        if (mBluetoothAdapter == null) {
            // Null when the device has no Bluetooth adapter; the loop is then never posted.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (bstac.isAutoManageBluetooth() && mBluetoothAdapter!=null && !bstac.isScreenOn()
                && mBluetoothAdapter != null) {
            // Periodically switch Bluetooth on for a short window, then off again for a longer one.
            // A loop posted by an earlier start is removed first.
            autoScanHandler.removeCallbacksAndMessages(null);
            autoScanHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This default is kept when the screen is on, or Bluetooth is already on and was
                    // not enabled here, so the loop keeps polling every 10 s.
                    int duration = 10000;
                    if (bstac.isScreenOn()) {
                        // The user is using the device: nothing is switched until the screen is
                        // off again.
                    } else if (!mBluetoothAdapter.isEnabled()) {
                        mBluetoothAdapter.enable();
                        duration = 10 * 1000;
                        isAutoScanRunning = true;
                    } else if (isAutoScanRunning) {
                        mBluetoothAdapter.disable();
                        // 100 * 10 * 100 = 100000 ms before the next check.
                        duration = 100 * 10 * 100;
                        isAutoScanRunning = false;
                    }
                    // Reposts itself, so the loop runs until onDestroy removes these callbacks.
                    autoScanHandler.postDelayed(this, duration);
                }
            }, 10 * 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        autoScanHandler.removeCallbacksAndMessages(null);
    }
}
