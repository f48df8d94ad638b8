/*
 * Data entry dialog for a sorting station. It keeps a business unit and the table model it was
 * built with. Its JSortingStation form asks the dialog for the business unit each time, so a unit
 * set after the form exists is still used.
 */
package obvatia.forms.pwb;

import obvatia.bl.plant.BusinessUnit;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class SortingStationDialog extends JDataEntryDialog{
	
	private ABSResourceBundle i18n = ABSResourceBundle.getBundle("SortingStation_Res");

	private BusinessUnit businessUnit;

	private IABSTableModel parentModel;

	
	public SortingStationDialog(int accessLevel,IABSTableModel myModel) throws Exception{
		super(accessLevel, myModel, true);
		parentModel = myModel;
        setTitleForm(i18n.getString("titleSortingStation"));
	}

	protected JABSPresentationObject createPresentationObject() {
        JSortingStation presentationObject = new JSortingStation(){
			protected BusinessUnit getBusinessUnit() {
				// Reads the dialog's field at call time instead of copying it when the form is
				// created.
				return SortingStationDialog.this.getBusinessUnit();
			}
        };
        return presentationObject;
   }
	
	public void setBusinessUnit(BusinessUnit businessUnit){
		this.businessUnit = businessUnit;
	}
	
	protected BusinessUnit getBusinessUnit(){
		return businessUnit;
	}
	
	/**
	 * Returns the model passed to the constructor.
	 */
	public IABSTableModel getParentModel(){
		return parentModel;
	}
}
