/*
 * Collects the start date, start time and wait time for one non-recurring trip, as a page of the
 * AddTripActivity pager. The date and time fields ignore typing: clicks open a calendar picker
 * that starts at today and a radial time picker, and their callbacks keep the choices as strings
 * in startDate and startHour. The wait time comes from a single-choice dialog built from
 * R.array.wait_time. When EventBus delivers a NotifyPageChange for this page's position, validated
 * checks the fields and writes the trip options into AppController. Only when that succeeds does
 * it post ChangePageEvent.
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
import android.widget.EditText;
import android.widget.LinearLayout;

import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.brivebex.AddTripActivity;
import com.brivebex.AppController;
import com.brivebex.R;
import com.brivebex.event.ChangePageEvent;
import com.brivebex.event.NotifyPageChange;
import com.brivebex.util.DateUtils;
import com.brivebex.util.Util;

import java.util.Calendar;
import java.util.Date;

public class ChooseSingleTimeFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, CalendarDatePickerDialogFragment.OnDateSetListener, RadialTimePickerDialogFragment.OnTimeSetListener {

    private Context mContext;
    private View mFragmentView;

    EditText mDateEditText;

    EditText mHourEditText;

    LinearLayout mShowDropdown;

    AutoCompleteTextView mWaitTime;

    /**
     * Dialog labels: for each R.array.wait_time entry, the text after its first "|", built in
     * onCreateView.
     */
    private CharSequence[] mWaitTimeList;
    private String startDate = null;
    private String startHour = null;
    /**
     * Index of the row checked when the wait dialog opens; only the dialog's click handler changes
     * it, together with selectedTime.
     */
    private int selected = 2;

    private final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";
    private final String FRAG_TAG_HOUR_PICKER = "fragment_hour_picker_name";

    private AppController app;
    private int POSITION_IN_PAGER;
    /**
     * Wait value that is shown in mWaitTime with a fixed unit suffix and sent as
     * trip[deflaction_time]; it stays "15" until the user picks a row.
     */
    private String selectedTime = "15";

    private AddTripActivity activity;

    /**
     * Puts the position into the arguments as well as the field, so onAttach can restore
     * POSITION_IN_PAGER when the system rebuilds the page through the no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public ChooseSingleTimeFragment(int position, AddTripActivity activity) {
        super();
        POSITION_IN_PAGER = position;
        this.activity = activity;
        Bundle args = new Bundle();
        args.putInt("position", position);
        setArguments(args);
    }

    /**
     * Used by the system to recreate the page; onAttach then sets POSITION_IN_PAGER and activity
     * from the arguments and the context.
     */
    public ChooseSingleTimeFragment() {
        super();
    }

    /**
     * Opens a single-choice list over mWaitTimeList with row selected checked; a tap updates the
     * value, the label and the checked index, then closes the dialog.
     */
    private void showTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getResources().getString(R.string.select_wait));
        builder.setSingleChoiceItems(mWaitTimeList, selected, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int position) {
                // selectedTime takes whatever Util.getKeyFromStringArray returns for the tapped
                // label; that value is both displayed and later sent to the server.
                selectedTime = Util.getKeyFromStringArray(mContext, R.array.wait_time, mWaitTimeList[position].toString());
                mWaitTime.setText(selectedTime + " րոպե");
                selected = position;
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Checks that a start date and time are set and not in the past,
     * then stores the trip options.
     *
     * @return true if the input is valid
     */
    private boolean validated() {
        boolean valid = false;
        // Checks run in a fixed order (date, then hour, then not in the past), and only the first
        // failure is marked on its field and passed to activity.showErrorMessage.
        if (startDate == null) {
            mDateEditText.setError(getResources().getString(R.string.select_start_date));
            activity.showErrorMessage(getResources().getString(R.string.select_start_date));
        } else {
            mDateEditText.setError(null);
            if (startHour == null) {
                mHourEditText.setError(getResources().getString(R.string.select_start_time));
                activity.showErrorMessage(getResources().getString(R.string.select_start_time));
            } else if(DateUtils.before(startDate + " " + startHour)){
                mHourEditText.setError(getResources().getString(R.string.select_start_time_old));
                activity.showErrorMessage(getResources().getString(R.string.select_start_time_old));
            } else {
                mHourEditText.setError(null);
                // The trip options go into the shared AppController only on this branch, after
                // every check has passed.
                app.addOption("trip[start_time]", startDate + " " + startHour);
                app.addOption("trip[deflaction_time]", selectedTime);
                app.addOption("trip[recurring]", "0");

                valid = true;
            }
        }
        return valid;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration here and in onDetach bounds the time during which onEvent receives
        // NotifyPageChange.
        de.greenrobot.event.EventBus.getDefault().register(this);
        this.mContext = context;
        // The cast requires the host to be an AddTripActivity, and it replaces any activity given
        // to the constructor. The position is read from the arguments so a recreated page still
        // knows its slot.
        activity = (AddTripActivity) context;
        POSITION_IN_PAGER = getArguments().getInt("position");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dateEditText:
                // The picker range starts at today with no upper bound, so earlier days cannot be
                // picked. Calendar.MONTH is zero-based, which matches the month that onDateSet
                // receives.
                MonthAdapter.CalendarDay currentMonth = new MonthAdapter.CalendarDay();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                currentMonth.setDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(ChooseSingleTimeFragment.this).setFirstDayOfWeek(Calendar.SUNDAY)
                        .setThemeCustom(R.style.MyCustomBetterPickersRadialTimePickerDialog)
                        .setDateRange(currentMonth, null)
                        .show(getChildFragmentManager(), FRAG_TAG_DATE_PICKER);
                break;

            case R.id.hourEditText:
                // The time picker opens at 10:10 each time, not at the time chosen before.
                new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(ChooseSingleTimeFragment.this)
                        .setStartTime(10, 10)
                        .setDoneText("Ok")
                        .show(getChildFragmentManager(), FRAG_TAG_HOUR_PICKER);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_choose_single, container, false);
        // Binding fills mDateEditText, mHourEditText, mShowDropdown and mWaitTime, so it must come
        // before any use of them below.
        butterknife.ButterKnife.bind(this, mFragmentView);
        app = (AppController) getActivity().getApplication();

        // Each entry keeps the text after its first "|": for example, "a|b" gives "b". An entry
        // with no "|" stays whole, because indexOf returns -1 and the substring then starts at 0.
        String list[] = getResources().getStringArray(R.array.wait_time);
        mWaitTimeList = new CharSequence[list.length];
        for (int i = 0; i < list.length; i++) {
            String find = "|";
            mWaitTimeList[i] = list[i].substring(list[i].indexOf(find)+1, list[i].length());
        }

        mWaitTime.setText(selectedTime + " րոպե");
        mWaitTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showTimeDialog();
            }
        });

        mDateEditText.setOnClickListener(this);
        mHourEditText.setOnClickListener(this);
        // With no key listener the fields cannot be typed into, so their values come only from the
        // pickers opened by onClick.
        mDateEditText.setKeyListener(null);
        mHourEditText.setKeyListener(null);

        return mFragmentView;
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment datePickerDialog, int year, int month, int day) {
        // The picker's month is zero-based. For example, month 0 and day 5 show as "1/5/" plus the
        // year, and are stored in startDate as "5.1." plus the year.
        month = month + 1;
        mDateEditText.setText(month + "/" + day + "/" + year);
        startDate = day + "." + month + "." + year;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this for every NotifyPageChange. Only the event for this page runs
     * validation, and the page change is posted only when validation passes.
     */
    public void onEvent(NotifyPageChange event) {
        if (POSITION_IN_PAGER == event.getPage()) {
            if (validated()) {
                de.greenrobot.event.EventBus.getDefault().post(new ChangePageEvent(POSITION_IN_PAGER));
            }
        }
    }

    /**
     * Opens the same date or time picker as onClick, for whichever field received the focus
     * change.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.dateEditText:
                MonthAdapter.CalendarDay currentMonth = new MonthAdapter.CalendarDay();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                currentMonth.setDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(ChooseSingleTimeFragment.this).setFirstDayOfWeek(Calendar.SUNDAY)
                        .setThemeCustom(R.style.MyCustomBetterPickersRadialTimePickerDialog)
                        .setDateRange(currentMonth, null)
                        .show(getChildFragmentManager(), FRAG_TAG_DATE_PICKER);
                break;

            case R.id.hourEditText:
                new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(ChooseSingleTimeFragment.this)
                        .setStartTime(10, 10)
                        .setDoneText("Ok")
                        .show(getChildFragmentManager(), FRAG_TAG_HOUR_PICKER);
                break;
        }
    }

    @Override
    public void onTimeSet(RadialTimePickerDialogFragment radialTimePickerDialog, int hour, int minute) {
        // Hour and minute are not zero-padded: 9 and 5 give "9:5", which is both displayed and
        // kept for validated.
        mHourEditText.setText(hour + ":" + minute);
        startHour = hour + ":" + minute;
    }
}
