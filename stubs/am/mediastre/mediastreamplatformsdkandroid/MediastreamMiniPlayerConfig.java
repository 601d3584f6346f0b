/* Stand-in for the media SDK, which no registry serves: only what this project calls. */
package am.mediastre.mediastreamplatformsdkandroid;

/** What the audio service's notification shows. */
public class MediastreamMiniPlayerConfig {
    public String songName;
    public String albumName;
    public String description;
    public String imageUrl;
    /** A drawable id: the notification's icon. */
    public int imageIconUrl;
    public boolean setStateNext;
    public boolean setStatePrev;
}
