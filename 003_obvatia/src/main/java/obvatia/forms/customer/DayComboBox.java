package obvatia.forms.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Day;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.StringAsNumber;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Combo box of the days of the week: day number and the day's code in the user's language.
 */
public class DayComboBox extends JABSComboBox {

	private DayComboModel model;

	private DayComboBox(DayComboModel model) {
		super(model);
		this.model = model;
	}

	/**
	 * @return a combo of all days
	 */
	public static DayComboBox createComboBox() {
		DayComboBox cmb = createEmptyComboBox();
		cmb.refresh();
		return cmb;
	}

	public static DayComboBox createEmptyComboBox() {
		return new DayComboBox(new DayComboModel());
	}

	/**
	 * Lists all days.
	 */
	public void refresh() {
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Day.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	/**
	 * Lists the days on which the customer is delivered.
	 */
	public void refreshCustomerDeliveryDays(long customerID) {
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getCustomerMgr().getAllCustomerDeliveryDays(customerID);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	/**
	 * Lists the given days.
	 */
	public void populate(Collection<Day> days) {
		model.populate(days);
	}

	/**
	 * Model of the combo: day number and the day's code in the user's language.
	 */
	public static final class DayComboModel extends ABSCodeDescriptionTableModel {

		public Object getValueAt(int row, int col) {
			Object obj = getObjectAt(row);
			if (!(obj instanceof Day)) {
				return null;
			}
			Day day = (Day) obj;
			switch (col) {
				case 0:
					return new StringAsNumber(String.valueOf(day.getDayNumber()));
				case 1:
					DescriptionObject code = day.getCode(ABSSettings.getCurrentLanguage());
					return code == null ? null : code.getDescription();
				default:
					return null;
			}
		}
	}
}
