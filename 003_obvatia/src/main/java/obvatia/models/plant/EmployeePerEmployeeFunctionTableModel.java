/*
 * Shows Employee rows in seven columns with headers from the Employee_Res bundle: employee number,
 * search name, name, active and inactive date, phone number and e-mail. getColumnClass declares
 * the number a Long and both dates java.util.Date, so a JTable chooses its renderer by that type
 * rather than treating them as text. getValueAt returns each getter's value unchanged. With no
 * getColumnProperty override here, the base model's answer applies to every column.
 */
package obvatia.models.plant;

import obvatia.bl.plant.Employee;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the employees of an employee function: number, search name, name, active and inactive date, phone, e-mail.
 */
public class EmployeePerEmployeeFunctionTableModel extends ABSPOTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");

    @Override
    public int getColumnCount() {
        return 7;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("colEmployeeNumber");
        case 1:
            return res.getString("colSearchName");
        case 2:
            return res.getString("colName");
        case 3:
            return res.getString("colDateActive");
        case 4:
            return res.getString("colDateInactive");
        case 5:
            return res.getString("colPhoneNo");
        case 6:
            return res.getString("colEmail");
        default:
            return "";
        }
    }

    @Override
    public Class getColumnClass(int col) {
        switch (col) {
        case 0:
            return Long.class;
        case 1:
            return String.class;
        case 2:
            return String.class;
        case 3:
            // Written out in full because no Date is imported, and it is java.util.Date, unlike
            // the java.sql.Date used by the cost price list model.
            return java.util.Date.class;
        case 4:
            return java.util.Date.class;
        case 5:
            return String.class;
        case 6:
            return String.class;
        default:
            return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Null or non-Employee rows give null.
        if (!(getObjectAt(row) instanceof Employee)) {
            return null;
        }
        Employee o = (Employee) getObjectAt(row);
        switch (col) {
        case 0:
            return o.getEmployeeNumber();
        case 1:
            return o.getSearchName();
        case 2:
            return o.getName();
        case 3:
            return o.getDateActive();
        case 4:
            return o.getDateInactive();
        case 5:
            return o.getPhoneNo();
        case 6:
            return o.getEmail();
        default:
            return null;
        }
    }
}
