/*
 * Shows the wash discounts of a general discount list and connects them to server-side deletion,
 * an entry dialog and a printed header. The table model and columns come from
 * GeneralDiscountTable. This class supplies only the entity type for deletes, the dialog, and a
 * title read from its own GeneralPriceList_Res bundle.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralWashDiscount;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

public class GeneralWashDiscountTable extends GeneralDiscountTable {
    
    /**
     * This bundle field is declared in this class and is read by the print header and the dialog
     * title.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
    
    public GeneralWashDiscountTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm);
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        // The id is deleted on the server as a GeneralWashDiscount record, and server errors pass
        // to the caller.
        ProxyAppServer.getInstance().getContractMgr().genericDelete(id, GeneralWashDiscount.class);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The private dialog edits the same tableModel the grid shows.
        return new GeneralWashDiscountDialog(getAccessLevel(), tableModel);        
    }

    @Override
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // Unlike the price grids, the parent object must be a GeneralDiscountList, or the cast
        // throws.
        GeneralDiscountList gpl = (GeneralDiscountList) getParentObject();
        header.add(new ABSPrintGridHeaderRow(res.getString("titleGeneral_Wash_Discount"),
                gpl.getCode(), gpl.getDescription()));
        return header;
    }
    
    private class GeneralWashDiscountDialog extends JDataEntryDialog {

        public GeneralWashDiscountDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            // The title uses the same bundle key as the printed header.
            setTitleForm(GeneralWashDiscountTable.this.res.getString("titleGeneral_Wash_Discount"));
        }
        
        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JGeneralWashDiscount();
        }
        
    }
}
