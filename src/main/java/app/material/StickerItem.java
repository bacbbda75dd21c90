package app.material;

/**
 * One material item: an asset path, a file path or a drawable, and for shop items the download
 * URL, folder, name, category, status, premium flag and row type.
 */
public class StickerItem {

    /** Drawable resource, or -1 for none. */
    public int res = -1;
    public String path;
    /** 3 asset, 0 file. */
    public int type;
    public String url;
    public String folder;
    public String name;
    public String category;
    /** 1 not downloaded, 2 downloaded. */
    public int status;
    public boolean premium;
    public int viewType;

    /** An asset path ("folder/file") when res is -1. */
    public StickerItem(int res, String path) {
        this.res = res;
        this.path = path;
        // Type 3 is set even when res names a drawable.
        this.type = 3;
    }

    /** A file on storage. */
    public StickerItem(String filePath, String url, String folder, String name) {
        // res stays -1 here.
        this.path = filePath;
        this.url = url;
        this.folder = folder;
        this.name = name;
        this.type = 0;
    }

    /**
     * Type stays 0, the same value as the file constructor, and path stays null.
     */
    public StickerItem(int drawableRes) {
        this.res = drawableRes;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public String getFolder() {
        return folder;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    /**
     * 0 until set, which is neither of the two documented states.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
