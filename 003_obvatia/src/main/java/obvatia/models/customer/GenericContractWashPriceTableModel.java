/*
 * Turns the inherited price table's column index 9 into a checkbox that switches a wash price
 * between price type 2 and price type 1, in place of the size billing group description. All other
 * columns, and the update flag, are handled by GenericPriceTableModel. setCOGOnly stores its two
 * flags and makes the table rebuild its columns, and cogEditable decides whether index 9 can be
 * edited.
 */
package obvatia.models.customer;

import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;

/**
 * The implicit constructor runs the parent's no-argument constructor, so the parent's private type
 * stays 0.
 */
public class GenericContractWashPriceTableModel extends GenericPriceTableModel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("Prices_Res");
	private boolean cogOnly = false;
	private boolean cogEditable = false;

	public Object getValueAt(int row, int col)
	{
		GenericWashPrice genericprice = (GenericWashPrice)getObjectAt(row);
		// column 9 is checked when the price type is 2 (contract), otherwise it is 1 (revenue)
		if (col == 9)
		    return (genericprice.getPriceType() == 2) ? true : false;
		else
			return super.getValueAt(row, col);
	}

	public void setDataArray(ArrayList dataArray) {
		super.setDataArray(dataArray);
	}

	public void setValueAt(Object value, int row, int col) {
		GenericWashPrice genericprice = (GenericWashPrice)getObjectAt(row);
		if (col == 9)
		{
			// When a ratification user toggles the checkbox, the start date moves to the ABS max
			// date and today becomes the ratification start if none is set, as with a price change
			// in the parent.
			if (isRatificationUser())
			{
				genericprice.setStartDate(ABSUtil.getABSMaxDate());
				if (genericprice.getRatificationStartDate() == null)
				    genericprice.setRatificationStartDate(new java.sql.Date(
						System.currentTimeMillis()));
			}

			if (value == null)
				genericprice.setPriceType(1);
			else
			genericprice.setPriceType(((Boolean)value).booleanValue() ? 
									  2 : 
									  1);
			
			isAnythingEdited = true;
		}
		// The parent has no case for index 9, but it still marks the row 'U' unless it is 'I', and
		// it sets isAnythingEdited.
		super.setValueAt(value, row, col);
	}

	public boolean isCellEditable(int row, int col)
	{
		GenericPrice gp = (GenericPrice)getObjectAt(row);
		if (isRatificationUser())
		{
			java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
			switch (currentUser.getRatificationAuthorization())
			{
				case 1:
				case 3:
					// Index 9 is added to the ratification-user columns only when cogEditable is
					// set, and it is subject to the same start-date check as price and
					// ratification date.
					if (col == 1 || col == 6 || (col == 9 && cogEditable))
						return ABSUtil.compareSQLDates(gp.getStartDate(), today) >= 0;
					return false;
				case 2:
					return false;
				default:
					break;
			}
		}
		return (col == 0 || col == 1 || (col == 9 && cogEditable));
	}

	public int getColumnCount() {
		return 10;
	}
	
	public void setCOGOnly(boolean cogOnly, boolean cogEditable)
	{
	    this.cogOnly = cogOnly;
	    this.cogEditable = cogEditable;
	    fireTableStructureChanged();
	}
	
	public String getColumnName(int col)
	{
	    if (col == 9)
	        return res.getString("colCOGOnly");
	    else
	        return super.getColumnName(col);
	}
	
	public Class getColumnClass(int col)
	{
	    if (col == 9)
	        return Boolean.class;	        
	    else
	        return super.getColumnClass(col);
	}
	
}
