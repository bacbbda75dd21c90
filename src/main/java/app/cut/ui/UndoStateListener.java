/*
 * Told whether the undo and redo buttons should currently be enabled.
 */
package app.cut.ui;

//undo redo
public interface UndoStateListener {
    void setRedoEnabled(boolean enabled);

    void setUndoEnabled(boolean enabled);
}
