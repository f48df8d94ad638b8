/*
 * Shows and edits the special size charge prices of a general price list. It always uses the
 * shared GeneralPSPriceTableModel and has no module check or default sort. Constructors pass
 * populateOnOpen through. Deletes go to the contract manager on the server, entries go through a
 * data entry dialog, and printing gets a one-row header built from the parent list.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralSpecSizeChargePrice;
import obvatia.models.customer.GeneralPSPriceTableModel;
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

public class GeneralSpecialSizeChargePriceTable extends GeneralPriceTable {

    public GeneralSpecialSizeChargePriceTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm);
    }

    public GeneralSpecialSizeChargePriceTable(JABSPresentationObject parentDataEntryForm, boolean populateOnOpen) {
        super(parentDataEntryForm, populateOnOpen);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog and the grid share one tableModel instance.
        return new GeneralSpecialSizeChargePriceDialog(getAccessLevel(), tableModel);        
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        // The record is deleted on the server as a GeneralSpecSizeChargePrice. Exceptions
        // propagate.
        ProxyAppServer.getInstance().getContractMgr().genericDelete(id, GeneralSpecSizeChargePrice.class);
    }

    @Override
    protected IABSTableModel initTableModel() {
        // This is the same model class the sales and replacement grids fall back to when the
        // module is missing.
        return new GeneralPSPriceTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Model columns 0 to 4 are shown in order, so a view index equals its model index.
        TableColumnModel tcm = new DefaultTableColumnModel() ;

        tcm.addColumn(new TableColumn(0, 75)) ;
        tcm.addColumn(new TableColumn(1, 200)) ;
        tcm.addColumn(new TableColumn(2, 75)) ;
        tcm.addColumn(new TableColumn(3, 75)) ;
        tcm.addColumn(new TableColumn(4, 75)) ;
        return tcm ;
    }

    public class GeneralSpecialSizeChargePriceDialog extends JDataEntryDialog {
        public GeneralSpecialSizeChargePriceDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            // The title uses the same bundle key as the printed header.
            setTitleForm(GeneralSpecialSizeChargePriceTable.this.res.getString("titleGeneral_SPECIAL_SIZE_CHARGE_Price")); 
        }
        
        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JGeneralSpecialSizeChargePrice();
        }
    }
    
    @Override
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // The cast requires a GeneralPriceList as the parent object.
        GeneralPriceList gpl = (GeneralPriceList) getParentObject();
        header.add(new ABSPrintGridHeaderRow(res.getString("titleGeneral_SPECIAL_SIZE_CHARGE_Price"),
                gpl.getCode(), gpl.getDescription()));
        return header;
    
    }

    @Override
    protected void configureTable() {
        acr = new AmountCellRenderer();
        // Column index 4 gets the amount renderer, which is kept in the inherited acr field.
        table.setCellRenderer(4, acr);
    }     
    
}
