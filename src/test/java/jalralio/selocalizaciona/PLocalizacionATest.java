/*
 * Tests the PLocalizacionA panel directly, without OSGi, against an in-memory H2 database that all
 * tests share and that is refilled with A1, A2 and A3 before each one. Panel actions run on the
 * EDT through invokeAndWait while a Swing Timer looks for a focused dialog and answers it, so
 * modal dialogs do not block the test. responder returns the last message a dialog showed. Private
 * fields are read by reflection, and esperar polls for focus changes, which arrive later.
 */
package jalralio.selocalizaciona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Los trabajos del panel contra una base H2 en memoria; las respuestas a los dialogos las da un
 * Timer mientras el dialogo modal esta abierto
 */
public class PLocalizacionATest {
    /**
     * Static so the factory and its database are created once for all tests.
     */
    private static EntityManagerFactory emf;
    private JFrame frame;
    private PLocalizacionA panel;
    private JTextField tfClave;
    private JTextField tfLoc;
    private JTable tArticulos;

    @Before
    public void setUp() throws Exception {
        if (emf == null) {
            Map<String, String> p = new HashMap<String, String>();
            p.put("javax.persistence.jdbc.url", "jdbc:h2:mem:prueba;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
            emf = Persistence.createEntityManagerFactory("selocalizaciona", p);
        }
        // The earlier rows are removed first, so every test starts from exactly A1, A2 and A3,
        // with descripcion "Lapiz A1" and localizacion "L-A1" and so on.
        sql("DELETE FROM ARTICULO");
        for (String clave : new String[]{"A1", "A2", "A3"}) {
            sql("INSERT INTO ARTICULO (CLAVE, DESCRIPCION, LOCALIZACION) VALUES (?1, ?2, ?3)", clave, "Lapiz " + clave, "L-" + clave);
        }
        // The panel is built and shown on the EDT, like every Swing change in these tests.
        SwingUtilities.invokeAndWait(() -> {
            panel = new PLocalizacionA();
            panel.setEntityManagerFactory(emf);
            frame = new JFrame();
            frame.add(panel);
            frame.pack();
            frame.setVisible(true);
        });
        tfClave = campo(panel, "tfClave");
        tfLoc = campo(panel, "tfLoc");
        tArticulos = campo(panel, "tArticulos");
        // Later checks rely on focus, so the test waits until the new frame actually has it.
        assertTrue(esperar(frame::isFocused));
    }

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    @Test
    public void claveAgregaElArticuloUnaVez() throws Exception {
        // A2 twice gives one row, and an empty key shows no dialog, so each call returns null.
        assertNull(responder(null, () -> clave("A2")));
        assertNull(responder(null, () -> clave("A2")));
        assertNull(responder(null, () -> clave("")));
        assertEquals(1, tArticulos.getRowCount());
        assertEquals("A2", tArticulos.getValueAt(0, 0));
        assertEquals("Lapiz A2", tArticulos.getValueAt(0, 1));
        assertEquals("L-A2", tArticulos.getValueAt(0, 2));
        // An unknown key shows a message and leaves the list at one article.
        assertTrue(responder(null, () -> clave("Z9")).contains("no existe"));
        assertEquals(1, panel.getListaArticulos().size());
    }

    @Test
    public void buscarAgregaLosSeleccionadosSinDuplicados() throws Exception {
        responder(null, () -> clave("A1"));
        // Waits for focus to return to tfClave before the search is started.
        assertTrue(esperar(tfClave::isFocusOwner));
        // While buscar blocks in the modal dialog, Swing keeps dispatching events, so the Timer
        // can work the dialog from inside.
        conDialogo(d -> {
            JTextField tfBuscar = campo(d, "tfBuscar");
            tfBuscar.setText("Lapiz A");
            tfBuscar.postActionEvent();
            JTable tabla = campo(d, "tArticulos");
            // "Lapiz A" finds A1, A2 and A3 in clave order; rows 0 and 1 are A1 and A2, and A1 is
            // already listed, so the list ends as A1, A2.
            tabla.setRowSelectionInterval(0, 1);
            ((JButton) campo(d, "bAceptar")).doClick();
        }, panel::buscar);
        assertEquals("[A1, A2]", claves());
        assertTrue(esperar(tfLoc::isFocusOwner));

        conDialogo(d -> {
            JTextField tfBuscar = campo(d, "tfBuscar");
            tfBuscar.setText("3");
            tfBuscar.postActionEvent();
            ((JTable) campo(d, "tArticulos")).selectAll();
            ((JButton) campo(d, "bCancelar")).doClick();
        }, panel::buscar);
        assertEquals("[A1, A2]", claves());
    }

    @Test
    public void eliminarQuitaLaFilaSeleccionada() throws Exception {
        responder(null, () -> clave("A1"));
        responder(null, () -> clave("A2"));
        // Without a selected row, eliminar only shows a message.
        assertTrue(responder(null, panel::eliminar).contains("Debes seleccionar"));
        SwingUtilities.invokeAndWait(() -> tArticulos.setRowSelectionInterval(0, 0));
        assertNull(responder(null, panel::eliminar));
        assertEquals("[A2]", claves());
    }

    @Test
    public void aplicarCambiaTodaLaListaEnUnaTransaccion() throws Exception {
        tfLoc.setText("P-1");
        // An empty list is refused before localizacion is checked.
        assertTrue(responder(null, panel::aplicar).contains("Debes crear"));
        responder(null, () -> clave("A1"));
        responder(null, () -> clave("A2"));

        // setText does not go through key events, so Limite does not cut these 11 characters and
        // the panel's own check rejects them.
        tfLoc.setText("12345678901");
        assertTrue(responder(null, panel::aplicar).contains("mayor a 10"));
        tfLoc.setText("P-1");
        // Answering no to the confirmation leaves the database unchanged.
        responder(JOptionPane.NO_OPTION, panel::aplicar);
        assertEquals("[L-A1, L-A2, L-A3]", localizaciones());

        SwingUtilities.invokeAndWait(() -> tfLoc.postActionEvent());
        assertTrue(responder(JOptionPane.YES_OPTION, panel::aplicar).contains("aplicados"));
        // A1 and A2 change and A3, which is not in the list, keeps its location; the table and
        // tfLoc are then cleared.
        assertEquals("[P-1, P-1, L-A3]", localizaciones());
        assertEquals(0, tArticulos.getRowCount());
        assertEquals("", tfLoc.getText());

        // si otro tiene bloqueado un articulo, el commit falla y ninguno cambia
        responder(null, () -> clave("A1"));
        EntityManager otro = emf.createEntityManager();
        otro.getTransaction().begin();
        // The open transaction keeps A1's row locked until the rollback below, so the panel's
        // commit fails while it waits.
        otro.createNativeQuery("UPDATE ARTICULO SET DESCRIPCION = 'x' WHERE CLAVE = 'A1'").executeUpdate();
        tfLoc.setText("P-2");
        responder(JOptionPane.YES_OPTION, panel::aplicar);
        otro.getTransaction().rollback();
        otro.close();
        assertEquals("[P-1, P-1, L-A3]", localizaciones());
        // The failed attempt keeps A1 in the table.
        assertEquals(1, tArticulos.getRowCount());

        // si un articulo falla, ninguno cambia
        responder(null, () -> clave("A1"));
        responder(null, () -> clave("A2"));
        // A2 stays in the panel's list after its row is deleted, so applying fails on it; A1 keeps
        // P-1 instead of P-2, and the table still has 2 rows because the second A1 was a
        // duplicate.
        sql("DELETE FROM ARTICULO WHERE CLAVE = ?1", "A2");
        tfLoc.setText("P-2");
        responder(JOptionPane.YES_OPTION, panel::aplicar);
        assertEquals("[P-1, L-A3]", localizaciones());
        assertEquals(2, tArticulos.getRowCount());
    }

    @Test
    public void camposMarcanElFocoYLimitanLaLocalizacion() throws Exception {
        SwingUtilities.invokeAndWait(() -> tfClave.requestFocusInWindow());
        assertTrue(esperar(tfClave::isFocusOwner));
        // The field with focus is tinted differently from the one without.
        assertNotEquals(tfLoc.getBackground(), tfClave.getBackground());
        SwingUtilities.invokeAndWait(() -> tfLoc.requestFocusInWindow());
        assertTrue(esperar(tfLoc::isFocusOwner));
        // Losing focus restores the look and feel's default background.
        assertEquals(UIManager.getColor("TextField.background"), tfClave.getBackground());
        assertNotEquals(tfClave.getBackground(), tfLoc.getBackground());

        SwingUtilities.invokeAndWait(() -> tfLoc.setText("123456789"));
        teclear('x');
        teclear('y');
        // 9 characters plus "x" reach the 10-column limit, so "y" is dropped.
        assertEquals("123456789x", tfLoc.getText());
        tfLoc.select(0, 1);
        teclear('z');
        // With a selection, typing replaces the first character instead of being refused.
        assertEquals("z23456789x", tfLoc.getText());

        responder(null, () -> clave("A1"));
        assertTrue(esperar(tfClave::isFocusOwner));
        SwingUtilities.invokeAndWait(() -> {
            tArticulos.setRowSelectionInterval(0, 0);
            // Backspace on a selected row is expected to clear the selection and the panel's
            // current article and to move focus to tfLoc.
            tArticulos.dispatchEvent(new KeyEvent(tArticulos, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_BACK_SPACE, '\b'));
        });
        assertEquals(-1, tArticulos.getSelectedRow());
        assertNull(panel.getArticulo());
        assertTrue(esperar(tfLoc::isFocusOwner));
    }

    /**
     * Called inside responder, so it runs on the EDT.
     */
    private void clave(String clave) {
        tfClave.setText(clave);
        tfClave.postActionEvent();
    }

    /**
     * Typed events use VK_UNDEFINED with the character, as Java requires, and go straight to the
     * field's listeners.
     */
    private void teclear(char c) throws Exception {
        SwingUtilities.invokeAndWait(() -> tfLoc.dispatchEvent(new KeyEvent(tfLoc, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c)));
    }

    /**
     * Gives the same "[A1, A2]" form as List.toString, so results compare as strings.
     */
    private String claves() {
        StringBuilder s = new StringBuilder();
        panel.getListaArticulos().forEach(a -> s.append(s.length() == 0 ? "" : ", ").append(a.getArticulo().getClave()));
        return "[" + s + "]";
    }

    /**
     * Reads the stored values in clave order, for example "[L-A1, L-A2, L-A3]".
     */
    private String localizaciones() {
        EntityManager em = emf.createEntityManager();
        try {
            return em.createQuery("SELECT a.localizacion FROM Articulo a ORDER BY a.clave").getResultList().toString();
        } finally {
            em.close();
        }
    }

    /**
     * Each statement commits in its own transaction, with parameters numbered from 1.
     */
    private static void sql(String sql, Object... valores) {
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        javax.persistence.Query q = em.createNativeQuery(sql);
        for (int i = 0; i < valores.length; i++) {
            q.setParameter(i + 1, valores[i]);
        }
        q.executeUpdate();
        em.getTransaction().commit();
        em.close();
        // Clears the shared cache so later JPA reads see the rows changed by native SQL.
        emf.getCache().evictAll();
    }

    /** Ejecuta accion en el EDT; cada dialogo que se muestre mientras tanto pasa por respuesta */
    private static void conDialogo(Consumer<JDialog> respuesta, Runnable accion) throws Exception {
        // Fires on the EDT every 50 ms for as long as accion runs.
        Timer t = new Timer(50, e -> {
            for (Window w : Window.getWindows()) {
                // Only a dialog that holds focus is answered, so one not yet ready is skipped
                // until a later tick.
                if (w instanceof JDialog && w.getFocusOwner() != null) {
                    respuesta.accept((JDialog) w);
                }
            }
        });
        t.start();
        try {
            // Blocks the test thread until accion returns, which for a modal dialog is after it
            // closes.
            SwingUtilities.invokeAndWait(accion);
        } finally {
            t.stop();
        }
    }

    /** Responde valor a cada JOptionPane que muestre accion; devuelve el ultimo mensaje, o null */
    private static String responder(Object valor, Runnable accion) throws Exception {
        String[] mensaje = {null};
        conDialogo(d -> {
            // The dialog built by JOptionPane has the option pane as the first component of its
            // content pane.
            JOptionPane op = (JOptionPane) d.getContentPane().getComponent(0);
            mensaje[0] = String.valueOf(op.getMessage());
            // Setting a value closes the option dialog; null stands for OK on plain messages.
            op.setValue(valor == null ? JOptionPane.OK_OPTION : valor);
        }, accion);
        // When several dialogs were answered, only the last message is kept.
        return mensaje[0];
    }

    private static boolean esperar(BooleanSupplier condicion) throws Exception {
        boolean[] cumple = {false};
        // Polls for up to 50 × 100 ms = 5 s, reading the condition on the EDT.
        for (int i = 0; i < 50 && !cumple[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> cumple[0] = condicion.getAsBoolean());
        }
        return cumple[0];
    }

    @SuppressWarnings("unchecked")
    private static <T> T campo(Object o, String nombre) {
        try {
            // getDeclaredField searches only the object's own class, not its superclasses.
            Field f = o.getClass().getDeclaredField(nombre);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
