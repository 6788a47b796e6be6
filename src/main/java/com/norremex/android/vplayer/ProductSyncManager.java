/*
 * Keeps a set of product overlay views in step with video playback so that at most one is visible
 * at a time. A background thread polls the player's position every 40 ms, finds the first segment
 * whose start-end range contains it, and posts that index, or -1 for none, to a Handler. On the
 * thread that built the manager, the Handler applies the current orientation to every segment
 * view, shows the matching one and hides the rest. stop ends polling for good, because stopped is
 * never cleared and start then does nothing, and it also posts -1 to hide every view.
 */
package com.norremex.android.vplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.norremex.android.editing.clip.ProductItem;
import com.norremex.android.editing.view.ProductView;

import java.util.ArrayList;

public class ProductSyncManager {
    private final String logTag = "ProductManager";
    /**
     * Target loop period; each pass sleeps only what is left, e.g. 15 ms of work gives a 25 ms
     * sleep and 50 ms of work gives none.
     */
    private final int intervalMs = 40;
    private int orientation = 1;
    /**
     * Read by both the poll thread and the Handler; list order matters because the first segment
     * containing the position wins.
     */
    public ArrayList<ProductItem> segments;
    private PositionPollThread pollThread = null;
    /**
     * Volatile so the poll thread sees a stop() made on another thread.
     */
    private volatile boolean stopped = false;
    private VideoPlayer player = null;
    private Context context;

    public ProductSyncManager(Context aContext){
        context = aContext;
        segments = new ArrayList<ProductItem>();
    }

    public void setPlayer(VideoPlayer aPlayer){
        player = aPlayer;
    }

    public void addSegment(ProductItem aSegment){
        segments.add(aSegment);
    }

    public void setOrientation(int aOrientation) {
        orientation = aOrientation;
    }

    /**
     * Creates the thread at most once and never after stop.
     */
    public void start(){
        if(!stopped){
            if(pollThread == null){
                pollThread = new PositionPollThread();
                pollThread.start();
            }
        }
    }

    public void stop(){
        // The loop ends at its next check of stopped, after any sleep already under way.
        if(pollThread != null) pollThread.interrupt();
        stopped = true;
        hideAll();
    }

    private void hideAll(){
        Message msg = new Message();
        msg.arg1 = -1;
        handler.sendMessage(msg);
    }

    public boolean isRunning(){
        // Stays true after stop, since pollThread is never cleared.
        return ((pollThread != null));
    }

    class PositionPollThread extends Thread{
        @Override
        public void run() {
            while(!stopped){
                if(player != null) {
                    long t1 = SystemClock.elapsedRealtime();
                    // Stays -1 if getCurrentPosition throws; that case and a position of 0 both
                    // count as not playing and just sleep a full interval.
                    int time = -1;
                    try {
                        time = player.getCurrentPosition();
                    } catch (Exception ex) {
                    }

                    if(time > 0){
                        if(time > 0) {
                            int i = 0;
                            // Overlapping ranges resolve to the earlier entry, e.g. 0-5000 and
                            // 4000-9000 at 4500 ms give index 0.
                            for (i = 0; i < segments.size(); i++) {
                                ProductItem info = segments.get(i);

                                if (time >= info.getStartTime() && time <= info.getEndTime()) {
                                    Message msg = new Message();
                                    msg.arg1 = i;
                                    handler.sendMessage(msg);
                                    break;
                                }
                            }

                            // i equals size only when the loop ran out without a break, meaning no
                            // segment covers the position.
                            if (i >= segments.size()) {
                                // not my turn and hide
                                Message msg = new Message();
                                msg.arg1 = -1;
                                handler.sendMessage(msg);
                            }

                            long t2 = SystemClock.elapsedRealtime();
                            SystemClock.sleep(intervalMs - (t2 - t1) > 0 ? intervalMs - (t2 - t1) : 0);
                        }
                    } else {
                        SystemClock.sleep(intervalMs);
                    }
                } else {
                    SystemClock.sleep(intervalMs);
                }
            }
        }
    }

    /**
     * The Handler is bound to the looper of the thread that constructs the manager, so views are
     * changed there rather than on the poll thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // i counts every segment, including those with no view, so it matches the index the
            // poll thread sent; once stopped, every view is hidden whatever the index.
            int i = 0;
            for(ProductItem info : segments){
                ProductView v = info.getView();
                if(v != null){
                    v.setProductOrientation(orientation);
                    if(!stopped && i == msg.arg1){
                        v.setVisibility(View.VISIBLE);
                    }else{
                        v.setVisibility(View.GONE);
                    }
                }
                i++;
            }
        }
    };
}
