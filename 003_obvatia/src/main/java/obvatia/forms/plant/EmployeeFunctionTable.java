/*
 * Shows a maintainable list of employee functions in a table panel. Rows come from the plant
 * manager through getCollection, deletes go through genericDelete, and adding or editing opens an
 * inner JDataEntryDialog that hosts a JEmployeeFunction form. The panel has no parent object, and
 * populate() loads it with empty criteria. The toolbar override stops the last remaining row from
 * being deleted.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.EmployeeFunction;
import obvatia.models.plant.EmployeeFunctionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class EmployeeFunctionTable extends JABSTablePanel {
	ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");

	public EmployeeFunctionTable(JABSPresentationObject parent) {
		// Passes true and 127 to the superclass constructor.
		super(true, 127);
		setParentPresentationObject(parent);
		setAccessLevel(parent.getAccessLevel());

		setTitle(res.getString("employeeFunctionTabTitle"));
		setParentObject(null);

	}

	/**
	 * After the base toolbar logic runs, the delete button is turned off again when exactly one
	 * row is shown. Deleting still works with two or more rows.
	 */
	@Override
	protected void refreshToolbar() {
		super.refreshToolbar();
		if (btnDelete != null && btnDelete.isEnabled()
				&& getTableModel().getRowCount() == 1) {
			btnDelete.setEnabled(false);
		}
	}
	
	/**
	 * Returns an empty list, so printed output has no extra header rows.
	 */
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		return header;
	}
	
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getPlantMgr().genericDelete(id,EmployeeFunction.class);
	}	

	/**
	 * Null criteria become a fresh SelectionCriteria. Otherwise the query uses the result of
	 * makeCopy, not the caller's object. On failure the exception is handled and null is returned.
	 */
	public Collection getCollection(SelectionCriteria sc) {
		
		SelectionCriteria efSc;
		if (sc == null)
			efSc = new SelectionCriteria();
		else
			efSc = (SelectionCriteria)sc.makeCopy();

		try {

			return ProxyAppServer.getInstance().getPlantMgr()
					.genericGetAll(efSc, EmployeeFunction.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

		return null;
	}
	
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
    	return new EmployeeFunctionDialog(getAccessLevel(),tableModel);
    }
    
    protected IABSTableModel initTableModel() {
		return new EmployeeFunctionTableModel();
	}
       
    /**
     * Defines three columns, model indexes 0, 1 and 2, with preferred widths 75, 200 and 50.
     */
    protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		TableColumn col = null;
		col = new TableColumn(0, 75);
		tcm.addColumn(col);
		col = new TableColumn(1, 200);
		tcm.addColumn(col);
		col = new TableColumn(2, 50);
		tcm.addColumn(col);
		return tcm;
	}
    
	private class EmployeeFunctionDialog extends JDataEntryDialog
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");
		
		public EmployeeFunctionDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleEmployeeFunction"));
		}
		
		protected JABSPresentationObject createPresentationObject()
		{
			return new JEmployeeFunction();
		}

		/**
		 * Cancel closes the dialog when the form is not in modify mode. In modify mode it closes
		 * only if validateObject on the JEmployeeFunction returns true; otherwise the dialog stays
		 * open.
		 */
		public void actionCancel() {
			if (!absPresentationObject.isModifyMode() || 		
					(absPresentationObject.isModifyMode() && ((JEmployeeFunction) absPresentationObject).validateObject())) {
			       super.actionCancel();
			}    
		}
		
		
	}
	
	/**
	 * Passing null leads getCollection to build empty criteria, so all employee functions are
	 * loaded.
	 */
	public void populate() {
		populate(null);
	}




}
