package com.norremex.android.vplayer;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.norremex.android.util.CommonUtils;

/**
 * 현재 재생 위치를 주기적으로 체크한다.
 * 재생 위치가 30초에 이르면 핸들러에 -1 메시지를 보낸다.
 */
public class PlaybackMonitor {

    private final String TAG = "CalculateThreadManager";
    private final int INTERVAL_MS = 50;
    private PositionThread thread = null;
	private volatile boolean stopped = false;

	private Context context = null;
	private VideoPlayer player = null;
	private Handler handler = null;
	
	public PlaybackMonitor(Context ctx) {
		context = ctx;
	}
	
	public void setPlayer(VideoPlayer vp) {
		player = vp;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * Does nothing once stop() has been called. A thread object can only be started once.
	 */
	public void start() {
		if (!stopped) {
			if (thread == null) {
				thread = new PositionThread();				
				thread.start();
			}			
		}
	}
	
	public void stop() {
		CommonUtils.logDebug(TAG, "정산 thread stop");
		if (thread != null) {
			thread.interrupt();
		}
		stopped = true;
		
		thread = null;
	}
	
	public boolean isRunning() {
		return thread != null;
	}
	
	class PositionThread extends Thread {
		@Override
		public void run() {
			int time = -1;
			while (!stopped) {
				if (player == null) {
					SystemClock.sleep(INTERVAL_MS);
					continue;
				}
				long curr = SystemClock.elapsedRealtime();
				time = -1;
				try {
					time = player.getCurrentPosition();
				} catch (Exception e) {
					// 위치를 읽지 못하면 -1 로 둔다
				}

				// Unreadable or zero positions are skipped, since the 30-second check needs a real
				// position; the thread still waits the interval before it reads again.
				if (time <= 0) {
					SystemClock.sleep(INTERVAL_MS);
					continue;
				}

				// 30000 ms is 30 seconds. The -1 message is sent once and the thread ends. Without
				// a handler it keeps polling.
				if (time >= 30000) {
					if(handler != null) {
                        handler.sendEmptyMessage(-1);
                        if (thread == this) thread = null;
                        break;
					}
				}
				
				
				long curr2 = SystemClock.elapsedRealtime();
				
				// Sleeps the 50 ms interval minus the time this pass took, never below zero. For
				// example, an 8 ms pass sleeps 42 ms.
				SystemClock.sleep(curr - curr2 + INTERVAL_MS > 0 ? curr - curr2 + INTERVAL_MS : 0);
			}
        }
	}
}
