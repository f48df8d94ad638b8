package obvatia.models.contract;

import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.models.customer.QMGBasicTableModel;
import obvatia.swing.table.IABSTableModel;

import java.sql.Date;

/**
 * This class represents the table model for the circulating inventory data in
 * the Quantity Management for Contract feature.
 * 
 * @see obvatia.models.customer.QMGBasicTableModel 
 */
public class QMGCircInvTableModel extends QMGBasicTableModel implements IABSTableModel {

    private final static int NO_OF_ADDITIONAL_COLS = 2;
    
    /**
     * Returns the number of columns in the basic table model plus two additional
     * columns for circulating inventory and future rental quantity.
     * 
     * @see obvatia.models.customer.QMGBasicTableModel#getColumnCount
     */
    @Override
    public int getColumnCount() {
        // Adds CIRCINV (9) and FUTURE (10), so the base model must end at column 8.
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
            case IQMGCircInvColumns.CIRCINV:
                return res.getString("colCircInv");
            case IQMGCircInvColumns.FUTURE:
                return res.getString("colFuture");
            default: 
                return super.getColumnName(col);   
        }
    }

    /**
     * Returns the column class. The additional columns are Integer,
     * the other columns are handled in the super class.
     */
    @Override
    public Class getColumnClass(int col) {
        return (col == IQMGCircInvColumns.CIRCINV || col == IQMGCircInvColumns.FUTURE) ? 
                Integer.class : super.getColumnClass(col);
    }
    

    /**
     * Return the value of a single cell. 
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        StandardDeliveryLine cp = (StandardDeliveryLine) getObjectAt(rowIndex);
        
        switch(columnIndex) {
            case IQMGCircInvColumns.CIRCINV:
                // Assumes each line has a product list per distribution point; a null there fails
                // here.
                return cp.getProductListPerDistrPoint().getRentalQuantity();
            case IQMGCircInvColumns.FUTURE:
                // Future adjustments are summed relative to today, so the value changes with the
                // date shown.
                return cp.getProductListPerDistrPoint().getSumFutureRentalQuantitiesAdjustments(new Date(System.currentTimeMillis()));
            default:
                return super.getValueAt(rowIndex, columnIndex);
        }
        
    }
    
}
