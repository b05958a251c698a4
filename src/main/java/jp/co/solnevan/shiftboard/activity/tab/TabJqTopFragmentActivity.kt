package jp.co.solnevan.shiftboard.activity.tab

/**
 * 上にタブのあるactivity
 *
 */
class TabJqTopFragmentActivity : TabBaseTopFragmentActivity()
