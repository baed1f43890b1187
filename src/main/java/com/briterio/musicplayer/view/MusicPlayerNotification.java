/*
 * Keeps one playback notification in step with the player service's broadcast events. The
 * constructor subscribes a receiver once, and that receiver routes play, pause, stop, progress and
 * announce events to handlers. Announce stores the current track, play and pause build and post
 * the notification from it, and stop cancels it and clears mMediaReady so the next event
 * reinitializes. The MediaSession and MediaStyle path runs only when
 * ENABLE_MEDIASTYLE_NOTIFICATIONS is set on Lollipop or later; otherwise the compat builder is
 * used. Either way, album art loads asynchronously and is reposted under the same ID.
 */
package com.briterio.musicplayer.view;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.R;
import com.briterio.musicplayer.player.service.MusicPlayerCommands;
import com.briterio.musicplayer.player.service.MusicPlayerEvents;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import static android.media.session.PlaybackState.ACTION_PAUSE;
import static android.media.session.PlaybackState.ACTION_SKIP_TO_NEXT;
import static android.media.session.PlaybackState.ACTION_SKIP_TO_PREVIOUS;
import static android.media.session.PlaybackState.ACTION_STOP;
import static android.media.session.PlaybackState.STATE_PLAYING;

public class MusicPlayerNotification implements MusicPlayerControls {
	// MediaStyle notifications backed by a MediaSession are switched off; the compat notification is used instead
	private static final boolean ENABLE_MEDIASTYLE_NOTIFICATIONS = false;

	/**
	 * Which button set to show. Pause means the track is playing, which selects the previous,
	 * pause and next layout; Play gives a single button.
	 */
	enum Action {
		Play,
		Pause,
		Next,
		Previous,
		Stop
	}

	/**
	 * Every post, art repost and cancel uses this one ID, so each post replaces the notification
	 * already showing.
	 */
	private static final int NOTIFICATION_ID = 1;
	/**
	 * Static, so building and posting are serialized across all instances, not just within one.
	 */
	private static final Object notificationLock = new Object();

	Context mContext;
	private NotificationManagerCompat mNotificationManager;
	/**
	 * Set by initMedia and cleared by onStopIntent. The play, pause, announce and progress paths
	 * call initMedia again while it is false.
	 */
	private boolean mMediaReady = false;
	/**
	 * Keeps the receiver subscribed at most once per instance, even though initMedia runs again
	 * after every stop.
	 */
	private boolean mSubscribed = false;
	private Target mArtworkTarget;
	/**
	 * Package-private so ArtworkTarget can reach it. It is only assigned on the MediaStyle path;
	 * otherwise it stays null.
	 */
	MediaSession mMediaSession;
	private MediaController mMediaController;

	private String mTxtPrev;
	private String mTxtNext;
	private String mTxtPlay;
	private String mTxtPause;

	@Nullable
	private EventsListener mEventsListener;

	/**
	 * Replaced only by an announce event that carries a track. Before the first such event, play
	 * and pause post nothing, because buildNotification returns on null.
	 */
	@Nullable
	private MusicTrack mCurrentTrack;

	/**
	 * Keeps the application context, because this object stays subscribed to broadcasts for as
	 * long as it lives. The button labels are read once here.
	 */
	public MusicPlayerNotification(@NonNull Context context) {
		mContext = context.getApplicationContext();
		mNotificationManager = NotificationManagerCompat.from(mContext);

		mTxtNext = context.getString(R.string.spotify_player_next);
		mTxtPrev = context.getString(R.string.spotify_player_prev);
		mTxtPlay = context.getString(R.string.spotify_player_play);
		mTxtPause = context.getString(R.string.spotify_player_pause);

		initMedia();
	}

	/**
	 * The receiver is registered once: registering it anew while events are on their way (after a
	 * stop resets mMediaReady) would drop them, and the notification would not show.
	 */
	private void initMedia() {
		mMediaReady = true;

		if (!mSubscribed) {
			MusicPlayerEvents.subscribe(mContext, mReceiver);
			mSubscribed = true;
		}

		// On the MediaStyle path, each call made after a stop creates and activates a new session,
		// because onStopIntent only deactivates the old one.
		if (ENABLE_MEDIASTYLE_NOTIFICATIONS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mMediaSession = new MediaSession(mContext, "MusicPlayerNotification");
			mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
			mMediaSession.setCallback(new MusicPlayerNotificationCallback(MusicPlayerNotification.this));
			mMediaController = new MediaController(mContext, mMediaSession.getSessionToken());
			mMediaSession.setActive(true);
		}
	}

	@Override
	public void setProgress(int progress) {
		if (!mMediaReady) initMedia();

		if (ENABLE_MEDIASTYLE_NOTIFICATIONS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The compound assignment multiplies as a double and casts back to long. For example,
			// progress 42 becomes position 42000, the millisecond form PlaybackState takes.
			long position = progress;
			position *= 1e3;

			// The state is always reported as playing at speed 0, so the position does not advance
			// by itself. Each progress event sets it again.
			PlaybackState.Builder builder = new PlaybackState.Builder()
					.setState(STATE_PLAYING, position, 0)
					.setActions(
							ACTION_SKIP_TO_PREVIOUS |
									ACTION_SKIP_TO_NEXT |
									ACTION_PAUSE |
									ACTION_STOP
					);

			mMediaSession.setPlaybackState(builder.build());
		}
	}

	@Override
	public void setDuration(int duration) {
	}

	@Override
	public void setEventsListener(@Nullable EventsListener listener) {
		mEventsListener = listener;
	}


	/**
	 * dataId and trackIndex are not used. A play event posts the playing layout with Pause as the
	 * middle button, built from the last announced track.
	 */
	protected void onPlayIntent(@Nullable String dataId, int trackIndex) {
		if (!mMediaReady) initMedia();

		buildNotification(mCurrentTrack, Action.Pause);
		displayTrack(mCurrentTrack);
	}

	/**
	 * A pause event posts the paused layout, which shows only a Play button.
	 */
	protected void onPauseIntent(@Nullable String dataId) {
		if (!mMediaReady) initMedia();

		buildNotification(mCurrentTrack, Action.Play);
		displayTrack(mCurrentTrack);
	}

	protected void onStopIntent(@Nullable String dataId) {
		mNotificationManager.cancel(NOTIFICATION_ID);
		// Art still loading for an earlier event must not post the notification again.
		if (mArtworkTarget != null) Picasso.with(mContext).cancelRequest(mArtworkTarget);
		if (ENABLE_MEDIASTYLE_NOTIFICATIONS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mMediaSession.setActive(false);
		}
		// Cleared last, so the next play, pause, announce or progress event calls initMedia and
		// reactivates media handling.
		mMediaReady = false;
	}

	protected void onProgressIntent(@Nullable String dataId, int trackIndex, int progress, int duration) {
		setProgress(progress);
	}

	/**
	 * An announce event without a track keeps the previous one. Announce only updates session
	 * metadata and never posts the notification itself.
	 */
	protected void onAnnounceIntent(@Nullable MusicTrack track) {
		if (!mMediaReady) initMedia();

		if (track != null) {
			mCurrentTrack = track;
		}

		if (mCurrentTrack == null) return;

		displayTrack(mCurrentTrack);
	}

	@Override
	public void bind(@NonNull MusicTrack track) {

	}

	@Override
	public void showPlaying(boolean playing) {
	}

	/**
	 * The text metadata is set at once. ArtworkTarget later adds the bitmap to the same builder
	 * and sets the metadata again.
	 */
	private void displayTrack(@Nullable MusicTrack track) {
		if (track == null) return;

		if (ENABLE_MEDIASTYLE_NOTIFICATIONS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder()
					.putString(MediaMetadata.METADATA_KEY_TITLE, track.title)
					.putString(MediaMetadata.METADATA_KEY_ARTIST, track.artist_name);

			Picasso.with(mContext).load(track.image_url).into(new ArtworkTarget(this, metadataBuilder));

			mMediaSession.setMetadata(metadataBuilder.build());
		}
	}

	private void buildNotification(@Nullable MusicTrack track, @NonNull Action action) {
		// With no track there is nothing to show, so nothing is posted and any existing
		// notification stays as it was.
		if (track == null) return;
		synchronized (notificationLock) {
			final Notification notification;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ENABLE_MEDIASTYLE_NOTIFICATIONS) {
				notification = buildNotification21Impl(track, action);
			} else {
				notification = buildNotificationCompatImpl(track, action);
			}
			mNotificationManager.notify(NOTIFICATION_ID, notification);
		}
	}

	@NonNull
	private Notification buildNotificationCompatImpl(@NonNull final MusicTrack track,
													 @NonNull Action action) {
		// Dismissing the notification sends the service the kill command through this delete
		// intent.
		final Intent intent = MusicPlayerCommands.killIntent(mContext);
		final PendingIntent killPending = PendingIntent.getService(mContext, 1, intent, 0);

		// The "media" channel ID is ignored before Android O, where the compat builder does not
		// use channels.
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "media")
				.setSmallIcon(R.drawable.ico_stat_notify)
				.setContentTitle(track.title)
				.setContentText(track.artist_name)
				.setDeleteIntent(killPending);

		if (Action.Pause.equals(action)) {
			builder.addAction(buildAction(Action.Previous));
			builder.addAction(buildAction(action));
			builder.addAction(buildAction(Action.Next));
		} else {
			builder.addAction(buildAction(action));
		}

		// The art load starts before build(). The notification returned here has no large icon,
		// and the captured builder is reused when the bitmap arrives.
		loadAlbumArtCompatImpl(builder, track);

		return builder.build();
	}

	private void loadAlbumArtCompatImpl(@NonNull final NotificationCompat.Builder builder,
										 @NonNull final MusicTrack track) {

		// The notification is first posted without a large icon. When the bitmap arrives, the same
		// builder is rebuilt and reposted under the same ID, which replaces it. Failures during
		// that late repost are swallowed. A failed load leaves the notification without art. The
		// target is held, so it is not collected, and an earlier one's load is cancelled, so an
		// older state is not reposted.
		if (mArtworkTarget != null) Picasso.with(mContext).cancelRequest(mArtworkTarget);
		// The assignment inside the call stores the new target and hands it to Picasso in one
		// step, so the next call or a stop can cancel it.
		Picasso.with(mContext).load(track.image_url).into(mArtworkTarget = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				try {
					builder.setLargeIcon(bitmap);
					mNotificationManager.notify(NOTIFICATION_ID, builder.build());
				} catch (Exception ignored) {
				}
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		});
	}

	@TargetApi(21)
	private Notification buildNotification21Impl(@NonNull final MusicTrack track, @NonNull Action action) {
		final Intent intent = MusicPlayerCommands.killIntent(mContext);
		final PendingIntent killPending = PendingIntent.getService(mContext, 1, intent, 0);

		final Notification.MediaStyle mediaStyle = new Notification.MediaStyle();
		mediaStyle.setMediaSession(mMediaSession.getSessionToken());
		mediaStyle.setShowActionsInCompactView(0, 1, 2, 3, 4);

		final Notification.Builder builder;
		// The platform constructor that takes a channel exists only from Android O, so older
		// versions use the one-argument form.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			builder = new Notification.Builder(mContext);
		} else {
			builder = new Notification.Builder(mContext, "media");
		}
		builder.setSmallIcon(R.drawable.ico_stat_notify)
				.setContentTitle(track.title)
				.setContentText(track.artist_name)
				.setDeleteIntent(killPending)
				.setVisibility(Notification.VISIBILITY_PUBLIC)
				.setStyle(mediaStyle);

		if (Action.Pause.equals(action)) {
			builder.addAction(buildActionV21(Action.Previous));
			builder.addAction(buildActionV21(action));
			builder.addAction(buildActionV21(Action.Next));
		} else {
			builder.addAction(buildActionV21(action));
		}

		loadAlbumArt21Impl(builder, track);

		return builder.build();
	}

	@TargetApi(21)
	private void loadAlbumArt21Impl(@NonNull final Notification.Builder builder,
									@NonNull final MusicTrack track) {

		Picasso.with(mContext).load(track.image_url).into(new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				try {
					builder.setLargeIcon(bitmap);
					mNotificationManager.notify(NOTIFICATION_ID, builder.build());
				} catch (Exception ignored) {
				}
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		});
	}

	/**
	 * Maps an Action to an icon, a label and a service command intent. Only Play, Pause, Next and
	 * Previous get a button; any other value returns null.
	 */
	private NotificationCompat.Action buildAction(@NonNull Action action) {
		int icon;
		String label;
		Intent intent;

		switch (action) {
			case Play:
				icon = android.R.drawable.ic_media_play;
				label = mTxtPlay;
				intent = MusicPlayerCommands.playIntent(mContext, null, null, -1);
				break;
			case Pause:
				icon = android.R.drawable.ic_media_pause;
				label = mTxtPause;
				intent = MusicPlayerCommands.pauseIntent(mContext);
				break;
			case Next:
				icon = android.R.drawable.ic_media_next;
				label = mTxtNext;
				intent = MusicPlayerCommands.nextIntent(mContext, null, null);
				break;
			case Previous:
				icon = android.R.drawable.ic_media_previous;
				label = mTxtPrev;
				intent = MusicPlayerCommands.prevIntent(mContext, null, null);
				break;
			default:
				return null;
		}

		// Every button and the delete intent use request code 1 and no flags.
		PendingIntent pending = PendingIntent.getService(mContext, 1, intent, 0);
		return new NotificationCompat.Action.Builder(icon, label, pending).build();
	}

	@TargetApi(21)
	private Notification.Action buildActionV21(@NonNull Action action) {
		int icon;
		String label;
		Intent intent;

		switch (action) {
			case Play:
				icon = android.R.drawable.ic_media_play;
				label = mTxtPlay;
				intent = MusicPlayerCommands.playIntent(mContext, null, null, -1);
				break;
			case Pause:
				icon = android.R.drawable.ic_media_pause;
				label = mTxtPause;
				intent = MusicPlayerCommands.pauseIntent(mContext);
				break;
			case Next:
				icon = android.R.drawable.ic_media_next;
				label = mTxtNext;
				intent = MusicPlayerCommands.nextIntent(mContext, null, null);
				break;
			case Previous:
				icon = android.R.drawable.ic_media_previous;
				label = mTxtPrev;
				intent = MusicPlayerCommands.prevIntent(mContext, null, null);
				break;
			default:
				return null;
		}

		PendingIntent pending = PendingIntent.getService(mContext, 1, intent, 0);
		return new Notification.Action.Builder(icon, label, pending).build();
	}

	/**
	 * Dispatches on the intent action string. Any action not listed is ignored, and every handler
	 * reads its extras through MusicPlayerEvents.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.briterio.event.play".equals(action)) {
				onPlayIntent(MusicPlayerEvents.getDataId(intent), MusicPlayerEvents.getTrackIndex(intent));
			} else if ("com.briterio.event.pause".equals(action)) {
				onPauseIntent(MusicPlayerEvents.getDataId(intent));
			} else if ("com.briterio.event.stop".equals(action)) {
				onStopIntent(MusicPlayerEvents.getDataId(intent));
			} else if ("com.briterio.event.progress".equals(action)) {
				onProgressIntent(MusicPlayerEvents.getDataId(intent),
						MusicPlayerEvents.getTrackIndex(intent),
						MusicPlayerEvents.getProgress(intent),
						MusicPlayerEvents.getDuration(intent));
			} else if ("com.briterio.event.announce".equals(action)) {
				onAnnounceIntent(MusicPlayerEvents.getTrack(intent));
			}
		}
	};


}
