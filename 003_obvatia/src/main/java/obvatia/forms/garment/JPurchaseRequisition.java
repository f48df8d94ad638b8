package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.StockRoom;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Purchase requisitions of one stockroom, which the user generates and moves to an alternative
 * supplier (bottom tool bar of the requisitions), above the purchase orders of the stockroom.
 */
public class JPurchaseRequisition extends JABSPresentationObject implements ABSProcessListener {
	transient ABSResourceBundle res;
	StockRoomComboBox cmbStockRoom;
	PurchaseRequisitionsTable requisitionsTable;
	PurchaseOrdersTable ordersTable;
	JPanel bottomToolBarPR;
	JABSButton btnGenerate, btnAlternativeSupplier;

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("PurchaseRequisition_Res");
		cmbStockRoom = StockRoomComboBox.createComboBox();
		cmbStockRoom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbStockRoom.refreshServicedByBU(ABSSettings.getCurrentBusinessUnit());
		cmbStockRoom.addActionListener(e -> actionAggregationLevelSelection());
		btnGenerate = new JABSButton(true);
		btnGenerate.setText(res.getString("btnGenerate"));
		btnGenerate.addActionListener(e -> actionGenerate());
		btnAlternativeSupplier = new JABSButton(true);
		btnAlternativeSupplier.setText(res.getString("btnAlternativeSupplier"));
		btnAlternativeSupplier.addActionListener(e -> actionAlternativeSupplier());
		// the requisitions, which the user can limit to those to link to a replenishment purchase order
		requisitionsTable = new PurchaseRequisitionsReplenishmentTable(this, true);
		ordersTable = new PurchaseOrdersTable(this);

		ABSGridBagPanel grid = new ABSGridBagPanel();
		grid.addComponent(new JLabel(res.getString("lblStockRoom")), 1, 1);
		grid.addComponent(cmbStockRoom, 1, 2);
		bottomToolBarPR = new JPanel(new FlowLayout(FlowLayout.LEFT));
		bottomToolBarPR.add(btnGenerate);
		bottomToolBarPR.add(btnAlternativeSupplier);
		JPanel requisitions = new JPanel(new BorderLayout());
		requisitions.add(requisitionsTable, BorderLayout.CENTER);
		requisitions.add(bottomToolBarPR, BorderLayout.SOUTH);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, requisitions, ordersTable);
		split.setResizeWeight(0.6);
		setLayout(new BorderLayout());
		add(grid, BorderLayout.NORTH);
		add(split, BorderLayout.CENTER);
		actionAggregationLevelSelection();
	}

	/**
	 * Loads the requisitions and the purchase orders of the selected stockroom again, as they are
	 * after a change (a stockroom chosen, a generation or a make-up dialog closed).
	 */
	public void actionAggregationLevelSelection() {
		StockRoom stockRoom = (StockRoom) cmbStockRoom.getSelectedItem();
		requisitionsTable.populate(stockRoom);
		ordersTable.populate(stockRoom);
		setControlsEnabled(true);
	}

	private void actionGenerate() {
		try {
			GeneratePurchaseRequisitionForm form = new GeneratePurchaseRequisitionForm(getParentFrame(), this);
			form.setStockRoom((StockRoom) cmbStockRoom.getSelectedItem());
			form.setVisible(true);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	private void actionAlternativeSupplier() {
		List<PurchaseRequisition> selected = requisitionsTable.getSelectedPurchaseRequisitions();
		if (selected.isEmpty()) {
			JOptionPane.showMessageDialog(this, res.getString("msgNoRequisitionSelected"), res.getString("msgError"),
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			SelectPurchaseRequisitionAlternativeSupplierForm form = new SelectPurchaseRequisitionAlternativeSupplierForm(getParentFrame(), this);
			form.setStockroom((StockRoom) cmbStockRoom.getSelectedItem());
			form.setPurchaseRequisitions(selected);
			form.refreshSupplier();
			form.setVisible(true);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	private void setControlsEnabled(boolean enabled) {
		cmbStockRoom.setEnabled(enabled);
		setEnabledBottomToolBarPR(enabled);
	}

	/** Switches the tool bar at the bottom of the purchase requisitions on or off. */
	public void setEnabledBottomToolBarPR(boolean enabled) {
		boolean stockRoomSelected = cmbStockRoom.getSelectedItem() != null;
		btnGenerate.setEnabled(enabled && stockRoomSelected);
		btnAlternativeSupplier.setEnabled(enabled && stockRoomSelected);
	}

	/** Switches the purchase orders, with their tool bar, on or off. */
	public void setEnabledBottomToolBarPO(boolean enabled) {
		ordersTable.setEnabled(enabled);
	}

	public void processStarted() {
		setControlsEnabled(false);
	}

	/** A generation or a change of supplier is done: the requisitions and orders are read again. */
	public void processFinished() {
		actionAggregationLevelSelection();
	}

	protected void mapObjectToScreen(PersistentObject po) {
	}

	protected void mapScreenToObject(PersistentObject po) {
	}
}
