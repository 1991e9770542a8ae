/*
 * JPA entity for a catalog article with a generated id, clave, descripcion and a localizacion
 * whose column holds 10 characters; only localizacion has a setter. Equality and hash go by artId,
 * so an article without an id is equal to no other.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Articulo del catalogo; dos articulos son iguales cuando tienen el mismo id
 */
@Entity
public class Articulo implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer artId;
    private String clave;
    private String descripcion;
    @Column(length = 10)
    private String localizacion;

    public Integer getArtId() {
        return artId;
    }

    public String getClave() {
        return clave;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getLocalizacion() {
        return localizacion;
    }

    public void setLocalizacion(String localizacion) {
        this.localizacion = localizacion;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Articulo && artId != null && artId.equals(((Articulo) o).artId);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, in line with equals.
        return artId == null ? 0 : artId.hashCode();
    }
}
