/*
 * Drives LookupActivity the way a user reaches it. Tasks are stored first, MainActivity is
 * started, a row is long-pressed, and the intent that press records starts LookupActivity. Tests
 * then check the shown fields and state colour, the delete confirmation, and the edit dialog with
 * its empty-field rules. They also check that each exit starts MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP while LookupActivity finishes. Stored rows are read back through a fresh
 * DBUtils on the same application.
 */
package com.calvetix.bakalaurinis;

import static com.calvetix.bakalaurinis.MainActivityTest.HOUR;
import static com.calvetix.bakalaurinis.MainActivityTest.insert;
import static com.calvetix.bakalaurinis.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvetix.bakalaurinis.data.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LookupActivityTest {

    /** Long-presses the first row of a MainActivity list and starts the LookupActivity it asks for. */
    static LookupActivity open(int listId) {
        MainActivity main = MainActivityTest.start();
        ListView list = (ListView) main.findViewById(listId);
        // Calls the long-click listener directly on row 0; getChildAt(0) only returns a row
        // because start drew the window.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Takes the intent MainActivity recorded, task extra included, and starts LookupActivity
        // with it through create, start and resume.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(LookupActivity.class, intent).setup().get();
    }

    /**
     * A fresh DBUtils reads the same database the activities write to.
     */
    static ArrayList<Tasks> stored() {
        return new DBUtils(RuntimeEnvironment.getApplication()).getAllTasks(-1);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so this check can run only once per
     * exit.
     */
    static void assertBackToMain(LookupActivity lookup) {
        Intent main = shadowOf(lookup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(lookup.isFinishing());
    }

    static Dialog editDialog(LookupActivity lookup, String title, String desc) {
        return MainActivityTest.type(lookup.findViewById(R.id.lookup_edit_btn), title, desc);
    }

    static String shown(LookupActivity lookup, int id) {
        return text(lookup.getWindow().getDecorView(), id).getText().toString();
    }

    @Test
    public void showsTheTask() {
        String deadline = insert("Exam", "Chapter 3", HOUR, 3);
        LookupActivity lookup = open(R.id.list_tasks);
        assertEquals("Exam", shown(lookup, R.id.lookup_title));
        assertEquals("Chapter 3", shown(lookup, R.id.lookup_desc));
        assertEquals(deadline, shown(lookup, R.id.lookup_date));
        // insert passes no creation date, so the expected text is the one the store filled in.
        assertEquals(stored().get(0).getTaskDate(),
                shown(lookup, R.id.lookup_date_created));
        // Category 3 is shown by its name.
        assertEquals("Mokslas", shown(lookup, R.id.lookup_category));
        TextView state = (TextView) lookup.findViewById(R.id.lookup_state);
        // An undone task shows the undone text in red.
        assertEquals(lookup.getString(R.string.task_undone), state.getText().toString());
        assertEquals(lookup.getResources().getColor(R.color.red), state.getCurrentTextColor());
    }

    @Test
    public void showsDoneState() {
        MainActivityTest.insertOpenAndDone();
        LookupActivity lookup = open(R.id.list_done_tasks);
        TextView state = (TextView) lookup.findViewById(R.id.lookup_state);
        assertEquals(lookup.getString(R.string.task_done), state.getText().toString());
        // A done task shows the done text in the teal colour.
        assertEquals(lookup.getResources().getColor(R.color.material_deep_teal_500), state.getCurrentTextColor());
    }

    @Test
    public void deleteAsksFirst() {
        insert("Exam", "", HOUR, 3);
        LookupActivity lookup = open(R.id.list_tasks);
        lookup.findViewById(R.id.lookup_delete_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the dialog click posted before the database and the finishing state are
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, stored().size());
        assertFalse(lookup.isFinishing());

        // The same button opens a new confirmation; this time the positive button deletes the only
        // task.
        lookup.findViewById(R.id.lookup_delete_btn).performClick();
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, stored().size());
        assertBackToMain(lookup);
    }

    @Test
    public void editUpdatesTheTask() {
        String deadline = insert("Exam", "Chapter 3", HOUR, 4);
        LookupActivity lookup = open(R.id.list_tasks);
        lookup.findViewById(R.id.lookup_edit_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Exam", text(dialog.getWindow().getDecorView(), R.id.custom_event_title_et).getText().toString());
        // Characters from index 11 of the yyyy-MM-dd HH:mm text are the HH:mm part, e.g. 18:30
        // from 2030-01-20 18:30.
        assertEquals(deadline.substring(11),
                text(dialog.getWindow().getDecorView(), R.id.custom_create_event_time_btn).getText().toString());
        Button update = (Button) dialog.findViewById(R.id.custom_event_create_btn);
        assertEquals(lookup.getString(R.string.task_update), update.getText().toString());
        // The spinner starts on the task's category 4.
        assertEquals("Sportas", ((Spinner) dialog.findViewById(R.id.category_spinner)).getSelectedItem().toString());

        text(dialog.getWindow().getDecorView(), R.id.custom_event_title_et).setText("Final exam");
        text(dialog.getWindow().getDecorView(), R.id.custom_event_description_et).setText("Chapter 4");
        ShadowLooper.idleMainLooper();
        update.performClick();
        Tasks task = stored().get(0);
        assertEquals("Final exam", task.getTaskTitle());
        assertEquals("Chapter 4", task.getTaskDescription());
        // The pickers are untouched, so the deadline and category keep their stored values.
        assertEquals(deadline, task.getTaskDeadline());
        assertEquals(4, task.getCategoryID());
        assertBackToMain(lookup);
    }

    @Test
    public void editDialogEmptyFieldRules() {
        insert("Exam", "Chapter 3", HOUR, 4);
        LookupActivity lookup = open(R.id.list_tasks);
        // With both fields empty, a toast appears, the dialog stays open and nothing is written.
        Dialog dialog = editDialog(lookup, "", "");
        dialog.findViewById(R.id.custom_event_create_btn).performClick();
        assertEquals(lookup.getString(R.string.task_edit_empty_fields), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("Exam", stored().get(0).getTaskTitle());

        // The dialog is still showing, so the same one is reused; with only a description, that
        // text is stored as the title.
        text(dialog.getWindow().getDecorView(), R.id.custom_event_description_et).setText("Only text");
        dialog.findViewById(R.id.custom_event_create_btn).performClick();
        assertEquals("Only text", stored().get(0).getTaskTitle());

        dialog = editDialog(lookup, "Only title", "");
        dialog.findViewById(R.id.custom_event_create_btn).performClick();
        // With only a title, the description is stored empty.
        assertEquals("", stored().get(0).getTaskDescription());

        dialog = editDialog(lookup, "Dropped", "");
        // Cancel closes the dialog without writing, so the previous title remains.
        dialog.findViewById(R.id.custom_event_cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Only title", stored().get(0).getTaskTitle());
    }

    @Test
    public void upArrowReturnsToMain() {
        insert("Exam", "", HOUR, 3);
        LookupActivity lookup = open(R.id.list_tasks);
        // The toolbar's ImageButton serves as the up arrow here.
        MainActivityTest.home(lookup).performClick();
        assertBackToMain(lookup);
    }
}
