/*
 * Builds a dialog that collects filters for the outstanding work orders report. When the user
 * presses OK, it starts a background job that fills in the parameters of OutstandingWorkOrders.rpt
 * and then prints or previews the report. initializeMainPanel reads two plant modules, loads the
 * resource bundle, creates each widget and its "All" listener, lays them out on a grid and finally
 * calls fillDefaults, which fetches the default customer range from the application server and
 * sets every range back to "All". Each "All" checkbox drives a set...Enabled helper that clears,
 * enables, reloads or defaults its From/To pair, and checkCustomerSelection offers department and
 * wearer ranges only when both customer fields hold one customer. actionOk validates the ranges,
 * turns every "All" into sentinel bounds, copies the values into a MyThread and starts it.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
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
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ReportOutstandingWorkOrdersForm extends ABSReportFormSelectionDialog {

	/**
	 * Assigned only in initializeMainPanel. The constructor's setTitle and the constructors of the
	 * radio-group models below both read it, so initializeMainPanel must run before either of them
	 * or getString is called on null.
	 */
	ABSResourceBundle res;
    private JLabel lblInternalProcessingBU;
    private BusinessUnitComboBox cmbInternalProcessingBU;
	private JLabel lblNeedForBU;
	private BusinessUnitComboBox cmbNeedForBU;
	/**
	 * While selected, the need-for combo is disabled and emptied, and actionOk sends -1 as the
	 * need-for business unit id.
	 */
	private JABSCheckBox cbAllNeedForBU;
	/**
	 * fillDefaults selects this checkbox whether or not the INTERNALCALC module is present.
	 * Without the module it is never put on the panel, so it stays selected and actionOk takes its
	 * "All" branch.
	 */
	private JABSCheckBox cbAllInternalProcessingBU;

	
	//Business Unit Selection
	private JABSFaddingLabel lblBusinessUnitSelection;
	
	//Customer Selection
	private JABSFaddingLabel lblCustomerSelection;
	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	/**
	 * Unchecking it enables both customer fields and fills them with minCustomer and maxCustomer;
	 * checking it again clears and disables them.
	 */
	private JABSCheckBox cbAllCustomers;
	
	private JLabel lblFromDepartment;
	private JLabel lblToDepartment;
	private DepartmentComboBox cmbFromDepartment;
	private DepartmentComboBox cmbToDepartment;
	/**
	 * Enabled only while both customer fields name the same customer; see checkCustomerSelection
	 * and fillDefaults.
	 */
	private JABSCheckBox cbAllDepartments;
	
	private JLabel lblFromWearer;
	private JLabel lblToWearer;
	private WearerComboBox cmbFromWearer;
	private WearerComboBox cmbToWearer;
	/**
	 * Follows the same rule as cbAllDepartments: it is enabled only when the customer range is a
	 * single customer.
	 */
	private JABSCheckBox cbAllWearers;


	
	//WorkOrder Selection
	private JABSFaddingLabel lblWorkorderSelection;
	
	private JLabel lblFromWorkOrder;
	private JLabel lblToWorkOrder;
	private JABSWorkOrderSearchField srfFromWorkOrder;
	private JABSWorkOrderSearchField srfToWorkOrder;
	private JABSCheckBox cbAllWorkOrders;

	private JLabel lblFromReasonCode;
	private JLabel lblToReasonCode;
	private ReasonCodeComboBox cmbFromReasonCode;
	private ReasonCodeComboBox cmbToReasonCode;
	private JABSCheckBox cbAllReasonCodes;

	private JLabel lblFromRequestedDate;
	private JABSDateField dfFromRequestedDate;
	private JLabel lblToRequestedDate;
	private JABSDateField dfToRequestedDate;
	private JABSCheckBox cbAllRequestedDates;

	private JLabel lblFromNeededDate;
	private JABSDateField dfFromNeededDate;
	private JLabel lblToNeededDate;
	private JABSDateField dfToNeededDate;
	private JABSCheckBox cbAllNeededDates;

	/**
	 * Toggles whether txtReference can be edited. actionOk reads the text field whatever the state
	 * of this checkbox.
	 */
	private JABSCheckBox cbReference;
	private JABSTextField txtReference;
	
	private JLabel lblFromWOReference;
	private JLabel lblToWOReference;
	private JABSNumberTextField txtFromWOReference;
	private JABSNumberTextField txtToWOReference;
	/**
	 * Laid out only when the FIXEDWOREFERENCE module is present. actionOk ignores it otherwise and
	 * sends -1 for both bounds.
	 */
	private JABSCheckBox cbAllWOReference;
	
	//Miscelaneous
	private JABSFaddingLabel lblMiscellaneousSelection;
	
	private JLabel lblSelect;
	private JLabel lblIssue;
    private JLabel lblInclude;
    private JLabel lblShowLevel;
	/**
	 * The option values behind these four groups are defined by the *RBBtnGroup model classes at
	 * the end of the class. Those values, not the button positions, are what actionOk passes to
	 * the report.
	 */
	private ABSRBBtnGroup btnGroupSelect;
	private ABSRBBtnGroup btnGroupIssue;
	private ABSRBBtnGroup btnGroupInclude;
	private ABSRBBtnGroup btnGroupShowLevel;
	
	private JABSCheckBox cbPreview;
	private JABSCheckBox cbSelections;
	/**
	 * fillDefaults does not set this checkbox, unlike cbPreview and cbSelections. actionOk sends
	 * its state as the suppress-closed-lines parameter.
	 */
	private JABSCheckBox cbSuppress;
	
	
	/**
	 * Lowest-numbered and highest-numbered customers fetched by fillDefaults. They are restored
	 * into the customer fields when "All" is unchecked, and actionOk uses them to recognise a full
	 * range. Either may stay null if the fetch failed.
	 */
	Customer minCustomer;
	Customer maxCustomer;
	/**
	 * Holds the second server result of each min or max comparison in fillDefaults, and is kept
	 * only until the comparison is made.
	 */
	Customer tempCustomer;
	
	/**
	 * Passed to ReportEngineNew when the worker thread builds the report.
	 */
	private static final String reportName = "OutstandingWorkOrders.rpt";
    /**
     * Both flags are set from plant module checks in initializeMainPanel. They decide whether the
     * WO reference row and the internal processing row are laid out, and which sentinel actionOk
     * sends for each.
     */
    private boolean hasFixedWOReference;
    private boolean hasInternalCalc;

    
    /**
     * @throws Exception
     */
    public ReportOutstandingWorkOrdersForm(Frame f) throws Exception {
		super(f);
	    // Relies on res having been loaded by initializeMainPanel before this point, because res
	    // is assigned nowhere else.
	    setTitle(res.getString("titleReportOutstandingWorkOrders"));
    }
    
    /**
     * Runs once, as the last step of initializeMainPanel, because it touches every widget and
     * reads hasInternalCalc.
     */
    private void fillDefaults() {
    	
    	
    	try {
	        // The two minimum queries differ only in their first and fourth boolean flags. The
	        // lower-numbered result wins: if this one returns number 120 and the next returns 85,
	        // minCustomer ends up as the customer with number 85.
	        minCustomer = 	(Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(
	        		true,
	        		false, 
	        		ABSSettings.getCurrentBusinessUnit().getID(), false, true);
	        
	        tempCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(
	        		false,
	        		false, 
	        		ABSSettings.getCurrentBusinessUnit().getID(), true, true);
	        
	        // A null result from either query makes getNumber throw. The catch below then skips
	        // the remaining lookups, but the rest of fillDefaults still runs.
	        if (minCustomer.getNumber() > tempCustomer.getNumber()) {
	        	minCustomer = tempCustomer;
	        }
	        
	        srfFromCustomer.setPersistentObject(minCustomer);
			
	        // The maximum is chosen the same way with the comparison reversed. Results of 4000 and
	        // 5200 leave maxCustomer as the one numbered 5200.
	        tempCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(
	        		true,
	        		false, 
	        		ABSSettings.getCurrentBusinessUnit().getID(), false, true);
	        
	        maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(
	        		false,
	        		false, 
	        		ABSSettings.getCurrentBusinessUnit().getID(), true, true);
			
	        if (maxCustomer.getNumber() < tempCustomer.getNumber()) {
	        	maxCustomer = tempCustomer;
	        }
			srfToCustomer.setPersistentObject(maxCustomer);
	        
    	}
    	catch (Exception e) {
    		// The error is reported, not rethrown, so the dialog still opens. minCustomer or
    		// maxCustomer may then be null, which the null checks below and in actionOk allow for.
    		ExceptionHandler.handle(e);    		
    	}
    	
    	cbAllNeedForBU.setSelected(true);
    	cbAllInternalProcessingBU.setSelected(true);
        // The need-for combo is always disabled and refreshed with null. The internal processing
        // combo is only touched when the module put it on the panel.
        cmbNeedForBU.setEnabled(false);
        cmbNeedForBU.refresh(null);
        if (hasInternalCalc)
        {
            cmbInternalProcessingBU.setEnabled(false);
            cmbInternalProcessingBU.refresh(null);
        }
    	
    	cbAllCustomers.setSelected(true);
    	cbAllCustomers.setEnabled(true);
    	// Clears the customer fields that were just filled and runs checkCustomerSelection.
    	// minCustomer and maxCustomer keep their values for when "All" is unchecked later.
    	setCustomerSelectionEnabled(false);
    	
    	cbAllDepartments.setSelected(true);
    	// This check runs after setCustomerSelectionEnabled, whose checkCustomerSelection sets the
    	// same checkbox's enabled state, so this result is the one that remains. When the whole
    	// customer range is a single customer, department filtering can be offered at once.
    	if (minCustomer !=null && maxCustomer !=null && minCustomer.equals(maxCustomer))
    		cbAllDepartments.setEnabled(true);
    	else
    		cbAllDepartments.setEnabled(false);
    	setDepartmentSelectionEnabled(false);

    	cbAllWearers.setSelected(true);
    	if (minCustomer !=null && maxCustomer !=null && minCustomer.equals(maxCustomer))
    		cbAllWearers.setEnabled(true);
    	else
    		cbAllWearers.setEnabled(false);
    	// Disabling the wearer range also re-enables the include radio group, undoing any lock
    	// left from an earlier wearer selection.
    	setWearerSelectionEnabled(false);
    	
    	cbAllWorkOrders.setSelected(true);
    	cbAllWorkOrders.setEnabled(true);
    	setWorkOrderSelectionEnabled(false);

    	cbAllReasonCodes.setSelected(true);
    	cbAllReasonCodes.setEnabled(true);
    	setReasonCodeSelectionEnabled(false);
    	
    	cbAllRequestedDates.setSelected(true);
    	cbAllRequestedDates.setEnabled(true);
    	setRequestedDateSelectionEnabled(false);

    	cbAllNeededDates.setSelected(true);
    	cbAllNeededDates.setEnabled(true);
    	setNeededDateSelectionEnabled(false);
    	
    	// Clears and locks the reference text. cbReference itself is not unchecked here.
    	setReferenceEnabled(false);
    	cbAllWOReference.setSelected(true);
    	cbAllWOReference.setEnabled(true);
    	setWOReferenceEnabled(false);

    	// The ShowLevel group has five positions (0 to 4), so 5 here can only match an option
    	// value: the work-order level. On the same basis, 0 selects the rbSelectAll_Text,
    	// rbIssueBoth_Text and rbIncludeAll_Text options.
    	btnGroupSelect.setSelectedValue(0);
    	btnGroupIssue.setSelectedValue(0);
    	btnGroupInclude.setSelectedValue(0);
    	btnGroupShowLevel.setSelectedValue(5);
    	
    	cbSelections.setSelected(true);
    	cbSelections.setEnabled(true);
    	
    	cbPreview.setSelected(true);
    	cbPreview.setEnabled(true);
    }
        

    /**
     * Disabling clears the fields before disabling them, and enabling restores the default range.
     * Both paths end in checkCustomerSelection, which resets the department and wearer ranges to
     * "All".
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
    	checkCustomerSelection();
    }
    /**
     *  Checks whether the from and to customers are the same and 
     * enables the dept/wearer selections accordingly
     */
    public void checkCustomerSelection() {
    	// Both dependent ranges are reset to "All" and disabled every time it is called. Each
    	// customer field's listener calls it, so a department or wearer choice loaded for one
    	// customer does not carry over after either customer changes.
    	cbAllDepartments.setSelected(true);
    	cbAllWearers.setSelected(true);
    	
    	// Uses Customer.equals. If either field is empty, the pair counts as different and both
    	// checkboxes stay disabled.
    	if (srfFromCustomer.getSelectedCustomer() != null && srfToCustomer.getSelectedCustomer() != null 
    			&& srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())){
        	cbAllDepartments.setEnabled(true);
        	cbAllWearers.setEnabled(true);
    	} else {
        	cbAllDepartments.setEnabled(false);
        	cbAllWearers.setEnabled(false);
    	}

    	setDepartmentSelectionEnabled(false);
    	setWearerSelectionEnabled(false);

    }
        

    private void setDepartmentSelectionEnabled(boolean enabled) {
    	cmbFromDepartment.setEnabled(enabled);
    	cmbToDepartment.setEnabled(enabled);

    	// The combos are created with notNull set in initializeMainPanel. While the range is
    	// unused that requirement is dropped and their selections are set to null, and it is
    	// switched back on only when the range is enabled.
    	if (!enabled) {
        	cmbFromDepartment.setNotNull(false);
        	cmbToDepartment.setNotNull(false);
        	
    		cmbFromDepartment.setSelectedItem(null);
    		cmbToDepartment.setSelectedItem(null);
    	}

    	if (enabled) {
        	cmbFromDepartment.setNotNull(true);
        	cmbToDepartment.setNotNull(true);
        	
	    	// Default in From/To by filling both and going back
	    	if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)
	    		return;
	    	// Both combos are loaded from the From customer. This is enough because
	    	// checkCustomerSelection offers the range only when From and To are the same customer.
	    	cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
	    	cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			// The defaults cover every department of that customer. With 7 entries, From gets
			// index 0 and To gets index 6, the last entry of the From combo's model, which holds
			// the same list.
			cmbFromDepartment.setSelectedIndex(0);
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
    	}
    }
        

    private void setWearerSelectionEnabled(boolean enabled) {
    	if (!enabled) {
    		cmbFromWearer.clearField();
    		cmbToWearer.clearField();

    		// With no wearer range, the include choice is open again. It is locked only while a
    		// wearer range is active.
    		btnGroupInclude.setEnabled(true);
    	}
    	
    	cmbFromWearer.setEnabled(enabled);
    	cmbToWearer.setEnabled(enabled);

    	if (enabled) {
	    	// Default in From/To by filling both and going back
	    	if (srfFromCustomer.getSelectedCustomer() == null)
	    		return;
	    	// Like the department combos, both wearer lists come from the From customer alone.
	    	cmbFromWearer.refresh(srfFromCustomer.getSelectedCustomer().getID(), false);
	    	cmbToWearer.refresh(srfFromCustomer.getSelectedCustomer().getID(), false);
			cmbFromWearer.setSelectedIndex(0);
			cmbToWearer.setSelectedIndex(cmbToWearer.getModel().getSize()-1);
    		// Picking a wearer range locks the include group on option value 1, the
    		// rbIncludeGarments_Text option. Unchecking "All wearers" therefore also changes the
    		// include filter.
    		btnGroupInclude.setEnabled(false);
    		
    		btnGroupInclude.setSelectedValue(1);
    	}
    }
        

    /**
     * Clears the work-order search fields when disabling them, so a later re-enable starts empty.
     * Unlike the customer fields, no default range is filled in.
     */
    private void setWorkOrderSelectionEnabled(boolean enabled) {
    	if (!enabled) {
    		srfFromWorkOrder.clearField();
    		srfToWorkOrder.clearField();
    	}
    	
    	srfFromWorkOrder.setEnabled(enabled);
    	srfToWorkOrder.setEnabled(enabled);
    }
    
    /**
     * Enabling reloads the garment reason codes and selects the first and last entries, so the
     * default reason range spans the whole list.
     */
    private void setReasonCodeSelectionEnabled(boolean enabled) {
    	cmbFromReasonCode.setEnabled(enabled);
    	cmbToReasonCode.setEnabled(enabled);
    	if (!enabled) {
    		cmbFromReasonCode.clearField();
    		cmbToReasonCode.clearField();
    	}

    	if (enabled) {
    		cmbFromReasonCode.refreshGarmentReason();
    		cmbToReasonCode.refreshGarmentReason();
    		cmbFromReasonCode.setSelectedIndex(0);
    		cmbToReasonCode.setSelectedIndex(cmbToReasonCode.getModel().getSize()-1);
    	}
    }

    /**
     * Only toggles whether the date fields are enabled. Dates already entered are kept and
     * reappear when "All" is unchecked again.
     */
    private void setRequestedDateSelectionEnabled(boolean enabled) {
    	if (!enabled) {
    		dfFromRequestedDate.setEnabled(false);
    		dfToRequestedDate.setEnabled(false);
    	}
    	
    	dfFromRequestedDate.setEnabled(enabled);
    	dfToRequestedDate.setEnabled(enabled);
    }
    
    /**
     * Same behaviour as the requested-date helper: the entered dates are kept while disabled.
     */
    private void setNeededDateSelectionEnabled(boolean enabled) {
    	if (!enabled) {
    		dfFromNeededDate.setEnabled(false);
    		dfToNeededDate.setEnabled(false);
    	}
    	
    	dfFromNeededDate.setEnabled(enabled);
    	dfToNeededDate.setEnabled(enabled);
    	
    }

    /**
     * Disabling clears the text because actionOk reads txtReference even when cbReference is
     * unchecked. Without the clear, stale text would still be sent as the reference parameter.
     */
    private void setReferenceEnabled(boolean enabled) {
    	if (!enabled) {
    		txtReference.clearField();
    		txtReference.setEditable(false);
    	}
    	
    	txtReference.setEditable(enabled);
    	
    }

    /**
     * Clears both numbers when disabled. actionOk only reads them when cbAllWOReference is
     * unchecked.
     */
    private void setWOReferenceEnabled(boolean enabled) {
    	if (!enabled) {
    		txtFromWOReference.clearField();
    		txtToWOReference.clearField();
    	}
    	
    	txtFromWOReference.setEnabled(enabled);
    	txtToWOReference.setEnabled(enabled);

    }

    

	
	public void initializeMainPanel() throws Exception {
        // Both module checks come first: the layout below and fillDefaults depend on the two
        // flags. Each check uses the plant code of the current business unit.
        hasFixedWOReference = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"FIXEDWOREFERENCE");
        hasInternalCalc = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"INTERNALCALC");        

        // Must be loaded before any widget text is set and before the radio-group models are
        // created, since their constructors read res.
        res = ABSResourceBundle.getBundle("ReportOutstandingWorkOrdersForm_Res");

		
        //Business Unit Selection
        lblBusinessUnitSelection = new JABSFaddingLabel();
        lblBusinessUnitSelection.setText(res.getString("lblBusinessUnitSelection_Text"));
        
        lblNeedForBU = new JLabel();
        lblNeedForBU.setText(res.getString("lblNeedForBU"));
        
        cmbNeedForBU = new BusinessUnitComboBox();
        cmbNeedForBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        cbAllNeedForBU = new JABSCheckBox();
        cbAllNeedForBU.setText(res.getString("All"));
        // Checking "All" disables the combo and clears its selection. Unchecking only enables it
        // and keeps whatever it shows.
        cbAllNeedForBU.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cmbNeedForBU.setEnabled(!cbAllNeedForBU.isSelected());
                if (cbAllNeedForBU.isSelected()) {
                    cmbNeedForBU.setSelectedItem(null);
                }
            }
        });
        
        lblInternalProcessingBU = new JLabel();
        lblInternalProcessingBU.setText(res.getString("lblInternalProcessingBU"));
        
        cmbInternalProcessingBU = new BusinessUnitComboBox();
        cmbInternalProcessingBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        cbAllInternalProcessingBU = new JABSCheckBox();
        cbAllInternalProcessingBU.setText(res.getString("All"));
        cbAllInternalProcessingBU.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cmbInternalProcessingBU.setEnabled(!cbAllInternalProcessingBU.isSelected());
                if (cbAllInternalProcessingBU.isSelected()) {
                    cmbInternalProcessingBU.setSelectedItem(null);
                }
            }
        });
        
        
      //Customer Selection
        lblCustomerSelection = new JABSFaddingLabel();
        lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));

		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setNotNull(true);
        // Any change to either customer field re-evaluates whether department and wearer ranges
        // may be offered, and resets them to "All".
        srfFromCustomer.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		checkCustomerSelection();
        	}
        });

		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("to"));

		srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setNotNull(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		checkCustomerSelection();
        	}
        });

    	linkFromToField(srfFromCustomer, srfToCustomer);

		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("All"));
        cbAllCustomers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Checking "All" disables the customer range; unchecking enables it with the
                // min/max defaults.
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });
    	
		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));

		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromDepartment.setNotNull(true);
		
		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("to"));

		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDepartment.setNotNull(true);
		
    	linkFromToField(cmbFromDepartment, cmbToDepartment);
    	
    	cbAllDepartments = new JABSCheckBox();
    	cbAllDepartments.setText(res.getString("All"));
		cbAllDepartments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});
    	
		lblFromWearer = new JLabel();
		lblFromWearer.setText(res.getString("lblFromWearer_Text"));

		cmbFromWearer = WearerComboBox.createComboBox();
		cmbFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToWearer = new JLabel();
		lblToWearer.setText(res.getString("to"));

		cmbToWearer = WearerComboBox.createComboBox();
		cmbToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
    	linkFromToField(cmbFromWearer, cmbToWearer);
		
    	cbAllWearers = new JABSCheckBox();
    	cbAllWearers.setText(res.getString("All"));
		cbAllWearers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unchecking "All wearers" also locks the include group on option value 1.
				setWearerSelectionEnabled(!cbAllWearers.isSelected());
			}
		});
		
    	
    	
      //WorkOrder Selection
        lblWorkorderSelection = new JABSFaddingLabel();
        lblWorkorderSelection.setText(res.getString("lblWorkorderSelection_Text"));

		lblFromWorkOrder = new JLabel();
		lblFromWorkOrder.setText(res.getString("lblFromWorkorder_Text"));
		
		srfFromWorkOrder = new JABSWorkOrderSearchField();
		srfFromWorkOrder.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromWorkOrder.setFilterForBusinessUnit(false);
		srfFromWorkOrder.setFilterForBUorStockroomManagedByBU(true);

		lblToWorkOrder = new JLabel();
		lblToWorkOrder.setText(res.getString("to"));

		srfToWorkOrder = new JABSWorkOrderSearchField();
		srfToWorkOrder.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToWorkOrder.setFilterForBusinessUnit(false);
        srfToWorkOrder.setFilterForBUorStockroomManagedByBU(true);

    	linkFromToField(srfFromWorkOrder, srfToWorkOrder);

		cbAllWorkOrders = new JABSCheckBox();
		cbAllWorkOrders.setText(res.getString("All"));
        cbAllWorkOrders.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setWorkOrderSelectionEnabled(!cbAllWorkOrders.isSelected());
            }
        });
        

		lblFromReasonCode = new JLabel();
		lblFromReasonCode.setText(res.getString("lblFromReasonCode_Text"));

		cmbFromReasonCode = ReasonCodeComboBox.createComboBoxForGarment();
		cmbFromReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromReasonCode.setNotNull(true);
		
		lblToReasonCode = new JLabel();
		lblToReasonCode.setText(res.getString("to"));

		cmbToReasonCode = ReasonCodeComboBox.createComboBoxForGarment();
		cmbToReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToReasonCode.setNotNull(true);
		
    	linkFromToField(cmbFromReasonCode, cmbToReasonCode);
    	
    	cbAllReasonCodes = new JABSCheckBox();
    	cbAllReasonCodes.setText(res.getString("All"));
		cbAllReasonCodes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setReasonCodeSelectionEnabled(!cbAllReasonCodes.isSelected());
			}
		});

		lblFromRequestedDate = new JLabel();
		lblFromRequestedDate.setText(res.getString("lblFromRequestedDate_Text"));

		dfFromRequestedDate = new JABSDateField();	
		dfFromRequestedDate.setNotNull(true);
		
		lblToRequestedDate = new JLabel();
		lblToRequestedDate.setText(res.getString("to"));

		dfToRequestedDate = new JABSDateField();
		dfToRequestedDate.setNotNull(true);
		
		cbAllRequestedDates = new JABSCheckBox();
		cbAllRequestedDates.setText(res.getString("All"));
		cbAllRequestedDates.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setRequestedDateSelectionEnabled(!cbAllRequestedDates.isSelected());
			}
		});

		lblFromNeededDate = new JLabel();
		lblFromNeededDate.setText(res.getString("lblFromNeededDate_Text"));

		dfFromNeededDate = new JABSDateField();	
		dfFromNeededDate.setNotNull(true);
		
		lblToNeededDate = new JLabel();
		lblToNeededDate.setText(res.getString("to"));

		dfToNeededDate = new JABSDateField();
		dfToNeededDate.setNotNull(true);
		
		cbAllNeededDates = new JABSCheckBox();
		cbAllNeededDates.setText(res.getString("All"));
		cbAllNeededDates.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setNeededDateSelectionEnabled(!cbAllNeededDates.isSelected());
			}
		});
    		
		cbReference = new JABSCheckBox();
		cbReference.setText(res.getString("lblReference_Text"));
		cbReference.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the "All" checkboxes, this one enables its field when checked.
				setReferenceEnabled(cbReference.isSelected());
			}
		});
    		
        txtReference = new JABSTextField();
		txtReference.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblFromWOReference = new JLabel();
		lblFromWOReference.setText(res.getString("lblFromWOReference_Text"));

		txtFromWOReference = new JABSNumberTextField();
		txtFromWOReference.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtFromWOReference.setHorizontalAlignment(JTextField.LEFT);
		txtFromWOReference.isPositive();

		lblToWOReference = new JLabel();
		lblToWOReference.setText(res.getString("to"));

		txtToWOReference = new JABSNumberTextField();
		txtToWOReference.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtToWOReference.setHorizontalAlignment(JTextField.LEFT);
		txtToWOReference.isPositive();
		
    	linkFromToField(txtFromWOReference, txtToWOReference);
    	
    	cbAllWOReference = new JABSCheckBox();
    	cbAllWOReference.setText(res.getString("cbAllWOReference"));
		cbAllWOReference.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setWOReferenceEnabled(!cbAllWOReference.isSelected());
			}
		});
    		

    	//Miscellaneous Selection
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

        lblSelect = new JLabel();
        lblSelect.setText(res.getString("lblSelect_Text"));
        
        // Each model constructor fills optionValues and optionText from res, and
        // createABSRBBtnGroup turns them into a radio group.
        btnGroupSelect = new SelectOrdersRBBtnGroup().createABSRBBtnGroup();
        
        lblIssue = new JLabel();
        lblIssue.setText(res.getString("lblIssue_Text"));
        
        btnGroupIssue = new IssueRBBtnGroup().createABSRBBtnGroup();

        lblInclude = new JLabel();
        lblInclude.setText(res.getString("lblInclude_Text"));
        
        btnGroupInclude = new IncludeRBBtnGroup().createABSRBBtnGroup();
        
        lblShowLevel = new JLabel();
        lblShowLevel.setText(res.getString("lblShowLevel_Text"));
        
        btnGroupShowLevel = new ShowLevelRBBtnGroup().createABSRBBtnGroup();
        
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));

        cbSuppress = new JABSCheckBox();
        cbSuppress.setText(res.getString("cbSuppress_text"));
        
        mainPanel = new ABSGridBagPanel();
        // Rows are counted by line, which advances through the post-increment on the last
        // component placed in each row. Without INTERNALCALC the customer header lands on row 3;
        // with the module it lands on row 4.
        int line = 1;
		// Section headers start in column 1 and span 9 columns, the full width used by the From/To
		// rows.
		mainPanel.addFilledComponent(lblBusinessUnitSelection, line++, 1, 9, 1, 2);
		mainPanel.addComponent(lblNeedForBU, line, 1);
		mainPanel.addComponent(cmbNeedForBU, line, 2, 3, 1);
		mainPanel.addComponent(cbAllNeedForBU, line++, 6, 1, 1);
		
		if (hasInternalCalc)
		{
            mainPanel.addComponent(lblInternalProcessingBU, line, 1);
            mainPanel.addComponent(cmbInternalProcessingBU, line, 2, 3, 1);
            mainPanel.addComponent(cbAllInternalProcessingBU, line++, 6, 1, 1);
		}
		
		mainPanel.addFilledComponent(lblCustomerSelection, line++, 1, 9, 1, 2);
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
		mainPanel.addComponent(cmbFromWearer, line, 2, 3, 1);
		mainPanel.addComponent(lblToWearer, line, 5);
		mainPanel.addComponent(cmbToWearer, line, 6, 3, 1);
		mainPanel.addComponent(cbAllWearers, line++, 9, 1, 1);
		
		mainPanel.addFilledComponent(lblWorkorderSelection, line++, 1, 9, 1, 2);
		mainPanel.addComponent(lblFromWorkOrder, line, 1);
		mainPanel.addComponent(srfFromWorkOrder, line, 2, 3, 1);
		mainPanel.addComponent(lblToWorkOrder, line, 5);
		mainPanel.addComponent(srfToWorkOrder, line, 6, 3, 1);
		mainPanel.addComponent(cbAllWorkOrders, line++, 9, 1, 1);
		
    	mainPanel.addComponent(lblFromReasonCode, line, 1);
		mainPanel.addComponent(cmbFromReasonCode, line, 2, 3, 1);
		mainPanel.addComponent(lblToReasonCode, line, 5);
		mainPanel.addComponent(cmbToReasonCode, line, 6, 3, 1);
		mainPanel.addComponent(cbAllReasonCodes, line++, 9, 1, 1);

		mainPanel.addComponent(lblFromRequestedDate, line, 1);
		// Date fields span a single column, while the other From/To fields span three.
		mainPanel.addComponent(dfFromRequestedDate, line, 2, 1, 1);
		mainPanel.addComponent(lblToRequestedDate, line, 5);
		mainPanel.addComponent(dfToRequestedDate, line, 6, 1, 1);
		mainPanel.addComponent(cbAllRequestedDates, line++, 9);

		mainPanel.addComponent(lblFromNeededDate, line, 1);
		mainPanel.addComponent(dfFromNeededDate, line, 2, 1, 1);
		mainPanel.addComponent(lblToNeededDate, line, 5);
		mainPanel.addComponent(dfToNeededDate, line, 6, 1, 1);
		mainPanel.addComponent(cbAllNeededDates, line++, 9);
		
		mainPanel.addComponent(cbReference, line, 1);
		mainPanel.addComponent(txtReference, line++, 2, 3, 1);
		
		// The WO reference row is added only with FIXEDWOREFERENCE. Without it, the miscellaneous
		// header moves up one row.
		if (hasFixedWOReference) {
			mainPanel.addComponent(lblFromWOReference, line, 1);
			mainPanel.addComponent(txtFromWOReference, line, 2, 3, 1);
			mainPanel.addComponent(lblToWOReference, line, 5);
			mainPanel.addComponent(txtToWOReference, line, 6, 3, 1);
			mainPanel.addComponent(cbAllWOReference, line++, 9, 1, 1);
		}
		
		// Miscellaneous
		mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9, 1, 2);
		// This block fills two columns on shared rows. The select, issue and include buttons run
		// down column 2, while the show level buttons, then cbSelections, cbPreview and
		// cbSuppress, run down column 6. Each row therefore advances line on the component placed
		// last in that row.
		mainPanel.addComponent(lblSelect, line, 1);
		mainPanel.addComponent(btnGroupSelect.getRBButton(0), line, 2);
		
		mainPanel.addAnchoredComponent(lblShowLevel, line, 4, GridBagConstraints.EAST);
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(1), line++, 6);

		mainPanel.addComponent(btnGroupSelect.getRBButton(1), line, 2);
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(2), line++, 6);
		
		mainPanel.addComponent(lblIssue, line, 1);
		mainPanel.addComponent(btnGroupIssue.getRBButton(2), line, 2);
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(3), line++, 6);
		
		mainPanel.addComponent(btnGroupIssue.getRBButton(1), line, 2);
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(4), line++, 6);

		mainPanel.addComponent(btnGroupIssue.getRBButton(0), line, 2);
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(5), line++, 6);

		mainPanel.addComponent(lblInclude, line, 1);
		mainPanel.addComponent(btnGroupInclude.getRBButton(1), line, 2);
		mainPanel.addComponent(cbSelections, line++, 6, 3, 1);
		mainPanel.addComponent(btnGroupInclude.getRBButton(2), line, 2);
		mainPanel.addComponent(cbPreview, line++, 6, 3, 1);
		mainPanel.addComponent(cbSuppress, line, 6, 3, 1);
		mainPanel.addComponent(btnGroupInclude.getRBButton(3), line++, 2);
		mainPanel.addComponent(btnGroupInclude.getRBButton(0), line++, 2);
		// Called last because it needs every widget created and both module flags set.
		fillDefaults();
	}
    
    
	/**
	 * Checks each range in turn and returns false after an error dialog at the first missing or
	 * inverted bound. It returns true as soon as the worker thread has started, so a report
	 * failure later only shows up through ExceptionHandler on that thread.
	 */
	public boolean actionOk() {
		long needForBU_ID;
		long internalProcessBU_ID;
		long minCustomerNo;
		long maxCustomerNo;
		long minDepartmentCode;
		long maxDepartmentCode;
		long minWearerNo;
		long maxWearerNo;
		long minWorkorder;
		long maxWorkorder;
		String minReasonCode;
		String maxReasonCode;
		Date minRequestedDate;
		Date maxRequestedDate;
		Date minNeededDate;
		Date maxNeededDate;
        String Reference;
		long minWOReference;
		long maxWOReference;
		
		int selectOrders;
		int issue;
		int include;
		int showLevel;
		boolean preview;
		boolean selections;
		boolean suppress;
		
		if (!cbAllNeedForBU.isSelected()){
            if (cmbNeedForBU.getSelectedItem() == null){
                JOptionPane.showMessageDialog(this, res.getString("msgBU"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else{
                needForBU_ID = ((BusinessUnit)cmbNeedForBU.getSelectedItem()).getID();
            }
        } else{
            // -1 stands for every need-for business unit.
            needForBU_ID = -1;
        }
		
		if (!cbAllInternalProcessingBU.isSelected()){
            if (cmbInternalProcessingBU.getSelectedItem() == null){
                JOptionPane.showMessageDialog(this, res.getString("msgBU"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else{
                internalProcessBU_ID = ((BusinessUnit)cmbInternalProcessingBU.getSelectedItem()).getID();
            }
        } else{
            internalProcessBU_ID = hasInternalCalc ? -1 : -2; // -2 when the internal calculation module is not available
        }
		
		// Customer
		if (!cbAllCustomers.isSelected()) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
					JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
			}
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			
			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();

			// A range equal to the full default range is sent as "All". For example, if
			// minCustomer is 100 and maxCustomer is 5000 and the user keeps 100 to 5000, the
			// report gets 0 to 999999999999.
			if (minCustomer != null && maxCustomer != null && minCustomerNo == minCustomer.getNumber() && maxCustomerNo == maxCustomer.getNumber()) { 
				// report it as ALL because it is the full range
				minCustomerNo = 0;
				maxCustomerNo = 999999999999L;
			}
		}
		else {
			minCustomerNo = 0;
			// 999999999999L is twelve nines; the same upper bound is used for wearers and work
			// orders.
			maxCustomerNo = 999999999999L;
		}
		
		// Department
		if (!cbAllDepartments.isSelected()) {
			// An empty end falls back to its bound instead of raising an error. A From department
			// of 12 with no To department gives 12 to 999999. Only a To below the From is
			// rejected.
			if (cmbFromDepartment.getSelectedItem() != null)
				minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
			else
				minDepartmentCode = 0;
			
			if (cmbToDepartment.getSelectedItem() != null)
				maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
			else
				maxDepartmentCode = 999999;
			
			if (maxDepartmentCode < minDepartmentCode) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_department_should1"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			minDepartmentCode = 0;
			maxDepartmentCode = 999999;
		}
		// Wearer
		if (!cbAllWearers.isSelected()) {
			// Same fallback as departments, but compared by wearer number and with twelve nines as
			// the upper bound. From 40 and To empty gives 40 to 999999999999.
			if (cmbFromWearer.getSelectedItem() != null)
				minWearerNo = ((Wearer)cmbFromWearer.getSelectedItem()).getWearerNumber();
			else
				minWearerNo = 0;
			
			if (cmbToWearer.getSelectedItem() != null)
				maxWearerNo = ((Wearer)cmbToWearer.getSelectedItem()).getWearerNumber();
			else
				maxWearerNo = 999999999999L;
			
			if (maxWearerNo < minWearerNo) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_wearer_should1"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			minWearerNo = 0;
			maxWearerNo = 999999999999L;
		}		

		// WorkOrder
		if (!cbAllWorkOrders.isSelected()) {
			// Both ends are required here and are compared by work order number. From 500 to 480
			// is rejected.
			if (srfFromWorkOrder.getPersistentObject() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinWorkorder"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
				minWorkorder = ((WorkOrder)srfFromWorkOrder.getPersistentObject()).getWorkOrderNumber();

			if (srfToWorkOrder.getPersistentObject() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxWorkorder"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxWorkorder = ((WorkOrder)srfToWorkOrder.getPersistentObject()).getWorkOrderNumber();
			if (maxWorkorder < minWorkorder) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxWorkorder1"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			minWorkorder = 0;
			maxWorkorder = 999999999999L;
		}		
		
		// ReasonCode
		if (!cbAllReasonCodes.isSelected()) {
			if  (cmbFromReasonCode.getSelectedItem() == null) {
					JOptionPane.showMessageDialog(this, res.getString("msgMinReasonCode"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
			}
			minReasonCode = ((ReasonCode)cmbFromReasonCode.getSelectedItem()).getCode();
			
			if  (cmbToReasonCode.getSelectedItem() == null) {
					JOptionPane.showMessageDialog(this, res.getString("msgMaxReasonCode"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
			}
			maxReasonCode = ((ReasonCode)cmbToReasonCode.getSelectedItem()).getCode();
			
			// Uses String.compareTo, which is lexicographic by character code. "B2" to "A9" is
			// rejected because 'B' sorts after 'A', even though 2 is less than 9.
			if (minReasonCode.compareTo(maxReasonCode) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxReasonCode1"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			// The "All" bounds rely on a space sorting below digits and upper-case letters.
			minReasonCode = " ";
			maxReasonCode = "ZZZZZZ";
		}
		
		if (!cbAllRequestedDates.isSelected()) {
			if (dfFromRequestedDate.getSQLDate() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinRequestedDate"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minRequestedDate = dfFromRequestedDate.getSQLDate();
			
			if (dfToRequestedDate.getSQLDate() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxRequestedDate"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxRequestedDate = dfToRequestedDate.getSQLDate();
			
			if (minRequestedDate.compareTo(maxRequestedDate) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxRequestedDate1"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
            // Calendar months are zero-based, so 0 is January and 11 is December. set does not
            // touch MILLISECOND, so these bounds keep the current milliseconds and use the default
            // time zone.
            Calendar c = Calendar.getInstance();
            c.set(1900, 0, 1, 0, 0, 0);
            minRequestedDate = new Date(c.getTime().getTime());

            c.set(2099, 11, 31, 23, 59, 59);
            // Passed through String.valueOf, these java.sql.Date values become "1900-01-01" and
            // "2099-12-31" in the report parameters.
            maxRequestedDate = new Date(c.getTime().getTime());
		}
		
		
		// Same validation and "All" bounds as the requested dates.
		if (!cbAllNeededDates.isSelected()) {
			if (dfFromNeededDate.getSQLDate() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxNeededDate"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minNeededDate = dfFromNeededDate.getSQLDate();
			
			if (dfToNeededDate.getSQLDate() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxNeededDate"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxNeededDate = dfToNeededDate.getSQLDate();
			
			if (minNeededDate.compareTo(maxNeededDate) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxNeededDate1"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
            Calendar c = Calendar.getInstance();
            c.set(1900, 0, 1, 0, 0, 0);
            minNeededDate = new Date(c.getTime().getTime());

            c.set(2099, 11, 31, 23, 59, 59);
            maxNeededDate = new Date(c.getTime().getTime());
		}
		
        // Read regardless of cbReference; setReferenceEnabled clears the text when the checkbox is
        // unchecked.
        Reference = txtReference.getText();
        
		// The module, not the checkbox, decides first. Without the module both bounds are -1. With
		// the module, "All" sends -2 and -2; otherwise the entered numbers are sent, for example
		// 10 to 25, after rejecting an empty field or From greater than To.
		if (hasFixedWOReference) {
			if (!cbAllWOReference.isSelected()) {
				if (txtFromWOReference.getText().equals("")) {
					JOptionPane.showMessageDialog(this, res.getString("msgMinWOReference"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				minWOReference = txtFromWOReference.getValue();
				
				if (txtToWOReference.getText().equals("")) {
					JOptionPane.showMessageDialog(this, res.getString("msgMaxWOReference"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				maxWOReference = txtToWOReference.getValue();
				
				if (minWOReference > maxWOReference) {
					JOptionPane.showMessageDialog(this, res.getString("msgMaxWOReference1"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			else {
				minWOReference = -2;
				maxWOReference = -2;
			}
		}
		else {
			minWOReference = -1;
			maxWOReference = -1;
		}

		
		// These are option values, not positions. Choosing rbIssueStock_Text, for example, sends
		// 2.
		selectOrders = btnGroupSelect.getSelectedValue();
		issue = btnGroupIssue.getSelectedValue();
		include = btnGroupInclude.getSelectedValue();
		showLevel = btnGroupShowLevel.getSelectedValue();
		preview = cbPreview.isSelected();
		selections = cbSelections.isSelected();
		suppress = cbSuppress.isSelected();

		Language language = null;
		// Uses the user's current language when it translates descriptions, otherwise the plant's
		// language.
		if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
			language = ABSSettings.getCurrentLanguage();
		}
		else {
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}


		try {
			// Reloads the language by id. If this fails, the error is reported and the code of the
			// language chosen above is used instead.
			language= (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
		}
		catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		String languageCode = language.getCode();

		
		// MyThread's constructor declares RemoteException, hence the try. A failure here reports
		// the error and returns false.
		try {
			MyThread t = new MyThread(needForBU_ID, internalProcessBU_ID, minCustomerNo, maxCustomerNo, minDepartmentCode, 
					maxDepartmentCode, minWearerNo, maxWearerNo, minWorkorder, maxWorkorder, 
					minReasonCode, maxReasonCode, minRequestedDate, maxRequestedDate, 
					minNeededDate, maxNeededDate, Reference,
					minWOReference,maxWOReference,
					selectOrders, issue, include, showLevel, 
					preview, selections, languageCode, suppress);

			// The report runs on this thread, and actionOk returns without waiting for it.
			t.start();

			return true;
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		return false;

	}

	/**
	 * Carries a snapshot of every filter taken in actionOk, so run reads its own fields rather
	 * than the form's widgets. The current business unit is the exception: run reads it when the
	 * thread executes.
	 */
	private class MyThread extends Thread{	
		long needForBU_ID;
		long internalProcessBU_ID;
		long minCustomerNo;
		long maxCustomerNo;
		long minDepartmentCode;
		long maxDepartmentCode;
		long minWearerNo;
		long maxWearerNo;
		long minWorkorder;
		long maxWorkorder;
		String minReasonCode;
		String maxReasonCode;
		Date minRequestedDate;
		Date maxRequestedDate;
		Date minNeededDate;
		Date maxNeededDate;
        String Reference;
		long minWOReference;
		long maxWOReference;
		
		int selectOrders;
		int issue;
		int include;
		int showLevel;
		boolean preview;
		boolean selections;
		boolean suppress;
		String languageCode;

		MyThread(long needForBU_ID, long internalProcessBU_ID, long minCustomerNo, long maxCustomerNo, long minDepartmentCode, 
		long maxDepartmentCode, long minWearerNo, long maxWearerNo, long minWorkorder, 
		long maxWorkorder, String minReasonCode, String maxReasonCode, Date minRequestedDate, 
		Date maxRequestedDate, Date minNeededDate, Date maxNeededDate, String Reference,
		long minWOReference, long maxWOReference,
		int selectOrders, int issue, int include, int showLevel, boolean preview, boolean selections, 
		String languageCode, boolean suppress)
		throws RemoteException{
			super();

			// As a daemon, this thread does not keep the JVM alive if every other thread ends
			// while a report is still being produced.
			this.setDaemon(true);
			
			this.needForBU_ID = needForBU_ID;
			this.internalProcessBU_ID = internalProcessBU_ID;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.minDepartmentCode = minDepartmentCode;
			this.maxDepartmentCode = maxDepartmentCode;
			this.minWearerNo = minWearerNo;
			this.maxWearerNo = maxWearerNo;
			this.minWorkorder = minWorkorder;
			this.maxWorkorder = maxWorkorder;
			this.minReasonCode = minReasonCode;
			this.maxReasonCode = maxReasonCode;
			this.minRequestedDate = minRequestedDate;
			this.maxRequestedDate = maxRequestedDate;
			this.minNeededDate = minNeededDate;
			this.maxNeededDate = maxNeededDate;
			this.Reference = Reference;
			this.minWOReference = minWOReference;
			this.maxWOReference = maxWOReference;
			this.selectOrders = selectOrders;
			this.issue = issue;
			this.include = include;
			this.showLevel = showLevel;
			this.preview = preview;
			this.selections = selections;
			this.languageCode = languageCode;
			this.suppress = suppress;

		}

		/**
		 * Each parameter is converted with String.valueOf. Booleans become "true" or "false",
		 * java.sql.Date values become yyyy-mm-dd, and a null string becomes "null".
		 */
		public void run(){
			try {
				ReportEngineNew ren = new ReportEngineNew( reportName );	           

				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));

				ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));

				ren.setParameter("{?PARAM_MIN_WEARER}", String.valueOf(minWearerNo));
				ren.setParameter("{?PARAM_MAX_WEARER}", String.valueOf(maxWearerNo));

				ren.setParameter("{?PARAM_MIN_WORKORDER}", String.valueOf(minWorkorder));
				ren.setParameter("{?PARAM_MAX_WORKORDER}", String.valueOf(maxWorkorder));

				ren.setParameter("{?PARAM_MIN_REASONCODE}", String.valueOf(minReasonCode));
				ren.setParameter("{?PARAM_MAX_REASONCODE}", String.valueOf(maxReasonCode));

				ren.setParameter("{?PARAM_MIN_REQDATE}", String.valueOf(minRequestedDate));
				ren.setParameter("{?PARAM_MAX_REQDATE}", String.valueOf(maxRequestedDate));

				ren.setParameter("{?PARAM_MIN_NEEDEDDATE}", String.valueOf(minNeededDate));
				ren.setParameter("{?PARAM_MAX_NEEDEDDATE}", String.valueOf(maxNeededDate));

				ren.setParameter("{?PARAM_REFERENCE}", String.valueOf(Reference));

				ren.setParameter("{?PARAM_MIN_WOREFERENCENR}", String.valueOf(minWOReference));
				ren.setParameter("{?PARAM_MAX_WOREFERENCENR}", String.valueOf(maxWOReference));

				ren.setParameter("{?PARAM_SELECTORDERS}", String.valueOf(selectOrders));
				ren.setParameter("{?PARAM_ISSUEFROM}", String.valueOf(issue));
				ren.setParameter("{?PARAM_WORKORDERFOR}", String.valueOf(include));
				ren.setParameter("{?PARAM_SHOWLEVEL}", String.valueOf(showLevel));

				ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));

				ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
			
				// Read when the thread runs, not when OK was pressed.
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
				
				ren.setParameter("{?PARAM_NEEDFOR_BU_ID}", String.valueOf(needForBU_ID));
                ren.setParameter("{?PARAM_INTERNAL_PROCESS_BU_ID}", String.valueOf(internalProcessBU_ID));

				ren.setParameter("{?PARAM_SUPPRESSCLOSEDLINES}", String.valueOf(suppress));


				// The preview checkbox chooses between printing directly and showing a preview.
				if (!preview) {
					PrintingEngineManager.getInstance().print(ren);
				}
				else{
					PrintingEngineManager.getInstance().printPreview(ren);
				}
				} // try
			catch (Exception e) {
				// Errors are handled on this thread, after actionOk has already returned true.
				ExceptionHandler.handle(e);
			}
		} // run
	} //class MyThread
	
	
	/**
	 * Show levels take values 1 to 5 in order: business unit, customer, department, wearer, work
	 * order. fillDefaults selects 5, the work-order level.
	 */
	private class ShowLevelRBBtnGroup extends ABSRBBtnGroupModel {
		ShowLevelRBBtnGroup() {
			optionValues = new int[5];
			optionText = new String[5];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbShowLevelBU_Text");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbShowLevelCustomer_Text");
			optionValues[2] = 3;
			optionText[2] = res.getString("rbShowLevelDepartment_Text");
			optionValues[3] = 4;
			optionText[3] = res.getString("rbShowLevelWearer_Text");
			optionValues[4] = 5;
			optionText[4] = res.getString("rbShowLevelWorkOrder_Text");
		}
	}
	
	/**
	 * Position and value differ here: "All" is the last option but has value 0, the default chosen
	 * by fillDefaults. setWearerSelectionEnabled locks the group on value 1, the garments option.
	 */
	private class IncludeRBBtnGroup extends ABSRBBtnGroupModel {
		IncludeRBBtnGroup() {
			optionValues = new int[4];
			optionText = new String[4];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbIncludeGarments_Text");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbIncludeGeneralUsePool_Text");
			optionValues[2] = 3;
			optionText[2] = res.getString("rbIncludeSalesNotes_Text");
			optionValues[3] = 0;
			optionText[3] = res.getString("rbIncludeAll_Text");
		}
	}
	
	/**
	 * Values run downwards (stock 2, direct 1, both 0), so position 0 carries value 2. The default
	 * value 0 is the "both" option.
	 */
	private class IssueRBBtnGroup extends ABSRBBtnGroupModel {
		IssueRBBtnGroup() {
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 2;
			optionText[0] = res.getString("rbIssueStock_Text");
			optionValues[1] = 1;
			optionText[1] = res.getString("rbIssueDirect_Text");
			optionValues[2] = 0;
			optionText[2] = res.getString("rbIssueBoth_Text");
		}
	}
	
	
	/**
	 * Here value equals position: 0 selects all orders and 1 only outstanding ones, and
	 * fillDefaults picks 0.
	 */
	private class SelectOrdersRBBtnGroup extends ABSRBBtnGroupModel {
		SelectOrdersRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 0;
			optionText[0] = res.getString("rbSelectAll_Text");
			optionValues[1] = 1;
			optionText[1] = res.getString("rbSelectOutstanding_Text");
		}
	}
	
}
