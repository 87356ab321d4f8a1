/*
 * Stand-in for MaterialEditText (com.rengwuxian.materialedittext.MaterialEditText). The served
 * 2.1.4 extends the old support library's AppCompatEditText, which is not on the class path; the
 * app uses only the text field itself, so this is the AndroidX AppCompatEditText.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaterialEditText extends AppCompatEditText {

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
