/*
 * Reads the capacity and free space of the external storage directory through StatFs and reports
 * them as gibibyte strings, a used percentage and a count of 5 MiB units. Each method builds its
 * own StatFs at call time, so values reflect the moment of the call.
 */
package com.norremex.android.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

public class StorageInfo {

    /**
     * Used space is total minus available, each in GiB, formatted with up to two decimals and no
     * trailing zeros, e.g. 64 GiB total and 20.5 GiB free give "43.5".
     */
    public String getUsedSpaceText(){
        File sdCard = Environment.getExternalStorageDirectory();
        DecimalFormat dec = new DecimalFormat("###.##");
        StatFs stat = new StatFs(sdCard.getPath());
        double sdAvailSize = (double)stat.getBlockCount()
                * (double)stat.getBlockSize();
//One binary gigabyte equals 1,073,741,824 bytes.
        double gigaAvailableUseSize = sdAvailSize / 1073741824;

        double sdAvailSize2 = (double)stat.getAvailableBlocks()
                * (double)stat.getBlockSize();
//One binary gigabyte equals 1,073,741,824 bytes.
        double gigaAvailableSize = sdAvailSize2 / 1073741824;

        return dec.format(gigaAvailableUseSize-gigaAvailableSize) + "";
    }

    /**
     * Free space in GiB with the same format, e.g. 21474836480 bytes gives "20".
     */
    public String getAvailableSpaceText(){
        File sdCard = Environment.getExternalStorageDirectory();
        DecimalFormat dec = new DecimalFormat("###.##");
        StatFs stat = new StatFs(sdCard.getPath());
        double sdAvailSize = (double)stat.getAvailableBlocks()
                * (double)stat.getBlockSize();
//One binary gigabyte equals 1,073,741,824 bytes.
        double gigaAvailableSize = sdAvailSize / 1073741824;
        return dec.format(gigaAvailableSize) + "";
    }

    /**
     * Returns (total - available) / total * 100, e.g. 64 GiB total with 16 GiB free gives 75.0; a
     * zero-size volume gives NaN from 0/0 in float.
     */
    public float getUsedSpacePercent(){
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        double blockSize = (double)stat.getBlockSize();
        double totalBlock = (double)stat.getBlockCount();


        File sdCard = Environment.getExternalStorageDirectory();
        StatFs stat2 = new StatFs(sdCard.getPath());
        double sdAvailSize = (double) stat2.getBlockCount()
                * (double) stat2.getBlockSize();

        double sdAvailSize2 = (double)stat2.getAvailableBlocks() * (double)stat2.getBlockSize();

        return (float) (sdAvailSize - sdAvailSize2) / (float) (totalBlock*blockSize) * 100.0f;
    }

    /**
     * The cast truncates the byte count before integer division by 5 MiB, so partial units are
     * dropped, e.g. 12 MiB free gives 2.
     */
    public long getAvailableSpaceIn5MbUnits(){
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        double totalSize = (double)stat.getAvailableBlocks() * (double)stat.getBlockSize();
//One binary megabyte equals 1,048,576 bytes.
        return (long) totalSize / (1048576L * 5);
    }
}
