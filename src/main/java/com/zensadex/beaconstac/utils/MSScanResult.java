/*
 * Holds one Bluetooth scan hit, namely the device, its RSSI and the raw advertisement bytes. This
 * lets callers treat results from the legacy scan callback and from the Lollipop ScanResult API
 * the same way. The fields are set only in the constructors.
 */
package com.zensadex.beaconstac.utils;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.Build;

public class MSScanResult {
    private BluetoothDevice device;
    private int rssi;
    /**
     * The array is stored as passed and returned by the getter without copying.
     */
    private byte[] scanRecord;

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public int getRssi() {
        return rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public MSScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    /**
     * Needs API 21 or later; the bytes come from the ScanRecord's getBytes.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MSScanResult(ScanResult result) {
        this.device = result.getDevice();
        this.rssi = result.getRssi();
        this.scanRecord = result.getScanRecord().getBytes();
    }
}
