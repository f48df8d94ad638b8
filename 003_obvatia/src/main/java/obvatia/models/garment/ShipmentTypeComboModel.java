/*
 * Supplies cells for a combo of ShipmentType rows on top of ABSCodeDescriptionTableModel. The
 * second constructor passes a row list to that base class. getValueAt shows the nullValue
 * placeholder as blank, wraps the code in StringAsNumber, and picks the description whose language
 * matches the current one.
 */
package obvatia.models.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.delivery.ShipmentType;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.StringAsNumber;

import java.util.ArrayList;

/**
 * Combo model of ShipmentType rows: code, description in the current language.
 * The empty placeholder row shows as empty in every column.
 */
public class ShipmentTypeComboModel extends ABSCodeDescriptionTableModel<ShipmentType> {

	public ShipmentTypeComboModel() {
		super();
	}

	public ShipmentTypeComboModel(ArrayList objects) {
		// Hands the given row list to the base class.
		super(objects);
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null row, or the inherited nullValue placeholder, returns null before the ShipmentType
		// cast.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		ShipmentType shipmentType = (ShipmentType) getObjectAt(row);
		switch (col) {
		case 0:
			// The code is returned wrapped in a StringAsNumber, not as the plain string.
			return new StringAsNumber(shipmentType.getCode());
		case 1:
			if (shipmentType.getAllDescriptions() != null) {
				// Descriptions are scanned in list order and the first one in the current language
				// wins. With a null list or no match, the cell is null.
				for (Object description : shipmentType.getAllDescriptions()) {
					if (((DescriptionObject) description).isInLanguage(ABSSettings.getCurrentLanguage())) {
						return ((DescriptionObject) description).getDescription();
					}
				}
			}
			return null;
		default:
			return null;
		}
	}
}
