/*
 * Shows a modal dialog that asks the user whether to cancel a mounting work order, mark it not
 * approved, or confirm it, and carries out the chosen action through the garment manager of
 * ProxyAppServer. The constructor stores the order data and swaps in the default label font.
 * jbInit builds the widgets, and fillDefaultValues picks a default date and selects a radio
 * button. The constructor then shows the dialog. The radio group's change listener enables or
 * fills the date field. OK runs validateSelections, which checks the date, calls the server and
 * updates parentTable. Every close path goes through closeDialog, which puts the saved font back.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PickList;
import obvatia.exceptions.ConfirmMountingOrderException;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ConfirmMountingOrderActionDialog extends JDialog {

	// Dialog types for different cases.
	public static final int DIALOG_TYPE_CHANGE_STATUS_TO_CANCEL = 900;
	/**
	 * Each type chooses the title, question text, radio labels, default date, validation and
	 * server call in the switches below; a value outside these three matches none of those cases.
	 */
	public static final int DIALOG_TYPE_CHANGE_STATUS_TO_NOT_APPROVED = 901;
	public static final int DIALOG_TYPE_CONFIRM = 902;

	// Yes/Not options.
	public static final int YES = 1;
	/**
	 * YES and NOT are also the option values of YesNoRBBtnGroup, so they are the keys passed to
	 * getRBButton and the values compared with getSelectedValue.
	 */
	public static final int NOT = 2;

	private ABSResourceBundle res = ABSResourceBundle.getBundle("MountingOrderStatusControl_Res");

	private JLabel questionIcon;
	private JLabel questionMessage;
	private ABSRBBtnGroup btnGroupYesNo;
	private JLabel lblExpectedMountingDate;
	private JABSDateField dfDate;
	private JABSOKButton btnOk;
	private JABSCancelButton btnCancel;
	/**
	 * Label font as it was before ABSSettings.setDefaultFont ran; closeDialog restores it, so
	 * every way out of the dialog must reach closeDialog.
	 */
	private Font prevFont;

	private MountingOrdersStatusControlTable parentTable;
	private long workOrderID;
	private int dialogType;
	/**
	 * Set by fillDefaultValues and written into the date field by enableDisableDateControl
	 * whenever the field is enabled.
	 */
	private Date defaultDate; 
    private Date expectedMountingDate;
    /**
     * Captured once at construction; defaults and past or future checks compare against this
     * value, not the clock at the time OK is pressed.
     */
    private Date currentDate;
    
    /**
     * Passed to the cancel call as the flag woDeliverFrom == 1 and sent as-is to the not-approved
     * call.
     */
    long woDeliverFrom;
    /**
     * Origin 10 leads to confirmMountingOrder and 11 to confirmDismountingOrder; in the cancel
     * call the two values become separate boolean flags.
     */
    int woOrigin;
	/**
	 * When the order has pick lists, this flag alone decides whether the cancel goes ahead.
	 */
	boolean woPicked;
	
	public ConfirmMountingOrderActionDialog(Frame frame, 
											MountingOrdersStatusControlTable parentTable, 
											int dialogType, 
											long workOrderID, 
											Date expectedMountingDate,
											long woDeliverFrom,
											int woOrigin,
											boolean woPicked) {
        // Call to super.
        super(frame, true);

        this.parentTable = parentTable;
        this.workOrderID = workOrderID; 
        this.dialogType = dialogType;
        this.expectedMountingDate = expectedMountingDate;
        // A java.sql.Date built from the current millisecond; date comparisons go through
        // ABSUtil.compareSQLDates.
        this.currentDate = new Date(System.currentTimeMillis());
        this.woDeliverFrom = woDeliverFrom;
        this.woOrigin = woOrigin;
        this.woPicked = woPicked;
        
        if(parentTable != null)
        	if (parentTable.getLogger().isDebugEnabled())
                parentTable.getLogger().debug(
                		"ConfirmMountingOrderActionDialog " +
                		"workOrderID=" + workOrderID +
            		 	", dialogType=" + dialogType + 
            		 	", expectedMountingDate=" + expectedMountingDate + 
            		 	", woDeliverFrom=" + woDeliverFrom + 
            		 	", woOrigin=" + woOrigin);
        // Create dialog and its components.
        prevFont = (Font)UIManager.get("Label.font");
        // Switches the label font before any label is created, so the dialog's components are
        // built with the default font.
        ABSSettings.setDefaultFont();
        
        try {
            // jbInit must finish before fillDefaultValues, which calls doClick on buttons of
            // btnGroupYesNo; that field stays null if jbInit fails before creating it.
            jbInit();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        
        // Also selects a radio button for the not-approved and confirm types, which triggers the
        // group listener that sets up the date field; the cancel type selects nothing.
        fillDefaultValues();

        // Set dialog title.
        setDialogTitle();

        // Positioning of components in dialog.
        pack();
        centerDialog(frame);
        // setVisible on a modal dialog blocks until the dialog is disposed, so the constructor
        // returns only after OK succeeds or the user cancels.
        setVisible(true);
    }

	private void setDialogTitle() {
		if(res == null) {
			res = ABSResourceBundle.getBundle("MountingOrderStatusControl_Res");
		}
		
        switch(dialogType) {
            case DIALOG_TYPE_CHANGE_STATUS_TO_CANCEL: {
                setTitle(res.getString("titleCancelDlg"));
                break;
            }
            case DIALOG_TYPE_CHANGE_STATUS_TO_NOT_APPROVED: {
            	setTitle(res.getString("titleNotApprovedDlg"));
                break;
            }
            case DIALOG_TYPE_CONFIRM: {
            	setTitle(res.getString("titleConfirmDlg"));
                break;
            }
        }
	}
	
	/**
	 * Returns currentDate moved by the integer setting CHECKMOUNTINGINADVANCE plus one, via
	 * ABSUtil.getDatePlusDays. If the setting cannot be read, the error is only logged and the
	 * value stays 0, so the offset becomes 1.
	 */
	private Date computeDefaultDateForNotApproved() {
		Date date = null;
		int sysSettingValue = 0;
        try {
            sysSettingValue = ProxyAppServer.getInstance()
                    .getIntegerSettingValue("CHECKMOUNTINGINADVANCE");
        } catch (Exception ex) {
            // In case error.
        	ExceptionHandler.handleWithLogOnly(ex,
            		res.getString("msgErrSysSetting") + " " + "CHECKMOUNTINGINADVANCE");
        }

        // Example: a setting of 3 passes an offset of 4 days from currentDate.
        date = ABSUtil.getDatePlusDays(currentDate, sysSettingValue + 1);
        
        return date;
	}
	
	/**
	 * Chooses defaultDate per dialog type. The cancel type uses today and has no date field on
	 * screen.
	 */
	private void fillDefaultValues() {
		switch(dialogType) {
			case DIALOG_TYPE_CHANGE_STATUS_TO_CANCEL : {
				defaultDate = currentDate;
                break;
            }
			case DIALOG_TYPE_CHANGE_STATUS_TO_NOT_APPROVED : {
				defaultDate = computeDefaultDateForNotApproved();
                // Not approved starts with YES selected, so the date field is enabled and shows
                // the computed future date.
                btnGroupYesNo.getRBButton(YES).doClick();
                break;
            }
			case DIALOG_TYPE_CONFIRM : {
				// From the other side: For Confirm date default value is 
				// earlier date between expected Mounting Date and current date 
				//(in case expected Mounting Date is in the future).
				if((this.expectedMountingDate != null) && 
				   (ABSUtil.compareSQLDates(this.expectedMountingDate,this.currentDate) <= 0))
					defaultDate = expectedMountingDate;
				else
					defaultDate = currentDate;
					
                // Confirm starts with NOT selected, so the date field begins disabled.
                btnGroupYesNo.getRBButton(NOT).doClick();
                break;
            }
		}
		
	}

	/**
     * Component initialization.
     *
     * @throws java.lang.Exception
     */
	public void jbInit() throws Exception {
		
		if(res == null) {
			res = ABSResourceBundle.getBundle("MountingOrderStatusControl_Res");
		}
		
		btnOk = new JABSOKButton(false);
    	btnOk.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent e){
    			actionOkPressed();
    		}
    	});
    	btnOk.setPreferredSize(new Dimension(120, 35));
    	
    	btnCancel = new JABSCancelButton(false);
    	btnCancel.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent e){
    			actionCancel();
    		}
    	});
    	btnCancel.setPreferredSize(new Dimension(120, 35));
    	
    	questionIcon = new JLabel(UIManager.getIcon("OptionPane.questionIcon"));
    	questionMessage = new JLabel();
    	// Question text per type; an unknown type leaves the label empty.
    	switch(dialogType) {
    		case DIALOG_TYPE_CHANGE_STATUS_TO_CANCEL : {
    			questionMessage.setText(res.getString("msgAskToCancelled1"));
    			break;
    		}
    		case DIALOG_TYPE_CHANGE_STATUS_TO_NOT_APPROVED: {
    			questionMessage.setText(res.getString("msgAskNotApproved"));
    			break;
    		}
    		case DIALOG_TYPE_CONFIRM : {
    			questionMessage.setText(res.getString("msfAskConfirm"));
    			break;
    		}
    	}

    	// Both options start with the rbCancel texts from YesNoRBBtnGroup; the switch below
    	// replaces them only for the not-approved and confirm types.
    	btnGroupYesNo = new YesNoRBBtnGroup().createABSRBBtnGroup();
    	switch(dialogType) {
    		case DIALOG_TYPE_CHANGE_STATUS_TO_NOT_APPROVED: {
                btnGroupYesNo.getRBButton(YES).setText(res.getString("rbNotApprovedYes"));
                btnGroupYesNo.getRBButton(NOT).setText(res.getString("rbNotApprovedNo"));
                break;
            }
    		case DIALOG_TYPE_CONFIRM : {
    			btnGroupYesNo.getRBButton(YES).setText(res.getString("rbConfirmYes"));
                btnGroupYesNo.getRBButton(NOT).setText(res.getString("rbConfirmNo"));
    			break;
    		}
    	}
    	
    	// From here on, every selection change on the group reaches enableDisableDateControl
    	// through MyRBChangeListener.
    	btnGroupYesNo.addPropertyChangeListener(new MyRBChangeListener() );
    	
    	lblExpectedMountingDate = new JLabel();
    	switch(dialogType) {
			case DIALOG_TYPE_CHANGE_STATUS_TO_NOT_APPROVED : {
				lblExpectedMountingDate.setText(res.getString("lblExpectedMountingDate1"));
                break;
            }
			case DIALOG_TYPE_CONFIRM : {
				lblExpectedMountingDate.setText(res.getString("lblExpectedMountingDate2"));
				break;
		    }
    	}
    	
    	dfDate = new JABSDateField();
    	
    	ABSGridBagPanel mainPanel = new ABSGridBagPanel();
    	// idx is the first argument to addComponent and grows after each line of widgets, so each
    	// block below sits under the previous one.
    	int idx = 1;
		mainPanel.addComponent(new JLabel("  "), idx, 1, 1, 1);
		mainPanel.addComponent(questionIcon, idx, 2, 1, 1);
		mainPanel.addComponent(questionMessage, idx, 3, 4, 1);
		idx++;
		// For the cancel type only the question and the buttons are shown; the radios, label and
		// date field are built but not placed on the panel.
		if (dialogType != DIALOG_TYPE_CHANGE_STATUS_TO_CANCEL) {
			mainPanel.addComponent(new JLabel("  "), idx, 3, 1, 1);
			mainPanel.addComponent(btnGroupYesNo.getRBButton(YES), idx, 4, 3, 1);
			idx++;
			mainPanel.addComponent(new JLabel("  "), idx, 3, 1, 1);
			mainPanel.addComponent(btnGroupYesNo.getRBButton(NOT), idx, 4, 3, 1);
			idx++;

			mainPanel.addComponent(lblExpectedMountingDate, idx, 3, 2, 1);
			mainPanel.addComponent(new JLabel("  "), idx, 5, 1, 1);
			mainPanel.addComponent(dfDate, idx, 6, 1, 1);
			idx++;
		}
		mainPanel.addComponent(new JLabel("  "), idx, 1, 1, 1);
		idx++;

		JPanel southPanel = new JPanel();
		southPanel.add(btnOk);
		southPanel.add(btnCancel);

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);
		this.getContentPane().add(southPanel, BorderLayout.SOUTH);
		
	}

	/**
	 * Returns false only when the date fails validation; the dialog then stays open. After
	 * validation, the requested server action runs. Its errors are shown to the user, yet the
	 * method still returns true, so the dialog closes either way.
	 */
	protected boolean validateSelections() {
		if(parentTable != null)
        	if (parentTable.getLogger().isDebugEnabled())
        		parentTable.getLogger().debug("ConfirmMountingOrderActionDialog validateSelections");
		int intYesNot = btnGroupYesNo.getSelectedValue();
		Date date = null;
		// A disabled date field counts as no date, even if it shows a reference date.
		if(dfDate.isEnabled())
			date = dfDate.getSQLDate();
		else
			date = null;
		String errMsg = null;
		
		switch(dialogType) {
		case DIALOG_TYPE_CHANGE_STATUS_TO_CANCEL : {
			// Cancel ignores any date; null is what reaches fromDateToLong below.
			date = null; // We don't use it here
            break;
        }
		case DIALOG_TYPE_CHANGE_STATUS_TO_NOT_APPROVED : {
			//Check expectedMountingDate - it is a mandatory.
			if(dfDate.isEnabled()) {
				if(date == null) {
					errMsg = res.getString("lblExpectedMountingDate") + " " + res.getString("msgNotFilled");
					// This break leaves the switch at once, so the past-date check is skipped for
					// an empty field.
					break;
				} else if(ABSUtil.compareSQLDates(date, currentDate) < 0) {
					// Date in the past!!!
					errMsg = res.getString("msgDateInThePast");
				}
			}
			break;
		}
		case DIALOG_TYPE_CONFIRM : {
			if(date != null) {
				// Confirm rejects only dates after currentDate; an empty or disabled field passes
				// here and is skipped in the processing step.
				if(ABSUtil.compareSQLDates(date, currentDate) > 0) {
					// Date in the future!!!
					errMsg = res.getString("msgDateInTheFuture");
				}
			}
			break;
		}
		}
		
		if(errMsg != null) {
			JOptionPane.showMessageDialog(this, 
                    	errMsg,
                    	res.getString("msgError"), 
                    	JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if(parentTable != null)
        	if (parentTable.getLogger().isDebugEnabled())
        		parentTable.getLogger().debug("ConfirmMountingOrderActionDialog validation ok... follow processings");
		try {
			switch(dialogType) {
			case DIALOG_TYPE_CHANGE_STATUS_TO_CANCEL : {
				boolean doCancel = true;
				// First check work order for existing pick lists
				ArrayList pickLists = ProxyAppServer.getInstance().getGarmentMgr().
								getPickListsForWorkOrder(workOrderID);
				// With no pick lists (null or empty), doCancel stays true and the order is
				// cancelled.
				if(pickLists != null && pickLists.size() > 0) {
					// If pick lists exist but the order is not flagged as picked, nothing is
					// cancelled. The user is instead told which pick lists are not in the status
					// whose ID is looked up for "PL" and "30".
					doCancel = woPicked;
					if(!doCancel) {
						long confirmedStatusID = ProxyAppServer.getInstance().
							getAppServerMgr().getStatusID(
								"PL", 
								"30", 
								Locale.getDefault());
						StringBuffer sb = new StringBuffer("");
						for(int j = 0; j < pickLists.size(); j++) {
							PickList pl = (PickList)pickLists.get(j);
							// Collects the numbers of non-matching pick lists, comma separated.
							// Example: lists 101 (matching), 102 and 103 give "< 102, 103 >" in
							// the message.
							if(pl.getStatus().getID() != confirmedStatusID) {
								// Add to message.
								if(!sb.toString().equals(""))
									sb.append(", ");
								sb.append(Long.toString(pl.getPicklistNumber()));
							}
						}
						// Error message.
						JOptionPane.showMessageDialog(this, 
								res.getString("msgPickList") + 
								" < " + 
								sb.toString() + 
								" > " + 
								res.getString("msgPickListCreated") + 
								res.getString("msgPickListNotConfirmed"));
					}
				}
				
				if(doCancel) {
					// The order must be cancelled on the server before the table row is updated;
					// if the server call throws, the table is left as it was.
					ProxyAppServer.getInstance().getGarmentMgr()
					.updateMountingOrderStatusToCancel(workOrderID, woDeliverFrom == 1, woOrigin == 10, 
													woOrigin == 11, ABSUtil.fromDateToLong(date));
					parentTable.updateTableForChangeStatusToCancelled(workOrderID);
				}
	            break;
	        }
			case DIALOG_TYPE_CHANGE_STATUS_TO_NOT_APPROVED : {
				ProxyAppServer.getInstance().getGarmentMgr()
				.updateMountingOrderStatusToNotApproved(workOrderID, woDeliverFrom, 
						ABSUtil.fromDateToLong(date));
				// The table receives the same date sent to the server, which is null when the YES
				// radio is not selected.
				parentTable.updateTableForChangeStatusToNotApproved(workOrderID, date);
				
	            break;
	        }
			case DIALOG_TYPE_CONFIRM : {
				// Confirm needs YES and a date. Only origins 10 and 11 call the server; any other
				// origin does nothing, and the dialog still closes.
				if(intYesNot == YES) {
					if(date != null) {
						if(woOrigin == 10) {
							ProxyAppServer.getInstance().getGarmentMgr()
									.confirmMountingOrder(workOrderID, ABSUtil.fromDateToLong(date));
							parentTable.updateTableForConfirm(workOrderID, date);
						}
						if(woOrigin == 11) {
							ProxyAppServer.getInstance().getGarmentMgr()
									.confirmDismountingOrder(workOrderID, ABSUtil.fromDateToLong(date));
							parentTable.updateTableForConfirm(workOrderID, date);
						}
					}
				}
				break;
		    }
			}
		}
		catch (Exception ex) {
			// ConfirmMountingOrderException carries a message type from 1 to 8, each mapped to its
			// own resource texts plus fields from the exception; any other type leaves errMsg
			// empty.
			if(ex instanceof ConfirmMountingOrderException) {
				errMsg = "";
				switch(((ConfirmMountingOrderException)ex).getMessageType()) {
				case 1 : {
					errMsg = res.getString("msgConfirmFailed1") + " " + 
							((ConfirmMountingOrderException)ex).getWorkOrderNumber() + " " +
							res.getString("msgConfirmFailed2") + "\n" + 
							res.getString("msgConfirmFailed3");
	                break;
				}
	            case 2: {
	            	errMsg = res.getString("msgConfirmFailed1") + " " + 
	            			((ConfirmMountingOrderException)ex).getWorkOrderNumber() + " " +
	            			res.getString("msgConfirmFailed2") + "\n" + 
	            			res.getString("msgConfirmFailed4") + " " +
	            			((ConfirmMountingOrderException)ex).getProductCode() + ", " +  
	            			((ConfirmMountingOrderException)ex).getSizeCode() + ", " +
							((ConfirmMountingOrderException)ex).getFinMethCode() + "!";
	                break;
	            }
	            case 3: {
	            	errMsg = res.getString("msgConfirmFailed1") + " " + 
	            			((ConfirmMountingOrderException)ex).getWorkOrderNumber() + " " +
	            			res.getString("msgConfirmFailed2") + "\n" + 
	            			res.getString("msgConfirmFailed5");
	                break;
	            }
	            case 4: {
	            	errMsg = res.getString("msgConfirmFailed1") + " " + 
	            			((ConfirmMountingOrderException)ex).getWorkOrderNumber() + " " +
	            			res.getString("msgConfirmFailed2") + "\n" + 
	            			res.getString("msgConfirmFailed6");
	                break;
	            }
	            case 5: {
	            	errMsg = res.getString("msgConfirmFailed1") + " " + 
	            	res.getString("msgConfirmFailed2") + "\n" + 
	            	res.getString("msgConfirmFailed7") + " " +
	        		((ConfirmMountingOrderException)ex).getWorkOrderNumber() + "!";
	            	break;
	            }
	            case 6: {
	            	errMsg = res.getString("msgConfirmFailed1") + " " + 
        			((ConfirmMountingOrderException)ex).getWorkOrderNumber() + " " +
        			res.getString("msgConfirmFailed2") + "\n" + 
        			res.getString("msgConfirmFailed8") + " " +
        			((ConfirmMountingOrderException)ex).getProductCode() + "!";
	            	break;
	            }
	            case 7: {
	            	errMsg = res.getString("msgConfirmFailed1") + " " + 
        			((ConfirmMountingOrderException)ex).getWorkOrderNumber() + " " +
        			res.getString("msgConfirmFailed2") + "\n" + 
        			res.getString("msgConfirmFailed9") + " " + "REASONCODEFORMOSALES" + "!";
	            	break;
	            }
	            // Type 8 calls toString on getDate, so it depends on the exception carrying a
	            // date.
	            case 8: {
	            	errMsg = res.getString("msgConfirmFailed10") + " " +
        					((ConfirmMountingOrderException)ex).getDate().toString() + " " + 
        					res.getString("msgConfirmFailed11");
	            	break;
	            }
			}
			
			JOptionPane.showMessageDialog(this, 
                	errMsg, 
                    res.getString("error"), 
                    JOptionPane.ERROR_MESSAGE);
			} else
				ExceptionHandler.handleWithDialog(ex, "");
			
			if(parentTable != null)
	        	if (parentTable.getLogger().isDebugEnabled())
	        		parentTable.getLogger().debug("ConfirmMountingOrderActionDialog processing failed");
		}
		// Reached after both success and a handled failure, which lets actionOkPressed close the
		// dialog.
		return true;
	}

	private void actionCancel() {
		if(parentTable != null)
        	if (parentTable.getLogger().isDebugEnabled())
        		parentTable.getLogger().debug("ConfirmMountingOrderActionDialog actionCancel");
		closeDialog();
	}

	/**
	 * Closes only when validateSelections returns true, that is after passing date validation.
	 */
	private void actionOkPressed() {
		if(validateSelections())
			closeDialog();
	}

	private void closeDialog() {
		// Restores the font saved in the constructor before the window is released.
		ABSSettings.setFont(prevFont);
		this.dispose();
	}

	/**
     * Positions the dialog at the center of the parent frame.
     */	
	protected void centerDialog(Frame parentFrame) {
        // Centers on the main frame's bounds unless a parent frame is given, whose bounds then
        // take over.
        Dimension screenSize = MainFrame.getInstance().getSize();
        Point p = MainFrame.getInstance().getLocation();

        if (parentFrame != null) {
            screenSize = parentFrame.getSize();
            p = parentFrame.getLocation();
        }

        // Dialog size is capped to the reference size before centering, so a dialog larger than
        // the frame is placed at the frame's corner.
        Dimension frameSize = getSize();

        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }

        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }

    	// Example: frame at (100, 50) sized 800x600 and dialog 400x200 give a location of (300,
    	// 250).
    	setLocation((int)p.getX() + (screenSize.width - frameSize.width) / 2, 
                (int)p.getY() + (screenSize.height - frameSize.height) / 2);
    }

    /**
     * Cancels the dialog when the window is closed.
     *
     * @param e Event.
     */
    protected void processWindowEvent(WindowEvent e) {
        // Closing from the title bar goes through actionCancel, so the font is restored as with
        // the Cancel button.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            actionCancel();
        }

        super.processWindowEvent(e);
    }
    
    /**
     * Enables the date field for NOT in the cancel type and for YES in the other two, then fills
     * it. An enabled field gets defaultDate. A disabled field is cleared when there is no
     * expectedMountingDate. Otherwise it shows defaultDate for confirm and expectedMountingDate
     * for the rest.
     */
    private void enableDisableDateControl() {
    	boolean enabled = true;
    	switch(dialogType) {
    		case DIALOG_TYPE_CHANGE_STATUS_TO_CANCEL : {
				enabled = (NOT == btnGroupYesNo.getSelectedValue());
	            break;
	        }
    		case DIALOG_TYPE_CHANGE_STATUS_TO_NOT_APPROVED : {
    			enabled = (YES == btnGroupYesNo.getSelectedValue());
	            break;
	        }
    		case DIALOG_TYPE_CONFIRM : {
    			enabled = (YES == btnGroupYesNo.getSelectedValue());
			break;
		}
    	}
    	if(enabled)
    		dfDate.setDate(defaultDate);
    	else
    		// Show a reference date in the disabled control, if there is one.
    		if(expectedMountingDate == null)
    			dfDate.clearField();
    		else
    			if(dialogType == DIALOG_TYPE_CONFIRM)
    				dfDate.setDate(defaultDate);
    			else
    				dfDate.setDate(expectedMountingDate);
    	
    	// Setting the enabled state last means validateSelections sees the same state that chose
    	// the content shown.
    	dfDate.setEnabled(enabled);
    }
    
    private class YesNoRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("MountingOrderStatusControl_Res");

        /**
         * Two options with values YES and NOT; jbInit fetches the buttons by these values.
         */
        YesNoRBBtnGroup() {
        	
        	optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = YES;
            optionText[0] = res.getString("rbCancelYes");
            
            optionValues[1] = NOT;
            optionText[1] = res.getString("rbCancelNo");
        }
    }
    
    private class MyRBChangeListener implements PropertyChangeListener {

    	public MyRBChangeListener() {
    	}

    	@Override
    	public void propertyChange( PropertyChangeEvent evt ) {
    		// Reacts only to events whose source is the yes/no group, and then refreshes the date
    		// field.
    		if ( evt.getSource() == btnGroupYesNo )
    			enableDisableDateControl();
    	}

    }

}
