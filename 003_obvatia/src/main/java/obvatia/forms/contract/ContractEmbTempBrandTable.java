/*
 * Lists the emblem templates attached to a contract brand in two columns of widths 150 and 250.
 * Its available-items dialog is an AvailableContractEmblemTemplatesForBrand built from the parent
 * child object cast to ContractBrand.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractBrand;
import obvatia.bl.contract.ContractChildGeneric;
import obvatia.models.customer.ContractEmbTempBrandTableModel;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.table.IABSTableModel;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContractEmbTempBrandTable extends ContractChildComponentTable<AvailableContractEmblemTemplatesForBrand> {


    public ContractEmbTempBrandTable(JABSPresentationObjectGeneric parentPresentationObject) {
        super(parentPresentationObject);
        // res comes from the superclass and must already be loaded when super returns.
        setTitle(res.getString("titleEmblemTemplates"));
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new ContractEmbTempBrandTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tableColumnModel = new DefaultTableColumnModel();
        tableColumnModel.addColumn(new TableColumn(0, 150));
        tableColumnModel.addColumn(new TableColumn(1, 250));
        return tableColumnModel;
    }

    @Override
    protected <U extends ContractChildGeneric<?, ?>> AvailableContractEmblemTemplatesForBrand buildAvailableDialog(U po) {
        // po must be a ContractBrand or the cast throws ClassCastException.
        return new AvailableContractEmblemTemplatesForBrand(getAccessLevel(), this, (ContractBrand) po);
    }
}
