/*
 * Presents a list of code/description objects as a two-column table: each row's object is fetched
 * by index, cast to IPOCodeDescription, and read field by field per column. Column 0 wraps the
 * code in StringAsNumber, and getColumnClass reports that class to match. Headers come either from
 * the caller or from the resource bundle, and the property-name methods map columns 0 and 1 to
 * "code" and "description" and back.
 */
package obvatia.swing.table;

import obvatia.bl.IPOCodeDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.StringAsNumber;

import java.util.ArrayList;

/**
 * @param <T> the kind of code/description rows
 */
public class ABSCodeDescriptionTableModel<T> extends ABSPOTableModel {

    private String codeColumnName;
    private String descriptionColumnName;
    ABSResourceBundle res = ABSResourceBundle.getBundle("ABSPOChildCodeDescriptionTM_Res");

    public ABSCodeDescriptionTableModel() {
        // The bundle headers are assigned after delegating, because an instance field such as res
        // cannot be referenced in the arguments of an explicit this(...) call.
        this(null, "", "");
        codeColumnName = res.getString("lblCode_Text");
        descriptionColumnName = res.getString("lblDescription_Text");
    }

    public ABSCodeDescriptionTableModel(ArrayList objects) {
        this(objects, "", "");
        codeColumnName = res.getString("lblCode_Text");
        descriptionColumnName = res.getString("lblDescription_Text");
    }

    public ABSCodeDescriptionTableModel(ArrayList objects, String codeColumnName, String descriptionColumnName) {
        super(objects);
        this.codeColumnName = codeColumnName;
        this.descriptionColumnName = descriptionColumnName;
    }

    /**
     * Fixed at 2, so a JTable never asks for columns 2 and 3; those cases below only answer direct
     * calls.
     */
    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return codeColumnName;
            case 1:
                return descriptionColumnName;
            case 2:
                return res.getString("System_user");
            case 3:
                return res.getString("Timestamp");
            default:
                return null;
        }
    }

    public Class getColumnClass(int col) {
        if (col == 0) {
            return StringAsNumber.class;
        } else {
            return String.class;
        }
    }

    public Object getValueAt(int row, int col) {
        IPOCodeDescription poCodeDescription = (IPOCodeDescription) getObjectAt(row);
        // A row index with no object yields null for every column.
        if (poCodeDescription == null) {
            return null;
        }
        switch (col) {
            case 0:
                return new StringAsNumber(poCodeDescription.getCode());
            case 1:
                return poCodeDescription.getDescription();
            case 2:
                // Resolves the user name through the app server on each call.
                return ProxyAppServer.getInstance().getSysUserName(poCodeDescription.getSystemUserID());
            case 3:
                return poCodeDescription.getTimestamp();
            default:
                return null;
        }
    }

    public String getColumnName(String colProperty) {
        // A null argument throws NullPointerException here; unknown properties return null.
        if (colProperty.equals("code")) {
            return codeColumnName;
        } else if (colProperty.equals("description")) {
            return descriptionColumnName;
        }
        return null;
    }

    public String getColumnProperty(int column) {
        switch (column) {
            case 0:
                return "code";
            case 1:
                return "description";
            default:
                return null;
        }
    }
}
