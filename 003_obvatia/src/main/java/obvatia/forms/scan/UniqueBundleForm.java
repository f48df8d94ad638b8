/*
 * Drives a Swing scanning screen that gathers unique items into bundles. Scanner events on the
 * primary ID field are checked and recorded through the server's scan manager, while two bundle ID
 * fields accept only codes that no unique bundle in the current business unit already uses. Each
 * scan handler colours its panel, plays a good or error sound and starts a Swing timer;
 * actionPerformed stops that timer and then either clears the field or creates the bundle. The
 * focused field and the selected tab decide which field holds the COM ports, and isScanningAllowed
 * blocks the handlers while ports are being switched. In multi-read mode each code is processed
 * once per bundle, failures become coded rows in a table, and a bundle can be created
 * automatically once the scanned count reaches the maximum.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.FlagOptions;
import obvatia.bl.scan.UniqueBundle;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.IScanListener;
import obvatia.scan.JConfirmFlagPane;
import obvatia.scan.JIDCodeField;
import obvatia.scan.JMessageFlagPane;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.ExceptionHandler;
import obvatia.util.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as its own ActionListener, so all three timers share actionPerformed, which tells them
 * apart by event source.
 */
public class UniqueBundleForm extends JDataEntryPanel implements ActionListener {
    
    /**
     * Resource strings for the dialogs, labels and error texts of this screen.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("UniqueBundle_Res");
    /**
     * Built by createPresentationObject and used by nearly every method; only a few places test it
     * for null first.
     */
    private JUniqueBundle presentation;
    /**
     * Delay in milliseconds for timer2 and timer3, read from SCANMESSAGETIME, with 800 as the
     * fallback when the settings lookup fails.
     */
    private int scanMessageTime;
    /**
     * Delay of AUTOCREATEBUNDLETIMEOUT milliseconds. In single-read mode it clears the primary ID
     * when it fires; in multi-read mode it creates the bundle.
     */
    private Timer timer;
    /**
     * Delay before clearBundleIDCode runs after a scan on txtBundleID.
     */
    private Timer timer2;
    /**
     * Delay before clearBundleIDCode2 runs after a scan on txtBundleID2.
     */
    private Timer timer3;
    /**
     * Background that the panels and message areas return to when a scan result colour is cleared.
     */
    private Color savColor; //constant color for the inital positioning and colorings.
    
    private ScanEvent savEvent;
    /**
     * Replaced by a fresh pane on every confirmFlags call; its accepted state and scan flags are
     * passed on to processUniqueBundle.
     */
    protected JConfirmFlagPane confirmFlagPane;
    /**
     * One pane for the form's lifetime. showFlags reshows it, and it is hidden at the start of
     * each scan.
     */
    protected JMessageFlagPane messageFlagPane;
    /**
     * FlagOptions for dialog type 17, searched with indexOf in showFlags; stays null if the server
     * lookup fails.
     */
    protected ArrayList showFlagsOptions;
    protected ArrayList flagSounds;
    
    Frame parentFrame;
    /**
     * Dialog type 17 is passed to the flag option, flag sound and unique item lookups.
     */
    int dialogType;
    String prevIDCode; //last scanned or inputted ID code.
    /**
     * True while a scan handler runs. In single-read mode the timer callback skips clearIDCode
     * while it is set.
     */
    boolean processing;
    
    //This will keep the info about unique item
    UniqueItemScanInfo uniqueItemScanInfo;
    
    /**
     * Lets firstKeyFieldGetFocus check for an unfinished bundle only on its first call;
     * actionScanPerformedMultiRead sets it back to true.
     */
    boolean firstTime = true;
    /**
     * Result of the last txtBundleID scan. clearBundleIDCode creates the bundle when it is true
     * and clears the field when it is false.
     */
    boolean scanOk2;
    /**
     * Result of the last txtBundleID2 scan, used the same way by clearBundleIDCode2.
     */
    boolean scanOk3;
    
    /**
     * Whether the plant has the UNIQUEBUNDLESMULTIREAD module; stays false if the lookup throws.
     */
    private boolean hasUniqueBundlesMultiRead; 
    /**
     * Multi-read mode: the module is active and the workstation reports a multi-read scanner. It
     * chooses the scan handler, the anchor for the flag panes and what the timer does.
     */
    private boolean isMultiScan; 
    /**
     * Codes already handled for the current bundle in multi-read mode; replaced by a new empty
     * list when a bundle ID is scanned.
     */
    private ArrayList alreadyScannedID;
    
    
    /**
     * Message bundles whose texts processExceptionMultiScan looks for inside exception messages to
     * pick an error code.
     */
    ABSResourceBundle resPersistenceDelegate = ABSResourceBundle.getBundle("PersistenceDelegateMessages_Res");
    ABSResourceBundle resScan = ABSResourceBundle.getBundle("Scan_Res");
    ABSResourceBundle resServer = ABSResourceBundle.getBundle("ServerMessages_Res");
    
    /**
     * Cleared by writeErrorsTable once a row is written. Both starting the auto-create timer and
     * its callback require it, so it stays false until setCanCreateBundle(true).
     */
    boolean canCreateBundle = true;
    
    /**
     * Auto-create switch from AUTOCREATEUNIQUEBUNDLE; only the value 1 lets multi-read scans start
     * the timer.
     */
    private int autoCreateBundle;
    private int autoCreateBundleTimeout;
    
    /**
     * Set when showFlags finds a shown flag whose options ask for display; openComports reshows
     * the message pane while it is true.
     */
    private boolean showMessageFlagPane;
    /**
     * Set at the end of the constructor; the scan handlers ignore events until then.
     */
    private boolean isInitDone;
    /**
     * Cleared while COM ports are switched or closed, and set again once the target field's ports
     * are open. The primary and first bundle scan handlers return at once while it is false.
     */
    private boolean isScanningAllowed;
    
 
    /** Constructor */
    public UniqueBundleForm(Frame f) {
        // Delegates with access type 0.
        this (0, f);
        
    }
    
    /**
     * Reads module, setting and flag data from the server, then builds the timers and flag panes.
     * The timers are created after the settings are read because they take their delays from them.
     */
    public UniqueBundleForm(int accessType, Frame f) {
        super (accessType, f, "", false);
        
        parentFrame = f;
        dialogType = 17;
        
        //Check whether this module is activated for unique item read in a bundle.
        try {
            // A failing module lookup is handled and leaves the flag false, which also turns
            // multi-read mode off below.
            hasUniqueBundlesMultiRead = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"UNIQUEBUNDLESMULTIREAD"); 
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        //Check whether is a multi-input scanner (like barcode + rfid, but with one transmitter).
        isMultiScan = hasUniqueBundlesMultiRead && ABSSettings.getWorkstationSettings().isMultiReadScannerAttached();
        
        try {
            // presentation must already be set here, because only createPresentationObject assigns
            // it. Shows the primary field's COM devices panel at the right of the title label.
            titleLabel.add(presentation.txtPrimaryID.getCOMDevicesPanel(), BorderLayout.EAST);
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog (ex, res.getString("Cannot_open_comports_"));
        }
        
        try {
            // All three settings share one try. If any lookup throws, scanMessageTime becomes 800
            // and the settings not yet read keep 0. So a failure on the first read gives timer a
            // delay of 0 and turns auto-create off.
            scanMessageTime = ProxyAppServer.getInstance().getIntegerSettingValue ("SCANMESSAGETIME");
            autoCreateBundle = ProxyAppServer.getInstance().getIntegerSettingValue ("AUTOCREATEUNIQUEBUNDLE");
            autoCreateBundleTimeout = ProxyAppServer.getInstance().getIntegerSettingValue ("AUTOCREATEBUNDLETIMEOUT");
        } catch (Exception ex) {       
            ExceptionHandler.handleWithLogOnly(ex, res.getString("Error1"));
            scanMessageTime = 800;
        }
       
        presentation.panelIDCode.setOpaque(true);
        // Captures the panel's default background once, before any scan colours it.
        savColor = presentation.panelIDCode.getBackground();
        presentation.txtMessageArea.setBackground (savColor);
        presentation.txtMessageArea2.setBackground (savColor);
        presentation.txtPrimaryID.setShowErrorMsg(false);
        
        // All three timers report to actionPerformed on this form. Swing timers repeat by default,
        // so actionPerformed stops each one when it fires.
        timer = new Timer(autoCreateBundleTimeout, this);
        timer2 = new Timer(scanMessageTime, this);
        timer3 = new Timer(scanMessageTime, this);
        
        //flag reading initialization
        try {
            // Flag settings for dialog type 17. On failure both lists stay null and are still
            // handed to the flag panes.
            showFlagsOptions = ProxyAppServer.getInstance().getScanMgr().getShowFlagsPerDialog(dialogType);
            flagSounds = ProxyAppServer.getInstance().getScanMgr().getFlagSoundsForDialog(dialogType);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }        
        
        confirmFlagPane = new JConfirmFlagPane(parentFrame, showFlagsOptions, flagSounds);
        messageFlagPane = new JMessageFlagPane(parentFrame, showFlagsOptions, flagSounds);
        // Disabled while this form lives and enabled again in actionDestroy.
        ABSSettings.enableEnterOnOptionPane(false);
        alreadyScannedID = new ArrayList();

        isInitDone = true;
    }
    
    /** open comports */
    public void openComports() throws Exception {
        // Opens the ports on the primary field only, passing the multi-scan setting; scanning is
        // allowed only after the ports are open.
        if (presentation != null) {
            presentation.txtPrimaryID.openComPorts(isMultiScan);
        }
        // Reshows the message pane that closeComports hid, when the last shown flags asked for
        // display.
        if (messageFlagPane != null && showMessageFlagPane){
            messageFlagPane.setVisible(true);
        }
        
        isScanningAllowed = true;
        
    }
    
    //close comports
    public void closeComports() {
        
        // Scan handlers return at once from here on, before the ports are closed.
        isScanningAllowed = false;
        if (presentation != null) presentation.txtPrimaryID.closeComPorts();
        if (messageFlagPane != null) messageFlagPane.setVisible(false);
    }
    
    /** Handler for the focus on the first modifiable field from button */
    public void firstModifiableFieldGetFocus() {}
    public PersistentObject getParentObject() { return null; }
    
    /**
     *  sends the focus to the primary key field or to the first field if it has
     *  no primary key.
     */
    public void firstKeyFieldGetFocus() {
        if (presentation != null && presentation.txtPrimaryID != null) {
            presentation.txtPrimaryID.grabFocus();
        }
        // When starting the screen check if there is a unfinished unique item bundle
        if(firstTime) {
            try{
                UniqueBundle ub = (UniqueBundle) ProxyAppServer.getInstance().getScanMgr().getUnfinishedBundle();
                if (ub != null) {
                    presentation.displayBundleInformation(ub);
                    int ret = JOptionPane.showConfirmDialog(this, res.getString("System_was_stopped"),
                            res.getString("Warning"), JOptionPane.YES_NO_OPTION);
                    if (ret != JOptionPane.YES_OPTION) {
                        presentation.clearInformation();
                        // delete unfinished bundle from database
                        ProxyAppServer.getInstance().getScanMgr().genericDelete(ub.getID(), UniqueBundle.class);
                        ProxyAppServer.getInstance().getScanMgr().setCurrentUniqueBundle(null);
                        
                    } else {
                        ProxyAppServer.getInstance().getScanMgr().setCurrentUniqueBundle(ub);
                    }
                } else {
                    ProxyAppServer.getInstance().getScanMgr().setCurrentUniqueBundle(null);
                }
            }catch(Exception e) {
                // A failure in the lookup, the delete or the setting of the current bundle is
                // shown in a dialog. firstTime is still cleared below, so the check is not
                // repeated on the next call.
                ExceptionHandler.handleWithDialog(e, res.getString("Unexpected_exception_"));
            }
        }
        // Runs on every call, after the unfinished-bundle check: the presentation's pool and
        // bundle-scan actions are applied again and sfQuantity is set to 1.
        presentation.actionFromPool();
        presentation.actionFromPool2();
        presentation.actionRBScanBundle();
        presentation.sfQuantity.setIntValue(1);
        presentation.actionRBScanBundle2();
        firstTime = false; 
        
    }
    
    /** Customer Specific Actions When Opening Forms */
    public boolean actionOpen(int mode, JABSTable table, PersistentObject object) {
        return false;
    }
    
    /** Customer Specific Actions after saving items*/
    public boolean actionSave() {
        return true;
    }
    
    /** Handler for the ENTER Key */
    public void  actionEnterPressed() {
    }
    
    
    /**
     * Handles one scan on the primary ID field in single-read mode. The field is locked, the
     * server looks up the unique item and the presentation validates it; a prohibit-delivery flag
     * rejects the scan. On success the item is recorded through processUniqueBundle with the
     * required quantity and the selected customer. Otherwise the error sound and colour are shown.
     * timer then clears the field after its delay.
     */
    public void actionScanPerformed (ScanEvent se) {
        
        if (!isInitDone || !isScanningAllowed) {
            return;
        }
        try {
            presentation.txtMessageArea.setText("");
            // Keeps the timer callback from clearing the field while this scan is still running.
            processing = true;
            presentation.txtPrimaryID.setEditable(false);
            // Hides flags left from the previous scan and keeps openComports from reshowing them.
            showMessageFlagPane = false;
            messageFlagPane.setVisible(false);
            boolean scanOk = se.isScanOk();
            
            long diffTime = 0L;
            if (scanOk) {
                long ctime = System.currentTimeMillis();
                
                try {
                    // Any exception from the lookup, the validation or actionIDCodeScanned is
                    // reported through processException and rejects the scan. uniqueItemScanInfo
                    // is replaced only when validation passes.
                    UniqueItemScanInfo uisi = ProxyAppServer.getInstance().getScanMgr().getUniqueItemInfoForScan(se.getIDCode(), dialogType);
                    if (presentation.validateUniqueItem(uisi)) {
                        uniqueItemScanInfo = uisi;
                        presentation.actionIDCodeScanned (uniqueItemScanInfo);
                    } else {
                        scanOk = false;
                    }
                } catch (Exception ex) {
                    processException(ex);
                    scanOk = false;
                }
                diffTime = System.currentTimeMillis() - ctime;
            }
            
            // Checks the item held in uniqueItemScanInfo, which keeps the last validated item when
            // this scan did not replace it. The first flag with prohibit delivery writes the
            // reject text and rejects the scan.
            if (uniqueItemScanInfo != null && uniqueItemScanInfo.getFlags() != null) {
                for (Iterator flagIterator = uniqueItemScanInfo.getFlags().iterator(); flagIterator.hasNext();) {
                    Flag fl = (Flag) flagIterator.next();
                    if (fl.isProhibitDelivery()) {
                        presentation.txtMessageArea.setText(res.getString("msgRejectProhibitDelivery"));
                        scanOk = false;
                        break; //finish the FOR cycle
                    }
                }
            }
            
            if ( scanOk ) {
                SoundPlayer.playSound (ABSSoundsProvider.getInstance().getGoodScanningSound());
                presentation.panelIDCode.setBackground (ABSScanSettings.COLOR_OK);
                presentation.txtMessageArea.setBackground (ABSScanSettings.COLOR_OK );
                // Only accepted codes become the previous code shown in the title.
                prevIDCode = se.getIDCode();
                presentation.titlePreviousScannedIDCode.setText(res.getString(".titlePreviousScannedIDCode_Text")+" "+prevIDCode);
                // confirmFlags always returns true, so this branch runs for every accepted scan.
                // Flags that need no confirmation are shown only if the confirmation pane reports
                // acceptance.
                if (confirmFlags(uniqueItemScanInfo.getFlags())) {
                    
                    try {
                        if (confirmFlagPane.isAccepted()) {
                            showFlags(uniqueItemScanInfo.getFlags());
                        }
                        
                        // Customer 0 is sent when no customer is selected.
                        long customerID = 0;
                        if (presentation.srfCustomer.getSelectedCustomer() != null) {
                            customerID = presentation.srfCustomer.getSelectedCustomer().getID();
                        }
                        
                        ProxyAppServer.getInstance().getScanMgr().processUniqueBundle (
                                uniqueItemScanInfo.getId(),confirmFlagPane.getScanFlags(),confirmFlagPane.isAccepted(),
                                presentation.sfRequired.getIntValue(),customerID);
                    } catch (Exception ex) {
                        // A server rejection after acceptance is reported, and the error sound and
                        // colour replace the good ones set above.
                        processException(ex);
                        
                        SoundPlayer.playSound (ABSSoundsProvider.getInstance().getErrorScanningSound());
                        presentation.panelIDCode.setBackground (ABSScanSettings.COLOR_ERROR);
                        presentation.txtMessageArea.setBackground (ABSScanSettings.COLOR_ERROR);
                        
                    }
                }
                
            } else {
                SoundPlayer.playSound (ABSSoundsProvider.getInstance().getErrorScanningSound());
                presentation.panelIDCode.setBackground (ABSScanSettings.COLOR_ERROR);
                presentation.txtMessageArea.setBackground (ABSScanSettings.COLOR_ERROR);
                
                // Only a failed scan event shows its own error dialog here. Lookup failures went
                // through processException, and the prohibit-delivery text is already in the
                // message area.
                if (!se.isScanOk()) {
                    JOptionPane.showMessageDialog(this, se.getErrorMessage(), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                }
            }
            
            // Started for accepted and rejected scans alike; the field is cleared when it fires.
            timer.start();
            
        } finally {
            processing = false;
            
            // timer is idle here only when an exception escaped before it was started, so in that
            // case the field is cleared at once.
            if (!timer.isRunning()) {
                clearIDCode();
            }
        }
    }
    
    /**
     * shared error/exception processing code
     */
    protected void processException(Throwable thr) {
        // Shows one error dialog chosen by exception type. NoDataFoundException and
        // RemoteException get fixed texts. ServerArchipelException and other exceptions show their
        // message, and toString is used when the message is null. Then the exception is logged.
        if (thr instanceof NoDataFoundException) {
            JOptionPane.showMessageDialog(this, res.getString(".txtMessageArea_Text"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        } else if (thr instanceof RemoteException) {
            JOptionPane.showMessageDialog(this, res.getString(".txtMessageArea_Text1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        } else if (thr instanceof ServerArchipelException) {
            JOptionPane.showMessageDialog(this, ((ServerArchipelException)thr).getMessage(), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(this, (thr.getMessage() != null ? thr.getMessage() : thr.toString()), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        }
        ExceptionHandler.handleWithLogOnly(thr, res.getString("Scan_Dialog"));
    }
    
    //Clear for next ID code.
    protected void clearIDCode() {
        // Gets the primary field ready for the next code: editable again, default colours, empty
        // message and empty text.
        presentation.txtPrimaryID.setEditable(true);
        presentation.panelIDCode.setBackground (savColor);
        presentation.txtMessageArea.setBackground (savColor);
        presentation.txtMessageArea.setText("");
        presentation.setBackground(savColor);
        
        presentation.txtPrimaryID.setText("");
        
        // While the scanned quantity differs from the required quantity, the field gets input
        // back; once they match, it is left without focus or reopened ports. Multi-scan mode
        // reopens the ports on the primary field instead of requesting focus, and scanning is
        // blocked in between. A NullPointerException from the port calls is ignored without a
        // message, and other failures show a dialog.
        if(presentation.qtyScanned != presentation.sfRequired.getIntValue()) {
            
            if(!isMultiScan) {
                presentation.txtPrimaryID.requestFocus();
            } else {
                try {
                    
                    isScanningAllowed = false;
                    presentation.txtPrimaryID.closeComPorts();
                    presentation.txtBundleID.closeComPorts();
                    presentation.txtBundleID2.closeComPorts();
                    presentation.txtPrimaryID.openComPorts(isMultiScan);
                    isScanningAllowed = true;
                    
                } catch (NullPointerException e) {
                } catch (Exception ex) {
                    ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_open_comports_"));
                }
            }
            
        }
        
        // Switches every scan signal light off after each clear.
        ABSSettings.sendEventSignalLightScanALLOff();
        
    }
    
    
    
    protected void clearBundleIDCode() {
        
        // Resets the first bundle ID field. An accepted code stays in the field and goes to
        // actionCreateBundle, a rejected one is cleared, and focus returns to the field in both
        // cases.
        presentation.txtBundleID.setEditable(true);
        presentation.panelBundleID.setBackground (savColor);
        presentation.txtMessageArea.setBackground (savColor);
        presentation.txtMessageArea.setText("");
        presentation.setBackground(savColor);
        if (!scanOk2) {
            presentation.txtBundleID.setText("");
        } else {
            presentation.actionCreateBundle();
        }
        presentation.txtBundleID.requestFocus();
    }
    
    protected void clearBundleIDCode2() {
        
        // Same steps for the second bundle ID field, driven by scanOk3 and actionCreateBundle2,
        // with its own panel and message area.
        presentation.txtBundleID2.setEditable(true);
        presentation.panelBundleID2.setBackground (savColor);
        presentation.txtMessageArea2.setBackground (savColor);
        presentation.txtMessageArea2.setText("");
        presentation.setBackground(savColor);
        if (!scanOk3) {
            presentation.txtBundleID2.setText("");
        } else {
            presentation.actionCreateBundle2();
        }
        presentation.txtBundleID2.requestFocus();
        
    }
    
    /** Enable key fields */
    public void enableKeyFields() {
    }
    
    public void enableAllFields() {
        super.enableAllFields();
    }
    
    /** create PO */
    protected JABSPresentationObject createPresentationObject() {
 
        
        try {
            // Same module and scanner check as in the constructor, done here because the port
            // setup and listeners below depend on isMultiScan.
            hasUniqueBundlesMultiRead = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"UNIQUEBUNDLESMULTIREAD"); 
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        //Check whether is a multi-input scanner (like barcode + rfid, but with one transmitter).
        isMultiScan = hasUniqueBundlesMultiRead && ABSSettings.getWorkstationSettings().isMultiReadScannerAttached();
        
        presentation = new JUniqueBundle();
        presentation.txtPrimaryID.setEditable(true);
        
        // In multi-scan mode the primary field takes the ports at once. The bundle fields' device
        // panels are removed and their ports closed first, and scanning stays blocked until the
        // primary ports are open.
        if (isMultiScan) {
            try {
                isScanningAllowed = false;
                titleLabel.remove(presentation.txtBundleID.getCOMDevicesPanel());
                titleLabel.remove(presentation.txtBundleID2.getCOMDevicesPanel());
                presentation.txtBundleID.closeComPorts();
                presentation.txtBundleID2.closeComPorts();
                presentation.txtPrimaryID.openComPorts(isMultiScan);

                isScanningAllowed = true;
                titleLabel.add(presentation.txtPrimaryID.getCOMDevicesPanel(), BorderLayout.EAST);
            } catch (NullPointerException e) {
            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog (ex, ABSResourceBundle.getBundle("UniqueBundle_Res").getString("Cannot_open_comports_"));
            }
            
        }
        
        
        // The primary field's scan listener is bound once, to the single-read or multi-read
        // handler, according to isMultiScan at creation time.
        if (!isMultiScan) {
            presentation.txtPrimaryID.addScanListener(
                    new IScanListener() {
                public void scanPerformed(ScanEvent event) {
                    actionScanPerformed (event);
                }
            }
            );
        } else {
            presentation.txtPrimaryID.addScanListener(
                    new IScanListener() {
                public void scanPerformed(ScanEvent event) {
                    actionScanPerformedMultiRead (event);
                }
            }
            );
        }
        
        
        // Whenever a field gains focus it takes the COM ports. The other two fields' device panels
        // are removed and their ports closed, then its own ports are opened and its panel is
        // shown, with scanning blocked in between. If any step fails, isScanningAllowed stays
        // false.
        presentation.txtPrimaryID.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                
                try {
                    isScanningAllowed = false;
                    titleLabel.remove(presentation.txtBundleID.getCOMDevicesPanel());
                    titleLabel.remove(presentation.txtBundleID2.getCOMDevicesPanel());
                    presentation.txtBundleID.closeComPorts();
                    presentation.txtBundleID2.closeComPorts();
                    presentation.txtPrimaryID.openComPorts(isMultiScan);
                    
                    isScanningAllowed = true;
                    titleLabel.add(presentation.txtPrimaryID.getCOMDevicesPanel(), BorderLayout.EAST);
                    
                } catch (NullPointerException e1) {
                } catch (Exception ex) {
                    ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_open_comports_"));
                }
                
            }
        });
        
        
        // In multi-scan mode, scanning a bundle ID empties the list of already read codes, so
        // codes can be read again afterwards.
        presentation.txtBundleID.addScanListener(
                new IScanListener() {
            public void scanPerformed(ScanEvent event) {
                if(isMultiScan) {
                    alreadyScannedID = new ArrayList();
                }
                actionBundleScanPerformed (event);
            }
        }
        );
        
        // Same port hand-over as for the primary field, opening the ports without the multi-scan
        // argument.
        presentation.txtBundleID.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                
                try {
                    isScanningAllowed = false;
                    titleLabel.remove(presentation.txtPrimaryID.getCOMDevicesPanel());
                    titleLabel.remove(presentation.txtBundleID2.getCOMDevicesPanel());
                    presentation.txtPrimaryID.closeComPorts();
                    presentation.txtBundleID2.closeComPorts();
                    presentation.txtBundleID.openComPorts();
                    
                    isScanningAllowed = true;
                    titleLabel.add(presentation.txtBundleID.getCOMDevicesPanel(), BorderLayout.EAST);
                } catch (Exception ex) {
                    ExceptionHandler.handleWithDialog (ex, res.getString("Cannot_open_comports_"));
                }
            }
        });
        
        
        
        
        // The second bundle field empties the already read list in every mode.
        presentation.txtBundleID2.addScanListener(
                new IScanListener() {
            public void scanPerformed(ScanEvent event) {
                alreadyScannedID = new ArrayList();
                actionBundleScanPerformed2 (event);
            }
        }
        );
        
        presentation.txtBundleID2.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                
                // Ignores focus events that arrive before the presentation exists.
                if (presentation == null) {
                    return;
                }
                
                isScanningAllowed = false;
                
                try {
                    titleLabel.remove(presentation.txtPrimaryID.getCOMDevicesPanel());
                    titleLabel.remove(presentation.txtBundleID.getCOMDevicesPanel());
                    presentation.txtBundleID.closeComPorts();
                    presentation.txtPrimaryID.closeComPorts();
                    
                    presentation.txtBundleID2.openComPorts();
                    
                    isScanningAllowed = true;
                    titleLabel.add(presentation.txtBundleID2.getCOMDevicesPanel(), BorderLayout.EAST);
                } catch (Exception ex) {
                    ExceptionHandler.handleWithDialog (ex, res.getString("Cannot_open_comports_"));
                }
            }
        });
        
        
        // Every tab change first blocks scanning. Leaving the first tab after items were scanned
        // requires checkFirstTab. If it refuses, the first tab is selected again, and this
        // listener runs once more with index 0.
        presentation.tabPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                isScanningAllowed = false;
                int index = ((JTabbedPane)e.getSource()).getSelectedIndex();
                if (index > 0) {
                    if (presentation.qtyScanned > 0) {
                        if (!checkFirstTab()) {
                            presentation.tabPane.setSelectedIndex(0);
                            return;
                        }
                    }
                }
                if (index == 0) {
                    // Focusing the primary field lets its focus listener reopen the ports and
                    // allow scanning again; multi-scan mode also reopens them here directly.
                    presentation.txtPrimaryID.requestFocus();
                    
                    if (isMultiScan) {
                        
                        try {
                            presentation.txtPrimaryID.closeComPorts();
                            presentation.txtBundleID.closeComPorts();
                            presentation.txtBundleID2.closeComPorts();
                            
                            presentation.txtPrimaryID.openComPorts(isMultiScan);
                            
                            isScanningAllowed = true;
                            
                            titleLabel.add(presentation.txtPrimaryID.getCOMDevicesPanel(), BorderLayout.EAST);
                        } catch (NullPointerException e1) {
                        } catch (Exception ex) {
                            ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_open_comports_"));
                        }
                    }
                }
                // Second tab: applies the presentation's focus-time pool action and focuses the
                // second bundle field, whose focus listener takes the ports.
                if (index == 1) {
                    presentation.actionFromPool2ForFocus();
                    presentation.txtBundleID2.requestFocus();
                    presentation.setFocusOnLav();
                }
                // Third tab: calls actionShowOnly(false). No field takes the ports in this branch,
                // so scanning stays blocked.
                if (index == 2) {
                    presentation.actionShowOnly(false);
                }
            }
        });
        
        return presentation;
    }
    
    /**
     * Returns the IPersistent object created by this form
     */
    protected PersistentObject getPersistentObject() {
        return null;
    }
    
    /**
     * Closing the form action
     */
    public boolean actionClose() {

        // The scanned table's grid layout is stored before the close is decided, so it is kept
        // even when the close is refused.
        if (isMultiScan) {
            presentation.scannedUITable.storeDefaultGridInfo();
        }
        
        // Only when the superclass agrees is the unfinished bundle checked.
        if (!super.actionClose()) return false;

        if (!checkFirstTab()) return false;
        
        return true;

    }


    
    public boolean checkFirstTab() {
        // Returns true when nothing has been scanned, when the server has no unfinished bundle, or
        // when the user agrees to drop it. Dropping it disconnects all its unique items, deletes
        // the bundle, clears the current bundle and clears the screen. Declining, or any
        // exception, returns false, so callers stay on the first tab or keep the form open.
        if (presentation.qtyScanned > 0) {
            try {
                UniqueBundle ub = (UniqueBundle) ProxyAppServer.getInstance().getScanMgr().getUnfinishedBundle();
                if (ub == null) {
                    return true;
                }
                int ret = JOptionPane.showConfirmDialog(this, res.getString("Bundle_is_not"),
                            res.getString("Warning"), JOptionPane.YES_NO_OPTION);
                    if (ret == JOptionPane.YES_OPTION) {
                        presentation.disconnectAllUniqueItemsFromBundleAndCancelBundleScan(ub.getID());
                        ProxyAppServer.getInstance().getScanMgr().genericDelete(ub.getID(), UniqueBundle.class);
                        ProxyAppServer.getInstance().getScanMgr().setCurrentUniqueBundle(null);
                        presentation.clearInformation();
                    } else {
                        return false;
                    }
            }catch(Exception e) {
                ExceptionHandler.handleWithDialog
                        (e, res.getString("Unexpected_exception_"));
                return false;
            }
        }
        return true;
    }
    
    public boolean actionDestroy() {
        // Ports, panes and the Enter setting are released only after the superclass agrees to
        // destroy the form.
        if (!super.actionDestroy()) return false;
        
        try {
            isScanningAllowed = false;
            presentation.txtPrimaryID.closeComPorts();
            presentation.txtBundleID.closeComPorts();
            presentation.txtBundleID2.closeComPorts();
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog (ex, res.getString("Cannot_close_comports"));
        }
        showMessageFlagPane = false;
        messageFlagPane.dispose();
        if (confirmFlagPane != null) confirmFlagPane.dispose();
        // Undoes the disable done in the constructor.
        ABSSettings.enableEnterOnOptionPane(true);
        return true;
    }
    
    /**
     * Modify form related action
     */
    public void actionModify() {}
    
    /**
     * When component generates actionevents (internally), these are intercepted by this method.
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        
        // timer is stopped so it acts once. Multi-scan mode creates the bundle if no error row has
        // blocked creation; single-read mode clears the primary field unless a scan is still being
        // processed.
        if (e.getSource() == timer) {
            
            if (timer.isRunning()) {
                timer.stop();
            }
            
            if (isMultiScan) {
                if (isCanCreateBundle()) {
                    presentation.actionCreateBundle();
                }
            } else {
                if (!processing) {
                    clearIDCode();
                }
            }
            
        }
        
        // timer2 and timer3 end the display of a bundle scan result, and the matching clear method
        // either clears the field or creates the bundle.
        if (e.getSource() == timer2) {
            if (timer2.isRunning()) {
                timer2.stop();
            }
            clearBundleIDCode();
        }
        
        if (e.getSource() == timer3) {
            if (timer3.isRunning()) {
                timer3.stop();
            }
            clearBundleIDCode2();
        }
        
    }
    
    
    /*
     * Shows the given flags in a new confirmation flag screen.
     **/
    protected boolean confirmFlags(ArrayList flags) {
        // Each call disposes the previous pane and builds a new one, so the accepted state and
        // scan flags read afterwards come from this scan only.
        if (confirmFlagPane != null) confirmFlagPane.dispose();
        confirmFlagPane = new JConfirmFlagPane(parentFrame, showFlagsOptions, flagSounds);

            // The pane is placed above the primary field in single-read mode and above the scanned
            // items table in multi-read mode. The anchor must be showing on screen, or
            // getLocationOnScreen throws.
            if (!isMultiScan) {
                setLocationAbove(confirmFlagPane,presentation.txtPrimaryID);
            } else {
                setLocationAbove(confirmFlagPane,presentation.scannedUITable);
            }
        
        confirmFlagPane.showFlags(flags);
        return true;
    }
    
    
    protected boolean showFlags(ArrayList flags) {
        // Builds the list of flags to show without confirmation. A flag whose matching FlagOptions
        // has confirm set is left out, and a flag with no matching options is shown. For example,
        // flag A with confirm options, flag B with non-confirm options and flag C without options
        // give B and C. The match uses indexOf, so it depends on how a Flag compares with
        // FlagOptions entries under equals.
        ArrayList flagsToShow = new ArrayList();
        if (flags != null && flags.size() != 0) {
            Iterator it = flags.iterator();
            while(it.hasNext()) {
                Flag flag = (Flag)it.next();
                int index = showFlagsOptions.indexOf(flag);
                if (index != -1) {
                    FlagOptions fo = (FlagOptions)showFlagsOptions.get(index);
                    if (!fo.isConfirm()) {
                        flagsToShow.add(flag);
                    }
                } else {
                    flagsToShow.add(flag);
                }
            }
        }

        if (!isMultiScan) {
            setLocationAbove(messageFlagPane,presentation.txtPrimaryID);
        } else {
            setLocationAbove(messageFlagPane,presentation.scannedUITable);
        }
        // The pane gets the filtered list even when it is empty.
        messageFlagPane.showFlags(flagsToShow);

        // showMessageFlagPane becomes true when any shown flag has options with show set; flags
        // without options never set it. In the example above, only B can set it.
        for(Iterator it = flagsToShow.iterator(); it.hasNext();) {
            Flag flag = (Flag) it.next();
            int foIndex = showFlagsOptions.indexOf(flag);
            if (foIndex == -1) {
                continue;
            }
            FlagOptions fo = (FlagOptions)showFlagsOptions.get(foIndex);
            if (fo.isShow()) {
                showMessageFlagPane = true;
                break;
            }
        }
        return true;
    }
    
    private void setLocationAbove(JDialog dialog, JComponent comp) {
        // Uses the configured flag screen coordinates. When both are 0, the dialog is placed so
        // its bottom edge meets the top of comp at the same x: comp at (100, 500) with a dialog
        // height of 120 gives (100, 380). A configured point with only one coordinate at 0 is used
        // as it is.
        Point p = comp.getLocationOnScreen();
        int x = 	ABSSettings.getFlagScreenXCoordinate();		
        int y = 	ABSSettings.getFlagScreenYCoordinate();		
          
        if (x == 0 && y == 0) {
            y = (int)p.getY() - dialog.getHeight();
            x = (int)p.getX();            
        }
		dialog.setLocation(x, y);
	}
    /**
     * Cancel action
     */
    public void actionCancel() {
        // Besides the superclass cancel, hides the flags and keeps openComports from reshowing
        // them.
        super.actionCancel();
        showMessageFlagPane = false;
        messageFlagPane.setVisible(false);
        
    }
    
    
    
    /**
     * Checks a code scanned into the first bundle ID field. The scan must succeed, the field's
     * primary ID generation configuration must be valid, and no unique bundle in the current
     * business unit may already have this primary ID. The result is kept in scanOk2 and shown by
     * sound and colour, with an error dialog on rejection. timer2 later clears the field or
     * creates the bundle.
     */
    public void actionBundleScanPerformed(ScanEvent se) {
        
        if (!isInitDone || !isScanningAllowed) {
            return;
        }
        
        try {
            presentation.txtMessageArea.setText("");
            processing = true;
            presentation.txtBundleID.setEditable(false);
            scanOk2 = se.isScanOk();
            if (scanOk2) {
                if (!presentation.txtBundleID.isPrimaryNOTGenerationConfigurationOk()) {
                    scanOk2 = false;
                    se.setErrorMessage(res.getString("msgPrimaryNotGeneration"));
                } else {
                    long id = 0;
                    try {
                        // A lookup failure, other than finding none, rejects the scan with the
                        // error message.
                        id = ProxyAppServer.getInstance().getHelperMgr().getIDByCode(
                                "UNIQUEBUNDLE",
                                "UNIQUEBUNDLE_ID",
                                "PRIMARYID",
                                se.getIDCode(),
                                "BUSINESSUNIT_ID",
                                Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID())
                                );
                    } catch (ExhaustedResultSetException e) {
                        // no bundle has this primary ID: the code is unused
                    } catch (Exception e) {
                        scanOk2 = false;
                        se.setErrorMessage(e.getMessage() != null ? e.getMessage() : e.toString());
                    }
                    // A positive ID means the primary ID is taken, so the scan is rejected. id
                    // stays 0 when the lookup found nothing or failed.
                    if (id > 0) {
                        scanOk2 = false;
                        se.setErrorMessage(res.getString("msgUniqueBundleExists"));
                    }
                }
            }
            if ( scanOk2 ) {
                SoundPlayer.playSound (ABSSoundsProvider.getInstance().getGoodScanningSound());
                presentation.panelBundleID.setBackground (ABSScanSettings.COLOR_OK);
                presentation.txtMessageArea.setBackground (ABSScanSettings.COLOR_OK );
                prevIDCode = se.getIDCode();
                // The shared prevIDCode also records accepted bundle codes, replacing the last
                // item code.
                presentation.titlePreviousBundleID.setText(res.getString(".titlePreviousBundleID_Text")+" "+prevIDCode);
            } else {
                SoundPlayer.playSound (ABSSoundsProvider.getInstance().getErrorScanningSound());
                presentation.panelBundleID.setBackground (ABSScanSettings.COLOR_ERROR);
                presentation.txtMessageArea.setBackground (ABSScanSettings.COLOR_ERROR);
                JOptionPane.showMessageDialog(this, se.getErrorMessage(), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            }
            // Started in both outcomes; clearBundleIDCode runs when it fires.
            timer2.start();
            
        } finally {
            processing = false;
            
            // timer2 is idle here only when an exception escaped before it was started, and then
            // the field is cleared at once.
            if (!timer2.isRunning()) {
                clearBundleIDCode();
            }
        }
        
    }
    
    
    /**
     * Same checks as actionBundleScanPerformed for the second bundle field, keeping the result in
     * scanOk3 and using timer3. A rejection is written into txtMessageArea2 instead of a dialog.
     */
    public void actionBundleScanPerformed2(ScanEvent se) {
        
        try {
            presentation.txtMessageArea2.setText("");
            processing = true;
            presentation.txtBundleID2.setEditable(false);
            scanOk3 = se.isScanOk();
            if (scanOk3) {
                if (!presentation.txtBundleID2.isPrimaryNOTGenerationConfigurationOk()) {
                    scanOk3 = false;
                    se.setErrorMessage(res.getString("msgPrimaryNotGeneration"));
                } else {
                    long id = 0;
                    try {
                        id = ProxyAppServer.getInstance().getHelperMgr().getIDByCode(
                                "UNIQUEBUNDLE",
                                "UNIQUEBUNDLE_ID",
                                "PRIMARYID",
                                se.getIDCode(),
                                "BUSINESSUNIT_ID",
                                Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID())
                                );
                    } catch (ExhaustedResultSetException e) {
                        // no bundle has this primary ID: the code is unused
                    } catch (Exception e) {
                        scanOk3 = false;
                        se.setErrorMessage(e.getMessage() != null ? e.getMessage() : e.toString());
                    }
                    if (id > 0) {
                        scanOk3 = false;
                        se.setErrorMessage(res.getString("msgUniqueBundleExists"));
                    }
                }
            }
            if ( scanOk3 ) {
                SoundPlayer.playSound (ABSSoundsProvider.getInstance().getGoodScanningSound());
                presentation.panelBundleID2.setBackground (ABSScanSettings.COLOR_OK);
                presentation.txtMessageArea2.setBackground (ABSScanSettings.COLOR_OK );
                prevIDCode = se.getIDCode();
                presentation.titlePreviousBundleID2.setText(res.getString(".titlePreviousBundleID_Text")+" "+prevIDCode);
                
            } else {
                SoundPlayer.playSound (ABSSoundsProvider.getInstance().getErrorScanningSound());
                presentation.panelBundleID2.setBackground (ABSScanSettings.COLOR_ERROR);
                presentation.txtMessageArea2.setBackground (ABSScanSettings.COLOR_ERROR);
                presentation.txtMessageArea2.setText(se.getErrorMessage());
            }
            
            timer3.start();
            
        } finally {
            processing = false;
            
            // As with the first field, only an escaped exception leaves timer3 idle at this point.
            if (!timer3.isRunning()) {
                clearBundleIDCode2();
            }
        }
        
    }
    
    
    
    
    /** 
     * Set access level on forms; read-only access (1) leaves only the last tab enabled
     * @param accessLevel access level
     */
    public void setAccessLevel(int accessLevel) {
        super.setAccessLevel(accessLevel);
        if (accessLevel == 1) {
            presentation.tabPane.setEnabledAt(0, false);
            presentation.tabPane.setEnabledAt(1, false);
            // Selecting the third tab fires the tab listener with index 2, which calls
            // actionShowOnly(false).
            presentation.tabPane.setSelectedIndex(2);
        }
    }
    
    /**
     *  disable All fields on a form
     */
    public void disableAllFields() {
        super.disableAllFields();
        // After the superclass disables everything, the two show radio buttons are enabled again.
        presentation.rbShow.setEnabled(true);
        presentation.rbShowOnly.setEnabled(true);
    }
    
    /*
     *  handle exceptions and other stufff when in multiscan mode and unique items are read from barcode and from rfid
     */
    protected void processExceptionMultiScan(Throwable thr, UniqueItemScanInfo uisi) {
        // Turns a failure into an error code on uisi and always ends by writing uisi to the table.
        // NoDataFoundException gives 02. A RemoteException only shows a dialog and leaves the code
        // unset, so writeErrorsTable gives it 01. Other failures are matched by looking for
        // resource texts inside their message.
        if (thr instanceof NoDataFoundException) {
            uisi.setErrorMessage(res.getString(".txtMessageArea_Text"));
            uisi.setErrorCode("02");
        } else if (thr instanceof RemoteException) {
            JOptionPane.showMessageDialog(this, res.getString(".txtMessageArea_Text1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        } else if (thr.getMessage() == null) {
            uisi.setErrorMessage(thr.toString());
            if (uisi.getPoolItemValue() == 3) {
                uisi.setErrorCode("06");
            }
        } else {
            uisi.setErrorMessage(thr.getMessage());
            // The tests run in order and the first match wins: 01 for a length or code mismatch,
            // then 03, 04 and 05, then pool item value 3 for 06, before the texts for 07, 08 and
            // 10 to 15. So a message matching the 07 text still gets 06 when the pool item value
            // is 3. A message that matches nothing keeps a null code.
            if ((thr.getMessage().indexOf(resScan.getString("msgNotCorrectLength")) >= 0) || (thr.getMessage().indexOf(resScan.getString("Code_does_not_match")) >= 0)) {
                uisi.setErrorCode("01");
            } else if (thr.getMessage().indexOf(resPersistenceDelegate.getString("msgConnectedBU")) >= 0) {
                uisi.setErrorCode("03");
            }  else if ((thr.getMessage().indexOf(resPersistenceDelegate.getString("msgItemNotInCirculation")) >= 0) || (thr.getMessage().indexOf(resServer.getString("msgItem_is_not_in")) >= 0)) {
                uisi.setErrorCode("04");
            } else if (thr.getMessage().indexOf(resServer.getString("msgPoolItem")) >= 0) {
                uisi.setErrorCode("05");
                // Code 05 replaces the server message with this screen's own text.
                uisi.setErrorMessage(res.getString("msgPersonalizedGarment"));
            } else if (uisi.getPoolItemValue() == 3) {
                uisi.setErrorCode("06");
            } else if (thr.getMessage().indexOf(resServer.getString("msgItemAlreadyScannedBundle")) >= 0) {
                uisi.setErrorCode("07");
            } else if (thr.getMessage().indexOf(resServer.getString("msgProductPack")) >= 0) {
                uisi.setErrorCode("08");
            } else if (thr.getMessage().indexOf(resServer.getString("msgProductBundle")) >= 0) {
                uisi.setErrorCode("10");
            } else if (thr.getMessage().indexOf(resServer.getString("msgSizeBundle")) >= 0) {
                uisi.setErrorCode("11");
            } else if (thr.getMessage().indexOf(resServer.getString("msgFinishingMethodBundle")) >= 0) {
                uisi.setErrorCode("12");
            } else if (thr.getMessage().indexOf(resServer.getString("msgBundleRelatedCustomer")) >= 0) {
                uisi.setErrorCode("13");
            } else if (thr.getMessage().indexOf(resServer.getString("msgBundleRelatedCustomer2")) >= 0) {
                uisi.setErrorCode("14");
            } else if (thr.getMessage().indexOf(resServer.getString("msgBundleMixGeneralCustomer")) >= 0) {
                uisi.setErrorCode("15");
            }
        }
        writeErrorsTable(uisi);
    }
    
    
    /**
     * Handles a scan in multi-read mode: each code is processed once per bundle,
     * and rejected items are written to the scanned items table.
     */
    public synchronized void actionScanPerformedMultiRead (ScanEvent se) {
        
        // synchronized keeps two scans from running this method at once on the same form. Events
        // that arrive before construction ends or while ports are switched are dropped.
        if (!isInitDone || !isScanningAllowed) {
            return;
        }
        
        try {
            presentation.txtMessageArea.setText("");
            processing = true;
            
            showMessageFlagPane = false;
            messageFlagPane.setVisible(false);
            boolean scanOk = se.isScanOk();
            
            // Skip codes already read for the current bundle
            if (alreadyScannedID.contains(se.getIDCode())) {
                scanOk = false;
                return;
            }
            alreadyScannedID.add(se.getIDCode());
            
            // A failed scanner event becomes an error row built from the event's own message.
            if ( !scanOk ) {
                UniqueItemScanInfo uisi = new UniqueItemScanInfo();
                uisi.setPrimaryID(se.getIDCode());
                Throwable thr = new Throwable(se.getErrorMessage());
                processExceptionMultiScan(thr, uisi);
                return;
            }
            
            long diffTime = 0L;
            
            if (scanOk) {
                long ctime = System.currentTimeMillis();
                
                UniqueItemScanInfo uisi = null;
                // Re-arms the unfinished-bundle check in firstKeyFieldGetFocus whenever an item is
                // looked up in this mode.
                firstTime = true;
                try {
                    uisi = ProxyAppServer.getInstance().getScanMgr().getUniqueItemInfoForScan(se.getIDCode(), dialogType);
                    if (presentation.validateUniqueItem(uisi)) {
                        uniqueItemScanInfo = uisi;
                        presentation.actionIDCodeScanned (uniqueItemScanInfo);
                    } else {
                        scanOk = false;
                    }
                } catch (Exception ex) {
                    // uisi is null when the lookup itself threw, so a row is built from the
                    // scanned code; otherwise the returned item carries the error.
                    if (uisi == null) {
                        uisi = new UniqueItemScanInfo();
                        uisi.setPrimaryID(se.getIDCode());
                    }
                    processExceptionMultiScan(ex, uisi);
                    scanOk = false;
                }
                diffTime = System.currentTimeMillis() - ctime;
            }
            
            if (scanOk) {
                // A prohibit-delivery flag gets code 17. writeErrorsTable does not add such a row
                // to the table, but it still blocks bundle creation.
                if (uniqueItemScanInfo != null && uniqueItemScanInfo.getFlags() != null) {
                    for (Iterator flagIterator = uniqueItemScanInfo.getFlags().iterator(); flagIterator.hasNext();) {
                        Flag fl = (Flag) flagIterator.next();
                        if (fl.isProhibitDelivery()) {
                            uniqueItemScanInfo.setErrorMessage(res.getString("msgRejectProhibitDelivery"));
                            uniqueItemScanInfo.setErrorCode("17");
                            writeErrorsTable(uniqueItemScanInfo);
                            scanOk = false;
                            break; //finish the FOR cycle
                        }
                    }
                }
            }
            
            if ( scanOk ) {
                SoundPlayer.playSound (ABSSoundsProvider.getInstance().getGoodScanningSound());
                prevIDCode = se.getIDCode();
                presentation.titlePreviousScannedIDCode.setText(res.getString(".titlePreviousScannedIDCode_Text")+" "+prevIDCode);
                if (confirmFlags(uniqueItemScanInfo.getFlags())) {
                    
                    try {
                        if (confirmFlagPane.isAccepted()) {
                            showFlags(uniqueItemScanInfo.getFlags());
                        }
                        
                        long customerID = 0;
                        if (presentation.srfCustomer.getSelectedCustomer() != null) {
                            customerID = presentation.srfCustomer.getSelectedCustomer().getID();
                        }
                        
                        ProxyAppServer.getInstance().getScanMgr().processUniqueBundle (
                                uniqueItemScanInfo.getId(),confirmFlagPane.getScanFlags(),confirmFlagPane.isAccepted(),
                                presentation.sfRequired.getIntValue(),customerID);
                        
                        //Cleaning manually the textbox in tcpip modality
                        if (JIDCodeField.isTCPIPCommunication()) {
                            presentation.txtPrimaryID.setText("");
                        }
                    } catch (Exception ex) {
                        
                        // Unlike single-read mode there is no colour change; a server rejection
                        // becomes an error row with the error sound.
                        processExceptionMultiScan(ex, uniqueItemScanInfo);
                        SoundPlayer.playSound (ABSSoundsProvider.getInstance().getErrorScanningSound());
                        
                        //Cleaning manually the textbox in tcpip modality
                        if (JIDCodeField.isTCPIPCommunication()) {
                            presentation.txtPrimaryID.setText("");
                        }
                    }
                }
                
            } else {
                
                //Cleaning manually the textbox in tcpip modality
                if (JIDCodeField.isTCPIPCommunication()) {
                    presentation.txtPrimaryID.setText("");
                }
            }
            
            
            
            
        } finally {
            // Runs on every path, early returns included. With auto-create set to 1, no timer
            // pending, no error row written and both quantity fields filled, timer starts when the
            // two texts are equal. Max 20 and scanned 20 start it, but 20 and 020 do not, because
            // the texts are compared, not the numbers.
            processing = false;
            
            
            // Start the auto-create timer once the scanned quantity reaches the maximum quantity
            if (autoCreateBundle == 1 && !timer.isRunning() && isCanCreateBundle()
                 && presentation.txtMaxQuantity.getText() != null 
                 && !presentation.txtMaxQuantity.getText().trim().equals("")
                 && presentation.txtQuantityScanned.getText() != null 
                 && !presentation.txtQuantityScanned.getText().trim().equals("")
                 && presentation.txtQuantityScanned.getText().equals(presentation.txtMaxQuantity.getText())) 
            {
                timer.start();
            }
            
        }
    }
  
    
    
    /**
     * Replaces the list of codes already handled; the form keeps the given list itself.
     */
    public void setAlreadyScannedID(ArrayList alreadyScannedID) {
        this.alreadyScannedID = alreadyScannedID;
    }
    
    public ArrayList getAlreadyScannedID() {
        return alreadyScannedID;
    }
    
    /**
     * Setting it to true allows bundle creation again after writeErrorsTable has blocked it.
     */
    public void setCanCreateBundle(boolean canCreateBundle) {
        this.canCreateBundle = canCreateBundle;
    }
    
    public boolean isCanCreateBundle() {
        return canCreateBundle;
    }
    
    public void writeErrorsTable(UniqueItemScanInfo uisi) {
        // Adds a scan result row and counts it. A missing code defaults to 01. Code 17 is neither
        // added nor counted, but every call enables the error sticker and clear buttons, disables
        // create bundle and clears canCreateBundle.
        try {
            if(uisi.getErrorCode() == null) {
                uisi.setErrorCode("01");
            }
            if (!uisi.getErrorCode().equals("17")) {
                presentation.scannedUITable.getTableModel().addObject(uisi);
                // Blank count text counts as 0, so the first row sets it to 1, and 4 becomes 5.
                // Text that is not a number makes parseInt throw NumberFormatException, which is
                // not caught here.
                int qty = presentation.txtQuantityScanned.getText() != null && !"".equals(presentation.txtQuantityScanned.getText().trim()) ? Integer.parseInt(presentation.txtQuantityScanned.getText()):0;
                presentation.txtQuantityScanned.setText((qty + 1)+"");
            }

            presentation.btnErrorSticker.setEnabled(true);
            presentation.btnCreateBundle.setEnabled(false);
            presentation.btnClear.setEnabled(true);
            canCreateBundle = false;
            // When a maximum is filled in, the presentation checks the new count against it; a
            // non-numeric maximum also makes parseInt throw.
            if (presentation.txtMaxQuantity.getText() != null && !presentation.txtMaxQuantity.getText().trim().equals("")) {
                presentation.checkQuantityScanned(Integer.parseInt(presentation.txtMaxQuantity.getText()));		        	            	
            }   
        } catch (TableModelConstraintException tmex) {
            // A table constraint failure is only handled; the count, the buttons and
            // canCreateBundle are then left unchanged.
            ExceptionHandler.handle(tmex);
        }
    }
    
    

}
