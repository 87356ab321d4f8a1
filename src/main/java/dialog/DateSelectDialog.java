/*
 * A year and month chooser built from a 12-cell grid created in code, a year label with previous
 * and next arrows, and an optional whole-year cell. shownYear is the page on screen, while
 * selectedYear, selectedMonth and yearMode hold the choice. Paging therefore keeps the selection,
 * and render highlights it only on its own year. Every change goes through render, which recolours
 * all cells from those fields and markedMonths. markedMonths is emptied whenever the page or date
 * changes and refilled by setMonthStatus. Timestamps passed out come from startOf: local midnight
 * on the first of a month.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.model.MonthItemStatus;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Chooses one month or a whole year. The arrows page through the years; the months that have data
 * (setMonthStatus) are marked. Paging reports onDateShown, tapping a month or "whole year" reports
 * onDateSelected, and the confirm button reports the start of the chosen month or year.
 */
public class DateSelectDialog extends Dialog {
    public TextView yearText;
    public TextView wholeYearView;
    /**
     * Indexed 0..11, the same numbering as Calendar.MONTH and selectedMonth.
     */
    public final TextView[] monthViews = new TextView[12];
    public DateSelectListener listener;

    /** Year on screen. */
    public int shownYear;
    /** The selection: a year, and a month 0..11 unless yearMode. */
    public int selectedYear;
    public int selectedMonth;
    public boolean yearMode;
    /** Months of shownYear that have data. */
    public final List<Integer> markedMonths = new ArrayList<>();

    public DateSelectDialog(@NonNull Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_date_select);
        yearText = findViewById(R.id.select_year);
        wholeYearView = findViewById(R.id.select_whole_year);
        GridLayout grid = findViewById(R.id.select_months);
        // Short month names in the default locale, index 0 being January.
        String[] names = new DateFormatSymbols().getShortMonths();
        // Cell size and margin are converted from dp to px by truncation.
        int cellWidth = (int) (64 * context.getResources().getDisplayMetrics().density);
        int cellHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        int margin = (int) (3 * context.getResources().getDisplayMetrics().density);
        for (int month = 0; month < 12; month++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setText(names[month]);
            cell.setBackgroundResource(R.drawable.base_month_item);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = cellWidth;
            params.height = cellHeight;
            params.setMargins(margin, margin, margin, margin);
            // Each cell's own month index, captured for its click handler.
            final int cellMonth = month;
            cell.setOnClickListener(v -> {
                selectedYear = shownYear;
                selectedMonth = cellMonth;
                yearMode = false;
                render();
                if (listener != null) {
                    // Tapping the third cell while 2024 is shown reports startOf(2024, 2),
                    // midnight on 1 March 2024.
                    listener.onDateSelected(startOf(selectedYear, selectedMonth));
                }
            });
            grid.addView(cell, params);
            monthViews[month] = cell;
        }
        // The arrows move only the page; the current selection is kept.
        findViewById(R.id.select_prev).setOnClickListener(v -> showYear(shownYear - 1));
        findViewById(R.id.select_next).setOnClickListener(v -> showYear(shownYear + 1));
        wholeYearView.setOnClickListener(v -> {
            selectedYear = shownYear;
            yearMode = true;
            render();
            if (listener != null) {
                // Choosing the whole year reports 1 January of the shown year.
                listener.onDateSelected(startOf(selectedYear, 0));
            }
        });
        findViewById(R.id.select_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.select_ok).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                // Confirming reports 1 January in year mode, otherwise the first of the selected
                // month, together with the year-mode flag.
                listener.onDateRangeSelected(startOf(selectedYear, yearMode ? 0 : selectedMonth), yearMode);
            }
        });
        // Default: the current month selected and the whole-year choice offered.
        setDate(System.currentTimeMillis(), false, true);
    }

    /**
     * Selects the month holding millis, or its whole year when yearMode; allowYear offers the
     * "whole year" choice.
     */
    public void setDate(long millis, boolean yearMode, boolean allowYear) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        shownYear = selectedYear;
        this.yearMode = yearMode;
        wholeYearView.setVisibility(allowYear ? android.view.View.VISIBLE : android.view.View.GONE);
        // Marks belong to a single year, so any earlier ones are dropped.
        markedMonths.clear();
        render();
    }

    public void setListener(DateSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the months of the shown year that have data. Each month reads "yyyy-MM" (or "MM"
     * with its year in getYear()).
     */
    public void setMonthStatus(List<MonthItemStatus> statuses) {
        markedMonths.clear();
        if (statuses != null) {
            for (MonthItemStatus status : statuses) {
                String month = status.getMonth();
                if (month == null) {
                    continue;
                }
                String year = status.getYear();
                // "2024-03" splits into year "2024" and month "03", marking index 2. "03" alone
                // uses getYear(); a null year counts for whichever year is shown.
                int dash = month.lastIndexOf('-');
                if (dash >= 0) {
                    year = month.substring(0, dash);
                    month = month.substring(dash + 1);
                }
                try {
                    // Entries for other years are skipped, and unparsable text is skipped by the
                    // catch below.
                    if (year != null && Integer.parseInt(year.trim()) != shownYear) {
                        continue;
                    }
                    markedMonths.add(Integer.parseInt(month.trim()) - 1);
                } catch (NumberFormatException e) {
                    // not a month number
                }
            }
        }
        render();
    }

    public void showYear(int year) {
        shownYear = year;
        // The new year's marks appear only when setMonthStatus is called again.
        markedMonths.clear();
        render();
        if (listener != null) {
            listener.onDateShown(startOf(shownYear, 0));
        }
    }

    public void render() {
        yearText.setText(String.valueOf(shownYear));
        int textColor = ContextCompat.getColor(getContext(), R.color.base_text_primary);
        int markColor = ContextCompat.getColor(getContext(), R.color.base_month_marked);
        for (int month = 0; month < 12; month++) {
            // A month is highlighted only outside year mode and only on the page of its own year.
            boolean selected = !yearMode && shownYear == selectedYear && month == selectedMonth;
            TextView cell = monthViews[month];
            cell.setSelected(selected);
            // Priority order: selected shows white, then a marked month gets the mark colour, then
            // the normal text colour.
            cell.setTextColor(selected ? Color.WHITE : markedMonths.contains(month) ? markColor : textColor);
        }
        boolean yearSelected = yearMode && shownYear == selectedYear;
        wholeYearView.setSelected(yearSelected);
        wholeYearView.setTextColor(yearSelected ? Color.WHITE : textColor);
    }

    public static long startOf(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the time fields, so the result is midnight on day 1 in the default time
        // zone.
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getTimeInMillis();
    }

    public interface DateSelectListener {
        void onDateSelected(long timestamp);

        void onDateShown(long timestamp);

        void onDateRangeSelected(long timestampStart, boolean wholeYear);
    }
}
