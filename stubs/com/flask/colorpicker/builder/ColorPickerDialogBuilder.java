// Stand-in for QuadFlask's colorpicker library (see ColorPickerView): builds an AlertDialog holding
// the swatch grid; the positive button hands the chosen colour to its ColorPickerClickListener.
// The wheel type is accepted and not used (the grid is the only look).
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {

    private final Context context;
    private final AlertDialog.Builder builder;
    private int initialColor;
    private int density = 10;
    private OnColorSelectedListener colorSelectedListener;
    private ColorPickerClickListener positiveListener;
    private CharSequence positiveText;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        initialColor = color;
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        colorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        ColorPickerView pickerView = new ColorPickerView(context, density, initialColor);
        pickerView.setOnColorSelectedListener(colorSelectedListener);
        builder.setView(pickerView);
        if (positiveListener != null) {
            builder.setPositiveButton(positiveText, (dialog, which) -> positiveListener.onClick(dialog,
                    pickerView.getSelectedColor(), new Integer[]{pickerView.getSelectedColor()}));
        }
        return builder.create();
    }
}
