/*
 * Builds and starts calls to the app's web API for screens hosted in a FragmentActivity, with one
 * static factory per endpoint. Each factory appends an endpoint path to a base URL string resource
 * and passes the caller's parameter list through addCommonParams, which appends the API key,
 * session values and app version and rewrites ID values in place. It then configures a
 * FragmentApiTask with a listener, the parameters as headers, a response parser and progress and
 * cache flags, and starts it. Most factories also record the task in the shared pendingRequests
 * list, which isIdle, removeRequest and cancelAll read; several start tasks without recording
 * them. Helper methods turn nested parameter lists into JSON array strings, and RecruitmentApi
 * targets a second base URL without the common parameters.
 */
package jp.co.solnevan.shiftboard.request;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import app.util.Pair;
import app.util.Pairs;
import app.util.StringUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.api.group_0061.NoGroupSalaryListParser;
import jp.co.solnevan.shiftboard.api.group_0061.NoGroupSalaryListResponseDto;
import jp.co.solnevan.shiftboard.api.parser.ABTestListParser;
import jp.co.solnevan.shiftboard.api.parser.AccountCheckFirstLoginOverlapParser;
import jp.co.solnevan.shiftboard.api.parser.AccountCreateParser;
import jp.co.solnevan.shiftboard.api.parser.AccountReferenceParser;
import jp.co.solnevan.shiftboard.api.parser.AddPrefShiftParser;
import jp.co.solnevan.shiftboard.api.parser.BaseWebServiceResponseParser;
import jp.co.solnevan.shiftboard.api.parser.CopyCompleteParser;
import jp.co.solnevan.shiftboard.api.parser.ConfirmedDayOffDetailParser;
import jp.co.solnevan.shiftboard.api.parser.DetailLinkedShiftParser;
import jp.co.solnevan.shiftboard.api.parser.DetailPrefShiftParser;
import jp.co.solnevan.shiftboard.api.parser.GoalListParser;
import jp.co.solnevan.shiftboard.api.parser.GroupCopyCompleteParser;
import jp.co.solnevan.shiftboard.api.parser.GroupDetailParser;
import jp.co.solnevan.shiftboard.api.parser.GroupLinkParser;
import jp.co.solnevan.shiftboard.api.parser.GroupLinkedGroupMemListParser;
import jp.co.solnevan.shiftboard.api.parser.GroupListParser;
import jp.co.solnevan.shiftboard.api.parser.GroupSalaryActualParser;
import jp.co.solnevan.shiftboard.api.parser.GroupSalaryTotalParser;
import jp.co.solnevan.shiftboard.api.parser.HolidayListParser;
import jp.co.solnevan.shiftboard.api.parser.LinkedGroupDetailAirParser;
import jp.co.solnevan.shiftboard.api.parser.LinkedGroupPrivacySettingsParser;
import jp.co.solnevan.shiftboard.api.parser.LinkedTutorialParser;
import jp.co.solnevan.shiftboard.api.parser.MessageListParser;
import jp.co.solnevan.shiftboard.api.parser.MessageSendParser;
import jp.co.solnevan.shiftboard.api.parser.NoticeDenialParser;
import jp.co.solnevan.shiftboard.api.parser.NoticeNonNotificationListParser;
import jp.co.solnevan.shiftboard.api.parser.NoticeTabInfoListParser;
import jp.co.solnevan.shiftboard.api.parser.NoticeTabUnreadCntParser;
import jp.co.solnevan.shiftboard.api.parser.PrivacyPolicyParser;
import jp.co.solnevan.shiftboard.api.parser.RecruitmentDetailResponseParser;
import jp.co.solnevan.shiftboard.api.parser.RecruitmentListResponseParser;
import jp.co.solnevan.shiftboard.api.parser.ResponseDtoParser;
import jp.co.solnevan.shiftboard.api.parser.RevenuePlanAllListParser;
import jp.co.solnevan.shiftboard.api.parser.RoomListParser;
import jp.co.solnevan.shiftboard.api.parser.RoomMemberListParser;
import jp.co.solnevan.shiftboard.api.parser.SalaryModParser;
import jp.co.solnevan.shiftboard.api.parser.ScheduleDetailParser;
import jp.co.solnevan.shiftboard.api.parser.ScheduleIndividualListParser;
import jp.co.solnevan.shiftboard.api.parser.ScheduleRecordParser;
import jp.co.solnevan.shiftboard.api.parser.ScheduleRegistrationParser;
import jp.co.solnevan.shiftboard.api.parser.ScheduleShiftDraftRegisterParser;
import jp.co.solnevan.shiftboard.api.parser.SendLoginParser;
import jp.co.solnevan.shiftboard.api.parser.ShiftGroupAddParser;
import jp.co.solnevan.shiftboard.api.parser.UpdateLinkedShiftParser;
import jp.co.solnevan.shiftboard.api.parser.UpdatePrefShiftParser;
import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;
import jp.co.solnevan.shiftboard.dto.ws.ResponseDto;
import jp.co.solnevan.shiftboard.dto.ws.account.AccountCheckFirstLoginOverlapResponseDto;
import jp.co.solnevan.shiftboard.dto.ws.account.AccountCreateDto;
import jp.co.solnevan.shiftboard.dto.ws.account.AccountProfileDto;
import jp.co.solnevan.shiftboard.dto.ws.account.AccountReferenceDto;
import jp.co.solnevan.shiftboard.dto.ws.account.LinkedTutorialDto;
import jp.co.solnevan.shiftboard.dto.ws.account.PrivacyPolicyDto;
import jp.co.solnevan.shiftboard.dto.ws.common.ABTestListDto;
import jp.co.solnevan.shiftboard.dto.ws.common.HolidayListDto;
import jp.co.solnevan.shiftboard.dto.ws.goal.GoalListDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupCopyCompleteDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDetailDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupLinkDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupLinkedGroupMemListDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupListDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupSalaryActualDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupSalaryRequestDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupSalaryTotalDto;
import jp.co.solnevan.shiftboard.dto.ws.group.LinkedGroupDetailAirDto;
import jp.co.solnevan.shiftboard.dto.ws.group.ShiftGroupAdd;
import jp.co.solnevan.shiftboard.dto.ws.jq.RecruitmentDetailRequestDto;
import jp.co.solnevan.shiftboard.dto.ws.jq.RecruitmentDetailResponseDto;
import jp.co.solnevan.shiftboard.dto.ws.jq.RecruitmentListRequestDto;
import jp.co.solnevan.shiftboard.dto.ws.jq.RecruitmentListResponseDto;
import jp.co.solnevan.shiftboard.dto.ws.login.SendLoginDto;
import jp.co.solnevan.shiftboard.dto.ws.message.LinkedGroupPrivacySettingsResponseDto;
import jp.co.solnevan.shiftboard.dto.ws.message.MessageListWsDto;
import jp.co.solnevan.shiftboard.dto.ws.message.MessageSendWsDto;
import jp.co.solnevan.shiftboard.dto.ws.message.RoomListWsDto;
import jp.co.solnevan.shiftboard.dto.ws.message.RoomMemberListWsDto;
import jp.co.solnevan.shiftboard.dto.ws.notification.CopyCompleteDto;
import jp.co.solnevan.shiftboard.dto.ws.notification.NoticeDenialDto;
import jp.co.solnevan.shiftboard.dto.ws.notification.NoticeNonNotificationListWsDto;
import jp.co.solnevan.shiftboard.dto.ws.notification.NoticeTabInfoListWsDto;
import jp.co.solnevan.shiftboard.dto.ws.notification.NoticeTabUnreadCntWsDto;
import jp.co.solnevan.shiftboard.dto.ws.salary.RevenuePlanAllListDto;
import jp.co.solnevan.shiftboard.dto.ws.salary.SalaryActualModRequestDto;
import jp.co.solnevan.shiftboard.dto.ws.salary.SalaryModDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.AddPrefShiftDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ConfirmedDayOffDetailDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.DetailLinkedShiftDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.DetailPrefShiftDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleDetailDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleIndividualListDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleRecordWsDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleRegistrationDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleShiftDraftRegisterDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.UpdateLinkedShiftDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.UpdatePrefShiftDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.image.net.RequestTag;
import jp.co.solnevan.shiftboard.task.ParsedResponseTask;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.DebugDump;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebService呼び出し
 */
public class ApiRequests {

    /**
     * Tasks started by most factories and not yet removed, shared by all callers in the process.
     * The field is private, so entries leave only through removeRequest or cancelAll; a task that
     * has finished still counts as pending until one of those runs. Factories that start a task
     * without adding it here leave it invisible to isIdle and out of reach of cancelAll.
     */
    private static LinkedList<FragmentApiTask> pendingRequests = new LinkedList<>();

    /**
     * Private constructor: every member is static, so the class is used without instances.
     */
    private ApiRequests() {
    }

    /**
     * Fetches schedule records from api/sft/schedule/record/ and parses them with
     * ScheduleRecordParser. The caller's params list is changed in place: addCommonParams appends
     * the session pairs and encrypts ID values, so one list should back only one request. The
     * progress indicator follows the progress flag, and caching is off. The value returned by
     * start() is what goes into pendingRequests, while the built task itself is returned to the
     * caller.
     */
    public static FragmentApiTask<ScheduleRecordWsDto> requestScheduleRecord(
            final FragmentActivity context,
            FragmentApiTask.ResultListener<ScheduleRecordWsDto> listener, List<Pair<String, String>> params, boolean progress) {
        // URL組み立て
        StringBuilder sb = new StringBuilder();
        // SFT API
        sb.append(buildUrl(context, "api/sft/schedule/record/"));
        sb.append("");

        // パラメータ追加
        addCommonParams(context, params, true);
        FragmentApiTask<ScheduleRecordWsDto> currentState = new FragmentApiTask.Builder<ScheduleRecordWsDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(sb.toString()).setParser(new ScheduleRecordParser()).setProgress(progress).setCacheEnabled(false)
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Sends a chat message to api/sft/messages/send/ and parses the reply with MessageSendParser.
     * Here the built task is put into pendingRequests before start() runs, and the caller receives
     * whatever start() returns. No progress flag is set, so the progress indicator is left at the
     * builder's default. Caching is off.
     */
    public static FragmentApiTask<MessageSendWsDto> requestMessageSend(FragmentActivity context,
                                                                       List<Pair<String, String>> params,
                                                                       FragmentApiTask.ResultListener<MessageSendWsDto> listener) {
        String url = buildUrl(context, "api/sft/messages/send/");
        addCommonParams(context, params, true);
        FragmentApiTask<MessageSendWsDto> currentState = new FragmentApiTask.Builder<MessageSendWsDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new MessageSendParser())
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(currentState);
        return currentState.start();
    }

    /**
     * Registers schedules at api/sft/schedule/add/ and parses the result with
     * ScheduleRegistrationParser. The params list first gets the common pairs, and then each inner
     * list of scheduleList is appended as its own JSON pair. Because that JSON is built after
     * addCommonParams has finished, ID keys inside the schedule objects are neither encrypted nor
     * stripped, so they must already be in the form the server expects. Package-private, so only
     * code in this package can call it.
     */
    static FragmentApiTask<ScheduleRegistrationDto> requestScheduleAdd(
            final FragmentActivity context,
            FragmentApiTask.ResultListener<ScheduleRegistrationDto> listener,
            List<Pair<String, String>> params, List<List<Pair<String, String>>> scheduleList, boolean progress) {
        // URL組み立て
        StringBuilder sb = new StringBuilder();
        // SFT API
        sb.append(buildUrl(context,"api/sft/schedule/add/"));
        sb.append("");

        // パラメータ追加
        addCommonParams(context,params, true);
        // Each schedule becomes a separate pair. For example, two inner lists give two
        // sftScheduleList pairs, each holding a one-object array, rather than one pair with an
        // array of two objects.
        addScheduleListParams(params, scheduleList);
        FragmentApiTask<ScheduleRegistrationDto> currentState = new FragmentApiTask.Builder<ScheduleRegistrationDto>()
                .setActivity(context).setResultListener(listener)
                .setHeaders(params)
                .setUrl(sb.toString())
                .setParser(new ScheduleRegistrationParser())
                .setProgress(progress).setCacheEnabled(false)
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Loads linked-group privacy settings from api/sft/linkedGroup/privacy/settings/. It builds a
     * fresh empty parameter list, so the request carries only the common pairs: the API key, the
     * decoded access token, the encrypted user ID and the app version. The task is added to
     * pendingRequests before it is started, and start()'s result is returned.
     */
    public static FragmentApiTask<LinkedGroupPrivacySettingsResponseDto> requestLinkedGroupPrivacySettings(FragmentActivity context, FragmentApiTask.ResultListener<LinkedGroupPrivacySettingsResponseDto> listner) {
        String url = buildUrl(context, "api/sft/linkedGroup/privacy/settings/");

        List<Pair<String, String>> params = new ArrayList<>();
        addCommonParams(context, params, true);
        FragmentApiTask<LinkedGroupPrivacySettingsResponseDto> currentState = new FragmentApiTask.Builder<LinkedGroupPrivacySettingsResponseDto>()
                .setActivity(context)
                .setResultListener(listner)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new LinkedGroupPrivacySettingsParser())
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(currentState);
        return currentState.start();
    }

    /**
     * Posts to api/sft/login/do/ with the progress indicator forced on and parses the reply with
     * SendLoginParser. setCacheEnabled is not called, so caching is left at the builder's default,
     * unlike most factories here. addCommonParams still appends the stored user ID and access
     * token alongside whatever the caller put in params.
     */
    public static FragmentApiTask<SendLoginDto> requestLogin(
            final FragmentActivity context,
            FragmentApiTask.ResultListener<SendLoginDto> listener, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/login/do/");
        addCommonParams(context, params, true);
        FragmentApiTask<SendLoginDto> currentState = new FragmentApiTask.Builder<SendLoginDto>()
                .setActivity(context)
                .setResultListener(listener).setHeaders(params)
                .setUrl(url)
                .setParser(new SendLoginParser())
                .setProgress(true)
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Fetches the salary list from api/sft/noGroup/salaryList/ using NoGroupSalaryListParser from
     * the group_0061 package. The caller passes no parameters; a new list holding only the common
     * pairs is sent. Caching is off, and no progress flag is set.
     */
    public static FragmentApiTask<NoGroupSalaryListResponseDto> requestNoGroupSalaryList(FragmentActivity context, FragmentApiTask.ResultListener<NoGroupSalaryListResponseDto> listener) {
        String url = buildUrl(context, "api/sft/noGroup/salaryList/");
        List<Pair<String, String>> params = new ArrayList<>();
        addCommonParams(context, params, true);
        FragmentApiTask<NoGroupSalaryListResponseDto> currentState = new FragmentApiTask.Builder<NoGroupSalaryListResponseDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setCacheEnabled(false)
                .setParser(new NoGroupSalaryListParser())
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Posts to api/sft/notice/nonNotification/ without a progress indicator or caching. Only the
     * base response envelope is parsed, through BaseWebServiceResponseParser, so the listener
     * receives a BaseWebServiceResponse rather than an endpoint-specific DTO.
     */
    public static FragmentApiTask<BaseWebServiceResponse> requestNoticeNonNotification(FragmentActivity context, FragmentApiTask.ResultListener<BaseWebServiceResponse> listener, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/notice/nonNotification/");
        addCommonParams(context, params, true);

        FragmentApiTask<BaseWebServiceResponse> task = new FragmentApiTask.Builder<BaseWebServiceResponse>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new BaseWebServiceResponseParser())
                .setProgress(false)
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(task.start());
        return task;
    }

    /**
     * Returns the defines_sft_api_url resource unchanged, because buildUrl appends an empty path.
     */
    public static String getBaseUrl(Context context) {
        return buildUrl(context, "");
    }

    /**
     * Fetches the non-notification list from api/sft/notice/nonNotificationList/ with the progress
     * indicator on and caching off. It is parsed into NoticeNonNotificationListWsDto, and the task
     * is tracked in pendingRequests.
     */
    public static FragmentApiTask<NoticeNonNotificationListWsDto> requestNoticeNonNotificationList(FragmentActivity context, FragmentApiTask.ResultListener<NoticeNonNotificationListWsDto> listener, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/notice/nonNotificationList/");
        addCommonParams(context, params, true);
        FragmentApiTask<NoticeNonNotificationListWsDto> task = new FragmentApiTask.Builder<NoticeNonNotificationListWsDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new NoticeNonNotificationListParser())
                .setProgress(true)
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(task.start());
        return task;
    }

    /**
     * Concatenates the defines_sft_api_url resource with path without inserting a separator, so
     * any slash between the two must come from the resource value. Most paths passed here end with
     * a slash, but privacyPolicy/mod, privacyPolicy/ref, confirmedDayOff/del and
     * confirmedDayOff/detail do not, and the joined string is used exactly as built.
     */
    private static String buildUrl(Context context, String path) {
        return context.getString(R.string.defines_sft_api_url) + path;
    }

    /**
     * Posts to api/sft/research/exemDepend/ with no progress indicator or caching and parses the
     * base envelope only. The task is started but never added to pendingRequests, so isIdle can
     * report idle while it runs and cancelAll does not cancel it.
     */
    public static FragmentApiTask<BaseWebServiceResponse> requestResearchExemDepend(FragmentActivity context, FragmentApiTask.ResultListener<BaseWebServiceResponse> listener, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/research/exemDepend/");
        addCommonParams(context, params, true);
        FragmentApiTask<BaseWebServiceResponse> ret = new FragmentApiTask.Builder<BaseWebServiceResponse>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new BaseWebServiceResponseParser())
                .setProgress(false)
                .setCacheEnabled(false)
                .build();
        return ret.start();
    }

    /** APIキーを生成する */
    private static String buildApiKey() {
        // Places keyPartD before keyFragmentSix. Expanding keyPartD as keyPartC plus keyPartB
        // gives a fragment order of Two, Five, One, Three, Four, Six, so changing the order inside
        // any helper changes the apiKey value sent.
        return keyPartD() + keyFragmentSix();
    }

    /**
     * Saves the revenue plan at api/sft/salary/revenuePlan/mod/. After the common pairs,
     * addRevenuePlanParams appends one revenuePlans pair for each year from 2017 to 2033, built
     * from stored preferences rather than from params. As side effects, that call can delete the
     * KEY_DEDUCTION_QUESTION_INPUT_VALUE preference and create INPUT_VALUE_LIST. The result is
     * parsed as the base envelope.
     */
    public static FragmentApiTask<BaseWebServiceResponse> requestRevenuePlanMod(
            FragmentActivity context,
            FragmentApiTask.ResultListener<BaseWebServiceResponse> listener,
            List<Pair<String, String>> params, boolean progress) {
        String url = buildUrl(context, "api/sft/salary/revenuePlan/mod/");
        addCommonParams(context, params, true);
        addRevenuePlanParams(context, params);
        FragmentApiTask<BaseWebServiceResponse> currentState =
                new FragmentApiTask.Builder<BaseWebServiceResponse>()
                        .setActivity(context)
                        .setResultListener(listener)
                        .setHeaders(params)
                        .setUrl(url).setCacheEnabled(false)
                        .setParser(new BaseWebServiceResponseParser())
                        .setProgress(progress)
                        .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Returns keyPartA followed by keyFragmentFour, which is fragments One, Three and Four in that
     * order. keyPartD places this after keyPartC.
     */
    private static String keyPartB() {
        return keyPartA() + keyFragmentFour();
    }

    /**
     * Reads the revenue plan back from api/sft/salary/revenuePlan/ref/ into RevenuePlanAllListDto.
     * Unlike requestRevenuePlanMod, it adds no year rows, so only the caller's params and the
     * common pairs are sent. The progress indicator follows the flag, and caching is off.
     */
    public static FragmentApiTask<RevenuePlanAllListDto> requestRevenuePlanRef(
            FragmentActivity context,
            FragmentApiTask.ResultListener<RevenuePlanAllListDto> listener,
            List<Pair<String, String>> params, boolean progress) {
        String url = buildUrl(context,"api/sft/salary/revenuePlan/ref/");
        addCommonParams(context, params, true);
        FragmentApiTask<RevenuePlanAllListDto> currentState = new FragmentApiTask.Builder<RevenuePlanAllListDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setCacheEnabled(false)
                .setParser(new RevenuePlanAllListParser())
                .setProgress(progress)
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Reports true only while pendingRequests is empty. Untracked tasks and ParsedResponseTask
     * uploads do not affect the answer.
     */
    public synchronized static boolean isIdle() {
        return pendingRequests.size() == 0;
    }

    /**
     * Creates a chat room via api/sft/rooms/add/ and parses the base envelope. The task enters
     * pendingRequests before start(), and no progress flag is set.
     */
    public static FragmentApiTask<BaseWebServiceResponse> requestRoomAdd(
            FragmentActivity context, List<Pair<String, String>> params,
            FragmentApiTask.ResultListener<BaseWebServiceResponse> listener) {

        String url = buildUrl(context, "api/sft/rooms/add/");
        addCommonParams(context, params, true);

        FragmentApiTask<BaseWebServiceResponse> currentState = new FragmentApiTask.Builder<BaseWebServiceResponse>()
                .setActivity(context)
                .setHeaders(params)
                .setResultListener(listener)
                .setUrl(url)
                .setParser(new BaseWebServiceResponseParser())
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(currentState);
        return currentState.start();
    }

    /**
     * Loads A/B test assignments from api/sft/account/abTest/ into ABTestListDto. Like the room
     * factories, it adds the task to pendingRequests before start() and returns start()'s result.
     */
    public static FragmentApiTask<ABTestListDto> fetchAbTestList(
            FragmentActivity context, List<Pair<String, String>> params,
            FragmentApiTask.ResultListener<ABTestListDto> listener) {

        String url = buildUrl(context, "api/sft/account/abTest/");
        addCommonParams(context, params, true);

        FragmentApiTask<ABTestListDto> currentState = new FragmentApiTask.Builder<ABTestListDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new ABTestListParser())
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(currentState);
        return currentState.start();
    }

    /**
     * Joins a chat room via api/sft/rooms/join/ with the progress indicator on and caching off.
     * The reply is parsed as the base envelope, and the task is tracked before it is started.
     */
    public static FragmentApiTask<BaseWebServiceResponse> requestRoomJoin(
            FragmentActivity context, List<Pair<String, String>> params,
            FragmentApiTask.ResultListener<BaseWebServiceResponse> listener) {

        String url = buildUrl(context, "api/sft/rooms/join/");
        addCommonParams(context,params, true);

        FragmentApiTask<BaseWebServiceResponse> currentState = new FragmentApiTask.Builder<BaseWebServiceResponse>()
                .setActivity(context).setResultListener(listener)
                .setHeaders(params)
                .setUrl(url).setProgress(true)
                .setParser(new BaseWebServiceResponseParser())
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(currentState);
        return currentState.start();
    }

    /**
     * Creates an account ID through api/sft/account/crtSftId/ and parses the result with
     * AccountCreateParser. Its parameter order differs from most factories: the progress flag
     * comes before params. Any sftId pair the caller supplies is stripped by addCommonParams
     * before sending.
     */
    public static FragmentApiTask<AccountCreateDto> requestCreateSftId(
            FragmentActivity context,
            FragmentApiTask.ResultListener<AccountCreateDto> listener,
            boolean isProgress,
            List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/account/crtSftId/");
        addCommonParams(context, params, true);
        FragmentApiTask<AccountCreateDto> currentState =
                new FragmentApiTask.Builder<AccountCreateDto>()
                        .setActivity(context)
                        .setResultListener(listener)
                        .setHeaders(params)
                        .setUrl(url).setParser(new AccountCreateParser())
                        .setProgress(isProgress)
                        .setCacheEnabled(false)
                        .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Lists chat rooms from api/sft/rooms/list/ using RoomListParser. The local variable has the
     * raw FragmentApiTask type, so the returned start() result converts to
     * FragmentApiTask<RoomListWsDto> without a compile-time check. The task is tracked before it
     * is started.
     */
    public static FragmentApiTask<RoomListWsDto> requestRoomList(
            FragmentActivity context,
            List<Pair<String, String>> params,
            FragmentApiTask.ResultListener<RoomListWsDto> listener) {

        String url = buildUrl(context, "api/sft/rooms/list/");
        addCommonParams(context, params, true);

        FragmentApiTask currentState = new FragmentApiTask.Builder<RoomListWsDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new RoomListParser())
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(currentState);
        return currentState.start();
    }

    /**
     * Deletes the account through api/sft/account/del/ and parses the reply with
     * ResponseDtoParser. It uses setProgressWithOptions with true and false instead of
     * setProgress. Caching is off, and the started task is tracked.
     */
    public static FragmentApiTask<ResponseDto> requestAccountDelete(FragmentActivity context, FragmentApiTask.ResultListener<ResponseDto> listener, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/account/del/");
        addCommonParams(context, params, true);
        FragmentApiTask<ResponseDto> currentState = new FragmentApiTask.Builder<ResponseDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new ResponseDtoParser())
                .setProgressWithOptions(true, false)
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Lists chat room members from api/sft/rooms/memList/ with the progress indicator on. The
     * raw-typed local is added to pendingRequests before start(), and start()'s result is
     * returned.
     */
    public static FragmentApiTask<RoomMemberListWsDto> requestRoomMemberList(
            FragmentActivity context,
            List<Pair<String, String>> params,
            FragmentApiTask.ResultListener<RoomMemberListWsDto> listener) {

        String url = buildUrl(context, "api/sft/rooms/memList/");
        addCommonParams(context, params, true);

        FragmentApiTask currentState = new FragmentApiTask.Builder<RoomMemberListWsDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url).setProgress(true)
                .setParser(new RoomMemberListParser())
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(currentState);
        return currentState.start();
    }

    /**
     * Updates account fields without an image by delegating to requestWithPath with account/mod/
     * and progress on. The reply is parsed as ResponseDto.
     */
    public static FragmentApiTask<ResponseDto> requestAccountModify(FragmentActivity context, FragmentApiTask.ResultListener<ResponseDto> listener, List<Pair<String, String>> params) {
        return requestWithPath(context, listener, params, "api/sft/account/mod/", true);
    }

    /**
     * Modifies a chat room via api/sft/rooms/mod/. No progress flag is set, and the task enters
     * pendingRequests before start() runs.
     */
    public static FragmentApiTask<BaseWebServiceResponse> requestRoomModify(
            FragmentActivity context, List<Pair<String, String>> params,
            FragmentApiTask.ResultListener<BaseWebServiceResponse> listener) {

        String url = buildUrl(context, "api/sft/rooms/mod/");
        addCommonParams(context,params, true);

        FragmentApiTask<BaseWebServiceResponse> ret = new FragmentApiTask.Builder<BaseWebServiceResponse>()
                .setActivity(context).setResultListener(listener)
                .setHeaders(params)
                .setUrl(url).setParser(new BaseWebServiceResponseParser())
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(ret);
        return ret.start();
    }

    /**
     * @param context   caller
     * @param listener  listener
     * @param params    params
     * @param imageBmp  送信する画像
     */
    public static void uploadAccountModify(
            FragmentActivity context,
            ParsedResponseTask.ResultCallback<ResponseDto> listener,
            List<Pair<String, String>> params, Bitmap imageBmp) {

        // The common pairs are appended first, so the ID rewrite loop covers every pair the caller
        // supplied. The imgFile pair added below comes later and is not rewritten.
        addCommonParams(context, params, true);

        String url = buildUrl(context, "api/sft/account/mod/");

        // An imgFile pair with an empty value is appended only when a bitmap is given. The image
        // itself is handed to ParsedResponseTask separately as the imageBmp argument.
        if (imageBmp != null) {
            params.add(new Pair<>("imgFile", ""));
        }
        // Runs through ParsedResponseTask rather than FragmentApiTask, so this upload is never in
        // pendingRequests and cancelAll cannot stop it. The same params list goes to both the
        // constructor and execute, and the reply is mapped with ResponseDto.class.
        new ParsedResponseTask<>(url, imageBmp, params, listener, ResponseDto.class).execute(params);
    }

    /**
     * Leaves a chat room via api/sft/rooms/quit/ with the progress indicator on and caching off.
     * The task is tracked before it is started.
     */
    public static FragmentApiTask<BaseWebServiceResponse> requestRoomQuit(
            FragmentActivity context, List<Pair<String, String>> params,
            FragmentApiTask.ResultListener<BaseWebServiceResponse> listener) {

        String url = buildUrl(context, "api/sft/rooms/quit/");
        addCommonParams(context,params, true);

        FragmentApiTask<BaseWebServiceResponse> currentState = new FragmentApiTask.Builder<BaseWebServiceResponse>()
                .setActivity(context).setResultListener(listener)
                .setHeaders(params)
                .setUrl(url).setProgress(true)
                .setParser(new BaseWebServiceResponseParser())
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(currentState);
        return currentState.start();
    }

    /**
     * Updates privacy-policy consent at api/sft/account/privacyPolicy/mod. This path has no
     * trailing slash, and buildUrl sends it as written. The progress indicator is on, and the base
     * envelope is parsed.
     */
    public static FragmentApiTask<BaseWebServiceResponse> requestPrivacyPolicyModify(FragmentActivity context, List<Pair<String, String>> params, FragmentApiTask.ResultListener<BaseWebServiceResponse> listener) {
        String url = buildUrl(context, "api/sft/account/privacyPolicy/mod");
        addCommonParams(context, params, true);

        FragmentApiTask<BaseWebServiceResponse> currentState = new FragmentApiTask.Builder<BaseWebServiceResponse>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new BaseWebServiceResponseParser())
                .setCacheEnabled(false)
                .setProgress(true)
                .build();
        pendingRequests.add(currentState);
        return currentState.start();
    }

    /**
     * Sends actual salary edits to api/sft/salary/actual/mod/. The parameter list comes from
     * requestDto.toParams(context), and the common pairs are appended to it afterward, so the
     * DTO's list is the one changed in place. No progress indicator is shown, and the started task
     * is tracked.
     */
    public static FragmentApiTask<BaseWebServiceResponse> requestSalaryActualModify(FragmentActivity context, SalaryActualModRequestDto requestDto, FragmentApiTask.ResultListener<BaseWebServiceResponse> listener) {
        String url = buildUrl(context, "api/sft/salary/actual/mod/");
        List<Pair<String, String>> params = requestDto.toParams(context);
        addCommonParams(context, params, true);

        FragmentApiTask<BaseWebServiceResponse> currentState = new FragmentApiTask.Builder<BaseWebServiceResponse>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setCacheEnabled(false)
                .setProgress(false)
                .setParser(new BaseWebServiceResponseParser())
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Reads privacy-policy state from api/sft/account/privacyPolicy/ref, another path without a
     * trailing slash, and parses it with PrivacyPolicyParser. No progress flag is set, and the
     * task is tracked before start().
     */
    public static FragmentApiTask<PrivacyPolicyDto> requestPrivacyPolicyRef(FragmentActivity context, List<Pair<String, String>> params, FragmentApiTask.ResultListener<PrivacyPolicyDto> listener) {
        String url = buildUrl(context, "api/sft/account/privacyPolicy/ref");
        addCommonParams(context, params, true);
        FragmentApiTask<PrivacyPolicyDto> currentState = new FragmentApiTask.Builder<PrivacyPolicyDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new PrivacyPolicyParser())
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(currentState);
        return currentState.start();
    }

    /**
     * Deletes a schedule through requestWithPath with schedule/del/. The caller's flag decides
     * whether a progress indicator appears.
     */
    public static FragmentApiTask<ResponseDto> requestScheduleDelete(
            FragmentActivity context,
            FragmentApiTask.ResultListener<ResponseDto> listener,
            List<Pair<String, String>> params, boolean progress) {
        return requestWithPath(context,listener,params,"api/sft/schedule/del/", progress);
    }

    /**
     * Same as requestAccountRef with the progress indicator always on.
     */
    public static FragmentApiTask<AccountReferenceDto> requestAccountRefDefault(FragmentActivity context, FragmentApiTask.ResultListener<AccountReferenceDto> listener, List<Pair<String, String>> params) {
        return requestAccountRef(context, listener, params, true);
    }

    /**
     * Registers several draft shifts at api/sft/schedule/multiRegister/ and parses the result with
     * ScheduleShiftDraftRegisterParser. Unlike requestScheduleAdd, no JSON list is built here, so
     * the caller must already have placed any structured data in params. Progress is on.
     */
    public static FragmentApiTask<ScheduleShiftDraftRegisterDto> requestScheduleMultiRegister(FragmentActivity context, FragmentApiTask.ResultListener<ScheduleShiftDraftRegisterDto> listener, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/schedule/multiRegister/");
        addCommonParams(context, params, true);
        FragmentApiTask<ScheduleShiftDraftRegisterDto> currentState = new FragmentApiTask.Builder<ScheduleShiftDraftRegisterDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new ScheduleShiftDraftRegisterParser())
                .setProgress(true)
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Loads the account profile from api/sft/account/ref/ with AccountReferenceParser.
     * setCacheEnabled is not called, so caching stays at the builder's default. The progress
     * indicator follows isProgress, and the started task is tracked.
     */
    public static FragmentApiTask<AccountReferenceDto> requestAccountRef(FragmentActivity context,
            FragmentApiTask.ResultListener<AccountReferenceDto> listener,
                                                                         List<Pair<String, String>> params, boolean isProgress) {
        String url = buildUrl(context, "api/sft/account/ref/");
        addCommonParams(context, params, true);
        FragmentApiTask<AccountReferenceDto> currentState = new FragmentApiTask.Builder<AccountReferenceDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url).setParser(new AccountReferenceParser())
                .setProgress(isProgress)
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Updates several linked shifts at api/sft/linkedShifts/modMulti/. paramsList holds one pair
     * list per shift, and params holds request-level pairs. The common pairs are added first; then
     * each shift becomes its own shiftlist pair, and sftId values inside shift objects are
     * stripped by addShiftListParams itself, because the addCommonParams loop never sees those
     * nested pairs.
     */
    public static FragmentApiTask<UpdateLinkedShiftDto> requestLinkedShiftsModMulti(FragmentActivity context,
                                                                                    FragmentApiTask.ResultListener<UpdateLinkedShiftDto> listener,
                                                                                    List<List<Pair<String, String>>> paramsList,
                                                                                    List<Pair<String, String>> params,
                                                                                    boolean isProgress) {
        String url = buildUrl(context, "api/sft/linkedShifts/modMulti/");
        addCommonParams(context, params, true);
        addShiftListParams(params, paramsList);
        FragmentApiTask<UpdateLinkedShiftDto> currentState = new FragmentApiTask.Builder<UpdateLinkedShiftDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new UpdateLinkedShiftParser())
                .setProgress(isProgress).setCacheEnabled(false)
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Adds a preferred shift at api/sft/prefShifts/add/ without a progress indicator and parses
     * the result with AddPrefShiftParser. It is package-private and tracked after start().
     */
    static FragmentApiTask<AddPrefShiftDto> requestPrefShiftAdd(FragmentActivity context, FragmentApiTask.ResultListener<AddPrefShiftDto> listener, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/prefShifts/add/");
        addCommonParams(context, params, true);
        FragmentApiTask<AddPrefShiftDto> task = new FragmentApiTask.Builder<AddPrefShiftDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new AddPrefShiftParser())
                .setProgress(false)
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(task.start());
        return task;
    }

    /**
     * Logs out through api/sft/logout/do/ with the progress indicator on. As with login,
     * setCacheEnabled is not called. The reply is parsed as ResponseDto, and the session pairs
     * still carry the stored token, which the server receives with the logout call.
     */
    static FragmentApiTask<ResponseDto> requestLogout(FragmentActivity context, FragmentApiTask.ResultListener<ResponseDto> listener, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/logout/do/");
        addCommonParams(context, params, true);
        FragmentApiTask<ResponseDto> currentState = new FragmentApiTask.Builder<ResponseDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new ResponseDtoParser())
                .setProgress(true)
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Verifies the password at api/sft/account/passwordAuth/ with the progress indicator on and
     * caching off. The reply is parsed as ResponseDto, and the task is tracked.
     */
    public static FragmentApiTask<ResponseDto> requestPasswordAuth(FragmentActivity context, FragmentApiTask.ResultListener<ResponseDto> listener, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/account/passwordAuth/");
        addCommonParams(context, params, true);
        FragmentApiTask<ResponseDto> currentState = new FragmentApiTask.Builder<ResponseDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new ResponseDtoParser())
                .setCacheEnabled(false)
                .setProgress(true)
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Sends the app version check to api/sft/account/appVersion/. The task is started without
     * being added to pendingRequests, so it does not block isIdle and survives cancelAll.
     */
    public static FragmentApiTask<BaseWebServiceResponse> syncNewVersion(FragmentActivity context, List<Pair<String, String>> params,
                                                                            FragmentApiTask.ResultListener<BaseWebServiceResponse> listener) {
        String url = buildUrl(context, "api/sft/account/appVersion/");
        addCommonParams(context, params, true);
        FragmentApiTask<BaseWebServiceResponse> task = new FragmentApiTask.Builder<BaseWebServiceResponse>()
                .setActivity(context)
                .setHeaders(params)
                .setUrl(url)
                .setResultListener(listener)
                .setParser(new BaseWebServiceResponseParser())
                .setCacheEnabled(false)
                .build();
        return task.start();

    }

    /**
     * Marks a campaign notice as read at api/sft/notice/campaignNoticeRead/. No result listener is
     * set, so the caller gets no callback. The value start() returns is discarded and the built
     * task is returned. The task is not tracked in pendingRequests.
     */
    public static FragmentApiTask<BaseWebServiceResponse> requestCampaignNoticeRead(FragmentActivity context, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/notice/campaignNoticeRead/");
        addCommonParams(context, params, true);
        FragmentApiTask<BaseWebServiceResponse> task = new FragmentApiTask.Builder<BaseWebServiceResponse>()
                .setActivity(context)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new BaseWebServiceResponseParser())
                .setCacheEnabled(false)
                .build();
        task.start();
        return task;
    }

    /**
     * Modifies several schedules at api/sft/schedule/modMulti/ and works the same way as
     * requestScheduleAdd. Each inner list of scheduleList becomes its own sftScheduleList pair,
     * built after the common pairs, and the reply is parsed by ScheduleRegistrationParser.
     */
    static FragmentApiTask<ScheduleRegistrationDto> requestScheduleModMulti(
            final FragmentActivity context,
            FragmentApiTask.ResultListener<ScheduleRegistrationDto> listener,
            List<Pair<String, String>> params, List<List<Pair<String, String>>> scheduleList, boolean progress) {
        // URL組み立て
        StringBuilder sb = new StringBuilder();
        // SFT API
        sb.append(buildUrl(context,"api/sft/schedule/modMulti/"));
        sb.append("");

        // パラメータ追加
        addCommonParams(context,params, true);
        addScheduleListParams(params, scheduleList);
        FragmentApiTask<ScheduleRegistrationDto> currentState = new FragmentApiTask.Builder<ScheduleRegistrationDto>()
                .setActivity(context).setResultListener(listener)
                .setHeaders(params)
                .setUrl(sb.toString())
                .setParser(new ScheduleRegistrationParser())
                .setProgress(progress).setCacheEnabled(false)
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Deletes a confirmed day off at api/sft/confirmedDayOff/del, a path without a trailing slash.
     * The progress indicator follows isProgress, and the base envelope is parsed.
     */
    public static FragmentApiTask<BaseWebServiceResponse> requestConfirmedDayOffDelete(FragmentActivity context, FragmentApiTask.ResultListener<BaseWebServiceResponse> listener, List<Pair<String, String>> params, boolean isProgress) {
        String url = buildUrl(context, "api/sft/confirmedDayOff/del");
        addCommonParams(context, params, true);
        FragmentApiTask<BaseWebServiceResponse> currentState = new FragmentApiTask.Builder<BaseWebServiceResponse>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new BaseWebServiceResponseParser())
                .setProgress(isProgress)
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }


    /**
     * Accepts updated terms through api/sft/login/termUpdt/ with the progress indicator on.
     * setCacheEnabled is not called here either, so the builder default applies.
     */
    public static FragmentApiTask<ResponseDto> requestTermUpdate(FragmentActivity context, FragmentApiTask.ResultListener<ResponseDto> listener, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/login/termUpdt/");
        addCommonParams(context, params, true);
        FragmentApiTask<ResponseDto> currentState = new FragmentApiTask.Builder<ResponseDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new ResponseDtoParser())
                .setProgress(true)
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

            /**
             * Fetches one confirmed day off from api/sft/confirmedDayOff/detail, with no trailing
             * slash, into ConfirmedDayOffDetailDto. The progress indicator follows the flag, and
             * the started task is tracked.
             */
            public static FragmentApiTask<ConfirmedDayOffDetailDto> getConfirmedDayOffDetail(FragmentActivity context, FragmentApiTask.ResultListener<ConfirmedDayOffDetailDto> listener, List<Pair<String, String>> params, boolean progress) {
        String url = buildUrl(context, "api/sft/confirmedDayOff/detail");
        addCommonParams(context, params, true);
        FragmentApiTask<ConfirmedDayOffDetailDto> currentState = new FragmentApiTask.Builder<ConfirmedDayOffDetailDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new ConfirmedDayOffDetailParser())
                .setProgress(progress)
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Shared body for endpoints whose reply is a plain ResponseDto: account/mod/, schedule/del/,
     * group/salary/del/ and linkedGroup/salary/del/. It builds the URL, appends the common pairs,
     * disables caching, applies the progress flag and tracks the started task.
     */
    private static FragmentApiTask<ResponseDto> requestWithPath(final FragmentActivity context,
                                                                FragmentApiTask.ResultListener<ResponseDto> listener,
                                                                List<Pair<String, String>> params, String path, boolean progress) {
        String url = buildUrl(context, path);
        addCommonParams(context, params, true);
        FragmentApiTask<ResponseDto> currentState = new FragmentApiTask.Builder<ResponseDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new ResponseDtoParser())
                .setProgress(progress).setCacheEnabled(false)
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * @param context   caller
     * @param listener  listener
     * @param params    params
     * @param imageBmp  送信する画像
     */
    public static void uploadCooperate(
            FragmentActivity context,
            ParsedResponseTask.ResultCallback<BaseWebServiceResponse> listener,
            List<Pair<String, String>> params, Bitmap imageBmp) {

        // The common pairs come first so that any caller-supplied ID pairs are rewritten before
        // the request is sent.
        addCommonParams(context, params, true);

        String url = buildUrl(context, "api/sft/account/cooperate/");

        // As in uploadAccountModify, an empty-valued imgFile pair is appended only when a bitmap
        // is given. The bitmap itself travels as a constructor argument.
        if (imageBmp != null) {
            params.add(new Pair<>("imgFile", ""));
        }
        // Posts to api/sft/account/cooperate/ through ParsedResponseTask and maps the reply with
        // AccountProfileDto.class. Like the other upload, it is not tracked in pendingRequests.
        new ParsedResponseTask<>(url, imageBmp, params, listener, AccountProfileDto.class).execute(params);
    }

    /**
     * Updates several preferred shifts at api/sft/prefShifts/modMulti/ without a progress
     * indicator. Unlike requestLinkedShiftsModMulti, it builds no shift JSON, so every shift field
     * must already be in params. Package-private.
     */
    static FragmentApiTask<UpdatePrefShiftDto> requestPrefShiftsModMulti(FragmentActivity context, FragmentApiTask.ResultListener<UpdatePrefShiftDto> listener, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/prefShifts/modMulti/");
        addCommonParams(context, params, true);
        FragmentApiTask<UpdatePrefShiftDto> task = new FragmentApiTask.Builder<UpdatePrefShiftDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new UpdatePrefShiftParser())
                .setProgress(false)
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(task.start());
        return task;
    }

    /**
     * Notifies a copied store through api/sft/notice/copiedStore/ with the progress indicator on
     * and parses the reply with CopyCompleteParser. The task is started but not added to
     * pendingRequests.
     */
    public static FragmentApiTask<CopyCompleteDto> requestNoticeCopiedStore(FragmentActivity context, FragmentApiTask.ResultListener<CopyCompleteDto> listener, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/notice/copiedStore/");
        addCommonParams(context, params, true);
        FragmentApiTask<CopyCompleteDto> task = new FragmentApiTask.Builder<CopyCompleteDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new CopyCompleteParser())
                .setProgress(true)
                .setCacheEnabled(false)
                .build();
        return task.start();
    }

    /**
     * Removes at most one entry: the first, scanning from the front, whose getTag() equals
     * requestTag. A tag that matches nothing leaves the list unchanged. Breaking right after
     * remove(i) stops the loop before the shifted indices could skip or repeat an element.
     */
    public synchronized static void removeRequest(RequestTag requestTag) {
        for (int i = 0; i < pendingRequests.size(); i++) {
            if (pendingRequests.get(i).getTag().equals(requestTag)) {
                pendingRequests.remove(i);
                break;
            }
        }
    }

    /**
     * Copies a linked store into a group via api/sft/group/copyLinkedStore/ and parses the result
     * with GroupCopyCompleteParser. The progress indicator follows isProgress, and the started
     * task is tracked.
     */
    public static FragmentApiTask<GroupCopyCompleteDto> requestGroupCopyLinkedStore(FragmentActivity context, FragmentApiTask.ResultListener<GroupCopyCompleteDto> listener, List<Pair<String, String>> params, boolean isProgress) {
        String url = buildUrl(context, "api/sft/group/copyLinkedStore/");
        addCommonParams(context, params, true);
        FragmentApiTask<GroupCopyCompleteDto> task = new FragmentApiTask.Builder<GroupCopyCompleteDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setCacheEnabled(false)
                .setProgress(isProgress)
                .setParser(new GroupCopyCompleteParser())
                .build();
        pendingRequests.add(task.start());
        return task;
    }

    /**
     * Calls cancel() on each tracked task in list order, then empties the list, so isIdle returns
     * true afterward. Untracked FragmentApiTask requests and ParsedResponseTask uploads are not
     * reached.
     */
    public synchronized static void cancelAll() {
        for (int i = 0; i < pendingRequests.size(); i++) {
            pendingRequests.get(i).cancel();
        }
        pendingRequests.clear();
    }

    /**
     * Deletes a linked shift at api/sft/linkedShifts/del/. The progress indicator follows the
     * flag, caching is off, and the base envelope is parsed.
     */
    public static FragmentApiTask<BaseWebServiceResponse> requestLinkedShiftDelete(FragmentActivity context, FragmentApiTask.ResultListener<BaseWebServiceResponse> listener, List<Pair<String, String>> params, boolean progress) {
        String url = buildUrl(context, "api/sft/linkedShifts/del/");
        addCommonParams(context, params, true);
        FragmentApiTask<BaseWebServiceResponse> currentState = new FragmentApiTask.Builder<BaseWebServiceResponse>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new BaseWebServiceResponseParser())
                .setProgress(progress)
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * 共通パラメータ追加
     */
    private static void addCommonParams(
            Context context, List<Pair<String, String>> params, boolean session) {

        // The key is rebuilt from its fragments on each call and appended before any session pair.
        params.add(new Pair<>("apiKey", getApiKey()));
        // Every call in this file passes true, so the three session pairs are always added. With
        // false, only apiKey would be appended, before the ID rewrite.
        if (session) {
            String sftUserId = PreferenceHelper.getStringPreference(context, "SFT_USER_ID");
            // The stored access token goes through DialogHelper.decodeStoredValue before it is
            // sent. The user ID is read as stored here and then encrypted by the loop below,
            // because its key is sftUserId.
            String sftAccessToken = DialogHelper.decodeStoredValue(
                    PreferenceHelper.getStringPreference(context, "SFT_ACCESS_TOKEN"));
            String appVer = AppUtils.getAppVersion();
            params.add(new Pair<>("sftAccessToken", sftAccessToken));
            params.add(new Pair<>("sftUserId", sftUserId));
            params.add(new Pair<>("appVersion", appVer));
        }

        // ID系パラメータの値を変換する
        for (Pair<String, String> element : params) {
            // The loop covers every pair present now, both caller-supplied ones and the sftUserId
            // just appended. The values of sftUserId, snsAccountId and toSftUserId are
            // Blowfish-encrypted and hex-encoded in place. Passing the same list through twice
            // would encrypt those values again and append a second apiKey and session set, so each
            // list must go through only once.
            if (element.key.equals("sftUserId") || element.key.equals("snsAccountId") || element.key.equals("toSftUserId")) {
                element.value = DialogHelper.toHexString(DialogHelper.encryptBlowfish(element.value));
            }
            // sftId values are instead passed through DialogHelper.stripPrefix. Pairs appended
            // after this method returns, such as the JSON strings from the list helpers, are not
            // rewritten here.
            if (element.key.equals("sftId")) {
                element.value = DialogHelper.stripPrefix(element.getValue());
            }
        }
    }

    /**
     * Deletes a preferred shift at api/sft/prefShifts/del/. It has the same shape as
     * requestLinkedShiftDelete, and the progress indicator follows the flag.
     */
    public static FragmentApiTask<BaseWebServiceResponse> requestPrefShiftDelete(FragmentActivity context, FragmentApiTask.ResultListener<BaseWebServiceResponse> listener, List<Pair<String, String>> params, boolean progress) {
        String url = buildUrl(context, "api/sft/prefShifts/del/");
        addCommonParams(context, params, true);
        FragmentApiTask<BaseWebServiceResponse> currentState = new FragmentApiTask.Builder<BaseWebServiceResponse>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new BaseWebServiceResponseParser())
                .setProgress(progress)
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * JSON形式のパラメータを追加する
     *
     * @param params       パラメータ
     * @param jsonNameList Key=JSON配列名,Value=JSON配列名に紐づくパラメータ配列
     */
    public static void addJsonParams(
            List<Pair<String, String>> params,
            Map<String, List<Pair<String, String>>> jsonNameList) {

        // Each map entry yields one pair, keyed by the entry key, whose value is a JSON array
        // holding exactly one object built from that entry's pairs. For example, {"shift":
        // [(sftId, X), (date, D)]} appends ("shift", an array with one object carrying the
        // stripped sftId and the date). A key repeated within one list keeps its last value,
        // because JSONObject.put overwrites. An empty map appends nothing.
        try {
            for (Map.Entry<String, List<Pair<String, String>>> pairs : jsonNameList.entrySet()) {

                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();

                for (Pair<String, String> pair : pairs.getValue()) {

                    // This rewrites the caller's Pair object in place, so the stripped value is
                    // also what the caller's list holds afterward.
                    if (pair.key.equals("sftId")) {
                        pair.value = DialogHelper.stripPrefix(pair.getValue());
                    }

                    jsonObject.put(pair.getKey(), pair.getValue());
                }

                jsonArray.put(jsonObject);
                params.add(new Pair<>(pairs.getKey(), jsonArray.toString()));
            }

        } catch (JSONException e) {
            // A JSON error is only reported to Crashlytics. Pairs already appended for earlier
            // entries stay in params, and the remaining entries are skipped.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Adds a goal target figure at api/sft/goal/targetFigureAdd/. The progress indicator follows
     * the flag, the base envelope is parsed, and the started task is tracked.
     */
    public static FragmentApiTask<BaseWebServiceResponse> requestGoalTargetFigureAdd(FragmentActivity context, FragmentApiTask.ResultListener<BaseWebServiceResponse> listener, List<Pair<String, String>> params, boolean progress) {
        String url = buildUrl(context, "api/sft/goal/targetFigureAdd/");
        addCommonParams(context, params, true);
        FragmentApiTask<BaseWebServiceResponse> task = new FragmentApiTask.Builder<BaseWebServiceResponse>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setCacheEnabled(false)
                .setParser(new BaseWebServiceResponseParser())
                .setProgress(progress)
                .build();
        pendingRequests.add(task.start());
        return task;
    }

    /**
     * JSON形式のパラメータに、Array形式のパラメータを追加する。追加のArray形式のパラメータは二重配列内の配列のキー名に紐づくものである。
     *
     * @param params          構築先のパラメータ
     * @param jsonParams      JSON配列をもつパラメータ
     * @param stringJArrayMap Array形式のパラメータ
     */
    public static void addNestedJsonParams(
            List<Pair<String, String>> params,
            Map<String, List<Pair<String, String>>> jsonParams,
            Map<String, Map<String, JSONArray>> stringJArrayMap) {

        // With no array map, the result is exactly what addJsonParams produces, including its
        // sftId stripping. The merging branch below copies pair values unchanged and does not
        // strip sftId.
        if (stringJArrayMap == null || stringJArrayMap.isEmpty()) {
            addJsonParams(params, jsonParams);
            return;
        }

        try {
            for (Map.Entry<String, List<Pair<String, String>>> pairs : jsonParams.entrySet()) {

                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();

                for (Pair<String, String> pair : pairs.getValue()) {
                    jsonObject.put(pair.getKey(), pair.getValue());
                }

                // Every outer entry is scanned for the one whose key equals the current JSON name,
                // and its named arrays are merged into the same object. For example, jsonParams
                // {"plan": [(a, 1)]} with stringJArrayMap {"plan": {"days": ["mon", "tue"]}}
                // appends ("plan", an array holding one object with a = 1 and days = [mon, tue]).
                // An array key equal to a pair key replaces that pair's value.
                for (Map.Entry<String, Map<String, JSONArray>> entry : stringJArrayMap.entrySet()) {
                    if (entry.getKey().equals(pairs.getKey())) {
                        for (Map.Entry<String, JSONArray> innerEntry : entry.getValue().entrySet()) {
                            jsonObject.put(innerEntry.getKey(), innerEntry.getValue());
                        }
                    }
                }
                jsonArray.put(jsonObject);
                params.add(new Pair<>(pairs.getKey(), jsonArray.toString()));
            }

        } catch (JSONException e) {
            // A failure is logged under the tag [convertListToJArray] and reported to Crashlytics.
            // Entries appended before the error stay in params.
            DebugDump.logError(ApiRequests.class, "[convertListToJArray]", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Posts to api/sft/salary/finalDispDate/ and parses the base envelope. The progress indicator
     * follows the flag, caching is off, and the started task is tracked.
     */
    public static FragmentApiTask<BaseWebServiceResponse> requestFinalDispDate(FragmentActivity context, FragmentApiTask.ResultListener<BaseWebServiceResponse> listener, List<Pair<String, String>> params, boolean progress) {
        String url = buildUrl(context, "api/sft/salary/finalDispDate/");
        addCommonParams(context, params, true);
        FragmentApiTask<BaseWebServiceResponse> currentState = new FragmentApiTask.Builder<BaseWebServiceResponse>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setCacheEnabled(false)
                .setParser(new BaseWebServiceResponseParser())
                .setProgress(progress)
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }


    /**
     * 給与計画Paramsの追加
     *
     * @param context FragmentActivity
     * @param params  リクエストのパラメータ
     */
    private static void addRevenuePlanParams(FragmentActivity context, List<Pair<String, String>> params) {
        List<List<Pair<String, String>>> revenuePlanList = new ArrayList<>();
        // Builds one row per year from 2017 up to and including 2033, seventeen rows in all.
        for (int year = 2017; year < 2034; year++) {
            String taxKbn;
            int yearValue;
            // The list is re-read on each pass. When it is present and non-empty, it is indexed by
            // year - 2017, so it needs at least seventeen Integer entries; for 2020 the index is
            // 3.
            List<Object> limitValueList = PreferenceHelper.getPreferenceList(context, "SELECT_LIMIT_VALUE_LIST");
            if (limitValueList != null && !limitValueList.isEmpty()) {
                yearValue = (Integer) limitValueList.get(year - 2017);
            } else {
                // Without the list, 2017 matches none of the cases below, so taxKbn falls to the
                // default "0".
                yearValue = 2017;
            }
            // Maps 103 to "0", 106 to "1" and 130 to "2"; any other value, including the 2017
            // fallback, gives "0". For example, an entry of 106 at index 3 makes the 2020 row
            // carry taxKbn 1.
            switch (yearValue) {
                case 103:
                    taxKbn = "0";
                    break;
                case 106:
                    taxKbn = "1";
                    break;
                case 130:
                    taxKbn = "2";
                    break;
                default:
                    taxKbn = "0";
                    break;
            }
            // Returns twelve month strings, where indexes 0 to 11 feed revenueMonth01 to
            // revenueMonth12. The first call, for 2017, can consume and delete
            // KEY_DEDUCTION_QUESTION_INPUT_VALUE, so only the 2017 row can take those
            // comma-separated values; later years always read INPUT_VALUE_LIST.
            List<String> monthValues = loadMonthlyValues(context, year);
            List pairs = Pairs.newBuilder()
                    .add("year", String.valueOf(year))
                    .add("taxKbn", taxKbn)
                    .add("revenueMonth01", monthValues.get(0))
                    .add("revenueMonth02", monthValues.get(1))
                    .add("revenueMonth03", monthValues.get(2))
                    .add("revenueMonth04", monthValues.get(3))
                    .add("revenueMonth05", monthValues.get(4))
                    .add("revenueMonth06", monthValues.get(5))
                    .add("revenueMonth07", monthValues.get(6))
                    .add("revenueMonth08", monthValues.get(7))
                    .add("revenueMonth09", monthValues.get(8))
                    .add("revenueMonth10", monthValues.get(9))
                    .add("revenueMonth11", monthValues.get(10))
                    .add("revenueMonth12", monthValues.get(11))
                    .build();
            revenuePlanList.add(pairs);
        }

        try {
            // Each year row becomes its own revenuePlans pair holding a one-object JSON array. The
            // request therefore carries seventeen pairs with the same key, not one combined array.
            for (List<Pair<String, String>> pairs : revenuePlanList) {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                for (Pair<String, String> pair : pairs) {
                    jsonObject.put(pair.getKey(), pair.getValue());
                }
                jsonArray.put(jsonObject);
                params.add(new Pair<>("revenuePlans", jsonArray.toString()));
            }
        } catch (JSONException e) {
            // On a JSON error, rows already appended stay in params and the rest are dropped; the
            // error is only reported to Crashlytics.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Loads goal target figures from api/sft/goal/targetFigureList/ into GoalListDto. The progress
     * indicator follows the flag, and the started task is tracked.
     */
    public static FragmentApiTask<GoalListDto> requestGoalTargetFigureList(FragmentActivity context, FragmentApiTask.ResultListener<GoalListDto> listener, List<Pair<String, String>> params, boolean progress) {
        String url = buildUrl(context, "api/sft/goal/targetFigureList/");
        addCommonParams(context, params, true);
        FragmentApiTask<GoalListDto> task = new FragmentApiTask.Builder<GoalListDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setCacheEnabled(false)
                .setParser(new GoalListParser())
                .setProgress(progress)
                .build();
        pendingRequests.add(task.start());
        return task;
    }

    /**
     * Turns each schedule's pair list into a one-object JSON array string under the key
     * sftScheduleList. No sftId stripping or ID encryption happens here, so values are written as
     * given. A duplicate key within one schedule keeps its last value. An empty list adds nothing,
     * and a JSON error stops the loop with earlier schedules already appended.
     */
    private static void addScheduleListParams(List<Pair<String, String>> params, List<List<Pair<String, String>>> sampleScheduleItems) {
        try {
            for (List<Pair<String, String>> sampleScheduleItem : sampleScheduleItems) {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();

                for (Pair<String, String> pair : sampleScheduleItem) {
                    jsonObject.put(pair.getKey(), pair.getValue());
                }

                jsonArray.put(jsonObject);
                params.add(new Pair<>("sftScheduleList", jsonArray.toString()));
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Updates group details at api/sft/group/detailMod/ and parses the reply with
     * GroupDetailParser. The progress indicator follows the flag, caching is off, and the started
     * task is tracked.
     */
    public static FragmentApiTask<GroupDetailDto> requestGroupDetailModify(FragmentActivity context,
                                                                           FragmentApiTask.ResultListener<GroupDetailDto> listener,
                                                                           List<Pair<String, String>> params, boolean progress) {
        String url = buildUrl(context,"api/sft/group/detailMod/");
        addCommonParams(context, params, true);
        FragmentApiTask<GroupDetailDto> currentState = new FragmentApiTask.Builder<GroupDetailDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url).setCacheEnabled(false)
                .setProgress(progress)
                .setParser(new GroupDetailParser())
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Works like addScheduleListParams but uses the key shiftlist and strips sftId values first.
     * The stripping mutates the caller's Pair objects inside shiftItems. Each shift item becomes
     * its own pair.
     */
    private static void addShiftListParams(List<Pair<String, String>> params, List<List<Pair<String, String>>> shiftItems) {

        try {
            for (List<Pair<String, String>> shiftItem : shiftItems) {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();

                for (Pair<String, String> pair : shiftItem) {
                    if (pair.key.equals("sftId")) {
                        pair.value = DialogHelper.stripPrefix(pair.getValue());
                    }
                    jsonObject.put(pair.getKey(), pair.getValue());
                }

                jsonArray.put(jsonObject);
                params.add(new Pair<>("shiftlist", jsonArray.toString()));
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Leaves a group through api/sft/group/quit/ with the progress indicator on. The reply is
     * parsed as ResponseDto, and the task is tracked.
     */
    public static FragmentApiTask<ResponseDto> deleteGroup(
            FragmentActivity context,
            FragmentApiTask.ResultListener<ResponseDto> listener,
            List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/group/quit/");
        addCommonParams(context, params, true);
        FragmentApiTask<ResponseDto> currentState = new FragmentApiTask.Builder<ResponseDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setCacheEnabled(false)
                .setProgress(true)
                .setParser(new ResponseDtoParser())
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Map<String, List<String>> をJSONで追加したい場合に使う。
     * 引数のkeyはJSONの変数名になる。
     *
     * @param key       JSON変数名
     * @param stringMap 追加するキーバリュー
     * @return Map<String, JSONArray>
     */
    public static Map<String, JSONArray> buildStringArrayMap(String key, List<String> stringMap) {
        // Copies the strings, in list order, into a new JSON array; an empty list yields an empty
        // array. For example, key days with [mon, tue] gives a single-entry map of days to
        // ["mon","tue"], in the shape addNestedJsonParams expects for the inner maps of
        // stringJArrayMap.
        JSONArray jsonArray = new JSONArray();
        for (String s : stringMap) {
            jsonArray.put(s);
        }
        Map<String, JSONArray> argJSONArrayMap = new HashMap<>();
        argJSONArrayMap.put(key, jsonArray);
        return argJSONArrayMap;
    }

    /**
     * Checks a group link through api/sft/linkedGroup/check/ with the progress indicator on and
     * parses the result with GroupLinkParser. The started task is tracked.
     */
    public static FragmentApiTask<GroupLinkDto> requestLinkedGroupCheck(FragmentActivity context, FragmentApiTask.ResultListener<GroupLinkDto> listener, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/linkedGroup/check/");
        addCommonParams(context, params, true);
        FragmentApiTask<GroupLinkDto> task = new FragmentApiTask.Builder<GroupLinkDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setCacheEnabled(false)
                .setProgress(true)
                .setParser(new GroupLinkParser())
                .build();
        pendingRequests.add(task.start());
        return task;
    }


    /**
     * Returns keyFragmentOne followed by keyFragmentThree; only keyPartB uses it.
     */
    private static String keyPartA() {
        return keyFragmentOne() + keyFragmentThree();
    }

    /**
     * Lists the members of a linked group from api/sft/linkedGroup/memList/ with the progress
     * indicator on. The reply is parsed into GroupLinkedGroupMemListDto.
     */
    public static FragmentApiTask<GroupLinkedGroupMemListDto> requestLinkedGroupMemberList(FragmentActivity context, FragmentApiTask.ResultListener<GroupLinkedGroupMemListDto> listener, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/linkedGroup/memList/");
        addCommonParams(context, params, true);
        FragmentApiTask<GroupLinkedGroupMemListDto> task = new FragmentApiTask.Builder<GroupLinkedGroupMemListDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setCacheEnabled(false)
                .setProgress(true)
                .setParser(new GroupLinkedGroupMemListParser())
                .build();
        pendingRequests.add(task.start());
        return task;
    }

    /**
     * Updates the group list at api/sft/group/listMod/ and parses the reply with GroupListParser.
     * The progress indicator follows the flag, and the started task is tracked.
     */
    public static FragmentApiTask<GroupListDto> requestGroupListModify(FragmentActivity context,
                                                                       FragmentApiTask.ResultListener<GroupListDto> listener,
                                                                       List<Pair<String, String>> params, boolean progress) {
        String url = buildUrl(context,"api/sft/group/listMod/");
        addCommonParams(context, params, true);
        FragmentApiTask<GroupListDto> currentState = new FragmentApiTask.Builder<GroupListDto>().setActivity(context).setResultListener(listener)
                .setHeaders(params)
                .setUrl(url).setCacheEnabled(false)
                .setProgress(progress)
                .setParser(new GroupListParser())
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Returns keyFragmentTwo followed by keyFragmentFive. keyPartD puts this first, so these two
     * fragments open the API key.
     */
    private static String keyPartC() {
        return keyFragmentTwo() + keyFragmentFive();
    }

    /**
     * Fetches a group's actual salary from api/sft/group/salary/actual/ without a progress
     * indicator and parses it with GroupSalaryActualParser.
     */
    public static FragmentApiTask<GroupSalaryActualDto> requestGroupSalaryActual(FragmentActivity context, FragmentApiTask.ResultListener<GroupSalaryActualDto> listener, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/group/salary/actual/");
        addCommonParams(context, params, true);
        FragmentApiTask<GroupSalaryActualDto> task = new FragmentApiTask.Builder<GroupSalaryActualDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setCacheEnabled(false)
                .setProgress(false)
                .setParser(new GroupSalaryActualParser())
                .build();
        pendingRequests.add(task.start());
        return task;
    }

    /**
     * Deletes a group salary through requestWithPath with group/salary/del/ and the progress
     * indicator on.
     */
    public static FragmentApiTask<ResponseDto> requestGroupSalaryDelete(FragmentActivity context, FragmentApiTask.ResultListener<ResponseDto> listener, List<Pair<String, String>> params) {
        return requestWithPath(context, listener, params, "api/sft/group/salary/del/", true);
    }

    /**
     * Fetches one linked shift from api/sft/linkedShifts/detail/ into DetailLinkedShiftDto. The
     * progress indicator follows the flag, and the method is package-private.
     */
    static FragmentApiTask<DetailLinkedShiftDto> requestLinkedShiftDetail(FragmentActivity context, FragmentApiTask.ResultListener<DetailLinkedShiftDto> listener, List<Pair<String, String>> params, boolean progress) {
        String url = buildUrl(context, "api/sft/linkedShifts/detail/");
        addCommonParams(context, params, true);

        FragmentApiTask<DetailLinkedShiftDto> currentState = new FragmentApiTask.Builder<DetailLinkedShiftDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new DetailLinkedShiftParser())
                .setProgress(progress)
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Adds a group salary at api/sft/group/groupSalary/ with the progress indicator on and parses
     * the reply with ShiftGroupAddParser. The started task is tracked.
     */
    public static FragmentApiTask<ShiftGroupAdd> requestGroupSalaryAdd(FragmentActivity context, FragmentApiTask.ResultListener<ShiftGroupAdd> listener, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/group/groupSalary/");
        addCommonParams(context, params, true);

        FragmentApiTask<ShiftGroupAdd> currentState = new FragmentApiTask.Builder<ShiftGroupAdd>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setCacheEnabled(false)
                .setProgress(true)
                .setParser(new ShiftGroupAddParser())
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Fetches one preferred shift from api/sft/prefShifts/detail/ into DetailPrefShiftDto. The
     * progress indicator follows isProgress, and the method is package-private.
     */
    static FragmentApiTask<DetailPrefShiftDto> requestPrefShiftDetail(FragmentActivity context, FragmentApiTask.ResultListener<DetailPrefShiftDto> listener, List<Pair<String, String>> params, boolean isProgress) {
        String url = buildUrl(context, "api/sft/prefShifts/detail/");
        addCommonParams(context, params, true);

        FragmentApiTask<DetailPrefShiftDto> currentState = new FragmentApiTask.Builder<DetailPrefShiftDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new DetailPrefShiftParser())
                .setProgress(isProgress)
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Calls the same group/groupSalary/ endpoint as requestGroupSalaryAdd, but builds its
     * parameters from dto.toParams(context). The task is started and returned without entering
     * pendingRequests.
     */
    public static FragmentApiTask<ShiftGroupAdd> requestGroupSalaryAddWithDto(FragmentActivity context, FragmentApiTask.ResultListener<ShiftGroupAdd> listener, GroupSalaryRequestDto dto) {
        List<Pair<String, String>> headerParams = dto.toParams(context);
        String url = buildUrl(context, "api/sft/group/groupSalary/");
        addCommonParams(context, headerParams, true);

        return new FragmentApiTask.Builder<ShiftGroupAdd>().setActivity(context).setResultListener(listener)
                .setHeaders(headerParams).setUrl(url)
                .setCacheEnabled(false).setProgress(true)
                .setParser(new ShiftGroupAddParser())
                .build().start();
    }

    /**
     * APIキーを生成する
     */
    private static String getApiKey() {
        // Nothing is cached: the fragments are concatenated again for every request that calls
        // addCommonParams.
        return buildApiKey();
    }

    /**
     * Modifies a group salary at api/sft/group/salary/mod/ with the progress indicator on and
     * parses the reply with SalaryModParser. The started task is tracked.
     */
    public static FragmentApiTask<SalaryModDto> requestGroupSalaryModify(FragmentActivity context, FragmentApiTask.ResultListener<SalaryModDto> listener, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/group/salary/mod/");
        addCommonParams(context, params, true);
        FragmentApiTask<SalaryModDto> currentState = new FragmentApiTask.Builder<SalaryModDto>().setActivity(context).setResultListener(listener)
                .setHeaders(params).setUrl(url).setProgress(true).setCacheEnabled(false)
                .setParser(new SalaryModParser())
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Fetches the holiday list from api/sft/common/holidayList/ and sends the stored
     * CHANGE_HISTORY value, or "0" when none is stored, as changeHistory. There is no progress
     * indicator, and the task is not added to pendingRequests.
     */
    public static FragmentApiTask<HolidayListDto> requestHolidayList(FragmentActivity context, FragmentApiTask.ResultListener<HolidayListDto> listener) {
        String url = buildUrl(context, "api/sft/common/holidayList/");
        final String changeHistoryString = PreferenceHelper.getStringWithDefault(context, "CHANGE_HISTORY", "0");
        List params = Pairs.newBuilder()
                .add("changeHistory", changeHistoryString)
                .build();
        addCommonParams(context, params, true);

        return new FragmentApiTask.Builder<HolidayListDto>().setActivity(context).setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setProgress(false)
                .setParser(new HolidayListParser())
                .setCacheEnabled(false)
                .build().start();
    }

    /**
     * Totals group salaries via api/sft/group/salary/sum/ into GroupSalaryTotalDto. The progress
     * indicator follows isProgress, and the method is package-private.
     */
    static FragmentApiTask<GroupSalaryTotalDto> requestGroupSalarySum(FragmentActivity context, FragmentApiTask.ResultListener<GroupSalaryTotalDto> listener, List<Pair<String, String>> params, boolean isProgress) {
        String url = buildUrl(context, "api/sft/group/salary/sum/");
        addCommonParams(context, params, true);
        FragmentApiTask<GroupSalaryTotalDto> currentState = new FragmentApiTask.Builder<GroupSalaryTotalDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setProgress(isProgress)
                .setCacheEnabled(false)
                .setParser(new GroupSalaryTotalParser())
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Fetches linked-group detail from api/sft/linkedGroup/detailAir/ with
     * LinkedGroupDetailAirParser. The progress indicator follows the flag, and the started task is
     * tracked.
     */
    public static FragmentApiTask<LinkedGroupDetailAirDto> requestLinkedGroupDetailAir(FragmentActivity context, FragmentApiTask.ResultListener<LinkedGroupDetailAirDto> listener, List<Pair<String, String>> params, boolean progress) {
        String url = buildUrl(context, "api/sft/linkedGroup/detailAir/");
        addCommonParams(context, params, true);
        FragmentApiTask<LinkedGroupDetailAirDto> task = new FragmentApiTask.Builder<LinkedGroupDetailAirDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setCacheEnabled(false)
                .setProgress(progress)
                .setParser(new LinkedGroupDetailAirParser())
                .build();
        pendingRequests.add(task.start());
        return task;
    }

    /**
     * Removes a linked staff group via api/sft/linkedGroup/del/ with the progress indicator on.
     * The reply is parsed as ResponseDto.
     */
    public static FragmentApiTask<ResponseDto> deleteStaffGroup(FragmentActivity context, FragmentApiTask.ResultListener<ResponseDto> listener, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/linkedGroup/del/");
        addCommonParams(context, params, true);
        FragmentApiTask<ResponseDto> currentState = new FragmentApiTask.Builder<ResponseDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setCacheEnabled(false)
                .setProgress(true)
                .setParser(new ResponseDtoParser())
                .build();

        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Returns twelve revenue strings for one year. A stored comma-separated value takes priority
     * and is deleted after it is read, whether or not it was used; otherwise the year's slice of
     * INPUT_VALUE_LIST is used.
     */
    private static List<String> loadMonthlyValues(FragmentActivity context, int year) {
        List<String> monthValues = new ArrayList<>();
        if (PreferenceHelper.hasStoredKey(context, "KEY_DEDUCTION_QUESTION_INPUT_VALUE")) {
            // カンマ区切りの12ヶ月分の月額を使い、使用後に削除する
            String inputValue = PreferenceHelper.getStringPreference(context, "KEY_DEDUCTION_QUESTION_INPUT_VALUE");
            if (StringUtils.isNotBlank(inputValue)) {
                String[] inputValues = inputValue.split(",");
                // Only a value that splits into exactly 12 comma-separated parts is used. A blank
                // value or any other count leaves the list empty, so INPUT_VALUE_LIST is read
                // below, and the key is still removed.
                if (inputValues.length == 12) {
                    for (int monthIdx = 0; monthIdx < 12; monthIdx++) {
                        monthValues.add(inputValues[monthIdx]);
                    }
                }
            }
            // The key is removed even when its value was blank or had the wrong count, so it
            // affects at most one call.
            PreferenceHelper.removePreference(context, "KEY_DEDUCTION_QUESTION_INPUT_VALUE");
        }
        if (monthValues.isEmpty()) {
            // The first use creates INPUT_VALUE_LIST with 24204 entries of 0L, so without earlier
            // input every month sends zero.
            if (!PreferenceHelper.hasStoredKey(context, "INPUT_VALUE_LIST")) {
                List<Object> monthList = new ArrayList<>();
                for (int monthIdx = 0; monthIdx < 24204; monthIdx++) {
                    monthList.add(0L);
                }
                PreferenceHelper.putPreferenceList(context, "INPUT_VALUE_LIST", monthList);
            }
            List<Object> userValues = PreferenceHelper.getPreferenceList(context, "INPUT_VALUE_LIST");
            // Each year takes twelve entries counted from 2017: for 2019 the slice is indices 24
            // to 35, and for 2033 it is 192 to 203.
            final int startMonth = (year - 2017) * 12;
            for (int monthIdx = startMonth; monthIdx < startMonth + 12; monthIdx++) {
                monthValues.add(String.valueOf((int) userValues.get(monthIdx)));
            }
        }
        return monthValues;
    }

    /**
     * Deletes a linked-group salary through requestWithPath with linkedGroup/salary/del/ and the
     * progress indicator on.
     */
    public static FragmentApiTask<ResponseDto> requestLinkedGroupSalaryDelete(FragmentActivity context, FragmentApiTask.ResultListener<ResponseDto> listener, List<Pair<String, String>> params) {
        return requestWithPath(context, listener, params, "api/sft/linkedGroup/salary/del/", true);
    }

    /**
     * Fetches the cooperation notice from api/sft/notice/cooperation/ into NoticeDenialDto with
     * the progress indicator on. The task is started directly and never tracked.
     */
    public static FragmentApiTask<NoticeDenialDto> requestNoticeCooperation(FragmentActivity context, FragmentApiTask.ResultListener<NoticeDenialDto> listener, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/notice/cooperation/");
        addCommonParams(context, params, true);
        return new FragmentApiTask.Builder<NoticeDenialDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new NoticeDenialParser())
                .setProgress(true)
                .setCacheEnabled(false)
                .build().start();
    }

    /**
     * Adds a salary for a linked group at api/sft/linkedGroup/groupSalary/, reusing
     * ShiftGroupAddParser like requestGroupSalaryAdd. Progress is on, and the started task is
     * tracked.
     */
    public static FragmentApiTask<ShiftGroupAdd> requestLinkedGroupGroupSalary(FragmentActivity context, FragmentApiTask.ResultListener<ShiftGroupAdd> listener, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/linkedGroup/groupSalary/");
        addCommonParams(context, params, true);

        FragmentApiTask<ShiftGroupAdd> currentState = new FragmentApiTask.Builder<ShiftGroupAdd>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setCacheEnabled(false)
                .setProgress(true)
                .setParser(new ShiftGroupAddParser())
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Loads notification tab info from api/sft/notice/tabInfoList/ with no progress flag set. The
     * started task is tracked.
     */
    public static FragmentApiTask<NoticeTabInfoListWsDto> requestNoticeTabInfoList(FragmentActivity context, FragmentApiTask.ResultListener<NoticeTabInfoListWsDto> listener, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/notice/tabInfoList/");
        addCommonParams(context, params, true);

        FragmentApiTask<NoticeTabInfoListWsDto> task = new FragmentApiTask.Builder<NoticeTabInfoListWsDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new NoticeTabInfoListParser())
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(task.start());
        return task;
    }

    /**
     * Modifies a linked-group salary at api/sft/linkedGroup/salary/mod/ with the progress
     * indicator on and parses the reply with SalaryModParser.
     */
    public static FragmentApiTask<SalaryModDto> requestLinkedGroupSalaryModify(FragmentActivity context, FragmentApiTask.ResultListener<SalaryModDto> listener, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/linkedGroup/salary/mod/");
        addCommonParams(context, params, true);
        FragmentApiTask<SalaryModDto> currentState = new FragmentApiTask.Builder<SalaryModDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setProgress(true)
                .setCacheEnabled(false)
                .setParser(new SalaryModParser())
                .build();
        pendingRequests.add(currentState.start());
        return currentState;
    }

    /**
     * Fetches unread counts per notification tab from api/sft/notice/tabUnreadCnt/. No progress
     * flag is set, and the task is started without being tracked.
     */
    public static FragmentApiTask<NoticeTabUnreadCntWsDto> requestNoticeTabUnreadCount(FragmentActivity context, FragmentApiTask.ResultListener<NoticeTabUnreadCntWsDto> listener, List<Pair<String, String>> params) {
        String url = buildUrl(context, "api/sft/notice/tabUnreadCnt/");
        addCommonParams(context, params, true);

        return new FragmentApiTask.Builder<NoticeTabUnreadCntWsDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new NoticeTabUnreadCntParser())
                .setCacheEnabled(false)
                .build()
                .start();
    }

    /**
     * Records linked-tutorial progress at api/sft/account/linkedTutorial/mod/ and parses the base
     * envelope. The task is not tracked.
     */
    public static FragmentApiTask<BaseWebServiceResponse> requestLinkedTutorialModify(FragmentActivity context, List<Pair<String, String>> params, FragmentApiTask.ResultListener<BaseWebServiceResponse> listener) {
        String url = buildUrl(context, "api/sft/account/linkedTutorial/mod/");
        addCommonParams(context, params, true);
        return new FragmentApiTask.Builder<BaseWebServiceResponse>()
                .setActivity(context)
                .setHeaders(params)
                .setUrl(url)
                .setResultListener(listener)
                .setParser(new BaseWebServiceResponseParser())
                .setCacheEnabled(false)
                .build()
                .start();
    }

    /**
     * Reads linked-tutorial state from api/sft/account/linkedTutorial/ref/ into LinkedTutorialDto.
     * The task is not tracked.
     */
    public static FragmentApiTask<LinkedTutorialDto> requestLinkedTutorialRef(FragmentActivity context, List<Pair<String, String>> params, FragmentApiTask.ResultListener<LinkedTutorialDto> listener) {
        String url = buildUrl(context, "api/sft/account/linkedTutorial/ref/");
        addCommonParams(context, params, true);
        return new FragmentApiTask.Builder<LinkedTutorialDto>()
                .setActivity(context)
                .setHeaders(params)
                .setUrl(url)
                .setResultListener(listener)
                .setParser(new LinkedTutorialParser())
                .setCacheEnabled(false)
                .build()
                .start();
    }

    /**
     * Returns keyPartC then keyPartB, covering fragments Two, Five, One, Three and Four;
     * buildApiKey appends Six.
     */
    private static String keyPartD() {
        return keyPartC() + keyPartB();
    }

    /**
     * Checks for an overlapping first login at api/sft/account/check/firstLoginOverlap/ and parses
     * the result with AccountCheckFirstLoginOverlapParser. The task is started without being
     * tracked.
     */
    public static FragmentApiTask<AccountCheckFirstLoginOverlapResponseDto> requestFirstLoginOverlap(FragmentActivity context, List<Pair<String, String>> params, FragmentApiTask.ResultListener<AccountCheckFirstLoginOverlapResponseDto> listener) {
        String url = buildUrl(context, "api/sft/account/check/firstLoginOverlap/");
        addCommonParams(context, params, true);
        return new FragmentApiTask.Builder<AccountCheckFirstLoginOverlapResponseDto>()
                .setActivity(context)
                .setHeaders(params)
                .setUrl(url)
                .setResultListener(listener)
                .setParser(new AccountCheckFirstLoginOverlapParser())
                .setCacheEnabled(false)
                .build()
                .start();

    }

    /**
     * Fetches one schedule's detail from api/sft/schedule/detail/ into ScheduleDetailDto. The
     * progress indicator follows the flag, and the method is package-private.
     */
    static FragmentApiTask<ScheduleDetailDto> requestScheduleDetail(FragmentActivity context, FragmentApiTask.ResultListener<ScheduleDetailDto> listener, List<Pair<String, String>> params, boolean progress) {
        String url = buildUrl(context, "api/sft/schedule/detail/");
        addCommonParams(context, params, true);
        FragmentApiTask<ScheduleDetailDto> task = new FragmentApiTask.Builder<ScheduleDetailDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(url)
                .setParser(new ScheduleDetailParser())
                .setProgress(progress)
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(task.start());
        return task;
    }

    /**
     * Lists chat messages from api/sft/messages/list/ with MessageListParser. The task is added to
     * pendingRequests before start() runs.
     */
    public static FragmentApiTask<MessageListWsDto> requestMessageList(FragmentActivity context, List<Pair<String, String>> params, FragmentApiTask.ResultListener<MessageListWsDto> listener) {
        String url = buildUrl(context,"api/sft/messages/list/");
        addCommonParams(context, params, true);
        FragmentApiTask<MessageListWsDto> currentState = new FragmentApiTask.Builder<MessageListWsDto>().setActivity(context).setResultListener(listener).setHeaders(params)
                .setUrl(url)
                .setParser(new MessageListParser())
                .setCacheEnabled(false)
                .build();

        pendingRequests.add(currentState);
        return currentState.start();
    }

    /**
     * Lists individual schedules from api/sft/schedule/list/ with the progress indicator off and
     * caching off. Package-private, and the started task is tracked.
     */
    static FragmentApiTask<ScheduleIndividualListDto> requestScheduleList(
            final FragmentActivity context,
            FragmentApiTask.ResultListener<ScheduleIndividualListDto> listener,
            List<Pair<String, String>> params) {
        // URL組み立て
        StringBuilder sb = new StringBuilder();
        // SFT API
        sb.append(buildUrl(context, "api/sft/schedule/list/"));
        sb.append("");


        // パラメータ追加
        addCommonParams(context,params, true);
        FragmentApiTask<ScheduleIndividualListDto> state = new FragmentApiTask.Builder<ScheduleIndividualListDto>()
                .setActivity(context)
                .setResultListener(listener)
                .setHeaders(params)
                .setUrl(sb.toString()).setParser(new ScheduleIndividualListParser())
                .setProgress(false).setCacheEnabled(false)
                .build();

        pendingRequests.add(state.start());
        return state;
    }

    /**
     * Marks messages as read at api/sft/messages/read/ and parses the base envelope. The task is
     * tracked before start().
     */
    public static FragmentApiTask<BaseWebServiceResponse> requestMessageRead(FragmentActivity context, List<Pair<String, String>> params, FragmentApiTask.ResultListener<BaseWebServiceResponse> listner) {
        final String url = buildUrl(context,"api/sft/messages/read/");
        addCommonParams(context, params, true);
        FragmentApiTask<BaseWebServiceResponse> currentState = new FragmentApiTask.Builder<BaseWebServiceResponse>().setActivity(context).setResultListener(listner).setHeaders(params)
                .setUrl(url)
                .setParser(new BaseWebServiceResponseParser())
                .setCacheEnabled(false)
                .build();
        pendingRequests.add(currentState);
        return currentState.start();
    }

    /**
     * Constant that buildApiKey places last in the API key.
     */
    private static String keyFragmentSix() {
        return "API_KEY_PART_6";
    }

    /**
     * Constant that closes keyPartB, after keyPartA.
     */
    private static String  keyFragmentFour() {
        return "API_KEY_PART_4";
    }

    /**
     * Constant that keyPartC places second, after keyFragmentTwo.
     */
    private static String  keyFragmentFive() {
        return "API_KEY_PART_5";
    }

    /**
     * Constant that opens keyPartA.
     */
    private static String  keyFragmentOne() {
        return "API_KEY_PART_1";
    }

    /**
     * Constant that opens keyPartC and therefore the whole API key.
     */
    private static String  keyFragmentTwo() {
        return "API_KEY_PART_2";
    }

    /**
     * Constant that keyPartA places after keyFragmentOne.
     */
    private static String  keyFragmentThree() {
        return "API_KEY_PART_3";
    }

    /**
     * Recruitment requests against the defines_jq_api_url base rather than the base that buildUrl
     * uses. Neither method calls addCommonParams, so no API key, session pairs or ID rewriting are
     * added; the headers are exactly what the request DTO's toParams returns. Both tasks are
     * started without entering pendingRequests.
     */
    public static class RecruitmentApi {

        /**
         * Fetches one recruitment's detail from api/recruitment/detail/ with the progress
         * indicator on and caching off, and parses it with RecruitmentDetailResponseParser.
         */
        public static FragmentApiTask<RecruitmentDetailResponseDto> requestRecruitmentDetail(FragmentActivity context, RecruitmentDetailRequestDto requestDto, FragmentApiTask.ResultListener<RecruitmentDetailResponseDto> listener) {
            // URL組み立て
            StringBuilder sb = new StringBuilder();
            // JQ API
            sb.append(context.getString(R.string.defines_jq_api_url));
            sb.append("api/recruitment/detail/");
            return new FragmentApiTask.Builder<RecruitmentDetailResponseDto>()
                    .setActivity(context)
                    .setResultListener(listener)
                    .setHeaders(requestDto.toParams(context))
                    .setUrl(sb.toString())
                    .setParser(new RecruitmentDetailResponseParser())
                    .setCacheEnabled(false)
                    .setProgress(true)
                    .build()
                    .start();
        }

        /**
         * Fetches the recruitment list from api/recruitment/list/. It uses setProgressWithOptions
         * with isProgress and false, the same form requestAccountDelete uses.
         */
        public static FragmentApiTask<RecruitmentListResponseDto> requestRecruitmentList(FragmentActivity context, RecruitmentListRequestDto requestDto, FragmentApiTask.ResultListener<RecruitmentListResponseDto> listener, boolean isProgress) {
            // URL組み立て
            StringBuilder sb = new StringBuilder();
            // JQ API
            sb.append(context.getString(R.string.defines_jq_api_url));
            sb.append("api/recruitment/list/");
            return new FragmentApiTask.Builder<RecruitmentListResponseDto>()
                    .setActivity(context)
                    .setResultListener(listener)
                    .setHeaders(requestDto.toParams(context))
                    .setUrl(sb.toString())
                    .setParser(new RecruitmentListResponseParser())
                    .setCacheEnabled(false)
                    .setProgressWithOptions(isProgress, false)
                    .build()
                    .start();
        }
    }
}
