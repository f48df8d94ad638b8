package obvatia.forms.garment;

import obvatia.bl.garment.Wearer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.StringAsNumber;

import java.util.ArrayList;

/**
 * Combo box of the wearers of a customer: wearer number and full name.
 */
public class WearerComboBox extends JABSComboBox {

	private WearerComboModel model;

	private WearerComboBox(WearerComboModel model) {
		super(model);
		this.model = model;
	}

	public static WearerComboBox createComboBox() {
		return new WearerComboBox(new WearerComboModel());
	}

	/**
	 * Lists the customer's wearers, only the active ones when asked for.
	 */
	public void refresh(long customerID, boolean onlyActive) {
		load(customerID, onlyActive ? Boolean.TRUE : null);
	}

	/**
	 * Lists the customer's active wearers, or only the inactive ones.
	 */
	public void refreshForActive(long customerID, boolean active) {
		load(customerID, Boolean.valueOf(active));
	}

	private void load(long customerID, Boolean active) {
		ArrayList data = null;
		try {
			if (customerID > 0) {
				data = ProxyAppServer.getInstance().getGarmentMgr().getAllWearersPerCustomer(customerID, active);
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	/**
	 * Lists the customer's UNIMAT wearers, that hold the mats of a wearer function.
	 */
	public void refreshUNIMAT(long customerID) {
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getGarmentMgr().getAllUnimatWearersPerCustomer(customerID);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	/**
	 * Model of the combo: wearer number and full name.
	 */
	public static final class WearerComboModel extends ABSCodeDescriptionTableModel {

		public Object getValueAt(int row, int col) {
			Object obj = getObjectAt(row);
			if (!(obj instanceof Wearer)) {
				return null;
			}
			switch (col) {
				case 0:
					return new StringAsNumber(String.valueOf(((Wearer) obj).getWearerNumber()));
				case 1:
					return ((Wearer) obj).getFullName();
				default:
					return null;
			}
		}
	}
}
