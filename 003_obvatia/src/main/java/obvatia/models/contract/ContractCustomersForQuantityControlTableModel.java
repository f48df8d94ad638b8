/*
 * Table model listing customers with two editable quantity-control flags per row, each row being a
 * DTOContractCustomerForQuantityControl read through getObjectAt. Eight columns are exposed. The
 * two brand columns (6 and 7) are visible only when the current plant has the
 * CONTRACTMANAGEMENTBRAND module. That module is checked once, in the constructor. The system-user
 * column turns the stored user ID into a name through ProxyAppServer each time the cell is read.
 */
package obvatia.models.contract;

import obvatia.dto.contract.DTOContractCustomerForQuantityControl;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;

public class ContractCustomersForQuantityControlTableModel extends ABSPOTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");

    /**
     * Cached module flag that drives brand-column visibility; it stays false if the server check
     * throws, so the brand columns are then hidden.
     */
    private boolean hasContractManagementBrand;

    public ContractCustomersForQuantityControlTableModel() {

        try {
            // Evaluated only at construction, so the model keeps this answer for its whole
            // lifetime.
            hasContractManagementBrand = ProxyAppServer.getInstance().hasModuleForCurrentPlant("CONTRACTMANAGEMENTBRAND");
        }
        catch (Exception e) {
            // The failure is reported and construction continues with the flag left false.
            ExceptionHandler.handle(e);
        }
    }

    @Override
    public int getColumnCount() {
        // Must match the case labels 0 to 7 used in getColumnName and getValueAt.
        return 8;
    }

    @Override
    public String getColumnName(int column) {

        switch (column) {
            case 0:
                return res.getString("colCustomerNumber");
            case 1:
                return res.getString("colName");
            case 2:
                return res.getString("colWearerControl");
            case 3:
                return res.getString("colCPLControl");
            case 4:
                return res.getString("colSystemUser");
            case 5:
                return res.getString("colTimestamp");
            case 6:
                return res.getString("colBrand");
            case 7:
                // Brand description
                return res.getString("colBrandDesc");
            default:
                // An index outside 0 to 7 gets an empty header.
                return "";
        }
    }

    /**
     * JTable picks renderers and editors from these classes; the Boolean columns 2 and 3 are the
     * same two that isCellEditable opens for editing.
     */
    @Override
    public Class<?> getColumnClass(int column) {

        switch (column) {
            case 0:
                return Long.class;
            case 2:
                return Boolean.class;
            case 3:
                return Boolean.class;
            case 5:
                return Timestamp.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        // Assumes every row object is a DTOContractCustomerForQuantityControl; any other type
        // fails the cast.
        DTOContractCustomerForQuantityControl dto = (DTOContractCustomerForQuantityControl) getObjectAt(rowIndex);

        switch (columnIndex) {
            case 0:
                return dto.getCustomerNumber();
            case 1:
                return dto.getCustomerName();
            case 2:
                return dto.isWearerQtyControl();
            case 3:
                return dto.isCplQtyControl();
            case 4:
                // The user name is fetched from the app server on every read of this cell, not
                // stored in the DTO.
                return ProxyAppServer.getInstance().getSysUserName(dto.getSystemUserID());
            case 5:
                return dto.getTimestamp();
            case 6:
                // Brand code
                return dto.getBrandCode();
            case 7:
                // Brand description
                return dto.getBrandDescription();
            default:
                // Out-of-range columns yield null.
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {

        // A null edit is ignored, leaving both flags unchanged.
        if (value == null) {
            return;
        }

        DTOContractCustomerForQuantityControl dto = (DTOContractCustomerForQuantityControl) getObjectAt(rowIndex);

        if (columnIndex == 2) {
            // Only columns 2 and 3 are editable and both declare Boolean, so the editor hands a
            // Boolean here.
            dto.setWearerQtyControl((Boolean) value);
        }
        else if (columnIndex == 3) {
            dto.setCplQtyControl((Boolean) value);
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {

        // Only the wearer and CPL control flags can be edited.
        if (columnIndex == 2 || columnIndex == 3) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {

        if (columnIndex == 6 || columnIndex == 7) {
            // Brand columns follow the cached module flag; every other column is always shown.
            return hasContractManagementBrand;
        }

        return true;
    }
}
