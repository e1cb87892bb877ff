/*
 * Callback contract that delivers one int color value to whoever implements it.
 */
package app.ring.ui;

public interface ColorChangeListener {
    void colorChanged(int color);
}
