/*
 * JPA entity for sales settings; only decimales is read, and always from the record with id 1.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Configuracion de venta; el registro con id 1 da los decimales de las cantidades
 */
@Entity
public class VentaConf implements Serializable {
    /**
     * Not generated; the id is assigned outside this class.
     */
    @Id
    private Integer id;
    private int decimales;

    public int getDecimales() {
        return decimales;
    }
}
