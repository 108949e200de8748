/*
 * Holds the Categories table's name, column names and create and drop SQL, together with a row
 * object carrying id, name, user flag and icon id. Its toString returns the name, so an
 * ArrayAdapter such as LookupActivity's spinner lists categories by name.
 */
package com.calvetix.bakalaurinis.data;

import android.provider.BaseColumns;

public final class Categories implements BaseColumns {

    public static final String CATEGORIES = "Categories";
    public static final String NAME = "name";
    public static final String USER_CREATED = "user_created";
    public static final String ICON = "icon_id";

    /**
     * Names must be unique. user_created defaults to 1 and icon_id to 0.
     */
    public static String createTable = "  CREATE TABLE [" + CATEGORIES + "] (\t\t\t"
            + "    \t\t    \t  [" + _ID + "] INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "          [" + NAME + "] VARCHAR NOT NULL UNIQUE, "
            + "                   [" + USER_CREATED + "] INT DEFAULT 1, "
            + "          \t\t\t  [" + ICON + "] INT DEFAULT 0);\t        \t\t        ";

    public static String dropTable = "drop table if exists [" + CATEGORIES + "];";

    private int id;

    private String name;

    private int user_created;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private int icon_id;

    public int getIconId() {
        return icon_id;
    }

    public Categories(int id_, String name_, int user_created_, int icon_) {
        id = id_;
        name = name_;
        user_created = user_created_;
        icon_id = icon_;
    }

    /**
     * ArrayAdapter labels each spinner row with this value.
     */
    public String toString() {
        return name;
    }
}
