package obvatia.forms.customer;

import obvatia.bl.customer.MasterAgreement;
import obvatia.bl.customer.MasterAgreementSRCTableRowHelper;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ITableRowHelper;

import java.util.ArrayList;

/**
 * The master agreements found by the master agreement search: code, description, owner,
 * customer and country, as value lists built by the row helper behind the hidden ID.
 */
public class MasterAgreementTableForSearch extends ABSDefaultTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MasterAgreement_Res");
    private transient MasterAgreementSRCTableRowHelper tableRowHelper = new MasterAgreementSRCTableRowHelper();

    public MasterAgreementTableForSearch() {
        addColumn("COLUMN_0", "ID", Long.class, false, null);
        addColumn("COLUMN_1", res.getString("colCode"), String.class, true, "code");
        addColumn("COLUMN_2", res.getString("colDescription"), String.class, true, "description");
        addColumn("COLUMN_3", res.getString("lblOwner"), String.class, true, "owner");
        addColumn("COLUMN_4", res.getString("lblCustomer"), String.class, true, "customer");
        addColumn("COLUMN_5", res.getString("lblCountry"), String.class, true, "country");
    }

    /** Rebuilds the agreement's ID, code, description and owner from the row; an empty row gives null. */
    public Object getObjectAt(int row) {
        ArrayList arrayOnRow = (ArrayList) super.getObjectAt(row);
        if (arrayOnRow == null || arrayOnRow.size() == 0) {
            return null;
        }
        MasterAgreement masterAgreement = new MasterAgreement((Long) arrayOnRow.get(0));
        masterAgreement.setCode((String) arrayOnRow.get(1));
        masterAgreement.setDescription((String) arrayOnRow.get(2));
        masterAgreement.setOwner((String) arrayOnRow.get(3));
        return masterAgreement;
    }

    public ITableRowHelper getRowHelper() {
        return tableRowHelper;
    }
}
