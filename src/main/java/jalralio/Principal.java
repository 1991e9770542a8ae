/*
 * Launches the desktop application around an embedded Felix OSGi framework. initialize may replace
 * the bundle jar path with the first argument before startup runs. startup starts Felix, installs
 * and starts that jar, and takes the PanelElement published through its LazyElement service. It
 * hands the panel an EntityManagerFactory built from the System properties and shows it in the
 * main frame under a toolbar of three of its actions. shutdown stops the framework and waits for
 * it, which also stops the bundle.
 */
package jalralio;

import java.awt.BorderLayout;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import javax.persistence.Persistence;
import javax.swing.ActionMap;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.apache.felix.framework.Felix;
import org.jdesktop.application.SingleFrameApplication;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

import jalralio.selemento.LazyElement;
import jalralio.selemento.PanelElement;

/**
 * Toma el lugar del programa principal: arranca Felix, carga el paquete de
 * localizacion y muestra su panel con una barra de sus acciones
 */
public class Principal extends SingleFrameApplication {
    /** Paquetes que el programa comparte con el paquete, ademas de los que Felix ya exporta */
    private static final String PAQUETES = "jalralio.searticulo,jalralio.selemento,jalralio.smodulos,"
            + "jalralio.smodulos.controller,jalralio.smodulos.jpa,jalralio.sutil,javax.persistence,"
            + "org.jdesktop.application,org.jdesktop.beansbinding,org.jdesktop.swingbinding";
    /**
     * Relative to the working directory; initialize replaces it when an argument is given.
     */
    private String bundle = "target/selocalizaciona.jar";
    /**
     * Created in startup and stopped in shutdown.
     */
    private Framework framework;

    public static void main(String[] args) {
        launch(Principal.class, args);
    }

    @Override
    protected void initialize(String[] args) {
        // Only the first argument is used; any others are ignored.
        if (args.length > 0) {
            bundle = args[0];
        }
    }

    @Override
    protected void startup() {
        try {
            Map<String, String> conf = new HashMap<String, String>();
            // The system bundle exports these packages from the application's class loader, so the
            // bundle and this class share one LazyElement and PanelElement class; without that,
            // the service lookup by LazyElement.class would not match the bundle's registration.
            conf.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, PAQUETES);
            conf.put(Constants.FRAMEWORK_STORAGE, System.getProperty("java.io.tmpdir") + "/selocalizaciona-felix");
            // The bundle cache under the temp directory is wiped the first time the framework
            // initializes, so each run installs the current jar rather than a cached copy.
            conf.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
            framework = new Felix(conf);
            framework.start();
            BundleContext bc = framework.getBundleContext();
            bc.installBundle(new File(bundle).toURI().toString()).start();
            // The bundle has to register its LazyElement service during its own start, which has
            // already returned here.
            PanelElement panel = bc.getService(bc.getServiceReference(LazyElement.class)).getPanel();
            // el url de la base se puede cambiar con -Djavax.persistence.jdbc.url=...
            panel.setEntityManagerFactory(Persistence.createEntityManagerFactory("selocalizaciona", System.getProperties()));

            JToolBar tbAcciones = new JToolBar();
            // The framework builds this map from the panel's annotated action methods, so the
            // three names below must match methods of the panel.
            ActionMap am = getContext().getActionMap(panel);
            for (String accion : new String[]{"buscar", "eliminar", "aplicar"}) {
                tbAcciones.add(am.get(accion));
            }
            JPanel pPrincipal = new JPanel(new BorderLayout());
            pPrincipal.add(tbAcciones, BorderLayout.NORTH);
            pPrincipal.add(panel, BorderLayout.CENTER);
            getMainFrame().setTitle("Localización de artículos");
            show(pPrincipal);
            // Runs after show, matching the PanelElement contract that it is called when the panel
            // is shown.
            panel.onSelected();
        } catch (Exception ex) {
            // Any startup failure becomes an unchecked exception.
            throw new IllegalStateException(ex);
        }
    }

    @Override
    protected void shutdown() {
        super.shutdown();
        try {
            // A timeout of 0 waits without limit until the framework, and with it the bundle, has
            // stopped.
            framework.stop();
            framework.waitForStop(0);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
