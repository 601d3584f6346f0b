/*
 * Stand-in for the media SDK's foreground audio service, which no registry serves: it plays through
 * MediastreamPlayer and shows the mini player as its notification.
 */
package am.mediastre.mediastreamplatformsdkandroid;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.FrameLayout;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.exoplayer2.ui.PlayerView;

public class MediastreamPlayerService extends Service {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "mediastream_player";

    private static Activity activity;
    private static MediastreamPlayerConfig config;
    private static FrameLayout container;
    private static PlayerView playerView;
    private static MediastreamMiniPlayerConfig miniPlayerConfig;
    private static MediastreamPlayerCallback callback;
    private static MediastreamPlayer msPlayer;

    /** Keeps what the next start needs; the flag and the account are not used by this stand-in. */
    public static void setupService(Activity activity, MediastreamPlayerConfig config, FrameLayout container,
                                    PlayerView playerView, MediastreamMiniPlayerConfig miniPlayerConfig,
                                    boolean flag, String accountID, MediastreamPlayerCallback callback) {
        MediastreamPlayerService.activity = activity;
        MediastreamPlayerService.config = config;
        MediastreamPlayerService.container = container;
        MediastreamPlayerService.playerView = playerView;
        MediastreamPlayerService.miniPlayerConfig = miniPlayerConfig;
        MediastreamPlayerService.callback = callback;
    }

    public static MediastreamPlayer getMsPlayer() {
        return msPlayer;
    }

    /** New media for the running service: a new player with the same callback. */
    public static void updatePlayerData(MediastreamPlayerConfig config, MediastreamMiniPlayerConfig miniPlayerConfig) {
        MediastreamPlayerService.config = config;
        MediastreamPlayerService.miniPlayerConfig = miniPlayerConfig;
        startPlayer();
        NotificationManagerCompat.from(activity).notify(NOTIFICATION_ID, buildNotification(activity));
    }

    private static void startPlayer() {
        if (msPlayer != null) msPlayer.releasePlayer();
        msPlayer = new MediastreamPlayer(activity, config, container, playerView);
        msPlayer.addPlayerCallback(callback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        String prefix = getPackageName() + ".action.";
        if ((prefix + "startforeground").equals(action)) {
            if (config == null) {
                // Nothing was set up, so there is nothing to play.
                stopSelf();
                return START_NOT_STICKY;
            }
            startPlayer();
            startForeground(NOTIFICATION_ID, buildNotification(this));
        } else if ((prefix + "stopforeground").equals(action)) {
            if (msPlayer != null) msPlayer.releasePlayer();
            msPlayer = null;
            stopForeground(true);
            stopSelf();
        } else if ((prefix + "next").equals(action)) {
            callback.onNext();
        } else if ((prefix + "previous").equals(action)) {
            callback.onPrevious();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static Notification buildNotification(Context context) {
        NotificationManagerCompat.from(context).createNotificationChannel(new NotificationChannelCompat.Builder(
                CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW).setName("Player").build());
        MediastreamMiniPlayerConfig mini = miniPlayerConfig != null ? miniPlayerConfig : new MediastreamMiniPlayerConfig();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(mini.imageIconUrl != 0 ? mini.imageIconUrl : android.R.drawable.ic_media_play)
                .setContentTitle(mini.songName)
                .setContentText(mini.description)
                .setSubText(mini.albumName);
        if (mini.setStatePrev) builder.addAction(0, "Previous", actionIntent(context, "previous"));
        if (mini.setStateNext) builder.addAction(0, "Next", actionIntent(context, "next"));
        return builder.build();
    }

    private static PendingIntent actionIntent(Context context, String action) {
        Intent intent = new Intent(context, MediastreamPlayerService.class)
                .setAction(context.getPackageName() + ".action." + action);
        return PendingIntent.getService(context, action.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
