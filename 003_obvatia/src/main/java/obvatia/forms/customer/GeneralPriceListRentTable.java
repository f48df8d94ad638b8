/*
 * Lists the general price lists selected by the value 2 passed to GenericPriceListTable. It takes
 * its title from the GeneralPriceList_Res bundle and edits rows in a private dialog that shows
 * JGeneralPriceListRent.
 */
package obvatia.forms.customer;

import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public final class GeneralPriceListRentTable extends GenericPriceListTable {

    ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

    public GeneralPriceListRentTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm, 2);
        // res is set only after the super constructor returns, so it can be used here but not in
        // anything the superclass constructor calls.
        setTitle(res.getString("titlePrice_Lists_Rent"));
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new GeneralPriceListDialog(getAccessLevel(), tableModel);
    }

    private class GeneralPriceListDialog extends JDataEntryDialog {

        public GeneralPriceListDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            // Takes the dialog title from the enclosing table's bundle instead of loading another
            // one.
            this.setTitleForm(GeneralPriceListRentTable.this.res.getString("titleGeneral_Price_ListRent"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JGeneralPriceListRent();
        }
    }
}
