package jp.co.solnevan.shiftboard;

/**
 * Styleable attribute arrays for the app's own custom views.
 */
public final class ResourceStyleables {

  /**
   * AspectImageView's attributes, in the order aapt sorts them: index 0 heightRatio, index 1
   * widthRatio.
   */
  public static final int[] aspectImageView = R.styleable.AspectImageView;

  private ResourceStyleables() {
  }
}
