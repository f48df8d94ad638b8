/*
 * Lists StockCountSchedule records with one Boolean column per weekday. The constructor reads the
 * Day records from the customer manager, sorts them by their natural order and uses their
 * localized names as the seven day headers, falling back to fixed two-letter codes. mapObjectToRow
 * then asks each schedule whether it runs on the day number behind each header, and seven trailing
 * compulsory-day columns carry isCompulsoryOn values.
 */
package obvatia.models.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.StockCountSchedule;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class StockCountScheduleTableModel extends ABSDefaultTableModel
{
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockCountSchedule_Res");
    /**
     * Holds the sorted days by header position; mapObjectToRow relies on index i here matching day
     * header i.
     */
    private Day days[] = null;
    private static String defaultDayCodes[] = {"MO","TU","WE","TH","FR","SA","SU"};

    public StockCountScheduleTableModel()
    {
        super();
        addColumn("COLUMN_0", "ID", Long.class, false, null);
        addColumn("COLUMN_1", res.getString("Code"), String.class, true, null);
        addColumn("COLUMN_2", res.getString("Description"),String.class, true, null);
        addColumn("COLUMN_3", res.getString("ReplenishmentType"),String.class, true, null);
        addColumn("COLUMN_4", res.getString("Pack_on_Count_Day"), Boolean.class,true, null);
        
        // read days from database for day header
        if (days == null)
        {
            try
            {
              ArrayList dbdays = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Day.class);
              // Sorting decides which Day lands in each header slot, so the day numbers tested in
              // mapObjectToRow follow this order.
              Collections.sort(dbdays);
              Iterator it = dbdays.iterator();
              int index = 0;
              days = new Day[7];
              while(it.hasNext())
              {
                days[index] = (Day)it.next();
                index++;
              }
            }
            catch (Exception ex)
            {
                ExceptionHandler.handle(ex);
            }

        }
        // If loading failed, days is still null and the default day codes are used.
        for (int i = 0; i < 7; i++)
        {
            // A day without a description in the current language also falls back to its default
            // code, e.g. index 0 then shows "MO".
            DescriptionObject dObj = (days == null ? null : days[i].getCode(ABSSettings.getCurrentLanguage()));
            String text =  (dObj == null ? defaultDayCodes[i] : dObj.getDescription());
            addColumn("COLUMN_DAY_" + (i+1), text, Boolean.class, true, null);
        }
        
        addColumn("COLUMN_5", res.getString("System_user"), String.class, true, null);
        addColumn("COLUMN_6", res.getString("Timestamp"),Timestamp.class, true, null);
        for (int i = 0; i < 7; i++)  // Add dummy columns for compulsory day info
            addColumn("COLUMN_COMPULSORY_" + (i+1), "DUMMY"+(i+1),Boolean.class, false, null);
    }

    protected ArrayList mapObjectToRow(Object obj)
    {
      StockCountSchedule scs = (StockCountSchedule)obj;
      ArrayList row = new ArrayList(13);
      row.add(new Long(scs.getID()));
      row.add(scs.getCode());
      row.add(scs.getDescription());
      
      // The bundle key is built from the numeric type, e.g. type 2 reads ReplenishmentType2.
      row.add(res.getString("ReplenishmentType"+scs.getReplenishmentType()));
      row.add(scs.isPackOnCountDay()); 
      for (int i = 0; i < 7; i++)
      {
        // Without loaded days, header position i is tested as day number i+1, e.g. the first
        // header checks day 1.
        row.add(scs.isScheduledOn(days == null ? (byte)(i+1) : days[i].getDayNumber()));
      }
      row.add(ProxyAppServer.getInstance().getSysUserName(scs.getSystemUserID()));
      row.add(scs.getTimestamp());
      for (int i = 0; i < 7; i++)
      {
        // Compulsory flags use the position number i+1 directly, not the loaded Day's number.
        row.add(scs.isCompulsoryOn(i+1));
      }
      return row;
    }

}
