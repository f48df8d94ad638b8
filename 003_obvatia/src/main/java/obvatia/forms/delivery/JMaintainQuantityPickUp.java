/*
 * Edits one StraightEvenReturn: its pick-up date, the quantities expected and returned, and two
 * flags, end of contract and in yearly stop. The two mapping methods copy these five values
 * between the object and the controls. load, store and create call the delivery manager's generic
 * methods; create stores the returned ID on the current object. jbInit builds the controls through
 * initialize, then places them in one grid panel on the west side.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.StraightEvenReturn;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Editor of a pick-up quantity (straight even return): the quantities expected and returned and the pick-up date.
 */
public class JMaintainQuantityPickUp extends JABSPresentationObject {

	private ABSResourceBundle res;
	private JABSDateField dfPickUpDate;
	private JLabel lblPickUpDate;
	private JABSSpinField spQtyExpected;
	private JLabel lblQtyExpected;
	private JABSSpinField spQtyReturned;
	private JLabel lblQtyReturned;
	private JABSCheckBox cbEndContract;
	private JABSCheckBox cbInYearlyStop;

	public JMaintainQuantityPickUp() {
		// Starting on an empty StraightEvenReturn matches the cast that both mapping methods make.
		setCurrentObject(new StraightEvenReturn());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		StraightEvenReturn o = (StraightEvenReturn) po;
		dfPickUpDate.setDate(o.getPickUpDate());
		// Spin fields hold whole numbers, so both quantities travel as ints.
		spQtyExpected.setIntValue(o.getQtyExpected());
		spQtyReturned.setIntValue(o.getQtyReturned());
		cbEndContract.setSelected(o.isEndContract());
		cbInYearlyStop.setSelected(o.isInYearlyStop());
	}

	protected void mapScreenToObject(PersistentObject po) {
		StraightEvenReturn o = (StraightEvenReturn) po;
		// The date is displayed with setDate but read back with getSQLDate, the form the object's
		// setter receives.
		o.setPickUpDate(dfPickUpDate.getSQLDate());
		o.setQtyExpected(spQtyExpected.getIntValue());
		o.setQtyReturned(spQtyReturned.getIntValue());
		o.setEndContract(cbEndContract.isSelected());
		o.setInYearlyStop(cbInYearlyStop.isSelected());
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(oID, StraightEvenReturn.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getDeliveryMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getDeliveryMgr().genericCreate(po));
	}

	public void remove() throws Exception {
	}

	protected void initialize() {
		// Every label text comes from the MaintainPickUpQuantities_Res bundle.
		res = ABSResourceBundle.getBundle("MaintainPickUpQuantities_Res");
		lblPickUpDate = new JLabel(res.getString("colPickUpDate"));
		dfPickUpDate = new JABSDateField();
		dfPickUpDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblPickUpDate.setLabelFor(dfPickUpDate);
		lblQtyExpected = new JLabel(res.getString("colQtyExpected"));
		spQtyExpected = new JABSSpinField();
		spQtyExpected.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblQtyExpected.setLabelFor(spQtyExpected);
		lblQtyReturned = new JLabel(res.getString("colQtyReturned"));
		spQtyReturned = new JABSSpinField();
		spQtyReturned.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblQtyReturned.setLabelFor(spQtyReturned);
		// The two flags are check boxes that carry their own text; they are placed in column 2
		// with no label beside them.
		cbEndContract = new JABSCheckBox();
		cbEndContract.setText(res.getString("colEndContract"));
		cbInYearlyStop = new JABSCheckBox();
		cbInYearlyStop.setText(res.getString("colInYearlyStop"));
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblPickUpDate, 1, 1);
		panel.addComponent(dfPickUpDate, 1, 2);
		panel.addComponent(lblQtyExpected, 2, 1);
		panel.addComponent(spQtyExpected, 2, 2);
		panel.addComponent(lblQtyReturned, 3, 1);
		panel.addComponent(spQtyReturned, 3, 2);
		panel.addComponent(cbEndContract, 4, 2);
		panel.addComponent(cbInYearlyStop, 5, 2);
		setLayout(new BorderLayout());
		// WEST keeps the grid at its preferred width on the left instead of stretching it across
		// the form.
		add(panel, BorderLayout.WEST);
	}
}
