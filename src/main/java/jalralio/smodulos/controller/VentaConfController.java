/*
 * Controller for VentaConf, used through the inherited find.
 */
package jalralio.smodulos.controller;

import jalralio.smodulos.jpa.VentaConf;

public class VentaConfController extends Controller {
    public VentaConfController() {
        super(VentaConf.class);
    }
}
