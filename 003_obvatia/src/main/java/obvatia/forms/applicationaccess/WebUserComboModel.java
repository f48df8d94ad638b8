package obvatia.forms.applicationaccess;

import obvatia.bl.customer.WEBUser;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * Table model for the web user combo box
 */
class WebUserComboModel extends ABSPOTableModel {

    /**
     * Loaded on first use in getColumnName, so building the model does not read the bundle.
     */
    private ABSResourceBundle res;
    /**
     * Constructor
     * @param data the data that we want to give to this table model
     */
    public WebUserComboModel(ArrayList data) {
        super(data);
    }

    /**
     * Gives how many columns we'll have in our table model
     * @return 1
     */
    @Override
    public int getColumnCount() {
        return 1;
    }

    /**
     * Gives the name of a given column
     * @param col the column index for which we want to get the name
     * @return Name
     */
    @Override
    public String getColumnName(int col) {

        if (res == null) {
            res = ABSResourceBundle.getBundle("WebUser_Res");
        }

        // Only column 0 exists; any other index gets a null name.
        switch (col) {
            case 0:
                return res.getString("Name");
            default:
                return null;
        }
    }

    /**
     * Gives the class of the data type of a given column
     * @param col the column for which we want the data type
     * @return String.class
     */
    @Override
    public Class getColumnClass(int col) {
        // Every index reports String, which matches the login name that getValueAt returns.
        return String.class;
    }

    /**
     * Gives the value of column which_Col at row index_Row
     * @param index_Row the row index for which we want to get the value
     * @param which_Col the column index for which we want to get the value
     * @return the login name of the web user for column 0, otherwise null
     */
    @Override
    public Object getValueAt(int index_Row, int which_Col) {

        switch (which_Col) {
            case 0:
                // Every row must be a WEBUser, or this cast throws ClassCastException. The combo
                // box shows the login name.
                return ((WEBUser) this.getObjectAt(index_Row)).getLoginName();
            default:
                return null;
        }

    }
}
