/*
 * Integration test that launches the real application on the built bundle jar against an in-memory
 * H2 database. It waits for the window, then checks the panel class, the three-action toolbar and
 * that the bundle is active. It then closes the window and checks that stopping the framework has
 * moved the bundle back to resolved.
 */
package jalralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * El programa arranca Felix con el jar construido, muestra el panel del paquete y al cerrar la
 * ventana detiene el paquete
 */
public class PrincipalIT {
    /** Principal que no termina la JVM al salir, para que la prueba continue */
    public static class PrincipalPrueba extends Principal {
        @Override
        protected void end() {
        }
    }

    @Test
    public void muestraElPanelDelPaqueteYLoDetieneAlCerrar() throws Exception {
        // Set before launch because Principal passes the System properties to the persistence
        // unit; DB_CLOSE_DELAY=-1 keeps the database alive between connections and INIT runs the
        // schema script.
        System.setProperty("javax.persistence.jdbc.url",
                "jdbc:h2:mem:it;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
        // launch returns before the frame is shown, so the frame is polled for below.
        Application.launch(PrincipalPrueba.class, new String[]{"target/selocalizaciona.jar"});
        JFrame frame = null;
        // Polls for up to 300 × 100 ms = 30 s.
        for (int i = 0; i < 300 && frame == null; i++) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && f instanceof JFrame) {
                    frame = (JFrame) f;
                }
            }
        }
        // Component 0 of the content pane is the panel built by startup; inside it the toolbar was
        // added first and the bundle's panel second.
        Container principal = (Container) frame.getContentPane().getComponent(0);
        Container panel = (Container) principal.getComponent(1);
        assertEquals("jalralio.selocalizaciona.PLocalizacionA", panel.getClass().getName());
        assertTrue(panel.isShowing());
        assertEquals(3, ((JToolBar) principal.getComponent(0)).getComponentCount());
        // Finds the bundle whose class loader defined the panel class, which shows that the class
        // came from the installed jar.
        Bundle bundle = FrameworkUtil.getBundle(panel.getClass());
        assertEquals(Bundle.ACTIVE, bundle.getState());

        final JFrame ventana = frame;
        // Closing the window runs the application's exit and with it shutdown, which stops the
        // framework.
        SwingUtilities.invokeAndWait(() -> ventana.dispatchEvent(new WindowEvent(ventana, WindowEvent.WINDOW_CLOSING)));
        // Waits for up to 100 × 100 ms = 10 s for the bundle to leave ACTIVE.
        for (int i = 0; i < 100 && bundle.getState() == Bundle.ACTIVE; i++) {
            Thread.sleep(100);
        }
        assertEquals(Bundle.RESOLVED, bundle.getState());
    }
}
