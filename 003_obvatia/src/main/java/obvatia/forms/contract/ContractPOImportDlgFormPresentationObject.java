package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.forms.customer.Imp_ContractPOInvLineTypeTable;
import obvatia.forms.customer.Imp_ContractPOTable;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

/**
 * Presentation Object for the Modal dialog box Import Contract PO and Invoice Line Types
 * 
 * Does not load/store/etc any data from this dialog, the import actions are done
 * in the tables
 * 
 */
public class ContractPOImportDlgFormPresentationObject extends JABSPresentationObject{

    /**
     * Modal dialog content with two tabs; the import work is done inside the two tables, not by
     * this object.
     */
    private ABSResourceBundle res;
    private Imp_ContractPOTable imp_ContractPOTable;
    private Imp_ContractPOInvLineTypeTable imp_ContractPOInvLineTypeTable;

    public ContractPOImportDlgFormPresentationObject() {

    }

    /**
     * Dummy Implementation all of these should never be called 
     * @param po
     */
     
    @Override
    protected void mapObjectToScreen(PersistentObject po) {
    }

    /**
     * The persistence hooks below do nothing and load returns null, because this dialog keeps no
     * record of its own.
     */
    @Override
    protected void mapScreenToObject(PersistentObject po) {
    }

    @Override
    public PersistentObject load(long oID) {
        return null;
    }

    @Override
    public void store() {
    }

    @Override
    public void create() {
    }

    @Override
    public void remove() {
    }
    
    /**
     * Always reports mode 2; the meaning of that value is defined by JABSPresentationObject.
     */
    @Override
    public int getMode() {
        return 2;
    }
    

    /**
     * Must run before the tab labels are read in jbInit, because it creates the resource bundle
     * and both tables.
     */
    protected void initialize(){
        res = ABSResourceBundle.getBundle("Imp_ContractPO_Res");
        imp_ContractPOTable = (new Imp_ContractPOTable(this.getParentFrame()));
        imp_ContractPOInvLineTypeTable = new Imp_ContractPOInvLineTypeTable(this.getParentFrame());
    }

    /**
     * Can only be called after jbInit has run; before that both tables are null.
     */
    public void populateTable() {
        imp_ContractPOTable.populate();
        imp_ContractPOInvLineTypeTable.populate();
    }
    
    @Override
    protected void jbInit() {
        
        this.initialize();
        
        this.setLayout(new BorderLayout());

        JTabbedPane tab = new JTabbedPane();
        tab.addTab(res.getString("tabContractPO"), imp_ContractPOTable);
        tab.addTab(res.getString("tabContractPOILT"), imp_ContractPOInvLineTypeTable);
        this.add(tab, BorderLayout.CENTER);

    }
}
