/*
 * Checks how JsonDecoder maps JSON onto LinkedShiftDto and what errorCode it leaves behind. One
 * test gives the Java field's own name and its server name together and shows that the server name
 * wins. The other shows that truncated and empty input return null and each set a different
 * errorCode.
 */
package jp.co.solnevan.shiftboard.api.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import jp.co.solnevan.shiftboard.dto.ws.schedule.LinkedShiftDto;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A dto/ws DTO parsed from JSON under its given field names, through the app's own decoder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonDecoderTest {

    @Test
    public void readsTheServersFieldNamesNotTheJavaNames() {
        JsonDecoder<LinkedShiftDto> decoder = new JsonDecoder<>();
        // The JSON holds both linkCancelledFlag "1" and linkCancelledFlg "0". The field
        // linkCancelledFlg ends up with "1", so it reads the server key, and the key spelled like
        // the Java field is ignored.
        LinkedShiftDto dto = decoder.fromJson("{\"linkCancelledFlag\":\"1\",\"airShiftGroupNm\":\"駅前店\","
                + "\"startDt\":\"2026/12/01 09:00:00\",\"linkCancelledFlg\":\"0\"}", LinkedShiftDto.class);
        // On a successful parse, errorCode is 0.
        assertEquals(0, decoder.errorCode);
        assertEquals("1", dto.linkCancelledFlg);
        assertEquals("駅前店", dto.airShiftGroupNm);
        assertEquals("2026/12/01 09:00:00", dto.startDt);
    }

    @Test
    public void brokenOrEmptyJsonIsAnErrorCode() {
        // Each case uses a fresh decoder, because errorCode is kept on the instance.
        JsonDecoder<LinkedShiftDto> broken = new JsonDecoder<>();
        assertNull(broken.fromJson("{\"startDt\":", LinkedShiftDto.class));
        // Truncated JSON gives -104, while empty input gives 10 below.
        assertEquals(-104, broken.errorCode);
        JsonDecoder<LinkedShiftDto> empty = new JsonDecoder<>();
        assertNull(empty.fromJson("", LinkedShiftDto.class));
        assertEquals(10, empty.errorCode);
    }
}
