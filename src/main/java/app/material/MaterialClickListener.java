package app.material;

/**
 * Material events reported to the host activity.
 */
public interface MaterialClickListener {

    void onItemSelected(StickerItem item, int position);

    void onItemDownloaded(StickerItem item, int position);

    void onMaterialClick(StickerItem item, int position);
}
