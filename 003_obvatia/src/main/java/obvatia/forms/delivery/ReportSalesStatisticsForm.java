/*
 * Builds a dialog that collects a delivery-date range, a bill-to or delivery customer number range
 * and print options, then prints or previews the sales statistics report. initializeMainPanel
 * creates the widgets, lays them out on a grid and fills the defaults. The two "All" checkboxes
 * and the methods they call keep at most one customer range editable at a time. actionOk validates
 * the input, turns empty customer fields into open bounds and hands everything to a daemon thread,
 * which sets the report parameters and sends the report to the printer or the preview. minCustomer
 * and maxCustomer are loaded once in fillDefaults and used throughout as the default range ends.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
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
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportSalesStatisticsForm extends ABSReportFormSelectionDialog {

	/**
	 * Resource bundle for every label and message; it is assigned only in initializeMainPanel.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblDateSelection;
	JABSFaddingLabel lblCustomerSelection;

	private JLabel lblFromDeliveryDate;
	private JABSDateField dfFromDeliveryDate;
	private JABSRedisplayDate txtRedisplayFromDeliveryDate;

	private JLabel lblToDeliveryDate;
	private JABSDateField dfToDeliveryDate;
	private JABSRedisplayDate txtRedisplayToDeliveryDate;

	private JLabel lblFromBillCustomer;
	private JABSCustomerSearchField srfFromBillCustomer;

	private JLabel lblToBillCustomer;
	private JABSCustomerSearchField srfToBillCustomer;

	private JABSCheckBox cbAllBillCustomers;

	private JLabel lblFromDelCustomer;
	private JABSCustomerSearchField srfFromDelCustomer;

	private JLabel lblToDelCustomer;
	private JABSCustomerSearchField srfToDelCustomer;

	private JABSCheckBox cbAllDelCustomers;

	private JABSCheckBox cbSelections;
	
	private JABSCheckBox cbPreview;

	/**
	 * Lowest and highest customer of the current business unit. They are the default ends of both
	 * ranges and are compared against by the From-field listeners.
	 */
	Customer		minCustomer;
	Customer		maxCustomer;

	/**
	 * Shared by the print-configuration lookup in fillDefaults and by the report engine in
	 * MyThread.
	 */
	private static final String reportName = "SalesStatistics.rpt";

    public ReportSalesStatisticsForm(Frame par) throws Exception {
        super(par);
        // Relies on res already being loaded by initializeMainPanel, because it is not assigned
        // anywhere else.
        setTitle(res.getString("titleReportSalesStatistics"));
    }
    
    /**
     * Both dates default to today, and both customer ranges default to minCustomer..maxCustomer.
     * The preview checkbox follows the saved print configuration for this form, report and
     * workstation. If no configuration exists, preview is on.
     */
    private void fillDefaults() {
    	dfFromDeliveryDate.setDate(new java.sql.Date(System.currentTimeMillis()));
    	dfToDeliveryDate.setDate(new java.sql.Date(System.currentTimeMillis()));
    	
    	// If the customer lookup fails, the error is reported and the search fields keep their
    	// previous content. minCustomer and maxCustomer then stay unset.
    	try {
    		minCustomer = (Customer) ((Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, false, 
    				ABSSettings.getCurrentBusinessUnit().getID(), false, null));
    		maxCustomer = (Customer) ((Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, false, 
    				ABSSettings.getCurrentBusinessUnit().getID(), false, null));
			srfFromBillCustomer.setPersistentObject(minCustomer);
			srfToBillCustomer.setPersistentObject(maxCustomer);
			
			srfFromDelCustomer.setPersistentObject(minCustomer);
			srfToDelCustomer.setPersistentObject(maxCustomer);
		} 
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		cbSelections.setSelected(true);
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportSalesStatistics",
				reportName, ABSSettings.getWorkstationSettings());
                cbPreview.setSelected(fpc!=null?fpc.isPreview():true);
    	
    }
    
    /**
     * Called with the inverse of the bill "All" box. Enabling restores the full min..max bill
     * range and clears and disables the delivery fields. Disabling just clears the bill fields.
     * The final checkCustomerSelection call then brings the delivery side into line.
     */
    private void setBillCustomerSelectionEnabled(boolean enabled) {
    	srfFromBillCustomer.setEnabled(enabled);
    	srfToBillCustomer.setEnabled(enabled);
    	if (enabled == false) {
    		srfFromBillCustomer.clearField();
    		srfToBillCustomer.clearField();
    	}
    	else {
        	srfFromBillCustomer.setPersistentObject(minCustomer);
        	srfToBillCustomer.setPersistentObject(maxCustomer);	
        	srfToDelCustomer.clearField();
        	srfFromDelCustomer.clearField();
        	srfFromDelCustomer.setEnabled(false);
        	srfToDelCustomer.setEnabled(false);        	
    	}
    	// This must run after the bill fields change. It is what ticks or unticks the delivery
    	// "All" box and re-enables the delivery range once the bill range is switched off.
    	checkCustomerSelection();
    }
    
    /**
     * Called with the inverse of the delivery "All" box. A cleared field is later read as an open
     * bound in actionOk.
     */
    private void setDelCustomerSelectionEnabled(boolean enabled) {
    	srfFromDelCustomer.setEnabled(enabled);
    	srfToDelCustomer.setEnabled(enabled);
    	if (enabled == false) {
    		srfFromDelCustomer.clearField();
    		srfToDelCustomer.clearField();
    	}
    	else {
        	srfFromDelCustomer.setPersistentObject(minCustomer);
        	srfToDelCustomer.setPersistentObject(maxCustomer);	
    	}
    }
    
    /**
     * Ticking bill "All" unticks delivery "All", then fills and enables the delivery range so it
     * becomes the active filter. Unticking bill "All" forces delivery "All" on. The delivery "All"
     * box can only be changed while bill "All" is ticked.
     */
    private void checkCustomerSelection() {
    	
    	if (cbAllBillCustomers.isSelected()) {
    		cbAllDelCustomers.setSelected(false);
    		srfFromDelCustomer.setPersistentObject(minCustomer);
    		srfToDelCustomer.setPersistentObject(maxCustomer);
        	srfFromDelCustomer.setEnabled(true);
        	srfToDelCustomer.setEnabled(true);    		
    	}
    	
    	if (!cbAllBillCustomers.isSelected()) {
    		cbAllDelCustomers.setSelected(true);
    	}
    	
    	cbAllDelCustomers.setEnabled(cbAllBillCustomers.isSelected());    	    
    }    

    /**
	 * initialize the main panel
	 */
    @Override
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportSalesStatisticsForm_Res");

		lblDateSelection = new JABSFaddingLabel();
		lblDateSelection.setText(res.getString("lblDateSelection_Text"));

		lblFromDeliveryDate = new JLabel();
		lblFromDeliveryDate.setText(res
				.getString("lblFromDeliveryDate_Text"));
		dfFromDeliveryDate = new JABSDateField();

		txtRedisplayFromDeliveryDate = new JABSRedisplayDate();
		txtRedisplayFromDeliveryDate
				.setRedisplayFor(dfFromDeliveryDate);

		lblToDeliveryDate = new JLabel();
		lblToDeliveryDate.setText(res
				.getString("lblTo_Text"));
		dfToDeliveryDate = new JABSDateField();

		txtRedisplayToDeliveryDate = new JABSRedisplayDate();
		txtRedisplayToDeliveryDate
				.setRedisplayFor(dfToDeliveryDate);

		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
		
		lblFromBillCustomer = new JLabel();
		lblFromBillCustomer.setText(res
				.getString("lblFromBillCustomer_Text"));

		srfFromBillCustomer = new JABSCustomerSearchField();
		srfFromBillCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// When From is moved off the minimum and To still holds the maxCustomer object, To is set
		// to the same customer. For example, choosing customer 1200 as From turns the range into
		// 1200..1200.
		srfFromBillCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!srfFromBillCustomer.getSelectedCustomer().equals(minCustomer)) {
					if (srfToBillCustomer.getSelectedCustomer() == maxCustomer) {
						srfToBillCustomer.setPersistentObject(srfFromBillCustomer
								.getSelectedCustomer());
					}
				}
			}
		});
		
		lblToBillCustomer = new JLabel();
		lblToBillCustomer.setText(res
				.getString("lblTo_Text"));

		srfToBillCustomer = new JABSCustomerSearchField();
		srfToBillCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		cbAllBillCustomers = new JABSCheckBox();
		cbAllBillCustomers.setText(res.getString("cbAll_Text"));
		// The checkbox state is read after the click, so ticking it passes false and disables the
		// bill range.
		cbAllBillCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setBillCustomerSelectionEnabled(!cbAllBillCustomers.isSelected());
			}
		});

		lblFromDelCustomer = new JLabel();
		lblFromDelCustomer.setText(res
				.getString("lblFromDelCustomer_Text"));

		srfFromDelCustomer = new JABSCustomerSearchField();
		srfFromDelCustomer.setFilterForProcessedBU(true);
		srfFromDelCustomer.setFilterForActive(false);		
		srfFromDelCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);		
		// Same narrowing rule as the bill From field, applied to the delivery range.
		srfFromDelCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!srfFromDelCustomer.getSelectedCustomer().equals(minCustomer)) {
					if (srfToDelCustomer.getSelectedCustomer() == maxCustomer) {
						srfToDelCustomer.setPersistentObject(srfFromDelCustomer
								.getSelectedCustomer());
					}
				}
			}
		});
		
		lblToDelCustomer = new JLabel();
		lblToDelCustomer.setText(res
				.getString("lblTo_Text"));

		srfToDelCustomer = new JABSCustomerSearchField();
		srfToDelCustomer.setFilterForProcessedBU(true);
		srfToDelCustomer.setFilterForActive(false);		
		srfToDelCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		cbAllDelCustomers = new JABSCheckBox();
		cbAllDelCustomers.setText(res.getString("cbAll_Text"));
		cbAllDelCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setDelCustomerSelectionEnabled(!cbAllDelCustomers.isSelected());
			}
		});
		
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreviewBeforePrint"));

		// The grid takes row first, then column, then optional width and height. Each customer row
		// uses columns 1 to 7, with the "All" box in column 7.
		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(lblDateSelection, 1, 1, 6, 1,
				GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblFromDeliveryDate, 2, 1);
		mainPanel.addComponent(dfFromDeliveryDate, 2, 2, 1, 1);
		mainPanel.addFilledComponent(txtRedisplayFromDeliveryDate, 2, 3,
				1, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblToDeliveryDate, 2, 4);
		mainPanel.addComponent(dfToDeliveryDate, 2, 5, 1, 1);
		mainPanel.addFilledComponent(txtRedisplayToDeliveryDate, 2, 6, 1,
				1, GridBagConstraints.HORIZONTAL);
		
		mainPanel.addFilledComponent(lblCustomerSelection, 4, 1, 6, 1,
				GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblFromBillCustomer, 5, 1);
		mainPanel.addComponent(srfFromBillCustomer, 5, 2, 2, 1);
		mainPanel.addComponent(lblToBillCustomer, 5, 4);
		mainPanel.addComponent(srfToBillCustomer, 5, 5, 2, 1);
		mainPanel.addComponent(cbAllBillCustomers, 5,7);
		mainPanel.addComponent(lblFromDelCustomer, 6, 1);
		mainPanel.addComponent(srfFromDelCustomer, 6, 2, 2, 1);
		mainPanel.addComponent(lblToDelCustomer, 6, 4);
		mainPanel.addComponent(srfToDelCustomer, 6, 5, 2, 1);
		mainPanel.addComponent(cbAllDelCustomers, 6,7);
		
		mainPanel.addComponent(cbSelections, 7, 2, 2, 1);		
		mainPanel.addComponent(cbPreview, 7, 5, 2, 1);

		// This has to come after every field above exists. fillDefaults fills both ranges.
		// checkCustomerSelection then settles the "All" boxes. The last call clears and disables
		// the delivery range, so the bill range is the one shown at first.
		fillDefaults();
		checkCustomerSelection();
		setDelCustomerSelectionEnabled(false);
	}


	@Override
	public boolean actionOk() {

		Date fromDeliveryDate = dfFromDeliveryDate.getSQLDate();
		Date toDeliveryDate = dfToDeliveryDate.getSQLDate();

		// A From date later than the To date is rejected. Equal dates are allowed and select a
		// single day.
		if (fromDeliveryDate.compareTo(toDeliveryDate) > 0) {
			JOptionPane.showMessageDialog(this, res
					.getString("msgMinimum_delivery_date"), res
					.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

        // An empty From field becomes 0 and an empty To field becomes 999999999999, so a cleared
        // range covers every customer number.
        long minBillCustomerNo;
        if(srfFromBillCustomer.getSelectedCustomer()!=null)
                minBillCustomerNo = srfFromBillCustomer.getSelectedCustomer().getNumber();
        else
                minBillCustomerNo = 0L;
        
		long maxBillCustomerNo;
        if(srfToBillCustomer.getSelectedCustomer()!=null)
                maxBillCustomerNo = srfToBillCustomer.getSelectedCustomer().getNumber();
        else
                maxBillCustomerNo = 999999999999L;

		long minDelCustomerNo;
        if(srfFromDelCustomer.getSelectedCustomer()!=null)
                minDelCustomerNo = srfFromDelCustomer.getSelectedCustomer().getNumber();
        else
                minDelCustomerNo = 0L;
        
		long maxDelCustomerNo;
        if(srfToDelCustomer.getSelectedCustomer()!=null)
                maxDelCustomerNo = srfToDelCustomer.getSelectedCustomer().getNumber();
        else
                maxDelCustomerNo = 999999999999L;		
               
		// Range order is checked only when both bounds are positive. For example, From 500 and To
		// 200 is rejected, while a bound of 0 from an empty field skips the check.
		if ((minBillCustomerNo > 0) && (maxBillCustomerNo > 0)) {
			if (minBillCustomerNo > maxBillCustomerNo) {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMinimum_Billcustomer"), res
						.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		if ((minDelCustomerNo > 0) && (maxDelCustomerNo > 0)) {
			if (minDelCustomerNo > maxDelCustomerNo) {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMinimum_Delcustomer"), res
						.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();
		
		// The report runs on its own thread, so printing or preview work does not block the
		// dialog's event handling.
		try {
			MyThread myThread = new MyThread(fromDeliveryDate, toDeliveryDate,
					minBillCustomerNo, maxBillCustomerNo, minDelCustomerNo,
					maxDelCustomerNo, selections, preview);
			myThread.start();
		} 
		catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}

		return true;
	}

	/**
	 * Carries a snapshot of the validated inputs to the report run. It does not read the dialog
	 * widgets after it starts.
	 */
	private class MyThread extends Thread {
		
		Date fromDeliveryDate;
		Date toDeliveryDate;
		long minBillCustomerNo;
		long maxBillCustomerNo;
		long minDelCustomerNo;
		long maxDelCustomerNo;
		boolean selections;
		boolean preview;

		MyThread(Date fromDeliveryDate, Date toDeliveryDate,
				long minBillCustomerNo, long maxBillCustomerNo,
				long minDelCustomerNo, long maxDelCustomerNo, 
				boolean selections, boolean preview) 
				throws java.rmi.RemoteException {
			
			super();
			// Because it is a daemon thread, it does not keep the application alive on exit.
			setDaemon(true);

			this.fromDeliveryDate = fromDeliveryDate;
			this.toDeliveryDate = toDeliveryDate;
			this.minBillCustomerNo = minBillCustomerNo;
			this.maxBillCustomerNo = maxBillCustomerNo;
			this.minDelCustomerNo = minDelCustomerNo;
			this.maxDelCustomerNo = maxDelCustomerNo;
			this.selections = selections;
			this.preview = preview;
		}

		/**
		 * Every parameter is passed as text. java.sql.Date renders as yyyy-mm-dd, and the booleans
		 * render as "true" or "false". Any failure in building or printing the report goes to
		 * ExceptionHandler and is not returned to the dialog.
		 */
		public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);
				ren.setParameter("{?PARAM_PLANT}", ABSSettings
						.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_MIN_DELIVERY_DATE}",
						String.valueOf(fromDeliveryDate));
				ren.setParameter("{?PARAM_MAX_DELIVERY_DATE}",
						String.valueOf(toDeliveryDate));
				ren.setParameter("{?PARAM_MIN_BILLCUSTOMER}",
						String.valueOf(minBillCustomerNo));
				ren.setParameter("{?PARAM_MAX_BILLCUSTOMER}",
						String.valueOf(maxBillCustomerNo));
				ren.setParameter("{?PARAM_MIN_DELCUSTOMER}",
						String.valueOf(minDelCustomerNo));
				ren.setParameter("{?PARAM_MAX_DELCUSTOMER}",
						String.valueOf(maxDelCustomerNo));
				ren.setParameter("{?PARAM_PRINTSELECTIONS}",
						String.valueOf(selections));
				
				// The preview flag was captured at submit time and decides between direct print
				// and on-screen preview.
				if(!preview) {
					PrintingEngineManager.getInstance().print(ren);
				}
				else {
					PrintingEngineManager.getInstance().printPreview(ren);
				}
			} 
			catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}
}
