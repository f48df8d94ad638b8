/*
 * Builds a Swing dialog that collects filters for a collection-activity report and then prints or
 * previews that report. The filters are a date range and from/to ranges for chain, customer,
 * department, wearer and product, plus choices for which report sections to print.
 * initializeMainPanel creates, wires and lays out the widgets, then calls fillDefaults. Each "All"
 * checkbox drives a set…SelectionEnabled helper that clears and disables its range, or enables and
 * prefills it. Department and wearer ranges can only be opened when the from and to customer are
 * equal. actionOk validates the input and turns it into min/max bounds, using wide placeholder
 * bounds where "All" is ticked. It then hands everything to MyThread, which stores the bounds on
 * the application server and runs the report with the returned run id.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Wearer;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.ChainComboBox;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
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
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportCollectionActivityForm extends ABSReportFormSelectionDialog {
	/**
	 * Assigned only in initializeMainPanel. Every label, title and error message in the form reads
	 * from it.
	 */
	ABSResourceBundle res;
	
	JABSFaddingLabel lblMainSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	
	//Chain
	private JLabel lblFromChain;
	private JLabel lblToChain;
	private ChainComboBox cmbFromChain;
	private ChainComboBox cmbToChain;
	private JABSCheckBox cbAllChains;
	
	//Customer
	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;
		
	//Date
	private JLabel lblFromDate;
	private JLabel lblToDate;
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;
	private JABSRedisplayDate rdFromDate;
	private JABSRedisplayDate rdToDate;
	
	//Department
	private JLabel lblFromDepartment;
	private JLabel lblToDepartment;
	private DepartmentComboBox cmbFromDepartment;
	private DepartmentComboBox cmbToDepartment;
	private JABSCheckBox cbAllDepartments;
	
	
	//Wearer
	private JLabel lblFromWearer;
	private JLabel lblToWearer;
	private WearerComboBox cmbFromWearer;
	private WearerComboBox cmbToWearer;
	private JABSCheckBox cbAllWearers;
	
	//Product
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;
		
	// Miscellaneous Selection
	private JLabel lblPrintSections;
	private JABSCheckBox cbScans;
	private JABSCheckBox cbBarcodeExceptions;
	private JABSCheckBox cbDeliveryNote;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;
	
	/**
	 * The lowest and highest customer of the current business unit, fetched once in fillDefaults.
	 * setCustomerSelectionEnabled uses them to prefill the customer range when "All" is unticked.
	 * Both stay null if the fetch fails.
	 */
	private Customer minCustomer;
	private Customer maxCustomer;
	
	/**
	 * Report file that MyThread.run opens with ReportEngineNew.
	 */
	private final static String reportName = "CollectionActivity.rpt";
	
	public ReportCollectionActivityForm(Frame f) throws Exception {
		super(f);
		// res has no field initializer and is set only in initializeMainPanel. This line therefore
		// needs initializeMainPanel to have already run inside super(f); otherwise getString is
		// called on null.
		setTitle(res.getString("titleReportCollectionActivity"));
	}
	
	/**
	 * Puts the form into its start state: every range set to "All", a fixed date window, and every
	 * section and option ticked. setCustomerSelectionEnabled(false) runs before minCustomer and
	 * maxCustomer are loaded, and it leaves the department and wearer "All" boxes ticked and
	 * disabled. The try block below then re-enables them only in the single-customer case.
	 */
	private void fillDefaults() {
		cbAllChains.setSelected(true);
		setChainSelectionEnabled(false);
		cbAllCustomers.setSelected(true);
		setCustomerSelectionEnabled(false);
		
		try {
			// If either remote call throws, the handler reports the error and the department and
			// wearer lines are skipped. Those boxes then stay as
			// setCustomerSelectionEnabled(false) left them: ticked and disabled.
			this.minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr()
			        .getMinCustomer(false, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
			this.maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr()
			        .getMaxCustomer(false, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
			cbAllDepartments.setSelected(true);
			cbAllWearers.setSelected(true);
			// Both boxes become editable only when the unit's lowest and highest customer are
			// equal. A null from either fetch keeps them disabled.
			cbAllDepartments.setEnabled(minCustomer!= null && maxCustomer!= null && minCustomer.equals(maxCustomer)); 
			cbAllWearers.setEnabled(minCustomer!= null && maxCustomer!= null && minCustomer.equals(maxCustomer));
			setDepartmentSelectionEnabled(false);
			setWearerSelectionEnabled(false);
		} catch(Exception e) {
			ExceptionHandler.handle(e);
		}
		
		Calendar cal = Calendar.getInstance();
		// The from date is today offset by -6 days and the to date today offset by 0. Both are
		// built from the same Calendar reading.
		dfFromDate.setDate(ABSUtil.getDatePlusDays(new java.sql.Date(cal.getTime().getTime()),-6));
		dfToDate.setDate(ABSUtil.getDatePlusDays(new java.sql.Date(cal.getTime().getTime()),0));
		
		/*Product*/
		cbAllProducts.setSelected(true); 
		cbAllProducts.setEnabled(true); 
		setProductSelectionEnabled(false);
		
		/*Miscellaneous*/
		cbScans.setSelected(true);
		cbBarcodeExceptions.setSelected(true);
		cbDeliveryNote.setSelected(true);
		cbSelections.setSelected(true);
		cbPreview.setSelected(true);
	} // end of fillDefaults()

	/**
	 * Disabling clears both combos. Enabling preselects the first entry in From and the last in
	 * To, so the range starts out covering the whole list. Enabling expects at least one chain in
	 * the model, because index 0 is selected directly.
	 */
	private void setChainSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromChain.clearField();
			cmbToChain.clearField();
		}
		cmbFromChain.setEnabled(enabled);
		cmbToChain.setEnabled(enabled);
		if (enabled) {
			cmbFromChain.setSelectedIndex(0);
			cmbToChain.setSelectedIndex(cmbToChain.getModel().getSize()-1);
		}
	} // end of setChainSelectionEnabled()
	
	/**
	 * Disabling clears both customer fields and forces departments and wearers back to "All" with
	 * their boxes disabled, since those lists are loaded for one chosen customer. Enabling
	 * prefills the fields with minCustomer and maxCustomer. This method never re-enables the
	 * department or wearer boxes; only fillDefaults and checkCustomerSelection do.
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
		if(enabled) {
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}
	} // end of setCustomerSelectionEnabled()
	
	/**
	 * Runs from the action listeners of both customer fields. With both ends chosen, it resets
	 * departments and wearers to "All" and closes their ranges. It then makes their boxes editable
	 * only when the two customers are equal: from 1001 to 1001 enables them, from 1001 to 1005
	 * disables them. If either end is empty, nothing changes.
	 */
	public void checkCustomerSelection() {
		if(srfFromCustomer.getSelectedCustomer() != null && srfToCustomer.getSelectedCustomer() != null) {
			cbAllDepartments.setSelected(true); 
			cbAllWearers.setSelected(true); 
			if(srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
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
		else return;
	} // end of checkCustomerSelection()
	
	/**
	 * Enabling reloads both combos with the departments of the from customer. Using the from
	 * customer is enough because this path is reachable only when the from and to customers are
	 * equal. If either customer is missing, it returns after enabling, leaving empty combos
	 * enabled.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromDepartment.clearField();
			cmbToDepartment.clearField();
		}
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);
		if (enabled) {
			if(srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) return;
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(),true);
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(),true);
			cmbFromDepartment.setSelectedIndex(0);
			// The size is read from the From combo. Both combos were just refreshed for the same
			// customer, so their sizes match.
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
		}
	} // end of setDepartmentSelectionEnabled()
	
	/**
	 * Only clears and toggles the two fields. No default range is preselected, so with "All"
	 * unticked the user must choose both products before OK passes validation.
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		if (!enabled) {
			srfFromProduct.clearField();
			srfToProduct.clearField();
		}
		srfFromProduct.setEnabled(enabled);
		srfToProduct.setEnabled(enabled);
	} // end of setProductSelectionEnabled()
	
	/**
	 * Here the enabled state is set before clearing, the reverse of the other helpers. The early
	 * return checks only the from customer, not the to customer.
	 */
	private void setWearerSelectionEnabled(boolean enabled) {
		cmbFromWearer.setEnabled(enabled);
		cmbToWearer.setEnabled(enabled);
		
		if (!enabled) {
			cmbFromWearer.clearField();
			cmbToWearer.clearField();
		}
		
		if(enabled) {
			if(srfFromCustomer.getSelectedCustomer() == null) return;
			cmbFromWearer.refresh(srfFromCustomer.getSelectedCustomer().getID(),true);
			cmbToWearer.refresh(srfFromCustomer.getSelectedCustomer().getID(),true);
			cmbFromWearer.setSelectedIndex(0);
			cmbToWearer.setSelectedIndex(cmbToWearer.getModel().getSize() - 1);
		}
	} // end of setWearerSelectionEnabled()
	
	public void checkPrintSectionsSelection() {
		// OK is usable while at least one of scans, barcode exceptions or delivery note is ticked.
		// Selections and Preview do not count. For example, unticking all three sections disables
		// OK even if Preview is ticked.
		btnOk.setEnabled(cbScans.isSelected() || cbBarcodeExceptions.isSelected() || cbDeliveryNote.isSelected());
	} // end of checkPrintSectionsSelection()
	
	@Override
	public void initializeMainPanel() throws Exception {
		// Loaded first because every setText below reads from it.
		res = ABSResourceBundle.getBundle("ReportCollectionActivityForm_Res");
		
		//Main Selection:
		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMainSelection_Text"));
		
		//Date:
		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblDate_Text"));
		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);
		rdFromDate = new JABSRedisplayDate();
		rdFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdFromDate.setRedisplayFor(dfFromDate);

		lblToDate = new JLabel();
		lblToDate.setText(res.getString("to"));
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);
		rdToDate = new JABSRedisplayDate();
		rdToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdToDate.setRedisplayFor(dfToDate);
		
		//Chain:
		lblFromChain = new JLabel();
		lblFromChain.setText(res.getString("lblFromChain"));
		cmbFromChain = ChainComboBox.createComboBox();
		cmbFromChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromChain.setNotNull(true);
				
		lblToChain = new JLabel();
		lblToChain.setText(res.getString("to"));
		cmbToChain = ChainComboBox.createComboBox();
		cmbToChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToChain.setNotNull(true);
		
		linkFromToField(cmbFromChain, cmbToChain);

		cbAllChains = new JABSCheckBox();
		cbAllChains.setText(res.getString("All"));
		// The helper receives the inverse of the tick state: ticking "All" closes the manual
		// range, and unticking it opens the range.
		cbAllChains.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setChainSelectionEnabled(!cbAllChains.isSelected());
			}
		});
		
		//Customers:
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
		// Both customer fields call checkCustomerSelection, so a change at either end re-evaluates
		// whether departments and wearers may be filtered.
		srfFromCustomer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});

		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("to"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setFilterForProcessedOrDefaultBU(true);
		srfToCustomer.setNotNull(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});
		
		linkFromToField(srfFromCustomer, srfToCustomer);

		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("All"));
		cbAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});
				
		//Departmant:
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
				
		//Wearer:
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
				setWearerSelectionEnabled(!cbAllWearers.isSelected());
			}
		});
		
		//Product:
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setFilterForActive(true);
		// Both product fields get identical filters, so From and To search the same product set.
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 3);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("to"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setNotNull(true);
		srfToProduct.setFilterForActive(true);
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 3);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(srfFromProduct, srfToProduct);

		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("All"));
		cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});
		
		// Miscellaneous Selection
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
						
		lblPrintSections = new JLabel();
		lblPrintSections.setText(res.getString("lblPrintSections_Text"));
						
		cbScans = new JABSCheckBox();
		cbScans.setText(res.getString("cbScans_Text"));
		// Only the three section boxes re-run checkPrintSectionsSelection. Preview and Selections
		// have no listener because they do not affect OK.
		cbScans.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkPrintSectionsSelection();
			}
		});
		
		cbBarcodeExceptions = new JABSCheckBox();
		cbBarcodeExceptions.setText(res.getString("cbBarcodeExceptions_Text"));
		cbBarcodeExceptions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkPrintSectionsSelection();
			}
		});
		
		cbDeliveryNote = new JABSCheckBox();
		cbDeliveryNote.setText(res.getString("cbDeliveryNote_Text"));
		cbDeliveryNote.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkPrintSectionsSelection();
			}
		});
				
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		
		//Main Panel
		mainPanel = new ABSGridBagPanel();
		
		// line is the row argument. It is incremented in the call that adds each row's last
		// component, so the next row starts on a fresh line. The two section headers use
		// addFilledComponent and also advance line.
		int line = 1;
		
		//Arrangement:
		mainPanel.addFilledComponent(lblMainSelection, line++, 1, 9, 1, 2);
			mainPanel.addComponent(lblFromDate, line, 1);
			mainPanel.addComponent(dfFromDate, line, 2, 1, 1);
			mainPanel.addComponent(rdFromDate, line, 3, 1, 1);
			mainPanel.addComponent(lblToDate, line, 5);
			mainPanel.addComponent(dfToDate, line, 6, 1, 1);
			mainPanel.addComponent(rdToDate, line++, 7, 1, 1);
		
			mainPanel.addComponent(lblFromChain, line, 1);
			mainPanel.addComponent(cmbFromChain, line, 2, 3, 1);
			mainPanel.addComponent(lblToChain, line, 5);
			mainPanel.addComponent(cmbToChain, line, 6, 3, 1);
			mainPanel.addComponent(cbAllChains, line++, 9, 1, 1);
			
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
	
			mainPanel.addComponent(lblFromProduct, line, 1);
			mainPanel.addComponent(srfFromProduct, line, 2, 3, 1);
			mainPanel.addComponent(lblToProduct, line, 5);
			mainPanel.addComponent(srfToProduct, line, 6, 3, 1);
			mainPanel.addComponent(cbAllProducts, line++, 9, 1, 1);
			
		mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9, 1, 2);
		 mainPanel.addComponent(lblPrintSections, line, 1);
			// The sections and options take three rows: scans beside selections, barcode
			// exceptions beside preview, then delivery note alone.
			mainPanel.addComponent(cbScans, line, 2, 3, 1);
			mainPanel.addComponent(cbSelections, line++, 6, 3, 1);
			mainPanel.addComponent(cbBarcodeExceptions, line, 2, 3, 1);
			mainPanel.addComponent(cbPreview, line++, 6, 3, 1);
			mainPanel.addComponent(cbDeliveryNote, line++, 2, 3, 1);
		
			// Must come last, because it sets and clears every widget created above. Calling it
			// earlier would reach fields that are still null.
			fillDefaults();
	} // end of initializeMainPanel()
	
	/**
	 * Checks the sections in a fixed order: chain, customer, date, department, wearer, product.
	 * The first problem shows an error dialog and returns false without starting anything.
	 * Sections with "All" ticked get placeholder bounds instead of validated ones. On success it
	 * starts MyThread and returns true without waiting for the report.
	 */
	@SuppressWarnings("deprecation") @Override
	public boolean actionOk() {
		// primary section:
		String minChainCode; String maxChainCode; 
		long minCustomerNo; long maxCustomerNo;
		java.sql.Date fromDate = null; java.sql.Date toDate = null; 
		long minDepartmentCode; long maxDepartmentCode;
		long minWearerNo; long maxWearerNo; 
		String minProductCode; String maxProductCode;
		// printSection:
		boolean scans; boolean barcodeExceptions; boolean deliveryNote; boolean preview;
		boolean selections;

		// Make Selection:
		
		// Chain:
		if (!cbAllChains.isSelected()) {
			if (cmbFromChain.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,	res.getString("msgMinimumChain"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minChainCode = ((Chain) cmbFromChain.getSelectedItem()).getCode();
			if (cmbToChain.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumChain"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxChainCode = ((Chain) cmbToChain.getSelectedItem()).getCode();
			// Chain codes are compared as strings, so order is lexicographic. For example, from
			// "B9" to "B10" is rejected because "B9" compares greater than "B10".
			if (minChainCode.compareTo(maxChainCode) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumChain1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// Placeholder string bounds used when all chains are wanted. They go unchanged into
			// the stored report parameters.
			minChainCode = " ";
			maxChainCode = "ZZZZZZ";
		}
		
		// Customer:
		if (!cbAllCustomers.isSelected()) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			// Customers are ranged by number, not by code. Equal numbers pass.
			if (maxCustomerNo < minCustomerNo) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minCustomerNo = 0;
			// Wide numeric bounds used when all customers are wanted.
			maxCustomerNo = 999999999999L;
		}
		
		// Date:
		if (dfFromDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMinimumDate"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		fromDate = dfFromDate.getSQLDate();
		if (dfToDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaximumDate"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		toDate = dfToDate.getSQLDate();
		if (fromDate.compareTo(toDate) > 0) {
			JOptionPane.showMessageDialog(this,	res.getString("msgMaximumDate1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Department:
		if (!cbAllDepartments.isSelected()) {
			if (cmbFromDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,	res.getString("msgMinDepartment"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The department bound is the department number, compared numerically below.
			minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
			if (cmbToDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
			if (maxDepartmentCode < minDepartmentCode) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment1"),	res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minDepartmentCode = 0;
			// Placeholder bounds for all departments. The upper value is smaller than the customer
			// and wearer ones.
			maxDepartmentCode = 999999L;
		}
		
		// Wearer:
		if (!cbAllWearers.isSelected()) {
			if (cmbFromWearer.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinWearer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The wearer bound is the wearer number from the selected Wearer.
			minWearerNo = ((Wearer)cmbFromWearer.getSelectedItem()).getWearerNumber();
			if (cmbToWearer.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxWearerNo = ((Wearer)cmbToWearer.getSelectedItem()).getWearerNumber();
			if (maxWearerNo < minWearerNo) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minWearerNo = 0;
			maxWearerNo = 999999999999L;
		}
		
		// Product:
		if (!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"),	res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductCode = srfFromProduct.getSelectedProduct().getCode();
			if (srfToProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"),	res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProductCode = srfToProduct.getSelectedProduct().getCode();
			if (minProductCode.compareTo(maxProductCode) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minProductCode = " ";
			// Placeholder string bounds for all products, compared in the same lexicographic way
			// as chain codes.
			maxProductCode = "ZZZZZZZZZZZZ";
		}
		
		// The three section flags are later stored as report parameters. Selections becomes a
		// direct report parameter, and Preview chooses between printing and previewing.
		scans = cbScans.isSelected();
		barcodeExceptions = cbBarcodeExceptions.isSelected();
		deliveryNote = cbDeliveryNote.isSelected();
		
		selections = cbSelections.isSelected();
		preview = cbPreview.isSelected();		

		// language passed on to the report
		Language language = null;
		// The report uses the user's current language when that language has
		// isTranslateDescription set. Otherwise it uses the language of the current business
		// unit's plant.
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		try {
			// The language is reloaded from the server by its ID. If that fails, the error is
			// reported and the object already taken from the settings is kept, so the code below
			// still reads from it.
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr()
			        .genericLoad(language.getID(), Language.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

		// Only the language code is handed to the thread, not the Language object.
		String languageCode = language.getCode();

		// print in a separate thread so the form can be closed
		MyThread t;
		try {
			// Any exception from building or starting the thread is reported, and actionOk returns
			// false as for invalid input.
			t = new MyThread(minChainCode, maxChainCode, minCustomerNo, maxCustomerNo,
			        fromDate, toDate, minDepartmentCode, maxDepartmentCode, minWearerNo,
			        maxWearerNo, minProductCode, maxProductCode, scans, barcodeExceptions, deliveryNote, preview, selections, languageCode);
			// start returns at once and the report runs on the worker thread. Because that thread
			// is a daemon, the JVM does not wait for it when exiting.
			t.start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		return true;
	}

	/**
	 * Daemon thread that stores the report parameters and prints or previews
	 * the report without blocking the caller.
	 */
	private class MyThread extends Thread {

		/**
		 * Copies of the validated bounds and flags taken from actionOk. run only reads them after
		 * construction.
		 */
		String minChainCode;
		String maxChainCode;
		long minCustomerNo;
		long maxCustomerNo;
		java.sql.Date fromDate = null;
		java.sql.Date toDate = null;
		long minDepartmentCode;
		long maxDepartmentCode;
		long minWearerNo;
		long maxWearerNo;
		String minProductCode; 
		String maxProductCode;
		boolean scans; boolean barcodeExceptions; boolean deliveryNote; boolean preview;
		boolean selections;
		
		String languageCode;

		MyThread(String minChainCode, String maxChainCode, long minCustomerNo, long maxCustomerNo, java.sql.Date fromDate, java.sql.Date toDate, long minDepartmentCode, long maxDepartmentCode,
		        long minWearerNo, long maxWearerNo, String minProductCode, String maxProductCode, boolean scans, boolean barcodeExceptions, boolean deliveryNote, boolean preview, boolean selections,
		        String languageCode) throws java.rmi.RemoteException {
			// Must precede start: Thread.setDaemon throws IllegalThreadStateException on a thread
			// that is already running.
			this.setDaemon(true);
			this.minChainCode = minChainCode;
			this.maxChainCode = maxChainCode;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.fromDate = fromDate;
			this.toDate = toDate;
			this.minDepartmentCode = minDepartmentCode;
			this.maxDepartmentCode = maxDepartmentCode;
			this.minWearerNo = minWearerNo;
			this.maxWearerNo = maxWearerNo;
			this.minProductCode = minProductCode;
			this.maxProductCode = maxProductCode;
			this.scans = scans;
			this.barcodeExceptions = barcodeExceptions;
			this.deliveryNote = deliveryNote;
			this.selections = selections;
			this.preview = preview;
			
			this.languageCode = languageCode;
		}

		/**
		 * Order matters here. The parameters are stored on the server first to obtain a run id,
		 * and only then is that id passed to the report and the report printed. Exceptions are
		 * reported through ExceptionHandler on this worker thread, not on the Swing event thread.
		 */
		@SuppressWarnings("deprecation") @Override public void run() {
			/**
			 * define, fill and run report engine
			 */
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);
				// Selections goes straight to the report as "true" or "false", unlike the three
				// section flags, which travel through ReportParam.
				ren.setParameter("{?PARAM_PRINT_SELECTIONS}", String.valueOf(selections));
				ren.setParameter("{?PARAM_PLANT}",
				        ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				/*
				 * Put input parameters into a ReportParam object and store it
				 * on the server
				 */
				ReportParam rp = new ReportParam(
				        ProxyAppServer.getInstance().getCurrentSysUserID());
				// Each bound goes into a numbered slot of ReportParam: dates in the date slots,
				// customer, department and wearer bounds in number slots 1–6.
				rp.setDateValue1(fromDate);
				rp.setDateValue2(toDate);
				rp.setNumber1Value(minCustomerNo);
				rp.setNumber2Value(maxCustomerNo);
				rp.setNumber3Value(minDepartmentCode);
				rp.setNumber4Value(maxDepartmentCode);
				rp.setNumber5Value(minWearerNo);
				rp.setNumber6Value(maxWearerNo);
			    // The business unit ID goes into number slot 9. Slots 7 and 8 are left unset.
			    rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
				// The language code goes into the plain string slot. Chain and product bounds go
				// into string slots 1–4.
				rp.setStringValue(languageCode);
				rp.setStringValue1(minChainCode);
				rp.setStringValue2(maxChainCode);
				rp.setStringValue3(minProductCode);
				rp.setStringValue4(maxProductCode);
				// The section flags are stored as the strings "true" or "false" in string slots
				// 5–7.
				rp.setStringValue5(String.valueOf(scans));
				rp.setStringValue6(String.valueOf(barcodeExceptions));
				rp.setStringValue7(String.valueOf(deliveryNote));

				// createReportParams takes a list; here it holds the single ReportParam.
				ArrayList parameters = new ArrayList();
				parameters.add(rp);

				// If storing the parameters fails, the error is shown and the report is not run.
				long reportRunID = -1;
				// On failure the handler reports the error and run returns before the report is
				// printed or previewed, so the initial -1 is never sent to the report.
				try {
					reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr()
					        .createReportParams(parameters);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
					return;
				}

				// the report finds its stored parameters by this run id
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

				// Preview unticked prints directly; ticked opens a print preview of the same
				// engine.
				if (!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	} // end of class MyThread

} // end of class ReportCollectionActivityForm
