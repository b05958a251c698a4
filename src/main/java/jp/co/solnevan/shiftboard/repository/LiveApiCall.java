package jp.co.solnevan.shiftboard.repository;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.function.Function;

import jp.co.solnevan.shiftboard.api.ApiTask;
import jp.co.solnevan.shiftboard.api.ErrorResponseDto;
import jp.co.solnevan.shiftboard.result.ApiException;
import jp.co.solnevan.shiftboard.result.Result;

/**
 * One request's answer as the repositories hand it on, once, through a LiveData: Success with the
 * value taken from the body, Failure with an ApiException carrying the server's error body, or
 * Cancelled. The request is cancelled when its owner is destroyed first.
 */
final class LiveApiCall<T> implements ApiTask.Callback<T, ErrorResponseDto> {

    private final MutableLiveData<Result> result = new MutableLiveData<>();
    private final Function<T, Object> value;

    LiveApiCall(Function<T, Object> value) {
        this.value = value;
    }

    @Override
    public void onSuccess(T dto) {
        result.setValue(new Result.Success<>(value.apply(dto)));
    }

    @Override
    public void onError(int errorCode, ErrorResponseDto dto, int statusCode) {
        result.setValue(new Result.Failure(new ApiException(dto)));
    }

    @Override
    public void onCancelled() {
        result.setValue(Result.Cancelled.INSTANCE);
    }

    /** The answer of task, which was posted with this callback. */
    LiveData<Result> of(LifecycleOwner owner, final ApiTask<?, ?> task) {
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    task.cancel();
                }
            }
        });
        return result;
    }
}
