package obvatia.models.contract;

import obvatia.bl.contract.ContractProductQMGLimit;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Circulation-inventory variant of QMGBasicTable. It supplies QMGCircInvTableModel and queries
 * delivery lines with tab number 1. Each row's maximum comes from the limit's maximum circulating
 * inventory.
 */
public class QMGCircInvTable extends QMGBasicTable { // NO_UCD
    
    public QMGCircInvTable(JABSPresentationObject parentDataEntryForm)
    {
        super(parentDataEntryForm);
        setTitle(res.getString("titleCircInv"));
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new QMGCircInvTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Starts from the basic six columns and appends the circulation-inventory and future
        // columns, model indexes 9 and 10.
        TableColumnModel tcm = super.initTableColumnModel();

        tcm.addColumn(new TableColumn(IQMGCircInvColumns.CIRCINV, 100));
        tcm.addColumn(new TableColumn(IQMGCircInvColumns.FUTURE, 100));

        return tcm;
    }

    @Override
    protected int getTabNo() {
        // Tab number passed to the standard-delivery-line query for circulating inventory.
        return 1;
    }

    @Override
    protected int getMax(ContractProductQMGLimit obj) {
        return obj.getMaxCirculatingInventory();
    }
}
