/*
 * Exercises MainActivity under Robolectric. Tasks are written straight through DBUtils with
 * deadlines relative to the current time, then the activity is started and its window drawn so the
 * list rows exist as views. Static helpers find views, fill the task dialog and tap calendar days,
 * and LookupActivityTest reuses several of them. Tests cover the drawer's categories, the open and
 * done lists, creating tasks with the dialog and pickers, and deadline colours. They also cover
 * category and text filtering, the calendar day dialog, and the intents that open LookupActivity.
 */
package com.calvetix.bakalaurinis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvetix.bakalaurinis.data.Tasks;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import hirondelle.date4j.DateTime;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Uses the same yyyy-MM-dd HH:mm shape as stored deadlines; Locale.US keeps the text
     * independent of the default locale.
     */
    static final SimpleDateFormat FULL = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    /**
     * One hour in milliseconds, to add to System.currentTimeMillis.
     */
    static final long HOUR = 3600 * 1000L;

    /** Stores a task the way the create dialog does and returns its deadline text. */
    static String insert(String title, String desc, long fromNow, int category) {
        // The deadline keeps only minutes: at 10:15:40 with fromNow HOUR it reads 11:15 on that
        // day.
        String deadline = FULL.format(new Date(System.currentTimeMillis() + fromNow));
        new DBUtils(RuntimeEnvironment.getApplication())
                .InsertTask(new Tasks(0, title, desc, null, deadline, 0, category, 0));
        return deadline;
    }

    /** An open task "Open" and a done task "Done", both in category 2. */
    static void insertOpenAndDone() {
        insert("Open", "Open details", HOUR, 2);
        insert("Done", "Done details", 2 * HOUR, 2);
        DBUtils db = new DBUtils(RuntimeEnvironment.getApplication());
        // Done's deadline is an hour after Open's, so with the earliest-first order it sits at
        // index 1 and is the one marked done.
        db.updateStatus(db.getAllTasks(-1).get(1).getTaskId(), 1);
    }

    static MainActivity start() {
        // setup runs create, start and resume; frames then lays out the lists so getChildAt
        // returns rows.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        frames(activity);
        return activity;
    }

    /** Lets the looper run and draws the window, so the lists lay out and the drawer settles. */
    static void frames(Activity activity) {
        // A 1x1 bitmap is enough because draw only needs a target; its pixels are never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Eight rounds of 100 ms move the main looper clock 800 ms in all, with a draw after each
        // round.
        for (int i = 0; i < 8; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    static ListView list(MainActivity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    static TextView text(View parent, int id) {
        return (TextView) parent.findViewById(id);
    }

    static Menu menu(MainActivity activity) {
        // The support action bar is the Toolbar with id action_bar, so its menu holds the search,
        // calendar and settings items.
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
    }

    /** The action bar's home button. */
    static View home(Activity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.action_bar);
        // Returns the first ImageButton child, which serves as the navigation button, or null if
        // the toolbar has none.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        return null;
    }

    static DrawerLayout drawer(MainActivity activity) {
        return (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    }

    /** Types into the task dialog that the click opened and lets it lay out, as a person sees it. */
    static Dialog type(View click, String title, String desc) {
        click.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        text(dialog.getWindow().getDecorView(), R.id.custom_event_title_et).setText(title);
        text(dialog.getWindow().getDecorView(), R.id.custom_event_description_et).setText(desc);
        // Running the looper for 100 ms lets posted work and the dialog's layout finish before the
        // caller clicks.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return dialog;
    }

    static Dialog createDialog(MainActivity activity, String title, String desc) {
        // The floating button opens the dialog in create mode.
        return type(activity.findViewById(R.id.fab), title, desc);
    }

    @Test
    public void startsWithDefaultCategories() {
        MainActivity activity = start();
        // Starting the activity alone creates schedule.db.
        assertTrue(activity.getDatabasePath("schedule.db").exists());
        ListView drawer = list(activity, R.id.left_drawer);
        // There are six drawer rows, with the all-tasks entry first; row 5 carries the category6
        // icon.
        assertEquals(6, drawer.getAdapter().getCount());
        assertEquals("Visos užduotys", text(drawer.getChildAt(0), R.id.list_item_text).getText().toString());
        ImageView icon = (ImageView) drawer.getChildAt(5).findViewById(R.id.list_item_icon);
        assertEquals(R.drawable.category6, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(0, list(activity, R.id.list_tasks).getAdapter().getCount());
        // With no tasks, the done list and its header are both hidden.
        assertEquals(View.GONE, list(activity, R.id.list_done_tasks).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.custom_task_done_txt).getVisibility());
    }

    @Test
    public void showsStoredOpenAndDoneTasks() {
        insertOpenAndDone();
        MainActivity activity = start();
        // Each adapter item prints as its title.
        assertEquals("Open", list(activity, R.id.list_tasks).getAdapter().getItem(0).toString());
        assertEquals("Done", list(activity, R.id.list_done_tasks).getAdapter().getItem(0).toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.custom_task_done_txt).getVisibility());
    }

    @Test
    public void createsTaskFromDialog() {
        MainActivity activity = start();
        Dialog dialog = createDialog(activity, "Milk", "Buy milk");
        dialog.findViewById(R.id.custom_event_create_btn).performClick();
        assertFalse(dialog.isShowing());
        Tasks task = (Tasks) list(activity, R.id.list_tasks).getAdapter().getItem(0);
        assertEquals("Milk", task.getTaskTitle());
        assertEquals("Buy milk", task.getTaskDescription());
        // No category is picked, so the first spinner entry applies, which is category 2.
        assertEquals(2, task.getCategoryID());
        // Only the yyyy-MM-dd part is compared; with the pickers untouched, the deadline falls on
        // today.
        assertEquals(FULL.format(new Date()).substring(0, 10), task.getTaskDeadline().substring(0, 10));
    }

    @Test
    public void createDialogEmptyFieldRules() {
        MainActivity activity = start();
        Dialog dialog = createDialog(activity, "", "");
        dialog.findViewById(R.id.custom_event_create_btn).performClick();
        // With both fields empty, a toast appears, the dialog stays open and no row is written.
        assertEquals(activity.getString(R.string.task_edit_empty_fields), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, new DBUtils(activity).getAllTasks(-1).size());

        // With only a description, that text is stored as the title.
        text(dialog.getWindow().getDecorView(), R.id.custom_event_description_et).setText("Only text");
        dialog.findViewById(R.id.custom_event_create_btn).performClick();
        assertEquals("Only text", new DBUtils(activity).getAllTasks(-1).get(0).getTaskTitle());

        dialog = createDialog(activity, "Only title", "");
        dialog.findViewById(R.id.custom_event_create_btn).performClick();
        // A title without a description is accepted too, giving two rows.
        assertEquals(2, list(activity, R.id.list_tasks).getAdapter().getCount());

        dialog = createDialog(activity, "Dropped", "");
        // Cancel writes nothing, so the count stays at two.
        dialog.findViewById(R.id.custom_event_cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, new DBUtils(activity).getAllTasks(-1).size());
    }

    @Test
    public void createDialogFieldsOpenPickersAndSpinnerSkipsAllTasks() {
        MainActivity activity = start();
        Dialog dialog = createDialog(activity, "", "");
        Spinner spinner = (Spinner) dialog.findViewById(R.id.category_spinner);
        // Five entries: the categories without the all-tasks row, starting with Darbas.
        assertEquals(5, spinner.getAdapter().getCount());
        assertEquals("Darbas", spinner.getAdapter().getItem(0).toString());
        dialog.findViewById(R.id.custom_create_event_date_btn).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picker months are zero-based, so 0 is January and the stored date becomes 2030-01-15.
        picker.updateDate(2030, 0, 15);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the date button posted before the time picker is opened.
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.custom_create_event_time_btn).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour 9 and minute 5 are stored zero-padded as 09:05.
        time.updateTime(9, 5);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        text(dialog.getWindow().getDecorView(), R.id.custom_event_title_et).setText("Later");
        dialog.findViewById(R.id.custom_event_create_btn).performClick();
        assertEquals("2030-01-15 09:05", new DBUtils(activity).getAllTasks(-1).get(0).getTaskDeadline());
    }

    @Test
    public void tapExpandsAndCollapsesDescription() {
        insertOpenAndDone();
        MainActivity activity = start();
        // The same row behaviour must hold in both the open list and the done list.
        for (int id : new int[] {R.id.list_tasks, R.id.list_done_tasks}) {
            ListView list = list(activity, id);
            View row = list.getChildAt(0);
            TextView desc = text(row, R.id.custom_task_description_txt);
            ImageView arrow = (ImageView) row.findViewById(R.id.custom_task_arrow);
            // The first tap shows the description and turns the arrow up; the second tap hides it
            // and turns the arrow down.
            list.performItemClick(row, 0, 0);
            assertEquals(View.VISIBLE, desc.getVisibility());
            assertEquals(id == R.id.list_tasks ? "Open details" : "Done details", desc.getText().toString());
            assertEquals(R.drawable.ic_arrow_drop_up_black_18dp, shadowOf(arrow.getDrawable()).getCreatedFromResId());
            list.performItemClick(row, 0, 0);
            assertEquals(View.GONE, desc.getVisibility());
            assertEquals(R.drawable.ic_arrow_drop_down_black_18dp, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void checkboxMovesTaskBetweenLists() {
        insert("Chore", "", HOUR, 2);
        MainActivity activity = start();
        ((CheckBox) list(activity, R.id.list_tasks).getChildAt(0).findViewById(R.id.custom_task_done_btn)).performClick();
        // Right after the tap, the row is still in the open list; the move needs the looper time
        // that frames gives.
        assertEquals(1, list(activity, R.id.list_tasks).getAdapter().getCount());
        frames(activity);
        assertEquals(0, list(activity, R.id.list_tasks).getAdapter().getCount());
        View row = list(activity, R.id.list_done_tasks).getChildAt(0);
        // In the done list the box stays checked, the title is struck through and the progress bar
        // is full.
        assertTrue(((CheckBox) row.findViewById(R.id.custom_task_done_btn)).isChecked());
        assertNotEquals(0, text(row, R.id.custom_task_name_txt).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        ProgressBar progress = (ProgressBar) row.findViewById(R.id.custom_task_progress);
        assertEquals(progress.getMax(), progress.getProgress());

        ((CheckBox) row.findViewById(R.id.custom_task_done_btn)).performClick();
        // Unchecking moves the task back, and the done list hides again once it is empty.
        frames(activity);
        assertEquals(1, list(activity, R.id.list_tasks).getAdapter().getCount());
        assertEquals(View.GONE, list(activity, R.id.list_done_tasks).getVisibility());
    }

    @Test
    public void rowDeadlineColours() {
        // Deadlines fall one hour past, one hour ahead, two days ahead, and half an hour past in
        // category 6.
        String overdue = insert("Overdue", "", -HOUR, 2);
        insert("Soon", "", HOUR, 2);
        insert("Later", "", 48 * HOUR, 2);
        insert("Periodic", "", -HOUR / 2, 6);
        MainActivity activity = start();
        ListView list = list(activity, R.id.list_tasks);
        // Row 0 is the overdue task, and it shows its deadline text as stored.
        assertEquals("Overdue", text(list.getChildAt(0), R.id.custom_task_name_txt).getText().toString());
        assertEquals(overdue, text(list.getChildAt(0), R.id.custom_task_date_txt).getText().toString());
        // The rows in list order must show these colours one after another; only row 0 is tied to
        // a task by name.
        int[] colours = {R.color.red, R.color.flat_btn, R.color.orange, R.color.black};
        for (int i = 0; i < 4; i++) {
            assertEquals(activity.getResources().getColor(colours[i]),
                    text(list.getChildAt(i), R.id.custom_task_date_txt).getCurrentTextColor());
        }
        ProgressBar later = (ProgressBar) list.getChildAt(3).findViewById(R.id.custom_task_progress);
        // Row 3's progress bar is not full.
        assertTrue(later.getProgress() < later.getMax());
    }

    @Test
    public void drawerCategoryFiltersListsAndSetsTitle() {
        insert("Work", "", HOUR, 2);
        insert("Study", "", HOUR, 3);
        MainActivity activity = start();
        // The drawer is opened and settled first, as a user would do before tapping.
        drawer(activity).openDrawer(GravityCompat.START);
        frames(activity);
        ListView categories = list(activity, R.id.left_drawer);
        // Position 2 with id 3 selects category 3, Mokslas, which leaves only Study and sets the
        // title.
        categories.performItemClick(categories.getChildAt(2), 2, 3);
        frames(activity);
        assertEquals(1, list(activity, R.id.list_tasks).getAdapter().getCount());
        assertEquals("Study", list(activity, R.id.list_tasks).getAdapter().getItem(0).toString());
        assertEquals("Mokslas", activity.getSupportActionBar().getTitle().toString());

        drawer(activity).openDrawer(GravityCompat.START);
        frames(activity);
        // Position 0 with id 1 is the all-tasks entry, so both tasks show again.
        categories.performItemClick(categories.getChildAt(0), 0, 1);
        frames(activity);
        assertEquals(2, list(activity, R.id.list_tasks).getAdapter().getCount());
    }

    @Test
    public void searchFiltersWithinCategoryAndHidesWithDrawer() {
        insert("Milk", "", HOUR, 2);
        insert("Bread", "with milk", HOUR, 3);
        insert("Eggs", "", HOUR, 2);
        MainActivity activity = start();
        SearchView search = (SearchView) menu(activity).findItem(R.id.action_search).getActionView();
        // The query milk matches Milk by its title and Bread by its description, across all
        // categories.
        search.setQuery("milk", false);
        assertEquals(2, list(activity, R.id.list_tasks).getAdapter().getCount());

        drawer(activity).openDrawer(GravityCompat.START);
        frames(activity);
        // An open drawer hides the search item.
        assertFalse(menu(activity).findItem(R.id.action_search).isVisible());
        ListView categories = list(activity, R.id.left_drawer);
        // Picking category 2 brings search back; the same query then finds only Milk, as Bread is
        // in category 3 and Eggs does not match.
        categories.performItemClick(categories.getChildAt(1), 1, 2);
        frames(activity);
        assertTrue(menu(activity).findItem(R.id.action_search).isVisible());
        search.setQuery("milk", false);
        assertEquals(1, list(activity, R.id.list_tasks).getAdapter().getCount());
        assertEquals("Milk", list(activity, R.id.list_tasks).getAdapter().getItem(0).toString());
    }

    /** Taps the day's cell in the calendar page that shows. */
    static void pickDay(CaldroidFragment calendar, String day) {
        // The pager position is reduced modulo NUMBER_OF_PAGES to index the fragment list, which
        // gives the page on screen.
        int page = calendar.getDateViewPager().getCurrentItem() % CaldroidFragment.NUMBER_OF_PAGES;
        GridView grid = calendar.getFragments().get(page).getGridView();
        List<DateTime> days = ((CaldroidGridAdapter) grid.getAdapter()).getDatetimeList();
        for (int i = 0; i < days.size(); i++) {
            // Compares the yyyy-MM-dd part and taps every matching cell; if the day is not on the
            // shown page, nothing is tapped.
            if (days.get(i).format("YYYY-MM-DD").equals(day.substring(0, 10))) {
                // Uses the same index i for the grid child and the adapter's date list.
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
    }

    @Test
    public void calendarMarksDeadlinesAndListsDay() {
        // fromNow 0 puts the deadline on today's date.
        String deadline = insert("Exam", "", 0, 3);
        MainActivity activity = start();
        menu(activity).performIdentifierAction(R.id.action_calendar, 0);
        frames(activity);
        // The calendar is found by the tag it is shown under.
        CaldroidFragment calendar = (CaldroidFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
        assertEquals(CaldroidFragment.MONDAY, calendar.getArguments().getInt(CaldroidFragment.START_DAY_OF_WEEK));
        // With a single task, the first marked date is the deadline's day.
        DateTime marked = calendar.getBackgroundForDateTimeMap().keySet().iterator().next();
        assertEquals(deadline.substring(0, 10), marked.format("YYYY-MM-DD"));

        pickDay(calendar, deadline);
        Dialog day = ShadowDialog.getLatestDialog();
        ListView events = (ListView) day.findViewById(R.id.lookup_day_lv);
        assertEquals(1, events.getAdapter().getCount());
        frames(activity);
        // getView with no recycled view builds a row to read the time and icon from.
        View row = events.getAdapter().getView(0, null, events);
        assertEquals(deadline.substring(11), text(row, R.id.events_day_time).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.events_day_icon).getVisibility());
        events.performItemClick(row, 0, 0);
        // Tapping the row starts LookupActivity with the task under the task extra.
        Intent lookup = shadowOf(activity).getNextStartedActivity();
        assertEquals(LookupActivity.class.getName(), lookup.getComponent().getClassName());
        assertEquals("Exam", ((Tasks) lookup.getSerializableExtra("task")).getTaskTitle());

        // Three days ahead there is no task, so the day dialog shows its empty view.
        pickDay(calendar, FULL.format(new Date(System.currentTimeMillis() + 72 * HOUR)));
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.lookup_day_empty).getVisibility());
    }

    @Test
    public void longPressOpensLookup() {
        insertOpenAndDone();
        MainActivity activity = start();
        for (int id : new int[] {R.id.list_tasks, R.id.list_done_tasks}) {
            ListView list = list(activity, id);
            // A long press on either list starts LookupActivity carrying that row's task.
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
            Intent lookup = shadowOf(activity).getNextStartedActivity();
            assertEquals(LookupActivity.class.getName(), lookup.getComponent().getClassName());
            assertEquals(id == R.id.list_tasks ? "Open" : "Done",
                    ((Tasks) lookup.getSerializableExtra("task")).getTaskTitle());
        }
    }

    @Test
    public void homeTogglesDrawerAndSettingsDoesNothing() {
        MainActivity activity = start();
        View home = home(activity);
        // The home button opens the drawer, and a second press closes it.
        home.performClick();
        frames(activity);
        assertTrue(drawer(activity).isDrawerOpen(GravityCompat.START));
        home.performClick();
        frames(activity);
        assertFalse(drawer(activity).isDrawerOpen(GravityCompat.START));

        // The settings item reports itself handled, but it starts nothing and shows no dialog.
        assertTrue(menu(activity).performIdentifierAction(R.id.action_settings, 0));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
