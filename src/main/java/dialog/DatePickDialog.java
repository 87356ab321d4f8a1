/*
 * A dialog of five NumberPickers whose values readPickers copies into one shared Calendar before
 * every report. Year, month and day changes call onDateChanged, and hour and minute changes call
 * onTimeChanged. OK dismisses and then calls onDateConfirmed; cancel only dismisses. setDate fills
 * the pickers from a timestamp and chooses which columns are visible, which decides which fields
 * readPickers copies.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;

import com.dc.bm6_ancel.R;

import java.util.Calendar;

/**
 * Picks a year and month, and optionally a day and a time of day. Scrolling reports the date or
 * time through OnDateListener; the confirm button reports the chosen moment and closes the dialog.
 */
public class DatePickDialog extends Dialog {
    public NumberPicker yearPicker;
    public NumberPicker monthPicker;
    public NumberPicker dayPicker;
    public NumberPicker hourPicker;
    public NumberPicker minutePicker;
    public OnDateListener listener;
    /**
     * Rebuilt from the pickers on each read, so it always holds the moment last reported.
     */
    public final Calendar calendar = Calendar.getInstance();

    public DatePickDialog(@NonNull Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_date_pick);
        yearPicker = findViewById(R.id.pick_year);
        monthPicker = findViewById(R.id.pick_month);
        dayPicker = findViewById(R.id.pick_day);
        hourPicker = findViewById(R.id.pick_hour);
        minutePicker = findViewById(R.id.pick_minute);

        // Years are limited to 2000..2100; a timestamp outside them shows the nearest bound, since
        // NumberPicker clamps its value.
        yearPicker.setMinValue(2000);
        yearPicker.setMaxValue(2100);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // The day maximum depends on the month and is set in setDate and readPickers.
        dayPicker.setMinValue(1);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);

        NumberPicker.OnValueChangeListener dateChange = (picker, oldVal, newVal) -> {
            readPickers();
            if (listener != null) {
                listener.onDateChanged(calendar.getTimeInMillis());
            }
        };
        yearPicker.setOnValueChangedListener(dateChange);
        monthPicker.setOnValueChangedListener(dateChange);
        dayPicker.setOnValueChangedListener(dateChange);
        NumberPicker.OnValueChangeListener timeChange = (picker, oldVal, newVal) -> {
            readPickers();
            if (listener != null) {
                listener.onTimeChanged(calendar.getTimeInMillis());
            }
        };
        hourPicker.setOnValueChangedListener(timeChange);
        minutePicker.setOnValueChangedListener(timeChange);

        findViewById(R.id.pick_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.pick_ok).setOnClickListener(v -> {
            readPickers();
            dismiss();
            if (listener != null) {
                listener.onDateConfirmed(calendar.getTimeInMillis(), true);
            }
        });
        // Opens on the current moment with the day column shown and the time columns hidden.
        setDate(System.currentTimeMillis(), true, false);
    }

    /**
     * Shows the moment; showDay adds the day column, showTime the hour and minute columns. Hidden
     * columns read as the first day of the month and midnight.
     */
    public void setDate(long millis, boolean showDay, boolean showTime) {
        calendar.setTimeInMillis(millis);
        dayPicker.setVisibility(showDay ? View.VISIBLE : View.GONE);
        hourPicker.setVisibility(showTime ? View.VISIBLE : View.GONE);
        minutePicker.setVisibility(showTime ? View.VISIBLE : View.GONE);
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        // The day maximum is set before the value, so a day such as 31 is not clamped by a shorter
        // month shown earlier.
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
        // Normalises calendar to the visible columns: setDate(t, true, false) on 14:30 leaves
        // calendar at midnight of that day.
        readPickers();
    }

    public void setOnDateListener(OnDateListener listener) {
        this.listener = listener;
    }

    /**
     * Moves calendar to what the visible columns show.
     */
    public void readPickers() {
        // clear resets every field, so hidden columns read as day 1 and 00:00, and seconds and
        // milliseconds are always zero.
        calendar.clear();
        calendar.set(Calendar.YEAR, yearPicker.getValue());
        calendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
        // Month length for the chosen year and month: February 2024 gives 29, February 2023 gives
        // 28.
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Switching from 31 March to February lowers the day column's range, and min caps the day
        // read in this same pass.
        dayPicker.setMaxValue(maxDay);
        if (dayPicker.getVisibility() == View.VISIBLE) {
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(dayPicker.getValue(), maxDay));
        }
        if (hourPicker.getVisibility() == View.VISIBLE) {
            calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
            // Minutes are read only together with hours because both columns are shown or hidden
            // together.
            calendar.set(Calendar.MINUTE, minutePicker.getValue());
        }
    }

    /** The scrolling reports are optional, so a listener for the confirmed moment alone can be a lambda. */
    public interface OnDateListener {
        default void onDateChanged(long milliseconds) {
        }

        default void onTimeChanged(long milliseconds) {
        }

        /**
         * The OK button always passes positive as true.
         */
        void onDateConfirmed(long milliseconds, boolean positive);
    }
}
