package obvatia.forms.customer;

import obvatia.bl.customer.MasterAgreement;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The master agreements found by the master agreement search: code, description, owner,
 * customer and country.
 */
public class MasterAgreementTableForSearch extends ABSPOTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MasterAgreement_Res");

    private static final String[] NAMES = { "colCode", "colDescription", "lblOwner", "lblCustomer", "lblCountry" };
    private static final String[] PROPERTIES = { "code", "description", "owner", "customer", "country" };

    @Override
    public int getColumnCount() {
        return NAMES.length;
    }

    @Override
    public String getColumnName(int col) {
        return col >= 0 && col < NAMES.length ? res.getString(NAMES[col]) : "";
    }

    @Override
    public String getColumnProperty(int col) {
        return col >= 0 && col < PROPERTIES.length ? PROPERTIES[col] : null;
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (!(getObjectAt(row) instanceof MasterAgreement))
            return null;
        MasterAgreement ma = (MasterAgreement) getObjectAt(row);
        switch (col) {
        case 0:
            return ma.getCode();
        case 1:
            return ma.getDescription();
        case 2:
            return ma.getOwner();
        case 3:
            return ma.getCustomerLink() == null ? null : ma.getCustomerLink().getName();
        case 4:
            return ma.getCountry() == null ? null : ma.getCountry().getDescription();
        default:
            return null;
        }
    }
}
