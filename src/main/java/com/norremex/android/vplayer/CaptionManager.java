/*
 * Keeps at most one subtitle view visible, following a video player's position. A background
 * thread started by start() reads the position about every 40 ms, finds the matching subtitle and
 * posts its index, or -1 for none, to a Handler. The Handler shows that view, hides the rest and
 * applies the current orientation. stop() sets a volatile flag that ends the loop and posts a
 * final -1 that hides everything; after that, start() never launches a thread again.
 */
package com.norremex.android.vplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.norremex.android.editing.clip.SubtitleItem;
import com.norremex.android.editing.view.SubtitleView;

import java.util.ArrayList;

public class CaptionManager {

    private final String TAG = "CaptionManager";
    private final int INTERVAL_MS = 40;        // 초당 25회
    private int orientation = 1;
    private CaptionThread thread = null;
	private volatile boolean stopped = false;

	public ArrayList<SubtitleItem> subtitles;
	
	private Context context = null;
	private VideoPlayer player = null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (stopped && msg.arg1 != -1) {
				return;
			}
			for (int i = 0; i < subtitles.size(); i++) {
				SubtitleView sv = subtitles.get(i).getView();
				if (sv != null) {
					sv.setSubtitleOrientation(orientation);
				    if (i == msg.arg1) {
				    	sv.setVisibility(View.VISIBLE);
				    } else {
				    	sv.setVisibility(View.GONE);
				    }
				}
			}
		}		
	};	
	
	public CaptionManager(Context ctx) {
		context = ctx;
		
		subtitles = new ArrayList<SubtitleItem>();

	}
	
	public void setPlayer(VideoPlayer vp) {
		player = vp;
	}
	
	public void addSubtitle(SubtitleItem subtitle) {
		subtitles.add(subtitle);
	}
	
	public void setOrientation(int o) {
		orientation = o;
	}
	
	public void start() {
		if (!stopped) {
			if (thread == null) {
				thread = new CaptionThread();
				thread.start();
			}
		}
	}
	
	public void stop() {
		if (thread != null) {
			thread.interrupt();
		}
		stopped = true;
		
		hideAllSubtitles();
	}

	private void hideAllSubtitles() {
		Message msg = new Message();
		msg.arg1 = -1;			
		handler.sendMessage(msg);
	}
	
	public boolean isRunning() {
		return thread != null;
	}
	
	class CaptionThread extends Thread {
		@Override
		public void run() {
			while (!stopped) {
				if (player == null) {
					SystemClock.sleep(INTERVAL_MS);
					continue;
				}
				
				long curr = SystemClock.elapsedRealtime();
				int time = -1;
				try {
					time = player.getCurrentPosition();
				} catch (Exception e) {
					// 위치를 읽지 못하면 -1 로 둔다
				}
				if (time > 0) {
					int selected = 0;
					// The first match in list order wins, and both ends are inclusive. At 5000 ms
					// with items [0,4000] and [4500,6000], index 1 is posted; with no match,
					// selected ends at the list size and -1 is sent.
					for (selected = 0; selected < subtitles.size(); selected++) {
						SubtitleItem item = subtitles.get(selected);
						if (time < item.getStartTime() || time > item.getEndTime()) {
							continue;
						} else {
							Message msg = new Message();
							msg.arg1 = selected;
							handler.sendMessage(msg);
							break;
						}
					}
					
					if (selected >= subtitles.size()) {
						Message msg = new Message();
						msg.arg1 = -1;			
						handler.sendMessage(msg);						
					}
				
					long curr2 = SystemClock.elapsedRealtime();
					// Sleeps 40 ms minus the time this pass took, floored at zero. Other passes
					// sleep the whole 40 ms.
					SystemClock.sleep(curr - curr2 + INTERVAL_MS > 0 ? curr - curr2 + INTERVAL_MS : 0);
				} else {
					SystemClock.sleep(INTERVAL_MS);
				}
			}
        }
	}
}
