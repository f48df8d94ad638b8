package obvatia.forms.customer;

import obvatia.bl.customer.DeliveryScheme;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Combo box of delivery schemes (every week, every other week, ...): code and description.
 */
public class DeliverySchemeComboBox extends JABSComboBox {

	/** the item that stands for "more than one delivery scheme"; it has no frequency */
	public static final DeliveryScheme MULTIPLE_DELIVERY_SCHEME_ITEM = new DeliveryScheme(-1L, "<Multiple>", null);

	private POCodeMLDescriptionTableModel model;

	private DeliverySchemeComboBox(POCodeMLDescriptionTableModel model) {
		super(model);
		this.model = model;
	}

	/**
	 * @return a combo of all delivery schemes
	 */
	public static DeliverySchemeComboBox createComboBox() {
		return createComboBox(false);
	}

	/**
	 * @param empty whether the combo starts empty, to be filled by a refresh later
	 */
	public static DeliverySchemeComboBox createComboBox(boolean empty) {
		DeliverySchemeComboBox cmb = new DeliverySchemeComboBox(new POCodeMLDescriptionTableModel(true));
		if (!empty) {
			cmb.refresh();
		}
		return cmb;
	}

	public static DeliverySchemeComboBox createEmptyComboBox() {
		return createComboBox(true);
	}

	private ArrayList loadAll() {
		try {
			return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, DeliveryScheme.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return null;
		}
	}

	/**
	 * Lists all delivery schemes.
	 */
	public void refresh() {
		model.setDataArray(loadAll());
	}

	/**
	 * Lists the delivery schemes that deliver in the week: those whose offset is the week's place
	 * in their cycle of weeks.
	 */
	public void refresh(int year, int week) {
		ArrayList data = new ArrayList();
		ArrayList all = loadAll();
		if (all != null) {
			for (Object obj : all) {
				DeliveryScheme scheme = (DeliveryScheme) obj;
				if (scheme.getFrequency() <= 1 || week % scheme.getFrequency() == scheme.getOffsetWeek() % scheme.getFrequency()) {
					data.add(scheme);
				}
			}
		}
		model.setDataArray(data);
	}

	/**
	 * Lists the delivery schemes of the customers served at the route stop.
	 *
	 * @param markMultiple whether several schemes are shown as the one
	 *            {@link #MULTIPLE_DELIVERY_SCHEME_ITEM}
	 */
	public void refreshForRouteStop(long routeStopID, boolean markMultiple) {
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getDeliveryMgr().getDeliverySchemesForRouteStop(routeStopID);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		if (markMultiple && data != null && data.size() > 1) {
			data = new ArrayList();
			data.add(MULTIPLE_DELIVERY_SCHEME_ITEM);
		}
		model.setDataArray(data);
		if (markMultiple && data != null && data.size() == 1) {
			setSelectedItem(data.get(0));
		}
	}

	/**
	 * Chooses the first delivery scheme of the frequency; the choice stays when none has it.
	 */
	public void setDefaultDeliverySchemeFromFreq(int frequency) {
		for (Object obj : model.getDataArray()) {
			if (obj instanceof DeliveryScheme && ((DeliveryScheme) obj).getFrequency() == frequency) {
				setSelectedItem(obj);
				return;
			}
		}
	}
}
