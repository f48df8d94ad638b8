/*
 * Table of business units for one Color, used inside AvailableBusinessUnitDialog. The color set
 * through setColor is shown read-only in the code and description fields. It is also what
 * getParentObject returns, so printing and the add dialog depend on it. Adding opens a cached
 * AvailableBusinessUnits dialog for the parent form's color. After a delete the parent form is
 * marked as changed, and selection changes decide which toolbar buttons are enabled.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Color;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AvailableBusinessUnitTable extends ColorMasterDetailTable implements ListSelectionListener {

	ABSResourceBundle res;
	protected DataEntryFormIC dataEntryDialogSC=null;
	Color color;
	
	public AvailableBusinessUnitTable(Frame frame,JABSPresentationObject parentDataEntryForm) {
		// Delete, print, modify and duplicate start disabled; refreshButtons re-enables delete and
		// print once rows are selected.
		super(frame,111); 
		setDisplayCounterInStatusBar(false);
		btnDelete.setEnabled(false);
		btnPrint.setEnabled(false);
		btnModify.setEnabled(false);
		btnDuplicate.setEnabled(false);
		
		res= ABSResourceBundle.getBundle("AvailableBusinessUnit_Res");
		
		setTitle(res.getString("titleAvailableBusinessUnit"));
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
		
		if(parentDataEntryForm!=null ){
			setAccessLevel(parentDataEntryForm.getAccessLevel());
		}
		
		setDelFromDatabase(false);
		// Without a parent form the access level and parent objects are left unset.
		if (parentDataEntryForm==null)
			return;
		setParentPresentationObject(parentDataEntryForm);
		setParentObject(parentDataEntryForm.getObject());
	}
	
	public void setColor(Color color) {
		if(color!=null){
			txtCode.setText(color.getCode());
			txtCode.setEnabled(false);
			txtDescription.setDescriptionObject(color.getDescription(ABSSettings.getCurrentLanguage()));
			txtDescription.setEnabled(false);
			this.color=color;
		}
		else{
			// A null color clears the rows but keeps any previously stored color.
			tableModel.removeAllRows();
		}
	}
	
	public PersistentObject getParentObject() {
		return color;
	}
	
	public void populate (ArrayList al) {
		// A null list is ignored, leaving the current rows in place.
		if(al==null)return;
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
		poChildTM.setDataArrayDBSensitive(al);
		
	}
	public Collection getCollection(SelectionCriteria conditions) {
		// there is no real Available Business unit  objects in the Table Model as GUI is supplied only
		return null;
	}

	public void deleteRecord(long code) throws Exception {

	}

	protected void populate(Color color, boolean onlyShowActive) {
		
	}
	
	public ArrayList getHeaderForPrint() {
    	ArrayList header = new ArrayList();
    	Color color = (Color)getParentObject();
        // Requires a color to have been set, otherwise this dereferences null.
        header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer"),Long.valueOf(color.getCode()), color.getFirstDescription() ));
		return header;
    }
	

    protected void addAction() {
        defineDlgAddRemoveBusinessUnits();
    }
    
    public boolean actionClose() {
    	return super.actionClose();
    }
	
    protected void defineDlgAddRemoveBusinessUnits(){
    	Color color=(Color)((JABSPresentationObject)getParentPresentationObject()).getObject();
    	try{
			// The dialog is created once and reused; later opens only update its parent object to
			// the current color.
			if((dataEntryDialogSC== null)){
    			dataEntryDialogSC = createDataEntryDialogSC();
   			}
			dataEntryDialogSC.setParentObject(color);
    		dataEntryDialogSC.actionOpen(2,this);    		
    	}
    	catch (Exception ex){
    		ExceptionHandler.handle(ex);
    	}
    }
    
    protected DataEntryFormIC createDataEntryDialog() 
		throws Exception{
 	      return null;
    }
    
    protected DataEntryFormIC createDataEntryDialogSC() 
		throws Exception{
			// Uses the color field at creation time; since the dialog is cached, later colors
			// reach it only through setParentObject.
			return new AvailableBusinessUnits(getAccessLevel(),this,color);
    }

    protected IABSTableModel initTableModel() {
		return new AvailableBusinessUnitTableModel();
	}
    
    protected void actionsAfterDelete() {
		getParentPresentationObject().setSomethingChanged(true);
	}
    

    public void valueChanged(ListSelectionEvent e) {
		refreshButtons();
	}
    
    /**
     * Left empty; toolbar state here is set by refreshButtons on selection changes.
     */
    protected void refreshToolbar() {
    }
    
    /**
	  * Refresh toolbar buttons
	*/
	private void refreshButtons(){
		// Add and show columns are always enabled; delete and print are enabled for one or more
		// selected rows and disabled when none are selected.
		btnDelete.setEnabled(false);
		btnPrint.setEnabled(false);
		btnAdd.setEnabled(true);
		btnShowColumns.setEnabled(true);
		int noOfSelectedRows = table.getSelectedRowCount();
		if (noOfSelectedRows == 1) {
			btnDelete.setEnabled(true);
			btnPrint.setEnabled(true);
		}else if(noOfSelectedRows>1){
			btnDelete.setEnabled(true);
			btnPrint.setEnabled(true);
		}else {
			btnDelete.setEnabled(false);
			btnPrint.setEnabled(false);
		}
	}
	
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new  DefaultTableColumnModel();
		// Two columns bound to model indexes 0 and 1, 100 and 250 pixels wide.
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 250));
		return tcm;
	}

}
