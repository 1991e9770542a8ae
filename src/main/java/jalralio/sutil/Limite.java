package jalralio.sutil;

import java.awt.event.KeyEvent;
import javax.swing.JTextField;

/**
 * Limita lo que se teclea en un campo a tantos caracteres como columnas tiene
 */
public class Limite {
    /**
     * The cast assumes the listener is attached only to a JTextField.
     */
    public static void limitar(KeyEvent evt) {
        JTextField tf = (JTextField) evt.getComponent();
        // Control keys pass, and so does typing over a selection; with 9 characters in 10 columns,
        // "x" is accepted and a following "y" is consumed.
        if (!Character.isISOControl(evt.getKeyChar()) && tf.getSelectedText() == null
                && tf.getText().length() >= tf.getColumns()) {
            evt.consume();
        }
    }
}
