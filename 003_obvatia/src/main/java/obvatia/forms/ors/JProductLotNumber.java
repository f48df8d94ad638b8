/*
 * Lets the user browse product lot numbers and open a details dialog for one row. The filters are
 * a product, an optional business unit, a lot number text and an only-available toggle. Choosing a
 * product fills the table at once and enables the only-available toggle. Business unit and lot
 * number edits only arm a refresh flag, and the next click on the table repopulates it if a
 * product is chosen. The inner table panel's getCollection reads every filter widget when it runs
 * and passes the values to the ORS manager on the application server.
 */
package obvatia.forms.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.models.ors.ProductLotNumberTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JABSTextField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.Document;

/**
* Presentation panel for browsing product lot numbers
*/
public class JProductLotNumber extends JABSPresentationObject {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ORPack_Res");
    /**
     * Set by lot number edits and by business unit item changes, then cleared and acted on by a
     * table click, so typing a lot number does not query the server on every keystroke.
     */
    private boolean refreshTableArmed;
    //presentation components
    private JLabel lblProduct;
    private JABSProductSearchField srfProduct;
    private JABSCheckBox cbBU;
    private BusinessUnitComboBox cmbBU;
    private JLabel lblLotNumber;
    private JABSTextField txtLotNumber;
    private JABSTablePanel productLotNumbersTable;
    /**
     * Created by the inner table panel's createAddToolPanel, not by initialize; it starts disabled
     * and is enabled once a product is chosen.
     */
    private JABSCheckBox cbShowOnlyAvailable;

    /**
*@see obvatia.swing.JABSPresentationObject for details
*/
    protected void mapObjectToScreen(PersistentObject po) {
    }

    protected void mapScreenToObject(PersistentObject po) {
    }

    public PersistentObject load(long oID) {
        return null;
    }

    public void store() {
    }

    public void create() {
    }

    public void remove() {
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The business unit combo is enabled only while the panel is enabled and the business
        // unit check box is ticked.
        cmbBU.setEnabled(enabled && cbBU.isSelected());
    }

    /**
    *Component initialization and layout
    */
    protected void initialize() {
        //init objects
        res = ABSResourceBundle.getBundle("ORPack_Res");
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        lblProduct = new JLabel();
        lblProduct.setText(res.getString("Product"));
        srfProduct = new JABSProductSearchField();
        srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfProduct.setFilterForLotNumberRequired(true);
        // A product action with a product chosen refreshes the table immediately; an action that
        // leaves no product selected changes nothing, so the old rows stay.
        srfProduct.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (srfProduct.getPersistentObject() != null) {
                    if (cbShowOnlyAvailable != null) {
                        cbShowOnlyAvailable.setEnabled(true);
                    }
                    productLotNumbersTable.populate();
                }
            }
        });
        srfProduct.requestFocus();
        cbBU = new JABSCheckBox();
        cbBU.setText(res.getString("BusinessUnit"));
        // Ticking enables the combo and selects its entry at index 1; unticking disables it and
        // clears the selection, so getCollection then sends -1 for the business unit.
        cbBU.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (cbBU.isSelected()) {
                    cmbBU.setEnabled(true);
                    cmbBU.setSelectedIndex(1);
                }
                else {
                    cmbBU.setEnabled(false);
                    cmbBU.setSelectedNullItem();
                }
            }
        });
        cmbBU = new BusinessUnitComboBox();
        cmbBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbBU.populateWithBusinessUnitsPerSystemUser();
        // Action events repopulate right away when a product is chosen, while the item events
        // below only arm the deferred refresh.
        cmbBU.addActionListener(new PopulateLotNumberTableListener());
        cmbBU.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                refreshTableArmed = true;
            }
        });
        lblLotNumber = new JLabel();
        lblLotNumber.setText(res.getString("lblLotNumber"));
        txtLotNumber = new JABSTextField();
        txtLotNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        Document doc = txtLotNumber.getDocument();
        // Every kind of document change arms the refresh; the query itself waits for a later table
        // click.
        doc.addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                refreshTableArmed = true;
            }

            public void insertUpdate(DocumentEvent e) {
                refreshTableArmed = true;
            }

            public void removeUpdate(DocumentEvent e) {
                refreshTableArmed = true;
            }
        });
        productLotNumbersTable = new ProductLotNumberTable();
        //when the table is clicked after filtering data was changed, the table is refreshed
        productLotNumbersTable.getTable().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // The product check keeps the flag armed when no product is chosen, so the refresh
                // still happens on a later click once a product exists.
                if (refreshTableArmed && (srfProduct.getPersistentObject() != null)) {
                    refreshTableArmed = false;
                    productLotNumbersTable.populate();
                }
            }
        });
        //layout the filter area
        gridBagPanel.addComponent(lblProduct, 2, 1, 1, 1);
        gridBagPanel.addComponent(srfProduct, 2, 2, 1, 1);
        gridBagPanel.addComponent(cbBU, 2, 3, 1, 1);
        gridBagPanel.addComponent(cmbBU, 2, 4, 1, 1);
        gridBagPanel.addComponent(lblLotNumber, 3, 1, 1, 1);
        gridBagPanel.addComponent(txtLotNumber, 3, 2, 1, 1);
        setLayout(new BorderLayout());
        // The filter grid sits at the west of a north strip, so it keeps its preferred width while
        // the table below takes the remaining space.
        JPanel enclosingGridBagPanel = new JPanel(new BorderLayout());
        enclosingGridBagPanel.add(gridBagPanel, BorderLayout.WEST);
        add(enclosingGridBagPanel, BorderLayout.NORTH);
        add(productLotNumbersTable, BorderLayout.CENTER);
    }

    /**
*@see obvatia.swing.JABSPresentationObject for details
*/
    protected void jbInit() {
        // Framework initialization hook; all building and wiring of components is done by
        // initialize.
        initialize();
    }

    //helper listener class to repopulate the table when the business unit selection changes
    private class PopulateLotNumberTableListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            if (srfProduct.getPersistentObject() != null) {
                productLotNumbersTable.populate();
            }
        }
    }

    /**
     * Lot number table whose row selection drives the view-details button; its add-tool panel
     * holds the only-available toggle.
     */
    private class ProductLotNumberTable extends JABSTablePanel implements ListSelectionListener {
        private JABSButton btnViewDetails;

        public ProductLotNumberTable() {
            super(false, 96);
            setTitle(res.getString("titleLotNumbers"));
            table.getSelectionModel().addListSelectionListener(this);
            addFooter();
        }

        public void deleteRecord(long id) throws Exception {
            //nothing yet
        }

        public Collection getCollection(SelectionCriteria conditions) throws Exception {
            // -1 is sent as the product ID when the search field holds no product.
            long productID = -1;
            if (srfProduct.getPersistentObject() != null) {
                productID = srfProduct.getPersistentObject().getID();
            }
            // The lot number text is passed exactly as typed, which may be empty.
            String lotNumber = txtLotNumber.getText();
            boolean showOnlyActive = cbShowOnlyAvailable.isSelected();
            // For example, with the box ticked and a unit with ID 7 selected, the query gets 7;
            // with the box unticked it gets -1 whatever the combo shows.
            long businessUnitID = (cbBU.isSelected() && (cmbBU.getSelectedItem() != null)) ? ((BusinessUnit) cmbBU.getSelectedItem()).getID() : -1;
            return ProxyAppServer.getInstance().getOrsMgr().getCollectionForProductLotNumber(productID, lotNumber, showOnlyActive, businessUnitID);
        }

        protected IABSTableModel initTableModel() {
            return new ProductLotNumberTableModel();
        }

        protected TableColumnModel initTableColumnModel() {
            TableColumnModel tcm = new DefaultTableColumnModel();
            // Model column 2 is left out, so the six view columns show model columns 0, 1, 3, 4, 5
            // and 6, each 100 pixels wide.
            tcm.addColumn(new TableColumn(0, 100));
            tcm.addColumn(new TableColumn(1, 100));
            tcm.addColumn(new TableColumn(3, 100));
            tcm.addColumn(new TableColumn(4, 100));
            tcm.addColumn(new TableColumn(5, 100));
            tcm.addColumn(new TableColumn(6, 100));
            return tcm;
        }

        protected DataEntryFormIC createDataEntryDialog() throws Exception {
            // Opened by ViewDetailsAction through openDialogFromExistingRow, and given this
            // panel's table model.
            return new ProductLotNumberDetailsDialog(1, this.tableModel);
        }

        protected void createAddToolPanel() {
            cbShowOnlyAvailable = new JABSCheckBox();
            cbShowOnlyAvailable.setText(res.getString("showOnlyAvailable"));
            cbShowOnlyAvailable.setEnabled(false);
            cbShowOnlyAvailable.setSelected(true);
            // Toggling re-runs the query through actionRefresh with the new only-available value,
            // without waiting for the armed-refresh click.
            cbShowOnlyAvailable.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    actionRefresh();
                }
            });
            addToolPanel = new JPanel();
            addToolPanel.setLayout(new BorderLayout());
            addToolPanel.add(cbShowOnlyAvailable, BorderLayout.CENTER);
        }

        protected ArrayList getButtonsToolBarSpecial() {
            ArrayList listToolBar = new ArrayList();
            btnViewDetails = new JABSButton(true);
            btnViewDetails.setText(res.getString("btnViewDetails"));
            btnViewDetails.setToolTipText(res.getString("btnViewDetails"));
            btnViewDetails.setTABTraverseable(false);
            // Stays disabled until valueChanged sees exactly one selected row.
            btnViewDetails.setEnabled(false);
            ViewDetailsAction detailsAction = new ViewDetailsAction();
            btnViewDetails.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
            // Enter fires the same action on key release over the button and on key press inside
            // the table.
            linkActionToButton(detailsAction, btnViewDetails, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true));
            linkActionToTable(detailsAction, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false));
            listToolBar.add(btnViewDetails);
            return listToolBar;
        }

        public void valueChanged(ListSelectionEvent e) {
            // For example, selecting one row enables the button, while zero or two selected rows
            // disable it, since details are shown for a single lot.
            if (table.getSelectedRowCount() == 1) {
                btnViewDetails.setEnabled(true);
            }
            else {
                btnViewDetails.setEnabled(false);
            }
        }

        protected class ViewDetailsAction extends AbstractAction {
            public void actionPerformed(ActionEvent e) {
                try {
                    // The wait cursor is restored in finally, so it also clears on failure; any
                    // exception from opening the dialog is reported in an error dialog over the
                    // parent frame.
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    openDialogFromExistingRow(3);
                }
                catch (Exception ex) {
                    ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
                }
                finally {
                    setCursor(Cursor.getDefaultCursor());
                }
            }
        }
    }
}
