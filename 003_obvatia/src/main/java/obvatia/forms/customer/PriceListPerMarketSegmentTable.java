/*
 * Shows and edits the price lists linked to a market segment, as a child table of the segment's
 * form. Rows come from the parent MarketSegment on each grid refresh. Entries are edited in an
 * inner dialog that shares this table's model, and deletions go straight to the contract manager
 * by ID.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.MarketSegment;
import obvatia.models.customer.PriceListPerMarketSegmentTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PriceListPerMarketSegmentTable extends JABSTablePanel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("MarketSegment_Res");


    public PriceListPerMarketSegmentTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 111);
        setTitle(res.getString("titleDefault_Price_Lists"));
        // Removing a row therefore deletes the stored record through deleteRecord, not just the
        // grid entry.
        setDelFromDatabase(true);
        setParentPresentationObject(parentDataEntryForm);
    }

    /**
     * Returns null rather than querying; actionRefreshGrid sets the rows from the parent segment.
     */
    public Collection getCollection (SelectionCriteria conditions) throws Exception{
        return null;
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getContractMgr().deletePriceListPerMarketSegment(id);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // Passes this table's own model so the dialog edits rows of this grid.
        return new PriceListPerMarketSegmentDialog(getAccessLevel(), tableModel);
    }

    protected IABSTableModel initTableModel() {
        return new PriceListPerMarketSegmentTableModel();
    }

    protected TableColumnModel initTableColumnModel()  {
        // Each TableColumn maps a model index from 0 to 4 to a preferred width, column 3 being the
        // widest at 199.
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 75)); //size
        tcm.addColumn(new TableColumn(1, 75)); //size
        tcm.addColumn(new TableColumn(2, 75)); //size
        tcm.addColumn(new TableColumn(3, 199)); //size
        tcm.addColumn(new TableColumn(4, 75)); //size

        return tcm;
    }

    private class PriceListPerMarketSegmentDialog extends JDataEntryDialog{

        ABSResourceBundle res = ABSResourceBundle.getBundle("MarketSegment_Res");

        public PriceListPerMarketSegmentDialog(int accessLevel, IABSTableModel myModel) throws Exception{
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titleDefault_Price_List"));
        }

        protected JABSPresentationObject createPresentationObject(){
            return new JPriceListPerMarketSegment();
        }
    }

    public void actionRefreshGrid() {
    	// Stops if actionsBeforeRefresh vetoes; the parent object must be a MarketSegment, whose
    	// price lists become the data array.
    	if(!actionsBeforeRefresh()) return;
        MarketSegment ms = (MarketSegment)getParentObject();
        tableModel.setDataArray(ms.getPriceLists());
        actionsAfterRefresh();
    }

}
