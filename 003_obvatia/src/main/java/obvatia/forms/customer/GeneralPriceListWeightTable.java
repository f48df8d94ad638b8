/*
 * Shows the weight general price lists in a GenericPriceListTable and edits a row in a
 * JDataEntryDialog holding a JGeneralPriceListWeight form, with titles from the
 * GeneralPriceList_Res bundle.
 */
package obvatia.forms.customer;

import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public final class GeneralPriceListWeightTable extends GenericPriceListTable{
	
	ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

	public GeneralPriceListWeightTable(JABSPresentationObject parentDataEntryForm) {
		// The superclass gets 5, while the sibling tables pass 1, 4, 6, 10 and 12.
		super(parentDataEntryForm, 5);
		setTitle(res.getString("titlePrice_Lists_Weight"));
	}

	// factory method
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new GeneralPriceListDialog(getAccessLevel(), tableModel);
	}
	
	private class GeneralPriceListDialog extends JDataEntryDialog {
		public GeneralPriceListDialog(int accessLevel, IABSTableModel myModel) throws Exception{
			super(accessLevel,myModel);
			// The dialog title uses the titleGeneral_Price_List key from the outer table's bundle.
			setTitleForm(GeneralPriceListWeightTable.this.res.getString("titleGeneral_Price_List"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JGeneralPriceListWeight();
		}
	}
}
