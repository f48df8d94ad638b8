/*
 * Shows one product lot number read-only: its product, its lot number, and two tables of received
 * and used records for that lot. load takes the row selected in the parent data-entry dialog's
 * table, converting the view row to a model row so sorting cannot pick the wrong object.
 * mapObjectToScreen fills the fields and repopulates both tables. Both inner tables query the ORS
 * manager from the shared selectedObject, so it must be set before either table populates.
 */
package obvatia.forms.ors;

import obvatia.bl.PersistentObject;
import obvatia.dto.ors.DTOProductLotNumber;
import obvatia.models.ors.ProductLotNumberReceivedTableModel;
import obvatia.models.ors.ProductLotNumberUsedTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JProductLotNumberDetails extends JABSPresentationObject {
    /**
     * Written by load, populate and mapObjectToScreen, and read by the getCollection of both table
     * panels.
     */
    private DTOProductLotNumber selectedObject;
    //resource bundle
    private ABSResourceBundle res;
    //presention components
    private JABSFaddingLabel titleLabel;
    private JLabel lblProduct;
    private JABSRedisplayField txtProduct;
    private JLabel lblLotNumber;
    private JABSRedisplayField txtLotNumber;
    private JABSTablePanel receivedTablePanel;
    private JABSTablePanel usedTablePanel;

    /**
     * Must call initialize first, since the layout below places the components that method
     * creates.
     */
    protected void jbInit() {
        initialize();
        ABSGridBagPanel centerPanel = new ABSGridBagPanel();
        centerPanel.addFilledComponent(titleLabel, 1, 1, 2, 1, 2);
        centerPanel.addComponent(lblProduct, 2, 1, 1, 1);
        centerPanel.addComponent(txtProduct, 2, 2, 1, 1);
        centerPanel.addComponent(lblLotNumber, 3, 1, 1, 1);
        centerPanel.addComponent(txtLotNumber, 3, 2, 1, 1);
        centerPanel.addFilledComponent(receivedTablePanel, 4, 1, 2, 1, 2);
        centerPanel.addFilledComponent(usedTablePanel, 5, 1, 2, 1, 2);
        setLayout(new BorderLayout());
        add(centerPanel, BorderLayout.CENTER);
    }

    //components initialization
    protected void initialize() {
        res = ABSResourceBundle.getBundle("ORPack_Res");
        titleLabel = new JABSFaddingLabel();
        titleLabel.setText(res.getString("titleLotNumbers"));
        lblProduct = new JLabel();
        lblProduct.setText(res.getString("Product"));
        txtProduct = new JABSRedisplayField();
        // Both fields are display only and are filled by mapObjectToScreen.
        txtProduct.setEditable(false);
        txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblLotNumber = new JLabel();
        lblLotNumber.setText(res.getString("lblLotNumber"));
        txtLotNumber = new JABSRedisplayField();
        txtLotNumber.setEditable(false);
        txtLotNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        receivedTablePanel = new ProductLotNumberReceivedTable();
        receivedTablePanel.setPreferredSize(new Dimension(500, 200));
        usedTablePanel = new ProductLotNumberUsedTable();
        usedTablePanel.setPreferredSize(new Dimension(500, 200));
    }

    //loads the object selected in the table of the parent dialog
    public PersistentObject load(long id) throws Exception {
        // The parent form is cast to JDataEntryDialog, so any other kind of parent form throws
        // ClassCastException here.
        JABSTable table = ((JDataEntryDialog) super.getParentDataEntryForm()).getTablePanel().getTable();
        IABSTableModel tableModel = ((JDataEntryDialog) super.getParentDataEntryForm()).getTablePanel().getTableModel();
        int viewRow = table.getSelectedRow();
        // With no selected row the method returns null instead of an object.
        if (viewRow == -1) {
            return null;
        }
        // For example, with the table sorted, view row 0 may be model row 5, and getObjectAt must
        // be given 5.
        int modelRow = table.convertViewRowToModelRow(viewRow);
        selectedObject = (DTOProductLotNumber) tableModel.getObjectAt(modelRow);
        return selectedObject;
    }

    //populate data from the given object
    public void populate(DTOProductLotNumber dto) {
        // Lets callers fill the panel straight from a DTO, without going through load.
        selectedObject = dto;
        mapObjectToScreen(dto);
    }

    /**
*@see obvatia.swing.JABSPresentationObject for details
*/
    protected void mapObjectToScreen(PersistentObject po) {
        DTOProductLotNumber dto = (DTOProductLotNumber) po;
        // selectedObject is set before the tables populate, because their getCollection reads it.
        selectedObject = dto;
        txtProduct.setText(dto.getProductCode(), dto.getProductDescription());
        txtLotNumber.setText(dto.getLotNumber());
        receivedTablePanel.populate();
        usedTablePanel.populate();
    }

    //received products panel, will be dynamically populated with current data
    private class ProductLotNumberReceivedTable extends JABSTablePanel {
        public ProductLotNumberReceivedTable() {
            super(false, 96);
            setTitle(res.getString("titleReceived"));
        }

        public void deleteRecord(long id) throws Exception {
            //nothing yet
        }

        public Collection getCollection(SelectionCriteria conditions) throws Exception {
            return ProxyAppServer.getInstance().getOrsMgr().getCollectionForProductLotNumberDetails(selectedObject.getBusinessUnitID(), selectedObject.getProductID(), selectedObject.getLotNumber(), selectedObject.getSizeDefinitionID(), 1);
        }

        protected IABSTableModel initTableModel() {
            return new ProductLotNumberReceivedTableModel();
        }

        protected TableColumnModel initTableColumnModel() {
            // Four columns of 100 pixels, showing model columns 0 to 3 in order.
            TableColumnModel tcm = new DefaultTableColumnModel();
            tcm.addColumn(new TableColumn(0, 100));
            tcm.addColumn(new TableColumn(1, 100));
            tcm.addColumn(new TableColumn(2, 100));
            tcm.addColumn(new TableColumn(3, 100));
            return tcm;
        }

        /**
         * These tables open no edit dialog, as both return null here.
         */
        protected DataEntryFormIC createDataEntryDialog() throws Exception {
            return null;
        }
    }

    //used products panel, will be dynamically populated with current data
    private class ProductLotNumberUsedTable extends JABSTablePanel {
        public ProductLotNumberUsedTable() {
            super(false, 96);
            setTitle(res.getString("titleUsed"));
        }

        public void deleteRecord(long id) throws Exception {
            //nothing yet
        }

        public Collection getCollection(SelectionCriteria conditions) throws Exception {
            //-1 requests all business units
            return ProxyAppServer.getInstance().getOrsMgr().getCollectionForProductLotNumberDetails(-1L, selectedObject.getProductID(), selectedObject.getLotNumber(), selectedObject.getSizeDefinitionID(), 2);
        }

        protected IABSTableModel initTableModel() {
            return new ProductLotNumberUsedTableModel();
        }

        protected TableColumnModel initTableColumnModel() {
            // Six columns of 100 pixels, showing model columns 0 to 5 in order.
            TableColumnModel tcm = new DefaultTableColumnModel();
            tcm.addColumn(new TableColumn(0, 100));
            tcm.addColumn(new TableColumn(1, 100));
            tcm.addColumn(new TableColumn(2, 100));
            tcm.addColumn(new TableColumn(3, 100));
            tcm.addColumn(new TableColumn(4, 100));
            tcm.addColumn(new TableColumn(5, 100));
            return tcm;
        }

        protected DataEntryFormIC createDataEntryDialog() throws Exception {
            return null;
        }
    }
}
