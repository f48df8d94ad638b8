/*
 * Edits the eight expense and mileage amounts of a RouteControl. mapObjectToScreen copies each
 * getter into its own real-number field, and mapScreenToObject copies each field back into the
 * matching setter, with no conversion or check in between. load, store and create go through the
 * billing manager's generic calls for RouteControl. initialize must run before the mapping methods
 * because it creates the fields they use; jbInit calls it and then gives each label and field pair
 * its own grid row.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * The expenses of a route control's trip: food, fuel, lodging, parking, repair and tolls, with the start and end mileage.
 */
public class JExpenses extends JABSPresentationObject {

	private ABSResourceBundle res;
	private JABSRealTextField txtExpensefood;
	private JLabel lblExpensefood;
	private JABSRealTextField txtExpensefuel;
	private JLabel lblExpensefuel;
	private JABSRealTextField txtExpenselodging;
	private JLabel lblExpenselodging;
	private JABSRealTextField txtExpenseparking;
	private JLabel lblExpenseparking;
	private JABSRealTextField txtExpenserepair;
	private JLabel lblExpenserepair;
	private JABSRealTextField txtExpensetolls;
	private JLabel lblExpensetolls;
	private JABSRealTextField txtStartMileage;
	private JLabel lblStartMileage;
	private JABSRealTextField txtEndMileage;
	private JLabel lblEndMileage;

	public JExpenses() {
		// An empty RouteControl is the current object until one is loaded, so the casts in the
		// mapping methods always have an object of the right type.
		setCurrentObject(new RouteControl());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		RouteControl o = (RouteControl) po;
		// Each value goes into the field of the same name. No fraction digits or ranges are set on
		// these fields, so how amounts and mileages show depends on the JABSRealTextField
		// defaults.
		txtExpensefood.setValue(o.getExpensefood());
		txtExpensefuel.setValue(o.getExpensefuel());
		txtExpenselodging.setValue(o.getExpenselodging());
		txtExpenseparking.setValue(o.getExpenseparking());
		txtExpenserepair.setValue(o.getExpenserepair());
		txtExpensetolls.setValue(o.getExpensetolls());
		txtStartMileage.setValue(o.getStartMileage());
		txtEndMileage.setValue(o.getEndMileage());
	}

	protected void mapScreenToObject(PersistentObject po) {
		RouteControl o = (RouteControl) po;
		// All eight values are written back each time, so a field the user left alone still
		// overwrites the object with the value it currently shows.
		o.setExpensefood(txtExpensefood.getValue());
		o.setExpensefuel(txtExpensefuel.getValue());
		o.setExpenselodging(txtExpenselodging.getValue());
		o.setExpenseparking(txtExpenseparking.getValue());
		o.setExpenserepair(txtExpenserepair.getValue());
		o.setExpensetolls(txtExpensetolls.getValue());
		o.setStartMileage(txtStartMileage.getValue());
		o.setEndMileage(txtEndMileage.getValue());
	}

	public PersistentObject load(long oID) throws Exception {
		// Loads by id through the generic loader, which gets the RouteControl class to know what
		// to build.
		return ProxyAppServer.getInstance().getBillingMgr().genericLoad(oID, RouteControl.class);
	}

	public void store() throws Exception {
		// The whole current object is passed to the generic update, not just the eight values
		// edited here.
		ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The id the server returns for the new row is put on the object, so later store calls
		// pass an object that carries it.
		po.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(po));
	}

	public void remove() throws Exception {
	}

	protected void initialize() {
		// Every label text comes from the Settlement_Res bundle, looked up once when the form is
		// built.
		res = ABSResourceBundle.getBundle("Settlement_Res");
		lblExpensefood = new JLabel(res.getString("lblExpenseFood"));
		txtExpensefood = new JABSRealTextField();
		txtExpensefood.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		// setLabelFor ties each label to its field, so the label's mnemonic and accessibility
		// description point at that field; the same pattern repeats for every pair below.
		lblExpensefood.setLabelFor(txtExpensefood);
		lblExpensefuel = new JLabel(res.getString("lblExpenseFuel"));
		txtExpensefuel = new JABSRealTextField();
		txtExpensefuel.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblExpensefuel.setLabelFor(txtExpensefuel);
		lblExpenselodging = new JLabel(res.getString("lblExpenseLodging"));
		txtExpenselodging = new JABSRealTextField();
		txtExpenselodging.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblExpenselodging.setLabelFor(txtExpenselodging);
		lblExpenseparking = new JLabel(res.getString("lblExpenseParking"));
		txtExpenseparking = new JABSRealTextField();
		txtExpenseparking.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblExpenseparking.setLabelFor(txtExpenseparking);
		lblExpenserepair = new JLabel(res.getString("lblExpenseRepair"));
		txtExpenserepair = new JABSRealTextField();
		txtExpenserepair.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblExpenserepair.setLabelFor(txtExpenserepair);
		lblExpensetolls = new JLabel(res.getString("lblExpenseTolls"));
		txtExpensetolls = new JABSRealTextField();
		txtExpensetolls.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblExpensetolls.setLabelFor(txtExpensetolls);
		lblStartMileage = new JLabel(res.getString("lblStartMileage"));
		txtStartMileage = new JABSRealTextField();
		txtStartMileage.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblStartMileage.setLabelFor(txtStartMileage);
		lblEndMileage = new JLabel(res.getString("lblEndMileage"));
		txtEndMileage = new JABSRealTextField();
		txtEndMileage.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblEndMileage.setLabelFor(txtEndMileage);
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		// Row n holds the label in column 1 and its field in column 2, in the order the fields are
		// created: food, fuel, lodging, parking, repair, tolls, start mileage and end mileage.
		panel.addComponent(lblExpensefood, 1, 1);
		panel.addComponent(txtExpensefood, 1, 2);
		panel.addComponent(lblExpensefuel, 2, 1);
		panel.addComponent(txtExpensefuel, 2, 2);
		panel.addComponent(lblExpenselodging, 3, 1);
		panel.addComponent(txtExpenselodging, 3, 2);
		panel.addComponent(lblExpenseparking, 4, 1);
		panel.addComponent(txtExpenseparking, 4, 2);
		panel.addComponent(lblExpenserepair, 5, 1);
		panel.addComponent(txtExpenserepair, 5, 2);
		panel.addComponent(lblExpensetolls, 6, 1);
		panel.addComponent(txtExpensetolls, 6, 2);
		panel.addComponent(lblStartMileage, 7, 1);
		panel.addComponent(txtStartMileage, 7, 2);
		panel.addComponent(lblEndMileage, 8, 1);
		panel.addComponent(txtEndMileage, 8, 2);
		setLayout(new BorderLayout());
		// WEST keeps the grid at its preferred width on the left rather than stretching the short
		// fields across the window.
		add(panel, BorderLayout.WEST);
	}
}
