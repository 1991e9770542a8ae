/*
 * Callback of DMultiSelArticulo: it gets the accepted articles, possibly none, then recuperarFocus
 * once the dialog hides.
 */
package jalralio.searticulo;

import java.util.List;

import jalralio.smodulos.ArticuloAuxiliar;

/**
 * Recibe los articulos que el usuario selecciona en un dialogo
 */
public interface ISelArticuloAuxiliar {
    void agregarArticulos(List<ArticuloAuxiliar> lArticulos);

    void recuperarFocus();
}
