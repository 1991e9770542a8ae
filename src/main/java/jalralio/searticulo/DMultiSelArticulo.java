/*
 * Dialog to search articles and pick several at once. abrir clears the search field and table,
 * then shows the dialog. Enter in the field runs a containment search over the columns chosen by
 * campos and fills the table. Aceptar wraps each selected row's Articulo in an ArticuloAuxiliar
 * with the quantity given to abrir and the decimals of the VentaConf record with id 1. It passes
 * the list to the ISelArticuloAuxiliar, hides the dialog and then asks the receiver to take focus
 * back. listaArticulos holds the articles in table row order, so a row index picks its article.
 */
package jalralio.searticulo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.EntityManagerFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import jalralio.smodulos.ArticuloAuxiliar;
import jalralio.smodulos.controller.ArticuloController;
import jalralio.smodulos.controller.VentaConfController;
import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.VentaConf;

/**
 * Dialogo para buscar articulos y seleccionar varios a la vez
 */
public class DMultiSelArticulo extends JDialog {
    /**
     * Receives the accepted articles; it is called only from Aceptar.
     */
    private final ISelArticuloAuxiliar selArticulo;
    private final ArticuloController articuloController = new ArticuloController();
    private final VentaConfController ventaConfController = new VentaConfController();
    /**
     * Same order as the table rows; the table has no row sorter, so a selected view index is also
     * an index into this list.
     */
    private List<Articulo> listaArticulos = new ArrayList<Articulo>();
    /**
     * Quantity given to every article accepted during the current opening.
     */
    private int cantidad;
    /**
     * Bit mask for ArticuloController: 1 searches clave, 2 descripcion, 3 both.
     */
    private int campos;

    /**
     * One factory serves both controllers; initComponents must run before abrir touches the
     * fields.
     */
    public DMultiSelArticulo(Frame parent, boolean modal, EntityManagerFactory emf, ISelArticuloAuxiliar selArticulo) {
        super(parent, "Seleccionar artículos", modal);
        this.selArticulo = selArticulo;
        articuloController.setEntityManagerFactory(emf);
        ventaConfController.setEntityManagerFactory(emf);
        initComponents();
    }

    /**
     * Muestra el dialogo vacio; los articulos aceptados se agregan con la cantidad dada
     */
    public void abrir(int cantidad, int campos) {
        // Kept in fields because the button and field handlers run later, while the dialog is
        // open.
        this.cantidad = cantidad;
        this.campos = campos;
        tfBuscar.setText("");
        // Empties the results of a previous opening, so rows from an earlier search cannot be
        // accepted.
        mostrar(new ArrayList<Articulo>());
        setLocationRelativeTo(getOwner());
        // For a modal dialog this blocks until Aceptar or Cancelar hides it.
        setVisible(true);
    }

    private void mostrar(List<Articulo> lArticulos) {
        // Replaced together with the rows to keep the two aligned.
        listaArticulos = lArticulos;
        modelo.setRowCount(0);
        for (Articulo a : lArticulos) {
            modelo.addRow(new Object[]{a.getClave(), a.getDescripcion(), a.getLocalizacion()});
        }
    }

    private void tfBuscarActionPerformed(java.awt.event.ActionEvent evt) {
        // Each Enter replaces the results; for example, "Lapiz A" over descripcion returns A1, A2
        // and A3, ordered by clave.
        mostrar(articuloController.buscarArticulos(tfBuscar.getText(), campos));
    }

    private void bAceptarActionPerformed(java.awt.event.ActionEvent evt) {
        // Read once per acceptance, so a change in the configuration applies to the next Aceptar.
        int decimales = ((VentaConf) ventaConfController.find(1)).getDecimales();
        List<ArticuloAuxiliar> lArt = new ArrayList<ArticuloAuxiliar>();
        // Selected rows come in ascending order; with no selection the receiver still gets an
        // empty list.
        for (int r : tArticulos.getSelectedRows()) {
            lArt.add(new ArticuloAuxiliar(listaArticulos.get(r), cantidad, decimales));
        }
        selArticulo.agregarArticulos(lArt);
        // Hidden before recuperarFocus, so the focus request is made once the dialog no longer
        // holds the focus.
        setVisible(false);
        selArticulo.recuperarFocus();
    }

    private void bCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        // Nothing is passed to the receiver, whatever rows are selected.
        setVisible(false);
    }

    private void initComponents() {
        tfBuscar = new JTextField(25);
        // Cells are read-only, so a click only selects rows.
        modelo = new DefaultTableModel(new Object[]{"Clave", "Descripción", "Localización"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        tArticulos = new JTable(modelo);
        bAceptar = new JButton("Aceptar");
        bCancelar = new JButton("Cancelar");

        tfBuscar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tfBuscarActionPerformed(evt);
            }
        });
        bAceptar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bAceptarActionPerformed(evt);
            }
        });
        bCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bCancelarActionPerformed(evt);
            }
        });

        JPanel pBuscar = new JPanel(new FlowLayout(FlowLayout.LEADING));
        pBuscar.add(new JLabel("Buscar:"));
        pBuscar.add(tfBuscar);
        JPanel pBotones = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        pBotones.add(bAceptar);
        pBotones.add(bCancelar);
        getContentPane().add(pBuscar, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(tArticulos), BorderLayout.CENTER);
        getContentPane().add(pBotones, BorderLayout.SOUTH);
        pack();
    }

    private JTextField tfBuscar;
    private DefaultTableModel modelo;
    private JTable tArticulos;
    private JButton bAceptar;
    private JButton bCancelar;
}
