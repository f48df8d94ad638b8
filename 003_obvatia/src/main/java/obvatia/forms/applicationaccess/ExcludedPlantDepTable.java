/*
 * Generic child grid of plant and department exclusions for one parent object po of type T.
 * getCollection loads the rows for po's ID. Adding opens an AvailablePlantDepToExclude dialog that
 * is created on first use and then reused. saveAllLines turns each line's DB flag into a server
 * create or delete and then reloads. createAllLines first sets every line's ID to a given value.
 * actionDestroy also destroys the cached dialog.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.GeneralUserInstructionExclPlantDep;
import obvatia.bl.applicationaccess.IUserInstruction;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ExcludedPlantDepTable<T extends GeneralUserInstructionExclPlantDep> extends JABSTablePanel{
	/**
	 * Null until setPO is called, and while null the grid loads nothing.
	 */
	private T po;
	/**
	 * Created on the first add, reused by later adds and destroyed in actionDestroy.
	 */
	private AvailablePlantDepToExclude<T> dataEntryDialogSC;
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("UserInstructionExcludedPlantDep_Res");
	
	public ExcludedPlantDepTable(JABSPresentationObject parentDataEntryForm){
		super(false, 101);
		setTitle(res.getString("tab_exclude"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
	}

	@Override
	protected void addAction() {
		defineDlgAddRemovePlantDep(po);
	}

	/**
	 * Opens the dialog for adding or removing excluded plants/departments of the given object.
	 * @param t the object whose exclusions are edited
	 */
	protected void defineDlgAddRemovePlantDep(T t){
		try {
			if(dataEntryDialogSC == null){
				dataEntryDialogSC = createDataEntryDialogSC();
			}
			// Set on every open because the cached dialog may still point at an earlier parent.
			dataEntryDialogSC.setPO(t);
			dataEntryDialogSC.actionOpen(2, this);
		} 
		catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception{
		// Returns null. Adding goes through addAction and the exclusion dialog.
		return null;
	}
		
	protected AvailablePlantDepToExclude<T> createDataEntryDialogSC() throws Exception{
		AvailablePlantDepToExclude<T> dialog = new AvailablePlantDepToExclude<T>(getAccessLevel(), this);
		dialog.setPO(po);
		return dialog;
	}
	

	
	public void deleteRecord(long id) throws Exception {
		// The record to delete comes from the current table selection, not from id. The selected
		// row is converted to a model row because the view may be sorted.
		int selectedRow = this.table.getSelectedRow();
		int modelRow = table.convertViewRowToModelRow(selectedRow);
		T obj = (T)getTableModel().getObjectAt(modelRow);
    		// Deleted as a child object using its runtime class.
    		ProxyAppServer.getInstance().getApplicationAccessMgr().genericChildDelete(obj, obj.getClass());
	} 

	protected IABSTableModel initTableModel() {
		return new ExcludedPlantDepTableModel<T>();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0,100));
        tcm.addColumn(new TableColumn(1,100));
        tcm.addColumn(new TableColumn(2,100));
        tcm.addColumn(new TableColumn(3,100));
        return tcm;
	}

	@SuppressWarnings("rawtypes")
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		if(po == null){
			return null;
		}
		else {
			// Loads with the parent's ID and runtime class.
			return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoadAll(po.getID(), po.getClass());
		}	
	}

	public T getPO() {
		return po;
	}

	public void setPO(T t) {
		this.po = t;
	}

	public void actionRefreshGrid() {
		// A false result from actionsBeforeRefresh cancels the reload, and actionsAfterRefresh is
		// not called.
		if(!actionsBeforeRefresh()){
			return;
		}
		populate();
		actionsAfterRefresh();
	}

	 @SuppressWarnings("rawtypes")
	 public ArrayList getHeaderForPrint() { 
	  ArrayList header = new ArrayList(); 
	  IUserInstruction obj = (IUserInstruction)getParentObject(); 
	  // The label key is "lbl" plus the parent's simple class name, so a parent class X uses key
	  // lblX. The parent object must implement IUserInstruction, or the cast fails.
	  header.add(new ABSPrintGridHeaderRow(res.getString("lbl".concat(obj.getClass().getSimpleName())), obj.getHeaderForPrint())); 
	  return header; 
	 }

	public void saveAllLines(){
		ArrayList<T> data = tableModel.getDataArray();
		// A null data array returns early, with no save and no reload.
		if ( data == null ) { return; }
		
		Iterator<T> it = data.iterator();
		T guipc;
		try{
			while ( it.hasNext()) {
				guipc =  it.next();
				// Lines flagged 'I' are created and lines flagged 'D' are deleted. Lines with
				// other flags are left alone.
				if(guipc.getDbFlag() == 'I'){
					ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(guipc);
				}
				
				if(guipc.getDbFlag() == 'D'){
					ProxyAppServer.getInstance().getApplicationAccessMgr().genericChildDelete(guipc,guipc.getClass());
				}
			}
		}
		catch(Exception e){
			// The first exception stops the remaining lines and is shown in a dialog. The grid is
			// still reloaded below.
			ExceptionHandler.handleWithDialog(e,"Error");
		}
		populate();
	}
	
	public void createAllLines(long id) {
		if( getTableModel().getDataArray() !=null) {
			// Each line is cast to PersistentObject and gets the given ID before saveAllLines
			// runs.
			getTableModel().getDataArray().forEach(t->((PersistentObject) t).setID(id));
		}
		saveAllLines();
	}


	@Override
	public boolean actionDestroy(boolean poolJPO) {
		if(dataEntryDialogSC != null){
    		// The cached dialog is destroyed before the panel itself.
    		dataEntryDialogSC.actionDestroy();
    	}
		return super.actionDestroy(poolJPO);
	}
	
}
