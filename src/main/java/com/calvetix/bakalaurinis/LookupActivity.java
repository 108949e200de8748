/*
 * Shows one task received in the launching Intent, lets the user delete it, or edit it in a dialog
 * and save it through DBUtils. The Tasks object read in onCreate is shared by every click handler,
 * so it must be set before any button is used. In the edit dialog, the date picker, the time
 * picker and the category spinner each write into a field of this activity. The update button then
 * joins the date and time into a deadline, builds a replacement Tasks with the same id and saves
 * it. A delete, a successful update or the Up button all return to MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and finish this activity.
 */
package com.calvetix.bakalaurinis;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.calvetix.bakalaurinis.data.Categories;
import com.calvetix.bakalaurinis.data.Tasks;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class LookupActivity extends AppCompatActivity {
    private DBUtils db;
    private Tasks task;
    /**
     * Date half of the deadline being edited, as "yyyy-MM-dd". It is seeded from the task when the
     * edit dialog opens, overwritten by the date picker and read by the update button.
     */
    private String selected_date;
    /**
     * Time half of the deadline being edited, as "HH:mm", kept the same way as selected_date.
     */
    private String selected_time;
    /**
     * Category id for the update. Only the spinner's onItemSelected listener writes it, so the
     * update uses whatever item the spinner last reported.
     */
    private int selected_spinner_category_id;
    /**
     * Rebuilt from the database each time the edit dialog opens.
     */
    private ArrayAdapter<Categories> category_adapter;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lookup_event);
        db = new DBUtils(this);

        Intent i = getIntent();

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The launching Intent must carry a Tasks under "task"; if it is absent, task is null and
        // the next line throws NullPointerException.
        task = (Tasks) i.getSerializableExtra("task");

        ArrayList<Categories> cat = db.getCategories("_id="+task.getCategoryID());

        TextView mTitle = (TextView) findViewById(R.id.lookup_title);
        mTitle.setText(task.getTaskTitle());

        TextView mDesc = (TextView) findViewById(R.id.lookup_desc);
        mDesc.setText(task.getTaskDescription());

        TextView mDate = (TextView) findViewById(R.id.lookup_date);
        mDate.setText(task.getTaskDeadline());

        TextView mCreated = (TextView) findViewById(R.id.lookup_date_created);
        mCreated.setText(task.getTaskDate());

        TextView mCategory = (TextView) findViewById(R.id.lookup_category);
        mCategory.setText(cat.get(0).getName());

        TextView mState = (TextView) findViewById(R.id.lookup_state);
        // Status 1 shows "done" in teal and 0 shows "undone" in red. Any other value leaves the
        // view with its text from the layout.
        if (task.getTaskStatus() == 1) {
            mState.setText(getString(R.string.task_done));
            mState.setTextColor(getResources().getColor(R.color.material_deep_teal_500));
        } else if (task.getTaskStatus() == 0) {
            mState.setText(getString(R.string.task_undone));
            mState.setTextColor(getResources().getColor(R.color.red));
        }

        Button mDeleteBtn = (Button) findViewById(R.id.lookup_delete_btn);
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(LookupActivity.this)
                        .setTitle(getString(R.string.task_delete_title))
                        .setMessage(R.string.task_delete_desc)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The row is deleted before navigating. CLEAR_TOP drops any
                                // activities above an existing MainActivity in the back stack, and
                                // finish() removes this screen as well.
                                db.deleteTask(task.getTaskId());
                                Intent main = new Intent(LookupActivity.this, MainActivity.class);
                                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(main);
                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        Button mEditBtn = (Button) findViewById(R.id.lookup_edit_btn);
        mEditBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Reuses the create-event layout for editing. The title bar is removed and the
                // window background is made transparent, so only the layout's own drawing shows.
                final Dialog dialog = new Dialog(LookupActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.create_event);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                final TextView title = (TextView) dialog.findViewById(R.id.custom_event_title_et);
                title.setText(task.getTaskTitle());

                final TextView desc = (TextView) dialog.findViewById(R.id.custom_event_description_et);
                desc.setText(task.getTaskDescription());

                final Spinner category = (Spinner) dialog.findViewById(R.id.category_spinner);
                // The filter "_id!=1" leaves out category 1, which is the column default in the
                // Tasks schema. For a task in category 1, the loop below finds no match and the
                // spinner stays on its first item.
                category_adapter = new ArrayAdapter<Categories>(LookupActivity.this, R.layout.spinner_item, db.getCategories("_id!=1"));

                category.setAdapter(category_adapter);

                // Preselect the task's current category
                for (int i = 0; i < category_adapter.getCount(); i++)
                    if (category_adapter.getItem(i).getId() == task.getCategoryID()) {
                        category.setSelection(i);
                        break;
                    }

                category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // i is the adapter position; it is mapped back to the category's database
                        // id.
                        selected_spinner_category_id = category_adapter.getItem(i).getId();
                    }


                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                // One Calendar is shared by both pickers and supplies their starting values. It
                // starts at the current moment, not at the task's deadline, so the pickers open on
                // now until the user picks something.
                final Calendar myCalendar = Calendar.getInstance();
                // Locale.US keeps the digits ASCII. Joined with a space, the two formats give
                // "yyyy-MM-dd HH:mm", the pattern Tools.DateDiff parses.
                final SimpleDateFormat sdf_date_only = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                final SimpleDateFormat sdf_time_only = new SimpleDateFormat("HH:mm", Locale.US);

                // Assumes the stored deadline is "date time" separated by a space. Without a
                // space, index 1 throws ArrayIndexOutOfBoundsException, and a null deadline throws
                // NullPointerException.
                String taskDate = task.getTaskDeadline().split(" ")[0];
                String taskTime = task.getTaskDeadline().split(" ")[1];

                final EditText choose_date = (EditText) dialog.findViewById(R.id.custom_create_event_date_btn);
                choose_date.setText(taskDate);
                // Seeding the field means an update that never touches the date picker keeps the
                // old date.
                selected_date = taskDate;

                final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        // DatePicker reports months from 0, as Calendar.MONTH expects, so no
                        // adjustment is needed.
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        choose_date.setText(sdf_date_only.format(myCalendar.getTime()));
                        selected_date = sdf_date_only.format(myCalendar.getTime());
                    }
                };

                choose_date.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DatePickerDialog(LookupActivity.this, date, myCalendar
                                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });

                final EditText choose_time = (EditText) dialog.findViewById(R.id.custom_create_event_time_btn);
                choose_time.setText(taskTime);
                selected_time = taskTime;

                final TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Hour and minute go into the same Calendar that holds any picked date,
                        // but only the formatted time string is kept.
                        myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        myCalendar.set(Calendar.MINUTE, minute);
                        choose_time.setText(sdf_time_only.format(myCalendar.getTime()));
                        selected_time = sdf_time_only.format(myCalendar.getTime());
                    }
                };

                choose_time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // true selects a 24-hour clock, matching the "HH:mm" pattern.
                        new TimePickerDialog(LookupActivity.this, time, myCalendar
                                .get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), true).show();
                    }
                });

                Button update_btn = (Button) dialog.findViewById(R.id.custom_event_create_btn);
                // The create layout's button is relabelled and reused for saving.
                update_btn.setText(getString(R.string.task_update));

                update_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // For example, selected_date "yyyy-MM-dd" plus selected_time "HH:mm" gives
                        // "yyyy-MM-dd HH:mm".
                        String deadline = selected_date + " " + selected_time;
                        // Reusing the original id points the update at the existing row. The
                        // creation date is passed as null, priority as 0, and the status is copied
                        // from the original.
                        Tasks newTask = new Tasks(task.getTaskId(),
                                title.getText().toString(),
                                desc.getText().toString(),
                                null,
                                deadline,
                                0,
                                selected_spinner_category_id,
                                task.getTaskStatus());

                        // Four cases. With both fields filled, the task is saved as entered. With
                        // only the title empty, the description is copied into the title. With
                        // only the description empty, it is saved with an empty description. With
                        // both empty, a toast is shown.
                        if ((title.getText().toString().compareTo("") != 0)
                                && (desc.getText().toString().compareTo("") != 0))
                            db.UpdateTask(newTask);

                        else if ((title.getText().toString().compareTo("") == 0) && (desc.getText().toString().compareTo("") != 0)) {
                            newTask.setTaskTitle(desc.getText().toString());
                            db.UpdateTask(newTask);
                        } else if ((desc.getText().toString().compareTo("") == 0) && (title.getText().toString().compareTo("") != 0))
                            db.UpdateTask(newTask);
                        else {
                            Toast.makeText(LookupActivity.this, getString(R.string.task_edit_empty_fields), Toast.LENGTH_LONG).show();
                            // Returning here keeps the dialog open, so the user can fill a field
                            // and press update again.
                            return;
                        }
                        dialog.dismiss();
                        
                        Intent main = new Intent(LookupActivity.this, MainActivity.class);
                        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(main);
                        finish();
                    }
                });
                Button cancel_btn = (Button) dialog.findViewById(R.id.custom_event_cancel_btn);
                cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling discards the dialog, but the selected_* fields keep their
                        // values. The date and time are reseeded the next time the dialog opens.
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The Up button leads to MainActivity with the same back-stack clearing as delete and
        // update. Other items only reach the super call.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                Intent homeIntent = new Intent(this, MainActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
                break;
        }
        return (super.onOptionsItemSelected(menuItem));
    }


}
