/*
 * Collects range filters for a purchase-amounts report, checks them, and hands them to a
 * background thread that fills the report parameters and prints or previews the report. The
 * filters cascade in two chains: business unit leads to stockroom, and product group leads to
 * product and then size. A lower level stays forced to "All" until the level above names the same
 * item at both ends of its range. initializeMainPanel loads the resource bundle, builds and lays
 * out the widgets, and then applies the defaults. actionOk reads the widgets, turns each filter
 * into min/max bounds, and starts MyThread, which passes those bounds to the report engine.
 */
package obvatia.forms.product;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.garment.StockRoomComboBox;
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
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Displays the parameters of the report
 * (Purchase amounts per Product per Supplier per Reason) and prints or previews it.
 */
public class ReportPurchaseAmntsProdSupplierReasonForm extends ABSReportFormSelectionDialog {
	/**
	 * Loaded at the start of initializeMainPanel. Every label, message and radio-button model
	 * reads from it, so none of them can be built before it is set.
	 */
	ABSResourceBundle res;
	
	/**
	 * Fading section headings for the main and miscellaneous groups of the panel.
	 */
	JABSFaddingLabel lblMainSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	
	private JLabel lblFromBusinessUnit;
	private JLabel lblToBusinessUnit;
	private BusinessUnitComboBox cmbFromBusinessUnit;
	private BusinessUnitComboBox cmbToBusinessUnit;
	/**
	 * When this box is ticked, both business unit combos are cleared and disabled, and actionOk
	 * sends the widest bounds instead of codes. The other "All" boxes below work the same way.
	 */
	private JABSCheckBox cbAllBusinessUnits;
	
	private JLabel lblFromStockroom;
	private JLabel lblToStockroom;
	private StockRoomComboBox cmbFromStockroom;
	private StockRoomComboBox cmbToStockroom;
	private JABSCheckBox cbAllStockrooms;
	
	private JLabel lblFromMonthYear;
	private JLabel lblToMonthYear;
	private JABSSpinField dfFromMonth;
	private JABSSpinField dfFromYear;
	private JABSSpinField dfToMonth;
	private JABSSpinField dfToYear;
	
	private JLabel lblFromSupplier;
	private JLabel lblToSupplier;
	private SupplierComboBox cmbFromSupplier;
	private SupplierComboBox cmbToSupplier;
	private JABSCheckBox cbAllSuppliers;
	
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
	
	private JLabel	lblTypeOfMerchandise;
	private JABSCheckBox cbGarments;
	private JABSCheckBox cbNonGarments;
	private JABSCheckBox cbEmblems;
	private JABSCheckBox cbSales;
	private JABSCheckBox cbAllMerchandiseTypes;
	
	private JLabel lblShow;
	private ABSRBBtnGroup btnGroupShow;
	private JLabel lblSort;
	private ABSRBBtnGroup btnGroupSort;
	private JABSCheckBox cbSizeLevel;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;

	
	/**
	 * Used twice: as the key for looking up the stored print configuration in fillDefaults, and as
	 * the report that MyThread opens.
	 */
	private static final String reportName = "PurchaseAmountsPerProductSupplierReason.rpt";
	
	/**
	 * Passes the owner frame to the base dialog and sets the title from res, so res has to be
	 * loaded by the time this line runs.
	 */
	public ReportPurchaseAmntsProdSupplierReasonForm(Frame f)
	throws Exception {
		super(f);
		setTitle(res.getString("titleReportPurchaseAmntsPerProdPerSuppl"));
	}
		
	/**
	 * Order matters here. Enabling a parent range also re-runs its check method, which forces the
	 * child level back to "All". Each child is therefore set after its parent.
	 */
	private void fillDefaults() {
		
		cbAllBusinessUnits.setSelected(false);
		// Enabling preselects the first and last business unit, and through checkBUSelection this
		// locks stockrooms to "All" again.
		setBusinessUnitSelectionEnabled(true);
		
		// Stockrooms start locked to "All". They can only be unlocked once both business unit
		// combos hold the same unit.
		cbAllStockrooms.setSelected(true);
		cbAllStockrooms.setEnabled(false);
		setStockroomSelectionEnabled(false);
		
		// Both ends use the current month and year from the system clock, so by default the report
		// covers only the current month.
		int m = ABSUtil.getMonthNumber(Calendar.getInstance().getTime());
		int y = ABSUtil.getYearNumber(Calendar.getInstance().getTime());	
		dfFromYear.setIntValue(y);
		dfToYear.setIntValue(y);
		dfFromMonth.setIntValue(m);
		dfToMonth.setIntValue(m);
		
		// The supplier lists are reloaded before the "All" default clears and disables them.
		cmbFromSupplier.refresh();
		cmbToSupplier.refresh();
		cbAllSuppliers.setSelected(true);
		setSupplierSelectionEnabled(false);		
	

		cbAllProductGroups.setSelected(false);
		setProductGroupSelectionEnabled(true);
		
		cbAllProducts.setSelected(true);
		cbAllProducts.setEnabled(false);
		setProductSelectionEnabled(false);
		
		cbAllSizes.setSelected(true);
		cbAllSizes.setEnabled(false);
		setSizeSelectionEnabled(false);
	
		
		// Passing false ticks all four merchandise boxes and disables them.
		cbAllMerchandiseTypes.setSelected(true);
		setMerchandiseTypeSelectionEnabled(false);
		
		//Show Selection
			btnGroupShow.setSelectedValue(2);
			// Called directly so the sort group matches show value 2: sorting is enabled and sort
			// value 1 is selected.
			checkShowSelection();

		cbSizeLevel.setSelected(true);
		cbSelections.setSelected(true);

		// Looks up the stored print settings for this form and report on this workstation. If none
		// are found (null), preview defaults to on.
		FormPrintConfiguration fpc =
			PrintingEngineManager.getInstance().
			hasPrintConfiguration("ReportPurchaseAmtPerProdSupplReason", reportName, ABSSettings.getWorkstationSettings());
	
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);	
	}

	/**
	 * When disabled, clears both business unit combos and forces stockrooms to a locked "All".
	 * When enabled, selects the first and last entries so the range covers the whole list. In both
	 * cases the stockroom lock is then checked again.
	 */
	private void setBusinessUnitSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromBusinessUnit.clearField();
			cmbToBusinessUnit.clearField();
			cbAllStockrooms.setSelected(true);
			cbAllStockrooms.setEnabled(false);			
			setStockroomSelectionEnabled(false);
		}
		cmbFromBusinessUnit.setEnabled(enabled);
		cmbToBusinessUnit.setEnabled(enabled);
		
		if (enabled) {
			cmbFromBusinessUnit.setSelectedIndex(0);
			cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);
		}
		checkBUSelection();
	}

	/**
	 * Sorting only applies when show value 2 is selected. In that case both sort buttons are
	 * enabled and value 1 is preselected. Otherwise both sort buttons are deselected and disabled.
	 */
	private void checkShowSelection() {
		if (btnGroupShow.getSelectedValue() == 2) {
			btnGroupSort.setEnabled(true);
			btnGroupSort.getRBButton(1).setEnabled(true);
			btnGroupSort.getRBButton(2).setEnabled(true);
			
			btnGroupSort.setSelectedValue(1);
		}
		else {
			btnGroupSort.setEnabled(false);
			
			btnGroupSort.getRBButton(1).setSelected(false);
			btnGroupSort.getRBButton(1).setEnabled(false);
			
			btnGroupSort.getRBButton(2).setSelected(false);
			btnGroupSort.getRBButton(2).setEnabled(false);
		}
	}

	/**
	 * Runs on every business unit change. It first resets stockrooms to a locked "All". Only when
	 * both ends are non-null and equal is the stockroom "All" box enabled again, so the user can
	 * untick it and pick stockrooms of that single unit.
	 */
	public void checkBUSelection() {
		cbAllStockrooms.setSelected(true);
		cbAllStockrooms.setEnabled(false);
		setStockroomSelectionEnabled(false);		
		setStockroomSelectionEnabled(false);		
		if (cmbFromBusinessUnit.getSelectedItem() == null || 
			cmbToBusinessUnit.getSelectedItem() == null )
			return;		
		if (cmbFromBusinessUnit.getSelectedItem().equals( 
				cmbToBusinessUnit.getSelectedItem()))
			cbAllStockrooms.setEnabled(true);
	}

	/**
	 * Enabling loads both stockroom combos with the stockrooms serviced by the "from" business
	 * unit. Stockroom selection is only reachable when "from" equals "to", so that unit stands for
	 * both ends. The range then defaults to the first and last stockroom.
	 */
	private void setStockroomSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromStockroom.clearField();
			cmbToStockroom.clearField();
		}
		cmbFromStockroom.setEnabled(enabled);
		cmbToStockroom.setEnabled(enabled);
		if (enabled) {
			
			// If either business unit is null, the combos stay enabled but are not reloaded.
			if (cmbFromBusinessUnit.getSelectedItem() == null ||
				cmbToBusinessUnit.getSelectedItem() == null)
				return;
			cmbFromStockroom.refreshServicedByBU((BusinessUnit) cmbFromBusinessUnit.getSelectedItem());
			cmbToStockroom.refreshServicedByBU((BusinessUnit) cmbFromBusinessUnit.getSelectedItem());
			cmbFromStockroom.setSelectedIndex(0);
			cmbToStockroom.setSelectedIndex(cmbToStockroom.getModel().getSize() - 1);
			
		}
	}

	/**
	 * Suppliers do not drive any other filter. Enabling just selects the full list, first to last.
	 */
	private void setSupplierSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromSupplier.clearField();
			cmbToSupplier.clearField();
		}
		cmbFromSupplier.setEnabled(enabled);
		cmbToSupplier.setEnabled(enabled);
		if (enabled) {
			cmbFromSupplier.setSelectedIndex(0);
			cmbToSupplier.setSelectedIndex(cmbToSupplier.getModel().getSize() - 1);
		}
	}
	/**
	 * Works like setBusinessUnitSelectionEnabled, one level up the product chain. Disabling forces
	 * products to a locked "All", and the product lock is checked again at the end.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
			cbAllProducts.setSelected(true);
			cbAllProducts.setEnabled(false);
			setProductSelectionEnabled(false);
		}
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);
		if (enabled) {
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
		}
		checkProductGroupSelection();
	}

	/**
	 * Same rule as checkBUSelection for products. The product "All" box is only enabled when both
	 * product group combos hold the same non-null group.
	 */
	public void checkProductGroupSelection() {
		cbAllProducts.setSelected(true);
		cbAllProducts.setEnabled(false);
		setProductSelectionEnabled(false);		
		if (cmbFromProductGroup.getSelectedItem() == null || 
			cmbToProductGroup.getSelectedItem() == null )
			return;		 
		if (cmbFromProductGroup.getSelectedItem().equals( 
				cmbToProductGroup.getSelectedItem()))
			cbAllProducts.setEnabled(true);
	}

	/**
	 * Enabling filters both product search fields by the "from" group's ID, which equals the "to"
	 * group here. Disabling resets the filter to -1L, clears both fields and disables them. Either
	 * way, it ends by checking the size lock again.
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		if (enabled) {
			if (cmbFromProductGroup.getSelectedItem() == null ||
				cmbToProductGroup.getSelectedItem() == null)
				return;
			srfFromProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
			srfToProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
		
		}
		else {
			// -1L is the same value the product group combos are refreshed with during
			// construction.
			srfFromProduct.setFilterForProductGroup(-1L);
			srfToProduct.setFilterForProductGroup(-1L);
			srfFromProduct.clearField();
			srfToProduct.clearField();
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
		}
		checkProductSelection();
	}

	/**
	 * Resets sizes to a locked "All". The size "All" box is only enabled when both search fields
	 * return the same non-null product.
	 */
	public void checkProductSelection() {
		cbAllSizes.setSelected(true);
		setSizeSelectionEnabled(false);
		cbAllSizes.setEnabled(false);
		if (srfFromProduct.getSelectedProduct() == null || 
			srfToProduct.getSelectedProduct() == null )
			return;		 
		if (srfFromProduct.getSelectedProduct().equals( 
				srfToProduct.getSelectedProduct()))
			cbAllSizes.setEnabled(true);
	}

	/**
	 * Enabling loads both size combos with the sizes of the "from" product's ID. Because of the
	 * rule in checkProductSelection, that product is also the "to" product. A null product returns
	 * before anything is enabled.
	 */
	private void setSizeSelectionEnabled(boolean enabled) {
		if (enabled) {			
			if (srfFromProduct.getSelectedProduct() == null ||
				srfToProduct.getSelectedProduct() == null)
				return;
			cmbFromSize.refresh(srfFromProduct.getSelectedProduct().getID());
			cmbToSize.refresh(srfFromProduct.getSelectedProduct().getID());
		}
		else {
			cmbFromSize.clearField();
			cmbToSize.clearField();
			
		}
		cmbFromSize.setEnabled(enabled);
		cmbToSize.setEnabled(enabled);
		
	}

	/**
	 * Ticks all four types whatever the argument is. Unticking "All" therefore starts with every
	 * type selected, and the user removes the ones not wanted.
	 */
	private void setMerchandiseTypeSelectionEnabled(boolean enabled) {
		
		cbGarments.setSelected(true);
		cbNonGarments.setSelected(true);
		cbEmblems.setSelected(true);
		cbSales.setSelected(true);
		cbNonGarments.setEnabled(enabled);
		cbGarments.setEnabled(enabled);
		cbEmblems.setEnabled(enabled);
		cbSales.setEnabled(enabled);
	}
	
	
	/**
	 * Loads res before building anything, builds each widget with its listeners, places them on
	 * the grid, and applies the defaults last.
	 */
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportPurchaseAmntsProdSupplierReasonForm_Res");	

				
		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMainSelection_Text"));
		
		
		//From BusinessUnit
		lblFromBusinessUnit = new JLabel();
		lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
		
		cmbFromBusinessUnit = new BusinessUnitComboBox();
		cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbFromBusinessUnit.setNotNull(true);
		cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Any selection change on either end checks the stockroom lock again.
		cmbFromBusinessUnit.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				checkBUSelection();
			}
		});
		
		//To BusinessUnit
		lblToBusinessUnit = new JLabel();
		lblToBusinessUnit.setText(res.getString("lblTo"));
		
		cmbToBusinessUnit = new BusinessUnitComboBox();
		cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbToBusinessUnit.setNotNull(true);
		cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToBusinessUnit.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				checkBUSelection();
			}
		});
		
		linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
		
		cbAllBusinessUnits = new JABSCheckBox();
		cbAllBusinessUnits.setText(res.getString("lblAll"));
		cbAllBusinessUnits.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// The range is enabled exactly when "All" is not ticked.
				setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
			}
		});
		
		
		//From Stockroom
		lblFromStockroom = new JLabel();
		lblFromStockroom.setText(res.getString("lblFromStockroom_Text"));
				
		// Stockroom combos are created without business unit content. They are only filled in
		// setStockroomSelectionEnabled(true).
		cmbFromStockroom = StockRoomComboBox.createComboBox();
		cmbFromStockroom.setNotNull(true);
		cmbFromStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		//To Stockroom
		lblToStockroom = new JLabel();
		lblToStockroom.setText(res.getString("lblTo"));
				
		cmbToStockroom = StockRoomComboBox.createComboBox();
		cmbToStockroom.setNotNull(true);
		cmbToStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(cmbFromStockroom, cmbToStockroom);
		
		cbAllStockrooms = new JABSCheckBox();
		cbAllStockrooms.setText(res.getString("lblAll"));
		cbAllStockrooms.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				setStockroomSelectionEnabled(!cbAllStockrooms.isSelected());
			}
		});
		
		
		//From Month/Year
		lblFromMonthYear = new JLabel();
		lblFromMonthYear.setText(res.getString("lblFromMonthYear_Text"));
		
		dfFromMonth = new JABSSpinField();
	
		// Months run from 1 to 12 and years from 1980 to 2099. Because the month stays below 100,
		// the year*100+month key in actionOk orders periods correctly.
		dfFromMonth.setMinMaxValues(1, 12);
		
		dfFromYear = new JABSSpinField();
		dfFromYear.setMinMaxValues(1980, 2099);
		
		
		//To Month/Year
		lblToMonthYear = new JLabel();
		lblToMonthYear.setText(res.getString("lblTo"));
		
		dfToMonth = new JABSSpinField();
		
		dfToMonth.setMinMaxValues(1, 12);
		
		dfToYear = new JABSSpinField();
		dfToYear.setMinMaxValues(1980, 2099); 
		
		
		//From Supplier
		lblFromSupplier = new JLabel();
		lblFromSupplier.setText(res.getString("lblFromSupplier_Text"));
				
		// The supplier lists are loaded later, by refresh in fillDefaults.
		cmbFromSupplier = SupplierComboBox.createComboBox();
		cmbFromSupplier.setNotNull(true);
		cmbFromSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		//To Supplier
		lblToSupplier = new JLabel();
		lblToSupplier.setText(res.getString("lblTo"));
				
		cmbToSupplier = SupplierComboBox.createComboBox();
		cmbToSupplier.setNotNull(true);
		cmbToSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(cmbFromSupplier, cmbToSupplier);
		
		cbAllSuppliers = new JABSCheckBox();
		cbAllSuppliers.setText(res.getString("lblAll"));
		cbAllSuppliers.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				setSupplierSelectionEnabled(!cbAllSuppliers.isSelected());
			}
		});
		
		//From ProductGroup
		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
		// The product group combos are built without the business unit filter and refreshed with
		// -1L. A change on either end checks the product lock again.
		cmbFromProductGroup = obvatia.forms.product.ProductGroupComboBox.createComboBox();
		cmbFromProductGroup.setFilterForBU(false);
		cmbFromProductGroup.refresh(-1L);
		cmbFromProductGroup.setNotNull(true);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromProductGroup.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				checkProductGroupSelection();
			}
		});
		//To ProductGroup
		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("lblTo"));		
		cmbToProductGroup = obvatia.forms.product.ProductGroupComboBox.createComboBox();
		cmbToProductGroup.setFilterForBU(false);
		cmbToProductGroup.refresh(-1L);
		cmbToProductGroup.setNotNull(true);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToProductGroup.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				checkProductGroupSelection();
			}
		});
		linkFromToField(cmbFromProductGroup, cmbToProductGroup);
		
		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("lblAll"));
		cbAllProductGroups.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
			}
		});
		
		//From Product
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		// Both search fields allow the types 1, 2, 4 and 3, the same numbers MyThread sends for
		// the four merchandise boxes.
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);

		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Picking a product on either end checks the size lock again.
		srfFromProduct.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				checkProductSelection();
			}
		});
		//To Product
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblTo"));		
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setNotNull(true);
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToProduct.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				checkProductSelection();
			}
		});
		linkFromToField(srfFromProduct, srfToProduct);
		
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("lblAll"));
		cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});		
		
		//From Size
		lblFromSize = new JLabel();
		lblFromSize.setText(res.getString("lblFromSize_Text"));
		
		// The size combos stay empty until one product is picked at both ends and sizes are
		// unlocked.
		cmbFromSize = SizeDefinitionComboBox.createComboBox();
		cmbFromSize.setNotNull(true);
		cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		//To Size
		lblToSize = new JLabel();
		lblToSize.setText(res.getString("lblTo"));
		
		cmbToSize = SizeDefinitionComboBox.createComboBox();
		cmbToSize.setNotNull(true);
		cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromSize, cmbToSize);
		
		cbAllSizes = new JABSCheckBox();
		cbAllSizes.setText(res.getString("lblAll"));
		cbAllSizes.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				setSizeSelectionEnabled( !cbAllSizes.isSelected());				
			}
		});
		
		//Type Of Merchandise
		lblTypeOfMerchandise = new JLabel();
		lblTypeOfMerchandise.setText(res.getString("lblType_Of_Merchandise_Text"));
		
		// The four type boxes have no listeners. Their states are only read in actionOk, and only
		// when "All" is unticked.
		cbNonGarments = new JABSCheckBox();
		cbNonGarments.setText(res.getString("cbNonGarments_Text"));
		
		cbGarments = new JABSCheckBox();
		cbGarments.setText(res.getString("cbGarments_Text"));
		
		cbSales = new JABSCheckBox();
		cbSales.setText(res.getString("cbSales_Text"));
		
		cbEmblems = new JABSCheckBox();
		cbEmblems.setText(res.getString("cbEmblems_Text"));
		
		cbAllMerchandiseTypes = new JABSCheckBox();
		cbAllMerchandiseTypes.setText(res.getString("lblAll"));
		cbAllMerchandiseTypes.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				setMerchandiseTypeSelectionEnabled( !cbAllMerchandiseTypes.isSelected());				
			}
		});
		
		//Miscellaneous Selection
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		
		//lblShow and RadioButtonGroupBox for selection
		lblShow = new JLabel();
		lblShow.setText(res.getString("lblShow_Text"));
		// Built from ShowRBBtnGroup, which reads its option labels from res.
		btnGroupShow = new ShowRBBtnGroup().createABSRBBtnGroup();		
		// Add property change listener to get notified when the selected value is changed
		btnGroupShow.addPropertyChangeListener( new MyRBChangeListener() );
		
		//lblSort and RadioButtonGroupBox for selection
		lblSort = new JLabel();
		lblSort.setText(res.getString("lblSort_Text"));
		// The sort group has no listener of its own. Its enabled state is driven only by
		// checkShowSelection.
		btnGroupSort = new SortRBBtnGroup().createABSRBBtnGroup();

		cbSizeLevel = new JABSCheckBox();
		cbSizeLevel.setText(res.getString("cbSizeLevel_Text"));
		
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));		

		// Each filter takes one row: the from label, the from field, the to label, the to field
		// and its "All" box.
		mainPanel = new ABSGridBagPanel();
		
		mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, 2);
		mainPanel.addComponent(lblFromBusinessUnit, 2, 1);
		mainPanel.addComponent(cmbFromBusinessUnit, 2, 2, 3, 1);
		mainPanel.addComponent(lblToBusinessUnit, 2, 5, 1, 1);
		mainPanel.addComponent(cmbToBusinessUnit, 2, 6, 3, 1);
		mainPanel.addComponent(cbAllBusinessUnits, 2, 9, 1, 1);
		
		mainPanel.addComponent(lblFromStockroom, 3, 1);
		mainPanel.addComponent(cmbFromStockroom, 3, 2, 3, 1);
		mainPanel.addComponent(lblToStockroom, 3, 5);
		mainPanel.addComponent(cmbToStockroom, 3, 6, 3, 1);
		mainPanel.addComponent(cbAllStockrooms, 3, 9, 1, 1);
		
		
		mainPanel.addComponent(lblFromMonthYear, 4, 1);
		mainPanel.addComponent(dfFromMonth, 4, 2, 1, 1);
		mainPanel.addComponent(dfFromYear, 4, 3, 2, 1);
		mainPanel.addComponent(lblToMonthYear, 4, 5);
		mainPanel.addComponent(dfToMonth, 4, 6, 1, 1);
		mainPanel.addComponent(dfToYear, 4, 7, 1, 1);
		
		
		mainPanel.addComponent(lblFromSupplier, 5, 1);
		mainPanel.addComponent(cmbFromSupplier, 5, 2, 3, 1);
		mainPanel.addComponent(lblToSupplier, 5, 5);
		mainPanel.addComponent(cmbToSupplier, 5, 6, 3, 1);
		mainPanel.addComponent(cbAllSuppliers, 5, 9, 1, 1);
		
		mainPanel.addComponent(lblFromProductGroup, 6, 1);
		mainPanel.addComponent(cmbFromProductGroup, 6, 2, 3, 1);
		mainPanel.addComponent(lblToProductGroup, 6, 5);
		mainPanel.addComponent(cmbToProductGroup, 6, 6, 3, 1);
		mainPanel.addComponent(cbAllProductGroups, 6, 9, 1, 1);
		
		mainPanel.addComponent(lblFromProduct, 7, 1);
		mainPanel.addComponent(srfFromProduct, 7, 2, 3, 1);
		mainPanel.addComponent(lblToProduct, 7, 5);
		mainPanel.addComponent(srfToProduct, 7, 6, 3, 1);
		mainPanel.addComponent(cbAllProducts, 7, 9, 1, 1);
		
		mainPanel.addComponent(lblFromSize, 8, 1);
		mainPanel.addComponent(cmbFromSize, 8, 2, 3, 1);
		mainPanel.addComponent(lblToSize, 8, 5);
		mainPanel.addComponent(cmbToSize, 8, 6, 3, 1);
		mainPanel.addComponent(cbAllSizes, 8, 9, 1, 1);
		
		mainPanel.addComponent(lblTypeOfMerchandise, 9, 1);
		mainPanel.addComponent(cbNonGarments,9, 2, 2, 1);
		mainPanel.addComponent(cbGarments,9, 4, 1, 1);
		mainPanel.addComponent(cbSales,9, 6, 2, 1);
		mainPanel.addComponent(cbEmblems,9, 8, 1, 1);
		mainPanel.addComponent(cbAllMerchandiseTypes, 9, 9, 1, 1);
		
		
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 10, 1, 9, 1, 2);
		mainPanel.addComponent(lblShow, 11, 1);		
		// The radio buttons are placed one by one rather than as a group, between the misc check
		// boxes.
		mainPanel.addComponent(btnGroupShow.getRBButton(1), 11, 2, 3, 1);		
		mainPanel.addComponent(cbSizeLevel, 11, 6, 3, 1);
		
		mainPanel.addComponent(btnGroupShow.getRBButton(2), 12, 2, 3, 1);			
		mainPanel.addComponent(cbSelections, 12, 6, 3, 1);
		mainPanel.addComponent(lblSort, 13, 2, 2, 1);		
		mainPanel.addComponent(btnGroupSort.getRBButton(1), 13, 4, 1, 1);		
		mainPanel.addComponent(cbPreview, 13, 6, 3, 1);		
		mainPanel.addComponent(btnGroupSort.getRBButton(2), 14, 4, 1, 1);										
	
		
		// Must come after every widget exists, because the defaults cascade across the fields.
		fillDefaults();
	}

	/**
	 * Checks the filters in screen order. At the first problem it shows an error message and
	 * returns false. Otherwise it resolves the report language, starts MyThread, and returns true
	 * without waiting for the report.
	 */
	public boolean actionOk() {
		
		// BusinessUnit Select
		String minBU;
		String maxBU;
		
		if (!cbAllBusinessUnits.isSelected()) {
			if (cmbFromBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Codes are compared as text with String.compareTo. For example, "A10" comes before
			// "A9" because '1' < '9'.
			minBU = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
				
			if (cmbToBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}	
			maxBU 	= ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();
			
			if (minBU.compareTo(maxBU) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
		} else {
			// With "All" ticked, " " and "ZZZZZZ" are sent as the lower and upper bounds instead
			// of real codes.
			minBU = " ";
			maxBU = "ZZZZZZ";
		}
		
		// StockRoom Select
		String minStockroom;
		String maxStockroom;
		if (!cbAllStockrooms.isSelected()) {
			if (cmbFromStockroom.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinStockroom"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minStockroom= ((StockRoom) cmbFromStockroom.getSelectedItem()).getCode();
				
			if (cmbToStockroom.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxStockroom"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}	
			maxStockroom 	= ((StockRoom) cmbToStockroom.getSelectedItem()).getCode();
			
			if (minStockroom.compareTo(maxStockroom) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxStockroom1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
		} else {
			minStockroom = " ";
			// The stockroom upper bound uses a longer run of Z than the business unit bound.
			maxStockroom = "ZZZZZZZZZZZZ";
		}

		// Year/Month Select
		int fromYear = dfFromYear.getIntValue();
		int fromMonth = dfFromMonth.getIntValue();
		int toYear = dfToYear.getIntValue();
		int toMonth = dfToMonth.getIntValue();
		
		// Packs year and month into one comparable number. From month 12 of year Y gives Y*100+12,
		// and to month 1 of year Y+1 gives Y*100+101, so the range is accepted. Swapping the two
		// ends is rejected.
		int ym1 = fromYear * 100 + fromMonth;
		int ym2 = toYear * 100 + toMonth;
			
		if (ym1 > ym2) {
			JOptionPane.showMessageDialog(this, res.getString("msgYearMonth"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		
		// Supplier Select
		int minSupplierCode;
		int maxSupplierCode;
		if (!cbAllSuppliers.isSelected()) {
			if (cmbFromSupplier.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinSupplier"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Suppliers are compared as numbers, by supplier number, not as text. With "All"
			// ticked the bounds are 0 and 999999.
			minSupplierCode= ((Supplier) cmbFromSupplier.getSelectedItem()).getSupplierNumber();
				
			if (cmbToSupplier.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxSupplier"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}	
			maxSupplierCode 	= ((Supplier) cmbToSupplier.getSelectedItem()).getSupplierNumber();
			
			if (minSupplierCode > maxSupplierCode) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxSupplier1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
		} else {
			minSupplierCode = 0;
			maxSupplierCode = 999999;
		}
		
		// ProductGroup Select
		String minProductGroup;
		String maxProductGroup;
		if (!cbAllProductGroups.isSelected()) {
			if (cmbFromProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinProductGroup"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductGroup= ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();
				
			if (cmbToProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}	
			maxProductGroup 	= ((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();
			
			if (minProductGroup.compareTo(maxProductGroup) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
		} else {
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ";
		}
		
		// Product Select
		String minProduct;
		String maxProduct;
		if (!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Product codes come from the search fields' selected products, not from combo items.
			minProduct= srfFromProduct.getSelectedProduct().getCode();
				
			if (srfToProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}	
			maxProduct 	= srfToProduct.getSelectedProduct().getCode();
			
			if (minProduct.compareTo(maxProduct) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
		} else {
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}
		
		// Size Select
		String minSize;
		String maxSize;
		if (!cbAllSizes.isSelected()) {
			if (cmbFromSize.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinSize"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minSize= ((SizeDefinition) cmbFromSize.getSelectedItem()).getCode();
				
			if (cmbToSize.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxSize"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}	
			maxSize 	= ((SizeDefinition) cmbToSize.getSelectedItem()).getCode();
			
			if (minSize.compareTo(maxSize) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxSize1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
		} else {
			minSize = " ";
			maxSize = "ZZZZZZZZZZZZ";
		}
		
		// Merchandise Type Select
		boolean type_Garments;
		boolean type_NonGarments;
		boolean type_Emblems;
		boolean type_Sales;
		
		// When types are chosen one by one, at least one must be ticked. Together with the "All"
		// case, this guarantees MyThread always receives at least one type.
		if (!cbAllMerchandiseTypes.isSelected()) {
			type_Garments = cbGarments.isSelected();
			type_NonGarments = cbNonGarments.isSelected();
			type_Emblems = cbEmblems.isSelected();
			type_Sales = cbSales.isSelected();
			if (!type_Garments && !type_NonGarments && !type_Emblems && !type_Sales) {
				JOptionPane.showMessageDialog(this, res.getString("msgMerchandise_type"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			type_Garments = true;
			type_NonGarments = true;
			type_Emblems = true;
			type_Sales = true;
		}

		//Show Selection
		int show = btnGroupShow.getSelectedValue();
		//Sort Selection
		int sort = btnGroupSort.getSelectedValue();
		
		boolean sizeLevel = cbSizeLevel.isSelected();
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();
		// Uses the current language if it translates descriptions. Otherwise it uses the language
		// of the current business unit's plant.
		Language language = null;
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		try {
			// Reloads the chosen language by ID from the application server. If that fails, the
			// error is reported and the object picked above is kept.
			language =(Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		} catch (Exception ex) {

			ExceptionHandler.handle(ex);
		}
		String languageCode = language.getCode();
		
		try {
			// The report runs on this thread so the dialog does not wait for it. Errors raised
			// inside the thread are not reflected in the return value.
			new MyThread(minBU, maxBU, minStockroom, maxStockroom, fromYear, fromMonth, toYear, toMonth, 
					minSupplierCode, maxSupplierCode, minProductGroup, maxProductGroup, minProduct,
					maxProduct, minSize, maxSize, type_Garments, type_NonGarments, type_Emblems, type_Sales, 
					sizeLevel, selections, preview, show, sort, languageCode).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		
		return true;		
	}

	/**
	 * Holds the checked values actionOk passes in, runs the report off the event thread, and is
	 * set as a daemon so it does not keep the JVM running.
	 */
	private class MyThread extends Thread {
		String minBU;
		String maxBU;
		String minStockroom;
		String maxStockroom;
		int fromYear;
		int fromMonth;
		int toYear;
		int toMonth;
		int minSupplierCode;
		int maxSupplierCode;
		String minProductGroup;
		String maxProductGroup;
		String minProduct;
		String maxProduct;
		String minSize;
		String maxSize;
		boolean type_Garments;
		boolean type_NonGarments;
		boolean type_Emblems;
		boolean type_Sales;
		boolean sizeLevel;
		boolean selections;
		boolean preview;
		int show;
		int sort;
		String languageCode;
		
		MyThread(String minBU, String maxBU, String minStockroom, String maxStockroom, int fromYear, int fromMonth, 
				int toYear, int toMonth, int minSupplierCode, int maxSupplierCode, String minProductGroup, 
				String maxProductGroup, String minProduct, String maxProduct, String minSize, String maxSize,
				boolean type_Garments, boolean type_NonGarments, boolean type_Emblems, boolean type_Sales,
				boolean sizeLevel, boolean selections, boolean preview, int show, int sort, String languageCode)
  				throws RemoteException {
			setDaemon(true);
			
			this.minBU = minBU;
			this.maxBU = maxBU;
			this.minStockroom = minStockroom;
			this.maxStockroom = maxStockroom;
			this.fromYear = fromYear;
			this.fromMonth = fromMonth;
			this.toYear = toYear;
			this.toMonth = toMonth;
			this.minSupplierCode = minSupplierCode;
			this.maxSupplierCode = maxSupplierCode;
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.minSize  = minSize;
			this.maxSize = maxSize;
			
			
			this.type_Emblems = type_Emblems;
			this.type_Garments = type_Garments;
			this.type_NonGarments  = type_NonGarments;
			this.type_Sales = type_Sales;
			this.sizeLevel  = sizeLevel;
			this.selections  = selections;
			this.preview = preview;
			this.sort = sort;
			this.show = show ;
			this.languageCode  =languageCode;
			
			
		}
		
		/**
		 * Opens the report, sets every filter as a text parameter named in the report's {?NAME}
		 * form, then prints or previews depending on the preview flag.
		 */
		public void run() {
			
			try {
									
				ReportEngineNew  ren = new ReportEngineNew(reportName);
			
				
				// Numbers and booleans become text here: supplier 0 becomes "0", and sizeLevel
				// true becomes "true".
				ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBU));
				ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBU));
				ren.setParameter("{?PARAM_MIN_STOCKROOM}", String.valueOf(minStockroom));					
				ren.setParameter("{?PARAM_MAX_STOCKROOM}", String.valueOf(maxStockroom));							
				ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(fromYear));			
				ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(toYear));									
				ren.setParameter("{?PARAM_MIN_MONTH}", String.valueOf(fromMonth));										
				ren.setParameter("{?PARAM_MAX_MONTH}", String.valueOf(toMonth));												
				ren.setParameter("{?PARAM_MIN_SUPPLIER}", String.valueOf(minSupplierCode));																		
				ren.setParameter("{?PARAM_MAX_SUPPLIER}", String.valueOf(maxSupplierCode));																				
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", String.valueOf(minProductGroup));																							
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", String.valueOf(maxProductGroup));																									
				ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));																											
				ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));																													
				ren.setParameter("{?PARAM_MIN_SIZE}", String.valueOf(minSize));																														
				ren.setParameter("{?PARAM_MAX_SIZE}", String.valueOf(maxSize));																																			

				// The types are joined with a leading comma. With all four ticked, types becomes
				// ",2,1,4,3".
				String types = "";
				if (type_Garments) {
					types += ",2";
				}					
				if (type_NonGarments) {
					types += ",1";
				}
				if (type_Emblems) {
					types += ",4";
				}
				if (type_Sales) {
					types += ",3";
				}
				// Drops the leading comma, so ",2,1,4,3" is sent as "2,1,4,3". actionOk guarantees
				// that at least one type was added.
				ren.setParameter("{?PARAM_TYPE_OF_MERCHANDISE}", types.substring(1));
				
				// show and sort are sent as their option values, 1 or 2.
				ren.setParameter("{?PARAM_SHOW_AMOUNTS}", String.valueOf(show));
				
				ren.setParameter("{?PARAM_SORT_PER}", String.valueOf(sort));				
				
				ren.setParameter("{?PARAM_SHOW_SIZE_LEVEL}", String.valueOf(sizeLevel));				
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
				
				
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				
				
				/*****		End of parameters	***** */
				
				if (!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);
				
			}
			catch (Exception e) {
				// Exceptions from building or printing the report are passed to ExceptionHandler.
				// The dialog has already returned by this point.
				ExceptionHandler.handle(e);
			}
		}		
	}
	/**
	 * Two show options, 1 with label rbShowOrdered and 2 with label rbShowReceived. Value 2 is the
	 * default and the only one that enables sorting.
	 */
	private class ShowRBBtnGroup extends ABSRBBtnGroupModel {
		ShowRBBtnGroup() {
			// create and set the options
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbShowOrdered");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbShowReceived");
		}
	}
	/**
	 * Two sort options, 1 with label rbSortReason and 2 with label rbSortSupplier.
	 * checkShowSelection preselects 1.
	 */
	private class SortRBBtnGroup extends ABSRBBtnGroupModel {
		SortRBBtnGroup() {
			// create and set the options
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbSortReason");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbSortSupplier");
		}
	}
	/**
	 * Runs checkShowSelection for any property change whose source is the show group, without
	 * filtering on the property name.
	 */
	private class MyRBChangeListener implements PropertyChangeListener {
		/**
		 * This method is called when a property value is changed.
		 */
		public void propertyChange(PropertyChangeEvent evt) {

			if (evt.getSource() == btnGroupShow) {
				checkShowSelection();
			}
		} // propertyChange
	}
	
}
