package obvatia.models.contract;

import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.models.customer.QMGBasicTableModel;
import obvatia.swing.table.IABSTableModel;

/**
 * This class represents the table model for the billing quantity data in the
 * Quantity Management for Contract feature.
 * 
 * @see obvatia.models.customer.QMGBasicTableModel 
 */
public class QMGBillQtyTableModel extends QMGBasicTableModel implements IABSTableModel {

    private final static int NO_OF_ADDITIONAL_COLS = 2;
    
    /**
     * Returns the number of columns in the basic table model plus two additional
     * columns for delivery scheme and billing quantity.
     * 
     * @see obvatia.models.customer.QMGBasicTableModel#getColumnCount
     */
    @Override
    public int getColumnCount() {
        // Adds DELSCHEME (9) and BILLQTY (10), so the base model must end at column 8.
        return super.getColumnCount() + NO_OF_ADDITIONAL_COLS;
    }
    
    /**
     * Returns the column name for the specified column.
     * In case of the additional columns specific names are returned. The rest of the
     * columns is handled in the super class.
     * 
     * @see obvatia.models.customer.QMGBasicTableModel#getColumnName
     */
    @Override
    public String getColumnName(int col) {
        
        switch(col) {
            case IQMGBillQtyColumns.DELSCHEME:
                return res.getString("colDelScheme");
            case IQMGBillQtyColumns.BILLQTY:
                return res.getString("colBillQty");
            default: 
                return super.getColumnName(col);   
        }
    }

    /**
     * Returns the column class. The billing quantity column is Integer,
     * the other columns are handled in the super class.
     */
    @Override
    public Class getColumnClass(int col) {
        return col == IQMGBillQtyColumns.BILLQTY ? Integer.class : super.getColumnClass(col);
    }
    

    /**
     * Return the value of a single cell. 
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        StandardDeliveryLine sdl = (StandardDeliveryLine) getObjectAt(rowIndex);
        
        switch(columnIndex) {
            case IQMGBillQtyColumns.DELSCHEME:
                // Lines without a delivery scheme show an empty string.
                return sdl.getDeliveryScheme() != null ? sdl.getDeliveryScheme().getCode() : "";
            case IQMGBillQtyColumns.BILLQTY:
                // The billing quantity is the fixed rent quantity of the line.
                return sdl.getFixedRentQuantity();
            default:
                return super.getValueAt(rowIndex, columnIndex);
        }
        
    }
    
}
