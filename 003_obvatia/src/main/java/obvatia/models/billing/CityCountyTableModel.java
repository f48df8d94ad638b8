/*
 * Shows the city or county entries of a parent record in 14 columns: name, authority code, three
 * groups of tax rates, system user, timestamp and turnover group. Each tax group has a new rate, a
 * start date and an old rate. getColumnCount, getColumnName, getValueAtColumn and getColumnClass
 * share the same column numbering, so they must change together. The USETURNOVERGROUP setting,
 * read once in the constructor, decides whether column 13 is shown.
 */
package obvatia.models.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.billing.CityCounty;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;

public class CityCountyTableModel extends ABSPOChildTableModel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("States_Res");
    boolean useTurnoverGroup;
    public CityCountyTableModel()
    {
        super();
        try
        {
            // If the setting cannot be read, the error goes to ExceptionHandler and the turnover
            // group column stays hidden.
            useTurnoverGroup = ProxyAppServer.getInstance().getBooleanSettingValue("USETURNOVERGROUP");
        }
        catch(Exception ex)
        {
            ExceptionHandler.handle(ex);
            useTurnoverGroup = false;
        }
    }

    public int getColumnCount()
    {
        return 14;
    }

    public boolean isColumnSuposeToShow(final int col)
    {
        if(col == 13)
            return useTurnoverGroup;
        return true;
    }

    public String getColumnName(int col)
    {

        if (res == null)
        {
            // Loads the bundle again if the field has been set to null, before any header is read.
            res = ABSResourceBundle.getBundle("States_Res");
        }

        switch (col)
        {
            case 0: return res.getString("lblName");
            case 1: return res.getString("lblAuthority_Code");
            case 2: return res.getString("lblSales_Taxe_Rate");
            case 3: return res.getString("lblStartDateSalesTaxRate");
            case 4: return res.getString("lblOld_Sales_Taxe_Rate");
            case 5: return res.getString("lblRent_Taxe_Rate");
            case 6: return res.getString("lblStartDateRentTaxRate");
            case 7: return res.getString("lblOld_Rent_Taxe_Rate");
            case 8: return res.getString("lblMisc_Taxe_Rate");
            case 9: return res.getString("lblStartDateMiscTaxRate");
            case 10: return res.getString("lblOld_Misc_Taxe_Rate");
            case 11: return res.getString("lblSystem_user");
            case 12: return res.getString("lblTimestamp");
            case 13: return res.getString("lblTurnoverGroup");
        }
        // A column outside 0 to 13 has no header and gets null.
        return null;
    }

    protected Object getValueAtColumn(IPOChild el, int col)
    {
        CityCounty city = (CityCounty)el;

        // tax rate kinds: 1 = sales, 2 = rent, 3 = misc
        try
        {
            switch (col)
            {
                case 0: return city.getName();
                case 1: return city.getTaxAuthorityCode ();
                // Each kind has three columns in order: new rate, start date, old rate. For
                // example, column 6 is kind 2 (rent) with its start date.
                case 2: return city.getTaxRate(1).getNewTaxRate ();
                case 3: return city.getTaxRate(1).getStartDateTaxRate ();
                case 4: return city.getTaxRate(1).getOldTaxRate ();
                case 5: return city.getTaxRate(2).getNewTaxRate ();
                case 6: return city.getTaxRate(2).getStartDateTaxRate ();
                case 7: return city.getTaxRate(2).getOldTaxRate ();
                case 8: return city.getTaxRate(3).getNewTaxRate ();
                case 9: return city.getTaxRate(3).getStartDateTaxRate ();
                case 10: return city.getTaxRate(3).getOldTaxRate ();
                case 11:return ProxyAppServer.getInstance().getSysUserName(city.getSystemUserID());
                case 12:return city.getTimestamp();
                // A missing turnover group or description gives an empty cell instead of reaching
                // the outer catch.
                case 13: try{
                    return city.getTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()).getDescription();}
                        catch(NullPointerException npe)
                        {return null;}
            }
        }
        catch(NullPointerException npe)
        {
            // Any null along a chain, such as a missing tax rate kind, makes the cell empty
            // instead of failing the table.
            return null;
        }

        return null;
    }
    public Class getColumnClass(int col)
    {
        switch (col)
        {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                // Rate columns are Double and start date columns are Date, matching what
                // getValueAtColumn returns for each tax kind.
                return Double.class;
            case 3:
                return Date.class;
            case 4:
                return Double.class;
            case 5:
                return Double.class;
            case 6:
                return Date.class;
            case 7:
                return Double.class;
            case 8:
                return Double.class;
            case 9:
                return Date.class;
            case 10:
                return Double.class;
            case 11:
                return String.class;
            case 12:
                return Timestamp.class;
            case 13:
                return String.class;
        }
        return null;
    }
}
