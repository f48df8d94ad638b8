/*
 * Lists licensed modules in a read-only five-column table. The type column turns the numeric
 * option type into a localized label. The name column picks a Dutch, German or English
 * description, based on the default locale language read when the model is created.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.Module;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.util.Locale;

public class ModuleTableModel extends ABSPOTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LicenseInfo_Res");
    /**
     * Read once for each model instance, so a later change of the default locale does not change
     * the descriptions of an existing model.
     */
    private String language = Locale.getDefault().getLanguage();

    public Object getValueAt(int row, int col) {
        Module module = (Module) getObjectAt(row);
        switch (col) {
        case 0:
            // Option types 1, 2 and 3 map to the standard, optional and interface module labels;
            // any other number, such as 0 or 4, shows as a tailor customization.
            switch (module.getOptionType()) {
            case 1:
                return res.getString("Standard_Module");
            case 2:
                return res.getString("Optional_Module");
            case 3:
                return res.getString("Interface_Module");
            default:
                return res.getString("Tailor_Customization");
            }
        case 1:
            return module.getCode();
        case 2:
            // The language "nl" or "de" selects the Dutch or German description. For example, a
            // default locale of de_DE gives "de", which matches "DE" ignoring case, so
            // getDELDescription is used. Every other language falls back to English.
            if (this.language.equalsIgnoreCase("NL")) {
                return module.getNLDescription();
            }
            if (this.language.equalsIgnoreCase("DE")) {
                return module.getDELDescription();
            }
            return module.getENDescription();
        case 3:
            return module.getValue();
        case 4:
            return module.getExpireDate();
        }
        return null;
    }

    public void setValueAt(Object o, int row, int col) {
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public int getColumnCount() {
        return 5;
    }

    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("Type");
        case 1:
            return res.getString("moduleCode");
        case 2:
            return res.getString("moduleName");
        case 3:
            return res.getString("Parameter");
        case 4:
            return res.getString("Demo_End_Date");
        }
        return "";
    }

    /**
     * Only column 4, the demo end date, is typed as a SQL Date; every other column is String.
     */
    public Class getColumnClass(int col) {
        switch (col) {
        case 4:
            return Date.class;
        default:
            return String.class;
        }
    }

}
