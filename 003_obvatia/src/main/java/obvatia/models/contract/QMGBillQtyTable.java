/*
 * Bill-quantity variant of QMGBasicTable. It supplies QMGBillQtyTableModel, takes the row maximum
 * from the limit's maximum billing quantity, and queries delivery lines with tab number 2. It
 * keeps the inherited column model.
 */
package obvatia.models.contract;

import obvatia.bl.contract.ContractProductQMGLimit;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;

public class QMGBillQtyTable extends QMGBasicTable { // NO_UCD
    
    public QMGBillQtyTable(JABSPresentationObject parentDataEntryForm)
    {
        super(parentDataEntryForm);
        setTitle(res.getString("titleBillQty"));
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new QMGBillQtyTableModel();
    }

    @Override
    protected int getMax(ContractProductQMGLimit obj) {
        return obj.getMaxBillingQuantity();
    }

    @Override
    protected int getTabNo() {
        // Tab number passed to the standard-delivery-line query for billing quantities.
        return 2;
    }
}
