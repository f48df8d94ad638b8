package obvatia.models.contract;

import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.models.customer.SDLPerPLPDPTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * This class represents the table model for the delivery quantity data in the
 * Quantity Management for Contract feature.
 * 
 * @see obvatia.models.customer.SDLPerPLPDPTableModel 
 */
public class QMGDelQtyTableModel extends SDLPerPLPDPTableModel implements IABSTableModel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("ContractQM_Res");
    
    /**
     * Default constructor. Sets the instance to show active items only.
     */
    public QMGDelQtyTableModel() {
        super();
        // Only active lines are shown.
        setOnlyShowActive(true);
    }
    
    /**
     * Maps the delivery quantity table columns to the queried quantities.
     */
    @Override
    protected void initMap() {
        super.initMap();
        
        // The identity mapping lets the new columns 13 to 19 reach this class's getValueAt
        // unchanged.
        columnMap[IQMGDelQtyColumns.CUSTOMER_NUMBER] = IQMGDelQtyColumns.CUSTOMER_NUMBER;
        columnMap[IQMGDelQtyColumns.CUSTOMER_NAME] = IQMGDelQtyColumns.CUSTOMER_NAME;
        columnMap[IQMGDelQtyColumns.TOTAL] = IQMGDelQtyColumns.TOTAL;
        columnMap[IQMGDelQtyColumns.MAXIMUM] = IQMGDelQtyColumns.MAXIMUM;
        columnMap[IQMGDelQtyColumns.DEP_DESC] = IQMGDelQtyColumns.DEP_DESC;
        columnMap[IQMGDelQtyColumns.CP_DESC] = IQMGDelQtyColumns.CP_DESC;
        columnMap[IQMGDelQtyColumns.BU_CODE] = IQMGDelQtyColumns.BU_CODE;
    }
    
    /**
     * Initialize the array storing mapping information.
     */
    @Override
    protected void initSize() {
        // Size 20 covers the indexes up to BU_CODE (19). It must be set before initMap writes into
        // the array.
        columnMap = new int[20];
    }
    
    /**
     * Return the column name for a specific column number. 
     * Uses the columns from the superclass and additionally shows customer, 
     * total, maximum, department, CP and BU data.
     * 
     * @param col Integer for the column number
     * @return Returns the column name
     */
    @Override
    public String getColumnName(int col) {
        
        switch(col) {
            case IQMGDelQtyColumns.CUSTOMER_NUMBER:
                return res.getString("colCustomerNumber");
            case IQMGDelQtyColumns.CUSTOMER_NAME:
                return res.getString("colCustomerName");
            case IQMGDelQtyColumns.TOTAL:
                return res.getString("colTotal");
            case IQMGDelQtyColumns.MAXIMUM:
                return res.getString("colMax");
            case IQMGDelQtyColumns.DEP_DESC:
                return res.getString("colDepCode");
            case IQMGDelQtyColumns.CP_DESC:
                return res.getString("colCPCode");
            case IQMGDelQtyColumns.BU_CODE:
                return res.getString("colBUCode");
            default: 
                return super.getColumnName(col);   
        }
    }
    
    /**
     * Return the column class. Additionally to the columns from the super class,
     * two integer valued columns (total and maximum) and three String valued
     * columns (department, CP and BU) are displayed.
     * 
     * @param columnIndex Integer for the column number
     */
    @Override
    public Class getColumnClass(int columnIndex) {
        
        if (columnIndex == IQMGDelQtyColumns.TOTAL || columnIndex == IQMGDelQtyColumns.MAXIMUM) {
            return Integer.class;
        } else if(columnIndex >= IQMGDelQtyColumns.DEP_DESC && columnIndex <= IQMGDelQtyColumns.BU_CODE) {
            return String.class; 
        } else {
            return super.getColumnClass(columnIndex);
        }
    }
    
    /**
     * Returns whether a column shall be displayed or not. Columns 2 and 5 of the
     * super class are not displayed. The rest is taken from the super class.
     * 
     * @param columnIndex Integer for the column number.
     * @return Boolean indicating visibility of the column
     */
    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        
        // Hides superclass columns 2 and 5; the other columns follow the superclass rule.
        if(columnIndex == 5 || columnIndex == 2) {
            return false;
        } else {
            return super.isColumnSuposeToShow(columnIndex);
        }
    }
    
    /**
     * Return the value of a single cell. Data from the super class and some additional 
     * fields are returned.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        
        StandardDeliveryLine sdl = (StandardDeliveryLine)getObjectAt(rowIndex);
        StandardDelivery sd = sdl.getStandardDelivery();
        
        switch(columnIndex) {
            case IQMGDelQtyColumns.CUSTOMER_NUMBER:
                // Missing customer data yields an empty string, even in the numeric number column.
                return sdl.getProductListPerCustomer() != null && sdl.getProductListPerCustomer().getCustomer() != null ? 
                        Long.valueOf(sdl.getProductListPerCustomer().getCustomer().getNumber()) : "";
            case IQMGDelQtyColumns.CUSTOMER_NAME:
                return sdl.getProductListPerCustomer() != null && sdl.getProductListPerCustomer().getCustomer() != null ? 
                        sdl.getProductListPerCustomer().getCustomer().getName() : "";
            case IQMGDelQtyColumns.TOTAL:
                return sdl.getTotal();
            case IQMGDelQtyColumns.MAXIMUM:
                return sdl.getMaximum();
            case  IQMGDelQtyColumns.DEP_DESC:
                // Missing distribution or department data yields null here, unlike the empty
                // string used for the customer columns.
                return sd != null && sd.getDistributionPoint() != null && sd.getDistributionPoint().getDepartment() != null ? 
                        sd.getDistributionPoint().getDepartment().getDescription() : null;
            case  IQMGDelQtyColumns.CP_DESC:
                return sd != null && sd.getDistributionPoint() != null ? 
                        sd.getDistributionPoint().getDescription() : null;
            case  IQMGDelQtyColumns.BU_CODE:
                return sdl.getProductListPerCustomer() != null && sdl.getProductListPerCustomer().getCustomer() != null && sdl.getProductListPerCustomer().getCustomer().getDefaultBU() != null ? 
                        sdl.getProductListPerCustomer().getCustomer().getDefaultBU().getCode() : "";
            default:
                return super.getValueAt(rowIndex, columnIndex);
        }
    }
}
