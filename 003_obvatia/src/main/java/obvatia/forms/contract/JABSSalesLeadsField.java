/*
 * Provides an external field for choosing sales-lead employees through SalesLeadsDialog and
 * showing a summary of them as text. setInitialCollectionSelected seeds the dialog, refreshes the
 * text and resets listChanged. This class only ever sets listChanged to false; it becomes true
 * only through setListChanged.
 */
package obvatia.forms.contract;

import obvatia.dto.plant.DTOEmployee;
import obvatia.swing.JABSExternalField;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;
import java.util.List;

public class JABSSalesLeadsField extends JABSExternalField {

	private SalesLeadsDialog salesLeadsDlg; 

	private ABSResourceBundle res = ABSResourceBundle.getBundle("ContractSalesLead_Res");
	private boolean listChanged;

	public JABSSalesLeadsField() {
		salesLeadsDlg = new SalesLeadsDialog();
		salesLeadsDlg.setParentField(this);
		setDialog(salesLeadsDlg);
		listChanged = false;
	}

	@Override
	public void openDialog() {
		super.openDialog();
		// With no available collection, the previous selection is cleared before the dialog opens.
		if (((SalesLeadsDialog)dialog).getInitialCollectionAvailable() == null) 
			((SalesLeadsDialog)dialog).clearSelected();
		((SalesLeadsDialog)dialog).actionOpen(0,null);
	}

	/**
	 * One employee shows as number | name, more than one as the msgMultiple text; a null or empty
	 * list leaves the field blank.
	 */
	public void redisplayText(List<DTOEmployee> employeeList) {
		setText("");
		if (employeeList != null && employeeList.size() == 1) {
			DTOEmployee employee = (DTOEmployee)employeeList.get(0);
			setText(employee.getNumber() + " | " + employee.getName());
		}	
		else if (employeeList != null && employeeList.size() > 1) {
			setText(res.getString("msgMultiple"));
		}
	}

	public ArrayList<DTOEmployee> getCollectionSelected() {
		return ((SalesLeadsDialog)dialog).getCollectionSelected();
	}

	public void setInitialCollectionSelected(
			ArrayList<DTOEmployee> selectedList) {
		((SalesLeadsDialog)dialog).setInitialCollectionSelected(selectedList);
		redisplayText(selectedList);
		// The flag is reset after seeding, so loading the initial list is not counted as a user
		// change.
		setListChanged(false);		
	}

	public boolean isListChanged() {
		return listChanged;
	}

	public void setListChanged(boolean listChanged) {
		this.listChanged = listChanged;
	}
}
