/*
 * Shows tax definitions as table rows, one TaxDefinition per row read through getObjectAt, with
 * five fixed columns and then one taxable checkbox per invoice line type. The constructor loads
 * every InvoiceLineType from the billing manager once and keeps its header text. Types 14 and 18
 * get no column, so the other IDs are packed into consecutive slots. getValueAt and setValueAt
 * turn a column back into a line type ID before reading or writing the taxable flag, and each edit
 * flags the definition 'U' and sets isAnythingEdited.
 */
package obvatia.models.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TaxDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

public class TaxDefinitionsTableModel extends ABSPOTableModel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("TaxGroup_Res");
    
    private int posStartingInvLineTypes = 5;    //position of the first invoice line type column
    
    /**
     * Header names indexed by slot 0 to 31; IDs 1 to 34 without 14 and 18 fill exactly these 32
     * slots, and a slot with no loaded line type stays null.
     */
    String[] invLineTypeColNames;

    /**
     * Creates a new instance of TaxDefinitionsTableModel
     */
    public TaxDefinitionsTableModel() {
        // retrieve all the current Invoice Line Types
        invLineTypeColNames = new String[32];
        try {
            ArrayList dataList = (ArrayList)ProxyAppServer.getInstance().getBillingMgr()
                .genericGetAll(null, InvoiceLineType.class);
            Iterator it = dataList.iterator();
            while(it.hasNext()) {
                InvoiceLineType ilt = (InvoiceLineType)it.next();
                DescriptionObject dObj = (DescriptionObject)ilt.getDescription(ABSSettings.getCurrentLanguage());
                // The packing below works like this: ID 19 drops to 18, then to 17 because it is
                // still at least 14, then to slot 16. ID 15 becomes 14 and then slot 13, and ID 1
                // becomes slot 0.
                int index = (int)(((InvoiceLineType)ilt).getID());
                // types 14 and 18 get no column
                if ((index != 18) && (index != 14)) {
                    // shift the types above the skipped ones to fill the gaps
                    if (index >= 18) {
                        index--;
                    }
                    if (index >= 14) {
                        index--;
                    }
                    index--;
                                
                    // A missing translation for the current language leaves null here, which the
                    // next check replaces with the factory description.
                    invLineTypeColNames[index] = dObj == null ? null : dObj.getDescription();
                    if (invLineTypeColNames[index] == null) {
                        invLineTypeColNames[index] = ((InvoiceLineType)ilt).getFactoryDescription();
                    }
                }
            }
        }
        catch(Exception ex) {
            // Any failure, including an ID below 1 or above 34 that indexes outside the array,
            // shows a dialog; headers stored before the failure are kept and the rest stay null.
            ExceptionHandler.handleWithDialog(ex, "Cannot retrieve Invoice Line Types");
        }

    }
    
    public int getColumnCount() {
        // Five fixed columns plus 34 line type IDs minus the two skipped ones gives 37 columns.
        return posStartingInvLineTypes+34-2;
    }
    
    public String getColumnName(int col) {
        switch(col) {
            case 0:
                return res.getString("Code");
            case 1:
                return res.getString("Description");
            case 2:
                return res.getString("System_User");
            case 3:
                return res.getString("Timestamp");
            case 4:
                return res.getString("lblSuppressStateTax");
            default:
                // Column 5 reads slot 0, which holds line type ID 1.
                return invLineTypeColNames[col-posStartingInvLineTypes];
        }
    }
    
    public Class getColumnClass(int col) {
        switch(col) {
            case 0    :  return String.class;
            case 1    :  return String.class;
            case 2    :  return String.class;
            case 3    :  return Timestamp.class;
            case 4    :  return Boolean.class;
            default   :  return Boolean.class;
        }
    }
    
    public Object getValueAt(int row, int col) {
        TaxDefinition td = (TaxDefinition) getObjectAt(row);
        try {
            switch(col) {
                case 0    :  return ((TaxDefinition) td).getTaxGroup().getCode();
                case 1    :  return ((TaxDefinition) td).getTaxGroup().getDescription();
                case 2    :  return ProxyAppServer.getInstance().getSysUserName(((TaxDefinition) td).getTaxGroup().getSystemUserID());
                case 3    :  return ((TaxDefinition) td).getTaxGroup().getTimestamp();
                case 4    :  return ((TaxDefinition) td).isSuppressStateTax();
                default   :
                    // Subtracting one less than the start turns column 5 into ID 1. For example,
                    // column 18 gives 14, which the checks below raise to ID 15, and column 22
                    // gives 18, which is raised twice to ID 20.
                    int index = col-(posStartingInvLineTypes-1);
                    // shift past the skipped types 14 and 18
                    if (index >= 18) {
                        index++;
                    }
                    if (index >= 14) {
                        index++;
                    }
                    return ((TaxDefinition) td).isInvoiceLineTaxable(index);
            }
        }
        catch (NullPointerException npe) {
            // A definition without a tax group, or any other null on the way, shows as an empty
            // cell instead of an error.
            return null;
        }
    }
    
    public void setValueAt(Object value, int row, int col) {
        // Code, description, user and timestamp ignore edits, matching isCellEditable.
        if (col<4) {
            return;
        }

        TaxDefinition td = (TaxDefinition) getObjectAt(row);
        if (col==4) {
            // The suppress-state-tax flag is the only fixed column that takes a value; like the
            // checkbox columns, it marks the row 'U' and records that the model has edits.
            td.setSuppressStateTax((Boolean)value);
            td.setDbFlag('U');
            isAnythingEdited = true;
            return;
        }
        // Same column-to-ID arithmetic as getValueAt, so a checkbox writes the flag it displays.
        int index = col-(posStartingInvLineTypes-1);
        // shift past the skipped types 14 and 18
        if (index >= 18) {
            index++;
        }
        if (index >= 14) {
            index++;
        }
        td.setInvoiceLineTaxable(index, (Boolean)value);
        td.setDbFlag('U');
        isAnythingEdited = true;
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex >= 4;
    }
}
