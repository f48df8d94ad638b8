/*
 * Shows standard delivery lines, one per row, with each row object read through getObjectAt from
 * the ABSPOTableModel base class. The column count, headers, classes and cell values are given by
 * four overrides keyed by the same column index 0 to 8, so adding a column means changing all four
 * together. Customer fields come from the line's product list per customer, and location fields
 * come from the distribution point of the owning StandardDelivery, with each link null-checked
 * before use.
 */
package obvatia.models.customer;

import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/*
 * Basic model to show standard delivery lines per customer
 */
public class QMGBasicTableModel extends ABSPOTableModel {
	
	/**
	 * Supplies the column headers from the ContractQM_Res bundle; it is protected, so subclasses
	 * can read it too.
	 */
	protected obvatia.util.ABSResourceBundle res;
    /**
     * Creates a new instance of QMGBasicTableModel
     */
    public QMGBasicTableModel() {
        res = obvatia.util.ABSResourceBundle.getBundle(
                "ContractQM_Res");
    }

    // Overridden methods ......................................................
    @Override
    public int getColumnCount() {
        // Must match the nine cases handled by getColumnName and getValueAt.
        return 9;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("colCustomerNumber");
        case 1:
            return res.getString("colCustomerName");
        case 2:
        	return res.getString("colMax");
        case 3:
        	return res.getString("colDep");
        case 4:
        	return res.getString("colConsPoint");
        case 5:
        	return res.getString("colTotal");
        case 6:
        	return res.getString("colDepCode");
		case 7:
			return res.getString("colCPCode");		
        case 8:
        	 return res.getString("colBUCode");
        default:
            return ""; //NOI18N
        }
    }

    @Override
    public Class getColumnClass(int col) {
    	// Only the maximum and total columns are numeric; column 0 mixes Long and String values
    	// and is declared as Object; all others are declared as String.
    	if ((col == 2) || (col == 5)) return Integer.class;
    	if (col == 0) return Object.class;
        return String.class;        
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
       
        // Each row object must be a non-null StandardDeliveryLine; any other type fails this cast.
        StandardDeliveryLine sdl = (StandardDeliveryLine) getObjectAt(rowIndex);
        // The owning delivery may be null, so every location column tests sd before following its
        // distribution point.
        StandardDelivery sd = sdl.getStandardDelivery();

        switch (columnIndex) {
        case 0: // Column zero is the customer number
            // The number is boxed as a Long, and a line with no product list or no customer shows
            // an empty string instead of null.
            return (sdl.getProductListPerCustomer() != null && sdl.getProductListPerCustomer().getCustomer()!=null) 
            ? Long.valueOf(sdl.getProductListPerCustomer().getCustomer().getNumber())
                    : "";
        case 1: // Column one is the customer name
            return (sdl.getProductListPerCustomer() != null && sdl.getProductListPerCustomer().getCustomer()!=null)
            ? sdl.getProductListPerCustomer().getCustomer().getName() : ""; //NOI18N
        case 2:
        	 return sdl.getMaximum();
        case 3:
        	 // Gives the department number only when the delivery, its distribution point and the
        	 // department all exist; otherwise it gives null.
        	 return (sd != null && (sd.getDistributionPoint() != null) && 
        			(sd.getDistributionPoint().getDepartment() != null)) ? 
        					sd.getDistributionPoint().getDepartment().getNumber() : null;
        case 4:
        	return (sd != null && (sd.getDistributionPoint() != null)) ? 
        			sd.getDistributionPoint().getDistributionPointNumber() : null;
        case 5:
        	return sdl.getTotal();
        case 6: // Department description
        	return (sd != null && (sd.getDistributionPoint() != null) && 
        			(sd.getDistributionPoint().getDepartment() != null)) ? 
        					sd.getDistributionPoint().getDepartment().getDescription() : null;
        case 7: // Distribution point description
        	return (sd != null && (sd.getDistributionPoint() != null)) ? 
            				sd.getDistributionPoint().getDescription() : null;
        case 8:
            // Gives the customer's default business unit code, or an empty string when any link
            // from the line to that unit is missing.
            return (sdl.getProductListPerCustomer() != null && sdl.getProductListPerCustomer().getCustomer()!=null && 
            		sdl.getProductListPerCustomer().getCustomer().getDefaultBU()!=null)
                    ? sdl.getProductListPerCustomer().getCustomer().getDefaultBU().getCode()
                            : "";
        } // switch columnIndex

        // Any column index outside 0 to 8 yields null.
        return null;
    } // getValueAt
}
