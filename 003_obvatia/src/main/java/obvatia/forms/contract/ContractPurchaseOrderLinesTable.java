/*
 * Table panel for the lines of a contract purchase order inside a parent form. The parent supplies
 * the lines through populate, and getCollection hands back that same list rather than querying.
 * Deletes go to the contract manager unless the parent is in mode 1. The edit dialog chooses its
 * panel from the USPS module flag and the order type: type 2 with USPS gets
 * JContractPurchaseOrderLineRedisplayOnly. With USPS, the dialog is discarded before each open so
 * that this choice is made again.
 */
package obvatia.forms.contract;

import obvatia.models.customer.ContractPurchaseOrderLinesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContractPurchaseOrderLinesTable extends JABSTablePanel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
    private ArrayList data;
    private int contractPurchaseOrderType;
    private boolean hasUSPS;
    
    public ContractPurchaseOrderLinesTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 103);
        setTitle(res.getString("tabContractPurchaseOrderLines"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        // Deleted rows are also removed from the database, through deleteRecord.
        setDelFromDatabase(true);
        setParentPresentationObject(parentDataEntryForm);
        setDisplayCounterInStatusBar(false);
        try {
            // If the module check throws, hasUSPS stays false: the plain line panel is always used
            // and the dialog is not recreated.
            hasUSPS = ProxyAppServer.getInstance().hasModuleForCurrentPlant("USPS");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }
        

    @Override
    public Collection getCollection(SelectionCriteria conditions)  throws Exception {
        // Ignores the conditions and returns the list last given to populate, or null before the
        // first populate.
        return data;
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        // When the parent is in mode 1 the server delete is skipped. With no parent it always goes
        // to the server.
        if (getParentPresentationObject() == null || getParentPresentationObject().getMode() != 1) {
            ProxyAppServer.getInstance().getContractMgr().deleteContractPurchaseOrderLine(id);
        }
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new ContractPurchaseOrderLinesTableModel();
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        ContractPurchaseOrderLinesDialog cpod = new ContractPurchaseOrderLinesDialog(getAccessLevel(), tableModel);
        return cpod;
    }
    
    @Override
    protected void openDialog(int mode) throws Exception {
        // with the USPS module the dialog is recreated on every open
        if (hasUSPS && dataEntryDialog != null) {
            dataEntryDialog.actionDestroy();
            dataEntryDialog = null;
        }
        super.openDialog(mode);
    }
            
    /**
     * Non-static inner class, so that it can read the table's hasUSPS and
     * contractPurchaseOrderType when it builds its panel.
     */
    public class ContractPurchaseOrderLinesDialog extends JDataEntryDialog {

        private ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

        public ContractPurchaseOrderLinesDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("tabContractPurchaseOrderLines"));
        }        
        
        @Override
        protected JABSPresentationObject createPresentationObject() {
            JABSPresentationObject cpol = null;
            if (hasUSPS && contractPurchaseOrderType == 2) {
                cpol = new JContractPurchaseOrderLineRedisplayOnly();
            } else {
                cpol = new JContractPurchaseOrderLine();
            }
            return cpol;
        }

    }

    public void populate(ArrayList data) {
        // Requires the model from initTableModel to be an ABSPOChildTableModel.
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
        // The list is kept so that getCollection later returns the same rows that are displayed.
        this.data = data;
        poChildTM.populate(data);
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Eleven columns for model indexes 0 to 10. The second argument of each TableColumn is its
        // preferred width in pixels.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 120));
        tcm.addColumn(new TableColumn(1, 120));
        tcm.addColumn(new TableColumn(2, 320));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 120));
        tcm.addColumn(new TableColumn(5, 120));
        tcm.addColumn(new TableColumn(6, 120));
        tcm.addColumn(new TableColumn(7, 120));
        tcm.addColumn(new TableColumn(8, 120));
        tcm.addColumn(new TableColumn(9, 75));
        tcm.addColumn(new TableColumn(10, 75));
        return tcm;
    }
    
    /**
     * Must be set before the dialog builds its panel to affect the choice. Type 2 selects the
     * redisplay-only panel when USPS is present.
     */
    protected void setContractPurchaseOrderType(int contractPurchaseOrderType) {
        this.contractPurchaseOrderType = contractPurchaseOrderType;
    }
    
}
