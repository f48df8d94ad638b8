/*
 * Collects the criteria for a report of rags per wearer in a dialog, then prints or previews that
 * report on a background thread. initializeMainPanel builds every field, lays them out and ends
 * with fillDefaults, which loads the lowest and highest customers from the application server.
 * Each range is a from/to pair plus an 'All' checkbox whose listener calls the matching
 * set...SelectionEnabled method. checkCustomerSelection keeps the department, wearer and function
 * ranges open only while one customer is chosen. actionOk validates the ranges in a fixed order,
 * swaps each 'All' range for wide bounds, and hands the values to MyThread, which sets the report
 * parameters and prints.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.scan.RagReason;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.scan.RagReasonComboBox;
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

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Fills in the shared selection dialog by supplying initializeMainPanel and actionOk. The fields
 * below hold the criteria controls, grouped per range as labels, a from/to pair and an 'All'
 * checkbox.
 */
public class ReportRagsPerWearerForm extends ABSReportFormSelectionDialog
{
	/**
	 * Texts for this dialog. Assigned only in initializeMainPanel, so it is null before that
	 * method runs.
	 */
	ABSResourceBundle res;

	/**
	 * Section headings placed across the full width of the panel: wearer criteria, product
	 * criteria and miscellaneous options.
	 */
	JABSFaddingLabel lblWearerSelection;
	JABSFaddingLabel lblProductSelection;
	JABSFaddingLabel lblMiscellaneousSelection;

	//Date Selection
	private JLabel lblFromDate;
	private JLabel lblToDate;
	/**
	 * Both dates are required. actionOk rejects an empty date and also a from-date that lies after
	 * the to-date.
	 */
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;
	/**
	 * Each is tied to its date field through setRedisplayFor and placed next to it in the same
	 * row.
	 */
	private JABSRedisplayDate rdFromDate;
	private JABSRedisplayDate rdToDate;
	
	//Customer Selection
	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	/**
	 * Customer range. An action from either field reruns checkCustomerSelection, which resets the
	 * dependent ranges.
	 */
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	/**
	 * Checked means every customer. Through setCustomerSelectionEnabled it also forces department,
	 * wearer and function to 'All'.
	 */
	private JABSCheckBox cbAllCustomers;
		
	//Department Selection
	private JLabel lblFromDepartment;
	private JLabel lblToDepartment;
	/**
	 * Filled by refresh with the from-customer's ID, so these lists belong to one customer.
	 */
	private DepartmentComboBox cmbFromDepartment;
	private DepartmentComboBox cmbToDepartment;	
	private JABSCheckBox cbAllDepartments;

	//Wearer Selection
	private JLabel lblFromWearer;
	private JLabel lblToWearer;
	/**
	 * Restricted to the from-customer by setCustomerToFilterFor when the wearer range is enabled.
	 */
	private JABSWearerEmploymentSearchField srfFromWearer;
	private JABSWearerEmploymentSearchField srfToWearer;
	private JABSCheckBox cbAllWearers;

	//Function Selection
	private JLabel lblFromFunction;
	private JLabel lblToFunction;				
	/**
	 * Loaded per customer by refresh, in the same way as the department combos.
	 */
	private WearerFunctionComboBox cmbFromFunction;
	private WearerFunctionComboBox cmbToFunction;		
	private JABSCheckBox cbAllWearerFunctions;	

	//Product Selection
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	/**
	 * Product range. It starts blank every time it is enabled or disabled.
	 */
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;	

	//ReasonCode Selection
	private JLabel lblFromReason;
	private JLabel lblToReason;
	/**
	 * Reason codes. Enabling the range selects the first and last entries.
	 */
	private ReasonCodeComboBox cmbFromReason;
	private ReasonCodeComboBox cmbToReason;		
	private JABSCheckBox cbAllReasons;	

	//RagReason Selection
	private JLabel lblFromRagReason;
	private JLabel lblToRagReason;
	/**
	 * Rag reasons. These follow the same enable and clear pattern as the reason codes.
	 */
	private RagReasonComboBox cmbFromRagReason;
	private RagReasonComboBox cmbToRagReason;		
	private JABSCheckBox cbAllRagReasons;	


	
	//Sort On
	private JLabel lblSort;	
	/**
	 * The selected index plus one becomes the sort value sent to the report.
	 */
	private JComboBox cmbSortOn;
	private ComboBoxModel cmbSortOnModel;
	
	//Customer Owned
	private JLabel lblCustomerOwned;	
	/**
	 * Holds the option values 1, 2 and 3 from CustomerOwnedRBBtnGroup. actionOk maps them to 'Y',
	 * 'N' and 'B'.
	 */
	private ABSRBBtnGroup btnGroupCustomerOwned;

	//Report options
	private JABSCheckBox cbShowDepartmentLevel;
	private JABSCheckBox cbPagePerWearer;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;
	
	/**
	 * The lowest and highest customers returned by the customer manager in fillDefaults. They are
	 * reused to refill the customer range whenever 'All customers' is unchecked again.
	 */
	private Customer minCustomer;
	private Customer maxCustomer;
		
	/**
	 * res is assigned only in initializeMainPanel, so the title lookup relies on that method
	 * having run during super(f). Otherwise getString would be called on null.
	 */
	public ReportRagsPerWearerForm(Frame f) throws Exception
	{
		super(f);
		setTitle(res.getString("titleReport"));
	}
	
	/**
	 * Puts every control into its starting state. It is called last in initializeMainPanel because
	 * it touches every field. Only the customer lookup is inside the try block, so a server
	 * failure is reported and the product, reason, sort and checkbox defaults are still applied.
	 */
	private void fillDefaults() 
	{	
		//cbAllCustomers
		cbAllCustomers.setSelected(false);
		try 
		{
			// Both lookups go through the application server with the same arguments. Either
			// result may be null, which the enable checks below allow for.
			minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0L, false, null);
			maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, 0L, false, null);
			srfFromCustomer.setPersistentObject(minCustomer); 
			srfToCustomer.setPersistentObject(maxCustomer); 
			cbAllDepartments.setSelected(true);
			cbAllWearers.setSelected(true);
			cbAllWearerFunctions.setSelected(true);
			// The dependent 'All' boxes can be unchecked only when the lowest and highest customer
			// are the same, for example when just one customer is found. With two or more
			// customers they stay checked and disabled until the user narrows the range to one
			// customer and checkCustomerSelection runs.
			cbAllDepartments.setEnabled(((minCustomer != null) && (maxCustomer != null) && (minCustomer.equals(maxCustomer))));
			cbAllWearers.setEnabled(((minCustomer != null) && (maxCustomer != null) && (minCustomer.equals(maxCustomer))));
			cbAllWearerFunctions.setEnabled(((minCustomer != null) && (maxCustomer != null) && (minCustomer.equals(maxCustomer))));
			// Clears and disables the three dependent ranges so they match their checked 'All'
			// boxes.
			setDepartmentSelectionEnabled(false);
			setWearerSelectionEnabled(false);
			setFunctionSelectionEnabled(false);
		} 
		catch (Exception e) 
		{
			ExceptionHandler.handle(e);
		}


		//cbAllProducts
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		//cbAllReasons
		cbAllReasons.setSelected(true);
		setReasonSelectionEnabled(false);
		
		//cbAllRagReasons
		cbAllRagReasons.setSelected(true);
		setRagReasonSelectionEnabled(false);
		
		//RBbutton group - (1) = Yes (2) = No (3) = Both
		btnGroupCustomerOwned.setSelectedValue(3);
		
		//Sort
		cmbSortOn.setSelectedIndex(3);
		
		//CheckBoxes
		cbSelections.setSelected(true);
		cbPreview.setSelected(true);
	}

	/**
	 * Called with the negation of the 'All' checkbox. Disabling clears both combos, which actionOk
	 * does not read while 'All' is checked. Enabling selects the first and last reason so the
	 * range starts out covering the whole list.
	 */
	private void setReasonSelectionEnabled(boolean value)
	{
		cmbFromReason.setEnabled(value);
		cmbToReason.setEnabled(value);
		if(!value)
		{
			cmbFromReason.clearField();
			cmbToReason.clearField();
		}			
		
		if(value)
		{
			cmbFromReason.setSelectedIndex(0);
			// getSize()-1 is the last index. For example, a list of five reason codes gives index
			// 4.
			cmbToReason.setSelectedIndex(cmbToReason.getModel().getSize() -1);
		}
	}
	
	/**
	 * The same pattern as the reason range, applied to the rag reason combos.
	 */
	private void setRagReasonSelectionEnabled(boolean value)
	{
		cmbFromRagReason.setEnabled(value);
		cmbToRagReason.setEnabled(value);
		if(!value)
		{
			cmbFromRagReason.clearField();
			cmbToRagReason.clearField();
		}			
		
		if(value)
		{
			cmbFromRagReason.setSelectedIndex(0);
			cmbToRagReason.setSelectedIndex(cmbToRagReason.getModel().getSize()-1);
		}
	}
	
	/**
	 * Driven by the 'All customers' checkbox with value set to the negation of its state.
	 * Disabling empties the customer fields and locks department, wearer and function at 'All',
	 * because those lists are loaded per customer and no customer is then chosen.
	 */
	private void setCustomerSelectionEnabled(boolean value)
	{
		if(!value)
		{
			srfFromCustomer.clearField();
			srfToCustomer.clearField();	
			cbAllDepartments.setSelected(true);
			cbAllWearers.setSelected(true);
			cbAllWearerFunctions.setSelected(true);
			cbAllDepartments.setEnabled(false);
			cbAllWearers.setEnabled(false);
			cbAllWearerFunctions.setEnabled(false);
			setDepartmentSelectionEnabled(false);
			setWearerSelectionEnabled(false);
			setFunctionSelectionEnabled(false);
		}
		srfFromCustomer.setEnabled(value);
		srfToCustomer.setEnabled(value);	

		// Re-enabling restores the lowest and highest customers loaded in fillDefaults, not the
		// range the user last typed.
		if(value)
		{
			srfFromCustomer.setPersistentObject(minCustomer); 
			srfToCustomer.setPersistentObject(maxCustomer); 
		}
	}
	
	/**
	 * The combos are cleared before they are disabled. They are refreshed only when both customers
	 * are set. If either customer is missing, the combos are enabled but left empty, and actionOk
	 * reports the missing function.
	 */
	private void setFunctionSelectionEnabled(boolean value)
	{		
		if(!value)
		{
			cmbFromFunction.clearField();
			cmbToFunction.clearField();
		}			
				
		cmbFromFunction.setEnabled(value);
		cmbToFunction.setEnabled(value);
		
		if(value)
		{
			if((srfFromCustomer.getSelectedCustomer() == null) || (srfToCustomer.getSelectedCustomer() == null))
				return;
			// Both combos load the functions of the from-customer. The 'All' box that leads here
			// is enabled only when from and to are the same customer, so one list serves both
			// ends.
			cmbFromFunction.refresh(srfFromCustomer.getSelectedCustomer().getID());
			cmbToFunction.refresh(srfFromCustomer.getSelectedCustomer().getID());
			// The default range runs from the first to the last function in the list.
			cmbFromFunction.setSelectedIndex(0);
			cmbToFunction.setSelectedIndex(cmbToFunction.getModel().getSize()-1) ;
		}
	}
	
	/**
	 * Enabling points both wearer search fields at the from-customer so lookups stay within that
	 * customer. No wearer is preselected, so the user must pick both before actionOk accepts the
	 * form.
	 */
	private void setWearerSelectionEnabled(boolean value)
	{
		if(!value)
		{
			srfFromWearer.clearField();
			srfToWearer.clearField();
		}			
		srfFromWearer.setEnabled(value);
		srfToWearer.setEnabled(value);

		if(value)
		{
			if((srfFromCustomer.getSelectedCustomer() == null) || (srfToCustomer.getSelectedCustomer() == null))
				return;
			srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
			srfToWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
		}
	}
	
	private void setDepartmentSelectionEnabled(boolean value)
	{
		if(!value)
		{
			cmbFromDepartment.clearField();
			cmbToDepartment.clearField();
		}			
		cmbFromDepartment.setEnabled(value);
		cmbToDepartment.setEnabled(value);
		
		if(value)
		{
			if((srfFromCustomer.getSelectedCustomer() == null) || (srfToCustomer.getSelectedCustomer() == null))
				return;
			// Both combos are refreshed with the from-customer's ID and the flag true.
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			
			cmbFromDepartment.setSelectedIndex(0);
			// Both lists were loaded for the same customer, so the size of the from-combo also
			// gives the last index of the to-combo.
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() -1);
		}
	}
	
	/**
	 * Unlike the other ranges, both product fields are emptied whether the range is being enabled
	 * or disabled. An enabled product range therefore always starts blank, and actionOk rejects it
	 * until both products are chosen.
	 */
	private void setProductSelectionEnabled(boolean value)
	{
		srfFromProduct.setEnabled(value);
		srfToProduct.setEnabled(value);
		srfFromProduct.setPersistentObject(null);
		srfToProduct.setPersistentObject(null);
	}
	
	/**
	 * Runs whenever either customer field fires an action. Any change resets the department,
	 * wearer and function ranges to 'All' and clears them, so sub-ranges picked for an earlier
	 * customer never carry over. Their 'All' boxes can be unchecked only while from and to are the
	 * same customer, because those lists come from a single customer's data.
	 */
	public void checkCustomerSelection()
	{
		// Returns without changing anything while either customer field is empty, leaving the
		// previous state in place.
		if((srfFromCustomer.getSelectedCustomer()==null) || (srfToCustomer.getSelectedCustomer()==null))
			return;
		cbAllDepartments.setSelected(true);
		cbAllWearers.setSelected(true);
		cbAllWearerFunctions.setSelected(true);
		if(srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()))
		{
			cbAllDepartments.setEnabled(true);
			cbAllWearers.setEnabled(true);
			cbAllWearerFunctions.setEnabled(true);
		}
		else
		{
			cbAllDepartments.setEnabled(false);
			cbAllWearers.setEnabled(false);
			cbAllWearerFunctions.setEnabled(false);
		}
		setDepartmentSelectionEnabled(false);
		setWearerSelectionEnabled(false);
		setFunctionSelectionEnabled(false);
	}

	/**
	 * Loads the text bundle first, since every label reads from it. It then creates each from/to
	 * pair, links the pair with linkFromToField, adds an 'All' checkbox whose listener toggles the
	 * pair, places everything on mainPanel and finally applies the defaults.
	 */
	@Override
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportRagsPerWearerForm_Res"); 
		
		lblWearerSelection = new JABSFaddingLabel();
		lblWearerSelection.setText(res.getString("lblWearerSelection_Text"));
		
		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate_Text"));
		// Both date fields are marked not null, and actionOk still checks for a missing date
		// itself before it reads the SQL date.
		dfFromDate = new JABSDateField(); dfFromDate.setNotNull(true);
		rdFromDate = new JABSRedisplayDate();
		rdFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        rdFromDate.setRedisplayFor(dfFromDate);		
        
		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblTo"));
		dfToDate = new JABSDateField(); dfToDate.setNotNull(true);
		rdToDate = new JABSRedisplayDate();
		rdToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdToDate.setRedisplayFor(dfToDate);		
		
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setNotNull(true);
		// Both customer fields report changes to checkCustomerSelection, so the dependent ranges
		// follow the customer range.
		srfFromCustomer.addActionListener(new ActionListener() {                                                                
			public void actionPerformed(ActionEvent event){		                                                                        
				checkCustomerSelection();		                                                             
			}                                                      
		});
		
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblTo"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setFilterForProcessedOrDefaultBU(true);
		srfToCustomer.setNotNull(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.addActionListener(new ActionListener() {                                                                
			public void actionPerformed(ActionEvent event){		                                                                        
				checkCustomerSelection();		                                                             
			}                                                      
		});
				
		// Pairs the from and to customer fields through the dialog's linkFromToField. The same
		// call is made for every range below.
		linkFromToField(srfFromCustomer, srfToCustomer);

		cbAllCustomers = new JABSCheckBox();		
		cbAllCustomers.setText(res.getString("cbAll"));
		cbAllCustomers.addActionListener(new ActionListener() {                                                                
			public void actionPerformed(ActionEvent event){		                                                                        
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
		cbAllDepartments.addActionListener(new ActionListener() {                                                                
			public void actionPerformed(ActionEvent event){		                                                                        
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
		cbAllWearers.addActionListener(new ActionListener() {                                                                
			public void actionPerformed(ActionEvent event){		                                                                        
				setWearerSelectionEnabled(!cbAllWearers.isSelected());
			}                                                      
		});
		
		lblFromFunction = new JLabel();
		lblFromFunction.setText(res.getString("lblFromFunction_Text"));
		cmbFromFunction = WearerFunctionComboBox.createComboBox();
		cmbFromFunction.setNotNull(true);
		cmbFromFunction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
				
		lblToFunction = new JLabel();
		lblToFunction.setText(res.getString("lblTo"));
		cmbToFunction = WearerFunctionComboBox.createComboBox();
		cmbToFunction.setNotNull(true);
		cmbToFunction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(cmbFromFunction, cmbToFunction);
				
		cbAllWearerFunctions = new JABSCheckBox();		
		cbAllWearerFunctions.setText(res.getString("cbAll"));
		cbAllWearerFunctions.addActionListener(new ActionListener() {                                                                
			public void actionPerformed(ActionEvent event){		                                                                        
				setFunctionSelectionEnabled(!cbAllWearerFunctions.isSelected());
			}                                                      
		});
		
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
		cbAllProducts.addActionListener(new ActionListener() {                                                                
			public void actionPerformed(ActionEvent event){		                                                                        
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
		cbAllReasons.addActionListener(new ActionListener() {                                                                
			public void actionPerformed(ActionEvent event){		                                                                        
				setReasonSelectionEnabled(!cbAllReasons.isSelected());
			}                                                      
		});

		lblFromRagReason = new JLabel();
		lblFromRagReason.setText(res.getString("lblFromRagReason_Text"));
		cmbFromRagReason = RagReasonComboBox.createComboBox();
		cmbFromRagReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromRagReason.setNotNull(true);

		lblToRagReason = new JLabel();
		lblToRagReason.setText(res.getString("lblTo"));
		cmbToRagReason = RagReasonComboBox.createComboBox();
		cmbToRagReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToRagReason.setNotNull(true);
		
		linkFromToField(cmbFromRagReason, cmbToRagReason);
		
		cbAllRagReasons = new JABSCheckBox();		
		cbAllRagReasons.setText(res.getString("cbAll"));
		cbAllRagReasons.addActionListener(new ActionListener() {                                                                
			public void actionPerformed(ActionEvent event){		                                                                        
				setRagReasonSelectionEnabled(!cbAllRagReasons.isSelected());
			}                                                      
		});
			
		
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		
		lblSort = new JLabel();
		lblSort.setText(res.getString("lblSort_Text"));		
		// The String constructor adds the five sort entries, while the no-argument constructor
		// would leave the list empty. The argument's value is never read.
		SortOnComboModel cmbSortOnModel= new SortOnComboModel("");
		cmbSortOn = new JComboBox(cmbSortOnModel);
		cmbSortOn.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		
		lblCustomerOwned = new JLabel();
		lblCustomerOwned.setText(res.getString("lblCustomerOwned_Text"));	
		// createABSRBBtnGroup builds the radio buttons from the option arrays set in
		// CustomerOwnedRBBtnGroup. getRBButton(1) to getRBButton(3) below place them side by side
		// in one row.
		btnGroupCustomerOwned = new CustomerOwnedRBBtnGroup().createABSRBBtnGroup();
		
        cbShowDepartmentLevel = new JABSCheckBox();	
        cbShowDepartmentLevel.setText(res.getString("cbShowDepartmentLevel_Text"));  
        
        cbPagePerWearer = new JABSCheckBox();	
        cbPagePerWearer.setText(res.getString("cbPagePerWearer_Text"));                   
        
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));
 
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));                                                                                

		// Linking components and
		// Creating the panel which is to be displayed on the dialog		
		mainPanel = new ABSGridBagPanel();

		// Each range takes one row: its label in column 1, the from field from column 2, the 'To'
		// label in column 5, the to field from column 6 and the 'All' checkbox in column 9.
		// Section headings span all nine columns.
		mainPanel.addFilledComponent(lblWearerSelection,                 1,  1,  9,1,2);
        mainPanel.addComponent(lblFromDate,                  2,  1);
        mainPanel.addComponent(dfFromDate,                    2,  2,  1,1);
        mainPanel.addComponent(rdFromDate,                    2,  3,  2,1);
        mainPanel.addComponent(lblToDate,                    2,  5);
        mainPanel.addComponent(dfToDate,                      2,  6,  1,1);
        mainPanel.addComponent(rdToDate,                      2,  7,  2,1);
        mainPanel.addComponent(lblFromCustomer,              3,  1);                                              
        mainPanel.addComponent(srfFromCustomer,               3,  2,  3,1);
        mainPanel.addComponent(lblToCustomer,                3,  5);
        mainPanel.addComponent(srfToCustomer,                 3,  6,  3,1);
        mainPanel.addComponent(cbAllCustomers,               3,  9,  1,1);
		mainPanel.addComponent(lblFromDepartment,                  4,  1);
		mainPanel.addComponent(cmbFromDepartment,                  4,  2,  3,1);
		mainPanel.addComponent(lblToDepartment,                  4,  5);		
		mainPanel.addComponent(cmbToDepartment,                  4,  6,  3,1);
		mainPanel.addComponent(cbAllDepartments,                 4,  9,  1,1);
        mainPanel.addComponent(lblFromWearer,                 5,  1);                                              
        mainPanel.addComponent(srfFromWearer,                  5,  2,  3,1);
        mainPanel.addComponent(lblToWearer,                   5,  5);
        mainPanel.addComponent(srfToWearer,                   5,  6,  3,1);
        mainPanel.addComponent(cbAllWearers,                  5,  9,  1,1);
		mainPanel.addComponent(lblFromFunction,                  6,  1);
		mainPanel.addComponent(cmbFromFunction,                  6,  2,  3,1);
		mainPanel.addComponent(lblToFunction,                    6,  5);		
		mainPanel.addComponent(cmbToFunction,                    6,  6,  3,1);
		mainPanel.addComponent(cbAllWearerFunctions,             6,  9,  1,1);
		mainPanel.addFilledComponent(lblProductSelection,                    7,  1,  9,1,2);
        mainPanel.addComponent(lblFromProduct,                8,  1);                                              
        mainPanel.addComponent(srfFromProduct,                 8,  2,  3,1);
        mainPanel.addComponent(lblToProduct,                  8,  5);
        mainPanel.addComponent(srfToProduct,                  8,  6,  3,1);
        mainPanel.addComponent(cbAllProducts,                 8,  9,  1,1);
		mainPanel.addComponent(lblFromReason,                    9,  1);
		mainPanel.addComponent(cmbFromReason,                    9,  2,  3,1);
		mainPanel.addComponent(lblToReason,                      9,  5);		
		mainPanel.addComponent(cmbToReason,                      9,  6,  3,1);
		mainPanel.addComponent(cbAllReasons,                    9,  9,  1,1);
		mainPanel.addComponent(lblFromRagReason,                    10,  1);
		mainPanel.addComponent(cmbFromRagReason,                    10,  2,  3,1);
		mainPanel.addComponent(lblToRagReason,                      10,  5);		
		mainPanel.addComponent(cmbToRagReason,                      10,  6,  3,1);
		mainPanel.addComponent(cbAllRagReasons,                    10,  9,  1,1);
		mainPanel.addFilledComponent(lblMiscellaneousSelection,              11,  1,  9,1,2);
        mainPanel.addComponent(lblSort,                      12,  1);                                              
        mainPanel.addComponent(cmbSortOn,                     12,  2,  3,1);
        mainPanel.addComponent(cbSelections,                 12,  6,  3,1);
        mainPanel.addComponent(lblCustomerOwned,             13,  1);                                              
        mainPanel.addComponent(btnGroupCustomerOwned.getRBButton(1), 13,  2,  1,1);
        mainPanel.addComponent(cbPreview,                    13,  6,  3,1);
        mainPanel.addComponent(btnGroupCustomerOwned.getRBButton(2), 13,  3,  1,1);
        mainPanel.addComponent(btnGroupCustomerOwned.getRBButton(3), 13,  4,  1,1);
        mainPanel.addComponent(cbShowDepartmentLevel,     14,  2,  3,1);      
        mainPanel.addComponent(cbPagePerWearer,     15,  2,  3,1);                                                                              
	
		// Runs last because it sets values on every control created above.
		fillDefaults();
	}
	
	/**
	 * Validates the date, customer, department, wearer, function, product, reason and rag-reason
	 * ranges in that order. At the first failure it shows that range's message and returns false.
	 * An unchecked 'All' box requires both ends to be set with from not after to, while a checked
	 * one swaps in wide bounds. On success it starts MyThread and returns true at once, before the
	 * report is produced.
	 */
	@Override
	public boolean actionOk() 
	{
		//Date Selection
		if(dfFromDate.getDate() == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		java.sql.Date minDate = dfFromDate.getSQLDate();
		
		if(dfToDate.getDate() == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		java.sql.Date maxDate = dfToDate.getSQLDate();
		
		// Equal dates pass. A from-date one day after the to-date gives a positive compareTo and
		// is rejected.
		if(minDate.compareTo(maxDate)>0)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		//Customer Selection
		long minCustomerNo;
		long maxCustomerNo;

		if (!cbAllCustomers.isSelected())
		{
			if(srfFromCustomer.getSelectedCustomer() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			
			if(srfToCustomer.getSelectedCustomer() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			
			// Customers are compared by number, not by name or by their position in the search
			// list. For example, from 120 to 85 is rejected.
			if(maxCustomerNo < minCustomerNo)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// Numeric 'All' bounds run from 0 to a twelve-digit run of nines for customers, and
			// the wearer range below uses the same bounds.
			minCustomerNo = 0;
			maxCustomerNo = 999999999999L;
		}
		
		long minDepartmentCode;
		long maxDepartmentCode;

		if (!cbAllDepartments.isSelected())
		{
			if (cmbFromDepartment.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinDepartment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Uses the department number of the selected item, which the cast expects to be a
			// Department.
			minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
			
			if (cmbToDepartment.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
			
			if(maxDepartmentCode < minDepartmentCode)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minDepartmentCode = 0;
			// Departments use the narrower upper bound 999999.
			maxDepartmentCode = 999999;
		}
		
		long minWearerNo;
		long maxWearerNo;
		
		if (!cbAllWearers.isSelected())
		{
			if (srfFromWearer.getPersistentObject() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinWearer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The wearer number is read through the WearerEmployment held by the search field. Two
			// employments of the same wearer therefore give equal numbers and pass the order
			// check.
			minWearerNo = ((WearerEmployment)srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();
			
			if (srfToWearer.getPersistentObject() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxWearerNo = ((WearerEmployment)srfToWearer.getPersistentObject()).getWearer().getWearerNumber();
			
			if(maxWearerNo < minWearerNo)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minWearerNo = 0;
			maxWearerNo = 999999999999L;
		}
		
		String minFunctionCode;
		String maxFunctionCode;
		
		if (!cbAllWearerFunctions.isSelected())
		{
			if (cmbFromFunction.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinFunction"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minFunctionCode = ((WearerFunction)cmbFromFunction.getSelectedItem()).getCode();
			
			if (cmbToFunction.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxFunction"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxFunctionCode = ((WearerFunction)cmbToFunction.getSelectedItem()).getCode();
			
			// Function codes compare as strings. From 'B' to 'AZ' is rejected because 'B' sorts
			// after 'AZ', while from '10' to '9' passes because '1' sorts before '9'.
			if(minFunctionCode.compareTo(maxFunctionCode) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxFunction1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// String 'All' bounds are a single space and a run of Z's. A code such as 'A1' falls
			// between them, since 'A' (65) is above the space (32) and below 'Z' (90).
			minFunctionCode = " ";
			maxFunctionCode = "ZZZZZZ";
		}

		String minProduct;
		String maxProduct;
		
		if (!cbAllProducts.isSelected())
		{
			if(srfFromProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
			
			if(srfToProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();
			
			if(minProduct.compareTo(maxProduct)>0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minProduct = " ";
			// The product upper bound is twelve Z's, twice the length used for the other codes.
			maxProduct = "ZZZZZZZZZZZZ";
		}
		

		String minReason;
		String maxReason;
		
		// Reason codes follow the same string ordering rule as function codes.
		if (!cbAllReasons.isSelected())
		{
			if (cmbFromReason.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimumReason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minReason = ((ReasonCode)cmbFromReason.getSelectedItem()).getCode();
			
			if (cmbToReason.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumReason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxReason = ((ReasonCode)cmbToReason.getSelectedItem()).getCode();
			
			if(minReason.compareTo(maxReason) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumReason1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minReason = " ";
			maxReason = "ZZZZZZ";
		}
		
		if (!cbAllReasons.isSelected())
		{
			if (cmbFromReason.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimumReason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minReason = ((ReasonCode)cmbFromReason.getSelectedItem()).getCode();
			
			if (cmbToReason.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumReason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxReason = ((ReasonCode)cmbToReason.getSelectedItem()).getCode();
			
			if(minReason.compareTo(maxReason) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumReason1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minReason = " ";
			maxReason = "ZZZZZZ";
		}
		
		String minRagReason;
		String maxRagReason;
		
		// Rag reason codes follow the same null, order and 'All' rules as the reason codes above.
		if (!cbAllRagReasons.isSelected())
		{
			if (cmbFromRagReason.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimumRagReason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minRagReason = ((RagReason)cmbFromRagReason.getSelectedItem()).getCode();
			
			if (cmbToRagReason.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumRagReason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxRagReason = ((RagReason)cmbToRagReason.getSelectedItem()).getCode();
			
			if(minRagReason.compareTo(maxRagReason) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumRagReason1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minRagReason = " ";
			maxRagReason = "ZZZZZZ";
		}
		
		//CustomerOwned
		char customerOwned;
		// Radio value 1 gives 'Y', value 2 gives 'N', and any other value gives 'B'.
		if (btnGroupCustomerOwned.getSelectedValue() == 1)
  			customerOwned = 'Y';
		else if (btnGroupCustomerOwned.getSelectedValue() == 2)
			customerOwned = 'N';
		else
			customerOwned = 'B';
		
		//Sort
		int sortOn;
		// Combo indexes start at 0 but the report's sort values start at 1, so the default index 3
		// sends 4.
		sortOn = cmbSortOn.getSelectedIndex()+1 ;
		
		
		boolean showDepartmentLevel = cbShowDepartmentLevel.isSelected();
		boolean pagePerWearer = cbPagePerWearer.isSelected();
		
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();
		
		// The report uses the current language when it is set to translate descriptions. Otherwise
		// it uses the language of the current business unit's plant.
		Language language = null;
		
		if (ABSSettings.getCurrentLanguage().isTranslateDescription()){
			language = ABSSettings.getCurrentLanguage();
		} 
		else{
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		} 
		
		try {
			// Reloads the language by its ID through the customer manager. If the reload fails,
			// the error is handled and the code is read from the object chosen above.
			language =(Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);

		}
		
		String languageCode = language.getCode();

		try 
		{
			// The thread gets its own fields for every criterion. Errors while the report runs are
			// handled inside the thread and never reach this method.
			new MyThread(minDate, 		maxDate, 
						 minCustomerNo, maxCustomerNo, 
						 minDepartmentCode, maxDepartmentCode, 
						 minWearerNo, maxWearerNo, 
						 minFunctionCode, maxFunctionCode, 
						 minProduct, maxProduct, 
						 minReason, maxReason,
						 minRagReason, maxRagReason, 
						 sortOn, customerOwned, 
						 showDepartmentLevel, pagePerWearer,
						 selections,preview,languageCode).start();
		} 
		
		catch (Exception e) 
		{

			// Only a failure while creating or starting the thread lands here, and then OK returns
			// false.
			ExceptionHandler.handle(e);
			return false;
		}	
		return true;
	}
	
	/**
	 * Supplies the three option values and their texts to the ABSRBBtnGroupModel base. The values
	 * 1, 2 and 3 are what getSelectedValue later returns, and actionOk maps them to 'Y', 'N' and
	 * 'B'.
	 */
	private class CustomerOwnedRBBtnGroup extends ABSRBBtnGroupModel
	{
		/**
		 * A field initializer, so the bundle is loaded before the constructor body reads the
		 * texts.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportRagsPerWearerForm_Res"); 
	
		CustomerOwnedRBBtnGroup()
		 {		
	 		optionValues= new int[3];		
	 		optionText= new String[3];
	 		optionValues[0] = 1; optionText[0] = res.getString("rbYes_Text");
	 		optionValues[1] = 2; optionText[1] = res.getString("rbNo_Text");
	 		optionValues[2] = 3; optionText[2] = res.getString("rbBoth_Text");
		 }
	}
	
	/**
	 * Entry order matters. actionOk sends the selected index plus one as the report's sort value,
	 * so inserting or reordering entries changes what each sort value means, and fillDefaults
	 * selects by index.
	 */
	private class SortOnComboModel extends DefaultComboBoxModel
	{
		public SortOnComboModel()
		{
			super();
		}
		/**
		 * The String parameter only picks this constructor, and it is the one that fills the list.
		 */
		public SortOnComboModel(String dummy)
		{
			addElement(res.getString("Wearer_Number"));		
			addElement(res.getString("Wearer_Search_Name"));
			addElement(res.getString("Wearer_Name"));
			addElement(res.getString("Wearer_Admin"));
			addElement(res.getString("Wearer_Cupboard"));
		}
	}
	
	/**
	 * Holds the validated criteria and produces the report on its own thread, so printing does not
	 * block the thread that pressed OK.
	 */
	private class MyThread extends Thread 
	{
		Date 	minDate;
		Date 	maxDate;
		long 	minCustomerNo;
		long 	maxCustomerNo;
		long 	minDepartmentCode;
		long 	maxDepartmentCode;
		long 	minWearerNo;
		long 	maxWearerNo;
		String 	minFunctionCode;
		String 	maxFunctionCode;
		String 	minProduct;
		String 	maxProduct;
		String 	minReason;
		String 	maxReason;
		String 	minRagReason;
		String 	maxRagReason;
		int 	sortOn;
		char 	customerOwned;
		boolean showDepartmentLevel;
		boolean pagePerWearer;
		boolean selections;
		boolean preview;
		String languageCode;
		
		
		
		/**
		 * Declared to throw RemoteException, which actionOk catches together with any other
		 * exception.
		 */
		MyThread(Date minDate, Date maxDate, long minCustomerNo, long maxCustomerNo,
				long minDepartmentCode, long maxDepartmentCode, long minWearerNo, long maxWearerNo,
				String minFunctionCode, String maxFunctionCode, String minProduct, String maxProduct,
				String minReason, String maxReason, String minRagReason, String maxRagReason, int sortOn,
				char customerOwned, boolean showDepartmentLevel, boolean pagePerWearer, boolean selections,boolean preview, String languageCode) throws RemoteException 
		{
			super();
			// Made a daemon thread, so a running report does not keep the JVM from exiting.
			setDaemon(true);
			this.minDate = minDate;
			this.maxDate = maxDate;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.minDepartmentCode = minDepartmentCode;
			this.maxDepartmentCode = maxDepartmentCode;
			this.minWearerNo = minWearerNo;
			this.maxWearerNo = maxWearerNo;
			this.minFunctionCode = minFunctionCode;
			this.maxFunctionCode = maxFunctionCode;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.minReason = minReason;
			this.maxReason = maxReason;
			this.minRagReason = minRagReason;
			this.maxRagReason = maxRagReason;
			this.sortOn = sortOn;
			this.customerOwned = customerOwned;
			this.showDepartmentLevel = showDepartmentLevel;
			this.pagePerWearer = pagePerWearer;
			this.selections = selections;
			this.preview = preview;
			this.languageCode = languageCode;
			
		}
		
		/**
		 * Opens the RagsPerWearer report, passes every parameter as a string, then prints or
		 * previews the report. Any failure, including server or printing errors, goes to
		 * ExceptionHandler inside this thread.
		 */
		public void run()
		{

			try 
			{

				ReportEngineNew ren = new ReportEngineNew("RagsPerWearer.rpt");
		
				// The plant name and business unit ID are read from ABSSettings when the thread
				// runs, not when OK was pressed.
				ren.setParameter("{?PARAM_PLANT}",						ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				// String.valueOf on a java.sql.Date gives the yyyy-mm-dd form.
				ren.setParameter("{?PARAM_MIN_DATE}",					String.valueOf(minDate));
				ren.setParameter("{?PARAM_MAX_DATE}",					String.valueOf(maxDate));
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", 				String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", 				String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}", 			String.valueOf(minDepartmentCode));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}", 			String.valueOf(maxDepartmentCode));
				ren.setParameter("{?PARAM_MIN_WEARER}", 				String.valueOf(minWearerNo));
				ren.setParameter("{?PARAM_MAX_WEARER}", 				String.valueOf(maxWearerNo));
				ren.setParameter("{?PARAM_MIN_FUNCTION}", 				String.valueOf(minFunctionCode));
				ren.setParameter("{?PARAM_MAX_FUNCTION}", 				String.valueOf(maxFunctionCode));
				ren.setParameter("{?PARAM_MIN_PRODUCT}", 				String.valueOf(minProduct));
				ren.setParameter("{?PARAM_MAX_PRODUCT}", 				String.valueOf(maxProduct));
				ren.setParameter("{?PARAM_MIN_REASONCODE}", 			String.valueOf(minReason));
				ren.setParameter("{?PARAM_MAX_REASONCODE}", 			String.valueOf(maxReason));
				ren.setParameter("{?PARAM_MIN_RAGREASON}", 				String.valueOf(minRagReason));
				ren.setParameter("{?PARAM_MAX_RAGREASON}", 				String.valueOf(maxRagReason));
				// customerOwned becomes the one-letter string 'Y', 'N' or 'B'. The boolean options
				// below become 'true' or 'false'.
				ren.setParameter("{?PARAM_OWNED}",						String.valueOf(customerOwned));
				ren.setParameter("{?PARAM_SORT}",						String.valueOf(sortOn));
				ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}",			String.valueOf(showDepartmentLevel));
				ren.setParameter("{?PARAM_NEW_PAGE_PER_WEARER}",		String.valueOf(pagePerWearer));
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}",			String.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}",				String.valueOf(languageCode));
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}",			String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
				
				// When preview is set the report opens in a preview; otherwise it is sent straight
				// to the printer.
				if (!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);
			} 
			catch(Exception e) 
			{
				ExceptionHandler.handle(e);
			}
		}
	 }
}
