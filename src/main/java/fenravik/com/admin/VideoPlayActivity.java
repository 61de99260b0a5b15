/*
 * Plays one YouTube video with this screen's own controls in place of the player's. onCreate reads
 * the video id and the stored API key and then starts the YouTubePlayerView. Once
 * onInitializationSuccess hands back the player, the video loads in chromeless style, and the
 * layout's play/pause button, seek bar and time label drive it. A Handler runnable refreshes the
 * time and the bar every 100 ms while playback runs, and the playback listener starts and stops
 * it. The window is marked secure, which keeps its content out of screenshots and screen
 * recordings.
 */
package fenravik.com.admin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class VideoPlayActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, View.OnClickListener {

    /**
     * Filled by initialize from the "serverinfo" preferences before playerView.initialize uses it.
     */
    public String API_KEY ="";
    public  String VIDEO_ID ="";
    private YouTubePlayer mPlayer;
    private TextView mPlayTimeTextView;
    private Handler mHandler = null;
    private SeekBar mSeekBar;
    private ImageButton mplaypausebutton;
    /**
     * Follows the player's fullscreen state through its fullscreen listener, so Back can leave
     * fullscreen first.
     */
    private boolean isFullScreen=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_video_play);

        // Must run before playerView.initialize because it fills API_KEY and VIDEO_ID.
        initialize();
        YouTubePlayerView playerView = findViewById(R.id.youtube_player_view);
        playerView.initialize(API_KEY, this);

        mplaypausebutton=findViewById(R.id.playpause_video);
        mplaypausebutton.setOnClickListener(this);
        findViewById(R.id.fullscreen_button).setOnClickListener(this);

        mPlayTimeTextView = findViewById(R.id.play_time);

        mSeekBar = findViewById(R.id.video_seekbar);

        mSeekBar.setOnSeekBarChangeListener(mVideoSeekBarChangeListener);

        // The Handler binds to the main thread's looper, so the runnable updates the views on the
        // UI thread.
        mHandler = new Handler();
    }

    private void initialize() {
        VIDEO_ID=getIntent().getExtras().getString("videoid");


        SharedPreferences sharedPreferences = getSharedPreferences("serverinfo", Context.MODE_PRIVATE);
        // The "-1" default marks a key that was never stored, and the check below finishes the
        // screen in that case.
        API_KEY  = sharedPreferences.getString("ytapikey", "-1");


        //Something went wrong - YouTube API Key read as -1; Just finish this activity and go back. Fail-Safe Measure
        if(API_KEY.equals("-1")){
            finish();
            return;
        }

        //Toolbar
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String activityname=getIntent().getStringExtra("activityname");
        // Long titles are cut to 20 characters plus "...", so a 25-character name shows its first
        // 20 characters followed by the dots.
        if(activityname.length()>20){
            activityname=activityname.substring(0,20)+"...";
        }
        // Without an activityid the comments button is hidden. Otherwise it shows the count, with
        // "1 comment" singular and "0 comments" or "2 comments" plural.
        if(!getIntent().hasExtra("activityid")){
            findViewById(R.id.commentsbtn).setVisibility(View.GONE);
        }
        else{
            int mcommentscount= getIntent().getExtras().getInt("commentcount",0);
            ((TextView)findViewById(R.id.commentscount)).setText(mcommentscount+(mcommentscount==1?" comment":" comments"));

        }
        findViewById(R.id.commentsbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comments open in CommentsActivity keyed by this video's activityid, with "video"
                // as the activity name.
                Intent intent=new Intent(VideoPlayActivity.this,CommentsActivity.class);
                intent.putExtra("activityname","video");
                intent.putExtra("activityid",getIntent().getStringExtra("activityid"));
                startActivity(intent);
            }
        });
        ((TextView)findViewById(R.id.toolbarname)).setText(activityname);

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean bWasRestored) {
        if (player == null) return;

        // mPlayer stays null until this callback, which is why every control checks it before use.
        mPlayer = player;
        mPlayer.loadVideo(VIDEO_ID);

        displayCurrentTime();

        /* Add Listeners to YouTubePlayer instance */
        player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        player.setPlayerStateChangeListener(mPlayerStateChangeListener);
        player.setPlaybackEventListener(mPlaybackEventListener);
        player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
            @Override
            public void onFullscreen(boolean fullscreen) {
                isFullScreen=fullscreen;
            }
        });
    }

    @Override
    public void onBackPressed() {
        if(isFullScreen){
            // In fullscreen, Back only leaves fullscreen, and the fullscreen listener then clears
            // isFullScreen.
            mPlayer.setFullscreen(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        Toast.makeText(this, "Failed to initialize.", Toast.LENGTH_LONG).show();
    }

    YouTubePlayer.PlaybackEventListener mPlaybackEventListener = new YouTubePlayer.PlaybackEventListener() {

        @Override
        public void onBuffering(boolean arg0) { }

        @Override
        public void onPaused() { mHandler.removeCallbacks(runnable); }

        @Override
        public void onPlaying() {
            // Playing starts the 100 ms refresh loop; paused and stopped remove it, so the label
            // stops updating.
            mHandler.postDelayed(runnable, 100);
            displayCurrentTime();
        }

        @Override
        public void onSeekTo(int arg0) {
            // After a seek the loop is posted again so the bar catches up with the new position.
            mHandler.postDelayed(runnable, 100);
        }

        @Override
        public void onStopped() { mHandler.removeCallbacks(runnable); }
    };

    YouTubePlayer.PlayerStateChangeListener mPlayerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {

        @Override
        public void onAdStarted() { }

        @Override
        public void onError(YouTubePlayer.ErrorReason arg0) { }

        @Override
        public void onLoaded(String arg0) { }

        @Override
        public void onLoading() { }

        // When the video ends it jumps back to the start.
        @Override
        public void onVideoEnded() { mPlayer.seekToMillis(0); }

        @Override
        public void onVideoStarted() {
            displayCurrentTime();
        }
    };

    SeekBar.OnSeekBarChangeListener mVideoSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
            // Before the player is ready there is nothing to seek.
            if(fromUser && mPlayer!=null) {
                // The bar runs from 0 to 100 as a percentage of the duration: progress 50 on a
                // 200000 ms video seeks to 100000 ms. Only user drags seek, so setProgress calls
                // from displayCurrentTime do not feed back into seeking.
                long millis = mPlayer.getDurationMillis() * progressValue / 100;
                mPlayer.seekToMillis((int) millis);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { }
    };

    /**
     * Reposts itself every 100 ms until it is removed from the handler, at the latest when the
     * screen is destroyed.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            displayCurrentTime();
            mHandler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onDestroy() {
        // Removing the callback stops the runnable from reposting itself after the screen is gone.
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.playpause_video:
                // One button toggles: it plays when the video is not playing and pauses when it
                // is, and each time swaps its icon to show the next action.
                if(mPlayer!=null  && !mPlayer.isPlaying()){
                    mPlayer.play();
                    mplaypausebutton.setBackgroundResource(R.drawable.icon_pause);
                }
                else if(mPlayer!=null){
                    mPlayer.pause();
                    mplaypausebutton.setBackgroundResource(R.drawable.icon_play);
                }
                break;
            case R.id.fullscreen_button:
                if(mPlayer!=null){
                    // Only entering fullscreen is wired here; Back handles leaving it.
                    mPlayer.setFullscreen(true);
                }
                break;
        }

    }

    /**
     * Updates the time label and moves the bar to the current percentage: 30000 ms into a 120000
     * ms video sets progress 25.
     */
    private void displayCurrentTime() {
        if (null == mPlayer) return;

        String formattedTime = formatTime(mPlayer.getCurrentTimeMillis());
        mPlayTimeTextView.setText(formattedTime);
        // A duration of 0 means the length is not known yet, and the bar is left as it is instead
        // of dividing by it.
        if(mPlayer.getDurationMillis()!=0) {
            double percentfill = (double) mPlayer.getCurrentTimeMillis() / mPlayer.getDurationMillis();
            mSeekBar.setProgress((int)(percentfill * 100));
        }
    }

    /**
     * Converts milliseconds to [h:]mm:ss with integer division: 75000 ms gives 75 s and 1 min,
     * shown as 01:15.
     */
    private String formatTime(int millis) {
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;

        String hours_formatted = "";
        String minutes_formatted = "";
        String seconds_formatted = "";

        /*Hours are shown only when non-zero, followed by a colon so that it looks like 1:00:58.
         */
        hours_formatted = hours == 0 ? "" : (hours + ":");

        // The remainders keep minutes and seconds within 0 to 59, and %02d pads them to two
        // digits.
        minutes_formatted = String.format("%02d", minutes % 60);
        seconds_formatted = String.format("%02d", seconds % 60);

        return hours_formatted +minutes_formatted + ":" + seconds_formatted;
    }
}
