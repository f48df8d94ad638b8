/*
 * Drives a repair scan screen: each scanned ID code is looked up on the application server, the
 * item's customer, department, wearer or consumption point, product and stay details are shown,
 * and the repair table is filled with the item's rows. New default repair histories are added to
 * the table, built either from the item's repair pointers or from its auto-add repair types.
 * Everything shown right after the scan is copied into originalRepairs. Done, Cancel and the
 * repair history view compare the table against that copy and flag vanished rows with 'D' before
 * the list goes to processRepairScan. scanStart and scanEnd switch the buttons around each scan,
 * and clearAllFields resets the per-item state after a bad scan, on a timer tick while no good
 * scan is held, and after Done or Cancel. actionReplace saves the repairs and opens
 * GenerateWorkOrderForm with this form passed to setReplacementRenewal, and startReplace hands the
 * server work to a daemon ReplaceThread shown in a progress dialog.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Image;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.scan.RepairHistory;
import obvatia.bl.scan.RepairPointerInfo;
import obvatia.bl.scan.RepairType;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSRedisplayCustomer;
import obvatia.forms.garment.GenerateWorkOrderForm;
import obvatia.forms.garment.WorkOrderIssuer;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JGenericScanPanel;
import obvatia.scan.JScanButton;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Scan panel whose per-item state lives in uniqueItemScanInfo, originalRepairs and the repair
 * table from a good scan until Done, Cancel, a replacement or a timer-driven clear resets it.
 * scanPerformed and actionPerformed are synchronized on the panel, so a scan and a timer tick
 * never interleave.
 */
public class RepairScanForm extends JGenericScanPanel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Repairscan_Res");
    /**
     * This second bundle supplies only the customer-owned and lease warnings shown by
     * actionReplace; every other text of the outer class comes from res.
     */
    private transient ABSResourceBundle res1 = ABSResourceBundle.getBundle("MaintainUnique_Res");

    /**
     * Three fading section titles built in initialize; jbInit places entries 1 and 2 in the grid.
     */
    private JABSFaddingLabel[] titleGroup;

    private JLabel lblCustomer;
    private JABSRedisplayCustomer txtCustomer;

    private JLabel lblDepartment;
    private JABSRedisplayField txtDepartment;

    private JLabel lblWearerConsPoint;
    private JABSRedisplayField txtWearerConsPoint;

    private JLabel lblProduct;
    private JABSRedisplayField txtProduct;

    private JLabel lblStatus;
    private JABSRedisplayField txtStatus;

    private JLabel lblLastStay;
    private JABSRedisplayField txtLastStay;

    private JLabel lblSince;
    private JABSRedisplayDate txtSince;

    private JLabel lblDayTotal;
    private JABSRedisplayField txtDayTotal;

    private JLabel lblFinMethod;
    private JABSRedisplayField txtFinMethod;

    /**
     * Built in initialize as an anonymous subclass through which the table panel obtains the
     * variable charges button and btnWorkOrder, neither of which is added to the toolbar here.
     */
    private RepairTablePanel repairTablePanel;

    private JABSButton btnPutFlag;
    private JABSButton btnReplace;
    private JABSButton btnWorkOrder;
    private JABSOKButton btnDone;
    private JABSCancelButton btnCancel;
    private JABSButton btnShowPicture;
    private JScanPrintButton btnReprintLabel;
    private JABSButton btnResValue;

    /**
     * Read from the SCANBYROUTE setting in the constructor; when that read fails it stays false
     * and scan messages never show a planned route.
     */
    private boolean scanByRoute = false;
    /**
     * Replaced on every repairHistory call, with the previous dialog disposed first, so at most
     * one is open.
     */
    private JRepairHistory repairHistoryDlg = null;

    /**
     * Placeholder text from the bundle, shown for an item without a customer, department or
     * wearer/consumption number; loaded in initialize before any field can be filled.
     */
    private String POOL = null;
    private Frame parentFrame = null;

    /**
     * Snapshot of every row in the table right after a scan, stored rows and new default rows
     * alike. compareRepairs and getRepairsForRepairHistory flag snapshot rows missing from the
     * table with 'D'. Rows are only ever appended, and only clearAllFields sets it back to null.
     */
    private ArrayList<RepairHistory> originalRepairs = null;
    /**
     * Repair types loaded once in the constructor. A type whose getDefaultFor equals a repair
     * pointer's icon ID becomes a default row on scan, and a type with getDefaultFor 7 can supply
     * smallRepair.
     */
    private List<RepairType> defaultRepairs = null;
    /**
     * Created on the first picture request and reused across scans until Done, Cancel or
     * actionDestroy disposes it.
     */
    private RepairPointerShowDialog pictureDlg = null;

    /**
     * Set once in the constructor, so the week, year and day stamped on every new repair history
     * come from when the form was opened, while each repair date is taken at the moment the row is
     * created.
     */
    private java.sql.Date date = null;

    private String WEARER = null;
    private String CONSUMPTION_POINT = null;

    /**
     * Repair type that actionDone adds when the table is empty. It is set during a scan when a
     * pointer match has getDefaultFor 7 (the last such match wins) or, if still null after that,
     * from the first default type with getDefaultFor 7. clearAllFields does not reset it, so it
     * carries over to later scans.
     */
    private RepairType smallRepair = null;

    /**
     * Replacement order dialog; actionReplace disposes any earlier instance before creating a new
     * one, and actionDestroy disposes the last.
     */
    private GenerateWorkOrderForm dialogGenerateWorkOrder;
    /**
     * Stays null until getVariableServicesButton runs with hasVariableServices set, which is why
     * other methods test it for null or test hasVariableServices first.
     */
    private JScanButton btnVariableCharges;
    private boolean hasVariableServices;
    
    /**
     * True when the company short name matches CustomerCode.BNL; scanEnd then also requires
     * isAllowToReplaceInActivePLPC before enabling Replace.
     */
    private boolean isBNL;

    /**
     * Flag IDs looked up in the constructor; hasReplacementFlag compares an item's flags against
     * both. A failed lookup leaves the field at its default of 0.
     */
    private long replReqFlagID;
    private long replItemFlagID;
    
    /**
     * Issues the work orders for actionWorkOrder; it is also told to close its ports in
     * closeComports and to tear down in actionDestroy.
     */
    private transient WorkOrderIssuer workOrderIssuer = new WorkOrderIssuer(this, null);

    /**
     * initialize must run before jbInit, because jbInit and the addToToolBar calls use the
     * components initialize creates. parentFrame is assigned first because initialize passes it to
     * txtCustomer and to the repair table panel.
     */
    public RepairScanForm(Frame f) throws Exception {
        super(f, 3);
        parentFrame = f;
        setTitle(res.getString("titleRepair_Scan"));

        initialize();
        jbInit();

        addToToolBar(btnPutFlag);
        addToToolBar(btnReplace);
        addToToolBar(btnDone);
        addToToolBar(btnCancel);
        addToToolBar(btnShowPicture);
        addToToolBar(btnReprintLabel);
        addToToolBar(btnResValue);
        // A failed read puts a warning naming the SCANBYROUTE setting in the message area and
        // passes the error to handleWithLogOnly, leaving route messages off.
        try {
            scanByRoute = ProxyAppServer.getInstance().getBooleanSettingValue("SCANBYROUTE");
        } catch (Exception ex) {
            txtMessageArea.setText(res.getString("txtMessageArea_Text") + "SCANBYROUTE" + res.getString("txtMessageArea_Text1"));
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
        }
        // auto flag for a requested replacement
        try {
            // On failure the error goes to ExceptionHandler.handle, replReqFlagID keeps 0, and
            // construction continues.
            replReqFlagID = ProxyAppServer.getInstance().getScanMgr().getAutoFlag(4).getID();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex, res.getString("msgErrAutoFlagReplacement"));
        }
        // auto flag set before a replacement
        try {
            // As above, a failed lookup leaves replItemFlagID at 0 without stopping construction.
            replItemFlagID = ProxyAppServer.getInstance().getScanMgr().getAutoFlag(20).getID();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex, res.getString("msgErrAutoFlagBeforeReplacement"));
        }
        messageFlagPane.setModal(false);
        // Shows the day total held in countInfo before the first scan; actionIDCodeScanned
        // refreshes it on each scan.
        txtDayTotal.setText("" + countInfo.getDayTotal());
        // Unlike the lookups above, this call is not caught, so a server failure here aborts the
        // constructor with the exception.
        defaultRepairs = ProxyAppServer.getInstance().getScanMgr().getAllRepairTypesDefaultFor();
        date = new java.sql.Date(System.currentTimeMillis());
    }

    /**
     * Asks about unsaved table changes before closing. Yes saves through actionDone(true), No
     * discards through actionCancel, and any other answer returns false. A false result from
     * either action also keeps the panel open. Only when this check passes are the owned dialogs
     * disposed and super.actionDestroy called.
     */
    public boolean actionDestroy() {
        if (repairTablePanel.isSomethingChanged()) {
            int option = JOptionPane.showConfirmDialog(this, res.getString("msgYou_made_some_changes"), res.getString("msgQuestion"), JOptionPane.YES_NO_CANCEL_OPTION);
            if (option == JOptionPane.NO_OPTION) {
                boolean b = actionCancel();
                if (!b) {
                    return false;
                }
            } else if (option != JOptionPane.YES_OPTION) {
                return false;
            } else {
                boolean b = actionDone(true);
                if (!b) {
                    return false;
                }
            }

        }

        // The owned dialogs are released before super.actionDestroy, and each reference is set to
        // null so a repeated call skips it.
        workOrderIssuer.actionDestroy();
        
        if (dialogGenerateWorkOrder != null) {
            dialogGenerateWorkOrder.dispose();
            dialogGenerateWorkOrder = null;
        }
        if (pictureDlg != null) {
            pictureDlg.dispose();
            pictureDlg = null;
        }
        if (repairHistoryDlg != null) {
            repairHistoryDlg.dispose();
            repairHistoryDlg = null;
        }
        txtCustomer.disposeInstructionsScreen();
        repairTablePanel.actionDestroy(false);

        return super.actionDestroy();
    }

    /**
     * Closes the superclass ports and then the ports held by workOrderIssuer.
     */
    @Override
    public void closeComports() {
        super.closeComports();
        workOrderIssuer.closeComports();
    }

    // can be called by the Scanner to notify that scan is performed
    public synchronized void scanPerformed(ScanEvent se) {
        boolean scanOk = false;
        try {
            txtMessageArea.setText("");
            // Held true while the scan runs; the finally block sets it to the scan result, which
            // decides whether a timer tick may clear the screen.
            processing = true;
            scanStart();
            IDCodeField.setEditable(false);

            messageFlagPane.setVisible(false);

            scanOk = se.isScanOk();
            // Stays 0 for a scan event that was already bad, so the debug label then reads 0 ms.
            long diffTime = 0;
            if (scanOk) {
                long ctime = System.currentTimeMillis();
                try {
                    // get information about uniqueItem IDcode
                    UniqueItemScanInfo uisi = ProxyAppServer.getInstance().getScanMgr().getUniqueItemInfoForScan(se.getIDCode(), dialogType);
                    // In this class validateUniqueItem either returns true or throws; a throw from
                    // the business unit check lands in the catch below and marks the scan bad.
                    if (validateUniqueItem(uisi)) {
                        // Only a validated item replaces the stored scan info, which Done, Cancel
                        // and the buttons read later.
                        uniqueItemScanInfo = uisi;
                        // Counted before actionIDCodeScanned runs, so the day total it shows
                        // already includes this scan.
                        if (countScans) {
                            countInfo.setBatchTotal(countInfo.getBatchTotal() + 1);
                            countInfo.setDayTotal(countInfo.getDayTotal() + 1);
                        }
                        actionIDCodeScanned(uniqueItemScanInfo);
                    } else {
                        scanOk = false;
                    }
                } catch (Exception ex) {
                    // Any failure in the lookup, the validation or the field filling is passed to
                    // processException and makes the scan bad.
                    processException(ex);
                    scanOk = false;
                }
                diffTime = System.currentTimeMillis() - ctime;
            }
            // record the time between sending IDcode and returning if in debug mode
            if (ExceptionHandler.isDebugWorkingMode()) {
                lblTime.setText("Time=" + diffTime + " ms");
            }
            // scan was good
            if (scanOk) {
                SoundPlayer.playSound(ABSSoundsProvider.getInstance().getGoodScanningSound());
                IDCodePanel.setBackground(ABSScanSettings.COLOR_OK);
                txtMessageArea.setBackground(ABSScanSettings.COLOR_OK);
                prevIDCode = se.getIDCode();
                titlePreviousScan.setText(res.getString(" titlePreviousScan_Text") + prevIDCode);

                // Flags are shown only when confirmFlags returns true and the confirm pane was
                // accepted; an error while showing them is processed but does not turn the scan
                // bad.
                if (confirmFlags(uniqueItemScanInfo.getFlags())) {
                    try {
                        if (confirmFlagPane.isAccepted()) {
                            showFlags(uniqueItemScanInfo.getFlags());
                        }
                    } catch (Exception ex) {
                        processException(ex);
                    }
                }// confirm flags to be added
                // actionIDCodeScanned enables this button only for an item with repair pointers,
                // so the picture dialog opens at once for such items, marked as a new scan.
                if (btnShowPicture.isEnabled()) {
                    actionShowPicture(true);
                }
            } //scan was bad
            else {
                SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound());
                IDCodePanel.setBackground(ABSScanSettings.COLOR_ERROR);
                txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
                // A scan event that was already bad shows its own error text; when the server call
                // or the validation failed, the message left by processException stays.
                if (!se.isScanOk()) {
                    txtMessageArea.setText(se.getErrorMessage());
                }
            }
            // Started for good and bad scans alike; its tick runs actionPerformed, which clears
            // the screen only while processing is false.
            timer.start();
        } finally {
            // A good scan leaves processing true, so the coming tick keeps the item on screen; a
            // bad one leaves it false, so the tick clears it.
            processing = scanOk;
            // The timer has normally just been started, so a bad scan is cleared by its tick; this
            // clears at once only when the try block ended before timer.start().
            if (!scanOk && !timer.isRunning()) {
                clearIDCode();
                clearAllFields(contentPanel);
                disableBottomToolBar();
            }
            // Buttons are enabled only after a good scan; a bad one leaves them as scanStart set
            // them.
            if (scanOk) {
                scanEnd();
            }
        }
    }

    /**
     * Handles the timer tick. Stopping the timer means each start gives one tick. The screen is
     * cleared when no good scan is being held, and in UHF single read mode the tags read so far
     * are reset on every tick.
     */
    public synchronized void actionPerformed(ActionEvent e) {
        if (e.getSource() == timer) {
            if (timer.isRunning()) {
                timer.stop();
            }
            if (!processing) {
                clearIDCode();
                clearAllFields(contentPanel);
                disableBottomToolBar();
            }
            // reset the scanned tags in UHF single read mode
            if (isUHFSingleRead()) {
                IDCodeField.resetBarcodesScanned();
            }
        }
    }

    /**
     * Always reports a change; the check in actionDestroy uses the table's own change flag
     * instead.
     */
    protected boolean isSomethingChanged() {
        return true;
    }

    /**
     * Fills the detail fields from the scan info and builds new repair rows (ID -1, flag 'I',
     * default minutes, quantity 1). These come from the repair pointers or, when there are none,
     * from the auto-add repair types, never from both. After populate loads the table, every row
     * it holds is copied into originalRepairs. The new rows are then appended to both the table
     * and that copy, the table is sorted with its first row selected, and it is marked as changed.
     */
    protected void actionIDCodeScanned(UniqueItemScanInfo uisi) throws Exception {
        // With route scanning on and a planned out route (an ID other than -1), the message gives
        // its number, description and day of week; otherwise the txtMessageArea_Text2 message is
        // shown.
        if (scanByRoute) {
            if (uisi.getPlannedOutRouteID() != -1) {
                txtMessageArea.setText(res.getString(" txtMessageArea_Text") + uisi.getPlannedOutRouteNumber() + " " + uisi.getPlannedOutRouteDescription() + " " + uisi.getPlannedOutDayOfWeek());
            } else {
                txtMessageArea.setText(res.getString(" txtMessageArea_Text2"));
            }
        } else {
            txtMessageArea.setText(res.getString(" txtMessageArea_Text2"));
        }

        // A customer ID of -1 shows the pool text; otherwise a Customer is built from the ID,
        // number and name carried in the scan info.
        if (uniqueItemScanInfo.getCustomerID() == -1) {
            txtCustomer.setText(POOL);
        } else {
            Customer customer = new Customer(uniqueItemScanInfo.getCustomerID());
            customer.setNumber(uniqueItemScanInfo.getCustomerNumber());
            customer.setName(uniqueItemScanInfo.getCustomerName());
            txtCustomer.setCustomer(customer);
        }

        // Enabled only when the item carries a non-zero variable services value;
        // btnVariableCharges is created only when hasVariableServices is set, which guards this
        // access.
        if (hasVariableServices) {
            if (uniqueItemScanInfo.getVariableServices() != 0) {
                btnVariableCharges.setEnabled(true);
            } else {
                btnVariableCharges.setEnabled(false);
            }
        }

        if (uniqueItemScanInfo.getDepartmentID() != -1) {
            txtDepartment.setText("" + uniqueItemScanInfo.getDepartmentNumber(), uniqueItemScanInfo.getDepartmentDescription());
        } else {
            txtDepartment.setText(POOL);
        }

        // A wearer or consumption number of 0 or below shows the pool text, and the label switches
        // between the wearer and consumption point texts by isPoolItem.
        if (uniqueItemScanInfo.getWearerConsNumber() > 0) {
            txtWearerConsPoint.setText(
                    "" + uniqueItemScanInfo.getWearerConsNumber(),
                    uniqueItemScanInfo.getWearerConsDescription());
        } else {
            txtWearerConsPoint.setText(POOL);
        }

        if (uniqueItemScanInfo.isPoolItem()) {
            lblWearerConsPoint.setText(CONSUMPTION_POINT);
        } else {
            lblWearerConsPoint.setText(WEARER);
        }

        txtProduct.setText(uniqueItemScanInfo.getProductCode(), uniqueItemScanInfo.getProductDescription());
        txtStatus.setText(uniqueItemScanInfo.getStatusDescription());
        txtLastStay.setText(uniqueItemScanInfo.getStayDescription());
        txtSince.setDate(uniqueItemScanInfo.getStayChangeDate());

        txtFinMethod.setText(uniqueItemScanInfo.getFinishingMethodDescr());

        txtDayTotal.setText("" + countInfo.getDayTotal());

        // Each pointer is matched against every default repair type by icon ID, so one pointer can
        // yield several rows, and repeated icon IDs yield repeated rows. For example, two pointers
        // with icon ID 3 and one type with getDefaultFor 3 give two new rows.
        ArrayList<RepairPointerInfo> repPoint = uniqueItemScanInfo.getRepairPointers();
        ArrayList<RepairHistory> repPointRepairs = null;
        ArrayList<RepairHistory> defaultTypesToAdd = null;
        if (repPoint != null && repPoint.size() != 0) {
            btnShowPicture.setEnabled(true);
            if (defaultRepairs != null && defaultRepairs.size() > 0) {
                Iterator<RepairPointerInfo> itrp = repPoint.iterator();
                while (itrp.hasNext()) {
                    RepairPointerInfo rp = (RepairPointerInfo) itrp.next();
                    int defaultFor = rp.getRepairIconID();
                    Iterator<RepairType> itr = defaultRepairs.iterator();
                    while (itr.hasNext()) {
                        RepairType rt = (RepairType) itr.next();
                        if (rt.getDefaultFor() == defaultFor) {
                            if (repPointRepairs == null) {
                                repPointRepairs = new ArrayList<RepairHistory>();
                            }
                            // ID -1 marks a row not yet stored, and 'I' is one of the flags
                            // unificateDuplicateRepairHistories looks for on new rows; week, year
                            // and day come from the form's fixed date.
                            RepairHistory rh = new RepairHistory(-1);
                            rh.setRepairType(rt);
                            rh.setDbFlag('I');
                            rh.setMinutes(rt.getDefaultTime());
                            rh.setRepairDate(new java.sql.Timestamp(System.currentTimeMillis()));
                            rh.setWeek(ABSUtil.getWeekNumber(date));
                            rh.setYear(ABSUtil.getYearNumberOfWeek(date));
                            rh.setDay(ABSUtil.getABSDayOfWeek(date));
                            rh.setQuantity(1);
                            repPointRepairs.add(rh);
                            // Every matched type with getDefaultFor 7 is written here, so the last
                            // such match wins.
                            if (defaultFor == 7) {
                                smallRepair = rt;
                            }
                        }
                    }
                }
            }
        } else { // no repair pointers: add the auto-add repair types of this item
            btnShowPicture.setEnabled(false);
            // Loaded by the item's ID only when it has no pointers; a null or empty result adds no
            // rows.
            ArrayList<RepairType> defaultRepairsToAdd = ProxyAppServer.getInstance().getScanMgr().getAllAutoAddRepairTypes(uisi.getId());
            if (defaultRepairsToAdd != null && defaultRepairsToAdd.size() > 0) {
                Iterator<RepairType> itr = defaultRepairsToAdd.iterator();
                while (itr.hasNext()) {
                    RepairType rt = (RepairType) itr.next();
                    if (defaultTypesToAdd == null) {
                        defaultTypesToAdd = new ArrayList<RepairHistory>();
                    }
                    RepairHistory rh = new RepairHistory(-1);
                    rh.setRepairType(rt);
                    rh.setDbFlag('I');
                    rh.setMinutes(rt.getDefaultTime());
                    rh.setRepairDate(new java.sql.Timestamp(System.currentTimeMillis()));
                    rh.setWeek(ABSUtil.getWeekNumber(date));
                    rh.setYear(ABSUtil.getYearNumberOfWeek(date));
                    rh.setDay(ABSUtil.getABSDayOfWeek(date));
                    rh.setQuantity(1);
                    defaultTypesToAdd.add(rh);
                }
            }
        }

        // populate fills the table from the new scan info; the rows it loads are read back below
        // and form the start of originalRepairs.
        repairTablePanel.setUniqueItemScanInfo(uniqueItemScanInfo);
        repairTablePanel.populate();

        // This search runs only while smallRepair is still null, and it takes the first type in
        // defaultRepairs with getDefaultFor 7.
        if (smallRepair == null && defaultRepairs != null && defaultRepairs.size() > 0) { // small repair is the default when no repairs are entered
            Iterator<RepairType> defaultIt = defaultRepairs.iterator();
            while (defaultIt.hasNext()) {
                RepairType rt = defaultIt.next();
                if (rt.getDefaultFor() == 7) {
                    smallRepair = rt;
                    break;
                }
            }
        }

        // The new rows are added to this list, which is then set back into the model.
        ArrayList<RepairHistory> allRepairs = (ArrayList<RepairHistory>) repairTablePanel.getTableModel().getDataArray();
        boolean repairsAdded = false;
        RepairHistory rh = null;
        RepairType rt = null;
        // The snapshot is appended to, not replaced; it starts empty only after clearAllFields has
        // set it to null.
        if (allRepairs != null && allRepairs.size() > 0) {
            if (originalRepairs == null) {
                originalRepairs = new ArrayList<RepairHistory>();
            }
            Iterator<RepairHistory> allIt = allRepairs.iterator();
            while (allIt.hasNext()) {
                rh = allIt.next();
                originalRepairs.add(rh);
            }
        }
        if (repPointRepairs != null && repPointRepairs.size() > 0) {
            Iterator<RepairHistory> repPointIt = repPointRepairs.iterator();
            RepairHistory addedRh = null;
            while (repPointIt.hasNext()) {
                addedRh = repPointIt.next();
                allRepairs.add(addedRh);
                if (originalRepairs == null) {
                    originalRepairs = new ArrayList<RepairHistory>();
                }
                originalRepairs.add(addedRh);
                repairsAdded = true;
            }
        }
        if (defaultTypesToAdd != null && defaultTypesToAdd.size() > 0) { //repairs need to be added
            Iterator<RepairHistory> defaultTypesIt = defaultTypesToAdd.iterator();
            RepairHistory addedRh = null;
            while (defaultTypesIt.hasNext()) {
                addedRh = defaultTypesIt.next();
                allRepairs.add(addedRh);
                if (originalRepairs == null) {
                    originalRepairs = new ArrayList<RepairHistory>();
                }
                originalRepairs.add(addedRh);
                repairsAdded = true;
            }
        }
        // Marking the table as changed makes actionDestroy ask about saving even when the user has
        // edited nothing.
        if (repairsAdded) { //repairs need to be added to table
            repairTablePanel.getTableModel().setDataArray(allRepairs);
            repairTablePanel.getTable().sort();
            repairTablePanel.getTable().setRowSelectionInterval(0, 0);
            repairTablePanel.setSomethingChanged(true);
        }
    }

    /**
     * Checks the item's business unit through the superclass; in this form it either returns true
     * or lets that check's exception propagate.
     */
    protected boolean validateUniqueItem(UniqueItemScanInfo newUniqueItemScanInfo) throws Exception {
        super.validateCurrentBusinessUnit(newUniqueItemScanInfo);
        return true;
    }

    /**
     * Locks the flag and table buttons and sets access level 0 for the length of the scan; scanEnd
     * unlocks them and clearAllFields restores level 1.
     */
    protected void scanStart() {
        btnPutFlag.setEnabled(false);
        repairTablePanel.disableButtons();
        repairTablePanel.setAccessLevel(0);
    }

    /**
     * True when any flag carries either of the auto flag IDs looked up in the constructor; a null
     * list gives false.
     */
    private boolean hasReplacementFlag(ArrayList<? extends Flag> allFlags) {
        if (allFlags == null) {
            return false;
        }
        for (Iterator<? extends Flag> it = allFlags.iterator(); it.hasNext();) {
            Flag flag = it.next();
            if (flag.getID() == this.replReqFlagID || flag.getID() == this.replItemFlagID) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the buttons for the current item. Residual value needs an item not owned by the
     * customer that is either non-pool or has a related customer above 0. Replace needs a non-pool
     * item whose replacement work order ID is 0 or less and, when isBNL is set,
     * isAllowToReplaceInActivePLPC. Work Order needs a non-pool item with a replacement work order
     * ID above 0 that carries a replacement flag. Example: a non-pool item with replacement work
     * order 55 and the requested-replacement flag enables Work Order and disables Replace.
     */
    protected void scanEnd() {
        if (uniqueItemScanInfo != null) {
            btnPutFlag.setEnabled(true);
            repairTablePanel.enableButtons();
            btnResValue.setEnabled(!uniqueItemScanInfo.isCustomerOwned() && (!uniqueItemScanInfo.isPoolItem() || uniqueItemScanInfo.getRelatedCustomerID() > 0));
            btnCancel.setEnabled(true);
            btnDone.setEnabled(true);
            btnReprintLabel.setEnabled(true);
            btnReplace.setEnabled(!uniqueItemScanInfo.isPoolItem() && uniqueItemScanInfo.getReplacementWorkOrderID() <= 0 && (!isBNL || uniqueItemScanInfo.isAllowToReplaceInActivePLPC()));
            boolean enabled = !uniqueItemScanInfo.isPoolItem() && uniqueItemScanInfo.getReplacementWorkOrderID() > 0 && hasReplacementFlag(uniqueItemScanInfo.getFlags());
            
            boolean isCustomerSMG = false;
            boolean isWOSCAccessible = false;
            // Both lookups pass failures to handleWithLogOnly and fall back to false, so under
            // CustomerCode.SMG a failed access check leaves Work Order disabled.
            try {
				isCustomerSMG = CustomerCode.SMG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, "");
				isCustomerSMG = false;
			}
            
            try {
            	isWOSCAccessible = ProxyAppServer.getInstance().getApplicationAccessMgr().isDialogAccessibleForUserGroup("WorkOrderStatusControl");
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, "");
				isWOSCAccessible = false;
			}
            
            // Only when the database code matches CustomerCode.SMG does access to the
            // WorkOrderStatusControl dialog also gate the button.
            btnWorkOrder.setEnabled(isCustomerSMG ? (isWOSCAccessible && enabled) : enabled);
        }
    }

    /**
     * Lays out the grid one row per lineNo step: the previous scan and section title, customer and
     * status, department and last stay, wearer and since date, product with finishing method and
     * day total, then a title row and the repair table. The grid sits in an inner BorderLayout
     * panel placed in the NORTH of contentPanel, so it keeps its preferred height at the top.
     */
    private void jbInit() {
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        int lineNo = 1;

        gridBagPanel.addFilledComponent(titlePreviousScan, lineNo, 1, 2, 1, 2);

        gridBagPanel.addFilledComponent(titleGroup[1], lineNo, 3, 4, 1, 2);
        lineNo++;

        gridBagPanel.addComponent(lblCustomer, lineNo, 1);
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        gridBagPanel.addFilledComponent(txtCustomer, lineNo, 2, 1, 1, 2);

        gridBagPanel.addComponent(lblStatus, lineNo, 3);
        txtStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        gridBagPanel.addFilledComponent(txtStatus, lineNo, 4, 3, 1, 2);
        lineNo++;

        gridBagPanel.addComponent(lblDepartment, lineNo, 1);
        txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        gridBagPanel.addFilledComponent(txtDepartment, lineNo, 2, 1, 1, 2);

        gridBagPanel.addComponent(lblLastStay, lineNo, 3);
        txtLastStay.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        gridBagPanel.addFilledComponent(txtLastStay, lineNo, 4, 3, 1, 2);
        lineNo++;

        gridBagPanel.addComponent(lblWearerConsPoint, lineNo, 1);
        txtWearerConsPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        gridBagPanel.addFilledComponent(txtWearerConsPoint, lineNo, 2, 1, 1, 2);

        gridBagPanel.addComponent(lblSince, lineNo, 3);
        txtSince.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        gridBagPanel.addFilledComponent(txtSince, lineNo, 4, 3, 1, 2);
        lineNo++;

        gridBagPanel.addComponent(lblProduct, lineNo, 1);
        txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        gridBagPanel.addFilledComponent(txtProduct, lineNo, 2, 1, 1, 2);

        gridBagPanel.addComponent(lblFinMethod, lineNo, 3);
        txtFinMethod.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        gridBagPanel.addFilledComponent(txtFinMethod, lineNo, 4, 1, 1, 2);

        gridBagPanel.addComponent(lblDayTotal, lineNo, 5);
        txtDayTotal.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        gridBagPanel.addFilledComponent(txtDayTotal, lineNo, 6, 1, 1, 2);
        lineNo++;

        gridBagPanel.addFilledComponent(titleGroup[2], lineNo, 1, 6, 1, 2);
        lineNo++;

        gridBagPanel.addFilledComponent(repairTablePanel, lineNo, 1, 6, 4, 1);

        contentPanel.setLayout(new BorderLayout());
        JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new BorderLayout());
        innerPanel.add(gridBagPanel, BorderLayout.CENTER);
        contentPanel.add(innerPanel, BorderLayout.NORTH);
    }

    /**
     * Loads the line of the item's replacement work order and issues the whole work order it
     * belongs to. If the load fails, the error is shown and nothing is issued.
     */
    public void actionWorkOrder() {
        ArrayList wo = new ArrayList<WorkOrder>();
        WorkOrderLine wol = null;
        try {
            wol = (WorkOrderLine) ProxyAppServer.getInstance().getGarmentMgr().genericLoad(uniqueItemScanInfo.getReplacementWorkOrderID(), WorkOrderLine.class);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return;
        }
        wo.add(new WorkOrder(wol.getWorkOrder().getID()));
        workOrderIssuer.issueAllWorkOrders(wo);
    }

    /**
     * Reads the module and company settings first, then builds every label, field and button with
     * its key binding, and finally the repair table panel. hasVariableServices is set before that
     * panel is built, and the panel's getVariableServicesButton reads it. The bundle texts for
     * wearer, consumption point and pool are loaded before the labels that use them.
     */
    private void initialize() {
        hasVariableServices = false;
        try {
            // A failed module check is reported and leaves variable services off.
            hasVariableServices = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "VARIABLESERVICES");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        // With variable services the message area has a minimum and preferred height of 70;
        // without them, of 100. The maximum is 100 either way.
        if (hasVariableServices) {
            msgAreaPanel.setMinimumSize(new Dimension(10, 70));
            msgAreaPanel.setMaximumSize(new Dimension(5000, 100));
            msgAreaPanel.setPreferredSize(new Dimension(700, 70));
        } else {
            msgAreaPanel.setMinimumSize(new Dimension(10, 100));
            msgAreaPanel.setMaximumSize(new Dimension(5000, 100));
            msgAreaPanel.setPreferredSize(new Dimension(700, 100));
        }
        
        try {
			// A failed lookup is reported and treated as no match.
			isBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
		} catch (Exception ex) {
			isBNL = false;
			ExceptionHandler.handle(ex);
		}
        
        WEARER = res.getString("txtWearer");
        CONSUMPTION_POINT = res.getString("txtConsumption_Point");
        POOL = res.getString("txtPool");

        titleGroup = new JABSFaddingLabel[3];
        for (int i = 0; i < 3; ++i) {
            titleGroup[i] = new JABSFaddingLabel();
        }
        titleGroup[0].setText(res.getString("titleText"));
        titleGroup[1].setText(res.getString("titleText1"));
        titleGroup[2].setText(res.getString("titleText2"));

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        txtCustomer = new JABSRedisplayCustomer(parentFrame, UniqueItem.getDialogCodeForScanType(dialogType));

        lblDepartment = new JLabel();
        lblDepartment.setText(res.getString("lblDepartment_Text"));
        txtDepartment = new JABSRedisplayField();

        lblWearerConsPoint = new JLabel();
        lblWearerConsPoint.setText(WEARER);
        txtWearerConsPoint = new JABSRedisplayField();

        lblProduct = new JLabel();
        lblProduct.setText(res.getString("lblProduct_Text"));
        txtProduct = new JABSRedisplayField();

        lblStatus = new JLabel();
        lblStatus.setText(res.getString("lblStatus_Text"));
        txtStatus = new JABSRedisplayField();

        lblLastStay = new JLabel();
        lblLastStay.setText(res.getString("lblLastStay_Text"));
        txtLastStay = new JABSRedisplayField();

        lblSince = new JLabel();
        lblSince.setText(res.getString("lblSince_Text"));
        txtSince = new JABSRedisplayDate(DateFormat.SHORT);

        lblDayTotal = new JLabel();
        lblDayTotal.setText(res.getString("lblDayTotal_Text"));
        txtDayTotal = new JABSRedisplayField();
        txtDayTotal.setHorizontalAlignment(SwingConstants.RIGHT);

        lblFinMethod = new JLabel();
        lblFinMethod.setText(res.getString("lblFinMethod"));
        txtFinMethod = new JABSRedisplayField();

        // Each shortcut button below follows the same pattern. One action object serves both the
        // click and a WHEN_IN_FOCUSED_WINDOW key binding, keyed by the action's class name, and
        // the key name is shown as a prefix of the label.
        btnCancel = new JABSCancelButton();
        btnCancel.setText("ESC " + res.getString("btnCancel_Text1"));
        btnCancel.setFont(ABSScanSettings.BUTTON_FONT);
        btnCancel.setHorizontalTextPosition(SwingConstants.CENTER);
        btnCancel.setVerticalTextPosition(SwingConstants.BOTTOM);
        CancelAction cancelAction = new CancelAction();
        btnCancel.addActionListener(cancelAction);
        // The true argument binds the key release rather than the press, so the action fires when
        // ESC is let go.
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), cancelAction.getClass().getName());
        btnCancel.getActionMap().put(cancelAction.getClass().getName(), cancelAction);
        btnCancel.setEnabled(false);
        btnCancel.setTABTraverseable(false);
        btnCancel.setMargin(JScanButton.BTN_MARGIN);

        btnDone = new JABSOKButton();
        btnDone.setText("F10 " + res.getString("btnDone_Text1"));
        btnDone.setFont(ABSScanSettings.BUTTON_FONT);
        btnDone.setHorizontalTextPosition(SwingConstants.CENTER);
        btnDone.setVerticalTextPosition(SwingConstants.BOTTOM);
        DoneAction doneAction = new DoneAction();
        btnDone.addActionListener(doneAction);
        btnDone.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), doneAction.getClass().getName());
        btnDone.getActionMap().put(doneAction.getClass().getName(), doneAction);
        // Starts disabled; scanEnd enables Done once a good scan is on screen.
        btnDone.setEnabled(false);
        btnDone.setTABTraverseable(false);
        btnDone.setMargin(JScanButton.BTN_MARGIN);

        btnPutFlag = new JABSButton(false);
        btnPutFlag.setText("F3 " + res.getString("btnPutFlag_Text1"));
        btnPutFlag.setFont(ABSScanSettings.BUTTON_FONT);
        btnPutFlag.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/placeflag.gif"));
        btnPutFlag.setHorizontalTextPosition(SwingConstants.CENTER);
        btnPutFlag.setVerticalTextPosition(SwingConstants.BOTTOM);
        PutFlagAction putFlagAction = new PutFlagAction();
        btnPutFlag.addActionListener(putFlagAction);
        btnPutFlag.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, true), putFlagAction.getClass().getName());
        btnPutFlag.getActionMap().put(putFlagAction.getClass().getName(), putFlagAction);
        btnPutFlag.setEnabled(false);
        btnPutFlag.setMargin(JScanButton.BTN_MARGIN);

        btnReplace = new JABSButton(false);
        btnReplace.setText("F4 " + res.getString("btnReplace_Text1"));
        btnReplace.setFont(ABSScanSettings.BUTTON_FONT);
        btnReplace.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/replaceitem.gif"));
        btnReplace.setHorizontalTextPosition(SwingConstants.CENTER);
        btnReplace.setVerticalTextPosition(SwingConstants.BOTTOM);
        ReplaceAction replaceAction = new ReplaceAction();
        btnReplace.addActionListener(replaceAction);
        btnReplace.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, true), replaceAction.getClass().getName());
        btnReplace.getActionMap().put(replaceAction.getClass().getName(), replaceAction);
        btnReplace.setEnabled(false);
        btnReplace.setMargin(JScanButton.BTN_MARGIN);

        // Has no key binding and is not put on the toolbar; the repair table panel reaches it
        // through getWorkOrderBtn, and scanEnd sets its enabled state.
        btnWorkOrder = new JABSButton();
        btnWorkOrder.setFont(ABSScanSettings.BUTTON_FONT);
        btnWorkOrder.setText(res.getString("titleWorkOrder"));
        btnWorkOrder.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/workorder4.gif"));
        btnWorkOrder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionWorkOrder();
            }
        });
        btnWorkOrder.setEnabled(false);
        btnWorkOrder.setHorizontalTextPosition(SwingConstants.CENTER);
        btnWorkOrder.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnWorkOrder.setMargin(JScanButton.BTN_MARGIN);

        btnShowPicture = new JABSButton(false);
        btnShowPicture.setText("F5 " + res.getString("btnShowPicture_Text1"));
        btnShowPicture.setFont(ABSScanSettings.BUTTON_FONT);
        btnShowPicture.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/showimage.gif"));
        btnShowPicture.setHorizontalTextPosition(SwingConstants.CENTER);
        btnShowPicture.setVerticalTextPosition(SwingConstants.BOTTOM);
        ShowPictureAction showPictureAction = new ShowPictureAction();
        btnShowPicture.addActionListener(showPictureAction);
        btnShowPicture.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, true), showPictureAction.getClass().getName());
        btnShowPicture.getActionMap().put(showPictureAction.getClass().getName(), showPictureAction);
        btnShowPicture.setEnabled(false);
        btnShowPicture.setMargin(JScanButton.BTN_MARGIN);

        ReprintAction reprintAction = new ReprintAction();
        // This button receives its F6 key and action through its constructor instead of the
        // binding pattern used above.
        btnReprintLabel = new JScanPrintButton(KeyEvent.VK_F6, res.getString("btnReprintLabel_Text1"), reprintAction);

        btnResValue = new JABSButton(false);
        btnResValue.setText("F8 " + res.getString("btnResValue_Text1"));
        btnResValue.setFont(ABSScanSettings.BUTTON_FONT);
        btnResValue.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/residualvaluescheme.gif"));
        btnResValue.setHorizontalTextPosition(SwingConstants.CENTER);
        btnResValue.setVerticalTextPosition(SwingConstants.BOTTOM);
        ResidualValueAction residualValueAction = new ResidualValueAction();
        btnResValue.addActionListener(residualValueAction);
        btnResValue.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true), residualValueAction.getClass().getName());
        btnResValue.getActionMap().put(residualValueAction.getClass().getName(), residualValueAction);

        btnResValue.setMargin(JScanButton.BTN_MARGIN);
        btnResValue.setEnabled(false);

        // getVariableServicesButton builds a new F7 button on every call while hasVariableServices
        // is set, keeps the latest one in btnVariableCharges disabled until a scan enables it, and
        // otherwise returns null; getWorkOrderBtn hands out btnWorkOrder.
        repairTablePanel = new RepairTablePanel(parentFrame, this) {
            @Override
            public JScanButton getVariableServicesButton() {
                if (hasVariableServices) {
                    btnVariableCharges = new JScanButton(KeyEvent.VK_F7, res.getString("btnVariableCharges"), new VariableChargesAction());
                    btnVariableCharges.setEnabled(false);
                    return btnVariableCharges;
                }
                return null;
            }

            @Override
            public JABSButton getWorkOrderBtn() {
                return btnWorkOrder;
            }
        };
        // Level 1 is the idle level and is also restored by clearAllFields; scanStart drops it to
        // 0 during a scan.
        repairTablePanel.setAccessLevel(1);
    }

    /**
     * Clears the fields and the per-item state but keeps the day total, whose text is saved before
     * the superclass clears the panel and written back afterwards. The table loses all its rows
     * and its scan info, and originalRepairs goes back to null so the next scan starts a new
     * snapshot. smallRepair is left as it was.
     */
    @Override
    protected void clearAllFields(JPanel panel) {
        String dayTotal = txtDayTotal.getText();
        super.clearAllFields(panel);
        repairTablePanel.getTableModel().removeAllRows();
        repairTablePanel.disableButtons();
        repairTablePanel.setUniqueItemScanInfo(null);
        repairTablePanel.setAccessLevel(1);
        originalRepairs = null;
        txtDayTotal.setText(dayTotal);
    }

    /**
     * Opens a new repair history dialog for the current item, disposing any earlier one. If the
     * dialog cannot be built, the error goes to handleWithLogOnly and nothing is shown. The list
     * comes from getRepairsForRepairHistory, which leaves the table rows as they are.
     */
    public void repairHistory() {
        if (repairHistoryDlg != null) {
            repairHistoryDlg.dispose();
            repairHistoryDlg = null;
        }
        try {
            repairHistoryDlg = new JRepairHistory(parentFrame);
            repairHistoryDlg.setTitle(res.getString(" repairHistoryDlg_Title"));
            repairHistoryDlg.setLocationRelativeTo(parentFrame);
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "");
            return;
        }
        repairHistoryDlg.showRepairHistory(uniqueItemScanInfo, getRepairsForRepairHistory());
    }

    /**
     * Discards the edits once cancelOK agrees. The current table list goes to processRepairScan
     * with false, where actionDone passes true; a return of 2 shows the packing note warning, and
     * the form is then cleared. cancelOK may have run compareRepairs, so that list can hold
     * snapshot rows flagged 'D'. Returns false when the user declines or the server call fails,
     * which stops actionDestroy from closing.
     */
    private boolean actionCancel() {
        // first check if there was any changes made in the grid to any repairtype
        if (cancelOK()) {
            try {
                int ret = ProxyAppServer.getInstance().getScanMgr().processRepairScan(uniqueItemScanInfo.getId(), confirmFlagPane.getScanFlags(), repairTablePanel.getTableModel().getDataArray(), false, 3);
                if (ret == 2) {
                    JOptionPane.showMessageDialog(this, res.getString("msgOutscanItemOnPackingNote"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
                }
                clearIDCode();
                clearAllFields(contentPanel);
                if (btnVariableCharges != null) {
                    btnVariableCharges.setEnabled(false);
                }
                disableBottomToolBar();
                // The list of unsaved repair histories is cleared on this success path.
                repairTablePanel.getNotSavedRepairHistoryList().clear();
                repairTablePanel.setSomethingChanged(false);
                if (isUHFSingleRead()) {
                    IDCodeField.resetBarcodesScanned();
                }
                // Focus is requested on the main search field and then on the ID field, so the ID
                // field gets the last request.
                if (MainFrame.getInstance().getSearchField() != null) {
                    MainFrame.getInstance().getSearchField().requestFocus();
                }
                IDCodeField.requestFocus();
                if (pictureDlg != null) {
                    pictureDlg.dispose();
                    pictureDlg = null;
                }
                return true;
            } catch (Exception ex) {
                // A failure still clears the screen and resets the change flag, but the false
                // result tells the caller that the cancel failed.
                ExceptionHandler.handleWithDialog(ex, res.getString("msgError_creating_scan"));
                clearIDCode();
                clearAllFields(contentPanel);
                disableBottomToolBar();
                repairTablePanel.setSomethingChanged(false);
                if (isUHFSingleRead()) {
                    IDCodeField.resetBarcodesScanned();
                }
                if (pictureDlg != null) {
                    pictureDlg.dispose();
                    pictureDlg = null;
                }
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Decides whether the cancel may go ahead. Both lists empty returns true at once, and an empty
     * table with a non-empty snapshot asks the user. A non-empty table runs compareRepairs, which
     * then returns false, so no question is asked, but snapshot rows missing from the table are
     * appended to it flagged 'D'. Example: with snapshot rows 40 and 41 and table row 41, nothing
     * is asked and row 40 is added with 'D'.
     */
    private boolean cancelOK() {
        ArrayList repairs = (ArrayList) repairTablePanel.getTableModel().getDataArray();
        boolean ok = true;
        if ((repairs == null || repairs.size() == 0)
                && (originalRepairs == null || originalRepairs.size() == 0)) {
            return true;
        } else {
            if ((repairs == null || repairs.size() == 0)) {
                if (originalRepairs != null && originalRepairs.size() > 0) {
                    ok = false;
                }
            }
            if (ok) {
                ok = !compareRepairs();
            }
            if (!ok) {
                int opt = JOptionPane.showConfirmDialog(this, res.getString("msgAre_you_sure_you_want"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
                if (opt == JOptionPane.YES_OPTION) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Stores the table's repairs. An empty table first gets one smallRepair row when that type is
     * known. Next compareRepairs flags removed snapshot rows with 'D', and duplicate new rows are
     * merged when variable services are on. The list then goes to processRepairScan with true. If
     * clearIDCode is false, as from actionReplace, the item stays on screen. A server failure
     * clears the form and returns false.
     */
    private boolean actionDone(boolean clearIDCode) {
        //first check if there are any repairs in the list
        ArrayList<RepairHistory> repairs = (ArrayList<RepairHistory>) repairTablePanel.getTableModel().getDataArray();
        if (repairs == null || repairs.size() == 0) {
            if (smallRepair != null) { // default to a smallrepair if no other repairs are added to the table
                RepairHistory rhs = new RepairHistory(-1);
                rhs.setDbFlag('I');
                rhs.setRepairType(smallRepair);
                rhs.setMinutes(smallRepair.getDefaultTime());
                rhs.setRepairDate(new java.sql.Timestamp(System.currentTimeMillis()));
                rhs.setWeek(ABSUtil.getWeekNumber(date));
                rhs.setYear(ABSUtil.getYearNumberOfWeek(date));
                rhs.setDay(ABSUtil.getABSDayOfWeek(date));
                if (repairs == null) {
                    repairs = new ArrayList<RepairHistory>();
                }
                repairs.add(rhs);
            }
            repairTablePanel.getTableModel().setDataArray(repairs);
            repairTablePanel.getTable().sort();
            repairTablePanel.getTable().setRowSelectionInterval(0, 0);
        }

        // Cleared before the save is attempted, so the list is empty whether or not the save
        // succeeds.
        repairTablePanel.getNotSavedRepairHistoryList().clear(); //release the list of not saved repair histories

        // Called for its effect on the table list: snapshot rows no longer present are flagged
        // 'D'.
        compareRepairs();
        try {
            if (hasVariableServices) {
                unificateDuplicateRepairHistories(repairs);
            }
            // When the list is still empty here, the snapshot is sent instead, each of its rows
            // already flagged 'D' by compareRepairs.
            if (repairs == null || repairs.size() == 0) {
                repairs = originalRepairs;
            }
            int ret = ProxyAppServer.getInstance().getScanMgr().processRepairScan(uniqueItemScanInfo.getId(), confirmFlagPane.getScanFlags(), repairs, true, 3);
            // A return of 2 shows the packing note warning but still counts as a successful save.
            if (ret == 2) {
                JOptionPane.showMessageDialog(this, res.getString("msgOutscanItemOnPackingNote"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
            }
            if (clearIDCode) {
                clearIDCode();
                clearAllFields(contentPanel);
                disableBottomToolBar();
            }
            repairTablePanel.setSomethingChanged(false);
            if (MainFrame.getInstance().getSearchField() != null) {
                MainFrame.getInstance().getSearchField().requestFocus();
            }
            IDCodeField.requestFocus();
            if (pictureDlg != null) {
                pictureDlg.dispose();
                pictureDlg = null;
            }
            return true;
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, res.getString("msgError_processing_scan"));
            clearIDCode();
            clearAllFields(contentPanel);
            disableBottomToolBar();
            repairTablePanel.setSomethingChanged(false);
            if (pictureDlg != null) {
                pictureDlg.dispose();
                pictureDlg = null;
            }
            return false;
        }
    }

    /**
     * Merges duplicate new rows before saving. Only rows with ID -1 and flag 'I' or 'U' take part.
     * The first such row per repair type ID is kept, with a quantity of 0 raised to 1, and each
     * later row adds 1 to its quantity and its own minutes to its minutes. Example: three new rows
     * of one type with quantity 1 and 10, 10 and 15 minutes become one row of quantity 3 and 35
     * minutes. The later rows are removed from the table model by index, highest first, so lower
     * indexes still point at the right rows.
     */
    private void unificateDuplicateRepairHistories(ArrayList<RepairHistory> repairs) {
        HashMap<Long, RepairHistory> map = new HashMap<Long, RepairHistory>();
        ArrayList<Integer> indexesToRemove = new ArrayList<Integer>();

        for (int i = 0; i < repairs.size(); i++) {
            RepairHistory rh = repairs.get(i);
            // merge the new repair histories (ID -1) that are inserted or updated, per repair type
            if (rh.getID() != -1
                    || (rh.getDbFlag() != 'I' && rh.getDbFlag() != 'U')) {
                continue;
            }
            RepairHistory existingRh = map.get(rh.getRepairType().getID());
            if (existingRh != null) {
                existingRh.setQuantity(existingRh.getQuantity() + 1);
                existingRh.setMinutes(existingRh.getMinutes() + rh.getMinutes());
                indexesToRemove.add(i);
            } else {
                if (rh.getQuantity() == 0) {
                    rh.setQuantity(1);
                }
                map.put(rh.getRepairType().getID(), rh);
            }

        }
        if (indexesToRemove.size() == 0) {
            return;
        }
        for (int i = indexesToRemove.size() - 1; i >= 0; i--) {
            repairTablePanel.getTableModel().removeRow(indexesToRemove.get(i));
        }
    }

    /**
     * Marks deletions against the snapshot and writes the result into the table model. With rows
     * in the table, each snapshot row that no table row matches is flagged 'D' and appended to the
     * table list, and false is returned. With an empty table, the snapshot itself becomes the
     * table list, every row in it is flagged 'D', and true is returned when it held at least one
     * row. The flags are set on the snapshot objects themselves.
     */
    private boolean compareRepairs() {
        ArrayList<RepairHistory> repairs = (ArrayList<RepairHistory>) repairTablePanel.getTableModel().getDataArray();
        boolean repaired = false;
        RepairHistory rh = null;
        if (repairs != null && repairs.size() != 0) {
            RepairHistory rho = null;
            if (originalRepairs != null && originalRepairs.size() > 0) {
                Iterator<RepairHistory> originalIt = originalRepairs.iterator();
                while (originalIt.hasNext()) {
                    rho = originalIt.next();
                    boolean deleted = true;
                    Iterator<RepairHistory> repairIt = repairs.iterator();
                    while (repairIt.hasNext()) {
                        rh = repairIt.next();
                        if (rho.getID() == -1 && rh.getID() == -1
                                && rho.getRepairType().getID() == rh.getRepairType().getID()) {
                            deleted = false; // correcting/replacing an added repair with same repair type
                        }
                        if (rh.getID() == rho.getID()) {
                            deleted = false;
                        }
                    }
                    if (deleted) {
                        rho.setDbFlag('D');
                        repairs.add(rho);
                    }
                }
            }
        } else {
            repairs = originalRepairs;
            if (repairs != null && repairs.size() > 0) {
                Iterator<RepairHistory> originalIt = repairs.iterator();
                while (originalIt.hasNext()) {
                    rh = originalIt.next();
                    rh.setDbFlag('D');
                    repaired = true;
                }
            }
        }

        repairTablePanel.getTableModel().setDataArray(repairs);
        return repaired;
    }

    /**
     * Builds the list for the repair history dialog by the same rules as compareRepairs, but on a
     * copy of the table list, so the table keeps its rows. The 'D' flags are still set on the
     * shared snapshot objects. An empty table returns originalRepairs itself, or null when that is
     * null too.
     */
    private ArrayList<RepairHistory> getRepairsForRepairHistory() {
        ArrayList<RepairHistory> rep = (ArrayList<RepairHistory>) repairTablePanel.getTableModel().getDataArray();
        ArrayList<RepairHistory> repairs = null;

        if (rep != null && rep.size() > 0) {
            repairs = new ArrayList<RepairHistory>();

            Iterator<RepairHistory> repIt = rep.iterator();
            while (repIt.hasNext()) {
                repairs.add(repIt.next());
            }
        }

        RepairHistory rh = null;
        if (repairs != null && repairs.size() != 0) {
            RepairHistory rho = null;
            if (originalRepairs != null && originalRepairs.size() > 0) {
                Iterator<RepairHistory> originalIt = originalRepairs.iterator();
                while (originalIt.hasNext()) {
                    rho = originalIt.next();
                    boolean deleted = true;
                    Iterator<RepairHistory> repairIt = repairs.iterator();
                    while (repairIt.hasNext()) {
                        rh = (RepairHistory) repairIt.next();
                        if (rho.getID() == -1 && rh.getID() == -1
                                && rho.getRepairType().getID() == rh.getRepairType().getID()) {
                            deleted = false; // correcting/replacing an added repair with same repair type
                        }
                        if (rh.getID() == rho.getID()) {
                            deleted = false;
                        }
                    }
                    if (deleted) {
                        rho.setDbFlag('D');
                        repairs.add(rho);
                    }
                }
            }
        } else {
            repairs = originalRepairs;
            if (repairs != null && repairs.size() > 0) {
                Iterator<RepairHistory> originalIt = repairs.iterator();
                while (originalIt.hasNext()) {
                    rh = originalIt.next();
                    rh.setDbFlag('D');
                }
            }
        }

        return repairs;
    }

    /**
     * F5 handler; a manual request opens the picture dialog without marking a new scan.
     */
    private class ShowPictureAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            actionShowPicture();
        }
    }

    private void actionShowPicture() {
        actionShowPicture(false);
    }

    /**
     * Creates the picture dialog on first use and reuses it afterwards. Each call loads the item's
     * image by its ID, shows it with the repair pointers, loads the free-text repair remark and
     * the repair request table, and makes the dialog visible. isNewItemScanned is passed on
     * creation, and afterwards it is only ever set to true here, never back to false. A failed
     * remark load is reported and leaves the remark null; any other failure ends in an error
     * dialog.
     */
    private void actionShowPicture(boolean isNewItemScanned) {
        try {
            if (pictureDlg == null) {
                pictureDlg = new RepairPointerShowDialog(parentFrame, getRepairTablePanel(), isNewItemScanned);
                pictureDlg.setLocationRelativeTo(parentFrame);
            }
            if (pictureDlg != null) {
                Image image = (Image) ProxyAppServer.getInstance().getGarmentMgr().genericLoad(uniqueItemScanInfo.getImageID(), Image.class);
                if (isNewItemScanned) {
                    pictureDlg.isNewItemScanned = isNewItemScanned;
                }
                pictureDlg.btnClose.grabFocus();
                pictureDlg.showRepairs(new ImageIcon(image.getImageData()), uniqueItemScanInfo.getRepairPointers());
                String repairRemark = null;
                try {
                    repairRemark = ProxyAppServer.getInstance().getGarmentMgr().getFreeTextRepairFlag(uniqueItemScanInfo.getId());
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
                pictureDlg.setRemark(repairRemark);
                pictureDlg.populateRepairRequestTable(uniqueItemScanInfo.getId());
                pictureDlg.setVisible(true);
            }
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("Cannot_open_picture_"));
        }
    }

    public RepairTablePanel getRepairTablePanel() {
        return repairTablePanel;
    }

    private class CancelAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            actionCancel();
        }
    }

    private class DoneAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            actionDone(true);
        }
    }

    /**
     * After the reprint, the ID field is made read-only again, as it is during a scan.
     */
    public class ReprintAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            reprintLabel();
            IDCodeField.setEditable(false);
        }
    }

    /**
     * After putFlags, the ID field is made read-only again, as it is during a scan.
     */
    public class PutFlagAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            putFlags();
            IDCodeField.setEditable(false);
        }
    }

    /**
     * Starts a replacement for the current item. The item is loaded as UniqueItemNonPool; scanEnd
     * enables Replace only for non-pool items. Customer-owned items, and leased items that are not
     * customer-owned, need the user's confirmation. The repairs are then saved with
     * actionDone(false), which keeps the item on screen, Replace is disabled, and a new
     * GenerateWorkOrderForm is opened with the item's customer and wearer inventory, with this
     * form registered through setReplacementRenewal.
     */
    @Override
    public void actionReplace() {
        try {
            UniqueItemNonPool uinp = (UniqueItemNonPool) ProxyAppServer.getInstance().getScanMgr().getUniqueItem(uniqueItemScanInfo.getId());
            if (uinp.isCustomerOwned()) {
                int ret = JOptionPane.showConfirmDialog(this, res1.getString("msgCustomerOwnedItems"), res1.getString("msgWarning"), JOptionPane.OK_CANCEL_OPTION);
                if (ret != JOptionPane.OK_OPTION) {
                    return;
                }
            }
            // A non-null lease weeks value marks a leased item here; customer-owned items were
            // already confirmed above and skip this second question.
            if (!uinp.isCustomerOwned() && uinp.getLeaseWeeks() != null) {
                int ret = JOptionPane.showConfirmDialog(this, res1.getString("msgLeaseItems"), res1.getString("msgWarning"), JOptionPane.OK_CANCEL_OPTION);
                if (ret != JOptionPane.OK_OPTION) {
                    return;
                }
            }
            ArrayList<WearerInventory> wInv = new ArrayList<WearerInventory>();
            wInv.add(uinp.getWearerInventory());
            actionDone(false);
            btnReplace.setEnabled(false);
            try {
                // Any earlier replacement dialog is disposed before the new one takes its place.
                if (dialogGenerateWorkOrder != null) {
                    dialogGenerateWorkOrder.dispose();
                }
                dialogGenerateWorkOrder = new GenerateWorkOrderForm(MainFrame.getInstance(), null, null, true, false, false, false, false, uinp.getCustomer(), wInv, false, null, false, null, true, false, true, true);
                dialogGenerateWorkOrder.setReplacementRenewal(this, uinp.getCustomer(), uinp.getWearerEmployment().getWearer(), uinp);
                dialogGenerateWorkOrder.setAttributesForRequestedDate(uinp.getWearerEmployment());
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Turns the confirmed replacement into one ReplacementRenewal for the item. It carries the
     * item's wearer employment and its sequence number, the product, size and finishing method,
     * the ordered date as start date, the wearer inventory ID (or -1 when there is none) and the
     * item's unique ID. The bottom toolbar is disabled before the thread starts, and ReplaceThread
     * runs with test set to false.
     */
    public void startReplace(String customerReference, java.sql.Date orderedDate, java.sql.Date requestedDate, ReasonCode reasonCode,
            int deliverFrom, boolean customerOwned, boolean customerRelated, UniqueItemNonPool uinp, int activateFlag,
            boolean printWorkOrders, String remark, long stockroomID, boolean isExpressOrder, long priorityID, long workOrderReferenceNumberID) {
        try {
            disableBottomToolBar();
            ArrayList<ReplacementRenewal> selections = new ArrayList<ReplacementRenewal>();
            ReplacementRenewal rr = new ReplacementRenewal();
            rr.setWearerEmployment(uinp.getWearerEmployment());
            rr.setEmploymentNr(uinp.getWearerEmployment().getSequenceNumber());
            rr.setProduct(uinp.getProduct());
            rr.setSize(uinp.getSizeDefinition());
            rr.setFinishingMethod(uinp.getFinishingMethod());
            rr.setStartDate(orderedDate);
            rr.setWearerInventoryId(uinp.getWearerInventory() != null ? uinp.getWearerInventory().getID() : -1);
            rr.addUniqueID(uinp.getID());
            selections.add(rr);
            // Actual replacement is done in a separate thread
            new ReplaceThread(selections, uinp.getCustomer().getID(), false, customerReference, orderedDate,
                    requestedDate, reasonCode, deliverFrom, customerOwned, customerRelated, activateFlag,
                    printWorkOrders, remark, stockroomID, isExpressOrder, priorityID, workOrderReferenceNumberID).start();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Runs the server replacement off the calling thread. Its constructor runs on the caller's
     * thread, where it opens the progress dialog, registers this object as the dialog's process
     * listener and starts a CallbackThread. run sends the request, processFinished clears the form
     * and prints the resulting work orders when asked, and processStarted does nothing.
     */
    private class ReplaceThread extends Thread implements ABSProcessListener {

        /**
         * Inside this class it hides the outer res, so the progress title and the failure text
         * come from the replacement bundle.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReplacementRenewal_Res");
        ArrayList<ReplacementRenewal> selections;
        long customerID;
        boolean test;
        String customerReference;
        String remark;
        java.sql.Date orderedDate;
        java.sql.Date requestedDate;
        ReasonCode reasonCode;
        int deliverFrom;
        boolean customerOwned;
        boolean customerRelated;
        int activateFlag;
        boolean printWorkOrders;
        long stockroomID;
        boolean isExpressOrder;
        /**
         * Filled by run with the work orders the server returns and read by processFinished; it
         * stays null when the request fails.
         */
        ArrayList workorders;
        JGenerationProgress progressDlg;
        long priorityID;
        private long workOrderReferenceNumberID;

        ReplaceThread(ArrayList<ReplacementRenewal> selections, long customerID, boolean test, String customerReference,
                java.sql.Date orderedDate, java.sql.Date requestedDate, ReasonCode reasonCode, int deliverFrom,
                boolean customerOwned, boolean customerRelated, int activateFlag, boolean printWorkOrders, String remark, long stockroomID, boolean isExpressOrder,
                long priorityID, long workOrderReferenceNumberID) throws RemoteException {
            // As a daemon thread it does not keep the JVM running on exit.
            this.setDaemon(true);
            this.selections = selections;
            this.customerID = customerID;
            this.test = test;
            this.customerReference = customerReference;
            this.remark = remark;
            this.orderedDate = orderedDate;
            this.requestedDate = requestedDate;
            this.reasonCode = reasonCode;
            this.deliverFrom = deliverFrom;
            this.customerOwned = customerOwned;
            this.customerRelated = customerRelated;
            this.activateFlag = activateFlag;
            this.printWorkOrders = printWorkOrders;
            this.stockroomID = stockroomID;
            this.isExpressOrder = isExpressOrder;
            this.priorityID = priorityID;
            this.workOrderReferenceNumberID = workOrderReferenceNumberID;

            progressDlg = new JGenerationProgress(res.getString("Replacement_Renewal1"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.setCreateFinishedThread(true);
            progressDlg.addABSProcessListener(this);
            // The callback object is named by this thread's hash code and is shared by the
            // progress dialog and the CallbackThread.
            CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        public void run() {
            try {
                // Dates go to the server as long values from ABSUtil.fromDateToLong, with
                // "RepairScan" passed along among the settings.
                workorders = ProxyAppServer.getInstance().getGarmentMgr().replacementRenewal(progressDlg.getCallbackObject(), customerID, selections,
                        test, customerReference, ABSUtil.fromDateToLong(orderedDate), ABSUtil.fromDateToLong(requestedDate), reasonCode, deliverFrom, customerOwned,
                        customerRelated, activateFlag, remark, false, "RepairScan", stockroomID, isExpressOrder, priorityID, workOrderReferenceNumberID, null);
            } catch (Exception ex) {
                // On failure the progress dialog is disposed and the error is shown; the form is
                // not cleared here.
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("Failed_to_make"));
            }
        }

        /**
         * Listener callback from progressDlg: the form is cleared and its change flag reset, and
         * the work orders are printed only when printWorkOrders is set.
         */
        public void processFinished() {
            clearIDCode();
            clearAllFields(contentPanel);
            disableBottomToolBar();
            repairTablePanel.setSomethingChanged(false);
            if (printWorkOrders) {
                GenerateWorkOrderForm.printWorkOrders(workorders);
            }
        }

        public void processStarted() {
        }
    }
}
