/*
 * Lists the overflow locations of one stockroom in a table panel. The caller sets the stockroom
 * with setStockroomID before data is loaded. getCollection then asks the stock room manager for
 * matching StockRoomLocation records, shown through a StockRoomLocationTableModel with four
 * fixed-width columns.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.StockRoomLocation;
import obvatia.forms.ABSSelectionDialog;
import obvatia.models.garment.StockRoomLocationTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class OverflowStockRoomLocations extends JABSTablePanel {
	
	ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoomLocation_Res");
	private long stockroomID;
	
	public OverflowStockRoomLocations(final ABSSelectionDialog parentDataEntryForm) {
		super(false, 96);
		setTitle(res.getString("titleStockroom_Locations"));
	}
	
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

	@Override
	protected IABSTableModel initTableModel() {
		return new StockRoomLocationTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        final int COL1_WIDTH = 160;
        final int COL2_WIDTH = 160;
        final int COL3_WIDTH = 120;
        // The first two columns are 160 pixels wide and the last two 120.
        tcm.addColumn(new TableColumn(0, COL1_WIDTH));
        tcm.addColumn(new TableColumn(1, COL2_WIDTH));
        tcm.addColumn(new TableColumn(2, COL3_WIDTH));
        // The fourth view column shows model column 12, reusing the third column's width.
        tcm.addColumn(new TableColumn(12, COL3_WIDTH));
        return tcm;
	}

	@Override
    public Collection<StockRoomLocation> getCollection(SelectionCriteria conditions) throws Exception {
		// The criteria argument is replaced, so only the two conditions built here reach the
		// query: overflowlocation with "Y" and stockRoom with the stored id.
		conditions = new SelectionCriteria();
		conditions.addCondition("overflowlocation", 1, "Y", 9);
		// stockroomID is 0 until setStockroomID is called, and that 0 is then what gets queried.
		conditions.addCondition("stockRoom", 1, Long.valueOf(stockroomID), 9);
		
	    return ProxyAppServer.getInstance().getStockRoomMgr().genericGetAll(conditions, StockRoomLocation.class);
    }

	@Override
    public void deleteRecord(long id) throws Exception {
    }

	public void setStockroomID(long stockroomID) {
	    this.stockroomID = stockroomID;
    }
}
