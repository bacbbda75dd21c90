package app.cut.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import luxury.art.heart.camera.selfie.R;

/**
 * Fragment cho phần "Eraser" (tẩy) của màn hình cắt.
 * Quản lý các công cụ tẩy, vẽ lại và điều khiển SeekBar.
 */
public class EraserCutFragment  extends Fragment implements UndoStateListener, ZoomIconListener  {
    public View rootView;
    public ImageView undoButton, redoButton;
    public EraserCallbacks eraserListener;
    public UndoRedoListener undoRedoListener;

    public FragmentActivity context;
    public ToggleReceiver toggleReceiver;
    public TextView hardnessText, sizeText;
    public SeekBar sizeSeekBar, hardnessSeekBar;
    public int initialSize,initialHardness;
    public LinearLayout zoomLayout;

    public LinearLayout eraserLayout,redrawLayout;
    public ImageButton eraserButton, redrawButton, zoomButton;

    /**
     * Tạo instance mới của EraserCutFragment với các tham số kích thước và độ cứng ban đầu.
     *
     * @param size     Kích thước bút tẩy ban đầu
     * @param hardness Độ cứng ban đầu
     * @return Instance mới của EraserCutFragment
     */
    public static EraserCutFragment newInstance(int size, int hardness) {
        EraserCutFragment fragment = new EraserCutFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate(); if the arguments are absent, size and
        // hardness stay 0.
        args.putInt("size", size);
        args.putInt("hardness", hardness );
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Chọn chế độ tẩy (xóa) và cập nhật UI tương ứng.
     */
    public void selectEraserMode() {
        resetModeSelection();
        eraserButton.setSelected(true);
    }

    /**
     * Thiết lập các listener cho SeekBar kích thước và độ cứng.
     * Xử lý thay đổi giá trị và sự kiện touch.
     */
    public final void setSeekBarListeners() {
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeText.setText(String.valueOf(progress));
                eraserListener.onSizeChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                eraserListener.onSizeTouchEnd();
            }
        });

        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hardnessText.setText(String.valueOf(progress));
                eraserListener.onHardnessChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                eraserListener.onHardnessTouchEnd();
            }
        });
    }

    /**
     * Chọn chế độ vẽ lại và cập nhật UI tương ứng.
     */
    public void selectRedrawMode() {
        resetModeSelection();
        redrawButton.setSelected(true);
    }

    /**
     * Đăng ký BroadcastReceiver để lắng nghe các sự kiện toggle.
     */
    public final void registerToggleReceiver() {
        // The receiver is kept in a field so onDestroyView() can unregister the same instance.
        toggleReceiver = new ToggleReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("toggle-broadcastintent");
        // Registered with the context captured in onCreate(); onDestroyView() unregisters through that same context.
        LocalBroadcastManager.getInstance(context).registerReceiver(toggleReceiver, filter);
    }

    /**
     * Đặt lại trạng thái chọn của tất cả các chế độ và khôi phục trạng thái tương tác của view.
     */
    public void resetModeSelection() {
        // Clearing all three highlights first keeps exactly one mode button selected at a time.
        redrawButton.setSelected(false);
        eraserButton.setSelected(false);
        zoomButton.setSelected(false);
        // Every mode starts with the view accepting touches; only zoom mode turns this off
        // afterwards.
        eraserListener.setViewInteractive(true);
    }

    /**
     * Zoom mode blocks drawing on the view and greys out undo and redo, and it notifies no eraser
     * callback.
     */
    public void selectZoomMode() {
        resetModeSelection();
        zoomButton.setSelected(true);
        eraserListener.setViewInteractive(false);
        setUndoEnabled(false);
        setRedoEnabled(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cut_eraser_fragment, container, false);
        getContext();
        hardnessText = rootView.findViewById(R.id.tvHardnessCount);
        sizeText = rootView.findViewById(R.id.tvSizeCount);
        sizeSeekBar = rootView.findViewById(R.id.seekbar_size_cut);
        hardnessSeekBar = rootView.findViewById(R.id.seekbar_hardness_cut);
        // The progress values are applied before setSeekBarListeners runs, so the initial size and
        // hardness are not reported back to eraserListener.
        sizeSeekBar.setProgress(initialSize);
        hardnessSeekBar.setProgress(initialHardness);
        sizeText.setText(String.valueOf(initialSize));
        hardnessText.setText(String.valueOf(initialHardness));
        // Ánh xạ các nút undo/redo với ImageView tương ứng
        undoButton = rootView.findViewById(R.id.btn_eraser_undo_cut);
        redoButton = rootView.findViewById(R.id.btn_eraser_redo_cut);
        eraserLayout = rootView.findViewById(R.id.layout_eraser);
        redrawLayout  = rootView.findViewById(R.id.layout_redraw);
        zoomLayout = rootView.findViewById(R.id.layout_zoom);
        zoomButton = rootView.findViewById(R.id.btn_zoom_cut);
        eraserButton = rootView.findViewById(R.id.btn_eraser_cut);
        redrawButton = rootView.findViewById(R.id.btn_redraw_cut);
        TextView tvEraser = rootView.findViewById(R.id.tvEraser);
        TextView tvRedraw = rootView.findViewById(R.id.tvRedraw);
        // This goes through resetModeSelection, which calls eraserListener, so the listener must
        // be set before the view is created.
        selectEraserMode();
        // Both start disabled until the bound UndoStateListener reports history.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);

        // Xử lý sự kiện click cho nút Undo: Gọi undo() trên listener nếu có
        undoButton.setOnClickListener(v -> {
            if (undoRedoListener != null) {
                undoRedoListener.undo();
            }
        });

        // Xử lý sự kiện click cho nút Redo: Gọi redo() trên listener nếu có
        redoButton.setOnClickListener(v -> {
            if (undoRedoListener != null) {
                undoRedoListener.redo();
            }
        });
        // This binds again once the buttons exist, because a bind made earlier in
        // setEraserListener may have found them null.
        if (eraserListener != null) {
            eraserListener.bindUndoState(this);
        }
        //Set sự kiện cho tắp vào nút tẩy, vẽ lại, zoom
        eraserLayout.setOnClickListener(v -> {
            eraserListener.onEraserSelected();
            selectEraserMode();
        });
        redrawLayout.setOnClickListener( v -> {
            eraserListener.onRedrawSelected();
            selectRedrawMode();
        });
        eraserButton.setOnClickListener(v -> {
            eraserListener.onEraserSelected();
            selectEraserMode();
        });
        redrawButton.setOnClickListener(v -> {
            eraserListener.onRedrawSelected();
            selectRedrawMode();
        });
        zoomLayout.setOnClickListener(v->{
            selectZoomMode();
        });
        zoomButton.setOnClickListener(v->{
            selectZoomMode();
        });
        // Gắn các listener cho SeekBar kích thước và độ cứng
        setSeekBarListeners();

        registerToggleReceiver();
        return rootView;
    }

    /**
     * Nếu đặt listener mới, gắn callback với Fragment này.
     */
    public void setEraserListener(EraserCallbacks eraserListener) {
        this.eraserListener = eraserListener;
        // This binds immediately; if the view does not exist yet, the setters below ignore the
        // state because the buttons are null.
        this.eraserListener.bindUndoState(this);
    }

    public void setUndoRedoListener(UndoRedoListener undoRedoListener) {
        this.undoRedoListener = undoRedoListener;
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        // The null check allows state updates to arrive before the view is created or after it is
        // gone.
        if (redoButton != null) {
            redoButton.setEnabled(enabled);
        }
    }

    @Override
    public void setUndoEnabled(boolean enabled) {
        if (undoButton != null) {
            undoButton.setEnabled(enabled);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the initial values keep their default of 0.
        if(getArguments()!=null) {
            initialSize = getArguments().getInt("size");
            initialHardness = getArguments().getInt("hardness");
        }
        context = getActivity();
    }

    @Override
    public void onDestroyView() {
        // This must run before the superclass teardown, while the receiver and context are still
        // held.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(toggleReceiver);
        super.onDestroyView();
    }

    @Override
    public void updateZoomIcon(){
        if(zoomButton!=null){
            zoomButton.setImageResource(R.drawable.ic_zoom_in);
        }
    }

    /**
     * BroadcastReceiver để lắng nghe các sự kiện toggle từ bên ngoài.
     */
    public class ToggleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "toggle-broadcastintent" action is handled; a missing "isToggle" extra
            // counts as false.
            if (intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("toggle-broadcastintent")) {
                boolean isToggle = intent.getBooleanExtra("isToggle", false);
                applyToggleState(isToggle);
            }
        }
    }

    /**
     * Phương thức này để bật/tắt chế độ toggle cho các nút trong fragment.
     * Nó thiết lập các listener cho click, và kích hoạt sự kiện cho nút đang được chọn.
     */
    public void applyToggleState(boolean isToggle) {
        // When isToggle is true, each button keeps its own highlight but reports the other mode's
        // callback; false restores the normal pairing.
        if (isToggle) {
            redrawButton.setOnClickListener(v -> {
                eraserListener.onEraserSelected();
                selectRedrawMode();
            });
            redrawLayout.setOnClickListener(v -> {
                eraserListener.onEraserSelected();
                selectRedrawMode();
            });
            eraserButton.setOnClickListener(v -> {
                eraserListener.onRedrawSelected();
                selectEraserMode();
            });
            eraserLayout.setOnClickListener(v -> {
                eraserListener.onRedrawSelected();
                selectEraserMode();
            });
        } else {
            eraserLayout.setOnClickListener(v -> {
                eraserListener.onEraserSelected();
                selectEraserMode();
            });
            redrawLayout.setOnClickListener(v -> {
                eraserListener.onRedrawSelected();
                selectRedrawMode();
            });
            eraserButton.setOnClickListener(v -> {
                eraserListener.onEraserSelected();
                selectEraserMode();
            });
            redrawButton.setOnClickListener(v -> {
                eraserListener.onRedrawSelected();
                selectRedrawMode();
            });
        }
        (eraserButton.isSelected() ? eraserButton : redrawButton).performClick();
    }




    /**
     * Interface callback để giao tiếp với các component bên ngoài
     * khi trạng thái công cụ tẩy thay đổi hoặc khi người dùng chọn chế độ.
     */
    public interface EraserCallbacks {
        /**
         * Callback khi người dùng kết thúc thao tác chạm trên SeekBar kích thước.
         */
        void onSizeTouchEnd();

        /**
         * Callback khi độ cứng thay đổi.
         * @param hardness Độ cứng mới
         */
        void onHardnessChanged(int hardness);

        /**
         * The implementer receives this fragment so it can enable or disable the undo and redo
         * buttons.
         */
        void bindUndoState(UndoStateListener undoStateListener);

        /**
         * When false, the drawing view should ignore touches; zoom mode uses this.
         */
        void setViewInteractive(boolean interactive);

        /**
         * Callback khi người dùng chọn chế độ vẽ lại.
         */
        void onRedrawSelected();

        /**
         * Callback khi kích thước tẩy thay đổi.
         * @param size Kích thước mới
         */
        void onSizeChanged(int size);

        /**
         * Callback khi người dùng kết thúc thao tác chạm trên SeekBar độ cứng.
         */
        void onHardnessTouchEnd();

        /**
         * Callback khi người dùng chọn chế độ tẩy (xóa).
         */
        void onEraserSelected();
    }
}
