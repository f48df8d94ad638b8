/*
 * Edits one exchange cart schedule: a day, a delivery scheme and a numeric action, with the
 * container's primary ID shown above them. The constructor makes a new ExchangeCartSchedule the
 * current object, and jbInit has initialize build the fields before laying them out in a four-row
 * grid. The mapping methods copy values between that schedule and the fields, and load, store and
 * create pass it to the delivery manager of the application server proxy. The day list is filled
 * only when setDistributionPoint gets a point whose department and customer are both known.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.ExchangeCart;
import obvatia.bl.delivery.ExchangeCartSchedule;
import obvatia.forms.customer.DayComboBox;
import obvatia.forms.customer.DeliverySchemeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * When an exchange cart is exchanged: the day, the delivery scheme it follows and the action.
 */
public class JContainerExchangeScheme extends JABSPresentationObject {

	private ABSResourceBundle res;
	private JABSRedisplayField txtContainer;
	private DayComboBox cmbDay;
	private DeliverySchemeComboBox cmbDeliveryScheme;
	private JABSNumberTextField txtAction;

	public JContainerExchangeScheme() {
		// The form starts on a new schedule so the mapping methods and create have an object to
		// work on before anything is loaded.
		setCurrentObject(new ExchangeCartSchedule());
	}

	/** The container the scheme is for, shown above the scheme. */
	public void setContainerPrimaryID(String primaryID) {
		// txtContainer is created in initialize, so this call only works after jbInit has run.
		txtContainer.setText(primaryID);
	}

	/** The consumption point of the container; its customer's delivery days are offered. */
	public void setDistributionPoint(DistributionPoint distributionPoint) {
		// Each link of the chain is checked, so a point without a department or customer leaves
		// the day list as it was instead of failing.
		if (distributionPoint != null && distributionPoint.getDepartment() != null && distributionPoint.getDepartment().getCustomer() != null) {
			// The days offered are those of the customer that owns the point's department, fetched
			// by that customer's ID.
			cmbDay.refreshCustomerDeliveryDays(distributionPoint.getDepartment().getCustomer().getID());
		}
	}

	protected void mapObjectToScreen(PersistentObject po) {
		ExchangeCartSchedule schedule = (ExchangeCartSchedule) po;
		cmbDay.setSelectedItem(schedule.getDay());
		cmbDeliveryScheme.setSelectedItem(schedule.getDeliveryScheme());
		txtAction.setValue(schedule.getAction());
	}

	protected void mapScreenToObject(PersistentObject po) {
		ExchangeCartSchedule schedule = (ExchangeCartSchedule) po;
		schedule.setDay((Day) cmbDay.getSelectedItem());
		schedule.setDeliveryScheme((DeliveryScheme) cmbDeliveryScheme.getSelectedItem());
		schedule.setAction(txtAction.getValue());
		// The cart link is set only when the form sits under an ExchangeCart; under any other
		// parent the schedule keeps whatever cart it already had.
		if (getParentObject() instanceof ExchangeCart) {
			schedule.setExchangeCart((ExchangeCart) getParentObject());
		}
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(id, ExchangeCartSchedule.class);
	}

	public void store() throws Exception {
		// The current object is sent as it stands; this method does not map the fields onto it
		// itself.
		ProxyAppServer.getInstance().getDeliveryMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// genericCreate returns the new key, which is written back so later store calls update the
		// same record.
		po.setID(ProxyAppServer.getInstance().getDeliveryMgr().genericCreate(po));
	}

	public void remove() throws Exception {
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("ExchangeCart_Res");
		txtContainer = new JABSRedisplayField();
		cmbDay = DayComboBox.createComboBox();
		// Day and delivery scheme are marked mandatory; the action field is not.
		cmbDay.setNotNull(true);
		cmbDeliveryScheme = DeliverySchemeComboBox.createComboBox();
		cmbDeliveryScheme.setNotNull(true);
		txtAction = new JABSNumberTextField();
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblContainer")), 1, 1);
		panel.addComponent(txtContainer, 1, 2);
		panel.addComponent(new JLabel(res.getString("colDay")), 2, 1);
		panel.addComponent(cmbDay, 2, 2);
		panel.addComponent(new JLabel(res.getString("colDeliveryScheme")), 3, 1);
		panel.addComponent(cmbDeliveryScheme, 3, 2);
		panel.addComponent(new JLabel(res.getString("colAction")), 4, 1);
		panel.addComponent(txtAction, 4, 2);
		setLayout(new BorderLayout());
		// The grid sits on the west side, so the fields keep their width when the form is wider.
		add(panel, BorderLayout.WEST);
	}
}
