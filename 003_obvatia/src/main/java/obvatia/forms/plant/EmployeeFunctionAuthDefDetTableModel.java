package obvatia.forms.plant;

import obvatia.bl.plant.EmployeeFunctionAuthDefDet;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the details of an authorization definition: ID, system user, timestamp.
 */
public class EmployeeFunctionAuthDefDetTableModel extends ABSPOTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("colID");
        case 1:
            return res.getString("colSystemUser");
        case 2:
            return res.getString("colTimestamp");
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
            return java.sql.Timestamp.class;
        default:
            return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (!(getObjectAt(row) instanceof EmployeeFunctionAuthDefDet)) {
            return null;
        }
        EmployeeFunctionAuthDefDet o = (EmployeeFunctionAuthDefDet) getObjectAt(row);
        switch (col) {
        case 0:
            return o.getID();
        case 1:
            return ProxyAppServer.getInstance().getSysUserName(o.getSystemUserID());
        case 2:
            return o.getTimestamp();
        default:
            return null;
        }
    }
}
