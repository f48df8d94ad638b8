/*
 * Two-column combo model that shows each season's code and the description of its season type in
 * the current language.
 */
package obvatia.models.customer;

import obvatia.bl.customer.Season;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class SeasonComboModel extends ABSPOTableModel {

	ABSResourceBundle res;
	public int getColumnCount()
	{
		return 2;
	}

	public String getColumnName(int col)
	{
		// The header bundle is loaded on the first header request and reused afterwards.
		if(res==null) {
			res = ABSResourceBundle.getBundle("Season_Res");
		}

		switch( col )
		{
			case 0:
				return res.getString("lblCode_Text");
			case 1:
				return res.getString("lblDescription");
		}
		return null;
	}

	public Object getValueAt(int row, int col)
	{
		// A row equal to the inherited nullValue entry returns null in every column.
		if( getObjectAt(row).equals(nullValue)) return null;

		switch (col)
		{
			case 0:
				try {
					return  ((Season)getObjectAt(row)).getCode();
				}catch (NullPointerException npe) {
					return null;
				}

			case 1:
				return ((Season)getObjectAt(row)).getSeasonType().getDescription( ABSSettings.getCurrentLanguage());
		}
		return null;
	}
}
