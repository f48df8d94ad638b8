/*
 * Shows the special size charge general price lists in a GenericPriceListTable and edits a row in
 * a JDataEntryDialog holding a JGeneralPriceListSpecialSizeCharge form, with both titles taken
 * from the GeneralPriceList_Res bundle.
 */
package obvatia.forms.customer;

import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class GeneralPriceListSpecSizeChargeTable extends GenericPriceListTable {
	/**
	 * It is set at declaration, so it is ready for the title in the constructor and for the inner
	 * dialog, which reaches it through the outer instance.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

	public GeneralPriceListSpecSizeChargeTable(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm, 12);

		setTitle(res.getString("titleGeneral_Price_Lists_SpecialSizeCharge"));
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new GeneralPriceListDialog(getAccessLevel(), tableModel);
	}
	
	private class GeneralPriceListDialog extends JDataEntryDialog {
		public GeneralPriceListDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(GeneralPriceListSpecSizeChargeTable.this.res.getString("titleGeneral_Price_List_SpecialSizeCharge"));
		}
			
		protected JABSPresentationObject createPresentationObject() {
			return new JGeneralPriceListSpecialSizeCharge();
		}
	}
}
