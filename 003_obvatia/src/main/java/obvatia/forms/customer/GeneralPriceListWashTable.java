/*
 * Shows the wash general price lists in a GenericPriceListTable and edits a row in a
 * JDataEntryDialog holding a JGeneralPriceListWash form, with both titles read from the
 * GeneralPriceList_Res bundle.
 */
package obvatia.forms.customer;

import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public final class GeneralPriceListWashTable extends GenericPriceListTable {
		ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
		
		public GeneralPriceListWashTable(JABSPresentationObject parentDataEntryForm) {
			// The integer 1 is what this table passes to GenericPriceListTable; its siblings pass
			// 4, 5, 6, 10 and 12.
			super(parentDataEntryForm, 1);
			setTitle(res.getString("titlePrice_Lists_Wash"));
		}

		// factory method

		protected DataEntryFormIC createDataEntryDialog() throws Exception {
			return new GeneralPriceListDialog(getAccessLevel(), tableModel);
		}
		
		/**
		 * Each time the columns have been shown, the rows are reloaded with the last selection
		 * criteria.
		 */
		public void actionsAfterShowColumns(){
			populateLastSelectionCriteria();
		}
		

		private class GeneralPriceListDialog extends JDataEntryDialog {
			public GeneralPriceListDialog(int accessLevel, IABSTableModel myModel) throws Exception{
				super(accessLevel,myModel);
				setTitleForm(GeneralPriceListWashTable.this.res.getString("titleGeneral_Price_ListWash"));
			}

			protected JABSPresentationObject createPresentationObject() {
				return new JGeneralPriceListWash();
			}
		}
}
