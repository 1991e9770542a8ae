/*
 * Builds JPQL queries for Articulo whose WHERE clause joins one condition per bit of campos with
 * OR, all bound to one parameter. Each query opens its own EntityManager and closes it before
 * returning. updateLocalizacion instead works inside an EntityManager the caller owns and commits.
 */
package jalralio.smodulos.controller;

import java.util.ArrayList;
import java.util.List;
import javax.persistence.EntityManager;

import jalralio.smodulos.jpa.Articulo;

/**
 * Consultas de articulos. campos indica que se compara: 1 clave, 2 descripcion, 3 ambos
 */
public class ArticuloController extends Controller {
    public ArticuloController() {
        super(Articulo.class);
    }

    /**
     * @return el articulo cuya clave o descripcion (segun campos) es igual al texto, o null
     */
    public Articulo buscarArticulo(String clave, int campos) {
        // Exact match; when several articles match, the one with the lowest clave is returned.
        List<Articulo> l = buscar("=", clave, campos);
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * @return los articulos cuya clave o descripcion (segun campos) contiene el texto
     */
    public List<Articulo> buscarArticulos(String texto, int campos) {
        // The % on both sides make LIKE match the text anywhere; "3" over clave finds A3.
        return buscar("LIKE", "%" + texto + "%", campos);
    }

    private List<Articulo> buscar(String operador, String valor, int campos) {
        List<String> condiciones = new ArrayList<String>();
        if ((campos & 1) != 0) {
            // With campos 3 this and the next condition give "a.clave = :valor OR a.descripcion =
            // :valor".
            condiciones.add("a.clave " + operador + " :valor");
        }
        if ((campos & 2) != 0) {
            condiciones.add("a.descripcion " + operador + " :valor");
        }
        EntityManager em = getEntityManager();
        try {
            // Only the fixed column names and operator are concatenated; the text goes in as the
            // valor parameter.
            return em.createQuery("SELECT a FROM Articulo a WHERE " + String.join(" OR ", condiciones)
                    + " ORDER BY a.clave", Articulo.class).setParameter("valor", valor).getResultList();
        } finally {
            // Closing in finally also covers a failing query; the returned entities are detached
            // afterwards.
            em.close();
        }
    }

    /**
     * Cambia la localizacion dentro de la transaccion que el llamador tiene abierta en em
     */
    public void updateLocalizacion(Integer artId, String localizacion, EntityManager em) {
        // The change is written only when the caller commits em; if no row has artId, find returns
        // null and the call throws.
        em.find(Articulo.class, artId).setLocalizacion(localizacion);
    }
}
