/*
 * Single-column model behind the NLS combo box. Column 0 returns the row object itself and is
 * typed as String. Its header is the language label when description is exactly "LANGUAGE", and
 * the territory label for any other description. Every other column index yields null for its
 * value, name and class.
 */
package obvatia.forms.applicationaccess;

import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

class NlsValidValueComboModel extends ABSPOTableModel
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("DataWarehouseSettings_Res");
	private String description;

	public NlsValidValueComboModel(String description)
	{
		this.description = description;
	}

	@Override
	public int getColumnCount()
	{
		return 1;
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		switch (col)
		{
			case 0:
				return getObjectAt(row);
			default:
				return null;
		}
	}

	@Override
	public String getColumnName(int col)
	{
		switch (col)
		{
			case 0:
				if (description.equals("LANGUAGE"))
				{
					return res.getString("lblLanguage");
				}
				else
				{
					return res.getString("lblTeritory");
				}
			default:
				return null;
		}
	}

	@Override
	public Class getColumnClass(int col)
	{
		switch (col)
		{
			case 0:
				return String.class;
			default:
				return null;
		}
	}
}
