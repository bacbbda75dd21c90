package app.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * One sticker on the editor canvas: the saved bitmap, its transform and its draw offset
 * (stickerPosition.left/top).
 */
public class DrawConfig {

    public Context context;
    public Bitmap stickerBitmap;
    public Bitmap deleteIcon;
    public Bitmap zoomIcon;
    public StickerData stickerData = new StickerData();
    public RectF stickerPosition;

    public DrawConfig(Context context, Bitmap sticker, Object unused1, Bitmap deleteIcon, Bitmap zoomIcon,
                      Object unused2, Object unused3) {
        this.context = context;
        this.stickerBitmap = sticker;
        this.deleteIcon = deleteIcon;
        this.zoomIcon = zoomIcon;
        this.stickerPosition = new RectF(0, 0, sticker.getWidth(), sticker.getHeight());
    }

    public Bitmap getSavedStickerBitmap() {
        return stickerBitmap;
    }

    public StickerData getStickerData() {
        return stickerData;
    }
}
