/*
 * Undo and redo actions called by the eraser fragment's buttons.
 */
package app.cut.ui;

public interface UndoRedoListener {
    void redo();
    void undo();
}
