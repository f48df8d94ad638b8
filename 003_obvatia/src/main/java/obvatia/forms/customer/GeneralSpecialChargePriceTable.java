/*
 * Shows and edits the special charge prices of a general price list. It always uses one table
 * model and five visible columns, and it makes no module check. The constructors pass
 * populateOnOpen through to the superclass unchanged. Deletes go to the server's contract manager,
 * entries go through a plain data entry dialog, and printing gets a one-row header with the list's
 * code and description.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.models.customer.GeneralSpecialChargePriceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;

import java.util.ArrayList;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GeneralSpecialChargePriceTable extends GeneralPriceTable {
    public GeneralSpecialChargePriceTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm);
    }
 
    public GeneralSpecialChargePriceTable(JABSPresentationObject parentDataEntryForm, boolean populateOnOpen) {
        super(parentDataEntryForm, populateOnOpen);
    }    

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog edits rows of the same tableModel the grid displays.
        return new GeneralSpecialChargePriceDialog(getAccessLevel(), tableModel);        
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        // The id is deleted on the server as a GeneralSpecialChargePrice, and errors are thrown to
        // the caller.
        ProxyAppServer.getInstance().getContractMgr().genericDelete(id, GeneralSpecialChargePrice.class);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new GeneralSpecialChargePriceTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Model columns 0 to 4 appear in their own order, so view and model indexes match: one
        // 200-wide column and four 75-wide ones.
        TableColumnModel tcm = new DefaultTableColumnModel() ;

        tcm.addColumn(new TableColumn(0, 75)) ;
        tcm.addColumn(new TableColumn(1, 200)) ;
        tcm.addColumn(new TableColumn(2, 75)) ;
        tcm.addColumn(new TableColumn(3, 75)) ;
        tcm.addColumn(new TableColumn(4, 75)) ;

        return tcm ;
    }    

    /**
     * This dialog extends JDataEntryDialog directly, so it does not get the save handling of the
     * PS price dialog.
     */
    public class GeneralSpecialChargePriceDialog extends JDataEntryDialog {

        public GeneralSpecialChargePriceDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            // The title is read from the enclosing table's bundle, using the same key as the print
            // header.
            setTitleForm(GeneralSpecialChargePriceTable.this.res.getString("titleGeneral_SPECIALCHARGE_Price")); 
        }
        
        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JGeneralSpecialChargePrice();
        }
        
    }   
    
    @Override
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // The parent object must be a GeneralPriceList, or the cast fails.
        GeneralPriceList gpl = (GeneralPriceList) getParentObject();
        header.add(new ABSPrintGridHeaderRow(res.getString("titleGeneral_SPECIALCHARGE_Price"),
                gpl.getCode(), gpl.getDescription()));
        return header;
    
    } 
    
    @Override
    protected void configureTable() {
        acr = new AmountCellRenderer();
        // Here the amount renderer goes on column index 2, not index 4 as in the sales and
        // replacement grids.
        table.setCellRenderer(2, acr);
    }    
}
