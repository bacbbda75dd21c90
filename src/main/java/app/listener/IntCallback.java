/*
 * Callback interface that reports a single int choice through onSelected.
 */
package app.listener;

public interface IntCallback {
    void onSelected(int value);
}
