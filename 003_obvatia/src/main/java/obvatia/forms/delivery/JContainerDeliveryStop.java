/*
 * Edit form for one ExchangeCartDeliveryStop: the container's primary ID is shown read-only, and
 * the start and end dates map to and from the stop. On saving, mapScreenToObject links the stop to
 * the parent object when that is an ExchangeCart. create stores a new stop through the generic
 * delivery manager and keeps the returned ID; store updates it; remove does nothing.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.ExchangeCart;
import obvatia.bl.delivery.ExchangeCartDeliveryStop;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * A period in which an exchange cart is not delivered: its start and end date.
 */
public class JContainerDeliveryStop extends JABSPresentationObject {

	private ABSResourceBundle res;
	/**
	 * Filled only by setContainerPrimaryID, never from the stop itself.
	 */
	private JABSRedisplayField txtContainer;
	private JABSDateField dfStartDate;
	private JABSDateField dfEndDate;

	public JContainerDeliveryStop() {
		// A new stop from the start, so a create needs no object set from outside.
		setCurrentObject(new ExchangeCartDeliveryStop());
	}

	/** The container the stop is for, shown above the dates. */
	public void setContainerPrimaryID(String primaryID) {
		// Needs initialize to have run, since the field is created there.
		txtContainer.setText(primaryID);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		ExchangeCartDeliveryStop stop = (ExchangeCartDeliveryStop) po;
		dfStartDate.setDate(stop.getStartDate());
		dfEndDate.setDate(stop.getEndDate());
	}

	protected void mapScreenToObject(PersistentObject po) {
		ExchangeCartDeliveryStop stop = (ExchangeCartDeliveryStop) po;
		stop.setStartDate(dfStartDate.getSQLDate());
		stop.setEndDate(dfEndDate.getSQLDate());
		// Any parent other than an ExchangeCart leaves the stop's cart as it was.
		if (getParentObject() instanceof ExchangeCart) {
			stop.setExchangeCart((ExchangeCart) getParentObject());
		}
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(id, ExchangeCartDeliveryStop.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getDeliveryMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// Keeping the returned ID on the object makes a later store update the same record.
		po.setID(ProxyAppServer.getInstance().getDeliveryMgr().genericCreate(po));
	}

	public void remove() throws Exception {
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("ExchangeCart_Res");
		txtContainer = new JABSRedisplayField();
		dfStartDate = new JABSDateField();
		// The start date is required; the end date may stay empty.
		dfStartDate.setNotNull(true);
		dfEndDate = new JABSDateField();
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblContainer")), 1, 1);
		panel.addComponent(txtContainer, 1, 2);
		panel.addComponent(new JLabel(res.getString("colStartDate")), 2, 1);
		panel.addComponent(dfStartDate, 2, 2);
		panel.addComponent(new JLabel(res.getString("colEndDate")), 3, 1);
		panel.addComponent(dfEndDate, 3, 2);
		setLayout(new BorderLayout());
		// The panel sits on the west side at its preferred width.
		add(panel, BorderLayout.WEST);
	}
}
