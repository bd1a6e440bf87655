/*
 * Consent screen with links to the service and privacy texts and agree/decline choices. A text
 * link opens AgreementDataActivity with type "1" or "2" in its Bundle, which picks the page to
 * load. Decline stores 0 under the shared "count" key and ends the whole process. Agree and init
 * both store 1 under that key. onKeyDown consumes several hardware keys, including back, so back
 * does not dismiss the screen.
 */
package com.dorlevel.futc.homework.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.uitl.ActivityUtils;
import com.dorlevel.futc.homework.uitl.ShareData;

public class MainAgreementActivity extends BaseActivity {
    @BindView(R.id.tev_serviceagreement)
    TextView tevServiceagreement;
    @BindView(R.id.tev_privacyagreement)
    TextView tevPrivacyagreement;
    @BindView(R.id.tev_noagree)
    TextView tevNoagree;
    @BindView(R.id.tev_agree)
    TextView tevAgree;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainagreement);
        ButterKnife.bind(this);
        tevAgree.requestLayout();
        init();
    }

    public void init() {
        // +1 is simply the value 1, so "count" is already 1 as soon as the screen opens, before
        // the user picks anything.
        ShareData.setShareIntData("count", +1);
    }

    @OnClick({R.id.tev_serviceagreement, R.id.tev_privacyagreement, R.id.tev_noagree, R.id.tev_agree})
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.tev_serviceagreement:
                // The "type" string must match what AgreementDataActivity.init checks: "1" for the
                // service text here, "2" for privacy below.
                Bundle bundle = new Bundle();
                bundle.putString("type", "1");
                ActivityUtils.jump(this, AgreementDataActivity.class, -1, bundle);
                break;
            case R.id.tev_privacyagreement:
                Bundle bundle1 = new Bundle();
                bundle1.putString("type", "2");
                ActivityUtils.jump(this, AgreementDataActivity.class, -1, bundle1);
                break;
            case R.id.tev_noagree:
                // The count is reset before killing the process, because nothing after killProcess
                // can be relied on to run.
                ShareData.setShareIntData("count", 0);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                break;
            case R.id.tev_agree:
                ShareData.setShareIntData("count", +1);
                finish();
                break;
        }
    }

    /**
     * Returning true marks a key as handled, so its default handling (such as finishing on back)
     * is skipped for these seven keys. All other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                return true;
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_STAR:
                return true;
            case KeyEvent.KEYCODE_CALL:
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
            case KeyEvent.KEYCODE_SYM:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
