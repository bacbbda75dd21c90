/*
 * Shows a bitmap under a CropOverlay whose crop mode is picked from a scrollable row of eleven
 * buttons, and reports the chosen crop edges or a cancel through a CropCallback. Call setBitmap
 * and setCropListener before the fragment starts, because onStart builds the overlay from
 * sourceBitmap and the clicks call the listener. onStart creates the overlay, centres it in the
 * crop container and wires every button to one shared ClickListener. Each click goes to
 * myClickHandler, which either switches the overlay mode and highlights the matching button, or
 * applies or cancels the crop.
 */
package app.crop.cut;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import lib.image.editor.crop.view.widget.CropOverlay;

import luxury.art.heart.camera.selfie.R;

public class CropFragment extends Fragment {
  /**
   * Set in onAttach to the host activity and passed to the CropOverlay constructor.
   */
  public Context context;
  public Bitmap sourceBitmap;
  public CropOverlay cropView;
  public CropFragment.CropCallback cropListener;
  public String cropTag;
  /**
   * Becomes true in onStart; no shown code sets it back to false.
   */
  public boolean viewReady = false;
  /**
   * One instance serves all fourteen buttons; myClickHandler tells them apart by view id.
   */
  public View.OnClickListener clickListener = new CropFragment.ClickListener();
  /**
   * Holds the eleven mode buttons, where index i belongs to overlay mode i. It stays null until
   * onStart fills it.
   */
  public Button[] buttons;

  public final void cancelCrop() {
    // Ignored until onStart has set viewReady, so no callback fires before cropView exists.
    if (viewReady) cropListener.onCancel();
  }

  public final void applyCrop() {
    if (viewReady) {
      // The four overlay edges are passed in left, top, right, bottom order, into parameters named
      // left, top, right and bottom.
      cropListener.onCrop(
          cropView.getLeftPos(),
          cropView.getTopPos(),
          cropView.getRightPos(),
          cropView.getBottomPos());
    }
  }

  /**
   * Unlike cancelCrop, this does not check viewReady; it calls onCancel directly.
   */
  public void resetCrop() {
    cropListener.onCancel();
  }

  @Override
  public View onCreateView(
          LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
    setHasOptionsMenu(true);
    View v = inflater.inflate(R.layout.fragment_crop, container, false);
    final HorizontalScrollView scrollView = (HorizontalScrollView) v.findViewById(R.id.horizontalScrollView);
    final LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll_fragment_crop_footer);

    // getMeasuredWidth is 0 until the footer has been measured, so the width of the first child is
    // read in a delayed runnable. For example, a 120 px first child scrolls the row 120 px to the
    // right.
    scrollView.postDelayed(new Runnable() {
      @Override
      public void run() {
        scrollView.scrollTo(layout.getChildAt(0).getMeasuredWidth(), 0);
      }
    }, 500); // 0.5 second delay

    // One second after the first scroll, this returns the row to its left edge, so the row moves
    // right briefly and then back.
    scrollView.postDelayed(new Runnable() {
      @Override
      public void run() {
        scrollView.fullScroll(View.FOCUS_LEFT);
      }
    }, 1500); // 1.5 second delay

    return v;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.context = getActivity();
    getActivity();
  }

  public void setBitmap(Bitmap bitmap) {
    sourceBitmap = bitmap;
  }

  public void setCropListener(CropFragment.CropCallback cropListener) {
    this.cropListener = cropListener;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  /**
   * Each button is first reset to main_title_text and then the chosen one is turned red, so only
   * one button is red at a time. This needs buttons to be filled, which happens in onStart.
   */
  public void highlightButton(int index) {
    for (int i = 0; i < buttons.length; i++) {
      buttons[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.main_title_text));
    }
    // index must be between 0 and 10, matching the 11 entries of buttons.
    buttons[index].setTextColor(ContextCompat.getColor(getActivity(), R.color.red_main));
  }

  /**
   * The ids button1 to button11 map to modes 0 to 10. For example, button4 calls setMode(3) and
   * then highlightButton(3). OK, apply and cancel return early without changing the highlight, and
   * an unknown id does nothing.
   */
  public void myClickHandler(View view) {
    int id = view.getId();
    int mode = 0;
    if (id == R.id.button1) {
      cropView.setMode(0);
      mode = 0;
    } else if (id == R.id.button2) {
      cropView.setMode(1);
      mode = 1;
    } else if (id == R.id.button3) {
      cropView.setMode(2);
      mode = 2;
    } else if (id == R.id.button4) {
      cropView.setMode(3);
      mode = 3;
    } else if (id == R.id.button5) {
      cropView.setMode(4);
      mode = 4;
    } else if (id == R.id.button6) {
      cropView.setMode(5);
      mode = 5;
    } else if (id == R.id.button7) {
      cropView.setMode(6);
      mode = 6;
    } else if (id == R.id.button8) {
      cropView.setMode(7);
      mode = 7;
    } else if (id == R.id.button9) {
      cropView.setMode(8);
      mode = 8;
    } else if (id == R.id.button10) {
      cropView.setMode(9);
      mode = 9;
    } else if (id == R.id.button11) {
      cropView.setMode(10);
      mode = 10;
    } else if (id == R.id.button_ok || id == R.id.button_apply_action) {
      applyCrop();
      return;
    } else if (id == R.id.button_cancel_action) {
      cancelCrop();
      return;
    } else {
      return;
    }
    this.highlightButton(mode);
  }

  @Override
  public void onStart() {
    super.onStart();

    // The overlay is built with a null tag.
    cropTag = null;

    viewReady = true;

    // The overlay is given the screen height minus 156 px. For example, a 1920 px tall screen
    // gives 1764.
    int height = getResources().getDisplayMetrics().heightPixels - 156;
    cropView =
            new CropOverlay(
                    context,
                    cropTag,
                    getResources().getDisplayMetrics().widthPixels,
                    height,
                    sourceBitmap,
                    1);

    // The overlay wraps its own size and is centred both ways in the RelativeLayout container.
    RelativeLayout.LayoutParams params =
            new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    ((RelativeLayout) getView().findViewById(R.id.crop_view_container)).addView(cropView, params);

    // The array order matches the mode numbers used in myClickHandler, so highlightButton(mode)
    // marks the button that set that mode.
    buttons = new Button[11];
    buttons[0] = (Button) getView().findViewById(R.id.button1);
    buttons[1] = (Button) getView().findViewById(R.id.button2);
    buttons[2] = (Button) getView().findViewById(R.id.button3);
    buttons[3] = (Button) getView().findViewById(R.id.button4);
    buttons[4] = (Button) getView().findViewById(R.id.button5);
    buttons[5] = (Button) getView().findViewById(R.id.button6);
    buttons[6] = (Button) getView().findViewById(R.id.button7);
    buttons[7] = (Button) getView().findViewById(R.id.button8);
    buttons[8] = (Button) getView().findViewById(R.id.button9);
    buttons[9] = (Button) getView().findViewById(R.id.button10);
    buttons[10] = (Button) getView().findViewById(R.id.button11);

    for (int i = 0; i < buttons.length; i++) {
      buttons[i].setOnClickListener(clickListener);
    }

    ((Button) (getView().findViewById(R.id.button_ok))).setOnClickListener(clickListener);


    getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
    getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);
    // Both start in mode 0, so the highlight and the overlay state agree before any click.
    highlightButton(0);
    cropView.setMode(0);

  }

  /**
   * A non-static inner class, so it can forward each click to its enclosing fragment's
   * myClickHandler.
   */
  public class ClickListener implements View.OnClickListener {

    public ClickListener() {}

    @Override
    public void onClick(View v) {
      CropFragment.this.myClickHandler(v);
    }
  }

  /**
   * onCrop receives the overlay's four edge positions. onCancel is called by the cancel button and
   * by resetCrop.
   */
  public interface CropCallback {
    void onCrop(int left, int top, int right, int bottom);

    void onCancel();
  }
}
