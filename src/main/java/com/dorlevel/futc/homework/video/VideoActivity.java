/*
 * A video screen opened through intentTo, which packs the original address, the playable address
 * and a title into the intent. onCreate chooses the address to play and feeds it to a VideoView
 * with a MediaController. It falls back to the original address when the play address is empty, or
 * when it is neither a URL nor an existing local file. Playback pauses in onPause and is stopped
 * in onDestroy.
 */
package com.dorlevel.futc.homework.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.uitl.CommonUtil;

import java.io.File;

/**
 * 视频播放：播放 playUrl（本地路径或网络地址），标题栏显示 title。
 */
public class VideoActivity extends Activity {
    private static final String ORIGINAL_URL = "originalUrl";
    private static final String PLAY_URL = "playUrl";
    private static final String TITLE = "title";

    private VideoView videoView;

    public static void intentTo(Context context, String originalUrl, String playUrl, String title) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(ORIGINAL_URL, originalUrl);
        intent.putExtra(PLAY_URL, playUrl);
        intent.putExtra(TITLE, title);
        // A non-activity context such as the application can only start an activity in a new task;
        // without the flag startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        String playUrl = getIntent().getStringExtra(PLAY_URL);
        // 转码地址可能是服务器上的相对路径（如 /uploadFile/x.mp4），此时播放原地址（完整 URL）
        if (TextUtils.isEmpty(playUrl) || !playUrl.contains("://") && !new File(playUrl).isFile()) {
            playUrl = getIntent().getStringExtra(ORIGINAL_URL);
        }
        ((TextView) findViewById(R.id.tv_video_title)).setText(getIntent().getStringExtra(TITLE));
        findViewById(R.id.iv_video_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoView = (VideoView) findViewById(R.id.video_view);
        // Both addresses may be empty; the screen then stays open with only the title and the back
        // button.
        if (TextUtils.isEmpty(playUrl)) {
            CommonUtil.showToast(this, "视频地址为空");
            return;
        }
        videoView.setMediaController(new MediaController(this));
        // An address with a scheme goes through a Uri, and a plain file path goes to setVideoPath.
        if (playUrl.contains("://")) {
            videoView.setVideoURI(Uri.parse(playUrl));
        } else {
            videoView.setVideoPath(playUrl);
        }
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // stopPlayback stops the video and releases the underlying player.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
