/*
 * Builds a dialog that collects a delivery date and from–to ranges for customers, departments,
 * consumption points, products, sizes and finishing methods, then runs the
 * "OutstandingSamples.rpt" report on a background thread. initializeMainPanel creates the widgets,
 * wires their listeners, lays them out and ends with fillDefaults. The check*Selection methods and
 * set*SelectionEnabled helpers cascade choices downward, so the "All" box of a narrower level is
 * enabled only when the level above it is narrowed to a single item. actionOk validates each range
 * in order, swaps in wide bounds for any "All" range and hands the resolved values to MyThread,
 * which sets the report parameters and prints or previews. The minCustomer and maxCustomer fields
 * are loaded once in fillDefaults and shared by the defaults, the re-enable path and the
 * full-range check in actionOk.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportOutstandingSamplesForm extends ABSReportFormSelectionDialog {

	/**
	 * Resource bundle for the form's texts. It is assigned only in initializeMainPanel, so every
	 * lookup, including the title set in the constructor, depends on that method having run first.
	 */
	ABSResourceBundle res;

	/**
	 * Section header labels, each spanning its grid row above a group of fields.
	 */
	JABSFaddingLabel lblDateSelections, lblCustomerSelections, lblProductSelections, lblShowLevelsSelections, lblMiscellaneousSelection;

	// Delivery date

	private JLabel lblFromDeliveryDate;
	
	/**
	 * Required delivery date. actionOk stops with an error while it is empty and otherwise passes
	 * its SQL date to the report.
	 */
	private JABSDateField dfDeliveryDate;
	
	/**
	 * Tied to dfDeliveryDate in initializeMainPanel and placed beside it on the same row.
	 */
	private JABSRedisplayDate rdFromDeliveryDate;

	// Customer

	private JLabel lblFromCustomer;

	/**
	 * Lower end of the customer range. Any change re-runs checkCustomerSelection, which drives the
	 * department and product filters.
	 */
	private JABSCustomerSearchField srfFromCustomer;

	private JLabel lblToCustomer;

	/**
	 * Upper end of the customer range, configured with the same filters as the lower end.
	 */
	private JABSCustomerSearchField srfToCustomer;

	/**
	 * When checked, both customer fields are cleared and disabled, and actionOk sends the full
	 * range 0 to 999999999999 instead.
	 */
	private JABSCheckBox cbAllCustomers;

	// Department

	private JLabel lblFromDepartment;

	/**
	 * Loaded with the departments of the from-customer each time department selection is enabled.
	 * It holds a null selection while "All" is checked.
	 */
	private DepartmentComboBox cmbFromDepartment;

	private JLabel lblToDepartment;

	/**
	 * Loaded from the same customer as cmbFromDepartment, so both lists have the same size and
	 * order.
	 */
	private DepartmentComboBox cmbToDepartment;

	/**
	 * Enabled only when the customer range is a single customer, either from fillDefaults (minimum
	 * equals maximum) or from checkCustomerSelection (from equals to).
	 */
	private JABSCheckBox cbAllDepartments;

	// Consumption point

	private JLabel lblFromConsumptionPoint;

	/**
	 * Loaded with the points of the from-department when consumption point selection is enabled.
	 */
	private DistributionPointComboBox cmbFromConsumptionPoint;

	private JLabel lblToConsumptionPoint;

	/**
	 * Preselected with the last entry of its list when enabled, giving the widest range by
	 * default.
	 */
	private DistributionPointComboBox cmbToConsumptionPoint;

	/**
	 * Enabled only when both department lists hold equal items, as decided in
	 * checkDepartmentSelection.
	 */
	private JABSCheckBox cbAllConsumptionPoints;

	// Product

	private JLabel lblFromProduct;

	private JLabel lblToProduct;

	/**
	 * Lower end of the product range. Changes re-run checkProductsSelection, which resets sizes
	 * and finishing methods.
	 */
	private JABSProductSearchField srfFromProduct;

	/**
	 * Upper end of the product range, given the same type and filter settings as the lower end.
	 */
	private JABSProductSearchField srfToProduct;

	/**
	 * When checked, the product fields are cleared and disabled, and actionOk uses string bounds
	 * that span every code.
	 */
	private JABSCheckBox cbAllProducts;

	// Size

	private JLabel lblFromSize;

	private JLabel lblToSize;

	/**
	 * Loaded with the sizes of the from-product only, so it is meaningful only when one product is
	 * selected.
	 */
	private SizeDefinitionComboBox cmbFromSize;

	private SizeDefinitionComboBox cmbToSize;

	/**
	 * Enabled only when both product fields hold the same product. Otherwise it stays checked and
	 * disabled.
	 */
	private JABSCheckBox cbAllSizes;

	// Finishing method

	private JLabel lblFromFinishingMethod;

	private JLabel lblToFinishingMethod;

	/**
	 * Loaded per product ID, the same way as the size lists.
	 */
	private FinishingMethodComboBox cmbFromFinishingMethod;

	private FinishingMethodComboBox cmbToFinishingMethod;

	/**
	 * Follows the same rule as cbAllSizes: it is usable only for a single product.
	 */
	private JABSCheckBox cbAllFinishingMethods;

	// Show levels

	private ABSRBBtnGroup btnGroupShowLevels;

	// Miscellaneous

	private JABSCheckBox cbSelections;

	/**
	 * Read in actionOk and passed to MyThread, where it chooses between printPreview and print.
	 */
	private JABSCheckBox cbPreview;

	/**
	 * Enabled only while the show-levels group is on value 0. Disabling it also unchecks it, so
	 * actionOk reads false while it is disabled.
	 */
	private JABSCheckBox cbNewPagePerCustomer;

	// ------------------------------------------------------------------

	private static final String reportName = "OutstandingSamples.rpt";

    /**
     * Lowest and highest customer returned by the customer manager in fillDefaults. Both stay null
     * if that call throws.
     */
    Customer minCustomer;
    /**
     * Used to refill the customer fields when "All" is unchecked, and in actionOk to detect that
     * the chosen range covers every customer.
     */
    Customer maxCustomer;
	
	/**
	 * The title is read from res after super(f) returns. Because res is set in
	 * initializeMainPanel, that method must have run by this point.
	 */
	public ReportOutstandingSamplesForm(Frame f) throws Exception {
		super(f);
		setTitle(res.getString("Outstanding_Samples"));
	}

	/**
	 * Disabling clears both fields. Enabling refills them with the stored minimum and maximum
	 * customers, so the user starts from the full range, then runs checkCustomerSelection so the
	 * department and product controls match the restored pair.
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
            checkCustomerSelection();
		}
	}

	/**
	 * Enabling needs both customer fields filled. Without them the combos are disabled again and
	 * nothing is loaded, because there is no customer ID to load departments from. Otherwise both
	 * lists are loaded and preset to the widest range. For example, with four departments the from
	 * list selects index 0 and the to list index 3; the from list's size also indexes the to
	 * list's last entry because both are loaded from the same customer.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
		}

		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);

		if (enabled) {
			if ((srfFromCustomer.getSelectedCustomer() == null) ||
					(srfToCustomer.getSelectedCustomer() == null)){
				cmbFromDepartment.setEnabled(false);
				cmbToDepartment.setEnabled(false);
				return;
			}
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			cmbFromDepartment.setSelectedIndex(0);
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
            // Re-evaluates whether the preset pair is one department, which decides whether the
            // consumption point "All" box is usable.
            checkDepartmentSelection();
		}
	}

	/**
	 * Follows the department pattern one level down. Enabling needs a selection in both department
	 * lists, loads points for the from-department and presets the first and last entries. Without
	 * a department pair the combos stay disabled.
	 */
	private void setConsumptionPointSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromConsumptionPoint.setSelectedItem(null);
			cmbToConsumptionPoint.setSelectedItem(null);
		}

		cmbFromConsumptionPoint.setEnabled(enabled);
		cmbToConsumptionPoint.setEnabled(enabled);

		if (enabled) {
			if ((cmbFromDepartment.getSelectedItem() == null) ||
					(cmbToDepartment.getSelectedItem() == null)){
				cmbFromConsumptionPoint.setEnabled(false);
				cmbToConsumptionPoint.setEnabled(false);
				return;
			}
			cmbFromConsumptionPoint.refresh(((Department) cmbFromDepartment.getSelectedItem()).getID());
			cmbFromConsumptionPoint.setSelectedIndex(0);
			cmbToConsumptionPoint.refresh(((Department) cmbFromDepartment.getSelectedItem()).getID());
			cmbToConsumptionPoint.setSelectedIndex(cmbToConsumptionPoint.getModel().getSize() - 1);
        }        
	}

	/**
	 * Unlike the other levels, checkProductsSelection runs on both enabling and disabling. As a
	 * result, sizes and finishing methods are reset to "All" whenever product selection is
	 * toggled.
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		if (enabled) {
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);			
		}
		else {
			srfFromProduct.clearField();
			srfToProduct.clearField();
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
		}			
		checkProductsSelection();		
	}

    /**
     * Precondition for enabling: srfFromProduct holds a product. checkProductsSelection ensures
     * this by enabling cbAllSizes only when both product fields are filled and equal. Enabling
     * loads that product's sizes and selects the first and last entries.
     */
    private void setSizeSelectionEnabled(boolean enabled) {
		if (enabled) {
		    cmbFromSize.setEnabled(true);
		    cmbToSize.setEnabled(true);
		    long id = this.srfFromProduct.getSelectedProduct().getID();
		    cmbFromSize.refreshAndSortWithoutStar(id);
		    cmbToSize.refreshAndSortWithoutStar(id);
		    cmbFromSize.setSelectedIndex(0);		    
		    cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize() - 1);
		}
		else {
		    cmbFromSize.clearField();
			cmbToSize.clearField();
			cmbFromSize.setEnabled(false);
			cmbToSize.setEnabled(false);
		}			
    }

	/**
	 * Has the same precondition and preset as sizes. The from and to lists are both loaded for the
	 * from-product's ID, then set to index 0 and to the last index.
	 */
	private void setFinishingMethodSelectionEnabled(boolean enabled) {
		if (enabled) {
		    cmbFromFinishingMethod.setEnabled(true);
		    cmbToFinishingMethod.setEnabled(true);
		    long id = this.srfFromProduct.getSelectedProduct().getID();
		    cmbFromFinishingMethod.refresh(id, false);
		    cmbToFinishingMethod.refresh(id, false);
			cmbFromFinishingMethod.setSelectedIndex(0);
		    cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize() - 1);
		}
		else {
			cmbFromFinishingMethod.clearField();
			cmbToFinishingMethod.clearField();
		    cmbFromFinishingMethod.setEnabled(false);
			cmbToFinishingMethod.setEnabled(false);
		}
	}

	/**
	 * Clearing the selection before disabling keeps a disabled box from carrying a true value into
	 * actionOk.
	 */
	private void setNewPagePerCustomerEnabled(boolean enabled) {
		if (!enabled)
			cbNewPagePerCustomer.setSelected(false);
		cbNewPagePerCustomer.setEnabled(enabled);
	}
	
	/**
	 * Model for the show-levels radio group. Value 0 is labelled Customer and value 1 Product, in
	 * that order, which fixes radio buttons 0 and 1 used in the layout. The selected value is sent
	 * to the report as PARAM_LAYOUT.
	 */
	private class SelectLevelRBBtnGroup extends ABSRBBtnGroupModel {
		/**
		 * Shadows the outer res and is loaded when the model is built, so the option texts do not
		 * depend on the outer field.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportOutstandingSamplesForm_Res");

		SelectLevelRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 0;
			optionText[0] = res.getString("Customer");
			optionValues[1] = 1;
			optionText[1] = res.getString("Product");
		}
	}

	/**
	 * Puts the form in its widest state: all customers, departments, consumption points and
	 * products, layout 0, selections and preview on, new page off. It uses every widget created in
	 * initializeMainPanel, so it must run after them.
	 */
	private void fillDefaults() {

		try {
			// Loads the extreme customers once. If either server call throws, the error is
			// reported and the missing value stays null, which keeps the department "All" box
			// disabled below.
			minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0L, false, null);
			maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, 0L, false, null);
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		cbAllCustomers.setSelected(true);
		setCustomerSelectionEnabled(false);

		cbAllDepartments.setSelected(true);
		// Department narrowing is offered only when the whole customer range is a single customer.
		cbAllDepartments.setEnabled(minCustomer!= null && maxCustomer != null && minCustomer.equals(maxCustomer));
		setDepartmentSelectionEnabled(false);

		cbAllConsumptionPoints.setSelected(true);
		// Consumption points start locked because departments start as "All".
		cbAllConsumptionPoints.setEnabled(false);
		setConsumptionPointSelectionEnabled(false);

		cbAllProducts.setSelected(true);
        // Also resets sizes and finishing methods to "All" through checkProductsSelection.
        setProductSelectionEnabled(false);
		
		btnGroupShowLevels.setSelectedValue(0);
        
        cbSelections.setSelected(true);

        cbPreview.setSelected(true);

        cbNewPagePerCustomer.setSelected(false);
	}

	/**
	 * Creates every widget, wires listeners, places them on mainPanel and finally applies
	 * defaults. res is loaded first because every label text comes from it.
	 */
	public void initializeMainPanel() throws Exception {
		
		res = ABSResourceBundle.getBundle("ReportOutstandingSamplesForm_Res");

		// ---------------------------------------------------------------- 
		//  DeliveryDate
		// ----------------------------------------------------------------

		lblDateSelections = new JABSFaddingLabel();
		lblDateSelections.setText(res.getString("Date_Selection"));

		lblFromDeliveryDate = new JLabel();
		lblFromDeliveryDate.setText(res.getString("From_Delivery_Date"));

		dfDeliveryDate = new JABSDateField();
		dfDeliveryDate.setNotNull(true);
						
		rdFromDeliveryDate = new JABSRedisplayDate();
		rdFromDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdFromDeliveryDate.setRedisplayFor(dfDeliveryDate);

 		// ---------------------------------------------------------------- 
		//  From-To customer selection
		// ----------------------------------------------------------------

		lblCustomerSelections = new JABSFaddingLabel();
		lblCustomerSelections.setText(res.getString("Customer_Selection"));

		// From Customer

		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("From_Customer"));

		srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setFilterForActive(false);
        srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Both customer fields trigger the same check, so editing either end re-evaluates whether
        // a single customer is selected.
        srfFromCustomer.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            } });
		
		// To Customer

		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("to"));

		srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setFilterForActive(false);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.setNotNull(true);
        srfToCustomer.setFilterForProcessedOrDefaultBU(true);
		srfToCustomer.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			} });
		
		linkFromToField(srfFromCustomer, srfToCustomer);
		
		// All customer check-box
		
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("All"));
		// A checked box means "All", so the fields are enabled with the inverse of its state.
		cbAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});

		// ---------------------------------------------------------------- 
		//  From-To department selection
		// ----------------------------------------------------------------

		// From Department

		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("From_Department"));

		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setNotNull(true);
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// A change at either end re-evaluates whether a single department is selected, which
		// controls the consumption point level.
		cmbFromDepartment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                checkDepartmentSelection();
			}
		});

		// To Department

		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("to"));

		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDepartment.setNotNull(true);
		cmbToDepartment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkDepartmentSelection();
			}
		});

		linkFromToField(cmbFromDepartment, cmbToDepartment);

		// All Departments check-box
		
		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("All"));
		cbAllDepartments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});

		// ---------------------------------------------------------------- 
		//  From-To consumption point selection
		// ----------------------------------------------------------------

		// From consumption point

		lblFromConsumptionPoint = new JLabel();
		lblFromConsumptionPoint.setText(res.getString("From_Consumption_Point"));

		// The consumption point combos get no listener because no narrower level depends on them.
		cmbFromConsumptionPoint = DistributionPointComboBox.createComboBox();
		cmbFromConsumptionPoint.setNotNull(true);
		cmbFromConsumptionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		// To consumption point

		lblToConsumptionPoint = new JLabel();
		lblToConsumptionPoint.setText(res.getString("to"));

		cmbToConsumptionPoint = DistributionPointComboBox.createComboBox();
		cmbToConsumptionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToConsumptionPoint.setNotNull(true);

		linkFromToField(cmbFromConsumptionPoint, cmbToConsumptionPoint);

		// All consumption points check-box
		
		cbAllConsumptionPoints = new JABSCheckBox();
		cbAllConsumptionPoints.setText(res.getString("All"));
		cbAllConsumptionPoints.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setConsumptionPointSelectionEnabled(!cbAllConsumptionPoints.isSelected());
			}
		});

		// ---------------------------------------------------------------- 
		//  From-To product selection
		// ----------------------------------------------------------------

		lblProductSelections = new JABSFaddingLabel();
		lblProductSelections.setText(res.getString("Product_Selection"));
		
		// From Product

		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("From_Product"));

		srfFromProduct = new JABSProductSearchField();
		// Both product fields get identical type and filter settings, so either end searches the
		// same set of products.
		srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
	    srfFromProduct.setSearchForNotExisting(true);
		srfFromProduct.setFilterForActive(false);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromProduct.setNotNull(true);

		srfFromProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductsSelection();
			}
		});					

		// To Product

		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("to"));

		srfToProduct = new JABSProductSearchField();
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
	    srfToProduct.setSearchForNotExisting(true);
        srfToProduct.setFilterForActive(false);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToProduct.setNotNull(true);
		
		srfToProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductsSelection();
			}
		});
		
		linkFromToField(srfFromProduct, srfToProduct);

		// All Products check-box

		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("All"));
		cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});

		// ---------------------------------------------------------------- 
		//  From-To size definitions selection
		// ----------------------------------------------------------------

		// From size definition

		lblFromSize = new JLabel();
		lblFromSize.setText(res.getString("From_Size"));

		// The size combos get no listener; their values are only read in actionOk.
		cmbFromSize = SizeDefinitionComboBox.createComboBox();
		cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    cmbFromSize.setNotNull(true);

		// To size definition

		lblToSize = new JLabel();
		lblToSize.setText(res.getString("to"));

		cmbToSize = SizeDefinitionComboBox.createComboBox();
		cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    cmbToSize.setNotNull(true);

		linkFromToField(cmbFromSize, cmbToSize);

		// All Size definitions check-box
		
		cbAllSizes = new JABSCheckBox();
		cbAllSizes.setText(res.getString("All"));
		cbAllSizes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSizeSelectionEnabled(!cbAllSizes.isSelected());
			}
		});

		// ---------------------------------------------------------------- 
		//  From-To finishing method selection
		// ----------------------------------------------------------------

		// From finishing method

		lblFromFinishingMethod = new JLabel();
		lblFromFinishingMethod.setText(res.getString("From_FinishingMethod"));

		cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    cmbFromFinishingMethod.setNotNull(true);

		// To finishing method

		lblToFinishingMethod = new JLabel();
		lblToFinishingMethod.setText(res.getString("to"));

		cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    cmbToFinishingMethod.setNotNull(true);

		linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);

		// All Finishing methods check-box
		
		cbAllFinishingMethods = new JABSCheckBox();
		cbAllFinishingMethods.setText(res.getString("All"));
		cbAllFinishingMethods.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
			}
		});		

		// ---------------------------------------------------------------- 
		//  Show levels selection
		// ----------------------------------------------------------------

        lblShowLevelsSelections = new JABSFaddingLabel();
        lblShowLevelsSelections.setText(res.getString("Show_Levels"));

		// Show levels radio button group
		
		btnGroupShowLevels = new SelectLevelRBBtnGroup().createABSRBBtnGroup();	
		// Re-evaluates the new-page box whenever the layout changes: it is enabled for value 0,
		// and disabled and unchecked for value 1.
		btnGroupShowLevels.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    setNewPagePerCustomerEnabled(btnGroupShowLevels.getSelectedValue() == 0);
			}
		});
		
		// ---------------------------------------------------------------- 
		//  Miscellaneous selection
		// ----------------------------------------------------------------

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));

		// show selection parameters check-box

		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("Print_Selections"));
		
		// show preview check-box

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("Preview_Before_Print"));

		// new page per customer check-box

		cbNewPagePerCustomer = new JABSCheckBox();
		cbNewPagePerCustomer.setText(res.getString("New_Page_Per_Customer"));
		
		// ----------------------------------------------------------------
		//  Compose mainPanel 
		// ----------------------------------------------------------------

		mainPanel = new ABSGridBagPanel();

		// The grid has nine columns. Each range row has its label in column 1, the from field
		// across 2–4, the "to" label in 5, the to field across 6–8 and "All" in 9; section headers
		// span all nine. line advances only on the post-increment at a row's last component,
		// giving rows 1–2 for the date, 3–6 for customers through consumption points, 7–10 for
		// products through finishing methods and 11–14 for show levels beside miscellaneous.
		int line = 1;		
		mainPanel.addFilledComponent(lblDateSelections, line++, 1, 9, 1, 2);
		mainPanel.addComponent(lblFromDeliveryDate, line, 1);
		mainPanel.addComponent(dfDeliveryDate, line, 2, 1, 1);
		mainPanel.addComponent(rdFromDeliveryDate, line++, 3, 2, 1);

		mainPanel.addFilledComponent(lblCustomerSelections, line++, 1, 9, 1, 2);		
		mainPanel.addComponent(lblFromCustomer, line, 1);
		mainPanel.addComponent(srfFromCustomer, line, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, line, 5);
		mainPanel.addComponent(srfToCustomer, line, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, line++, 9);

		mainPanel.addComponent(lblFromDepartment, line, 1);
		mainPanel.addComponent(cmbFromDepartment, line, 2, 3, 1);
		mainPanel.addComponent(lblToDepartment, line, 5);
		mainPanel.addComponent(cmbToDepartment, line, 6, 3, 1);
		mainPanel.addComponent(cbAllDepartments, line++, 9);

		mainPanel.addComponent(lblFromConsumptionPoint, line, 1);
		mainPanel.addComponent(cmbFromConsumptionPoint, line, 2, 3, 1);
		mainPanel.addComponent(lblToConsumptionPoint, line, 5);
		mainPanel.addComponent(cmbToConsumptionPoint, line, 6, 3, 1);
		mainPanel.addComponent(cbAllConsumptionPoints, line++, 9);

		mainPanel.addFilledComponent(lblProductSelections, line++, 1, 9, 1, 2);		
		mainPanel.addComponent(lblFromProduct, line, 1);
		mainPanel.addComponent(srfFromProduct, line, 2, 3, 1);
		mainPanel.addComponent(lblToProduct, line, 5);
		mainPanel.addComponent(srfToProduct, line, 6, 3, 1);
		mainPanel.addComponent(cbAllProducts, line++, 9);

		mainPanel.addComponent(lblFromSize, line, 1);
		mainPanel.addComponent(cmbFromSize, line, 2, 3, 1);
		mainPanel.addComponent(lblToSize, line, 5);
		mainPanel.addComponent(cmbToSize, line, 6, 3, 1);
		mainPanel.addComponent(cbAllSizes, line++, 9);
		
		mainPanel.addComponent(lblFromFinishingMethod, line, 1);
		mainPanel.addComponent(cmbFromFinishingMethod, line, 2, 3, 1);
		mainPanel.addComponent(lblToFinishingMethod, line, 5);
		mainPanel.addComponent(cmbToFinishingMethod, line, 6, 3, 1);
		mainPanel.addComponent(cbAllFinishingMethods, line++, 9, 1, 1);

		// Row 11 splits into the show-levels header over columns 1–5 and the miscellaneous header
		// over 6–9. The radio buttons and check boxes sit below them in matching columns.
		mainPanel.addFilledComponent(lblShowLevelsSelections, line, 1, 5, 1, 2);
		mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 6, 4, 1, 
															2);
		mainPanel.addComponent(btnGroupShowLevels.getRBButton(0), line, 1, 3, 1);
		mainPanel.addComponent(cbSelections, line++, 6, 3, 1);
		mainPanel.addComponent(btnGroupShowLevels.getRBButton(1), line, 1, 3, 1);
		mainPanel.addComponent(cbPreview, line++, 6, 3, 1);
		mainPanel.addComponent(cbNewPagePerCustomer, line++, 6, 3, 1);

        // Must come last, because it touches every control created above and triggers the
        // enable/disable cascade.
        fillDefaults();
	}
	
	/**
	 * Validates the form top to bottom and stops at the first problem with an error dialog and
	 * false. On success every "All" range is replaced by wide bounds, the values are copied into a
	 * MyThread that is then started, and true is returned without waiting for the report.
	 */
	public boolean actionOk() {
		Date DeliveryDate = null;

		if (dfDeliveryDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("Delivery_date"), 
										res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		DeliveryDate = dfDeliveryDate.getSQLDate();

		long minCustomerNo, maxCustomerNo;

		if (!cbAllCustomers.isSelected()) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_customer"),
											res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_customer"), 
											  res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();

			// Customer numbers compare numerically; for example, from 500 to 120 is rejected.
			if (maxCustomerNo < minCustomerNo) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_customer1"),
											  res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// A range that exactly matches the lowest and highest known customers is widened to
			// the same bounds that "All" produces. For example, if 1001 and 9876 are the extremes
			// and both are picked, the report receives 0 and 999999999999.
			if ((minCustomer != null) && (maxCustomer != null) &&
				(minCustomerNo==minCustomer.getNumber()) &&
				(maxCustomerNo==maxCustomer.getNumber())) {
					minCustomerNo = 0;
					maxCustomerNo = 999999999999L;
				}
		}
		else {
			minCustomerNo = 0;
			maxCustomerNo = 999999999999L;
		}

		long minDepartment, maxDepartment;

		if (!cbAllDepartments.isSelected()) {
			if (cmbFromDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Department"), 
											  res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minDepartment = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
			if (cmbToDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Department"), 
											  res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDepartment = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
			if (maxDepartment < minDepartment) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Department1"), 
											  res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			// Departments use a smaller upper bound of 999999 than customers.
			minDepartment = 0;
			maxDepartment = 999999;
		}

		long minConsumptionPoint, maxConsumptionPoint;

		if (!cbAllConsumptionPoints.isSelected()) {
			if (cmbFromConsumptionPoint.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Consumption_Point"), 
											  res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Consumption point ranges are bounded by the distribution point number, not by the
			// object's ID.
			minConsumptionPoint = ((DistributionPoint) cmbFromConsumptionPoint.getSelectedItem()).getDistributionPointNumber();
			if (cmbToConsumptionPoint.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Consumption_Point"), 
											  res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxConsumptionPoint = ((DistributionPoint) cmbToConsumptionPoint.getSelectedItem()).getDistributionPointNumber();
			if (maxConsumptionPoint < minConsumptionPoint) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Consumption_Point1"), 
											  res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			minConsumptionPoint = 0;
			maxConsumptionPoint = 999999999;
		}

		String minProduct, maxProduct;
		
		if (!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Product"), 
											res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
			if (srfToProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Product"), 
											res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();		    
			// Product codes compare as strings, so ordering is character by character. "A20" to
			// "B10" passes, but "9" to "10" fails because '9' sorts after '1'.
			if (minProduct.compareTo(maxProduct) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Product1"), 
											  res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			// For "All" the bounds are a single space, which sorts before digits and letters in
			// String.compareTo order, and a run of twelve Z's.
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}

		String minSize, maxSize;
		
		if (!cbAllSizes.isSelected()) {
			if (cmbFromSize.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Size"), 
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minSize = ((SizeDefinition) cmbFromSize.getSelectedItem()).getCode();
			if (cmbToSize.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Size"), 
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxSize = ((SizeDefinition) cmbToSize.getSelectedItem()).getCode();		    
			// Size codes use the same string ordering and the same error path as products.
			if (minSize.compareTo(maxSize) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Size1"), 
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			minSize = " ";
			maxSize = "ZZZZZZZZZZZZ";
		}
	
		String minFinishingMethod, maxFinishingMethod;
		
		if (!cbAllFinishingMethods.isSelected()) {
			if (cmbFromFinishingMethod.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_FinishingMethod"), 
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minFinishingMethod = ((FinishingMethod) cmbFromFinishingMethod.getSelectedItem()).getCode();
			if (cmbToFinishingMethod.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_FinishingMethod"), 
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxFinishingMethod = ((FinishingMethod) cmbToFinishingMethod.getSelectedItem()).getCode();		    
			if (minFinishingMethod.compareTo(maxFinishingMethod) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_FinishingMethod1"), 
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			minFinishingMethod = " ";
			// Finishing methods use six Z's as the upper bound instead of twelve.
			maxFinishingMethod = "ZZZZZZ";
		}
		
		// Values are read here, before the thread starts, so MyThread works only with its own
		// fields and reads no widgets.
		int showLevels = btnGroupShowLevels.getSelectedValue();
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();
		boolean newPagePerCustomer = cbNewPagePerCustomer.isSelected();
		
        try {
			// If constructing or starting the thread throws, including the RemoteException the
			// MyThread constructor declares, the error is reported and actionOk returns false.
			new MyThread(DeliveryDate, 
					minCustomerNo, maxCustomerNo, minDepartment, maxDepartment,
					minConsumptionPoint, maxConsumptionPoint, minProduct, maxProduct, 
					minSize, maxSize, minFinishingMethod, maxFinishingMethod, 
					showLevels, selections, preview, newPagePerCustomer).start();
			return true;
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;									
		}		
	}
	
	/**
	 * Does nothing until both customer fields are filled. In both branches departments are reset
	 * to "All" and their combos disabled. The "All" box is enabled only for a single customer, and
	 * the product searches are then filtered to that customer's ID, or to -1 for a range.
	 */
	public void checkCustomerSelection(){
		
		if (srfFromCustomer.getSelectedCustomer() == null){
			return;
		}
		if (srfToCustomer.getSelectedCustomer() == null){
			return;
		}
		if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())){
			cbAllDepartments.setEnabled(true);
			cbAllDepartments.setSelected(true);
			setDepartmentSelectionEnabled(false);
			srfFromProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
			srfToProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
		} else {
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);
			srfFromProduct.setFilterForCustomer(-1);
			srfToProduct.setFilterForCustomer(-1);
		}
	}

	/**
	 * Applies the same rule one level down: consumption points are always reset to "All", and
	 * their box is enabled only when both department lists hold equal items. It returns early
	 * while either list has no selection, as happens while departments are cleared.
	 */
	public void checkDepartmentSelection(){
		if (cmbFromDepartment.getSelectedItem() == null){
			return;
		}
		if (cmbToDepartment.getSelectedItem() == null){
			return;
		}
		if (cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem())){
			cbAllConsumptionPoints.setSelected(true);
			cbAllConsumptionPoints.setEnabled(true);
			setConsumptionPointSelectionEnabled(false);
		} else {
			cbAllConsumptionPoints.setSelected(true);
			cbAllConsumptionPoints.setEnabled(false);
			setConsumptionPointSelectionEnabled(false);
		}
	}
	
	/**
	 * Always resets sizes and finishing methods to "All" and disables their combos first. Their
	 * "All" boxes become usable only when both product fields hold the same product, because those
	 * lists are loaded for a single product ID.
	 */
	public void checkProductsSelection(){
		cbAllSizes.setSelected(true);
		cbAllFinishingMethods.setSelected(true);
		if (srfFromProduct.getSelectedProduct() == null){
			cbAllSizes.setEnabled(false);
			cbAllFinishingMethods.setEnabled(false);
			setSizeSelectionEnabled(false);
			setFinishingMethodSelectionEnabled(false);
			return;
		}
		if (srfToProduct.getSelectedProduct() == null){
			cbAllSizes.setEnabled(false);
			cbAllFinishingMethods.setEnabled(false);
			setSizeSelectionEnabled(false);
			setFinishingMethodSelectionEnabled(false);
			return;
		}
		if (srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct())){
			cbAllSizes.setEnabled(true);
			cbAllFinishingMethods.setEnabled(true);
			setSizeSelectionEnabled(false);
			setFinishingMethodSelectionEnabled(false);
		} else {
			cbAllSizes.setEnabled(false);
			cbAllFinishingMethods.setEnabled(false);
			setSizeSelectionEnabled(false);
			setFinishingMethodSelectionEnabled(false);
		}
	}

	/**
	 * Carries the resolved selection so the report is built and printed off the event thread. As a
	 * daemon thread, it does not keep the JVM alive if the application exits while a report is
	 * running.
	 */
	private class MyThread extends Thread {

		Date DeliveryDate;
		long minCustomerNo, maxCustomerNo;
		long minDepartment, maxDepartment;
		long minConsumptionPoint, maxConsumptionPoint;
		String minProduct, maxProduct;
		String minSize, maxSize;
		String minFinishingMethod, maxFinishingMethod;
		int showLevels;
		boolean selections;		
		boolean preview;
		boolean newPagePerCustomer;
		
		MyThread(Date DeliveryDate, 
				 long minCustomerNo, long maxCustomerNo, long minDepartment, long maxDepartment,
				 long minConsumptionPoint, long maxConsumptionPoint, String minProduct, 
				 String maxProduct, String minSize, String maxSize, String minFinishingMethod, 
				 String maxFinishingMethod, int showLevels, boolean selections, boolean preview,
				 boolean newPagePerCustomer)throws RemoteException {			
			setDaemon(true);
			this.DeliveryDate = DeliveryDate;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.minDepartment = minDepartment;
			this.maxDepartment = maxDepartment;
			this.minConsumptionPoint = minConsumptionPoint;
			this.maxConsumptionPoint = maxConsumptionPoint;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.minSize = minSize;
			this.maxSize = maxSize;
			this.minFinishingMethod = minFinishingMethod;
			this.maxFinishingMethod = maxFinishingMethod; 
			this.showLevels = showLevels;
			this.selections = selections;
			this.preview = preview;
			this.newPagePerCustomer = newPagePerCustomer;
		}
		
		/**
		 * Sets each report parameter as a string: numbers through String.valueOf, the
		 * java.sql.Date in its yyyy-mm-dd form and booleans as "true" or "false". It then adds the
		 * current language code and business unit ID from ABSSettings. Errors from building or
		 * printing go to ExceptionHandler, since no caller waits on this thread.
		 */
		public void run(){
	
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);
							
				ren.setParameter("{?PARAM_DELIVERYDATE}", 
						String.valueOf(DeliveryDate));
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", 
						String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", 
						String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}", 
						String.valueOf(minDepartment));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}", 
						String.valueOf(maxDepartment));
				ren.setParameter("{?PARAM_MIN_CONSPOINT}", 
						String.valueOf(minConsumptionPoint));
				ren.setParameter("{?PARAM_MAX_CONSPOINT}", 
						String.valueOf(maxConsumptionPoint));
				ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
				ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
				ren.setParameter("{?PARAM_MIN_SIZE}", minSize);
				ren.setParameter("{?PARAM_MAX_SIZE}", maxSize);
				ren.setParameter("{?PARAM_MIN_FINISHINGMETHOD}", minFinishingMethod);
				ren.setParameter("{?PARAM_MAX_FINISHINGMETHOD}", maxFinishingMethod);
				// showLevels is 0 or 1, the two values defined in SelectLevelRBBtnGroup.
				ren.setParameter("{?PARAM_LAYOUT}", String.valueOf(showLevels));
				ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
				ren.setParameter("{?PARAM_PAGE_PER_CUSTOMER}", String.valueOf(newPagePerCustomer));
				
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(ABSSettings.getCurrentLanguage().getCode()));
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
				
				// The preview flag from cbPreview decides whether the report goes straight to the
				// printer or opens in a preview.
				if (!preview)
					PrintingEngineManager.getInstance().print(ren);
				else {
					PrintingEngineManager.getInstance().printPreview(ren);
				}
	        }
			catch (Exception e)  {
				ExceptionHandler.handle(e);
			}
		}
	}
}
