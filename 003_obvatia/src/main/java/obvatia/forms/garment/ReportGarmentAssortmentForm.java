/*
 * Collects a customer-number range, a date and a preview choice, then runs the garment assortment
 * report on a background daemon thread. initializeMainPanel builds and lays out the widgets, then
 * fillDefaults loads the lowest and highest customers, which setCustomerSelectionEnabled writes
 * into the range fields and actionOk compares against. actionOk validates the input, turns a full
 * range or the All box into the bounds 0 to 999999999, and picks a language code. It hands all of
 * these to MyThread, which gets a report run ID for the date, sets the report parameters and
 * prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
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
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportGarmentAssortmentForm extends ABSReportFormSelectionDialog
{
	/**
	 * Assigned only in initializeMainPanel, yet the constructor reads it, so that method must
	 * already have run inside super(f).
	 */
	ABSResourceBundle res;
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	private JLabel lblFromCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;

	private JLabel lblForDate;
	private JABSDateField dfForDate;
	
	private JABSCheckBox cbPreview;

	/**
	 * Lowest and highest customers set by fillDefaults; they serve both as the range fields'
	 * defaults and as the markers that a full range was chosen.
	 */
	Customer minCustomer;
	Customer maxCustomer;
	private final static String reportName = "GarmentAssortment.rpt";

	public ReportGarmentAssortmentForm(Frame f) throws Exception
	{
		super(f);
		setTitle(res.getString("titleGarementAssortments"));
	}

	/**
	 * Enabling always overwrites any typed value with the loaded bounds, so unticking All restores
	 * the full range rather than an earlier selection; the bounds may be null if loading failed.
	 */
	private void setCustomerSelectionEnabled(boolean enabled)
	{
		if(!(enabled))
		{
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
		}
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		if(enabled)
		{
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}
	}

	private void fillDefaults()
	{
		try 
		{
			// If loading fails, the handler runs and the bounds stay null. actionOk then skips the
			// exact-range comparison and keeps the selected range.
			minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0, false,null);
			maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, 0, false,null);
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
		}	
		// Starts with All unticked and the fields enabled and filled, so the default selection is
		// the full customer range.
		cbAllCustomers.setSelected(false);
		setCustomerSelectionEnabled(true);
		
		// Looks up a stored print setup for this form and report on the current workstation; null
		// means none is stored.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportGarmentAssortment",reportName,ABSSettings.getWorkstationSettings());
		// if has no configuration set to default
		cbPreview.setSelected(fpc!=null?fpc.isPreview():true);
	}

	public void initializeMainPanel() throws Exception
	{	
		res = ABSResourceBundle.getBundle("ReportGarmentAssortmentForm_Res");		
		//GUI	
		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("lblCustomer_Selection"));
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFrom_Customer"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblTo"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setFilterForActive(false);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.setNotNull(true);
		linkFromToField(srfFromCustomer,srfToCustomer);
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("cbAll"));
		// Ticking All disables and empties the range fields; unticking re-enables them with the
		// loaded bounds.
		cbAllCustomers.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				setCustomerSelectionEnabled(!(cbAllCustomers.isSelected()));
			}			
		});		
		lblForDate = new JLabel();
		lblForDate.setText(res.getString("lblFor_Date"));
		dfForDate = new JABSDateField();
		dfForDate.setNotNull(true);	
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneous"));
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Before_Print"));		
		//LAYOUT
		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(lblCustomerSelection, 1, 1, 9, 1, 2);		
		mainPanel.addComponent(lblFromCustomer, 2,1);		
		mainPanel.addComponent(srfFromCustomer, 2,2,3,1);
		mainPanel.addComponent(lblToCustomer, 2,5);
		mainPanel.addComponent(srfToCustomer, 2,6,3,1);
		mainPanel.addComponent(cbAllCustomers, 2,9);
		
		mainPanel.addComponent(lblForDate, 3,1);
		mainPanel.addComponent(dfForDate, 3,2,1,1);	
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 4, 1, 9, 1, 2);		
		mainPanel.addComponent(cbPreview, 5, 2, 3, 1);
		
		fillDefaults();
	}

	/**
	 * Returns false after an error message when a customer or the date is missing; returns true as
	 * soon as the report thread starts, so later report errors reach only the exception handler,
	 * not the caller.
	 */
	public boolean actionOk()
	{
		Date forDate = null;
		long minCustomerNo;
		long maxCustomerNo;
	
		if(!(cbAllCustomers.isSelected()))
		{
			if(srfFromCustomer.getSelectedCustomer()==null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return(false);
			}
			minCustomerNo= srfFromCustomer.getSelectedCustomer().getNumber();
			if(srfToCustomer.getSelectedCustomer()==null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return(false);
			}
			maxCustomerNo= srfToCustomer.getSelectedCustomer().getNumber();
			// full customer range selected: report all customers
			if(minCustomer != null && maxCustomer != null && minCustomerNo == minCustomer.getNumber() && maxCustomerNo == maxCustomer.getNumber())
			{
				// Example: with loaded bounds 100 and 5000, a selection of 100 to 5000 becomes 0
				// to 999999999, while 100 to 4999 is passed unchanged.
				minCustomerNo = 0;
				maxCustomerNo = 999999999;
			} 
		}
		else
		{
			// With All ticked the fields are not read at all.
			minCustomerNo = 0;
			maxCustomerNo = 999999999;
		}
			
		if(dfForDate.getDate()==null)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return(false);
		}
		forDate = dfForDate.getSQLDate();
		boolean preview = cbPreview.isSelected();

		// Uses the user's language when descriptions are translated, otherwise the plant's
		// language; the object is then reloaded by ID, and if that fails the code of the
		// unreloaded object is used.
		Language language = null;
		if(ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
		{
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}
		try
		{
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		}
		catch(Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		String languageCode = language.getCode();
		
		try
		{
			// The thread gets the validated values as arguments and does not read the dialog's
			// widgets.
			new MyThread(minCustomerNo,
						 maxCustomerNo,
						 forDate,
						 preview,
						 languageCode
						).start();
			return(true);
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
			return(false);
		}
	}

	/**
	 * Runs one report as a daemon thread, so it does not on its own keep the JVM alive.
	 */
	private class MyThread extends Thread
	{
		long minCustomerNo;
		long maxCustomerNo;
		Date forDate;
		boolean preview;
		String languageCode;

		MyThread(long minCustomerNo,
				 long maxCustomerNo,
				 Date forDate,
				 boolean preview,
				 String languageCode)
			  throws RemoteException
		{
			setDaemon(true);
			this.forDate = forDate;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.preview = preview;
			this.languageCode = languageCode;
		}

		public void run()
		{
			try
			{
				ReportEngineNew ren = new ReportEngineNew(reportName);
				
				// The date is converted to a long and sent to the garment manager; the returned ID
				// becomes PARAM_REPORT_RUN_ID.
				long reportRunID = ProxyAppServer.getInstance().getGarmentMgr().getStdInventoryForReport(ABSUtil.fromDateToLong(forDate));

				ren.setParameter("{?PARAM_PLANT}",ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_REPORT_RUN_ID}",String.valueOf(reportRunID));
				ren.setParameter("{?PARAM_MIN_CUSTOMER}",String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}",String.valueOf(maxCustomerNo));
				// java.sql.Date.toString gives the yyyy-mm-dd form.
				ren.setParameter("{?PARAM_DATE}",String.valueOf(forDate));
				ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
				if(!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);				
				
			}
			catch (Exception e)
			{
				// Failures of the server call or printing are handled here, on the background
				// thread.
				ExceptionHandler.handle(e);
			}
		}
	}
}
