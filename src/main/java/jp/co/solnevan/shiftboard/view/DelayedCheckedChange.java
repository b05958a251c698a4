package jp.co.solnevan.shiftboard.view;

// Applies a checked state to the button later and re-enables change events afterwards
class DelayedCheckedChange implements Runnable {
    final SBSlideButton slideButton;
    final boolean chked;
    final boolean animate;

    DelayedCheckedChange(SBSlideButton slideButton, boolean checked, boolean animate) {
        this.slideButton = slideButton;
        chked = checked;
        this.animate = animate;
    }

    @Override
    public void run() {
        // Events are enabled only after applying, so this change is forwarded only if they already
        // were on.
        slideButton.applyChecked(chked, animate);
        slideButton.eventsEnabled = true;
    }
}
