/*
 * OSGi service that lets a bundle publish its panel class. getPanel builds the panel through its
 * no-argument constructor on the first call and returns that same instance afterwards.
 */
package jalralio.selemento;

import org.osgi.framework.BundleContext;

/**
 * Servicio que crea el panel de un paquete la primera vez que se pide
 */
public class LazyElement {
    private final Class<? extends PanelElement> clase;
    private PanelElement panel;

    private LazyElement(Class<? extends PanelElement> clase) {
        this.clase = clase;
    }

    public static void registerService(BundleContext context, Class<? extends PanelElement> clase) {
        // The registration uses no properties; lookups find it by class alone.
        context.registerService(LazyElement.class, new LazyElement(clase), null);
    }

    /**
     * Synchronized so two concurrent first calls cannot build two panels.
     */
    public synchronized PanelElement getPanel() throws Exception {
        if (panel == null) {
            panel = clase.getDeclaredConstructor().newInstance();
        }
        return panel;
    }
}
