/*
 * Base of the entity controllers: it holds the entity class and an EntityManagerFactory that has
 * to be set before any query. find loads by id in a short-lived EntityManager, closed in finally,
 * and returns the detached entity or null.
 */
package jalralio.smodulos.controller;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

/**
 * Manejo comun de la fabrica de EntityManager para los controladores de una entidad
 */
public abstract class Controller {
    private final Class<?> entidad;
    private EntityManagerFactory emf;

    protected Controller(Class<?> entidad) {
        this.entidad = entidad;
    }

    public void setEntityManagerFactory(EntityManagerFactory emf) {
        this.emf = emf;
    }

    /**
     * @return un EntityManager nuevo que el llamador debe cerrar
     */
    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public Object find(Object id) {
        EntityManager em = getEntityManager();
        try {
            return em.find(entidad, id);
        } finally {
            em.close();
        }
    }
}
