/*
 * Edits one budget transaction of a wearer employment and keeps the employment's actual and
 * reserved budget in step with it. create, store and remove each load the employment afresh
 * through the ID of the employment held by the opening BudgetHistoryTable. They apply the
 * transaction's adjustments to the employment, then write the transaction and the employment. Only
 * the date and the two adjustments come from the screen; the actual amounts are computed.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WearerBudgetTransaction;
import obvatia.bl.garment.WearerEmployment;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * One budget transaction of a wearer employment: the budget and reserved adjustments on a date, and
 * the actual budget and reserved amount after it.
 */
public class JBudgetTransaction extends JABSPresentationObject {
	transient ABSResourceBundle res;
	JABSDateField dateTransaction;
	JABSNumberTextField txtBudgetAdjustment, txtReservedAdjustment, txtActualBudget, txtActualReserved;
	JABSRedisplayField txtProduct;

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("BudgetInfo_Res");
		dateTransaction = new JABSDateField();
		txtBudgetAdjustment = new JABSNumberTextField();
		txtReservedAdjustment = new JABSNumberTextField();
		txtActualBudget = new JABSNumberTextField();
		// The actual amounts are results of create and store, not input, so their fields are
		// read-only.
		txtActualBudget.setEnabled(false);
		txtActualReserved = new JABSNumberTextField();
		txtActualReserved.setEnabled(false);
		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		ABSGridBagPanel grid = new ABSGridBagPanel();
		grid.addComponent(new JLabel(res.getString("colTransactionDate")), 1, 1);
		grid.addComponent(dateTransaction, 1, 2);
		grid.addComponent(new JLabel(res.getString("colBudgetAdjustment")), 2, 1);
		grid.addComponent(txtBudgetAdjustment, 2, 2);
		grid.addComponent(new JLabel(res.getString("colReservedAdjustment")), 3, 1);
		grid.addComponent(txtReservedAdjustment, 3, 2);
		grid.addComponent(new JLabel(res.getString("colActualBudget")), 4, 1);
		grid.addComponent(txtActualBudget, 4, 2);
		grid.addComponent(new JLabel(res.getString("colActualReserved")), 5, 1);
		grid.addComponent(txtActualReserved, 5, 2);
		grid.addComponent(new JLabel(res.getString("colProductCode")), 6, 1);
		grid.addComponent(txtProduct, 6, 2);
		setLayout(new BorderLayout());
		add(grid, BorderLayout.NORTH);
	}

	/** The employment of the history table that opened this transaction. */
	private WearerEmployment getWearerEmployment() {
		// The parent form must be a JDataEntryDialog whose table panel is a BudgetHistoryTable;
		// any other parent fails with a ClassCastException.
		return ((BudgetHistoryTable) ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel()).getWE();
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, WearerBudgetTransaction.class);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		WearerBudgetTransaction wbt = (WearerBudgetTransaction) po;
		dateTransaction.setDate(wbt.getTransactionDate());
		txtBudgetAdjustment.setValue(wbt.getBudgetAdjustment());
		txtReservedAdjustment.setValue(wbt.getReservedAdjustment());
		txtActualBudget.setValue(wbt.getActualBudget());
		txtActualReserved.setValue(wbt.getActualReserved());
		// A transaction may have no product, and then the field is blanked.
		if (wbt.getProduct() != null)
			txtProduct.setText(wbt.getProduct().getCode(), wbt.getProduct().getDescription());
		else
			txtProduct.setText("");
	}

	protected void mapScreenToObject(PersistentObject po) {
		WearerBudgetTransaction wbt = (WearerBudgetTransaction) po;
		wbt.setTransactionDate(dateTransaction.getSQLDate());
		// The cast to int drops any fraction; the actual amounts are not mapped back, they are set
		// by create and store.
		wbt.setBudgetAdjustment((int) txtBudgetAdjustment.getValue());
		wbt.setReservedAdjustment((int) txtReservedAdjustment.getValue());
	}

	/**
	 * A new transaction adjusts the employment's budget and reserved amount by its adjustments and
	 * records the amounts after it.
	 */
	public void create() throws Exception {
		// Example: employment at 100 actual and 20 reserved, adjustments +30 and -5; the
		// employment becomes 130 and 15, and the transaction records 130 and 15.
		WearerEmployment we = ProxyAppServer.getInstance().getGarmentMgr().genericLoad(getWearerEmployment().getID(),
				WearerEmployment.class);
		WearerBudgetTransaction wbt = new WearerBudgetTransaction();
		mapScreenToObject(wbt);
		wbt.setWearerEmployment(we);
		we.setActualBudget(we.getActualBudget() + wbt.getBudgetAdjustment());
		we.setReservedBudget(we.getReservedBudget() + wbt.getReservedAdjustment());
		// The employment's amounts are rounded to the nearest whole number before they are stored
		// on the transaction.
		wbt.setActualBudget((int) Math.round(we.getActualBudget()));
		wbt.setActualReserved((int) Math.round(we.getReservedBudget()));
		// genericCreate returns the new ID, which is set on the transaction before it becomes the
		// current object.
		wbt.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(wbt));
		ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(we);
		setCurrentObject(wbt);
	}

	public void store() throws Exception {
		// getCurrentObject maps the screen, so the adjustments already applied are read as stored
		WearerBudgetTransaction wbt = (WearerBudgetTransaction) getCurrentObject();
		// The stored copy supplies the old adjustments, so only the change is applied: stored +30,
		// edited to +50 gives a delta of 20.
		WearerBudgetTransaction stored = (WearerBudgetTransaction) load(wbt.getID());
		int budgetDelta = wbt.getBudgetAdjustment() - stored.getBudgetAdjustment();
		int reservedDelta = wbt.getReservedAdjustment() - stored.getReservedAdjustment();
		WearerEmployment we = ProxyAppServer.getInstance().getGarmentMgr().genericLoad(getWearerEmployment().getID(),
				WearerEmployment.class);
		we.setActualBudget(we.getActualBudget() + budgetDelta);
		we.setReservedBudget(we.getReservedBudget() + reservedDelta);
		// The transaction's recorded amounts are shifted by the same deltas rather than recomputed
		// from the employment.
		wbt.setActualBudget(wbt.getActualBudget() + budgetDelta);
		wbt.setActualReserved(wbt.getActualReserved() + reservedDelta);
		ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(wbt);
		ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(we);
	}

	public void remove() throws Exception {
		WearerBudgetTransaction wbt = (WearerBudgetTransaction) getObject();
		WearerEmployment we = ProxyAppServer.getInstance().getGarmentMgr().genericLoad(getWearerEmployment().getID(),
				WearerEmployment.class);
		// Removing undoes the transaction's adjustments on the employment; the transaction is
		// deleted before the employment is updated.
		we.setActualBudget(we.getActualBudget() - wbt.getBudgetAdjustment());
		we.setReservedBudget(we.getReservedBudget() - wbt.getReservedAdjustment());
		ProxyAppServer.getInstance().getGarmentMgr().genericDelete(wbt.getID(), WearerBudgetTransaction.class);
		ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(we);
	}
}
