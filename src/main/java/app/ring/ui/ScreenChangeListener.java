/*
 * Receives true from SystemUiVisibilityOverlay when the window's visible frame starts at top 0,
 * false otherwise.
 */
package app.ring.ui;

public interface ScreenChangeListener {
    void onScreenChanged(boolean visible);
}
