/*
 * Collects the filters for the stock utilization report and starts it in the background. The
 * filters are a date range, five code or number ranges each with an "All" box, and a few display
 * flags. initializeMainPanel builds and lays out the controls, wires the "All" boxes and
 * product-group combos to the enable/disable helpers, and ends with fillDefaults, which ticks
 * every "All" box and loads the boundary customers. actionOk checks the ranges in a fixed order
 * and swaps in wide bounds where "All" is ticked. It then hands the plain values to a daemon
 * thread, which fills the report parameters and prints or previews. The product range can only be
 * opened when the product-group range names a single group.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportStockUtilizationForm extends ABSReportFormSelectionDialog {

	/**
	 * Resource bundle for every label, title and error message; it is assigned only in
	 * initializeMainPanel, so nothing may read it before that method has run.
	 */
	ABSResourceBundle res;

    /**
     * Heading labels for the selection groups laid out in the grid.
     */
    JABSFaddingLabel lblMainSelection;
    JABSFaddingLabel lblProductSelection;
    JABSFaddingLabel lblMiscellaneousSelection;

    private JLabel lblFromDate;
    private JLabel lblToDate;
    private JABSDateField dfFromDate;
    private JABSDateField dfToDate;
    private JABSRedisplayDate rdFromDate;
    private JABSRedisplayDate rdToDate;

    private JLabel lblFromStockroom;
	private JLabel lblToStockroom;
	private StockRoomComboBox cmbFromStockroom;
    private StockRoomComboBox cmbToStockroom;
    private JABSCheckBox cbAllStockrooms;

    private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;

    private JLabel lblFromReasonCode;
	private JLabel lblToReasonCode;
	private ReasonCodeComboBox cmbFromReasonCode;
    private ReasonCodeComboBox cmbToReasonCode;
    private JABSCheckBox cbAllReasonCodes;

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

	private JLabel lblShowLevels;
	private JABSCheckBox cbShowStockroomLevel;
    private JABSCheckBox cbShowReasonLevel;
    private JABSCheckBox cbShowProductLevel;
    private JABSCheckBox cbSelections;
    
    private JABSCheckBox cbPreview;

    /**
     * Lowest and highest customer of the current business unit, loaded in fillDefaults and put
     * back into the customer fields each time "All customers" is unticked; either stays null if
     * its load fails.
     */
    Customer minCustomer;
    Customer maxCustomer;
    /**
     * One report file name used in two places: the print-configuration lookup in fillDefaults and
     * the report engine created by the worker thread.
     */
    private static final String reportName = "StockUtilization.rpt";

    public ReportStockUtilizationForm(Frame f) throws Exception {
		super(f);
		// The title lookup uses res, so it depends on initializeMainPanel having assigned the
		// bundle before this line runs.
		setTitle(res.getString("titleStockUtilizationReport"));
	}

    /**
     * Puts every selection back into its widest state: all five "All" boxes ticked with their
     * range fields cleared and disabled, all level flags off, the selections flag on, and preview
     * taken from any stored print setting.
     */
    private void fillDefaults() {
		try {
			// Both boundary customers are fetched for the current business unit; a failure is
			// handed to the exception handler and the defaults below are still applied.
			minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
			maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		cmbFromStockroom.refreshCurrentBU();
		cmbToStockroom.refreshCurrentBU();
        // Each "All" box is ticked and then the matching helper is called explicitly, so the range
        // fields agree with the box from the start.
        cbAllStockrooms.setSelected(true);
		setStockroomSelectionEnabled(false);
        cbAllCustomers.setSelected(true);
		setCustomerSelectionEnabled(false);
        cbAllProductGroups.setSelected(true);
		setProductGroupSelectionEnabled(false);
        // "All products" is ticked and also disabled here because "All product groups" is ticked;
        // it only becomes editable once both group combos hold the same group.
        cbAllProducts.setSelected(true);
        cbAllProducts.setEnabled(false);
		setProductSelectionEnabled(false);
        cbAllReasonCodes.setSelected(true);
		setReasonCodeSelectionEnabled(false);
		cbShowStockroomLevel.setSelected(false);
		cbShowReasonLevel.setSelected(false);
		cbShowProductLevel.setSelected(false);
		cbSelections.setSelected(true);
        // A stored print configuration for this report and workstation decides the preview
        // default; with no configuration, preview starts ticked.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportStockUtilization", reportName, ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc !=null ? fpc.isPreview() : true);
	}

	/**
	 * Disabling clears both stockroom combos before they are greyed out. Enabling preselects the
	 * first and last entries so the range starts out covering the whole list. For example, with
	 * five stockrooms the from combo gets index 0 and the to combo index 4.
	 */
	private void setStockroomSelectionEnabled(boolean enabled) {
		if (!enabled) {
            cmbFromStockroom.clearField();
            cmbToStockroom.clearField();
		}
        cmbFromStockroom.setEnabled(enabled);
        cmbToStockroom.setEnabled(enabled);
		if (enabled) {
            cmbFromStockroom.setSelectedIndex(0);
            cmbToStockroom.setSelectedIndex(cmbToStockroom.getModel().getSize() - 1);
		}
	}

	/**
	 * Same pattern as the stockroom helper: clear on disable; on enable, select the first reason
	 * code as the lower bound and the last as the upper bound.
	 */
	private void setReasonCodeSelectionEnabled(boolean enabled) {
		if (!enabled) {
            cmbFromReasonCode.clearField();
            cmbToReasonCode.clearField();
		}
        cmbFromReasonCode.setEnabled(enabled);
        cmbToReasonCode.setEnabled(enabled);
		if (enabled) {
            cmbFromReasonCode.setSelectedIndex(0);
            cmbToReasonCode.setSelectedIndex(cmbToReasonCode.getModel().getSize() - 1);
		}
	}

	/**
	 * On enable, the customer fields are filled from minCustomer and maxCustomer rather than from
	 * a list, so the range starts at the boundaries loaded in fillDefaults.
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
     * Runs whenever either product-group combo fires an action. Both branches reset the product
     * range to "All products" with the product fields disabled. They differ only in whether that
     * box may be unticked: it may only when from and to name the same group. If either combo has
     * no selection, nothing changes.
     */
    public void checkProductGroupSelection() {
        if(cmbFromProductGroup.getSelectedItem() != null && cmbToProductGroup.getSelectedItem() != null){
            if(cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem())){
                cbAllProducts.setSelected(true);
                cbAllProducts.setEnabled(true);
                setProductSelectionEnabled(false);
            }
            else{
                cbAllProducts.setSelected(true);
                cbAllProducts.setEnabled(false);
                setProductSelectionEnabled(false);
            }
        }
    }

    /**
     * Any change to the product-group state first resets the products to "All". This keeps a
     * product range from outliving the group range it was picked under.
     */
    private void setProductGroupSelectionEnabled(boolean enabled) {
        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);
		if (!enabled) {
            cmbFromProductGroup.clearField();
            cmbToProductGroup.clearField();
            // With all groups selected, the products box stays locked on "All".
            cbAllProducts.setEnabled(false);
		}
        cmbFromProductGroup.setEnabled(enabled);
        cmbToProductGroup.setEnabled(enabled);
		if (enabled) {
            cmbFromProductGroup.setSelectedIndex(0);
            cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
            // If either combo is still empty after indexing, the "All products" box keeps its
            // earlier enabled state.
            if(cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null)
                return;
            // The box is unlockable only when the preselected first and last groups are equal. For
            // example, a list holding one group gives index 0 for both combos, so the box becomes
            // editable.
            cbAllProducts.setEnabled(cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem()));
		}
	}

	/**
	 * Disabling empties both product search fields by setting no object. Enabling leaves them
	 * empty, so the user must pick both ends; actionOk rejects a missing end.
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		if (!enabled) {
            srfFromProduct.setPersistentObject(null);
            srfToProduct.setPersistentObject(null);
		}
        srfFromProduct.setEnabled(enabled);
        srfToProduct.setEnabled(enabled);
	}

    /**
     * Creates every control, wires listeners, lays them out and finally applies defaults. The
     * other methods use these fields, so this must run before any of them.
     */
    public void initializeMainPanel() throws Exception {

    	res = ABSResourceBundle.getBundle("ReportStockUtilizationForm_Res");

        lblMainSelection = new JABSFaddingLabel();
        lblMainSelection.setText(res.getString("lblMainSelection_Text"));

        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));
        
        // Each date field has a companion redisplay component, bound to it through setRedisplayFor
        // and placed beside it in the grid; both date ends are marked not-null.
        dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);
        rdFromDate = new JABSRedisplayDate();
        rdFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        rdFromDate.setRedisplayFor(dfFromDate);

        lblToDate = new JLabel();
        lblToDate.setText(res.getString("lblTo"));
        
        dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);
        rdToDate = new JABSRedisplayDate();
        rdToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        rdToDate.setRedisplayFor(dfToDate);

        lblFromStockroom = new JLabel();
        lblFromStockroom.setText(res.getString("lblFromStockroom_Text"));
        
        cmbFromStockroom = StockRoomComboBox.createComboBox();
        cmbFromStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToStockroom = new JLabel();
        lblToStockroom.setText(res.getString("lblTo"));

        cmbToStockroom = StockRoomComboBox.createComboBox();
        cmbToStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(cmbFromStockroom, cmbToStockroom);

        cbAllStockrooms = new JABSCheckBox();
        cbAllStockrooms.setText(res.getString("cbAll_Text"));
        // Unticking "All stockrooms" opens the range preset to the first and last entries; ticking
        // it again clears and locks the combos.
        cbAllStockrooms.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setStockroomSelectionEnabled(!cbAllStockrooms.isSelected());
			}
        });

        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));

        // Both customer search fields are marked not-null and given the same business-unit filter
        // setting. fillDefaults also loads its boundary customers for the current business unit.
        srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setFilterForBusinessUnit(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblTo"));

        srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
		srfToCustomer.setFilterForBusinessUnit(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(srfFromCustomer, srfToCustomer);

		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("cbAll_Text"));
        // Toggling "All customers" either restores the loaded boundary customers into the fields
        // or clears them.
        cbAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
        });

        lblFromReasonCode = new JLabel();
        lblFromReasonCode.setText(res.getString("lblFromReasonCode_Text"));

        cmbFromReasonCode = ReasonCodeComboBox.createComboBox();
		cmbFromReasonCode.setNotNull(true);
        cmbFromReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToReasonCode = new JLabel();
        lblToReasonCode.setText(res.getString("lblTo"));

        cmbToReasonCode = ReasonCodeComboBox.createComboBox();
		cmbToReasonCode.setNotNull(true);
        cmbToReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(cmbFromReasonCode, cmbToReasonCode);

        cbAllReasonCodes = new JABSCheckBox();
        cbAllReasonCodes.setText(res.getString("cbAll_Text"));
        // Reason-code "All" box follows the same clear-or-preset rule as stockrooms.
        cbAllReasonCodes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setReasonCodeSelectionEnabled(!cbAllReasonCodes.isSelected());
			}
        });

        lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));

        cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromProductGroup.setNotNull(true);
        // Both group combos call the same check, so changing either end re-evaluates whether a
        // single group is selected.
        cmbFromProductGroup.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                checkProductGroupSelection();
            }            
        });

        lblToProductGroup = new JLabel();
        lblToProductGroup.setText(res.getString("lblTo"));

        cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToProductGroup.setNotNull(true);
        cmbToProductGroup.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                checkProductGroupSelection();
            }            
        });
        linkFromToField(cmbFromProductGroup, cmbToProductGroup);

        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText(res.getString("cbAll_Text"));
        // Toggling "All product groups" always resets the product range as well; see
        // setProductGroupSelectionEnabled.
        cbAllProductGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
			}
        });

        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));

        srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
        // Both product fields get identical type and merchandise settings, so the from and to
        // searches work over the same set.
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblTo"));

        srfToProduct = new JABSProductSearchField();
		srfToProduct.setNotNull(true);
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(srfFromProduct, srfToProduct);

        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("cbAll_Text"));
        // Only reachable when the box is enabled, which happens only for a single selected product
        // group.
        cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
        });

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

        cbShowStockroomLevel = new JABSCheckBox();
        cbShowStockroomLevel.setText(res.getString("cbShowStockroomLevel_Text"));

        cbShowReasonLevel = new JABSCheckBox();
        cbShowReasonLevel.setText(res.getString("cbShowReasonLevel_Text"));

        cbShowProductLevel = new JABSCheckBox();
        cbShowProductLevel.setText(res.getString("cbShowProductLevel_Text"));

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));

		cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
        
        // Each selection sits on its own grid line: label, from field spanning three cells, "to"
        // label, to field spanning three cells, and the "All" box in the ninth cell. The two
        // headings span all nine cells.
        mainPanel = new ABSGridBagPanel();

        mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblFromDate, 2, 1);
        mainPanel.addComponent(dfFromDate, 2, 2, 1, 1);
        mainPanel.addComponent(rdFromDate, 2, 3, 2, 1);
        mainPanel.addComponent(lblToDate, 2, 5);
        mainPanel.addComponent(dfToDate, 2, 6, 1, 1);
        mainPanel.addComponent(rdToDate, 2, 7, 2, 1);
        mainPanel.addComponent(lblFromStockroom, 3, 1);
        mainPanel.addComponent(cmbFromStockroom, 3, 2, 3, 1);
        mainPanel.addComponent(lblToStockroom, 3, 5);
        mainPanel.addComponent(cmbToStockroom, 3, 6, 3, 1);
        mainPanel.addComponent(cbAllStockrooms, 3, 9, 1, 1);
        mainPanel.addComponent(lblFromCustomer, 4, 1);
        mainPanel.addComponent(srfFromCustomer, 4, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, 4, 5);
        mainPanel.addComponent(srfToCustomer, 4, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, 4, 9, 1, 1);
        mainPanel.addComponent(lblFromReasonCode, 5, 1);
        mainPanel.addComponent(cmbFromReasonCode, 5, 2, 3, 1);
        mainPanel.addComponent(lblToReasonCode, 5, 5);
        mainPanel.addComponent(cmbToReasonCode, 5, 6, 3, 1);
        mainPanel.addComponent(cbAllReasonCodes, 5, 9, 1, 1);
        mainPanel.addComponent(lblFromProductGroup, 6, 1);
        mainPanel.addComponent(cmbFromProductGroup, 6, 2, 3, 1);
        mainPanel.addComponent(lblToProductGroup, 6, 5);
        mainPanel.addComponent(cmbToProductGroup, 6, 6, 3, 1);
        mainPanel.addComponent(cbAllProductGroups, 6, 9);
        mainPanel.addComponent(lblFromProduct, 7, 1);
        mainPanel.addComponent(srfFromProduct, 7, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, 7, 5);        
        mainPanel.addComponent(srfToProduct, 7, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, 7, 9, 1, 1);
        mainPanel.addFilledComponent(lblMiscellaneousSelection, 8, 1, 9, 1, GridBagConstraints.HORIZONTAL);
        // The level flags stack in the left block and the selections and preview flags sit in the
        // right block below the second heading.
        mainPanel.addComponent(cbShowStockroomLevel, 9, 2, 3, 1);
        mainPanel.addComponent(cbSelections, 9, 6, 3, 1);
        mainPanel.addComponent(cbShowReasonLevel, 10, 2, 3, 1);
        mainPanel.addComponent(cbPreview, 10, 6, 3, 1);
        mainPanel.addComponent(cbShowProductLevel, 11, 2, 3, 1);

        // Defaults are applied last, after every control exists and its listeners are attached.
        fillDefaults();

    }

    /**
     * Validates the ranges in a fixed order: dates, stockrooms, customers, reason codes, product
     * groups, products. The first failure shows its error message and returns false. On success it
     * collects the values and starts the report thread, returning true once the thread is started,
     * before the report itself finishes.
     */
    public boolean actionOk() {
 		if (dfFromDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Date minDate = dfFromDate.getSQLDate();
		if (dfToDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Date maxDate = dfToDate.getSQLDate();
		// Equal dates pass; only a start date after the end date is rejected.
		if (minDate.compareTo(maxDate) > 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		String minStockroom, maxStockroom;
		if (!cbAllStockrooms.isSelected()) {
            if (cmbFromStockroom.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Stockroom"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
            // The selected item is cast to StockRoom and only its code travels on to the report.
            minStockroom = ((StockRoom)cmbFromStockroom.getSelectedItem()).getCode();
            if (cmbToStockroom.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Stockroom"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
            maxStockroom = ((StockRoom)cmbToStockroom.getSelectedItem()).getCode();
			// Codes are compared as Java strings, character by character, not as numbers. For
			// example, "10" sorts before "9", so from "10" to "9" is accepted.
			if (minStockroom.compareTo(maxStockroom) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Stockroom1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// With "All stockrooms" ticked, these fixed strings are sent as the lower and upper
			// bounds in place of selected codes.
			minStockroom = " ";
			maxStockroom = "ZZZZZZZZZZZZ";
		}
		
		long minCustomerNo, maxCustomerNo;
		if (!cbAllCustomers.isSelected()) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			// Customer numbers are compared numerically; from and to may be the same customer.
			if (maxCustomerNo < minCustomerNo) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minCustomerNo = 0;
			// With "All customers" ticked, the range is 0 up to twelve nines.
			maxCustomerNo = 999999999999L;
		}

		String minReasonCode, maxReasonCode;
		if (!cbAllReasonCodes.isSelected()) {
			if (cmbFromReasonCode.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_reason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minReasonCode = ((ReasonCode)cmbFromReasonCode.getSelectedItem()).getCode();
			if (cmbToReasonCode.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_reason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxReasonCode = ((ReasonCode)cmbToReasonCode.getSelectedItem()).getCode();
			// Same string ordering rule as for stockrooms, applied to reason codes.
			if (minReasonCode.compareTo(maxReasonCode) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_reason1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minReasonCode = " ";
			// Reason-code and product-group bounds for "All" use six Z characters, stockroom and
			// product bounds use twelve.
			maxReasonCode = "ZZZZZZ";
		}

        String minProductGroup, maxProductGroup;
		if (!cbAllProductGroups.isSelected()) {
			if (cmbFromProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_ProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
			if (cmbToProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_ProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
			// Group codes are ordered as strings; a reversed range is rejected with its own
			// message.
			if (minProductGroup.compareTo(maxProductGroup) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_ProductGroup1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ";
		}

        String minProduct, maxProduct;
		if (!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
			if (srfToProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();
			// Product codes use the same string comparison; a single product (from equal to to) is
			// allowed.
			if (minProduct.compareTo(maxProduct) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}

        // The flags are read here on the calling thread so the worker never touches the Swing
        // controls.
        boolean showStockroomLevel = cbShowStockroomLevel.isSelected();
        boolean showReasonLevel = cbShowReasonLevel.isSelected();
        boolean showProductLevel = cbShowProductLevel.isSelected();

        boolean selections = cbSelections.isSelected();

		boolean preview = cbPreview.isSelected();

		// The report language is the current language if it translates descriptions, otherwise the
		// plant language of the current business unit.
		Language language = null;
		if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
			language = ABSSettings.getCurrentLanguage();
		} else {
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}
		try {
			// The language is reloaded from the server by its ID; if that fails, the error is
			// handled and the code of the already held object is used.
			language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		String languageCode = language.getCode();
		
		try {
			// The report runs on a separate thread so printing or preview does not hold up the
			// dialog. Only failures while creating or starting the thread reach this catch, which
			// makes actionOk return false.
			new MyThread(minDate, maxDate, minStockroom, maxStockroom,
                         minCustomerNo, maxCustomerNo,
                         minReasonCode, maxReasonCode,
                         minProductGroup, maxProductGroup,
                         minProduct, maxProduct,
                         showStockroomLevel, showReasonLevel,
                         showProductLevel, selections, preview, languageCode).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		return true;
	}

    /**
     * Worker holding a snapshot of the validated filter values, taken when actionOk ran; later
     * edits in the dialog do not affect a running report.
     */
    private class MyThread extends Thread {
    	Date minDate;
		Date maxDate;
		String minStockroom, maxStockroom;
		long minCustomerNo, maxCustomerNo;
		String minReasonCode, maxReasonCode;
		String minProductGroup, maxProductGroup;
		String minProduct, maxProduct;
        boolean showStockroomLevel;
        boolean showReasonLevel;
        boolean showProductLevel;
        boolean selections;
		boolean preview;
		String languageCode;

		MyThread(Date minDate, Date maxDate, String minStockroom, String maxStockroom,
                 long minCustomerNo, long maxCustomerNo,
                 String minReasonCode, String maxReasonCode,
                 String minProductGroup, String maxProductGroup,
                 String minProduct, String maxProduct,
                 boolean showStockroomLevel, boolean showReasonLevel,
                 boolean showProductLevel, boolean selections,
                 boolean preview, String languageCode) throws RemoteException {
			// Marked daemon, so a report still running does not by itself keep the JVM alive.
			this.setDaemon(true);
    		this.minDate = minDate;
			this.maxDate = maxDate;
			this.minStockroom = minStockroom;
			this.maxStockroom = maxStockroom;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.minReasonCode = minReasonCode;
			this.maxReasonCode = maxReasonCode;
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
            this.showStockroomLevel = showStockroomLevel;
            this.showReasonLevel = showReasonLevel;
            this.showProductLevel = showProductLevel;
            this.selections = selections;
			this.preview = preview;
			this.languageCode = languageCode;
		}
		/**
		 * Every parameter is passed as text through String.valueOf. Dates become java.sql.Date
		 * strings of the form year-month-day, and booleans become "true" or "false". Failures are
		 * handled inside the thread; by then actionOk has already returned true.
		 */
		public void run(){
			try{
				ReportEngineNew ren = new ReportEngineNew(reportName);
                ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
                ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
                ren.setParameter("{?PARAM_MIN_STOCKROOM}", String.valueOf(minStockroom));
                ren.setParameter("{?PARAM_MAX_STOCKROOM}", String.valueOf(maxStockroom));
                ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
                ren.setParameter("{?PARAM_MIN_REASONCODE}", String.valueOf(minReasonCode));
                ren.setParameter("{?PARAM_MAX_REASONCODE}", String.valueOf(maxReasonCode));
                ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", String.valueOf(minProductGroup));
                ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", String.valueOf(maxProductGroup));
                ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
				ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
                ren.setParameter("{?PARAM_SHOW_STOCKROOMCODE}", String.valueOf(showStockroomLevel));
                ren.setParameter("{?PARAM_SHOW_REASONCODE}", String.valueOf(showReasonLevel));
                ren.setParameter("{?PARAM_SHOW_PRODUCTCODE}", String.valueOf(showProductLevel));
                ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				// The plant name is read from the settings when the thread runs, not captured in
				// actionOk like the other values.
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				// The preview flag picks between sending the report straight to print and opening
				// a preview.
				if (!preview) {
					PrintingEngineManager.getInstance().print(ren);
				} else {
					PrintingEngineManager.getInstance().printPreview(ren);
				}
			}catch(Exception e){
				ExceptionHandler.handle(e);
			}
		}
	}
}
