/*
 * Lists the contracts that use one price list. setGeneralList stores the list. populate clears the
 * table when no list is set; otherwise it fetches the contracts for that list's ID through the
 * contract manager, loads them into the model and sorts them.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.models.customer.ContractsByPriceListTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Contracts that are using a price list.
 */
public class ContractsByPriceListTable extends JABSTablePanel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

    /**
     * The price list whose contracts are shown; while it is null, populate empties the table.
     */
    protected PersistentObject generalList = null;

    public ContractsByPriceListTable(Frame f) {
        super(false, 96);
        setTitle(res.getString("titleContracts"));
        setDisplayCounterInStatusBar(false);
    }

    public void setGeneralList(PersistentObject generalList) {
        // Only stores the list; callers must call populate to refresh the rows.
        this.generalList = generalList;
    }

    /**
     * @see obvatia.swing.JABSTablePanel#getCollection(obvatia.util.SelectionCriteria)
     */
    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // Both checks must pass; a null list, or a list whose ID is 0 or below, returns null
        // without querying.
        if (generalList != null && generalList.getID() > 0) {
            return ProxyAppServer.getInstance().getContractMgr().getAllContractPriceLists(generalList.getID());
        }
        return null;
    }

    /**
     * @see obvatia.swing.JABSTablePanel#populate()
     */
    @Override
    public void populate() {
        SelectionCriteria conditions = null;

        // With no list set, the rows are cleared instead of fetched, so the contracts of a
        // previous list do not stay on screen.
        if (generalList != null) {
            populate(null);
        } else {
            tableModel.removeAllRows();
        }
    }

    @Override
    public void populate(SelectionCriteria sc) {
        // Stores the criteria before fetching, so they are recorded even if the fetch fails.
        currentSelectionCriteria = sc;
        try {
            Collection collection = getCollection(sc);
            tableModel.populate(collection);
            // Sorting after populate keeps the new rows in the table's sort order.
            table.sort();
        } catch (Exception ex) {
            // A failure is shown in a dialog over the parent frame; when getCollection throws, the
            // model is not touched and keeps its earlier rows.
            ExceptionHandler.handleWithDialog(ex, "", getParentFrame());
        }
    }

    /**
     * @see obvatia.swing.JABSTablePanel#deleteRecord(long)
     */
    @Override
    public void deleteRecord(long id) throws Exception {
        // no implementation for this one
    }

    /**
     * @see obvatia.swing.JABSTablePanel#createDataEntryDialog()
     */
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    /**
     * @see obvatia.swing.JABSTablePanel#initTableModel()
     */
    @Override
    protected IABSTableModel initTableModel() {
        return new ContractsByPriceListTableModel();
    }

    /**
     * @see obvatia.swing.JABSTablePanel#initTableColumnModel()
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        // Eight columns with model indices 0 to 7, all 75 wide except column 1, which is 150.
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 150));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(5, 75));
        tcm.addColumn(new TableColumn(6, 75));
        tcm.addColumn(new TableColumn(7, 75));

        return tcm;
    }
}
