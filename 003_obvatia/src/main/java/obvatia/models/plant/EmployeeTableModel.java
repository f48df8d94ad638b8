package obvatia.models.plant;

import obvatia.bl.plant.Employee;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * <p> Extension of ABSPOTableModel for showing all Employees in a table.
 *
 */
public class EmployeeTableModel extends ABSPOTableModel {

    /**
     * Indicates the ABSResourceBundle to load translateable Strings from
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");
    private boolean hasRouteAssistantEU;
    private boolean hasRouteAssistant;
    /**
     * Guard flag: the module lookups run at most once for each model instance.
     */
    private boolean determineModules = false;

    /**
     * Determines once which route assistant modules the current plant has.
     */
    private void determineModules() {
        // Later changes to the plant's modules are not seen; a new model is needed to pick them
        // up.
        if (determineModules) return;
        // Each flag is reset before its own lookup, so a failed server call leaves that module off
        // and does not stop the other lookup.
        hasRouteAssistantEU = false;
        try {
            hasRouteAssistantEU = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTEU");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }

        hasRouteAssistant = false;
        try {
            hasRouteAssistant = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANT")
                    || ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTANDROID");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
        // The flag is set even when a lookup failed, so a failure is not retried.
        determineModules = true;
    }

    /**
     * Returns the columncount of this table.
     */
    public int getColumnCount() {
        // Column count is always 18; the route assistant columns are hidden through
        // isColumnSuposeToShow, not by reducing the count.
        determineModules();
        return 18;
    }

    /**
     * Determines whether a column is shown, depending on the route assistant modules.
     *
     * @param col column number
     * @return true when the column should be shown
     */
    public boolean isColumnSuposeToShow(int col) {
        // Columns 15 and 16 need either route assistant module; column 17 needs the plain one.
        if(col==15) return hasRouteAssistant||hasRouteAssistantEU;
        if(col==16) return  (hasRouteAssistant||hasRouteAssistantEU);
        if(col==17) return  hasRouteAssistant;
        return true;
    };

    /**
     * Returns the column name of the header.
     *
     * @param col is column number.
     */
    public String getColumnName(int col) {
        // res can be null after deserialization or if called while construction is still running,
        // so it is loaded here on demand.
        if (res == null) res = ABSResourceBundle.getBundle("Employee_Res");
        switch (col) {
            case 0:
                return res.getString("Number");
            case 1:
                return res.getString("Name");
            case 2:
                return res.getString("Search_Name");
            case 3:
                return res.getString("Start_Date");
            case 4:
                return res.getString("End_Date");
            case 5:
                return res.getString("System_User");
            case 6:
                return res.getString("Timestamp");
            case 7:
                return res.getString("Workspot");
            case 8:
                return res.getString("EmployeeFunctionCode");
            case 9:
                return res.getString("EmployeeFunctionDesc");
            case 10:
                return res.getString("colEmployeePhoneNumber");
            case 11:
                return res.getString("colEmployeeMobileNumber");
            case 12:
                return res.getString("colEmployeeFaxNumber");
            case 13:
                return res.getString("colEmployeeEmail");
            case 14:
                return res.getString("colEmployeeRemark");
            // Cases 15 and 16 fall through when neither module applies, ending at null. With only
            // the EU module the headers shift one column left: device code in 15, description in
            // 16.
            case 15:
                if (hasRouteAssistant) {
                    return res.getString("PDANumber");
                } else if (hasRouteAssistantEU) {
                    return res.getString("lblMobileDevice");
                }
            case 16:
                if (hasRouteAssistant) {
                    return res.getString("lblMobileDevice");
                } else if (hasRouteAssistantEU) {
                    return res.getString("lblMobileDeviceDesc"); //descr
                }
            case 17:
                if (hasRouteAssistant) {
                    return res.getString("lblMobileDeviceDesc");
                }
        }
        return null;
    }

    /**
     * Determines the classtype for column.
     *
     * @param col
     * @return This method returns the Class type for column.
     */
    public Class getColumnClass(int col) {
        switch (col) {
            case 0:
                return Long.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return java.sql.Date.class;
            case 4:
                return java.sql.Date.class;
            case 5:
                return String.class;
            case 6:
                return Timestamp.class;
            case 7:
                // The workspot value uses the nested radio-button model declared below.
                return WorkspotRBBtnGroupModel.class;
            case 8:
                return String.class;
            case 9:
                return String.class;
            case 10:
                return String.class;
            case 11:
                return String.class;
            case 12:
                return String.class;
            case 13:
                return String.class;
            case 14:
                return String.class;
            case 15:
                return String.class;
            case 16:
                return String.class;
            case 17:
                return String.class;
        }
        return null;
    }

    /**
     * Returns the value at row, col.
     */
    public Object getValueAt(int row, int col) {
        // The placeholder row that equals nullValue shows empty cells in every column.
        if (getObjectAt(row).equals(nullValue)) return null;

        Employee e = (Employee) getObjectAt(row);

        switch (col) {
            case 0:
                return e.getEmployeeNumber();
            case 1:
                return e.getName();
            case 2:
                return e.getSearchName();
            case 3:
                return e.getDateActive();
            case 4:
                return e.getDateInactive();
            case 5:
                return ProxyAppServer.getInstance().getSysUserName(e.getSystemUserID());
            case 6:
                return e.getTimestamp();
            case 7:
                return e.getWorkspot();
            case 8:
                // Every employee must have an employee function, or this throws.
                return e.getEmployeeFunction().getCode();
            case 9:
                return e.getEmployeeFunction().getDescription();
            case 10:
                return e.getPhoneNo();
            case 11:
                return e.getMobileNo();
            case 12:
                return e.getFaxNo();
            case 13:
                return e.getEmail();
            case 14:
                return e.getRemark();
            // Values follow the same module-dependent shift as the headers; fallthrough returns
            // null for hidden columns, and a missing device shows an empty string.
            case 15:
                if (hasRouteAssistant) {
                    // String.valueOf turns a missing PDA number into the text "null" rather than
                    // an empty cell.
                    return String.valueOf(e.getPDANumber());
                } else if (hasRouteAssistantEU) {
                    return  (e.getMobileDevice() != null) ? e.getMobileDevice().getCode(): "";
                }
            case 16:
                if (hasRouteAssistant) {
                    return (e.getMobileDevice() != null) ? e.getMobileDevice().getCode(): "";
                } else if (hasRouteAssistantEU) {
                    return (e.getMobileDevice() != null) ? e.getMobileDevice().getDescription(): "";
                }
            case 17:
                if (hasRouteAssistant) {
                    return (e.getMobileDevice() != null) ? e.getMobileDevice().getDescription(): "";
                }
        }
        return null;
    }

    /**
     * Returns the column property.The column properties are related to the criteria which enables
     * each column to be able to sort individually and are mapped according to the columns. This is used
     * for the sorting.
     */
    public String getColumnProperty(int column) {
        // Columns 5, 6 and 17 have no property and return null, so those columns cannot be sorted.
        switch (column) {
            case 0:
                return "number";
            case 1:
                return "name";
            case 2:
                return "searchname";
            case 3:
                return "dateactive";
            case 4:
                return "dateinactive";
            case 7:
                return "WORKSPOT";
            case 8:
                return "FUNCTIONCODE";
            case 9:
                return "FUNCTIONDESC";
            case 10:
                return "EMPL_PHONENO";
            case 11:
                return "EMPL_MOBILENO";
            case 12:
                return "EMPL_FAXNO";
            case 13:
                return "EMPL_EMAIL";
            case 14:
                return "EMPL_REMARK";
            case 15:
                if (hasRouteAssistant) {
                    return "pdanumber";
                } else if (hasRouteAssistantEU) {
                    return  "mobileDeviceCode";
                }
            case 16:
                if (hasRouteAssistant) {
                    return "mobileDeviceCode";
                }
        }
        return null;
    }

    /**
     * Returns the column header name.The column properties are related to the criteria which enables
     * each column to be able to sort individually and are mapped according to the columns. This is used
     * for the sorting.To sort individually it is required to know the Header Column name of respective table.
     * so this method will return the header name for the respective column property.
     */
    public String getColumnName(String columnProperty) {
        if (columnProperty.equals("number")) return getColumnName(0);
        if (columnProperty.equals("name")) return getColumnName(1);
        if (columnProperty.equals("searchname")) return getColumnName(2);
        if (columnProperty.equals("dateactive")) return getColumnName(3);
        if (columnProperty.equals("dateinactive")) return getColumnName(4);
        if (columnProperty.equals("WORKSPOT")) return getColumnName(7);
        if (columnProperty.equals("FUNCTIONCODE")) return getColumnName(8);
        if (columnProperty.equals("FUNCTIONDESC")) return getColumnName(9);
        if (columnProperty.equals("EMPL_PHONENO")) return getColumnName(10);
        if (columnProperty.equals("EMPL_MOBILENO")) return getColumnName(11);
        if (columnProperty.equals("EMPL_FAXNO")) return getColumnName(12);
        if (columnProperty.equals("EMPL_EMAIL")) return getColumnName(13);
        if (columnProperty.equals("EMPL_REMARK")) return getColumnName(14);
        if (columnProperty.equals("pdanumber")) return getColumnName(15);
        // This is the inverse of getColumnProperty. Without the plain route assistant,
        // mobileDeviceCode returns the header of column 15; with both modules it returns column
        // 16. Line 618 is reached only when the plain module is present and the EU module is not.
        if (columnProperty.equals("mobileDeviceCode")) {
            if (!hasRouteAssistant)
                return getColumnName(15);
            if (hasRouteAssistantEU)
                return getColumnName(16);
        }
        if (columnProperty.equals("mobileDeviceCode")) return getColumnName(16);
        return null;
    }


    public static class WorkspotRBBtnGroupModel extends ABSRBBtnGroupModel {
        /**
         * Indicates the ABSResourceBundle to load translateable Strings from
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");
        public WorkspotRBBtnGroupModel() {
            super();
            // Two options: value 1 means all plants, value 0 means own plant only; values and text
            // are matched by index.
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbAllPlants");
            optionValues[1] = 0;
            optionText[1] = res.getString("rbOwnPlantOnly");
        }
    }
}
