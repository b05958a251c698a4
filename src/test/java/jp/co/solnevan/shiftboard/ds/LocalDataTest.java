/*
 * Exercises the app's local storage through its content providers. The first test saves a
 * ShiftData with ShiftDataDao and reads it back by the returned id. The second builds a version 7
 * transactions.db by hand and lets TransactionContentProvider upgrade it. The third installs two
 * packages and checks that SharedContentProvider refuses their inserts and queries. The shift
 * helper gives every row the same start and end times.
 */
package jp.co.solnevan.shiftboard.ds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import java.util.Date;
import java.util.List;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.shared.provider.SharedContentProvider;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.ds.transaction.provider.TransactionContentProvider;
import jp.co.solnevan.shiftboard.util.ShiftType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local databases through their providers: transactions.db and the guarded shared.db. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
    /**
     * Every test gets the Robolectric application, which the DAOs and databases are opened
     * against.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aShiftComesBackWithItsFields() {
        ShiftData shift = shift("25");
        shift.shiftId = "S1";
        shift.shiftName = "遅番";
        shift.groupId = "G1";
        shift.shopName = "駅前店";
        shift.breakTime = 45;
        shift.status = ShiftType.CONFIRMED.getCode();
        // This is 3,600,000 ms (one hour) after the start time set by shift().
        shift.startTimeAfterChange = new Date(1_767_254_400_000L);
        shift.linkCancelledFlag = "0";
        shift.airShiftGroupName = "本社";
        ShiftDataDao dao = new ShiftDataDao(app);

        // insertEntity returns the key that findById needs, so a failed insert also fails the
        // read.
        ShiftData read = dao.findById(dao.insertEntity(shift));

        assertEquals("S1", read.shiftId);
        assertEquals("遅番", read.shiftName);
        assertEquals("駅前店", read.shopName);
        // Start and end come from shift(), so this checks that both Dates survive storage.
        assertEquals(shift.startTime, read.startTime);
        assertEquals(shift.endTime, read.endTime);
        assertEquals(45, read.breakTime);
        assertEquals("25", read.payDay);
        assertEquals(ShiftType.CONFIRMED.getCode(), read.status);
        assertEquals(shift.startTimeAfterChange, read.startTimeAfterChange);
        assertEquals("本社", read.airShiftGroupName);
    }

    /** A version 7 file gains the later columns and keeps each row's status: an unlinked shift becomes a confirmed one flagged as link-cancelled. */
    @Test
    public void anOlderDatabaseIsUpgraded() {
        // The file is deleted first so that openOrCreateDatabase builds it afresh.
        app.deleteDatabase("transactions.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("transactions.db"), null);
        for (String table : new String[] {"TS_SHIFT_DATA", "TS_SHIFT_DATA_TEMP"}) {
            // Both tables are made from the DAO's current CREATE statement with the table name
            // swapped. The lazy regex then cuts from ",CHECKED_SHIFT_RECORD" up to the first " );"
            // and puts back " );". This drops CHECKED_SHIFT_RECORD and every column after it.
            old.execSQL(ShiftDataDao.getCreateTableSql().replace("TS_SHIFT_DATA", table)
                    .replaceAll(",CHECKED_SHIFT_RECORD.*? \\);", " );"));
        }
        // Two rows are inserted. With payDay "25" the row gets UNLINK status, and with null it
        // gets CONFIRMED, so the upgrade meets both statuses.
        for (String payDay : new String[] {"25", null}) {
            ContentValues row = shift(payDay).getContentValues();
            // These keys are removed because the cut-down table has no such columns, and the
            // insert would fail if they stayed.
            for (String added : new String[] {"CHECKED_SHIFT_RECORD", "LINK_CANCELLED_FLG", "COPIED_FLAG", "SB_DEL_FLG", "AIR_SHIFT_GROUP_NAME"}) {
                row.remove(added);
            }
            row.put("STATUS", payDay != null ? ShiftType.UNLINK.getCode() : ShiftType.CONFIRMED.getCode());
            old.insert("TS_SHIFT_DATA", null, row);
        }
        // The version is set to 7 and the file closed, so when the provider opens the file it runs
        // its upgrade from version 7.
        old.setVersion(7);
        old.close();
        Robolectric.setupContentProvider(TransactionContentProvider.class, "jp.co.solnevan.shiftboard.ds.transaction");

        List<ShiftData> rows = new ShiftDataDao(app).findAll();

        assertEquals(2, rows.size());
        for (ShiftData row : rows) {
            // payDay is the assertion message, so a failure shows which row went wrong. Both rows
            // must come out CONFIRMED.
            assertEquals(row.payDay, ShiftType.CONFIRMED.getCode(), row.status);
            // The row that held UNLINK ("25") must get LINK_CANCELLED_FLG "1", and the row that
            // held CONFIRMED must get "0".
            assertEquals(row.payDay, row.payDay != null ? "1" : "0", row.linkCancelledFlag);
            assertNull(row.copiedFlag);
        }
    }

    /** The shared id is refused to an unlisted package and to a listed one with another certificate. */
    @Test
    public void theSharedProviderRefusesCallersOffItsList() throws Exception {
        ContentProvider provider = Robolectric.setupContentProvider(SharedContentProvider.class,
                "jp.co.solnevan.shiftboard.ds.shared");
        Uri uri = Uri.parse("content://jp.co.solnevan.shiftboard.ds.shared/JOB_QUICKER");
        // The two callers are a package that is not on the list and a listed package whose
        // signature is the bytes {1, 2, 3}.
        for (String caller : new String[] {"com.example.other", "jp.co.solnevan.JobQuicker.JobQuickerCustomer.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = caller;
            info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
            shadowOf(app.getPackageManager()).installPackage(info);
            shadowOf(provider).setCallingPackage(caller);
            ContentValues values = new ContentValues();
            values.put("SHARED_ID", "share-1");

            // A refused insert returns Uri.EMPTY instead of a row URI. The caller name is the
            // message, so a failure shows which package was let through.
            assertEquals(caller, Uri.EMPTY.toString(), provider.insert(uri, values).toString());
            Cursor rows = provider.query(uri, null, null, null, null);
            // A null cursor and an empty cursor are both counted as zero rows.
            assertEquals(caller, 0, rows == null ? 0 : rows.getCount());
        }
    }

    private static ShiftData shift(String payDay) {
        ShiftData shift = new ShiftData();
        shift.startTime = new Date(1_767_250_800_000L);
        // The end is 28,800,000 ms (eight hours) after the start.
        shift.endTime = new Date(1_767_279_600_000L);
        shift.payDay = payDay;
        return shift;
    }
}
