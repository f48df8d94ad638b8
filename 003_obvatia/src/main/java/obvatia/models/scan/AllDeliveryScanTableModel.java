/*
 * Presents DeliveryScan objects as a read-only fourteen-column table. Each row shows customer,
 * piece counts, planned date, route, department, distribution point and delivery point details.
 * Many of these come from linked objects that may be missing. Some links are checked for null
 * explicitly, and the whole lookup is wrapped in a NullPointerException catch, so any broken link
 * in a chain gives an empty cell instead of an error. No column maps to a property name.
 */
package obvatia.models.scan;

import obvatia.bl.scan.DeliveryScan;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

public class AllDeliveryScanTableModel extends ABSPOTableModel
{
    
    /**
     * Marked transient, so Java serialization skips this bundle; it supplies the header texts in
     * getColumnName.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("BatchDeliveryNote_Res");

    public Object getValueAt(int rowIndex, int colIndex)
    {
        // The cast assumes every row is a DeliveryScan; a null row is covered by the
        // NullPointerException catch below.
        DeliveryScan deliveryScan = (DeliveryScan)getObjectAt(rowIndex);
        try {
            switch (colIndex) {
            case 0:
            return deliveryScan.getCustomerLink().getCustomerNumber();
            case 1:
            return deliveryScan.getCustomerLink().getName();
            case 2:
            return deliveryScan.getTotalNumberOfPieces();
            case 3:
            return deliveryScan.getCalculatedPlannedDeliveryDate();
            case 4:
                // The route number is boxed with Integer.valueOf. A null route control gives null,
                // while a present control with a null route throws and is caught below, also
                // giving null.
                return deliveryScan.getRouteControl() != null ? Integer.valueOf(deliveryScan.getRouteControl().getRoute().getRouteNumber()) : null;
            case 5:
                return deliveryScan.getRouteControl() != null ? deliveryScan.getRouteControl().getRoute().getDescription() : null;
            case 6:
            return deliveryScan.getTotalNotDelivered();
            case 7:
            // Both the distribution point and its department link must exist; for example, a
            // distribution point without a department link yields an empty cell.
            if (deliveryScan.getDistributionPointLink() != null && deliveryScan.getDistributionPointLink().getDepartmentLink() != null) {
                return deliveryScan.getDistributionPointLink()
                .getDepartmentLink().getDepartmentNumber();
            }
            return null;
            case 8:
            if (deliveryScan.getDistributionPointLink() != null && deliveryScan.getDistributionPointLink().getDepartmentLink() != null) {
                return deliveryScan.getDistributionPointLink()
                .getDepartmentLink().getDescription();
            }
            return null;
            case 9:
            if (deliveryScan.getDistributionPointLink() != null) {
                return deliveryScan.getDistributionPointLink().getDistributionPointNumber();
            }
            return null;
            case 10:
            if (deliveryScan.getDistributionPointLink() != null) {
                return deliveryScan.getDistributionPointLink().getDescription();
            }
            return null;
            case 11:
            if (deliveryScan.getDeliveryPointLink() != null) {
                return deliveryScan.getDeliveryPointLink().getCode();
            }
            return null;
            case 12:
            if (deliveryScan.getDeliveryPointLink() != null) {
                return deliveryScan.getDeliveryPointLink().getDescription();
            }
            return null;
            case 13:
            // Same shape as column 6, but reads the not-delivered total for COG.
            return deliveryScan.getTotalNotDeliveredCOG();
            default:
                return null;
            }
        } catch (NullPointerException e) {
            return null;
        }
    }
    
    /**
     * Empty body: values are never written back, consistent with isCellEditable returning false.
     */
    public void setValueAt(Object value, int row, int coll)
    {
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }

    public int getColumnCount()
    {
        return 14;
    }

    public String getColumnName(int colIndex)
    {
        switch (colIndex) {
        case 0:
        return res.getString("lblCustomer_Number");
        case 1:
        return res.getString("lblCustomer_Name");
        case 2:
        return res.getString("lblPieces");
        case 3:
        return res.getString("lblDrivingDate");
        case 4:
        return res.getString("lblRouteNumber");
        case 5:
        return res.getString("lblDescription");
        case 6:
        return res.getString("lblNotDelivered");
        case 7:
        return res.getString("lblDepartment_Number");
        case 8:
        return res.getString("lblDepartmentDescr");
        case 9:
        return res.getString("lblDistrPointNr");
        case 10:
        return res.getString("lblDistrPointDescr");
        case 11:
        return res.getString("lblDeliveryPointCode");
        case 12:
        return res.getString("lblDelivPointDesc");
        case 13:
        return res.getString("lblNotDeliveredCOG");
        }
        return "";
    }

    /**
     * Counts and route number are Integer, customer, department and distribution point numbers are
     * Long, and the driving date is java.sql.Date. The descriptions and the delivery point code
     * fall back to String.
     */
    public Class getColumnClass(int colIndex)
    {
        switch (colIndex) {
        case 2:
        case 4:
        case 6:
        case 13:
        return Integer.class;
        case 0:
        case 7:
        case 9:
        return Long.class;
        case 3:
        return Date.class;
        }
        return String.class;
    }

    /**
     * No column has a property name; null is returned for every index.
     */
    public String getColumnProperty(int index)
    {
        return null;
    }
}
