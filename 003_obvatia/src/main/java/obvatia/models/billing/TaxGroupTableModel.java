/*
 * Presents tax groups, or their countries, as a read-only table whose columns depend on two
 * switches: whether the definition is an EU one and whether the USETURNOVERGROUP system setting is
 * on. getValueAt, getColumnName and getColumnClass branch on these flags in the same way, so one
 * column index means different fields in each layout. getColumnCount always reports 13, and
 * isColumnSuposeToShow hides the indexes a layout does not use. The setting is read once in the
 * constructor, while the EU flag and the country switch come from the caller. Rows are TaxGroup
 * objects reached through getObjectAt.
 */
package obvatia.models.billing;

import obvatia.bl.billing.TaxGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;

public class TaxGroupTableModel extends ABSPOTableModel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("TaxGroup_Res");

    private static final String TAXDEFINITION = "TAXDEFINITION";
    private static final String USETURNOVERGROUP = "USETURNOVERGROUP";
    
    /**
     * Public and read on each call by every column method, so a change after construction changes
     * what the next call returns.
     */
    public boolean isEUTaxDefinition;
    public boolean useTurnoverGroup;
    
    /**
     * When true, columns 0 and 1 show the country's code and description instead of the group's,
     * and getColumnProperty names the country properties; the headers still read Code and
     * Description.
     */
    private boolean showCountryInsteadOfTaxGroup = false;
    
    public TaxGroupTableModel(boolean isEUTaxDefinition, boolean showCountryInsteadOfTaxGroup) {
        this.showCountryInsteadOfTaxGroup = showCountryInsteadOfTaxGroup;
        this.isEUTaxDefinition = isEUTaxDefinition;
        this.useTurnoverGroup = false;
        try {
            // when USETURNOVERGROUP is set, the turnover group and not allocatable turnover group columns are shown as well
            this.useTurnoverGroup = ProxyAppServer.getInstance().getBooleanSettingValue(USETURNOVERGROUP);
        }
        catch (Exception ex) {
            // On failure the setting stays false, so the turnover columns stay hidden, and the
            // error is reported together with the setting name.
            ex.printStackTrace();
            ExceptionHandler.handle(ex, res.getString("Error_getting")+USETURNOVERGROUP+res.getString("systemsetting_"));
        }
    }
    
    public Object getValueAt(int row, int col) {
        TaxGroup taxgroup = (TaxGroup) getObjectAt(row);

        // Without EU, column 3 is the system user and 4 the timestamp. With EU, 3 to 6 are tax
        // rate, start date, old rate and export code, followed by user and timestamp at 7 and 8.
        // When turnover groups are also used, 7 to 10 hold the turnover and not-allocatable
        // turnover group codes and descriptions, and user and timestamp move to 11 and 12.
        switch(col) {
            case 0:     return showCountryInsteadOfTaxGroup ? taxgroup.getCountry().getCode() : taxgroup.getCode();
            case 1:     return showCountryInsteadOfTaxGroup ? taxgroup.getCountry().getDescription() : taxgroup.getDescription();
            case 2:     return taxgroup.isActive();
            default:
                if (isEUTaxDefinition) {
                    switch(col) {
                        case 3:     return taxgroup.getTaxRate();
                        case 4:     return taxgroup.getStartDateTaxRate();
                        case 5:     return taxgroup.getOldTaxRate();
                        case 6:
                            return taxgroup.getExportCode();
                        default:
                            if (useTurnoverGroup) {
                                switch(col) {
                                case 7:     
                                    // A tax group without a turnover group shows an empty string
                                    // instead of failing; the same holds for the not-allocatable
                                    // group below.
                                    if (taxgroup.getTurnoverGroup() == null)
                                        return "";
                                    return taxgroup.getTurnoverGroup().getCode();
                                case 8:     
                                    if (taxgroup.getTurnoverGroup() == null)
                                        return "";
                                    return taxgroup.getTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage());
                                case 9:     
                                    if (taxgroup.getNotAllocatableTurnoverGroup() == null)
                                        return "";
                                    return taxgroup.getNotAllocatableTurnoverGroup().getCode();
                                case 10:    
                                    if (taxgroup.getNotAllocatableTurnoverGroup() == null)
                                        return "";
                                    return taxgroup.getNotAllocatableTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage());
                                // Resolves the stored system user ID to a name through the server
                                // proxy on each cell read.
                                case 11:    return ProxyAppServer.getInstance().getSysUserName(taxgroup.getSystemUserID());
                                case 12:    return taxgroup.getTimestamp();
                                }
                            }
                            else {
                                switch(col) {
                                case 7:     return ProxyAppServer.getInstance().getSysUserName(taxgroup.getSystemUserID());
                                case 8:     return taxgroup.getTimestamp();
                                }
                            }
                    }
                }
                else {
                    switch(col) {
                        case 3:     return ProxyAppServer.getInstance().getSysUserName(taxgroup.getSystemUserID());
                        case 4:     return taxgroup.getTimestamp();
                    }
                }
        }
        // Any column beyond the active layout, for example column 9 without turnover groups or
        // column 5 without EU, falls through to null.
        return null;
    }
    
    /**
     * Edits are ignored; together with isCellEditable returning false, this makes every cell
     * display-only.
     */
    public void setValueAt(Object value, int row, int col) {
    }
    
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public int getColumnCount() {
        // Always the widest layout, EU with turnover groups; narrower layouts rely on
        // isColumnSuposeToShow to hide the extra indexes.
        return 13;
    }

    /**
     * Columns 5 to 8 are only shown for EU tax definitions, columns 9 to 12 only when turnover groups are used as well.
     */
    public boolean isColumnSuposeToShow(int col) {
        if (col == 5 || col == 6 || col == 7 || col == 8) {
            return isEUTaxDefinition;
        }
        else if (col == 9 || col == 10 || col == 11 || col == 12) {
            return isEUTaxDefinition && useTurnoverGroup;
        }

        // Columns 0 to 4 are filled by every layout, so they always show.
        return true;
    }

    /**
     * Header names follow the same branching as getValueAt, so a column's header and value come
     * from the same layout; unused indexes get an empty name.
     */
    public String getColumnName(int col) {
        switch(col) {
            case 0:     return res.getString("Code");
            case 1:     return res.getString("Description");
            case 2:     return res.getString("Active");
            default:
                if (isEUTaxDefinition) {
                    switch(col) {
                        case 3:     return res.getString("Tax_Rate");
                        case 4:     return res.getString("Start_Date_New_Rate");
                        case 5:     return res.getString("Old_Tax_Rate");
                        case 6:     return res.getString("lblExport_Code");
                        default:
                            if (useTurnoverGroup) {
                                switch(col) {
                                    case 7:     return res.getString("Turnover_Group_Code");
                                    case 8:     return res.getString("Turnover_Group1");
                                    case 9:     return res.getString("Not_Allocatable_TGCode");
                                    case 10:    return res.getString("Not_Allocatable_TGDesc");
                                    case 11:    return res.getString("System_User");
                                    case 12:    return res.getString("Timestamp");
                                }
                            }
                            else {
                                switch(col) {
                                case 7:     return res.getString("System_User");
                                case 8:     return res.getString("Timestamp");
                                }
                            }
                    }
                }
                else {
                    switch(col) {
                        case 3:     return res.getString("System_User");
                        case 4:     return res.getString("Timestamp");
                    }
                }
                return "";
        }
    }
    
    /**
     * Tax rates are Double, the start date is java.sql.Date and the timestamp is Timestamp; user,
     * codes and descriptions are String, and unknown indexes default to String.
     */
    public Class getColumnClass(int col) {
        switch(col) {
            case 0:     return String.class;
            case 1:     return String.class;
            case 2:     return Boolean.class;
            default:
                if (isEUTaxDefinition) {
                    switch(col) {
                        case 3:     return Double.class;
                        case 4:     return Date.class;
                        case 5:     return Double.class;
                        case 6:     return String.class;
                        default:
                            if (useTurnoverGroup) {
                                switch(col) {
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:    return String.class;
                                    case 12:    return Timestamp.class;
                                }
                            }
                            else {
                                switch(col) {
                                case 7:     return String.class;
                                case 8:     return Timestamp.class;
                                }
                            }
                    }
                }
                else {
                    switch(col) {
                        case 3:     return String.class;
                        case 4:     return Timestamp.class;
                    }
                }
        }

        return String.class;
    }

    /**
     * Returns the property name tied to a column. Only code, description and, for EU, the three
     * tax rate columns have one; every other column returns null.
     */
    public String getColumnProperty(int col) {
        switch(col) {
            case 0:     return showCountryInsteadOfTaxGroup ? "country_code" : "code";
            case 1:     return showCountryInsteadOfTaxGroup ? "country_description" : "description";
            case 2:     return null;
            default:
                if (isEUTaxDefinition) {
                    switch(col) {
                        case 3:     return "taxRate";
                        case 4:     return "startDateTaxRate";
                        case 5:     return "oldTaxRate";
                    }
                }
        }

        return null;
    }

}
