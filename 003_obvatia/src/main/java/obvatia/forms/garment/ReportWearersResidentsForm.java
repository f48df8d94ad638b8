/*
 * Dialog that collects customer, department and wearer number ranges plus grouping, sorting and
 * two flags, checks them, and hands them to a background thread that fills the parameters of the
 * WearersResidents report and opens a print preview. The customer fields drive the rest: changing
 * them, or toggling the all-customers box, resets the department and wearer rows to their full
 * range. Narrower department or wearer ranges can be opened only while the from and to customer
 * are the same customer. actionOk reads the widgets on the Swing thread and passes plain numbers
 * to the thread, which never touches the widgets.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.garment.WearerEmployment;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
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
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportWearersResidentsForm extends ABSReportFormSelectionDialog {
	
	/**
	 * Assigned only in initializeMainPanel and read by the constructor and the two option models;
	 * a field initializer here would run after super(f) and reset any value set during it.
	 */
	ABSResourceBundle res;
	
	// BEGIN main panel's components
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	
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

	private JLabel lblGroupBy;
	private JLabel lblSortBy;
	
	private ABSRBBtnGroup rbGroupBy;
	private ABSRBBtnGroup rbSortBy;
	
	private JABSCheckBox cbShowInactiveWearers;
	private JABSCheckBox cbSelections;
	// END main panel's components
	
	Customer minCustomer;
	/**
	 * Lowest and highest customer fetched once in fillDefaults; setCustomerSelectionEnabled puts
	 * them back into the customer fields when the all-customers box is cleared.
	 */
	Customer maxCustomer;
	
	/**
	 * Report file handed to ReportEngineNew; the run method sets its parameters by their brace
	 * names.
	 */
	private static final String reportName = "WearersResidents.rpt";
	
	public ReportWearersResidentsForm(Frame f) throws Exception {
		super(f);
		// res is assigned only in initializeMainPanel, so this line relies on that having run
		// during the superclass constructor.
		setTitle(res.getString("titleWearersResidentsReport"));
	} 
	
	/**
	 * Starts with an explicit customer range spanning every customer, full department and wearer
	 * ranges, no grouping, sort by wearer number, and both flags off.
	 */
	private void fillDefaults() {
		cbAllCustomers.setSelected(false);
		try {
			minCustomer=(Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0, false, null);
			maxCustomer=(Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, 0, false, null);
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
			cbAllDepartments.setSelected(true);
			cbAllWearers.setSelected(true);
			// The department and wearer boxes can only be unticked when the whole customer range
			// is one customer, since those lists are loaded for a single customer.
			cbAllDepartments.setEnabled(minCustomer!=null && maxCustomer!=null && minCustomer.equals(maxCustomer));
			cbAllWearers.setEnabled(minCustomer!=null && maxCustomer!=null && minCustomer.equals(maxCustomer));
			// Both calls clear and disable the range fields so they match the ticked
			// all-departments and all-wearers boxes.
			setDepartmentSelectionEnabled(false);
			setWearerSelectionEnabled(false);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		rbGroupBy.setSelectedValue(1);
		rbSortBy.setSelectedValue(1);
		
		cbShowInactiveWearers.setSelected(false);
		cbSelections.setSelected(false);
	}
	
	/**
	 * Called with the negation of the all-customers box. Either way the department and wearer rows
	 * end up ticked, cleared and disabled, so no narrower range survives a change of customer
	 * mode.
	 */
	private void setCustomerSelectionEnabled(boolean p_enabled){
		if(!p_enabled){
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
			cbAllDepartments.setEnabled(false);
			cbAllWearers.setEnabled(false);
		}
	
		srfFromCustomer.setEnabled(p_enabled);
		srfToCustomer.setEnabled(p_enabled);

		// Re-enabling restores the full min-to-max customer range rather than an earlier user
		// choice, and the department and wearer boxes are unlocked only if that range is a single
		// customer.
		if(p_enabled) {
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
			cbAllDepartments.setEnabled(minCustomer!=null && maxCustomer!=null && minCustomer.equals(maxCustomer));
			cbAllWearers.setEnabled(minCustomer!=null && maxCustomer!=null && minCustomer.equals(maxCustomer));
		}
		
		cbAllDepartments.setSelected(true);
		cbAllWearers.setSelected(true);
		setDepartmentSelectionEnabled(false);
		setWearerSelectionEnabled(false);
		
	}
	
	private void setWearerSelectionEnabled(boolean p_enabled){
		srfFromWearer.setEnabled(p_enabled);
		srfToWearer.setEnabled(p_enabled);
		
		if(!p_enabled){
			srfFromWearer.clearField();
			srfToWearer.clearField();
		}
		
		if(p_enabled) {
			// If either customer field is empty the wearer fields stay enabled but get no customer
			// filter.
			if(srfFromCustomer.getSelectedCustomer()==null || srfToCustomer.getSelectedCustomer()==null) return;
			// Both fields filter by the from-field customer; the all-wearers box is enabled only
			// while the from and to customers are equal, so this is the one customer in range.
			srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
			srfToWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
		}
	}
	
	/**
	 * Called with the negation of the all-departments box; disabling also clears both combos so a
	 * stale department cannot reach actionOk.
	 */
	private void setDepartmentSelectionEnabled(boolean p_enabled){
		cmbFromDepartment.setEnabled(p_enabled);
		cmbToDepartment.setEnabled(p_enabled);
	
		if(!p_enabled) {
			cmbFromDepartment.clearField();
			cmbToDepartment.clearField();
		}
	
		if(p_enabled) {
			if(srfFromCustomer.getSelectedCustomer()==null || srfToCustomer.getSelectedCustomer()==null) return;
			// Both lists are loaded for the from-field customer, with the same one-customer
			// reasoning as the wearer fields.
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			// Selecting the first entry in one combo and the last in the other starts the range at
			// the whole department list. For example, with five departments the indexes are 0 and
			// 4.
			cmbFromDepartment.setSelectedIndex(0);
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
		}
	}
		
	@Override
	public void initializeMainPanel() throws Exception {
		// Must be loaded before anything below, including the option models, calls getString.
		res = ABSResourceBundle.getBundle("ReportWearersResidentsForm_Res");
	
		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
		
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
	
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setNotNull(true);
		// Choosing a customer in either field goes through checkCustomerSelection, which decides
		// whether the department and wearer rows may be narrowed.
		srfFromCustomer.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				checkCustomerSelection();
			}
		});
		
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblToCustomer_Text"));
		
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				checkCustomerSelection();
			}
		});
		
		linkFromToField(srfFromCustomer,srfToCustomer);
			
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("cbAllCustomers_Text"));
		cbAllCustomers.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});
		
		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
		
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromDepartment.setNotNull(true);
		
		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("lblToCustomer_Text"));
		
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDepartment.setNotNull(true);
		
		linkFromToField(cmbFromDepartment,cmbToDepartment);
			
		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("cbAllCustomers_Text"));
		cbAllDepartments.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});
		
		lblFromWearer = new JLabel();
		lblFromWearer.setText(res.getString("lblFromWearer_Text"));
		
		srfFromWearer = new JABSWearerEmploymentSearchField();
		// Inactive wearers are not filtered out of the search, so they can be picked as range
		// ends.
		srfFromWearer.setFilterForActive(false);
		srfFromWearer.setNotNull(true);
		srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToWearer = new JLabel();
		lblToWearer.setText(res.getString("lblToCustomer_Text"));
		
		srfToWearer = new JABSWearerEmploymentSearchField();
		srfToWearer.setFilterForActive(false);
		srfToWearer.setNotNull(true);
		srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(srfFromWearer, srfToWearer);
			
		cbAllWearers = new JABSCheckBox();
		cbAllWearers.setText(res.getString("cbAllCustomers_Text"));
		cbAllWearers.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				setWearerSelectionEnabled(!cbAllWearers.isSelected());
			}
		});
		
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		
		lblGroupBy = new JLabel();
		lblGroupBy.setText(res.getString("lblGroupBy_Text"));
		
		// The option models read res in their constructors, so they can only be built after the
		// bundle is loaded above.
		rbGroupBy = new GroupByRBBtnGroup().createABSRBBtnGroup();
		
		lblSortBy = new JLabel();
		lblSortBy.setText(res.getString("lblSortBy_Text"));
		
		rbSortBy = new SortByRBBtnGroup().createABSRBBtnGroup();
		
		cbShowInactiveWearers = new JABSCheckBox();
		cbShowInactiveWearers.setText(res.getString("cbShowInactiveWearers_Text"));
		
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		
		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(lblCustomerSelection,  1,1,9,1,2);
		mainPanel.addComponent      (lblFromCustomer,       2,1);
		mainPanel.addComponent      (srfFromCustomer,       2,2,3,1);
		mainPanel.addComponent      (lblToCustomer,         2,5);
		mainPanel.addComponent      (srfToCustomer,         2,6,3,1);
		mainPanel.addComponent      (cbAllCustomers,        2,9,1,1);
		mainPanel.addComponent      (lblFromDepartment, 	3,1);
		mainPanel.addComponent      (cmbFromDepartment, 	3,2,3,1);
		mainPanel.addComponent      (lblToDepartment,   	3,5);
		mainPanel.addComponent      (cmbToDepartment,   	3,6,3,1);
		mainPanel.addComponent      (cbAllDepartments,  	3,9,1,1);
		mainPanel.addComponent      (lblFromWearer,         4,1);
		mainPanel.addComponent      (srfFromWearer,         4,2,3,1);
		mainPanel.addComponent      (lblToWearer,           4,5);
		mainPanel.addComponent      (srfToWearer,           4,6,3,1);
		mainPanel.addComponent      (cbAllWearers,          4,9,1,1);
	    
		mainPanel.addFilledComponent(lblMiscellaneousSelection,  	 5,1,9,1,2);
		mainPanel.addComponent      (lblGroupBy,           	 		 6,1);
		// Each option button is laid out on its own row, one per option value 1 to 4.
		mainPanel.addComponent      (rbGroupBy.getRBButton(1),  6,2,3,1);
	    mainPanel.addComponent      (rbGroupBy.getRBButton(2),  7,2,3,1);
	    mainPanel.addComponent      (rbGroupBy.getRBButton(3),  8,2,3,1);
	    mainPanel.addComponent      (rbGroupBy.getRBButton(4),  9,2,3,1);
	    mainPanel.addComponent      (lblSortBy,                 6,5,2,1);
	    mainPanel.addComponent      (rbSortBy.getRBButton(1),   6,7,3,1);
	    mainPanel.addComponent      (rbSortBy.getRBButton(2),   7,7,3,1);
	    mainPanel.addComponent      (rbSortBy.getRBButton(3),   8,7,3,1);
	    mainPanel.addComponent      (rbSortBy.getRBButton(4),   9,7,3,1);
	    
	    mainPanel.addComponent      (new JLabel("    "),    11,1);
	    mainPanel.addComponent      (cbShowInactiveWearers,11+1,2,3,1);
	    mainPanel.addComponent      (cbSelections,		   11+2,2,3,1);
	    
		// Runs last, once every widget it touches exists.
		fillDefaults();
	}
	
	@Override
	public boolean actionOk() {
		Calendar.getInstance();
		long minCustomerNo = 0;
		long maxCustomerNo = 0;
		
		if(!cbAllCustomers.isSelected()){
			if(srfFromCustomer.getSelectedCustomer() == null){
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Customer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The range is compared by customer number, not by the customer objects.
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			if(srfToCustomer.getSelectedCustomer() == null){
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Customer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			// For example, from customer 1200 to customer 1100 gives 1100 < 1200 and is refused.
			// Equal numbers are allowed and give a one-customer range.
			if (maxCustomerNo < minCustomerNo) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Customer1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}else{
			minCustomerNo = 0;
			// Full-range bounds sent to the report when all customers are chosen.
			maxCustomerNo = 999999999;
			long minDepartmentCode = 0;
			long maxDepartmentCode = 999999;
			long minWearerNo = 0;
			long maxWearerNumberLimit = 999999999999L;
		}
		
		long minDepartmentCode;
		long maxDepartmentCode;
		// This check runs even when all customers are chosen. In that mode the all-departments box
		// has been forced on, so this check falls through to the full 0 to 999999 range.
		if((!cbAllDepartments.isSelected())){
			if(cmbFromDepartment.getSelectedItem() == null){
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Department"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The department bound is the department number, the value the report compares
			// against.
			minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
			if(cmbToDepartment.getSelectedItem() == null){
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Department"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
			if (maxDepartmentCode < minDepartmentCode) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Department1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}else{
			minDepartmentCode = 0;
			maxDepartmentCode = 999999;
		}
		
		long minWearerNo;
		long maxWearerNo;
		if(!cbAllWearers.isSelected()){
			if (srfFromWearer.getPersistentObject() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Wearer_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The wearer bound is the number of the wearer behind the selected employment record.
			minWearerNo = ((WearerEmployment) srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();
			if (srfToWearer.getPersistentObject() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Wearer_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxWearerNo = ((WearerEmployment) srfToWearer.getPersistentObject()).getWearer().getWearerNumber();
			if (maxWearerNo < minWearerNo) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Wearer_should1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}else{
			minWearerNo = 0;
			maxWearerNo = 999999999999L;
		}
		
		// The widget values are copied into the thread here, so later changes to the dialog do not
		// affect a report already running.
		try {
			new MyThread(
					minCustomerNo,maxCustomerNo,
					minDepartmentCode,maxDepartmentCode,
					minWearerNo,maxWearerNo,
					rbGroupBy.getSelectedValue(),rbSortBy.getSelectedValue(),cbShowInactiveWearers.isSelected(),cbSelections.isSelected()
			).start();
		} catch (Exception e) {
			// Only failures while creating or starting the thread reach here; report errors
			// surface inside the thread.
			ExceptionHandler.handle(e);
			return false;
		}
		return true;
	}

	@Override
	public void setFormOpenedFromMenu(boolean isFormOpenedFromMenu) {
		btnOk.requestFocusInWindow();
	}
	
	/**
	 * Public so the customer field listeners can call it. If either field is empty it changes
	 * nothing. Otherwise the department and wearer boxes are ticked again and their fields cleared
	 * and disabled, and the boxes are enabled only when both fields hold an equal customer.
	 */
	public void checkCustomerSelection(){
		
		if(srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) return;
		
		cbAllDepartments.setSelected(true);
		cbAllWearers.setSelected(true);
		
		if(srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())){
			cbAllDepartments.setEnabled(true);
			cbAllWearers.setEnabled(true);
		}else{
			cbAllDepartments.setEnabled(false);
			cbAllWearers.setEnabled(false);
		}

		setDepartmentSelectionEnabled(false);
		setWearerSelectionEnabled(false);
	}
	
	/**
	 * The int values 1 to 4 are what rbGroupBy returns; run turns value 2, 3 or 4 into the
	 * matching show flag, and value 1 sets none of them.
	 */
	private class GroupByRBBtnGroup extends ABSRBBtnGroupModel {
		GroupByRBBtnGroup(){
				optionValues = new int[4];
				optionText = new String[4];
				
				optionValues[0] = 1;
				optionText[0] = res.getString("No_groupping");
				
				optionValues[1] = 2;
				optionText[1] = res.getString("Department");
				
				optionValues[2] = 3;
				optionText[2] = res.getString("Delivery_Point");
				
				optionValues[3] = 4;
				optionText[3] = res.getString("Cost_Center");
		}
	}
	
	/**
	 * Values 1 to 4 are sent unchanged as the sort parameter, so their order must match the
	 * report's sort codes.
	 */
	private class SortByRBBtnGroup extends ABSRBBtnGroupModel {
		SortByRBBtnGroup(){
				optionValues = new int[4];
				optionText = new String[4];
				
				optionValues[0] = 1;
				optionText[0] = res.getString("Wearer_number");
				
				optionValues[1] = 2;
				optionText[1] = res.getString("Wearer_search_name");
				
				optionValues[2] = 3;
				optionText[2] = res.getString("Admin_");
				
				optionValues[3] = 4;
				optionText[3] = res.getString("Room_Bed");
		}
	}

	/**
	 * Builds and previews the report off the Swing thread so the dialog does not block. It holds
	 * only copied primitives and reads no widgets.
	 */
	private class MyThread extends Thread {

		long minCustomerNo;
		long maxCustomerNo;
		long minDepartmentCode;
		long maxDepartmentCode;
		long minWearerNo;
		long maxWearerNo;
		int groupBy; 
		int sortBy;
		boolean inactiveWearers;
		boolean selections;
		
		MyThread(long minCustomerNo,long maxCustomerNo, 
				 long minDepartmentCode,long maxDepartmentCode, 
				 long minWearerNo,long maxWearerNo, 
				 int groupBy, int sortBy, boolean inactiveWearers, boolean selections
		) throws RemoteException {
			// Daemon, so an unfinished report thread does not keep the application running after
			// the last non-daemon thread ends.
			this.setDaemon(true);	
			this.minCustomerNo 	   = minCustomerNo;
			this.maxCustomerNo 	   = maxCustomerNo;
			this.minDepartmentCode = minDepartmentCode;
			this.maxDepartmentCode = maxDepartmentCode;
			this.minWearerNo 	   = minWearerNo;
			this.maxWearerNo 	   = maxWearerNo;
			this.groupBy 		   = groupBy;
			this.sortBy 		   = sortBy;
			this.inactiveWearers   = inactiveWearers;
			this.selections        = selections;
		}
		
		public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew(ReportWearersResidentsForm.reportName);
				// Every parameter is passed as text, so numbers and booleans go through
				// String.valueOf. For example, maxWearerNo 999999999999 becomes "999999999999" and
				// a false flag becomes "false".
				ren.setParameter("{?PARAM_MIN_CUSTOMER}",String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}",String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}",String.valueOf(minDepartmentCode));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}",String.valueOf(maxDepartmentCode));
				ren.setParameter("{?PARAM_MIN_WEARER}",String.valueOf(minWearerNo));
				ren.setParameter("{?PARAM_MAX_WEARER}",String.valueOf(maxWearerNo));
				// The plant name comes from the current business unit in the global settings, not
				// from any dialog field.
				ren.setParameter("{?PARAM_PLANT}",ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_SHOW_INACTIVE}",String.valueOf(inactiveWearers));
				// The single grouping choice becomes three booleans with at most one true. For
				// example, groupBy 3 gives false, true, false for departments, delivery points and
				// cost centers, and groupBy 1 gives all false.
				ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}",String.valueOf(groupBy == 2));
				ren.setParameter("{?PARAM_SHOW_DELIVERYPOINTS}",String.valueOf(groupBy == 3));
				ren.setParameter("{?PARAM_SHOW_COSTCENTERS}",String.valueOf(groupBy == 4));
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}",String.valueOf(selections));
				ren.setParameter("{?PARAM_SORT}",String.valueOf(sortBy));
				
				// Opens the preview once every parameter is set. Any exception in building or
				// previewing goes to ExceptionHandler, because the dialog has already returned
				// from actionOk.
				PrintingEngineManager.getInstance().printPreview(ren);
				
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}		
	}
	
}
