package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dc.bm6_ancel.R;

/**
 * A dialog with an optional title and icon, a message, and a cancel and a confirm button. Its views
 * exist from construction on, so the setters work before and after show(). Callers use two sets of
 * setter names for the same fields; each pair below ends in one method.
 */
public class ConfirmDialog extends Dialog {
    public TextView titleText;
    public ImageView iconView;
    public TextView messageText;
    public TextView cancelButton;
    public TextView confirmButton;
    public ConfirmListener listener;

    public ConfirmDialog(@NonNull Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_confirm);
        titleText = findViewById(R.id.confirm_title);
        iconView = findViewById(R.id.confirm_icon);
        messageText = findViewById(R.id.confirm_message);
        cancelButton = findViewById(R.id.confirm_cancel);
        confirmButton = findViewById(R.id.confirm_ok);
        cancelButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
        confirmButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
        titleText.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setContentText(String message) {
        setMessage(message);
    }

    /**
     * Message with an icon above it; a null icon hides the icon.
     */
    public void setContent(String message, Drawable icon) {
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        setMessage(message);
    }

    public void setMessageWithIcon(String message, Drawable icon) {
        setContent(message, icon);
    }

    public void setPositiveText(String text) {
        confirmButton.setText(text);
    }

    public void setConfirmText(String text) {
        setPositiveText(text);
    }

    public void setButtonText(String text) {
        setPositiveText(text);
    }

    public void setNegativeText(String text) {
        cancelButton.setText(text);
    }

    /**
     * Cancel button text and background drawable.
     */
    public void setCancelButton(String text, int backgroundRes) {
        setNegativeText(text);
        cancelButton.setBackgroundResource(backgroundRes);
    }

    /**
     * true leaves only the confirm button.
     */
    public void setSingleButton(boolean single) {
        cancelButton.setVisibility(single ? View.GONE : View.VISIBLE);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void setOnConfirmListener(ConfirmListener listener) {
        setListener(listener);
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
