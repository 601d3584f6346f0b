/* Stand-in for the media SDK, which no registry serves: only what this project calls. */
package am.mediastre.mediastreamplatformsdkandroid;

/** The media to play and how; in id mode there is no platform here, so the id is the source. */
public class MediastreamPlayerConfig {
    public enum Environment { DEV, PRODUCTION }

    public enum VideoTypes { LIVE, VOD }

    public enum AudioVideoFormat { M4A, MP3 }

    public String src;
    public String id;
    public String accountID;
    public String distributorId;
    public String appName;
    public String appVersion;
    public String referer;
    public String customerID;
    public String analyticsCustom;
    public String maxProfile;
    public String accessToken;
    public String dvrStart;
    public String dvrEnd;
    public Environment environment;
    public VideoTypes type;
    public AudioVideoFormat videoFormat;
    public int startAt;
    public int windowDvr;
    public boolean debug;
    public boolean showControls;
    public boolean autoplay;
    public boolean mute;
    public boolean showDismissButton;
    public boolean initPlayerOnFullScreenMode;
    public boolean castAvailable;
    public boolean needReload;
    public boolean denyAdaptativeMode;
    public boolean dvr;
}
