/*
 * Shows and edits the sales prices of a general price list, built the same way as the replacement
 * price grid. Server-side deletes, a nested entry dialog, a printed header and a module-dependent
 * table model and default sort all follow that pattern. Before a row is deleted, a low-volume
 * price with trade enabled must be confirmed by the server, and the server's answer can cancel the
 * delete. The CHARGESPECIALSIZE check asks the server on each call and treats a failure as the
 * module being absent.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.models.customer.GeneralPSPriceTableModel;
import obvatia.models.customer.GeneralSalesPriceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GeneralSalesPriceTable extends GeneralPriceTable {
    public GeneralSalesPriceTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm, false);
        
        // This sort setup reads the table built by the superclass, so it has to stay after the
        // super call.
        setSortingCriteria();
    }
 
    public GeneralSalesPriceTable(JABSPresentationObject parentDataEntryForm, boolean populateOnOpen) {
        super(parentDataEntryForm, false);
        
        setSortingCriteria();
    }   

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog works on the same tableModel instance as the grid.
        return new GeneralSalesPriceDialog(getAccessLevel(), tableModel);        
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        // The id is removed as a GeneralSalesPrice record by the contract manager, and any server
        // error is thrown to the caller.
        ProxyAppServer.getInstance().getContractMgr().genericDelete(id, GeneralSalesPrice.class);
    }

    @Override
    protected IABSTableModel initTableModel() {
        // Example: a plant that has the module gets GeneralSalesPriceTableModel; a plant without
        // it, or a failed lookup, gets GeneralPSPriceTableModel.
        if (hasChargeSpecialSize()) {
            return new GeneralSalesPriceTableModel();        
        } else {
            return new GeneralPSPriceTableModel();        
        }
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Model columns 0, 1, 3, 4 and 5 become view columns 0 to 4, so model column 2 is never
        // displayed.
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
        return isVisibleProductGroup();
    }

    public class GeneralSalesPriceDialog extends GeneralPSPriceDialog {
        public GeneralSalesPriceDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            // The dialog title comes from the bundle held by the enclosing table.
            setTitleForm(res.getString("titleGeneral_SALES_Price")); 
        }
        
        @Override
        protected JABSPresentationObject createPresentationObject() {
            // The product filter flag is read from the enclosing table each time it is asked for,
            // not copied once.
            return new JGeneralSalesPrice() {

                @Override
                protected boolean isAdditionalProductFilter() {
                    return GeneralSalesPriceTable.this.isAdditionalProductFilter();
                }
                
            };
        }

        @Override
        public boolean actionSave() {
            boolean ok = super.actionSave();
            
            // Only a successful save into a contract-bound generic price list marks that parent as
            // unchanged.
            if (ok && GeneralSalesPriceTable.this.getParentPresentationObject() instanceof JGenericPriceList) {
                if (((JGenericPriceList) GeneralSalesPriceTable.this.getParentPresentationObject()).isFromContract()) {
                    GeneralSalesPriceTable.this.getParentPresentationObject().setSomethingChanged(false);
                }
            }
            
            return ok;
        }
    }  
    
    @Override
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // This cast requires the parent object to be a GeneralPriceList.
        GeneralPriceList gpl = (GeneralPriceList) getParentObject();
        header.add(new ABSPrintGridHeaderRow(res.getString("titleGeneral_Sales_Price"),
                gpl.getCode(), gpl.getDescription()));
        return header;
    } 
    
    @Override
    protected void configureTable() {
        acr = new AmountCellRenderer();
        // Column index 4 is drawn with the amount renderer kept in acr.
        table.setCellRenderer(4, acr);
    }

    @Override
    protected boolean actionsBeforeDelete(Object obj) throws Exception {
        // Any cell still being edited is closed before the row is checked.
        cancelEditing() ;
        GeneralSalesPrice gsp = (GeneralSalesPrice) obj ;    
        
        GeneralPriceList gpl = (GeneralPriceList) getParentObject() ;
        
        // Example: a row with volume 3 returns true with no server call. A row with volume 1 and
        // hasTrade set asks the server, passing the product id, size definition id, list id, the
        // row's own id and the constant 5. The row's product and size definition must not be null.
        if (gsp.getVolume() <= 1 && hasTrade) {
           try {
               boolean ok = ProxyAppServer.getInstance().getContractMgr().isPriceForVolume1(
                       gsp.getProduct().getID(), gsp.getSizeDefinition().getID(),
                       gpl.getID(), gsp.getID() ,5) ;
               // A false answer shows an error dialog and also cancels the delete through the
               // return value.
               if (!ok) {
                   JOptionPane.showMessageDialog(this, res.getString("noPriceForVolume1"),
                           res.getString("msgError"), JOptionPane.ERROR_MESSAGE) ;      
               }

               return ok ;                   
           } catch(Exception ex) {
               // Any failure while checking is reported and blocks the delete.
               ExceptionHandler.handle(ex);
               return false;
           }                  
        }

        return true;
    }

    private boolean hasChargeSpecialSize() {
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

        // Sorting is skipped when model column 14 is not mapped to any view column.
        int viewColumn = table.convertColumnIndexToView(14);
        if (viewColumn >= 0) {
            table.updateSortCriterias(viewColumn, true, true);
        }        
    }    
}
