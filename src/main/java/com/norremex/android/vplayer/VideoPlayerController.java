package com.norremex.android.vplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.norremex.android.AppConfig;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ToastUtil;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

/**
 * 동영상재생을 위한 클라스
 * ImaSdk를 리용하여 광고를 표시하며 ViewGroup에서 동영상처리를 진행한다.
 * 실재 동영상처리는 AdsPlayerHelper클라스에서 진행된다.
 * ImaSdk를 이용한 Preroll광고가 지원된다.
 *
 */
public class VideoPlayerController
        implements AdsPlayerHelper.ContentListener, AdErrorEvent.AdErrorListener, AdEvent.AdEventListener, AdsLoader.AdsLoadedListener
{
    private final String TAG = "VideoPlayerController";

    private Context context;

    private AdsPlayerHelper helper;

    private ImaSdkFactory adsFactory;
    private AdsLoader adsLoader;
    private AdsManager adsManager;
    private AdDisplayContainer adDisplayContainer;
    private String adTagUrl;

    private PlaybackCallback callback; // 재생 정지때의 Callback

    private boolean adsEnabled = false; // 광고재생 허용여부 ; Controller 사용처에서 설정한다.

    private PlaybackMonitor timer = null;
    private boolean calcSent = false;
    private boolean adSkipped = false;

    /**
     * 광고 혹은 본편동영상재생 Callback
     */
    public interface PlaybackCallback {
        public void onContentResume();
        public void onContentComplete();
    }

    public VideoPlayerController(Context context, VideoPlayer player, ViewGroup adFrame) {
        CommonUtils.logDebug(TAG, "VideoPlayerController()");
        this.context = context;

        helper = new AdsPlayerHelper(player, adFrame);
        helper.init();
        helper.setContentListener(this);

        adsFactory = ImaSdkFactory.getInstance();

        adsLoader = adsFactory.createAdsLoader(context);
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);

        timer = new PlaybackMonitor(this.context);
        timer.setPlayer(player);
        timer.setHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                cancelTimer();
                notifyAdsComplete(false);
            }
        });
    }

    /**
     * 동영상처리와 관련하여 설정되였던 객체들을 해방한다.
     */
    public void release() {
        if (adsLoader != null) {
            adsLoader.removeAdErrorListener(this);
            adsLoader.removeAdsLoadedListener(this);
        }

        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }

        if (null != adDisplayContainer) adDisplayContainer.getPlayer().stopAd();

        cancelTimer();

        adSkipped = false;
    }

    private void cancelTimer() {
        if (null != timer) {
            timer.stop();
            timer = null;
        }
    }

    /**
     * 광고 종료를 알리기 위한 브로드캐스트를 발송한다.
     * @param fromEvent : 광고가 모두 재생완료되여 종료된것인지 True, 30초가 지나서 종료된것이면 False
     */
    private void notifyAdsComplete(boolean fromEvent) {
        // 한번만 브로드캐스트를 보내기 위한 조치이다.
        if (false == calcSent && false == adSkipped && true == adsEnabled) {
            calcSent = true;

            Intent callResultIntent = new Intent("send_calc_msg");
            if (null != context) {
                context.sendBroadcast(callResultIntent, "com.norremex.android.permission.VIDEO_BROADCAST");
            }

            if (fromEvent) {
                CommonUtils.logDebug(TAG, "광고완료 >> 정산");
            } else {
                CommonUtils.logDebug(TAG, "30초 >> 정산");
            }
        }
    }

    private void requestAdsForUrl() {
        requestAds(adTagUrl);
    }

    private void requestAds(String adTagUrl) {
        CommonUtils.logDebug(TAG, "requestAds");

        adDisplayContainer = adsFactory.createAdDisplayContainer();
        adDisplayContainer.setPlayer(helper.getVideoAdPlayer());
        adDisplayContainer.setAdContainer(helper.getAdContainer());

        // 광고요청을 생성하고 AdDisplayContainer를 설정한다.
        // 요청이 성공하면 onAdsManagerLoaded가 호출된다. AdsManager은 Listener로 부터 받아내여야 한다.
        AdsRequest request = adsFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(adDisplayContainer);
        request.setContentProgressProvider(helper.getContentProgressProvider()); // ImaSdk를 이용하는 사용처의 본편동영상 Progress에 대한 정보를 제공한다.

        // ImaSdk는 주어진 광고 Tag URL에 따라 광고를 요청한다.
        adsLoader.requestAds(request);
    }

    /**
     * ImaSdk에서 광고요청이 성공하였을때 호출되는 Callback이다.
     * @param ed
     */
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent ed) {
        CommonUtils.logDebug(TAG, "onAdsManagerLoaded");

        adsManager = ed.getAdsManager();
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);
        adsManager.init();
    }

    /**
     * 광고에 대한 Event를 접수하였을때 호출되는 Callback이다.
     * @param ed
     */
    @Override
    public void onAdEvent(AdEvent ed) {
        CommonUtils.logDebug(TAG, "onAdEvent : " + ed.getType().name());
        switch (ed.getType()) {
            case LOADED:
                // 광고가 로드되여 재생가능상태가 되였다.
                // 여기서 adsManager.start()를 실행한다.
                if (null != adsManager) adsManager.start();
                break;
            case CONTENT_PAUSE_REQUESTED: // Preroll 중에 매 광고가 재생을 필요로 할 때 호출된다.
                helper.pauseContent(); // 본편 동영상은 중지된다. (광고 재생시작)
                break;
            case CONTENT_RESUME_REQUESTED: // Preroll의 모든 광고들이 재생 완료된 후에 호출된다.
                helper.resumeContent(); // 본편 동영상 재생시작
                if (null != callback) {
                    callback.onContentResume(); // 본편 시작을 알림
                }
                break;
            case ALL_ADS_COMPLETED:
                // 설정된 광고가 모두 재생완료되였을때 AdsManager를 destroy()한다.
                if (null != adsManager) {
                    adsManager.destroy();
                    adsManager = null;
                }
                cancelTimer();
                notifyAdsComplete(true);
                break;
            case SKIPPED:
                adSkipped = true;
                break;
            case STARTED:
                // 광고시작을 알리는 Event이다.
                adSkipped = false;
                if (null != timer && true == adsEnabled) timer.start();
                break;
            default:
                break;
        }
    }

    /**
     * 광고처리과정(재생초기화 포함)이 실패했을때 호출된다.
     * @param ed
     */
    @Override
    public void onAdError(AdErrorEvent ed) {
        String errMessage = "onAdError" + " code : " + ed.getError().getErrorCodeNumber();
        errMessage = errMessage + ", msg : " + ed.getError().getMessage();
        CommonUtils.logDebug(TAG, errMessage);
        
        if (CommonUtils.debug) ToastUtil.showToast(context, errMessage);

        // 타이머를 해제하고 본편동영상재생을 계속 진행하기 위한 조치를 취한다.
        cancelTimer();
        helper.resumeContent();
        if (callback != null) {
            callback.onContentResume();
        }
    }

    @Override
    public void onContentComplete() {
        CommonUtils.logDebug(TAG, "onContentComplete");
        adsLoader.contentComplete();
        if (callback != null) {
            callback.onContentComplete();
        }
    }

    /**
     * 본편 동영상재생 준비과정을 진행한다.
     * @param url
     */
    public void setContentVideo(String url) {
        CommonUtils.logDebug(TAG, "setContentVideo");
        helper.setContentVideo(url);
    }

    /**
     * 광고요청을 진행한다.
     */
    public void play() {
        CommonUtils.logDebug(TAG, "play");
        
        // 광고재생 허용여부에 따라 광고URL을 결정한다.
        if (adsEnabled) {
            CommonUtils.logInfo(TAG, "ad on");
            adTagUrl = AppConfig.getInstance().getAdUrl();
        } else {
            CommonUtils.logInfo(TAG, "ad off");
            adTagUrl = "";
        }
        CommonUtils.logDebug(TAG, "ad url : " + adTagUrl);

        requestAdsForUrl();
    }

    public void resume() {
        CommonUtils.logDebug(TAG, "resume");
        helper.onResume();
        if (null != adsManager && helper.isAdDisplayed()) {
            adsManager.resume();
        } else {
            helper.resumeContent();
        }
    }

    public void pause() {
        CommonUtils.logDebug(TAG, "pause");
        helper.onPause();
        if (null != adsManager && helper.isAdDisplayed()) {
            adsManager.pause();
        } else {
            helper.pauseContent();
        }
    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }
}
