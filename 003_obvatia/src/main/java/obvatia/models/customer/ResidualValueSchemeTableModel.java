/*
 * Lists residual value schemes in a read-only table of nine columns, with the description in the
 * current language and the user name looked up on the server. Each column index maps to one
 * getter, one header from the resource bundle and one class. Two nested radio-button group models
 * give options 1 to 3 a text each. getColumnClass returns them for columns 2 and 8, which hold the
 * calculation basis and the replacement price type.
 */
package obvatia.models.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class ResidualValueSchemeTableModel extends ABSPOTableModel
{
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ResidualValueScheme_Res");
	
	public Object getValueAt(int row, int col)
	{
		ResidualValueScheme residualValueScheme = (ResidualValueScheme)getObjectAt(row);
		
		switch(col)
		{
			case 0:
				return residualValueScheme.getCode();
			case 1:
				DescriptionObject dObj = residualValueScheme.getDescription(ABSSettings.getCurrentLanguage());
				// Gives "" when the scheme has no description in the current language.
				return dObj == null ? "" : dObj.getDescription();
			case 2:
				return residualValueScheme.getCalculationBasis();
			case 3:
				return residualValueScheme.getCalculationWeeks();
			case 4:
				return residualValueScheme.getInternalValueMaxWeeks();
			case 5: 
				return residualValueScheme.getInternalValueMaxWashes();
			case 6:
				// Asks the application server for the user name each time this cell is read.
				return ProxyAppServer.getInstance().getSysUserName(residualValueScheme.getSystemUserID());
			case 7:
				return residualValueScheme.getTimestamp();
			case 8:
				return residualValueScheme.getReplacementPriceType();
		}
		
		return null;		
	}

	public void setValueAt(Object value, int row, int col)
	{
	}

	public boolean isCellEditable(int row, int col)
	{
		// Along with the empty setValueAt, this keeps every cell read-only.
		return false;
	}

	public int getColumnCount()
	{
		// Must match the cases 0 to 8 handled by the column methods.
		return 9;
	}
	
	public String getColumnName(int col)
	{
		switch (col)
		{
			case 0:
				return res.getString("Code");
			case 1:
				return res.getString("Description");
			case 2:
				return res.getString("Basis");
			case 3:
				return res.getString("Calculation_Weeks");
			case 4:
				return res.getString("lblMaximumWeeks_Text");
			case 5: 
				return res.getString("lblMaximumWashes_Text");
			case 6:
				return res.getString("System_User");
			case 7:
				return res.getString("Timestamp");
			case 8:
				return res.getString("colReplacementPriceType");
		}
		
		return "";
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
				// This column's class is the radio-button model, not Integer, even though the cell
				// holds the calculation basis value.
				return CalculationBasisRBBtnGroupModel.class;
			case 3:
				return Integer.class;
			case 4:
				return Integer.class;
			case 5: 
				return Integer.class;
			case 6:
				return String.class;
			case 7:
				return Timestamp.class;
			case 8:
				return ReplacementPriceTypeRBBtnGroupModel.class;
		}
		return String.class;
	}

	public String getColumnProperty(int col)
	{
		// No column has a property name.
		return null;
	}
	
	public static final class CalculationBasisRBBtnGroupModel extends ABSRBBtnGroupModel
	{
		private ABSResourceBundle res = ABSResourceBundle.getBundle("ResidualValueScheme_Res");
		
		public CalculationBasisRBBtnGroupModel()
		{
			// optionValues and optionText are parallel arrays: entry i pairs the value i + 1 with
			// its text, so both must keep the same length.
			optionValues = new int[3];
			optionText = new String[3];
			
			optionValues[0] = 1;
			optionText[0] = res.getString("rbWeeks_in_Circ");
			
			optionValues[1] = 2;
			optionText[1] = res.getString("Number_of_Washes");
			
			optionValues[2] = 3;
			optionText[2] = res.getString("rbActualWeeksInUse");
		}
	}
	
	public static final class ReplacementPriceTypeRBBtnGroupModel extends ABSRBBtnGroupModel
	{
		private ABSResourceBundle res = ABSResourceBundle.getBundle("ResidualValueScheme_Res");
		
		public ReplacementPriceTypeRBBtnGroupModel()
		{
			// Same layout as the calculation basis model: the values 1, 2 and 3, each with its own
			// text.
			optionValues = new int[3];
			optionText = new String[3];
			
			optionValues[0] = 1;
			optionText[0] = res.getString("rbReplacementPriceType1");
			
			optionValues[1] = 2;
			optionText[1] = res.getString("rbReplacementPriceType2");
			
			optionValues[2] = 3;
			optionText[2] = res.getString("rbReplacementPriceType3");
		}
	}
}
