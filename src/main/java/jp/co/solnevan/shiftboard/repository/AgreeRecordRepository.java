package jp.co.solnevan.shiftboard.repository;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import jp.co.solnevan.shiftboard.api.acunt_0034.AgreeAddApi;
import jp.co.solnevan.shiftboard.api.acunt_0034.AgreeAddRequestDto;
import jp.co.solnevan.shiftboard.api.acunt_0034.AgreeAddResponseDto;
import jp.co.solnevan.shiftboard.api.acunt_0035.AgreeGetApi;
import jp.co.solnevan.shiftboard.api.acunt_0035.AgreeGetRequestDto;
import jp.co.solnevan.shiftboard.api.acunt_0035.AgreeGetResponseDto;
import jp.co.solnevan.shiftboard.result.Result;

/**
 * 同意履歴の登録と同意状況の取得。
 * Each call sends one request and answers once through the returned LiveData: Success, Failure
 * with an ApiException carrying the server's error body, or Cancelled. The request is cancelled
 * when the owner is destroyed first.
 */
public final class AgreeRecordRepository {

    private final Context context;

    public AgreeRecordRepository(Context context) {
        this.context = context;
    }

    /**
     * Records that the user agreed to record's term set on record's screen. Success carries no
     * value.
     */
    public LiveData<Result> addAgreeRecord(LifecycleOwner owner, AgreeRecord record) {
        AgreeAddRequestDto request = new AgreeAddRequestDto(record.getTermSetId(), record.getScreenId());
        request.setBaseParam(context);
        LiveApiCall<AgreeAddResponseDto> call = new LiveApiCall<>(dto -> null);
        return call.of(owner, new AgreeAddApi(context).post(request.toParams(context), call));
    }

    /**
     * Fetches which agreements the user still has to give. Success carries a Status whose flags
     * are true where the server flag is "1".
     */
    public LiveData<Result> fetchAgreeStatus(LifecycleOwner owner) {
        AgreeGetRequestDto request = new AgreeGetRequestDto();
        request.setBaseParam(context);
        LiveApiCall<AgreeGetResponseDto> call = new LiveApiCall<>(dto -> new Status(
                "1".equals(dto.getPrivacyPolicyF()), "1".equals(dto.getTermsF())));
        return call.of(owner, new AgreeGetApi(context).post(request.toParams(context), call));
    }
}
