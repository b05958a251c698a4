package jp.co.solnevan.shiftboard.repository;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import jp.co.solnevan.shiftboard.api.ApiTask;
import jp.co.solnevan.shiftboard.api.ErrorResponseDto;
import jp.co.solnevan.shiftboard.api.acunt_0034.AgreeAddApi;
import jp.co.solnevan.shiftboard.api.acunt_0034.AgreeAddRequestDto;
import jp.co.solnevan.shiftboard.api.acunt_0034.AgreeAddResponseDto;
import jp.co.solnevan.shiftboard.api.acunt_0035.AgreeGetApi;
import jp.co.solnevan.shiftboard.api.acunt_0035.AgreeGetRequestDto;
import jp.co.solnevan.shiftboard.api.acunt_0035.AgreeGetResponseDto;
import jp.co.solnevan.shiftboard.result.ApiException;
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
        final MutableLiveData<Result> result = new MutableLiveData<>();
        AgreeAddRequestDto request = new AgreeAddRequestDto(record.getTermSetId(), record.getScreenId());
        request.setBaseParam(context);
        ApiTask<AgreeAddResponseDto, ErrorResponseDto> task = new AgreeAddApi(context).post(
                request.toParams(context),
                new ApiTask.Callback<AgreeAddResponseDto, ErrorResponseDto>() {
                    @Override
                    public void onSuccess(AgreeAddResponseDto dto) {
                        result.setValue(new Result.Success<Object>(null));
                    }

                    @Override
                    public void onError(int errorCode, ErrorResponseDto dto, int statusCode) {
                        result.setValue(new Result.Failure(new ApiException(dto)));
                    }

                    @Override
                    public void onCancelled() {
                        result.setValue(Result.Cancelled.INSTANCE);
                    }
                });
        cancelOnDestroy(owner, task);
        return result;
    }

    /**
     * Fetches which agreements the user still has to give. Success carries a Status whose flags
     * are true where the server flag is "1".
     */
    public LiveData<Result> fetchAgreeStatus(LifecycleOwner owner) {
        final MutableLiveData<Result> result = new MutableLiveData<>();
        AgreeGetRequestDto request = new AgreeGetRequestDto();
        request.setBaseParam(context);
        ApiTask<AgreeGetResponseDto, ErrorResponseDto> task = new AgreeGetApi(context).post(
                request.toParams(context),
                new ApiTask.Callback<AgreeGetResponseDto, ErrorResponseDto>() {
                    @Override
                    public void onSuccess(AgreeGetResponseDto dto) {
                        result.setValue(new Result.Success<>(new Status(
                                "1".equals(dto.getPrivacyPolicyF()), "1".equals(dto.getTermsF()))));
                    }

                    @Override
                    public void onError(int errorCode, ErrorResponseDto dto, int statusCode) {
                        result.setValue(new Result.Failure(new ApiException(dto)));
                    }

                    @Override
                    public void onCancelled() {
                        result.setValue(Result.Cancelled.INSTANCE);
                    }
                });
        cancelOnDestroy(owner, task);
        return result;
    }

    private static void cancelOnDestroy(final LifecycleOwner owner, final ApiTask<?, ?> task) {
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    task.cancel();
                }
            }
        });
    }
}
