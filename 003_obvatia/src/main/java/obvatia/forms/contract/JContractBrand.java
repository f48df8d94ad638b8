/*
 * Brand form built on JContractChildGeneric: on top of the inherited code, description, product
 * and customer tabs, it adds tabs for emblem templates and wearer functions. Both extra tables are
 * created in initialize, filled and read back in the mapping methods, and kept in the form's mode.
 * initGrids supplies brand-specific product and customer tables whose dialogs list the items
 * available for this brand.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractBrand;
import obvatia.bl.contract.ContractChildGeneric;
import obvatia.bl.contract.ContractCustomerBrand;
import obvatia.bl.contract.ContractProductBrand;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.swing.DataEntryFormIC;

import javax.swing.JOptionPane;

public class JContractBrand extends JContractChildGeneric<ContractBrand, ContractChildComponentTable<?>, ContractChildComponentTable<?>> {
    private ContractEmbTempBrandTable contractEmbTempBrandTable;
    private ContractWearerFuncBrandTable contractWearerFuncBrandTable;

    // Constructors
    public JContractBrand() {
        // Starts with an empty ContractBrand as the current object.
        setCurrentObject(new ContractBrand());
    }
    
    public JContractBrand(int mode, int accessLevel, DataEntryFormIC dataEntryFormIC) {
        super(mode, accessLevel, dataEntryFormIC);        
        setCurrentObject(new ContractBrand());        
    }
    
    /**
     * super.jbInit calls initialize, which dispatches here, so both extra tables exist before
     * jbInit adds their tabs. super.initialize must run first because it loads the res bundle used
     * for the tab titles.
     */
    @Override
    protected void initialize() {
        super.initialize();
        contractEmbTempBrandTable = new ContractEmbTempBrandTable(this);
        contractWearerFuncBrandTable = new ContractWearerFuncBrandTable(this);
    }

    /**
     * Adds the emblem template and wearer function tabs to the base layout.
     */
    @Override
    protected void jbInit() {
        super.jbInit();
        tabbedPane.add(res.getString("titleEmblemTemplates"), contractEmbTempBrandTable); // $NON-NLS$
        tabbedPane.addTab(res.getString("titleWearerFunctions"), contractWearerFuncBrandTable); // $NON-NLS$
    }
    /**
     * Fills the inherited fields and tables first, then loads the brand's wearer functions and
     * emblem templates.
     */
    @Override
    protected void mapObjectToScreen(ContractBrand po) {
        super.mapObjectToScreen(po);  
        contractWearerFuncBrandTable.getTableModel().populate(po.getContractWearerFunctions());  
        contractEmbTempBrandTable.getTableModel().populate(po.getContractEmblemTemplates());        
    }

    /**
     * Writes the base fields and the product and customer lists, then replaces the brand's emblem
     * templates and wearer functions with the current table contents.
     */
    @Override
    protected void mapScreenToObject(ContractBrand po) {
        super.mapScreenToObject(po);    
        po.setContractEmblemTemplates(contractEmbTempBrandTable.getTableModel().getDataArray());
        po.setContractWearerFunctions(contractWearerFuncBrandTable.getTableModel().getDataArray());
    }
   
    /**
     * After the base class updates itself and its two tables, passes the new mode to both extra
     * tables so they follow the form.
     */
    @Override
    public void setMode(int mode) {
        super.setMode(mode);        
        contractEmbTempBrandTable.setMode(mode);
        contractWearerFuncBrandTable.setMode(mode);
    }
    /**
     * A duplicate brand shows the msgDuplicateBrand dialog, and the exception is rethrown so the
     * caller still sees the failure.
     */
    @Override
    public void create() throws Exception {
        try {
            super.create();
        } catch (UniqueConstrainedException e) {
            showUniqueErrorMessage();
            throw e;
        }
    }
    @Override
    public void store() throws Exception {
        try {          
            super.store();
        } catch (UniqueConstrainedException e) {
            showUniqueErrorMessage();
            throw e;
        }
    }
     /**
      * Creates the product and customer tables as anonymous subclasses. Each one builds its
      * availability dialog from the access level, the table itself, the brand ID, the contract ID
      * and the brand's current products or customers. The cast to ContractBrand assumes the object
      * passed in is a brand.
      */
     @Override
    protected void initGrids() {
        contractProductChildTable = new ContractProductGenericTable<AvailableContractProductsForBrand, ContractProductBrand>(this) {

            @SuppressWarnings({ "rawtypes", "unchecked" })
            @Override            
            protected <U extends ContractChildGeneric<?, ?>> AvailableContractProductsForBrand buildAvailableDialog(U po) {
                return new AvailableContractProductsForBrand(getAccessLevel(), this, po.getID(), po.getContractID(), ((ContractBrand)po).getContractProducts());
            }           
        };
        
        contractCustomerChildTable = new ContractCustomerGenericTable<AvailableContractCustomersForBrand, ContractCustomerBrand>(this) {

            @SuppressWarnings({ "rawtypes", "unchecked" })
            @Override
            protected <U extends ContractChildGeneric<?, ?>> AvailableContractCustomersForBrand buildAvailableDialog(U po) {
                return new AvailableContractCustomersForBrand(getAccessLevel(), this, po.getID(), po.getContractID(), ((ContractBrand)po).getContractCustomers());
            }           
        };
    }
    private void showUniqueErrorMessage() {
        JOptionPane.showMessageDialog(this, res.getString("msgDuplicateBrand"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE); // $NON-NLS-2$
    }
}
