package jp.co.solnevan.shiftboard.repository;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import jp.co.solnevan.shiftboard.api.group_0062.NoGroupColorRefApi;
import jp.co.solnevan.shiftboard.api.group_0062.NoGroupColorRefRequestDto;
import jp.co.solnevan.shiftboard.api.group_0062.NoGroupColorRefResponseDto;
import jp.co.solnevan.shiftboard.api.group_0063.NoGroupColorModApi;
import jp.co.solnevan.shiftboard.api.group_0063.NoGroupColorModRequestDto;
import jp.co.solnevan.shiftboard.api.group_0063.NoGroupColorModResponseDto;
import jp.co.solnevan.shiftboard.result.Result;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;

/**
 * 単発シフトの色（店舗に属さないシフトの色区分）。
 * The colour is kept on the server (noGroup/colorRef, noGroup/colorMod) and a copy is kept in the
 * preferences for drawing. The server calls answer once through the returned LiveData: Success
 * with the colour code, Failure with an ApiException carrying the server's error body, or
 * Cancelled; they leave the local copy to the caller.
 */
public final class OneShotColorRepository {

    private final Context context;

    public OneShotColorRepository(Context context) {
        this.context = context;
    }

    /**
     * The locally kept colour code, or null when none has been kept yet.
     */
    public String getColor() {
        return PreferenceHelper.getStringPreference(context, "ONE_SHOT_COLOR");
    }

    /**
     * Keeps colorCode locally; getColor returns it from then on.
     */
    public void saveColor(String colorCode) {
        PreferenceHelper.putStringPreference(context, "ONE_SHOT_COLOR", colorCode);
    }

    /**
     * Reads the colour stored on the server.
     */
    public LiveData<Result> fetchColor(LifecycleOwner owner) {
        NoGroupColorRefRequestDto request = new NoGroupColorRefRequestDto();
        request.setBaseParam(context);
        LiveApiCall<NoGroupColorRefResponseDto> call = new LiveApiCall<>(dto -> dto.getSftGroupColorKbn());
        return call.of(owner, new NoGroupColorRefApi(context).post(request.toParams(context), call));
    }

    /**
     * Stores colorCode on the server. Success carries colorCode.
     */
    public LiveData<Result> saveColor(LifecycleOwner owner, final String colorCode) {
        NoGroupColorModRequestDto request = new NoGroupColorModRequestDto(colorCode);
        request.setBaseParam(context);
        LiveApiCall<NoGroupColorModResponseDto> call = new LiveApiCall<>(dto -> colorCode);
        return call.of(owner, new NoGroupColorModApi(context).post(request.toParams(context), call));
    }
}
