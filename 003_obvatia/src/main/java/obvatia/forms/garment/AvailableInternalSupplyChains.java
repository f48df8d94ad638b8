/*
 * Offers suppliers for a stockroom's internal supply chain. The header takes the stockroom from
 * the parent InternalSupplyChainTable. The available side is built from the suppliers the garment
 * manager returns for that stockroom and grade category, each wrapped in a new InternalSupplyChain
 * that carries the stockroom and grade category. The selected side is the parent table's rows,
 * leaving out those flagged 'D'. A two-column model shows supplier number and name.
 * getInternalSupplyChainCollection is the query hook that the per-item subclass overrides.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.InternalSupplyChain;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Supplier;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AvailableInternalSupplyChains extends JABSAvailableOptions{

    /**
     * Field initialisers run only after the superclass constructor returns, so methods it calls
     * find this null. createHeaderPanel and the table model's getColumnName therefore load the
     * bundle themselves in that case.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoom_Res");
    private JLabel lblStockroom;
    private JABSRedisplayField txtStockroom;
    /**
     * Overwritten from the parent table each time fillHeaderPanelControls runs; the supplier query
     * needs it to be non-null.
     */
    private StockRoom stockroom;
    /**
     * Defaults to 0 unless set; it is passed to the query and stamped on every generated row.
     */
    private int gradeCategoryDefinition;
    private StockDefinitionPerItem stockDefinitionPerItem;


    public AvailableInternalSupplyChains(int accessLevel, JABSTablePanel tablePanel) {
        super(accessLevel, tablePanel);
        setTitleForm(res.getString("titleSuppliersPerSupplyChain"));
        setTitleAvailable(res.getString("Suppliers1"));
        setTitleSelected(res.getString("Stokcroom_suppliers"));
    }

    /**
     * Creation of table model personalized for this class.
     *
     * @return Table model created.
     */
    protected IABSTableModel initTableModel() {
        // The custom model supplies the two supplier columns sized below.
        return new MyTableModel();
    }

    /**
     * Creation of table columns model personalized for this class.
     *
     * @return Table column model created.
     */
    protected TableColumnModel initTableColumnModel() {
        // Column widths 80 and 150 match model columns 0 (supplier number) and 1 (name).
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 80));
        tcm.addColumn(new TableColumn(1, 150));

        return tcm;
    }

    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        InternalSupplyChain isc = (InternalSupplyChain) po;
        // The flag is set on the object passed in, and that same instance is returned.
        isc.setDbFlag('I');
        return isc;
    }

    public ArrayList getCollectionSelected() {
        ArrayList selectedArray = new ArrayList();
        Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
        while (it.hasNext()) {
            InternalSupplyChain obj = (InternalSupplyChain) it.next();

            // Skip rows marked for deletion
            if (obj.getDbFlag() != 'D') {
                selectedArray.add(obj);
            }
        }

        return selectedArray;
    }

    public ArrayList getInitialCollectionAvailable() {
        // If the query or a cast fails, the list built so far is returned, which may be empty or
        // only partly filled.
        ArrayList allData = new ArrayList();
        try {
            ArrayList internalSuppliers =  getInternalSupplyChainCollection();
            Iterator it = internalSuppliers.iterator();
            while (it.hasNext()){
                Supplier supplier = (Supplier) it.next();
                InternalSupplyChain isc = new InternalSupplyChain();
                isc.setSupplier(supplier);
                isc.setGradeCategory(gradeCategoryDefinition);
                isc.setStockroom(stockroom);
                allData.add(isc);
            }
            return allData;
        } catch (Exception ex) {
            ex.printStackTrace();
            return allData;
        }
    }

    protected ArrayList getInternalSupplyChainCollection() throws Exception{
        // The base query passes -1 in the position where the per-item subclass passes its stock
        // definition ID.
        return ProxyAppServer.getInstance().getGarmentMgr().getAllInternalSuppliersForSupplyChains(stockroom.getID(), -1, gradeCategoryDefinition);
    }

    public void fillHeaderPanelControls() {
        // The parent table panel must be an InternalSupplyChainTable, or the cast fails.
        stockroom = ((InternalSupplyChainTable) getParentTablePanel()).getStockroom();
        if (stockroom != null) {
            // Shown as code and name joined by " - ".
            txtStockroom.setText(stockroom.getCode() + " - " + stockroom.getName());
        } else {
            txtStockroom.setText("");
        }
    }

    protected void createHeaderPanel() {
        headerPanel = new ABSGridBagPanel();
        lblStockroom = new JLabel();
        if (res == null) {
            res = ABSResourceBundle.getBundle("StockRoom_Res");
        }
        lblStockroom.setText(res.getString("Stockroom"));
        txtStockroom = new JABSRedisplayField();
        txtStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblStockroom.setLabelFor(txtStockroom);
        // Called only after txtStockroom exists, because it writes to that field.
        fillHeaderPanelControls();
        ((ABSGridBagPanel) headerPanel).addComponent(lblStockroom, 1, 1);
        ((ABSGridBagPanel) headerPanel).addComponent(txtStockroom, 1, 2);
    }

    public StockRoom getStockroom() {
        return stockroom;
    }

    public void setStockroom(StockRoom stockroom) {
        this.stockroom = stockroom;
    }

    public int getGradeCategoryDefinition() {
        return gradeCategoryDefinition;
    }

    public void setGradeCategoryDefinition(int gradeCategoryDefinition) {
        this.gradeCategoryDefinition = gradeCategoryDefinition;
    }

    /**
     * Rows are InternalSupplyChain objects; each column reads from the row's supplier.
     */
    private class MyTableModel extends ABSPOTableModel {

        public MyTableModel() {
            super();
        }

        /**
         * Alternative constructor that starts the model with a given list of rows.
         */
        private MyTableModel(ArrayList objectList) {
            super(objectList);
        }

        public int getColumnCount() {
            return 2;
        }

        /**
         * Loads the bundle if needed, since headers can be requested before the field initialiser
         * has run.
         */
        public String getColumnName(int col) {
            if (res == null) {
                res = ABSResourceBundle.getBundle("StockRoom_Res");
            }

            switch (col) {
                case 0:
                    return res.getString("lblSupplierNumber");
                case 1:
                    return res.getString("Name");
            }
            // Columns other than 0 and 1 have no name.
            return null;
        }

        public Class getColumnClass(int col) {
            switch (col) {
                case 0:
                    return String.class;
                case 1:
                    return String.class;
            }
            return null;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            // Assumes every row has a supplier; rows built by getInitialCollectionAvailable always
            // have one.
            InternalSupplyChain isc = (InternalSupplyChain) getObjectAt(rowIndex);

            switch (columnIndex) {
                case 0:
                    return isc.getSupplier().getSupplierNumber();
                case 1:
                    return isc.getSupplier().getName();
            }
            return null;
        }
    }
}
