/*
 * Shows the now-playing song in two stacked views, a mini bar and a large player, that cross-fade
 * as the sliding panel opens, and passes button presses to the static PlaybackController. Song
 * changes, pauses, resumes and service stops arrive as NameCount events over EventBus while the
 * fragment is started, and most of them refresh the views through updateMiniPlayer and
 * updateLargePlayer. A Handler-driven runnable polls the controller every 100 ms to move the time
 * text and both progress rings, and stops itself once the playback state is no longer 0. Repeat
 * and shuffle choices are read from and written to the PRIVIRIA_DATA preferences.
 */
package tr.priviria.musicplayer.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tr.priviria.musicplayer.R;
import tr.priviria.musicplayer.activities.MainActivity;
import tr.priviria.musicplayer.dialogs.EqualizerDialog;
import tr.priviria.musicplayer.dialogs.Id3TagDialog;
import tr.priviria.musicplayer.model.NameCount;
import tr.priviria.musicplayer.services.PlaybackController;
import tr.priviria.musicplayer.util.AlbumArtTransform;
import tr.priviria.musicplayer.util.MediaUtils;
import tr.priviria.views.buttons.ColoredButton;
import tr.priviria.views.buttons.MiniPlayPauseButton;
import tr.priviria.views.buttons.PlayPauseSeekButton;
import tr.priviria.views.buttons.RepeatButton;
import tr.priviria.views.buttons.ShuffleButton;
import tr.priviria.views.textviews.FontTextView;

public class MusicPlayerFragment extends Fragment {

    Transformation circleTransformation;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Static flag set true in onResume and false in onPause, so it can be read without a reference
     * to the fragment.
     */
    public static boolean isVisible = false;

    private RelativeLayout miniPlayer;
    private LinearLayout largePlayer;
    private TextView miniTitle, miniArtist;
    private FontTextView largeTitle, largeArtist;
    private TextView playedTime, totalDuration;
    private PlayPauseSeekButton seekButton;
    private MiniPlayPauseButton miniPlayPauseButton;
    private ColoredButton nextButton, previousButton, id3Button, equalizerButton;
    private RepeatButton repeatButton;
    private ShuffleButton shuffleButton;

    private ImageView albumArt;

    /**
     * Current song length in ms, cached by updateLargePlayer and read by the progress poll and the
     * seek handler, so both work from the same song.
     */
    private int duration;
    private int position;

    /**
     * False until the first onResume ends; onResume uses it to handle state 2 differently on the
     * first resume than on later ones.
     */
    private boolean wasResumed = false;

    /**
     * Built with no Looper argument, so it posts to the thread that creates the fragment, and the
     * runnables it runs can touch views.
     */
    private Handler progressHandler = new Handler();

    /**
     * One listener shared by four buttons that dispatches on the view id; both dialogs are shown
     * through the activity's fragment manager with fixed tags.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("MusicPlayerFragment", "clicked ");
            switch (v.getId()) {
                case R.id.equalizer_button:
                    EqualizerDialog dialog = new EqualizerDialog();
                    dialog.show(getActivity().getSupportFragmentManager(), "fragment_equalizer");
                    break;
                case R.id.id3_tag_button:
                    Id3TagDialog id3TagDialog  = new Id3TagDialog();
                    id3TagDialog.show(getActivity().getSupportFragmentManager(), "fragment_id3");
                    // When the tag dialog closes, both players are refreshed from the controller,
                    // so a changed title or artist shows at once.
                    id3TagDialog.setListener(new Id3TagDialog.DismissListener() {
                        @Override
                        public void onDismissed() {
                            updateMiniPlayer();
                            updateLargePlayer();
                        }
                    });

                    break;
                case R.id.button_previous:
                    PlaybackController.playPrevious();
                    break;
                case R.id.button_next:
                    PlaybackController.playNext();
                    break;
            }
        }
    };

    /**
     * Reads the position and reposts itself every 100 ms while the playback state is 0; any other
     * state removes pending copies and ends the loop until something posts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if(PlaybackController.getPlaybackState() == 0) {
                position = PlaybackController.getPosition();
                totalDuration.setText(MediaUtils.formatDuration(duration));
                playedTime.setText(MediaUtils.formatDuration(position));

                // A whole percent from MediaUtils, so 65400 of 215500 ms gives 30, and the same
                // value drives both rings.
                final int progress = MediaUtils.positionToPercent(position, duration);
                seekButton.setProgress(progress);
                miniPlayPauseButton.setProgress(progress);

                progressHandler.postDelayed(this, 100);
            } else {
                progressHandler.removeCallbacks(progressUpdater);
            }
        }
    };

    /**
     * Update mini player elements using current song
     */
    private void updateMiniPlayer() {
        miniTitle.setText(PlaybackController.getCurrentSong().getTitle());
        miniArtist.setText(PlaybackController.getCurrentSong().getArtist());
        // Play state false is shown while the controller reports 0, the same state in which the
        // poll keeps running.
        if(PlaybackController.getPlaybackState() == 0) {
            miniPlayPauseButton.setPlayState(false);
        } else {
            miniPlayPauseButton.setPlayState(true);
        }
        // Any panel state but EXPANDED, including HIDDEN after a service stop, becomes COLLAPSED,
        // which shows the mini bar without closing an open large player.
        if(!((MainActivity) getActivity()).slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            ((MainActivity) getActivity()).slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Update large player elements using current song
     */
    private void updateLargePlayer() {
        // Cached before the poll is posted below, because the poll and the seek handler both read
        // it.
        duration = PlaybackController.getCurrentSong().getDuration();

        largeTitle.setText(PlaybackController.getCurrentSong().getTitle());
        largeArtist.setText(PlaybackController.getCurrentSong().getArtist());
        // The time text starts at 00:00 and is overwritten here only in state 1; in state 0 the
        // poll fills it within 100 ms.
        playedTime.setText("00:00");
        totalDuration.setText(MediaUtils.formatDuration(PlaybackController.getCurrentSong().getDuration()));

        if(PlaybackController.getPlaybackState() == 0) {
            seekButton.setPlayState(false);
        } else {
            seekButton.setPlayState(true);
        }

        if(PlaybackController.getPlaybackState() == 1) {
            playedTime.setText(MediaUtils.formatDuration(PlaybackController.getPosition()));

            final int progress = MediaUtils.positionToPercent(PlaybackController.getPosition(), duration);
            seekButton.setProgress(progress);
            miniPlayPauseButton.setProgress(progress);
        }
        // Posted on every call, so each song change or resume starts polling again; the runnable
        // ends itself unless the state is 0.
        progressHandler.postDelayed(progressUpdater, 100);

        // Loads the art from the song's album-art Uri, showing no_image_large until it loads or if it fails.
        Picasso.with(getContext()).load(PlaybackController.getCurrentSong().getUri()).fit().placeholder(R.drawable.no_image_large).transform(new AlbumArtTransform()).into(albumArt);

    }


    /**
     * Cross-fades the two players: offset 0 shows only the mini bar, offset 1 only the large
     * player, and 0.4 gives alphas of 0.6 and 0.4.
     */
    public void setSlideOffset(float offset) {
        miniPlayer.setAlpha(1 - offset);
        largePlayer.setAlpha(offset);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button takes up no space; onCreateView starts it
     * hidden.
     */
    public void setEqualizerVisible(boolean visible) {
        if(visible) {
            equalizerButton.setVisibility(View.VISIBLE);
        } else {
            equalizerButton.setVisibility(View.GONE);
        }
    }

    public MusicPlayerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_music_player, container, false);

        // Find elements
        miniPlayer = (RelativeLayout) root.findViewById(R.id.music_player_mini);
        miniTitle = (TextView) miniPlayer.findViewById(R.id.text_song_title);
        miniArtist = (TextView) miniPlayer.findViewById(R.id.text_artist);

        largePlayer = (LinearLayout) root.findViewById(R.id.music_player_large);
        albumArt = (ImageView) largePlayer.findViewById(R.id.imageView_album_art);
        largeTitle = (FontTextView) largePlayer.findViewById(R.id.text_large_title);
        largeArtist = (FontTextView) largePlayer.findViewById(R.id.text_large_artist);
        playedTime = (TextView) largePlayer.findViewById(R.id.text_played_time);
        totalDuration = (TextView) largePlayer.findViewById(R.id.text_total_duration);
        repeatButton = (RepeatButton) largePlayer.findViewById(R.id.repeat_button);
        shuffleButton = (ShuffleButton) largePlayer.findViewById(R.id.shuffle_button);
        id3Button = (ColoredButton) largePlayer.findViewById(R.id.id3_tag_button);
        equalizerButton = (ColoredButton) largePlayer.findViewById(R.id.equalizer_button);
        nextButton = (ColoredButton) largePlayer.findViewById(R.id.button_next);
        previousButton = (ColoredButton) largePlayer.findViewById(R.id.button_previous);

        id3Button.setOnClickListener(clickListener);
        equalizerButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        previousButton.setOnClickListener(clickListener);

        equalizerButton.setVisibility(View.GONE);

        repeatButton.setRepeatModeChangeListener(new RepeatButton.RepeatModeChangeListener() {
            @Override
            public void onRepeatModeChanged(int newMode) {
                // prefsEditor is assigned in onStart, which runs after onCreateView and before the
                // user can tap, so it exists by the time this fires; the mode is read back from
                // the button rather than taken from newMode.
                prefsEditor.putInt("REPEAT_MODE", repeatButton.getRepeatMode());
                prefsEditor.apply();
            }
        });
        shuffleButton.setShuffleChangeListener(new ShuffleButton.ShuffleChangeListener() {
            @Override
            public void onShuffleChanged(boolean shuffleState) {
                prefsEditor.putBoolean("IS_SHUFFLE", shuffleButton.getShuffle());
                prefsEditor.apply();
            }
        });

        largePlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the panel is fully expanded, returning true consumes the touch so it does
                // not reach views beneath; otherwise returning false lets the event carry on.
                if(((MainActivity)getActivity()).slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    return true;
                }
                return false;
            }
        });

        // A local is needed here because the prefs field is only assigned in onStart, which runs
        // after this method; the defaults are repeat mode 0 and shuffle off.
        SharedPreferences prefs = getActivity().getSharedPreferences("PRIVIRIA_DATA", Context.MODE_PRIVATE);
        repeatButton.setRepeatMode(prefs.getInt("REPEAT_MODE", 0));
        shuffleButton.setShuffle(prefs.getBoolean("IS_SHUFFLE", false));

        seekButton = (PlayPauseSeekButton) root.findViewById(R.id.seekArc);
        seekButton.setOnPlayPauseSeekButtonChangeListener(new PlayPauseSeekButton.OnPlayPauseSeekButtonChangeListener() {
            @Override
            public void onSeekProgressChanged(PlayPauseSeekButton seekArc, int progress, boolean fromUser) {

            }

            @Override
            public void onSeekStarted(PlayPauseSeekButton seekArc) {
                // Polling stops during a drag, so it cannot overwrite the ring the user is moving.
                progressHandler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onSeekStopped(PlayPauseSeekButton seekArc) {
                progressHandler.removeCallbacks(progressUpdater);
                // The percent is turned back into ms in whole seconds, so 50% of 215500 ms seeks
                // to 107000, and polling then starts again.
                PlaybackController.seekTo(MediaUtils.percentToPosition(seekButton.getProgress(), duration));
                progressHandler.postDelayed(progressUpdater, 100);
            }

            @Override
            public void onPlayPauseStateChanged(int newState) {
                // New state 0 pauses and 1 resumes; any other value does nothing.
                if(newState == 0) {
                    PlaybackController.pause();
                } else if(newState == 1) {
                    PlaybackController.getInstance().resume();
                }
            }
        });

        miniPlayPauseButton = (MiniPlayPauseButton) miniPlayer.findViewById(R.id.button_mini_play_pause);
        miniPlayPauseButton.setOnMiniPlayPauseButtonChangeListener(new MiniPlayPauseButton.OnPlayPauseChangeListener() {
            @Override
            public void onPlayStateChanged(int newState) {
                if(newState == 0) {
                    PlaybackController.pause();
                } else if(newState == 1) {
                    PlaybackController.getInstance().resume();
                }
            }
        });

        return root;
    }

    /**
     * Dispatches on the event's name string; names not listed here, as well as UPDATE_SONG_LIST,
     * do nothing, and events arrive only between onStart and onStop while the fragment is
     * registered.
     */
    @Subscribe
    public void onMessageEvent(NameCount command) {
        if(command.name.equals("MUSIC_SERVICE_STOPPED")) {
            ((MainActivity) getActivity()).slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        } else if(command.name.equals("UPDATE_SONG")) {
            updateMiniPlayer();
            updateLargePlayer();
        } else if(command.name.equals("SONG_PAUSED")) {
            // A pause sets play state true on both buttons, as updateMiniPlayer does for states
            // other than 0; the poll stops by itself, so only a resume posts it again.
            seekButton.setPlayState(true);
            miniPlayPauseButton.setPlayState(true);
        } else if(command.name.equals("SONG_RESUMED")) {
            seekButton.setPlayState(false);
            miniPlayPauseButton.setPlayState(false);
            progressHandler.postDelayed(progressUpdater, 100);
        } else if (command.name.equals("UPDATE_SONG_LIST")) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        // The progress loop stops here; onResume's updateLargePlayer starts it again.
        progressHandler.removeCallbacks(progressUpdater);
        PlaybackController.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        PlaybackController.clearQueue();

        // On the first resume, state 2 matches neither branch and nothing is refreshed; on later
        // resumes it resets both buttons to play state true with zero progress. Any other state
        // refreshes both players, which also restarts the poll.
        if(PlaybackController.getPlaybackState() == 2 && wasResumed) {
            miniPlayPauseButton.setPlayState(true);
            seekButton.setPlayState(true);
            seekButton.setProgress(0);
            miniPlayPauseButton.setProgress(0);
        } else if(PlaybackController.getPlaybackState() != 2) {
            updateMiniPlayer();
            updateLargePlayer();
        }

        wasResumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration pairs with the unregister call in onStop; events posted while the fragment
        // is stopped are not delivered to it.
        EventBus.getDefault().register(this);
        prefs = getActivity().getSharedPreferences("PRIVIRIA_DATA", Context.MODE_PRIVATE);
        // The editor is kept for the repeat and shuffle listeners, whose apply() calls write in
        // the background.
        prefsEditor = prefs.edit();

        circleTransformation = new com.makeramen.roundedimageview.RoundedTransformationBuilder().oval(true).build();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
