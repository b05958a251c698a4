/*
 * Passes each possible result point that the ZXing decoder reports on to the ViewfinderView, which
 * buffers it until its next draw.
 */
package jp.co.solnevan.shiftboard.manager.qrcode.reader;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderResultPointCallback implements ResultPointCallback {

    private final ViewfinderView viewfinder;

    public ViewfinderResultPointCallback(ViewfinderView viewfinder) {
        this.viewfinder = viewfinder;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinder.addPossibleResultPoint(point);
    }
}
