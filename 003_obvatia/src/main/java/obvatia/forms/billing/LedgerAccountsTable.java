/*
 * Shows the ledger accounts linked to one product and stock type in a table panel, and lets the
 * user add, copy, edit or delete those links through a nested dialog. The product and stock type
 * come from the constructor or setParentObject, and each of these repopulates the table;
 * getCollection returns null until both are set. One LedgerAccountsPerProduct held in
 * ledgerAccProd is refilled from the selected row by setCurrentObject before a dialog opens or a
 * record is deleted. The dialog's presentation object is pointed at that same instance, so the
 * panel and the dialog share it.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.LedgerAccount;
import obvatia.bl.billing.LedgerAccountType;
import obvatia.bl.billing.LedgerAccountsPerProduct;
import obvatia.bl.garment.StockType;
import obvatia.bl.product.Product;
import obvatia.models.billing.LedgerAccountsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p>Description: Ledger Accounts per Product table panel. </p>
 *
 */
public class LedgerAccountsTable extends JABSTablePanel {
    /**
     * Package-visible and not final, because the nested dialog reloads it through the outer
     * reference if it is null.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("LedgerAccntPerProduct_Res");
    private Product product;
    private StockType stockType;

    /**
     * Shared between the panel and its dialog: setCurrentObject and updatePresentationObject
     * overwrite it, and the dialog edits it.
     */
    LedgerAccountsPerProduct ledgerAccProd;
    JABSPresentationObject parentDataForm;

    /**
     * Constructor.
     */
    public LedgerAccountsTable(JABSPresentationObject parentDataEntryForm) {
        this(parentDataEntryForm, null, null);
    }

    public LedgerAccountsTable(JABSPresentationObject parentDataEntryForm, Product p, StockType st) {
        super(true, 1 | 2 | 4 | 8 | 32 | 64);
        setTitle(res.getString("lblLedgerAccountsTable_Text"));
        product = p;
        stockType = st;
        // populate runs before parentDataForm is assigned, which is fine because getCollection
        // reads only product and stockType.
        populate();

        parentDataForm = parentDataEntryForm;
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // Both parents must be set; with either one null the method returns null instead of
        // querying the billing manager.
        if ( product != null && stockType != null )
            return ProxyAppServer.getInstance().getBillingMgr()
            .getAllLedgerAccPerProdStock(product.getID(), stockType.getID(), -1L);
        else
            return null;
    }

    @Override
    public void setFocusFields() {}

    /**
     * Deletes the record of the selected row.
     * @param id long
     */
    @Override
    public void deleteRecord(long id) throws Exception {
        // The id argument is not used: 5 is neither 1 nor 4, so setCurrentObject takes product,
        // stock type and ledger account type from the selected row, and those three IDs identify
        // the link to remove.
        setCurrentObject(5);

        ProxyAppServer.getInstance().getBillingMgr().removeLedgerAccProduct(
                ledgerAccProd.getProduct().getID(), ledgerAccProd.getStockType().getID(), ledgerAccProd.getLedgerAccntType().getID());
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new LedgerAccountsTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        // Each TableColumn takes a model index and a width, so model columns 0, 1 and 2 are shown
        // at 75, 80 and 80 pixels.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 80));
        tcm.addColumn(new TableColumn(2, 80));

        return tcm;
    }

    /**
     *
     * @param p Product
     * @param st StockType
     */
    public void setParentObject(Product p, StockType st) {
        // Replacing the parents reloads the rows, because getCollection depends on both values.
        product = p;
        stockType = st;
        populate();
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog gets the panel's own tableModel, so it reads and writes the rows shown here.
        return new LedgerAccountsDialog(getAccessLevel(), tableModel);
    }

    /**
     * <p>Description: Ledger Accounts Dialog</p>
     *
     */
    public class LedgerAccountsDialog extends JDataEntryDialog {
        public LedgerAccountsDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            if ( LedgerAccountsTable.this.res == null )
                LedgerAccountsTable.this.res = ABSResourceBundle.getBundle("LedgerAccntPerProduct_Res");
            setTitleForm(LedgerAccountsTable.this.res.getString("lblLedgerAccountPerProduct"));
            // At this point ledgerAccProd may still be null if no row was ever loaded; actionOpen
            // sets it again before showing.
            absPresentationObject.setCurrentObject(ledgerAccProd);
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JLedgerAccountPerProduct();
        }

        @Override
        public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
            // The shared object is refreshed for the requested mode before it is handed over, and
            // product and stock type are passed separately to the presentation object.
            LedgerAccountsTable.this.setCurrentObject(mode);
            absPresentationObject.setCurrentObject(ledgerAccProd);
            ((JLedgerAccountPerProduct)absPresentationObject).setProduct(product);
            ((JLedgerAccountPerProduct)absPresentationObject).setStockType(stockType);

            return super.actionOpen(mode, tablePanel, parentPresentationObject);
        }

        @Override
        public boolean actionSave() {
            // if mode is add or copy, ID should be zero
            if ( getMode() == 1 || getMode() == 4 )
                absPresentationObject.getCurrentObject().setID(0L);

            // The ID is reset before the save in add and copy mode, so the save treats the object
            // as a new record.
            boolean saved = super.actionSave();

            // Only add and copy mode flag the parent form as changed, and the flag is set after
            // the save call without checking its result.
            if ( getMode() == 1 || getMode() == 4 )
                parentDataForm.setSomethingChanged(true);

            return saved;
        }

        @Override
        protected void updatePresentationObject(int modelIndex) throws Exception {
            // Model row layout used here and in setCurrentObject: index 1 holds the ledger account
            // type ID, index 2 the ledger account ID, index 8 the system user ID and index 9 the
            // timestamp.
            ArrayList listRow = (ArrayList) getTableModel().getObjectAt(modelIndex);

            // A new instance replaces the shared one, so later calls to setCurrentObject update
            // this object.
            ledgerAccProd = new LedgerAccountsPerProduct();
            ledgerAccProd.setProduct(product);
            ledgerAccProd.setStockType(stockType);

            long ledgerAccID = ((Long)listRow.get(1)).longValue();
            ledgerAccProd.setLedgerAccntType(new LedgerAccountType(ledgerAccID));
            ledgerAccProd.setLedgerAccnts(
                new LedgerAccount(((Long)listRow.get(2)).longValue()));
            ledgerAccProd.setSystemUserID((Long)listRow.get(8));
            ledgerAccProd.setTimestamp((Timestamp)listRow.get(9));

            absPresentationObject.setCurrentObject(ledgerAccProd);
        }
    }

    /**
     * Gets the row of the selected object.
     * @param mode int
     * @return LedgerAccountsPerProduct
     */
    public LedgerAccountsPerProduct setCurrentObject(int mode) {
        // The shared object is created lazily on first use and kept afterwards; product and stock
        // type are re-copied on every call.
        if ( ledgerAccProd == null )
            ledgerAccProd = new LedgerAccountsPerProduct();

        ledgerAccProd.setProduct(product);
        ledgerAccProd.setStockType(stockType);

        // In add or copy mode the row selection is ignored and only the ID is cleared; fields from
        // an earlier row stay on the object.
        if ( mode == 1 || mode == 4) {
            ledgerAccProd.setID(0L);
            return ledgerAccProd;
        }
        else {  // edit or delete: take the values of the selected row
            // The view row is mapped to a model row so that sorting does not pick the wrong data;
            // a negative result returns null and leaves the rest of ledgerAccProd unchanged.
            int row = table.convertViewRowToModelRow(table.getSelectedRow());
            if ( row < 0 )
                return null;

            ArrayList listRow = (ArrayList) getTableModel().getObjectAt(row);

            long ledgerAccID = ((Long)listRow.get(1)).longValue();
            ledgerAccProd.setLedgerAccntType(new LedgerAccountType(ledgerAccID));
            ledgerAccProd.setLedgerAccnts(new LedgerAccount(((Long)listRow.get(2)).longValue()));
            ledgerAccProd.setSystemUserID((Long)listRow.get(8));
            ledgerAccProd.setTimestamp((Timestamp)listRow.get(9));

            return ledgerAccProd;
        }
    }

    @Override
	protected void openDialogFromExistingRow(int mode) throws Exception{

		// The shared object is loaded from the selected row before the base class opens the
		// dialog.
		setCurrentObject(mode);
		super.openDialogFromExistingRow(mode);
	}

}
