/*
 * Lets the user pick a range of weighing tickets to print again, by ticket type, date range,
 * customer range and optional ticket-number range. initializeMainPanel builds the fields, loads
 * default customer bounds from the application server and wires the type buttons to the ticket
 * filters. actionOk checks the input and starts a MyThread. That thread asks the delivery manager
 * for the matching tickets and stores one report parameter per ticket under a report run ID. It
 * then prints the soil or clean ticket report, while a progress window tracks the work through a
 * callback object.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReprintWeighingTicketForm extends ABSReportFormSelectionDialog implements PropertyChangeListener {

	/**
	 * Assigned only in initializeMainPanel, and read by the constructor's title, TypeRBBtnGroup,
	 * actionOk and MyThread, so it must be loaded before any of them run.
	 */
	ABSResourceBundle res;

	/**
	 * Option value 1 is the soil type and value 2 the clean type; propertyChange and actionOk both
	 * test for 1 to mean soil.
	 */
	private class TypeRBBtnGroup extends ABSRBBtnGroupModel {
		TypeRBBtnGroup() {
			optionValues = new int[] { 1, 2};
            optionText = new String[2];
            
            
            optionText[0] = res.getString("Soil_Weighing_Tickets");
            optionText[1] = res.getString("Clean_Weighing");

		}
	}

	JLabel lblType;
	ABSRBBtnGroup btnGroupType;

	JLabel lblFromDate;
	JABSDateField dfFromDate;
	JABSRedisplayDate txtRedisplayFromDate;

	JLabel lblToDate;
	JABSDateField dfToDate;
	JABSRedisplayDate txtRedisplayToDate;

	JLabel lblFromCustomer;
	JABSCustomerSearchField srfFromCustomer;
	JLabel lblToCustomer;
	JABSCustomerSearchField srfToCustomer;

	JLabel lblFromTicket;
	  JABSWeighingTicketSearchField srfFromTicket;
	JLabel lblToTicket;
	JABSWeighingTicketSearchField srfToTicket;

	JABSCheckBox cbMentionReprint;
	
	
	/**
	 * setTitle reads res, so the bundle must already be loaded by initializeMainPanel when
	 * super(f) returns.
	 */
	public ReprintWeighingTicketForm(Frame f) {
		super(f);
		setTitle(res.getString("titleReprint_Weighing"));
	}

	public void initializeMainPanel() {
		res=ABSResourceBundle.getBundle("ReprintWeighingTicket_Res");

		lblType = new JLabel();
		lblType.setText(res.getString("lblType_Text"));
		btnGroupType = new TypeRBBtnGroup().createABSRBBtnGroup();
		
		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate_Text"));
		dfFromDate = new JABSDateField();
		txtRedisplayFromDate = new JABSRedisplayDate();
		txtRedisplayFromDate.setRedisplayFor(dfFromDate);

		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblToDate_Text"));
		dfToDate = new JABSDateField();
		txtRedisplayToDate = new JABSRedisplayDate();
		txtRedisplayToDate.setRedisplayFor(dfToDate);


		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
		
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblToCustomer_Text"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.setFilterForProcessedOrDefaultBU(true);
		
		
		lblFromTicket = new JLabel();
		lblFromTicket.setText(res.getString("lblFromTicket_Text"));
		srfFromTicket = new JABSWeighingTicketSearchField();
		srfFromTicket.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Both ticket fields get the same filter flags, so the lower and upper bound are picked
		// from the same set of tickets.
		srfFromTicket.setFilterForOutStandingNotes(false);
		srfFromTicket.setFilterForPrintedNotes(true);
		srfFromTicket.setFilterForOriginStandard(true);
		
		lblToTicket = new JLabel();
		lblToTicket.setText(res.getString("lblToTicket_Text"));
		srfToTicket = new JABSWeighingTicketSearchField();
		srfToTicket.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToTicket.setFilterForOutStandingNotes(false);
		srfToTicket.setFilterForPrintedNotes(true);
		srfToTicket.setFilterForOriginStandard(true);
		
		

		cbMentionReprint = new JABSCheckBox();
		cbMentionReprint.setText(res.getString("cbMentionReprint_Text"));
		
		mainPanel = new ABSGridBagPanel();

		mainPanel.addComponent(lblType, 1, 1);
		mainPanel.addComponent(btnGroupType.getRBButton(1), 1, 2, 2, 1);
		mainPanel.addComponent(btnGroupType.getRBButton(2), 2, 2, 2, 1);

		mainPanel.addComponent(lblFromDate, 3, 1);
		mainPanel.addComponent(dfFromDate,3, 2,1, 1);
		mainPanel.addFilledComponent(txtRedisplayFromDate, 3, 3, 1, 1, GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblToDate, 3, 4);
		mainPanel.addComponent(dfToDate,3, 5,1, 1);
		mainPanel.addFilledComponent(txtRedisplayToDate, 3, 6, 1, 1, GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblFromCustomer, 4, 1);
		mainPanel.addComponent(srfFromCustomer, 4, 2, 2, 1);
		mainPanel.addComponent(lblToCustomer, 4, 4);
		mainPanel.addComponent(srfToCustomer, 4, 5, 2, 1);
		
		mainPanel.addComponent(lblFromTicket, 5, 1);
		mainPanel.addComponent(srfFromTicket, 5, 2, 2, 1);
		mainPanel.addComponent(lblToTicket, 5, 4);
		mainPanel.addComponent(srfToTicket, 5, 5, 2, 1);


		
		mainPanel.addComponent(cbMentionReprint, 6, 2, 2, 1);

		// Preselects the lowest and highest customer of the current business unit, so by default
		// the whole customer range is covered. If the lookup throws, the error is handed to
		// ExceptionHandler and the dialog still opens. actionOk then refuses to run while either
		// customer field has no selection.
		try{
			Customer minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, false, ABSSettings.
					getCurrentBusinessUnit().getID(), false, null);
			Customer maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, false, ABSSettings.
					getCurrentBusinessUnit().getID(), false, null);
			
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		// The listener is only attached on the next lines, so this initial selection does not
		// reach propertyChange. The soil filter is therefore set by hand to match value 1.
		btnGroupType.setSelectedValue(1);
		srfFromTicket.setFilterForSoil(Boolean.TRUE);
		srfToTicket.setFilterForSoil(Boolean.TRUE);
		
		btnGroupType.addPropertyChangeListener(this);
		
		cbMentionReprint.setSelected(true);

		linkFromToField(dfFromDate, dfToDate);
		linkFromToField(srfFromCustomer, srfToCustomer);
		linkFromToField(srfFromTicket, srfToTicket);
	}

	 // Keep the ticket search fields filtered on the selected ticket type
	 public void propertyChange(PropertyChangeEvent evt) {
		 if (evt.getSource()==btnGroupType){
			 srfFromTicket.setFilterForSoil(btnGroupType.getSelectedValue()==1);
			 srfToTicket.setFilterForSoil(btnGroupType.getSelectedValue()==1);
		 }
	 }

	private CallbackThread callbackThread;
	/**
	 * Checks the from date, to date, from customer and to customer in that order. It shows the
	 * message for the first missing one and returns false. Ticket bounds are optional.
	 */
	public boolean actionOk() {
		if(dfFromDate.getSQLDate()==null){
			JOptionPane.showMessageDialog(this, res.getString("msgYou_should_select_a"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(dfToDate.getSQLDate()==null){
			JOptionPane.showMessageDialog(this, res.getString("msgYou_should_select_a1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);			
			return false;
		}
		if(srfFromCustomer.getSelectedCustomer()==null){
			JOptionPane.showMessageDialog(this, res.getString("msgYou_should_select_a2"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);			
			return false;
		}

		if(srfToCustomer.getSelectedCustomer()==null){

			JOptionPane.showMessageDialog(this, res.getString("msgYou_should_select_a3"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);			
			return false;
		}

		// Value 1 from TypeRBBtnGroup means soil; any other value means clean.
		boolean soil;
		if(btnGroupType.getSelectedValue()==1)
			soil=true;
		else
			soil=false;

		Date minDate = dfFromDate.getSQLDate();
		Date maxDate = dfToDate.getSQLDate();
		long minCustomerNr =srfFromCustomer.getSelectedCustomer().getNumber();
		long maxCustomerNr =srfToCustomer.getSelectedCustomer().getNumber();
		
		
		
		long minTicket;
		if(srfFromTicket.getSelectedNote()!=null){
			minTicket=srfFromTicket.getSelectedNote().getTicketNumber(); 
					
		}else{
			// With no lower ticket chosen, 0 is used, so the range starts below every ticket
			// number.
			minTicket=0L;
					
		}
		long maxTicket;
		if(srfToTicket.getSelectedNote()!=null){
			maxTicket=srfToTicket.getSelectedNote().getTicketNumber(); 
					
		}else{
			// no upper ticket selected: use an open-ended upper bound
			maxTicket=Long.parseLong("999999999999999999");
					
		}

		boolean mentionReprint;

		mentionReprint=cbMentionReprint.isSelected();

		try {
			// start returns at once, so the finally block re-enables the button right after the
			// thread is launched, while printing still runs in the background. true is returned
			// even though the printing result is not known yet.
			btnOk.setEnabled(false);
			
			new MyThread(soil,minCustomerNr, maxCustomerNr, minTicket, maxTicket, minDate, maxDate,mentionReprint).start();

		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}finally{
			btnOk.setEnabled(true);
		}

		return true;
	}

	/**
	 * Runs the server query and the printing off the dialog's thread, carrying a snapshot of the
	 * filter values taken in actionOk.
	 */
	private class MyThread extends Thread
	{
		boolean soil;
		long minCustomerNr;
		long maxCustomerNr;
		long minTicket;
		long maxTicket;
		Date minDate;
		Date maxDate;
		boolean mentionReprint;
		JGenerationProgress progress;
		

		MyThread(boolean soil,long minCustomerNr,long maxCustomerNr, long minTicket, long maxTicket,Date minDate,Date maxDate,boolean mentionReprint )  throws RemoteException{

			// A daemon thread, so an unfinished reprint does not keep the JVM alive.
			setDaemon(true);

			this.soil=soil;
			this.minCustomerNr=minCustomerNr;
			this.maxCustomerNr=maxCustomerNr;
			this.minTicket=minTicket;
			this.maxTicket=maxTicket;
			this.minDate=minDate;
			this.maxDate=maxDate;
			this.mentionReprint=mentionReprint;
			
			// Runs on the caller's thread, before start. It opens the progress window and gives it
			// a callback object named after this thread's hash code. It starts a CallbackThread
			// and stores it in the outer callbackThread field. A later MyThread overwrites that
			// field.
			progress = new JGenerationProgress(res.getString("titleReprint_Weighing"));
			CallbackObject callbackObj = new CallbackObject(""+hashCode());
			progress.setCallbackObject(callbackObj);
			callbackThread=new CallbackThread(progress,callbackObj);
			callbackThread.start();
		}

		@Override
		public void run()
		{
			ArrayList returnData=null;
			try {
				// Dates are sent as longs. If the call throws, the error is handled and returnData
				// stays null, which leads to the empty-result path below.
				returnData = ProxyAppServer.getInstance().getDeliveryMgr().
							reprintWeighingTickets(progress.getCallbackObject(),soil,ABSUtil.fromDateToLong(minDate), ABSUtil.fromDateToLong(maxDate), minCustomerNr, maxCustomerNr, minTicket, maxTicket);

			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			// Called whether the server call succeeded or not, before the progress window is
			// updated here.
			callbackThread.forSynchronize();

			// On no result, the message is shown and then cleared, and the window is closed.
			// Errors from the progress window are ignored, and nothing is printed.
			if(returnData==null || returnData.size()==0){
				try {
					progress.setMessage(res.getString("msgprogress_Message"));
					
					progress.setMessage(" ");
					progress.endProcess();
				} catch (Exception e) {
				}
				return;
			}

			try {
				ReportEngineNew ren=null;
				
				// The ticket type chooses the report: SoilWeighingTicket.rpt when soil is true,
				// otherwise CleanWeighingTicket.rpt.
				if(soil){
					ren=new ReportEngineNew("SoilWeighingTicket.rpt");
				}else{
					ren=new ReportEngineNew("CleanWeighingTicket.rpt");
				}
				

				ArrayList parameters = new ArrayList();
				ReportParam rp = null;
				// Builds one ReportParam per returned ticket, keyed by ticket number and tagged
				// with the current business unit ID. The progress message names each ticket as it
				// is queued.
				for(Iterator it = returnData.iterator();it.hasNext();)
				{
					WeighingTicket wt = (WeighingTicket)it.next();
					rp = new ReportParam(wt.getTicketNumber());
					rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
					parameters.add(rp);
					progress.setMessage(res.getString("msgprogress_Message2")+wt.getTicketNumber());
				}
				ren.setParameter("{?REPRINT}", mentionReprint ? "true":"false");
				ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(false));
				// The plant's language is loaded again by its ID before its code is read and
				// passed to the report.
				Language language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
				language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
						language.getID(), Language.class);
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
				// The collected parameters are stored on the server under one run ID. The report
				// gets that ID instead of the ticket list itself.
				long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
				PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, null, true, 0, ABSSettings.getWorkstationSettings());
			} catch (Exception e) {
				ExceptionHandler.handle(e);
				return;
			}finally{
				// Closes the progress window after both a successful print and a failure, and
				// ignores any error while closing.
				try {
					progress.endProcess();
				} catch (Exception e) {
				}
			}
			
		}
	}
}
