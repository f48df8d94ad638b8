/*
 * Shows the repair general price lists in a GenericPriceListTable and edits a row in a
 * JDataEntryDialog that holds a JGeneralPriceListRepair form, with both titles read from the
 * GeneralPriceList_Res bundle.
 */
package obvatia.forms.customer;

import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public final class GeneralPriceListRepairTable extends GenericPriceListTable {
	ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

	public GeneralPriceListRepairTable(JABSPresentationObject parentDataEntryForm) {
		// The superclass gets the integer 6, while the sibling wash, sales, weight, special charge
		// and special size charge tables pass 1, 4, 5, 10 and 12.
		super(parentDataEntryForm, 6);
		setTitle(res.getString("titlePrice_Lists_Repair"));
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new GeneralPriceListDialog(getAccessLevel(), tableModel);
	}

	private class GeneralPriceListDialog extends JDataEntryDialog {
		public GeneralPriceListDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(GeneralPriceListRepairTable.this.res.getString("titleGeneral_Price_ListRepair"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JGeneralPriceListRepair();
		}
	}
}
