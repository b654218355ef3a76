/*
 * Full-screen player for the URL passed in the "videoUrl" intent extra, with a top bar (close,
 * title) and a bottom bar (play/pause, seek bar, time) that tapping the controller layer shows and
 * hides. Playback starts as soon as the view is built. Once the player is prepared, each buffering
 * update refreshes the time text and seek bar from the VideoView and reattaches a listener through
 * which user drags seek the video. Shown bars hide themselves after five seconds through
 * hideMenuRunnable on a main-thread Handler, which toggleMenu cancels before each change.
 */
package com.echo.keepwatch.activity;

import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.echo.keepwatch.R;

import java.util.Formatter;
import java.util.Locale;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener {
    private String videoUrl;
    private FrameLayout mFlPlayerTop;
    private FrameLayout mFlPlayerController;
    private LinearLayout mLlPlayerBottom;
    private ImageView mIvPlayerClose;
    VideoView mVideoView;
    private AppCompatSeekBar mSbPlayerTime;
    private TextView mTvPlayerTime;
    private ImageView mIvPlayerStart;
    private TextView mTvPlayerTitle;
    /**
     * Whether the top and bottom bars are visible; only toggleMenu and hideMenuRunnable change it.
     */
    private boolean isShowMenu = false;
    private Runnable hideMenuRunnable;
    private Handler handler = new Handler();

    @Override
    public View setContentView() {
        hideToolbar(false);
        videoUrl = getIntent().getStringExtra("videoUrl");
        View view = View.inflate(this, R.layout.activity_video_player, null);
        initView(view);
        return view;
    }

    private void initView(View view) {

        // Built before the views are found, but it runs only later from the Handler, by which time
        // the fields are set.
        hideMenuRunnable = () -> {
            mFlPlayerTop.setVisibility(View.GONE);
            mLlPlayerBottom.setVisibility(View.GONE);
            isShowMenu = false;
        };


        mVideoView = view.findViewById(R.id.videoView);


        mFlPlayerTop = view.findViewById(R.id.fl_player_top);
        mIvPlayerClose = view.findViewById(R.id.iv_player_close);
        mTvPlayerTitle = view.findViewById(R.id.tv_player_title);

        mLlPlayerBottom = view.findViewById(R.id.ll_player_bottom);
        mIvPlayerStart = view.findViewById(R.id.iv_player_start);
        mSbPlayerTime = view.findViewById(R.id.sb_player_time);
        mTvPlayerTime = view.findViewById(R.id.tv_player_time);

        mFlPlayerController = view.findViewById(R.id.fl_player_controller);

        mVideoView.setVideoURI(Uri.parse(videoUrl));
        mVideoView.start();

        // Time text and seek bar change only from buffering callbacks, so they move when the
        // player reports buffering progress, not on a timer.
        mVideoView.setOnPreparedListener(mediaPlayer -> mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            int currentPosition = mVideoView.getCurrentPosition();
            int duration = mVideoView.getDuration();

            mTvPlayerTime.setText(getTime(currentPosition) + "/" + getTime(duration));
            // The seek bar range is the duration in milliseconds, so a progress value maps
            // directly to a seekTo position.
            mSbPlayerTime.setMax(duration);
            mSbPlayerTime.setProgress(currentPosition);

            mSbPlayerTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek; the setProgress call above also fires this
                    // callback, with fromUser false.
                    if (fromUser) {
                        mVideoView.seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }));

        // Hides the status bar while the player is shown.
        mFlPlayerController.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        mVideoView.setOnClickListener(this);
        mFlPlayerController.setOnClickListener(this);
        mIvPlayerClose.setOnClickListener(this);
        mIvPlayerStart.setOnClickListener(this);
    }

    /**
     * Turns milliseconds into clock text, dropping leftover milliseconds: 3725000 ms is 3725 s,
     * giving 1:02:05; 65000 ms gives 01:05.
     */
    private String getTime(int time) {
        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());

        int totalSeconds = time / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hour = totalSeconds / 3600;

        stringBuilder.setLength(0);
        // An hour field appears only from 3600 seconds up; below that the format is two-digit
        // minutes and seconds.
        if (hour > 0) {
            return formatter.format("%d:%02d:%02d", hour, minutes, seconds).toString();

        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }

    }

    private void toggleMenu() {
        // Cancels any pending auto-hide, so an older timer cannot undo a manual toggle and each
        // new show gets the full five seconds.
        handler.removeCallbacks(hideMenuRunnable);
        if (isShowMenu) {

            mFlPlayerTop.setVisibility(View.GONE);
            mLlPlayerBottom.setVisibility(View.GONE);
            isShowMenu = false;
        } else {
            mFlPlayerTop.setVisibility(View.VISIBLE);
            mLlPlayerBottom.setVisibility(View.VISIBLE);
            isShowMenu = true;
            handler.postDelayed(hideMenuRunnable, 5000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_player_start:
                if (mVideoView.isPlaying()) {
                    // The icon shows the action a tap will take next: the start icon while paused,
                    // the pause icon while playing.
                    mIvPlayerStart.setImageResource(R.mipmap.icon_player_start);
                    mVideoView.pause();
                } else {
                    mIvPlayerStart.setImageResource(R.mipmap.icon_player_pause);
                    mVideoView.start();
                }
                break;
            case R.id.fl_player_controller:
                toggleMenu();
                break;
            case R.id.iv_player_close:
                finish();
                break;
        }
    }
}
