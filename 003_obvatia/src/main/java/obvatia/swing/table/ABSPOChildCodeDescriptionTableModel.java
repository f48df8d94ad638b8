/*
 * Table model that shows code and description records in four columns: code, description, the
 * system user's name from the application server, and timestamp. Header texts come from a resource
 * bundle. A constraint registered at construction compares records by code, and its error message
 * names the record type.
 */
package obvatia.swing.table;

import obvatia.bl.IPOChild;
import obvatia.bl.IPOCodeDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.StringAsNumber;

public class ABSPOChildCodeDescriptionTableModel extends ABSPOChildTableModel {
    ABSResourceBundle res;
    /**
     * Placed in the duplicate-code message; the no-argument constructor leaves it empty.
     */
    String recordName;

    public ABSPOChildCodeDescriptionTableModel() {
        this("");
    }

    public ABSPOChildCodeDescriptionTableModel(String recordName) {
        this.res = ABSResourceBundle.getBundle("ABSPOChildCodeDescriptionTM_Res");
        this.recordName = "";
        this.setRecordName(recordName);
        this.addTableModelConstraint(this.new MyTableModelConstraint());
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public int getColumnCount() {
        return 4;
    }

    protected Object getValueAtColumn(IPOChild poChild, int col) {
        IPOCodeDescription pd = (IPOCodeDescription) poChild;
        switch (col) {
            case 0:
                // The code is wrapped in StringAsNumber, which matches the class that
                // getColumnClass reports for column 0.
                return new StringAsNumber(pd.getCode());
            case 1:
                return pd.getDescription();
            case 2:
                // The user name is resolved through ProxyAppServer on every call rather than
                // stored in the row.
                return ProxyAppServer.getInstance().getSysUserName(pd.getSystemUserID());
            case 3:
                return pd.getTimestamp();
            default:
                return null;
        }
    }

    public String getColumnName(String colProperty) {
        return null;
    }

    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return this.res.getString("lblCode_Text");
            case 1:
                return this.res.getString("lblDescription_Text");
            case 2:
                return this.res.getString("System_user");
            case 3:
                return this.res.getString("Timestamp");
            default:
                return null;
        }
    }

    public Class getColumnClass(int col) {
        return col == 0 ? StringAsNumber.class : String.class;
    }

    /**
     * check returns false exactly when both records have equal codes, and true otherwise.
     */
    private class MyTableModelConstraint implements IABSTableModelConstraint {
        private MyTableModelConstraint() {
        }

        public boolean check(Object po1, Object po2) {
            IPOCodeDescription pocd1 = (IPOCodeDescription) po1;
            IPOCodeDescription pocd2 = (IPOCodeDescription) po2;
            return !pocd1.getCode().equals(pocd2.getCode());
        }

        /**
         * The message is two bundle texts with the record name between them, joined by single
         * spaces.
         */
        public String getErrorMessage() {
            return ABSPOChildCodeDescriptionTableModel.this.res.getString("msgThere_is_another") + " " + ABSPOChildCodeDescriptionTableModel.this.recordName + " " + ABSPOChildCodeDescriptionTableModel.this.res.getString("msgWith_the_same");
        }
    }
}
