/*
 * Drives operating-room pack assembly from a scanning screen: an assembling employee is fixed or
 * chosen, a cart is scanned, and each scanned pack is checked against the cart's sterilization
 * process before an assembly dialog opens for it. The inherited scan cycle calls the
 * scanStart/scanEnd hooks, getScanInfo, validateScanInfo and mapScanInfoToScreen, and these
 * overrides keep cart, pack, volume and button state in the shared fields. Every assembly runs
 * inside the inner PacksDialog, which first closes this form's ports through closeComports, and
 * returns control through exitPackDialog. Next Cart, Quit and Stop all end in
 * initializeFormToDefaultStatus, which clears the cart and pack so the cycle starts over.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JGenericScanPanelORS;
import obvatia.scan.JScanButton;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AssemblePackScanForm extends JGenericScanPanelORS {
    /**
     * Reloaded in initControls, so label text is read from this bundle even when that method runs
     * before this initializer.
     */
    protected ABSResourceBundle res = ABSResourceBundle.getBundle("ORPack_Res");

    /**
     * Mode passed to PacksDialog: ASSEMBLE opens the modal per-pack form, QUICK_ASSEMBLE the
     * non-modal quick-load form.
     */
    private final static int ASSEMBLE = 0;
    private final static int QUICK_ASSEMBLE = 1;

    public static final Color COLOR_FOREGROUND = new Color(250, 250, 250);
    /**
     * Profile of the logged-in user, loaded by initialize after the superclass constructor
     * returns.
     */
    SysUserProfile currentUser;

    //data
    protected JLabel lblEmployee1;
    protected JLabel lblEmployee2;
    
    /**
     * Assembling employee; a pack scan is refused while it is empty, and its value is copied into
     * srfEmployee2 when a cart is mapped.
     */
    protected JABSEmployeeSearchField srfEmployee1;
    protected JABSEmployeeSearchField srfEmployee2;

    // Buttons
    protected JScanButton btnNextCart;
    protected JScanButton btnQuit;
    protected JScanButton btnStop;
    protected JScanButton btnQuickAssemble;

    protected JLabel lblCartType;
    protected JLabel lblMaxVol;
    protected JLabel lblCurrentVol;

    protected JLabel lblLastPack;
    protected JLabel lblExpirationDate;
    
    protected JABSRedisplayField cartType;
    protected JABSRedisplayField employee;
    
    protected JABSRedisplayField maxVol;
    protected JABSRedisplayField currentVol;

    protected JABSRedisplayField lastPack;
    protected JABSRedisplayDate expirationDate;
    



    /**
     * Loaded volume of the current cart, set from the cart when it is mapped and zeroed when a new
     * cart scan starts or the cart is reset.
     */
    protected double currentVolumeValue;
    protected int packsLoadedValue;


    /**
     * Embedded form that does the per-pack assembly; assembleORPackScanDlg is the PacksDialog
     * window holding it, and the quick-load pair works the same way.
     */
    private AssembleORPackScanDlg assembleORPackScanForm;
    private AssemblePackQuickLoadDlg assemblePackQuickLoadForm;

    private JDialog assembleORPackScanDlg;
    private JDialog  assemblePackQuickLoadDlg;
    private JDialog assembleDlg;

    /**
     * Written by exitPackDialog: true when the dialog reported a stop, and always true after a
     * quick-assemble exit.
     */
    private boolean assembleStopped;
    private boolean isAssembled;
    private int assembleType;


     /**
      * Pack last mapped to the screen; the next pack scan sends the closing timestamp update for
      * it before clearing it.
      */
     private UniqueItemScanInfo lastUniqueItemScanInfo;

    /**
     * Construct the frame
     */
    public AssemblePackScanForm(Frame f) throws Exception {
        // Builds the inherited scan panel, then loads the user profile and lays out the components
        // created by initControls.
        super(f);
        parentFrame = f;
        setTitle(res.getString("AssembleORPacks"));
        initialize();
        //Component initialization
        jbInit();
    }

    /**
     * Component initialization
     */
    protected void initControls() {
        // Creates this form's labels, fields and buttons and sets which controls start enabled;
        // jbInit and getHeaderPanel place them afterwards.
        super.initControls();
        res = ABSResourceBundle.getBundle("ORPack_Res");
        //data
        lblCartType = new JLabel();
        lblCartType.setText(res.getString("lblCartType"));
        lblCartType.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        
        lblEmployee1 = new JLabel();
        lblEmployee1.setText(res.getString("lblEmployee1"));
        lblEmployee1.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        // Marked not-null and filtered to the active plant, so only an employee from that plant
        // can be chosen.
        srfEmployee1 = new JABSEmployeeSearchField("AssemblePackScan");
        srfEmployee1.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfEmployee1.setFilterForActivePlantAndDialog(true);
        srfEmployee1.setNotNull(true);

        // Choosing an employee enables the pack field and Quick Assemble, and clearing it disables
        // the pack field again; the listener runs only after btnQuickAssemble has been created
        // below. Returning false from isItNecessary skips it.
        if (isItNecessary()) {
            srfEmployee1.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (srfEmployee1.getSelectedEmployee() != null) {
                        IDCodeFieldPack.setEnabled(true);
                        btnQuickAssemble.setEnabled(true);
                    } else {
                        IDCodeFieldPack.setEnabled(false);
                    }
                    IDCodeFieldPack.requestFocus();
                }
            });
        }
        
        // F7 opens the quick-load dialog; the button stays disabled until an assembling employee
        // is known.
        btnQuickAssemble = new JScanButton(KeyEvent.VK_F7, res
							.getString("btnQuickAssemble"),new QuickAssembleAction());
        btnQuickAssemble.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/quickassemblepack.gif"));
        btnQuickAssemble.setEnabled(false);

        
        // This local shadows the field of the same name; a load failure shows a dialog and leaves
        // it null, which falls into the editable-employee branch below.
        SysUserProfile currentUser = null;
        try {
            currentUser = (SysUserProfile) ProxyAppServer.getInstance()
                    .getApplicationAccessMgr().genericLoad(
                                    ProxyAppServer.getInstance().getCurrentSysUserID(),
                                    SysUserProfile.class);
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, "");            
        }

        // A user linked to an employee is locked to that employee, so no choice is needed and
        // Quick Assemble is usable at once.
        if (currentUser != null && currentUser.getEmployee() != null) {
            srfEmployee1.setEnabled(false);
            srfEmployee1.setPersistentObject(currentUser.getEmployee());
            btnQuickAssemble.setEnabled(true);
        } else {
            srfEmployee1.setEnabled(true);
            srfEmployee1.setFilterForActivePlantAndDialog(true);
        }
        
        lblEmployee2 = new JLabel();
        lblEmployee2.setText(res.getString("lblEmployee2"));
        lblEmployee2.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        
        srfEmployee2 = new JABSEmployeeSearchField("AssemblePackScan");
        srfEmployee2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfEmployee2.setFilterForActivePlantAndDialog(true);
        // Stays disabled until mapCartSpecificInfo runs for a cart that has a cart type.
        srfEmployee2.setEnabled(false);
        
        lblMaxVol = new JLabel();
        lblMaxVol.setText(res.getString("lblMaximum"));
        
        lblCurrentVol = new JLabel();
        lblCurrentVol.setText(res.getString("lblCurrent"));
        
        cartType = new JABSRedisplayField();
        cartType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        employee = new JABSRedisplayField();
        employee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        maxVol = new JABSRedisplayField();
        maxVol.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        maxVol.setText("");
        currentVol = new JABSRedisplayField();
        currentVol.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        currentVol.setText("");
        
        // Next Cart (F2) and Quit (F10) stay disabled until scanEndCart or exitPackDialog enables
        // them for a usable cart.
        btnNextCart = new JScanButton(KeyEvent.VK_F2, res
                .getString("btnNextCart"), new NextCartAction());
        btnNextCart.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/container.gif"));
        btnNextCart.setEnabled(false);
        
        btnStop = new JScanButton(KeyEvent.VK_ESCAPE, res
                .getString("btnStop"), new StopAction());
        btnStop.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
        btnQuit = new JScanButton(KeyEvent.VK_F10, res
                .getString("btnQuit"), new QuitAction());
        btnQuit.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
        btnQuit.setEnabled(false);
        
        lblLastPack = new JLabel(); 
        lblLastPack.setText(res.getString("lblLastPack"));
        lblLastPack.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            
        lblExpirationDate = new JLabel();
        lblExpirationDate.setText(res.getString("lblExpirationDate"));
        lblExpirationDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        
        lastPack = new JABSRedisplayField(); 
        lastPack.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        expirationDate = new JABSRedisplayDate();
        expirationDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        // Tab is taken from focus traversal and made to submit the cart code, so a scanner ending
        // with Tab acts like one ending with Enter; actionPerformed is called with null as its
        // event.
        IDCodeFieldCart.setFocusTraversalKeysEnabled(false);
        IDCodeFieldCart.addKeyListener(new KeyListener(){
            public void keyTyped(KeyEvent e) {
            }
            public void keyPressed(KeyEvent e) {
                if(e.getKeyCode() == KeyEvent.VK_TAB){
                    IDCodeFieldCart.actionPerformed(null);
                }
            }
            public void keyReleased(KeyEvent e) {

            }
        });
    }

    @Override
    protected void actionIDCodeScanned(UniqueItemScanInfo uniqueItemScanInfo) throws Exception {
        // Only puts a resource message in the message area; the pack itself is handled by
        // mapScanInfoToScreen and scanEndPack.
        txtMessageArea.setText(res.getString(" txtMessageArea_Text2"));
    }

    /**
     * Decides by the pack currently held rather than by the argument: true only while no pack is
     * in progress, so a second pack is refused until exitPackDialog clears the first.
     */
    protected boolean validateUniqueItem(UniqueItemScanInfo newUniqueItemScanInfo) throws Exception {
        if (uniqueItemScanInfo == null) {
            return true;
        }else {
            return false;
        }
    }

    @Override
    protected boolean scanStartCart() {
        // A new cart scan zeroes the volume and clears the previous cart and pack before the
        // inherited scan runs.
        currentVolumeValue = 0;
        initializeFormToDefaultStatus();
        return super.scanStartCart();
    }
    @Override
    protected void scanEndCart() {
        if (currentCart != null) {
            if (scanOkCart == true) {
                IDCodeFieldPack.requestFocus();
                // Only a cart whose status code equals "20", ignoring case, unlocks Next Cart and
                // Quit.
                if (currentCart.getStatus().getCode().equalsIgnoreCase("20")) {
                    btnNextCart.setEnabled(true);
                    btnQuit.setEnabled(true);
                }
            }
        }
    }

    @Override
    protected boolean scanStartPack() {
        // Sends the closing timestamp update for the previous pack; a failure is only logged, and
        // the reference is cleared either way so it is sent at most once from here.
        if(lastUniqueItemScanInfo != null) {
            try {
                ProxyAppServer.getInstance().getOrsMgr().updateAassembleTimestamp(lastUniqueItemScanInfo.getId(), true);
            }catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            }
        }
        lastUniqueItemScanInfo = null;

        // No pack is scanned without an assembling employee; returning false stops the scan.
        if(srfEmployee1.getSelectedEmployee() == null) {
            JOptionPane.showMessageDialog(parentFrame,resORS.getString("msgSelectAssembleEmployee"),resORS.getString("Error"),JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    @Override
    protected void scanEndPack() {
        // A pack that was found and passed validation goes straight into the modal assembly
        // dialog.
        if (this.uniqueItemScanInfo != null) {
            if (scanOkPack == true) {
                actionAssemblePack();
            }
        }
    }

    /**
     * Fills the currentUser field once; a failure shows a dialog and leaves it null.
     */
    private void initialize() {
        if(currentUser == null) {
            try {
                currentUser = (SysUserProfile) ProxyAppServer.getInstance()
                        .getApplicationAccessMgr().genericLoad(
                                        ProxyAppServer.getInstance().getCurrentSysUserID(),
                                SysUserProfile.class);
            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, "");
            }
    
        }
    }

    /**
     * Create the panels contents
     */
    protected void jbInit() {
        //Left side components
        underPreviousScan1Panel.addFilledComponent(lblCartType,1,1,1,1, GridBagConstraints.HORIZONTAL);
        // Cart type and load employee go under the first previous-scan panel, volumes in the load
        // panel, and the last pack and its expiry date under the second previous-scan panel.
        underPreviousScan1Panel.addFilledComponent(cartType,1,2,1,1, GridBagConstraints.HORIZONTAL);
        underPreviousScan1Panel.addComponent(lblEmployee2,2,1);
        underPreviousScan1Panel.addComponent(srfEmployee2,2,2,1,1);
        //Right side components
        underLoadPanel.addComponent(lblMaxVol, 1, 1);
        underLoadPanel.addFilledComponent(maxVol, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        underLoadPanel.addComponent(lblCurrentVol,2,1);
        underLoadPanel.addComponent(currentVol,2,2,2,1);
        underPreviousScan2Panel.addComponent(lblLastPack,1,1);
        underPreviousScan2Panel.addFilledComponent(lastPack, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        underPreviousScan2Panel.addComponent(lblExpirationDate,2,1);
        underPreviousScan2Panel.addComponent(expirationDate,2,2,1,1);
        // The toolbar shows Next Cart, Quick Assemble, Stop and Quit in this order.
        addToToolBar(btnNextCart);
        addToToolBar(btnQuickAssemble);
        addToToolBar(btnStop);
        addToToolBar(btnQuit);

    }

    /**
     * Disposes any open pack dialog windows before the inherited teardown.
     */
    public boolean actionDestroy() {

        if (assembleORPackScanDlg != null) {assembleORPackScanDlg.dispose();}
        if (assemblePackQuickLoadDlg != null) {assemblePackQuickLoadDlg.dispose();}
        return super.actionDestroy();
    }
    protected boolean processException(Throwable thr, ScanEvent se) {
        // A server error whose original message contains "reissue" at an index above zero lets the
        // user choose to create a unique item instead of failing.
        if ((thr instanceof ServerArchipelException)
            &&
            (((ServerArchipelException) thr).getOriginalMessage().indexOf("reissue") > 0)) {
            int ret = JOptionPane.showConfirmDialog(this,
                                                      res.getString("msgReissue"),
                                                      res.getString("Question"),
                                                      JOptionPane.YES_NO_OPTION);
            if (ret == JOptionPane.YES_OPTION) {
                try {
                    ProxyAppServer.getInstance().getScanMgr().createUniqueItemFromRag();
                    // False after the item was created; any failure while creating it goes to the
                    // inherited handler.
                    return false;
                } catch (Exception e) {
                    return super.processException1(e, null);
                }
            }
        }

        // Every other error, and a "No" answer, goes to the inherited handler with no scan event.
        return super.processException1(thr, null);
    }


    /// Trattamento del cambiamento di carrello
    protected void actionNextCart() {
    	try {
            // Saves the cart through the server before clearing it; on failure the error is
            // handled and the form is still reset, so the cart is dropped either way.
            ProxyAppServer.getInstance().getOrsMgr().updateCartForPackScan(currentCart);
                      uniqueItemScanInfo = null;
            
    	}catch(Exception ex) {
    		ExceptionHandler.handle(ex);
    	}
    	initializeFormToDefaultStatus();
    }

    /// Trattamento della quit dalla maschera
    protected void actionQuit() {
        try {
            // Same sequence as actionNextCart: the cart is saved, then the form is reset whatever
            // the save's outcome.
            ProxyAppServer.getInstance().getOrsMgr().updateCartForPackScan(currentCart);
                      uniqueItemScanInfo = null;

    	}catch(Exception ex) {
    		ExceptionHandler.handle(ex);
    	}
    	initializeFormToDefaultStatus();
    }

    protected void actionStop() {

        // Stop resets only after confirmation; 0 is JOptionPane.YES_OPTION, and "No" or closing
        // the prompt keeps the cart.
        int option= JOptionPane.showConfirmDialog(parentFrame, resORS.getString("msgAreYouSure"), resORS.getString("Warning"), JOptionPane.YES_NO_OPTION);
        if (option == 0) {
            resetCartAndInitializeFormToDefaultStatus();
        }
    }

    protected JPanel getHeaderPanel() {
        // The header stacks the title above a grid with the employee row and the cart code row.
        JPanel hPanel = new JPanel();
        hPanel.setLayout(new BorderLayout());
        hPanel.add(titleLabel,BorderLayout.NORTH);
       
        ABSGridBagPanel gridBagPanelHeader = new ABSGridBagPanel();
        int lineNo = 1;
        gridBagPanelHeader.addComponent(lblEmployee1,lineNo,1,1,1);
        gridBagPanelHeader.addComponent(srfEmployee1,lineNo,2,4,1);
        lineNo++;
        gridBagPanelHeader.addFilledComponent(IDCodePanelCart,lineNo,1,6,1, GridBagConstraints.HORIZONTAL);
        hPanel.add(gridBagPanelHeader,BorderLayout.PAGE_END);
        
        // The component next to the ID code is placed on the east side only if one is supplied.
        Component rigthComponent = getComponentNextToIdCode();
        if (rigthComponent !=  null) {
            hPanel.add(rigthComponent,BorderLayout.EAST);
        }
        
        return hPanel;
    }

    protected UniqueItemScanInfo getScanInfo(String IDCode, int scanType) throws Exception {
        // scan type 1 = cart, 2 = pack
        if (scanType == 1) {
           return null;
        }

        // Cart codes (type 1) yield null here; pack codes (type 2) are looked up through the scan
        // manager with the fixed argument 28, and any other type yields null.
        if (scanType == 2) {
            return ProxyAppServer.getInstance().getScanMgr().getUniqueItemInfoForScan(IDCode, 28);
        }


        return null;
    }

    protected void mapScanInfoToScreen(int scanType) {
        //Map carts
        if (scanType == 1) {
            // Cart details, volumes and the load employee are mapped only when the cart has a cart
            // type.
            if (currentCart != null) {
                if(currentCart.getCartType() != null) {
                    cartType.setText(currentCart.getCartType().getCode(), currentCart.getCartType().getFactoryDescription());
                    maxVol.setText("" + currentCart.getCartType().getMaxVolume());
                    // Takes the loaded volume from the cart, so a cart that already holds packs
                    // shows its existing total.
                    currentVolumeValue = currentCart.getPacksLoadedVolume();
                    currentVol.setText("" + currentVolumeValue);
                    mapCartSpecificInfo();
                }
           }
        }
        //Map Pack
        if (scanType == 2) {
            // Shows product, expiry date and sterilization process, coloring the process field
            // only when the pack supplies a color.
            if (uniqueItemScanInfo != null) {
                lastPack.setText(uniqueItemScanInfo.getProductCode(), uniqueItemScanInfo.getProductDescription());
                this.expirationDate.setDate(uniqueItemScanInfo.getExpirationDate());
                if (uniqueItemScanInfo.getTreatmentTypeColor() != null) {
                    sterilizationProcess.setBackground(ABSUtil.getColorFromHexaValue(uniqueItemScanInfo.getTreatmentTypeColor()));
                }
                sterilizationProcess.setText(uniqueItemScanInfo.getTreatmentTypeCode());
                // Remembered so the next pack scan can send the closing timestamp update for this
                // pack.
                lastUniqueItemScanInfo = uniqueItemScanInfo;

                try {
                    // Opening timestamp update (false) for the pack; the true call in
                    // exitPackDialog and scanStartPack pairs with it, and a failure is only
                    // logged.
                    ProxyAppServer.getInstance().getOrsMgr().updateAassembleTimestamp(uniqueItemScanInfo.getId(), false);
                }catch (Exception e) {
                    ExceptionHandler.handleWithLogOnly(e, e.getMessage());
                }
                mapPackSpecificInfo();
            }
        }
    }

    protected void mapCartSpecificInfo() {
        // The load employee becomes editable and defaults to the assembling employee.
        srfEmployee2.setEnabled(true);
        if (srfEmployee1.getSelectedEmployee() != null) {
            srfEmployee2.setPersistentObject(srfEmployee1.getSelectedEmployee());
        }
    }

    /**
     * Empty hook run after a pack is mapped, for subclasses to fill.
     */
    protected void mapPackSpecificInfo() {

    }


    /**
     * Empty; the work for a pack is done by scanEndPack and the dialogs.
     */
    protected void processScan() throws java.lang.Exception {

    }

    protected boolean validateScanInfo() {
        // Runs only when both a pack and a cart are held; otherwise the scan is accepted.
        if (uniqueItemScanInfo != null && currentCart != null) {
            // A pack with no treatment type (ID 0 or below) is rejected as non-sterile.
            if(uniqueItemScanInfo.getTreatmentTypeID() <= 0) {
                txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
                txtMessageArea.setText(resORS.getString("msgNonSterilePack"));
                return false;
            }
            // A cart with no process yet adopts the first pack's process; for example pack process
            // 3 on a cart with 0 sets the cart to 3, and the check below then passes.
            if(currentCart.getTreatmentTypeID() <= 0) {
                currentCart.setTreatmentTypeID(uniqueItemScanInfo.getTreatmentTypeID());
                currentCart.setTreatmentTypeDesc(uniqueItemScanInfo.getTreatmentTypeDescription());
            }
            // A pack with process 3 on a cart already set to 5 is rejected, and the message names
            // the cart's process.
            if(uniqueItemScanInfo.getTreatmentTypeID() > 0 && uniqueItemScanInfo.getTreatmentTypeID() != currentCart.getTreatmentTypeID() && currentCart.getTreatmentTypeID()>0) {
                txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
                txtMessageArea.setText(resORS.getString("msgDifferentSterilizationProcess") + " " + currentCart.getTreatmentTypeDesc());
                return false;
            }

            // When ssNextCartButtonAction is set, the server confirms that the cart can still take
            // packs.
            if (ssNextCartButtonAction) {
                boolean isCartStillAvailable = true;
                try {
                    // If the check throws, the error is logged and the cart is treated as still
                    // available.
                    isCartStillAvailable = ProxyAppServer.getInstance().getOrsMgr().isCartStillAvailable(currentCart.getID());
                }catch (Exception e) {
                    ExceptionHandler.handleWithLogOnly(e, e.getMessage());
                }
                // A completed cart is named by its unique primary ID, or by its cart number when
                // it has none, then dropped from the form.
                if(!isCartStillAvailable) {
                    JOptionPane.showMessageDialog(this,resORS.getString("msgCartIsCompleted1") + " " +
                            ((currentCart.getCartUniqueID() != null)?currentCart.getCartUniqueID().getPrimaryID(): currentCart.getCartNumber()) + " " +
                            resORS.getString("msgCartIsCompleted2"),resORS.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                    resetCartAndInitializeFormToDefaultStatus();
                    return false;
                }

            }
        }
        return true;
    }




    /**
     * Controls whether the employee listener in initControls is installed; always true here.
     */
    protected boolean isItNecessary() {
        return true;
    }

    /**
     * Each inner action only forwards a button press to the matching action method.
     */
    private class NextCartAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            actionNextCart();
        }
    }

    private class AssembleAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            actionAssemblePack();
        }
    }

    private class QuickAssembleAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            actionQuickAssemble();
        }
    }

    private class QuitAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            actionQuit();
        }
    }

    private class StopAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {

            actionStop();

        }
    }
    /**
     * Focus goes to the employee editor while no employee is chosen; otherwise lastFocussedField
     * picks the cart field (0 or 1) or the pack field (2).
     */
    public void setFocusFields() {
        // last focused field: 0 = none, 1 = cart, 2 = pack
        if (srfEmployee1.getSelectedEmployee() == null){
            srfEmployee1.getEditor().getEditorComponent().requestFocusInWindow();
        } else if (lastFocussedField == 1 || lastFocussedField == 0){
            IDCodeFieldCart.requestFocus();
        } else if  (lastFocussedField == 2){
            IDCodeFieldPack.requestFocus();
        }
    }

    /**
     * On activation the employee editor gets focus only if no employee is chosen and neither the
     * assemble form nor the quick-load dialog is held.
     */
    public void windowActivated(WindowEvent e) {
        if(assembleORPackScanForm == null && assemblePackQuickLoadDlg == null) {
            if(srfEmployee1.getSelectedEmployee() ==null ) {
                srfEmployee1.getEditor().getEditorComponent().requestFocusInWindow();
             }
        }
    }



    private void actionQuickAssemble() {
        // Applies the same cart-availability check as validateScanInfo before quick loading; it
        // reads currentCart's ID, so it relies on a cart being loaded whenever
        // ssNextCartButtonAction is set.
        if (ssNextCartButtonAction) {
            boolean isCartStillAvailable = true;
            try {
                isCartStillAvailable = ProxyAppServer.getInstance().getOrsMgr().isCartStillAvailable(currentCart.getID());
            }catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            }
            if(!isCartStillAvailable) {
                JOptionPane.showMessageDialog(this,resORS.getString("msgCartIsCompleted1") + " " +
                        ((currentCart.getCartUniqueID() != null)?currentCart.getCartUniqueID().getPrimaryID(): currentCart.getCartNumber()) + " " +
                        resORS.getString("msgCartIsCompleted2"),resORS.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                resetCartAndInitializeFormToDefaultStatus();
                return;
            }
        }
        try {
            // The quick-load dialog is non-modal, so this returns at once; exceptions end the
            // method without a message.
            this.assemblePackQuickLoadDlg = new PacksDialog(this.QUICK_ASSEMBLE);
            this.assemblePackQuickLoadDlg.setVisible(true);

        }catch (Exception e) {
            return;
        }
    }


    protected void actionAssemblePack() {
        try {

            // The assembly dialog becomes modal in createAssambleDialog, so setVisible blocks
            // until the dialog closes through exitPackDialog.
            assembleORPackScanDlg = new PacksDialog(this.ASSEMBLE);
            assembleORPackScanDlg.setVisible(true);

        }catch (Exception e) {
            return;
        }
    }

    /**
     * Window hosting one assembly form; it owns that form's port lifecycle through setVisible, and
     * the form's actionExit callback returns control to exitPackDialog.
     */
    public class PacksDialog extends JDialog  {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ORPack_Res");
        /**
         * Mode chosen by the constructor; -999 matches neither case, so until it is set setVisible
         * does nothing extra.
         */
        int packDialog = -999;

        public PacksDialog(int packDialog) {
            // Owned by the parent frame, which must be a JFrame for this cast, and non-modal
            // unless createAssambleDialog sets it modal.
            super((JFrame) parentFrame,"",false);
            getContentPane().setLayout(new BorderLayout());
            // The close button does nothing, so the dialog is left only through the form's
            // actionExit and exitPackDialog.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            this.packDialog = packDialog;
            try {
                switch(packDialog) {
                    case ASSEMBLE:
                        // Calls the enclosing form's closeComports, which disposes any earlier
                        // pack dialog and releases this screen's ports before the new form uses
                        // them; the caller assigns the returned dialog to the field only after
                        // this constructor ends.
                        closeComports();
                        createAssambleDialog();
                        break;
                    case QUICK_ASSEMBLE:
                        closeComports();
                        // The quick-load form gets the current cart and both employees as they
                        // stand when the dialog opens.
                        assemblePackQuickLoadForm = new AssemblePackQuickLoadDlg(parentFrame, currentCart, srfEmployee1.getSelectedEmployee(), srfEmployee2
                                .getSelectedEmployee()) {
                            // Reads assemblePackQuickLoadDlg when the exit happens, by which time
                            // it refers to this dialog; an emptied cart also resets the whole
                            // form.
                            public void actionExit(boolean stopAssemble, boolean emptyCart) {

                                PacksDialog.this.exitPackDialog(assemblePackQuickLoadDlg, stopAssemble);


                                if (emptyCart) {
                                    AssemblePackScanForm.this.resetCartAndInitializeFormToDefaultStatus();
                                }
                            }
                        };
                        // pack() below resizes the window to its preferred size after this
                        // setSize.
                        getContentPane().add(assemblePackQuickLoadForm, BorderLayout.CENTER);
                        setTitle(res.getString("QuickAssembleORPack"));
                        setSize(new Dimension(850, 580));
                        assemblePackQuickLoadForm.setVisible(true);
                        break;
                }/// End: switch(packDialog)

                // Runs for both modes; an exception while building the form is only logged,
                // leaving the dialog as far as it was built.
                pack();
                setLocationRelativeTo((JFrame) parentFrame);
            }catch(Exception e) {
                ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            }

        }

        /**
         * Builds the per-pack form for the pack currently held and makes this dialog modal.
         */
        private void createAssambleDialog() throws Exception {
            assembleORPackScanForm = new AssembleORPackScanDlg(parentFrame) {
                public void actionExit(boolean stopAssemble, boolean emptyCart) {
                    // As in the quick-load case, the dialog field is read at exit time, and an
                    // emptied cart resets the whole form.
                    PacksDialog.this.exitPackDialog(assembleORPackScanDlg, stopAssemble);

                    if (emptyCart) {
                        AssemblePackScanForm.this.resetCartAndInitializeFormToDefaultStatus();
                    }
                }
                // When isDialogClosedAutomatically is set, the ID code is left in place instead of
                // cleared.
                protected void clearIDCode() {
                    if (isDialogClosedAutomatically)
                        return;

                    super.clearIDCode();
                }

            };
            getContentPane().add(assembleORPackScanForm, BorderLayout.CENTER);           
            // Hands over the pack, cart and both employees as they stand when the dialog opens.
            assembleORPackScanForm.setPack(uniqueItemScanInfo);
            assembleORPackScanForm.setCurrentCart(currentCart);
            assembleORPackScanForm.setAssembleEmployee(srfEmployee1.getSelectedEmployee());
            assembleORPackScanForm.setLoadEmployee(srfEmployee2.getSelectedEmployee());
            setTitle(res.getString("AssembleORPack"));
            setSize(new Dimension(750, 580));
            setModal(true);
            assembleORPackScanForm.setVisible(true);
        }

        /**
         * Ports of the embedded form follow the window: showing opens them, hiding closes them,
         * and port errors are handled without stopping the visibility change.
         */
        public void setVisible(boolean visible) {
            try {
                if (!visible) {
                    switch(packDialog) {
                        case ASSEMBLE:
                            assembleORPackScanForm.closeComports();
                            break;
                        case QUICK_ASSEMBLE:
                            assemblePackQuickLoadForm.closeComports();
                            break;
                    }

                } else {//Reopen the comports
                    switch(packDialog) {
                        case ASSEMBLE:
                            assembleORPackScanForm.openComports();
                            break;
                        case QUICK_ASSEMBLE:
                            assemblePackQuickLoadForm.openComports();
                            break;
                    }/// End: switch(packDialog)

                }
            }catch(Exception ex) {
                ExceptionHandler.handle(ex);
            }

            // For the modal assembly dialog this call blocks after the ports are open, until the
            // dialog is hidden or disposed.
            super.setVisible(visible);
        }

        /**
         * Common exit for both dialogs: it records the stop flag, sends the pack's closing
         * timestamp update, disposes the window and hands control back to the pack field.
         */
        public void exitPackDialog(JDialog packDlg, boolean stopAssemble) {

            // A quick-assemble exit counts as stopped whatever the form reported.
            assembleStopped = stopAssemble;
            if (packDialog == QUICK_ASSEMBLE){
                assembleStopped = true;
            }
            // Next Cart and Quit are enabled only for a cart that was not stopped.
            if (currentCart != null && !stopAssemble) {
                btnQuit.setEnabled(true);
                btnNextCart.setEnabled(true);
            }
            // Closing timestamp update for the pack handled in the dialog; a failure is only
            // logged.
            if(uniqueItemScanInfo != null) {
                try {
                    ProxyAppServer.getInstance().getOrsMgr().updateAassembleTimestamp(uniqueItemScanInfo.getId(), true);
                }catch (Exception e) {
                    ExceptionHandler.handleWithLogOnly(e, e.getMessage());
                }
            }
            isAssembled = false;
            // Clearing uniqueItemScanInfo afterwards lets validateUniqueItem accept the next pack.
            packDlg.dispose();
            packDlg = null;
            uniqueItemScanInfo = null;
            IDCodeFieldPack.requestFocus();
                // The cart's loaded volume is shown again after the dialog may have changed it.
                if(currentCart != null) {
                     currentVol.setText(""  + currentCart.getPacksLoadedVolume());
                }
        }
    }

    /**
     * Close all windows and comunication ports
     *
     */
 public void closeComports() {
     // Hiding a PacksDialog also closes its embedded form's ports through PacksDialog.setVisible,
     // before the window is disposed.
     if (assembleORPackScanDlg != null && assembleORPackScanDlg.isVisible()) {
         assembleORPackScanDlg.setVisible(false);
         assembleORPackScanDlg.dispose();
     }

     if(assemblePackQuickLoadDlg != null && assemblePackQuickLoadDlg.isVisible()) {
         assemblePackQuickLoadDlg.setVisible(false);
         assemblePackQuickLoadDlg.dispose();
     }


     // The assemble form's actionDestroy runs even when its window was not visible.
     if(assembleORPackScanForm != null) {assembleORPackScanForm.actionDestroy();}

     // Clearing the references lets windowActivated see that no assembly form is held.
     assembleORPackScanDlg = null;
     assembleORPackScanForm = null;
     assemblePackQuickLoadDlg = null;

     // Finally closes the ports owned by this scan screen itself.
     super.closeComports();
 }

    /**
     * Clears the cart, the pack and their displayed values and disables Next Cart and Quit; the
     * employees and currentVolumeValue are kept.
     */
    protected void initializeFormToDefaultStatus() {
        uniqueItemScanInfo = null;
        currentCart = null;

        btnNextCart.setEnabled(false);
        btnQuit.setEnabled(false);
        titlePreviousScan1.setText(resORS.getString("titlePreviousScan_Text"));
        titlePreviousScan2.setText(resORS.getString("titlePreviousScan_Text"));
        cartType.setText("");
        lastPack.setText("");
        this.expirationDate.setText("");
        maxVol.setText("");
        currentVol.setText("");
        // The sterilization field loses its text and takes the form's background, removing the
        // last pack's process color.
        sterilizationProcess.setText(null);
        sterilizationProcess.setBackground(getBackground());
    }

    /**
     * Also resets the inherited scan counters to -1 and the volume to 0, for a stop, a completed
     * cart or an emptied cart.
     */
    protected void resetCartAndInitializeFormToDefaultStatus() {
        currentCart = null;
        currentScan = -1;
        currentSterilizationProcess = -1;
        currentVolumeValue = 0;
        initializeFormToDefaultStatus();
    }
}
