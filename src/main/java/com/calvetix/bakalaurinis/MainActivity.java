/*
 * Shows the user's tasks in two lists, open tasks and done tasks, filtered by a category picked in
 * a navigation drawer, with a search box, a dialog for creating tasks and a calendar dialog that
 * lists each day's tasks. All data comes from DBUtils, and refreshView is the hub: it reloads the
 * two lists when asked, then rebuilds both adapters and rebinds both ListViews. Task creation and
 * drawer picks call refreshView(true) to reload from the database. Search writes the filtered
 * lists into the fields itself and calls refreshView(false) so they are not reloaded over.
 * onCreate must wire fab and build the calendar listener before any refresh or menu use, because
 * refreshView and the calendar menu item depend on them.
 */
package com.calvetix.bakalaurinis;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gc.materialdesign.views.ProgressBarDeterminate;
import com.melnykov.fab.FloatingActionButton;
import com.calvetix.bakalaurinis.data.Categories;
import com.calvetix.bakalaurinis.data.Tasks;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import hirondelle.date4j.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity{
    /**
     * Null until the calendar menu item is first chosen; onSaveInstanceState checks for that
     * before saving its state.
     */
    private CaldroidFragment dialogCaldroidFragment;
    private CaldroidListener listener;
    /**
     * The bundle passed to onCreate, kept so the calendar menu item can later restore the calendar
     * dialog after the activity is recreated.
     */
    private Bundle state;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * mDrawerTitle is the activity title shown while the drawer is open; mTitle is the chosen
     * category's name, shown once the drawer closes.
     */
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    /**
     * Open tasks (status 0) and done tasks (status 1) shown in the two ListViews; each adapter is
     * built directly on one of these lists, so a list position equals an adapter position.
     */
    private ArrayList<Tasks> tasks_list;
    private ArrayList<Tasks> tasks_done_list;
    /**
     * Every task fetched with status argument -1; setCustomResourceForDates reloads it and marks
     * each deadline on the calendar.
     */
    private ArrayList<Tasks> all_tasks;
    private ArrayList<Categories> categories_list;
    /**
     * Category 1 is the unfiltered case: refreshView loads it with getAllTasks instead of
     * getTasksByCategory, and the create dialog's spinner leaves it out.
     */
    private int category_selected = 1;
    private CategoryListAdapter listAdapter;
    private Typeface tfRegular;
    private Tools tools;
    /**
     * Static adapters replaced on every refreshView or day dialog; the click listeners read items
     * from whichever instance is current.
     */
    private static EventsDayAdapter eventsAdapter;
    private static TaskListAdapter mTaskListAdapter;
    private static TaskListAdapter mTaskDoneListAdapter;
    private DBUtils db;
    /**
     * Filled by the create dialog's pickers, in "yyyy-MM-dd" and "HH:mm" form, and joined with a
     * space into the deadline.
     */
    private String selected_time;
    private String selected_date;
    /**
     * Parses deadlines in EventsDayAdapter; it is created in onCreate, before any day dialog can
     * open.
     */
    private SimpleDateFormat sdf_full_date;
    private FloatingActionButton fab;
    /**
     * Set by category_item when the spinner reports a selection; stays 0 until the first
     * selection.
     */
    private int selected_spinner_category_id;
    /**
     * Rebuilt each time the create dialog opens; category_item reads the chosen category from it
     * by position.
     */
    ArrayAdapter<Categories> category_adapter;
    
    /**
     * A drawer tap makes the tapped category current, reloads both lists for it and closes the
     * drawer; the new title is shown by onDrawerClosed.
     */
    AdapterView.OnItemClickListener categoryItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            mTitle = listAdapter.getItem(i).getName();
            category_selected = listAdapter.getItem(i).getId();
            refreshView(true);
            mDrawerLayout.closeDrawers();
        }
    };

    /**
     * Opens the create dialog with date and time fields preset to now; creating inserts a task and
     * reloads the lists, cancelling just dismisses.
     */
    View.OnClickListener fabClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Dialog dialog = new Dialog(MainActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.create_event);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            final TextView title = (TextView) dialog.findViewById(R.id.custom_event_title_et);
            final TextView desc = (TextView) dialog.findViewById(R.id.custom_event_description_et);


            Spinner category = (Spinner) dialog.findViewById(R.id.category_spinner);
            // The "_id!=1" filter keeps category 1, the show-everything category, out of the
            // choices for a new task.
            category_adapter =
                    new ArrayAdapter<Categories>(MainActivity.this, R.layout.spinner_item, db.getCategories("_id!=1"));
            category.setAdapter(category_adapter);
            category.setOnItemSelectedListener(category_item);

            // One calendar is shared by both pickers, so a chosen date keeps the chosen time and
            // each picker reopens at the last chosen value.
            final Calendar myCalendar = Calendar.getInstance();
            final SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
            final SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm",Locale.US);

            final EditText choose_date = (EditText) dialog.findViewById(R.id.custom_create_event_date_btn);
            choose_date.setText(sdf_date.format(myCalendar.getTime()));
            // Seeded here so a task created without opening the picker still gets today's date in
            // its deadline.
            selected_date = sdf_date.format(myCalendar.getTime());
            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    choose_date.setText(sdf_date.format(myCalendar.getTime()));
                    selected_date = sdf_date.format(myCalendar.getTime());
                }

            };

            choose_date.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    new DatePickerDialog(MainActivity.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });


            // Same scheme as the date field: preset to the current time, updated by the time
            // picker, which opens in 24-hour mode.
            final EditText choose_time = (EditText) dialog.findViewById(R.id.custom_create_event_time_btn);
            choose_time.setText(sdf_time.format(myCalendar.getTime()));
            selected_time = sdf_time.format(myCalendar.getTime());
            final TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay,
                                      int minute) {
                    myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    myCalendar.set(Calendar.MINUTE, minute);
                    choose_time.setText(sdf_time.format(myCalendar.getTime()));
                    selected_time = sdf_time.format(myCalendar.getTime());
                }

            };

            choose_time.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    new TimePickerDialog(MainActivity.this, time, myCalendar
                            .get(Calendar.HOUR_OF_DAY),
                            myCalendar.get(Calendar.MINUTE), true).show();
                }
            });

            Button create_btn = (Button) dialog.findViewById(R.id.custom_event_create_btn);
            create_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Joined as "yyyy-MM-dd HH:mm", the same pattern sdf_full_date and
                    // setCustomResourceForDates parse.
                    String deadline = selected_date + " " + selected_time;

                    // Three cases save a task: both fields filled; only a description, in which
                    // case it is copied into the title; only a title, with an empty description.
                    // Both empty shows a toast and returns with the dialog still open and nothing
                    // refreshed.
                    if (title.getText().toString().compareTo("") != 0 && desc.getText().toString().compareTo("") != 0) {
                        db.InsertTask(new Tasks(0, title.getText().toString(), desc.getText().toString()
                                , null, deadline, 0, selected_spinner_category_id,0));
                    }
                    else if(title.getText().toString().compareTo("") == 0 && desc.getText().toString().compareTo("") != 0){
                        title.setText(desc.getText().toString());
                        db.InsertTask(new Tasks(0, title.getText().toString(), desc.getText().toString()
                                , null, deadline, 0, selected_spinner_category_id,0));
                    }
                    else if(desc.getText().toString().compareTo("") == 0 && title.getText().toString().compareTo("") != 0){

                        db.InsertTask(new Tasks(0, title.getText().toString(), desc.getText().toString()
                                , null, deadline, 0, selected_spinner_category_id,0));
                    }
                    else{
                        Toast.makeText(MainActivity.this, getString(R.string.task_edit_empty_fields), Toast.LENGTH_LONG).show();
                        return;
                    }



                    // Reloading from the database shows the new task, but it also replaces any
                    // search-filtered lists with the full category lists.
                    refreshView(true);
                    dialog.dismiss();
                }
            });

            Button cancel_btn = (Button) dialog.findViewById(R.id.custom_event_cancel_btn);
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    };

    /**
     * A tap on an open-task row toggles its description line between hidden and shown and flips
     * the arrow icon to match; the text comes from the current adapter at the tapped position.
     */
    AdapterView.OnItemClickListener task_item = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

            TextView desc = (TextView) view.findViewById(R.id.custom_task_description_txt);
            ImageView arrow = (ImageView) view.findViewById(R.id.custom_task_arrow);
            desc.setTypeface(tfRegular);
            if (desc.getVisibility() == View.GONE) {
                desc.setText(mTaskListAdapter.getItem(position).getTaskDescription());
                desc.setVisibility(View.VISIBLE);
                arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_up_black_18dp));

            }
            else {

                desc.setVisibility(View.GONE);
                arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_18dp));
            }

        }
    };




    /**
     * Same toggle as task_item, reading the description from the done-task adapter.
     */
    AdapterView.OnItemClickListener task_item_done = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

            TextView desc = (TextView) view.findViewById(R.id.custom_task_description_txt);
            ImageView arrow = (ImageView) view.findViewById(R.id.custom_task_arrow);
            desc.setTypeface(tfRegular);
            if (desc.getVisibility() == View.GONE) {
                desc.setText(mTaskDoneListAdapter.getItem(position).getTaskDescription());
                desc.setVisibility(View.VISIBLE);
                arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_up_black_18dp));

            }
            else {

                desc.setVisibility(View.GONE);
                arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_18dp));
            }

        }
    };

    /**
     * A long press opens LookupActivity with the task under the "task" extra; tasks_list backs
     * mTaskListAdapter, so the position picks the pressed row's task. putExtra accepts a Tasks, so
     * Tasks is Serializable or Parcelable.
     */
    AdapterView.OnItemLongClickListener task_item_long = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Intent mIntent = new Intent(MainActivity.this, LookupActivity.class);
            Tasks mtask = tasks_list.get(position);
            mIntent.putExtra("task", mtask);
            startActivity(mIntent);
            return true;
        }
    };

    /**
     * Same as task_item_long for the done list, read from tasks_done_list.
     */
    AdapterView.OnItemLongClickListener task_item_done_long = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Intent mIntent = new Intent(MainActivity.this, LookupActivity.class);
            Tasks mtask = tasks_done_list.get(position);
            mIntent.putExtra("task", mtask);
            startActivity(mIntent);
            return true;
        }
    };

    /**
     * Stores the chosen spinner category's id for the create button; if nothing is selected the
     * previous id stays.
     */
    AdapterView.OnItemSelectedListener category_item = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selected_spinner_category_id = category_adapter.getItem(position).getId();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    


    /**
     * Order matters: the database and fab must exist before the final refreshView, which reads db
     * and calls fab.attachToListView, and the calendar listener must exist before the calendar
     * menu item hands it to a fragment.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tfRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        tools = new Tools();
        db = new DBUtils(this);
        // These first loads are replaced by refreshView(true) at the end of onCreate.
        tasks_list = db.getAllTasks(0);
        tasks_done_list = db.getAllTasks(1);
        all_tasks = db.getAllTasks(-1);
        state = savedInstanceState;
        
        sdf_full_date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    	fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(fabClicked);




        categories_list = db.getCategories(null);

        listAdapter = new CategoryListAdapter(this, 0, categories_list);

        // Both titles start as the activity title, until a drawer pick changes mTitle.
        mTitle = mDrawerTitle = getTitle();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerList.setOnItemClickListener(categoryItemListener);
        mDrawerList.setAdapter(listAdapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);



        // Zero is passed for both accessibility description strings.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                0,
                0) {
            // invalidateOptionsMenu makes onPrepareOptionsMenu run again, so the search item
            // reappears when the drawer closes and hides when it opens.
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_action_view_headline);

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Setup listener
        listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {

                SimpleDateFormat sdf_date = new SimpleDateFormat("MMMM dd",Locale.getDefault());
                // The date is formatted as "yyyy-MM-dd", the date part of a stored deadline, for
                // getTasksByDate.
                SimpleDateFormat sdf_date_to_search= new SimpleDateFormat("yyyy-MM-dd",Locale.US);

                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.lookup_day_list);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


                final TextView dateTxt = (TextView) dialog.findViewById(R.id.lookup_day_date);
                // The header shows the month name and day in the device locale, followed by " d.".
                dateTxt.setText(sdf_date.format(date)+" d.");


                ListView eventsList = (ListView) dialog.findViewById(R.id.lookup_day_lv);
                // The static eventsAdapter is replaced on each date tap; the item listener below
                // reads the task from it by row.
                eventsAdapter = new EventsDayAdapter(MainActivity.this, 0, db.getTasksByDate(sdf_date_to_search.format(date)));
                eventsList.setAdapter(eventsAdapter);
                
                TextView empty_txt = (TextView) dialog.findViewById(R.id.lookup_day_empty);
                // The empty-day label is only ever made visible here, never hidden again.
                if(eventsAdapter.getCount() == 0){
                	empty_txt.setVisibility(View.VISIBLE);
                }
                
                eventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Tasks task = eventsAdapter.getItem(i);
                        Intent mLookup = new Intent(MainActivity.this,LookupActivity.class);
                        mLookup.putExtra("task", task);
                        startActivity(mLookup);
                    }
                });


                dialog.show();
            }

            @Override
            public void onChangeMonth(int month, int year) {

            }

            @Override
            public void onLongClickDate(Date date, View view) {

            }

            @Override
            public void onCaldroidViewCreated() {

            }

        };

        refreshView(true);

    }

    /** Keeps the calendar dialog's month and settings for the restore after a rotation. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when the calendar was opened in this instance; the key must match the one
        // read in onOptionsItemSelected.
        if (dialogCaldroidFragment != null) {
            dialogCaldroidFragment.saveStatesToKey(outState, "DIALOG_CALDROID_SAVED_STATE");
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides search while the drawer is open; called again through invalidateOptionsMenu in the
        // drawer callbacks.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        menu.findItem(R.id.action_search).setVisible(!drawerOpen);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);




        // The search view is tied to this activity's searchable configuration and shown expanded
        // rather than as an icon.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        // Both callbacks query the database with the text, the status and the current category,
        // then call refreshView(false) so the filtered lists are shown instead of reloaded.
        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                tasks_list = db.getFilteredTasks(newText, 0, category_selected);
                tasks_done_list = db.getFilteredTasks(newText, 1, category_selected);
                refreshView(false);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                tasks_list = db.getFilteredTasks(query, 0, category_selected);
                tasks_done_list = db.getFilteredTasks(query, 1, category_selected);
                refreshView(false);
                return true;
            }
        };


        searchView.setOnQueryTextListener(textChangeListener);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle your other action bar items...

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        else if(id == R.id.action_calendar){

            // A new fragment is built every time the calendar is opened, and it gets the listener
            // that opens the day dialog.
            dialogCaldroidFragment = new CaldroidFragment();
            dialogCaldroidFragment.setCaldroidListener(listener);

            // If activity is recovered from rotation
            if (state != null && state.containsKey("DIALOG_CALDROID_SAVED_STATE")) {
                // Restores from the onCreate bundle; state is never cleared, so every opening in a
                // recreated activity takes this branch while the key is present.
                dialogCaldroidFragment.restoreDialogStatesFromKey(getSupportFragmentManager(),
                        state, "DIALOG_CALDROID_SAVED_STATE", "CALDROID_DIALOG_FRAGMENT");
                Bundle savedState =
                        dialogCaldroidFragment.getArguments();
                if(savedState == null) {
                    // Setup default values
                    Bundle bundle = new Bundle();
                    dialogCaldroidFragment.setArguments(bundle);
                }
            } else {
                Bundle bundle = new Bundle();
                Calendar cal = Calendar.getInstance();
                // Calendar.MONTH is zero-based while Caldroid takes 1 to 12, so January (0) is
                // passed as 1.
                bundle.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
                bundle.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
                bundle.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
                bundle.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
                bundle.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
                dialogCaldroidFragment.setArguments(bundle);
            }
            // Marks the days that have tasks before the dialog is shown.
            setCustomResourceForDates();
            dialogCaldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");


        }
        else if (id == R.id.action_search) {

            // Both callbacks return true, so the search item can always expand and collapse.
            MenuItemCompat.setOnActionExpandListener(item,
                    new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {

                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {

                            return true;
                        }
                    });



        }

        // Every branch except the drawer toggle's ends here and is passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads every task, parses each deadline as "yyyy-MM-dd HH:mm" and gives that date a blue
     * background; a parse failure only prints the stack trace.
     */
    private void setCustomResourceForDates() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.US);
        Date date = null;

        if (dialogCaldroidFragment != null) {

            // Reloaded here so tasks created since onCreate are marked too.
            all_tasks = db.getAllTasks(-1);
             Tasks task;
            for(int i = 0; i < all_tasks.size(); i++){
                task = all_tasks.get(i);
                try {
                    date = format.parse(task.getTaskDeadline());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                dialogCaldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.caldroid_holo_blue_light),
                        date);
            }



        }
    }


    /**
     * With listUpdate true both lists are reloaded from the database for the current category;
     * with false the lists already in the fields are shown, which is how search results survive.
     * Either way, new adapters and listeners are set on both ListViews.
     */
    private void refreshView(boolean listUpdate){

        if(listUpdate){
            if(category_selected == 1) {
                tasks_list = db.getAllTasks(0);
                tasks_done_list = db.getAllTasks(1);
            }
            else{
                tasks_list = db.getTasksByCategory(category_selected, 0);
                tasks_done_list = db.getTasksByCategory(category_selected, 1);
            }
        }

        mTaskListAdapter = new TaskListAdapter(this, 0, tasks_list);
        mTaskDoneListAdapter = new TaskListAdapter(this, 0, tasks_done_list);

        ListView mTaskListView = (ListView) findViewById(R.id.list_tasks);

        mTaskListView.setAdapter(mTaskListAdapter);
        mTaskListView.setOnItemClickListener(task_item);
        mTaskListView.setOnItemLongClickListener(task_item_long);
        mTaskListView.setTextFilterEnabled(true);

        ListView mTaskDoneListView = (ListView) findViewById(R.id.list_done_tasks);

        mTaskDoneListView.setAdapter(mTaskDoneListAdapter);
        mTaskDoneListView.setOnItemClickListener(task_item_done);
        mTaskDoneListView.setOnItemLongClickListener(task_item_done_long);

        // Ties the floating button's show and hide to scrolling of the done list.
        fab.attachToListView(mTaskDoneListView);


        // Height 0 lets the weight set the open list's height: weight 9 when no done tasks exist
        // and their list and header are hidden, weight 5 when both lists are shown.
        LinearLayout.LayoutParams loparams = (LinearLayout.LayoutParams) mTaskListView.getLayoutParams();

        if (mTaskDoneListAdapter.getCount() == 0) {

            mTaskDoneListView.setVisibility(View.GONE);
            findViewById(R.id.custom_task_done_txt).setVisibility(View.GONE);

            loparams.height = 0;
            loparams.weight = 9;
            mTaskListView.setLayoutParams(loparams);

        } else {
            loparams.weight = 5;
            loparams.height = 0;
            mTaskListView.setLayoutParams(loparams);
            mTaskDoneListView.setVisibility(View.VISIBLE);
            findViewById(R.id.custom_task_done_txt).setVisibility(View.VISIBLE);

        }

        mTaskListAdapter.notifyDataSetChanged();
        mTaskDoneListAdapter.notifyDataSetChanged();

    }

    /**
     * Builds one row per task: title, deadline text, a done checkbox, and a progress bar showing
     * how much of the span from the task's date to its deadline has passed. The time fields are
     * shared by all rows and overwritten on each getView call.
     */
    class TaskListAdapter extends ArrayAdapter<Tasks> {
        private final LayoutInflater inflater;
        private long time_total,time_left, time_passed;

        public TaskListAdapter(Context context, int resource, List<Tasks> objects) {
            super(context, resource, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Tasks item = getItem(position);
            final View itemView;

            if (convertView == null) {
                itemView = inflater.inflate(R.layout.custom_task_row, parent, false);
            } else {
                itemView = convertView;
            }

            // A new holder is made and every view looked up on each call; the setTag and getTag
            // pair returns that same holder.
            TaskViewHolder viewHolder = new TaskViewHolder();

            viewHolder.name = (TextView) itemView.findViewById(R.id.custom_task_name_txt);
            viewHolder.name.setTypeface(tfRegular);
            viewHolder.date = (TextView) itemView.findViewById(R.id.custom_task_date_txt);
            viewHolder.date.setTypeface(tfRegular);
            viewHolder.doneCheckBox = (CheckBox)itemView.findViewById(R.id.custom_task_done_btn);


            // Toggles the task's status between 0 and 1 in the database; the refresh runs 500 ms
            // later on the main thread and rebuilds both lists, moving the task to the other list.
            viewHolder.doneCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(item.getTaskStatus() == 0){
                        db.updateStatus(item.getTaskId(), 1);
                    }
                    else{
                        db.updateStatus(item.getTaskId(), 0);
                    }
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(true);
                        }
                    }, 500);

                }
            });

            viewHolder.progress = (ProgressBarDeterminate)itemView.findViewById(R.id.custom_task_progress);

            // The bar's maximum is the task's whole span and its progress is the part already
            // used; for example, a total of 100 with 30 left gives progress 70. Both values are
            // cast to int.
            time_total = tools.DateDiff(item.getTaskDate(),item.getTaskDeadline());
            viewHolder.progress.setMax((int) time_total);

            time_left = tools.DateDiff(DateTime.now(TimeZone.getDefault()).toString(),item.getTaskDeadline());
            time_passed = time_total - time_left;
            viewHolder.progress.setProgress((int) time_passed);


            // Black is reset first because recycled rows may still carry red or orange.
            viewHolder.date.setTextColor(getResources().getColor(R.color.black));

            // Open tasks turn red once no time is left and orange while 10800 or less remains;
            // done tasks stay black.
            if(time_left <= 0 && item.getTaskStatus() == 0){
                viewHolder.date.setTextColor(getResources().getColor(R.color.red));
            }
            else if(time_left <= 10800 && item.getTaskStatus() == 0){
                viewHolder.date.setTextColor(getResources().getColor(R.color.orange));
            }

            // Category 6 gets its own colour, overriding red or orange.
            if(item.getCategoryID() == 6){
                viewHolder.date.setTextColor(getResources().getColor(R.color.flat_btn));
            }


            // A done task shows a checked box, struck-through title and a full bar (1 of 1),
            // replacing the time-based values set above.
            if (item.getTaskStatus() == 0){
                viewHolder.doneCheckBox.setChecked(false);


            }
            else{
                viewHolder.doneCheckBox.setChecked(true);
                viewHolder.name.setPaintFlags(viewHolder.name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.progress.setMax(1);
                viewHolder.progress.setProgress(1);
            }

            itemView.setTag(viewHolder);

            viewHolder = (TaskViewHolder) itemView.getTag();

            viewHolder.name.setText(item.getTaskTitle());
            viewHolder.date.setText(item.getTaskDeadline());


            return itemView;
        }
    }



    final class TaskViewHolder {
        private TextView name;
        private TextView date;
        private CheckBox doneCheckBox;
        private ProgressBarDeterminate progress;
    }

	/**
	 * Rows of the day dialog: the deadline's time of day, the title, and an icon shown only for
	 * done tasks.
	 */
	class EventsDayAdapter extends ArrayAdapter<Tasks> {
		private final LayoutInflater inflater;

		public EventsDayAdapter(Context context, int resource, List<Tasks> objects) {
			super(context, resource, objects);
            inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Tasks item = getItem(position);			
			final View itemView;
			
			if (convertView == null) {
                itemView = inflater.inflate(R.layout.custom_events_day_row, parent, false);
            } else {
                itemView = convertView;
            }
			
			EventViewHolder viewHolder = new EventViewHolder();

			viewHolder.time = (TextView) itemView.findViewById(R.id.events_day_time);
            viewHolder.title = (TextView) itemView.findViewById(R.id.events_day_title);
            viewHolder.title.setTypeface(tfRegular);
            viewHolder.icon = (ImageView) itemView.findViewById(R.id.events_day_icon);
            
                        
            itemView.setTag(viewHolder);
            
            viewHolder = (EventViewHolder) itemView.getTag();
            
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Date date = null;
            
            // A deadline ending in "14:30" is parsed with sdf_full_date and reformatted to "14:30"
            // below; on a parse failure date stays null.
            try {
				date =  sdf_full_date.parse(item.getTaskDeadline());
			} catch (ParseException e) {
				e.printStackTrace();
			}
            
            if(item.getTaskStatus() == 1){
            	viewHolder.icon.setVisibility(View.VISIBLE);
            }
            else{
            	viewHolder.icon.setVisibility(View.GONE);
            }
            
            viewHolder.time.setText(sdf.format(date));
            viewHolder.title.setText(item.getTaskTitle());
            
			
			return itemView;
		}
        
        
    }

	final class EventViewHolder {
		private  TextView time;
        private  TextView title;
        private ImageView icon;

    }

    /**
     * Drawer rows: each category's name beside an icon picked by resource name.
     */
    class CategoryListAdapter extends ArrayAdapter<Categories> {
        private final LayoutInflater inflater;

        public CategoryListAdapter(Context context, int resource, List<Categories> objects) {
            super(context, resource, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Categories item = getItem(position);
            final View itemView;

            if (convertView == null) {
                itemView = inflater.inflate(R.layout.custom_list_item, parent, false);
            } else {
                itemView = convertView;
            }

            CategoryViewHolder viewHolder = new CategoryViewHolder();
            viewHolder.label = (TextView) itemView.findViewById(R.id.list_item_text);
            viewHolder.label.setTypeface(tfRegular);
            viewHolder.icon = (ImageView) itemView.findViewById(R.id.list_item_icon);

            itemView.setTag(viewHolder);

            viewHolder = (CategoryViewHolder) itemView.getTag();

            viewHolder.label.setText(item.getName());
            // The icon is looked up by name, so icon id 3 resolves to the drawable "category3";
            // when no such drawable exists getIdentifier returns 0.
            int id = getResources().getIdentifier("category" + item.getIconId(), "drawable", getPackageName());

            viewHolder.icon.setImageResource(id);

            return itemView;
        }
    }

    final class CategoryViewHolder {

        private TextView label;
        private ImageView icon;
    }
    
}
