/*
 * Builds a report dialog where the user picks ranges of business units, chains, customers and
 * products plus one date, each range with an "all" checkbox, and then prints or previews the
 * DeliveryAndSoilCounted.rpt report. initializeMainPanel creates and lays out the widgets, wires
 * each "all" box to a helper that clears and disables or re-enables its from/to pair, and ends
 * with fillDefaults. actionOk validates each range not set to "all", puts wide sentinel bounds in
 * place of the rest, resolves a language code and hands everything to a daemon MyThread. That
 * thread sets the report parameters, stores the date on the application server to get a run ID,
 * then prints or previews.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Fabric;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.ChainComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * mainPanel is not declared here, so it comes from the superclass; this class fills it in
 * initializeMainPanel and validates it in actionOk.
 */
public class ReportDeliveryAndSoilCountedForm extends ABSReportFormSelectionDialog {

	/**
	 * Assigned only in initializeMainPanel, so every getString call, including the one in the
	 * constructor, needs that method to have run first.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblMainSelections;
	JABSFaddingLabel lblMiscSelections;
	
	private JLabel lblFromBusinessUnit;
	private JLabel lblToBusinessUnit;
	private BusinessUnitComboBox cmbFromBusinessUnit;
	private BusinessUnitComboBox cmbToBusinessUnit;
	private JABSCheckBox cbAllBusinessUnits;
	
	private JLabel lblDate;
	private JABSDateField dfDate;
	
	private JLabel lblFromChain;
	private JLabel lblToChain;
	private ChainComboBox cmbFromChain;
	private ChainComboBox cmbToChain;
	private JABSCheckBox cbAllChains;
	
	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	/**
	 * Criteria that actionAllCustomerSelected hands to both customer search fields when it enables
	 * them.
	 */
	SelectionCriteria scCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;
	Customer minCustomer, maxCustomer;

	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;

	private JABSCheckBox cbPreview;
	private JABSCheckBox cbPagePerCustomer;

	/**
	 * Used both to look up the workstation print configuration in fillDefaults and to build the
	 * ReportEngineNew in MyThread, so both places refer to the same report file.
	 */
	private static final String reportName = "DeliveryAndSoilCounted.rpt";
	
	public ReportDeliveryAndSoilCountedForm(Frame f) throws Exception {
		super(f);
		// res must already be non-null here, which holds only if initializeMainPanel has run.
		setTitle(res.getString("titleDeliveryAndSoilCounted"));
	}

	/**
	 * Puts every range back to "all" with today's date; it touches every field, so it runs as the
	 * last step of initializeMainPanel, after all fields exist.
	 */
	private void fillDefaults() {
		cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		// per default all
		cbAllBusinessUnits.setSelected(true);
		// setSelected does not fire the checkbox's action listener, so the matching fields are
		// cleared and disabled explicitly; the chain and product groups below follow the same
		// pattern.
		setBusinessUnitSelectionEnabled(false);

		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		dfDate.setDate(today);

		// doClick toggles the box from its current state and fires its listener, so the customer
		// fields are cleared and disabled through setCustomerSelectionEnabled only if the box was
		// unchecked beforehand.
		cbAllCustomers.doClick();

		cmbFromChain.refresh();
		cmbToChain.refresh();
		cbAllChains.setSelected(true);
		setChainSelectionEnabled(false);

		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		
		cbPagePerCustomer.setEnabled(true);
		cbPagePerCustomer.setSelected(false);

		// Preview follows the saved print configuration for this report on this workstation; when
		// none is found (fpc is null), preview is switched on.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
				"ReportDeliveryAndSoilCounted", reportName, ABSSettings.getWorkstationSettings());
		cbPreview
				.setSelected(fpc != null ? fpc.isPreview() : true);
	}

	/**
	 * Disabling clears both combos so no stale range survives; enabling preselects the first and
	 * last entries so the starting range covers the whole list. With an empty model the last index
	 * computed is -1.
	 */
	private void setBusinessUnitSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromBusinessUnit.clearField();
			cmbToBusinessUnit.clearField();
		}
		cmbFromBusinessUnit.setEnabled(enabled);
		cmbToBusinessUnit.setEnabled(enabled);

		if (enabled) {
			cmbFromBusinessUnit.setSelectedIndex(0);
			cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);
		}
	}

	/**
	 * Same pattern as the business unit pair: clear on disable, first and last entries on enable.
	 */
	private void setChainSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromChain.clearField();
			cmbToChain.clearField();
		}
		cmbFromChain.setEnabled(enabled);
		cmbToChain.setEnabled(enabled);

		if (enabled) {
			cmbFromChain.setSelectedIndex(0);
			cmbToChain.setSelectedIndex(cmbToChain.getModel().getSize() - 1);
		}
	}

	/**
	 * Checked: both customer fields are emptied and locked. Unchecked: both are enabled and their
	 * search is narrowed by scCustomer.
	 */
	protected void actionAllCustomerSelected() {
		if (cbAllCustomers.isSelected()) {
			srfFromCustomer.setPersistentObject(null);
			srfFromCustomer.setEnabled(false);
			srfToCustomer.setPersistentObject(null);
			srfToCustomer.setEnabled(false);
		} else {
			srfFromCustomer.setEnabled(true);
			srfFromCustomer.setAdditionalSelectionCriteria(scCustomer);
			srfToCustomer.setEnabled(true);
			srfToCustomer.setAdditionalSelectionCriteria(scCustomer);
		}
	}
	
	/**
	 * Runs on every action event of either business unit combo. A customer chosen under the
	 * previous unit range may no longer fit, so the customer range is reset to "all"; since
	 * setSelected fires no listener, the fields are disabled here, and only if they were enabled.
	 */
	private void checkBUSelection() {
		// als er van BU een klant geselecteerd is, dan weer naar alles gaan
		cbAllCustomers.setSelected(true);
		if (srfFromCustomer.isEnabled()) {
			setCustomerSelectionEnabled(false);
		}
		
		// The customer search is narrowed only when both combos hold the same unit: from = to = a
		// unit with ID 12 adds a DPbusinessunit_id condition with value 12. Any wider range, or a
		// cleared combo (null item), removes the extra criteria.
		if (cmbFromBusinessUnit.getSelectedItem() != null && cmbToBusinessUnit.getSelectedItem() != null && cmbToBusinessUnit.getSelectedItem().equals(cmbFromBusinessUnit.getSelectedItem())) {
			long buID = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getID();
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("DPbusinessunit_id", 1, Long.valueOf(buID), 9);
			srfFromCustomer.setAdditionalSelectionCriteria(sc);
			srfToCustomer.setAdditionalSelectionCriteria(sc);
		} else {
			srfFromCustomer.setAdditionalSelectionCriteria(null);
			srfToCustomer.setAdditionalSelectionCriteria(null);
		}
	}
	
	/**
	 * Clears before disabling so a disabled customer field never carries a value; enabling leaves
	 * both fields empty for the user to fill.
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {
		if (!enabled) {
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
		}
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
	}

	/**
	 * Clears only on disable, before locking the fields, so a product range never survives a
	 * switch back to "all".
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		if (enabled) {
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
		} else {
			srfFromProduct.clearField();
			srfToProduct.clearField();
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
		}
	}

	@Override
	public void initializeMainPanel() throws Exception {
		// Loaded first because every label and message below reads from it.
		res = ABSResourceBundle.getBundle("ReportDeliveryAndSoilCountedForm_Res");

		lblMainSelections = new JABSFaddingLabel();
		lblMainSelections.setText(res.getString("lblMainSelections_Text"));

		lblMiscSelections = new JABSFaddingLabel();
		lblMiscSelections.setText(res.getString("lblMiscSelections_Text"));

		// ------------------------------------------
		// misc Selections
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));

		cbPagePerCustomer = new JABSCheckBox();
		cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text"));
		
		// MAIN Selections

		mainPanel = new ABSGridBagPanel();

		mainPanel
				.addFilledComponent(lblMainSelections, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);

		lblFromBusinessUnit = new JLabel();
		lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit"));
		cmbFromBusinessUnit = new BusinessUnitComboBox();
		cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromBusinessUnit.setNotNull(true);
		// Each change of the from unit re-evaluates the customer filter through checkBUSelection.
		cmbFromBusinessUnit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {				
				checkBUSelection();
			}
		});

		lblToBusinessUnit = new JLabel();
		lblToBusinessUnit.setText(res.getString("lblTo"));
		cmbToBusinessUnit = new BusinessUnitComboBox();
		cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToBusinessUnit.setNotNull(true);
		linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);		
		// Same as for the from combo: the customer filter depends on both ends of the unit range.
		cmbToBusinessUnit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				checkBUSelection();
			}
		});

		
		cbAllBusinessUnits = new JABSCheckBox();
		cbAllBusinessUnits.setText(res.getString("lblAll"));
		// Reads the new checked state, so checking "all" clears and disables the pair and
		// unchecking re-enables it with the full default range.
		cbAllBusinessUnits.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
				
			}
		});

		lblDate = new JLabel();
		lblDate.setText(res.getString("lblDate"));
		dfDate = new JABSDateField();
		dfDate.setNotNull(true);
		dfDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblFromChain = new JLabel();
		lblFromChain.setText(res.getString("lblFromChain_Text"));
		cmbFromChain = ChainComboBox.createComboBox();
		cmbFromChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromChain.setNotNull(true);
		lblToChain = new JLabel();
		lblToChain.setText(res.getString("lblTo"));
		cmbToChain = ChainComboBox.createComboBox();
		cmbToChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToChain.setNotNull(true);
		linkFromToField(cmbFromChain, cmbToChain);
		cbAllChains = new JABSCheckBox();
		cbAllChains.setText(res.getString("lblAll"));
		cbAllChains.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setChainSelectionEnabled(!cbAllChains.isSelected());
				
			}
		});

		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setFilterForBUOfCurrentUserGroup(true);
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblTo"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.setFilterForBUOfCurrentUserGroup(true);
		linkFromToField(srfFromCustomer, srfToCustomer);
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("lblAll"));
		// Unchecking only enables the fields; unlike units and chains there is no preset range, so
		// the user must pick both customers before actionOk accepts them.
		cbAllCustomers.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});

		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromProduct.setNotNull(true);
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblTo"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToProduct.setNotNull(true);
		linkFromToField(srfFromProduct, srfToProduct);
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("lblAll"));
		cbAllProducts.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});

		// Main Selections
		mainPanel.addComponent(lblFromBusinessUnit, 3, 1);
		// Each selection row holds, in order, the from label and field, the to label and field,
		// and the "all" box.
		mainPanel.addComponent(cmbFromBusinessUnit, 3, 2, 3, 1);
		mainPanel.addComponent(lblToBusinessUnit, 3, 5);
		mainPanel.addComponent(cmbToBusinessUnit, 3, 6, 3, 1);
		mainPanel.addComponent(cbAllBusinessUnits, 3, 9, 1, 1);

		mainPanel.addComponent(lblDate, 4, 1);
		mainPanel.addComponent(dfDate, 4, 2, 3, 1);

		mainPanel.addComponent(lblFromChain, 5, 1);
		mainPanel.addComponent(cmbFromChain, 5, 2, 3, 1);
		mainPanel.addComponent(lblToChain, 5, 5);
		mainPanel.addComponent(cmbToChain, 5, 6, 3, 1);
		mainPanel.addComponent(cbAllChains, 5, 9, 1, 1);

		mainPanel.addComponent(lblFromCustomer, 6, 1);
		mainPanel.addComponent(srfFromCustomer, 6, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, 6, 5);
		mainPanel.addComponent(srfToCustomer, 6, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, 6, 9, 1, 1);
		
		mainPanel.addComponent(lblFromProduct, 7, 1);
		mainPanel.addComponent(srfFromProduct, 7, 2, 3, 1);
		mainPanel.addComponent(lblToProduct, 7, 5);
		mainPanel.addComponent(srfToProduct, 7, 6, 3, 1);
		mainPanel.addComponent(cbAllProducts, 7, 9, 1, 1);

		// misc selections
		mainPanel.addFilledComponent(lblMiscSelections, 9, 1, 9, 1, GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(cbPreview, 10, 2, 9, 1);
		mainPanel.addComponent(cbPagePerCustomer, 11, 2, 9, 1);
		
		// fill in defaults
		fillDefaults();

	}

	@Override
	public boolean actionOk() {

		String minBusinessUnitCode;
		String maxBusinessUnitCode;
		java.sql.Date date;
		String minChain;
		String maxChain;
		long minCustomerNr = 0;
		// Defaults span customer numbers 0 to twelve nines and are replaced only when the customer
		// "all" box is unchecked.
		long maxCustomerNr = 999999999999l;
		String minProduct;
		String maxProduct;
		boolean preview;
		boolean isPageBreakPerCust = false;
		boolean allCustomers = true;
		// Becomes the user's current language when it translates descriptions, otherwise the
		// language of the current business unit's plant.
		Language language = null;

		//
		// get the language ID
		//
		// ------------------------------------------------------
		//
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

		//
		// load an instance of the current selected language
		//
		// -----------------------------------------------------
		//
		try {
			// Reloads the chosen language from the server; if that throws, the exception is
			// reported and the settings instance stays in use, so languageCode is still read from
			// it.
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
					language.getID(), Language.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		//
		// compose the argument for the printing-engine (ReportEngine)
		//
		String languageCode = language.getCode();

		if (!cbAllBusinessUnits.isSelected()) {
			if (cmbFromBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minBusinessUnitCode = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
			if (cmbToBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxBusinessUnitCode = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();

			// Codes compare as strings: "B10" sorts before "B9" because '1' < '9', so from B9 to
			// B10 is rejected.
			if (minBusinessUnitCode.compareTo(maxBusinessUnitCode) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// A space sorts below digits and letters, and six Z's sort at or above any code of up
			// to six uppercase letters or digits.
			minBusinessUnitCode = " ";
			maxBusinessUnitCode = "ZZZZZZ";
		}

		date = dfDate.getSQLDate();

		if (!cbAllChains.isSelected()) {
			if (cmbFromChain.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinChain"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Chain entries are read through the model, cast to Fabric, and their codes compared
			// the same way as unit codes.
			minChain = ((Fabric) cmbFromChain.getModel().getSelectedItem()).getCode();
			if (cmbToChain.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxChain"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxChain = ((Fabric) cmbToChain.getModel().getSelectedItem()).getCode();
			if (minChain.compareTo(maxChain) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxChain1"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minChain = " ";
			maxChain = "ZZZZZZ";
		}

		if (!cbAllCustomers.isSelected()) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"), res
						.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNr = srfFromCustomer.getSelectedCustomer().getNumber();
			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer"), res
						.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNr = srfToCustomer.getSelectedCustomer().getNumber();
			// Customer numbers compare as longs, so from 9 to 10 passes even though the string
			// "10" would sort first.
			if (minCustomerNr > maxCustomerNr) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer1"), res
						.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			allCustomers = false;
		}

		if (!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
			if (srfToProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);

				return false;
			}

			maxProduct = srfToProduct.getSelectedProduct().getCode();
			// Case is ignored: from "ab5" to "AB3" is rejected since "AB3" sorts below "ab5",
			// while from "AB3" to "ab5" passes.
			if (maxProduct.compareToIgnoreCase(minProduct) < 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);

				return false;
			}
		} else {
			minProduct = " ";
			// Twelve Z's here, wider than the six used for unit and chain bounds.
			maxProduct = "ZZZZZZZZZZZZ";
		}

		preview = cbPreview.isSelected();
		
		isPageBreakPerCust = cbPagePerCustomer.isSelected();

		// Create Thread

		MyThread thread;

		// start the thread

		try {
			// Building and starting the thread is the last step that can fail inside actionOk; an
			// exception is reported and false returned.
			thread = new MyThread(minBusinessUnitCode, maxBusinessUnitCode, date, minChain,
					maxChain, minCustomerNr, maxCustomerNr, minProduct, maxProduct, preview,
					isPageBreakPerCust, languageCode);
			thread.start();
			// Returned right after start, so failures while the report is produced are reported
			// only from inside the thread.
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Holds a copy of the validated values so the report runs off the event thread without reading
	 * the widgets again.
	 */
	private class MyThread extends Thread {
		long minCustomerNr;
		long maxCustomerNr;
		String minBusinessUnitCode;
		String maxBusinessUnitCode;
		String minChain;
		String maxChain;
		String minProduct;
		String maxProduct;
		boolean preview;
		boolean isPageBreakPerCust;
		String languageCode;
		Date date;

		MyThread(
		String minBusinessUnitCode, String maxBusinessUnitCode, java.sql.Date date, String minChain,
				String maxChain, long minCustomerNr, long maxCustomerNr, String minProduct,
				String maxProduct, boolean preview, boolean isPageBreakPerCust, String languageCode)
				throws RemoteException {
			// A daemon thread does not keep the JVM alive, so a report still running when the
			// application exits is dropped.
			setDaemon(true);
			this.minBusinessUnitCode = minBusinessUnitCode;
			this.maxBusinessUnitCode = maxBusinessUnitCode;
			this.date = date;
			this.minChain = minChain;
			this.maxChain = maxChain;
			this.minCustomerNr = minCustomerNr;
			this.maxCustomerNr = maxCustomerNr;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.preview = preview;
			this.isPageBreakPerCust = isPageBreakPerCust;
			this.languageCode = languageCode;
		}

		@Override
		public void run() {
			try {
				// Each run builds its own engine for the report file, so concurrent runs do not
				// share parameter state.
				ReportEngineNew ren = new ReportEngineNew(reportName);

				// All parameters go in as text; String.valueOf turns a null String into "null",
				// while the two product codes are passed unchanged.
				ren.setParameter("{?PARAM_MIN_BUCODE}", String.valueOf(minBusinessUnitCode));
				ren.setParameter("{?PARAM_MAX_BUCODE}", String.valueOf(maxBusinessUnitCode));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				ren.setParameter("{?PARAM_MIN_CHAIN}", String.valueOf(minChain));
				ren.setParameter("{?PARAM_MAX_CHAIN}", String.valueOf(maxChain));
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNr));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNr));
				ren.setParameter("{?PARAM_MIN_PRODUCT_CODE}", minProduct);
				ren.setParameter("{?PARAM_MAX_PRODUCT_CODE}", maxProduct);
				// java.sql.Date prints in yyyy-mm-dd form.
				ren.setParameter("{?PARAM_DATE}", String.valueOf(date));
				// Passed as "true" or "false".
				ren.setParameter("{?PARAM_PAGEBREAKPERCUSTOMER}", String.valueOf(isPageBreakPerCust));

				// Saving the date as report parameter.
				ReportParam rp = new ReportParam();
				// The date is also stored on the server as a ReportParam; createReportParams
				// returns the run ID that the report receives next.
				rp.setDateValue1(date);
				ArrayList parameters = new ArrayList();
				parameters.add(rp);
				long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr()
						.createReportParams(parameters);

				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

				// Uses the preview flag captured when actionOk built the thread, not the
				// checkbox's current state.
				if (!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);

			} catch (Exception e) {
				// Any failure in building, storing or printing ends here and the thread finishes
				// without output.
				ExceptionHandler.handle(e);
			}
		}
	}
}
