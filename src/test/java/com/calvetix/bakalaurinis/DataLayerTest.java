/*
 * Checks DBUtils queries and writes, plus Tools.DateDiff, on a Robolectric application. Before
 * each test, fill stores Report, Thesis and Run and marks Report done. The assertions read lists
 * back as space-joined titles, so each expected string also pins the order in which rows come
 * back, earliest deadline first.
 */
package com.calvetix.bakalaurinis;

import static org.junit.Assert.assertEquals;

import com.calvetix.bakalaurinis.data.Tasks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private DBUtils db;

    /**
     * Stores a task with id 0, no creation date and status 0; only the title, description,
     * deadline and category vary.
     */
    private void add(String title, String desc, String deadline, int category) {
        db.InsertTask(new Tasks(0, title, desc, null, deadline, 0, category, 0));
    }

    /**
     * Joins the titles with single spaces and trims, so an empty list gives "" and the order shows
     * in the text.
     */
    private static String titles(ArrayList<Tasks> tasks) {
        StringBuilder text = new StringBuilder();
        for (Tasks task : tasks) text.append(task.getTaskTitle()).append(' ');
        return text.toString().trim();
    }

    @Before
    public void fill() {
        db = new DBUtils(RuntimeEnvironment.getApplication());
        add("Report", "for work", "2030-02-01 09:00", 2);
        add("Thesis", "write report", "2030-01-20 18:30", 3);
        add("Run", "", "2030-01-20 07:00", 4);
        // Index 2 of the full list is Report, the latest deadline (2030-02-01), so Report becomes
        // the only done task.
        db.updateStatus(db.getAllTasks(-1).get(2).getTaskId(), 1);
    }

    @Test
    public void queriesFilterByStatusCategoryTextAndDate() {
        assertEquals("Run Thesis Report", titles(db.getAllTasks(-1)));
        // Status -1 lists every task, 0 the open ones and 1 the done ones.
        assertEquals("Run Thesis", titles(db.getAllTasks(0)));
        assertEquals("Report", titles(db.getAllTasks(1)));
        // The text matches Thesis by its description and Report by its title; category 1 narrows
        // nothing here, while the status splits the two.
        assertEquals("Thesis", titles(db.getFilteredTasks("report", 0, 1)));
        assertEquals("Report", titles(db.getFilteredTasks("report", 1, 1)));
        assertEquals("", titles(db.getFilteredTasks("report", 1, 3)));
        assertEquals("Run", titles(db.getFilteredTasks("", 0, 4)));
        // By category, -1 takes every status; Report is done, so status 0 gives nothing.
        assertEquals("Report", titles(db.getTasksByCategory(2, -1)));
        assertEquals("", titles(db.getTasksByCategory(2, 0)));
        assertEquals("Run Thesis", titles(db.getTasksByDate("2030-01-20")));
        // A date search matches any part of the deadline text, so a time alone finds Thesis.
        assertEquals("Thesis", titles(db.getTasksByDate("18:30")));
        // The raw selection leaves five category rows.
        assertEquals(5, db.getCategories("_id!=1").size());
    }

    @Test
    public void writesTouchOnlyTheirTask() {
        Tasks thesis = db.getAllTasks(-1).get(1);
        // Moves Thesis to category 5 and status 1 with a new deadline, so it leaves the open list.
        db.UpdateTask(new Tasks(thesis.getTaskId(), "Thesis v2", "", null, "2030-03-01 10:00", 0, 5, 1));
        assertEquals("Run", titles(db.getAllTasks(0)));
        Tasks updated = db.getTasksByCategory(5, 1).get(0);
        assertEquals("Thesis v2", updated.getTaskTitle());
        assertEquals("2030-03-01 10:00", updated.getTaskDeadline());

        // Deleting Thesis leaves the other two in deadline order.
        db.deleteTask(thesis.getTaskId());
        assertEquals("Run Report", titles(db.getAllTasks(-1)));
    }

    @Test
    public void dateDiffIsSignedSeconds() {
        Tools tools = new Tools();
        // DateDiff returns seconds from the first time to the second: five minutes later is 300,
        // one day earlier is -86400.
        assertEquals(300, tools.DateDiff("2030-01-20 10:00", "2030-01-20 10:05"));
        assertEquals(-86400, tools.DateDiff("2030-01-21 10:00", "2030-01-20 10:00"));
    }
}
