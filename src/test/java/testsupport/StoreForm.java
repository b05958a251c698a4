/*
 * Drives the group edit screen as a test step. form() lets the UI settle and returns the base-info
 * fragment from the activity's content container. fill() types the name, picks the first kind of
 * work from the fragment's picker dialog, then opens the prefecture and city screens in turn. The
 * two back calls return from them in reverse order.
 */
package testsupport;

import static org.junit.Assert.assertEquals;
import static testsupport.Screens.back;
import static testsupport.Screens.find;
import static testsupport.Screens.idle;
import static testsupport.Screens.next;
import static testsupport.Screens.picker;

import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import androidx.fragment.app.DialogFragment;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.areaselection.CitySelectionActivity;
import jp.co.solnevan.shiftboard.activity.areaselection.PrefectureSelectionActivity;
import jp.co.solnevan.shiftboard.activity.groupedit.NewGroupEditActivity;
import jp.co.solnevan.shiftboard.groupedit.base.GroupBaseInfoFragment;

/** What a person enters on the store form for an own store: name, kind of work (the first), place (東京都新宿区). */
public final class StoreForm {
    private StoreForm() {
    }

    public static GroupBaseInfoFragment form(NewGroupEditActivity edit) {
        idle();
        // The cast fails if a different fragment sits in that container.
        return (GroupBaseInfoFragment) edit.getSupportFragmentManager().findFragmentById(R.id.activity_group_edit_base_content);
    }

    public static void fill(NewGroupEditActivity edit, String name) throws Exception {
        GroupBaseInfoFragment form = form(edit);
        ((EditText) edit.findViewById(R.id.activity_group_edit_base_shop_nm)).setText(name);
        // The kinds of work load from master.db in the background; the row opens its picker once they are in.
        Screens.await(() -> {
            // The click is retried inside the wait. The wait ends once the child manager holds a
            // fragment tagged with DialogFragment's canonical name.
            edit.findViewById(R.id.activity_group_edit_base_genre_layout).performClick();
            idle();
            return form.getChildFragmentManager().findFragmentByTag(DialogFragment.class.getCanonicalName()) != null;
        });
        // Position 0 is the first kind of work in the picker's list.
        find(picker(form.getChildFragmentManager()), ListView.class).performItemClick(null, 0, 0);

        edit.findViewById(R.id.activity_group_edit_base_location_layout).performClick();
        PrefectureSelectionActivity prefs = next(edit, PrefectureSelectionActivity.class);
        ListView prefList = prefs.findViewById(R.id.lst_content);
        // Row 12 is clicked only after the list has all 47 rows.
        Screens.await(() -> prefList.getAdapter().getCount() == 47);
        prefList.performItemClick(null, 12, 12);
        CitySelectionActivity cities = next(prefs, CitySelectionActivity.class);
        ExpandableListView cityList = cities.findViewById(R.id.lst_content);
        Screens.await(() -> cityList.getExpandableListAdapter().getGroupCount() > 0);
        // Asserts the first group header, so the clicked city is the first child of that group.
        assertEquals("さ行", cityList.getExpandableListAdapter().getGroup(0));
        cityList.getExpandableListAdapter().getChildView(0, 0, true, null, cityList).performClick();
        // The city screen is left first, then the prefecture screen, ending back on the edit
        // screen.
        back(prefs, cities);
        back(edit, prefs);
    }
}
