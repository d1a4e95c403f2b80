/*
 * Stand-in for the LINE ads SDK's video player screen (com.linecorp.ads.sdk.android.PlayerView), an
 * ad service's that can't be had here: it plays the extra "url" and ends with RESULT_OK when the
 * video ends, RESULT_CANCELED when it can't be played.
 */
package com.linecorp.ads.sdk.android;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

public class PlayerView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final VideoView video = new VideoView(this);
        setContentView(video);
        video.setOnCompletionListener(player -> {
            setResult(RESULT_OK, getIntent());
            finish();
        });
        video.setOnErrorListener((player, what, extra) -> {
            setResult(RESULT_CANCELED, getIntent());
            finish();
            return true;
        });
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        video.start();
    }
}
