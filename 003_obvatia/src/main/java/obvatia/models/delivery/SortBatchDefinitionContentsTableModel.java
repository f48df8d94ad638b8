/*
 * Lists RouteStop rows in eight read-only columns: route number and description, stop number,
 * customer number, name and city, and delivery point code and description. Every value is read
 * straight from the RouteStop at that row and its linked route, customer and delivery point. Only
 * the first three columns have a property name; getColumnProperty returns null for the rest.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.RouteStop;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class SortBatchDefinitionContentsTableModel extends ABSPOTableModel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("SortBatchDefinition_Res");

    @Override
    public Object getValueAt(int row, int col) {
        // The route, the customer and its visit address are used without null checks, so each must
        // be set. Only the delivery point is optional.
        RouteStop rs = (RouteStop) getObjectAt(row);
        switch (col) {
            case 0:
                return rs.getRoute().getRouteNumber();
            case 1:
                return rs.getStopNumber();
            case 2:
                return rs.getCustomer().getNumber();
            case 3:
                return rs.getCustomer().getName();
            case 4:
                return rs.getCustomer().getVisitAddress().getCity();
            case 5:
                // A stop without a delivery point shows empty strings in columns 5 and 6, not
                // null.
                return rs.getDeliveryPoint() == null ? "" : rs.getDeliveryPoint().getCode();
            case 6:
                return rs.getDeliveryPoint() == null ? "" : rs.getDeliveryPoint().getDescription();
            case 7:
                return rs.getRoute().getDescription();
            default:
                return null;
        }
    }

    @Override
    public int getColumnCount() {
        return 8;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return res.getString("colRouteNumber");
            case 1:
                return res.getString("colStopNumber");
            case 2:
                return res.getString("colCustomerNumber");
            case 3:
                return res.getString("colName");
            case 4:
                return res.getString("colCity");
            case 5:
                return res.getString("colDelPoint");
            case 6:
                return res.getString("colDelPointDesc");
            case 7:
                return res.getString("ColRouteDesc");
            default:
                return "";
        }
    }

    /**
     * Route and stop numbers are typed Integer and the customer number Long; every text column and
     * unknown index is String.
     */
    @Override
    public Class getColumnClass(int col) {
        switch (col) {
            case 0:
                return Integer.class;
            case 1:
                return Integer.class;
            case 2:
                return Long.class;
            case 3:
                return String.class;
            case 4:
                return String.class;
            case 5:
                return String.class;
            case 6:
                return String.class;
            case 7:
                return String.class;
            default:
                return String.class;
        }
    }

    /**
     * Columns 3 to 7 and any unknown index return null here.
     */
    @Override
    public String getColumnProperty(int col) {
        switch (col) {
            case 0:
                return "ROUTE";
            case 1:
                return "STOPNUMBER";
            case 2:
                return "CUSTOMER";
            default:
                return null;
        }
    }
}
