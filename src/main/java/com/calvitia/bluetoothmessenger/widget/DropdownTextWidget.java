/*
 * LinearLayout that inflates a layout holding one TextView, showing either the label from the XML
 * attribute or text set later through setText.
 */
package com.calvitia.bluetoothmessenger.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvitia.bluetoothmessenger.R;

public class DropdownTextWidget extends LinearLayout {
    private String label;

    private TextView dropdownText;

    public DropdownTextWidget(Context context) {
        super(context);
        initView();
    }

    public DropdownTextWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read first so that label is set when initView applies it; the
        // one-argument constructor has no attributes, so the layout's own text stays.
        readAttributes(attrs);
        initView();
    }

    public DropdownTextWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.widget_dropdown_text, this);
        dropdownText = (TextView) findViewById(R.id.dropdown_text);

        if(label != null) {
            dropdownText.setText(label);
        }
    }


    private void readAttributes(AttributeSet attributeSet) {
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attributeSet,
                R.styleable.DropdownTextWidget);

        // Index 0 is the first attribute of the DropdownTextWidget styleable; getString returns
        // null when it is absent, and the array is recycled once read.
        label = styledAttributes.getString(0);
        styledAttributes.recycle();
    }

    public void setText(String text) {
        this.dropdownText.setText(text);
    }
}
