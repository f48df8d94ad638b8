/*
 * Dialog that extends a contract's duration and end date. It shows the current duration and end
 * date and proposes a new duration. Three linked inputs, new duration, months to extend by and new
 * end date, are kept consistent by synchronizeListener, whose barrier flag stops its own updates
 * from starting more updates. On OK, actionOk checks the input, starts ExtendContractThread with a
 * copy of the contract so the server call runs while a progress dialog is shown, and writes the
 * new values into the local contract. When the progress dialog reports completion, the thread
 * reloads the contract into the parent JContract form.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Dimension;
import java.awt.Frame;
import java.rmi.RemoteException;
import java.sql.Date;
import java.time.temporal.ChronoUnit;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ExtendContractForm extends ABSSelectionDialog {
        
        private static final long serialVersionUID = 1L;
        /**
         * Loaded in jbInitComponents; actionOk and the worker thread read their titles and
         * messages from it, so it must be loaded before either runs.
         */
        private ABSResourceBundle res;
        
        private JLabel lblContract;
        private JABSRedisplayField txtContract;
        private JLabel lblDuration;
        private JABSRedisplayField txtDuration;
        private JLabel lblMonths;
        private JLabel lblEndDate;
        private JABSDateField dfEndDate;
        private JLabel lblNewDuration;
        private JABSSpinField spNewDuration;
        private JLabel lblNewMonths;
        private JLabel lblNewEndDate;
        private JABSDateField dfNewEndDate;
        private JLabel lblExtendedBy;
        private JABSSpinField spExtendedBy;
        private JLabel lblSpace;
        private JLabel lblNewDurationMonths;
        
        /**
         * Null when built with the frame-only constructor; mapObjectToScreen then leaves the
         * fields empty.
         */
        private Contract contract;
        
        /**
         * Form that opened the dialog; actionOk and processFinished treat it as a JContract.
         */
        private JABSPresentationObject parentPresentation;
        /**
         * True while synchronizeListener sets field values, so the change events those sets fire
         * return at once instead of recomputing again.
         */
        private boolean listenerBarrier;

		/**
		 * Passes a null parent and a null contract.
		 */
		public ExtendContractForm(Frame frame) {
			this(frame, null, null);
		}
        
        public ExtendContractForm (JABSPresentationObject parentPresentation, Contract contract) {
        	this(MainFrame.getInstance(),parentPresentation,contract);
        }
        
        public ExtendContractForm(Frame frame, JABSPresentationObject parentPresentation, Contract contract) {
        	super(frame);
        	this.contract = contract;
            this.parentPresentation=parentPresentation;
            // Uses the components that jbInitComponents creates, so they must exist by the time
            // the constructor reaches this line.
            mapObjectToScreen(this.contract);
        }

        
        protected void jbInitComponents () {
                res = ABSResourceBundle.getBundle("ExtendContract_Res");                              
                setTitle(res.getString("titleExtendContract"));
                
                lblContract = new JLabel();
                lblContract.setText(res.getString("lblContract"));
                txtContract = new JABSRedisplayField();
                txtContract.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
                lblContract.setLabelFor(txtContract);
                
                lblDuration = new JLabel();
                lblDuration.setText(res.getString("lblDuration"));
                txtDuration = new JABSRedisplayField();
                txtDuration.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
                lblDuration.setLabelFor(txtDuration);
                
                lblMonths = new JLabel();
                lblMonths.setText(res.getString("lblMonths"));
                
                lblEndDate = new JLabel();
                lblEndDate.setText(res.getString("lblEndDate"));
                dfEndDate = new JABSDateField();
                dfEndDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
                // The current end date is only displayed; the new end date is the editable date.
                dfEndDate.setEnabled(false);
                lblEndDate.setLabelFor(dfEndDate);
                
                lblNewDurationMonths = new JLabel();
                lblNewDurationMonths.setText(res.getString("lblNewMonths"));
                
                lblNewDuration = new JLabel();
                lblNewDuration.setText(res.getString("lblNewDuration"));
                spNewDuration = new JABSSpinField();
                spNewDuration.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD); 
                // Each of the three editable inputs sends its change to synchronizeListener, which
                // updates the other two.
                spNewDuration.addChangeListener( new ChangeListener(){
            		public void stateChanged(ChangeEvent e){
            			synchronizeListener(e.getSource());
            		}
                });
                lblNewDuration.setLabelFor(spNewDuration);
                
                lblExtendedBy = new JLabel();
                lblExtendedBy.setText(res.getString("lblExtendedBy"));
                spExtendedBy = new JABSSpinField();
                spExtendedBy.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
                // An extension is at least 1 month and at most 999 months.
                spExtendedBy.setMinMaxValues(1,999);
                spExtendedBy.addChangeListener( new ChangeListener(){
            		public void stateChanged(ChangeEvent e){
            			synchronizeListener(e.getSource());
            		}
                });
                
                
                lblNewMonths = new JLabel();
                lblNewMonths.setText(res.getString("lblNewMonths"));
                
                lblNewEndDate = new JLabel();
                lblNewEndDate.setText(res.getString("lblNewEndDate"));
                dfNewEndDate = new JABSDateField();
                dfNewEndDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
                dfNewEndDate.addDateChangeListener( new DateChangeListener(){
                	public void dateChanged(DateChangeEvent e){
                		synchronizeListener(e.getSource());
                	}
                });
                lblNewEndDate.setLabelFor(dfNewEndDate);
                
                lblSpace = new JLabel();
                lblSpace.setText("             ");
                
                btnOk.setText(res.getString("txtExtendContract"));
                btnOk.setPreferredSize(new Dimension(150,35));
                btnCancel.setPreferredSize(new Dimension(150,35));
        }
        
        
        protected void mapObjectToScreen (Contract contract) {
                if (contract == null) return;
                txtContract.setText(contract.getCode(),contract.getDescription());
                txtDuration.setText(contract.getDuration()+"");
                dfEndDate.setDate(contract.getEndDate());
                // The new duration cannot go below the current duration; the upper limit is 999.
                spNewDuration.setMinMaxValues(contract.getDuration(),999);
                // Proposes one more year, capped at 99: a duration of 24 gives 36, and a duration
                // of 90 gives 102, which is shown as 99.
                int newDuration = contract.getDuration()+12;
                spNewDuration.setValue(newDuration<=99?newDuration:99);
                // The proposed end date is the current end date moved by the duration difference,
                // for example 12 months when 24 becomes 36.
                dfNewEndDate.setDate(ABSUtil.getDatePlusMonths(contract.getEndDate(),spNewDuration.getIntValue()-contract.getDuration()));
        }
        
        
        /**
         * Copies only the new end date and duration; the spinner's limit of 999 fits in the short
         * that the setter takes.
         */
        protected void mapScreenToObject (Contract contract) {
                contract.setEndDate(dfNewEndDate.getSQLDate()); 
                contract.setDuration((short)spNewDuration.getIntValue());
        }
        
        /**
         * Returns false to keep the dialog open. Each check shows its own error and stops before
         * the next, in this order: new duration above the current one, the parent's end date
         * check, a gap of at most 99 months, and a new end date later than the current one.
         */
        @Override
        public boolean actionOk () {
                //may not reduce contract duration
                if (spNewDuration.getIntValue()<=contract.getDuration()) {
                    JOptionPane.showMessageDialog(null, 
                    		    res.getString("msgNewDuration"),
                                res.getString("msgError"),
                                JOptionPane.ERROR_MESSAGE
                                );
                    return false;
                } 
                
                // The parent's notAgreedEndDate decides whether the new end date is acceptable for
                // ExpireDate; a true result keeps the dialog open without a message from this
                // method.
                if (((JContract) parentPresentation).notAgreedEndDate(dfNewEndDate,"ExpireDate"))
                	return false;
                
                //may not exceed 99 months
                if (ABSUtil.getMonthInBetween(dfNewEndDate.getSQLDate(),contract.getEndDate())>99) {
                	JOptionPane.showMessageDialog(null, 
                		res.getString("msgNewEndDate"),
                		res.getString("msgError"),
                		JOptionPane.ERROR_MESSAGE
                		);
                	return false;
                }
                
                // A compareSQLDates result of 0 or less means the new end date is not later than
                // the current one, so equal dates are rejected too.
                if (ABSUtil.compareSQLDates(dfNewEndDate.getSQLDate(),contract.getEndDate())<=0) {
                	JOptionPane.showMessageDialog(null, 
                		res.getString("msgNewEndDate2"),
                		res.getString("msgError"),
                		JOptionPane.ERROR_MESSAGE
                		);
                        return false;
                }
                
                
                try {
                // The server call runs on its own thread, with a copy of the contract; the dialog
                // closes without waiting for it.
                new ExtendContractThread((Contract) contract.makeCopy(), dfEndDate.getSQLDate(), spNewDuration.getIntValue(), dfNewEndDate.getSQLDate()).start();
                } catch (Exception e) {
                	// A failure while copying the contract or creating the thread is reported, and
                	// the dialog stays open with the contract unchanged.
                	ExceptionHandler.handle(e);
                	return false;
                }
                // Writes the screen values into the local contract while the thread sends its copy;
                // the parent is reloaded from the server when the thread finishes.
                mapScreenToObject(contract);
                return true;
        }
        
        
        /** 
         * this method should be implemented on children to create the mainPanel that will be the content or the main presentation object
         * @throws Exception
         */
        @Override
        public void initializeMainPanel() throws Exception {
                
                // Components are created here, just before they are placed, so each build of the
                // main panel gets new ones.
                jbInitComponents();
                
                // Row counter; the line++ on the last component of a row moves the next components
                // down to the next row.
                int line = 1;
                
                mainPanel = new ABSGridBagPanel();
                
                mainPanel.addComponent(lblContract,line,1);
                mainPanel.addFilledComponent(txtContract,line++,2,7,1,2);
                
                mainPanel.addComponent(lblDuration,line,1);
                mainPanel.addComponent(txtDuration,line,2,1,1);
                mainPanel.addComponent(lblMonths,line,4,1,1);
                mainPanel.addComponent(lblSpace,line,5);
                mainPanel.addComponent(lblEndDate,line,6,1,1);
                mainPanel.addComponent(dfEndDate,line++,7,1,1);
                
		        mainPanel.addComponent(lblNewDuration,line,1);
		        mainPanel.addComponent(spNewDuration,line,2);
		        mainPanel.addComponent(lblNewDurationMonths,line++,4);
		        mainPanel.addComponent(lblExtendedBy,line,1);
		        mainPanel.addComponent(spExtendedBy,line,2);
		        mainPanel.addComponent(lblNewMonths,line,4);        
		        mainPanel.addComponent(lblSpace,line,5);
		        mainPanel.addComponent(lblNewEndDate,line,6,1,1);
		        mainPanel.addComponent(dfNewEndDate,line++,7,1,1);
        }
        
		/**
		 * Worker that sends the extension to the contract manager and listens to the progress
		 * dialog so it can refresh the parent form when the work ends.
		 */
		private class ExtendContractThread extends Thread implements ABSProcessListener{
			Contract contract = null;
            int newDuration = 0;
            Date contractEndDate=null;
            Date newEndDate=null;
            Date newRenegotiatedDate = null;
            JGenerationProgress progressDlg;
            
			ExtendContractThread(Contract contract, Date contractEndDate, int newDuration, Date newEndDate) throws RemoteException {
				// A daemon thread, so the JVM does not wait for it on exit.
				this.setDaemon(true);
				this.contract = contract;
				this.contractEndDate = contractEndDate;
		        this.newDuration = newDuration;
				this.newEndDate = newEndDate;
				// Keeps the renegotiation date the same distance before the end date: if it was 90
				// days before the old end date, it becomes 90 days before the new one.
				newRenegotiatedDate = ABSUtil.fromLongToDate(ABSUtil.fromDateToLong(newEndDate) - (ABSUtil.fromDateToLong(contractEndDate) - ABSUtil.fromDateToLong(contract.getRenegotiationDate())));
				
				// Created and shown in the constructor, which runs on the caller's thread before
				// start().
				progressDlg = new JGenerationProgress(
						res.getString("titleExtendContract"), false, true, true);
				progressDlg.setSize(600, 300);
				progressDlg.setVisible(true);
				// Registers this thread so processFinished is called when the progress dialog
				// reports the end.
				progressDlg.addABSProcessListener(this);

				// The callback object is named after this thread's hash code, and the same object
				// goes to CallbackThread with the dialog and, in run, to extendContract.
				CallbackObject callbackObj = new CallbackObject(hashCode()
						+ "");
				progressDlg.setCallbackObject(callbackObj);
				CallbackThread callbackThread = new CallbackThread(
						progressDlg, callbackObj);
				callbackThread.start();
			}

			public void run() {
				try {

					// Sends the contract copy taken in actionOk, with every date converted by
					// fromDateToLong.
					ProxyAppServer.getInstance().getContractMgr().
					extendContract(progressDlg.getCallbackObject(), contract, ABSUtil.fromDateToLong(contractEndDate), newDuration, ABSUtil.fromDateToLong(newEndDate), ABSUtil.fromDateToLong(newRenegotiatedDate));
				} catch (Exception ex) {
					// Server failures are shown in a dialog with the failed-to-extend message.
					ExceptionHandler.handleWithDialog(ex, 
							res.getString("msgFailed_to_extend"));
				}
			}
			
			@Override
			public void processFinished() {
				try {
		        	//refresh contract form
		        	if (parentPresentation instanceof JContract) {
		        		// Reloads by ID instead of using the copy, so the form shows the contract
		        		// as the server stored it; setMode(3) follows the mapping.
		        		contract = (Contract)((JContract) parentPresentation).load(contract.getID(),true);
		        		((JContract) parentPresentation).mapObjectToScreen(contract);
		        		((JContract) parentPresentation).setMode(3);
		        	}
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
			}

			/**
			 * Nothing to do at start, because the constructor has already shown the dialog.
			 */
			@Override
			public void processStarted() {
			}

		}


	
     	/**
     	 * Recomputes the two other inputs from the one the user changed, which is the event
     	 * source.
     	 */
     	public void synchronizeListener(Object source){
     		// Returns when the event came from this method's own updates.
     		if (isListenerBarrier())
     			return;
     		if (source.equals(spExtendedBy)){
         		setListenerBarrier(true);
         		// Example: duration 24 and extended by 6 give a new duration of 30 and a new end
         		// date six months after the current end date.
         		spNewDuration.setIntValue(contract.getDuration()+spExtendedBy.getIntValue());
                dfNewEndDate.setDate(ABSUtil.getDatePlusMonths(contract.getEndDate(),spNewDuration.getIntValue()-contract.getDuration()));
     		}
     		else if (source.equals(spNewDuration)){
         		setListenerBarrier(true);
                dfNewEndDate.setDate(ABSUtil.getDatePlusMonths(contract.getEndDate(),spNewDuration.getIntValue()-contract.getDuration()));
    	        // Example: duration 24 and a new duration of 36 give extended by 12 and an end
    	        // date 12 months later.
    	        spExtendedBy.setIntValue(spNewDuration.getIntValue()-contract.getDuration());
     		}
     		else if (source.equals(dfNewEndDate)){
         		setListenerBarrier(true);
	         	// ChronoUnit.MONTHS counts whole months only, so a new end date 14 months and some
	         	// days after the current one counts as 14 months; the date field keeps the exact
	         	// date.
	         	spNewDuration.setIntValue(contract.getDuration()+(int)ChronoUnit.MONTHS.between(contract.getEndDate().toLocalDate(),dfNewEndDate.getSQLDate().toLocalDate()));
	         	spExtendedBy.setIntValue(spNewDuration.getIntValue()-contract.getDuration());
     		}
     		// Cleared on every exit, including when the source matches none of the three inputs.
     		setListenerBarrier(false);
     	}

		public boolean isListenerBarrier() {
			return listenerBarrier;
		}

		public void setListenerBarrier(boolean listenerBarrier) {
			this.listenerBarrier = listenerBarrier;
		}
}
