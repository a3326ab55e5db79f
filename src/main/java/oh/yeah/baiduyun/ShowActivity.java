/*
 * Plays a video from the link passed in the starting intent, using a full-screen VideoView with a
 * media controller for pausing and seeking.
 */
package oh.yeah.baiduyun;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class ShowActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 在线播放: PlayVideoListener puts the file's link under the key "url"
        String url = getIntent().getStringExtra("url");
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(url));
        // Playback starts at once, without the user having to press play.
        videoView.start();
    }
}
