/*
 * Lists the general price lists selected by the value 7 passed to GenericPriceListTable. It takes
 * its title from the GeneralPriceList_Res bundle and edits rows in a private dialog that shows
 * JGeneralPriceListEmblem.
 */
package obvatia.forms.customer;

import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class GeneralPriceListEmblemTable extends GenericPriceListTable{

    ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

    public GeneralPriceListEmblemTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm, 7);
        // res is an instance field, so it is set only after the super constructor returns. It can
        // be used here but not in anything the superclass constructor calls.
        setTitle(res.getString("titlePrice_Lists_Emblem"));
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new GeneralPriceListDialog(getAccessLevel(),tableModel);
    }


    private class GeneralPriceListDialog extends JDataEntryDialog{

         public GeneralPriceListDialog(int accessLevel, IABSTableModel myModel) throws Exception{
             super(accessLevel, myModel);

             // Reads the enclosing table's bundle instead of declaring its own.
             this.setTitleForm(GeneralPriceListEmblemTable.this.res.getString("titleGeneral_Price_ListEmblem"));
         }

         @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JGeneralPriceListEmblem();
        }

    }
}
