/*
 * Collects the filters for a purchase-amount report, validates them and hands them to a background
 * thread that fills the report's parameters and then prints or previews it. initializeMainPanel
 * builds and wires the controls and then calls fillDefaults. Each range row pairs from/to controls
 * with an All box that opens or clears them. Stockrooms can be opened only when both business-unit
 * ends are equal, and sizes only when both product ends are equal. actionOk turns each row into
 * min/max values, using wide fallback bounds when All is checked. The static reportName is shared
 * by every instance and rewritten on each run.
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
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Form for selecting criteria for the purchase amounts per product and supplier report.
 */
public class ReportPurchaseAmtPerProdSupplReasonForm extends ABSReportFormSelectionDialog {

	/**
	 * Loaded at the start of initializeMainPanel. Every label, checkbox, error message and radio
	 * option text reads from it, so the radio group models and the title set in the constructor
	 * need it loaded first.
	 */
	ABSResourceBundle res;

	// Main Selection
	JABSFaddingLabel lblMainSelection;

	/**
	 * Business-unit range. Both combos list the units of the current system user, and a change at
	 * either end reruns checkBUSelection, which resets the stockroom row.
	 */
	private JLabel lblFromBusinessUnit;
	private JLabel lblToBusinessUnit;
	private BusinessUnitComboBox cmbFromBusinessUnit;
	private BusinessUnitComboBox cmbToBusinessUnit;
    private JABSCheckBox cbAllBusinessUnits;
    
    /**
     * Stockroom range. Its combos are filled only when the business-unit range is a single unit,
     * and they stay disabled while cbAllStockrooms is checked.
     */
    private JLabel lblFromStockroom;
	private JLabel lblToStockroom;
	private StockRoomComboBox cmbFromStockroom;
	private StockRoomComboBox cmbToStockroom;
    private JABSCheckBox cbAllStockrooms;

	/**
	 * Reporting period as separate month and year spinners, bounded 1 to 12 and 1980 to 2099.
	 * actionOk requires the from month/year not to come after the to month/year.
	 */
	private JLabel lblFromMonthYear;
	private JLabel lblToMonthYear;
	private JABSSpinField dfFromMonth;
	private JABSSpinField dfFromYear;
	private JABSSpinField dfToMonth;
	private JABSSpinField dfToYear;

	/**
	 * Supplier range, compared in actionOk by supplier number rather than by code.
	 */
	private JLabel lblFromSupplier;
	private JLabel lblToSupplier;
	private SupplierComboBox cmbFromSupplier;
	private SupplierComboBox cmbToSupplier;
    private JABSCheckBox cbAllSuppliers;
    
    /**
     * Product group range. The combos are filled once in initializeMainPanel, without
     * business-unit filtering.
     */
    private JLabel lblFromProductGroup;
	private JLabel lblToProductGroup;
	private ProductGroupComboBox cmbFromProductGroup;
	private ProductGroupComboBox cmbToProductGroup;
    private JABSCheckBox cbAllProductGroups;
    
    /**
     * Product range chosen through search fields. A change in either field reruns
     * checkProductSelection, which resets the size row.
     */
    private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;
    
    /**
     * Size range. It is filled with the sizes of the from product and can be opened only when the
     * from and to products are equal.
     */
    private JLabel lblFromSize;
	private JLabel lblToSize;
	private SizeDefinitionComboBox cmbFromSize;
	private SizeDefinitionComboBox cmbToSize;
    private JABSCheckBox cbAllSizes;
    
    /**
     * Merchandise-type filter. In MyThread.run each box maps to a numeric type code inside the
     * report parameter.
     */
    private JLabel lblTypeOfMerchandise;
    private JABSCheckBox cbGarments;
    private JABSCheckBox cbNonGarments;
    private JABSCheckBox cbEmblems;
    private JABSCheckBox cbSales;
    private JABSCheckBox cbAllMerchandiseTypes;

	//
	// Misc. Selections
	JABSFaddingLabel lblMiscellaneousSelection;
	/**
	 * Show chooses ordered (1) or received (2) output, and with it which report file runs. Sort
	 * only matters, and is only enabled, when show is 2.
	 */
	private JLabel lblShow;
	private ABSRBBtnGroup btnGroupShow;
	private JLabel lblSort;
	private ABSRBBtnGroup btnGroupSort;
	/**
	 * These options are passed to the report as true/false strings. cbPreview decides between
	 * printPreview and print.
	 */
	private JABSCheckBox cbSizeLevel;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;

	/**
	 * Static, so it is shared by every instance of this form. fillDefaults uses it to look up the
	 * stored print configuration, and MyThread.run overwrites it with the ordered or received file
	 * name before each report. A form opened later therefore looks up the configuration of the
	 * last report run.
	 */
	private static String reportName = "PurchaseAmountPerProdSuppOr.rpt";

	/**
	 * Relies on res already being loaded by initializeMainPanel when the superclass constructor
	 * returns; otherwise the getString call below would throw a NullPointerException.
	 */
	public ReportPurchaseAmtPerProdSupplReasonForm(Frame f) throws Exception {
		super(f);
		setTitle(res.getString("titleReportPurchaseAmntsPerProdPerSuppl"));
	}

    /**
     * Puts every control into its starting state, so it must run after all controls exist. The
     * order of steps matters because the set...Enabled helpers also reset dependent rows.
     */
    private void fillDefaults() {
		// Business units start as an explicit range from the first to the last unit the user may
		// see. This step also runs checkBUSelection.
		cbAllBusinessUnits.setSelected(false);
		setBusinessUnitSelectionEnabled(true);

		// This is forced after the business-unit step, so the stockroom All box starts disabled
		// even when checkBUSelection had just enabled it for equal ends. It becomes usable again
		// only when a business-unit combo fires.
		cbAllStockrooms.setSelected(true);
        cbAllStockrooms.setEnabled(false);
		setStockroomSelectionEnabled(false);
        
        // Both ends of the period start from the month and year numbers of the current time, so
        // the default report covers a single month.
        int m=0; int y=0;
        m=ABSUtil.getMonthNumber(Calendar.getInstance().getTime());
        y=ABSUtil.getYearNumber(Calendar.getInstance().getTime());
        dfFromYear.setIntValue(y);
        dfToYear.setIntValue(y);
        dfFromMonth.setIntValue(m);
        dfToMonth.setIntValue(m);
        
        // Reloads both supplier lists before they are cleared and disabled, so they hold current
        // data when the user later unchecks All.
        cmbFromSupplier.refresh();
        cmbToSupplier.refresh();
        cbAllSuppliers.setSelected(true);
        setSupplierSelectionEnabled(false);
        
        cbAllProductGroups.setSelected(true);
        setProductGroupSelectionEnabled(false);
        
        // Product and size rows start at All. The product All box stays usable, while the size All
        // box only becomes usable once checkProductSelection sees the same product at both ends.
        cbAllProducts.setSelected(true);
        cbAllProducts.setEnabled(true);
        setProductSelectionEnabled(false);
        
        cbAllSizes.setSelected(true);
        cbAllSizes.setEnabled(false);
        setSizeSelectionEnabled(false);
        
        cbAllMerchandiseTypes.setSelected(true);
        setMerchandiseTypeSelectionEnabled(false);
        
        // Show defaults to 2 (received). checkShowSelection then enables the sort buttons and
        // selects sort 1 (reason).
        btnGroupShow.setSelectedValue(2);
        checkShowSelection();
        cbSizeLevel.setSelected(true);
        cbSelections.setSelected(true);
        // Looks up a stored print configuration for this form, the current reportName and this
        // workstation. When none is found, preview defaults to on.
        FormPrintConfiguration fpc = 
            PrintingEngineManager.getInstance().hasPrintConfiguration
            ("ReportPurchaseAmtPerProdSupplReason", reportName,ABSSettings.getWorkstationSettings());
            cbPreview.setSelected((fpc!=null?fpc.isPreview():true));
	}
	
    /**
     * Opens or closes the business-unit range. Closing clears both combos and forces the stockroom
     * row back to All and disabled, because stockrooms depend on a single chosen unit. Opening
     * selects the first and last entries, spanning the whole list. In both cases checkBUSelection
     * then decides whether the stockroom All box may be used.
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
     * Keeps the sort buttons in step with show. With show 2 (received) they are enabled and reset
     * to 1 (reason); with show 1 (ordered) both are deselected and disabled. MyThread.run sends
     * the sort value only for show 2. Called from fillDefaults and MyRBChangeListener.
     */
    private void checkShowSelection() {
    	if (btnGroupShow.getSelectedValue() == 2) {
            btnGroupSort.setEnabled(true);
            btnGroupSort.getRBButton(1).setEnabled(true);
            btnGroupSort.getRBButton(2).setEnabled(true);
    		btnGroupSort.setSelectedValue(1); //Reason
    	} else {
            btnGroupSort.setEnabled(false);
            btnGroupSort.getRBButton(1).setSelected(false);
            btnGroupSort.getRBButton(1).setEnabled(false);
    		btnGroupSort.getRBButton(2).setSelected(false);
            btnGroupSort.getRBButton(2).setEnabled(false);
    	}
    }

	/**
	 * Runs whenever a business-unit combo fires and whenever the range is opened or closed. It
	 * first returns the stockroom row to All and disabled. It then enables only the All box, not
	 * the combos, when both ends hold equal units, so the user must uncheck All to pick
	 * stockrooms. If either end is empty, the row stays locked.
	 */
	public void checkBUSelection() {
        cbAllStockrooms.setSelected(true);
        cbAllStockrooms.setEnabled(false);
		setStockroomSelectionEnabled(false);
        setStockroomSelectionEnabled(false);
		
        if ((cmbFromBusinessUnit.getSelectedItem() == null)
			|| (cmbToBusinessUnit.getSelectedItem() == null))
				return;

		// Stockrooms can only be chosen within a single business unit
		if (((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).equals((BusinessUnit) cmbToBusinessUnit.getSelectedItem()))
        	cbAllStockrooms.setEnabled(true);

		return;
	}
	
    /**
     * Opens or closes the stockroom range. Closing clears both combos. Opening loads both combos
     * with the stockrooms serviced by the from business unit, which equals the to unit because the
     * All box is only enabled then, and selects the first and last entries.
     */
    private void setStockroomSelectionEnabled(boolean enabled) {
        if (!enabled) {
			cmbFromStockroom.clearField();
			cmbToStockroom.clearField();
		}
		cmbFromStockroom.setEnabled(enabled);
        cmbToStockroom.setEnabled(enabled);
		if (enabled) {
			// If either business-unit end is empty, the combos are left enabled but are not
			// reloaded.
			if ((cmbFromBusinessUnit.getSelectedItem() == null)
				|| (cmbToBusinessUnit.getSelectedItem() == null))
					return;
			cmbFromStockroom.refreshServicedByBU((BusinessUnit) cmbFromBusinessUnit.getSelectedItem());
			cmbToStockroom.refreshServicedByBU((BusinessUnit) cmbFromBusinessUnit.getSelectedItem());
			cmbFromStockroom.setSelectedIndex(0);
			cmbToStockroom.setSelectedIndex(cmbToStockroom.getModel().getSize() - 1);
		}
	}
     
    /**
     * Opens or closes the supplier range. Opening selects the first and last supplier, so the
     * initial range spans the whole list.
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
     * Follows the same pattern as the supplier range, for product groups, and ends with a call to
     * checkProductGroupSelection.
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
        checkProductGroupSelection();
    }
    
    public void checkProductGroupSelection() {
        if ((cmbFromProductGroup.getSelectedItem() == null)
            || (cmbToProductGroup.getSelectedItem() == null))
                return;

            return;
    }
    
    /**
     * Opens or closes the product search fields, and closing also clears them. Either way,
     * checkProductSelection then resets the size row, because sizes belong to one product.
     */
    private void setProductSelectionEnabled(boolean enabled) {
        if (enabled) {
            srfFromProduct.setEnabled(true);
            srfToProduct.setEnabled(true);
         }  else {
            srfFromProduct.clearField();
            srfToProduct.clearField();
            srfFromProduct.setEnabled(false);
            srfToProduct.setEnabled(false);
        }
        checkProductSelection();
    }
    
    /**
     * Runs after every product change. It returns the size row to All and disabled, then enables
     * only the size All box when both search fields hold equal products. Unchecking that box calls
     * setSizeSelectionEnabled(true), which loads the sizes.
     */
    public void checkProductSelection() {
        cbAllSizes.setSelected(true);
        setSizeSelectionEnabled(false); 
        cbAllSizes.setEnabled(false);
        if ((srfFromProduct.getSelectedProduct() == null)
            || (srfToProduct.getSelectedProduct() == null))
                return;

        // Sizes can only be chosen within a single product
        if (srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()))
            cbAllSizes.setEnabled(true);

        return;
    }
    
    /**
     * Opening loads both size combos with the sizes of the from product, which equals the to
     * product whenever this is reached from the size All box. If either product is missing, it
     * returns before changing the enabled state. Closing clears both combos. Unlike the other
     * ranges, no first or last entry is preselected.
     */
    private void setSizeSelectionEnabled(boolean enabled) {
        if (enabled) {
            if ((srfFromProduct.getSelectedProduct() == null)
                || (srfToProduct.getSelectedProduct() == null))
                    return;

            cmbFromSize.refresh(srfFromProduct.getSelectedProduct().getID());
            cmbToSize.refresh(srfFromProduct.getSelectedProduct().getID());
             
        }
        else{
            cmbFromSize.clearField();
            cmbToSize.clearField();
        }
        cmbFromSize.setEnabled(enabled);
        cmbToSize.setEnabled(enabled);
    }
    
    /**
     * Every call re-ticks all four type boxes. Unchecking All therefore starts with every type
     * chosen and the user removes types; checking All again restores all four and locks them.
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
	 * Builds every control, attaches its listeners, places it on mainPanel and finally applies the
	 * defaults. The resource bundle is loaded first because every text comes from it, including
	 * the radio group models.
	 */
	@Override
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportPurchaseAmtPerProdSupplReasonForm_Res");

		// Main Selection
		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMainSelection_Text"));

		lblFromBusinessUnit = new JLabel();
		lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
		cmbFromBusinessUnit = new BusinessUnitComboBox();
		cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbFromBusinessUnit.setNotNull(true);
		cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Both business-unit combos rerun checkBUSelection on each action, so any change at either
		// end relocks the stockroom row.
		cmbFromBusinessUnit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                checkBUSelection();
			}
		});

		lblToBusinessUnit = new JLabel();
		lblToBusinessUnit.setText(res.getString("lblTo"));
		cmbToBusinessUnit = new BusinessUnitComboBox();
		cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbToBusinessUnit.setNotNull(true);
		cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToBusinessUnit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                checkBUSelection();
			}
		});

		linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);

        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("lblAll"));
        // Checking All closes the range and unchecking it opens it. Every All box below uses the
        // same inversion.
        cbAllBusinessUnits.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
            }
        });

		lblFromStockroom = new JLabel();
		lblFromStockroom.setText(res.getString("lblFromStockroom_Text"));
		cmbFromStockroom = StockRoomComboBox.createComboBox();
		cmbFromStockroom.setNotNull(true);
		cmbFromStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToStockroom = new JLabel();
		lblToStockroom.setText(res.getString("lblTo"));
		cmbToStockroom = StockRoomComboBox.createComboBox();
		cmbToStockroom.setNotNull(true);
		cmbToStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(cmbFromStockroom, cmbToStockroom);

        cbAllStockrooms = new JABSCheckBox();
        cbAllStockrooms.setText(res.getString("lblAll"));
        cbAllStockrooms.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setStockroomSelectionEnabled(!cbAllStockrooms.isSelected());
            }
        });

		lblFromMonthYear = new JLabel();
		lblFromMonthYear.setText(res.getString("lblFromMonthYear_Text"));
		// Month spinners accept 1 to 12. MyThread.run subtracts one from each month before
		// building the period's first and last dates.
		dfFromMonth = new JABSSpinField();
		dfFromMonth.setMinMaxValues(1, 12);

		dfFromYear = new JABSSpinField();
		dfFromYear.setMinMaxValues(1980, 2099);

		lblToMonthYear = new JLabel();
		lblToMonthYear.setText(res.getString("lblTo"));
		dfToMonth = new JABSSpinField();
		dfToMonth.setMinMaxValues(1, 12);
		dfToYear = new JABSSpinField();
		dfToYear.setMinMaxValues(1980, 2099);

        
		lblFromSupplier = new JLabel();
		lblFromSupplier.setText(res.getString("lblFromSupplier_Text"));
		cmbFromSupplier = SupplierComboBox.createComboBox();
		cmbFromSupplier.setNotNull(true);
		cmbFromSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToSupplier = new JLabel();
		lblToSupplier.setText(res.getString("lblTo"));
		cmbToSupplier = SupplierComboBox.createComboBox();
		cmbToSupplier.setNotNull(true);
		cmbToSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(cmbFromSupplier, cmbToSupplier);
	
        cbAllSuppliers = new JABSCheckBox();
        cbAllSuppliers.setText(res.getString("lblAll"));
        cbAllSuppliers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setSupplierSelectionEnabled(!cbAllSuppliers.isSelected());
            }
        });
        
    	lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
		cmbFromProductGroup = ProductGroupComboBox.createComboBox();
        // Both product group combos are loaded here once, without business-unit filtering, and are
        // not reloaded later.
        cmbFromProductGroup.setFilterForBU(false);
		cmbFromProductGroup.refresh(-1L);
		cmbFromProductGroup.setNotNull(true);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromProductGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                checkProductGroupSelection();
			}
		});

		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("lblTo"));
		cmbToProductGroup = ProductGroupComboBox.createComboBox();
        cmbToProductGroup.setFilterForBU(false);
		cmbToProductGroup.refresh(-1L);
		cmbToProductGroup.setNotNull(true);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToProductGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                checkProductGroupSelection();
			}
		});

		linkFromToField(cmbFromProductGroup, cmbToProductGroup);

        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText(res.getString("lblAll"));
        cbAllProductGroups.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
            }
        });
        
        lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
        // Both product fields get the same type and the numbers 1, 2, 4 and 3. These are the same
        // four numbers MyThread.run uses as merchandise-type codes.
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Each product field change reruns checkProductSelection, which decides whether sizes can
        // be chosen.
        srfFromProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                checkProductSelection();
			}
		});

		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblTo"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setNotNull(true);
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
		// Size combos start empty, and setSizeSelectionEnabled loads them from the chosen product.
		cmbFromSize = SizeDefinitionComboBox.createComboBox();
		cmbFromSize.setNotNull(true);
		cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToSize = new JLabel();
		lblToSize.setText(res.getString("lblTo"));
		cmbToSize = SizeDefinitionComboBox.createComboBox();
		cmbToSize.setNotNull(true);
		cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(cmbFromSize, cmbToSize);

        cbAllSizes = new JABSCheckBox();
        cbAllSizes.setText(res.getString("lblAll"));
        cbAllSizes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setSizeSelectionEnabled(!cbAllSizes.isSelected());
            }
        });

		lblTypeOfMerchandise = new JLabel();
		lblTypeOfMerchandise.setText(res.getString("lblType_Of_Merchandise_Text"));

		// The four type boxes have no listener of their own. actionOk reads them only when All is
		// unchecked.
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
            public void actionPerformed(ActionEvent e) {
                setMerchandiseTypeSelectionEnabled(!cbAllMerchandiseTypes.isSelected());
            }
        });
        
        
        
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

		lblShow = new JLabel();
		lblShow.setText(res.getString("lblShow_Text"));

		// Only the show group gets a listener, so a change of show re-evaluates sort. The sort
		// group itself is read once, in actionOk.
		btnGroupShow = new ShowRBBtnGroup().createABSRBBtnGroup();
		btnGroupShow.addPropertyChangeListener(new MyRBChangeListener());
        
		lblSort = new JLabel();
		lblSort.setText(res.getString("lblSort_Text"));

		btnGroupSort = new SortRBBtnGroup().createABSRBBtnGroup();

		cbSizeLevel = new JABSCheckBox();
		cbSizeLevel.setText(res.getString("cbSizeLevel_Text"));

		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));

		mainPanel = new ABSGridBagPanel();

		mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
        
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
		mainPanel.addComponent(cbNonGarments, 9, 2, 2, 1);
		mainPanel.addComponent(cbGarments, 9, 4, 1, 1);
        mainPanel.addComponent(cbSales, 9, 6, 2, 1);
        mainPanel.addComponent(cbEmblems, 9, 8, 1, 1);
        mainPanel.addComponent(cbAllMerchandiseTypes, 9, 9, 1, 1);
        
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 10, 1, 9, 1,
			GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblShow, 11, 1);
		mainPanel.addComponent(btnGroupShow.getRBButton(1), 11, 2, 3, 1);
		mainPanel.addComponent(cbSizeLevel, 11, 6, 3, 1);
		mainPanel.addComponent(btnGroupShow.getRBButton(2), 12, 2, 3, 1);
		mainPanel.addComponent(cbSelections, 12, 6, 3, 1);
		mainPanel.addComponent(lblSort, 13, 2, 2, 1);
		mainPanel.addComponent(btnGroupSort.getRBButton(1), 13, 4, 1, 1);
		mainPanel.addComponent(cbPreview, 13, 6, 3, 1);
		mainPanel.addComponent(btnGroupSort.getRBButton(2), 14, 4, 1, 1);
        
		// Must come after all controls are created and their listeners attached, because the
		// defaults go through the same set...Enabled and check methods that user clicks use.
		fillDefaults();

	}

	/**
	 * Validates the rows in screen order, shows an error and returns false at the first problem,
	 * and otherwise gathers the values and starts the report thread. A range with All unchecked
	 * needs both ends, with from not after to; with All checked it gets fixed wide bounds instead.
	 * A true result only means the thread started: failures while building the report go to
	 * ExceptionHandler, not to this return value.
	 */
	@Override
	public boolean actionOk() {
		String minBU, maxBU;
        String minStockroom; String maxStockroom;
		int fromYear; int fromMonth; int toYear; int toMonth;
        int minSupplierCode; int maxSupplierCode;
        String minProductGroup; String maxProductGroup;
        String minProduct; String maxProduct;
        String minSize; String maxSize;
        boolean type_Garments; boolean type_NonGarments;
        boolean type_Emblems; boolean type_Sales;
        
		boolean sizeLevel;
		boolean selections;
		boolean preview;
        int show;
        int sort;
        String languageCode;
          
        if (!cbAllBusinessUnits.isSelected()) {
        	if (cmbFromBusinessUnit.getSelectedItem() == null) {
        		JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"), res
        			.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        		return false;
        	}
        	minBU = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
            if (cmbToBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"), res
            		.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            	return false;
            }
        	maxBU = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();

        	// Sanity check: min <= max
            if (minBU.compareTo(maxBU) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"), res
            		.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            	return false;
            }
        } else {
            // Fallback bounds for all business units: a single space, which sorts below letters
            // and digits in String order, up to six Z characters.
            minBU = " "; maxBU ="ZZZZZZ";
        }
        
        if ((!cbAllStockrooms.isSelected())) {
        	if (cmbFromStockroom.getSelectedItem() == null) {
        		JOptionPane.showMessageDialog(this, res.getString("msgMinStockroom"), res
        			.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        		return false;
        	}
        	minStockroom = ((StockRoom) cmbFromStockroom.getSelectedItem()).getCode();
            if (cmbToStockroom.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxStockroom"), res
            		.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            	return false;
            }
        	maxStockroom = ((StockRoom) cmbToStockroom.getSelectedItem()).getCode();

        	// Sanity check: min <= max
            if (minStockroom.compareTo(maxStockroom) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxStockroom1"), res
            		.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            	return false;
            }
        } else {
            // The stockroom, product and size upper fallbacks use twelve Z characters; business
            // units and product groups use six.
            minStockroom = " ";
            maxStockroom ="ZZZZZZZZZZZZ";
        }
        
        fromYear = dfFromYear.getIntValue();
        fromMonth = dfFromMonth.getIntValue();
        toYear = dfToYear.getIntValue();
        toMonth = dfToMonth.getIntValue();
        
         // Encodes each end as year times 100 plus month so that one integer comparison orders
         // them. For example, 1999/12 gives 199912 and 2000/1 gives 200001, which is accepted;
         // equal values, meaning one month, are accepted too.
         if ((fromYear * 100 + fromMonth) > (toYear * 100 + toMonth)) {
            JOptionPane.showMessageDialog(this, res.getString("msgYearMonth"), res
                .getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (!cbAllSuppliers.isSelected()) {
        	if (cmbFromSupplier.getSelectedItem() == null) {
        		JOptionPane.showMessageDialog(this, res.getString("msgMinSupplier"), res
        			.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        		return false;
        	}
        	minSupplierCode = ((Supplier) cmbFromSupplier.getSelectedItem()).getSupplierNumber();
            if (cmbToSupplier.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxSupplier"), res
                    .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        	maxSupplierCode = ((Supplier) cmbToSupplier.getSelectedItem()).getSupplierNumber();

        	// Sanity check: min <= max
            if (minSupplierCode > maxSupplierCode) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxSupplier1"), res
                    .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // With all suppliers chosen, the range is 0 to 999999.
            minSupplierCode = 0;
            maxSupplierCode = 999999;
        } 
        
        if (!cbAllProductGroups.isSelected()) {
            if (cmbFromProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinProductGroup"), res
                    .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProductGroup = ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();
            if (cmbToProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup"), res
                    .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProductGroup = ((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();

            // Sanity check: min <= max
            if (minProductGroup.compareTo(maxProductGroup) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup1"), res
                    .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minProductGroup = " ";
            maxProductGroup ="ZZZZZZ";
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

            // Sanity check: min <= max
            if (minProduct.compareTo(maxProduct) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"), res
                    .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minProduct = " ";
            maxProduct ="ZZZZZZZZZZZZ";
        }
        
        if (!cbAllSizes.isSelected()) {
            if (cmbFromSize.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinSize"), res
                    .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minSize = ((SizeDefinition) cmbFromSize.getSelectedItem()).getCode();
            if (cmbToSize.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxSize"), res
                    .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxSize = ((SizeDefinition) cmbToSize.getSelectedItem()).getCode();

            // Sanity check: min <= max
            if (minSize.compareTo(maxSize) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxSize1"), res
                    .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minSize = " ";
            maxSize ="ZZZZZZZZZZZZ";
        }
        
        if (!cbAllMerchandiseTypes.isSelected()) {
            type_Garments = cbGarments.isSelected();
            type_NonGarments = cbNonGarments.isSelected();
            type_Emblems = cbEmblems.isSelected();
            type_Sales = cbSales.isSelected();
            // At least one type must stay ticked. This also guarantees that MyThread.run receives
            // a non-empty type list.
            if (!type_Garments && !type_NonGarments && !type_Emblems && !type_Sales) {
                JOptionPane.showMessageDialog(this, res.getString("msgMerchandise_type"), res
                    .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            type_Garments = true; type_NonGarments = true;
            type_Emblems = true; type_Sales = true;
        }
  
        show = btnGroupShow.getSelectedValue();
        // Read even when show is 1 and the sort buttons are disabled and deselected. MyThread.run
        // ignores it in that case.
        sort = btnGroupSort.getSelectedValue();
        sizeLevel = cbSizeLevel.isSelected();
        selections = cbSelections.isSelected();
        preview = cbPreview.isSelected();
        
        // Picks the user's current language when it is marked for translated descriptions,
        // otherwise the language of the current business unit's plant.
        Language language = null;
        if(ABSSettings.getCurrentLanguage().isTranslateDescription())
            language = ABSSettings.getCurrentLanguage();
        else
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        
        try {
            // Reloads the language from the application server before reading its code. If the
            // load throws, the exception is reported and the assignment does not happen, so the
            // code comes from the object already in hand.
            language = (Language)(ProxyAppServer.getInstance()).getCustomerMgr().
                    genericLoad(language.getID(),Language.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } 
        languageCode = language.getCode();
        
		// Returns true as soon as the thread has started; the dialog does not wait for the report.
		try {
			new MyThread(minBU, maxBU, minStockroom, maxStockroom, fromYear, fromMonth, toYear, toMonth, 
                          minSupplierCode, maxSupplierCode, 
                          minProductGroup, maxProductGroup, minProduct, maxProduct, minSize, maxSize, 
                          type_Garments, type_NonGarments, type_Emblems, type_Sales,
                          sizeLevel, selections, preview, show, sort, languageCode).start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Background daemon thread that holds a snapshot of the validated criteria, builds the report
	 * parameters and sends the report to the printer or to a preview. Being a daemon, it does not
	 * keep the JVM alive.
	 */
	private class MyThread extends Thread {
        
		String minBU; String maxBU;
        String minStockroom;String maxStockroom;
        int fromYear; int fromMonth; int toYear; int toMonth;
        int minSupplierCode; int maxSupplierCode;
        String minProductGroup; String maxProductGroup;
        String minProduct; String maxProduct;
        String minSize; String maxSize;
        boolean type_Garments; boolean type_NonGarments;
        boolean type_Emblems; boolean type_Sales;
        boolean sizeLevel;
		boolean selections;
		boolean preview;
        int show;
        int sort;
        String languageCode;
        
		/**
		 * Copies every criterion into fields, so the run uses the values from the moment OK was
		 * pressed, whatever later happens to the form's controls.
		 */
		MyThread(String minBU, String maxBU, String minStockroom, String maxStockroom,
            int fromYear, int fromMonth, int toYear, int toMonth, 
            int minSupplierCode, int maxSupplierCode, 
            String minProductGroup, String maxProductGroup, String minProduct, String maxProduct, String minSize, String maxSize, 
            boolean type_Garments, boolean type_NonGarments, boolean type_Emblems, boolean type_Sales,
            boolean sizeLevel, boolean selections, boolean preview, int show, int sort, String languageCode)
			throws RemoteException {
			setDaemon(true);
			this.minBU = minBU; this.maxBU = maxBU;
            this.minStockroom = minStockroom; this.maxStockroom = maxStockroom;
            this.fromYear = fromYear; this.fromMonth= fromMonth; this.toYear = toYear; this.toMonth= toMonth;
            this.minSupplierCode = minSupplierCode; this.maxSupplierCode = maxSupplierCode;
            this.minProductGroup = minProductGroup; this.maxProductGroup = maxProductGroup;
            this.minProduct = minProduct; this.maxProduct = maxProduct;
            this.minSize = minSize; this.maxSize = maxSize;
            this.type_Emblems = type_Emblems;this.type_Garments = type_Garments;
            this.type_NonGarments = type_NonGarments;this.type_Sales = type_Sales;
            this.sizeLevel = sizeLevel; this.selections= selections; this.preview = preview;
            this.sort = sort; this.show = show; this.languageCode = languageCode;
		}

		@Override
		public void run() {
			try {
				
                // Show 1 (ordered) selects the ordered report file and any other value selects the
                // received one. The static field is written so the next fillDefaults looks up the
                // matching print configuration.
                if (show == 1) {
                    ReportPurchaseAmtPerProdSupplReasonForm.reportName = "PurchaseAmountPerProdSuppOr.rpt";
                }
                else 
                    ReportPurchaseAmtPerProdSupplReasonForm.reportName = "PurchaseAmountPerProdSuppRec.rpt";

				ReportEngineNew ren = new ReportEngineNew(reportName);
                // Every value is passed as a string, including the fallback bounds that actionOk
                // sets when a row is on All.
                ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}",  String.valueOf(minBU));
                ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}",  String.valueOf(maxBU));      
                ren.setParameter("{?PARAM_MIN_STOCKROOM}",  String.valueOf(minStockroom));
                ren.setParameter("{?PARAM_MAX_STOCKROOM}",  String.valueOf(maxStockroom));      
                ren.setParameter("{?PARAM_MIN_YEAR}",  String.valueOf(fromYear));
                ren.setParameter("{?PARAM_MAX_YEAR}",  String.valueOf(toYear));      
                ren.setParameter("{?PARAM_MIN_MONTH}",  String.valueOf(fromMonth));
                ren.setParameter("{?PARAM_MAX_MONTH}",  String.valueOf(toMonth));   
                // The period is also passed as two dates: day 1 of the from month and the last day
                // of the to month. Months go in minus one, so for example to month 3 is handed to
                // the helper as 2.
                ren.setParameter("{?PARAM_MIN_DATE}",  String.valueOf(ABSUtil.getDateFromYearMonthDay(fromYear, fromMonth-1, 1)));
                ren.setParameter("{?PARAM_MAX_DATE}",  String.valueOf(ABSUtil.getLastMonthDate(toYear, toMonth-1)));   
                ren.setParameter("{?PARAM_MIN_SUPPLIER}",  String.valueOf(minSupplierCode));
                ren.setParameter("{?PARAM_MAX_SUPPLIER}",  String.valueOf(maxSupplierCode));      
                ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}",  String.valueOf(minProductGroup));
                ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}",  String.valueOf(maxProductGroup));      
                ren.setParameter("{?PARAM_MIN_PRODUCT}",  String.valueOf(minProduct));
                ren.setParameter("{?PARAM_MAX_PRODUCT}",  String.valueOf(maxProduct));  
                ren.setParameter("{?PARAM_MIN_SIZE}",  String.valueOf(minSize));
                ren.setParameter("{?PARAM_MAX_SIZE}",  String.valueOf(maxSize));
                
                // The report also receives the ID of the current user's group.
                long usertGroupID = ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID();
                ren.setParameter("{?PARAM_USERGROUPID}",  String.valueOf(usertGroupID));
                     
                // The report gets every checked type, comma separated in this order (garments 2,
                // non-garments 1, emblems 4, sales 3). With all four checked, the value sent is
                // 2,1,4,3.
                String types = "";
                if (type_Garments)
                    types += ",2";      
                if (type_NonGarments)
                    types += ",1";      
                if (type_Emblems)
                    types += ",4";      
                if (type_Sales)
                    types += ",3";      
                // substring(1) drops the leading comma. actionOk ensures at least one type is set,
                // so types is never empty here. With only emblems and sales ticked, the value is
                // 4,3.
                ren.setParameter("{?PARAM_TYPE_OF_MERCHANDISE}", types.substring(1));
                 
                // Sort is sent only for show 2, which matches checkShowSelection enabling the sort
                // buttons only then.
                if (show == 2)
                    ren.setParameter("{?PARAM_SORT_PER}",  String.valueOf(sort));      
                
                ren.setParameter("{?PARAM_SHOW_SIZE_LEVEL}",  String.valueOf(sizeLevel));      
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}",  String.valueOf(selections));      
                ren.setParameter("{?PARAM_LANGUAGECODE}",  String.valueOf(languageCode));      
                // The plant name is read from the current business unit when the thread runs, not
                // when OK was pressed.
                ren.setParameter("{?PARAM_PLANT}",  ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                
				// cbPreview chooses between a direct print and a preview window.
				if (!preview)
                    PrintingEngineManager.getInstance().print(ren);
				else
                    PrintingEngineManager.getInstance().printPreview(ren);

			} catch (Exception e) {
				// Any failure while building or printing the report is handled here, on this
				// thread, after actionOk has already returned true.
				ExceptionHandler.handle(e);
			}
		}
	}

	/**
	 * ShowRBBtnGroup definition.
	 *  
	 */
	private class ShowRBBtnGroup extends ABSRBBtnGroupModel {
		/**
		 * Option values 1 and 2 carry the ordered and received texts. optionValues and optionText
		 * are parallel arrays, so index i in both describes one button. MyThread.run picks the
		 * report file by these values.
		 */
		ShowRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbShowOrdered");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbShowReceived");
		}
	}

	/**
	 * SortRBBtnGroup definition.
	 *  
	 */
	private class SortRBBtnGroup extends ABSRBBtnGroupModel {
		/**
		 * Sort option 1 is reason and 2 is supplier. checkShowSelection falls back to 1, and
		 * MyThread.run passes the chosen value as PARAM_SORT_PER.
		 */
		SortRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbSortReason");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbSortSupplier");

		}
      
    }

 

	/**
	 * Listens to changes of the show radio button group, setting the sort
	 * options accordingly.
	 *  
	 */
	private class MyRBChangeListener implements PropertyChangeListener {

		/**
		 * Reacts to any property change fired by the show group, not only selection changes, and
		 * reruns checkShowSelection each time. With show 2, that resets the sort choice to 1
		 * (reason).
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == btnGroupShow)
                checkShowSelection();
        }      
    }
   
    
}
