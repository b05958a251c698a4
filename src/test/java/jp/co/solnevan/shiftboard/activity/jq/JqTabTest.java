/*
 * Before each test, resets the server's job-search data, posts an area master of two areas and
 * three listings as JSON, and logs in. Each test opens the job tab's top shell, which forwards to
 * the listing screen. On a first visit the first-area screen appears; tapping an area returns to
 * the list, whose ViewPager holds one page per day. assertShops polls the shown page's adapter
 * until the shop names match. The tests cover browsing, choosing another area and prefecture with
 * the choice kept in preferences, a listing's detail with its map and partner-app links, a listing
 * without stations, and empty or failing responses.
 */
package jp.co.solnevan.shiftboard.activity.jq;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.tab.TabJqTopFragmentActivity;
import jp.co.solnevan.shiftboard.dto.common.TabDto;
import jp.co.solnevan.shiftboard.fragment.jq.JqRecruitmentPageFragment;
import jp.co.solnevan.shiftboard.fragment.jq.adapter.JqRecruitmentPageAdapter;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import testsupport.Screens;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;

/** The job-search tab from its tab button: browsing, choosing the area and reading a listing's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP-w360dp-h640dp-xhdpi")
public class JqTabTest {
    /**
     * One server process serves the class; setUp resets its job data before each test.
     */
    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    private final Application app = RuntimeEnvironment.getApplication();
    /** A work day two days ahead in the device's zone (the list's third day tab); closing days later. */
    private static final String DAY = LocalDate.now(ZoneId.systemDefault()).plusDays(2).toString();
    /**
     * Closing falls three days after the work day, at noon.
     */
    private static final String CLOSE = LocalDate.now(ZoneId.systemDefault()).plusDays(5) + " 12:00";

    @Before
    public void setUp() throws Exception {
        // Both areas hold two prefectures; of the three listings, 13 and 14 are in the first area
        // and 27 in the second.
        SERVER.control("jq/reset", "all", "1");
        json("jq/areaDivision", "{\"areaDivisionList\":["
                + "{\"areaDivisionCd\":\"03\",\"areaDivisionName\":\"関東\",\"prefectureList\":[{\"prfJisCd\":\"13\",\"prfName\":\"東京都\"},{\"prfJisCd\":\"14\",\"prfName\":\"神奈川県\"}]},"
                + "{\"areaDivisionCd\":\"05\",\"areaDivisionName\":\"関西\",\"prefectureList\":[{\"prfJisCd\":\"27\",\"prfName\":\"大阪府\"},{\"prfJisCd\":\"28\",\"prfName\":\"兵庫県\"}]}]}");
        json("jq/recruitment", "{\"recruitmentList\":[" + listing("101", "13", "新宿カフェ", "東京都", "新宿区", 1200) + ","
                + listing("102", "14", "横浜ベーカリー", "神奈川県", "横浜市", 1100) + ","
                + listing("201", "27", "梅田食堂", "大阪府", "大阪市", 1300) + "]}");
        // Login comes after the job data is in place.
        ShiftUser.login(SERVER, app);
    }

    /**
     * Builds a listing's JSON by concatenation with no escaping, so the values must not contain
     * quotes or backslashes. Each listing has one station, runs from 10:00 to 15:00 on DAY, and
     * places its map point at 35.69,139.70. workPrfJisCd decides which area shows it.
     */
    private static String listing(String id, String prf, String name, String prfName, String city, int pay) {
        return "{\"recruitmentId\":\"" + id + "\",\"workPrfJisCd\":\"" + prf + "\",\"name\":\"" + name + "\",\"recAddressPrfName\":\""
                + prfName + "\",\"recAddressCityName\":\"" + city + "\",\"stationList\":[{\"stnUnitNm\":\"中央駅\",\"requiredTime\":\"5\",\"exitInfo\":\"北口\",\"moveTypeName\":\"徒歩\"}],"
                + "\"jobTypeMName\":\"飲食\",\"jobTypeSName\":\"ホール\",\"startDt\":\"" + DAY + " 10:00\",\"endDt\":\"" + DAY + " 15:00\","
                + "\"salaryUnit\":\"01\",\"salaryPerUnit\":" + pay + ",\"displaySalaryStatus\":\"00\",\"closingDt\":\"" + CLOSE + "\","
                + "\"recruitmentStatus\":\"05\",\"recLatLng\":\"35.69,139.70\",\"recWorkingPlace\":\"" + city + "1-1\",\"description\":\"配膳\"}";
    }

    /** A control path with a JSON body (the job host's setup calls). */
    private static void json(String path, String body) throws IOException {
        // Port 443 leaves the port out of the URL; any other port is appended after a colon.
        HttpURLConnection c = (HttpURLConnection) new URL("https://app.example" + (SERVER.port() == 443 ? "" : ":" + SERVER.port())
                + "/__standin/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // Any status other than 200 fails the test, with the response message as the reason.
        assertEquals(c.getResponseMessage(), 200, c.getResponseCode());
    }

    /** The tab button's top shell, forwarding to the listing screen. */
    private JqRecruitmentListActivity openTab() {
        // TabDto builds the same intent the job tab button sends; Screens.next takes the listing
        // screen the shell starts.
        Activity top = Robolectric.buildActivity(TabJqTopFragmentActivity.class,
                new TabDto(R.id.btn_tab_jq).createTopIntent(app)).setup().get();
        return Screens.next(top, JqRecruitmentListActivity.class);
    }

    /** Taps a row of the area list (of JqFirstAreaActivity or JqAreaActivity) once the master is in. */
    private static void tapArea(Activity screen, int position) throws InterruptedException {
        ListView areas = screen.findViewById(R.id.fragment_jq_area_listview);
        // More than two rows means the area master has loaded; getView supplies a real row view
        // for the click.
        Screens.await(() -> areas.getAdapter() != null && areas.getAdapter().getCount() > 2);
        areas.performItemClick(areas.getAdapter().getView(position, null, areas), position, position);
    }

    /** The first visit: the first-area screen, then the list for the tapped area. */
    private JqRecruitmentListActivity firstVisit(int area) throws InterruptedException {
        // Area 0 is the first area of the master and area 1 the second; the later titles and shops
        // depend on this order.
        JqRecruitmentListActivity list = openTab();
        JqFirstAreaActivity first = Screens.next(list, JqFirstAreaActivity.class);
        tapArea(first, area);
        Screens.back(list, first);
        return list;
    }

    /** The shown day page. */
    private static JqRecruitmentPageFragment shown(JqRecruitmentListActivity list) {
        ViewPager pager = list.findViewById(R.id.activity_jq_recruitment_list_viewpager);
        // Asks the pager's adapter for the fragment at the current page.
        return (JqRecruitmentPageFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static ListView page(JqRecruitmentListActivity list) {
        return shown(list).getView().findViewById(R.id.fragment_jq_recruitment_page_listview);
    }

    /** Waits until the shown page lists these shops (in this order), else fails showing what it lists. */
    private static void assertShops(JqRecruitmentListActivity list, String... expected) throws InterruptedException {
        List<String> out = new ArrayList<>();
        try {
            Screens.await(() -> {
                // Clearing on each poll keeps only the last read, which the failure message then
                // shows.
                out.clear();
                ViewPager pager = list.findViewById(R.id.activity_jq_recruitment_list_viewpager);
                if (pager.getAdapter() == null) return false;
                ListView lv = page(list);
                for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                    Object o = lv.getAdapter().getItem(i);
                    // Rows that are not listing items, such as headers, are left out of the list
                    // of names.
                    if (o instanceof JqRecruitmentPageAdapter.Item) out.add(((JqRecruitmentPageAdapter.Item) o).getShopName());
                }
                return out.equals(List.of(expected));
            });
        } catch (AssertionError e) {
            // If the wait gives up with AssertionError, this check fails again with both the
            // expected and the last-read lists in its message.
            assertEquals(List.of(expected), out);
        }
    }

    private static String title(Activity list) {
        return ((TextView) list.findViewById(R.id.activity_jq_recruitment_list_title_textview)).getText().toString();
    }

    @Test
    public void browsesTheListingsOfTheAreaOnTheirDay() throws Exception {
        JqRecruitmentListActivity list = firstVisit(0);
        // The first area's title names its first prefecture and counts the other one.
        assertEquals("東京都他1エリアの求人", title(list));
        assertShops(list, "新宿カフェ", "横浜ベーカリー");
        // It opens on the first day with listings, past today's and tomorrow's empty tabs.
        assertEquals(DAY, shown(list).getArguments().getString("targetDate"));
    }

    @Test
    public void choosesAnotherAreaAndPrefectureAndKeepsIt() throws Exception {
        JqRecruitmentListActivity list = firstVisit(0);
        list.findViewById(R.id.activity_jq_recruitment_list_area_textview).performClick();
        JqAreaActivity area = Screens.next(list, JqAreaActivity.class);
        tapArea(area, 1);
        JqPrefectureActivity prefecture = Screens.next(area, JqPrefectureActivity.class);
        ListView prefectures = prefecture.findViewById(R.id.activity_jq_prefecture_listview);
        // The footer button stays disabled until a prefecture is tapped.
        assertFalse(prefecture.findViewById(R.id.activity_jq_prefecture_list_footer_button).isEnabled());
        prefectures.performItemClick(prefectures.getAdapter().getView(0, null, prefectures), 0, 0);
        prefecture.findViewById(R.id.activity_jq_prefecture_list_footer_button).performClick();
        Screens.back(area, prefecture);
        Screens.back(list, area);
        assertEquals("大阪府の求人", title(list));
        assertShops(list, "梅田食堂");
        String kept = PreferenceHelper.getStringWithDefault(app, "JQ_LAST_SEARCH_CONDITION", null);
        // The kept condition has to name the new prefecture (27) and no longer name 13.
        assertTrue(kept, kept.contains("27") && !kept.contains("13"));
        // The next visit opens on the kept area, without the first-area screen.
        JqRecruitmentListActivity again = openTab();
        // Because an area is kept, openTab lands straight on the list and no first-area screen is
        // taken.
        assertEquals("大阪府の求人", title(again));
        assertShops(again, "梅田食堂");
    }

    @Test
    public void readsAListingAndOpensTheMapAndThePartnerApp() throws Exception {
        JqRecruitmentListActivity list = firstVisit(0);
        assertShops(list, "新宿カフェ", "横浜ベーカリー");
        ListView lv = page(list);
        // The header count is the position of the first listing row.
        int row = lv.getHeaderViewsCount();
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        JqRecruitmentDetailActivity detail = Screens.next(list, JqRecruitmentDetailActivity.class);
        Screens.await(() -> detail.findViewById(R.id.activity_jq_recruitment_detail_content_layout).isShown());
        assertEquals("新宿カフェ", ((TextView) detail.findViewById(R.id.activity_common_header_title_text)).getText().toString());
        assertEquals("新宿カフェ", ((TextView) detail.findViewById(R.id.activity_jq_recruitment_detail_shop_name_textview)).getText().toString());
        detail.findViewById(R.id.activity_jq_recruitment_detail_map_app_textview).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        // The map intent targets the maps app's package, and its daddr is the listing's recLatLng.
        assertEquals("com.google.android.apps.maps", map.getComponent().getPackageName());
        assertTrue(map.getDataString(), map.getDataString().contains("daddr=35.69,139.70"));
        // Without the partner app: the download dialog. With it: the listing's dynamic link.
        detail.findViewById(R.id.activity_jq_recruitment_detail_apply_button).performClick();
        Screens.idle();
        // With no partner package installed, applying shows the download dialog under this tag.
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("DownloadDialogFragment"));
        PackageInfo partner = new PackageInfo();
        partner.packageName = app.getString(R.string.useful_app_name_job_quicker_package);
        // The package name comes from a string resource, so the partner counts as installed under
        // the same name the app looks for.
        shadowOf(app.getPackageManager()).installPackage(partner);
        detail.findViewById(R.id.activity_jq_recruitment_detail_apply_button).performClick();
        Intent link = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link contains the listing's recruitmentId, 101.
        assertTrue(link.getDataString(), link.getDataString().contains("101"));
    }

    /** A listing without stations is listed with its address only, beside the others. */
    @Test
    public void aListingWithoutStationsShowsItsAddressOnly() throws Exception {
        // The regex empties the stationList array. The list later holds three first-area shops, so
        // this post adds to the listings from setUp.
        json("jq/recruitment", listing("103", "13", "渋谷食堂", "東京都", "渋谷区", 1000)
                .replaceAll("\"stationList\":\\[[^\\]]*\\]", "\"stationList\":[]"));
        JqRecruitmentListActivity list = firstVisit(0);
        assertShops(list, "新宿カフェ", "横浜ベーカリー", "渋谷食堂");
        ListView lv = page(list);
        // Two rows past the first listing is the third one, 渋谷食堂.
        int row = lv.getHeaderViewsCount() + 2;
        View v = lv.getAdapter().getView(row, null, lv);
        // With no station, the location shows the prefecture and city separated by a space.
        assertEquals("東京都 渋谷区",
                ((TextView) v.findViewById(R.id.fragment_recruitment_page_listitem_work_location_textview)).getText().toString());
    }

    @Test
    public void anAreaWithoutListingsShowsNoDayAndAFailedStatusClosesTheScreen() throws Exception {
        // Area 1 holds only the 大阪府 listing, and it becomes the kept area for the next openTab.
        JqRecruitmentListActivity list = firstVisit(1);
        assertShops(list, "梅田食堂");
        // After the reset, the kept area has no listings.
        SERVER.control("jq/reset", "all", "1");
        JqRecruitmentListActivity empty = openTab();
        ViewPager pager = empty.findViewById(R.id.activity_jq_recruitment_list_viewpager);
        Screens.await(() -> pager.getAdapter() != null && page(empty).getAdapter() != null);
        // With no listings the pager stays on page 0 and shows that page's empty layout.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, shown(empty).getView().findViewById(R.id.fragment_jq_recruitment_page_empty_layout).getVisibility());
        // From here the server answers the listing call with status code 9999, and the screen
        // shows an ApiError dialog.
        SERVER.control("jq/status", "statusCd", "9999");
        JqRecruitmentListActivity failed = openTab();
        Screens.await(() -> {
            DialogFragment d = (DialogFragment) failed.getSupportFragmentManager().findFragmentByTag("ApiError");
            return d != null && d.getDialog() != null;
        });
        DialogFragment d = (DialogFragment) failed.getSupportFragmentManager().findFragmentByTag("ApiError");
        ((AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // Confirming the error dialog finishes the listing screen.
        assertTrue(failed.isFinishing());
    }
}
