/*
 * Child table on a stockroom form listing the location types assigned to that stockroom, with a
 * LocationTypeStockroomDialog for adding and editing entries. Rows are not queried through
 * getCollection. Instead, populate feeds the model either the parent StockRoom's in-memory list or
 * a list freshly read from the stock-room manager. Behaviour splits on the parent's ID. For a
 * stockroom already stored (ID above 0), deletes are checked with the server and the rows are
 * reloaded from it. For an unsaved stockroom, the table edits its in-memory list and adjusts the
 * default flags itself.
 */
package obvatia.forms.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.garment.LocationTypePerStockroom;
import obvatia.bl.garment.StockRoom;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class LocationTypesStockroomTable extends JABSTablePanel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoom_Res");
    StockRoom stockroom;

    public LocationTypesStockroomTable(JABSPresentationObject parentDataEntryForm ) {
        super(true,103);
        setDelFromDatabase(true);
        setParentPresentationObject(parentDataEntryForm);
        setTitle(res.getString("titleLocationTypes"));
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new LocationTypeStockroomDialog(getAccessLevel(), tableModel);
    }


    public long getParentID() {
        // Assumes the parent object is a StockRoom; the cast fails otherwise.
        StockRoom obj = (StockRoom) getParentObject();
        return obj.getID();
    }


    public void deleteRecord(long id) throws Exception {         
    	// Removes the assignment for this stockroom only: both the parent's ID and the row ID are
    	// sent to the manager.
    	ProxyAppServer.getInstance().getStockRoomMgr().deleteLocationTypeStockroom(getParentObject().getID(), id);


    }

    protected IABSTableModel initTableModel() {
        return new LocationTypesStockroomModel();
    }

    protected TableColumnModel initTableColumnModel() {
       // Five view columns map model indices 0 to 4, so model column 5, the
       // lblUseForPurchReqCalculation column, gets no view column.
       TableColumnModel tcm = new DefaultTableColumnModel();
       //Declaration of the column index and column size
       tcm.addColumn(new TableColumn(0, 80)); //0 -->Code
       tcm.addColumn(new TableColumn(1, 250)); //1 -->Description
       tcm.addColumn(new TableColumn(2, 250)); //2 -->Picking location
       tcm.addColumn(new TableColumn(3, 80)); //3 -->Priority
       tcm.addColumn(new TableColumn(4, 80)); //4 -->Default
       
       return tcm;
    }

    public class LocationTypesStockroomModel extends ABSPOChildTableModel {
        /* returns the number of columns */
        public int getColumnCount(){ return 6; }

        public String getColumnName(int col){
            // res can still be null when headers are requested while the superclass constructor
            // runs, because the outer field initializer only executes after super(...) returns; in
            // that case the bundle is loaded here.
            if(LocationTypesStockroomTable.this.res==null) LocationTypesStockroomTable.this.res = ABSResourceBundle.getBundle("StockRoom_Res");

            switch(col){
                case 0:
                    return LocationTypesStockroomTable.this.res.getString("Code");
                case 1:
                    return LocationTypesStockroomTable.this.res.getString("Description");
                 case 2:
                    return LocationTypesStockroomTable.this.res.getString("Picking_location");
                 case 3:
                    return LocationTypesStockroomTable.this.res.getString("Priority");
                 case 4:
                    return LocationTypesStockroomTable.this.res.getString("Default");
                 case 5:
                    return LocationTypesStockroomTable.this.res.getString("lblUseForPurchReqCalculation");
                default: return null;
            }
        }

         /* returns the class where the column belongs to */
        public Class getColumnClass(int col){
            switch(col){
                case 0: return String.class;
                case 1: return String.class;
                case 2: return String.class;
                case 3: return Integer.class;
                case 4: return String.class;
                case 5: return Boolean.class;
                default: return null;
            }
        }

        /**
        * @returns the value displayed in the table at a given row and column
        */
        protected Object getValueAtColumn(IPOChild poChild, int col) {
            LocationTypePerStockroom lts = (LocationTypePerStockroom) poChild;

            switch(col){
                case 0:
                    return lts.getLocationType().getCode();
                case 1:
                    // Uses the description for the current language when one exists, otherwise the
                    // type's factory description.
                    return ((lts.getLocationType().getDescription(ABSSettings.getCurrentLanguage()) != null) ? 
                    		lts.getLocationType().getDescription(ABSSettings.getCurrentLanguage()).getDescription() 
                             : lts.getLocationType().getFactoryDescription());
                case 2:
                    // The picking and default flags are shown as the strings Y and N, which is why
                    // columns 2 and 4 are declared as String.
                    return (lts.isPickingLocation() ?  "Y" : "N");
                case 3:
                    return lts.getPriority();
                case 4:
                    return (lts.isDefaultLocation() ?  "Y" : "N");
                case 5:
                    // The integer flag becomes a Boolean that is true only for the value 1; for
                    // example, 0 and 2 both show as false.
                    return (lts.isUseForPurchReqCalculation() == 1);
                default:
                    return null;
            }
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }

        public void setValueAt(Object aValue, int row, int column) {
            LocationTypePerStockroom srs = (LocationTypePerStockroom) getObjectAt(row);
        }
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // Returns null because the rows come from the parent stockroom rather than a criteria
        // query; see actionRefreshGrid.
        return null;
    }

    public void actionRefreshGrid() {
        // A false result from actionsBeforeRefresh cancels the refresh; with no parent object the
        // model keeps its current rows, but actionsAfterRefresh still runs.
        if (!actionsBeforeRefresh()) return;

        if(getParentObject()!= null)
            populate(((StockRoom)getParentObject()).getAllLocationTypes());

        actionsAfterRefresh();
    }


    public  void populate(ArrayList data) {
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
        poChildTM.populate(data);
    }

    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        StockRoom obj = (StockRoom) getParentObject();
        header.add(new ABSPrintGridHeaderRow(res.getString("Stockroom"), obj.getCode(), obj.getName() ));
        return header;
    }
    
    /**
    * Make on Table specific customizations.
    * Empty function. To be overriden if needed.
    */
    protected void configureTable() {
    	
    }

    /**
    * Reload the location types after a delete; for an unsaved stockroom,
    * set defaultlocation=true on the last element if no default is left.
    */                                       
    protected void actionsAfterDelete(){
    	
    try{
    
    if (getParentObject().getID() > 0)
    {
    	ArrayList lts = ProxyAppServer.getInstance().getStockRoomMgr().getAllLocationTypesStockroom(getParentObject().getID());
    	populate(lts);
    }
    else
    {
        ArrayList lts = tableModel.getDataArray();
    	Iterator it = lts.iterator();
    	boolean hasDefault = false;
    	LocationTypePerStockroom ltsT = null;                                                          
    	while (it.hasNext())
    	{
    		 ltsT = (LocationTypePerStockroom)it.next();
    		 if(ltsT.isDefaultLocation())
    			 hasDefault = true;
    	}
        // For example, after deleting the default B from A, B, C, the scan ends on C with no
        // default found, so C is marked; an empty list leaves ltsT null and nothing is marked.
        if (!hasDefault && ltsT != null)
        {
          ltsT.setDefaultLocation(true);  	
        }

        populate(lts);
    }
    }
    catch(Exception e)
    {
    	// Any failure, such as a failed server reload, is shown to the user in a message dialog.
    	JOptionPane.showMessageDialog(this, e.getMessage());
    	return;
    }
    	}

    /**
     * Entry dialog for one stockroom assignment; after a successful base save it refreshes the
     * owning table's rows.
     */
    public class LocationTypeStockroomDialog  extends JDataEntryDialog {

        public LocationTypeStockroomDialog(int accessLevel, IABSTableModel model) throws Exception{
            super(accessLevel, model);
            setTitleForm(LocationTypesStockroomTable.this.res.getString("LocationType_per"));
        }
        protected JABSPresentationObject createPresentationObject() {
              return new JLocationTypeStockroom();
        }
        
        public boolean actionSave(){

        	boolean ret = super.actionSave();

                if (ret)
                {
                    if (LocationTypesStockroomTable.this.getParentID() > 0)
                    {
                     try{
                       // A stored stockroom reloads its assignments from the server; a failed
                       // reload is ignored and the save result is still returned.
                       ArrayList lts = ProxyAppServer.getInstance().getStockRoomMgr().getAllLocationTypesStockroom(getParentObject().getID());
                	   ((LocationTypesStockroomTable)tablePanel).populate(lts);
                    return ret;
                  }
                  catch(Exception e)    
                  { return ret;
                  }
                    }
                else
                {
                	// For an unsaved stockroom, defaults are cleared by list position; for
                	// example, saving C as default in A (default), B, C gives index 2, so A and B
                	// lose the flag.
                	LocationTypePerStockroom cLoc = (LocationTypePerStockroom)absPresentationObject.getCurrentObject();
                	ArrayList lts = ((LocationTypesStockroomTable)tablePanel).tableModel.getDataArray();
                	int index = lts.indexOf(cLoc);
                    Iterator it = lts.iterator();
                	boolean hasDefault = false;
                	LocationTypePerStockroom ltsT = null;   
                	int ii = 0;
                    // only the saved location stays the default one
                    if (cLoc.isDefaultLocation())
                    {
                      while (it.hasNext())
                	  {
                	     ltsT = (LocationTypePerStockroom)it.next();
                	     if (ii!=index)
                	        ltsT.setDefaultLocation(false);
                	     ii++;
                	  }
                    }
                	((LocationTypesStockroomTable)tablePanel).populate(lts);
                	return ret;
                }
              }
                return ret;
        }
    }

	protected boolean actionsBeforeDelete(Object obj) throws Exception {
		boolean ret = true;
		
		// Only stored stockrooms ask the server whether this location type may be removed; for an
		// unsaved one this method returns true.
		if (getParentObject().getID() > 0) { 
			ret = ProxyAppServer.getInstance().getStockRoomMgr().canDeleteStockRoomLocationType(getParentObject().getID(), 
					((LocationTypePerStockroom)obj).getLocationType().getID());
			if (!ret) {
				// When the server refuses, the user sees the message and false is returned.
				JOptionPane.showMessageDialog(this, res.getString("msgThere_are_stillLocType"));
			}
		}
							
    	return ret;
		
	}  

   
    
	
}
