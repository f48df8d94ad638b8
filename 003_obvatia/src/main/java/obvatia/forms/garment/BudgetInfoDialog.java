/*
 * Shows the actual and reserved budget of one wearer employment in read-only fields above a
 * BudgetHistoryTable of its transactions. The constructor stores the employment and the parent
 * form before jbInit runs. jbInit builds the layout, reloads the employment through refreshFields
 * and fills the history. pack and centerDialog then size and place the finished dialog. The
 * history table receives this dialog, and the date field's action reloads the history from
 * getDateShowFrom.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.WearerEmployment;
import obvatia.forms.ABSSimpleDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.sql.Date;

import javax.swing.JLabel;

/**
 * The budget of one wearer employment (actual and reserved budget) with its transaction history,
 * shown from a chosen date on.
 */
public class BudgetInfoDialog extends ABSSimpleDialog {
	/**
	 * Marked transient, so the bundle is left out when the dialog is serialized.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("BudgetInfo_Res");

	private WearerEmployment we;
	private JABSPresentationObject parentDataEntryForm;
	private JABSRealTextField txtActualBudget, txtReservedBudget;
	private JABSDateField dateShowFrom;
	private BudgetHistoryTable budgetHistoryTable;

	public BudgetInfoDialog(Frame frame, JABSPresentationObject parentDataEntryForm, WearerEmployment we) {
		super(frame);
		this.parentDataEntryForm = parentDataEntryForm;
		this.we = we;
		// Errors while building are reported through ExceptionHandler and not rethrown, so the
		// dialog is still packed and centered even if jbInit stopped part way.
		try {
			jbInit();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		pack();
		centerDialog();
	}

	public void jbInit() throws Exception {
		super.jbInit();
		txtActualBudget = new JABSRealTextField();
		// Both budget fields are display only; their values are set by refreshFields.
		txtActualBudget.setEnabled(false);
		txtReservedBudget = new JABSRealTextField();
		txtReservedBudget.setEnabled(false);
		dateShowFrom = new JABSDateField();
		// a new date reloads the history from that date on
		dateShowFrom.addActionListener(e -> budgetHistoryTable.populate(getDateShowFrom()));
		ABSGridBagPanel grid = new ABSGridBagPanel();
		grid.addComponent(new JLabel(res.getString("colActualBudget")), 1, 1);
		grid.addComponent(txtActualBudget, 1, 2);
		grid.addComponent(new JLabel(res.getString("colActualReserved")), 2, 1);
		grid.addComponent(txtReservedBudget, 2, 2);
		grid.addComponent(new JLabel(res.getString("lblShowFromDate")), 3, 1);
		grid.addComponent(dateShowFrom, 3, 2);
		// The lambda above reads budgetHistoryTable only when it fires, so it can be registered
		// before this assignment.
		budgetHistoryTable = new BudgetHistoryTable(parentDataEntryForm, we, this);
		budgetHistoryTable.setPreferredSize(new Dimension(750, 400));
		setTitleDialog(res.getString("titleBudgetInfoDialog"));
		getContentPane().add(grid, BorderLayout.NORTH);
		getContentPane().add(budgetHistoryTable, BorderLayout.CENTER);
		// refreshFields runs before the first populate, so the budget fields already show the
		// freshly loaded employment when the history appears.
		refreshFields();
		budgetHistoryTable.populate();
	}

	/** The date from which the history is shown; null shows all of it. */
	public Date getDateShowFrom() {
		return dateShowFrom.getSQLDate();
	}

	/** Reloads the employment and shows its current actual and reserved budget. */
	public void refreshFields() {
		// With no employment, or one not yet saved (ID zero or below), there is nothing to reload
		// and the fields keep their current contents.
		if (we == null || we.getID() <= 0)
			return;
		try {
			// The loaded object replaces the employment, so later calls reload by the same ID. If
			// the load fails, the old object is kept and the fields stay unchanged.
			we = ProxyAppServer.getInstance().getGarmentMgr().genericLoad(we.getID(), WearerEmployment.class);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return;
		}
		txtActualBudget.setValue(we.getActualBudget());
		txtReservedBudget.setValue(we.getReservedBudget());
	}
}
