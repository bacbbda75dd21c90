// Stand-in for QuadFlask's colorpicker library (see ColorPickerView): told of each colour touched.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
