/*
 * A Swing screen lets the user pick one supplier or all suppliers and one of three filters: a
 * supplier model, a supplier product or a laundry product. It then loads matching rows into
 * whichever of two tabbed tables is showing. jbInit reads the USESUPPLIERMODELS setting, builds
 * the controls in initialize, lays them out, and fills the supplier combo, whose item listener
 * calls actionSupplierSelected to push the chosen supplier into both tables and the search fields.
 * setEnabled holds the screen's state rules, and the supplier combo, the All checkboxes, the radio
 * group and the search fields all route their changes through it. The Load button builds a
 * SelectionCriteria from the supplier and the active filter and passes it to the visible table.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.Product;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * This class displays all SupplierModels for given Supplier.
 * 
 */
public class JSupplierProductRange extends JABSPresentationObject {

	/**
	 * Supplies every label, tab title, button text and radio text on this screen, and the
	 * component names set with setName.
	 */
	private final static ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
	private JLabel lblSupplier;
	private SupplierComboBox cmbSupplier;
	private JABSCheckBox cbAllSuppliers;
	private JLabel lblCurrency;
	private JABSRedisplayField txtCurrency;
	private JABSCheckBox cbInternal;
	private ABSRBBtnGroup rbSelect;
	private JABSCheckBox cbAllModels;
	private JABSCheckBox cbAllSupplierProducts;
	protected JABSSupplierModelSearchField srfModel;
	protected JABSAggSupplierProductSearchField srfSupplierProduct;
	protected JABSProductSearchField srfLaundryProduct;
	private JABSButton btnLoadGrid;
	protected SupplierModelsTable supplierModelsTable;
	protected AggSupplierProductsTable aggSupplierProductsTable;
	
	/**
	 * Read once in jbInit. The value 1 enables the supplier-model radio path and
	 * supplierModelsTable, and it decides which table's access level depends on the supplier's
	 * inactive date. It stays 0 if the setting lookup throws, because the exception is only passed
	 * to ExceptionHandler.
	 */
	public int ssUseSupplierModels;
	protected JTabbedPane workPanel;
	/**
	 * One instance is shared by all three search fields. It reacts only to their "selectedItem"
	 * property changes.
	 */
	private transient MySelectionActionListener mySelectionActionListener;
	
	/**
	 * These are the option values of the radio group. They also serve as the switch cases in
	 * setEnabled and both populate methods, and as the keys passed to getRBButton.
	 */
	public static final int RB_MODEL = 1;
	public static final int RB_SUPPLIER_PRODUCT = 2;
	public static final int RB_LAUNDRY_PRODUCT = 3;
	
	@Override
	protected void jbInit() {
		
		// On failure construction continues with ssUseSupplierModels at 0, so initialize
		// preselects RB_SUPPLIER_PRODUCT instead of RB_MODEL.
		try {
			ssUseSupplierModels = ProxyAppServer.getInstance().getIntegerSettingValue("USESUPPLIERMODELS");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		
	    // initialize must run first because jbInitPanel places the components it creates. The
	    // tables are built only afterwards, which is why setEnabled null-checks
	    // supplierModelsTable.
	    this.initialize();
	    ABSGridBagPanel panelGeneral = this.jbInitPanel();
		workPanel = new JTabbedPane();
		supplierModelsTable = new SupplierModelsTable(this);
		workPanel.addTab(res.getString("titleSupplierModels"), supplierModelsTable);
		aggSupplierProductsTable = new AggSupplierProductsTable(this);
		workPanel.addTab(res.getString("titleSupplierProducts"), aggSupplierProductsTable);
		// Both active and inactive suppliers are listed; inactive ones are highlighted rather than
		// hidden. Loaded once the tables exist: the first supplier is chosen, and its listener
		// hands it to both tables.
		cmbSupplier.refreshForActiveAndInactiveSuppliers();
		this.setLayout(new BorderLayout());
		// The form sits in NORTH of an inner panel, so the grid keeps its preferred height while
		// the tabbed pane in CENTER takes all remaining space.
		JPanel panelDummy = new JPanel();
		panelDummy.setLayout(new BorderLayout());
		panelDummy.add(panelGeneral, BorderLayout.NORTH);
		this.add(panelDummy, BorderLayout.NORTH);
		this.add(workPanel, BorderLayout.CENTER);
	}
	
	protected void initialize() {
        lblSupplier = new JLabel();
        lblSupplier.setText(res.getString("lblSupplier"));
        lblSupplier.setName(res.getString("lblSupplier"));
        cmbSupplier = SupplierComboBox.createComboBoxWithHightlightInactive();
        cmbSupplier.setHighlightUnavailableObject(true, false);
        cmbSupplier.setColoredStandard();
        cmbSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Item events fire on both deselection and selection. The null check skips the case where
        // the selection became null, for example when setEnabled clears the combo for all
        // suppliers.
        cmbSupplier.addItemListener(new java.awt.event.ItemListener() {
            @Override
			public void itemStateChanged(ItemEvent e) {
            	if (cmbSupplier.getSelectedItem() != null) {
            	    actionSupplierSelected();
            	}
            }
        });
        cmbSupplier.setNotNull(true);

        cbAllSuppliers = new JABSCheckBox();
        cbAllSuppliers.setText(res.getString("cbAll"));
        cbAllSuppliers.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                // Ticking clears both tables and passes -1 to setFilterForSupplier on the model
                // and supplier-product search fields, and setEnabled then clears the combo.
                // Unticking only calls setEnabled, which re-enables the combo with no selection,
                // so Load stays disabled until a supplier is picked.
                if(cbAllSuppliers.isSelected()) {
                    supplierModelsTable.clearTable();
                    aggSupplierProductsTable.clearTable();
                    srfModel.setFilterForSupplier(-1);
                    srfSupplierProduct.setFilterForSupplier(-1);
                    srfModel.setSupplier(null);
                    srfSupplierProduct.setSupplier(null);
                }
                setEnabled(true);
            }
        });
        cbAllSuppliers.setName(res.getString("cbAll"));
        
        lblCurrency = new JLabel();
        lblCurrency.setText(res.getString("lblCurrency"));
        txtCurrency = new JABSRedisplayField();
        txtCurrency.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
        txtCurrency.setEditable(false);
        lblCurrency.setLabelFor(txtCurrency);
        lblCurrency.setName(res.getString("lblCurrency"));
        
        cbInternal = new JABSCheckBox();
        cbInternal.setText(res.getString("cbInternal"));
        cbInternal.setName(res.getString("cbInternal"));
        srfModel = new JABSSupplierModelSearchField();
        srfModel.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfModel.setChangeBackgroundColorOnInactive(true, false);
        mySelectionActionListener = new MySelectionActionListener();
        srfModel.addPropertyChangeListener(mySelectionActionListener);
        cbAllModels = new JABSCheckBox();
        cbAllModels.setText(res.getString("cbAll"));
        cbAllModels.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                // Clearing the chosen model means the populate methods add no SUPPLIERMODEL
                // condition, so every model of the supplier matches.
                if(cbAllModels.isSelected()) {
                    srfModel.setPersistentObject(null);
                    supplierModelsTable.clearTable();
                    aggSupplierProductsTable.clearTable();
                }
                setEnabled(true);
            }
        });
        cbAllModels.setName(res.getString("cbAll"));
        srfSupplierProduct = new JABSAggSupplierProductSearchField();
        srfSupplierProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfSupplierProduct.setChangeBackgroundColorOnInactive(true, false);
        srfSupplierProduct.addPropertyChangeListener(mySelectionActionListener);
        cbAllSupplierProducts = new JABSCheckBox();
        cbAllSupplierProducts.setText(res.getString("cbAll"));
        cbAllSupplierProducts.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                // Same pattern as cbAllModels: the chosen supplier product is dropped, so no
                // AGGSUPPLIERPRODUCT condition is added.
                if(cbAllSupplierProducts.isSelected()) {
                    srfSupplierProduct.setPersistentObject(null);
                    supplierModelsTable.clearTable();
                    aggSupplierProductsTable.clearTable();
                }
                setEnabled(true);
            }
        });
        cbAllSupplierProducts.setName(res.getString("cbAll"));

        srfLaundryProduct = new JABSProductSearchField();
        srfLaundryProduct.setAllowedTypesOfMerchandize(1, 2, 3, 4);
        srfLaundryProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfLaundryProduct.addPropertyChangeListener(mySelectionActionListener);
        
        btnLoadGrid = new JABSButton(false);
        btnLoadGrid.setText(res.getString("btnLoad"));
        btnLoadGrid.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
            	// Index 0 is supplierModelsTable because jbInit adds it as the first tab. Any
            	// other index loads the aggregated supplier-products table.
            	if(workPanel.getSelectedIndex() == 0) {
            	    populateSupplierModelsTable();
            	} else {
                    populateAggSupplierProductsTable();
            	}
            }
        });
        btnLoadGrid.setName(res.getString("btnLoad"));

        rbSelect = new SelectRBBtnGroup().createABSRBBtnGroup();
        rbSelect.addPropertyChangeListener(new SelectChangeListener());
        // The initial radio follows the setting: RB_MODEL only when ssUseSupplierModels is 1,
        // otherwise RB_SUPPLIER_PRODUCT.
        rbSelect.setSelectedValue(ssUseSupplierModels == 1 ? RB_MODEL : RB_SUPPLIER_PRODUCT);
	}
	
	protected ABSGridBagPanel jbInitPanel() {
		ABSGridBagPanel panel = new ABSGridBagPanel();
		// Row 1 holds the supplier, currency and internal controls, and each radio option then
		// gets its own row. The line++ in the last call of each row moves the layout to the next
		// row.
		int line = 1;
		panel.addComponent(lblSupplier, line, 1);
		panel.addComponent(cmbSupplier, line, 2);
		panel.addComponent(cbAllSuppliers, line, 3);
		panel.addComponent(lblCurrency, line, 4);
		panel.addComponent(txtCurrency, line, 5);
		panel.addFilledComponent(cbInternal, line++, 6, 2, 1, 2);
		panel.addComponent(rbSelect.getRBButton(RB_MODEL), line, 1);
		panel.addComponent(srfModel, line, 2);
		panel.addComponent(cbAllModels, line, 3);
		panel.addComponent(btnLoadGrid, line++, 7, 1, 2);
		panel.addComponent(rbSelect.getRBButton(RB_SUPPLIER_PRODUCT), line, 1);
		panel.addComponent(srfSupplierProduct, line, 2);
		panel.addComponent(cbAllSupplierProducts, line++, 3);
		panel.addComponent(rbSelect.getRBButton(RB_LAUNDRY_PRODUCT), line, 1);
		panel.addComponent(srfLaundryProduct, line++, 2);
		return panel;
	}
	
    @Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// cbInternal is display-only and is always disabled; actionSupplierSelected sets its value
		// from the supplier type.
		cbInternal.setEnabled(false);
		
        // In all-suppliers mode there is no single supplier, so the combo, the currency text and
        // the internal flag are cleared and cbAllModels is unticked.
        if (cbAllSuppliers.isSelected()) {
        	cmbSupplier.setSelectedItem(null);
        	cbAllModels.setSelected(false);
	        cbInternal.setSelected(false);
	        txtCurrency.setText("");
        }
		cmbSupplier.setEnabled(!cbAllSuppliers.isSelected());
		// An All checkbox that becomes disabled is also unticked, so a stale tick cannot keep its
		// search field disabled or satisfy the Load condition.
		cbAllModels.setEnabled(!cbAllSuppliers.isSelected() && ssUseSupplierModels == 1 && rbSelect.getSelectedValue() == RB_MODEL);
		if (!cbAllModels.isEnabled()) {
			cbAllModels.setSelected(false);
		}
		srfModel.setEnabled(ssUseSupplierModels == 1 && rbSelect.getSelectedValue() == RB_MODEL && !cbAllModels.isSelected());
		cbAllSupplierProducts.setEnabled(!cbAllSuppliers.isSelected() && rbSelect.getSelectedValue() == RB_SUPPLIER_PRODUCT);
		if (!cbAllSupplierProducts.isEnabled()) {
			cbAllSupplierProducts.setSelected(false);
		}
		srfSupplierProduct.setEnabled(rbSelect.getSelectedValue() == RB_SUPPLIER_PRODUCT && !cbAllSupplierProducts.isSelected());
		srfLaundryProduct.setEnabled(rbSelect.getSelectedValue() == RB_LAUNDRY_PRODUCT);
		
		// Load needs a supplier source, either All ticked or a supplier chosen. Each enabled
		// search field also needs its All box ticked or an object chosen; disabled fields are
		// ignored. Example: with RB_SUPPLIER_PRODUCT, a supplier chosen, no product and All
		// unticked, srfSupplierProduct is enabled but empty, so Load is disabled. With
		// ssUseSupplierModels not 1 and RB_MODEL selected, all three fields are disabled and a
		// supplier alone enables Load.
		if(
		        (cbAllSuppliers.isSelected() || cmbSupplier.getSelectedItem() != null) 
				&& (!srfModel.isEnabled() || (srfModel.isEnabled() && (cbAllModels.isSelected() || srfModel.getPersistentObject() != null)))
				&& (!srfSupplierProduct.isEnabled() || (srfSupplierProduct.isEnabled() && (cbAllSupplierProducts.isSelected() || srfSupplierProduct.getPersistentObject() != null)))
				&& (!srfLaundryProduct.isEnabled() || (srfLaundryProduct.isEnabled() && srfLaundryProduct.getPersistentObject() != null))
				) {
			btnLoadGrid.setEnabled(true);
		} else {
			btnLoadGrid.setEnabled(false);
		}
		
		if (supplierModelsTable != null) {
			supplierModelsTable.setEnabled(ssUseSupplierModels == 1);
		}
		
		// The search fields of the two inactive options are emptied, so only the active option's
		// object can remain selected.
		switch (rbSelect.getSelectedValue()) {
		case RB_MODEL:
			srfSupplierProduct.setPersistentObject(null);
			srfLaundryProduct.setPersistentObject(null);
			break;
		case RB_SUPPLIER_PRODUCT:
			srfModel.setPersistentObject(null);
			srfLaundryProduct.setPersistentObject(null);
			break;
		case RB_LAUNDRY_PRODUCT:
			srfSupplierProduct.setPersistentObject(null);
			srfModel.setPersistentObject(null);
			break;
		}
	}
	
    @Override
	protected void mapObjectToScreen(PersistentObject po) {
	}
	
    @Override
	protected void mapScreenToObject(PersistentObject po) {
	}
	
	/**
	 * Builds the criteria in two parts. A SUPPLIER condition is added only when a supplier is
	 * selected, which is never the case in all-suppliers mode. At most one more condition comes
	 * from the active radio option's search field, and none when that field is empty, for example
	 * after its All box was ticked.
	 */
	public void populateSupplierModelsTable() {
        SelectionCriteria sc = new SelectionCriteria();
        if (cmbSupplier.getSelectedItem() != null) {
            sc.addCondition("SUPPLIER", 1, ((Supplier)cmbSupplier.getSelectedItem()).getID(), 9);
        }
        switch (rbSelect.getSelectedValue()) {
		case RB_MODEL:
	        if (srfModel.getPersistentObject() != null) {
	            sc.addCondition("SUPPLIERMODEL", 1, ((SupplierModel)srfModel.getPersistentObject()).getID(), 9);
	        }
			break;
		case RB_SUPPLIER_PRODUCT:
            if (srfSupplierProduct.getPersistentObject() != null) {
                sc.addCondition("AGGSUPPLIERPRODUCT", 1, ((AggSupplierProduct)srfSupplierProduct.getPersistentObject()).getID(), 9);
            }
			break;
		case RB_LAUNDRY_PRODUCT:
            if (srfLaundryProduct.getPersistentObject() != null) {
                sc.addCondition("LAUNDRYPRODUCT", 1, ((Product)srfLaundryProduct.getPersistentObject()).getID(), 9);
            }
			break;
		}
        supplierModelsTable.populate(sc);
	}

    /**
     * Builds the same criteria as populateSupplierModelsTable but fills the aggregated
     * supplier-products table, so changes to one method must be mirrored in the other.
     */
    public void populateAggSupplierProductsTable() {
        SelectionCriteria sc = new SelectionCriteria();
        if (cmbSupplier.getSelectedItem() != null) {
            sc.addCondition("SUPPLIER", 1, ((Supplier)cmbSupplier.getSelectedItem()).getID(), 9);
        }
        switch (rbSelect.getSelectedValue()) {
		case RB_MODEL:
	        if (srfModel.getPersistentObject() != null) {
	            sc.addCondition("SUPPLIERMODEL", 1, ((SupplierModel)srfModel.getPersistentObject()).getID(), 9);
	        }
			break;
		case RB_SUPPLIER_PRODUCT:
            if (srfSupplierProduct.getPersistentObject() != null) {
                sc.addCondition("AGGSUPPLIERPRODUCT", 1, ((AggSupplierProduct)srfSupplierProduct.getPersistentObject()).getID(), 9);
            }
			break;
		case RB_LAUNDRY_PRODUCT:
            if (srfLaundryProduct.getPersistentObject() != null) {
                sc.addCondition("LAUNDRYPRODUCT", 1, ((Product)srfLaundryProduct.getPersistentObject()).getID(), 9);
            }
			break;
		}
        aggSupplierProductsTable.populate(sc);
	}
	
	/**
	 * Class which wraps 3 radio buttons
	 */
	private class SelectRBBtnGroup extends ABSRBBtnGroupModel {
		SelectRBBtnGroup() {
			// The array index fixes the button order, and each optionValues entry must equal the
			// matching RB_ constant because getRBButton and the switches use those values.
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = RB_MODEL;
			optionText[0] = res.getString("lblModel_Text");
			optionValues[1] = RB_SUPPLIER_PRODUCT;
			optionText[1] = res.getString("lblSupplierProduct_Text");
			optionValues[2] = RB_LAUNDRY_PRODUCT;
			optionText[2] = res.getString("lblLaundryProduct_Text");
		}
	}
	
	private class SelectChangeListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only property changes coming from rbSelect itself trigger a full state recompute.
			if (evt.getSource() == rbSelect) {
				setEnabled(true);
			}
		}
	}
	
	/**
	 * Returns null in all-suppliers mode or when no supplier is chosen.
	 */
	public Supplier getSupplier() {
		return (Supplier)cmbSupplier.getSelectedItem();
	}

	private class MySelectionActionListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Other property changes from the search fields are ignored; only a change of the
			// selected object can alter the Load condition.
			if (!evt.getPropertyName().equals("selectedItem")) {
				return;
			}
			setEnabled(true);
		}
	}

	/**
	 * This reflects the result of the most recent setEnabled call.
	 */
	public boolean isLoadEnabled() {
		return btnLoadGrid.isEnabled();
	}

	private void actionSupplierSelected() {

		Supplier selectedSupplier = (Supplier) cmbSupplier.getSelectedItem();
		if (selectedSupplier != null) {
			// For a supplier that is not defined, its own ID is stored as the combo's unavailable
			// object ID. For a defined supplier, -2 is stored instead.
			if (!selectedSupplier.isSupplierDefined()) {
				cmbSupplier.setUnavailableObjectID(selectedSupplier.getID());
			} else {
				cmbSupplier.setUnavailableObjectID(-2);
			}
			cmbSupplier.setBgColor(cmbSupplier.getBgColor());

			// When the models table has a supplier-model screen, the supplier is handed to that
			// screen instead of to the table.
			if (supplierModelsTable.getSupplierModelScreen() != null) {
				supplierModelsTable.getSupplierModelScreen().setSupplier(selectedSupplier);
			} else {
				supplierModelsTable.setSupplier(selectedSupplier);
			}
			
			aggSupplierProductsTable.setSupplier(selectedSupplier);
			
			// The currency box stays blank when the supplier has no currency, and supplier type 1
			// ticks cbInternal.
			txtCurrency.setText(selectedSupplier.getCurrency() != null ? selectedSupplier.getCurrency().getCode() : "");
			if (selectedSupplier.getSupplierType() == 1) {
				cbInternal.setSelected(true);
			} else {
				cbInternal.setSelected(false);
			}

			// Both search fields are restricted to the selected supplier's ID, undoing the -1 set
			// by the all-suppliers checkbox.
			srfModel.setFilterForSupplier(selectedSupplier.getID());
			srfSupplierProduct.setFilterForSupplier(selectedSupplier.getID());
		}

	    java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());	// current time
		// Only the table that matches the setting can get access level 0: the models table when
		// ssUseSupplierModels is 1, otherwise the aggregated table. It gets level 0 when
		// compareSQLDates of the supplier's inactive date against today returns zero or more. The
		// other table, and both tables when there is no supplier, always get level 1.
		if (ssUseSupplierModels == 1) {
			aggSupplierProductsTable.setAccessLevel(1);
			if (selectedSupplier != null && ABSUtil.compareSQLDates(selectedSupplier.getDateinactive(), currentDate) >= 0) {
				supplierModelsTable.setAccessLevel(0);
			} else {
				supplierModelsTable.setAccessLevel(1);
			}
		} else {
			supplierModelsTable.setAccessLevel(1);
			if (selectedSupplier != null && ABSUtil.compareSQLDates(selectedSupplier.getDateinactive(), currentDate) >= 0) {
				aggSupplierProductsTable.setAccessLevel(0);
			} else {
				aggSupplierProductsTable.setAccessLevel(1);
			}
		}
		// This runs even when no supplier is selected, passing null to both search fields.
		srfModel.setSupplier(selectedSupplier);
		srfSupplierProduct.setSupplier(selectedSupplier);
		
		// Recomputes control states and the Load button for the newly selected supplier.
		setEnabled(true);
	}
	
}
