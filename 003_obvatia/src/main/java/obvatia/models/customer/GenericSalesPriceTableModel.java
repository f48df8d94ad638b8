/*
 * Adds two sales-price columns to the generic price table: a volume column 9 and a size-group
 * column 10. The constructor stores the price field and asks the server once whether the current
 * plant has the TRADE module. isColumnSuposeToShow uses that flag, plus a server query on the
 * field's parent product list, to decide whether the volume column appears. Volume edits by
 * ratification users move the start date to the max date and stamp a ratification start date the
 * first time.
 */
package obvatia.models.customer;

import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.forms.customer.JGenericPriceField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;

public class GenericSalesPriceTableModel extends GenericPriceTableModel
{    
    /**
     * Stays false when the module check fails, since that exception is only logged.
     */
    private boolean hasTrade;
    private JGenericPriceField field;
    
    public GenericSalesPriceTableModel(JGenericPriceField field, int priceType)
    {
        super(priceType);
        this.field = field;
        initialize();
    }
    
    private void initialize()
    {
        try
        {
            hasTrade = ProxyAppServer.getInstance().hasModule(
                ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRADE");
        } 
        catch(Exception ex)
        {
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
    }

    public String getColumnName(int col)
    {
        if(col == 9)
            return res.getString("Volume");
        if(col == 10)
            return res.getString("colSizeGroup");
        
        return super.getColumnName(col);
    }
        
    public Class<?> getColumnClass(int col)
    {       
        if(col == 9)
            return Integer.class;
        if (col == 10)
            return String.class;
        
        return super.getColumnClass(col);
    }
    
    public Object getValueAt(int row, int col)
    {
        GenericPrice genericprice = (GenericPrice) getObjectAt(row);
        
        if(col == 9)
        {            
            return genericprice.getVolume();
        }
        if (col == 10)
        {
            return getValueForSizeBillingGroup(genericprice);
        }        
        return super.getValueAt(row, col);        
    }
    
    public void setValueAt(Object value, int row, int col)
    {
        GenericPrice gp = (GenericPrice)getObjectAt(row);
        // A null row or null value is dropped for every column; the superclass is not called
        // either.
        if(gp == null || value == null) return;
        
        if(col == 9)
        {      
            // The value must be an Integer. Only a real change in volume triggers the ratification
            // dates.
            if(isRatificationUser() && gp.getVolume() != ((Integer)value).intValue())
            {
                gp.setStartDate(ABSUtil.getABSMaxDate());
                if(gp.getRatificationStartDate() == null)
                    gp.setRatificationStartDate(new Date(System.currentTimeMillis()));
            }
            gp.setVolume(((Integer)value).intValue());            
            
        }        
                
        // Reached for column 9 too, after the volume has been written.
        super.setValueAt(value, row, col);        
    }        
    
    public boolean isCellEditable(int row, int col)
    {
        GenericPrice gp = (GenericPrice) getObjectAt(row);
        // Authorization 1 or 3 may edit columns 1, 6 and 9 while the start date is today or later.
        // Authorization 2 edits nothing. Other values use the normal rule below.
        if (isRatificationUser())
        {
            Date today = new java.sql.Date(System.currentTimeMillis());

            switch (currentUser.getRatificationAuthorization())
            {
                case 1:
                case 3:
                    // only a few columns, and only for prices not started yet
                    if (col == 1 || col == 6
                            || col == 9)
                        return (ABSUtil.compareSQLDates(gp.getStartDate(), today) >= 0);
                    else
                        return false;

                case 2:
                    return false;
            }
        }        
        
        return (col == 0 || col == 1 || col == 9);
    }
    
    public boolean isColumnSuposeToShow(int columnIndex)
    {
        if (columnIndex == 6 || columnIndex == 7
                || columnIndex == 8)
            return hasPriceRatification;
        else if (columnIndex == 9 && hasTrade)
        {
            // The server is asked on every call. Any failure, including a parent object that is
            // not a ProductListPerCustomer, is handled and hides the column.
            boolean usesVolume = false;   
            try
            {
                ProductListPerCustomer plpc = (ProductListPerCustomer)field.getParentPO();
                usesVolume = ProxyAppServer.getInstance().getContractMgr().
                    hasGeneralPriceListWithVolumePricing(
                        plpc.getCustomerID(),
                        plpc.getProduct().getID(),
                        plpc.getSizeDefinition().getID());
            }
            catch(Exception ex)
            {
                ExceptionHandler.handle(ex);
            }
            return usesVolume;
        }
        else if (columnIndex == 10)
        {
            // Column 10 appears only with special-size charging.
            return hasChargeSpecialSize;
        }
        else
            return true;
    }
    
    public int getColumnCount()
    {
        return 11;
    }
}
