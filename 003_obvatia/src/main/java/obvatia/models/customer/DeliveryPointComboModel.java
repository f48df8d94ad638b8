package obvatia.models.customer;

import obvatia.bl.customer.DeliveryPoint;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.StringAsNumber;

/**
 * Model of the delivery point combo box: delivery point code and description.
 */
public class DeliveryPointComboModel extends ABSCodeDescriptionTableModel {

	public Object getValueAt(int row, int col) {
		Object obj = getObjectAt(row);
		if (!(obj instanceof DeliveryPoint)) {
			return null;
		}
		switch (col) {
			case 0:
				return new StringAsNumber(((DeliveryPoint) obj).getCode());
			case 1:
				return ((DeliveryPoint) obj).getDescription();
			default:
				return null;
		}
	}
}
