/*
 * Presents special charges as table rows whose column layout depends on settings read once at
 * construction. The constructor fetches the turnover-group setting, the special charge mode and
 * whether the current plant has the special charge control module. getValueAt, getColumnName,
 * getColumnClass and getColumnProperty then share one layout: columns 0 to 12 are fixed, and the
 * later columns shift by two places depending on whether turnover groups are used.
 * isColumnSuposeToShow hides columns from the same flags, so all of these methods must change
 * together when a column is added or moved.
 */
package obvatia.models.billing;

import obvatia.bl.billing.SpecialCharge;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

public class SpecialChargeTableModel extends ABSPOTableModel
{
  /**
   * Set only in the constructor. When true, turnover group code and description take columns 13
   * and 14, and the user, timestamp and limit columns move to 15 to 20.
   */
  public boolean useTurnoverGroup;
  /**
   * Stays true unless the SPECIALCHARGE setting is read and differs from "EU"; no other method of
   * this model reads it.
   */
  public boolean specialChargeEU;
  /**
   * Comes from the module check for the current business unit's plant and is used only to hide
   * columns.
   */
  public boolean hasSpecialChargeControl ;
  /**
   * Field initializers run before the constructor body, so the bundle is ready for the error
   * messages built in the catch blocks below.
   */
  ABSResourceBundle res = ABSResourceBundle.getBundle("SpecialCharge_Res");

  public SpecialChargeTableModel()
  {
      // Each flag gets its default before its lookup, so a failed call leaves a known value; here
      // the default is no turnover groups.
      useTurnoverGroup=false;
      try{
        useTurnoverGroup   = ProxyAppServer.getInstance().getBooleanSettingValue("USETURNOVERGROUP");
      }catch(Exception ex)
      {
          ex.printStackTrace();
          ExceptionHandler.handle(ex,res.getString("Error_getting")+"USETURNOVERGROUP"+res.getString("systemsetting_"));
      }

      // The default mode is EU. If the lookup throws, or returns null so that equals throws, the
      // exception is caught and the flag stays true.
      specialChargeEU = true;
      String sc = "EU";
      try{
       sc   = ProxyAppServer.getInstance().getStringSettingValue("SPECIALCHARGE");
        specialChargeEU = sc.equals("EU");
      }catch(Exception ex)
      {
          ExceptionHandler.handle(ex,res.getString("Error_getting")+"SPECIALCHARGE"+res.getString("systemsetting_"));
      }

      hasSpecialChargeControl = false;
      try {
        // The module check uses the plant code of the current business unit. Any exception,
        // including one from a missing business unit or plant, leaves control off.
        hasSpecialChargeControl = ProxyAppServer.getInstance().hasModule(ABSSettings.
            getCurrentBusinessUnit().getPlant().getCode(),
            "SPECIALCHARGECONTROL");
      }
      catch (Exception ex) 
      {
        ExceptionHandler.handle(ex);
      }
  }

  public Object getValueAt(int row, int col)
  {
      Object ret;
      // Rows hold SpecialCharge objects, and every column reads from the one fetched here.
      SpecialCharge specialcharge = (SpecialCharge)getObjectAt(row);
      switch (col)
      {
          case 0:
              return  specialcharge.getCode();
          case 1:
              return  specialcharge.getDescription(ABSSettings.getCurrentLanguage());
          case 2:
              // A charge is either fixed or percentage based, so columns 2 and 3 exclude each
              // other. A fixed charge shows its new amount in column 2 and a blank column 3; a
              // percentage charge shows the reverse.
              if ((specialcharge.isFixedAmount()))
              {
                  return specialcharge.getNewAmount();
              }
              else
              {
                  return null;
              }
          case 3:
              if ((specialcharge.isFixedAmount()))
              {
                  return null;
              }
              else
              {
                  return specialcharge.getNewPercentage();
              }
          case 4:
              // Frequency codes 1 to 10 map to localized labels. Any other code breaks out,
              // matches no case in the layout switches below, and yields null.
              switch (specialcharge.getFrequency()) {
              case 1:
                return res.getString("Weekly");
              case 2:
                return res.getString("Every_Delivery");
              case 3:
                return res.getString("Every_Invoice");
              case 4:
                return res.getString("Every_DirectInvoice");
              case 5:
                return res.getString("PerDeliveredPiece");
              case 6:
                return res.getString("EveryPrintedDeliveryNote");
              case 7:
                return res.getString("everyNormalVisit");
              case 8:
                return res.getString("everySpecialVisit");
              case 9:
                return res.getString("everyActiveWearerForEveryInvoice");
              case 10:
                return res.getString("perRegisteredWeight");
            }
              break;
          case 5:
              return specialcharge.isIncludeInInvoiceMinimum();
          case 6:
              return specialcharge.isAutoAddToNewCustomer();
          case 7:
              // Columns 7 and 8 repeat the fixed-or-percentage split for the old amount or old
              // percentage.
              if (specialcharge.isFixedAmount())
              {
                  return specialcharge.getOldAmount();
              }
              else
              {
                  return null;
              }
          case 8:
              if (specialcharge.isFixedAmount())
              {
                  return null;
              }
              else
              {
                  return specialcharge.getOldPercentage();
              }
          case 9:
              return specialcharge.isFixedAmount();
         case 10:
              return specialcharge.getStartDate();
         case 11:
              // A charge without a tax group shows an empty code and description instead of
              // failing.
              ret = (specialcharge.getTaxGroup() != null)? specialcharge.getTaxGroup().getCode() : "";
              return ret;
         case 12:
              ret = (specialcharge.getTaxGroup() != null)? specialcharge.getTaxGroup().getDescription() : "";
              return ret;
      }

      // From column 13 on, the two layouts differ. For example, the system user name is column 15
      // with turnover groups and column 13 without.
      if (useTurnoverGroup)
      {
          switch (col)
          {
              case 13:
                    ret = (specialcharge.getTurnoverGroup() == null)? "" : specialcharge.getTurnoverGroup().getCode();

                  return ret;
              case 14:

                    ret = (specialcharge.getTurnoverGroup() == null)? "" : specialcharge.getTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage());

                  return ret;
              case 15:

                  // Looks up the user name through the application server proxy each time this
                  // cell is read.
                  return ProxyAppServer.getInstance().getSysUserName(specialcharge.getSystemUserID());
              case 16:
                  return specialcharge.getTimestamp();
              case 17:
                    // Minimum and maximum amounts apply only to percentage charges that have the
                    // matching limit enabled; otherwise the cell is blank.
                    if (!specialcharge.isFixedAmount() && specialcharge.isHasMinim() )
                        return specialcharge.getMinimumAmount();
                    else
                        return null;
              case 18:
                    if (!specialcharge.isFixedAmount() && specialcharge.isHasMaxim())
                        return specialcharge.getMaximumAmount();
                    else
                        return null;
             case 19:
                    // A value of -999 is treated as an unset invoice-amount threshold and shown
                    // blank. Any other value, including 0, is displayed.
                    if (specialcharge.getMinInvoiceAmount() != -999)
                        return specialcharge.getMinInvoiceAmount();
                    else
                        return null;
             case 20:
                    if (specialcharge.getMaxInvoiceAmount() != -999)
                        return specialcharge.getMaxInvoiceAmount();
                    else
                        return null;

           }
      }
      else
      {
          // Without turnover groups the same fields sit two columns lower and end at column 18.
          // Requests for columns 19 and 20 fall through to null.
          switch (col)
          {
              case 13:
                  return ProxyAppServer.getInstance().getSysUserName(specialcharge.getSystemUserID());
              case 14:
                  return specialcharge.getTimestamp();
              case 15:
                    if (!specialcharge.isFixedAmount() && specialcharge.isHasMinim() )
                        return specialcharge.getMinimumAmount();
                    else
                        return null;
              case 16:
                    if (!specialcharge.isFixedAmount() && specialcharge.isHasMaxim())
                        return specialcharge.getMaximumAmount();
                    else
                        return null;
              case 17:
                        if (specialcharge.getMinInvoiceAmount() != -999)
                        return specialcharge.getMinInvoiceAmount();
                    else
                        return null;
              case 18:
                        if (specialcharge.getMaxInvoiceAmount() != -999)
                            return specialcharge.getMaxInvoiceAmount();
                        else
                            return null;
            }
      }
      return null;
  }


  public int getColumnCount()
  {
      // Always 21, the size of the turnover-group layout. Without turnover groups, columns 19 and
      // 20 hold no data and isColumnSuposeToShow hides them.
      return 21;
  }

  /**
   * Column indexes here follow the active layout; with special charge control the amount,
   * percentage, auto-add, old values, start date and the last four columns are hidden.
   */
  public boolean isColumnSuposeToShow(int col) {

      // The cut-off for the trailing columns is 17 with turnover groups and 15 without, which is
      // the minimum-amount column in both layouts. For example, with control on and no turnover
      // groups, column 13 (user) is shown and column 15 is hidden.
      if (hasSpecialChargeControl &&
          (col == 2 || col == 3 || col == 6 || col == 7 || col == 8 ||
           col == 10 || col >= (useTurnoverGroup ? 17 : 15))) {
        return false;
      }
      else if (col > 18)
          return useTurnoverGroup;
      else
          return true;
  }

  /**
   * Headers follow the same index layout as getValueAt, and an index outside it gives an empty
   * header. The two threshold columns share one label and differ only by a trailing > or <.
   */
  public String getColumnName(int col)
  {
      switch (col)
      {
          case 0:
              return res.getString("Code");
          case 1:
              return res.getString("Description");
          case 2:
              return res.getString("Amount");
          case 3:
              return res.getString("Percentage");
          case 4:
              return res.getString("Frequency");
          case 5:
              return res.getString("Include_In_Invoice");
          case 6:
              return res.getString("Auto_Add_To_New");
          case 7:
              return res.getString("Old_Amount");
          case 8:
              return res.getString("Old_Percentage");
          case 9:
              return res.getString("Fixed_Amount");
          case 10:
              return res.getString("Start_Date");
          case 11:
              return res.getString("Tax_Group_Code");
          case 12:
              return res.getString("Tax_Group_Description");
      }
      if (useTurnoverGroup)
      {
          switch (col)
          {
              case 13:
                  return res.getString("Turnover_Group_Code");
              case 14:
                  return res.getString("Turnover_Group1");
              case 15:
                  return res.getString("System_User");
              case 16:
                  return res.getString("Timestamp");
              case 17:
                    return res.getString("minimumAmount");
              case 18:
                    return res.getString("maximumAmount");
              case 19:
                    return res.getString("cbOnlyApplywhenInvoiceAmount")+">";
              case 20:
                    return res.getString("cbOnlyApplywhenInvoiceAmount")+"<";
          }
      }
      else
      {
          switch (col)
          {
              case 13:
                  return res.getString("System_User");
              case 14:
                  return res.getString("Timestamp");
              case 15:
                    return res.getString("minimumAmount");
              case 16:
                    return res.getString("maximumAmount");
              case 17:
                    return res.getString("cbOnlyApplywhenInvoiceAmount")+">";
              case 18:
                    return res.getString("cbOnlyApplywhenInvoiceAmount")+"<";
           }
      }
      return "";
  }

  /**
   * Types follow getValueAt for each layout. For example, column 14 is a String (turnover group
   * description) with turnover groups and a Timestamp without; unknown columns default to String.
   */
  public Class getColumnClass(int col)
  {
      switch (col)
      {
          case 0:
              return String.class;
          case 1:
              return String.class;
          case 2:
              return Double.class;
          case 3:
              return Double.class;
          case 4:
              return String.class;
          case 5:
              return Boolean.class;
          case 6:
              return Boolean.class;
          case 7:
              return Double.class;
          case 8:
              return Double.class;
          case 9:
              return Boolean.class;
          case 10:
              return java.sql.Date.class;
          case 11:
              return String.class;
          case 12:
              return String.class;
      }
      if (useTurnoverGroup)
      {
          switch (col)
          {
              case 13:
                  return String.class;
              case 14:
                  return String.class;
              case 15:
                  return String.class;
              case 16:
                  return java.sql.Timestamp.class;
              case 17:
                  return Double.class;
              case 18:
                  return Double.class;
              case 19:
                  return String.class;
              case 20:
                  return String.class;
          }

      }
      else
      {
          switch (col)
          {
              case 13:
                  return String.class;
              case 14:
                  return java.sql.Timestamp.class;
              case 15:
                  return Double.class;
              case 16:
                  return Double.class;
              case 17:
                  return String.class;
              case 18:
                  return String.class;
          }
      }
      return String.class;
  }

   /**
    * Only columns 0 to 12 and the turnover-group and min/max amount columns have a property name.
    * The user, timestamp and invoice threshold columns return null.
    */
   public String getColumnProperty(int col)
   {
      switch (col)
      {
          case 0:
            return "code";
          case 1:
            return "description";
          case 2:
            return "newAmount";
          case 3:
            return "newPercentage";
          case 4:
            return "frequency";
          case 5:
            return "includeInInvoiceMinimum";
          case 6:
            return "autoAddToNewCustomer";
          case 7:
            return "oldAmount";
          case 8:
            return "oldPercentage";
          case 9:
            return "fixedAmount";
          case 10:
            return "startDate";
          case 11:
            return "taxGroupCode";
          case 12:
            return "taxGroupDesc";
      }

      // The min/max amount columns are 17 and 18 here and 15 and 16 in the other layout, matching
      // getValueAt.
      if (useTurnoverGroup)
      {
          switch (col)
          {
              case 13:
                  return "turnoverGroupCode";
              case 14:
                  return "turnoverGroup";
              case 17:
                  return "minAmount";
              case 18:
                  return "maxAmount";
          }

      }
      else
      {
          switch (col)
          {
              case 15:
                  return "minAmount";
              case 16:
                  return "maxAmount";
           }
      }

      return null;

   }

}
