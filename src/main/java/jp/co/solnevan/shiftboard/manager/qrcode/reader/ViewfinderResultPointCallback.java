package jp.co.solnevan.shiftboard.manager.qrcode.reader;

import b.b.d.o;
import b.b.d.p;

public final class ViewfinderResultPointCallback implements p {

    private final ViewfinderView viewfinder;

    public ViewfinderResultPointCallback(ViewfinderView viewfinder) {
        this.viewfinder = viewfinder;
    }

    /**
     * addPossibleResultPoint synchronizes on the list, so this may run off the UI thread.
     */
    @Override
    public void a(o point) {
        viewfinder.addPossibleResultPoint(point);
    }
}
