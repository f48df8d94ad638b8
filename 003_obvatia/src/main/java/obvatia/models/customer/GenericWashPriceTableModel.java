/*
 * Adds a COG-only check box as column 9 to the generic price table, stored in the price as price
 * type 2 when checked and 1 when not. Column 9 can be edited only after setCOGOnly(true), which
 * also refires the table structure. Ratification users who edit the box move the start date to the
 * max date and stamp a ratification start date the first time.
 */
package obvatia.models.customer;

import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Date;

public class GenericWashPriceTableModel extends GenericPriceTableModel
{
    /**
     * Bundle the column 9 heading is read from.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Prices_Res");
    /**
     * False until setCOGOnly is called, so column 9 starts read-only.
     */
    private boolean cogEditable;
    
    public GenericWashPriceTableModel()
    {
    }
    
    public Object getValueAt(int row, int col)
    {
        GenericWashPrice genericprice = (GenericWashPrice) getObjectAt(row);
        // Only price type 2 shows as checked; any other type shows unchecked.
        if (col == 9)
            return genericprice.getPriceType() == 2;
        else return super.getValueAt(row, col);
    }
    
    public void setValueAt(Object value, int row, int col)
    {
        GenericWashPrice genericprice = (GenericWashPrice)getObjectAt(row);
        if (col == 9)
        {
            // Unlike the rent and sales models, the dates are set on any column 9 edit, even if
            // the box keeps its old state.
            if(isRatificationUser())
            {
                genericprice.setStartDate(ABSUtil.getABSMaxDate());
                if(genericprice.getRatificationStartDate() == null)
                    genericprice.setRatificationStartDate(new Date(System.currentTimeMillis()));
            }    
            // price type 2 marks a COG-only price, 1 a regular one
            if (value == null)
                genericprice.setPriceType(1);
            else
                genericprice
                        .setPriceType(((Boolean) value).booleanValue() ? 2
                                : 1);
            isAnythingEdited = true;
        }
        super.setValueAt(value, row, col);
    }
    
    public boolean isCellEditable(int row, int col)
    {
        GenericPrice gp = (GenericPrice)getObjectAt(row);
        if(isRatificationUser())
        {
            Date today = new java.sql.Date(System.currentTimeMillis());
                        
            switch(currentUser.getRatificationAuthorization())
            {
                case 1:
                case 3:
                    // only a few columns, and only for prices not started yet
                    if(col == 1 || col == 6 || col == 9 && cogEditable)
                        return (ABSUtil.compareSQLDates(gp.getStartDate(), today) >= 0);
                    else
                        return false;
                         
                case 2:
                    return false;
            }
        }
        
        return (col == 0 || col == 1 || col == 9 && cogEditable);        
    }
    
    public int getColumnCount()
    {
        return 10;
    }
        
    public void setCOGOnly(boolean cogEditable)
    {
        this.cogEditable = cogEditable;
        // A structure change makes the table re-query editability and headings.
        fireTableStructureChanged();
    }

    public String getColumnName(int col)
    {
        if (col == 9)
            return res.getString("colCOGOnly");
        else
            return super.getColumnName(col);
    }
    
    public Class<?> getColumnClass(int col)
    {
        if (col == 9)
        {
            return Boolean.class;
        }
        else
            return super.getColumnClass(col);
    }
    
    
}
