/*
 * Holds an Articulo with the quantity and decimals it was added with. Equality and hash go only by
 * the article, so a list check treats the same article with another quantity as a duplicate.
 */
package jalralio.smodulos;

import jalralio.smodulos.jpa.Articulo;

/**
 * Articulo con la cantidad y los decimales con que se agrega a una lista;
 * dos son iguales cuando sus articulos lo son
 */
public class ArticuloAuxiliar {
    private final Articulo articulo;
    private final int cantidad;
    private final int decimales;

    public ArticuloAuxiliar(Articulo articulo, int cantidad, int decimales) {
        this.articulo = articulo;
        this.cantidad = cantidad;
        this.decimales = decimales;
    }

    public Articulo getArticulo() {
        return articulo;
    }

    @Override
    public boolean equals(Object o) {
        // Articulo compares by artId, so adding A2 twice leaves one entry.
        return o instanceof ArticuloAuxiliar && articulo.equals(((ArticuloAuxiliar) o).articulo);
    }

    @Override
    public int hashCode() {
        return articulo.hashCode();
    }
}
