package com.example.dxmarketaide.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An input row built in code: a label on the left (getHintLeftTv) and the text field (child 1).
 */
public class CustomEditView extends LinearLayout {
    private final TextView hintLeftTv;
    private final EditText editText;

    public CustomEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        hintLeftTv = new TextView(context);
        hintLeftTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // setPadding takes pixels, so the 12dp gap is converted using the current display density.
        hintLeftTv.setPadding(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics()), 0);
        addView(hintLeftTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText = new EditText(context);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editText.setSingleLine(true);
        // Width 0 with weight 1 makes the field take all the width the wrap-content label leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public TextView getHintLeftTv() {
        return hintLeftTv;
    }

    /**
     * Returns the field's current text as a new String each call, empty when nothing is typed.
     */
    public String getText() {
        return editText.getText().toString();
    }
}
