/*
 * A one-column combo model holding month or period values. A comboType of 1 gives the localized
 * "month" heading and any other value gives the fixed "period" heading. Each row object is
 * returned unchanged unless it equals the inherited nullValue, which shows as empty.
 */
package obvatia.models.customer;

import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class MonthsComboModel extends ABSPOTableModel{
	ABSResourceBundle res = ABSResourceBundle.getBundle("TargetUsagePerBudgetUnit_Res");
	/**
	 * The initial 1 is always replaced by the constructor argument.
	 */
	private int comboType = 1; // 1 = months, otherwise periods
    public MonthsComboModel(int comboType){
    	this.comboType = comboType;
    }
    public String getColumnName(int col){
        switch (col){
        	case 0: if (comboType == 1)
        				return res.getString("month");
        			else 
        				return "period";
        	        	
        default:
            return null;
        }
    }
    
	public Object getValueAt(int row, int col)
	{
		// A row equal to the nullValue placeholder shows as an empty entry.
		if(getObjectAt(row).equals(nullValue))
		{
			return null;
		}
		switch (col)
		
		{
			case 0:
			return getObjectAt(row);

			default:
			return null;

		}
	}
	public int getColumnCount()
	{
		return 1;

	}
	public Class getColumnClass(int col)
	{
		switch (col)
		{
			
			// The entries are declared as Long values.
			case 0:return Long.class;

			default:return String.class;

		}

	}
	public int getComboType() {
		return comboType;
	}
	/**
	 * Takes effect the next time getColumnName is called, which changes the heading text.
	 */
	public void setComboType(int comboType) {
		this.comboType = comboType;
	}	

}
