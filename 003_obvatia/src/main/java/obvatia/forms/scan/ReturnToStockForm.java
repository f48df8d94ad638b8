/*
 * Runs the scan-driven screen that takes unique items back into stock. A scan is passed to
 * actionScanPerformed, which loads the item from the scan manager, checks its status, accepts it
 * only if it is a pool item or is picked, and then runs the confirm-flag and message-flag panes
 * before it loads the item into the presentation. Each outcome colours the north panel and starts
 * a Swing timer, and actionPerformed uses that timer to restore the colour and unlock the ID
 * field. The constructor reads presentation, so it needs createPresentationObject to have built it
 * before the body runs.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.FlagOptions;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerFlag;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JConfirmFlagPane;
import obvatia.scan.JMessageFlagPane;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * Also listens to its own timer through actionPerformed, which ends the coloured feedback after
 * each scan.
 */
public class ReturnToStockForm extends JDataEntryPanel implements ActionListener {
	
	ABSResourceBundle res = ABSResourceBundle.getBundle("ReturnToStock_Res");
	private JReturnToStock presentation;
	/**
	 * Delay in milliseconds before the scan colour is reset; it falls back to 800 when the setting
	 * cannot be read.
	 */
	private int scanMessageTime;
	private Timer timer;
	/**
	 * Background captured before any scan recolours the panel, so the timer can put it back.
	 */
	private Color savColor;
	/**
	 * Most recent scan event; the timer reads its scan-ok flag to decide whether the ID field
	 * becomes editable again.
	 */
	private ScanEvent savEvent;
	protected JConfirmFlagPane confirmFlagPane;
	protected JMessageFlagPane messageFlagPane;
	/**
	 * FlagOptions for this dialog type. Lookups use indexOf(flag), so a match depends on Flag's
	 * equals accepting a FlagOptions entry.
	 */
	protected ArrayList showFlagsOptions;
	protected ArrayList flagSounds ;
	Frame parentFrame;
	int dialogType;
	/**
	 * Set by showFlags when a shown flag has its show option, and cleared only by actionCancel;
	 * openComports shows the pane again while it is true.
	 */
	private boolean showMessageFlagPane; 
	private int confirmPickNoScan;
	private static ReturnToStockHelper helper = new ReturnToStockHelper();
	private JUniqueItem jUniqueItem = null;
	
	public ReturnToStockForm(Frame f){
		// Delegates with access type 0.
		this(0, f);
	}
	
	public ReturnToStockForm(int accessType, Frame f) {
		super(accessType, f , "", false);
		parentFrame = f;
		// dialog type of the return-to-stock scanning dialog
		dialogType = 7;
		setTitle(res.getString("titleTakes_Items_Out_of"));
		try {
            titleLabel.add(presentation.txtPrimaryID.getCOMDevicesPanel(), BorderLayout.EAST);
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_open_comports_"));
        }
        try {
            scanMessageTime = ProxyAppServer.getInstance().getIntegerSettingValue("SCANMESSAGETIME");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
            scanMessageTime = 800;
        }
        // Falls back to 0 when the setting cannot be read.
        try {
            confirmPickNoScan = ProxyAppServer.getInstance().getIntegerSettingValue("CONFIRMPICKNOSCAN");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
            confirmPickNoScan = 0;
        }
        presentation.northPanel.setOpaque(true);
        savColor = presentation.northPanel.getBackground();
        // The timer repeats by default, so actionPerformed stops it on its first tick to make it
        // one-shot per scan.
        timer = new Timer(scanMessageTime, this);
        // If either lookup fails the lists stay null, and showFlags treats a null options list as
        // having no options for any flag.
        try {
        	showFlagsOptions = ProxyAppServer.getInstance().getScanMgr().getShowFlagsPerDialog(dialogType);
        	flagSounds = ProxyAppServer.getInstance().getScanMgr().getFlagSoundsForDialog(dialogType);
        } catch (Exception e){
        	ExceptionHandler.handle(e);
        }
        confirmFlagPane = new JConfirmFlagPane(parentFrame, showFlagsOptions , flagSounds);
        messageFlagPane = new JMessageFlagPane(parentFrame, showFlagsOptions , flagSounds);
        // Enter is turned off on option panes while this form is open; actionDestroy turns it back
        // on.
        ABSSettings.enableEnterOnOptionPane(false);
    }
	
	/**
	 * open all Comports
	 */
	 @Override
	public void openComports() throws Exception {
		presentation.openComPorts();	
		// Shows the flag pane again after the ports reopen, but only if a previous scan raised it
		// and no cancel has cleared it.
		if(this.messageFlagPane != null && showMessageFlagPane) {
			this.messageFlagPane.setVisible(true);
		}
	}

	/**
	 * close all Comports
	 */
	 @Override
	public void closeComports() {
 		presentation.closeCOMPorts();
 		if(this.messageFlagPane != null ) {
 			messageFlagPane.setVisible(false);
 		}
	}
	
	@Override
	public void firstModifiableFieldGetFocus() {
		if (presentation != null && presentation.txtPrimaryID != null) {
			presentation.txtPrimaryID.grabFocus();
		}
		if (presentation != null && presentation.txtPrimaryID != null) {
			presentation.txtPrimaryID.selectAll();
		}		
	}

	@Override
	 public PersistentObject getParentObject() {
		return null;
	}

	@Override
	public void firstKeyFieldGetFocus() {
		if (presentation != null && presentation.txtPrimaryID != null) {
			presentation.txtPrimaryID.grabFocus();
		}
		if (presentation != null && presentation.srfCustomer != null) {
			// The customer selector is reset to its default between the focus grab and the
			// select-all.
			presentation.srfCustomer.selectDefaultValue();
		}
		if (presentation != null && presentation.txtPrimaryID != null) {
			presentation.txtPrimaryID.selectAll();
		}		
	}

	public boolean actionOpen(int index, JABSTable table,
			PersistentObject persistentObject) {
		return false;
	}

	@Override
	public boolean actionSave() {
				return true;
	}

	@Override
	public void actionEnterPressed() {
	}
	
	public void actionScanPerformed(ScanEvent event) {
		savEvent = event;
        // The ID field stays read-only until the timer fires. After an accepted scan the event's
        // scan-ok flag stays true, so the field is not unlocked there.
        presentation.txtPrimaryID.setEditable(false);
        if (event.isScanOk()) {
            String idCode = event.getIDCode();
            try 
            {
            	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                PersistentObject po = ProxyAppServer.getInstance().getScanMgr().getUniqueItemForReturnToStock(idCode);
                UniqueItem  ui = (UniqueItem)po;
                // validate the item's status
               ReturnToStockHelper.statusValidation(ui);
               boolean itemIsPicked = ReturnToStockHelper.checkIfItemIsPicked(ui);
               // Acceptance rule: an item with pool item 0 that is not picked is rejected, while a
               // nonzero pool item or a picked item passes on to the flag checks.
               if(ui.getPoolItem()!=0 || itemIsPicked ) {
                   
                   // pool item or picked item: accepted
               }
               else {
            	   // neither a pool item nor picked: rejected
            	   throw new ScanException(res.getString("msgItemNotAcceptedStatusIsStock"));
               }
               // ui is a pool item or a picked item
               // confirm / show flags
                presentation.setCustomerField(ui.getCustomer());
                // confirmFlags is false only when showing the pane failed; whether the user
                // accepted the flags is checked separately.
                if (confirmFlags(ui.getAllUniqueItemFlags())) {
                    if (confirmFlagPane.isAccepted()) {
                        showFlags(ui.getAllUniqueItemFlags());
                        // The confirm pane's scan flags are copied before the object is loaded, so
                        // they are already present when actionAfterLoad runs.
                        presentation.setAllScanFlags(confirmFlagPane.getScanFlags());
                       
                        presentation.setCurrentObject(po);

                        actionAfterLoad();
                        timer.start();
                        presentation.northPanel.setBackground(ABSScanSettings.COLOR_OK);
                        return;
                    } else {
                    	SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound());
                        timer.start();
                        presentation.northPanel.setBackground(ABSScanSettings.COLOR_ERROR);
                        event.setScanOk(false);
                    	return;
                    }
                }
                else {
                	SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound());
                    timer.start();
                    presentation.northPanel.setBackground(ABSScanSettings.COLOR_ERROR);
                    event.setScanOk(false);
                	return;
                }
              
            } catch (Exception e) {
                if (e instanceof ScanException) {
                    JOptionPane.showMessageDialog(this, e.getMessage(), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                } else {
                	// Cuts the trace down to its first frame before the handler dialog shows it.
                	StackTraceElement [] noStack = { e.getStackTrace()[0] };
	     			e.setStackTrace(noStack);
                    ExceptionHandler.handleWithDialog(e, "");
                }
                // The error path clears the fields, but clearAllFields keeps the selected
                // customer.
                presentation.resetIDCodeFieldStatus();
                event.setScanOk(false);
                timer.start();

                presentation.northPanel.setBackground(ABSScanSettings.COLOR_ERROR);
                clearAllFields();
                return;
            }
            finally {
            	setCursor(Cursor.getDefaultCursor ());
            }
        } else {
            // The device reported a failed scan, so no server lookup is made and the current
            // object is cleared.
            timer.start();
            presentation.northPanel.setBackground(ABSScanSettings.COLOR_ERROR);
            JOptionPane.showMessageDialog(this, event.getErrorMessage(), res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            presentation.resetIDCodeFieldStatus();
            presentation.setCurrentObject(null);
            clearAllFields();
        }
	}
	
	@Override
	public void enableKeyFields() {
		presentation.txtPrimaryID.setEnabled(true);
	}
	
	@Override
	public void enableAllFields() {
		super.enableAllFields();
	}
	
	@Override
	public void clearAllFields() {
		// The customer is saved before the base clear and put back afterwards, so it survives
		// across scans.
		Customer prevCust = presentation.srfCustomer.getSelectedCustomer();
		super.clearAllFields();
		presentation.srfCustomer.setPersistentObject(prevCust);
		presentation.customerSelected();
		presentation.srfWearer.requestFocus();
	}
	
	@Override
	protected JABSPresentationObject createPresentationObject() {
		presentation = new JReturnToStock(this,null);
		presentation.txtPrimaryID.setEditable(true);
		// Every scan on the ID field is routed to actionScanPerformed.
		presentation.txtPrimaryID.setScanConsumer(this::actionScanPerformed);
		return presentation;
	}

	@Override
	protected PersistentObject getPersistentObject() {
		return null;
	}

	public boolean actionDestroy() {
		// If the base class refuses, the panes stay open and Enter stays disabled.
		if (!super.actionDestroy()) {
			return false;
		}
		messageFlagPane.dispose();
		if (confirmFlagPane != null) {
			confirmFlagPane.dispose();
        }
		ABSSettings.enableEnterOnOptionPane(true);
		return true;
	}

	@Override
	public void actionModify() {
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == timer) {
			if (timer.isRunning()) {
				timer.stop();
			}
			// Only a failed scan unlocks the ID field again.
			if (!savEvent.isScanOk()) {
				presentation.txtPrimaryID.setEditable(true);
			}
			presentation.northPanel.setBackground(savColor);
			// Switches off all scan signal lights and resets the barcode count, so the next scan
			// starts fresh.
			ABSSettings.sendEventSignalLightScanALLOff();

			if (presentation.txtPrimaryID != null) {
				presentation.txtPrimaryID.resetBarcodesScanned();
			}
		}
	}
	
	/**
	 * A new confirm pane is built for each scan so that no acceptance state carries over from the
	 * previous item. It returns false only if positioning or showing throws.
	 */
	protected boolean confirmFlags(ArrayList flags) { // array of UniqueItemFlags or WearerItemFlags
		if (confirmFlagPane != null) {
			confirmFlagPane.dispose();
        }
		confirmFlagPane = new JConfirmFlagPane(parentFrame, showFlagsOptions, flagSounds);
		try {
			setLocationAbove(confirmFlagPane, presentation.cmbStockGrade);
			confirmFlagPane.showFlags(flags);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		return true;
	}

	/**
	 * Works in two passes. The first keeps each flag that has no options entry or whose options do
	 * not require confirmation, since those were handled by the confirm pane. The second sets
	 * showMessageFlagPane if any kept flag has options with show set. For example, with flags A
	 * (confirm), B (show) and C (no options), B and C are shown and the flag becomes true. The
	 * pane receives the list even when it is empty, and the method returns true in every case.
	 */
	protected boolean showFlags(ArrayList flags) {  // array of UniqueItemFlags or WearerItemFlags
		ArrayList flagsToShow = new ArrayList();
		if( flags != null && flags.size() != 0) {
			for( Iterator it = flags.iterator(); it.hasNext(); ) {
				Flag flag = (Flag)it.next();
				int index = showFlagsOptions == null ? -1 : showFlagsOptions.indexOf(flag);
				if(index != -1) {
					FlagOptions fo = (FlagOptions)showFlagsOptions.get(index);
					if(!fo.isConfirm()) {
						flagsToShow.add(flag);
					}
				} else {
					flagsToShow.add(flag);
				}
			}
		}
		for(Iterator flagToShowIt = flagsToShow.iterator(); flagToShowIt.hasNext();) {
			Flag flag = (Flag)flagToShowIt.next();
			int foIndex  = showFlagsOptions == null ? -1 : showFlagsOptions.indexOf(flag);
			if(foIndex == -1 ) {
				continue;
			}  else {
				FlagOptions fo = (FlagOptions)showFlagsOptions.get(foIndex);
				if(fo.isShow()) {
					showMessageFlagPane = true;
					break;
				}
			}
		}
		setLocationAbove(messageFlagPane, presentation.cmbStockGrade);
		messageFlagPane.showFlags(flagsToShow);
		return true;
	}

	/**
	 * Returns the default reason code of the winning flag, or null for a null or empty list or
	 * when no flag has a reason code. A lower priority number wins, and on equal priority the
	 * later start date wins. For example, given priorities 3 (earlier start), 3 (later start) and
	 * 1, the flag with priority 1 is chosen.
	 */
	public ReasonCode getDefaultReasonCodeFromFlags(ArrayList allFlags) {
		ReasonCode rc = null;

		if (allFlags != null && allFlags.size() > 0) {
			// Starts at 999, so the first flag with a reason code and a lower number replaces it.
			// A flag at exactly 999 wins only if its start date is after the minimum date.
			short highestFlagPriority = (short) 999;
			Date mostRecentFlagStartDate = ABSUtil.getABSMinDate();
			Flag f = null;
			java.sql.Date flagStartDate = null;
			boolean thisIsTheOne = false;

			for (Iterator it = allFlags.iterator(); it.hasNext();) {
				f = (Flag) it.next();
				if (f.getDefaultReasonCode() == null) {
					continue;
				}
				if (f instanceof UniqueItemFlag)
					flagStartDate = ((UniqueItemFlag) f).getStartDate();
				if (f instanceof WearerFlag)
					flagStartDate = ((WearerFlag) f).getStartDate();

				thisIsTheOne = (f.getPriority() < highestFlagPriority)
						|| (f.getPriority() == highestFlagPriority && ABSUtil
								.compareSQLDates(flagStartDate,
										mostRecentFlagStartDate) > 0);

				if (thisIsTheOne) { // this flag has the highest priority
					rc = f.getDefaultReasonCode();
					highestFlagPriority = f.getPriority();
					mostRecentFlagStartDate = flagStartDate;
				}

			}
		}
		return rc;
	}
	
	/**
	 * Uses the configured flag-screen coordinates unless both are 0, in which case the dialog goes
	 * directly above the component, aligned on its left edge. For example, a component at (100,
	 * 500) with a dialog 200 high gives (100, 300). The component must be showing, because
	 * getLocationOnScreen needs it on screen.
	 */
	private void setLocationAbove(JDialog dialog, JComponent comp) {	
		Point p = comp.getLocationOnScreen();
		int x = ABSSettings.getFlagScreenXCoordinate();
		int y = ABSSettings.getFlagScreenYCoordinate();
		if (x == 0 && y == 0) {
			y = (int) p.getY() - dialog.getHeight();
			x = (int) p.getX();
		}		
		dialog.setLocation(x, y);

	}

	@Override
	public void actionCancel() {

		super.actionCancel();
		// Clearing the flag stops openComports from showing the message pane again after a cancel.
		showMessageFlagPane = false;
		messageFlagPane.setVisible(false);
		// Focus goes back to the ID field on the first tab and to the customer editor's text field
		// on any other tab.
		if (presentation.tabbedPanel.getSelectedIndex() == 0) {
			presentation.txtPrimaryID.requestFocus();
			presentation.txtPrimaryID.selectAll();
		} else {
			((JTextField) presentation.srfCustomer.getEditor().getEditorComponent()).requestFocus();
			((JTextField) presentation.srfCustomer.getEditor().getEditorComponent()).selectAll();
		}
	}
	
	/**
	 * Checks the module for the plant of the current business unit. It returns false after showing
	 * an error dialog if the check throws.
	 */
	protected static boolean hasAdvancedPickingModule() {
		boolean hasAdvPicking = false;
		try {
			hasAdvPicking = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPICKING");
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, "Cannot determine if ADVANCEDPICKING module is installed");
		}
		return hasAdvPicking;
	}

	public JUniqueItem getJUniqueItem() {
		return jUniqueItem;
	}

	public void setJUniqueItem(JUniqueItem jUniqueItem) {
		this.jUniqueItem = jUniqueItem;
	}

}
