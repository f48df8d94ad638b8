/*
 * Collects range filters for business unit, product group, product and size, plus display options,
 * and then runs a summary report on a background thread. initializeMainPanel builds the widgets
 * and lays them out. It wires each "All" checkbox to clear and lock its From/To pair, and ends
 * with fillDefaults. actionOk checks each range in turn and puts wide fixed bounds in place for
 * any range marked "All". It then works out a language code and hands a snapshot of all values to
 * MyThread. MyThread turns those values into report parameters and then either prints or previews
 * the report.
 */
package obvatia.forms.product;

import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;

public class ReportSummaryUniquePoolForm extends ABSReportFormSelectionDialog {

	/**
	 * Assigned only in initializeMainPanel, and read by every label, title and error message, so
	 * it must be loaded before any of them are built.
	 */
	ABSResourceBundle res;

	// Labels
	JABSFaddingLabel lblMiscellaneousSelection;

	private JLabel lblFromBusinessUnit, lblToBusinessUnit;
	private BusinessUnitComboBox cmbFromBusinessUnit, cmbToBusinessUnit;
	private JABSCheckBox cbAllBusinessUnits;

	private JLabel lblFromProductGroup, lblToProductGroup;
	private ProductGroupComboBox cmbFromProductGroup, cmbToProductGroup;
	private JABSCheckBox cbAllProductGroups;

	private JLabel lblFromProduct, lblToProduct;
	private JABSProductSearchField srfFromProduct, srfToProduct;
	private JABSCheckBox cbAllProducts;

	private JLabel lblFromSize, lblToSize;
	private SizeDefinitionComboBox cmbFromSize, cmbToSize;
	private JABSCheckBox cbAllSizes;

	private JLabel lblShow;
	private ABSRBBtnGroup btnGroupShow;
	private JABSCheckBox cbSelections;
	
	private JABSCheckBox cbPreview;

	/**
	 * Report file that MyThread passes to the report engine on each run.
	 */
	private static final String reportName = "SummaryUniquePool.rpt";

	public ReportSummaryUniquePoolForm(Frame f) throws Exception {
		super(f);
		// res is assigned only in initializeMainPanel, so this lookup works only if that method
		// has already run by the time this line executes; otherwise res is still null here.
		setTitle(res.getString("titleSummaryUniquePoolReport"));
	}

	private void fillDefaults() {
		// Starting state: first show option (value 0), every "All" box ticked with its range pair
		// cleared and locked, and both selections and preview ticked.
		btnGroupShow.setSelectedValue(0);
		setBusinessUnitSelectionEnabled(false);
		cbAllBusinessUnits.setSelected(true);
		cbAllBusinessUnits.setEnabled(true);
		cbAllProductGroups.setSelected(true);
		setProductGroupSelectionEnabled(false);
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		cbAllSizes.setSelected(true);
		setSizeSelectionEnabled(false);
		cbSelections.setSelected(true);
		cbPreview.setSelected(true);
	}

	/**
	 * Disabling clears both combos first so a hidden earlier choice cannot survive. Enabling
	 * preselects the first and last entries so the range spans the whole list, e.g. with four
	 * units From gets index 0 and To gets index 3.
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
	 * Same clear-or-span pattern as the business unit pair, applied to the product group combos.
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
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
		}
	}

	/**
	 * Search fields have no list to preselect, so enabling only unlocks them and the user must
	 * pick both ends; disabling clears them so checkProductSelection afterwards sees no product.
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

	/**
	 * Same effect as the other range setters, but the combos are enabled before being preselected
	 * and disabled before being cleared.
	 */
	private void setSizeSelectionEnabled(boolean enabled) {
		cmbFromSize.setEnabled(enabled);
		cmbToSize.setEnabled(enabled);
		if (enabled) {
			cmbFromSize.setSelectedIndex(0);
			cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize() - 1);
		} else {
			cmbFromSize.clearField();
			cmbToSize.clearField();
		}
	}

	@Override
	public void initializeMainPanel() throws Exception {

		// Loaded first because every text set below reads from this bundle.
		res = ABSResourceBundle.getBundle("ReportSummaryUniquePoolForm_Res");
		// FromBusinessUnit
		lblFromBusinessUnit = new JLabel();
		lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));

		cmbFromBusinessUnit = new BusinessUnitComboBox();
		cmbFromBusinessUnit.setNotNull(true);
		cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		// ToBusinessUnit
		lblToBusinessUnit = new JLabel();
		lblToBusinessUnit.setText(res.getString("to"));

		cmbToBusinessUnit = new BusinessUnitComboBox();
		cmbToBusinessUnit.setNotNull(true);
		cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		// Pairs the two combos as the lower and upper end of one range.
		linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);

		cbAllBusinessUnits = new JABSCheckBox();
		cbAllBusinessUnits.setText(res.getString("lblAll"));
		// Ticking "All" locks the pair and clears it; unticking unlocks it and preselects the full
		// span.
		cbAllBusinessUnits.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
			}
		});

		// FromProductGroup
		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));

		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		// ToProductGroup
		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("to"));

		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(cmbFromProductGroup, cmbToProductGroup);

		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("lblAll"));
		cbAllProductGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
			}
		});

		// Show only unique pool items
		SelectionCriteria sc = new SelectionCriteria();
		// One criteria object is shared by both product search fields, so both ends of the product
		// range are restricted by the same condition.
		sc.addCondition("uniquePoolItem", 1, "Y", 9);

		// FromProduct
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));

		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setAdditionalSelectionCriteria(sc);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Any product pick re-evaluates whether the size lists should be narrowed to a single
		// product.
		srfFromProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductSelection();
			}
		});

		// ToProduct
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("to"));

		srfToProduct = new JABSProductSearchField();
		srfToProduct.setAdditionalSelectionCriteria(sc);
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
				// Runs after the toggle so that, when "All" is ticked, the fields are already
				// cleared and sizes return to the unfiltered list.
				checkProductSelection();
			}
		});

		// FromSize
		lblFromSize = new JLabel();
		lblFromSize.setText(res.getString("lblFromSize_Text"));

		cmbFromSize = SizeDefinitionComboBox.createComboBox();
		cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromSize.setNotNull(true);
		cmbFromSize.setOptimiseCombo(false);

		// ToSize
		lblToSize = new JLabel();
		lblToSize.setText(res.getString("to"));

		cmbToSize = SizeDefinitionComboBox.createComboBox();
		cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToSize.setNotNull(true);
		cmbToSize.setOptimiseCombo(false);

		linkFromToField(cmbFromSize, cmbToSize);

		cbAllSizes = new JABSCheckBox();
		cbAllSizes.setText(res.getString("lblAll"));
		cbAllSizes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSizeSelectionEnabled(!cbAllSizes.isSelected());
			}
		});

		// MiscellaneousSelection
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

		// Show
		lblShow = new JLabel();
		lblShow.setText(res.getString("lblShow_Text"));

		// Options come from ShowRBBtnGroup; the selected value later becomes the report's show
		// level.
		btnGroupShow = new ShowRBBtnGroup().createABSRBBtnGroup();

		// ShowSelections
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));

		//---- Preview ----------------------

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));

		mainPanel = new ABSGridBagPanel();

		// Each range row uses column 1 for the From label, 2–4 for From, 5 for the To label, 6–8
		// for To and 9 for "All". The post-increment on the last component of a row places it on
		// the current row and then moves to the next.
		int line = 1;
		mainPanel.addComponent(lblFromBusinessUnit, line, 1);
		mainPanel.addComponent(cmbFromBusinessUnit, line, 2, 3, 1);
		mainPanel.addComponent(lblToBusinessUnit, line, 5);
		mainPanel.addComponent(cmbToBusinessUnit, line, 6, 3, 1);
		mainPanel.addComponent(cbAllBusinessUnits, line++, 9, 1, 1);

		mainPanel.addComponent(lblFromProductGroup, line, 1);
		mainPanel.addComponent(cmbFromProductGroup, line, 2, 3, 1);
		mainPanel.addComponent(lblToProductGroup, line, 5);
		mainPanel.addComponent(cmbToProductGroup, line, 6, 3, 1);
		mainPanel.addComponent(cbAllProductGroups, line++, 9, 1, 1);

		mainPanel.addComponent(lblFromProduct, line, 1);
		mainPanel.addComponent(srfFromProduct, line, 2, 3, 1);
		mainPanel.addComponent(lblToProduct, line, 5);
		mainPanel.addComponent(srfToProduct, line, 6, 3, 1);
		mainPanel.addComponent(cbAllProducts, line++, 9, 1, 1);

		mainPanel.addComponent(lblFromSize, line, 1);
		mainPanel.addComponent(cmbFromSize, line, 2, 3, 1);
		mainPanel.addComponent(lblToSize, line, 5);
		mainPanel.addComponent(cmbToSize, line, 6, 3, 1);
		mainPanel.addComponent(cbAllSizes, line++, 9, 1, 1);

		// The heading takes a row of its own across all nine columns.
		mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9, 1, 2);

		mainPanel.addComponent(lblShow, line, 1);
		// The two radio buttons sit on consecutive rows, with the selections box beside the first
		// and the preview box beside the second.
		mainPanel.addComponent(btnGroupShow.getRBButton(0), line, 2, 3, 1);

		mainPanel.addComponent(cbSelections, line++, 6, 3, 1);
		mainPanel.addComponent(btnGroupShow.getRBButton(1), line, 2, 3, 1);

		mainPanel.addComponent(cbPreview, line++, 6, 3, 1);

		// Runs last because it touches every widget created above.
		fillDefaults();
	}

	@Override
	public boolean actionOk() {
		String minBUCode;
		String maxBUCode;

		if (!cbAllBusinessUnits.isSelected()) {
			if (cmbFromBusinessUnit.getSelectedItem() == null) {
				javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMinimum_BusinessUnit"),
						res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				minBUCode = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
				if (cmbToBusinessUnit.getSelectedItem() == null) {
					javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaximum_BusinessUnit"),
							res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
					return false;
				} else {
					maxBUCode = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();
					// The check uses string order, not numeric order: "B10" sorts before "B9"
					// because '1' < '9', so From "B9" with To "B10" is rejected as reversed.
					if (minBUCode.compareTo(maxBUCode) > 0) {
						javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaximum_BusinessUnit1"),
								res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}
		} else {
			// With "All" ticked, fixed bounds from a single space up to "ZZZZZZ" are sent instead
			// of real codes.
			minBUCode = " ";
			maxBUCode = "ZZZZZZ";
		}

		String minProductGroup;
		String maxProductGroup;
		if (!cbAllProductGroups.isSelected()) {
			if (cmbFromProductGroup.getSelectedItem() == null) {
				javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMinimum_productgroup"),
						res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				minProductGroup = ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();
				if (cmbToProductGroup.getSelectedItem() == null) {
					javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaximum_productgroup"),
							res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
					return false;
				} else {
					maxProductGroup = ((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();
					if (minProductGroup.compareTo(maxProductGroup) > 0) {
						javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaximum_productgroup1"),
								res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}
		} else {
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ";
		}

		String minProduct;
		String maxProduct;
		if (!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct() == null) {
				javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMinimum_product"),
						res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				minProduct = srfFromProduct.getSelectedProduct().getCode();
				if (srfToProduct.getSelectedProduct() == null) {
					javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaximum_product"),
							res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
					return false;
				} else {
					maxProduct = srfToProduct.getSelectedProduct().getCode();
					if (minProduct.compareTo(maxProduct) > 0) {
						javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaximum_product1"),
								res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}
		} else {
			minProduct = " ";
			// Product and size bounds use a twelve-character upper value, while business unit and
			// product group use six.
			maxProduct = "ZZZZZZZZZZZZ";
		}

		String minSize;
		String maxSize;
		if (!cbAllSizes.isSelected()) {
			if (cmbFromSize.getSelectedItem() == null) {
				javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMinimum_size"),
						res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				minSize = ((SizeDefinition) cmbFromSize.getSelectedItem()).getCode();
				if (cmbToSize.getSelectedItem() == null) {
					javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaximum_size"),
							res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
					return false;
				} else {
					maxSize = ((SizeDefinition) cmbToSize.getSelectedItem()).getCode();
					if (minSize.compareTo(maxSize) > 0) {
						javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaximum_size1"),
								res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}
		} else {
			minSize = " ";
			maxSize = "ZZZZZZZZZZZZ";
		}
		// 0 is the product-level option and 1 the product-and-size-level option, as defined in
		// ShowRBBtnGroup.
		int showLevel = btnGroupShow.getSelectedValue();

		boolean selections = cbSelections.isSelected();
		
		// -- Printing
		boolean preview = cbPreview.isSelected();
		
		String languageCode = null;
		Language language = null;
		// If the current language translates descriptions, that language is used; otherwise the
		// language of the current business unit's plant is used.
		if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
			language = ABSSettings.getCurrentLanguage();
		} else {
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}
		try {
			// Reloads the language from the server by its ID. If the reload throws, the handler is
			// called and the object chosen above is kept, so a code is still read from it.
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr()
					.genericLoad(language.getID(), Language.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		languageCode = language.getCode();

		try {
			// The constructor declares RemoteException, so a failure here is handled and the
			// method returns false instead of true.
			MyThread t = new MyThread(minBUCode, maxBUCode, minProductGroup, maxProductGroup, minProduct, maxProduct,
					minSize, maxSize, showLevel, selections, preview, languageCode);
			t.start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Change the filter for the sizes according to the selected products
	 */
	public void checkProductSelection() {
		if (srfFromProduct.getSelectedProduct() != null && srfToProduct.getSelectedProduct() != null) {
			if (srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct())) {
				// only 1 product is selected
				cmbFromSize.refresh(srfToProduct.getSelectedProduct().getID());
				cmbToSize.refresh(srfToProduct.getSelectedProduct().getID());
			} else {
				cmbFromSize.refresh();
				cmbToSize.refresh();
			}
		} else {
			cmbFromSize.refresh();
			cmbToSize.refresh();
		}
	}

	/**
	 * Inner class RBBtnGroupModel: contains the description of the list of radio
	 * buttons
	 */
	private class ShowRBBtnGroup extends ABSRBBtnGroupModel {
		/**
		 * Loaded as a field initializer, which Java runs before the constructor body, so the
		 * option texts below can use it.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportSummaryUniquePoolForm_Res");

		ShowRBBtnGroup() {
			// Two options whose values equal their indexes; the chosen value is what
			// getSelectedValue returns in actionOk.
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 0;
			optionText[0] = res.getString("cbProductLevel_Text");
			optionValues[1] = 1;
			optionText[1] = res.getString("cbProductSizeLevel_Text");

		}

	}

	/**
	 * Holds a copy of the values validated in actionOk, so later widget changes do not affect a
	 * report that is already running off the dialog's thread.
	 */
	private class MyThread extends Thread {
		String minBUCode;
		String maxBUCode;
		String minProductGroup;
		String maxProductGroup;
		String minProduct;
		String maxProduct;
		String minSize;
		String maxSize;
		int showLevel;
		boolean selections;
		// ..for printing
		boolean preview;
		String languageCode;

		MyThread(String minBUCode, String maxBUCode, String minProductGroup, String maxProductGroup, String minProduct,
				String maxProduct, String minSize, String maxSize, int showLevel,boolean selections,boolean preview,String languageCode) throws RemoteException {
			super();
			this.showLevel = showLevel;
			this.minBUCode = minBUCode;
			this.maxBUCode = maxBUCode;
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.minSize = minSize;
			this.maxSize = maxSize;
			this.selections = selections;
			// Printing
			this.preview = preview;
			this.languageCode = languageCode;
		}

		@Override
		public void run() {
			try {
				// Each value is bound to a named report placeholder; the report decides how the
				// min/max pairs filter its data.
				ReportEngineNew ren = new ReportEngineNew(reportName);
				ren.setDialogCode("ReportSummaryUniquePool");
				ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBUCode));
				ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBUCode));
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
				ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
				ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
				ren.setParameter("{?PARAM_MIN_SIZE}", minSize);
				ren.setParameter("{?PARAM_MAX_SIZE}", maxSize);
				ren.setParameter("{?PARAM_SHOW_LEVEL}", String.valueOf(showLevel));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				// Sent as the text "true" or "false".
				ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
				//--- For printing
				ren.setParameter("{?PARAM_SYSTEMUSER_ID}",
						String.valueOf(ProxyAppServer.getInstance().getCurrentSysUserID()));

				// Without preview the report goes straight to print; with preview it opens the
				// preview instead.
				if (!preview) {
					PrintingEngineManager.getInstance().print(ren, 2);
				} else {
					PrintingEngineManager.getInstance().printPreview(ren);
				}
				
			} catch (Exception e) {
				// actionOk has already returned by now, so errors on this thread reach the user
				// only through the handler.
				ExceptionHandler.handle(e);
			}
		}
	}

}
