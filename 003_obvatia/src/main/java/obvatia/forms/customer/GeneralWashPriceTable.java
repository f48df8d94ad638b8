/*
 * Shows and edits the wash prices of a general price list. It uses a wash-specific model with
 * seven visible columns drawn from non-contiguous model indexes. Deletes go to the server's
 * contract manager, and printing gets a one-row header. The nested dialog keeps the product filter
 * in step with the grid. After a successful save it clears the changed flag of a contract-bound
 * parent and reloads the grid unless the parent form's mode is 4.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.models.customer.GeneralWashPriceTableModel;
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

public class GeneralWashPriceTable extends GeneralPriceTable {
    public GeneralWashPriceTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm, false);
    }
 
    public GeneralWashPriceTable(JABSPresentationObject parentDataEntryForm, boolean populateOnOpen) {
        super(parentDataEntryForm, false);
    }
    
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog works on this grid's own tableModel.
        return new GeneralWashPriceDialog(getAccessLevel(), tableModel);        
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        // The id is deleted on the server as a GeneralWashPrice, with errors thrown to the caller.
        ProxyAppServer.getInstance().getContractMgr().genericDelete(id, GeneralWashPrice.class);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new GeneralWashPriceTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Model columns 0, 1, 3, 5, 6, 7 and 10 are shown in that order. For example, view index 3
        // shows model column 5 and view index 6 shows model column 10.
        TableColumnModel tcm = new DefaultTableColumnModel() ;

        tcm.addColumn(new TableColumn(0, 75)) ;
        tcm.addColumn(new TableColumn(1, 200)) ;
        tcm.addColumn(new TableColumn(3, 75)) ;
        tcm.addColumn(new TableColumn(5, 75)) ;
        tcm.addColumn(new TableColumn(6, 75)) ;    
        tcm.addColumn(new TableColumn(7, 75)) ;    
        tcm.addColumn(new TableColumn(10, 75)) ;        

        return tcm ;
    }    

    @Override
    protected boolean hasProductGroupSelection() {
        // The product group selection follows the visibility flag from the superclass.
        return isVisibleProductGroup();
    }

    public class GeneralWashPriceDialog extends JDataEntryDialog {

        public GeneralWashPriceDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(GeneralWashPriceTable.this.res.getString("titleGeneral_WASH_Price")); 
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            // Each product filter query is passed to the enclosing table, so the dialog and the
            // grid agree.
            return new JGeneralWashPrice() {

                @Override
                protected boolean isAdditionalProductFilter() {
                    return GeneralWashPriceTable.this.isAdditionalProductFilter();
                }
                
            };          
        }

        @Override
        public boolean actionSave() {
            // Nothing after the save runs unless super.actionSave succeeds, and a failed save
            // returns false with no flag change or refresh.
            if (super.actionSave()) {
                // Only a generic price list opened from a contract has its changed flag cleared.
                if (GeneralWashPriceTable.this.getParentPresentationObject() instanceof JGenericPriceList) {
                    if (((JGenericPriceList) GeneralWashPriceTable.this.getParentPresentationObject()).isFromContract()) {
                        GeneralWashPriceTable.this.getParentPresentationObject().setSomethingChanged(false);
                    }
                }
                // refresh the grid unless the parent form is in mode 4
                if (GeneralWashPriceTable.this.getParentPresentationObject().getMode() != 4 )
                    GeneralWashPriceTable.this.actionRefreshGrid() ;
                return true;
            }
            
            return false;
        }
    }
    
    @Override
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // The parent object has to be a GeneralPriceList for this cast to succeed.
        GeneralPriceList gpl = (GeneralPriceList) getParentObject();
        header.add(new ABSPrintGridHeaderRow(res.getString("titleGeneral_Wash_Price"),
                gpl.getCode(), gpl.getDescription()));
        return header;
    }  
    
    @Override
    protected void configureTable() {
        acr = new AmountCellRenderer();
        // The amount renderer is applied to column index 6, which in this seven-column view is the
        // last column.
        table.setCellRenderer(6, acr);
    }    
}
