package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.StringAsNumber;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Combo box of the contact persons of a customer: number and name.
 */
public class ContactPersonComboBox extends JABSComboBox {

	private ContactPersonComboModel model;
	private long customerID = -1;
	private boolean onlyActive = false;
	/**
	 * When true, a refresh for the same customer and activity filter keeps the list.
	 */
	private boolean optimiseCombo = false;

	private ContactPersonComboBox(ContactPersonComboModel model) {
		super(model);
		this.model = model;
	}

	public static ContactPersonComboBox createComboBox() {
		return createComboBox(false);
	}

	/**
	 * @param displayInactiveHighlighted whether inactive contact persons are shown in the inactive
	 *            colour
	 */
	public static ContactPersonComboBox createComboBox(boolean displayInactiveHighlighted) {
		if (!displayInactiveHighlighted) {
			return new ContactPersonComboBox(new ContactPersonComboModel());
		}
		return new ContactPersonComboBox(new ContactPersonComboModel()) {
			@Override
			public boolean shouldAppearHightlighted(Object obj) {
				return obj instanceof ContactPerson && !((ContactPerson) obj).isActive();
			}
		};
	}

	public void setOptimiseCombo(boolean b) {
		optimiseCombo = b;
	}

	public ArrayList getDataArray() {
		return model.getDataArray();
	}

	/**
	 * Lists all contact persons of the customer; none for a customer ID of 0 or less.
	 */
	public void refresh(long customerID) {
		refresh(customerID, false);
	}

	public void refresh(long customerID, boolean onlyActive) {
		if (optimiseCombo && this.customerID == customerID && this.onlyActive == onlyActive) {
			return;
		}
		this.customerID = customerID;
		this.onlyActive = onlyActive;
		ArrayList data = null;
		try {
			if (customerID > 0) {
				data = ProxyAppServer.getInstance().getCustomerMgr().getAllContactPersonsPerCustomer(customerID, onlyActive);
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			this.customerID = -1;
		}
		model.setDataArray(data);
	}

	/**
	 * Lists the given contact persons, e.g. those of a customer being edited.
	 */
	public void refresh(Collection<ContactPerson> contactPersons) {
		refresh(contactPersons, false);
	}

	public void refresh(Collection<ContactPerson> contactPersons, boolean onlyActive) {
		customerID = -1;
		ArrayList<ContactPerson> data = new ArrayList<ContactPerson>();
		if (contactPersons != null) {
			for (ContactPerson cp : contactPersons) {
				if (!onlyActive || cp.isActive()) {
					data.add(cp);
				}
			}
		}
		model.setDataArray(data);
	}

	/**
	 * Puts an added or changed contact person into the list (replacing the equal one), or takes a
	 * deleted one out; the selection is kept where it still exists.
	 */
	public void updateModel(PersistentObject o, boolean delete) {
		Object selected = getSelectedItem();
		ArrayList data = model.getDataArray() == null ? new ArrayList() : new ArrayList(model.getDataArray());
		int idx = data.indexOf(o);
		if (delete) {
			if (idx >= 0)
				data.remove(idx);
		} else if (idx >= 0) {
			data.set(idx, o);
		} else {
			data.add(o);
		}
		model.setDataArray(data);
		setSelectedItem(selected != null && data.contains(selected) ? selected : null);
	}

	/**
	 * The first active contact person of the list, preferring an invoice contact person when asked;
	 * null when none is active.
	 */
	public ContactPerson getActiveContactPerson(boolean preferInvoiceContactPerson) {
		ContactPerson first = null;
		ArrayList data = model.getDataArray();
		if (data != null) {
			for (Object obj : data) {
				if (obj instanceof ContactPerson && ((ContactPerson) obj).isActive()) {
					ContactPerson cp = (ContactPerson) obj;
					if (!preferInvoiceContactPerson || cp.isInvoiceContactPerson())
						return cp;
					if (first == null)
						first = cp;
				}
			}
		}
		return first;
	}

	/**
	 * Model of the combo: contact person number and name.
	 */
	public static final class ContactPersonComboModel extends ABSCodeDescriptionTableModel {

		public Object getValueAt(int row, int col) {
			Object obj = getObjectAt(row);
			if (!(obj instanceof ContactPerson)) {
				return null;
			}
			switch (col) {
				case 0:
					return new StringAsNumber(String.valueOf(((ContactPerson) obj).getContactPersonNumber()));
				case 1:
					return ((ContactPerson) obj).getName();
				default:
					return null;
			}
		}
	}
}
