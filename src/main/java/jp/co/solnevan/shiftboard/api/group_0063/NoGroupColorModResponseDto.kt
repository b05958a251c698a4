package jp.co.solnevan.shiftboard.api.group_0063

/**
 * セクションカラー変更API レスポンスデータクラス
 *
 */
class NoGroupColorModResponseDto
