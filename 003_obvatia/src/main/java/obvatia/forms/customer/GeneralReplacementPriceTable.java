/*
 * Shows and edits the replacement prices of a general price list in a grid. Deletes go to the
 * server's contract manager, row entry goes through a nested dialog, and printing gets a one-row
 * header. The CHARGESPECIALSIZE module check runs on the current business unit's plant and decides
 * two things: which table model backs the grid, and whether a default sort is set when the grid is
 * built. Each check asks the server again, and a failed check counts as the module being absent.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.models.customer.GeneralPSPriceTableModel;
import obvatia.models.customer.GeneralReplacementPriceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GeneralReplacementPriceTable extends GeneralPriceTable {
    public GeneralReplacementPriceTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm, false);
        
        // This runs after the superclass constructor has returned, because it reads the inherited
        // table field and its column mapping, which must exist by then.
        setSortingCriteria();
    }
    
    public GeneralReplacementPriceTable(JABSPresentationObject parentDataEntryForm, boolean populateOnOpen) {
        super(parentDataEntryForm, false);
        
        setSortingCriteria();
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog gets this grid's tableModel, so rows added or changed in it are the same
        // objects the grid displays.
        return new GeneralReplacementPriceDialog(getAccessLevel(), tableModel);        
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        // The entity class tells the contract manager which kind of record the id belongs to.
        // Server exceptions pass straight to the caller.
        ProxyAppServer.getInstance().getContractMgr().genericDelete(id, GeneralReplacementPrice.class);
    }

    @Override
    protected IABSTableModel initTableModel() {  
        // With the module, the replacement-specific model is used; without it or when the lookup
        // fails, the shared PS model is used.
        if (hasChargeSpecialSize()) {
            return new GeneralReplacementPriceTableModel();        
        } else {
            return new GeneralPSPriceTableModel();        
        }
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Only model columns 0, 1, 3, 4 and 5 are shown, in that order, so model column 2 stays
        // hidden and view index 2 shows model column 3. The second column is 200 wide and the
        // others 75.
        TableColumnModel tcm = new DefaultTableColumnModel() ;

        tcm.addColumn(new TableColumn(0, 75)) ;
        tcm.addColumn(new TableColumn(1, 200)) ;
        tcm.addColumn(new TableColumn(3, 75)) ;
        tcm.addColumn(new TableColumn(4, 75)) ;
        tcm.addColumn(new TableColumn(5, 75)) ;
        return tcm ;
    }

    @Override
    protected boolean hasProductGroupSelection() {
        // The product group selector follows whether the product group field is visible, as
        // decided by the superclass.
        return isVisibleProductGroup();
    }
    
    public class GeneralReplacementPriceDialog extends GeneralPSPriceDialog {

        public GeneralReplacementPriceDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            setTitleForm(res.getString("titleGeneral_REPLACEMENT"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            // The anonymous subclass hands the product filter decision back to the enclosing
            // table, so the form filters products the same way the grid does.
            return new JGeneralReplacementPrice() {

                @Override
                protected boolean isAdditionalProductFilter() {
                    return GeneralReplacementPriceTable.this.isAdditionalProductFilter();
                }
                
            };
        }

        @Override
        public boolean actionSave() {
            boolean ok = super.actionSave();
            
            // The parent's changed flag is cleared only after a successful save, and only when the
            // parent is a generic price list opened from a contract. A failed save leaves the flag
            // alone.
            if (ok && GeneralReplacementPriceTable.this.getParentPresentationObject() instanceof JGenericPriceList) {
                if (((JGenericPriceList) GeneralReplacementPriceTable.this.getParentPresentationObject()).isFromContract()) {
                    GeneralReplacementPriceTable.this.getParentPresentationObject().setSomethingChanged(false);
                }
            }
            
            return ok;
        }
    }
    
    @Override
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // The parent object must be a GeneralPriceList; any other type throws ClassCastException
        // here.
        GeneralPriceList gpl = (GeneralPriceList) getParentObject();
        header.add(new ABSPrintGridHeaderRow(res.getString("titleGeneral_Replacement"),
                gpl.getCode(), gpl.getDescription()));
        return header;
    }  

    @Override
    protected void configureTable() {
        acr = new AmountCellRenderer();
        // The amount renderer is stored in the inherited acr field and applied to column index 4.
        table.setCellRenderer(4, acr);
    }

    private boolean hasChargeSpecialSize() {
        // This is a server round trip on every call, and it runs during both model setup and sort
        // setup.
        try {
            return ProxyAppServer.getInstance().hasModule( 
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CHARGESPECIALSIZE");
        } catch(Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module CHARGESPECIALSIZE");
            return false;
        }
    }
    
    // Sorts by model column 14 when the special size charge module is active.
    private void setSortingCriteria() {
        if (!hasChargeSpecialSize()) {
            return;
        }

        // A negative result means model column 14 has no view column, and then no sort is applied.
        int viewColumn = table.convertColumnIndexToView(14);
        if (viewColumn >= 0) {
            table.updateSortCriterias(viewColumn, true, true);
        }        
    }    
}
