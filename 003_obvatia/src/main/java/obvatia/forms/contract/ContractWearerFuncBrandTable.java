/*
 * Supplies a contract-child table of wearer functions tied to a brand, with its title read from
 * the ContractBrand_Res bundle. The base table gets its model and a two-column layout from the
 * init hooks. It calls buildAvailableDialog to get the picker of wearer functions available for a
 * given brand.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractBrand;
import obvatia.bl.contract.ContractChildGeneric;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContractWearerFuncBrandTable extends ContractChildComponentTable<AvailableContractWearerFuncForBrand> {

    /**
     * Constructor
     * @param parentPresentationObject the hosting presentation object.
     */
    public ContractWearerFuncBrandTable(JABSPresentationObjectGeneric parentPresentationObject) {
        super(parentPresentationObject);
        // The bundle must be loaded before setTitle reads titleWearerFunctions from it.
        res = ABSResourceBundle.getBundle("ContractBrand_Res");
        setTitle(res.getString("titleWearerFunctions"));
    }
    
    @Override
    protected IABSTableModel initTableModel() {
        return new ContractWearerFuncBrandTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tableColumnModel = new DefaultTableColumnModel();
        tableColumnModel.addColumn(new TableColumn(0, 100));
        tableColumnModel.addColumn(new TableColumn(1, 250));
        return tableColumnModel;
    }

    @Override
    protected <U extends ContractChildGeneric<?, ?>> AvailableContractWearerFuncForBrand buildAvailableDialog(U po) {
        // The cast requires po to be a ContractBrand; any other child type throws
        // ClassCastException here.
        return new AvailableContractWearerFuncForBrand(getAccessLevel(), this, (ContractBrand) po);
    }
}
