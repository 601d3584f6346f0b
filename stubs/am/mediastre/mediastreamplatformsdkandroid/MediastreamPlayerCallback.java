/* Stand-in for the media SDK, which no registry serves: only what this project calls. */
package am.mediastre.mediastreamplatformsdkandroid;

import org.json.JSONObject;

public interface MediastreamPlayerCallback {
    void onPlay();

    void onPause();

    void onReady();

    void onEnd();

    void onBuffering();

    void onError(String error);

    void onNext();

    void onPrevious();

    void onFullscreen();

    void offFullscreen();

    void onAdPlay();

    void onAdPause();

    void onAdLoaded();

    void onAdResume();

    void onAdEnded();

    void onAdError();

    void onAdBuffering();

    void onPlaybackErrors(JSONObject value);

    void onEmbedErrors(JSONObject value);

    void onConfigChange(MediastreamMiniPlayerConfig config);

    void onNewSourceAdded();

    void onLocalSourceAdded();

    void onCastAvailable(Boolean value);

    void onCastSessionStarting();

    void onCastSessionStarted();

    void onCastSessionStartFailed();

    void onCastSessionEnded();

    void onCastSessionResuming();

    void onCastSessionResumed();

    void onCastSessionResumeFailed();

    void onCastSessionSuspended();

    void onCastSessionEnding();
}
