/*
 * Shows the special charge general price lists in a GenericPriceListTable and edits a row in a
 * JDataEntryDialog holding a JGeneralPriceListSpecialCharge form, with both titles taken from the
 * GeneralPriceList_Res bundle.
 */
package obvatia.forms.customer;

import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class GeneralPriceListSpecialChargeTable extends GenericPriceListTable {
	ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

	public GeneralPriceListSpecialChargeTable(JABSPresentationObject parentDataEntryForm) {
		// The superclass receives 10, where the sibling tables in this package pass 1, 4, 5, 6 and
		// 12.
		super(parentDataEntryForm, 10);

		setTitle(res.getString("titleGeneral_Price_Lists_SpecialCharge"));
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new GeneralPriceListDialog(getAccessLevel(), tableModel);
	}

	private class GeneralPriceListDialog extends JDataEntryDialog {
		public GeneralPriceListDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(GeneralPriceListSpecialChargeTable.this.res.getString("titleGeneral_Price_List_SpecialCharge"));
		}
			
		protected JABSPresentationObject createPresentationObject() {
			return new JGeneralPriceListSpecialCharge();
		}
	}
}
