/*
 * Names the asset JSON files for the two flashing animations, on the salary tab and on the salary
 * screen button; each constant holds one file name.
 */
package jp.co.solnevan.shiftboard;

/** アニメーション表示に使うAssetファイル名 */
public enum AnimationAsset {
  /** 「給与額」タブのアニメーション */
  SALARY_TAB_FLASHING_ANIMATION("salaryTabFlashingAnimation.json"),
  /** 給与額画面のボタンのアニメーション */
  SALARY_TUTORIAL_BUTTON_ANIMATION("salaryButtonFlashingAnimation.json");

  private final String fileName;

  private AnimationAsset(String fileName) {
    this.fileName = fileName;
  }

  public String getFileName() {
    return fileName;
  }
}
