/*
 * Collects a ticket type, a date range, a customer range, an optional ticket range and a
 * zero-weight flag, then asks the server to cancel the matching weighing tickets on a background
 * thread. initializeMainPanel builds and lays out the fields, links each from/to pair and prefills
 * the customer range with the lowest and highest customer of the current business unit. actionOk
 * checks that both dates and both customers are set, turns the inputs into plain values and starts
 * MyThread. MyThread opens a progress window fed through a callback object and makes the server
 * call, passing any failure to ExceptionHandler.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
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
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class CancelWeighingTicketForm
	extends ABSSelectionDialog {

		/**
		* ABSResourceBundle object that connect to correspond resources property
		* file
		*/
		 ABSResourceBundle res;

		 JLabel lblType;
		 /**
		  * Holds two options, value 1 for soil tickets and value 2, with 1 selected when the panel
		  * is built.
		  */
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
		 /**
		  * Ticket bounds are optional: actionOk turns an empty from ticket into 0 and an empty to
		  * ticket into a large upper bound.
		  */
		 JABSWeighingTicketSearchField srfFromTicket;

		 JLabel lblToTicket;
		 JABSWeighingTicketSearchField srfToTicket;

		 /**
		  * Its state is sent to the server as onlyZeroWeights.
		  */
		 JABSCheckBox cbTotalWeight;

		 public CancelWeighingTicketForm(Frame frame) {
			super(frame);

			 /**
			  * title
			  */
			setTitle(res.getString("Cancel_Weighing"));
		 }

		 public void initializeMainPanel() {

			 // Must come first, since the radio group model and every label below read their texts
			 // from it.
			 res = ABSResourceBundle.getBundle("CancelWeighingTicket_Res");

			 lblType = new JLabel();
			 lblType.setText(res.getString("lblType_Text"));
			 btnGroupType =(new TypeRBBtnGroup()).createABSRBBtnGroup();

			 lblFromDate = new JLabel();
			 lblFromDate.setText(res.getString("lblFromDate_Text"));
			 dfFromDate = new JABSDateField();

			 txtRedisplayFromDate = new JABSRedisplayDate();

			 /**
			  * relation
			  */
			 txtRedisplayFromDate.setRedisplayFor(dfFromDate);

			 lblToDate = new JLabel();
			 lblToDate.setText(res.getString("lblToDate_Text"));
			 dfToDate = new JABSDateField();

			 txtRedisplayToDate = new JABSRedisplayDate();

			 /**
			  * relation
			  */
			 txtRedisplayToDate.setRedisplayFor(dfToDate);
			 linkFromToField(dfFromDate, dfToDate);

			 lblFromCustomer = new JLabel();
			 lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
			 srfFromCustomer = new JABSCustomerSearchField();
			 srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			 /**
			  * restrict by default business
			  */
			 srfFromCustomer.setFilterForDefaultBU(true);

			 lblToCustomer = new JLabel();
			 lblToCustomer.setText(res.getString("lblToCustomer_Text"));
			 srfToCustomer = new JABSCustomerSearchField();
			 srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			 srfToCustomer.setFilterForDefaultBU(true);
			 /**
			  * relation
			  */
			 linkFromToField(srfFromCustomer, srfToCustomer);

			 lblFromTicket = new JLabel();
			 lblFromTicket.setText(res.getString("lblFromTicket_Text"));
			 srfFromTicket = new JABSWeighingTicketSearchField();
			 srfFromTicket.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			 srfFromTicket.setFilterForPrintedNotes(false);
			 // Both ticket fields may stay empty, which actionOk treats as an open end of the
			 // range.
			 srfFromTicket.setNotNull(false);

			 lblToTicket = new JLabel();
			 lblToTicket.setText(res.getString("lblToTicket_Text"));
			 srfToTicket = new JABSWeighingTicketSearchField();
			 srfToTicket.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			srfToTicket.setFilterForPrintedNotes(false);
			srfToTicket.setNotNull(false);
			 /**
			  * relation
			  */
			 linkFromToField(srfFromTicket, srfToTicket);


			 cbTotalWeight = new JABSCheckBox();
			 cbTotalWeight.setText(res.getString("cbTotalWeight_Text"));

			 // Grid rows: the type options on rows 1 and 2, dates on 3, customers on 4, tickets on
			 // 5 and the zero-weight box on 6; from fields sit in columns 2 to 3 and to fields in
			 // columns 5 to 6.
			 mainPanel = new ABSGridBagPanel();

			 mainPanel.addComponent(lblType, 1, 1);
			 mainPanel.addComponent(btnGroupType.getRBButton( 1 ), 1, 2, 2, 1);
			 mainPanel.addComponent(btnGroupType.getRBButton( 2 ), 2, 2, 2, 1);

			 mainPanel.addComponent(lblFromDate, 3, 1);
			 mainPanel.addComponent(dfFromDate, 3, 2, 1, 1);
			 mainPanel.addFilledComponent(txtRedisplayFromDate, 3, 3, 1, 1, GridBagConstraints.HORIZONTAL);

			 mainPanel.addComponent(lblToDate, 3, 4);
			 mainPanel.addComponent(dfToDate, 3, 5, 1, 1);
			 mainPanel.addFilledComponent(txtRedisplayToDate, 3, 6, 1, 1, GridBagConstraints.HORIZONTAL);

			 mainPanel.addComponent(lblFromCustomer, 4, 1);
			 mainPanel.addComponent(srfFromCustomer, 4, 2, 2, 1);
			 mainPanel.addComponent(lblToCustomer, 4, 4);
			 mainPanel.addComponent(srfToCustomer, 4, 5, 2, 1);

			 mainPanel.addComponent(lblFromTicket, 5, 1);
			 mainPanel.addComponent(srfFromTicket, 5, 2, 2, 1);
			 mainPanel.addComponent(lblToTicket, 5, 4);
			 mainPanel.addComponent(srfToTicket, 5, 5, 2, 1);

			 mainPanel.addComponent(cbTotalWeight, 6, 2, 2, 1);

			 // If loading the min or max customer throws, the error is only reported and the
			 // customer fields stay empty, so actionOk refuses to run until customers are picked
			 // by hand.
			 try {
				 /**
				  * initialize the form with minim and maximim customer
				  */
				 Customer minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().
				 getMinCustomer( false, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null );
				 Customer maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().
				 getMaxCustomer( false, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null );

				 srfFromCustomer.setPersistentObject(minCustomer);
				 srfToCustomer.setPersistentObject(maxCustomer);
			 }
			 catch (Exception ex) {
				 ExceptionHandler.handle(ex);
			 }

			 // Soil tickets are preselected.
			 btnGroupType.setSelectedValue( 1 );

			 /**
			  * initialize intelligent components linkage
			  */
			 linkFromToField(dfFromDate, dfToDate);
			 linkFromToField(srfFromCustomer, srfToCustomer);
			 linkFromToField(srfFromTicket, srfToTicket);

		 }


		private class TypeRBBtnGroup extends ABSRBBtnGroupModel {
			TypeRBBtnGroup() {
				// Parallel arrays: optionValues[i] is the value getSelectedValue returns for the
				// button labelled optionText[i].
				optionValues = new int[2];
				optionText = new String[2];
				optionValues[0] = 1;
				optionText[0] = res.getString("Soil_Weighing_Tickets");
				optionValues[1] = 2;
				optionText[1] = res.getString("Clean_Weighing");
			}
	}


	public boolean actionOk(){
		// The checks run in the order from date, to date, from customer, to customer; the first
		// missing value shows its own message and returns false before any thread starts, and the
		// ticket fields are not checked.
		if (dfFromDate.getSQLDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgYou_should_select_a"),
													 res.getString("msgError"),
													 JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (dfToDate.getSQLDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgYou_should_select_a1"),
													 res.getString("msgError"),
													 JOptionPane.ERROR_MESSAGE);
			return false;
		}


		if (srfFromCustomer.getSelectedCustomer() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgYou_should_select_a2"),
													 res.getString("msgError"),
													 JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (srfToCustomer.getSelectedCustomer() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgYou_should_select_a3"),
													 res.getString("msgError"),
													 JOptionPane.ERROR_MESSAGE);
			return false;
		}

		/**
		 * initialize parameters for the entry point of business logic
		 */
		boolean soil;

		// Only value 1 means soil; value 2 or anything else sends false.
		if (btnGroupType.getSelectedValue() == 1)
			soil = true;
		else
			soil = false;

		Date minDate = dfFromDate.getSQLDate();
		Date maxDate = dfToDate.getSQLDate();
		/**
		 * selection criteria for Customers
		 */
		long minCustomerNr = srfFromCustomer.getSelectedCustomer().getNumber();
		// The customer range is sent as customer numbers taken from the selected objects, which
		// the checks above guarantee are not null.
		long maxCustomerNr = srfToCustomer.getSelectedCustomer().getNumber();
		/**
		 * set selection criteria for ticket number
		 */
		long minTicket;
		 // With no from ticket the lower bound is 0, and with no to ticket the upper bound is the
		 // eighteen-digit value below, which fits in a long; either way that end of the range is
		 // left open.
		 if (srfFromTicket.getSelectedNote() != null)
			minTicket = srfFromTicket.getSelectedNote().getTicketNumber();
		 else
		    minTicket = 0L;

		long maxTicket;
		 if (srfToTicket.getSelectedNote() != null)
			maxTicket = srfToTicket.getSelectedNote().getTicketNumber();
		 else
			 maxTicket = Long.parseLong("999999999999999999");

		/**
		 * restrict to zero weights when the total weight box is checked
		 */
		boolean onlyZeroWeights = cbTotalWeight.isSelected();

		try {
			// btnOk is disabled only while the thread is built and started; finally re-enables it
			// whether or not that throws.
			btnOk.setEnabled(false);
			// The MyThread constructor already opens the progress window and starts its callback
			// thread; start only begins the server call, and actionOk returns true without waiting
			// for it.
			new MyThread(soil, minCustomerNr, maxCustomerNr, minTicket, maxTicket,
						 minDate, maxDate, onlyZeroWeights).start();
		}
		catch ( Exception ex ) {
			ExceptionHandler.handle(ex);
			// Reached when building the thread throws, such as the RemoteException its constructor
			// declares.
			return false;
		}
		finally {
			btnOk.setEnabled(true);
		}

		return true;
	}



	/**
	 * Carries the validated inputs into a separate daemon thread so the server call does not run
	 * on the caller's thread.
	 */
	private class MyThread extends Thread{
		boolean soil;
		long minCustomerNr;
		long maxCustomerNr;
		long minTicket;
		long maxTicket;
		Date minDate;
		Date maxDate;
		boolean onlyZeroWeights;
		JGenerationProgress progress;

		MyThread(boolean soil, long minCustomerNr, long maxCustomerNr, long minTicket, long maxTicket,
						 Date minDate, Date maxDate, boolean onlyZeroWeights)  throws RemoteException {

			// Daemon status must be set before start, and it means this thread does not keep the
			// JVM alive.
			setDaemon(true);

			this.soil           = soil;
			this.minCustomerNr  = minCustomerNr;
			this.maxCustomerNr  = maxCustomerNr;
			this.minTicket      = minTicket;
			this.maxTicket      = maxTicket;
			this.minDate        = minDate;
			this.maxDate        = maxDate;
			this.onlyZeroWeights = onlyZeroWeights;

			progress = new JGenerationProgress(res.getString("Cancel_Weighing"));
			// The callback object is keyed by this thread's hash code; the progress window and the
			// CallbackThread share it, and run passes the same object to the server.
			CallbackObject callbackObj = new CallbackObject( String.valueOf( this.hashCode() ) );
			progress.setCallbackObject( callbackObj );

			CallbackThread callbackThread = new CallbackThread( progress, callbackObj );
			callbackThread.start();
		}

		public void run() {
			try {
				// Dates are sent as longs through ABSUtil.fromDateToLong; a failure is only
				// reported through ExceptionHandler, after actionOk has already returned.
				ProxyAppServer.getInstance().getDeliveryMgr().cancelWeighingTickets(
						progress.getCallbackObject(),
						soil,
						ABSUtil.fromDateToLong(minDate),
						ABSUtil.fromDateToLong(maxDate),
						minCustomerNr, maxCustomerNr,
						minTicket,
						maxTicket,
						onlyZeroWeights);
			}
			catch(Exception ex) {
				ExceptionHandler.handle( ex );
			}
		}
	}
}
