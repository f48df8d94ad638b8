/*
 * Displays first delivery schemes in a code and description model: column 0 gives the code, column
 * 1 the description in the current language. Any other column yields null.
 */
package obvatia.forms.plant;

import obvatia.bl.customer.FirstDeliveryScheme;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ABSResourceBundle;

public class FirstDeliverySchemeComboModel extends ABSCodeDescriptionTableModel {

	ABSResourceBundle res;

	@Override
	public Object getValueAt(int row, int col) {

		FirstDeliveryScheme firstDeliveryScheme = (FirstDeliveryScheme) getObjectAt(row);

		switch (col) {

		case 0:
			return firstDeliveryScheme.getCode();
		case 1:
			// Looks up the description for ABSSettings.getCurrentLanguage() and returns its text,
			// so the shown value follows the active language.
			return firstDeliveryScheme.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		}
		return null;
	}

}
