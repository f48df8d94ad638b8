/*
 * Supplies the table model for out-of-circulation history rows. Only the residual percentage
 * column (12) and the residual amount column (18) can be edited, and only on rows whose invoice
 * header ID is 0. Reads go through a row helper built in the constructor. setValueAt parses the
 * typed text, updates the row object directly, recomputes its amount when the charge type is 1,
 * sets DB flag 'U' and stores the object back with updateObject. The constructor also asks the app
 * server whether the plant has the MINRESIDUALVALUEAMOUNT module, which decides whether column 32
 * is shown, and prepares a locale number format used as a parsing fallback.
 */
package obvatia.models.scan;

import obvatia.bl.scan.IOutOfCirculationHistory;
import obvatia.bl.scan.OutOfCirculationHistoryDTOTableRowHelper;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.IPOTableRowHelper;

import java.math.RoundingMode;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Implementation of tableModel for display of products that will be taken out of circulation
 */
public class OutOfCirculationHistoryTableModel extends ABSPOTableModel {
    
    ABSResourceBundle res = ABSResourceBundle.getBundle("OutOfCirculation_Res");
    /**
     * These column indices follow the header order in getColumnName: 11 theoretical, 12 residual
     * value percentage, 13 entered, 18 residual value amount.
     */
    public static final int THEOR_VALUE = 11;
    public static final int RES_VALUE = 12;
    public static final int ENTERED_VALUE = 13;
    public static final int RES_VALUE_AM = 18;
    private IPOTableRowHelper tableRowHelper;    
    /**
     * Set true by setValueAt only when an edit really changes a value; nothing in this class
     * resets it.
     */
    public boolean isSomethingChanged = false;
    /**
     * Holds the result of the module lookup in the constructor. It stays false if that lookup
     * throws, which keeps column 32 hidden.
     */
    boolean hasMinResidualValueAmount = false;
    private int tabNumber;
    
    /**
     * Locale number format with HALF_UP rounding, consulted only when Double.valueOf rejects the
     * edited text.
     */
    private DecimalFormat format;
        
    /** Creates a new instance of OutOfCirculationHistoryTableModel */
    public OutOfCirculationHistoryTableModel(int tabNumber) {
        this.tabNumber = tabNumber;
        
        try {
            // Any exception from this lookup goes to ExceptionHandler and construction continues
            // with the flag left false.
            hasMinResidualValueAmount = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MINRESIDUALVALUEAMOUNT");
        } catch(Exception e) {
            ExceptionHandler.handle(e);
        }
        
        tableRowHelper = new OutOfCirculationHistoryDTOTableRowHelper(ProxyAppServer.getInstance(), ABSSettings.getCurrentLanguage());
        
        // The cast throws ClassCastException if the default locale's number instance is not a
        // DecimalFormat. The rounding mode affects only formatting, not parse.
        NumberFormat f = NumberFormat.getNumberInstance(Locale.getDefault());
        format = (DecimalFormat)f ;
        format.setRoundingMode(RoundingMode.HALF_UP); 
    }
    
    
    public Object getValueAt(int row, int col) {
        Object outofcirculationhistory = getObjectAt(row);
        
        return tableRowHelper.getValueAtColumn(outofcirculationhistory, col);
    }
    
    /**
     * A null value changes nothing. A column other than 12 or 18 reaches the default branch, which
     * leaves the row alone but still sets isAnythingEdited at the end.
     */
    public void setValueAt(Object value, int row,int col) {
        IOutOfCirculationHistory outofcirculationhistory = (IOutOfCirculationHistory) getObjectAt(row);
        
        if(value == null)
            return;
        
        switch(col) {
            // The current percentage is kept so that an unchanged entry can be skipped without
            // marking the row.
            case RES_VALUE:
                // value to charge
                double prevResidualValuePercent = outofcirculationhistory.getToBeChargePercentage();
                double resValue;
                
                try {
                    resValue = Double.valueOf(value.toString()).doubleValue();
                    // -999 counts as no value
                    if(resValue == -999)
                        resValue = 0;
                } catch(NumberFormatException nfe) {
                    try {
                        // Fallback for locale-formatted text. Under a locale with a comma decimal
                        // separator, "12,5" fails Double.valueOf but parses to 12.5 here.
                        // NumberFormat.parse reads a leading number, so "12abc" gives 12, and
                        // fully unparsable text becomes 0, which passes the range check and can
                        // clear an earlier percentage.
                        resValue = format.parse(value.toString()).doubleValue() ;
                    } catch(ParseException pe) {
                        resValue = 0;
                    } 
                }
                
                // A percentage outside 0 to 100 is dropped silently: the method returns before the
                // end, so neither the row nor isAnythingEdited changes.
                if((resValue < 0) || (resValue > 100))
                    return;
                
                // Exact double comparison, so entering 25 over a stored 25.0 returns here.
                if(prevResidualValuePercent == resValue)
                    return; // no changes 
                
                outofcirculationhistory.setToBeChargePercentage(resValue);
                isSomethingChanged = true;
                // The flag is set together with isSomethingChanged, and only after the value has
                // passed range and change checks.
                outofcirculationhistory.setDBFlag('U');
                
                // to show immediately the changes in "Amount" field
                if(outofcirculationhistory.getChargeType() == 1)
                    outofcirculationhistory.setAmount(outofcirculationhistory.getQuantity() * outofcirculationhistory.getResidualValue() * resValue / 100);
             
                // Only charge type 1 had its amount recomputed above. For example, quantity 2,
                // residual value 40 and 25 percent give 2 * 40 * 25 / 100 = 20; other charge types
                // keep their stored amount. updateObject then puts the changed object back into
                // row storage.
                this.updateObject(row, outofcirculationhistory);
                break;
                
            // The amount column has no range check and no special -999 case, so negative amounts
            // are stored as typed. Unchanged values are skipped by the comparison with the current
            // residual value.
            case RES_VALUE_AM:
                // residual value amount
                double prevResidualValueAmt = outofcirculationhistory.getResidualValue();
                double resValueAm;
                
                try {
                    resValueAm = Double.valueOf(value.toString()).doubleValue();
                } catch(NumberFormatException nfe) {
                    try {
                        resValueAm = format.parse(value.toString()).doubleValue() ;                    
                    } catch(ParseException pe) {
                        resValueAm = 0;
                    } 
                }
                
                if(prevResidualValueAmt == resValueAm)
                    return; // no changes
                
                // For charge type 1 the amount becomes quantity times the new residual value, for
                // example 3 * 15.5 = 46.5.
                outofcirculationhistory.setResidualValue(resValueAm);
                // immediately show changes in "Amount" field
                if(outofcirculationhistory.getChargeType() == 1)
                outofcirculationhistory.setAmount(outofcirculationhistory.getQuantity() * resValueAm);
                // Zeroing the percentage makes the two editable columns alternatives. A later
                // percentage edit then recomputes the amount from this residual value.
                outofcirculationhistory.setToBeChargePercentage(0);
                outofcirculationhistory.setDBFlag('U');
                isSomethingChanged = true;
                
                updateObject(row, outofcirculationhistory);
                break;
                
            default:
                // other columns are not editable
        }

        // Reached only when no early return fired, that is after an applied edit or the default
        // branch.
        isAnythingEdited = true;
    }
        
    @Override
    public boolean isCellEditable(int row, int col) {
        // Column 12 and column 18 are editable only while the row's invoice header ID is 0; every
        // other cell is read-only.
        IOutOfCirculationHistory outofcirculationhistory = (IOutOfCirculationHistory) getObjectAt(row);
        
        if((col == RES_VALUE) && (outofcirculationhistory.getInvoiceHeaderID() == 0))
            return true;
        else if((col == RES_VALUE_AM) && (outofcirculationhistory.getInvoiceHeaderID() == 0))
            return true;
        else
            return false;
    }
    
    /**
     * 33 columns, indices 0 to 32, matching the header and class switches.
     */
    public int getColumnCount() {
        return 33;
    }
    
    public String getColumnName(int col) {
        switch(col) {
            case 0: return res.getString("colDate");
            case 1: return res.getString("colCustomer_");
            case 2: return res.getString("colCustomer_Name");
            case 3: return res.getString("colWearer_");
            case 4: return res.getString("colWearer_Name");
            case 5: return res.getString("colID_Code");
            case 6: return res.getString("colProduct");
            case 7: return res.getString("colProduct_Description");
            case 8: return res.getString("colReason");
            case 9: return res.getString("colReason_Description");
            case 10: return res.getString("colQuantity");
            case 11: return res.getString("colTheor_");
            case 12: return res.getString("colRes_Value_");
            case 13: return res.getString("colEntered_");
            case 14: return res.getString("colStatus");
            case 15: return res.getString("colSystem_User_ID");
            case 16: return res.getString("colTimestamp");
            case 17: return res.getString("colEnd_Date_Full_Rent");
            case 18: return res.getString("colResidual_Value1");
            case 19: return res.getString("colInvoiced_Business");
            case 20: return res.getString("colInvoiced_Business1");
            case 21: return res.getString("colAmount");
            case 22:  return res.getString("colRow");            
            case 23: return res.getString("colLocation");
            case 24: return res.getString("colChargeType");
            case 25: return res.getString("colRagReason");
            case 26: return res.getString("colRagReason_Description");
            case 27: return res.getString("colSize");
            case 28: return res.getString("colSize_Description");
            case 29: return res.getString("colDistributionPoint");
            case 30: return res.getString("colCostCenterCode");
            case 31: return res.getString("colCostCenterDesc");
            case 32: return res.getString("colMinimumAmountCharged");             
        }
        
        return "";
    }
    
    public Class getColumnClass(int col) {
        switch(col) {
            case 0: return Date.class;
            case 1: return Long.class;
            case 2: return String.class;
            case 3: return Long.class;
            case 4: return String.class;
            case 5: return String.class;
            case 6: return String.class;
            case 7: return String.class;
            case 8: return String.class;
            case 9: return String.class;
            case 10: return Integer.class;
            case 11: return Double.class;
            case 12: return Double.class;
            case 13: return Double.class;
            case 14: return String.class;
            case 15: return String.class;
            case 16: return Timestamp.class;
            case 17: return Date.class;
            case 18: return Double.class;
            case 19: return String.class;
            case 20: return String.class;
            case 21: return Double.class;
            case 22: return String.class;
            case 24: return String.class;
            case 25: return String.class;
            case 26: return String.class;
            case 27: return String.class;
            case 28: return String.class;
            case 30: return String.class;
            case 31: return String.class;            
            case 29: return Long.class;
            case 32: return Boolean.class;
            
            case 23:             
                return String.class;
        }
        
        return String.class;
    }
    
    /**
     * Gives property names of the row object for selected columns, using dotted paths such as
     * customer.name. Columns 15 and 16 return null explicitly, and columns without a case also get
     * null.
     */
    public String getColumnProperty(int col) {
         switch(col) {
            case 0: return "outOfCircDate";
            case 1: return "customer.customernumber";
            case 2: return "customer.name";            
            case 5: return "uniqueItem.primaryID";
            case 6: return "product.code";
            case 7: return "product.description";
            case 8: return "reasonCode.code";
            case 10: return "quantity";
            case 11: return "theoreticalPercentage";
            case 12: return "toBeChargePercentage";
            case 13: return "enteredPercentage";
            case 14: return "status";
            case 15: return null;
            case 16: return null;
            case 17: return "endDateFullRent";
            case 18: return "residualValue";            
            case 25: return "ragReason.code";
            
        }
        
        return null;
    }
    
    /**
     * Column 32 follows the module flag read at construction, and column 3 is hidden on tab 2 as
     * in the restocking model. Every other column is shown.
     */
    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        if(columnIndex==32)
                return this.hasMinResidualValueAmount;
        if(columnIndex==3)
            return !(tabNumber==2);
        return true;
    }
}
