/*
 * Receives items into stock without a purchase order by calling the stockroom manager and printing
 * the label queues it returns. Choosing a stockroom reloads its rows and clears the locations,
 * choosing a row loads that row's locations, and choosing a product loads its sizes. The ID code
 * panel's assign action picks the mode (scanned code, generated codes or a non-unique quantity)
 * and calls receiveItemsInStock, which first checks that every required field is chosen. The
 * unique flag given to the constructor decides which of those modes the panel offers.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.forms.scan.AssignIDCodesPanel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Receiving items into stock without a purchase order: stockroom, product, size, grade, reason,
 * stock type (general or customer owned) and location are chosen, then unique items are scanned or
 * generated (unique tab) or a quantity of non-unique items is entered (non-unique tab).
 */
public class JReceiveItemsInStock extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	/* Set in jbInit, which runs inside the superclass constructor: no initializers. */
	protected transient ABSResourceBundle res;
	protected StockRoomComboBox cmbStockroom;
	protected JABSProductSearchField srfProduct;
	protected SizeDefinitionComboBox cmbSize;
	protected QualityGradeComboBox cmbGrade;
	protected ReasonCodeComboBox cmbReasonCode;
	protected JABSCheckBox cbCustomerOwned;
	protected JABSCustomerSearchField srfCustomer;
	protected RowComboBox cmbRow;
	protected RowComboBox cmbLocation;
	protected MyAssignIDCodesPanel idCodesPanel;

	/**
	 * Assigned only after super() returns, so jbInit, which runs inside it, cannot read it.
	 */
	private final boolean unique;

	/** @param unique true for unique items (scan or generate ID codes), false for a quantity */
	public JReceiveItemsInStock(boolean unique) {
		super();
		this.unique = unique;
		// Unique items are scanned (1) or generated (2); non-unique items only take a quantity (3).
		idCodesPanel.rbScanOrGenerate.setOptionEnabled(1, unique);
		idCodesPanel.rbScanOrGenerate.setOptionEnabled(2, unique);
		idCodesPanel.rbScanOrGenerate.setOptionEnabled(3, !unique);
		// The preselected option is always one of the enabled ones: 1 for unique items, 3
		// otherwise.
		idCodesPanel.rbScanOrGenerate.setSelectedValue(unique ? 1 : 3);
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("ReceiveItemsInStock_Res");

		cmbStockroom = StockRoomComboBox.createComboBox();
		cmbStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbStockroom.refreshCurrentBU();
		cmbStockroom.addActionListener(e -> actionStockroomSelected());

		srfProduct = new JABSProductSearchField();
		srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfProduct.setNotNull(true);
		srfProduct.addActionListener(e -> actionProductSelected());

		cmbSize = SizeDefinitionComboBox.createComboBox();
		cmbSize.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbSize.setNotNull(true);
		cmbGrade = QualityGradeComboBox.createComboBox();
		cmbGrade.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		cmbGrade.setNotNull(true);

		cmbReasonCode = ReasonCodeComboBox.createComboBoxForGarment("ReceiveItemsInStock");
		cmbReasonCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		cmbReasonCode.setNotNull(true);

		cbCustomerOwned = new JABSCheckBox();
		cbCustomerOwned.setText(res.getString("cbCustomerOwned"));
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Starts disabled; only the customer owned check box listener enables it.
		srfCustomer.setEnabled(false);
		cbCustomerOwned.addActionListener(e -> {
			// Customer owned stock needs its customer; general stock has none.
			if (!cbCustomerOwned.isSelected())
				srfCustomer.setPersistentObject(null);
			srfCustomer.setEnabled(cbCustomerOwned.isSelected());
		});

		cmbRow = new RowComboBox();
		cmbRow.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		// Picking a row loads that row's locations into cmbLocation.
		cmbRow.addActionListener(e -> actionRowSelected());
		cmbLocation = new RowComboBox();
		cmbLocation.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		// Fills the rows for the stockroom selected at start; the listener added above handles
		// later choices.
		actionStockroomSelected();

		idCodesPanel = new MyAssignIDCodesPanel();
		// The hook is called here, inside the superclass constructor, so an override must not rely
		// on fields of its own subclass.
		idCodesPanel.setCheckChipCodeUnicity(isCheckChipCodeUnicity());

		ABSGridBagPanel grid = new ABSGridBagPanel();
		grid.addComponent(new JLabel(res.getString("Stock_Room")), 1, 1);
		grid.addFilledComponent(cmbStockroom, 1, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		grid.addComponent(new JLabel(res.getString("Product")), 2, 1);
		grid.addFilledComponent(srfProduct, 2, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		grid.addComponent(new JLabel(res.getString("lblSizeGrade")), 3, 1);
		grid.addComponent(cmbSize, 3, 2);
		grid.addComponent(cmbGrade, 3, 3);
		grid.addComponent(new JLabel(res.getString("lblReasonCode")), 4, 1);
		grid.addComponent(cmbReasonCode, 4, 2);
		grid.addComponent(cbCustomerOwned, 5, 1);
		grid.addFilledComponent(srfCustomer, 5, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		grid.addComponent(new JLabel(res.getString("Row") + " / " + res.getString("Location")), 6, 1);
		grid.addComponent(cmbRow, 6, 2);
		grid.addComponent(cmbLocation, 6, 3);
		JPanel north = new JPanel(new BorderLayout());
		north.add(grid, BorderLayout.WEST);
		setLayout(new BorderLayout());
		add(north, BorderLayout.NORTH);
		add(idCodesPanel, BorderLayout.CENTER);
	}

	/** Hook: whether a chip code entered must not be in use yet. */
	protected boolean isCheckChipCodeUnicity() {
		// By default a chip code must not be in use yet.
		return true;
	}

	public JPanel getCOMDevicesPanel() {
		return idCodesPanel.getCOMDevicesPanel();
	}

	private void actionStockroomSelected() {
		// The locations belong to a row of the previous stockroom, so they are cleared before the
		// rows are refreshed.
		cmbLocation.removeAllItems();
		if (cmbStockroom.getSelectedItem() != null)
			cmbRow.refreshRows(((StockRoom) cmbStockroom.getSelectedItem()).getID(), false);
		else
			cmbRow.removeAllItems();
	}

	private void actionRowSelected() {
		// Both a stockroom and a row are needed to load locations; otherwise the list is emptied.
		if (cmbStockroom.getSelectedItem() != null && cmbRow.getSelectedItem() != null)
			cmbLocation.refreshLocations(((StockRoom) cmbStockroom.getSelectedItem()).getID(), (String) cmbRow.getSelectedItem(), null);
		else
			cmbLocation.removeAllItems();
	}

	private void actionProductSelected() {
		// Without a product the size list is emptied.
		if (srfProduct.getSelectedProduct() == null)
			cmbSize.removeAllItems();
		else
			cmbSize.refreshWithoutStar(srfProduct.getSelectedProduct().getID());
	}

	/** @return whether stockroom, product, size, grade, reason, location (and customer when owned) are chosen */
	protected boolean isSelectionComplete() {
		// The customer is required only when customer owned is ticked; general stock with no
		// customer passes.
		return cmbStockroom.getSelectedItem() != null && srfProduct.getSelectedProduct() != null
				&& cmbSize.getSelectedItem() != null && cmbGrade.getSelectedItem() != null
				&& cmbReasonCode.getSelectedItem() != null && cmbRow.getSelectedItem() != null
				&& cmbLocation.getSelectedItem() != null
				&& (!cbCustomerOwned.isSelected() || srfCustomer.getSelectedCustomer() != null);
	}

	/**
	 * Receives one scanned unique item (idCode), a number of generated unique items or a quantity
	 * of non-unique items on the chosen location, and prints the labels of the unique items.
	 */
	protected boolean receiveItemsInStock(String idCode, boolean isGenerate, int quantity) {
		// Returns false without calling the server, so processAssign keeps the entered fields.
		if (!isSelectionComplete()) {
			JOptionPane.showMessageDialog(this, res.getString("msgSelectAllFields"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try {
			long stockRoomID = ((StockRoom) cmbStockroom.getSelectedItem()).getID();
			// The server turns the row and location names into one location ID.
			long locationID = ProxyAppServer.getInstance().getStockRoomMgr().getStockRoomLocationID(stockRoomID,
					(String) cmbRow.getSelectedItem(), (String) cmbLocation.getSelectedItem());
			// The server call takes lists of locations and quantities; this form always sends one
			// of each.
			ArrayList<Long> locationIDs = new ArrayList<Long>();
			locationIDs.add(Long.valueOf(locationID));
			ArrayList<Integer> quantities = new ArrayList<Integer>();
			quantities.add(Integer.valueOf(quantity));
			// -1 is sent as the customer when the stock is not customer owned.
			long customerID = cbCustomerOwned.isSelected() ? srfCustomer.getSelectedCustomer().getID() : -1;
			ArrayList<PrintQueue> printQueues = ProxyAppServer.getInstance().getStockRoomMgr().receiveItemIntoStock(unique, isGenerate,
					idCode, -1, stockRoomID, srfProduct.getSelectedProduct().getID(),
					((SizeDefinition) cmbSize.getSelectedItem()).getID(), ((QualityGrade) cmbGrade.getSelectedItem()).getID(), 0, 0,
					((ReasonCode) cmbReasonCode.getSelectedItem()).getID(), cbCustomerOwned.isSelected(), customerID,
					locationIDs, quantities, false, null, null, null, null, -1L, false, null, -1L, false, null);
			// The print queues returned by the reception are printed at once.
			ProxyAppServer.getInstance().printLabelDirectly(printQueues);
			return true;
		} catch (Exception ex) {
			// Any failure is reported and yields false, so the fields are kept.
			ExceptionHandler.handle(ex);
			return false;
		}
	}

	public PersistentObject load(long id) throws Exception {
		// No persistent object belongs to this form.
		return null;
	}

	protected void mapObjectToScreen(PersistentObject po) {
	}

	protected void mapScreenToObject(PersistentObject po) {
	}

	public void actionDestroy() {
		// The ID code panel's COM ports are closed before the base class destroys the form.
		idCodesPanel.closeCOMPorts();
		super.actionDestroy();
	}

	/** ID code panel of the reception: its assign button receives the items. */
	class MyAssignIDCodesPanel extends AssignIDCodesPanel {

		private static final long serialVersionUID = 1L;

		MyAssignIDCodesPanel() {
			super(true);
		}

		protected boolean validateIDCode(ScanEvent e) {
			// Null, empty or whitespace-only codes are rejected.
			return e.getIDCode() != null && e.getIDCode().trim().length() > 0;
		}

		protected boolean validateQuantity(long quantity) {
			// Zero and negative quantities are rejected.
			return quantity > 0;
		}

		protected boolean processAssign() {
			boolean done;
			// Non-unique sends no code with the entered quantity; generate sends no code,
			// isGenerate true and the generate quantity; a scan sends the scanned code with
			// quantity 1.
			if (isNonUniqueSelected())
				done = receiveItemsInStock(null, false, getQuantityNonUnique());
			else if (isGenerateSelected())
				done = receiveItemsInStock(null, true, getQuantity());
			else
				done = receiveItemsInStock(getIDCode(), false, 1);
			// Fields are cleared only after a successful reception, so a failed one can be retried
			// as entered.
			if (done)
				clearFields();
			return done;
		}
	}
}
