/*
 * Edit form for one product held in a stockroom. It shows the stockroom, owner, product, colour
 * and fabric, lets the user pick a default supplier for the product's sizes, and lists those sizes
 * in a tab backed by DefineSuppSizesInStockTable. jbInit builds the widgets through initialize and
 * lays them out. mapObjectToScreen fills the widgets from a ProductPerStock and populates the size
 * table. create and store then read that table's rows and send stock definitions per item to the
 * application server's stock room manager. When the ADVANCEDPURCHASING module is active, the
 * supplier widgets are hidden and store returns at once.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.ProductPerStock;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.forms.product.SupplierComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JDefineStockroomSuppPerProdSize extends JStockQuantitiesPerProduct {

	JLabel lblDefaultSupplier;
	JABSRedisplayField txtDefaultSupplier;
	JABSCheckBox cbOnlySupplier;
	SupplierComboBox cmbOnlySupplier;

	protected DefineSuppSizesInStockTable sizesGradeTable1;
	/**
	 * Supplier number of the loaded record; -1 is shown as Multiple, and store asks for
	 * confirmation in that case.
	 */
	long oldSupplier;
	/**
	 * Looked up in initialize for the current business unit's plant; it stays false if the lookup
	 * throws.
	 */
	boolean hasADVANCEDPURCHASING;

	public JDefineStockroomSuppPerProdSize() {
		this(false);
	}

	public JDefineStockroomSuppPerProdSize(boolean laundryOwned) {
		super(laundryOwned);
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("InquiryStockQuantity_Res");

		try {
			hasADVANCEDPURCHASING = ProxyAppServer.getInstance()
					.hasModule(
							ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

		lblStockroom = new JLabel();
		lblStockroom.setText(res.getString("lblStockroom_Text"));
		txtStockroom = new JABSRedisplayField();
		txtStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblStockroom.setLabelFor(txtStockroom);

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCustomer.setLabelFor(txtCustomer);

		txtOwned = new JABSRedisplayField();
		txtOwned.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct_Text"));
		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblProduct.setLabelFor(txtProduct);

		lblColorFabric = new JLabel();
		lblColorFabric.setText(res.getString("lblColorFabric_Text"));
		txtColor = new JABSRedisplayField();
		txtColor.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		txtFabric = new JABSRedisplayField();
		txtFabric.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblDefaultSupplier = new javax.swing.JLabel();
		lblDefaultSupplier.setText(res.getString("lblDefaultSupplier_Text"));
		txtDefaultSupplier = new JABSRedisplayField();
		txtDefaultSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDefaultSupplier.setLabelFor(txtDefaultSupplier);

		cbOnlySupplier = new JABSCheckBox();
		// Unticking clears the chosen supplier before disabling the combo, so an earlier choice is
		// not kept.
		cbOnlySupplier.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!cbOnlySupplier.isSelected()) {
					cmbOnlySupplier.setSelectedNullItem();
				}
				cmbOnlySupplier.setEnabled(cbOnlySupplier.isSelected());
			}
		});
		cbOnlySupplier.setText(res.getString("cbOnlySupplier_Text"));
		cmbOnlySupplier = SupplierComboBox.createComboBox();

		lblSupplier = new JLabel();
		lblSupplier.setText(res.getString("Supplier"));
		cmbSupplier = SupplierComboBox.createComboBox();
		// Marked not-null only when advanced purchasing is off, which is also the only case in
		// which the combo is shown.
		cmbSupplier.setNotNull(!hasADVANCEDPURCHASING);
		cmbSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbSupplier.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only type-0 suppliers, and only outside BDE mode, are checked against the
				// server. If the product is not defined for the supplier, or the check throws,
				// result stays false, an error is shown and the selection is cleared.
				if (cmbSupplier.getSelectedItem() != null
						&& ((Supplier) cmbSupplier.getSelectedItem()).getSupplierType() == 0 && !isBDE) {
					boolean result = false;
					try {
						result = ProxyAppServer
								.getInstance()
								.getStockRoomMgr()
								.supplierProductDefined(
										((Supplier) cmbSupplier.getSelectedItem()).getID(),
										((ProductPerStock) getCurrentObject())
												.getProductID());
					} catch (Exception ex) {
						ExceptionHandler.handleWithLogOnly(ex, res
								.getString("msgError"));
					}
					if (!result) {
						javax.swing.JOptionPane.showMessageDialog(JDefineStockroomSuppPerProdSize.this
								.getParentFrame(), res
								.getString("msgNoSupplierProduct"), res
								.getString("Error"),
								javax.swing.JOptionPane.ERROR_MESSAGE);
						cmbSupplier.setSelectedItem(null);
						return;
					}
				}
			}
		});
		lblSupplier.setLabelFor(cmbSupplier);

		sizesGradeTable1 = new DefineSuppSizesInStockTable(this);
	}

	/**
	 * initialize must run first because the layout adds the components it creates. Rows 1 to 7
	 * hold stockroom, customer with owned marker, product, colour and fabric, default supplier,
	 * the only-supplier option, and the supplier.
	 */
	protected void jbInit() {
		initialize();

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		gridBagPanel.addComponent(lblStockroom, 1, 1);
		gridBagPanel.addComponent(txtStockroom, 1, 2, 2, 1);

		gridBagPanel.addComponent(lblCustomer, 2, 1);
		gridBagPanel.addComponent(txtCustomer, 2, 2, 2, 1);
		gridBagPanel.addComponent(txtOwned, 2, 4, 1, 1);

		gridBagPanel.addComponent(lblProduct, 3, 1);
		gridBagPanel.addComponent(txtProduct, 3, 2, 2, 1);

		gridBagPanel.addComponent(lblColorFabric, 4, 1);
		gridBagPanel.addComponent(txtColor, 4, 2, 1, 1);
		gridBagPanel.addFilledComponent(txtFabric, 4, 3, 1, 1,
				GridBagConstraints.HORIZONTAL);

		gridBagPanel.addComponent(lblDefaultSupplier, 5, 1);
		gridBagPanel.addComponent(txtDefaultSupplier, 5, 2, 2, 1);

		gridBagPanel.addComponent(cbOnlySupplier, 6, 1);
		gridBagPanel.addComponent(cmbOnlySupplier, 6, 2, 2, 1);

		gridBagPanel.addComponent(lblSupplier, 7, 1);
		gridBagPanel.addComponent(cmbSupplier, 7, 2, 2, 1);

		tabPanel = new JTabbedPane();
		tabPanel.addTab(res.getString("Sizes_in_Stock"), sizesGradeTable1);

		setLayout(new BorderLayout());
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(gridBagPanel, BorderLayout.WEST);
		add(panel, BorderLayout.NORTH);
		add(tabPanel, BorderLayout.CENTER);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		ProductPerStock pps = (ProductPerStock) po;

		// Each early return leaves the widgets untouched: when there is no object, no parent form
		// or no stockroom.
		if (po == null)
			return;

		if (getParentDataEntryForm() == null)
			return;

		// The dialog's parent object is either a StockRoom or a StockRoomLocation; a failed cast
		// falls back to the location's stockroom.
		try {
			stockroom = (StockRoom) ((JDataEntryDialog) getParentDataEntryForm())
					.getTablePanel().getParentObject();
		} catch (ClassCastException e) {
			stockroom = ((StockRoomLocation) ((JDataEntryDialog) getParentDataEntryForm())
					.getTablePanel().getParentObject()).getStockRoom();
		}
		if (stockroom == null)
			return;

		// Only mode 1 refreshes customerRelatedID here; the table panel's class depends on
		// laundryOwned.
		if (getMode() == 1) {
			customerRelatedID = 0;
			if (laundryOwned) {
				customerRelatedID = ((DefineSuppProdInStockLaundryTable) ((JDataEntryDialog) getParentDataEntryForm())
						.getTablePanel()).getCustomerRelatedID();
			} else {
				customerRelatedID = ((DefineSuppProdInStockCustomerTable) ((JDataEntryDialog) getParentDataEntryForm())
						.getTablePanel()).getCustomerRelatedID();
			}
		}

		txtStockroom.setText(stockroom.getCode(), stockroom.getName());

		// A customer ID of 0 or less shows the txtCustomer_Text placeholder with no owned marker.
		// A real customer shows the txtOwned_Text marker only when the stock is customer-owned.
		if (pps.getCustomerID() > 0) {
			txtCustomer.setText(String.valueOf(pps.getCustomerNr()), pps
					.getCustomerName());
			txtOwned.setVisible(!laundryOwned);
			txtOwned.setText(laundryOwned ? "" : res
					.getString("txtOwned_Text"));
		} else {
			txtCustomer.setText(res.getString("txtCustomer_Text"));
			txtOwned.setVisible(false);
		}

		txtProduct.setText(pps.getProductCode(), pps.getProductDescription());
		txtColor.setText(pps.getColorCode(), pps.getColorDescription());
		txtFabric.setText(pps.getFabricCode(), pps.getFabricDescription());

		// The default supplier appears outside mode 1. The only-supplier option appears only in
		// mode 2 when the supplier number is -1. For example, supplier number 12 named X shows "12
		// | X" and keeps the option hidden.
		lblDefaultSupplier.setVisible(getMode() != 1 && !hasADVANCEDPURCHASING);
		txtDefaultSupplier.setVisible(getMode() != 1 && !hasADVANCEDPURCHASING);
		cbOnlySupplier.setVisible(getMode() == 2 && pps.getSupplierNumber() == -1 && !hasADVANCEDPURCHASING);
		cbOnlySupplier.setSelected(false);
		cmbOnlySupplier.setVisible(getMode() == 2 && pps.getSupplierNumber() == -1 && !hasADVANCEDPURCHASING);
		cmbOnlySupplier.setEnabled(false);
		txtDefaultSupplier.setText(pps.getSupplierNumber() > -1 ? pps
				.getSupplierNumber()
				+ " | " + pps.getSupplierName() : "Multiple");

		lblSupplier.setVisible(!hasADVANCEDPURCHASING);
		cmbSupplier.setVisible(!hasADVANCEDPURCHASING);
		if (stockroom != null)
			cmbSupplier.refresh(stockroom.getID());
		cmbSupplier.setEnabled(true);
		// A type-0 supplier is preselected only when the server confirms the product is defined
		// for it; otherwise the selection is cleared, the same rule the combo listener applies.
		if (pps.getSupplier() != null && pps.getSupplier().getSupplierType() == 0) {
			boolean result = false;
			try {
				result = ProxyAppServer
						.getInstance()
						.getStockRoomMgr()
						.supplierProductDefined(
								pps.getSupplier().getID(),
								pps.getProductID());
			} catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, res
						.getString("msgError"));
			}
			if (!result) {
				cmbSupplier.setSelectedItem(null);
			} else {
				cmbSupplier.setSelectedItem(pps.getSupplier());
			}
		} else {
			cmbSupplier.setSelectedItem(pps.getSupplier());
		}
		// In mode 1 with nothing selected, the product's own supplier from the product manager
		// fills in, unless advanced purchasing is on.
		if (getMode() == 1 && cmbSupplier.getSelectedItem() == null) {
			if (hasADVANCEDPURCHASING)
				cmbSupplier.setSelectedNullItem();
			else {
				try {
					Product product = (Product) ProxyAppServer.getInstance()
							.getProductMgr().getProductInfo(
									pps.getProductID());

					cmbSupplier.setSelectedItem(product.getSupplier());
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
			}
		}

		oldSupplier = pps.getSupplierNumber();

		// The first row is selected after sorting, so it is the first row in sorted order.
		sizesGradeTable1.populate();
		sizesGradeTable1.getTable().sort();
		sizesGradeTable1.getTable().getSelectionModel().setSelectionInterval(0,
				0);

		// Adds each distinct supplier ID found in the rows, with number and name taken from its
		// first row. Each new supplier is also selected in cmbSupplier, so the last distinct one
		// stays selected. For example, rows with supplier IDs 5, 7 and 5 add 5 and 7 and leave 7
		// selected.
		if (cmbOnlySupplier.isVisible()) {
			cmbOnlySupplier.removeAllItems();
			ArrayList sdiList = (ArrayList) sizesGradeTable1.getTableModel()
					.getDataArray();
			if (sdiList != null) {
				Iterator it = sdiList.iterator();
				ArrayList suppID = new ArrayList();
				while (it.hasNext()) {
					ArrayList row = (ArrayList) it.next();
					// columns 23, 17 and 10 hold the supplier's ID, number and name
					if (!suppID.contains(row.get(23))) {
						suppID.add(row.get(23));

						Supplier supp = new Supplier(((Long) row.get(23)).longValue());
						supp.setSupplierNumber(((Long) row.get(17)).intValue());
						supp.setName((String) row.get(10));
						cmbOnlySupplier.refreshExtraObject(supp);
						cmbSupplier.setSelectedItem(supp);
					}
				}
			}
		}
		
		// With advanced purchasing, two kinds of record switch to mode 2: a mode-1 record with any
		// size rows, or a record whose table reports sizes not yet in stock. create() then inserts
		// stock definitions for the rows, the record is marked assigned, and the table reloads in
		// mode 2.
		boolean addSizesForNewProduct = false;
		if (getMode() == 1 && sizesGradeTable1.getTableModel().getDataArray() != null && !sizesGradeTable1.getTableModel().getDataArray().isEmpty())
			addSizesForNewProduct = true;
		
		if (hasADVANCEDPURCHASING && (addSizesForNewProduct || sizesGradeTable1.existSizesNotInStockForExistingProduct)) {
			try {
				setMode(2);
				create();
				pps.setAssignedProduct(true);
				sizesGradeTable1.setMode(2);
				sizesGradeTable1.populate();
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
	}

	/**
	 * Resolves the stockroom and customer link from the parent dialog, then asks the server for
	 * this stockroom's products filtered by ownership, customer and id. Returns the first match,
	 * or null when there is none.
	 */
	public PersistentObject load(long id) throws Exception {
		resetDummyStockDefinitionPerItem();
		Object parentObject = ((JDataEntryDialog) getParentDataEntryForm())
				.getTablePanel().getParentObject();
		stockroom = parentObject instanceof StockRoomLocation ? ((StockRoomLocation) parentObject)
				.getStockRoom() : (StockRoom) parentObject;

		customerRelatedID = 0;
		if (laundryOwned) {
			customerRelatedID = ((DefineSuppProdInStockLaundryTable) ((JDataEntryDialog) getParentDataEntryForm())
					.getTablePanel()).getCustomerRelatedID();
		} else {
			customerRelatedID = ((DefineSuppProdInStockCustomerTable) ((JDataEntryDialog) getParentDataEntryForm())
					.getTablePanel()).getCustomerRelatedID();
		}

		ArrayList prods = ProxyAppServer.getInstance().getStockRoomMgr()
				.getProdPerStockRoomDefineSupp(stockroom.getID(), laundryOwned,
						customerRelatedID, null, id, false);
		PersistentObject obj = null;
		if (prods != null && prods.size() > 0) {
			obj = (PersistentObject) prods.get(0);
		}
		return obj;
	}

	/**
	 * Turns every size row into a StockDefinitionPerItem for this stockroom, using column 0 as
	 * product ID and column 22 as size definition ID. Rows whose column 1 flag is true already
	 * exist and contribute their column 25 ID. The rest are inserted in one server call, and the
	 * returned IDs are appended after the existing ones. A null row list skips all of this and
	 * only resets the dummy items.
	 */
	public void create() throws java.lang.Exception {
		ArrayList<ArrayList> sdiList = (ArrayList<ArrayList>) sizesGradeTable1
				.getTableModel().getDataArray();

		ArrayList<Long> existingSDIIDs = new ArrayList<Long>();
		ArrayList<StockDefinitionPerItem> newSDIs = new ArrayList<StockDefinitionPerItem>();
		if (sdiList != null) {
			Iterator<ArrayList> it = sdiList.iterator();

			while (it.hasNext()) {
				StockDefinitionPerItem sdiDummyItem = new StockDefinitionPerItem();
				ArrayList rec = it.next();
				sdiDummyItem.setStockRoom(stockroom);
				sdiDummyItem.setProduct(new Product(((Long) rec.get(0)).longValue()));
				sdiDummyItem.setSizeDefinition(new SizeDefinition(((Long) rec.get(22)).longValue()));
				// The default supplier is set only without advanced purchasing, from whatever the
				// supplier combo holds.
				if (!hasADVANCEDPURCHASING)
					sdiDummyItem.setDefaultSupplier((Supplier) cmbSupplier.getSelectedItem());
				sdiDummyItem.setCustomerOwned(!laundryOwned);
				// Both maximum quantities start at 99999.
				sdiDummyItem.setMaxQtyNew(99999);
				sdiDummyItem.setMaxQtyUsed(99999);
				// A customer is linked only for a positive customerRelatedID; 0 leaves the item
				// without one.
				if (customerRelatedID > 0)
					sdiDummyItem.setCustomer(new Customer(customerRelatedID));

				if ((Boolean) rec.get(1))
					existingSDIIDs.add((Long) rec.get(25));
				else
					newSDIs.add(sdiDummyItem);
			}

			List<Long> newStockDefinitionPerItemIDList = ProxyAppServer
					.getInstance().getStockRoomMgr()
					.insertStockDefinitionPerItems(newSDIs);
			ProductPerStock pps = (ProductPerStock) currentObject;
			existingSDIIDs.addAll(newStockDefinitionPerItemIDList);
			pps.setAllStockDefinitionItem(existingSDIIDs);
		}
		resetDummyStockDefinitionPerItem();
	}

	/**
	 * Without an only-supplier choice, every stock definition item of the current record gets the
	 * supplier chosen in cmbSupplier. With a choice, only rows whose column 23 equals that
	 * supplier's ID pass their column 24 value. For example, rows with suppliers 5, 7 and 5 and a
	 * choice of 5 send two entries.
	 */
	public void store() throws java.lang.Exception {
		if (hasADVANCEDPURCHASING)
			return;

		long changedSupplier = -1;
		ArrayList sdiList = new ArrayList();
		if (cbOnlySupplier.isSelected() && cmbOnlySupplier.getSelectedItem() != null) {
			changedSupplier = ((Supplier) cmbOnlySupplier.getSelectedItem())
					.getID();
			ArrayList rowList = (ArrayList) sizesGradeTable1.getTableModel()
					.getDataArray();
			if (rowList != null) {
				Iterator it = rowList.iterator();
				while (it.hasNext()) {
					ArrayList row = (ArrayList) it.next();
					if (((Long) row.get(23)).longValue() == changedSupplier) {
						sdiList.add(row.get(24));
					}
				}
			}
		} else {
			// A record with several suppliers asks before overwriting them all; No returns without
			// saving or resetting the dummy items.
			if (oldSupplier == -1) {
				if (JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(
						JDefineStockroomSuppPerProdSize.this, res
								.getString("msgUpdateSuppliers"), res
								.getString("titleUpdateSuppliers"),
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))
					return;
			}
		}

		// Pending dummy items take the same new default supplier and are sent in the same call.
		if (sdiDummy != null && !sdiDummy.isEmpty()) {
			for (StockDefinitionPerItem sdi : sdiDummy) {
				sdi.setDefaultSupplier((Supplier) cmbSupplier.getSelectedItem());
			}
		}

		// changedSupplier stays -1 unless an only-supplier was chosen, and -1 selects the record's
		// full item list.
		ProxyAppServer
				.getInstance()
				.getStockRoomMgr()
				.storeStockDefinitionItems(
						((Supplier) cmbSupplier.getSelectedItem()).getID(),
						changedSupplier < 0 ? ((ProductPerStock) getCurrentObject()).getStockDefinitionItems()
								: sdiList, sdiDummy);
		// Reached only when the server call returns; an exception leaves the dummy items in place.
		resetDummyStockDefinitionPerItem();
	}
}
