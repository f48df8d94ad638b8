/*
 * Extends the generic price table with rent columns 9 to 13: changes per week or frequency,
 * invoice frequency, coefficient, calculated price and size billing group. Other columns, and
 * column 9 in the cases it does not handle, go to the superclass. getValueAt uses the customer's
 * contract coefficient when a customer rent price has a zero coefficient, and multiplies that
 * coefficient by the price for column 12. setValueAt writes edits back into the price object; for
 * ratification users, a real change moves the start date to the max date and stamps a ratification
 * start date. The SETPRICEPERCHANGE setting, read once in the constructor, and rentType, set
 * through setRentType, decide whether column 9 can hold a star.
 */
package obvatia.models.customer;

import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.forms.customer.RentPriceComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;

public class GenericRentPriceTableModel extends GenericPriceTableModel
{
    /**
     * Defaults to 1; the value 2 makes column 9 read "Changes_per_wk" and, when setPricePerChange
     * is on, makes its class NumberOrStar.
     */
    private int rentType = 1;
    
    /**
     * Stays false when the setting cannot be read, because the constructor only hands the
     * exception to ExceptionHandler.
     */
    private boolean setPricePerChange;
    
    /**
     * Text shown in, and accepted from, column 9 for a stored changes-per-week value of -1.
     */
    private static final String SIZE_STAR = "*";
    private static final String EMPTY_STRING = "";
    
    public GenericRentPriceTableModel(int priceType)
    {
        super(2);
        try
        {
            setPricePerChange = ProxyAppServer.getInstance().getBooleanSettingValue("SETPRICEPERCHANGE");
        } catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }
    }
    
    public Object getValueAt(int row, int col)
    {
        GenericRentPrice genericRentPrice = (GenericRentPrice) getObjectAt(row);
        Double coeff = genericRentPrice.getCoefficient();
        // A zero coefficient on a customer rent price falls back to the customer's contract
        // coefficient. For example, a coefficient of 0 with a contract coefficient of 1.1 shows
        // 1.1 in column 11 and 1.1 × price in column 12. Other price kinds keep their 0.
        if ((coeff.doubleValue() == 0.) && genericRentPrice instanceof CustomerRentPrice)
        {
            CustomerRentPrice crp = (CustomerRentPrice) genericRentPrice;
            coeff = crp.getProductListPerCustomer().getCustomer().getContractCoefficient();
        }
        // Rent type 4, or the setting being off, gives the raw int, and rent type 2 gives star or
        // digit text. Any other rent type with the setting on returns nothing here and ends at
        // super.getValueAt for column 9.
        if (col == 9)
            if (genericRentPrice.getTypeOfRent() == 4
                    || !setPricePerChange)
                return genericRentPrice.getChangesPerWeek();
            else if (genericRentPrice.getTypeOfRent() == 2)
            {
                // -1 is stored for the star, so it is shown as SIZE_STAR instead of "-1".
                if (genericRentPrice.getChangesPerWeek() == -1)
                    return SIZE_STAR;
                else
                    return Integer.toString(genericRentPrice.getChangesPerWeek());
            }
            
        if (col == 10)
            return genericRentPrice.getInvoiceFrequencyNumber();
            
        if (col == 11)
            return coeff.doubleValue();
            
        // The product of coefficient and price, for example 1.25 × 8.0 = 10.0, is passed through
        // ABSUtil.getDouble with '.' and 3.
        if (col == 12)
            return ABSUtil.getDouble(coeff.doubleValue() * genericRentPrice.getPrice(), '.', 3);
            
        // Without a size billing group, column 13 falls through to the superclass.
        if (col == 13 && genericRentPrice.getSizeBillingGroup() != null)
            return genericRentPrice.getSizeBillingGroup().getDescription();
        return super.getValueAt(row, col);
    }
    
    public void setValueAt(Object value, int row, int col)
    {
        GenericRentPrice genericprice = (GenericRentPrice) getObjectAt(row);
        boolean valueChanged = false;
        // Null and empty text store 0, the star stores -1, and an Integer or other text stores its
        // number. Text that is not a number makes Integer.parseInt throw NumberFormatException.
        if (col == 9)
        {
            if (value == null)
            {
                valueChanged = setChangesPerWeekData(genericprice, valueChanged, 0);
            }
            else if (value instanceof Integer)
            {
                valueChanged = setChangesPerWeekData(genericprice, valueChanged,
                        ((Integer) value).intValue());
            }
            else if (SIZE_STAR.equals((String) value))
            {
                valueChanged = setChangesPerWeekData(genericprice, valueChanged, -1);
            }
            else if (!EMPTY_STRING.equals((String) value))
            {
                valueChanged = setChangesPerWeekData(genericprice, valueChanged, Integer
                        .parseInt((String) value));
            }
            else
            {
                valueChanged = setChangesPerWeekData(genericprice, valueChanged, 0);
            }
            
            // Ratification data is set only when the changes-per-week value really differed from
            // the stored one.
            if (isRatificationUser() && valueChanged)
                setRatificationData(genericprice);
        }
        if (col == 10)
        {
            // A combo selection is turned into its Integer code, so the checks below and
            // super.setValueAt both see an Integer.
            if (value instanceof RentPriceComboBox.RentPriceSelection)
            {
                value = new Integer(((RentPriceComboBox.RentPriceSelection) value).getCode());
            }
            // Null or 0 leaves the stored invoice frequency untouched.
            if (value != null && ((Integer) value).intValue() != 0)
            {
                if (isRatificationUser()
                        && genericprice.getInvoiceFrequencyNumber() != ((Integer) value).intValue())
                    setRatificationData(genericprice);
                genericprice.setInvoiceFrequencyNumber(((Integer) value).intValue());
            }
        }
        if (col == 11)
        {
            if (value != null)
                genericprice.setCoefficient(((Double) value).doubleValue());
        }
        // Flagged for every column, even when nothing changed, before the superclass handles the
        // columns it owns.
        isAnythingEdited = true;
        super.setValueAt(value, row, col);
    }
    
    /**
     * Always writes the new value. Returns true when it differs from the stored one, otherwise the
     * flag passed in; for example, stored 3 and new 3 returns the incoming flag.
     */
    private boolean setChangesPerWeekData(GenericRentPrice genericprice, boolean valueChanged,
            int changesPerWeekValue)
    {
        if (genericprice.getChangesPerWeek() != changesPerWeekValue)
        {
            valueChanged = true;
        }
        genericprice.setChangesPerWeek(changesPerWeekValue);
        return valueChanged;
    }
    
    /**
     * Moves the start date to ABSUtil.getABSMaxDate. Only the first edit stamps today as the
     * ratification start, so an earlier stamp survives later edits.
     */
    private void setRatificationData(GenericRentPrice genericprice)
    {
        genericprice.setStartDate(ABSUtil.getABSMaxDate());
        if (genericprice.getRatificationStartDate() == null)
            genericprice.setRatificationStartDate(new Date(System.currentTimeMillis()));
    }
    
    public boolean isCellEditable(int row, int col)
    {
        GenericPrice gp = (GenericPrice) getObjectAt(row);
        // Authorization 1 or 3 may edit columns 1, 6, 9 and 10, and only while the start date is
        // today or later. Authorization 2 edits nothing. Any other nonzero value falls through to
        // the normal rule.
        if (hasPriceRatification && currentUser != null && currentUser.getRatificationAuthorization() != 0)
        {
            Date today = new java.sql.Date(System.currentTimeMillis());
            
            switch (currentUser.getRatificationAuthorization())
            {
                case 1:
                case 3:
                    // only a few columns, and only for prices not started yet
                    if (col == 1 || col == 6
                            || col == 9 || col == 10)
                        return (ABSUtil.compareSQLDates(gp.getStartDate(), today) >= 0);
                    else
                        return false;
                        
                case 2:
                    return false;
            }
        }
        return (col == 0 || col == 1 || col == 9
                || col == 10 || col == 11);
    }
    
    /**
     * Columns 9 to 13 are defined here; lower indexes come from the superclass.
     */
    public int getColumnCount()
    {
        return 14;
    }
    
    public void setRentType(int rentType)
    {
        this.rentType = rentType;
        // A structure change makes the table read the column 9 heading and class again.
        fireTableStructureChanged();        
    }
    
    public String getColumnName(int col)
    {
        switch (col)
        {
            case 9:
                return isRentChangesPerWeekOrFrequency();
            case 10:
                return res.getString("Invoice_Frequency");
            case 11:
                return res.getString("colCoefficient");
            case 12:
                return res.getString("colCalculatedPrice");
            case 13:
                return res.getString("colSizeGroup");
            default:
                return super.getColumnName(col);
        }
    }
    
    private String isRentChangesPerWeekOrFrequency()
    {
        return (rentType == 2) ? res.getString("Changes_per_wk") : res
                .getString("Frequency");
    }
    
    public Class<?> getColumnClass(int col)
    {
        switch (col)
        {
            case 9:
                // Matches getValueAt, which can return star text only when the setting is on. This
                // check uses the model's rentType, while getValueAt checks each row's own rent
                // type.
                return rentType == 2 && setPricePerChange ? NumberOrStar.class
                        : Integer.class;
            case 10:
                return RBPriceFrequencyNumber.class;
            case 11:
                return Double.class;
            case 12:
                return Double.class;
            case 13:
                return String.class;
            default:
                return super.getColumnClass(col);
        }
    }
    
    public boolean isColumnSuposeToShow(int columnIndex)
    {
        // Columns 6 to 8 appear only with price ratification, and column 13 only with special-size
        // charging.
        if (columnIndex == 6 || columnIndex == 7
                || columnIndex == 8)
            return hasPriceRatification;
        else if (columnIndex == 13)
            return hasChargeSpecialSize;
        else
            return true;
    }
    
    /**
     * Radio-button model for column 10 with option codes 10, 40 and 110. Its texts come from the
     * InvoiceFrequency_Res bundle.
     */
    static public class RBPriceFrequencyNumber extends ABSRBBtnGroupModel
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceFrequency_Res");

        public RBPriceFrequencyNumber()
        {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 10;
            optionText[0] = res.getString("Weekly");
            optionValues[1] = 40;
            optionText[1] = res.getString("4Weekly");
            optionValues[2] = 110;
            optionText[2] = res.getString("Monthly");
        }
    }
    
    public static ABSRBBtnGroupModel createRBPriceFrequencyNumber()
    {
        return new RBPriceFrequencyNumber();
    }
    
    public int getRentType()
    {
        return rentType;
    }
    
    /**
     * Empty marker type, returned by getColumnClass for column 9.
     */
    public class NumberOrStar
    {   
    }
}
