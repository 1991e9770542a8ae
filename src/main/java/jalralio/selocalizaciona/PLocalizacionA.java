/*
 * Lets the user build a list of articles and set one location text on all of them at once.
 * Articles come in by typing a key into tfClave, which looks up one article, or through the
 * DMultiSelArticulo dialog. Either way, agregarArticulos merges them into listaArticulos without
 * duplicates. The table shows that list through a Beans Binding, and its selected row is bound to
 * articulo, which eliminar removes. aplicar writes the location to every listed article in one
 * transaction and then clears the list. initEntityManagerFactory must run before searching or
 * applying, since both controllers read through that factory.
 */
package jalralio.selocalizaciona;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.jdesktop.application.Action;

import jalralio.searticulo.DMultiSelArticulo;
import jalralio.searticulo.ISelArticuloAuxiliar;
import jalralio.selemento.PanelElement;
import jalralio.smodulos.ArticuloAuxiliar;
import jalralio.smodulos.controller.ArticuloController;
import jalralio.smodulos.controller.VentaConfController;
import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.VentaConf;
import jalralio.sutil.Focus;
import jalralio.sutil.Limite;

/**
 * Panel para asignar localizacion a una lista de articulos
 * que se pida al usuario
 */
public class PLocalizacionA extends PanelElement implements ISelArticuloAuxiliar {
    /**
     * Created on the first call to buscar and reused afterwards; this panel is handed to it as its
     * ISelArticuloAuxiliar.
     */
    private DMultiSelArticulo dMSArt;
    /**
     * Rows of tArticulos. Changes always install a new list through setListaArticulos rather than
     * mutating this one, so the property change fires and the table binding refreshes.
     */
    private List<ArticuloAuxiliar> listaArticulos = new ArrayList();
    public static final String PROP_LISTAARTICULOS = "listaArticulos";
    /**
     * Kept in step with the table's selected row by a read-write binding; it is null while no row
     * is selected.
     */
    private ArticuloAuxiliar articulo;
    public static final String PROP_ARTICULO = "articulo";

    /**
     * Neither controller has an EntityManagerFactory until initEntityManagerFactory supplies one.
     */
    private ArticuloController articuloController = new ArticuloController();
    private VentaConfController ventaConfController = new VentaConfController();

    public PLocalizacionA() {
        initComponents();
        tArticulos.getTableHeader().setFont(tArticulos.getFont());
        // A JTable maps Enter to "selectNextRowCell"; replacing that action with a no-op keeps
        // Enter from moving the selection down a row.
        tArticulos.getActionMap().put("selectNextRowCell", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // no hacemos nada
            }
        });
    }

    /**
     * @return the articulo
     */
    public ArticuloAuxiliar getArticulo() {
        return articulo;
    }

    /**
     * @param articulo the articulo to set
     */
    public void setArticulo(ArticuloAuxiliar articulo) {
        ArticuloAuxiliar oldArticulo = this.articulo;
        this.articulo = articulo;
        // Notifies the selectedElement binding and any other listeners on PROP_ARTICULO.
        firePropertyChange(PROP_ARTICULO, oldArticulo, articulo);
    }

    /**
     * @return the listaArticulos
     */
    public List<ArticuloAuxiliar> getListaArticulos() {
        return listaArticulos;
    }

    /**
     * @param listaArticulos the listaArticulos to set
     */
    public void setListaArticulos(List<ArticuloAuxiliar> listaArticulos) {
        List<ArticuloAuxiliar> oldListaArticulos = this.listaArticulos;
        this.listaArticulos = listaArticulos;
        // PropertyChangeSupport skips the event when old and new values are equal, so passing back
        // the same list instance would not refresh the table. That is why callers pass a fresh
        // copy.
        firePropertyChange(PROP_LISTAARTICULOS, oldListaArticulos, listaArticulos);
    }

    /**
     * Copies the current list, then appends each incoming item that equals() none already present,
     * keeping the order of both lists. Checking against the growing copy also drops repeats within
     * the input: current [A, B] plus incoming [B, C, C] gives [A, B, C]. Each added item's key and
     * description is printed to standard output.
     */
    public void agregarArticulos(List<ArticuloAuxiliar> lArticulos) {
        // agregamos los articulos a la lista sin duplicados
        List<ArticuloAuxiliar> lArtA = new ArrayList();
        lArtA.addAll(listaArticulos);
        for (ArticuloAuxiliar aa : lArticulos) {
            if (lArtA.indexOf(aa) == -1) {
                lArtA.add(aa);
                System.out.println(aa.getArticulo().getClave()+" - "+aa.getArticulo().getDescripcion());
            }
        }
        setListaArticulos(lArtA);
    }

    /**
     * Does nothing for an empty key; the text is not trimmed, so blanks are searched as typed.
     */
    public void buscarArticulo() {
        String clave = tfClave.getText();
        if (!clave.equals("")) {
            // buscamos en bd
            Articulo a = articuloController.buscarArticulo(clave, 3);
            if (a != null) {
                List<ArticuloAuxiliar> lArt = new ArrayList();
                // The single found article is wrapped with the value 1 and the decimal count from
                // the VentaConf record with id 1. It then goes through the same duplicate-free
                // merge as multi-selection.
                lArt.add(new ArticuloAuxiliar(a, 1, ((VentaConf) ventaConfController.find(1)).getDecimales()));
                agregarArticulos(lArt);
                // Focus returns to the key field with its text selected, so the next key typed
                // replaces the previous one.
                tfClave.requestFocus();
                tfClave.selectAll();
            } else {
                // no encontro articulo
                JOptionPane.showMessageDialog(getMainFrame(), "El artículo no existe y no tienes privilegios para agregarlo", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                tfClave.requestFocus();
                tfClave.selectAll();
            }
        }
    }

    @Action
    public void buscar() {
        if (dMSArt == null) {
            // Modal dialog owned by the main frame, sharing this panel's EntityManagerFactory.
            dMSArt = new DMultiSelArticulo(getMainFrame(), true, getEntityManagerFactory(), this);
        }
        dMSArt.abrir(1, 3);
    }

    @Action
    public void eliminar() {
        // Removal works on the bound selection, so a row must be selected first.
        if (articulo == null) {
            JOptionPane.showMessageDialog(getMainFrame(), "Debes seleccionar un artículo de la lista para removerlo.", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Removes the first element equal to the selection from a copy, then installs the copy so
        // the table refreshes.
        List<ArticuloAuxiliar> lArt = new ArrayList();
        lArt.addAll(listaArticulos);
        lArt.remove(articulo);
        setListaArticulos(lArt);
    }

    @Action
    public void aplicar() {
        // verificamos que la lista de articulos no este vacia
        if (listaArticulos.isEmpty()) {
            JOptionPane.showMessageDialog(getMainFrame(), "Debes crear una lista de artículos para cambiar su localización.", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Trimmed, so surrounding blanks neither count toward the limit nor get stored. An empty
        // location passes both checks and is written as is.
        String loc = tfLoc.getText().trim();
        // verificamos que la localizacion no sea mayor a 10 caracteres
        if (loc.length() > 10) {
            // tfLoc has 10 columns, so the number shown matches the limit checked above.
            JOptionPane.showMessageDialog(getMainFrame(), "La localización no puede ser mayor a " + tfLoc.getColumns() + " caracteres.", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        int r = JOptionPane.showConfirmDialog(getMainFrame(), "Estás seguro de cambiar la localización de todos los artículos en la lista", "Mensaje", JOptionPane.YES_NO_OPTION);
        if (r == JOptionPane.YES_OPTION) {
            EntityManager em = articuloController.getEntityManager();
            try {
                if (em != null) {
                    // All updates share one transaction, so the location is written to all listed
                    // articles or, on failure, to none of them.
                    em.getTransaction().begin();
                    for (ArticuloAuxiliar aa : listaArticulos) {
                        articuloController.updateLocalizacion(aa.getArticulo().getArtId(), loc, em);
                    }
                    em.getTransaction().commit();
                    JOptionPane.showMessageDialog(getMainFrame(), "Los cambios han sido aplicados", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                    // limpiamos la lista
                    setListaArticulos(new ArrayList());
                    tfLoc.setText("");
                }
            } catch (Exception ex) {
                // A failed commit has already rolled back; any other failure leaves the transaction
                // active, so it is rolled back here. Every exception is logged at SEVERE and shown.
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                Logger.getLogger(PLocalizacionA.class
                        .getName()).log(Level.SEVERE, null, ex);
                JOptionPane.showMessageDialog(getMainFrame(), "No se pudieron aplicar los cambios.", "Mensaje", JOptionPane.ERROR_MESSAGE);
            } finally {
                // Runs whether the commit succeeded or failed, so the controller's EntityManager
                // is closed after every attempt.
                em.close();
            }
        }
    }

    private void tfLocActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Enter with no selected row returns at once. With a selection it falls through, and since
     * only the Backspace branch acts, Enter does nothing more here.
     */
    private void tArticulosKeyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            if (tArticulos.getSelectedRow() == -1) {
                return;
            }
        }

        if (evt.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            // Clearing the selection writes null back to articulo through the selectedElement
            // binding before focus moves to the location field.
            tArticulos.clearSelection();
            tfLoc.requestFocus();
        }
    }

    private void tArticulosMouseClicked(java.awt.event.MouseEvent evt) {
        // Prints each column's current width to standard output on any click in the table.
        for (int cc = 0; cc < tArticulos.getColumnCount(); cc++) {
            System.out.println(cc + ": " + tArticulos.getColumnModel().getColumn(cc).getWidth());
        }
    }

    private void tfClaveActionPerformed(java.awt.event.ActionEvent evt) {
        // Enter in the key field runs the single-key lookup.
        buscarArticulo();
    }

    private void tfClaveFocusGained(java.awt.event.FocusEvent evt) {
        Focus.gainFocus(evt);
    }

    private void tfClaveFocusLost(java.awt.event.FocusEvent evt) {
        Focus.looseFocus(evt);
    }

    private void tfLocFocusGained(java.awt.event.FocusEvent evt) {
        Focus.gainFocus(evt);
    }

    private void tfLocFocusLost(java.awt.event.FocusEvent evt) {
        Focus.looseFocus(evt);
    }

    private void tfLocKeyTyped(java.awt.event.KeyEvent evt) {
        Limite.limitar(evt);
    }

    @Override
    public void onSelected() {
        // no se implementa
    }

    @Override
    public void recuperarFocus() {
        // Focus goes back to the location field, where a batch usually starts.
        tfLoc.requestFocus();
    }

    @Override
    public void initEntityManagerFactory(EntityManagerFactory emf) {
        // Both controllers receive the same factory; lookups, reading VentaConf and the update
        // transaction depend on it.
        articuloController.setEntityManagerFactory(emf);
        ventaConfController.setEntityManagerFactory(emf);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        lBuscar = new javax.swing.JLabel();
        tfLoc = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        tArticulos = new javax.swing.JTable();
        lBuscar2 = new javax.swing.JLabel();
        tfClave = new javax.swing.JTextField();

        setOpaque(false);

        lBuscar.setFont(new java.awt.Font("Lucida Sans", 1, 12)); // NOI18N
        lBuscar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/selocalizaciona/resources/local16.png"))); // NOI18N
        lBuscar.setText("Localización:");

        // Ten columns also set the length limit that aplicar states in its message.
        tfLoc.setColumns(10);
        tfLoc.setFont(new java.awt.Font("Lucida Sans", 1, 12)); // NOI18N
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ, this, org.jdesktop.beansbinding.ELProperty.create("${categoria.nombre}"), tfLoc, org.jdesktop.beansbinding.BeanProperty.create("text_ON_ACTION_OR_FOCUS_LOST"));
        // When the bound source is null or unreadable, the field shows an empty string instead of
        // failing.
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        tfLoc.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                tfLocFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                tfLocFocusLost(evt);
            }
        });
        tfLoc.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tfLocActionPerformed(evt);
            }
        });
        tfLoc.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                tfLocKeyTyped(evt);
            }
        });

        tArticulos.setFont(new java.awt.Font("Lucida Sans", 1, 12)); // NOI18N
        // Single selection ensures the selectedElement binding always maps to one article or to
        // null.
        tArticulos.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tArticulos.getTableHeader().setReorderingAllowed(false);

        // Each element of listaArticulos becomes a row showing its article's key, description and
        // location. All three columns are read-only, so the list changes only through the panel's
        // own methods.
        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${listaArticulos}"), tArticulos);
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${articulo.clave}"));
        columnBinding.setColumnName("Clave");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${articulo.descripcion}"));
        columnBinding.setColumnName("Descripción");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${articulo.localizacion}"));
        columnBinding.setColumnName("Localización");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        // Read-write, so selecting a row sets articulo, and clearing the selection sets it to
        // null.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${articulo}"), tArticulos, org.jdesktop.beansbinding.BeanProperty.create("selectedElement"));
        bindingGroup.addBinding(binding);

        tArticulos.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tArticulosMouseClicked(evt);
            }
        });
        tArticulos.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tArticulosKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(tArticulos);
        // The table binding was bound above, so the three columns already exist when their
        // preferred widths are set here.
        if (tArticulos.getColumnModel().getColumnCount() > 0) {
            tArticulos.getColumnModel().getColumn(0).setPreferredWidth(118);
            tArticulos.getColumnModel().getColumn(1).setPreferredWidth(376);
            tArticulos.getColumnModel().getColumn(2).setPreferredWidth(117);
        }

        lBuscar2.setFont(new java.awt.Font("Lucida Sans", 1, 12)); // NOI18N
        lBuscar2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/selocalizaciona/resources/barcode16.png"))); // NOI18N
        lBuscar2.setText("Clave:");

        tfClave.setFont(new java.awt.Font("Lucida Sans", 1, 12)); // NOI18N
        tfClave.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                tfClaveFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                tfClaveFocusLost(evt);
            }
        });
        tfClave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tfClaveActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lBuscar)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(tfLoc, javax.swing.GroupLayout.PREFERRED_SIZE, 156, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 240, Short.MAX_VALUE)
                        .addComponent(lBuscar2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(tfClave, javax.swing.GroupLayout.PREFERRED_SIZE, 197, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lBuscar)
                    .addComponent(tfLoc, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(tfClave, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lBuscar2))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 455, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Activates every binding in the group; the table binding was bound earlier so its columns
        // could be sized.
        bindingGroup.bind();
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lBuscar;
    private javax.swing.JLabel lBuscar2;
    private javax.swing.JTable tArticulos;
    private javax.swing.JTextField tfClave;
    private javax.swing.JTextField tfLoc;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables

}
