/*
 * Builds a dialog that sets the filters for the report on number of washes per product and then
 * runs that report. initializeMainPanel creates the fields, places them on a grid and calls
 * fillDefaults. The "All" check boxes turn each from/to pair on or off through the
 * set...SelectionEnabled helpers, and the size range can only be narrowed once both product fields
 * hold the same product. actionOk checks each range and turns ticked "All" boxes into fixed
 * bounds. It then hands every value to a daemon MyThread, which fills the report parameters and
 * prints or previews off the event thread.
 */
package obvatia.forms.product;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Keeps the lowest and highest customer loaded from the server so the customer range can be reset
 * after "All customers" is cleared again. The report file name serves both as the key for the
 * saved print configuration and as the report handed to ReportEngineNew.
 */
public class ReportNumberOfWashesPerProductForm extends ABSReportFormSelectionDialog {
	
	ABSResourceBundle res;
	JABSFaddingLabel lblMainSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	private JLabel lblFromCustomer;

	private JLabel lblToCustomer;

	private JABSCustomerSearchField srfFromCustomer;

	private JABSCustomerSearchField srfToCustomer;

	private JABSCheckBox cbAllCustomers;

	private JLabel lblFromProductGroup;

	private JLabel lblToProductGroup;

	private ProductGroupComboBox cmbFromProductGroup;

	private ProductGroupComboBox cmbToProductGroup;

	private JABSCheckBox cbAllProductGroups;

	private JLabel lblFromProduct;

	private JLabel lblToProduct;

	private JABSProductSearchField srfFromProduct;

	private JABSProductSearchField srfToProduct;

	private JABSCheckBox cbAllProducts;

	private JLabel lblFromSize;

	private JLabel lblToSize;

	private SizeDefinitionComboBox cmbFromSize;

	private SizeDefinitionComboBox cmbToSize;

	private JABSCheckBox cbAllSizes;

	private JLabel lblNumberOfWashes;

	private JABSSpinField dfNumberOfWashes;

	private JLabel lblShow;

	private ABSRBBtnGroup btnGroupShow;

	private JABSCheckBox cbCustomerLevel;

	private JABSCheckBox cbSizeLevel;

	private JABSCheckBox cbSelections;

	private JABSCheckBox cbPreview;

	/**
	 * Set by fillDefaults and reused by setCustomerSelectionEnabled; if the server lookup fails
	 * they stay null.
	 */
	Customer minCustomer;

	Customer maxCustomer;
	private static final String reportName = "NumberOfWashesPerProduct.rpt";

	public ReportNumberOfWashesPerProductForm(Frame f) throws Exception{
		super(f);
		// res is assigned only in initializeMainPanel, so that method must have run before this
		// line reads the title.
		setTitle(res.getString("titleNumberOfWashesPerProductReport"));
	}
	
	/**
	 * Needs every component built by initializeMainPanel. Show value 1 matches the "washes" option
	 * in ShowRBBtnGroup, and the spinner gets the same 1 to 25 range that actionOk checks later,
	 * starting at 5. Customers start with a concrete range, with "All" unticked. Product groups
	 * and products start on "All", with their fields cleared and disabled.
	 */
	private void fillDefaults() {
		btnGroupShow.setSelectedValue(1);
		dfNumberOfWashes.setMinMaxValues(1, 25);
		dfNumberOfWashes.setIntValue(5);
		// A failed lookup is passed to ExceptionHandler and the rest of the defaults are still
		// applied.
		try {
			minCustomer = (Customer) ProxyAppServer.getInstance()
					.getCustomerMgr().getMinCustomer(false, false, 0, false,
							null);
			maxCustomer = (Customer) ProxyAppServer.getInstance()
					.getCustomerMgr().getMaxCustomer(false, false, 0, false,
							null);

			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		cbAllCustomers.setSelected(false);

		cbAllProductGroups.setSelected(true);
		setProductGroupSelectionEnabled(false);

		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);

		cbSelections.setSelected(true);

		// Uses the saved configuration for this report and workstation if one exists; otherwise
		// preview is ticked.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance()
				.hasPrintConfiguration("ReportNumberOfWashesPerProduct",
						reportName, ABSSettings.getWorkstationSettings());
		cbPreview
				.setSelected((fpc != null) ? fpc.isPreview() : true);
	}

	/**
	 * Clears the fields before disabling them so no stale range is left behind. Enabling selects
	 * the first and last entries, for example indexes 0 and 4 when the list holds 5 groups.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
		}
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);
		if (enabled) {
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel()
					.getSize() - 1);
		}
	}

	/**
	 * Whatever the argument, this forces the size range back to "All" and locks that box. A size
	 * range is only offered again when checkProductSelection finds both product fields on the same
	 * product.
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		cbAllSizes.setSelected(true);
		cbAllSizes.setEnabled(false);
		setSizeSelectionEnabled(false);

		if(enabled) {
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
		} else {
			srfFromProduct.clearField();
			srfToProduct.clearField();
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);

		}
		
		
	}

	/**
	 * Sizes are loaded for one product, so enabling does nothing beyond turning the combos on
	 * while either product field is empty. With a product set, the range spans the first to the
	 * last size in the list.
	 */
	private void setSizeSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromSize.clearField();
			cmbToSize.clearField();
		}

		cmbFromSize.setEnabled(enabled);
		cmbToSize.setEnabled(enabled);

		if (enabled) {
			if (srfFromProduct.getSelectedProduct() == null
					|| srfToProduct.getSelectedProduct() == null)
				return;

			cmbFromSize.refresh(srfFromProduct.getSelectedProduct().getID());
			cmbToSize.refresh(srfFromProduct.getSelectedProduct().getID());

			cmbFromSize.setSelectedIndex(0);
			cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize() - 1);
		}
	}

	/**
	 * Re-enabling restores the min/max customers loaded in fillDefaults rather than leaving the
	 * fields empty.
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {
		if (!enabled) {
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
		}

		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);

		if (enabled) {
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}
	}


	/**
	 * Loads the resource bundle first because every label below reads from it. The grid uses rows
	 * 1 to 10, with the "All" boxes in column 9. fillDefaults runs last because it touches every
	 * component created here.
	 */
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportNumberOfWashesPerProductForm_Res");

//		 main selection section
		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMainSelection_Text"));

		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));

		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("to"));

		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(srfFromCustomer, srfToCustomer);

		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("lblAll"));
		cbAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});

		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));

		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("to"));

		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(cmbFromProductGroup, cmbToProductGroup);

		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("lblAll"));
		cbAllProductGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductGroupSelectionEnabled(!cbAllProductGroups
						.isSelected());
			}
		});

		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));

		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Changing either product end resets the size selection through checkProductSelection.
		srfFromProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductSelection();
			}
		});
		
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("to"));

		srfToProduct = new JABSProductSearchField();
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductSelection();
			}
		});

		linkFromToField(srfFromProduct, srfToProduct);

		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("lblAll"));
		cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});

		lblFromSize = new JLabel();
		lblFromSize.setText(res.getString("lblFromSize_Text"));

		cmbFromSize = SizeDefinitionComboBox.createComboBox();
		cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromSize.setNotNull(true);

		lblToSize = new JLabel();
		lblToSize.setText(res.getString("to"));

		cmbToSize = SizeDefinitionComboBox.createComboBox();
		cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToSize.setNotNull(true);

		linkFromToField(cmbFromSize, cmbToSize);

		cbAllSizes = new JABSCheckBox();
		cbAllSizes.setText(res.getString("lblAll"));
		cbAllSizes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSizeSelectionEnabled(!cbAllSizes.isSelected());
			}
		});

		//Miscellaneous selection section
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res
				.getString("lblMiscellaneousSelection_Text"));

		lblNumberOfWashes = new JLabel();
		lblNumberOfWashes.setText(res.getString("lblNumberOfWashes_Text"));

		dfNumberOfWashes = new JABSSpinField();
		dfNumberOfWashes.setMinMaxValues(1, 25);

		lblNumberOfWashes.setLabelFor(dfNumberOfWashes);

		lblShow = new JLabel();
		lblShow.setText(res.getString("lblShow_Text"));

		btnGroupShow = new ShowRBBtnGroup().createABSRBBtnGroup();

		cbCustomerLevel = new JABSCheckBox();
		cbCustomerLevel.setText(res.getString("cbCustomerLevel_Text"));

		cbSizeLevel = new JABSCheckBox();
		cbSizeLevel.setText(res.getString("cbSizeLevel_Text"));

		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));

		// Section headers span all 9 columns. Each from field takes columns 2 to 4, its "to" label
		// column 5, and the to field columns 6 to 8.
		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1,
				GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblFromCustomer, 2, 1);
		mainPanel.addComponent(srfFromCustomer, 2, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, 2, 5);
		mainPanel.addComponent(srfToCustomer, 2, 6, 3, 1);

		mainPanel.addComponent(cbAllCustomers, 2, 9, 1, 1);

		mainPanel.addComponent(lblFromProductGroup, 3, 1);
		mainPanel.addComponent(cmbFromProductGroup, 3, 2, 3, 1);
		mainPanel.addComponent(lblToProductGroup, 3, 5);
		mainPanel.addComponent(cmbToProductGroup, 3, 6, 3, 1);

		mainPanel.addComponent(cbAllProductGroups, 3, 9, 1, 1);

		mainPanel.addComponent(lblFromProduct, 4, 1);
		mainPanel.addComponent(srfFromProduct, 4, 2, 3, 1);
		mainPanel.addComponent(lblToProduct, 4, 5);
		mainPanel.addComponent(srfToProduct, 4, 6, 3, 1);

		mainPanel.addComponent(cbAllProducts, 4, 9, 1, 1);

		mainPanel.addComponent(lblFromSize, 5, 1);
		mainPanel.addComponent(cmbFromSize, 5, 2, 3, 1);
		mainPanel.addComponent(lblToSize, 5, 5);
		mainPanel.addComponent(cmbToSize, 5, 6, 3, 1);

		mainPanel.addComponent(cbAllSizes, 5, 9, 1, 1);

		//
		// miscellaneous selection section
		//
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 6, 1, 9, 1,
				GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblNumberOfWashes, 7, 1);
		mainPanel.addComponent(dfNumberOfWashes, 7, 2, 1, 1);
		mainPanel.addComponent(cbCustomerLevel, 7, 6, 3, 1);

		mainPanel.addComponent(lblShow, 8, 1);
		// The two Show options sit on rows 8 and 9 under the same label, next to the level,
		// selections and preview boxes in column 6.
		mainPanel.addComponent(btnGroupShow.getRBButton(1), 8, 2, 3, 1);


		mainPanel.addComponent(cbSizeLevel, 8, 6, 3, 1);

		mainPanel.addComponent(btnGroupShow.getRBButton(2), 9, 2, 3, 1);

		mainPanel.addComponent(cbSelections, 9, 6, 3, 1);

		mainPanel.addComponent(cbPreview, 10, 6, 3, 1);
		fillDefaults();
	}

	/**
	 * Checks customers, product groups, products, sizes and the wash count in that order. The
	 * first failure shows an error dialog and returns false. It returns true only once the report
	 * thread has started. For each range a ticked "All" box skips validation and fixed bounds are
	 * used instead.
	 */
	public boolean actionOk() {
		long minCustomerNo;
		long maxCustomerNo;
		if (!cbAllCustomers.isSelected()) {
			if (srfFromCustomer.getSelectedCustomer() != null) {
				minCustomerNo = srfFromCustomer.getSelectedCustomer()
						.getNumber();
			} else {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMinimum_customer"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (srfToCustomer.getSelectedCustomer() != null) {
				maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			} else {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMaximum_customer"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// Customer numbers compare as numbers, so any from number higher than the to number is
			// rejected.
			if (maxCustomerNo < minCustomerNo) {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMaximum_customer1"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// These bounds go to the report exactly like a chosen range.
			minCustomerNo = 0;
			maxCustomerNo = 999999999999L;
		}

		String minProductGroup;
		String maxProductGroup;
		if (!cbAllProductGroups.isSelected()) {
			if (cmbFromProductGroup.getSelectedItem() != null) {
				minProductGroup = ((ProductGroup) cmbFromProductGroup
						.getSelectedItem()).getCode();
			} else {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMinimum_productgroup"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (cmbToProductGroup.getSelectedItem() != null) {
				maxProductGroup = ((ProductGroup) cmbToProductGroup
						.getSelectedItem()).getCode();
			} else {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMaximum_productgroup"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// Codes compare as strings character by character, not as numbers. For example,
			// "A10".compareTo("A9") is negative because '1' sorts before '9', so a range from A9
			// to A10 is rejected here.
			if (minProductGroup.compareTo(maxProductGroup) > 0) {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMaximum_productgroup1"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// A single space sorts before letters and digits under String.compareTo, so it acts as
			// the lower bound, with the run of 'Z's as the upper bound.
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ";
		}

		String minProduct;
		String maxProduct;
		if (!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct() != null) {
				minProduct = srfFromProduct.getSelectedProduct().getCode();
			} else {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMinimum_product"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (srfToProduct.getSelectedProduct() != null) {
				maxProduct = srfToProduct.getSelectedProduct().getCode();
			} else {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMaximum_product"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (minProduct.compareTo(maxProduct) > 0) {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMaximum_product1"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}

		String minSize;
		String maxSize;
		if (!cbAllSizes.isSelected()) {
			if (cmbFromSize.getSelectedItem() != null) {
				minSize = ((SizeDefinition) cmbFromSize.getSelectedItem())
						.getCode();
			} else {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMinimum_size"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (cmbToSize.getSelectedItem() != null) {
				maxSize = ((SizeDefinition) cmbToSize.getSelectedItem())
						.getCode();
			} else {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMaximum_size"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (minSize.compareTo(maxSize) > 0) {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMaximum_size1"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minSize = " ";
			maxSize = "ZZZZZZZZZZZZ";
		}

		// Repeats the spinner's 1 to 25 limit, so a value outside it is refused before the report
		// runs.
		int numberOfWashes = dfNumberOfWashes.getIntValue();
		if (numberOfWashes < 1 || numberOfWashes > 25) {
			JOptionPane.showMessageDialog(this, res
					.getString("msgNumberOfWashes"), res
					.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Option value 1 is "washes" and 2 is "rewashes"; only the first gives true.
		boolean showWashes = (btnGroupShow.getSelectedValue() == 1);

		boolean customerLevel = cbCustomerLevel.isSelected();
		boolean sizeLevel = cbSizeLevel.isSelected();
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();

		// Uses the current language when it translates descriptions, otherwise the plant's
		// language. The chosen language is then reloaded through genericLoad. If that load fails,
		// the error is handled and the code comes from the language already held.
		Language language= null;
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			language =ABSSettings.getCurrentLanguage();
		else
			language= ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
					try {
					language= (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
				String languageCode = language.getCode();

		// Only building the thread is covered here; errors while the report runs are handled
		// inside run.
		try {
			new MyThread(minCustomerNo, maxCustomerNo, minProductGroup,
					maxProductGroup, minProduct, maxProduct, minSize, maxSize,
					numberOfWashes, showWashes, customerLevel, sizeLevel,
					selections, preview,languageCode).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		
		return true;
	}

	/**
	 * Any change to a product end resets sizes to "All" and disables the size combos first. The
	 * size "All" box becomes available only when both ends are set and the two products are equal.
	 * Different products, or an empty end, leave it locked.
	 */
	public void checkProductSelection(){
		//if srfFrom and srfTo != same -> disable
		//if srfFrom and srfTO == same  -> enable
		cbAllSizes.setSelected(true);
		setSizeSelectionEnabled(false);
		if (srfFromProduct.getSelectedProduct() == null
				|| srfToProduct.getSelectedProduct() == null) {
		return;
			
		}
		
		// disable/enable based on product from/to
		cbAllSizes.setEnabled(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
	}
	/**
	 * Supplies the two Show options: value 1 for washes and 2 for rewashes, with texts from the
	 * form's resource bundle.
	 */
	private class ShowRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportNumberOfWashesPerProductForm_Res");

		ShowRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbWashes");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbRewashes");
		}
	} // END OF INNER CLASS

	/**
	 * Carries a copy of every validated filter value so the report can be built after actionOk
	 * returns. It is a daemon thread, so it does not keep the JVM running on its own.
	 */
	private class MyThread extends Thread {
		long minCustomerNo;

		long maxCustomerNo;

		String minProductGroup;

		String maxProductGroup;

		String minProduct;

		String maxProduct;

		String minSize;

		String maxSize;

		int numberOfWashes;

		boolean showWashes;

		boolean customerLevel;

		boolean sizeLevel;

		boolean selections;

		boolean preview;

		String languageCode;

		MyThread(long minCustomerNo, long maxCustomerNo,
				String minProductGroup, String maxProductGroup,
				String minProduct, String maxProduct, String minSize,
				String maxSize, int numberOfWashes, boolean showWashes,
				boolean customerLevel, boolean sizeLevel, boolean selections,
				boolean preview, String languageCode) throws RemoteException {
			this.setDaemon(true);
			this.numberOfWashes = numberOfWashes;
			this.showWashes = showWashes;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.minSize = minSize;
			this.maxSize = maxSize;
			this.customerLevel = customerLevel;
			this.sizeLevel = sizeLevel;
			this.selections = selections;
			this.preview = preview;
			this.languageCode=languageCode;
		}

		/**
		 * Every parameter is passed as text, so booleans arrive as "true" or "false" and numbers
		 * as their decimal form. Plant name and business unit ID are read from ABSSettings when
		 * the thread runs, not when OK was pressed. Any failure, including in print or preview,
		 * goes to ExceptionHandler and does not reach the dialog.
		 */
		public void run() {
			try {
	
				ReportEngineNew ren = new ReportEngineNew(reportName);

				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
				ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
				ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
				ren.setParameter("{?PARAM_MIN_SIZE}", minSize);
				ren.setParameter("{?PARAM_MAX_SIZE}", maxSize);
				ren.setParameter("{?PARAM_NR_WASHES}", String.valueOf(numberOfWashes));
				ren.setParameter("{?PARAM_SHOW_WASHES}", String.valueOf(showWashes));	
				ren.setParameter("{?PARAM_SHOW_SIZE}", String.valueOf(sizeLevel));
				ren.setParameter("{?PARAM_SHOW_CUSTOMER}", String.valueOf(customerLevel));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_BUSINESSUNIT}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
				ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
				
				// The preview box chooses between direct printing and an on-screen preview.
				if (!preview) {
					PrintingEngineManager.getInstance().print(ren);
				} else {
					PrintingEngineManager.getInstance().printPreview(ren);
				}
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	} // END OF INNER CLASS
}
