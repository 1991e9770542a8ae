/*
 * Base class for a panel that a bundle offers to the main program. It keeps the
 * EntityManagerFactory it receives and passes it to the subclass hook, and it finds the frame that
 * owns the panel's dialogs.
 */
package jalralio.selemento;

import java.awt.Frame;
import javax.persistence.EntityManagerFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Panel que un paquete ofrece al programa principal
 */
public abstract class PanelElement extends JPanel {
    private EntityManagerFactory entityManagerFactory;

    /**
     * @return la ventana donde se muestra el panel, duena de sus mensajes y dialogos
     */
    public Frame getMainFrame() {
        // Walks up to the enclosing Frame, or falls back to the shared root frame while the panel
        // is not yet in one.
        return JOptionPane.getFrameForComponent(this);
    }

    public EntityManagerFactory getEntityManagerFactory() {
        return entityManagerFactory;
    }

    /**
     * El programa principal entrega aqui la fabrica de su unidad de persistencia
     */
    public void setEntityManagerFactory(EntityManagerFactory emf) {
        // Stored before the hook runs, so the subclass can already call getEntityManagerFactory
        // inside it.
        entityManagerFactory = emf;
        initEntityManagerFactory(emf);
    }

    /**
     * El programa principal lo llama cuando muestra el panel
     */
    public abstract void onSelected();

    public abstract void initEntityManagerFactory(EntityManagerFactory emf);
}
