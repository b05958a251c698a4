/*
 * Pins the sign of compareVersions: 1 when the second version is newer, -1 when the first is, and
 * 0 when they match. Segments compare as numbers, and a missing segment counts as zero. A null
 * first version gives -1, which means no update.
 */
package app.key;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VersionComparatorTest {

    @Test
    public void comparesSegmentByNumberNotByText() {
        // As text, "1.9.0" would sort after "1.10.0"; as numbers 9 < 10, so the second is newer
        // and the result is 1.
        assertEquals(1, VersionComparator.compareVersions("1.9.0", "1.10.0"));
        assertEquals(-1, VersionComparator.compareVersions("2.0", "1.99"));
        assertEquals(0, VersionComparator.compareVersions("1.02", "1.2"));
    }

    @Test
    public void onlyANonzeroExtraSegmentDecidesAndNullIsNoUpdate() {
        assertEquals(0, VersionComparator.compareVersions("1.2", "1.2.0"));
        assertEquals(0, VersionComparator.compareVersions("1.2.0", "1.2"));
        assertEquals(1, VersionComparator.compareVersions("1.2", "1.2.1"));
        assertEquals(-1, VersionComparator.compareVersions("1.2.1", "1.2"));
        assertEquals(-1, VersionComparator.compareVersions(null, "1.0"));
    }
}
