/*
 * Purchasing screen for one stockroom. Choosing a stockroom, generating requests or changing a
 * supplier first stores the edited purchase requests and stops if that fails; only then are both
 * tables reloaded or a dialog opened. Each dialog gets this form, its controls are disabled while
 * it is open, and processFinished or enableControlsWhenReturnToForm turns them back on,
 * processFinished after reloading both tables for the stockroom still selected. The generate and
 * change-supplier buttons are only enabled while a stockroom is selected. A purchase order can
 * also be previewed as a report in the user's or the plant's language.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseRequest;
import obvatia.bl.garment.StockRoom;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Purchasing of one stockroom: its purchase requests, which the user generates, edits and moves
 * to another supplier, and its purchase orders.
 */
public class JPurchasing extends JABSPresentationObject implements ABSProcessListener {
	transient ABSResourceBundle res;
	StockRoomComboBox cmbStockRoom;
	PurchaseRequestTable requestTable;
	PurchaseOrdersTable ordersTable;
	JABSButton btnGenerate, btnChangeSupplier;
	/**
	 * Created on the first generate and reused by later ones, so it keeps the stockroom that was
	 * selected when it was built.
	 */
	private GeneratePurchaseRequestForm generateForm;

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("Purchasing_Res");
		cmbStockRoom = StockRoomComboBox.createComboBox();
		cmbStockRoom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbStockRoom.refreshServicedByBU(ABSSettings.getCurrentBusinessUnit());
		cmbStockRoom.addActionListener(e -> actionStockRoomChanged());
		btnGenerate = new JABSButton(true);
		btnGenerate.setText(res.getString("btnGenerate"));
		btnGenerate.addActionListener(e -> actionGenerate());
		btnChangeSupplier = new JABSButton(true);
		btnChangeSupplier.setText(res.getString("btnChangeSupplier"));
		btnChangeSupplier.addActionListener(e -> actionChangeSupplier());
		requestTable = new PurchaseRequestTable(this);
		ordersTable = new PurchaseOrdersTable(this);

		ABSGridBagPanel grid = new ABSGridBagPanel();
		grid.addComponent(new JLabel(res.getString("lblStockRoom")), 1, 1);
		grid.addComponent(cmbStockRoom, 1, 2);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(btnGenerate);
		buttons.add(btnChangeSupplier);
		JPanel north = new JPanel(new BorderLayout());
		north.add(grid, BorderLayout.WEST);
		north.add(buttons, BorderLayout.SOUTH);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, requestTable, ordersTable);
		split.setResizeWeight(0.6);
		setLayout(new BorderLayout());
		add(north, BorderLayout.NORTH);
		add(split, BorderLayout.CENTER);
		// Loads both tables for the stockroom selected after refreshServicedByBU, since the
		// listener was added only after that refresh.
		actionStockRoomChanged();
	}

	private void actionStockRoomChanged() {
		// When the edited requests cannot be stored the tables are not reloaded, so the unsaved
		// edits stay on screen.
		if (!savePurchaseRequests())
			return;
		StockRoom stockRoom = (StockRoom) cmbStockRoom.getSelectedItem();
		requestTable.populate(stockRoom);
		ordersTable.populate(stockRoom);
		enableControlsWhenReturnToForm();
	}

	private void actionGenerate() {
		if (!savePurchaseRequests())
			return;
		try {
			if (generateForm == null)
				generateForm = new GeneratePurchaseRequestForm(getParentFrame(), this, (StockRoom) cmbStockRoom.getSelectedItem());
			// The controls stay disabled while the dialog is open; they are enabled again here
			// only on failure, otherwise through enableControlsWhenReturnToForm or
			// processFinished.
			setControlsEnabled(false);
			generateForm.setVisible(true);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			enableControlsWhenReturnToForm();
		}
	}

	private void actionChangeSupplier() {
		int row = requestTable.getTable().getSelectedRow();
		// The selection is checked before storing, so a missing row only warns and stores nothing.
		if (row < 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgThere_is_no_row"), res.getString("msgError"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (!savePurchaseRequests())
			return;
		try {
			// The selected view index is converted to a model index before the request is read
			// from the model.
			PurchaseRequest pr = (PurchaseRequest) requestTable.getTableModel().getObjectAt(requestTable.getTable().convertViewRowToModelRow(row));
			setControlsEnabled(false);
			new AlternativeSupplierForm(getParentFrame(), this, pr).setVisible(true);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			enableControlsWhenReturnToForm();
		}
	}

	/** Stores the edited quantities of the purchase requests; false when they could not be stored. */
	public boolean savePurchaseRequests() {
		// With no request table yet there is nothing to store, so the check passes; otherwise the
		// table's own store result decides.
		return requestTable == null || requestTable.storeChangedRecords();
	}

	private void setControlsEnabled(boolean enabled) {
		cmbStockRoom.setEnabled(enabled);
		btnGenerate.setEnabled(enabled && cmbStockRoom.getSelectedItem() != null);
		btnChangeSupplier.setEnabled(enabled && cmbStockRoom.getSelectedItem() != null);
	}

	/** Switches the toolbar at the bottom of the purchase requests on or off. */
	public void setEnabledBottomToolBarPR(boolean enabled) {
		requestTable.setEnabled(enabled);
	}

	/** Switches the toolbar at the bottom of the purchase orders on or off. */
	public void setEnabledBottomToolBarPO(boolean enabled) {
		ordersTable.setEnabled(enabled);
	}

	/** Enables the controls again when a dialog opened from this form closes. */
	public void enableControlsWhenReturnToForm() {
		setControlsEnabled(true);
	}

	public void processStarted() {
		setControlsEnabled(false);
	}

	/** A generation or a change of supplier is done: the requests and orders are read again. */
	public void processFinished() {
		// Reloads without storing the requests first, unlike a stockroom change.
		StockRoom stockRoom = (StockRoom) cmbStockRoom.getSelectedItem();
		requestTable.populate(stockRoom);
		ordersTable.populate(stockRoom);
		enableControlsWhenReturnToForm();
	}

	/** Shows the purchase order report of the given order. */
	public void actionPrintPurchaseOrder(PurchaseOrderHeader po) {
		try {
			ArrayList parameters = new ArrayList();
			// The order's ID is the only report parameter; it is stored on the server and the run
			// ID returned is passed to the report below.
			parameters.add(new ReportParam(po.getID(), 1));
			ReportEngineNew ren = new ReportEngineNew("PurchaseOrder.rpt");
			// The user's language is used when it translates descriptions, else the language of
			// the current business unit's plant; a user language without translation thus falls
			// back to the plant's.
			Language language = ABSSettings.getCurrentLanguage().isTranslateDescription() ? ABSSettings.getCurrentLanguage()
					: ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
			// The language is loaded again from the server before its code is read.
			language = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
			ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
			ren.setParameter("{?PARAM_SHOW_WORKORDER}", String.valueOf(false));
			long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
			ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
			PrintingEngineManager.getInstance().printPreview(ren);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	protected void mapObjectToScreen(PersistentObject po) {
	}

	protected void mapScreenToObject(PersistentObject po) {
	}
}
