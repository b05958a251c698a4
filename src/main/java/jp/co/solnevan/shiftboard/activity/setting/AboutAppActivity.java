/*
 * Shows the about-app screen and sends each row to its destination: the version row opens
 * PrivateSettingAboutActivity, the terms and privacy rows hand off to PolicyLinks, and the
 * message-analysis row opens MessageAnalyzeActivity. The analysis row and its separator are shown
 * only when the stored SHOW_MESSAGE_ANALYZE flag is true, and only in that case does the row get a
 * click listener.
 */
package jp.co.solnevan.shiftboard.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.message.MessageAnalyzeActivity;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.utilx.PolicyLinks;

public final class AboutAppActivity extends BaseTabFragmentActivity  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);

        findViewById(R.id.activity_about_app_version_layout).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        ActivityUtil.startActivityOfClass(
                                AboutAppActivity.this, PrivateSettingAboutActivity.class);
                    }
                });

        findViewById(R.id.activity_about_app_term_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PolicyLinks.openTerms(AboutAppActivity.this);
                    }
                });

        findViewById(R.id.activity_about_app_privacy_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PolicyLinks.openPrivacyPolicy(AboutAppActivity.this);
                    }
                });

        final LinearLayout messageAnalyzeLayout = findViewById(R.id.activity_about_app_message_analyze_layout);
        final View messageAnalyzeSeparator = findViewById(R.id.activity_about_app_message_analyze_separator);
        // The flag is read once per onCreate, so a change to it takes effect the next time this
        // screen is created.
        final boolean isShow = PreferenceHelper.getBooleanPreference(this, "SHOW_MESSAGE_ANALYZE");
        if (isShow) {
            messageAnalyzeLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The intent is built from the application context but started from
                            // the activity, so the new screen opens in this activity's task.
                            final Intent intent = new Intent(getApplication(), MessageAnalyzeActivity.class);
                            AboutAppActivity.this.startActivity(intent);
                        }
                    }
            );

            messageAnalyzeLayout.setVisibility(View.VISIBLE);
            messageAnalyzeSeparator.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, keeps the hidden row and separator taking up their space, so
            // the rows below stay where they are; the row also has no click listener here.
            messageAnalyzeLayout.setVisibility(View.INVISIBLE);
            messageAnalyzeSeparator.setVisibility(View.INVISIBLE);
        }
    }
}
