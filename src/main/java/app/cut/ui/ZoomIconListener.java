package app.cut.ui;

/**
 * Interface callback để cập nhật icon zoom.
 */
public interface ZoomIconListener {
    /**
     * Callback khi cần cập nhật icon zoom.
     */
    void updateZoomIcon();
}
