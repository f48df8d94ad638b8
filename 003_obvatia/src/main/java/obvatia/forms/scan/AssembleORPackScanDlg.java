/*
 * Drives one assembly session for a single pack: the user works through the pack's contents table
 * row by row, either scanning a uniquely coded item or typing a lot and quantity, and every piece
 * is sent to the server at once. setPack loads the rows and must be called before any scan or
 * confirm, because nearly every handler reads pack and selectedRow. setEnabled re-reads the
 * selected row and switches input between the ID code field and the lot/quantity fields.
 * scanPerformed and ConfirmAction add to the row; when the row's amount is reached, row and
 * selection move on together. After the last row, processPackFinished loads the pack on the cart
 * (or not) and closes through actionExit.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.FlagOptions;
import obvatia.bl.garment.Stay;
import obvatia.bl.ors.CartInfo;
import obvatia.bl.ors.PackContentsAlternative;
import obvatia.bl.ors.UniqueORPackContents;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.PackContents;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.bl.scan.UniqueORPack;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.MainFrame;
import obvatia.forms.ors.OrPackContentsTable;
import obvatia.forms.ors.PackContentsAlternativesDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JGenericScanPanel;
import obvatia.scan.JScanButton;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;
import obvatia.util.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Fields here hold UI state plus per-session data shared by the scan and confirm paths;
 * selectedRow and row must point at the same table entry, because quantities are written to the
 * model at index row while the amounts come from selectedRow.
 */
public class AssembleORPackScanDlg extends JGenericScanPanel {
    protected ABSResourceBundle res = ABSResourceBundle.getBundle("ORPack_Res");
    SysUserProfile currentUser;

    protected JScanButton btnQuit;

    protected JScanButton btnStop;

    private JScanButton btnConfirm;

    private JScanButton btnAlternative;

    protected JLabel lblCart;

    protected JLabel lblPack;

    protected JLabel lblSterilizationProcess;

    protected JLabel lblExpirationDate;

    protected JLabel lblLot;

    protected JLabel lblQuantity;

    protected JABSRedisplayField txtCart;

    protected JABSRedisplayField txtPack;

    protected JABSRedisplayField txtSterilizationProcess;

    protected JABSRedisplayDate expirationDate;

    JABSNumberTextField txtQuantity;

    JABSStringTextField txtLot;

    /**
     * Assigned nowhere in this class.
     */
    protected double currentVolumeValue;

    //tables, scrolls; parameters
    private OrPackContentsTable orPackContentsTable;

    private ABSGridBagPanel gridBagPanel;

    //memorize selections in order to process them at load
    private UniqueItemScanInfo pack;

    /**
     * Set through setCurrentCart and may be null; when null, the cart availability checks are
     * skipped and the pack is finished with cart ID -1.
     */
    protected CartInfo currentCart;

    /**
     * Set only to false, in setEnabled; nothing in this class reads it.
     */
    private boolean assembleStopped;

    /**
     * The PackContents row being assembled; refreshed from the table's selection in setPack and
     * setEnabled, so it is null if the table has no selection.
     */
    PackContents selectedRow;

    /**
     * Model index of the row being assembled; setPack resets it to 0 and it is only ever
     * incremented, in step with setSelectedModelIndex, so rows are done strictly in table order.
     */
    int row = 1;

    //for lot tracking
    long uniqueORPackContentsID;
    /**
     * Quantity the server reports as available for the typed lot; the lot field's listener resets
     * it to 0 before each lookup, so a failed lookup leaves 0 and verifyQty then rejects any
     * quantity for a lot-required product.
     */
    int qtyLot = 0;

    Employee loadEmployee;

    Employee assembleEmployee;

    /**
     * Starts true and is only ever set to false, once a lot-required row is shown; after that
     * clearIDCode stops moving focus back to the ID code field for the rest of this dialog's life.
     */
    private boolean IDCodeTakesFocus = true;

    //alternatives
    private PackContentsAlternativesDialog packContentsAlternativesDialog;

    //values belonging to packType
    int packageType;

    /**
     * True only when processPackFinished ends the dialog; the stop and cart-completed paths set it
     * back to false before exiting.
     */
    protected boolean isDialogClosedAutomatically = false;

    /**
     * Read from the ALLOWCHANGEFMFORPOOL setting in jbInit; if that read fails it keeps the int
     * default 0, the value for which validateScanInfo rejects a pooled item with a differing
     * finishing method.
     */
    private int ssAllowChangeFMForPool;
    /**
     * Enables the cart availability checks in ConfirmAction and validateScanInfo; forced to false
     * if the setting cannot be read.
     */
    protected boolean ssNextCartButtonAction;
    private boolean hasORSDeposit;

    /**
     * jbInit places components that initControls creates, so they must already exist when the
     * constructor reaches jbInit. The unique ID configurations for both kinds are merged into one
     * list, so the ID code field accepts codes of either kind.
     */
    public AssembleORPackScanDlg(Frame f) throws Exception {
        super(f, 32);

        this.setTitle(res.getString("AssembleORPack"));
        jbInit();

        //add identifier configurations
        ArrayList config = ProxyAppServer.getInstance().getConfigurationMgrHelper().getAllUniqueIdConfigurations(ABSSettings.getCurrentBusinessUnit().getID(), 1);
        config.addAll(ProxyAppServer.getInstance().getConfigurationMgrHelper().getAllUniqueIdConfigurations(ABSSettings.getCurrentBusinessUnit().getID(), 6));
        IDCodeField.setUniqueIdConfigurations(config);

        // On focus gain the row's input mode is re-applied. For a row that is not uniquely coded,
        // setEnabled moves focus on to the lot or quantity field, so the ID code field cannot keep
        // focus for such rows.
        IDCodeField.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                setEnabled();
            }

            public void focusLost(FocusEvent e) {

            }
        });
    }

    @Override
    protected void actionIDCodeScanned(UniqueItemScanInfo uniqueItemScanInfo) throws Exception {
    }

    @Override
    protected boolean validateUniqueItem(UniqueItemScanInfo newUniqueItemScanInfo) throws Exception {
        return true;
    }

    @Override
    protected void scanStart() {
    }

    /**
     * Turns off all scan signal lights; clearIDCode calls this each time the ID code is reset.
     */
    protected void scanEnd() {
        ABSSettings.sendEventSignalLightScanALLOff();
    }


    @Override
    protected JPanel getHeaderPanel() {
        JPanel hPanel = new JPanel();
        hPanel.setLayout(new BorderLayout());
        ABSGridBagPanel gridBagPanelHeader = new ABSGridBagPanel();
        int lineNo = 1;

        gridBagPanelHeader.addFilledComponent(titleLabel, lineNo, 1, 8, 1, GridBagConstraints.HORIZONTAL);
        lineNo++;

        //pack and cart
        gridBagPanelHeader.addComponent(lblPack, lineNo, 1, 1, 1);
        gridBagPanelHeader.addComponent(txtPack, lineNo, 2, 4, 1);
        gridBagPanelHeader.addComponent(lblCart, lineNo, 6, 1, 1);
        gridBagPanelHeader.addComponent(txtCart, lineNo, 7, 1, 1);
        lineNo++;

        //sterilization process and expiration date fields
        gridBagPanelHeader.addComponent(lblSterilizationProcess, lineNo, 1, 1, 1);
        gridBagPanelHeader.addComponent(txtSterilizationProcess, lineNo, 2, 4, 1);
        gridBagPanelHeader.addComponent(lblExpirationDate, lineNo, 6, 1, 1);
        gridBagPanelHeader.addComponent(expirationDate, lineNo, 7, 1, 1);
        lineNo++;

        //PackContents table
        gridBagPanelHeader.addFilledComponent(orPackContentsTable, lineNo, 1, 8, 1, GridBagConstraints.HORIZONTAL);

        Component rightComponent = getComponentNextToIdCode();
        hPanel.add(gridBagPanelHeader, BorderLayout.NORTH);
        hPanel.add(IDCodePanel, BorderLayout.CENTER);
        if (rightComponent != null) {
            hPanel.add(rightComponent, BorderLayout.EAST);
        }

        return hPanel;
    }

    /**
     * override scanner specific methods
     */
    @Override
    protected void initControls() {
        // The bundle is loaded again here so res is set even if this method runs before this
        // class's field initializers, as it would if the superclass constructor calls it.
        super.initControls();
        res = ABSResourceBundle.getBundle("ORPack_Res");
        lblCart = new JLabel();
        lblCart.setText(res.getString("lblCart"));

        lblCart.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblPack = new JLabel();
        lblPack.setText(res.getString("lblPack"));

        txtCart = new JABSRedisplayField();
        txtCart.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtPack = new JABSRedisplayField();
        txtPack.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblSterilizationProcess = new JLabel();
        lblSterilizationProcess.setText(res.getString("lblSterilizationProcess"));
        txtSterilizationProcess = new JABSRedisplayField();
        txtSterilizationProcess.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        btnStop = new JScanButton(KeyEvent.VK_ESCAPE, res.getString("btnStop"), new StopAction());
        btnStop.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));

        // Hidden by default; jbInit shows it only when the MAXPACKALTERNATIVES setting is at least
        // 1, and setEnabled then enables it per row.
        btnAlternative = new JScanButton(KeyEvent.VK_F2, res.getString("btnAlternative"), new AlternativeAction());
        btnAlternative.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/replaceitem.gif"));
        btnAlternative.setVisible(false);


        //expiration date
        lblExpirationDate = new JLabel();
        lblExpirationDate.setText(res.getString("lblExpirationDate"));
        lblExpirationDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        //expiration date
        expirationDate = new JABSRedisplayDate();
        expirationDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        btnConfirm = new JScanButton(KeyEvent.VK_F9, res.getString("btnConfirm"), new ConfirmAction());
        btnConfirm.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
        lblLot = new JLabel();
        lblLot.setText(res.getString("lblLot"));
        lblQuantity = new JLabel();
        lblQuantity.setText(res.getString("lblQuantity"));

        txtQuantity = new JABSNumberTextField();
        txtQuantity.setPositive(true);
        txtQuantity.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // Enter in the quantity field runs verifyQty; only a valid quantity enables Confirm and
        // moves focus to it, so Confirm is reachable only after a successful check.
        txtQuantity.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (verifyQty()) {
                    btnConfirm.setEnabled(true);
                    btnConfirm.requestFocus();
                } else {
                    btnConfirm.setEnabled(false);
                }

            }

        });

        txtLot = new JABSStringTextField();
        txtLot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtLot.setNoOfChars(20);
        // Enter in the lot field asks the server for the lot's available quantity (through
        // verifyLotNumber) and unlocks the quantity field only if that lookup succeeds, which
        // enforces the order lot, then quantity, then Confirm.
        txtLot.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                qtyLot = 0;
                if (verifyLotNumber()) {
                    txtQuantity.setEnabled(true);
                    txtQuantity.requestFocus();
                } else {
                    txtQuantity.setEnabled(false);
                }
            }
        });

        orPackContentsTable = new OrPackContentsTable();
    }

    /**
     * Builds the lower content area (last-scan title, then the lot/quantity/Confirm line) and the
     * toolbar, and reads the system settings. Each settings read has its own try block, so one
     * failure does not stop the others; a failure in the first block also skips the
     * ALLOWCHANGEFMFORPOOL read.
     */
    private void jbInit() {
        gridBagPanel = new ABSGridBagPanel();
        int lineNo = 1;

        //message area
        gridBagPanel.addFilledComponent(titlePreviousScan, lineNo, 1, 6, 1, GridBagConstraints.HORIZONTAL);

        lineNo++;
        //lot and quantity area
        gridBagPanel.addComponent(lblLot, lineNo, 1, 1, 1);
        gridBagPanel.addComponent(txtLot, lineNo, 2, 1, 1);
        gridBagPanel.addComponent(lblQuantity, lineNo, 3, 1, 1);
        gridBagPanel.addComponent(txtQuantity, lineNo, 4, 1, 1);
        gridBagPanel.addComponent(btnConfirm, lineNo, 5, 1, 1);

        contentPanel.setLayout(new BorderLayout());
        JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new BorderLayout());
        innerPanel.add(gridBagPanel, BorderLayout.CENTER);
        contentPanel.add(innerPanel, BorderLayout.NORTH);

        try {
            int systemSetting = ProxyAppServer.getInstance().getIntegerSettingValue("MAXPACKALTERNATIVES");
            if (systemSetting >= 1) {
                btnAlternative.setVisible(true);
            }
            ssAllowChangeFMForPool = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWCHANGEFMFORPOOL");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
        try {
            ssNextCartButtonAction = ProxyAppServer.getInstance().getBooleanSettingValue("NEXTCARTBUTTONACTION");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            ssNextCartButtonAction = false;
        }
        try {
            // Checks the ORSDEPOSIT module for the current plant; if the call fails, hasORSDeposit
            // stays false, and processPackFinished then never picks the deposit stay.
            hasORSDeposit = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ORSDEPOSIT");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
        //build toolbars
        addToToolBar(btnAlternative);

        addToToolBar(btnStop);
        addToToolBar(Box.createHorizontalGlue());
        addToToolBar(Box.createHorizontalGlue());
        addToToolBar(Box.createHorizontalGlue());
        addToToolBar(Box.createHorizontalGlue());
        addToToolBar(Box.createHorizontalGlue());
    }

    /**
     * populate data for processing
     *
     */
    public void setPack(UniqueItemScanInfo pack) {
        this.pack = pack; //to know which pack to load
        txtPack.setText(pack.getProductCode() + " / " + pack.getProductDescription()+" "+pack.getPrimaryID());
        txtSterilizationProcess.setText(this.pack.getTreatmentTypeCode());
        if (this.pack.getTreatmentTypeColor() != null) {
            txtSterilizationProcess.setBackground(ABSUtil.getColorFromHexaValue(this.pack.getTreatmentTypeColor()));
        }
        expirationDate.setDate(this.pack.getExpirationDate());

        // Filters the table on the pack's product ID and on this unique item's ID.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("productID", 1, Long.valueOf(pack.getProductID()), 9);
        sc.addCondition("uniqueItemID", 1, Long.valueOf(pack.getId()), 9);
        orPackContentsTable.populate(sc);

        // The remark of the selected row is shown first, and setEnabled sets up input for that
        // row; with no selection both steps are skipped.
        selectedRow = (PackContents) orPackContentsTable.getSelectedObject();
        if (selectedRow != null) {
            String text = selectedRow.getRemark();
            txtMessageArea.setText(((text != null) ? (text + "\n") : ""));
            setEnabled();
        }

        // The row index is reset after the table is filled, so the index and the selection both
        // begin the session at the first row.
        row = 0;
        try {
            // Tells the server that assembly of this item has begun (false is passed as the second
            // argument); a failure is only logged and loading continues.
            ProxyAppServer.getInstance().getOrsMgr().updateAassembleTimestamp(pack.getId(), false);
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }

        // Runs after setEnabled so Confirm starts disabled whatever mode the first row is in.
        btnConfirm.setEnabled(false);
    }

    public void setCurrentCart(CartInfo currentCart) {
        this.currentCart = currentCart;
        if (currentCart != null) {
            // Shows the cart's unique primary ID when it has one, otherwise its cart number; a
            // null cart is stored but leaves the text unchanged.
            this.txtCart.setText(currentCart.getCartUniqueID() != null ? currentCart.getCartUniqueID().getPrimaryID() : String.valueOf(currentCart.getCartNumber()));
        }
    }

    /**
     * Checks the typed quantity in order: it must be positive, must not exceed what the row still
     * needs, and for lot-required products must not exceed qtyLot. Example: amount 10 with 7
     * assembled leaves 3, so 4 is rejected; 3 passes unless a lot is required and the lot lookup
     * gave 2, in which case it fails the third check. Each failure shows its own error and returns
     * false. Needs selectedRow to be set.
     */
    public boolean verifyQty() {
        boolean considerLotQty = selectedRow.getProduct().isLotNumberRequired();
        long qtyToValidate = txtQuantity.getValue();
        if (qtyToValidate <= 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgQuantityLessThanZero"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (qtyToValidate > selectedRow.getAmount() - selectedRow.getQtyAssembled()) {
            JOptionPane.showMessageDialog(this, res.getString("msgQuantityMoreThanNeeded"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (considerLotQty && qtyToValidate > qtyLot) {
            JOptionPane.showMessageDialog(this, res.getString("msgQuantityMoreThanExistingInLot"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Asks the server for the lot's quantity for this pack, product and size; any exception,
     * including a lot the server rejects, is shown to the user, focus goes back to the lot field
     * and false is returned.
     */
    public boolean verifyLotNumber() {
        try {
            qtyLot = ProxyAppServer.getInstance().getOrsMgr().lotNumberDefined(pack.getId(), selectedRow.getProduct().getID(), selectedRow.getSizeDefinition().getID(), txtLot.getText());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            txtLot.requestFocus();
            return false;
        }
        return true;
    }

    public void setLoadEmployee(Employee loadEmployee) {
        this.loadEmployee = loadEmployee;
    }

    public Employee getLoadEmployee() {
        return loadEmployee;
    }

    public void setAssembleEmployee(Employee assembleEmployee) {
        this.assembleEmployee = assembleEmployee;
    }

    public Employee getAssembleEmployee() {
        return assembleEmployee;
    }

    //listeners
    //confirm
    private class ConfirmAction extends AbstractAction {
        public ConfirmAction() {
            super();
        }

        /**
         * An enabled lot field with a null text, or a text that trims to ".", is refused with the
         * lot-mandatory message before anything is sent.
         */
        public void actionPerformed(ActionEvent e) {
            if (txtLot.isEnabled() && (txtLot.getText() == null || txtLot.getText().trim().equals("."))) {
                JOptionPane.showMessageDialog(parentFrame, res.getString("msgLotMandatory"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            // check if cart is still available (the batch was not completed from another client)
            if (ssNextCartButtonAction && currentCart != null) {
                boolean isCartStillAvailable = true;
                try {
                    isCartStillAvailable = ProxyAppServer.getInstance().getOrsMgr().isCartStillAvailable(currentCart.getID());
                    if (!isCartStillAvailable) {
                        JOptionPane.showMessageDialog(parentFrame, res.getString("msgCartIsCompleted1")+" "+ (currentCart.getCartUniqueID() != null ? currentCart.getCartUniqueID().getPrimaryID() : currentCart.getCartNumber())+" "+res.getString("msgCartIsCompleted2"), res.getString("msgError"),  JOptionPane.ERROR_MESSAGE);
                        ProxyAppServer.getInstance().getOrsMgr().stopAssembleORPackContents(pack.getId());
                        isDialogClosedAutomatically = false;
                        actionExit(true, true);
                        return;
                    }
                } catch (Exception ex) {
                    ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
                }
            }
            // The lot and quantity fields are cleared after every attempt, successful or not, so
            // the user re-enters both for the next confirm.
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            actionAssemble();
            txtLot.setText("");
            txtQuantity.setText("");
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Adds one non-unique entry with the typed quantity and lot for the selected row, then updates
     * the table. Inactive products are refused only when the lot field is disabled; a lot-required
     * row skips that check.
     */
    private void actionAssemble() {
        if (!txtLot.isEnabled() && !selectedRow.getProduct().isActive()) {
            JOptionPane.showMessageDialog(this, res.getString("msgProductIsInactive"), res.getString("msgProductIsInactive"), JOptionPane.ERROR_MESSAGE);
            txtQuantity.requestFocus();
            return;
        }

        try {
            UniqueORPackContents uniqueORPackContents = new UniqueORPackContents();
            uniqueORPackContents.setUniqueItem(new UniqueORPack(pack.getId()));
            uniqueORPackContents.setPackSequence(selectedRow.getSequenceNumber());
            uniqueORPackContents.setProduct(selectedRow.getProduct());
            uniqueORPackContents.setSizeDefinition(selectedRow.getSizeDefinition());
            uniqueORPackContents.setFinishingMethod(selectedRow.getFinishingMethod());
            uniqueORPackContents.setQtyNonUnique((int) txtQuantity.getValue());
            uniqueORPackContents.setRemark(selectedRow.getRemark());
            uniqueORPackContents.setLotNumber(txtLot.getText());
            //add in the db
            uniqueORPackContentsID = ProxyAppServer.getInstance().getOrsMgr().addUniqueORPackContents(uniqueORPackContents);
            //change amount in table
            orPackContentsTable.getTableModel().setValueAt((double) (selectedRow.getQtyAssembled() + uniqueORPackContents.getQtyNonUnique()), row, 5);
            selectedRow.setQtyAssembled(selectedRow.getQtyAssembled() + uniqueORPackContents.getQtyNonUnique());
            if (selectedRow.getQtyAssembled() == selectedRow.getAmount()) {
                if (row == orPackContentsTable.getTableModel().getRowCount() - 1) {
                    // Any exception from finishing the pack is caught below and shown like an add
                    // failure.
                    processPackFinished();
                } else {
                    orPackContentsTable.setSelectedModelIndex(++row);
                    setEnabled();
                }
            } else {
                setEnabled();
            }
        } catch (Exception ex2) {
            ExceptionHandler.handleWithLogOnly(ex2, ex2.getMessage());
            JOptionPane.showMessageDialog(this, ex2.getMessage(), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    //handles current reading,
    @Override
    protected void processScan() throws Exception {
        //look up existing pack contents entry for the selected row
        try {
            String[] columns = {"UNIQUEITEM_ID", "PACKSEQUENCE", "PRODUCT_ID", "SIZEDEFINITION_ID", "FINISHINGMETHOD_ID", "LOTNUMBER"};
            Object[] values = {pack.getId(), (int) selectedRow.getSequenceNumber(), selectedRow.getProduct().getID(), selectedRow.getSizeDefinition().getID(), selectedRow.getFinishingMethod().getID(), null};
            uniqueORPackContentsID = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("UNIQUEORPACKCONTENTS", "UNIQUEORPACKCONTENTS_ID", 4, columns, values);
        } catch (Exception ex2) {
            uniqueORPackContentsID = 0;
        }
        try {
            //create the object
            UniqueORPackContents uniqueORPackContents = new UniqueORPackContents();
            uniqueORPackContents.setUniqueItem(new UniqueORPack(pack.getId()));
            uniqueORPackContents.getUniqueItem().setPrimaryID(pack.getPrimaryID());
            // A zero ID means no record was found, so one is created and its new ID is used for
            // the assemble call below.
            if (uniqueORPackContentsID == 0) {
                uniqueORPackContents.setPackSequence(selectedRow.getSequenceNumber());
                uniqueORPackContents.setProduct(selectedRow.getProduct());
                uniqueORPackContents.setSizeDefinition(selectedRow.getSizeDefinition());
                uniqueORPackContents.setFinishingMethod(selectedRow.getFinishingMethod());
                uniqueORPackContents.setQtyNonUnique(0);
                uniqueORPackContents.setRemark(selectedRow.getRemark());
                uniqueORPackContents.setLotNumber(txtLot.getText() != null ? txtLot.getText().trim() : null);
                //add in the db
                uniqueORPackContentsID = ProxyAppServer.getInstance().getOrsMgr().addUniqueORPackContents(uniqueORPackContents);
            }
            uniqueORPackContents.setID(uniqueORPackContentsID);
            //add in the db
            ProxyAppServer.getInstance().getOrsMgr().assembleORPackContents(uniqueORPackContents, uniqueItemScanInfo);
            //change amount in table
            orPackContentsTable.getTableModel().setValueAt((double) (selectedRow.getQtyAssembled() + 1), row, 5);
            selectedRow.setQtyAssembled(selectedRow.getQtyAssembled() + 1);
        } catch (ServerArchipelException e) {
            throw e;
        } catch (Exception ex2) {
            ExceptionHandler.handleWithLogOnly(ex2, ex2.getMessage());
            throw ex2;
        }
    }

    @Override
    public synchronized void scanPerformed(ScanEvent se) {
        boolean scanOk = true;
        // The row's remark is kept so it can head the message text. A prohibit-delivery flag
        // clears it, so only the rejection text is shown.
        String txt = selectedRow.getRemark();
        // Flag panes from the previous scan are closed before this scan can open new ones.
        confirmFlagPane.dispose(); //previous flagPane disposed
        messageFlagPane.dispose();

        try {
            try {
                //treat ScanEvent, detect above readers
                scanOk = isScanOk(se);

                if (scanOk) { //read uniqueItemInfo and populateData
                    uniqueItemScanInfo = getScanInfo(se.getIDCode());
                    if (!validateScanInfo()) {
                        scanOk = false;
                    }
                }

                // Flags are checked only for pack type 1, and the server's flag list replaces the
                // item's flags only when a treatment check is needed and the list was loaded. If
                // loading throws, the error is shown and the scan goes on with the flags it
                // already had.
                if (scanOk && packageType == 1) {
                    ArrayList flagList = null;
                    int treatmentCheckNeeded = 0;

                    try {
                        treatmentCheckNeeded = ProxyAppServer.getInstance().getScanMgr().treatmentCheckNeeded(-1, uniqueItemScanInfo);
                        flagList = ProxyAppServer.getInstance().getScanMgr().getAllUniqueItemFlags(uniqueItemScanInfo.getId(), false);
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }

                    if (treatmentCheckNeeded != 0 && flagList != null) {
                        uniqueItemScanInfo.setFlags(flagList);
                    }

                    // When confirmFlags returns true, flags are shown only if the confirm pane was
                    // accepted, and any prohibit-delivery flag rejects the scan whatever the user
                    // chose.
                    if (uniqueItemScanInfo.getFlags() != null && confirmFlags(uniqueItemScanInfo.getFlags())) {
                        Flag fl;

                        if (confirmFlagPane.isAccepted()) {
                            showFlags(uniqueItemScanInfo.getFlags());
                        }

                        for (Iterator j = uniqueItemScanInfo.getFlags().iterator(); j.hasNext(); ) {
                            fl = (Flag) j.next();
                            if (fl.isProhibitDelivery()) {
                                txtMessageArea.setText(res.getString("msgRejectProhibitDelivery"));
                                txt = null;
                                scanOk = false;
                                break;
                            }
                        }
                    }
                }

                if (scanOk) {
                    //set customer for pooled Packs
                    if (pack != null && uniqueItemScanInfo.getCustomerID() != -1) {
                        pack.setCustomerID(uniqueItemScanInfo.getCustomerID());
                    }
                    txtMessageArea.setText(((txt != null) ? (txt + "\n") : "") + res.getString("msgScanOK"));

                    processScan();

                    orPackContentsTable.repaint();
                    // Finishing is checked before advancing: a full last row finishes the pack, a
                    // full earlier row moves row and selection together to the next row, and a
                    // partly done row stays selected for more scans.
                    if (row == orPackContentsTable.getTableModel().getRowCount() - 1 && selectedRow.getQtyAssembled() == selectedRow.getAmount()) {
                        processPackFinished();
                    } else {
                        if (selectedRow.getQtyAssembled() == selectedRow.getAmount()) {
                            orPackContentsTable.setSelectedModelIndex(++row);
                            setEnabled();
                        }
                    }

                    SoundPlayer.playSound(ABSSoundsProvider.getInstance().getGoodScanningSound());
                    IDCodePanel.setBackground(ABSScanSettings.COLOR_OK);
                    txtMessageArea.setBackground(ABSScanSettings.COLOR_OK);
                    titlePreviousScan.setText(res.getString("titlePreviousScan_Text") + se.getIDCode());
                } else {
                    // isScanOk is called again here to choose the message: if the event itself was
                    // fine, the message set by validation or flag checks is kept and the remark is
                    // put in front of it; otherwise the event's own error is shown.
                    String prevText = txtMessageArea.getText();
                    if (isScanOk(se)) {
                        txtMessageArea.setText(((txt != null) ? (txt + "\n") : "") + prevText);
                    } else {
                        txtMessageArea.setText(se.getErrorMessage());
                    }

                    SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound());
                    IDCodePanel.setBackground(ABSScanSettings.COLOR_ERROR);
                    txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
                }
            } catch (Exception e) {
                processException(e, se);
                SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound());
                IDCodePanel.setBackground(ABSScanSettings.COLOR_ERROR);
                txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
                ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            }
            timer.start();
        } finally {
            // The ID code is cleared here only when the timer is not running at this point; when
            // timer.start() above has run, the field is left untouched by this method.
            if (!timer.isRunning()) {
                clearIDCode();
            }
        }
    }

    /**
     * Maps the product's pack type into packageType (0 or 1 become 1, 2 becomes 6) and, for type 2
     * only, takes the result from the scan event; every other type is accepted. Example: type 2
     * with a failed event gives packageType 6 and false; type 0 gives 1 and true. Any exception is
     * shown and the result stays true.
     */
    public boolean isScanOk(ScanEvent se) {

        boolean result = true;

        try {
            packageType = selectedRow.getProduct().getPackType();
            if (packageType == 0 || packageType == 1) {
                packageType = 1;
            } else if (packageType == 2) {
                packageType = 6;
                result = se.isScanOk();
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        return result;
    }

    /**
     * Asks the server for the scanned item's information in the context of the selected row and
     * its pack, passing -1 as the pack ID when no pack is set.
     */
    protected UniqueItemScanInfo getScanInfo(String IDCode) throws Exception {

        UniqueItemScanInfo uisi = ProxyAppServer.getInstance().getOrsMgr().
                getUniqueItemInfoForScanInPack(IDCode, packageType, selectedRow.getID(), selectedRow.getAllowPackContents(), false,
                                               pack != null ? pack.getId() : -1, selectedRow.getPack().getID(), true);

        return uisi;
    }

    @Override
    protected boolean showFlags(ArrayList flagList) {
        FlagOptions fo;
        Flag fl;
        Iterator iter = flagList.iterator();
        int foIndex;

        while (iter.hasNext()) {
            fl = (Flag) iter.next();
            foIndex = showFlagsOptions.indexOf(fl);
            if (foIndex != -1) {
                fo = (FlagOptions) showFlagsOptions.get(foIndex);
                if (fl.isProhibitDelivery()) {
                    fo.setShow(true);
                }
            }
        }

        return super.showFlags(flagList);
    }

    /**
     * Finishes the pack. With a cart and a positive treatment type ID, the pack is loaded on that
     * cart with stay 35. Without a cart, or with a treatment type ID of 0 or less, cart ID -1 is
     * passed; the stay is then 45 if the deposit module is present, the treatment type ID is 0 or
     * less and the business unit has a non-sterile deposit location, and 30 otherwise. Example:
     * cart present and treatment ID 0 gives -1 and, with the deposit module and a location, 45. A
     * missing employee is passed as -1.
     */
    protected void processPackFinished() throws Exception {

        long cartIDArg = (currentCart != null) ? currentCart.getID() : -1;

        // in this case load on cart should be not done
        if (pack.getTreatmentTypeID() <= 0) {
            cartIDArg = -1;
        }
        Stay stay = new Stay();
        if (cartIDArg != -1){
           stay.setStayNr(35);
        } else {
            if (hasORSDeposit && pack.getTreatmentTypeID() <= 0 && !ABSUtil.isEmpty(ABSSettings.getCurrentBusinessUnit().getDepositLocationNonSterile())){
                stay.setStayNr(45);
            } else {
                stay.setStayNr(30);
            }
        }
        stay.setStayType((short) 3);
        int sendToProcessing = 1;
        ProxyAppServer.getInstance().getOrsMgr().loadOnCart(cartIDArg, pack.getId(), (loadEmployee != null) ? loadEmployee.getID() : -1, (assembleEmployee != null) ? assembleEmployee.getID() : -1, new Timestamp(System.currentTimeMillis()), stay, sendToProcessing, pack.getTreatmentTypeID(), pack.getCustomerID());
        if (currentCart != null) {
            // The cart's loaded volume is kept up to date in memory only when a cart is set.
            currentCart.setPacksLoadedVolume(currentCart.getPacksLoadedVolume() + pack.getProductVolumeUnits());
        }
        isDialogClosedAutomatically = true;
        actionExit(false);
    }


    /**
     * validates the scanned item against the pack and the cart
     *
     * @return true if scan is ok
     */
    private boolean validateScanInfo() throws Exception {
        if (uniqueItemScanInfo != null) {
            //if selected Pack has customer then pool costumers have to be equal
            if (pack != null && pack.getCustomerID() > 0 &&
                    uniqueItemScanInfo.getCustomerID() > 0 &&
                    pack.getCustomerID() != uniqueItemScanInfo.getCustomerID()) {
                txtMessageArea.setText(res.getString("msgDifferentCustomer"));
                return false;
            }
            //pack sterilization process
            if (pack != null && packageType == 6 && pack.getTreatmentTypeID() > 0 && uniqueItemScanInfo.getTreatmentTypeID() > 0 && pack.getTreatmentTypeID() != uniqueItemScanInfo.getTreatmentTypeID()) {
                txtMessageArea.setText(res.getString("msgPackSterilizationProcess"));
                return false;
            }

            // isFMDefined becomes true when the server says the finishing method is not defined in
            // the row's contents, and is acted on only for rows with a positive ID. The setting
            // then decides: 0 throws and so rejects the scan through processException, 1 asks the
            // user and on No rejects, any other value takes the row's finishing method without
            // asking. If the server call fails, the flag stays false and the item passes.
            if (uniqueItemScanInfo.getPoolItemValue() == 1) {
                boolean isFMDefined = false;
                try {
                    isFMDefined = !ProxyAppServer.getInstance().getOrsMgr().isFMDefinedInPackContents(selectedRow.getID(), uniqueItemScanInfo.getId());
                } catch (Exception e) {
                    ExceptionHandler.handleWithLogOnly(e, e.getMessage());
                }

                if (selectedRow.getID() > 0 && isFMDefined) {
                    if (ssAllowChangeFMForPool == 0) {
                        throw new Exception(res.getString("msgDifferentFinMeth"));
                    } else if (ssAllowChangeFMForPool == 1) {
                        int result = JOptionPane.showConfirmDialog(this, res.getString("msgChangeFinMethod"), res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION);
                        if (result == JOptionPane.NO_OPTION) {
                            return false;
                        } else {
                            uniqueItemScanInfo.setFinishingMethodID(selectedRow.getFinishingMethod().getID());
                        }
                    } else {
                        uniqueItemScanInfo.setFinishingMethodID(selectedRow.getFinishingMethod().getID());
                    }
                }
            }
            // check if cart is still available(the batch was not completed from another client)
            if (ssNextCartButtonAction && currentCart != null) {
                boolean isCartStillAvailable = true;
                try {
                    isCartStillAvailable = ProxyAppServer.getInstance().getOrsMgr().isCartStillAvailable(currentCart.getID());
                } catch (Exception e) {
                    ExceptionHandler.handleWithLogOnly(e, e.getMessage());
                }
                if (!isCartStillAvailable) {
                    JOptionPane.showMessageDialog(this, res.getString("msgCartIsCompleted1") + " " + (currentCart.getCartUniqueID() != null ? currentCart.getCartUniqueID().getPrimaryID() : currentCart.getCartNumber()) + " " + res.getString("msgCartIsCompleted2"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    ProxyAppServer.getInstance().getOrsMgr().stopAssembleORPackContents(pack.getId());
                    isDialogClosedAutomatically = false;
                    actionExit(true, true);
                    return false;
                }
            }
        }

        return true;
    }

    //stop
    private class StopAction extends AbstractAction {
        public StopAction() {
            super();
        }

        /**
         * Exceptions from the stop are dropped here so the cursor is always restored.
         */
        public void actionPerformed(ActionEvent e) {
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            try {
                processAssembleStop();
            } catch (Exception e1) {
            }
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private class AlternativeAction extends AbstractAction {
        public AlternativeAction() {
            super();
        }

        public void actionPerformed(ActionEvent e) {
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            try {
                actionAlternatives();
            } catch (Exception e1) {
            }
            setCursor(Cursor.getDefaultCursor());
        }
    }


    /**
     * Any alternatives dialog that is already open is destroyed before a new one opens. The
     * selected row's alternatives are loaded from the server and it is shown in mode 1. A missing
     * selection or a load failure is only logged.
     */
    private void actionAlternatives() {
        if (packContentsAlternativesDialog != null) {
            packContentsAlternativesDialog.actionDestroy();
            packContentsAlternativesDialog.dispose();
        }
        try {
            PackContents packContents;
            packContents = (PackContents) orPackContentsTable.getSelectedObject();
            packContents.setAllPackContentsAlternative(ProxyAppServer.getInstance().getProductMgr().genericLoadAll(packContents.getID(), PackContentsAlternative.class));
            // The row's own product is set as its pack before the dialog opens.
            packContents.setPack(((PackContents) orPackContentsTable.getSelectedObject()).getProduct());
            packContentsAlternativesDialog = new PackContentsAlternativesDialog(this.getParentFrame(), packContents, 1);
            packContentsAlternativesDialog.pack();
            packContentsAlternativesDialog.setLocationRelativeTo(MainFrame.getInstance());
            packContentsAlternativesDialog.setVisible(true);
            packContentsAlternativesDialog.requestFocus();
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
    }


    /**
     * Stops only after the user says Yes: the server is told to stop assembling this pack and the
     * dialog exits with stopAssemble true. Any failure is logged and the dialog stays open.
     */
    protected void processAssembleStop() throws Exception {
        // display confirmation message
        try {
            // The flag pane is taken off always-on-top so it cannot hide the confirm dialog.
            messageFlagPane.setAlwaysOnTop(false);// so we see the dialog
            int nRet = JOptionPane.showConfirmDialog(this, res.getString("msgCloseAssemble"), res.getString("Warning"), JOptionPane.YES_NO_OPTION);
            if (nRet == JOptionPane.YES_OPTION) {
                ProxyAppServer.getInstance().getOrsMgr().stopAssembleORPackContents(pack.getId());
                isDialogClosedAutomatically = false;
                actionExit(true);
            }
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
    }


    @Override
    protected boolean processException(Throwable thr, ScanEvent se) {
        if (thr instanceof NoDataFoundException) {
            txtMessageArea.setText(res.getString("txtIDCodeNotFound"));
        } else if (thr instanceof ServerArchipelException) {
            txtMessageArea.setText(thr.getMessage());
        } else if (thr instanceof RemoteException) {
            // error in comunication
            txtMessageArea.setText(res.getString("txtServerNotResponding"));
        } else {
            txtMessageArea.setText(((thr.getMessage() != null) ? thr.getMessage() : thr.toString()));
        }

        ExceptionHandler.handleWithLogOnly(thr, "Scan ORS Dialog ");
        return true;
    }

    /**
     * Re-reads the selection into selectedRow and sets input for it. A uniquely coded row turns on
     * the ID code field and clears and disables lot and quantity. Any other row turns off the ID
     * code field and sends focus to the lot field when a lot is required, or else to quantity.
     * Confirm is disabled in both modes, so it waits for a valid quantity.
     */
    private void setEnabled() {
        assembleStopped = false;
        selectedRow = (PackContents) orPackContentsTable.getSelectedObject();
        try {
            // The alternative button is enabled per row from a server query; if the query fails,
            // the button keeps its previous state.
            if (ProxyAppServer.getInstance().getProductMgr().existAlternativeProducts(selectedRow.getID())) {
                btnAlternative.setEnabled(true);
            } else {
                btnAlternative.setEnabled(false);
            }
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
        if (selectedRow != null) {
            if (selectedRow.isUniquelyCoded()) {
                //select is only for information, product is uniquely coded, assemble set identifier
                IDCodeField.setEnabled(true);
                IDCodeField.setEditable(true);
                IDCodeField.requestFocus();
                txtLot.setNotNull(false);
                txtLot.setEnabled(false);
                txtLot.setText("");
                txtQuantity.setEnabled(false);
                txtQuantity.setText("");
                btnConfirm.setEnabled(false);
            } else { //lot and quantity scan
                IDCodeField.setEnabled(false);
                IDCodeField.setEditable(false);
                IDCodeField.setText("");
                if (selectedRow.getProduct().isLotNumberRequired()) {
                    txtLot.setEnabled(true);
                    txtLot.setNotNull(true);
                    txtQuantity.setEnabled(false);
                    IDCodeTakesFocus = false;

                    txtLot.requestFocus();
                } else {
                    txtLot.setEnabled(false);
                    txtLot.setNotNull(false);
                    txtQuantity.setEnabled(true);
                    txtQuantity.requestFocus();
                }
                btnConfirm.setEnabled(false);
            }
        }
    }

    @Override
    protected void clearIDCode() {
        IDCodeField.setEditable(true);
        IDCodePanel.setBackground(savColor);
        txtMessageArea.setBackground(savColor);
        IDCodeField.setText("");
        scanEnd();
        if (IDCodeTakesFocus) {
            IDCodeField.requestFocus();
        }
    }

    /**
     * Short form used by the stop and pack-finished paths; emptyCart is false.
     */
    public void actionExit(boolean stopAssemble) {
        this.actionExit(stopAssemble, false);
    }


    /**
     * Every exit path in this class ends here (pack finished, stop, cart completed), and the body
     * is empty in this class.
     */
    public void actionExit(boolean stopAssemble, boolean emptyCart) {
    }

    /**
     * The table is released only when the base dialog agrees to be destroyed; otherwise false is
     * returned and nothing is released.
     */
    public boolean actionDestroy() {
        if (super.actionDestroy()) {
            if (orPackContentsTable != null) {
                orPackContentsTable.actionDestroy(false);
            }
            return true;
        }
        return false;
    }

}
