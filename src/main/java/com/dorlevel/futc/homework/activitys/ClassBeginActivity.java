/*
 * Shows the class-begin prompt. On Enter, it returns the chosen course to its caller as an
 * activity result instead of starting anything itself. Any other click finishes with no result
 * set. onCreate keeps the subject and course id strings from the extras, and onClick turns them
 * into an intent aimed at InterMainInfoActivity, which the caller's onActivityResult has to
 * launch.
 */
package com.dorlevel.futc.homework.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.interclass.InterMainInfoActivity;
import com.dorlevel.futc.homework.uitl.Const;

/**
 * 上课提示：教师机广播“上课”（UDP 200）后打开，extras "type"="1"、"subjectid"、"courseid"（字符串）。
 * “进入课堂”把该课程的课上页面交回 MainActivity，由它走课上模式登录后打开；“取消”关闭。
 */
public class ClassBeginActivity extends Activity implements View.OnClickListener {
    private String subjectId;
    private String courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_begin);
        Intent intent = getIntent();
        subjectId = intent.getStringExtra("subjectid");
        courseId = intent.getStringExtra("courseid");
        // Only type "1" replaces the layout's prompt text; a missing or different type keeps the
        // text from the layout.
        if ("1".equals(intent.getStringExtra("type"))) {
            ((TextView) findViewById(R.id.tv_class_begin)).setText("上课了，请进入课堂");
        }
        findViewById(R.id.btn_class_enter).setOnClickListener(this);
        findViewById(R.id.btn_class_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_class_enter) {
            int sid = 0;
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so a missing or malformed subjectid ends up as 0, e.g. "abc" gives sid 0 and
            // Const.subjectId "0".
            try {
                sid = Integer.parseInt(subjectId);
            } catch (NumberFormatException e) {
                // 没有学科时按 0 处理
            }
            // The global and the result extra are written from the same parsed value, so both
            // agree on the subject.
            Const.subjectId = sid + "";
            Intent intent = new Intent(this, InterMainInfoActivity.class);
            intent.putExtra("id", courseId);
            // The incoming subjectid was a String, but it goes out as an int, so the receiver must
            // read it with getIntExtra.
            intent.putExtra("subjectid", sid);
            intent.putExtra("versionNumber", 0);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
