/*
 * Editable table of stock label settings per dialog for one stockroom, with four boolean columns
 * (general, garments, emblems, sales) after a wide first column. populate(StockRoom, isNew,
 * hasStockRoom) stores the state that getCollection uses to load rows from the stockroom manager.
 * When a stockroom exists, populate asks the server to fill the table first. Changes go back
 * through updateStockLabels, either from actionSave for rows that already have IDs or from
 * saveStockLabels. saveStockLabels captures edited rows, reloads the table and matches them by
 * dialog code. deleteRecord does nothing, and deletion from the database is turned off.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockLabels;
import obvatia.bl.garment.StockRoom;
import obvatia.models.garment.StockLabelsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSEditableTablePanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.ABSEditableTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class StockLabelsTable extends JABSEditableTablePanel {
    
	ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoom_Res");
	
	/**
	 * stockRoom, isNew and hasStockRoom are set together by populate(StockRoom, boolean, boolean)
	 * and read by getCollection, actionSave and saveStockLabels. actionSave dereferences
	 * stockRoom, so populate must have supplied a non-null one.
	 */
	private StockRoom stockRoom;
 
    private boolean isNew;
    
    private boolean hasStockRoom;
    
    public StockLabelsTable(JABSPresentationObject parentDataEntryForm) {
        super("", false, 32);
        this.setTitle(res.getString("titleStockLabelsPerServiceType"));
        this.setReportTitle(res.getString("titleStockLabelsPerServiceType"));
        // The access level follows the parent form, and removing rows never reaches the database.
        this.setAccessLevel(parentDataEntryForm.getAccessLevel());
        this.setDelFromDatabase(false);
        this.setParentPresentationObject(parentDataEntryForm);
    }
    
    /**
     * Get method used to fill up the table with StockLabels records
     */
    @Override
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        try {
        	// With a stockroom, all its labels are fetched; without one, getEmptyStockLabels
        	// supplies the rows. Both calls receive isNew and the stockroom ID. On failure the
        	// error is reported and null is returned.
        	if(hasStockRoom) {
        		return ProxyAppServer.getInstance().getStockRoomMgr().getAllStockLabels(isNew, stockRoom.getID());
        	} else {
        		return ProxyAppServer.getInstance().getStockRoomMgr().getEmptyStockLabels(isNew, stockRoom.getID());
        	}
        }
        catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        return null;
    }
    
    @Override
    public void deleteRecord(long id) throws Exception {
        // Nothing to delete
    }
    
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }
    
    /**
     * Creates the stock labels table model
     */
    @Override
    protected IABSTableModel initTableModel() {
        return new StockLabelsTableModel();
    }
    
    /**
     * Defines the width of each table column
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        DefaultTableColumnModel tcm = new DefaultTableColumnModel();
        // Model column 0 is 200 pixels wide; columns 1 to 4, the boolean flags, are 50 each.
        tcm.addColumn(new TableColumn(0, 200));
        tcm.addColumn(new TableColumn(1, 50));
        tcm.addColumn(new TableColumn(2, 50));
        tcm.addColumn(new TableColumn(3, 50));
        tcm.addColumn(new TableColumn(4, 50));
        return tcm;
    }
    
    @Override
    public PersistentObject mapRowToObject(int row, PersistentObject obj) {
    	StockLabels sl = (StockLabels) obj;
    	try {
    		// Cells are converted through toString and Boolean.valueOf, so only the text true, in
    		// any letter case, gives true. Column 1 is general, 2 garments, 3 emblems and 4 sales.
    		sl.setGeneral(Boolean.valueOf(tableModel.getValueAt(row, 1).toString()));
    		sl.setGarments(Boolean.valueOf(tableModel.getValueAt(row, 2).toString()));
    		sl.setEmblems(Boolean.valueOf(tableModel.getValueAt(row, 3).toString())); 
    		sl.setSales(Boolean.valueOf(tableModel.getValueAt(row, 4).toString()));   		
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
        return sl;
    }
    
    @Override
    protected void createHeaderPanel() {
        // not used
    }
    
    /** 
     * Overridden method to prevent the inclusion 
     * of the header within the printed version
     */
    @Override
    public ArrayList getHeaderForPrint() {
        return null;
    }
    
    protected void fillTable(boolean isNew, long stockRoomID) {
    	try {
	    	ProxyAppServer.getInstance().getStockRoomMgr().fillTable(isNew, stockRoomID);
	    } 
	    catch (Exception e) {
	    	ExceptionHandler.handleWithDialog(e, res.getString("Filling_error"));
	    }
    }
    
    public void populate(StockRoom stockRoom, boolean isNew, boolean hasStockRoom) {
    	this.stockRoom = stockRoom;
        this.isNew = isNew;
        this.hasStockRoom = hasStockRoom; 
        
        // With hasStockRoom but no saved stockroom (null, or an ID of 0 or below), the state is
        // stored but the table is not reloaded.
        if(hasStockRoom && (stockRoom == null || stockRoom.getID() <= 0)) {
    	    return;
    	}
    	
        if(hasStockRoom) {
        	// The server fills the table for this stockroom before the rows are read back through
        	// populate(null).
        	fillTable(isNew, stockRoom.getID());
        }
        
    	this.populate(null);	
    }
    
    @Override
    public void populate(SelectionCriteria sc) {
        super.populate(sc);
    }
    
    public ArrayList getStockLabels() {
        // Returns null when no cell changed, except in mode 4 (set by setTableForDuplicateMode),
        // where every row is returned.
        if (!((ABSEditableTableModel) tableModel).somethingChanged && getMode() != 4) {
            return null;
        }
        
        ArrayList stockLabels = null;
        
        if (getMode() == 4) {
            if (stockLabels == null) {
                stockLabels = new ArrayList();
            }
            stockLabels.addAll(tableModel.getDataArray());
        }
        else {
            // Outside mode 4, only modified rows whose row ID is 0 are collected. Example:
            // modifiedRows 2 and 5, where row 2 has ID 0 and row 5 has ID 17, gives a list with
            // row 2's object only. With no modified rows the result stays null.
            int i, num;
            num = ((ABSEditableTableModel) tableModel).modifiedRows.size();
            for (i = 0; i < num; i++) {
                if (stockLabels == null) {
                    stockLabels = new ArrayList();
                }
                int row = ((ABSEditableTableModel) tableModel).modifiedRows.get(i).intValue();
                if (tableModel.getRowID(row) == 0L) {
                	stockLabels.add(tableModel.getObjectAt(row));
                }
            }
        }
        
        ((ABSEditableTableModel) tableModel).somethingChanged = false;
        ((ABSEditableTableModel) tableModel).modifiedRows.clear();
        // Change tracking was just cleared, so the same edits are not returned twice. Selecting
        // row 0 needs at least one row, since JTable rejects index 0 on an empty table.
        ListSelectionModel selectionModel = table.getSelectionModel();
        selectionModel.clearSelection();
        table.setRowSelectionInterval(0, 0);
        
        return stockLabels;
    }
    
    public boolean actionSave(long stockRoomID) {
        
        // The stockroom takes the ID it was saved under, and each StockLabels built below copies
        // it.
        stockRoom.setID(stockRoomID);
        
        setMode(3);
        // Stopping the editor commits any cell still being edited into the model before the
        // modified rows are read.
        table.editingStopped(new ChangeEvent(table));
        
        StockLabels stockLabel = null;
        ArrayList stockLabels = new ArrayList();

        if (((ABSEditableTableModel) tableModel).somethingChanged) {
            int index = ((ABSEditableTableModel) tableModel).modifiedRows.size();
            try {
                for (int i = 0; i < index; i++) {
                    int row = ((ABSEditableTableModel) tableModel).modifiedRows.get(i).intValue();
                    // Only rows that already have a database ID are sent; modified rows with ID 0
                    // are skipped here.
                    if (tableModel.getRowID(row) != 0) {
                        long id = tableModel.getRowID(row);
                        if (id == 0) {
                            throw new IllegalArgumentException("StockLabels.saveRecord(" + row + ") id==0");
                        }
                        stockLabel = new StockLabels(id);
                        stockLabel.setStockRoomID(stockRoom.getID());
                        
                        stockLabel.setNew(isNew);
                        
                        // mapRowToObject copies the row's four flags into the new object.
                        stockLabel = (StockLabels) mapRowToObject(row, stockLabel);
                        stockLabels.add(stockLabel); 
                    }
                }
                //save the modified stock labels to the database
                ProxyAppServer.getInstance().getStockRoomMgr().updateStockLabels(stockLabels);
            }
            catch (Exception e) {     
                // On failure the change tracking is kept, so the same rows stay marked for a later
                // attempt.
                ExceptionHandler.handle(e);
                return false;
            }
        }              
        
        ((ABSEditableTableModel) tableModel).somethingChanged = false;
        ((ABSEditableTableModel) tableModel).modifiedRows.clear();
        // The same reset as in getStockLabels; it also runs when nothing changed and no server
        // call was made.
        ListSelectionModel selectionModel = table.getSelectionModel();
        selectionModel.clearSelection();
        table.setRowSelectionInterval(0, 0);
        
        return true;
    }
    
    @Override
    public void saveRecord(int row) throws Exception {
       
    }
    
    public void saveStockLabels(StockRoom stockRoom, boolean isNew) throws Exception {
    	// Edited rows are captured while the model still holds them, before populate reloads the
    	// table from the server.
    	ArrayList list = getStockLabels();
        
        populate(stockRoom, isNew, true);
        
        ArrayList stockLabels = new ArrayList();
        
        if(list != null) {
        
	        for(int i=0;i<list.size();i++) {
	        	// Each captured entry is a list: index 2 holds the dialog code, and indexes 3 to 6
	        	// hold the general, garments, sales and emblems flags, in that order.
	        	ArrayList slList = (ArrayList) list.get(i);
	        	
	        	String dialogCode = null;
	        	long id = 0;
	        	// The reloaded rows are scanned up to the first whose index 2 equals the entry's
	        	// dialog code, and that row's ID is used.
	        	for(int row=0; row<tableModel.getRowCount(); row++) {
	        		dialogCode = ((ArrayList)getTableModel().getObjectAt(row)).get(2).toString();
	        		
	        		id = tableModel.getRowID(row);
	        		
	        		if(slList.get(2).toString().equals(dialogCode)) {
	        			break;
	        		}
	        	}
	        	
	        	// Entries that end up with ID 0 are not saved.
	        	if(id != 0) { 	
		        	StockLabels sl = new StockLabels(id);
		        	sl.setStockRoomID(stockRoom.getID());		        	
		        	sl.setDialogName(dialogCode);
		        	sl.setNew(isNew);
		        	
		        	sl.setGeneral(Boolean.valueOf(slList.get(3).toString()));
		        	sl.setGarments(Boolean.valueOf(slList.get(4).toString()));
		        	sl.setSales(Boolean.valueOf(slList.get(5).toString()));
		        	sl.setEmblems(Boolean.valueOf(slList.get(6).toString()));
		        	
		        	stockLabels.add(sl);
	        	}
	        }
        }
        
        // The list is sent even when it is empty.
        ProxyAppServer.getInstance().getStockRoomMgr().updateStockLabels(stockLabels);
    }
    
    /**
     * Mode 4 makes getStockLabels return every row instead of only modified rows with ID 0.
     */
    public void setTableForDuplicateMode() {
        try {
            setMode(4);
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }
    
    public boolean areNewRowsInTable() {
        // True when any row has ID 0, the kind of row getStockLabels collects as new; an empty
        // table gives false.
        int rows = tableModel.getRowCount();
        for(int i=0;i<rows;i++) {
            if(tableModel.getRowID(i)==0) return true;
        }
        return false;
    }
    
}
