/*
 * Adapts a list of LDAPSettings rows to a read-only twelve-column table whose headers come from
 * the LDAP_Res bundle. getValueAt, getColumnName and getColumnClass are parallel switches over the
 * same column indexes, so adding or moving a column means changing all three and getColumnCount
 * together. Column 9 is reported as not to be shown. The two nested group models hold fixed option
 * values with localized labels, and they serve as the column classes of the login type and LDAP
 * type columns.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.ldap.LDAPSettings;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class LDAPSettingsTableModel extends ABSPOTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LDAP_Res");

    /**
     * Casts the row object to LDAPSettings, so every row held by the model must be of that type;
     * an index outside 0 to 11 falls through to null.
     */
    public Object getValueAt(int row, int col) {
        LDAPSettings ldapsettings = (LDAPSettings) getObjectAt(row);
        switch (col) {
        case 0:
            return ldapsettings.getLoginType();
        case 1:
            return ldapsettings.getLDAPType();
        case 2:
            return ldapsettings.getHostname();
        case 3:
            return ldapsettings.getPortnumber();
        case 4:
            return ldapsettings.getDomain();
        case 5:
            return ldapsettings.getFqDomainName();
        case 6:
            return ldapsettings.getGroupSearchName();
        case 7:
            return ldapsettings.getRdnAttribute();
        case 8:
            return ldapsettings.getBindUsername();
        case 9:
            return ldapsettings.getBindUsername();
        case 10:
            // Column 10 turns the stored system user ID into a name through the application server
            // proxy, with one proxy call for each read of this cell.
            return ProxyAppServer.getInstance().getSysUserName(ldapsettings.getSystemUserID());
        case 11:
            return ldapsettings.getTimestamp();
        }
        return null;
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public int getColumnCount() {
        // Equals the highest case in getValueAt plus one, so 12 covers indexes 0 to 11.
        return 12;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("colLoginType");
        case 1:
            return res.getString("colLDAPType");
        case 2:
            return res.getString("colHostname");
        case 3:
            return res.getString("colPortnumber");
        case 4:
            return res.getString("colDomain");
        case 5:
            return res.getString("colFQDomainName");
        case 6:
            return res.getString("colGroupSearchName");
        case 7:
            return res.getString("colRdnAttribute");
        case 8:
            return res.getString("colBindUsername");
        case 9:
            // Column 9 has no header text; it stays out of view because isColumnSuposeToShow
            // returns false for it.
            return null;
        case 10:
            return res.getString("colSystemUserID");
        case 11:
            return res.getString("colTimestamp");
        default:
            return "";
        }
    }

    public Class<?> getColumnClass(int col) {
        switch (col) {
        case 0:
            // The login type and LDAP type columns report their radio button group model class
            // instead of the value's own type, which pairs the cell with the options defined in
            // the nested classes below.
            return LoginTypeGroup.class;
        case 1:
            return LDAPTypeGroup.class;
        case 2:
            return String.class;
        case 3:
            return Integer.class;
        case 4:
            return String.class;
        case 5:
            return String.class;
        case 6:
            return String.class;
        case 7:
            return String.class;
        case 8:
            return String.class;
        case 9:
            return String.class;
        case 10:
            return String.class;
        case 11:
            return Timestamp.class;
        default:
            return String.class;
        }
    }

    public String getColumnProperty(int col) {
        return null;
    }

    @Override
    public boolean isColumnSuposeToShow(int column) {
        if (column == 9) {
            return false;
        }
        return true;
    }

    public static class LoginTypeGroup extends ABSRBBtnGroupModel {

        private ABSResourceBundle res = ABSResourceBundle.getBundle("JLDAPSettings_Res");

        /**
         * Fills the inherited parallel arrays so that index i links the stored value
         * optionValues[i] to its label optionText[i]; the values 1, 2 and 3 map to the three login
         * kinds. The labels come from JLDAPSettings_Res, not from the table's LDAP_Res bundle.
         */
        public LoginTypeGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbAbsLogin");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbDomainLogin");
            optionValues[2] = 3;
            optionText[2] = res.getString("rbSsoLogin");
        }

    }

    public static class LDAPTypeGroup extends ABSRBBtnGroupModel {

        private ABSResourceBundle res = ABSResourceBundle.getBundle("JLDAPSettings_Res");

        /**
         * Uses the same parallel layout with two entries: value 1 for Active Directory and value 2
         * for OpenLDAP.
         */
        public LDAPTypeGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbActiveDirectory");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbOpenLDAP");
        }

    }

}
