/*
 * One-column model that lists predefined reports by a description chosen from the current UI
 * language. The header bundle is loaded lazily on first use, and a row equal to the nullValue
 * sentinel shows as null.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.PredefinedReport;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

public class ReportComboModel extends ABSPOTableModel {
    /**
     * Null until getColumnName first runs.
     */
    ABSResourceBundle res;
    
    public ReportComboModel(){
    }
    
    /** Creates a new instance of ReportComboModel */
    public ReportComboModel(ArrayList data) {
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
            case 0:  return res.getString("lblReport");
            default: return null;
        }
    }
    
    public Object getValueAt(int row, int col) {
      if (getObjectAt(row).equals(nullValue)){
          return null;
      } else {
                PredefinedReport rs = (PredefinedReport) getObjectAt(row);
                switch (col) {
                    // Only the first two letters of the language code count, compared without
                    // regard to case. A code starting "nl" picks the Nl description, one starting
                    // "de" picks the Ge description, and any other code picks the English one. The
                    // code must have at least two characters.
                    case 0: if(ABSSettings.getCurrentLanguage().getCode().substring(0,2).equalsIgnoreCase("NL")){
                        return rs.getNlDescription();
                    } else
                    if (ABSSettings.getCurrentLanguage().getCode().substring(0,2).equalsIgnoreCase("DE")){
                        return rs.getGeDescription();
                    } else {
                        return rs.getEnDescription();
                    }
                    
                    default: return null;
                }
            }
    }
    
}
