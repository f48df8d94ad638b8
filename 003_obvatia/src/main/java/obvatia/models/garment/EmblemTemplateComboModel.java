/*
 * Gives a two-column view, code and description, of emblem templates for a combo list. A row equal
 * to the inherited nullValue placeholder gives null in both cells, and the code is wrapped in
 * StringAsNumber.
 */
package obvatia.models.garment;

import obvatia.bl.garment.EmblemTemplate;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.StringAsNumber;

public class EmblemTemplateComboModel extends ABSPOTableModel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("EmblemTemplate_Res");
	
	public int getColumnCount() {
		return 2;
	}
	
	public String getColumnName(int col) {
		// The bundle is looked up again if the field is found null.
		if (res == null) {
			res = ABSResourceBundle.getBundle("EmblemTemplate_Res");
		}
		switch (col) {
		case 0 : return res.getString("lblCode");
		case 1 : return res.getString("lblDescription");
		}
		return null;
	}

	public Object getValueAt(int row, int col) {
		// The placeholder check comes before the cast, so the placeholder row never reaches the
		// EmblemTemplate cast.
		if (getObjectAt(row).equals(nullValue))
			return null;
		
		switch (col) {
		// The code is returned wrapped in a StringAsNumber rather than as a plain String.
		case 0 : return new StringAsNumber(((EmblemTemplate) getObjectAt(row)).getCode());
		case 1 : return ((EmblemTemplate) getObjectAt(row)).getDescription();
		}
		return null;
	}

}
