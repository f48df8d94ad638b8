/*
 * Builds a report dialog that collects ranges for date, business unit, chain, customer,
 * department, wearer, product and reason code, plus layout, sort order and print options, and then
 * prints or previews the IssuedBarCodes.rpt report. initializeMainPanel creates and places every
 * control, wires each "all" checkbox to the matching set...SelectionEnabled helper, and finishes
 * with fillDefaults. The customer range controls the department and wearer ranges:
 * checkCustomerSelection resets those two ranges after any customer change and lets the user
 * narrow them only when both customer ends are the same customer. actionOk checks every range in a
 * fixed order, uses wide bounds for each range whose "all" box is ticked, and hands the results to
 * MyThread. MyThread turns them into report parameters off the calling thread.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.ChainComboBox;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.JABSProductSearchField;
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
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog for the issued-barcodes report; the selection state lives entirely in the Swing controls
 * below until actionOk copies it into a MyThread.
 */
public class ReportIssuedBarcodesForm extends ABSReportFormSelectionDialog {

    /**
     * Bundle for every label, title and error message; assigned at the start of
     * initializeMainPanel and read again by the constructor and actionOk.
     */
    ABSResourceBundle   res;
    
	//	panel labels
    JABSFaddingLabel lblMainSelection;
    JABSFaddingLabel lblProductSelection;
    JABSFaddingLabel lblMiscellaneousSelection;

	//	main selection
    private JLabel lblFromDate;
    private JLabel lblToDate;
    private JABSDateField dfFromDate;
    private JABSDateField dfToDate;
    private JABSRedisplayDate rdFromDate;
    private JABSRedisplayDate rdToDate;
    
	private JLabel lblFromBusinessUnit;
	private JLabel lblToBusinessUnit;
	private BusinessUnitComboBox cmbFromBusinessUnit;
	private BusinessUnitComboBox cmbToBusinessUnit;
	private JABSCheckBox cbAllBusinessUnits;
	private JLabel lblFromChain;
	private JLabel lblToChain;
	private ChainComboBox cmbFromChain;
	private ChainComboBox cmbToChain;
	private JABSCheckBox cbAllChains;	
    private JLabel lblFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    private JLabel lblFromDepartment;
    private JLabel lblToDepartment;
    private DepartmentComboBox cmbFromDepartment;
    private DepartmentComboBox cmbToDepartment;
    private JABSCheckBox cbAllDepartments;    
    private JLabel lblFromWearer;
    private JLabel lblToWearer;
    private JABSWearerEmploymentSearchField srfFromWearer;
    private JABSWearerEmploymentSearchField srfToWearer;
    private JABSCheckBox cbAllWearers;
     
    //  product selection
    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;
    private JLabel lblFromReason;
    private JLabel lblToReason;
    private ReasonCodeComboBox cmbFromReason;
    private ReasonCodeComboBox cmbToReason;
    private JABSCheckBox cbAllReasons;
    
	//	miscellaneous selection
    private JLabel lblLayout;
    private ABSRBBtnGroup btnGroupLayout;
    private JLabel lblSortOrder;
    private ABSRBBtnGroup btnGroupSortOrder;  
    private JABSCheckBox cbPageBreakPerCustomer;
    private JABSCheckBox cbSelections;     
    private JABSCheckBox cbPreview;
    
    //  aux
    private Customer minCustomer;
    private Customer maxCustomer;
    
    /**
     * setTitle reads res, which is assigned only in initializeMainPanel, so that method must
     * already have run by the time this line executes.
     */
    public ReportIssuedBarcodesForm(Frame f) throws Exception {
        super(f);
        setTitle(res.getString("titleReport"));
    }

    /**
     * Puts every control into its starting state; called as the last step of initializeMainPanel,
     * because it touches every field created there. Business unit starts as an explicit range on
     * the current unit, customer starts as the full min-to-max range, and chain, department,
     * wearer, product and reason start as "all".
     */
    private void fillDefaults() {
        
        // Enabling the range preselects the current business unit at both ends, so the box is left
        // unticked to match the enabled fields.
        setBusinessUnitSelectionEnabled(true);
        cbAllBusinessUnits.setSelected(false);
        cbAllBusinessUnits.setEnabled(true);        
        
        // Disabling clears both chain combos, and the box is ticked so the checkbox and the fields
        // agree.
        setChainSelectionEnabled(false);
        cbAllChains.setSelected(true);
        cbAllChains.setEnabled(true);
        
        // The customer range starts explicit rather than "all". The server lookups and the
        // department and wearer setup share one try block, so a failed lookup skips that setup but
        // still runs the date, product and reason defaults below.
        cbAllCustomers.setSelected(false);
        try {
            minCustomer = (Customer)ProxyAppServer.getInstance().
            				getCustomerMgr().getMinCustomer(false, false, 0L, false, null);
            maxCustomer = (Customer)ProxyAppServer.getInstance().
            				getCustomerMgr().getMaxCustomer(false, false, 0L, false, null);
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
            cbAllDepartments.setSelected(true);
            cbAllWearers.setSelected(true);
            // The department and wearer boxes can only be unticked when the range covers a single
            // customer. For example, if the min and max lookups return equal customers, both boxes
            // are enabled; if they differ, or if either is null, both stay ticked and locked.
            cbAllDepartments.setEnabled((minCustomer != null) && (maxCustomer != null) && minCustomer.equals(maxCustomer));
            cbAllWearers.setEnabled((minCustomer != null) && (maxCustomer != null) && minCustomer.equals(maxCustomer));
            setDepartmentSelectionEnabled(false);
            setWearerSelectionEnabled(false);
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        // The from date defaults to exactly one week before today, computed by shifting the
        // current date by -1 weeks.
        Calendar cal = Calendar.getInstance();
        dfFromDate.setDate(ABSUtil.getDatePlusWeeks(new Date(cal.getTime().getTime()), -1));
        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);
        cbAllReasons.setSelected(true);
        setReasonSelectionEnabled(false);
        
		//	miscellaneous selection
        btnGroupLayout.setSelectedValue(0);
        btnGroupSortOrder.setSelectedValue(0);
        cbSelections.setSelected(true);        
        cbPreview.setSelected(true);
        
    }
    
   	/**
   	 * Disabling clears both reason combos. Enabling selects the first and the last entry so the
   	 * range spans the whole list; with five reason codes, for example, the ends become index 0 and
   	 * index 4.
   	 */
   	private void setReasonSelectionEnabled(boolean enabled) {
	    cmbFromReason.setEnabled(enabled);
	    cmbToReason.setEnabled(enabled);
		if(!enabled) {
			cmbFromReason.clearField();
			cmbToReason.clearField();
		}
	    
		if(enabled) {
			cmbFromReason.setSelectedIndex(0);
			cmbToReason.setSelectedIndex(cmbToReason.getModel().getSize() - 1);
		}
    }
    
    /**
     * Ticking "all customers" clears both customer fields and forces department and wearer back to
     * "all" with their boxes locked, because those narrower ranges depend on one selected
     * customer. Unticking restores the min and max customers loaded in fillDefaults.
     */
    private void setCustomerSelectionEnabled(boolean enabled) {
        if (!enabled) {
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
        	cbAllDepartments.setSelected(true);
        	cbAllWearers.setSelected(true);
			cbAllDepartments.setEnabled(false);
			cbAllWearers.setEnabled(false);
            setDepartmentSelectionEnabled(false);
            setWearerSelectionEnabled(false);
        }
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);

        // These are the values fetched in fillDefaults; they remain null if that lookup threw.
        if (enabled) {
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
        }

    }

    /**
     * Disabling clears both wearer fields. Enabling narrows both wearer searches to the selected
     * customer. If either customer end is empty, the method returns early, leaving the fields
     * enabled but without a customer filter.
     */
    private void setWearerSelectionEnabled(boolean enabled) {
        if (!enabled) {
            srfFromWearer.clearField();
            srfToWearer.clearField();
        }
        srfFromWearer.setEnabled(enabled);
        srfToWearer.setEnabled(enabled);
        if (enabled) {
           	if(srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)
           		return;
           	// Both wearer fields filter on the from customer. This class enables the wearer box
           	// only when the two customer ends are equal, so one customer serves for both ends.
           	srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
           	srfToWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
        }
    }    
    
    /**
     * Disabling clears both department combos. Enabling reloads both combos with the departments
     * of the from customer and spans the range from the first entry to the last. If either
     * customer end is empty, the method returns early, just as the wearer helper does.
     */
    private void setDepartmentSelectionEnabled(boolean enabled) {
		 if(!enabled) {
        	cmbFromDepartment.clearField();
        	cmbToDepartment.clearField();
		 }
		 cmbFromDepartment.setEnabled(enabled);
		 cmbToDepartment.setEnabled(enabled);

        if (enabled) {
           	if(srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)
           		return;
        	cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
        	cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
            cmbFromDepartment.setSelectedIndex(0);
            // Both lists were refreshed from the same customer ID just above, so the size of the
            // from combo gives the last index used for the to combo.
            cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
        }
    }
    
	/**
	 * Enabling puts the current business unit at both ends, so the range covers that one unit
	 * until the user widens it.
	 */
	private void setBusinessUnitSelectionEnabled(boolean enabled) {
		if(!enabled) {
			cmbFromBusinessUnit.clearField();
			cmbToBusinessUnit.clearField();
		}
		cmbFromBusinessUnit.setEnabled(enabled);
		cmbToBusinessUnit.setEnabled(enabled);

		if(enabled) {
			cmbFromBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
			cmbToBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
		}		
	}    

    /**
     * Works like the reason helper: disabling clears both combos, and enabling spans the range
     * from index 0 to the last entry.
     */
    private void setChainSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromChain.clearField();
            cmbToChain.clearField();
        }
	    cmbFromChain.setEnabled(enabled);
	    cmbToChain.setEnabled(enabled);
	    
		if(enabled) {		
			cmbFromChain.setSelectedIndex(0);
			cmbToChain.setSelectedIndex(cmbToChain.getModel().getSize() - 1);
		}		
    }
	
    /**
     * Unlike the other helpers, this empties both product fields in both directions. After the
     * user unticks "all", the range therefore starts blank, and actionOk rejects it until both
     * products are chosen.
     */
    private void setProductSelectionEnabled(boolean enabled) {
        srfFromProduct.setEnabled(enabled);
        srfToProduct.setEnabled(enabled);
        srfFromProduct.setPersistentObject(null);
        srfToProduct.setPersistentObject(null);        
    }

    /**
     * Runs whenever either customer field fires an action, and ignores the change while either end
     * is empty. Any complete change resets department and wearer to "all" and disables their
     * fields, since the department list and wearer filter belonged to the previous customer. The
     * two boxes are then unlocked only if both ends are the same customer.
     */
    public void checkCustomerSelection() {
        if ((srfFromCustomer.getSelectedCustomer() == null) || (srfToCustomer.getSelectedCustomer() == null)) {
            return;
        }
        cbAllDepartments.setSelected(true);
        cbAllWearers.setSelected(true);
        if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
            cbAllDepartments.setEnabled(true);
            cbAllWearers.setEnabled(true);
        }
        else {
            cbAllDepartments.setEnabled(false);
            cbAllWearers.setEnabled(false);
        }
        setDepartmentSelectionEnabled(false);
        setWearerSelectionEnabled(false);
    }
  
    /**
     * Creates every control, then lays them out on one grid panel. res must be loaded first
     * because every label text comes from it. fillDefaults runs last because it touches every
     * field created here.
     */
    public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.getBundle("ReportIssuedBarcodesForm_Res");

		//	main selection criteria
		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMainSelection_Text"));

        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));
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

		lblFromBusinessUnit = new JLabel();
		lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
		cmbFromBusinessUnit = new BusinessUnitComboBox();
		cmbFromBusinessUnit.setNotNull(true);
		cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToBusinessUnit = new JLabel();
		lblToBusinessUnit.setText(res.getString("lblTo"));
		cmbToBusinessUnit = new BusinessUnitComboBox();
		cmbToBusinessUnit.setNotNull(true);
		cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromBusinessUnit,cmbToBusinessUnit);
		
		cbAllBusinessUnits = new JABSCheckBox();
		cbAllBusinessUnits.setText(res.getString("cbAll"));
		// Each "all" box toggles the matching range: ticking it disables and clears the fields,
		// and unticking it re-enables them with the defaults chosen in the helper.
		cbAllBusinessUnits.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
			}
		});
		
        lblFromChain = new JLabel();
        lblFromChain.setText(res.getString("lblFromChain"));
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
        cbAllChains.setText(res.getString("cbAll"));
        cbAllChains.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setChainSelectionEnabled(!cbAllChains.isSelected());
            }
        });

        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
        // Both customer fields route to checkCustomerSelection, so the department and wearer state
        // follows every change to either end of the customer range.
        srfFromCustomer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                checkCustomerSelection();
            }
        });

        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblTo"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setFilterForProcessedOrDefaultBU(true);
        srfToCustomer.setNotNull(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                checkCustomerSelection();
            }
        });

        linkFromToField(srfFromCustomer, srfToCustomer);

        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("cbAll"));
        cbAllCustomers.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });

        lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setNotNull(true);
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToDepartment = new JLabel();
        lblToDepartment.setText(res.getString("lblTo"));
        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setNotNull(true);
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromDepartment, cmbToDepartment);

        cbAllDepartments = new JABSCheckBox();
        cbAllDepartments.setText(res.getString("cbAll"));
        cbAllDepartments.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Unticking this box only takes effect if checkCustomerSelection or fillDefaults
                // has enabled it, which requires a single customer.
                setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
            }
        });

        lblFromWearer = new JLabel();
        lblFromWearer.setText(res.getString("lblFromWearer_Text"));
        srfFromWearer = new JABSWearerEmploymentSearchField();
        srfFromWearer.setNotNull(true);
        srfFromWearer.setFilterForActive(false);
        srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToWearer = new JLabel();
        lblToWearer.setText(res.getString("lblTo"));
        srfToWearer = new JABSWearerEmploymentSearchField();
        srfToWearer.setNotNull(true);
        srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToWearer.setFilterForActive(false);
        linkFromToField(srfFromWearer, srfToWearer);

        cbAllWearers = new JABSCheckBox();
        cbAllWearers.setText(res.getString("cbAll"));
        cbAllWearers.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setWearerSelectionEnabled(!cbAllWearers.isSelected());
            }
        });

		//	product selection criteria
		lblProductSelection = new JABSFaddingLabel();
		lblProductSelection.setText(res.getString("lblProductSelection_Text"));

        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setNotNull(true);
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
        cbAllProducts.setText(res.getString("cbAll"));
        cbAllProducts.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });
        
        lblFromReason = new JLabel();
        lblFromReason.setText(res.getString("lblFromReason_Text"));
        cmbFromReason = ReasonCodeComboBox.createComboBox();
        cmbFromReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromReason.setNotNull(true);

        lblToReason = new JLabel();
        lblToReason.setText(res.getString("lblTo"));
        cmbToReason = ReasonCodeComboBox.createComboBox();
        cmbToReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToReason.setNotNull(true);
        linkFromToField(cmbFromReason, cmbToReason);

        cbAllReasons = new JABSCheckBox();
        cbAllReasons.setText(res.getString("cbAll"));
        cbAllReasons.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setReasonSelectionEnabled(!cbAllReasons.isSelected());
            }
        });
        
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

		lblLayout = new JLabel();
		lblLayout.setText(res.getString("lblLayout_Text"));
		// Each radio group gets its options from the model classes at the end of the file; the
		// option values 0 and 1 are what actionOk passes on as layout and sort order.
		btnGroupLayout = new LayoutRBBtnGroup().createABSRBBtnGroup();
		
		lblSortOrder = new JLabel();
		lblSortOrder.setText(res.getString("lblSortOrder_Text"));
		btnGroupSortOrder = new SortOrderRBBtnGroup().createABSRBBtnGroup();
        
        cbPageBreakPerCustomer = new JABSCheckBox();
        cbPageBreakPerCustomer.setText(res.getString("cbPageBreakPerCustomer_Text"));
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
        
        // Each range row is laid out as a label in column 1, the from field starting at column 2,
        // the "to" label at column 5, the to field starting at column 6, and the "all" box at
        // column 9. line advances after the last component of each row.
        mainPanel = new ABSGridBagPanel();

		int line = 1;
		//	main selection
		mainPanel.addFilledComponent(lblMainSelection, line++, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromDate, line, 1);
        mainPanel.addComponent(dfFromDate, line, 2, 1, 1);
        mainPanel.addComponent(rdFromDate, line, 3, 2, 1);
        mainPanel.addComponent(lblToDate, line, 5);
        mainPanel.addComponent(dfToDate, line, 6, 1, 1);
        mainPanel.addComponent(rdToDate, line++, 7, 2, 1);
        mainPanel.addComponent(lblFromBusinessUnit,line,1);
		mainPanel.addComponent(cmbFromBusinessUnit,line,2,3,1);
		mainPanel.addComponent(lblToBusinessUnit,line,5);
		mainPanel.addComponent(cmbToBusinessUnit,line,6,3,1);
		mainPanel.addComponent(cbAllBusinessUnits,line++,9,1,1);
        mainPanel.addComponent(lblFromChain,line,1);
        mainPanel.addComponent(cmbFromChain,line,2,3,1);
        mainPanel.addComponent(lblToChain,line,5);
        mainPanel.addComponent(cmbToChain,line,6,3,1);
        mainPanel.addComponent(cbAllChains,line++,9,1,1);
        mainPanel.addComponent(lblFromCustomer, line, 1);
        mainPanel.addComponent(srfFromCustomer, line, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, line, 5);
        mainPanel.addComponent(srfToCustomer, line, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, line++, 9, 1, 1);
        mainPanel.addComponent(lblFromDepartment, line, 1);
        mainPanel.addComponent(cmbFromDepartment, line, 2, 3, 1);
        mainPanel.addComponent(lblToDepartment, line, 5);
        mainPanel.addComponent(cmbToDepartment, line, 6, 3, 1);
        mainPanel.addComponent(cbAllDepartments, line++, 9, 1, 1);
        mainPanel.addComponent(lblFromWearer, line, 1);
        mainPanel.addComponent(srfFromWearer, line, 2, 3, 1);
        mainPanel.addComponent(lblToWearer, line, 5);
        mainPanel.addComponent(srfToWearer, line, 6, 3, 1);
        mainPanel.addComponent(cbAllWearers, line++, 9, 1, 1);
        
        //	product selection
		mainPanel.addComponent(lblFromProduct,line,1);
		mainPanel.addComponent(srfFromProduct,line,2,3,1);
		mainPanel.addComponent(lblToProduct,line,5);
		mainPanel.addComponent(srfToProduct,line,6,3,1);
		mainPanel.addComponent(cbAllProducts,line++,9,1,1);
        mainPanel.addComponent(lblFromReason, line, 1);
        mainPanel.addComponent(cmbFromReason, line, 2, 3, 1);
        mainPanel.addComponent(lblToReason, line, 5);
        mainPanel.addComponent(cmbToReason, line, 6, 3, 1);
        mainPanel.addComponent(cbAllReasons, line++, 9, 1, 1);

        //	miscellaneous selection
		mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9, 1, 2);
		// The two layout options sit on consecutive rows in column 2, with the page-break and
		// selections boxes beside them in column 6. The sort-order pair does the same with the
		// preview box, and the final row needs no increment because nothing follows it.
		mainPanel.addComponent(lblLayout, line, 1);
		mainPanel.addComponent(btnGroupLayout.getRBButton(0), line, 2, 3, 1);
		mainPanel.addComponent(cbPageBreakPerCustomer, line++, 6, 3, 1);
		mainPanel.addComponent(btnGroupLayout.getRBButton(1), line, 2, 3, 1);  
		mainPanel.addComponent(cbSelections, line++, 6, 3, 1);
		mainPanel.addComponent(lblSortOrder, line, 1);
		mainPanel.addComponent(btnGroupSortOrder.getRBButton(0), line, 2, 3, 1);
		mainPanel.addComponent(cbPreview, line++, 6, 3, 1);
		mainPanel.addComponent(btnGroupSortOrder.getRBButton(1), line, 2, 3, 1);
		
		fillDefaults();		
    }  

    /**
     * Validates the ranges in order: dates, business unit, chain, customer, department, wearer,
     * product, reason. Each failure shows the first error found and returns false before anything
     * runs. On success it starts MyThread and returns true at once, without waiting for the
     * report.
     */
    public boolean actionOk() {
        //	date range
        if (dfFromDate.getDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date"), 
                    		res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        java.sql.Date minDate = dfFromDate.getSQLDate();

        if (dfToDate.getDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date"), 
                    		res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }        
        java.sql.Date maxDate = dfToDate.getSQLDate();

        // Equal dates pass, so a single-day report is allowed; only a from date after the to date
        // is rejected.
        if (minDate.compareTo(maxDate) > 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date1"), 
                    		res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        //	business unit range
        String minBusinessUnitCode = null;
        String maxBusinessUnitCode = null;
        
        if(!cbAllBusinessUnits.isSelected()) {
			if(cmbFromBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimumBusinessUnit"), 
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minBusinessUnitCode = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();
			
			if(cmbToBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumBusinessUnit"), 
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxBusinessUnitCode = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();
			
			// Business unit codes are compared as strings, character by character. A from code
			// "B2" with a to code "A9" is rejected because "B2" sorts after "A9", even though 2 is
			// less than 9.
			if(minBusinessUnitCode.compareTo(maxBusinessUnitCode) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumBusinessUnit1"), 
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;				
			}
        } else {
        	// With "all" ticked, the report receives the string bounds " " and "ZZZZZZ" instead of
        	// null, so the parameters below always have values.
        	minBusinessUnitCode = " ";
        	maxBusinessUnitCode = "ZZZZZZ";
        }
        
        //	chain range
        String minChainCode = null;
        String maxChainCode = null;
        
     	if(!cbAllChains.isSelected()) {
        	if(cmbFromChain.getSelectedItem() == null) {
        		JOptionPane.showMessageDialog(this,res.getString("msgMinimumChain"),
        				res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
        		return false;
        	}
        	minChainCode = ((Chain)cmbFromChain.getSelectedItem()).getCode();
        
        	if(cmbToChain.getSelectedItem() == null) {
        		JOptionPane.showMessageDialog(this,res.getString("msgMaximumChain"),
        				res.getString("msgError"),JOptionPane.ERROR_MESSAGE);                    		
						return false;
        	}
        	maxChainCode = ((Chain)cmbToChain.getSelectedItem()).getCode();
                    		
			if(minChainCode.compareTo(maxChainCode) > 0) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximumChain1"),
						res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}						
        } else {
        	// Same string bounds as for business units when all chains are wanted.
        	minChainCode = " ";
        	maxChainCode = "ZZZZZZ";
        }
        
        //  customer range
        long minCustomerNo = 0;
        long maxCustomerNo = 0;
        if (!cbAllCustomers.isSelected()) {
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), 
                        					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), 
                        					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            // Customer numbers are compared as longs, so numeric order applies here, unlike the
            // string codes above; equal numbers pass.
            if (maxCustomerNo < minCustomerNo) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), 
                        					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }        
        else {
            minCustomerNo = 0L;
            // With "all" ticked, the range runs from 0 to 999999999999, covering every customer
            // number up to twelve digits.
            maxCustomerNo = 999999999999L;
        }

        //  department range
        long minDepartmentCode = 0;
        long maxDepartmentCode = 0;
        if (!cbAllDepartments.isSelected()) {
            if (cmbFromDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinDepartment"), 
                        					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // The department bound uses the department's number, compared numerically; "all" uses
            // 0 to 999999.
            minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
            if (cmbToDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment"), 
                        				res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }            
            maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
            if (maxDepartmentCode < minDepartmentCode) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment1"), 
                        				res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }             
        }
        else {
            minDepartmentCode= 0L;
            maxDepartmentCode = 999999L;
        }
        
        //  wearer range
        long minWearerNo = 0;
        long maxWearerNo = 0;
        if (!cbAllWearers.isSelected()) {
            if (srfFromWearer.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinWearer"), 
                        					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // The wearer number is reached through the employment record held by the search field,
            // so the range is expressed in wearer numbers rather than employment records.
            minWearerNo = ((WearerEmployment)srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();
            if (srfToWearer.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer"), 
                        					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxWearerNo = ((WearerEmployment)srfToWearer.getPersistentObject()).getWearer().getWearerNumber();
            if (maxWearerNo < minWearerNo) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer1"), 
                        					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }        
        else {
            minWearerNo = 0L;
            maxWearerNo = 999999999999L;  	
        }
        
        //	product range
        String minProduct = null;
        String maxProduct = null;
        
        if(!cbAllProducts.isSelected()) {
        	if(srfFromProduct.getSelectedProduct() == null) {
        		JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Product"),
        				res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        		return false;
        	}
         	minProduct = srfFromProduct.getSelectedProduct().getCode();
         	
         	if(srfToProduct.getSelectedProduct() == null) {
         		JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product"), 
         				res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         		return false;
         	}
         	maxProduct = srfToProduct.getSelectedProduct().getCode();
         	
         	// Product codes are compared as strings; when "all" is ticked, the bounds become " "
         	// and a twelve-character run of Z.
         	if(minProduct.compareTo(maxProduct) > 0) {
         		JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product1"),
         				res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
         		return false;
         	}
        } else {
        	minProduct = " ";
        	maxProduct = "ZZZZZZZZZZZZ";
        }
    

        String minReason = null;
        String maxReason = null;
        
		// Rejects a missing or reversed reason range before anything is sent to the report.
		if(!cbAllReasons.isSelected()) {
			if(cmbFromReason.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMinimumReason"),
						res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			String minReason1 = ((ReasonCode)cmbFromReason.getSelectedItem()).getCode();
					
			if(cmbToReason.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximumReason"),
						res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			String maxReason1 = ((ReasonCode)cmbToReason.getSelectedItem()).getCode();
			 
			if(minReason1.compareTo(maxReason1) > 0) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximumReason1"),
						res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minReason = " ";
			maxReason = "ZZZZZZ";
		}
        
		// The reason bounds passed to the report are set here: the codes of the two selected
		// reasons, or " " and "ZZZZZZ" when all reasons are ticked.
		if(!cbAllReasons.isSelected()) {
        	if(cmbFromReason.getSelectedItem() == null) {
        		JOptionPane.showMessageDialog(this,res.getString("msgMinimumReason"),
        				res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
        		return false;
        	}
			minReason = ((ReasonCode)cmbFromReason.getSelectedItem()).getCode();
					
			if(cmbToReason.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximumReason"),
						res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxReason = ((ReasonCode)cmbToReason.getSelectedItem()).getCode();
			 
			if(minReason.compareTo(maxReason) > 0) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximumReason1"),
						res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}									
		} else {
			minReason = " ";
			maxReason = "ZZZZZZ";
		}
        

		//	miscellaneous selection
		int layout = btnGroupLayout.getSelectedValue();
		int sortOrder =	btnGroupSortOrder.getSelectedValue();
		boolean pageBreakPer = cbPageBreakPerCustomer.isSelected();
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();
		

        // Uses the user's current language when it translates descriptions, and otherwise the
        // language of the current business unit's plant. That language is then reloaded from the
        // server by ID; if the reload throws, the error is reported and the language already
        // chosen is kept.
        Language language = null;
        if(ABSSettings.getCurrentLanguage().isTranslateDescription())
        	language = ABSSettings.getCurrentLanguage();
        else 
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        		try {
				language = 
					(Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class); 
			}catch (Exception e){
				ExceptionHandler.handle(e);
		};

        // Only the language code is passed on to the report.
        String languageCode = language.getCode();
        try {
            // The thread receives every selection as a plain value, so run reads no dialog
            // controls after this method returns.
            new MyThread(minDate, maxDate, 
            		minBusinessUnitCode, maxBusinessUnitCode, 
					minChainCode, maxChainCode,
                    minCustomerNo, maxCustomerNo, 
                    minDepartmentCode, maxDepartmentCode,
                    minWearerNo, maxWearerNo,
                    minProduct, maxProduct,
                    minReason, maxReason,
                    layout, sortOrder, pageBreakPer, selections, preview,
					languageCode).start(); 
            return true;
        }
        catch (Exception e) {
            // The thread's constructor declares RemoteException; any failure while creating or
            // starting the thread is reported and returns false.
            ExceptionHandler.handle(e);
            return false;
        }  
    }
 

/**
 * Background job for one run of the report. Its fields are set once in the constructor from
 * validated selections and read only in run.
 */
private class MyThread extends Thread {
    
	Date minDate;
	Date maxDate;
	String minBusinessUnitCode;
	String maxBusinessUnitCode;
	String minChainCode;
	String maxChainCode;
    long minCustomerNo;
    long maxCustomerNo;
    long minDepartmentCode;
    long maxDepartmentCode;
    long minWearerNo;
    long maxWearerNo;
    String minProduct;
    String maxProduct;
    String minReason;
    String maxReason;
    int layout;
    int sortOrder;
    boolean pageBreakPer;
    boolean selections;	
    boolean preview;
    String languageCode;
    
    MyThread(	Date minDate, Date maxDate,
				String minBusinessUnitCode,	String maxBusinessUnitCode,
				String minChainCode, String maxChainCode,
				long minCustomerNo, long maxCustomerNo, 
                long minDepartmentCode, long maxDepartmentCode,
                long minWearerNo, long maxWearerNo,
                String minProduct, String maxProduct,
				String minReason, String maxReason,
				int layout, int sortOrder, boolean pageBreakPer, boolean selections, boolean preview, String languageCode) throws RemoteException {
        // Marked as a daemon so a print still running does not keep the JVM alive on exit.
        setDaemon(true);
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.minBusinessUnitCode = minBusinessUnitCode;
        this.maxBusinessUnitCode = maxBusinessUnitCode;        
        this.minChainCode = minChainCode;
        this.maxChainCode = maxChainCode;           
		this.minCustomerNo = minCustomerNo;
		this.maxCustomerNo = maxCustomerNo;
		this.minDepartmentCode = minDepartmentCode;
		this.maxDepartmentCode = maxDepartmentCode;
		this.minWearerNo = minWearerNo;
		this.maxWearerNo = maxWearerNo;
        this.minProduct = minProduct;
        this.maxProduct = maxProduct;
        this.minReason = minReason;
        this.maxReason = maxReason;
        this.layout = layout;
        this.sortOrder = sortOrder;
        this.pageBreakPer = pageBreakPer;
        this.selections = selections;
        this.preview = preview;
        this.languageCode = languageCode;
    }
    
    /**
     * Builds the engine for IssuedBarCodes.rpt and sets every selection as a string parameter.
     * Dates print as yyyy-mm-dd through java.sql.Date, booleans as "true" or "false", and layout
     * and sort order as "0" or "1". The plant name and code are read from the current business
     * unit at run time, not when the dialog was confirmed.
     */
    public void run() {
        try {
    			ReportEngineNew ren = new ReportEngineNew("IssuedBarCodes.rpt");
				ren.setParameter("{?PARAM_PLANT_NAME}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_FROM_DATE}", String.valueOf(minDate));
				ren.setParameter("{?PARAM_TO_DATE}", String.valueOf(maxDate));
				ren.setParameter("{?PARAM_FROM_BUSINESSUNIT}", String.valueOf(minBusinessUnitCode));
				ren.setParameter("{?PARAM_TO_BUSINESSUNIT}", String.valueOf(maxBusinessUnitCode));
				ren.setParameter("{?PARAM_FROM_CHAIN}", String.valueOf(minChainCode));
				ren.setParameter("{?PARAM_TO_CHAIN}", String.valueOf(maxChainCode));                
				ren.setParameter("{?PARAM_FROM_CUSTOMER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_TO_CUSTOMER}", String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_FROM_DEPARTMENT}", String.valueOf(minDepartmentCode));
				ren.setParameter("{?PARAM_TO_DEPARTMENT}", String.valueOf(maxDepartmentCode));
				ren.setParameter("{?PARAM_FROM_WEARER}", String.valueOf(minWearerNo));
				ren.setParameter("{?PARAM_TO_WEARER}", String.valueOf(maxWearerNo));
				ren.setParameter("{?PARAM_FROM_PRODUCT}", String.valueOf(minProduct));
				ren.setParameter("{?PARAM_TO_PRODUCT}",	String.valueOf(maxProduct));
				ren.setParameter("{?PARAM_FROM_REASONCODE}", String.valueOf(minReason));
				ren.setParameter("{?PARAM_TO_REASONCODE}", String.valueOf(maxReason));
				ren.setParameter("{?PARAM_LANGUAGE}", String.valueOf(languageCode));
				ren.setParameter("{?PARAM_PLANT_CODE}",String.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getCode()));
				ren.setParameter("{?PARAM_PRINTSELECTIONS}",String.valueOf(selections));
				ren.setParameter("{?PARAM_PAGEBREAKPERCUSTOMER}",String.valueOf(pageBreakPer));
				ren.setParameter("{?PARAM_LAYOUT}",String.valueOf(layout));
				ren.setParameter("{?PARAM_SORTORDER}",String.valueOf(sortOrder));
				// The preview flag chooses between printing directly and showing a print preview
				// of the same configured report.
				if(!preview) PrintingEngineManager.getInstance().print(ren);
				else PrintingEngineManager.getInstance().printPreview(ren);
        }
        catch (Exception e) {
            // Errors raised here are reported on this background thread; actionOk has already
            // returned true by then.
            ExceptionHandler.handle(e);
        }
    }

}
	
	/**
	 * Radio group model for the layout choice: value 0 is the summary layout and value 1 is the
	 * detailed layout. Each text entry is stored at the same index as its value. It loads the same
	 * resource bundle as the dialog.
	 */
	private class LayoutRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res;
		LayoutRBBtnGroup() {
			res = ABSResourceBundle.getBundle("ReportIssuedBarcodesForm_Res");

            optionValues = new int[2];
            optionText = new String[optionValues.length];
    
            optionValues[0] = 0;
            optionText[0] = res.getString("rbSummary_Text");
			optionValues[1] = 1;
            optionText[1] = res.getString("rbDetailed_Text");
		}
	}
	
	/**
	 * Radio group model for the sort order: value 0 sorts by wearer and value 1 by issue date.
	 * Indexes and values match, so getSelectedValue returns the index of the chosen button.
	 */
	private class SortOrderRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res;
		SortOrderRBBtnGroup() {
			res = ABSResourceBundle.getBundle("ReportIssuedBarcodesForm_Res");

            optionValues = new int[2];
            optionText = new String[optionValues.length];
    
            optionValues[0] = 0;
            optionText[0] = res.getString("rbWearer_Text");
			optionValues[1] = 1;
            optionText[1] = res.getString("rbIssueDate_Text");
		}
	}
}
