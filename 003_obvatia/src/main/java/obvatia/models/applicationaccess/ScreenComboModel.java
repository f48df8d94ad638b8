/*
 * One-column model that lists screens (Dialogs rows) by a description in the current language. It
 * first asks the row for a DescriptionObject for that language. Only when none exists does it fall
 * back to numbered description fields, chosen from the first two letters of the language code. A
 * row equal to the nullValue sentinel shows as null.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.customer.Language;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

public class ScreenComboModel extends ABSPOTableModel {
    
    /**
     * Loaded by getColumnName on first use.
     */
    ABSResourceBundle res;
    
    public ScreenComboModel(){
    }
    
    /** Creates a new instance of ScreenComboModel */
    public ScreenComboModel(ArrayList data) {
        super(data);
    }

    public int getColumnCount() {
        return 1;
    }
    
    public String getColumnName(int col) {
        if (res == null) {
            res = ABSResourceBundle.getBundle("Workstation_Res");
        }
        switch (col) {
            case 0:  return res.getString("lblScreen");
            default: return null;
        }
    }
    
    public Object getValueAt(int row, int col) {
        if (getObjectAt(row).equals(nullValue)){
            return null;
        } else {
            Dialogs dlg = (Dialogs) getObjectAt(row);
            switch (col) {
                case 0: 
                    Language currentLanguage = ABSSettings.getCurrentLanguage();
                    DescriptionObject descObj = dlg.getDescription(currentLanguage);
                    // A description object for the language takes precedence over the fixed fields
                    // below.
                    if (descObj != null) {
                        return descObj.getDescription();
                    } else {
                        // Fallback by prefix, compared without regard to case: NL uses description
                        // 2, DE 3, FR 4, DA 5 and ES 6, and any other prefix uses the base
                        // description. For example, a code "fr_BE" yields getDescription4(). The
                        // code must have at least two characters.
                        if(currentLanguage.getCode().substring(0,2).equalsIgnoreCase("NL")){
                            return dlg.getDescription2();
                        } else if(currentLanguage.getCode().substring(0,2).equalsIgnoreCase("DE")){
                            return dlg.getDescription3();
                        } else if(currentLanguage.getCode().substring(0,2).equalsIgnoreCase("FR")){
                            return dlg.getDescription4();
                        } else if(currentLanguage.getCode().substring(0,2).equalsIgnoreCase("DA")){
                            return dlg.getDescription5();
                        } else if(currentLanguage.getCode().substring(0,2).equalsIgnoreCase("ES")){
                            return dlg.getDescription6();
                        } else {
                            return dlg.getDescription();
                        }
                    }
                default: return null;
            }
        }
    }
    
}
