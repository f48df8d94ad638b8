/*
 * Edits a RouteAssistantTransaction: two whole numbers in spin fields and the date it becomes
 * active. Values pass straight between the fields and the entity through setIntValue, getIntValue
 * and the date field. load, store and create hand the entity to the billing manager's generic
 * calls. initialize creates and links each label and field, and jbInit places them as three
 * label-and-field rows at the west edge.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteAssistantTransaction;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Editor of a route assistant transaction: the circulation quantity, the new stop number and the date it takes effect.
 */
public class JRouteAssistantTransaction extends JABSPresentationObject {

	private ABSResourceBundle res;
	private JABSSpinField spCircQuantity;
	private JLabel lblCircQuantity;
	private JABSSpinField spNewStopNumber;
	private JLabel lblNewStopNumber;
	private JABSDateField dfDateActive;
	private JLabel lblDateActive;

	public JRouteAssistantTransaction() {
		// An empty transaction is the current object until one is loaded, so the casts in the
		// mapping methods always find the expected type.
		setCurrentObject(new RouteAssistantTransaction());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		RouteAssistantTransaction o = (RouteAssistantTransaction) po;
		// Both counts are shown exactly as the entity holds them; no minimum or maximum is set on
		// the spin fields here.
		spCircQuantity.setIntValue(o.getCircQuantity());
		spNewStopNumber.setIntValue(o.getNewStopNumber());
		dfDateActive.setDate(o.getDateActive());
	}

	protected void mapScreenToObject(PersistentObject po) {
		RouteAssistantTransaction o = (RouteAssistantTransaction) po;
		// Spin field values are read back as ints with no range check, so any value the field
		// accepts reaches the entity.
		o.setCircQuantity(spCircQuantity.getIntValue());
		o.setNewStopNumber(spNewStopNumber.getIntValue());
		// The active date is stored in the SQL date form that getSQLDate returns.
		o.setDateActive(dfDateActive.getSQLDate());
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getBillingMgr().genericLoad(oID, RouteAssistantTransaction.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The id the server returns for the new row is put on the object, so later store calls
		// send an object that carries it.
		po.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(po));
	}

	public void remove() throws Exception {
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("RouteAssistantTransaction_Res");
		lblCircQuantity = new JLabel(res.getString("colCircQuantity"));
		spCircQuantity = new JABSSpinField();
		spCircQuantity.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		// setLabelFor ties each label to its field for mnemonics and accessibility; the same
		// pattern repeats for the other two fields.
		lblCircQuantity.setLabelFor(spCircQuantity);
		lblNewStopNumber = new JLabel(res.getString("colNewStopNumber"));
		spNewStopNumber = new JABSSpinField();
		spNewStopNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblNewStopNumber.setLabelFor(spNewStopNumber);
		lblDateActive = new JLabel(res.getString("colDateActive"));
		dfDateActive = new JABSDateField();
		dfDateActive.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblDateActive.setLabelFor(dfDateActive);
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblCircQuantity, 1, 1);
		panel.addComponent(spCircQuantity, 1, 2);
		panel.addComponent(lblNewStopNumber, 2, 1);
		panel.addComponent(spNewStopNumber, 2, 2);
		panel.addComponent(lblDateActive, 3, 1);
		panel.addComponent(dfDateActive, 3, 2);
		setLayout(new BorderLayout());
		// WEST keeps the grid at its preferred width on the left.
		add(panel, BorderLayout.WEST);
	}
}
