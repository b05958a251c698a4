package jp.co.solnevan.shiftboard.api.group_0062

import jp.co.solnevan.shiftboard.api.SBRequestDto

/**
 * セクションカラー取得API リクエストデータクラス
 *
 */
class NoGroupColorRefRequestDto : SBRequestDto()
