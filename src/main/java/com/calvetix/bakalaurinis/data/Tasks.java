/*
 * Defines the Tasks table's name, columns and create and drop SQL, plus a Serializable row object.
 * LookupActivity receives this object as an Intent extra, reads it for display and builds a new
 * one to save edits. Status 1 means done and 0 undone. The deadline is text of the form
 * "yyyy-MM-dd HH:mm", which LookupActivity splits on the space.
 */
package com.calvetix.bakalaurinis.data;

import android.provider.BaseColumns;

import java.io.Serializable;

/**
 * Serializable is what lets LookupActivity read the task with getSerializableExtra.
 */
public final class Tasks implements BaseColumns, Serializable {

    public static final String TASKS = "Tasks";
    public static final String TITLE = "Title";
    public static final String DESCRIPTION = "description";
    public static final String DATE_CREATED = "date_created";
    public static final String DEADLINE = "deadline";
    public static final String PRIORITY = "priority";
    public static final String CATEGORY = "category";
    public static final String STATUS = "status";

    /**
     * date_created defaults to SQLite's CURRENT_TIMESTAMP, category defaults to 1 and must
     * reference a Categories _id, and status defaults to 0, meaning undone.
     */
    public static String createTable = "  CREATE TABLE [" + TASKS + "] (\t\t\t\t\t"
            + "    \t  [" + _ID + "] INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "          [" + TITLE + "] VARCHAR DEFAULT '', "
            + "\t\t\t\t\t\t  [" + DESCRIPTION + "] VARCHAR, "
            + "\t\t\t\t\t\t\t  [" + DATE_CREATED + "] VARCHAR DEFAULT CURRENT_TIMESTAMP, "
            + " [" + DEADLINE + "] VARCHAR DEFAULT NULL, "
            + "\t\t\t\t  [" + PRIORITY + "] INTEGER DEFAULT 0, "
            + "\t\t\t\t\t  [" + CATEGORY + "] INTEGER DEFAULT 1,"
            + "\t\t\t\t\t  [" + STATUS + "] INTEGER DEFAULT 0, "
            + "                        FOREIGN KEY (category) REFERENCES Categories (_id));";


    public static String dropTable = "drop table if exists [" + TASKS + "];";

    private int task_id;

    public int getTaskId() {
        return task_id;
    }

    private String task_title;

    public String getTaskTitle() {
        return task_title;
    }

    public void setTaskTitle(String task_title) {
        this.task_title = task_title;
    }

    private String task_description;

    public String getTaskDescription() {
        return task_description;
    }

    public void setTaskDescription(String task_description) {
        this.task_description = task_description;
    }

    private String task_date;

    public String getTaskDate() {
        return task_date;
    }

    private String task_deadline;

    public String getTaskDeadline() {
        return task_deadline;
    }

    public void setTaskDeadline(String task_deadline) {
        this.task_deadline = task_deadline;
    }

    /**
     * There is no setter, so changing a task's category means constructing a new Tasks, as
     * LookupActivity's update does.
     */
    private int category_id;

    public int getCategoryID() {
        return category_id;
    }

    private int task_priority;

    public int getTaskPriority() {
        return task_priority;
    }

    public void setTaskPriority(int task_priority) {
        this.task_priority = task_priority;
    }

    private int task_status;

    public int getTaskStatus() {
        return task_status;
    }

    public void setTaskStatus(int task_status) {
        this.task_status = task_status;
    }

    /**
     * Parameters follow the column order: id, title, description, created date, deadline,
     * priority, category, status.
     */
    public Tasks(int id_, String title_, String desc_, String date_, String deadline_, int priority_, int category_id_, int status_) {
        task_id = id_;
        task_title = title_;
        task_description = desc_;
        task_date = date_;
        task_deadline = deadline_;
        task_priority = priority_;
        category_id = category_id_;
        task_status = status_;
    }

    /**
     * Adapters display a task by its title.
     */
    public String toString() {
        return task_title;
    }


}
