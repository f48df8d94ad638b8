/*
 * Shows a read-only table of AR transactions across twelve columns, one ARTransaction per row from
 * getObjectAt. getValueAt, getColumnName and getColumnClass share the same column indexes. Column
 * 3 returns the raw payment type number and declares the nested PaymentTypeRBBtnGroup as its
 * class, which pairs each number with a label from the CashApplication_Res bundle.
 */
package obvatia.models.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;

public class OpenCreditsCashFormTableModel extends ABSPOTableModel {
    
    ABSResourceBundle res = ABSResourceBundle.getBundle("CashApplication_Res");
    
    
    public OpenCreditsCashFormTableModel() {
               
        super();
        
    }//end constructor
 
    
    public Object getValueAt(int row, int col) {
        ARTransaction at =  (ARTransaction)getObjectAt(row);
        switch (col) {
            case 0: return at.getArtransactionDate();
            // A missing description for the current language raises a NullPointerException that is
            // caught, and the type code is shown instead.
            case 1:try {return at.getARTransactionType().getDescription(ABSSettings.getCurrentLanguage()).getDescription();} catch (NullPointerException n) {return at.getARTransactionType().getCode();}
            case 2:return at.getRemitIdentification();
            case 3:return at.getPaymenttype();
            case 4:return at.getAmount();
            case 5:return at.getRemark();
            // The user id is turned into a name through the application server proxy each time the
            // cell is read.
            case 6:return ProxyAppServer.getInstance().getSysUserName(at.getSystemUserID());
            case 7:return at.getTimestamp();
            case 8:return at.getBusinessUnit().getCode();
            case 9:return at.getBusinessUnit().getDescription();
            case 10:return at.getTotalAppliedAmount();
            // The unapplied amount is the amount minus the total applied, unrounded; 200.00 with
            // 150.00 applied gives 50.00.
            case 11:return at.getAmount() - at.getTotalAppliedAmount();
        }        
        // Columns outside 0 to 11 give null.
        return null;
    }
    
    
    public void setValueAt(Object value, int row, int col) {  
        ARTransaction artransaction = (ARTransaction)getObjectAt(row);
    }
    
    
    /**
     * No cell is editable in any row.
     */
    public boolean isCellEditable(int row, int col) {
        return false;
    }
    
    
    
    public int getColumnCount() {
        return 12;
    }
    
    
    public String getColumnName(int col) {
        switch (col) {
            case 0: return res.getString("Date");
            case 1: return res.getString("Transaction_Type");
            case 2: return res.getString("Reference_");
            case 3: return res.getString("Payment_Type");
            case 4: return res.getString("Amount");
            case 5: return res.getString("Remark");
            case 6: return res.getString("System_User");
            case 7: return res.getString("Timestamp");
            case 8: return res.getString("BU_Code");
            case 9: return res.getString("BU_Description");
            case 10: return res.getString("Applied_Amount");
            case 11: return res.getString("Unapplied_Amount");            
        }
        // An index outside 0 to 11 gets an empty header.
        return "";
    }

    
    public Class getColumnClass(int col) {
        switch (col) {
            case 0: return Date.class;
            case 1: return String.class;
            case 2: return String.class;
            case 3: return PaymentTypeRBBtnGroup.class;
            case 4: return Double.class;
            case 5: return String.class;
            case 6: return String.class;
            case 7: return Timestamp.class;
            case 8: return String.class;          
            case 9: return String.class;
            case 10: return Double.class;
            case 11: return Double.class;
        }
        return String.class;
    }
    
  public String getColumnProperty(int col) {
    return null;
  }
  
    
    /**
     * This is the option group for payment types: optionValues and optionText are parallel arrays,
     * and the value at each index pairs with the text at the same index.
     */
    public static class PaymentTypeRBBtnGroup extends ABSRBBtnGroupModel {
        
        ABSResourceBundle res = ABSResourceBundle.getBundle("CashApplication_Res");
        
        public PaymentTypeRBBtnGroup() {
            super();
            optionValues = new int[9];
            optionText = new String[9];
            
            optionValues[0] = 0;
            optionText[0] = res.getString("rowCash");
            optionValues[1] = 1;
            optionText[1] = res.getString("rowCheck");
            optionValues[2] = 2;
            optionText[2] = res.getString("rowCreditCard");
            optionValues[3] = 3;
            optionText[3] = res.getString("rowEFT");
            optionValues[4] = 4;
            optionText[4] = res.getString("rowEdi");
            optionValues[5] = 5;
            optionText[5] = res.getString("rowAcceptGiro");
            optionValues[6] = 6;
            optionText[6] = res.getString("rowAutomatic_Collection");
            optionValues[7] = 7;
            optionText[7] = res.getString("rowPayByCustomer");
            // The last option sits at index 8 but carries value 9, so index and value cannot be
            // used interchangeably for it.
            optionValues[8] = 9;
            optionText[8] = res.getString("rowNotApplicable");
            
        }
    }
    
}
