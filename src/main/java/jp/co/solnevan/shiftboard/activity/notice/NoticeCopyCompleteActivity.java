/*
 * Shows the result of copying shifts for a notice. The notice id from the launching intent is sent
 * to the copied-store request. On success, the header, a message built from the returned shop name
 * and copied shift count, and the completion layout are filled in. Errors are shown as dialogs,
 * and RESULT_OK is set only after a successful response.
 */
package jp.co.solnevan.shiftboard.activity.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.util.Pairs;

import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.dto.ws.notification.CopyCompleteDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.DialogHelper;

public class NoticeCopyCompleteActivity extends BaseTabFragmentActivity {
    /**
     * Kept from onCreate so that the same launching intent is handed back with RESULT_OK.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_copy_complete);
        intent = getIntent();

        String noticeId = intent.getStringExtra("shiftboard.KEY_CASSETTE_ID");
        fetchCopyComplete(noticeId);
    }

    private void fetchCopyComplete(String noticeId) {
        List params = Pairs.newBuilder()
                .add("noticeId", noticeId)
                .build();

        // On error, a returned dto gets the default error dialog and a null dto gets the system
        // error dialog keyed by the code. Cancelling leaves the screen as it is and the result
        // unset, so the caller sees Android's default RESULT_CANCELED.
        ApiRequests.requestNoticeCopiedStore(this, new FragmentApiTask.ResultListener<CopyCompleteDto>() {
            @Override
            public void onSuccess(CopyCompleteDto dto) {
                showCopyComplete(dto);
            }

            @Override
            public void onError(int cassetteId, CopyCompleteDto dto) {
                if (dto != null) {
                    DialogHelper.showDefaultErrorDialog(NoticeCopyCompleteActivity.this, dto);
                } else {
                    DialogHelper.showSystemErrorDialog(NoticeCopyCompleteActivity.this, cassetteId);
                }
            }

            @Override
            public void onCancelled() {
                // do nothing.
            }
        }, params);
    }

    private void showCopyComplete(CopyCompleteDto dto) {
        TextView headerTitle = (TextView) findViewById(R.id.activity_common_header_title_text);
        headerTitle.setText(getString(R.string.notice_copy_title));

        // shopNm and copiedShiftNum fill the two format arguments of notice_copy_complete in that
        // order.
        String message = getString(R.string.notice_copy_complete, dto.shopNm, dto.copiedShiftNum);
        TextView messageView = (TextView) findViewById(R.id.activity_notice_copy_complete_message);
        messageView.setText(message);

        // The completion layout is made visible only here, after its text views have been filled.
        findViewById(R.id.activity_notice_copy_complete).setVisibility(View.VISIBLE);
        
        setResult(RESULT_OK, intent);
    }
}
