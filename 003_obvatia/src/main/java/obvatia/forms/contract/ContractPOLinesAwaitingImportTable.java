/*
 * Lists the contract purchase order lines awaiting import for the header chosen in the parent
 * JContractPOLinesAwaitingImport form. getCollection asks the contract manager for the lines,
 * keyed by the header's USPS order number. It returns null when the parent object is not a
 * DTOEDI_I_ContractPOHeader. The panel takes its access level from that form, shows model columns
 * 0 to 6 and hides the status bar counter. It opens no entry dialog, and its deleteRecord does
 * nothing.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.EDI_I_ContractPO;
import obvatia.dto.contract.DTOEDI_I_ContractPOHeader;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table of the contract PO lines awaiting import for the selected contract PO header.
 */
public class ContractPOLinesAwaitingImportTable extends JABSTablePanel {

    private static final long serialVersionUID = 1L;
    /**
     * Bundle that supplies the title.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("ContractPOAwaitingImport_Res");

    ArrayList<EDI_I_ContractPO> data;
    
    
    public ContractPOLinesAwaitingImportTable(JContractPOLinesAwaitingImport jContractPOLinesAwaitingImport) {
        super(false, 112);

        this.setTitle(res.getString("titleLines"));
        
         this.setAccessLevel(jContractPOLinesAwaitingImport.getAccessLevel());
        
        // Deletion is not routed to the database for this table.
        this.setDelFromDatabase(false);
        
        this.setParentPresentationObject(jContractPOLinesAwaitingImport);
        this.setDisplayCounterInStatusBar(false);
    }
   

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // instanceof is also false for a null parent object, so no header selected means no rows.
        if (this.getParentObject() instanceof DTOEDI_I_ContractPOHeader) {
            return ProxyAppServer.getInstance().getContractMgr().getContractPOLinesAwaitingImport(
                      ((DTOEDI_I_ContractPOHeader) this.getParentObject()).getUspsOrderNumber());
        }
        return null;
    }

    /**
     * Seven model columns in order, 810 pixels in total.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        TableColumn tc;
        tc = new TableColumn(0, 150);
        tcm.addColumn(tc);
        tc = new TableColumn(1, 150);
        tcm.addColumn(tc);
        tc = new TableColumn(2, 80);
        tcm.addColumn(tc);
        tc = new TableColumn(3, 120);
        tcm.addColumn(tc);
        tc = new TableColumn(4, 80);
        tcm.addColumn(tc);
        tc = new TableColumn(5, 80);
        tcm.addColumn(tc);
        tc = new TableColumn(6, 150);
        tcm.addColumn(tc);
       
        return tcm;
    }

    @Override
    protected IABSTableModel initTableModel() {
        // The model supplies the seven columns the column model above refers to.
        return  new ContractPOLinesAwaitingImportTableModel();
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
       return null;
    }

    /**
    * Records are not deleted from this table
    * @param id long
    * @throws Exception
    */
    public void deleteRecord(long id) throws Exception {

    }

}
