/*
 * Shows a search dialog for choosing a from/to date range and hands the result to a
 * SearchCallback. The range can come from four presets, from a DatePickerDialog for each side, or
 * from dd/MM/yyyy text typed into the two fields. Construction inflates and wires everything, then
 * selects the this-week preset, so the dialog opens with a range already set. Every path goes
 * through updateFromDate and updateToDate, which store the Date fields and redraw the text, label
 * colour, underline and short dd/MM caption. Picking or typing a date clears the preset state held
 * in selectedPeriod, selectedIcon and selectedLabel.
 */
package com.mq.zaldevel.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.zaldevel.util.DateUtils;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.Calendar;
import java.util.Date;

public class DateRangeSearchDialog extends Dialog {

    /**
     * onSearch gets a null period when the range was picked in the calendar or typed rather than
     * from a preset. onClosed fires on the close button and the back key, but not after a search.
     */
    public interface SearchCallback {
        void onSearch(Date fromDate, Date toDate, String period);
        void onClosed();
    }

    /**
     * Stored by bindViews so onBackPressed can reach it; the close and OK handlers use the
     * captured constructor parameter instead.
     */
    private DateRangeSearchDialog.SearchCallback callback;

    //create the view
    private EditText    fromDateEdit;
    private EditText    toDateEdit;
    private TextView    fromDateLabel;
    private TextView    toDateLabel;
    private TextView    fromCalendarText;
    private TextView    toCalendarText;
    private View        fromDateLine;
    private View        toDateLine;

    private ImageView   todayIcon;
    private ImageView   thisWeekIcon;
    private ImageView   thisMonthIcon;
    private ImageView   lastMonthIcon;

    private TextView    todayLabel;
    private TextView    thisWeekLabel;
    private TextView    thisMonthLabel;
    private TextView    lastMonthLabel;

    /**
     * The stored range; the OK button searches only when both are non-null. A null means the
     * field's last text failed to parse or nothing was set yet.
     */
    private Date    fromDate;
    private Date    toDate;
    /**
     * Last values chosen in the DatePickerDialog, with a 0-based month as Calendar uses. They stay
     * 0 until the first pick, and presets or typed text never change them.
     */
    private int     fromYear, fromMonth, fromDay;
    private int     toYear, toMonth, toDay;

    /**
     * Icon and label of the highlighted preset, null until the first preset click; clearing a
     * preset only recolours them, so they keep pointing at the last preset.
     */
    private ImageView selectedIcon = null;
    private TextView selectedLabel = null;
    /**
     * Holds the displayed text of the chosen preset label, and is null once a date is picked in
     * the calendar or typed by hand.
     */
    private String selectedPeriod;

    /**
     * Field initializers, including the three listeners, run after super(context) and before
     * bindViews, so every listener bindViews attaches or clicks is already non-null.
     */
    public DateRangeSearchDialog(Context context, DateRangeSearchDialog.SearchCallback callback) {
        super(context);
        bindViews(callback);
    }

    /**
     * The dialog is made non-cancelable, so the base Dialog.onBackPressed does not cancel it; the
     * explicit dismiss closes it and onClosed reports that.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
        if(this.callback != null) {
            this.callback.onClosed();
        }
    }

    private void bindViews(DateRangeSearchDialog.SearchCallback callback) {
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_tracuoc_search);
        // Non-cancelable, so the back key and outside taps do not close it on their own;
        // onBackPressed and the close button handle closing by hand.
        setCancelable(false);

        this.callback = callback;

        View btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(callback != null) {
                    callback.onClosed();
                }
            }
        });

        ((TextView)findViewById(R.id.header)).setText(R.string.label_search);
        ((TextView)findViewById(R.id.label_from_date)).setText(R.string.label_from_date);
        ((TextView)findViewById(R.id.label_to_date)).setText(R.string.label_to_date);
        ((TextView)findViewById(R.id.label_today)).setText(R.string.label_tracuoc_today);
        ((TextView)findViewById(R.id.label_this_week)).setText(R.string.label_tracuoc_this_week);
        ((TextView)findViewById(R.id.label_this_month)).setText(R.string.label_tracuoc_this_month);
        ((TextView)findViewById(R.id.label_last_month)).setText(R.string.label_tracuoc_last_month);


        final Resources res = getContext().getResources();

        Calendar calendar = Calendar.getInstance();
        final int year, month;
        // set default current month is frommDate

        month = calendar.get(Calendar.MONTH) + 1;
        // month was taken from Calendar.MONTH plus one because that field counts from 0: Calendar
        // gives 3 for the fourth month, so month is 4.
        year = calendar.get(Calendar.YEAR);

        // This month-based text is only the first content of the from field; the this-week click
        // below rewrites it whenever DateUtils returns a start date, because updateFromDate sets
        // the field text.
        String default_date =  res.getString(R.string.date_format_01_mm_yyyy, month, year);

        // init value textview
        fromDateEdit = (EditText)findViewById(R.id.ed_from_date);
        fromDateEdit.setText(default_date);
        fromDateEdit.setOnFocusChangeListener(focusListener);
        fromDateEdit.setOnClickListener(dateClickListener);

        toDateEdit = (EditText)findViewById(R.id.ed_to_date);
        // toDate is still null at this point, so the first updateFromDate call also fills toDate.
        toDateEdit.setText("");
        toDateEdit.setOnFocusChangeListener(focusListener);
        toDateEdit.setOnClickListener(dateClickListener);

        fromDateLabel = (TextView)findViewById(R.id.label_from_date);
        fromDateLine = findViewById(com.brirodor.R.id.line1);
        toDateLine = findViewById(R.id.line2);
        toDateLabel = (TextView)findViewById(R.id.label_to_date);

        fromCalendarText = (TextView)findViewById(R.id.txt_ic_calendar_from_date);
        // Caption beside the from calendar icon; updateFromDate later replaces it with dd/MM or
        // clears it.
        fromCalendarText.setText(res.getString(R.string.date_format_01_mm, month));
        fromCalendarText.setOnClickListener(dateClickListener);

        toCalendarText = (TextView)findViewById(R.id.txt_ic_calendar_to_date);
        toCalendarText.setOnClickListener(dateClickListener);

        todayIcon = (ImageView)findViewById(R.id.btn_select_today);
        thisWeekIcon = (ImageView)findViewById(R.id.btn_select_this_week);
        thisMonthIcon = (ImageView)findViewById(R.id.btn_select_this_month);
        lastMonthIcon = (ImageView)findViewById(R.id.btn_select_last_month);

        // Each preset has an icon and a label, and both ids fall into the same case in
        // presetClickListener.
        todayIcon.setOnClickListener(presetClickListener);
        thisWeekIcon.setOnClickListener(presetClickListener);
        thisMonthIcon.setOnClickListener(presetClickListener);
        lastMonthIcon.setOnClickListener(presetClickListener);

        todayLabel = (TextView)findViewById(R.id.label_today);
        thisWeekLabel = (TextView)findViewById(R.id.label_this_week);
        thisMonthLabel = (TextView)findViewById(R.id.label_this_month);
        lastMonthLabel = (TextView)findViewById(R.id.label_last_month);

        todayLabel.setOnClickListener(presetClickListener);
        thisWeekLabel.setOnClickListener(presetClickListener);
        thisMonthLabel.setOnClickListener(presetClickListener);
        lastMonthLabel.setOnClickListener(presetClickListener);

        // Runs the this-week preset at startup so fromDate, toDate and selectedPeriod start
        // filled.
        thisWeekLabel.performClick();

        View btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s;
                // These local strings shadow the Date fields, which is why the fields are read
                // below through DateRangeSearchDialog.this.
                String fromDate = fromDateEdit.getText().toString();
                String toDate = toDateEdit.getText().toString();

                // Text that differs from the stored date is parsed and applied, dropping the
                // preset; text that still matches keeps the preset and its period. The from side
                // goes first because updateFromDate can fill or raise toDate and rewrite the to
                // field.
                if(clearPresetIfEdited(fromDateEdit)) {
                    updateFromDate(DateUtils.parseDate(fromDate, "dd/MM/yyyy"));
                }
                if(clearPresetIfEdited(toDateEdit)) {
                    // The field is read again instead of reusing the earlier string because
                    // updateFromDate may have just rewritten it; in that case the text matches
                    // toDate and this branch is skipped. Unparseable text leaves toDate null.
                    updateToDate(DateUtils.parseDate(toDateEdit.getText().toString(), "dd/MM/yyyy"));
                }

                // both date fields must be filled in
                if(DateRangeSearchDialog.this.fromDate != null && DateRangeSearchDialog.this.toDate != null)
                {
                    // The typed text is applied above, so the callback receives the Date fields
                    // matching the displayed range.
                    callback.onSearch(DateRangeSearchDialog.this.fromDate, DateRangeSearchDialog.this.toDate, selectedPeriod);
                    // No onClosed after a search, so the caller gets exactly one of the two
                    // callbacks.
                    dismiss();
                }
                else
                {
                    // Reached when either field is empty or its text failed to parse.
                    s = getContext().getString(R.string.msg_tracuoc_search_01);
                    UiUtils.showMessage(getContext(), s);
                }
            }
        });

        // Computes a width of the screen width less the margin on each side: a 1080 px screen with
        // a 48 px margin gives lp.width 984.
        Window window = getWindow();
        if(window != null) {
            int marginSize = getContext().getResources().getDimensionPixelSize(R.dimen.dimen16dp);
            // A transparent window background so only the inflated layout draws.
            window.setBackgroundDrawableResource(com.brirodor.R.drawable.transparent);
            WindowManager manager = window.getWindowManager();
            WindowManager.LayoutParams lp = window.getAttributes();

            DisplayMetrics metrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(metrics);
            lp.width = metrics.widthPixels - marginSize * 2;
        }
    }

    /**
     * Stores fromDate and redraws the from side. A null greys the label and underline and clears
     * the caption but leaves the field's text in place; a date highlights both and writes
     * dd/MM/yyyy into the field and its first five characters, dd/MM, into the caption.
     */
    private void updateFromDate(Date date) {
        int selectedColor, unselectedColor, lineColor;
        String strDate;

        this.fromDate = date;

        selectedColor = androidx.core.content.ContextCompat.getColor(
                getContext(), com.brirodor.R.color.text_default_active_color);
        unselectedColor = androidx.core.content.ContextCompat.getColor(
                getContext(), com.brirodor.R.color.home_text_color_01);
        lineColor = androidx.core.content.ContextCompat.getColor(
                getContext(), com.brirodor.R.color.dlg_line_color_01);

        if(date == null)
        {
            fromDateLabel.setTextColor(unselectedColor);
            fromDateLine.setBackgroundColor(lineColor);

            fromCalendarText.setText("");
        }
        else
        {
            strDate = DateUtils.formatDate(date, "dd/MM/yyyy");

            fromDateLabel.setTextColor(selectedColor);
            fromDateLine.setBackgroundColor(selectedColor);

            fromCalendarText.setText(strDate.substring(0, 5));

            fromDateEdit.setText(strDate);
        }

        // An unset toDate takes the same date; only the field changes here, and the to-side views
        // keep their text and colours.
        if(this.toDate == null) {
            this.toDate = date;
        }

        // if toDate is less than fromDate
        if(this.fromDate != null && this.toDate.getTime() < this.fromDate.getTime()) {
            // Keeps the range ordered: from day 15 with to day 10 of the same month moves to up to
            // day 15 and redraws the to side. Checking fromDate first means a null date never
            // reaches getTime.
            updateToDate(this.fromDate);
        }
    }

    /**
     * Mirrors updateFromDate for the to side without comparing against fromDate; ordering comes
     * from updateFromDate and the picker's minimum date.
     */
    private void updateToDate(Date date) {
        int selectedColor, unselectedColor, lineColor;
        String strDate;

        this.toDate = date;

        selectedColor = androidx.core.content.ContextCompat.getColor(
                getContext(), com.brirodor.R.color.text_default_active_color);
        unselectedColor = androidx.core.content.ContextCompat.getColor(
                getContext(), com.brirodor.R.color.home_text_color_01);
        lineColor = androidx.core.content.ContextCompat.getColor(
                getContext(), com.brirodor.R.color.dlg_line_color_01);

        if(date == null)
        {
            toDateLabel.setTextColor(unselectedColor);
            toDateLine.setBackgroundColor(lineColor);

            toCalendarText.setText("");
        }
        else
        {
            strDate = DateUtils.formatDate(date, "dd/MM/yyyy");

            toDateLabel.setTextColor(selectedColor);
            toDateLine.setBackgroundColor(selectedColor);

            toCalendarText.setText(strDate.substring(0, 5));

            toDateEdit.setText(strDate);
        }
    }

    /**
     * Applies typed text when a field loses focus; gaining focus does nothing.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            String str;

            if(hasFocus == true)
            {
                return;
            }

            EditText editText = (EditText)v;

            // Runs before parsing, so any changed text, valid or not, drops the preset.
            clearPresetIfEdited(editText);

            str = editText.getText().toString();

            Date date = DateUtils.parseDate(str, "dd/MM/yyyy");
            // Invalid text still goes on as null, which clears the stored date and greys the side
            // while the typed text stays.
            if(date == null)
            {
                str = getContext().getString(R.string.msg_date_format_invalid);
                UiUtils.showMessage(getContext(), str);
            }

            if(editText == fromDateEdit)
            {
                updateFromDate(date);
            }
            else if(editText == toDateEdit)
            {
                updateToDate(date);
            }
        }
    };

    /**
     * Opens a DatePickerDialog for the side that owns the clicked view, starting at that side's
     * last pick. The picker is capped at today and, for the to side, starts no earlier than
     * fromDate.
     */
    private void showDatePicker(int editTextId)
    {
        String titleFormat;
        int year, month, dayOfMonth;

        if(isFromDateField(editTextId)) {
            year = fromYear;
            month = fromMonth;
            dayOfMonth = fromDay;
            titleFormat = getContext().getString(R.string.label_from_date);
        } else {
            year = toYear;
            month = toMonth;
            dayOfMonth = toDay;
            titleFormat = getContext().getString(R.string.label_to_date);
        }

        // if no date was picked yet, start from the current date
        if(year == 0) {
            // year 0 means this side was never picked; the Calendar month here is 0-based, as
            // DatePickerDialog expects.
            Calendar calendarDate = Calendar.getInstance();
            year = calendarDate.get(Calendar.YEAR);
            month = calendarDate.get(Calendar.MONTH);
            dayOfMonth = calendarDate.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog.OnDateSetListener callback = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int resultYear, int resultMonth, int dayOfMonth) {
                // The picker's month is 0-based, so one is added for the text, while the Calendar
                // below takes it unchanged.
                String resultDate = DateUtils.formatDayMonthYear(resultYear, resultMonth + 1, dayOfMonth);

                // The Calendar keeps the current time of day, so the stored Date is the picked day
                // at the current clock time.
                Calendar cal = Calendar.getInstance();

                cal.set(Calendar.YEAR, resultYear);
                cal.set(Calendar.MONTH, resultMonth);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                if(isFromDateField(editTextId)) {
                    fromDateEdit.setText(resultDate);

                    fromYear = resultYear;
                    fromMonth = resultMonth;
                    fromDay = dayOfMonth;

                    updateFromDate(cal.getTime());
                } else {
                    toDateEdit.setText(resultDate);

                    toYear = resultYear;
                    toMonth = resultMonth;
                    toDay = dayOfMonth;

                    updateToDate(cal.getTime());
                }

                // selected item is from calendar dialog
                selectedPeriod = null;
                // Clears the preset the same way clearPresetIfEdited does, so onSearch then
                // receives a null period.
                if(selectedIcon != null) {
                    selectedIcon.setImageResource(R.drawable.ic_select_n);
                }
                if(selectedLabel != null) {
                    selectedLabel.setTextColor(androidx.core.content.ContextCompat.getColor(
                            getContext(), com.brirodor.R.color.dlg_text_color_01));
                }
            }
        };

        DatePickerDialog datePicker = new DatePickerDialog(getContext(),
                callback, year, month, dayOfMonth);

        // max date is current date
        Date currentDate = new Date();
        // setMaxDate takes milliseconds; the current instant makes later days unselectable.
        datePicker.getDatePicker().setMaxDate(currentDate.getTime());

        // min date is datetime of fromDate
        if(isFromDateField(editTextId) == false && this.fromDate != null) {
            // Only the to side gets a minimum, taken from fromDate including its time of day.
            datePicker.getDatePicker().setMinDate(this.fromDate.getTime());
        }

        datePicker.show();
    }

    /**
     * True for the from field and its calendar caption; any other id counts as the to side.
     */
    private boolean isFromDateField(int editTextId) {
        return (editTextId == R.id.ed_from_date
                || editTextId == R.id.txt_ic_calendar_from_date);
    }

    /**
     * Drops the preset choice when the field's text no longer matches its stored date. Returns
     * whether the text differs.
     */
    private boolean clearPresetIfEdited(EditText editText) {
        // Compares against the Date this field should be showing; a null stored date counts as
        // edited even when the text is empty.
        Date current = (editText == fromDateEdit) ? fromDate : toDate;
        String str = editText.getText().toString();
        if(current != null && str.equals(DateUtils.formatDate(current, "dd/MM/yyyy"))) {
            return false;
        }
        // The old icon and label are only recoloured; selectedIcon and selectedLabel keep their
        // values.
        selectedPeriod = null;
        if(selectedIcon != null) {
            selectedIcon.setImageResource(R.drawable.ic_select_n);
        }
        if(selectedLabel != null) {
            selectedLabel.setTextColor(androidx.core.content.ContextCompat.getColor(
                    getContext(), com.brirodor.R.color.dlg_text_color_01));
        }
        return true;
    }

    /**
     * Shared by both fields and both calendar captions; the view id chooses the side.
     */
    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDatePicker(v.getId());
        }
    };

    /**
     * Applies one of four preset ranges, from whichever of the preset's icon or label was tapped.
     */
    private View.OnClickListener presetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unhighlights the previous preset; both references are null only on the startup
            // click.
            if(selectedIcon != null) {
                selectedIcon.setImageResource(R.drawable.ic_select_n);
            }

            if(selectedLabel != null) {
                selectedLabel.setTextColor(androidx.core.content.ContextCompat.getColor(
                        getContext(), com.brirodor.R.color.dlg_text_color_01));
            }

            switch (v.getId()) {
                case R.id.btn_select_today:
                case R.id.label_today:
                    selectedIcon = todayIcon;
                    selectedLabel = todayLabel;
                    // Each case sets fromDate before toDate: updateFromDate may fill or raise
                    // toDate from the old value, and updateToDate then sets the final end.
                    updateFromDate(new Date());
                    updateToDate(new Date());
                    // The period is the label's displayed text, the string resource set in
                    // bindViews.
                    selectedPeriod = todayLabel.getText().toString();
                    break;
                case R.id.btn_select_this_week:
                case R.id.label_this_week:
                    selectedIcon = thisWeekIcon;
                    selectedLabel = thisWeekLabel;
                    updateFromDate(DateUtils.getStartOfWeek());
                    updateToDate(new Date());
                    selectedPeriod = thisWeekLabel.getText().toString();
                    break;
                case R.id.btn_select_this_month:
                case R.id.label_this_month:
                    selectedIcon = thisMonthIcon;
                    selectedLabel = thisMonthLabel;
                    updateFromDate(DateUtils.getStartOfMonth());
                    updateToDate(new Date());
                    selectedPeriod = thisMonthLabel.getText().toString();
                    break;
                case R.id.btn_select_last_month:
                case R.id.label_last_month:
                    selectedIcon = lastMonthIcon;
                    selectedLabel = lastMonthLabel;
                    updateFromDate(DateUtils.getStartOfLastMonth());
                    // The only preset whose end is not the current moment.
                    updateToDate(DateUtils.getEndOfLastMonth());
                    selectedPeriod = lastMonthLabel.getText().toString();
                    break;
                default:
                    break;
            }

            selectedIcon.setImageResource(R.drawable.ic_select_s);
            selectedLabel.setTextColor(androidx.core.content.ContextCompat.getColor(
                    getContext(), com.brirodor.R.color.text_default_active_color));
        }
    };
}
