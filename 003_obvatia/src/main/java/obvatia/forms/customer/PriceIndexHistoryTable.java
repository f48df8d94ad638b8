/*
 * Shows the history rows of the price index edited in a parent form. The rows come from that
 * PriceIndex's own collection, not from a server query, which is why getCollection returns null.
 * Deleting sends the selected history row, linked to its price index, to the customer manager.
 * Both deletes and successful saves flag the parent form as changed.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.PriceIndex;
import obvatia.bl.customer.PriceIndexHistory;
import obvatia.models.customer.PriceIndexHistoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PriceIndexHistoryTable
    extends JABSTablePanel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("PriceIndex_Res");

    /**
     * parentDataEntryForm must not be null, because its access level is read at once.
     */
    public PriceIndexHistoryTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 111);

        this.setTitle(res.getString("PriceIndexHistory"));

        this.setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(true);
        setParentPresentationObject(parentDataEntryForm);

    }

    @Override
    public void actionRefreshGrid() {
        // A false result from the pre-refresh hook cancels the refresh.
        if (!actionsBeforeRefresh())
            return;
        populate();
        actionsAfterRefresh();
    }

    public void populate() {
        // The parent object must be a non-null PriceIndex, because it is dereferenced below.
        PriceIndex priceIndex = (PriceIndex)getParentObject();
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;

        poChildTM.populate(priceIndex.getAllPriceIndexHistory());
        // Hands the model's data array back to the price index, so the parent holds what the grid
        // now shows.
        priceIndex.setAllPriceIndexHistory(poChildTM.getDataArray());
    }

    public Collection getCollection(SelectionCriteria conditions) throws
        Exception {
        // Unused for loading, because populate reads the parent's collection.
        return null;
    }

    /**
     * The id argument is ignored. The row comes from the table selection, converted from view to
     * model index so that a sorted grid still picks the right object.
     */
    public void deleteRecord(long id) throws Exception {
        int selectedRow = table.getSelectedRow();
        int row = table.convertViewRowToModelRow(selectedRow);
        PriceIndex priceIndex = (PriceIndex)getParentObject();
        PriceIndexHistory priceIndexHistory = (PriceIndexHistory)
            tableModel.getObjectAt(row);
        // Links the row to its price index before the server delete.
        priceIndexHistory.setPriceIndex(priceIndex);
        ProxyAppServer.getInstance().getCustomerMgr().
            deletePriceIndexHistory(priceIndexHistory);
        // Flags the parent form as changed so the deletion counts as an edit there.
        if (getParentPresentationObject() != null)
            getParentPresentationObject().setSomethingChanged(true);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new PriceIndexHistoryDialog(getAccessLevel(), tableModel);
    }

    protected IABSTableModel initTableModel() {
        return new PriceIndexHistoryTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Twelve columns: the first is 115 wide and the other eleven are 75 wide.
        tcm.addColumn(new TableColumn(0, 115));
        tcm.addColumn(new TableColumn(1, 75));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(5, 75));
        tcm.addColumn(new TableColumn(6, 75));
        tcm.addColumn(new TableColumn(7, 75));
        tcm.addColumn(new TableColumn(8, 75));
        tcm.addColumn(new TableColumn(9, 75));
        tcm.addColumn(new TableColumn(10, 75));
        tcm.addColumn(new TableColumn(11, 75));
        return tcm;
    }

    private class PriceIndexHistoryDialog
        extends JDataEntryDialog {

        public PriceIndexHistoryDialog(int accessLevel, IABSTableModel myModel) throws
            Exception {
            // The third argument is false, while the other dialogs here pass true for modal mode.
            super(accessLevel, myModel, false);
            setTitleForm(res.getString("PriceIndexHistory"));
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JPriceIndexHistory();
        }

        public boolean actionSave() {
            boolean ret = super.actionSave();
            if (ret) {
                // A successful save marks the parent form as changed. This assumes the panel has a
                // parent presentation object.
                tablePanel.getParentPresentationObject().setSomethingChanged(true);
            }
            return ret;
        }
    }
}
