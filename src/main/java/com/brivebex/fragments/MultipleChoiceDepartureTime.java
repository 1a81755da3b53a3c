/*
 * Provides one page of the add-trip pager that collects a departure time, an optional return time
 * and a wait time, then writes them into AppController's trip options. Taps on the two hour fields
 * open a radial time picker, and onTimeSet fills the matching field and string. The wait time
 * comes from a single-choice dialog. When EventBus delivers a NotifyPageChange for this page's
 * position, validated checks the inputs against every selected date, and only on success is a
 * ChangePageEvent for the same position posted.
 */
package com.brivebex.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.brivebex.AddTripActivity;
import com.brivebex.AppController;
import com.brivebex.R;
import com.brivebex.event.ChangePageEvent;
import com.brivebex.event.NotifyPageChange;
import com.brivebex.util.DateUtils;
import com.brivebex.util.Util;

public class MultipleChoiceDepartureTime extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadialTimePickerDialogFragment.OnTimeSetListener {

    /**
     * Package-private so the generated ViewBinder can assign them; they are null before
     * onCreateView binds them.
     */
    EditText mDepartureHour;
    EditText mComebackHour;
    CheckBox mComeBackCheckBox;
    RelativeLayout mComeBackHourLayout;
    AutoCompleteTextView mWaitTime;
    private Context mContext;
    private CharSequence[] mWaitTimeList;
    private final String TAG_DEPARTURE_HOUR = "fragment_departure_hour";
    private final String TAG_COMEBACK_HOUR = "fragment_comeback_hour";
    /**
     * departureHour and comebackHour stay null until a time is picked, which validated treats as
     * not chosen; selectedTime holds the key of the chosen wait time.
     */
    private String departureHour = null, comebackHour = null, selectedTime = "15";
    /**
     * selected is the index checked in the wait-time dialog; POSITION_IN_PAGER is this page's
     * index, matched against NotifyPageChange.
     */
    private int selected = 2, POSITION_IN_PAGER;
    private AppController app;
    private AddTripActivity activity;

    public MultipleChoiceDepartureTime() {
    }

    /**
     * Stores the position in the arguments as well as the field, because onAttach reads it back
     * from the arguments.
     */
    @SuppressLint("ValidFragment")
    public MultipleChoiceDepartureTime(int position, AddTripActivity activity) {
        this.POSITION_IN_PAGER = position;
        this.activity = activity;
        Bundle args = new Bundle();
        args.putInt("position", position);
        setArguments(args);
    }

    /**
     * The tag id is put in the dialog's arguments so onTimeSet can tell which field the chosen
     * time belongs to; the picker opens at 10:10.
     */
    private void launchTimePicker(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        RadialTimePickerDialogFragment time = new RadialTimePickerDialogFragment()
                .setOnTimeSetListener(this)
                .setStartTime(10, 10)
                .setDoneText("Ok");
        time.setArguments(bundle);
        time.show(getChildFragmentManager(), id);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        de.greenrobot.event.EventBus.getDefault().register(this);
        mContext = context;
        activity = (AddTripActivity) context;
        // Expects a "position" argument, as set by the two-argument constructor, and a host that
        // is an AddTripActivity, since the cast needs one.
        POSITION_IN_PAGER = getArguments().getInt("position");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mComebackHour.setEnabled(isChecked);
        // When unchecked, the return field is disabled and its layout is drawn at half opacity.
        mComeBackHourLayout.setAlpha(isChecked ? 1.0f : 0.5f);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.departureHour:
                launchTimePicker(TAG_DEPARTURE_HOUR);
                break;
            case R.id.comeBackHour:
                launchTimePicker(TAG_COMEBACK_HOUR);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_multiple_choice_departure_time, container, false);
        butterknife.ButterKnife.bind(this, view);
        app = (AppController) getActivity().getApplication();
        String[] waitTime = getResources().getStringArray(R.array.wait_time);
        mWaitTimeList = new CharSequence[waitTime.length];
        // entries are "key|label"; only the label is shown
        for (int i = 0; i < waitTime.length; i++) {
            // With no "|" in an entry, indexOf returns -1 and the whole entry is kept.
            mWaitTimeList[i] = waitTime[i].substring(waitTime[i].indexOf("|") + 1, waitTime[i].length());
        }
        // The default key "15" is shown with the same fixed suffix the dialog appends after each
        // choice.
        mWaitTime.setText(selectedTime + " րոպե");
        mWaitTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog();
            }
        });
        mDepartureHour.setOnKeyListener(null);
        mComebackHour.setOnKeyListener(null);
        mDepartureHour.setOnClickListener(this);
        mComebackHour.setOnClickListener(this);
        mComeBackCheckBox.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    public void onEvent(NotifyPageChange event) {
        // Every page receives the event; only the page whose position matches runs validation.
        if (POSITION_IN_PAGER == event.getPage()) {
            if (validated())
                de.greenrobot.event.EventBus.getDefault().post(new ChangePageEvent(POSITION_IN_PAGER));
        }
    }

    @Override
    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hour, int minute) {
        switch (dialog.getArguments().getString("id")) {
            case TAG_DEPARTURE_HOUR:
                // Minutes are not zero-padded: hour 9 and minute 5 give "9:5", and that same
                // string is what validated appends to each date.
                mDepartureHour.setText(hour + ":" + minute);
                departureHour = hour + ":" + minute;
                break;
            case TAG_COMEBACK_HOUR:
                mComebackHour.setText(hour + ":" + minute);
                comebackHour = hour + ":" + minute;
                break;
        }
    }

    private void showTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getResources().getString(R.string.select_wait));
        builder.setSingleChoiceItems(mWaitTimeList,
                selected,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The visible label is mapped back to its key in R.array.wait_time, and
                        // the key, not the label, is stored and later sent as
                        // trip[deflaction_time].
                        selectedTime = Util.getKeyFromStringArray(mContext, R.array.wait_time, mWaitTimeList[item].toString());
                        mWaitTime.setText(selectedTime + " րոպե");
                        selected = item;
                        dialog.dismiss(); // Dismiss the alert.
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns false at the first missing or past time, after marking the field and showing the
     * message through the activity. On the way through it writes trip options into AppController.
     */
    private boolean validated() {
        if (departureHour == null) {
            mDepartureHour.setError(getResources().getString(R.string.select_start_time));
            activity.showErrorMessage(getResources().getString(R.string.select_start_time));
            return false;
        } else {
            mDepartureHour.setError(null);
            if (mComeBackCheckBox.isChecked()) {
                if (comebackHour == null) {
                    mComebackHour.setError(getResources().getString(R.string.select_end_time));
                    activity.showErrorMessage(getResources().getString(R.string.select_end_time));
                    return false;
                } else mComebackHour.setError(null);
            }
            if (app.getSelectedDate() != null) {
                // Cleared first so dates from an earlier validation do not linger in the map.
                app.getSelectedDateMap().clear();
                for (int i = 0; i < app.getSelectedDate().size(); i++) {
                    String formatedDate = Util.formatMessage.format(app.getSelectedDate().get(i));
                    // Each selected date, formatted, is joined with the departure time, and any
                    // such moment that DateUtils.before reports rejects the page.
                    if (DateUtils.before(formatedDate + " " + departureHour)) {
                        mDepartureHour.setError(getResources().getString(R.string.select_start_time_old));
                        activity.showErrorMessage(getResources().getString(R.string.select_start_time_old));
                        return false;
                    }
                    // Example with two dates and the return box checked: date 0 goes to
                    // trip[start_time], map entry [0][start] becomes "nil", and option [0][end]
                    // gets date 0 plus the return time. Date 1 goes into the map under [1][start],
                    // and option [1][end] gets date 1 plus the return time.
                    if (i == 0)
                        app.addOption("trip[start_time]", formatedDate + " " + departureHour);
                    else
                        app.getSelectedDateMap().put("trip[events_attributes]["
                                + i + "][start]]", formatedDate + " " + departureHour);
                    if (mComeBackCheckBox.isChecked() && comebackHour != null) {
                        if (i == 0) app.getSelectedDateMap().put("trip[events_attributes]["
                                + i + "][start]]", "nil");
                        app.addOption("trip[events_attributes]["
                                + i + "][end]]", formatedDate + " " + comebackHour);
                    } else {
                        // Without a return trip, any end option left from an earlier pass is
                        // removed for this index.
                        app.removeOption("trip[events_attributes][" + i + "][end]]");
                    }
                }
            }
            app.addOption("trip[deflaction_time]", selectedTime);
            // Sent as "1" exactly when the return checkbox is checked.
            app.addOption("trip[recurring]", mComeBackCheckBox.isChecked() ? "1" : "0");
        }
        return true;
    }
}
