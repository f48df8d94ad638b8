/*
 * Shows and edits the rooms of a Department, which is the parent object of this sequence table.
 * Rows come from the department's own room list, not from a server query. The model's array is
 * then set back on the department. Adding and editing go through a RoomPerDepartmentDialog, and
 * deletes go to the server by id. After rows are swapped, every room flagged for update is saved,
 * and the parent form's changed flag is set back to its value from before the swap.
 */
package obvatia.forms.pwb;

import obvatia.bl.customer.Department;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.forms.POSequenceTable;
import obvatia.models.pwb.RoomsPerDepartmentTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RoomsPerDepartmentTable extends POSequenceTable {
   
   /**
    * Supplies both the table title and the title of the inner dialog.
    */
   private ABSResourceBundle res = ABSResourceBundle.getBundle("Department_Res");
   
   private boolean isSomethingChanged;
   
   public RoomsPerDepartmentTable(JABSPresentationObject parentDataEntryForm){
       super(parentDataEntryForm, 111);
       ((ABSTableSorter)this.getTable().getModel()).addSortingColumn(0, true, true);
       setTitle(res.getString("titleRoomsPerDepartment"));
       setDelFromDatabase(true);
   }

   protected DataEntryFormIC createDataEntryDialog() throws Exception {
	   return new RoomPerDepartmentDialog(this.getAccessLevel(), this.tableModel);
   }

   public void actionRefreshGrid(){
	   // A false result from actionsBeforeRefresh cancels the refresh, so neither populate nor
	   // actionsAfterRefresh runs.
	   if(!actionsBeforeRefresh()) return;
	   this.populate();
	   actionsAfterRefresh();
   }
   
   public void populate(){
       Department dep = (Department)this.getParentObject();
       ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)this.tableModel;
       poChildTM.populate(dep.getAllDepartmentRooms());
       // Sets the department's room list to the model's array, so later reads of the department
       // return the rows the grid holds.
       dep.setAllDepartmentRooms(poChildTM.getDataArray());
   }

   public void deleteRecord(long id) throws Exception {
       ProxyAppServer.getInstance().getPWBMgr().genericDelete(id, DepartmentRoom.class);
   }

   protected IABSTableModel initTableModel() {
       return new RoomsPerDepartmentTableModel();
   }

   protected TableColumnModel initTableColumnModel() {
       TableColumnModel tcm = new DefaultTableColumnModel();
       tcm.addColumn(new TableColumn(1, 100));
       tcm.addColumn(new TableColumn(2, 100));
       tcm.addColumn(new TableColumn(3, 200));
       tcm.addColumn(new TableColumn(4, 80));
       return tcm;
   }

   public Collection getCollection(SelectionCriteria conditions) throws Exception {
       // Returns null; rows for this table are taken from the parent department in populate.
       return null;
   }

   protected void actionBeforeSwapRows() {
	   // Captures the parent form's changed flag before the swap, so actionAfterSwapRows can
	   // restore it.
	   isSomethingChanged = this.getParentPresentationObject().isSomethingChanged();
   }

   public void actionAfterSwapRows() {
       // If order of rooms per department changed,
       // update the order field of the affected rooms in the
       // database, to reflect it.
	   ArrayList<DepartmentRoom> departmentRooms = new ArrayList<DepartmentRoom>();
	   departmentRooms = tableModel.getDataArray();

		for(DepartmentRoom dr : departmentRooms){
			// Only rooms flagged 'U' are saved, one call each. A failing save is only logged, so
			// the loop still reaches the remaining rooms.
			if (dr.getDbFlag() == 'U'){
				try {
					ProxyAppServer.getInstance().getPWBMgr().genericUpdate(dr);
				} catch (Exception e) {
					ExceptionHandler.handleWithLogOnly(e, e.getMessage());
				}
		   	}
		}
		// Reset the parent form's changed flag to avoid SaveChangesDialog when changing tab.
		this.getParentPresentationObject().setSomethingChanged(isSomethingChanged);	   
   }
   

   private class RoomPerDepartmentDialog extends JDataEntryDialog {
	   public RoomPerDepartmentDialog(int accessLevel, IABSTableModel myModel) throws Exception {
	   	super(accessLevel, myModel, true);
	       setTitleForm(res.getString("titleRoomPerDepartment"));
	   }
	   
	   protected JABSPresentationObject createPresentationObject() {
	       return new JRoomPerDepartment();
	   }
   }
}
