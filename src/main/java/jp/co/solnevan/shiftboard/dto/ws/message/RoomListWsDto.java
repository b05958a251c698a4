/*
 * Room-list response holding the rooms, each a MessageRoomDto, beside the base response fields.
 */
package jp.co.solnevan.shiftboard.dto.ws.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * Dto class for room list.
 */

public class RoomListWsDto extends BaseWebServiceResponse {

    @SerializedName("rooms")
    public List<MessageRoomDto> rooms;
}
