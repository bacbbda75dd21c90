package app.model;

/**
 * A promoted app from the shop server: package, icon, cover, texts and its page URL.
 */
public class StickerPack {
    public String packageName;
    public String iconUrl;
    public String coverUrl;
    public String url;
    public String name;
    public String description;
    public String actionText;

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getActionText() {
        return actionText;
    }
}
