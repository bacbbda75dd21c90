/*
 * Runs the text-sticker editing screen. onCreateView copies a TextStickerData from the "text_data"
 * argument, or builds a default one, into a working copy and mirrors it into an EditText preview.
 * The listeners then write each edit to both that copy and the editor: typing, opacity seek bars,
 * font, text color and background grids, and the alignment button. The toolbar buttons switch
 * between the keyboard and three bottom panels through showPanel, which also updates the tab
 * icons. OK passes the working copy to the registered OnTextSavedListener.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import art.luxury.widgets.collage.TextStickerEditText;

import app.core.adapter.ColorListAdapter;
import app.core.adapter.FontListAdapter;
import app.core.model.text.TextStickerData;
import app.core.util.ToastHelper;

import lib.common.ui.text.style.helper.FontLoader;
import lib.common.ui.text.style.helper.TextAlignUtil;

import java.io.IOException;
import java.util.ArrayList;

import luxury.art.heart.camera.selfie.R;

public class TextLibFragment extends Fragment {

    public Activity activity;
    /**
     * Working copy being edited. It is always a new instance filled by copyFrom, so the object
     * passed in the arguments is never changed here.
     */
    public TextStickerData textData;
    public TextStickerEditText textEditor;

    public GridView colorGrid;
    public GridView bgColorGrid;
    // Alignment mode: 0 = left, 1 = center, 2 = right
    public int alignment = 0;
    /**
     * A single listener instance serves all six toolbar buttons and tells them apart by view id.
     */
    public View.OnClickListener toolbarClickListener;
    /**
     * Shared by both opacity seek bars, which are told apart by view id.
     */
    public SeekBar.OnSeekBarChangeListener seekListener;

    public ImageView keyboardButton;
    public ImageView fontButton;
    public ImageView colorButton;
    public ImageView bgColorButton;
    public ImageView alignButton;
    public ImageView okButton;
    public GridView fontGrid;
    /**
     * Asset file names under "font_text". A font grid position indexes this array directly.
     */
    public String[] fontNames;
    public View colorContainer;
    public View bgColorContainer;
    /**
     * Filled in onCreateView in panel order: keyboard, font, color, background color.
     */
    public View[] iconViews;

    /**
     * Unselected icon for the current alignment. updateTabIcons puts it back on the align button
     * after each tab change.
     */
    public int alignIconRes;
    public OnTextSavedListener textResultListener;
    /**
     * Kept so onDestroy can release the typefaces the adapter holds.
     */
    public FontListAdapter fontAdapter;

    /**
     * The listeners are built here so onCreateView can attach them. alignIconRes holds a neutral
     * icon until setAlignment first runs.
     */
    public TextLibFragment() {
        this.toolbarClickListener = new ToolbarClickListener();
        this.seekListener = new OpacitySeekListener();
        this.iconViews = new View[4];
        this.alignIconRes = R.drawable.ic_paragraph;
    }

    /**
     * Static accessor the font grid click handler uses to reach fontNames.
     */
    public static String[] getFontNames(TextLibFragment textLibFragment) {
        return textLibFragment.fontNames;
    }

    /**
     * Finds the views and attaches the listeners, then restores state from the arguments. After
     * that it fills the font and color grids and brings up the keyboard. The toolbar buttons must
     * be looked up before the argument branch, because setAlignment there sets their icons.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.fragment_canvas_texview, viewGroup, false);
        this.activity = getActivity();
        SeekBar seekbarTextColorOpacity = (SeekBar) root.findViewById(R.id.seekbar_text_color_opacity);
        seekbarTextColorOpacity.setOnSeekBarChangeListener(this.seekListener);
        SeekBar seekbarTextBackgroundColorOpacity = (SeekBar) root.findViewById(R.id.seekbar_text_background_color_opacity);
        seekbarTextBackgroundColorOpacity.setOnSeekBarChangeListener(this.seekListener);
        this.keyboardButton = (ImageView) root.findViewById(R.id.text_lib_keyboard);
        this.fontButton = (ImageView) root.findViewById(R.id.text_lib_font);
        this.colorButton = (ImageView) root.findViewById(R.id.text_lib_color);
        this.bgColorButton = (ImageView) root.findViewById(R.id.text_lib_bg_color);
        this.alignButton = (ImageView) root.findViewById(R.id.text_lib_align);
        this.okButton = (ImageView) root.findViewById(R.id.text_lib_ok);
        // Indexes 0 to 3 match the panel numbers used by showPanel and updateTabIcons.
        this.iconViews[0] = this.keyboardButton;
        this.iconViews[1] = this.fontButton;
        this.iconViews[2] = this.colorButton;
        this.iconViews[3] = this.bgColorButton;
        this.keyboardButton.setOnClickListener(this.toolbarClickListener);
        this.fontButton.setOnClickListener(this.toolbarClickListener);
        this.colorButton.setOnClickListener(this.toolbarClickListener);
        this.bgColorButton.setOnClickListener(this.toolbarClickListener);
        this.alignButton.setOnClickListener(this.toolbarClickListener);
        this.okButton.setOnClickListener(this.toolbarClickListener);
        this.textEditor = (TextStickerEditText) root.findViewById(R.id.text_lib_edittext);
        // No suggestions, filter variation (176)
        this.textEditor.setInputType(this.textEditor.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_FILTER);
        // textData is assigned only inside this branch, and every listener below reads it.
        Bundle arguments = getArguments();
        if (arguments != null) {
            TextStickerData data = (TextStickerData) arguments.getSerializable("text_data");
            if (data == null) {
                // The default font size comes from a dimension resource. The sample text is then
                // measured so it can be centered.
                TextStickerData defaultData = new TextStickerData(this.activity.getResources().getDimension(R.dimen.myFontSize));
                float screenWidth = (float) this.getResources().getDisplayMetrics().widthPixels;
                float screenHeight = (float) this.getResources().getDisplayMetrics().heightPixels;
                Rect bounds = new Rect();
                // 12 is the length of "Preview Text", so the whole string is measured.
                defaultData.paint.getTextBounds("Preview Text", 0, 12, bounds);
                // Centers the sample horizontally. Screen width 1080 and bounds width 301 give 540
                // - 150 = 390, because the halving is integer division before the cast.
                defaultData.x = screenWidth / 2.0f - ((float) (bounds.width() / 2));
                defaultData.y = screenHeight / 3.0f;
                // The new editor starts empty. Its content is stored as the "Preview Text"
                // placeholder until the user types.
                this.textEditor.setText("");
                this.textData = new TextStickerData();
                this.textData.copyFrom(defaultData);
            } else {
                this.textData = new TextStickerData();
                this.textData.copyFrom(data);
                // "Preview Text" is the placeholder the watcher stores for empty input, so it is
                // never loaded into the editor as real text.
                if (!this.textData.text.equals("Preview Text")) {
                    this.textEditor.setText(this.textData.text, TextView.BufferType.EDITABLE);
                }
                setAlignment(TextAlignUtil.getAlignment(this.textData.paint));
                this.textEditor.setTextColor(this.textData.paint.getColor());
                if (!this.textData.text.equals("Preview Text")) {
                    this.textEditor.setText(this.textData.text);
                }
                // A saved font path is applied to the data again and to the editor. The editor
                // typeface changes only if loading returns non-null.
                if (this.textData.getFontPath() != null) {
                    this.textData.setFont(this.textData.getFontPath(), this.activity);
                    Typeface typeface = FontLoader.loadTypeface(this.activity, this.textData.getFontPath());
                    if (typeface != null) {
                        this.textEditor.setTypeface(typeface);
                    }
                }
                // The opacity bars start at the stored alphas. Their listener is already attached,
                // so a changed progress writes the value back to the data.
                seekbarTextBackgroundColorOpacity.setProgress(this.textData.getBackgroundAlpha());
                seekbarTextColorOpacity.setProgress(this.textData.paint.getAlpha());
                this.textEditor.setBackgroundColor(this.textData.getBackgroundColor());
            }
        }
        this.colorContainer = root.findViewById(R.id.gridViewColorContainer);
        this.bgColorContainer = root.findViewById(R.id.gridViewBackgroundColorContainer);
        this.fontGrid = (GridView) root.findViewById(R.id.gridview_font);
        try {
            // Lists the bundled font files. If this throws, a toast is shown and fontNames keeps
            // its previous value.
            this.fontNames = this.getActivity().getAssets().list("font_text");
        } catch (IOException e) {
            e.printStackTrace();
            ToastHelper.showToast(this.getContext(), "Không load được fonts");
        }
        this.fontAdapter = new FontListAdapter(this.activity, R.layout.item_row_text_sticker, this.fontNames);
        this.fontGrid.setAdapter(this.fontAdapter);
        this.fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The same "font_text/" path is loaded for the preview and stored in textData. The
                // path is stored even when no typeface could be loaded.
                Typeface typeface = FontLoader.loadTypeface(TextLibFragment.this.activity, "font_text/" + TextLibFragment.getFontNames(TextLibFragment.this)[position]);
                if (typeface != null) {
                    TextLibFragment.this.textEditor.setTypeface(typeface);
                }
                TextLibFragment.this.textData.setFont("font_text/" + TextLibFragment.getFontNames(TextLibFragment.this)[position], TextLibFragment.this.activity);
            }
        });
        final RelativeLayout textContainer = (RelativeLayout) root.findViewById(R.id.text_lib_container);
        final RelativeLayout mainLayout = (RelativeLayout) root.findViewById(R.id.text_lib_main_layout);
        // Size the container to the height covered by the soft keyboard
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The difference between the layout height and the visible frame is taken as the
                // keyboard height. For example, 1800 - 1000 = 800 sets the container to 800
                // pixels.
                int height = mainLayout.getHeight();
                Rect rect = new Rect();
                mainLayout.getWindowVisibleDisplayFrame(rect);
                int keyboardHeight = height - (rect.bottom - rect.top);
                // Differences of 150 pixels or less are ignored. Checking the current height
                // avoids a requestLayout, and so another global layout pass, when nothing changed.
                if (keyboardHeight > 150 && textContainer.getLayoutParams().height != keyboardHeight) {
                    textContainer.getLayoutParams().height = keyboardHeight;
                    textContainer.requestLayout();
                }
            }
        });
        this.textEditor.requestFocus();
        // Keeps textData.text in step with every edit.
        this.textEditor.addTextChangedListener(new PreviewTextWatcher());
        this.textEditor.setFocusableInTouchMode(true);
        this.textEditor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A tap on the text brings back the keyboard tab.
                // Returning false lets the EditText still handle the touch for cursor and focus.
                if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                    TextLibFragment.this.showPanel(0);
                }
                return false;
            }
        });
        InputMethodManager inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(this.textEditor, 0);
        this.bgColorGrid = (GridView) root.findViewById(R.id.gridViewBackgroundColor);
        // Grid items are Integer colors, unboxed when an item is clicked.
        this.bgColorGrid.setAdapter(new ColorListAdapter(this.activity, TextStickerData.defaultBackgroundColor));
        this.bgColorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The editor takes the value read back from textData, so the preview shows exactly
                // what the data now holds.
                TextLibFragment.this.textData.setBackgroundColor(((Integer) TextLibFragment.this.bgColorGrid.getItemAtPosition(position)).intValue());
                TextLibFragment.this.textEditor.setBackgroundColor(TextLibFragment.this.textData.getBackgroundColor());
            }
        });
        this.colorGrid = (GridView) root.findViewById(R.id.gridViewColor);
        this.colorGrid.setAdapter(new ColorListAdapter(this.activity, Color.WHITE));
        this.colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The value returned by textData.setTextColor is what the editor displays.
                TextLibFragment.this.textEditor.setTextColor(TextLibFragment.this.textData.setTextColor(((Integer) TextLibFragment.this.colorGrid.getItemAtPosition(position)).intValue()));
            }
        });
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Receives the edited copy when OK is pressed. Without it, OK only hides the keyboard.
     */
    public void setTextResultListener(OnTextSavedListener onTextSavedListener) {
        this.textResultListener = onTextSavedListener;
    }

    /**
     * Forces the keyboard open only while the fragment is visible, then asks again for implicit
     * input on the editor.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (isVisible()) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            ((InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.textEditor, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Any value other than 1 or 2 falls back to left. Sets the editor gravity, the paint alignment
     * and the selected align icon. It also resets the four tab icons to their unselected state.
     */
    public void setAlignment(int align) {
        this.alignment = align;
        Paint.Align textAlign = Paint.Align.LEFT;
        int gravity = Gravity.LEFT;
        int res = R.drawable.ic_paragraph_left_sel;
        // The unselected variant is stored so updateTabIcons can restore it later.
        this.alignIconRes = R.drawable.ic_paragraph_left;
        if (this.alignment == 1) {
            textAlign = Paint.Align.CENTER;
            gravity = Gravity.CENTER;
            res = R.drawable.ic_paragraph_center_sel;
            this.alignIconRes = R.drawable.ic_paragraph_center;
        }
        if (this.alignment == 2) {
            textAlign = Paint.Align.RIGHT;
            gravity = Gravity.RIGHT;
            res = R.drawable.ic_paragraph_right_sel;
            this.alignIconRes = R.drawable.ic_paragraph_right;
        }
        this.textEditor.setGravity(gravity);
        this.textData.paint.setTextAlign(textAlign);
        this.alignButton.setImageResource(res);
        this.keyboardButton.setImageResource(R.drawable.ic_keyboard);
        this.fontButton.setImageResource(R.drawable.ic_font);
        this.colorButton.setImageResource(R.drawable.ic_color);
        this.bgColorButton.setImageResource(R.drawable.ic_text_bg_color);
    }

    /**
     * For tabs 0 to 2 the matching icon among keyboard, font and color is highlighted. Tab 3
     * leaves all of them, including background color, unselected. Any other value returns with no
     * change. Afterwards the align button is set back to alignIconRes.
     */
    public final void updateTabIcons(int tab) {
        int res = R.drawable.ic_keyboard;
        if (tab != 0) {
            if (tab != 1) {
                if (tab != 2) {
                    if (tab != 3) {
                        return;
                    }
                    this.keyboardButton.setImageResource(res);
                    res = R.drawable.ic_font;
                    this.fontButton.setImageResource(res);
                    res = R.drawable.ic_color;
                    this.colorButton.setImageResource(res);
                } else {
                    this.keyboardButton.setImageResource(res);
                    res = R.drawable.ic_font;
                    this.fontButton.setImageResource(res);
                    res = R.drawable.ic_color_sel;
                    this.colorButton.setImageResource(res);
                }
            } else {
                this.keyboardButton.setImageResource(res);
                res = R.drawable.ic_font_sel;
                this.fontButton.setImageResource(res);
                res = R.drawable.ic_color;
                this.colorButton.setImageResource(res);
            }
        } else {
            res = R.drawable.ic_keybroad_sel;
            this.keyboardButton.setImageResource(res);
            res = R.drawable.ic_font;
            this.fontButton.setImageResource(res);
            res = R.drawable.ic_color;
            this.colorButton.setImageResource(res);
        }
        // The background-color icon is set to its plain variant for every tab from 0 to 3.
        res = R.drawable.ic_text_bg_color;
        this.bgColorButton.setImageResource(res);
        res = this.alignIconRes;
        this.alignButton.setImageResource(res);
    }

    /**
     * Thin wrapper that delegates to updateTabIcons.
     */
    public void selectTab(int tab) {
        this.updateTabIcons(tab);
    }

    /**
     * Panel 0 hides all three grids so the keyboard area is clear. Panels 1 to 3 each show one
     * grid and hide the other two. Any other number changes nothing.
     */
    public void showPanel(int panel) {
        if (panel == 0) {
            this.fontGrid.setVisibility(View.GONE);
            this.colorContainer.setVisibility(View.GONE);
            this.bgColorContainer.setVisibility(View.GONE);
            this.selectTab(0);
        } else if (panel == 1) {
            this.fontGrid.setVisibility(View.VISIBLE);
            this.colorContainer.setVisibility(View.GONE);
            this.bgColorContainer.setVisibility(View.GONE);
            this.selectTab(1);
        } else if (panel == 2) {
            this.fontGrid.setVisibility(View.GONE);
            this.colorContainer.setVisibility(View.VISIBLE);
            this.bgColorContainer.setVisibility(View.GONE);
            this.selectTab(2);
        } else if (panel == 3) {
            this.fontGrid.setVisibility(View.GONE);
            this.colorContainer.setVisibility(View.GONE);
            this.bgColorContainer.setVisibility(View.VISIBLE);
            this.selectTab(3);
        }
    }

    /**
     * Clears each entry, then the list, so the adapter no longer holds the loaded Typeface
     * objects.
     */
    @Override
    public void onDestroy() {
        if (this.fontAdapter != null) {
            ArrayList<Typeface> typefaces = this.fontAdapter.typefaces;
            if (typefaces != null) {
                int size = typefaces.size();
                for (int i = 0; i < size; i++) {
                    this.fontAdapter.typefaces.set(i, null);
                }
            }
            this.fontAdapter.typefaces = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Gives the editor focus again each time the fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.textEditor.requestFocus();
    }

    /**
     * Receives the working copy when OK passes validation.
     */
    public interface OnTextSavedListener {
        void onTextSaved(TextStickerData data);
    }

    /**
     * Both bars cover 0 to 255, the range Paint alpha accepts. Progress outside that range is
     * ignored.
     */
    public class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            if (id == R.id.seekbar_text_color_opacity) {
                if (progress >= 0 && progress <= 255) {
                    // Changing the paint alpha changes the alpha of its color, so getColor hands
                    // the new opacity to the editor.
                    TextLibFragment.this.textData.paint.setAlpha(progress);
                    TextLibFragment.this.textEditor.setTextColor(TextLibFragment.this.textData.paint.getColor());
                }
            } else if (id == R.id.seekbar_text_background_color_opacity && progress >= 0 && progress <= 255) {
                TextLibFragment.this.textData.setBackgroundAlpha(progress);
                TextLibFragment.this.textEditor.setBackgroundColor(TextLibFragment.this.textData.getBackgroundColor());
            }
        }
    }

    /**
     * Dispatches on button id: align, OK, background color, color, font, keyboard.
     */
    public class ToolbarClickListener implements View.OnClickListener {


        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id != R.id.text_lib_align) {
                if (id != R.id.text_lib_ok) {
                    if (id != R.id.text_lib_bg_color) {
                        if (id != R.id.text_lib_color) {
                            if (id != R.id.text_lib_font) {
                                if (id == R.id.text_lib_keyboard) {
                                    // Returns to the keyboard panel and toggles the soft keyboard.
                                    TextLibFragment.this.showPanel(0);
                                    ((InputMethodManager) TextLibFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                }
                            } else {
                                // Hides the keyboard so the font grid is not covered.
                                ToastHelper.hideKeyboard(TextLibFragment.this.getActivity());
                                TextLibFragment.this.showPanel(1);
                            }
                        } else {
                            ((InputMethodManager) TextLibFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(TextLibFragment.this.textEditor.getWindowToken(), 0);
                            TextLibFragment.this.showPanel(2);
                        }
                    } else {
                        ((InputMethodManager) TextLibFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(TextLibFragment.this.textEditor.getWindowToken(), 0);
                        TextLibFragment.this.showPanel(3);
                    }
                } else {
                    // The watcher stores "Preview Text" for empty input. The comparison ignores
                    // case, so typing "preview text" is also treated as no text.
                    String text = TextLibFragment.this.textData.text;
                    if (text.compareToIgnoreCase("Preview Text") == 0 || text.length() == 0) {
                        if (TextLibFragment.this.activity == null) {
                            TextLibFragment.this.activity = TextLibFragment.this.getActivity();
                        }
                        // If the fragment's activity field is null, it is filled from getActivity
                        // first. Then a toast asks for text and returns without notifying the
                        // listener.
                        Toast toast = Toast.makeText(TextLibFragment.this.activity, TextLibFragment.this.getString(R.string.canvas_text_enter_text), Toast.LENGTH_LONG);
                        // Centers the toast, using half of its default offsets.
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                        return;
                    }
                    if (text.length() == 0) {
                        TextLibFragment.this.textData.text = "Preview Text";
                    } else {
                        TextLibFragment.this.textData.text = text;
                    }
                    // The listener receives the working copy itself, not a further copy.
                    if (TextLibFragment.this.textResultListener != null) {
                        TextLibFragment.this.textResultListener.onTextSaved(TextLibFragment.this.textData);
                    }
                    ((InputMethodManager) TextLibFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(TextLibFragment.this.textEditor.getWindowToken(), 0);
                }
            } else {
                // Wraps through left, center, right. From 2, the increment gives 3 and 3 % 3 is 0.
                // setAlignment then stores 0, so the field stays in the range 0 to 2.
                TextLibFragment.this.alignment++;
                TextLibFragment.this.setAlignment(TextLibFragment.this.alignment % 3);
            }
        }
    }

    /**
     * Only onTextChanged does work. The other two callbacks are empty.
     */
    public class PreviewTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String text;
            // This is true exactly when the text is non-empty. An empty editor stores the "Preview
            // Text" placeholder, which the OK check rejects.
            if (charSequence.toString().compareToIgnoreCase("") != 0) {
                text = charSequence.toString();
            } else {
                text = "Preview Text";
            }
            TextLibFragment.this.textData.text = text;
        }
    }
}
