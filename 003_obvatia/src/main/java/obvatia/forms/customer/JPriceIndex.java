/*
 * Edits a price index: its code and description, one read-only percentage per price type for
 * today, and a table of dated steps. mapObjectToScreen points the history table at the index,
 * fills it and then recomputes today's percentages. mapScreenToObject copies every table row back
 * into the index, so one generic create or update call sends the steps along with it.
 * refreshActualPrices is public and can be called again after steps change.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.PriceIndex;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.sql.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Form of a price index: code, description, the percentages in force today and the steps of the
 * index (its history, saved with it).
 */
public class JPriceIndex extends JABSPresentationObject {
	private ABSResourceBundle res;
	private JABSStringTextField txtCode;
	private JABSStringTextField txtDescription;
	/**
	 * One field per price type; price type t is shown in txtActual[t - 1].
	 */
	private JABSRedisplayField[] txtActual;
	private PriceIndexHistoryTable historyTable;

	public JPriceIndex() {
		setCurrentObject(new PriceIndex(-1));
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, PriceIndex.class);
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), PriceIndex.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
	}

	protected void mapScreenToObject(PersistentObject po) {
		PriceIndex pi = (PriceIndex) po;
		pi.setCode(txtCode.getText());
		pi.setDescription(txtDescription.getText());
		// Replaces the index's whole history with the rows currently in the table.
		pi.setAllPriceIndexHistory(historyTable.getTableModel().getDataArray());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		PriceIndex pi = (PriceIndex) po;
		txtCode.setText(pi.getCode());
		txtDescription.setText(pi.getDescription());
		// The parent must be set before populate so the table lists this index's steps.
		historyTable.setParentObject(pi);
		historyTable.populate();
		// Runs after the table is filled, so the percentages reflect the current steps.
		refreshActualPrices();
	}

	/** shows the percentage of each price type in force today, from the steps shown */
	public void refreshActualPrices() {
		PriceIndex pi = (PriceIndex) getCurrentObject();
		// Today is taken from the client clock each time the method is called.
		Date today = new Date(System.currentTimeMillis());
		// Maps type numbers 1 to PRICE_TYPES onto array slots 0 to PRICE_TYPES - 1; with no
		// current object every field is blanked.
		for (int type = 1; type <= PriceIndex.PRICE_TYPES; type++) {
			txtActual[type - 1].setText(pi == null ? "" : String.valueOf(pi.getActualPercentage(type, today)));
		}
	}

	public JComponent getFocusedComponent(int mode) {
		return mode == 2 ? txtDescription : txtCode;
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("PriceIndex_Res");
		txtCode = new JABSStringTextField();
		txtCode.setNotNull(true);
		txtCode.setNoOfChars(10);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtDescription = new JABSStringTextField();
		txtDescription.setNoOfChars(40);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblCode")), 1, 1);
		panel.addComponent(txtCode, 1, 2);
		panel.addComponent(new JLabel(res.getString("lblDescription")), 2, 1);
		panel.addComponent(txtDescription, 2, 2);
		panel.addComponent(new JLabel(res.getString("lblActualPercentages")), 3, 1);
		// Row 4 + i holds price type i + 1, with the label key "priceType" + (i + 1). For example,
		// i = 0 goes on row 4 with key "priceType1".
		txtActual = new JABSRedisplayField[PriceIndex.PRICE_TYPES];
		for (int i = 0; i < txtActual.length; i++) {
			txtActual[i] = new JABSRedisplayField();
			txtActual[i].setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
			panel.addComponent(new JLabel(res.getString("priceType" + (i + 1))), 4 + i, 1);
			panel.addComponent(txtActual[i], 4 + i, 2);
		}
		historyTable = new PriceIndexHistoryTable(this);
		// The history table sits in the center of the inner panel, so it takes the space left
		// below the fields.
		JPanel main = new JPanel(new BorderLayout());
		main.add(panel, BorderLayout.NORTH);
		main.add(historyTable, BorderLayout.CENTER);
		setLayout(new BorderLayout());
		add(main, BorderLayout.CENTER);
	}
}
