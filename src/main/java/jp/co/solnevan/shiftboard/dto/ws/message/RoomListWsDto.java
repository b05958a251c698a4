package jp.co.solnevan.shiftboard.dto.ws.message;

import h.a.a.a.y.b_2;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * Dto class for room list.
 */

public class RoomListWsDto extends BaseWebServiceResponse {

    /**
     * Each room in the list uses MessageRoomDto, including its members and counts.
     */
    @b_2("rooms")
    public List<MessageRoomDto> rooms;
}
