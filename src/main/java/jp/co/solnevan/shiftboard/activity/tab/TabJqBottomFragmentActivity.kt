package jp.co.solnevan.shiftboard.activity.tab

/**
 * 下にタブのあるactivity
 *
 */
class TabJqBottomFragmentActivity : TabBaseBottomFragmentActivity()
