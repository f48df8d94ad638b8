/*
 * Lists the safety checks of one truck in seven columns, where only the last-check date can be
 * edited. The next-check column is worked out from the last-check date and the check's frequency
 * code. An edit to the last-check date updates the child object and changes its flag from 'X' to
 * 'U'. Frequency names come from TruckSafetyTableModel.getFrequencyName.
 */
package obvatia.models.delivery;

import obvatia.bl.IPOChild;
import obvatia.bl.billing.SafetyCheckPerTruck;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;

public class SafetyCheckPerTruckTableModel extends ABSPOChildTableModel {
  ABSResourceBundle res = ABSResourceBundle.getBundle("Truck_Res");

  public SafetyCheckPerTruckTableModel() {
  }

  public int getColumnCount() {
    return 7;
  }

  public String getColumnName(int col) {
    // Creates the bundle again when the field is null before any header is read.
    if (res == null) {
      res = ABSResourceBundle.getBundle("Truck_Res");
    }

    switch(col){
      case 0: return res.getString("lblCode_Text");
      case 1: return res.getString("lblDescription_Text");
      case 2: return res.getString("lblLast_Check");
      case 3: return res.getString("lblFrequency");
      case 4: return res.getString("lblNext_Check");
      case 5: return res.getString("lblSystem_User");
      case 6: return res.getString("lblTimestamp");

      default: return null;
    }
  }

  public Class getColumnClass(int col) {
    switch(col){
      case 0: return String.class;
      case 1: return String.class;
      case 2: return Date.class;
      case 3: return String.class;
      case 4: return Date.class;
      case 5: return String.class;
      case 6: return Timestamp.class;

      default: return null;
    }
  }

  protected Object getValueAtColumn(IPOChild poChild, int col) {
    SafetyCheckPerTruck sct = (SafetyCheckPerTruck)poChild;

    switch(col){
      case 0: return sct.getSafetyCheck().getCode();
      case 1: return sct.getSafetyCheck().getDescription();
      case 2: return sct.getLastCheckDate();
      case 3: return TruckSafetyTableModel.getFrequencyName(res, sct.getSafetyCheck().getFrequency());
      case 4: {
           // With no last-check date, or one equal to the ABS maximum date, the next check is due
           // now. Otherwise frequency 0 adds 1 day, 1 adds 7 days and 2 adds 30 days. For example,
           // a weekly check shows its last-check date plus 7 days.
           if (sct.getLastCheckDate() == null || ABSUtil.compareSQLDates(sct.getLastCheckDate(), ABSUtil.getABSMaxDate()) == 0) {
             return Calendar.getInstance().getTime();
           }
           else if (sct.getSafetyCheck().getFrequency() == 0) { // daily
             return ABSUtil.getDatePlusDays(sct.getLastCheckDate(), 1);
           }
           else if (sct.getSafetyCheck().getFrequency() == 1) { // Weekly
             return ABSUtil.getDatePlusDays(sct.getLastCheckDate(), 7);
           }
           else if (sct.getSafetyCheck().getFrequency() == 2) { // Monthly
             return ABSUtil.getDatePlusDays(sct.getLastCheckDate(), 30);
           }
           // any other frequency has no next check date
           return null;
      }
      case 5: return ProxyAppServer.getInstance().getSysUserName(sct.getSystemUserID());
      case 6: return sct.getTimestamp();

      default: return null;
    }
  }

  /**
   * Only the last-check date (column 2) accepts edits; setValueAt handles only that column.
   */
  public boolean isCellEditable(int row, int col) {
    return col == 2;
  }

  public void setValueAt(Object aValue, int row, int column) {
    SafetyCheckPerTruck sct = (SafetyCheckPerTruck)getObjectAt(row);

    if (column == 2) {
      // A cleared cell is stored as the ABS maximum date, so getValueAtColumn then shows the next
      // check as due now.
      if (aValue == null) {
        sct.setLastCheckDate(ABSUtil.getABSMaxDate());
      }
      else {
        sct.setLastCheckDate((java.sql.Date)aValue);
      }
      // A row whose flag is 'X' is switched to 'U'; any other flag is kept as it is.
      if (sct.getDbFlag() == 'X') {
        sct.setDbFlag('U');
      }
    }
  }
}
