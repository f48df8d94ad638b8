/*
 * Shows invoice headers as a 24-column table, one InvoiceHeader per row obtained through
 * getObjectAt. Column types, names and values are kept aligned by index across getColumnClass,
 * getColumnName and getValueAt. Several cells are derived rather than copied: invoice type and
 * collection type become localized labels, route numbers fall back from the delivery-to stop to
 * the invoice's own stop, and plant data comes from the customer's default BU.
 * getColumnFooterValue adds a footer that labels column 0 and totals the billed amount in column 4
 * over all rows.
 */
package obvatia.models.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;

public class UnsettledInvoicesTableModel extends ABSPOTableModel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");

    /**
     * Indexes must match getValueAt: the amount is Double, invoice, customer and debtor numbers
     * are Long, and the month, week and route columns are Integer.
     */
    public Class getColumnClass(int col) {
        switch(col) {
            case 0: return Date.class;
            case 1: return Long.class;
            case 2: return String.class;
            case 3: return String.class;
            case 4: return Double.class;
            case 5: return String.class;
            case 6: return Long.class;
            case 7: return String.class;
            case 8: return String.class;
            case 9: return String.class;
            case 10: return String.class;
            case 11: return String.class;
            case 12: return String.class;
            case 13: return Integer.class;
            case 14: return Integer.class;
            case 15: return Integer.class;
            case 16: return Integer.class;
            case 17: return Integer.class;
            case 18: return String.class;
            case 19: return Timestamp.class;
            case 20: return Long.class;
            case 21: return String.class;
            case 22: return String.class;
            case 23: return String.class;
            default: return String.class;
        }
    }

    public int getColumnCount() {
        return 24;
    }

    public String getColumnName(int col) {
        // Only this method reloads the bundle when the field is null; getValueAt and the footer
        // use the field as it is.
        if (res == null) {
            res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");
        }
        switch(col) {
            case 0: return res.getString("Date");
            case 1: return res.getString("Invoice_");
            case 2: return res.getString("Type");
            case 3: return res.getString("Terms");
            case 4: return res.getString("Amount_Billed");
            case 5: return res.getString("Del_To_Customer_Name");
            case 6: return res.getString("Del_to_Customer");
            case 7: return res.getString("Street");
            case 8: return res.getString("Street2");
            case 9: return res.getString("Zipcode");
            case 10: return res.getString("City");
            case 11: return res.getString("State");
            case 12: return res.getString("County");
            case 13: return res.getString("Start_Month");
            case 14: return res.getString("End_Month");
            case 15: return res.getString("Start_Week");
            case 16: return res.getString("End_Week");
            case 17: return res.getString("Route_number");
            case 18: return res.getString("System_user");
            case 19: return res.getString("Timestamp");
			case 20: return res.getString("colBillToCustNumber");
			case 21: return res.getString("colBillToCustName");
			case 22: return res.getString("colPlantCode");
			case 23: return res.getString("colPlantName");
            default: return "";
        }
    }

    public Object getValueAt(int row, int col) {
        // Each cell read casts the row object to InvoiceHeader, so the row list is expected to
        // hold invoice headers.
        InvoiceHeader ih = (InvoiceHeader)getObjectAt(row);
        switch(col) {
            case 0: return ih.getInvoiceDate();
            case 1: return ih.getInvoiceNumber();
            case 2:
                String hlp = "";
                // Types 1, 2 and 3 map to the Generated, Manual and Credit invoice labels; any
                // other type shows an empty string.
                switch(ih.getInvoiceType()) {
                    case 1:
                        hlp = res.getString("Generated");
                        break;
                    case 2:
                        hlp = res.getString("Manual");
                        break;
                    case 3:
                        hlp = res.getString("Credit_Invoice");
                        break;
                    default:
                        hlp = "";
                }
                return hlp;
            // Collection type 1 shows COD; every other value, including 0, shows Charge.
            case 3: return ((InvoiceHeader)ih).getRealCollectionType() == 1 ? res.getString("COD") : res.getString("Charge");
            case 4: return ih.getPayThisAmount();
            // The delivery-to customer comes first, then the customer. When both are null, the
            // cell is null.
            case 5: if (ih.getDTOCustomer() != null) {
                        return ih.getDTOCustomer().getLegalName();
                    }
                    else if (ih.getCustomer() != null) {
                        return ih.getCustomer().getLegalName();
                    }
                    return null;
            case 6: if (ih.getDTOCustomer() != null) {
                        return ih.getDTOCustomer().getNumber();
                    }
                    else if (ih.getCustomer() != null) {
                        return ih.getCustomer().getNumber();
                    }
                    return null;
            case 7: return ih.getAddress().getStreet();
            case 8: return ih.getAddress().getStreet2();
            case 9: return ih.getAddress().getZipCode();
            case 10: return ih.getAddress().getCity();
            case 11: return ih.getAddress().getState();
            case 12: return ih.getAddress().getCounty();
            case 13: return ih.getStartMonth();
            case 14: return ih.getEndMonth();
            case 15: return ih.getStartWeek();
            case 16: return ih.getEndWeek();
            // The route number prefers the delivery-to route stop and its route, then the
            // invoice's own route stop; a stop without a route counts as missing, and with neither
            // the cell is null.
            case 17: if (ih.getDTORouteStop() != null && ih.getDTORouteStop().getDTORoute() != null) {
                        return ih.getDTORouteStop().getDTORoute().getRouteNumber();
                    }
                    if (ih.getRouteStop() != null && ih.getRouteStop().getRoute() != null) {
                        return ih.getRouteStop().getRoute().getRouteNumber();
                    }
                    return null;
            // Resolves the stored system user ID to a name through the server proxy.
            case 18: return ProxyAppServer.getInstance().getSysUserName(ih.getSystemUserID());
            case 19: return ih.getTimestamp();
			// The delivery-to debtor comes first, then the debtor. When both are null, the
			// cell is null.
			case 20: if (ih.getDTODebtor() != null) {
                        return ih.getDTODebtor().getNumber();
                    }
                    else if (ih.getDebtor() != null) {
                        return ih.getDebtor().getNumber();
                    }
                    return null;
			case 21: if (ih.getDTODebtor() != null) {
                        return ih.getDTODebtor().getLegalName();
                    }
                    else if (ih.getDebtor() != null) {
                        return ih.getDebtor().getLegalName();
                    }			
                    return null;
            // Plant code and name come from the customer's default BU only, never from the
            // delivery-to customer; an invoice without a customer gives a null cell.
            case 22: if (ih.getCustomer() != null) {
				return ih.getCustomer().getDefaultBU().getPlant().getCode();
			}
			else {
				return null;
			}				
			case 23: if (ih.getCustomer() != null) {
				return ih.getCustomer().getDefaultBU().getPlant().getName();
			}
			else {
				return null;
			}					
            default: return null;
        }
    }

    /**
     * Footer row: column 0 holds the Totals label, column 4 the sum of billed amounts, and every
     * other column an empty string.
     */
    public Object getColumnFooterValue(int columnIndex) {
        if (columnIndex == 0) {
            return res.getString("Totals");
        }
        else if (columnIndex == 4) {
            // Adds each row's value from getValueAt for column 4, so the total matches what the
            // cells show; for example, rows of 10.0 and 2.5 give 12.5, and an empty table gives
            // 0.0.
            double s = 0.00;
            int i = 0;
            int r = getRowCount();
            while(i < r) {
                s += ((Double)getValueAt(i++, columnIndex)).doubleValue();
            }
            return Double.valueOf(s);
        }
        return "";
    }
}
