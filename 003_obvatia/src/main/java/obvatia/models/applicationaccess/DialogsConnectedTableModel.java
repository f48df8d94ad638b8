/*
 * A read-only table of Dialogs records with five columns: code, description, report type,
 * timestamp and system user name. Each accessor switches on the column index, so getValueAt,
 * getColumnName, getColumnClass and getColumnProperty must agree on positions 0 to 4 and on the
 * count of 5 from getColumnCount. The language code from ABSSettings picks both the description
 * shown in column 1 and the property name reported for it. The two helpers use the same prefix
 * rules, so the shown text and the property refer to the same language.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Dialogs table model.
 */

public class DialogsConnectedTableModel extends ABSPOTableModel {

    /**
     * Headers for this table are read from the ReportServerCluster_Res bundle.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReportServerCluster_Res");

    /**
     * Picks a description by language-code prefix: "EN" gives getDescription, "NL" gives
     * getDescription2, "GE" gives getDescription3 and "FR" gives getDescription4. A null, empty or
     * unmatched code falls back to getDescription; startsWith is case-sensitive, so "nl" also
     * falls back.
     */
    private String getDescriptionPerLanguage(Dialogs dlg) {
         String lang = ABSSettings.getCurrentLanguage().getCode();
         if (lang == null || lang.equals(""))
              return dlg.getDescription();
         if (lang.startsWith("EN"))
             return dlg.getDescription();
         else if (lang.startsWith("NL"))
             return dlg.getDescription2();
         else if (lang.startsWith("GE"))
             return dlg.getDescription3();
         else if (lang.startsWith("FR"))
             return dlg.getDescription4();
         else
             return dlg.getDescription();
        }

       /**
        * Returns the column property for sorting or filtering in the current language. Like
        * getDescriptionPerLanguage, a "DA" prefix uses the English column here.
        */
       private String getColumnPropertyPerLanguage() {
         // The code is read on every call, so a language change shows up the next time the
         // property is asked for.
         String lang = ABSSettings.getCurrentLanguage().getCode();
         if (lang == null || lang.equals(""))
              return "ENDESCRIPTION";
         if (lang.startsWith("EN"))
             return "ENDESCRIPTION";
         else if (lang.startsWith("NL"))
             return "NLDESCRIPTION";
         else if (lang.startsWith("GE"))
             return "GEDESCRIPTION";
         else if (lang.startsWith("FR"))
             return "FRDESCRIPTION";
         else if (lang.startsWith("DA"))
             return "ENDESCRIPTION";
         else
             return "ENDESCRIPTION";
        }

    /**
     * Returns null when the row has no object and for any column outside 0 to 4.
     */
    public Object getValueAt(int row, int col) {
        Dialogs dialog = (Dialogs)getObjectAt(row);
        if (dialog == null)
            return null;
        switch(col)  {
            case 0:
                return dialog.getCode();
            case 1:
                return getDescriptionPerLanguage(dialog);
            case 2:
               return dialog.getReportType();
            case 3:
               return dialog.getTimestamp();
            case 4:
               // The user name is looked up through the proxy each time this cell is read.
               return ProxyAppServer.getInstance().getSysUserName(dialog.getSystemUserID());             
         default:
             return null;
        }
    }


    /**
     * Every cell is read-only.
     */
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public int getColumnCount() {
      return 5;
    }

    /**
     * An index outside 0 to 4 gives an empty header rather than null.
     */
    public String getColumnName(int col) {
     switch(col) {
      case 0:
        return res.getString("lblCode");
      case 1:
        return res.getString("lblDescription");
      case 2:
        return res.getString("lblReportType");
      case 3:
        return res.getString("lblTimestamp");
      case 4:
        return res.getString("lblSystemUser");
      default:
       return "";
     }
    }

     /**
      * Column 2 reuses the report-type button-group class nested in ReportServerClusterTableModel.
      */
     public Class getColumnClass(int col) {
    switch(col) {
      case 0:
        return String.class;
      case 1:
        return String.class;
      case 2:
        return ReportServerClusterTableModel.ReportTypeRBBtnGroup.class;
      case 3:
        return Timestamp.class;
      case 4:
        return String.class;
      default:
       return String.class;
     }
  }

   /**
    * Only columns 0 to 2 name a property; the timestamp and system-user columns return null.
    */
   public String getColumnProperty(int col) {
        switch(col) {
            case 0:
                return "code";
            case 1:
                return this.getColumnPropertyPerLanguage();
            case 2:
                return "REPORTTYPE";
         case 3:
                return null;
            case 4:
                return null;
            default:
                return null;
        }
    }
}
