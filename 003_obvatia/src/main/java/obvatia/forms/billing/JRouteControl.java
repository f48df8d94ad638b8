/*
 * Settles one RouteControl. A card layout switches between a settlement card, with five amount
 * fields and a read-only status, and an invoices card holding an InvoiceHeaderTable.
 * activateInvoices fills that table from the current route control before showing its card.
 * refreshComputedFields asks the billing manager to recompute the totals from the invoices, makes
 * the result the current object and redisplays it. store sends the route control to
 * updateRouteControl. showExpenses edits the same object in an ExpensesDialog whose save marks
 * this form changed. setDecimals and both activate methods must run after jbInit, which creates
 * the fields and cards they use.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The settlement of one route control: the route and driving date that select it, its charge and
 * COD totals, the cash collected and its settlement status; a second card lists its invoices.
 */
public class JRouteControl extends JABSPresentationObject {

	/**
	 * Card names: the same strings are used when adding the cards in jbInit and when showing them,
	 * so the two must stay the same.
	 */
	static final String SETTLEMENT = "settlement";
	static final String INVOICES = "invoices";
	/** Settlement status 3 means settled. */
	static final int SETTLED = 3;

	ABSResourceBundle res;
	JABSDateField dfDrivingDate;
	RouteComboBox cmbRoute;
	JABSRealTextField txtTotalChargeMinusAdj;
	JABSRealTextField txtTotalChargePlusAdj;
	JABSRealTextField txtTotalCodMinusAdj;
	JABSRealTextField txtTotalCodPlusAdj;
	JABSRealTextField txtTotalCashCollected;
	JABSRedisplayField txtSettlementStatus;
	InvoiceHeaderTable invoiceTable;
	private JPanel cards;
	JABSButton btnExpenses;

	public JRouteControl() {
		setCurrentObject(new RouteControl());
	}

	public void setDecimals(int decimals) {
		txtTotalChargeMinusAdj.setFractionDigits(decimals);
		txtTotalChargePlusAdj.setFractionDigits(decimals);
		txtTotalCodMinusAdj.setFractionDigits(decimals);
		txtTotalCodPlusAdj.setFractionDigits(decimals);
		txtTotalCashCollected.setFractionDigits(decimals);
	}

	/** A route control can be settled once it is stored and not settled yet. */
	public boolean canCloseSettlement() {
		RouteControl rc = (RouteControl) getCurrentObject();
		// For example, a route control with id 0, or with status 3, gives false; a stored one with
		// any other status gives true.
		return rc != null && rc.getID() > 0 && rc.getSettlementstatus() != SETTLED;
	}

	public void activateInvoices() {
		RouteControl rc = (RouteControl) getCurrentObject();
		try {
			// The table is filled only for a stored route control. The invoices card is shown
			// anyway, even when nothing was loaded or loading failed and ExceptionHandler was
			// called.
			if (rc != null && rc.getID() > 0) {
				invoiceTable.populate(rc);
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		((CardLayout) cards.getLayout()).show(cards, INVOICES);
	}

	public void activateSettlement() {
		((CardLayout) cards.getLayout()).show(cards, SETTLEMENT);
	}

	public void fillSettlementStatus(int status) {
		RouteControl rc = (RouteControl) getCurrentObject();
		// The object takes the status only when there is one, but the field shows the given number
		// in every case.
		if (rc != null) {
			rc.setSettlementstatus(status);
		}
		// The status is shown as a plain number, with no description looked up.
		txtSettlementStatus.setText(String.valueOf(status));
	}

	/** The totals again from the invoices, after one of them was adjusted. */
	public void refreshComputedFields() {
		RouteControl rc = (RouteControl) getCurrentObject();
		try {
			// The server returns a route control with its totals filled, and that object replaces
			// the current one.
			rc = ProxyAppServer.getInstance().getBillingMgr().fillRouteControlTotalAmountsFromInvoiceHeader(rc);
			setCurrentObject(rc);
			// The returned totals overwrite the five fields, including any value typed there that
			// was not yet mapped; the status field keeps its text.
			mapTotals(rc);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	private void mapTotals(RouteControl rc) {
		txtTotalChargeMinusAdj.setValue(rc.getTotalChargeMinusAdj());
		txtTotalChargePlusAdj.setValue(rc.getTotalChargePlusAdj());
		txtTotalCodMinusAdj.setValue(rc.getTotalCodMinusAdj());
		txtTotalCodPlusAdj.setValue(rc.getTotalCodPlusAdj());
		txtTotalCashCollected.setValue(rc.getTotalCashCollected());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		RouteControl rc = (RouteControl) po;
		mapTotals(rc);
		txtSettlementStatus.setText(String.valueOf(rc.getSettlementstatus()));
	}

	protected void mapScreenToObject(PersistentObject po) {
		RouteControl rc = (RouteControl) po;
		// Only the five amounts are written back. The status reaches the object through
		// fillSettlementStatus, not from its read-only field.
		rc.setTotalChargeMinusAdj(txtTotalChargeMinusAdj.getValue());
		rc.setTotalChargePlusAdj(txtTotalChargePlusAdj.getValue());
		rc.setTotalCodMinusAdj(txtTotalCodMinusAdj.getValue());
		rc.setTotalCodPlusAdj(txtTotalCodPlusAdj.getValue());
		rc.setTotalCashCollected(txtTotalCashCollected.getValue());
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getBillingMgr().genericLoad(id, RouteControl.class);
	}

	public void store() throws Exception {
		// Stores through updateRouteControl rather than the generic update used by the other
		// billing forms.
		ProxyAppServer.getInstance().getBillingMgr().updateRouteControl((RouteControl) getCurrentObject());
	}

	public void create() throws Exception {
	}

	public void remove() throws Exception {
	}

	/**
	 * Shows the expenses and mileage of the route control in their dialog; what is saved there goes back to this
	 * route control, which stores it with its settlement. @return the dialog shown
	 */
	ExpensesDialog showExpenses() {
		try {
			// The dialog receives the current route control itself from getObject. The anonymous
			// subclass marks this form changed after every save, whether or not super.actionSave
			// returned true.
			ExpensesDialog dialog = new ExpensesDialog(getAccessLevel(), (RouteControl) getObject(), this) {
				public boolean actionSave() {
					boolean saved = super.actionSave();
					JRouteControl.this.setSomethingChanged(true);
					return saved;
				}
			};
			dialog.setVisible(true);
			return dialog;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			// On failure, ExceptionHandler handles the error and null is returned, so callers must
			// allow for null.
			return null;
		}
	}

	private JABSRealTextField amount() {
		// Shared by the five amount fields: each is short-sized, and setDecimals sets the fraction
		// digits later.
		JABSRealTextField f = new JABSRealTextField();
		f.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		return f;
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("Settlement_Res");
		dfDrivingDate = new JABSDateField();
		cmbRoute = RouteComboBox.createComboBox();
		txtTotalChargeMinusAdj = amount();
		txtTotalChargePlusAdj = amount();
		txtTotalCodMinusAdj = amount();
		txtTotalCodPlusAdj = amount();
		txtTotalCashCollected = amount();
		txtSettlementStatus = new JABSRedisplayField();
		invoiceTable = new InvoiceHeaderTable(this);
		btnExpenses = new JABSButton(true);
		btnExpenses.setText(res.getString("btnExpenses"));
		// The button ignores the dialog that showExpenses returns.
		btnExpenses.addActionListener(e -> showExpenses());
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel keys = new ABSGridBagPanel();
		keys.addComponent(new JLabel(res.getString("lblDrivingDate_Text")), 1, 1);
		keys.addComponent(dfDrivingDate, 1, 2);
		keys.addComponent(new JLabel(res.getString("lblRoute_Text")), 1, 3);
		keys.addComponent(cmbRoute, 1, 4);
		keys.addComponent(btnExpenses, 1, 5);
		ABSGridBagPanel totals = new ABSGridBagPanel();
		totals.addComponent(new JLabel(res.getString("lblTotalChargeMinusAdj")), 1, 1);
		totals.addComponent(txtTotalChargeMinusAdj, 1, 2);
		totals.addComponent(new JLabel(res.getString("lblTotalChargePlusAdj")), 2, 1);
		totals.addComponent(txtTotalChargePlusAdj, 2, 2);
		totals.addComponent(new JLabel(res.getString("lblTotalCodMinusAdj")), 3, 1);
		totals.addComponent(txtTotalCodMinusAdj, 3, 2);
		totals.addComponent(new JLabel(res.getString("lblTotalCodPlusAdj")), 4, 1);
		totals.addComponent(txtTotalCodPlusAdj, 4, 2);
		totals.addComponent(new JLabel(res.getString("lblTotalCashCollected")), 5, 1);
		totals.addComponent(txtTotalCashCollected, 5, 2);
		totals.addComponent(new JLabel(res.getString("lblSettlementStatus")), 6, 1);
		totals.addComponent(txtSettlementStatus, 6, 2);
		JPanel settlement = new JPanel(new BorderLayout());
		settlement.add(totals, BorderLayout.NORTH);
		// cards exists only after jbInit, which activateInvoices and activateSettlement both rely
		// on.
		cards = new JPanel(new CardLayout());
		cards.add(settlement, SETTLEMENT);
		cards.add(invoiceTable, INVOICES);
		setLayout(new BorderLayout());
		// The key panel stays above both cards, so the driving date, route and expenses button can
		// be reached from either card.
		add(keys, BorderLayout.NORTH);
		add(cards, BorderLayout.CENTER);
	}
}
