/*
 * Stand-in for Android-PickerView's options picker (com.bigkoo.pickerview.view.OptionsPickerView),
 * which is not served here. It shows a dialog at the bottom of the screen with a cancel button,
 * the title and a confirm button over a wheel (the platform NumberPicker) of the items, followed
 * by the first column's label. Confirm reports the chosen position to the listener and closes;
 * cancel only closes. Only the single-column picker the app uses is written.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Each show() builds a new view tree and dialog from the builder's current fields and the items
 * last given to setPicker, where null becomes an empty list. Each item's text is
 * String.valueOf(item).
 */
public class OptionsPickerView<T> {
    private final OptionsPickerBuilder mPickerOptions;
    private List<T> mOptions1Items = new ArrayList<>();
    private Dialog mDialog;

    public OptionsPickerView(OptionsPickerBuilder pickerOptions) {
        this.mPickerOptions = pickerOptions;
    }

    public void setPicker(List<T> optionsItems) {
        this.mOptions1Items = optionsItems == null ? new ArrayList<T>() : optionsItems;
    }

    public void show() {
        Context context = mPickerOptions.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);

        LinearLayout topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        Button btnCancel = new Button(context);
        btnCancel.setText(mPickerOptions.textContentCancel != null ? mPickerOptions.textContentCancel : context.getString(android.R.string.cancel));
        btnCancel.setTextColor(mPickerOptions.textColorCancel);
        TextView tvTitle = new TextView(context);
        tvTitle.setText(mPickerOptions.textContentTitle);
        tvTitle.setTextColor(mPickerOptions.textColorTitle);
        tvTitle.setGravity(Gravity.CENTER);
        Button btnSubmit = new Button(context);
        btnSubmit.setText(mPickerOptions.textContentConfirm != null ? mPickerOptions.textContentConfirm : context.getString(android.R.string.ok));
        btnSubmit.setTextColor(mPickerOptions.textColorConfirm);
        topBar.addView(btnCancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        topBar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        topBar.addView(btnSubmit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        NumberPicker options1 = new NumberPicker(context);
        options1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // With no items the wheel still needs one entry, so it gets a single blank one. Confirm
        // then closes without calling the listener.
        String[] texts = new String[Math.max(1, mOptions1Items.size())];
        texts[0] = "";
        for (int i = 0; i < mOptions1Items.size(); i++) {
            texts[i] = String.valueOf(mOptions1Items.get(i));
        }
        options1.setMinValue(0);
        options1.setMaxValue(texts.length - 1);
        options1.setDisplayedValues(texts);
        options1.setWrapSelectorWheel(false);
        // The builder's start position is clamped into range: 7 with 3 items selects 2, and -1
        // selects 0.
        options1.setValue(Math.max(0, Math.min(mPickerOptions.option1, texts.length - 1)));
        wheels.addView(options1);
        if (mPickerOptions.label1 != null) {
            TextView label = new TextView(context);
            label.setText(mPickerOptions.label1);
            wheels.addView(label);
        }
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        btnCancel.setOnClickListener(v -> mDialog.dismiss());
        btnSubmit.setOnClickListener(v -> {
            if (mPickerOptions.optionsSelectListener != null && !mOptions1Items.isEmpty()) {
                mPickerOptions.optionsSelectListener.onOptionsSelect(options1.getValue(), 0, 0, v);
            }
            mDialog.dismiss();
        });
        mDialog.show();
    }
}
