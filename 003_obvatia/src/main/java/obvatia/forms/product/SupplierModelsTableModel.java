/*
 * Read-only table model that shows SupplierModel objects in eight columns, reading each cell from
 * the object at call time. Column 4 shows a user name fetched from the application server for each
 * cell read, and columns 6 and 7 show the supplier's number and name, or an empty string when no
 * supplier is attached.
 */
package obvatia.forms.product;

import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;

public class SupplierModelsTableModel extends ABSPOTableModel {

     ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
     private Supplier supplier;

    /**
     * No cell can be edited, whatever the row or column.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }


    public void setParentSupplier(Supplier supplier) {
        this.supplier = supplier;
    }


    public int getColumnCount() {
        return 8;
    }

    /**
     * Indexes outside 0 to 7 are reported as String.
     */
    public Class getColumnClass(int col) {
        switch (col) {
            case 0: {
                return String.class;
            }
            case 1: {
                return String.class;
            }
            case 2: {
                return Date.class;
            }
            case 3: {
                return Date.class;
            }
            case 4: {
                return String.class;
            }
            case 5: {
                return Timestamp.class;
            }
            case 6: {
                return String.class;
            }
            case 7: {
                return String.class;
            }

            default:
                return String.class;
        }
    }


    public String getColumnName(int col) {
        switch (col) {
           case 0: {
                return res.getString("smCode");
            }
            case 1: {
                return res.getString("smDescription");
            }
            case 2: {
                return res.getString("smDateActive");
            }
            case 3: {
                return res.getString("smDateInactive");
            }
            case 4: {
                return res.getString("systemUser");
            }
            case 5: {
                return res.getString("timestamp");
            }
            case 6: {
                return res.getString("supplierNumber");
            }
            case 7: {
                return res.getString("supplierName");
            }
            default:
                return "";
        }
    }


    /**
     * The row object is cast to SupplierModel, and an unknown column gives null.
     */
    public Object getValueAt(int row, int col) {
        SupplierModel sm = (SupplierModel) getObjectAt(row);
        switch (col) {
            case 0: {
                return sm.getCode();
            }
            case 1: {
                return sm.getDescription();
            }
            case 2: {
                return sm.getDateActive();
            }
            case 3: {
                return sm.getDateInactive();
            }
            case 4: {
                // A server lookup on every call, so repainting this column asks the server again
                // for each row.
                return ProxyAppServer.getInstance().getSysUserName(sm.getSystemUserID());
            }
            case 5: {
                return sm.getTimestamp();
            }
            case 6: {
                // The number is boxed as an Integer; with no supplier the cell gets an empty
                // string.
                return sm.getSupplier() != null ? new Integer(
                        sm.getSupplier().getSupplierNumber()) : "";
            }

            case 7: {
                return sm.getSupplier() != null ? sm.getSupplier().getName() : "";
            }

            default:return null;
        }
    }


}
