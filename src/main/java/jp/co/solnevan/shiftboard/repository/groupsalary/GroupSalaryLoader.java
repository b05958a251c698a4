/*
 * Loads two salary data sets in sequence for an activity and delivers them together. load sends a
 * group salary total request with a single post parameter. On success, a second request fetches
 * the no-group salary list, and the first result rides along in the second callback. When that
 * also succeeds, both results go to Callback.onLoaded as one GroupSalaryBundle. An error or cancel
 * at either step goes to onFailure, and the second request is never started if the first fails.
 */
package jp.co.solnevan.shiftboard.repository.groupsalary;

import app.util.Pair;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;
import jp.co.solnevan.shiftboard.api.group_0061.NoGroupSalaryListResponseDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupSalaryTotalDto;

public final class GroupSalaryLoader {

    private final BaseFragmentActivity activity;

    public GroupSalaryLoader(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Receives the outcome of load: onLoaded only after both requests succeed, onFailure after any
     * error or cancel.
     */
    public interface Callback {
        void onFailure();

        void onLoaded(GroupSalaryBundle bundle);
    }

    public final void load(Callback listener) {
        fetchNoGroupInfo(listener);
    }

    private void fetchNoGroupInfo(Callback listener) {
        List postParams = new ArrayList();
        // getNoGroupInfoFlg=1 is the only post parameter sent with the total request.
        postParams.add(new Pair("getNoGroupInfoFlg", "1"));
        activity.getFragmentHelper().requestGroupSalaryTotal(
                new GroupSalaryTotalCallback(listener), postParams, activity,
                false, false
        );
    }

    /**
     * Not static because onSuccess calls the outer openSalaryScreen, which needs the activity
     * field.
     */
    private final class GroupSalaryTotalCallback implements
            FragmentApiTask.ResultListener<GroupSalaryTotalDto> {

        private final Callback listener;

        GroupSalaryTotalCallback(Callback listener) {
            this.listener = listener;
        }

        @Override
        public void onError(int statusCode, GroupSalaryTotalDto groupSalaryTotalDto) {
            listener.onFailure();
        }

        @Override
        public void onSuccess(GroupSalaryTotalDto groupSalaryTotalDto) {
            openSalaryScreen(listener, groupSalaryTotalDto);
        }

        @Override
        public void onCancelled() {
            listener.onFailure();
        }
    }

    /**
     * Only issues the second request, handing the first result to its callback so both can be
     * bundled on success.
     */
    private void openSalaryScreen(Callback listener, GroupSalaryTotalDto groupSalaryTotalDto) {
        ApiRequests.requestNoGroupSalaryList(
                activity,
                new NoGroupSalaryCallback(listener, groupSalaryTotalDto)
        );
    }

    /**
     * Static and self-contained: it holds the first request's result until the second one
     * finishes.
     */
    private static final class NoGroupSalaryCallback implements
            FragmentApiTask.ResultListener<NoGroupSalaryListResponseDto> {

        private final Callback listener;
        private final GroupSalaryTotalDto groupSalaryTotalDto;

        NoGroupSalaryCallback(Callback listener, GroupSalaryTotalDto groupSalaryTotalDto) {
            this.listener = listener;
            this.groupSalaryTotalDto = groupSalaryTotalDto;
        }

        @Override
        public void onError(int statusCode, NoGroupSalaryListResponseDto noGroupSalaryListResponseDto) {
            listener.onFailure();
        }

        @Override
        public void onSuccess(NoGroupSalaryListResponseDto noGroupSalaryListResponseDto) {
            listener.onLoaded(new GroupSalaryBundle(
                    groupSalaryTotalDto,
                    noGroupSalaryListResponseDto
            ));
        }

        @Override
        public void onCancelled() {
            listener.onFailure();
        }
    }
}
