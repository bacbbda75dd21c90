package app.main.data;

/**
 * One entry of the brush colour list: a Color.parseColor string (or "colorPicker" for the picker
 * entry) and whether it is the chosen one.
 */
public class ColorItem {

    /**
     * Fixed at construction; only selected changes.
     */
    private final String color;
    public boolean selected;

    public ColorItem(String color, boolean selected) {
        this.color = color;
        this.selected = selected;
    }

    public String getColor() {
        return color;
    }
}
