/*
 * Lists stock-room locations in a six-column table panel. Rows are fetched and deleted through the
 * stock-room manager of the app-server proxy, and no data-entry dialog is created. initTableModel
 * creates the LocationTableModel and keeps it in a field. A caller can pass in locations with
 * setInnitialSelectedLocations; after populate has filled the model,
 * selectInTableTheDefaultLocations selects the row range running from the first of those locations
 * to the last. Each populate ends by showing the row counter in the fading title label.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockRoomLocation;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class   LocationTable extends JABSTablePanel  {

    private LocationTableModel locationTableModel;
    private ArrayList<StockRoomLocation> innitialSelectedLocations;
    
    public JABSFaddingLabel getFaddingLabel() {
    	return titleLabel;
    }

    public LocationTable() {
        super(true,0,false,true,true,true);
        // Either load button may be absent, so each one is null-checked before its text is cleared
        // and setABSText is called on it.
        if (btnLoadAll != null) {
            btnLoadAll.setText(null);
            btnLoadAll.setABSText();
        }

        if (btnLoadMore != null) {
            btnLoadMore.setText(null);
            btnLoadMore.setABSText();
        }
    }
    
    public void populate(SelectionCriteria sc) {
    	super.populate(sc);
    	// This runs after the superclass has loaded rows for the criteria, so the counter reflects
    	// the data just loaded.
    	displayCounterInFaddingLabel();
    }

    // Make the table column model
    protected TableColumnModel initTableColumnModel() {

       // Six view columns map model indices 0 to 5, each 75 pixels wide.
       TableColumnModel tcm = new DefaultTableColumnModel();
       //Declaration of the column index and column size

       tcm.addColumn(new TableColumn(0, 75));
       tcm.addColumn(new TableColumn(1, 75));
       tcm.addColumn(new TableColumn(2, 75));
       tcm.addColumn(new TableColumn(3, 75));
       tcm.addColumn(new TableColumn(4, 75));
       tcm.addColumn(new TableColumn(5, 75));
       
       return tcm;
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    public ArrayList<JABSButton> getLoadbtns()
    {
        return getButtonsToolBarLoad();
    }

    protected IABSTableModel initTableModel() {
        locationTableModel = new LocationTableModel();
        return locationTableModel;
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return ProxyAppServer.getInstance().getStockRoomMgr().genericDynamicGetAll(conditions, StockRoomLocation.class);
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getStockRoomMgr().genericDelete(id, StockRoomLocation.class);
    }
    
    protected void selectInTableTheDefaultLocations() {
			// Nothing is selected when no initial locations were given, or when the model exists
			// but holds no rows.
			if (innitialSelectedLocations == null || innitialSelectedLocations.size() <= 0 || 
					(getTableModel() != null && (getTableModel().getDataArray() == null || getTableModel().getDataArray().size() <= 0 || getTableModel().getRowCount() <= 0))) {
				return;
			}
			StockRoomLocation firstSRL = innitialSelectedLocations.get(0);
			StockRoomLocation lastSRL = innitialSelectedLocations.get(innitialSelectedLocations.size() - 1);
			if (firstSRL == null|| lastSRL == null) {
				return;
			}
			int minSelectedRow = -1;
			int maxSelectedRow = -1;
			// Rows are matched on the ID in cell 0 of each raw row list, and the scan stops once
			// the rows for both the first and the last location have been found.
			for (int crtRow = 0; crtRow < getTableModel().getDataArray().size() && (minSelectedRow == -1 || maxSelectedRow == -1); crtRow ++) {
				ArrayList crtObject = (ArrayList) getTableModel().getDataArray().get(crtRow);
				if (firstSRL.getID() == (Long)crtObject.get(0)) {
					minSelectedRow = crtRow;
				}
				if (lastSRL.getID() == (Long)crtObject.get(0)) {
					maxSelectedRow = crtRow;
				}
			}
			// Both model rows are converted to view rows before selecting, so the interval follows
			// the current sort order; for example, matches at model rows 2 and 5 select the view
			// rows between their converted positions.
			getTable().setRowSelectionInterval(getTable().convertModelRowToViewRow(minSelectedRow), getTable().convertModelRowToViewRow(maxSelectedRow));			
	}

	public ArrayList<StockRoomLocation> getInnitialSelectedLocations() {
		return innitialSelectedLocations;
	}

	public void setInnitialSelectedLocations(
			ArrayList<StockRoomLocation> innitialSelectedLocations) {
		this.innitialSelectedLocations = innitialSelectedLocations;
	}
    
}
