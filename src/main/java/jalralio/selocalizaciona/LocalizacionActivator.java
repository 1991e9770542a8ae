/*
 * Registers PLocalizacionA as a service through LazyElement when the bundle starts; stopping the
 * bundle does nothing.
 */
package jalralio.selocalizaciona;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import jalralio.selemento.LazyElement;

/**
 * Activador para el paquete
 */
public class LocalizacionActivator implements BundleActivator {
    @Override
    public void start(BundleContext context) throws Exception {
        LazyElement.registerService(context, PLocalizacionA.class);
    }

    @Override
    public void stop(BundleContext context) throws Exception {

    }
}
