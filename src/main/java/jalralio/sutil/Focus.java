/*
 * Focus listener helpers: gainFocus paints the component with MARCA, and looseFocus restores the
 * look and feel's text field background.
 */
package jalralio.sutil;

import java.awt.Color;
import java.awt.event.FocusEvent;
import javax.swing.UIManager;

/**
 * Marca el campo que tiene el foco
 */
public class Focus {
    private static final Color MARCA = new Color(255, 255, 180);

    public static void gainFocus(FocusEvent evt) {
        evt.getComponent().setBackground(MARCA);
    }

    public static void looseFocus(FocusEvent evt) {
        evt.getComponent().setBackground(UIManager.getColor("TextField.background"));
    }
}
