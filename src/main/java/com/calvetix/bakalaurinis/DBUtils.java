package com.calvetix.bakalaurinis;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.calvetix.bakalaurinis.data.Categories;
import com.calvetix.bakalaurinis.data.Tasks;

import java.util.ArrayList;

public class DBUtils {

	/**
	 * Raising this makes onUpgrade run on existing installs, which drops both tables and recreates
	 * them, so every stored task and user category is lost.
	 */
	private static final int DB_VERSION = 4;
	private static final String DB_NAME = "schedule.db";

	private SQLiteDatabase tasksData;
	private SQLHelper dbHelper;

	public DBUtils(Context context) {
		dbHelper = new SQLHelper(context);
	}

	/** opens database as writable */
	public void openWritable() throws SQLException {
		// Reuses an already open handle, so a readable handle stays in place even when
		// openWritable is called afterwards, until close() resets it.
		if (tasksData == null)
			tasksData = dbHelper.getWritableDatabase();
	}

	/** opens database as readable */
	public void openReadable() throws SQLException {
		if (tasksData == null)
			tasksData = dbHelper.getReadableDatabase();
	}

	/** closes the database connection */
	public void close() {
		if (tasksData != null) {
			// Nulling the field lets the next open call obtain a fresh database from the helper
			// instead of reusing a closed one.
			tasksData.close();
			tasksData = null;
		}
	}

	/**
	 * method that gets all tasks with the given status
	 * 
	 * @param status
	 *            - is set to -1 to get all tasks
	 * @return list of tasks according to the select query
	 */
	public ArrayList<Tasks> getAllTasks(int status) {

		// A null selection returns every row; -1 is the marker for "all statuses".
		String where = null;
		if (status != -1)
			where = "status in ( " + status + " )";

		openReadable();
		ArrayList<Tasks> list = new ArrayList<Tasks>();
		try {

			Cursor c = tasksData.query("Tasks", null, where, null, null, null,
					"deadline ASC");
			int rows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < rows; i++) {
				// Columns are read by position, so this relies on the column order of
				// Tasks.createTable; reordering that schema shifts every field silently.
				Tasks tasks = new Tasks(c.getInt(0), c.getString(1),
						c.getString(2), c.getString(3), c.getString(4),
						c.getInt(5), c.getInt(6), c.getInt(7));
				list.add(tasks);
				c.moveToNext();
			}
			c.close();

		} catch (SQLiteException e) {
			Log.e("getAllTasks", e.getLocalizedMessage());
		} finally {
			// Every query closes the connection when done, so callers never hold the database open
			// between calls; the returned list is built fully before this runs.
			close();
		}
		return list;
	}

	/**
	 * method that gets a filtered task list according to seach term, category
	 * and task status
	 * 
	 * @param text
	 *            - search term
	 * @param status
	 *            - task status
	 * @param category
	 *            - selected task category
	 * @return list of tasks acording to the select query
	 */
	public ArrayList<Tasks> getFilteredTasks(String text, int status, int category) {

		openReadable();
		ArrayList<Tasks> list = new ArrayList<Tasks>();
		String where_category = "";
		// Category 1 is the first default row inserted ("Visos užduotys"), so on a fresh database
		// it gets _id 1 and selecting it applies no category filter.
		if (category != 1) {
			where_category = " and category = " + category;
		}
		try {
			Cursor c = tasksData.query("Tasks", null,
					"status = " + status
							+ " and (Title like ? or description like ?) " + where_category,
					new String[] { "%" + text + "%", "%" + text + "%" },
					null, null, "deadline ASC");
			int rows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < rows; i++) {
				Tasks tasks = new Tasks(c.getInt(0), c.getString(1),
						c.getString(2), c.getString(3), c.getString(4),
						c.getInt(5), c.getInt(6), c.getInt(7));
				list.add(tasks);
				c.moveToNext();
			}
			c.close();

		} catch (SQLiteException e) {
			Log.e("getTasksByCategory", e.getLocalizedMessage());
		} finally {
			close();
		}
		return list;
	}

	/**
	 * method that gets the tasks according to selected category
	 * 
	 * @param categoryId
	 *            - task category
	 * @param status
	 *            - task status
	 * @return list of tasks according to the selected category
	 */
	public ArrayList<Tasks> getTasksByCategory(int categoryId, int status) {

		String where_status = "";
		if (status != -1)
			where_status = " and status = " + status;

		openReadable();
		ArrayList<Tasks> list = new ArrayList<Tasks>();
		try {
			Cursor c = tasksData.query("Tasks", null, "category = "
					+ categoryId + where_status, null, null, null,
					"deadline ASC");
			int rows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < rows; i++) {
				Tasks tasks = new Tasks(c.getInt(0), c.getString(1),
						c.getString(2), c.getString(3), c.getString(4),
						c.getInt(5), c.getInt(6), c.getInt(7));
				list.add(tasks);
				c.moveToNext();
			}
			c.close();

		} catch (SQLiteException e) {
			Log.e("getTasksByCategory", e.getLocalizedMessage());
		} finally {
			close();
		}
		return list;
	}

	/**
	 * method that gets the tasks according to the specific date
	 * 
	 * @param date
	 *            - the date the task deadline has to contain
	 * @return list of tasks according to the specific date
	 */
	public ArrayList<Tasks> getTasksByDate(String date) {

		openReadable();
		ArrayList<Tasks> list = new ArrayList<Tasks>();
		try {
			// The date is matched as a substring of the stored deadline text, so it finds tasks
			// whose deadline contains it anywhere, not only at the start.
			Cursor c = tasksData.query("Tasks", null, "deadline like ?",
					new String[] { "%" + date + "%" }, null, null, "deadline ASC");
			int rows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < rows; i++) {
				Tasks tasks = new Tasks(c.getInt(0), c.getString(1),
						c.getString(2), c.getString(3), c.getString(4),
						c.getInt(5), c.getInt(6), c.getInt(7));
				list.add(tasks);
				c.moveToNext();
			}
			c.close();

		} catch (SQLiteException e) {
			Log.e("getTasksByCategory", e.getLocalizedMessage());
		} finally {
			close();
		}
		return list;
	}

	/**
	 * this method is used to get the task category list or particular category
	 * 
	 * @param where
	 *            - selection criteria
	 * @return list of categories
	 */
	public ArrayList<Categories> getCategories(String where) {

		openReadable();
		ArrayList<Categories> list = new ArrayList<Categories>();
		try {

			Cursor c = tasksData.query("Categories", null, where, null, null,
					null, "_id ASC");
			int rows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < rows; i++) {
				Categories categories = new Categories(c.getInt(0),
						c.getString(1), c.getInt(2), c.getInt(3));
				list.add(categories);
				c.moveToNext();
			}
			c.close();

		} catch (SQLiteException e) {
			Log.e("getCategories", e.getLocalizedMessage());
		} finally {
			close();
		}
		return list;
	}

	/** method that inserts a task information to the database */
	public void InsertTask(Tasks t) {
		openWritable();
		ContentValues cv = new ContentValues();

		cv.put("Title", t.getTaskTitle());

		cv.put("description", t.getTaskDescription());
		cv.put("deadline", t.getTaskDeadline());
		cv.put("priority", t.getTaskPriority());
		cv.put("category", t.getCategoryID());

		// Status is not set here, so a new task takes the column default from the table
		// definition; the insert result is not checked.
		tasksData.insert("Tasks", null, cv);
		close();
	}

	/** method that updates a task information to the database */
	public void UpdateTask(Tasks t) {
		openWritable();
		ContentValues cv = new ContentValues();

		cv.put("Title", t.getTaskTitle());

		cv.put("description", t.getTaskDescription());
		cv.put("deadline", t.getTaskDeadline());
		cv.put("category", t.getCategoryID());
		cv.put("status", t.getTaskStatus());

		tasksData.update("Tasks", cv, "_id = ?",
				new String[] { Integer.toString(t.getTaskId()) });

		close();
	}

	/**
	 * metod that updates task status
	 * 
	 * @param id
	 *            - is a task ID
	 * @param status
	 *            - is a task status
	 **/
	public void updateStatus(int id, int status) {
		// Unlike the other writers this catches SQLiteException, but an exception from update
		// skips close() and leaves the handle open until the next close.
		try {
			openWritable();
			ContentValues cv = new ContentValues();
			cv.put("status", status);
			tasksData.update("Tasks", cv, "_id = ?",
					new String[] { Integer.toString(id) });

			close();

		} catch (SQLiteException e) {
			Log.e("update Status ", e.getLocalizedMessage());
		}
	}

	/** SQLiteOpenHelper helper - part of database functionality */
	private class SQLHelper extends SQLiteOpenHelper {

		public SQLHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(Tasks.createTable);
			db.execSQL(Categories.createTable);
			// Default categories are written through the same db handle given to onCreate, inside
			// the helper's creation step, so they are inserted once per table creation.
			InsertDefaultCategories(db);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrade discards both tables regardless of oldVersion and rebuilds them, which also
			// reinserts the default categories.
			db.execSQL(Tasks.dropTable);
			db.execSQL(Categories.dropTable);
			onCreate(db);
		}
	}

	/**
	 * inserts the default categories and their icons to the database (one time
	 * event)
	 */
	private void InsertDefaultCategories(SQLiteDatabase db) {
		// Insertion order sets the autoincrement ids 1 to 6, which getFilteredTasks relies on for
		// category 1, and icon_id follows the same order.
		ContentValues cv = new ContentValues();
		cv.put("name", "Visos užduotys");
		cv.put("user_created", 0);
		cv.put("icon_id", 1);
		db.insert("Categories", null, cv);

		ContentValues cv1 = new ContentValues();
		cv1.put("name", "Darbas");
		cv1.put("user_created", 0);
		cv1.put("icon_id", 2);
		db.insert("Categories", null, cv1);

		ContentValues cv2 = new ContentValues();
		cv2.put("name", "Mokslas");
		cv2.put("user_created", 0);
		cv2.put("icon_id", 3);
		db.insert("Categories", null, cv2);

		ContentValues cv3 = new ContentValues();
		cv3.put("name", "Sportas");
		cv3.put("user_created", 0);
		cv3.put("icon_id", 4);
		db.insert("Categories", null, cv3);

		ContentValues cv4 = new ContentValues();
		cv4.put("name", "Laisvalaikis");
		cv4.put("user_created", 0);
		cv4.put("icon_id", 5);
		db.insert("Categories", null, cv4);

		ContentValues cv5 = new ContentValues();
		cv5.put("name", "Periodiniai įvykiai");
		cv5.put("user_created", 0);
		cv5.put("icon_id", 6);
		db.insert("Categories", null, cv5);

	}

	/**
	 * method that deletes the entire row of task information from the database
	 * @param id - is selected task id
	 *  */
	public void deleteTask(int id) {

		openWritable();
		tasksData.delete("Tasks", "_id = ? ",
				new String[] { Integer.toString(id) });
		close();
	}

}
