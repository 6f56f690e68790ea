/*
 * Plays a tutorial video streamed from a remote path and opens HomeScreen when playback completes
 * or the login text is tapped. An overlay made of view_blank and the progress layout covers the
 * screen while loading and during buffering. It is hidden again on buffering end, first rendered
 * frame or an error. The info listener can only be attached once the player is prepared, so it is
 * set inside onPrepared. Playback is paused whenever the activity is paused.
 */
package view.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.HomeScreen;

public class TutorialVideo extends Activity {
    VideoView video_view;
    int hiding = 0;
    RelativeLayout progress;
    Typeface typeface;
    TextView btn_login_login;
    View view_blank;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_video);
        typeface = Typeface.createFromAsset(getAssets(), "open-suns.ttf");
        view_blank = findViewById(R.id.view_blank);
        video_view = (VideoView) findViewById(R.id.player);
        progress = (RelativeLayout) findViewById(R.id.rlt_progress);
        btn_login_login = (TextView) findViewById(R.id.btn_login_login);
        btn_login_login.setTypeface(typeface);
        btn_login_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses before leaving; the activity is not finished, so it stays on the back
                // stack under HomeScreen.
                if (video_view.canPause())
                    video_view.pause();
                Intent intent = new Intent(TutorialVideo.this, HomeScreen.class);
                startActivity(intent);
            }
        });
        // Shown before the path is set so the overlay covers the wait until the first frame
        // renders.
        showProgressDialog();
        video_view.setVideoPath("https://videos.example/api/images/tutorial_1080x1920.mp4");
        Log.d("PC-new", "requestFocus " + video_view.requestFocus());
        // VideoView opens the source asynchronously, so the listeners set just after this line
        // still receive the prepare, info, error and completion events.
        video_view.start();

        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The MediaPlayer is only reachable once prepared, which is why the buffering
                // listener is attached here rather than in onCreate.
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            Log.d("PC-new", "TutorialVideo.MEDIA_INFO_BUFFERING_START");
                            // Buffering end or rendering start hides the overlay again.
                            showProgressDialog();
                        }
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            Log.d("PC-new", "TutorialVideo.MEDIA_INFO_BUFFERING_END");
                            hideProgressDialog();
                        }
                        if (what == MediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH) {
                            Log.d("PC-new", "TutorialVideo.MEDIA_INFO_NETWORK_BANDWIDTH");
                        }
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            Log.d("PC-new", "TutorialVideo.MEDIA_INFO_VIDEO_RENDERING_START");
                            hideProgressDialog();
                        }
                        Log.d("PC-new", "onInfo:" + what);
                        return false;
                    }
                });
            }
        });
        video_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The overlay is hidden so the toast and any default error handling are not
                // covered; returning false leaves the error to VideoView's own handling.
                hideProgressDialog();
                Log.e("PC-new", "Downloading error: " + what);
                Toast.makeText(TutorialVideo.this, "Downloading error", Toast.LENGTH_SHORT).show();
                return false;
            }
        });


        video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                Log.d("PC-new", "Complete");
                // Same target as the login text; this activity is not finished here either.
                Intent intent1 = new Intent(TutorialVideo.this, HomeScreen.class);
                startActivity(intent1);
            }

        });
    }

    /**
     * Both views change together, so the overlay is always fully shown or fully hidden.
     */
    public void showProgressDialog() {
        Log.d("PC-new", "TutorialVideo.showProgressDialog");
        view_blank.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
    }

    public void hideProgressDialog() {
        Log.d("PC-new", "TutorialVideo.hideProgressDialog");
        view_blank.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (video_view.canPause())
            video_view.pause();
    }

}
