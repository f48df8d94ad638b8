package obvatia.forms.customer;

import obvatia.bl.customer.DeliveryPoint;
import obvatia.models.customer.DeliveryPointComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Combo box of the delivery points of a customer: code and description.
 */
public class DeliveryPointComboBox extends JABSComboBox {

	private DeliveryPointComboModel model;
	/**
	 * Which delivery points {@link #refresh(long)} lists: only active ones (TRUE), only inactive
	 * ones (FALSE) or all (null).
	 */
	private Boolean active = Boolean.TRUE;

	public DeliveryPointComboBox(DeliveryPointComboModel model) {
		super(model);
		this.model = model;
	}

	public static DeliveryPointComboBox createComboBox() {
		return createComboBox(false);
	}

	/**
	 * @param displayInactiveHighlighted whether inactive delivery points are shown in the inactive
	 *            colour
	 */
	public static DeliveryPointComboBox createComboBox(boolean displayInactiveHighlighted) {
		if (!displayInactiveHighlighted) {
			return new DeliveryPointComboBox(new DeliveryPointComboModel());
		}
		return new DeliveryPointComboBox(new DeliveryPointComboModel()) {
			@Override
			public boolean shouldAppearHightlighted(Object obj) {
				return obj instanceof DeliveryPoint && !((DeliveryPoint) obj).isActive();
			}
		};
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	/**
	 * Lists the customer's delivery points, as {@link #setActive(Boolean)} asks; none for a
	 * customer ID of 0 or less.
	 */
	public void refresh(long customerID) {
		ArrayList data = load(customerID, Boolean.TRUE.equals(active));
		if (data != null && Boolean.FALSE.equals(active)) {
			for (Iterator it = data.iterator(); it.hasNext();) {
				if (((DeliveryPoint) it.next()).isActive()) {
					it.remove();
				}
			}
		}
		model.setDataArray(data);
	}

	public void refresh(long customerID, boolean onlyActive) {
		model.setDataArray(load(customerID, onlyActive));
	}

	private ArrayList load(long customerID, boolean onlyActive) {
		if (customerID <= 0) {
			return null;
		}
		try {
			return ProxyAppServer.getInstance().getCustomerMgr().getAllDeliveryPointsPerCustomer(customerID, onlyActive);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return null;
		}
	}

	/**
	 * @return the model, to fill the list with delivery points the caller already holds
	 */
	public DeliveryPointComboModel getComboModel() {
		return model;
	}
}
