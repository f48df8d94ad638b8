/*
 * Provides a Swing panel for correcting the stock of uniquely identified items at one stockroom
 * location. The user picks a stockroom, an optional area, a row and location, a product, size,
 * grade, stock type, customer and reason code; each change refreshes the dependent combos and the
 * system stock. When the selection is complete, the ID field starts reading. Each scanned code is
 * checked by the scan manager through checkIDCode, and actionScanPerformed either processes it or
 * lets the user resolve the conflict in dialogs. Resolutions include receiving the code as a new
 * item, returning a ragged item to stock, moving the item, or editing it and replaying the scan.
 * Shared fields carry state between scans: the selection snapshot from actionLoad, the resolved
 * stockRoomLocation, and the rescan and size-change flags.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.CheckUniqueItemValue;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.UniqueItem;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.forms.scan.JUniqueItem;
import obvatia.forms.scan.UniqueItemForm;
import obvatia.models.product.AreaComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JIDCodeLabel;
import obvatia.scan.ScanEvent;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;
import obvatia.util.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Implements ActionListener only to receive ticks of the message timer; the other controls get
 * their own anonymous listeners.
 */
public class JStockCorrectionUnique extends JABSPresentationObject implements ActionListener {

    ABSResourceBundle res;
    JABSFaddingLabel titleStock;
    JABSFaddingLabel titleStockCorrection;
    JLabel lblStockroom;
    StockRoomComboBox cmbStockroom;
    JLabel lblProduct;
    JABSProductSearchField srfProduct;
    JLabel lblSizeGrade;
    SizeDefinitionComboBox cmbSize;
    QualityGradeComboBox cmbGrade;
    JLabel lblStockType;
    ABSRBBtnGroup rbStockType;
    JABSCustomerSearchField srfCustomer;
    JLabel lblRowLocation;
    RowComboBox cmbRow;
    RowComboBox cmbLocation;
    JLabel lblSystemStock;
    JABSRedisplayField txtSystemStock;
    JLabel lblScanned;
    JABSRedisplayField txtScanned;
    JButton btnLoad;
    UniqueItemsOnStockLocationTable itemsOnStockTable;
    JABSFaddingLabel titlePreviousScan;
    JIDCodeLabel lblPrimaryID;
    JIDCodeFieldNew txtPrimaryID;
    JPanel southPanel;
    /**
     * Location resolved by actionLocationSelected from the stockroom, row and location combos,
     * with only its ID, row code and location code filled. It is null when a selection is missing
     * or the lookup fails, and validateObject then refuses to go on.
     */
    StockRoomLocation stockRoomLocation;
    /**
     * Snapshot of the selection taken by actionLoad. propertyChange compares the current selection
     * against it and empties the items table when they differ; customerID is -1 when no customer
     * was chosen.
     */
    long stockRoomID, productID, sizeID, gradeID, customerID;
    int stockType;
    String rowCode, locationCode, areaCode;
    /**
     * True while actionScanPerformed runs; the timer handler does not clear the ID field while it
     * is set.
     */
    boolean processing;
    /**
     * Set when the user agrees to edit an item whose product, size or grade differs. The replayed
     * scan then lowers the StockQuantity difference before processing. It is reset after
     * processing, on an error, and when a move is chosen.
     */
    private boolean changeSize = false;
    /**
     * Reset at the start of every scan and set only when the user agrees to move an item found
     * elsewhere. processStockCorrectionUnique then gets the move flag and the StockQuantity.
     */
    boolean changeLocation;
    /**
     * Modal editor dialog from actionOpenUniqueItem; kept so that a new editor or actionDestroy
     * can dispose of it.
     */
    JDialog uiframe;
    /**
     * Milliseconds the scan result colour stays visible. It is read from the SCANMESSAGETIME
     * setting, and is 800 when that read fails.
     */
    private int scanMessageTime;
    /**
     * Repeating Swing timer with this panel as listener; actionPerformed stops it on its first
     * tick, so each start acts once.
     */
    private Timer timer;
    /**
     * Background of the south panel before any scan colouring, restored by clearIDCode.
     */
    private Color savColor;
    JLabel lblReasonCode;
    ReasonCodeComboBox cmbReasonCode;
    /**
     * Parallel lists of location IDs and quantities, rebuilt by every checkToFitInLocation call
     * and handed to receiveItemIntoStock. Each holds one entry after a passing check and stays
     * empty after a refusal.
     */
    private ArrayList<Long> stockRoomLocationIDs;
    private ArrayList<Integer> quantities;
    /**
     * A value of 1 turns on the area combo, the area filters and the area layout; any other value
     * keeps the plain row and location layout. lblArea and cmbArea are created only when it is 1,
     * so every use of them is guarded by this value.
     */
    private int useStockRoomLocationArea;
    private JLabel lblArea;
    private AreaComboBox cmbArea;
    /**
     * Fully loaded product cached by mapObjectToScreen, so a record for the same product does not
     * load it again.
     */
    private Product productReloaded;
    /**
     * Set by a successful save in the item editor to the rescan flag the editor was opened with.
     * actionScanPerformed then replays prevScanEvent once, and rescanLastItem clears the flag.
     */
    private boolean lastItemShouldBeRescanned;
    /**
     * Last scan received, kept so rescanLastItem can run it again.
     */
    private ScanEvent prevScanEvent;

    public JStockCorrectionUnique() {
        init();
    }

    public JStockCorrectionUnique(JDataEntryDialog parentDef) {
        super(parentDef);
        init();
    }

    /**
     * Stops the scanner field. It is used before the modal editor opens and when the selection
     * becomes incomplete.
     */
    public void closeComports() {
        txtPrimaryID.stopReading();
    }

    /**
     * Reading starts only when the field is both editable and enabled, so a scan still being
     * handled (field read-only) or an incomplete selection keeps the scanner stopped.
     */
    public void openComports() throws Exception {
        if (txtPrimaryID != null && txtPrimaryID.isEditable() && txtPrimaryID.isEnabled()) {
            txtPrimaryID.startReading();
        }
    }

    /**
     * Needs txtPrimaryID, southPanel and res already built by jbInit. Every scan coming from the
     * field is passed on as a first scan, never as a rescan.
     */
    public void init() {
        txtPrimaryID.setScanConsumer(event -> actionScanPerformed(event, false));
        try {
            scanMessageTime = ProxyAppServer.getInstance().getIntegerSettingValue("SCANMESSAGETIME");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
            scanMessageTime = 800;
        }
        // The panel is made opaque so the OK and error backgrounds actually paint; the background
        // read next is the colour that clearIDCode restores.
        southPanel.setOpaque(true);
        savColor = southPanel.getBackground();
        timer = new Timer(scanMessageTime, this);
    }

    /**
     * Handles one scanned ID code, where rescan is true only when rescanLastItem replays a scan
     * after the item was edited. The server's check result decides between direct processing and a
     * dialog-driven resolution; accepted items update the table, counter and parent list, and the
     * background shows green or red. The ID field stays read-only throughout. The finally block
     * clears the field at once unless the message timer is running, in which case the timer tick
     * clears it later.
     */
    public void actionScanPerformed(ScanEvent se, boolean rescan) {
        try {
            prevScanEvent = se;
            changeLocation = false;
            processing = true;
            // Blocks further typing or scanning until clearIDCode makes the field editable again.
            txtPrimaryID.setEditable(false);
            boolean scanOk = se.isScanOk();
            // Default result used when the scan itself failed; its ID is never used then because
            // scanOk stays false.
            CheckUniqueItemValue checkUniqueItemValue = new CheckUniqueItemValue();
            if (scanOk) {
                try {
                    checkUniqueItemValue = checkIDCode(se.getIDCode());
                    int ret = checkUniqueItemValue.getValue();
                    // A positive value marks a conflict, and each case below handles one code.
                    // Every case leaves scanOk false except case 8 when the user accepts the move;
                    // any other positive code also ends as an error. Zero or a negative value
                    // skips the switch.
                    if (ret > 0) {
                        scanOk = false;
                        switch (ret) {
                            // Case 1: the code is offered as a new item. After YES (option 0), the
                            // code must pass validateIDCode, validateObject and the volume check
                            // before it is received into stock. The method then returns without
                            // reaching the common processing below.
                            case 1:
                                int option = JOptionPane.showConfirmDialog(this, res.getString("msgId_Code_does_not"));
                                if (0 == option) {
                                    if (validateIDCode(new ScanEvent(se.getIDCode(), true, null))) {
                                        if (validateObject() && checkToFitInLocation(1)) {
                                            receiveItemsInStock(se.getIDCode(), false); //false or true is irrelevant for unique item stock
                                            processing = false;
                                            SoundPlayer.playSound(ABSSoundsProvider.getInstance().getGoodScanningSound());
                                            southPanel.setOpaque(true);
                                            southPanel.setBackground(ABSScanSettings.COLOR_OK);
                                            titlePreviousScan.setText(res.getString("titlePreviousScan_Text1") + " " + se.getIDCode());
                                            // A one-shot timer keeps the green background
                                            // visible for scanMessageTime before the table
                                            // reloads.
                                            Timer reloadTimer = new Timer(scanMessageTime, ev -> {
                                                actionLoad(false);
                                                incrementScanned();
                                                refreshParentTable();
                                            });
                                            reloadTimer.setRepeats(false);
                                            reloadTimer.start();
                                            // The message timer is also started, so the finally
                                            // block does not clear the field before the green
                                            // colour has shown; the timer tick clears it instead.
                                            timer.start();
                                        }
                                    }
                                }
                                // Returns for every answer. When the user declined or a check
                                // failed, the timer was never started, so the finally block clears
                                // the field at once.
                                return;
                            case 2:
                                try {
                                    // Case 2: the code belongs to a ragged item. It is offered
                                    // back to stock only when the item's product and size equal
                                    // the current selection and its previous status equals the
                                    // looked-up status ID. Otherwise nothing is shown, and the
                                    // scan ends as an error.
                                    RaggedItem raggedItem = (RaggedItem) ProxyAppServer.getInstance().getScanMgr().getRagItem(se.getIDCode());
                                    long statusStockID = -1;
                                    statusStockID = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("UI", 
                                        "10", Locale.getDefault());
                                    if ((raggedItem.getProduct().getID() == srfProduct.getSelectedProduct().getID())
                                            && (raggedItem.getSizeDefinition().getID() == ((SizeDefinition) cmbSize.getSelectedItem()).getID())
                                            && (raggedItem.getPrevStatus().getID() == statusStockID)) {
                                        option = JOptionPane.showConfirmDialog(this, res.getString("msgUnique_item_is"));
                                        if (0 == option) {
                                            if (validateObject() && checkToFitInLocation(1)) {
                                                // Returns only after a successful put-back; a
                                                // failure breaks out of the case, and the scan is
                                                // reported as an error.
                                                if (receiveItemsInStockFromRag(se.getIDCode(), raggedItem)) {
                                                    SoundPlayer.playSound(ABSSoundsProvider.getInstance().getGoodScanningSound());
                                                    southPanel.setBackground(ABSScanSettings.COLOR_OK);
                                                    titlePreviousScan.setText(res.getString("titlePreviousScan_Text1") + " " + se.getIDCode());
                                                    actionLoad(false);
                                                    incrementScanned();
                                                    refreshParentTable();
                                                    timer.start();
                                                    return;
                                                }
                                            }
                                        } else if (option == JOptionPane.NO_OPTION) {
                                            if (getObject() instanceof StockQuantity) {
                                                StockQuantity sq = (StockQuantity) getObject();
                                                if (sq.getLastCountUserID() == null || sq.getStockReservationPerGrade() == null || sq.getStockRoomLocation() == null) {
                                                    sq = (StockQuantity) ProxyAppServer.getInstance().getHelperMgr().genericLoad(sq.getID(), StockQuantity.class);
                                                }
                                                String lastcountuser = sq.getLastCountUserID() != null ? ProxyAppServer.getInstance().getSysUserName(sq.getLastCountUserID()) : " ";
                                                JOptionPane.showMessageDialog(this, res.getString("msg_rejected_scan1") + lastcountuser
                                                        + res.getString("msg_rejected_scan2"), res.getString("titleWarning"), 2);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    ExceptionHandler.handle(e);
                                }

                                break;

                            // Cases 3 and 4 only show a message; the scan then ends as an error.
                            case 3:
                                JOptionPane.showMessageDialog(this, res.getString("msgUnique_ID_belongs_to"));
                                break;
                            case 4:
                                JOptionPane.showMessageDialog(this, res.getString("msgUnique_item_is_not"));
                                break;
                            // Case 5: product, size or grade differ. In a replay the error is
                            // shown without asking again, which limits the edit-and-rescan loop to
                            // one round.
                            case 5:
                                if (rescan) {
                                    scanOk = false; //show error message; nothing more
                                    break;
                                }

                                // YES opens the item editor with rescan set, and changeSize makes
                                // the replayed scan lower the stock difference. Once the modal
                                // editor has been saved, lastItemShouldBeRescanned is true and the
                                // else-if branch further down replays the scan.
                                int i = JOptionPane.showConfirmDialog(this, res.getString("msgProduct_Size_Grade"), res.getString("Error"), JOptionPane.YES_NO_OPTION);
                                if (i == JOptionPane.YES_OPTION) {
                                    changeSize = true;
                                    actionOpenUniqueItem(se.getIDCode(), true, se);
                                } else if (i == JOptionPane.NO_OPTION) {
                                    // NO shows the same last-count-user warning as in case 2,
                                    // reloading the StockQuantity first when parts of it are
                                    // missing.
                                    if (getObject() instanceof StockQuantity) {
                                        StockQuantity sq = (StockQuantity) getObject();
                                        if (sq.getLastCountUserID() == null || sq.getStockReservationPerGrade() == null || sq.getStockRoomLocation() == null) {
                                            sq = (StockQuantity) ProxyAppServer.getInstance().getHelperMgr().genericLoad(sq.getID(), StockQuantity.class);
                                        }
                                        String lastcountuser = sq.getLastCountUserID() != null ? ProxyAppServer.getInstance().getSysUserName(sq.getLastCountUserID()) : " ";
                                        JOptionPane.showMessageDialog(this, res.getString("msg_rejected_scan1") + lastcountuser
                                                + res.getString("msg_rejected_scan2"), res.getString("titleWarning"), 2);
                                    }
                                }
                                break;
                            // Case 6: the stock type differs. YES opens the editor without rescan,
                            // so even after a save this scan is not replayed and ends as an error.
                            case 6:
                                i = JOptionPane.showConfirmDialog(this, res.getString("msgStock_type_does_not"),
                                        res.getString("Error"), JOptionPane.YES_NO_OPTION);
                                if (i == JOptionPane.YES_OPTION) {
                                    actionOpenUniqueItem(se.getIDCode(), false, se);
                                }
                                break;
                            // Case 7: the item's current location, taken from the scan manager, is
                            // shown as stockroom/row/location so the user can store it there;
                            // nothing is changed.
                            case 7:
                                StockRoomLocation srl = ProxyAppServer.getInstance().getScanMgr().getCurrentStockRoomLocation();
                                JOptionPane.showMessageDialog(this, res.getString("msgUnique_item_is1") + " "
                                        + srl.getStockRoom().getCode() + "/" + srl.getRowCode() + "/" + srl.getLocationCode() + res.getString("msgplease_store_on_that"));
                                break;
                            // Case 8: the item lies at another location. This is the only branch
                            // of the switch that sets scanOk back to true, and with changeLocation
                            // set, the processing below moves the item.
                            case 8:
                                srl = ProxyAppServer.getInstance().getScanMgr().getCurrentStockRoomLocation();
                                i = JOptionPane.showConfirmDialog(this, res.getString("msgUnique_item_is1") + " "
                                        + srl.getStockRoom().getCode() + "/" + srl.getRowCode() + "/" + srl.getLocationCode() + res.getString("msg_do_you_want_to_move"),
                                        res.getString("Error"), JOptionPane.YES_NO_OPTION);
                                // Clears any pending size change, so a move never also lowers the
                                // stock difference.
                                changeSize = false;
                                if (i == JOptionPane.YES_OPTION) {
                                    scanOk = true;
                                    changeLocation = true;
                                } else if (i == JOptionPane.NO_OPTION) {
                                    if (getObject() instanceof StockQuantity) {
                                        StockQuantity sq = (StockQuantity) getObject();
                                        if (sq.getLastCountUserID() == null || sq.getStockReservationPerGrade() == null || sq.getStockRoomLocation() == null) {
                                            sq = (StockQuantity) ProxyAppServer.getInstance().getHelperMgr().genericLoad(sq.getID(), StockQuantity.class);
                                        }
                                        String lastcountuser = sq.getLastCountUserID() != null ? ProxyAppServer.getInstance().getSysUserName(sq.getLastCountUserID()) : " ";
                                        JOptionPane.showMessageDialog(this, res.getString("msg_rejected_scan1") + lastcountuser
                                                + res.getString("msg_rejected_scan2"), res.getString("titleWarning"), 2);
                                    }
                                }
                                break;
                        }
                    }

                    // Also runs for non-conflict results: an ID below zero means no item was
                    // resolved, and a ScanException is raised instead of processing.
                    if (checkUniqueItemValue.getID() < 0) {
                        throw new ScanException(res.getString("msgFailed_to_get_unique"));
                    }
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex, res.getString("msgFailed_to_get_unique"));
                    scanOk = false;
                }
            }

            // Reached with scanOk true only for a clean check result or an accepted move in case
            // 8.
            if (scanOk) {
                SoundPlayer.playSound(ABSSoundsProvider.getInstance().getGoodScanningSound());
                southPanel.setBackground(ABSScanSettings.COLOR_OK);
                titlePreviousScan.setText(res.getString("titlePreviousScan_Text1") + " " + se.getIDCode());
                try {
                    // Only after an accepted product, size or grade edit: updateStockDifference is
                    // called with -1 when the corrected StockQuantity has a non-zero difference.
                    // The record is reloaded first if its reservation or location is missing.
                    if (changeSize && getObject() instanceof StockQuantity) {
                        StockQuantity sq = (StockQuantity) getObject();
                        if (sq != null) {
                            if (sq.getStockReservationPerGrade() == null || sq.getStockRoomLocation() == null) {
                                sq = (StockQuantity) ProxyAppServer.getInstance().getHelperMgr().genericLoad(sq.getID(), StockQuantity.class);
                            }
                            if (sq.getStockDifference() != null && sq.getStockDifference() != 0l) {
                                ProxyAppServer.getInstance().getStockRoomMgr().updateStockDifference(sq, -1);
                            }
                        }
                    }
                    // The StockQuantity goes along only for a move; otherwise null is passed.
                    ProxyAppServer.getInstance().getScanMgr().processStockCorrectionUnique(checkUniqueItemValue.getID(),
                            changeLocation, (ReasonCode) cmbReasonCode.getSelectedItem(), changeLocation ? (StockQuantity) getObject() : null, -1);
                    changeSize = false;
                    // Reloads the items table while keeping the running count, then adds one to
                    // the count and refreshes the parent list.
                    actionLoad(false);
                    incrementScanned();
                    refreshParentTable();
                } catch (Exception ex) {
                    ExceptionHandler.handleWithDialog(ex, res.getString("msgFailed_to_process"));
                    SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound());
                    southPanel.setBackground(ABSScanSettings.COLOR_ERROR);
                }
            } else if (lastItemShouldBeRescanned) {
                rescanLastItem();
            } else {
                // Plain error path: any pending size change is dropped, and the scanner's own
                // error text is shown when it has one.
                changeSize = false;
                SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound());
                southPanel.setBackground(ABSScanSettings.COLOR_ERROR);
                if (se.getErrorMessage() != null && !se.getErrorMessage().equals("")) {
                    JOptionPane.showMessageDialog(this, se.getErrorMessage());
                }
            }
            // Started on every path that does not return early, so the result colour stays for
            // scanMessageTime before the timer tick clears the field.
            timer.start();
        } finally {
            processing = false;
            // When the timer is running, its tick clears the field later; otherwise, as after the
            // early return in case 1 without the timer, the field is cleared now.
            if (!timer.isRunning()) {
                clearIDCode();
            }
        }
    }

    /**
     * Looks up an existing item for the code. Any failure yields null, which callers treat as no
     * item found.
     */
    protected UniqueItem getUniqueItem(String idCode) {
        UniqueItem scannedUniqueItem = null;
        try {
            scannedUniqueItem = ProxyAppServer.getInstance().getScanMgr().getUniqueItemForIssue(idCode);
        } catch (Exception e) {
        }
        return scannedUniqueItem;
    }

    /**
     * Accepts a code as a new item only when no item is returned for it, existsUniqueItem reports
     * false, and one more item fits in the location. Every refusal shows an error and returns
     * false.
     */
    protected boolean validateIDCode(ScanEvent event) {
        String idCode = event.getIDCode();
        UniqueItem scannedUniqueItem = getUniqueItem(idCode);
        if (scannedUniqueItem != null) { //consequence that it exists;
            // Stays -1 if the status lookup fails, so the stockroom-specific message cannot match.
            long statusStockID = -1;
            try {
                statusStockID = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("UI", "10", Locale.getDefault());
            } catch (Exception e) {
            }
            StockRoomLocation srl = scannedUniqueItem.getUniqueItemFixedInfo().getStockRoomLocation();
            StockRoom srReceive = (StockRoom) cmbStockroom.getSelectedItem();
            // The stockroom-specific message is chosen only when the item belongs to the current
            // business unit, has the looked-up stock status, and lies in a stockroom other than
            // the selected one. Any null location, stockroom or selection falls back to the
            // general message.
            if ((scannedUniqueItem.getBusinessUnit().getID() == ABSSettings.getCurrentBusinessUnit().getID())
                    && (scannedUniqueItem.getStatus().getID() == statusStockID) && (srl != null) && (srl.getStockRoom() != null)
                    && (srReceive != null) && (srl.getStockRoom().getID() != srReceive.getID())) {
                JOptionPane.showMessageDialog(this, res.getString("msgID_Code") + " " + idCode + " "
                        + res.getString("msgalready_exists_for_StockRoom") + " " + srl.getStockRoom().getCode() + ". "
                        + res.getString("msgPleaseUseInternalPO"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(this, res.getString("msgID_Code") + " " + idCode + " "
                        + res.getString("msgalready_exists"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            }
            // Only this refusal returns focus to the scanner field.
            txtPrimaryID.requestFocus();
            return false;
        } else {
            if (existsUniqueItem(idCode)) {
                JOptionPane.showMessageDialog(this, res.getString("msgID_Code") + " " + idCode + " "
                        + res.getString("msgalready_exists"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                if (!checkToFitInLocation(1)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A failing server call is logged and counts as not existing.
     */
    protected boolean existsUniqueItem(String idCode) {
        boolean exists = false;
        try {
            exists = ProxyAppServer.getInstance().getScanMgr().existsUniqueItem(-1l, idCode, false);
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "");
        }
        return exists;
    }

    /**
     * Returns true when quantity items may go into stockRoomLocation, and rebuilds the ID and
     * quantity lists for receiveItemsInStock. Without a volume check the location is always
     * accepted. It needs a selected stockroom and a non-null stockRoomLocation; with the volume
     * check it also needs a selected product.
     */
    protected boolean checkToFitInLocation(int quantity) {
        quantities = new ArrayList<Integer>();
        stockRoomLocationIDs = new ArrayList<Long>();
        if (((StockRoom) cmbStockroom.getSelectedItem()).isVolumeCheck()) {
            // This is 0 when the server lookup failed, so nothing fits and any positive quantity
            // is refused.
            long emptyVolumeAvailable = getEmptyVolumeAvailable(stockRoomLocation.getID());
            // Integer division over the free volume. For example, 10 free units and items of 3
            // units each give 3 that fit. The quantity is refused only when fewer items than the
            // quantity fit: with 3 fitting, a quantity of 3 is accepted.
            long howManyItemsWouldFit = (long) (emptyVolumeAvailable / srfProduct.getSelectedProduct().getVolumeUnits());
            if (howManyItemsWouldFit < quantity) {
                JOptionPane.showMessageDialog(JStockCorrectionUnique.this, res.getString("msgItemsDontFit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            stockRoomLocationIDs.add(stockRoomLocation.getID());
            quantities.add(quantity);
        } else {
            stockRoomLocationIDs.add(stockRoomLocation.getID());
            quantities.add(quantity);
        }

        return true;
    }

    /**
     * Checks, in this order, that a customer is set for the customer-related option (button 2),
     * then the location, product, size and grade. It stops at the first gap with its own error
     * message.
     */
    @Override
    protected boolean validateObject() {
        if (rbStockType.getRBButton(2).isSelected() && srfCustomer.getSelectedCustomer() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (stockRoomLocation == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgStockRoomLocation"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (srfProduct.getSelectedProduct() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgSelectProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (cmbSize.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgSelectSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (cmbGrade.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgSelectGrade"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Free volume is the freshly loaded volume of the location minus the used volume reported by
     * the server; for example, 50 minus 38 used gives 12. On any error a dialog is shown and 0 is
     * returned.
     */
    protected long getEmptyVolumeAvailable(long srlID) {
        try {
            StockRoomLocation srlUpdated = (StockRoomLocation) ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(srlID,
                    StockRoomLocation.class);
            long usedVolume = ProxyAppServer.getInstance().getStockRoomMgr().getUsedVolume(srlID, true);
            return srlUpdated.getVolume() - usedVolume;
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, "");
            return 0l;
        }
    }

    /**
     * Opens the unique item editor for the code in a modal dialog. rescan is handed to the
     * editor's save, which decides whether actionScanPerformed replays the scan afterwards. se is
     * not read here.
     */
    public void actionOpenUniqueItem(String idCode, final boolean rescan, ScanEvent se) {
        // Only one editor dialog exists at a time; an earlier one is disposed first.
        if (uiframe != null) {
            uiframe.dispose();
        }
        uiframe = new JDialog(getParentFrame());
        // The scanner is stopped while the editor is open and restarted after the modal dialog
        // closes.
        closeComports();
        UniqueItemForm uniqueItemForm = new UniqueItemForm(0,
                getParentFrame(), false) {
            // Cancel closes the dialog only when the form allows leaving the current record.
            @Override
            public void actionCancel() {
                if (canChangeRecord()) {
                    uiframe.dispose();
                }
            }

            @Override
            public boolean actionSave() {
                // Only a successful save closes the dialog and records whether the caller wants
                // the scan replayed.
                boolean ret = super.actionSave();
                if (ret) {
                    uiframe.dispose();
                    lastItemShouldBeRescanned = rescan;
                }
                return ret;
            }
        };
        // Loads the item into the editor as if its code had been scanned there, then switches the
        // editor into modify mode.
        uniqueItemForm.actionScanPerformed(new ScanEvent(idCode, true, ""));
        ((JUniqueItem) uniqueItemForm.getPresentationObject()).actionModify();
        uiframe.getContentPane().add(uniqueItemForm);
        uiframe.pack();
        uiframe.setModal(true);
        uiframe.setLocationRelativeTo(this);
        uiframe.setTitle(res.getString("uiframe_Title"));
        // Modal, so this call returns only after the dialog is disposed; by then any save has
        // already set lastItemShouldBeRescanned.
        uiframe.setVisible(true);
        try {
            // Reading restarts only if the field is still enabled.
            if (txtPrimaryID.isEnabled()) {
                txtPrimaryID.startReading();
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Puts the ragged item back on stock at stockRoomLocation with the selected grade and reason
     * code. It then lowers the corrected StockQuantity's difference in the same way as the other
     * receive paths. It returns true after a success message, and false after an error dialog.
     */
    protected boolean receiveItemsInStockFromRag(String idCode, RaggedItem raggedItem) {
        try {
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            ProxyAppServer.getInstance().getScanMgr().putRagItemBackOnStock(raggedItem,
                    (QualityGrade) cmbGrade.getSelectedItem(),
                    (ReasonCode) cmbReasonCode.getSelectedItem(), stockRoomLocation);

            // updateStockDifference is called with -1 only when the StockQuantity under correction
            // has a non-zero difference; the record is reloaded first when its reservation or
            // location is missing.
            if (getObject() instanceof StockQuantity) {
                StockQuantity sq = (StockQuantity) getObject();
                if (sq != null) {
                    if (sq.getStockReservationPerGrade() == null || sq.getStockRoomLocation() == null) {
                        sq = (StockQuantity) ProxyAppServer.getInstance().getHelperMgr().genericLoad(sq.getID(), StockQuantity.class);
                    }
                    if (sq.getStockDifference() != null && sq.getStockDifference() != 0l) {
                        ProxyAppServer.getInstance().getStockRoomMgr().updateStockDifference(sq, -1);
                    }
                }
            }
            JOptionPane.showMessageDialog(this, res.getString("msgReceive1"), res.getString("msgReceive2"), JOptionPane.INFORMATION_MESSAGE);
            return true;
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgCannot_receive_item_s_"));
        } finally {
            // The wait cursor is reset on every path.
            setCursor(Cursor.getDefaultCursor());
        }

        return false;
    }

    /**
     * Receives the code as a new item into the selected stockroom, product, size, grade and reason
     * code. The location and quantity lists come from the last checkToFitInLocation call, so that
     * check must run before this method. Returns true after a success message and false after an
     * error dialog.
     */
    protected boolean receiveItemsInStock(String idCode, boolean isGenerate) {
        try {
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            // Stays -1 when no customer is selected.
            long customerID = -1;
            if (srfCustomer.getSelectedCustomer() != null) {
                customerID = srfCustomer.getSelectedCustomer().getID();
            }
            // The customer-owned flag comes from stock type button 3. The print queues returned by
            // the server are printed straight away.
            ArrayList<PrintQueue> printQueues = ProxyAppServer.getInstance().getStockRoomMgr().receiveItemIntoStock(true, false,
                    idCode, -1, ((StockRoom) cmbStockroom.getSelectedItem()).getID(),
                    srfProduct.getSelectedProduct().getID(), ((SizeDefinition) cmbSize.getSelectedItem()).getID(),
                    (((QualityGrade) cmbGrade.getSelectedItem()).getID()), 0, 0,
                    ((ReasonCode) cmbReasonCode.getSelectedItem()).getID(),
                    rbStockType.getRBButton(3).isSelected(), customerID, stockRoomLocationIDs,
                    quantities, false, null, null,
                    null, null,
                    -1l,
                    false, null, -1l, false, null);

            ProxyAppServer.getInstance().printLabelDirectly(printQueues);

            // The same stock difference step as for ragged items: -1 only when the difference is
            // non-zero, after a reload if parts are missing.
            if (getObject() instanceof StockQuantity) {
                StockQuantity sq = (StockQuantity) getObject();
                if (sq != null) {
                    if (sq.getStockReservationPerGrade() == null || sq.getStockRoomLocation() == null) {
                        sq = (StockQuantity) ProxyAppServer.getInstance().getHelperMgr().genericLoad(sq.getID(), StockQuantity.class);
                    }
                    if (sq.getStockDifference() != null && sq.getStockDifference() != 0l) {
                        ProxyAppServer.getInstance().getStockRoomMgr().updateStockDifference(sq, -1);
                    }
                }
            }
            JOptionPane.showMessageDialog(this, res.getString("msgReceive1"), res.getString("msgReceive2"), JOptionPane.INFORMATION_MESSAGE);
            return true;
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgCannot_receive_item_s_"));
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }

        return false;
    }

    /**
     * Fills the screen from a StockQuantity in dependency order. The stockroom refreshes areas and
     * rows, and the product refreshes sizes and reason codes. Size, grade, stock type, customer,
     * area, row and location follow, each refreshing the next list. The items table is then loaded
     * with the count reset, the panel and load button are disabled, and the reason code stays
     * editable only at access level 0.
     */
    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        StockQuantity sq = (StockQuantity) po;
        cmbStockroom.setSelectedItem(sq.getStockRoomLocation().getStockRoom());
        actionStockroomSelected();
        Product p = ((StockQuantity) po).getStockReservationPerGrade().getStockDefinitionPerItem().getProduct();
        // The product is loaded only when the mapped product ID differs from the cached one. If
        // loading fails, the previous cached product is kept.
        if (productReloaded == null || p.getID() != productReloaded.getID()) {
            try {
                productReloaded = (Product) ProxyAppServer.getInstance().getHelperMgr().genericLoad(p.getID(), Product.class);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
        srfProduct.setPersistentObject(productReloaded);
        actionProductSelected();
        cmbSize.setSelectedItem(sq.getStockReservationPerGrade().getStockDefinitionPerItem().getSizeDefinition());
        cmbGrade.setSelectedItem(sq.getStockReservationPerGrade().getQualityGrade());
        // Stock type is 1 when the stock definition has no customer, 3 when it is customer owned,
        // and 2 otherwise.
        rbStockType.setSelectedValue(sq.getStockReservationPerGrade().getStockDefinitionPerItem().getCustomer() == null ? 1
                : (sq.getStockReservationPerGrade().getStockDefinitionPerItem().isCustomerOwned() ? 3 : 2));
        srfCustomer.setPersistentObject(sq.getStockReservationPerGrade().getStockDefinitionPerItem().getCustomer());
        if (useStockRoomLocationArea == 1) {
            cmbArea.setSelectedItem(sq.getStockRoomLocation().getAreaCode());
            actionAreaSelected();
        }
        cmbRow.setSelectedItem(sq.getStockRoomLocation().getRowCode());
        actionRowSelected();
        if (sq != null && sq.getStockRoomLocation() != null) {
            cmbLocation.setSelectedItem(sq.getStockRoomLocation().getLocationCode());
        }
        actionLocationSelected();
        // actionLoad(true) runs both before and after setEnabled(false), and each run reloads the
        // table and resets the count to 0.
        actionLoad(true);
        setEnabled(false);
        actionLoad(true);
        btnLoad.setEnabled(false);
        cmbReasonCode.setEnabled(getAccessLevel() == 0);
    }

    /**
     * Nothing is written back from the screen, and load, store, create and remove do nothing;
     * every change reaches the server through the scan and receive calls.
     */
    @Override
    protected void mapScreenToObject(PersistentObject po) {
    }

    @Override
    public PersistentObject load(long oID) throws Exception {
        return null;
    }

    @Override
    public void store() throws Exception {
    }

    @Override
    public void create() throws Exception {
    }

    @Override
    public void remove() throws Exception {
    }

    /**
     * Builds all controls and the layout. The area setting is read first because it decides
     * whether the area combo exists and how row 8 of the grid is laid out.
     */
    @Override
    protected void jbInit() {
//================== variables
        res = ABSResourceBundle.getBundle("StockCorrectionUnique_Res");
		try {
			useStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
			useStockRoomLocationArea = 0;
		}

        titleStock = new JABSFaddingLabel();
        titleStock.setText(res.getString("titleStock_Text"));

        titleStockCorrection = new JABSFaddingLabel();
        titleStockCorrection.setText(res.getString("titleStockCorrection_Text"));

        lblStockroom = new JLabel();
        lblStockroom.setText(res.getString("lblStockroom_Text"));
        cmbStockroom = StockRoomComboBox.createComboBox();
        cmbStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbStockroom.refreshCurrentBU();
        cmbStockroom.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionStockroomSelected();
            }
        });
        lblStockroom.setLabelFor(cmbStockroom);


// AreaComboBox
        if (useStockRoomLocationArea == 1) {
          lblArea = new JLabel();
          lblArea.setText(res.getString("lblAreaRowLocation_Text"));
          cmbArea = AreaComboBox.createComboBox();
          // The combo starts empty with its null item selected; actionStockroomSelected fills it
          // for each stockroom.
          cmbArea.removeAllItems();
          cmbArea.setSelectedNullItem();
          cmbArea.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
          lblArea.setLabelFor(cmbArea);
          cmbArea.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
              actionAreaSelected();
            }
          });
         }
// end  AreaComboBox

        lblProduct = new JLabel();
        lblProduct.setText(res.getString("lblProduct_Text"));
        srfProduct = new JABSProductSearchField();
        srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfProduct.setType('B');
        srfProduct.setNotNull(true);
		SelectionCriteria sc = new SelectionCriteria();
		// The product search offers only products that match the recordPassiveStock condition set
		// here.
		sc.addCondition("recordPassiveStock", 1, "Y", 9);
        srfProduct.setAdditionalSelectionCriteria(sc);
        srfProduct.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionProductSelected();
            }
        });
        srfProduct.getAccessibleContext().setAccessibleName(lblProduct.getText());

        lblSizeGrade = new JLabel();
        lblSizeGrade.setText(res.getString("lblSizeGrade_Text"));
        cmbSize = SizeDefinitionComboBox.createComboBox();
        cmbSize.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cmbSize.setNotNull(true);
        lblSizeGrade.setLabelFor(cmbSize);

        cmbGrade = QualityGradeComboBox.createComboBox();
        cmbGrade.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        cmbGrade.setNotNull(true);
        cmbGrade.getAccessibleContext().setAccessibleName(lblSizeGrade.getText());

        lblStockType = new JLabel();
        lblStockType.setText(res.getString("lblStockType_Text"));
        // Stock type buttons carry values 1 to 3 from StockTypeRBBtnGroup; a property change on
        // the group turns the customer field on or off.
        rbStockType = new StockTypeRBBtnGroup().createABSRBBtnGroup();
        rbStockType.addPropertyChangeListener(new StockTypeListener());

        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfCustomer.setFilterForCustomerRelated(1);
        srfCustomer.getAccessibleContext().setAccessibleName(res.getString("Customer"));

        // The panel starts on general stock with the customer field disabled.
        rbStockType.setSelectedValue(1);
        srfCustomer.setEnabled(false);

        lblRowLocation = new JLabel();
        lblRowLocation.setText(res.getString("lblRowLocation_Text"));
        cmbRow = new RowComboBox();
        cmbRow.setNotNull(true);
        cmbRow.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        // Row changes are handled in propertyChange, which calls actionRowSelected; this listener
        // does nothing.
        cmbRow.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        });
        lblRowLocation.setLabelFor(cmbRow);
        cmbLocation = new RowComboBox();
        cmbLocation.setNotNull(true);
        cmbLocation.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        cmbLocation.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionLocationSelected();
            }
        });
        cmbLocation.getAccessibleContext().setAccessibleName(lblRowLocation.getText());

        lblReasonCode = new JLabel();
        lblReasonCode.setText(res.getString("lblReasonCode"));
        // Starts with the garment reasons; actionProductSelected later switches between garment
        // and linen reasons per product.
        cmbReasonCode = ReasonCodeComboBox.createComboBoxForGarment("StockCorrectionUnique");
        cmbReasonCode.setNotNull(true);
        cmbReasonCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblReasonCode.setLabelFor(cmbReasonCode);

        lblSystemStock = new JLabel();
        lblSystemStock.setText(res.getString("lblSystemStock_Text"));
        txtSystemStock = new JABSRedisplayField();
        txtSystemStock.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        lblScanned = new JLabel();
        lblScanned.setText(res.getString("lblScanned_Text"));
        txtScanned = new JABSRedisplayField();
        txtScanned.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        btnLoad = new JButton();
        btnLoad.setText(res.getString("btnLoad_Text"));
        btnLoad.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionLoad(true);
            }
        });

        // Table of the unique items at the selected location, filled by actionLoad.
        itemsOnStockTable = new UniqueItemsOnStockLocationTable(this);
        itemsOnStockTable.setPreferredSize(new Dimension(650, 200));
        titlePreviousScan = new JABSFaddingLabel();
        titlePreviousScan.setText(res.getString("titlePreviousScan_Text"));

//============ South panel    
        lblPrimaryID = new JIDCodeLabel();
        lblPrimaryID.setText(res.getString("lblPrimaryID_Text"));
        txtPrimaryID = new JIDCodeFieldNew();
        // The field receives only ID configurations with packageType 1 for the current business
        // unit.
        txtPrimaryID.setUniqueIdConfigurations(getUniqueIdConfigurations());
//======================= wire components 
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addFilledComponent(titleStock, 1, 1, 3, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addFilledComponent(titleStockCorrection, 1, 4, 2, 1, GridBagConstraints.HORIZONTAL);

        gridBagPanel.addComponent(lblStockroom, 2, 1);
        gridBagPanel.addFilledComponent(cmbStockroom, 2, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(lblSystemStock, 2, 4);
        gridBagPanel.addComponent(txtSystemStock, 2, 5);
        gridBagPanel.addComponent(lblProduct, 3, 1);
        gridBagPanel.addFilledComponent(srfProduct, 3, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(lblScanned, 3, 4);
        gridBagPanel.addComponent(txtScanned, 3, 5);

        gridBagPanel.addComponent(lblSizeGrade, 4, 1);
        gridBagPanel.addComponent(cmbSize, 4, 2, 1, 1);
        gridBagPanel.addFilledComponent(cmbGrade, 4, 3, 1, 1, GridBagConstraints.HORIZONTAL);

        gridBagPanel.addComponent(lblStockType, 5, 1);
        gridBagPanel.addComponent(rbStockType.getRBButton(1), 5, 2);
        gridBagPanel.addComponent(rbStockType.getRBButton(2), 6, 2);
        gridBagPanel.addComponent(srfCustomer, 6, 3, 3, 1);
        gridBagPanel.addComponent(rbStockType.getRBButton(3), 7, 2);
        // In area mode, grid row 8 holds the area, row and location combos and the load button,
        // without the row/location label. Otherwise it holds that label, the row and location
        // combos, and the button.
        if (useStockRoomLocationArea == 1) {
          gridBagPanel.addComponent(lblArea, 8,1 );
          gridBagPanel.addFilledComponent(cmbArea, 8,2,1,1,GridBagConstraints.HORIZONTAL);
          gridBagPanel.addFilledComponent(cmbRow, 8, 3, 1, 1, GridBagConstraints.HORIZONTAL);
          gridBagPanel.addFilledComponent(cmbLocation, 8, 4, 1, 1, GridBagConstraints.HORIZONTAL);
          gridBagPanel.addComponent(btnLoad, 8, 5);
        }
		else {
          gridBagPanel.addComponent(lblRowLocation, 8, 1);
          gridBagPanel.addFilledComponent(cmbRow, 8, 2, 1, 1, GridBagConstraints.HORIZONTAL);
          gridBagPanel.addFilledComponent(cmbLocation, 8, 3, 1, 1, GridBagConstraints.HORIZONTAL);
          gridBagPanel.addComponent(btnLoad, 8, 4);
        }
        gridBagPanel.addComponent(lblReasonCode, 9, 1);
        gridBagPanel.addFilledComponent(cmbReasonCode, 9, 2, 1, 1, GridBagConstraints.HORIZONTAL);

        gridBagPanel.addFilledComponent(itemsOnStockTable, 10, 1, 5, 2, GridBagConstraints.BOTH);

        gridBagPanel.addFilledComponent(titlePreviousScan, 12, 1, 5, 1, GridBagConstraints.HORIZONTAL);



        // The scan label and field sit in the south panel, whose background shows the scan result.
        southPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        southPanel.add(lblPrimaryID);
        southPanel.add(txtPrimaryID);
        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.CENTER);
        add(southPanel, BorderLayout.SOUTH);
    }

    /**
     * Refreshes the location list for the selected stockroom and row, filtered by area in area
     * mode, and reselects the previous location. The location and system stock are resolved again
     * even when no row is selected.
     */
    public void actionRowSelected() {
        if (cmbStockroom.getSelectedItem() != null) {
            if (cmbRow.getSelectedItem() != null) {
                SelectionCriteria sc = null;
				// area for the locations in the row
                if (useStockRoomLocationArea == 1) {
                  sc = new SelectionCriteria();
                  // A chosen area filters the locations by its code; a null or blank area adds the
                  // other condition on an empty area code.
                  if (cmbArea.getSelectedItem() != null && !((String) cmbArea.getSelectedItem()).trim().equals("")) {
                    sc.addCondition("sl.areacode", 1, cmbArea.getSelectedItem(), 9);
                  } else {
                    sc.addCondition("sl.areacode", 13, "", 9);
                  }
                }
                Object prevObj = cmbLocation.getSelectedItem();
                cmbLocation.refreshLocations(((StockRoom) cmbStockroom.getSelectedItem()).getID(), (String) cmbRow.getSelectedItem(), sc);
                if (prevObj != null) {
                    cmbLocation.setSelectedItem(prevObj);
                }
            }
            actionLocationSelected();
        }
    }

    /**
     * Three options: value 1 for general stock, 2 for customer related, and 3 for customer owned,
     * with texts from the bundle. The other code tests these values and buttons 2 and 3.
     */
    private class StockTypeRBBtnGroup extends ABSRBBtnGroupModel {

        StockTypeRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 1;
            optionText[0] = res.getString("General_Stock");
            optionValues[1] = 2;
            optionText[1] = res.getString("Customer_Related");
            optionValues[2] = 3;
            optionText[2] = res.getString("Customer_Owned_Stock");
        }
    }

    /**
     * Returns null after an error dialog when the server call fails.
     */
    public ArrayList<UniqueIdConfiguration> getUniqueIdConfigurations() {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("packageType", 1, Integer.valueOf(1), 9);
        sc.addCondition("businessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
        try {
            return ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc);
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_retrieve"));
            return null;
        }
    }

    /**
     * Does nothing unless validateObject passes. It stores the selection snapshot that
     * propertyChange compares against, resolves the location again, and fills the items table.
     * resetCounter sets the scanned count to 0; after each processed scan it is false, so the
     * count keeps running.
     */
    public void actionLoad(boolean resetCounter) {
        if (validateObject()) {
			if (useStockRoomLocationArea == 1) {
				areaCode = (String) cmbArea.getSelectedItem();
			}
            rowCode = (String) cmbRow.getSelectedItem();
            locationCode = (String) cmbLocation.getSelectedItem();
            actionLocationSelected();
            stockRoomID = ((StockRoom) cmbStockroom.getSelectedItem()).getID();
            productID = srfProduct.getSelectedProduct().getID();
            sizeID = ((SizeDefinition) cmbSize.getSelectedItem()).getID();
            gradeID = ((QualityGrade) cmbGrade.getSelectedItem()).getID();
            stockType = (int) rbStockType.getSelectedValue();
            customerID = (srfCustomer.getSelectedCustomer() == null) ? -1 : srfCustomer.getSelectedCustomer().getID();
            itemsOnStockTable.populate(srfProduct.getSelectedProduct(),
                    (SizeDefinition) cmbSize.getSelectedItem(), srfCustomer.getSelectedCustomer(),
                    (rbStockType.getSelectedValue() == 3), //customerOwned
                    (QualityGrade) cmbGrade.getSelectedItem(), stockRoomLocation);
            if (resetCounter) {
                txtScanned.setText("0");
            }
        }
    }

    /**
     * The leading 0 lets an empty field count as zero: an empty field becomes 0 and then shows 1,
     * and 7 becomes 07, which parses as 7 and then shows 8.
     */
    public void incrementScanned() {
        String strScanned = txtScanned.getText();
        strScanned = "0" + strScanned;
        int scanned = Integer.parseInt(strScanned.trim());
        txtScanned.setText((scanned + 1) + "");
    }

    /**
     * Without a product the sizes are cleared. Otherwise sizes are reloaded without a star entry,
     * and reason codes are loaded for garments when typeOfMerchandise is 2 and for linen
     * otherwise; the previous reason is then selected again.
     */
    private void actionProductSelected() {
        if (srfProduct.getSelectedProduct() == null) {
            cmbSize.removeAllItems();
        } else {
            ReasonCode prevReasonCode = (ReasonCode) cmbReasonCode.getSelectedItem();
            cmbSize.refreshWithoutStar(srfProduct.getSelectedProduct().getID());
            if (srfProduct.getSelectedProduct().getTypeOfMerchandise() == 2) {
                cmbReasonCode.refreshGarmentReason("StockCorrectionUnique");
            } else {
                cmbReasonCode.refreshLinenReason("StockCorrectionUnique");
            }
            cmbReasonCode.setSelectedItem(prevReasonCode);
        }
    }

    /**
     * Reacts only to changes fired by the stock type group itself.
     */
    private class StockTypeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == rbStockType) {
                actionStockTypeChanged();
            }
        }
    }

    /**
     * General stock (value 1) clears the customer, disables it and makes it optional; the other
     * two types enable it and make it required.
     */
    public void actionStockTypeChanged() {
        if (rbStockType.getSelectedValue() == 1) { // Normal Stock
            srfCustomer.setNotNull(false);
            srfCustomer.setPersistentObject(null);
            srfCustomer.setEnabled(false);
        } else {
            srfCustomer.setNotNull(true);
            srfCustomer.setEnabled(true);
        }
    }

// Refreshes the area or row combo box for the selected stockroom
    void actionStockroomSelected() {
      // In area mode the refresh chain runs from stockroom to areas, rows and locations; otherwise
      // from stockroom to rows and locations. Without a stockroom every dependent combo is
      // emptied.
      if (useStockRoomLocationArea == 1) {
        if (cmbStockroom.getSelectedItem() != null) {
          cmbArea.refreshForStockroomLocation(((StockRoom) cmbStockroom.getSelectedItem()).getID());
          actionAreaSelected();
        }
		else {	// clear area, row and location combo boxes
          cmbArea.removeAllItems();
          cmbRow.removeAllItems();
          cmbLocation.removeAllItems();
        }
      }
	  else
      if (cmbStockroom.getSelectedItem() != null) {
        cmbRow.refreshRows(((StockRoom) cmbStockroom.getSelectedItem()).getID(), false);
        actionRowSelected();
      } else {
        cmbRow.removeAllItems();
        cmbLocation.removeAllItems();
      }
    }

    /**
     * Reloads the rows of the selected stockroom for the chosen area, or for the empty-area
     * condition when the area is blank, and then refreshes the locations. Without a stockroom or
     * area, rows and locations are emptied.
     */
    private void actionAreaSelected() {
      if (cmbStockroom.getSelectedItem() != null && cmbArea.getSelectedItem() != null) {
        SelectionCriteria sc = new SelectionCriteria();
        if (cmbArea.getSelectedItem() != null && !((String)cmbArea.getSelectedItem()).trim().equals("")) {
    	  sc.addCondition("sl.areacode", 1, cmbArea.getSelectedItem(), 9);
        }
		else  
            sc.addCondition("sl.areacode", 13, "", 9);

        cmbRow.refreshRows(((StockRoom) cmbStockroom.getSelectedItem()).getID(), false, sc);
        actionRowSelected();
      } else {
        cmbRow.removeAllItems();
        cmbLocation.removeAllItems();
      }
    }

    /**
     * Resolves stockRoomLocation from the stockroom, row and location selections, then shows the
     * system stock for the selected product, size, grade, stock type and customer there. A
     * NullPointerException from a missing selection quietly gives a null location or a blank stock
     * field; other failures are reported.
     */
    private void actionLocationSelected() {
        try {
            long locationID = ProxyAppServer.getInstance().getStockRoomMgr().getStockRoomLocationID(((StockRoom) cmbStockroom.getSelectedItem()).getID(), 
				(String) cmbRow.getSelectedItem(), (String) cmbLocation.getSelectedItem());
            stockRoomLocation = new StockRoomLocation(locationID);
            stockRoomLocation.setRowCode((String) cmbRow.getSelectedItem());
            stockRoomLocation.setLocationCode((String) cmbLocation.getSelectedItem());

		} 
		catch (NullPointerException e) {
				stockRoomLocation = null;
		} 
		catch (Exception e) {
				ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_find"));
				stockRoomLocation = null;
		}
        // With stockRoomLocation null this call fails with a NullPointerException, and the stock
        // field is left blank.
        try {
            int quantity = ProxyAppServer.getInstance().getStockRoomMgr().getStockQuantityPerLocation(stockRoomLocation.getID(),
                    srfProduct.getSelectedProduct().getID(), ((SizeDefinition) cmbSize.getSelectedItem()).getID(),
                    ((QualityGrade) cmbGrade.getSelectedItem()).getID(), rbStockType.getSelectedValue() == 3,
                    (srfCustomer.getSelectedCustomer() == null) ? -1 : srfCustomer.getSelectedCustomer().getID());
            txtSystemStock.setText(quantity + "");
        } catch (NullPointerException e) {
            txtSystemStock.setText("");
        } catch (Exception e) {
            txtSystemStock.setText("");
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Needs a product, size, grade and stockRoomLocation to be selected. The returned value
     * carries the conflict code and the item ID that actionScanPerformed acts on.
     */
    public CheckUniqueItemValue checkIDCode(String idCode) throws Exception {
        return ProxyAppServer.getInstance().getScanMgr().checkIDCodeForCorrectionUnique(idCode, 
            srfProduct.getSelectedProduct().getID(), ((SizeDefinition) cmbSize.getSelectedItem()).getID(),
            ((QualityGrade) cmbGrade.getSelectedItem()).getID(), rbStockType.getSelectedValue(), stockRoomLocation.getID());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (!("text".equals(evt.getPropertyName()) || "selectedItem".equals(evt.getPropertyName())) && !("enabled".equals(evt.getPropertyName()) )) {
            return;
        }
        if (evt.getSource() == cmbReasonCode) {
            // The customer is needed only for stock types above 1.
            if (cmbStockroom.isFilled() && srfProduct.isFilled() && cmbSize.isFilled()
                    && cmbGrade.isFilled() && cmbRow.isFilled() && cmbLocation.isFilled()
                    && cmbReasonCode.isFilled() && (rbStockType.getSelectedValue() == 1 //General
                    || (rbStockType.getSelectedValue() > 1 && srfCustomer.isFilled()))) {
                txtPrimaryID.setEnabled(true);
                try {
                    openComports();
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
            return;
        }
        if (evt.getSource() == cmbStockroom || evt.getSource() == srfProduct || evt.getSource() == cmbSize
                || evt.getSource() == cmbGrade || evt.getSource() == cmbRow || evt.getSource() == cmbLocation
                || evt.getSource() == rbStockType || evt.getSource() == srfCustomer) {
            if (cmbStockroom.isFilled() && srfProduct.isFilled() && cmbSize.isFilled()
                    && cmbGrade.isFilled() && cmbRow.isFilled() && cmbLocation.isFilled()
                    && (rbStockType.getSelectedValue() == 1 //General
                    || (rbStockType.getSelectedValue() > 1 && srfCustomer.isFilled()))) {
                txtPrimaryID.setEnabled(true);
                try {
                    openComports();
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
                // Compared with the actionLoad snapshot; any difference empties the items table so
                // that rows from another selection are not shown. A cleared customer alone does
                // not count as a change.
                if (stockRoomID != ((StockRoom) cmbStockroom.getSelectedItem()).getID()
                        || productID != srfProduct.getSelectedProduct().getID()
                        || sizeID != ((SizeDefinition) cmbSize.getSelectedItem()).getID()
                        || gradeID != ((QualityGrade) cmbGrade.getSelectedItem()).getID()
                        || stockType != (int) rbStockType.getSelectedValue()
                        || (srfCustomer.getSelectedCustomer() != null && customerID != srfCustomer.getSelectedCustomer().getID())
                        || !((String) cmbRow.getSelectedItem()).equals(rowCode) || !((String) cmbLocation.getSelectedItem()).equals(locationCode)) {
                    itemsOnStockTable.getTableModel().removeAllRows();
                }
            } else {
                // An incomplete selection disables the field and stops reading.
                txtPrimaryID.setEnabled(false);
                try {
                    closeComports();
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
        }
        // Turns the customer field off again if it is still enabled while general stock is
        // selected.
        if (rbStockType.getSelectedValue() == 1 && srfCustomer.isEnabled()) {
            actionStockTypeChanged();
        }
        // Row changes refresh the location list here, since the row combo's own action listener
        // does nothing.
        if (evt.getSource() == cmbRow) {
            actionRowSelected();
        }
    }

    @Override
    public void actionDestroy() {
        if (uiframe != null) {
            uiframe.dispose();
        }
        super.actionDestroy();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == timer) {
            if (timer.isRunning()) {
                timer.stop();
            }
            if (!processing) {
                clearIDCode();
            }
        }
    }

    /**
     * The flag is cleared before the replay, so the replay cannot trigger another one; the old
     * code is put back in the field and the scan runs with rescan true.
     */
    private void rescanLastItem() {
        if (lastItemShouldBeRescanned) {
            lastItemShouldBeRescanned = false;
            txtPrimaryID.setText(prevScanEvent.getIDCode());
            actionScanPerformed(prevScanEvent, true);
        }
    }

    /**
     * Unlocks and empties the ID field, restores the saved background, returns focus to the field
     * and switches all scan signal lights off.
     */
    protected void clearIDCode() {
        txtPrimaryID.setEditable(true);
        southPanel.setBackground(savColor);
        txtPrimaryID.setText("");
        getParentFrame().requestFocus();
        txtPrimaryID.requestFocus();
        ABSSettings.sendEventSignalLightScanALLOff();
    }

    /**
     * Repopulates the parent dialog's StockQuantityTable and selects the row that was selected
     * before; a parent of any other type is left alone.
     */
    public void refreshParentTable() {
        DataEntryFormIC defIC = getParentDataEntryForm();
        if (defIC instanceof StockCorrectionUniqueDialog) {
            JABSTablePanel tablePanel = ((StockCorrectionUniqueDialog) defIC).getTablePanel();
            if (tablePanel instanceof StockQuantityTable) {
                int row = tablePanel.getTable().getSelectedRow();
                ((StockQuantityTable) tablePanel).populate();
                tablePanel.getTable().setRowSelectionInterval(row, row);
            }
        }
    }

    @Override
    public void clearAllFields() {
        super.clearAllFields();
        if (cmbStockroom.getModel().getSize() == 1) {
            cmbStockroom.setSelectedIndex(0);
            actionStockroomSelected();
        }
    }
}
