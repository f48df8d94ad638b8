/*
 * Runs the Swing screen for adjusting one invoice header inside a route-control settlement. It
 * shows the route, stop, customer and billed amounts read-only, and lets the user edit cash
 * collected, the pay-this amount, an unable-to-deliver reason and the invoice lines. load fetches
 * the header from the billing manager, and mapObjectToScreen fills the fields and the line table.
 * validateObject checks the amounts, mapScreenToObject copies the edits back, and store checks the
 * route control's timestamp before sending the adjustment and asking the parent JRouteControl to
 * recompute. The user-typed flag, the current user's group and the unable-to-deliver checkbox
 * together decide the line table's access level. jbInit calls initialize, which creates the fields
 * and the resource bundle that the other methods rely on.
 */
package obvatia.forms.billing;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.garment.ReasonCode;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.models.billing.InvoiceHeaderTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSInvoiceField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealRedisplayField;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * This is the presentation object for the InvoiceHeader table to maintain.
 */

public class JAdjustInvoiceHeader extends JABSPresentationObject {

    //The resource bundle for this screen
    ABSResourceBundle res;
    /**
     * Holds the driving date without being shown. txtDrivingDate and txtDayOfWeek both redisplay
     * it through setRedisplayFor, so setting this one field updates both.
     */
    private JABSDateField dfHiddenDate;
    private JLabel lblDrivingDate;
    private JABSRedisplayDate txtDrivingDate;
    private JABSRedisplayDate txtDayOfWeek;
    private JLabel lblRoute;
    private JABSRedisplayField txtRoute;
    private JLabel lblInvoice;
    private JABSRedisplayField txtInvoice;
    private JLabel lblStop;
    private JABSRedisplayField txtStop;
    private JLabel lblType;
    private JABSRedisplayField txtType;
    private JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;
    private JABSCheckBox cbUnableToDeliver;
    private ReasonCodeComboBox cmbReasonCode;
    private JLabel lblPreBilledAmount;
    private JABSRealRedisplayField txtPreBilledAmount;
    private JLabel lblCashCollected;
    private JABSRealTextField txtCashCollected;
    private JLabel lblPayThisAmnt;
    private JABSRealTextField txtPayThisAmnt;
    private JLabel lblComputedAmount;
    private JABSInvoiceField txtComputedAmount;
    private InvoiceLineAdjustTable invoiceLineTable;
    /**
     * Set to true by any key release in txtPayThisAmnt and reset to false on every
     * mapObjectToScreen. setInvoiceLineTableEnabled and the unable-to-deliver listener read it to
     * decide how far the line table is opened.
     */
    private boolean userPassedPayThisAmount;
    /**
     * Read from the SETTLEMENTAUTORECALC setting in the form constructor. It stays false if that
     * lookup throws, and it is always false with the empty constructor.
     */
    protected boolean isAutoRecalculateTaxesAndSpecialCharges;
    /**
     * Loaded in the form constructor and left null if loading fails. Each use checks it and its
     * user group for null before reading isSettlementAdjustments.
     */
    private SysUserProfile currentUser;
    @LicenseModuleAvailable(moduleCode = "CONTRACTPO")
    private boolean hasContractPO;
    private JLabel lblPurchaseOrder;
    private JABSRedisplayField txtPurchaseOrder;

    //Filler to force the negative IDs
    private int dummyID = -2;

    /**
     * Empty constructor.
     */
    public JAdjustInvoiceHeader() {
        // Only a blank header is set here. No settings or user profile are loaded, so
        // auto-recalculation stays off and currentUser stays null.
        setCurrentObject(new InvoiceHeader());
    }

    /**
     * @param dataEntryFrm	the container form of this presentation object
     */
    public JAdjustInvoiceHeader(DataEntryFormIC dataEntryFrm) {
        super(dataEntryFrm);
        setCurrentObject(new InvoiceHeader());
        try {
            // A failure here is only logged, and the screen then behaves as if recalculation were
            // turned off.
            isAutoRecalculateTaxesAndSpecialCharges =
                    ProxyAppServer.getInstance().getBooleanSettingValue(
                            "SETTLEMENTAUTORECALC");
        } catch (Exception e) {
            isAutoRecalculateTaxesAndSpecialCharges = false;
            ExceptionHandler.handleWithLogOnly(e, "");
        }
        this.currentUser = null;
        try {
            // On failure a dialog is shown and currentUser stays null. Pay-this-amount enablement
            // then falls back to the other rules in mapObjectToScreen and the listener.
            this.currentUser =
                    (SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(
                            ProxyAppServer.getInstance().getCurrentSysUserID(),
                            SysUserProfile.class);
        } catch (Exception ex) {
        	ExceptionHandler.handleWithDialog(ex,
                    res.getString("msgCannot_load_user"));
        }
    }

    /**
     * Generate a negative dummy ID upon request.
     * 
     * @return	the newly generated negative dummy ID
     */
    public int getNextDummyID() {
        // Post-decrement returns the current value and then moves the counter one lower, so the
        // first call returns -2 and the second -3.
        return dummyID--;
    }

    /**
     * Inquire if the settlement recalculates TAX and Special Charges
     * @return <code>true</code> if the application should recalculate the
     * Special charges and tax - <code>false</code> otherwise
     */
    public boolean autoRecalculateTaxesAndSpecialCharges() {
        return isAutoRecalculateTaxesAndSpecialCharges;
    }

    /**
     * This method is responsible for formatting the contents of the presentation
     * object and load the fields with data
     * 
     * @param	po	the persistant object to map to the field
     */
    protected void mapObjectToScreen(PersistentObject po) {
        InvoiceHeader invoiceHeader = (InvoiceHeader) po;
        // A null object leaves every field showing whatever it showed before.
        if (invoiceHeader == null)
            return;

        // The parent object is the route control. It supplies the driving date and route number,
        // which the header itself does not carry here.
        RouteControl rc = (RouteControl) getParentObject();

        if (rc != null) {
            // Only the hidden field is set. The two visible date fields follow it.
            dfHiddenDate.setDate(rc.getDrivingDate());
        } else {
            txtDrivingDate.setDate(null);
        }
        if (rc != null && rc.getRoute() != null) {
            txtRoute.setText(String.valueOf(rc.getRoute().getRouteNumber()));
        } else {
            txtRoute.setText("");
        }
        txtInvoice.setText(String.valueOf(invoiceHeader.getInvoiceNumber()));
        if (invoiceHeader.getRouteStop() != null) {
            txtStop.setText(String.valueOf(invoiceHeader.getRouteStop().getStopNumber()));
        } else {
            txtStop.setText("");
        }
        // A collection type of 0 is rewritten as 1 on the header object itself, for both the real
        // and the original type, before the type text is looked up. A header with real type 0
        // therefore shows option 1's text, and the change stays on the object.
        if (invoiceHeader.getRealCollectionType() == 0) {
            invoiceHeader.setRealCollectionType(1);
        }
        if (invoiceHeader.getOriginalCollectionType() == 0) {
            invoiceHeader.setOriginalCollectionType(1);
        }
        txtType.setText(new InvoiceHeaderTableModel.CollectionTypeRBBtnGroup().getOptionText(
                invoiceHeader.getRealCollectionType()));

        // All four amount fields and the table's amount columns take the currency's invoice-amount
        // decimals, while the table's price column takes the currency's general decimals. Without
        // a currency, the fields keep their earlier fraction digits.
        if (invoiceHeader.getCurrency() != null) {
            this.txtPreBilledAmount.setFractionDigits(invoiceHeader.getCurrency().getInvoiceAmountDecimals());
            this.txtCashCollected.setFractionDigits(invoiceHeader.getCurrency().getInvoiceAmountDecimals());
            this.txtPayThisAmnt.setFractionDigits(invoiceHeader.getCurrency().getInvoiceAmountDecimals());
            this.txtComputedAmount.setFractionDigits(invoiceHeader.getCurrency().getInvoiceAmountDecimals());
            invoiceLineTable.setPriceFractionDigits(invoiceHeader.getCurrency().getDecimals());
            int amtDecs = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
            invoiceLineTable.setAmountFractionDigits(amtDecs);
        }
        if (invoiceHeader.getCustomer() != null) {
            txtCustomer.setText(
                    String.valueOf(invoiceHeader.getCustomer().getNumber()), invoiceHeader.getCustomer().getLegalName());
        } else {
            txtCustomer.setText("");
        }
        // A stored adjustment reason means the invoice was not delivered. The checkbox is ticked,
        // the reason combo is enabled and required, and cash collected and the computed amount are
        // disabled.
        cbUnableToDeliver.setSelected(invoiceHeader.getAdjustmentReason() != null);
        cmbReasonCode.setSelectedItem(invoiceHeader.getAdjustmentReason());
        cmbReasonCode.setEnabled(invoiceHeader.getAdjustmentReason() != null);
        cmbReasonCode.setNotNull(cbUnableToDeliver.isSelected());
        txtPreBilledAmount.setValue(invoiceHeader.getPreBilledAmount());
        txtCashCollected.setValue(invoiceHeader.getCashCollected());
        txtCashCollected.setEnabled(invoiceHeader.getAdjustmentReason() == null);
        txtPayThisAmnt.setValue(invoiceHeader.getPayThisAmount());
        // The pay-this field is enabled only for groups with settlement adjustments. With no user
        // or no group, its enabled state is left unchanged.
        if (currentUser != null && currentUser.getUserGroup() != null) {
            txtPayThisAmnt.setEnabled(currentUser.getUserGroup().isSettlementAdjustments());
        }
        txtComputedAmount.setValue(invoiceHeader.getSumInvoiceLineAmounts());
        txtComputedAmount.setEnabled(invoiceHeader.getAdjustmentReason() == null);
        // Clears the user-typed flag, so a freshly shown header does not count as having a pay
        // amount entered by the user.
        this.userPassedPayThisAmount = false;

        // The purchase-order field is shown only when the customer's contract purchase-order type
        // is 0 or 3. With no customer it is hidden.
        if (hasContractPO) {
            boolean purchaseOrderFieldVisible = false;
            if (invoiceHeader.getCustomer() != null) {
                purchaseOrderFieldVisible = 
                    invoiceHeader.getCustomer().getContractPurchaseOrderType() == 0 ||
                    invoiceHeader.getCustomer().getContractPurchaseOrderType() == 3;
            }
            lblPurchaseOrder.setVisible(purchaseOrderFieldVisible);
            txtPurchaseOrder.setVisible(purchaseOrderFieldVisible);
            if (purchaseOrderFieldVisible) {
                txtPurchaseOrder.setText(invoiceHeader.getDummyPurchaseOrder());
            }
        }
        
        // The table always starts at access level 1. Only setInvoiceLineTableEnabled and the
        // unable-to-deliver listener later set it to this screen's own level.
        invoiceLineTable.setAccessLevel(1);
        invoiceLineTable.setInvoiceHeader(invoiceHeader);
        // Lines go to both the header and the table model, so the later read-back in
        // mapScreenToObject sees the same list.
        populateLineTable(invoiceHeader.getInvoiceLines());
        //Test if the customer has the correct TAX info
        if (invoiceHeader.getInvoiceHeaderUS() != null) {
            // Compares the invoice's tax state, county and city with the customer's by ID. It also
            // flags a county or city that is present on only one side; a state present on only one
            // side does not trigger it by itself. For example, invoice city ID 5 against customer
            // city ID 7 matches this condition.
            if ((invoiceHeader.getInvoiceHeaderUS().getTaxCity() != null
                    && invoiceHeader.getCustomer().getCityTaxAuthority() != null
                    && invoiceHeader.getInvoiceHeaderUS().getTaxCity()
                            .getID() != invoiceHeader.getCustomer().getCityTaxAuthority().getID())
                    || (invoiceHeader.getInvoiceHeaderUS().getTaxCounty() != null
                            && invoiceHeader.getCustomer().getCountyTaxAuthority() != null
                            && invoiceHeader.getInvoiceHeaderUS().getTaxCounty()
                                    .getID() != invoiceHeader.getCustomer().getCountyTaxAuthority().getID())
                    || (invoiceHeader.getInvoiceHeaderUS().getTaxStates() != null
                            && invoiceHeader.getCustomer().getStates() != null
                            && invoiceHeader.getInvoiceHeaderUS().getTaxStates()
                                    .getID() != invoiceHeader.getCustomer().getStates().getID())
                    || (invoiceHeader.getInvoiceHeaderUS().getTaxCounty() == null
                            && invoiceHeader.getCustomer().getCountyTaxAuthority() != null)
                    || (invoiceHeader.getInvoiceHeaderUS().getTaxCounty() != null
                            && invoiceHeader.getCustomer().getCountyTaxAuthority() == null)
                    || (invoiceHeader.getInvoiceHeaderUS().getTaxCity() == null
                            && invoiceHeader.getCustomer().getCityTaxAuthority() != null)
                    || (invoiceHeader.getInvoiceHeaderUS().getTaxCity() != null
                            && invoiceHeader.getCustomer().getCityTaxAuthority() == null)) {

                // On any mismatch, all three of the customer's tax references are overwritten with
                // the invoice's values, including nulls. This changes the in-memory customer, not
                // just the display.
                invoiceHeader.getCustomer().setStates(invoiceHeader.getInvoiceHeaderUS().getTaxStates());
                invoiceHeader.getCustomer().setCityTaxAuthority(invoiceHeader.getInvoiceHeaderUS().getTaxCity());
                invoiceHeader.getCustomer().setCountyTaxAuthority(invoiceHeader.getInvoiceHeaderUS().getTaxCounty());
            }
        }
    }

    /**
     * Populate the lines table
     * 
     * @param data		an ArrayList of POs to add
     */
    public void populateLineTable(ArrayList data) {
        ((InvoiceHeader) getObject()).setInvoiceLines(data);
        ((ABSPOChildTableModel) invoiceLineTable.getTableModel()).setDataArrayDBSensitive(data);
    }

    /**
     * Expose the table for reload purposes
     * 
     * @return the table of InvoiceLines
     */
    public InvoiceLineTable getInvoiceLineTable() {
        // The field's declared type is InvoiceLineAdjustTable, and it is returned here as its
        // InvoiceLineTable supertype.
        return invoiceLineTable;
    }

    /**
     * This method is responsible for loading fields into a persistent object
     * 
     * @param	po the persistent object to load the fields into
     */
    protected void mapScreenToObject(PersistentObject po) {
        // Writes back only the editable values. Route, stop, customer and pre-billed amount are
        // display-only and are not copied.
        InvoiceHeader invoiceHeader = (InvoiceHeader) po;
        if (invoiceHeader == null)
            return;

        invoiceHeader.setAdjustmentReason((ReasonCode) cmbReasonCode.getSelectedItem());
        invoiceHeader.setCashCollected(txtCashCollected.getValue());
        invoiceHeader.setPayThisAmount(txtPayThisAmnt.getValue());
        // Lines are taken from the table model, so additions and edits made in the grid reach the
        // header before store.
        invoiceHeader.setInvoiceLines(invoiceLineTable.getTableModel().getDataArray());
    }

    /**
     * Loads up the PO with a specific ID
     * 
     * @param id the ID of the object to load
     * @return the loaded object
     * @throws Exception
     */
    public PersistentObject load(long id) throws Exception {
        // refreshAfterChangingLines also uses this method, to re-read a header and take fresh
        // totals from it.
        InvoiceHeader po =
                (InvoiceHeader) ProxyAppServer.getInstance().getBillingMgr().getInvoiceHeader(id);
        // Every loaded header is passed to JMaintainInvoiceHeader.setDTOObjects before it is
        // returned, as store does after saving.
        JMaintainInvoiceHeader.setDTOObjects(po);
        return po;
    }

    /**
     * Updates the current object.
     */
    public void store() throws Exception {
        InvoiceHeader ih = (InvoiceHeader) getCurrentObject();
        RouteControl rc = (RouteControl) this.getParentObject();
        // Links the header to the parent route control so the adjustment is stored against it and
        // the timestamp check below can read its ID.
        ih.setRouteControl(rc);

        try {
            // Asks the server who last updated this ROUTECONTROL record and when. If that
            // timestamp differs from the one held in memory, the route control changed since it
            // was loaded.
            POUpdateInfo poUpdateInfo =
                    ProxyAppServer.getInstance().getConfigurationMgr().getPOUpdateInfo(
                            "ROUTECONTROL", ih.getRouteControl().getID());

            if (!poUpdateInfo.getTimestamp().equals(ih.getRouteControl().getTimestamp())) {

                // The message names the other user and the time of the change. The adjustment is
                // then dropped, and the user must reload before adjusting.
                JOptionPane.showMessageDialog(
                        this,
                        res.getString("msgCannotAdjust") + " "
                                + ProxyAppServer.getInstance().getSysUserName(
                                        poUpdateInfo.getSystemUserID()) + " "
                                + res.getString("at") + " " + poUpdateInfo.getTimestamp(),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);

                return;
            }
        } catch (Exception e) {
        	// If the check itself throws, the error is reported, and the adjustment is not saved.
        	ExceptionHandler.handle(e);
        	return;
        }
       
        // The adjustment is sent only after the timestamp check passed without throwing.
        ProxyAppServer.getInstance().getBillingMgr().adjustInvoiceHeader(ih);
        JMaintainInvoiceHeader.setDTOObjects(ih);
        
        // The parent settlement is recomputed so its totals show the stored adjustment.
        refreshSettlement();
    }

	/**
	 * reloads the settlement table to reflect upon the DB data
	 */
	public void refreshSettlement() {
		// Does nothing unless the hosting form is an AdjustInvoiceHeaderDialog whose table panel
		// belongs to a JRouteControl. Only then does that route control recompute its computed
		// fields.
		if (getParentDataEntryForm() instanceof AdjustInvoiceHeaderDialog &&
			((AdjustInvoiceHeaderDialog)getParentDataEntryForm()).getTablePanel().
					getParentPresentationObject() instanceof JRouteControl){
            ((JRouteControl)((AdjustInvoiceHeaderDialog)
                    getParentDataEntryForm()).getTablePanel().getParentPresentationObject())
                    .refreshComputedFields();
		}
        
	}
	
	/**
	 * This method should never be used - dummy stub
	 */
	public void create() {
	}

	/**
	 * This method should never be used - dummy stub
	 */
	public void remove() {
	}

    /**
     * Initialize all visual components required for the screen.
     */
    protected void initialize() {
        // Created first because both redisplay dates attach to it below.
        dfHiddenDate = new JABSDateField();
        // The bundle is loaded here, so res can be read only after initialize has run.
        res = ABSResourceBundle.getBundle("Settlement_Res");

        // lblDrivingDate
        lblDrivingDate = new JLabel();
        lblDrivingDate.setText(res.getString("lblDrivingDate_Text"));
        // txtDrivingDate
        txtDrivingDate = new JABSRedisplayDate(4);
        txtDrivingDate.setRedisplayFor(dfHiddenDate);
        lblDrivingDate.setLabelFor(txtDrivingDate);
        txtDrivingDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        // txtDayOfWeek
        txtDayOfWeek = new JABSRedisplayDate(2);
        txtDayOfWeek.setRedisplayFor(dfHiddenDate);
        txtDayOfWeek.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        // lblRoute
        lblRoute = new JLabel();
        lblRoute.setText(res.getString("lblRoute_Text"));
        // txtRoute
        txtRoute = new JABSRedisplayField();
        txtRoute.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblRoute.setLabelFor(txtRoute);
        // lblInvoice
        lblInvoice = new JLabel();
        lblInvoice.setText(res.getString("lblInvoice_Text"));
        // txtInvoice
        txtInvoice = new JABSRedisplayField() {
            // Any call, even setEnabled(true), leaves the invoice number disabled. Its text stays
            // black through the disabled text color, on a background of RGB (0, 0, 128).
            public void setEnabled(boolean enabled) {
                super.setEnabled(false);
                this.setBackground(new Color(0, 0, 128));
                this.setForeground(Color.black);
                this.setDisabledTextColor(Color.black);
            }
        };

        txtInvoice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblInvoice.setLabelFor(txtInvoice);
        // lblStop
        lblStop = new JLabel();
        lblStop.setText(res.getString("lblStop_Text"));
        // txtStop
        txtStop = new JABSRedisplayField();
        txtStop.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblStop.setLabelFor(txtStop);
        // lblType
        lblType = new JLabel();
        lblType.setText(res.getString("lblType_Text"));
        // txtType
        txtType = new JABSRedisplayField();
        txtType.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblType.setLabelFor(txtType);
        // lblCustomer
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        // txtCustomer
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCustomer.setLabelFor(txtCustomer);

        lblPreBilledAmount = new JLabel();
        lblPreBilledAmount.setText(res.getString("lblPreBilledAmount_Text"));
        txtPreBilledAmount = new JABSRealRedisplayField(10, 4);
        txtPreBilledAmount.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblPreBilledAmount.setLabelFor(txtPreBilledAmount);
        lblCashCollected = new JLabel();
        lblCashCollected.setText(res.getString("lblCashCollected_Text"));
        txtCashCollected = new JABSRealTextField(10, 4);
        txtCashCollected.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblCashCollected.setLabelFor(txtCashCollected);
        lblPayThisAmnt = new JLabel();
        lblPayThisAmnt.setText(res.getString("lblPayThisAmnt_Text"));
        txtPayThisAmnt = new JABSRealTextField(10, 4);
        txtPayThisAmnt.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtPayThisAmnt.addFocusListener(new java.awt.event.FocusAdapter() {
            // A temporary focus loss, such as switching to another window, leaves the table's
            // access level alone. A permanent loss recomputes it.
            public void focusLost(FocusEvent e) {
                if (e.isTemporary()) {
                    return;
                }

                setInvoiceLineTableEnabled();
            }
        });
        txtPayThisAmnt.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Any key release counts as user input, even one that does not change the text.
                JAdjustInvoiceHeader.this.userPassedPayThisAmount = true;

                // Enter recomputes the table's access level at once, and consuming the event stops
                // it from going on to other listeners.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    setInvoiceLineTableEnabled();
                    e.consume();
                }
            }
        });

        lblPayThisAmnt.setLabelFor(txtPayThisAmnt);
        lblComputedAmount = new JLabel();
        lblComputedAmount.setText(res.getString("lblComputedAmount_Text"));
        // The computed-amount field is built with a link to txtPayThisAmnt.
        txtComputedAmount = new JABSInvoiceField(10, 4, txtPayThisAmnt);
        txtComputedAmount.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblComputedAmount.setLabelFor(txtComputedAmount);

        // cbUnableToDeliver
        cbUnableToDeliver = new JABSCheckBox();
        cbUnableToDeliver.setText(res.getString("cbUnableToDeliver_Text"));
        cbUnableToDeliver.addActionListener(new UnableToDeliverChangeListener());
        // cmbReasonCode
        cmbReasonCode = ReasonCodeComboBox.createComboBoxForInvoiceHeader();
        cmbReasonCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // The combo has no label of its own, so it takes the checkbox text as its accessible name.
        cmbReasonCode.getAccessibleContext().setAccessibleName(cbUnableToDeliver.getText());
        
        // Created only when hasContractPO is true. Otherwise both stay null.
        if (hasContractPO) {
            lblPurchaseOrder = new JLabel(res.getString("lblPurchaseOrder"));
            txtPurchaseOrder = new JABSRedisplayField();
            txtPurchaseOrder.setName("txtPurchaseOrder");
            txtPurchaseOrder.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
            lblPurchaseOrder.setLabelFor(txtPurchaseOrder);
        }
        
        // invoiceLineTable
        invoiceLineTable = new InvoiceLineAdjustTable(this);
        invoiceLineTable.setPreferredSize(ABSGridBagPanel.HUGE_5_FIELD);
    }

    /**
     * Creates all the visual components.  
     */
    protected void jbInit() {
        // Fields must exist before they are placed, so initialize runs first. The first number in
        // each call groups the components into bands: 1 to 4 for header fields, 5 for the purchase
        // order and 6 for the line table.
        initialize();
        ABSGridBagPanel firstGBPanel = new ABSGridBagPanel();

        firstGBPanel.addComponent(lblDrivingDate, 1, 1);
        firstGBPanel.addComponent(txtDrivingDate, 1, 2);
        firstGBPanel.addComponent(txtDayOfWeek, 1, 3);
        firstGBPanel.addComponent(lblRoute, 1, 4);
        firstGBPanel.addComponent(txtRoute, 1, 5);
        firstGBPanel.addComponent(lblStop, 1, 6);
        firstGBPanel.addAnchoredComponent(txtStop, 1, 7, GridBagConstraints.EAST);

        firstGBPanel.addComponent(lblPreBilledAmount, 1, 8);
        firstGBPanel.addComponent(txtPreBilledAmount, 1, 9);

        firstGBPanel.addComponent(lblInvoice, 2, 1);
        firstGBPanel.addComponent(txtInvoice, 2, 2);
        firstGBPanel.addComponent(lblType, 2, 4);
        firstGBPanel.addComponent(txtType, 2, 5);

        firstGBPanel.addComponent(lblCashCollected, 2, 8);
        firstGBPanel.addComponent(txtCashCollected, 2, 9);

        firstGBPanel.addComponent(lblCustomer, 3, 1, 1, 1);
        firstGBPanel.addFilledComponent(txtCustomer, 3, 2, 4, 1, GridBagConstraints.HORIZONTAL);
        firstGBPanel.addComponent(lblPayThisAmnt, 3, 8);
        firstGBPanel.addComponent(txtPayThisAmnt, 3, 9);

        firstGBPanel.addComponent(cbUnableToDeliver, 4, 2, 2, 1);
        firstGBPanel.addFilledComponent(cmbReasonCode, 4, 4, 4, 1, GridBagConstraints.HORIZONTAL);
        firstGBPanel.addComponent(lblComputedAmount, 4, 8);
        firstGBPanel.addComponent(txtComputedAmount, 4, 9);
        
        if (hasContractPO) {
            firstGBPanel.addComponent(lblPurchaseOrder, 5, 8);
            firstGBPanel.addComponent(txtPurchaseOrder, 5, 9);
        }
        
        firstGBPanel.addFilledComponent(invoiceLineTable, 6, 1, 9, 3,
                GridBagConstraints.BOTH);

        this.setLayout(new BorderLayout());
        this.add(firstGBPanel, BorderLayout.CENTER);
    }

    private void setInvoiceLineTableEnabled() {
        // Case one: a pay amount the user typed, for a user whose group lacks settlement
        // adjustments, locks the table at level 1. For example, typing 50 as a user without that
        // right keeps the lines fixed.
        if (this.userPassedPayThisAmount &&
                this.txtPayThisAmnt.getText() != null &&
                !this.txtPayThisAmnt.getText().trim().equals("") &&
                this.currentUser != null &&
                this.currentUser.getUserGroup() != null &&
                !this.currentUser.getUserGroup().isSettlementAdjustments()) {

            invoiceLineTable.setAccessLevel(1);
        } else if (!cbUnableToDeliver.isSelected() &&
                txtPayThisAmnt.isEnabled()) {
            invoiceLineTable.setAccessLevel(this.getAccessLevel());
        } else {
            invoiceLineTable.setAccessLevel(1);
        }
        // The table's buttons are refreshed so they match the new access level.
        this.invoiceLineTable.refreshButtons();
    }

    /**
     * Adds a change to the computed amount already shown and rounds to the field's fraction
     * digits. For example, 100.00 shown plus -12.504 at 2 digits gives about 87.50.
     */
    public void refreshAfterChangingLines(double newAmount) {
        newAmount += txtComputedAmount.getValue();
        newAmount =
                ABSUtil.round(newAmount, txtComputedAmount.getFractionDigits());

        txtComputedAmount.setValue(newAmount);
    }

    /**
     * Replaces the computed amount outright, rounded to the field's fraction digits, instead of
     * adding to it.
     */
    public void setComputedFieldValue(double newComputedValue) {
        newComputedValue =
                ABSUtil.round(newComputedValue,
                        txtComputedAmount.getFractionDigits());

        txtComputedAmount.setValue(newComputedValue);
    }

    public void refreshAfterChangingLines() {
        // Re-reads the header from the server and copies only its timestamp, pre-billed amount,
        // minus and plus adjustment totals, and pay-this amount into the object being edited. The
        // user's other edits on that object stay in place.
        InvoiceHeader invoiceHeader = (InvoiceHeader) getCurrentObject();
        double computedValue = 0;
        try {
            InvoiceHeader newIH =
                    (InvoiceHeader) load(invoiceHeader.getID());
            invoiceHeader.setTimestamp(newIH.getTimestamp());
            invoiceHeader.setPreBilledAmount(newIH.getPreBilledAmount());
            invoiceHeader.setTotalMinusAdjustment(newIH.getTotalMinusAdjustment());
            invoiceHeader.setTotalPlusAdjustment(newIH.getTotalPlusAdjustment());
            invoiceHeader.setPayThisAmount(newIH.getPayThisAmount());
            // The server sums the line amounts or adjustments for this header. If loading or
            // summing throws, computedValue stays 0, so the field then shows 0.
            computedValue =
                    ProxyAppServer.getInstance().getBillingMgr().getSumOfInvoiceLineAmountsOrAdjustments(
                                    invoiceHeader.getID());
        } catch (Exception ex) {
        	ExceptionHandler.handle(ex);
        }

        // Only the pre-billed and computed fields are redrawn. The new pay-this amount is set on
        // the object but not put into its field.
        txtPreBilledAmount.setValue(invoiceHeader.getPreBilledAmount());
        txtComputedAmount.setValue(computedValue);
        
        refreshSettlement();
    }

    /**
      * Required definition of the default method
      * @return true if this Presentation Object is validated
    */

    protected boolean validateObject() {
        // The base class validation runs first, and its failure ends the check before any dialog
        // is shown.
        boolean result = super.validateObject();
        if (!result) {
            return false;
        }

        // Focus is moved according to the cash-delay answer, and a "No" answer fails validation.
        if (!checkForCashCollected()) {
            txtCashCollected.requestFocus();
            return false;
        } else {
            txtPayThisAmnt.requestFocus();
        }

        // Unless the invoice is marked undelivered, the computed amount must equal the pay-this
        // amount. For example, computed 120.00 against pay 115.00 shows the error and fails
        // validation.
        if (!cbUnableToDeliver.isSelected() &&
        		txtComputedAmount.getValue() != 
        		txtPayThisAmnt.getValue()) {
            JOptionPane.showMessageDialog(
                    this,
                    res.getString("msgComputed_Amount_and"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);

            return false;
        }
        return true;
    }

    private boolean checkForCashCollected() {
        InvoiceHeader invoiceHeader = (InvoiceHeader) getCurrentObject();
        // Asks only for collection type 1, when cash collected is below the pay-this amount and
        // the header object has no adjustment reason. The reason is read from the object, not from
        // the combo.
        if (invoiceHeader.getRealCollectionType() == 1 &&
                txtCashCollected.getValue() < txtPayThisAmnt.getValue() &&
                invoiceHeader.getAdjustmentReason() == null) {
            // For example, cash 80 against pay 100 asks whether this is a cash delay. Any answer
            // but Yes, including closing the dialog, returns false.
            int cashDelay =
                    JOptionPane.showConfirmDialog(
                            this,
                            res.getString("msgIs_this_a_cash_delay_"),
                            res.getString("msgMessage"),
                            JOptionPane.YES_NO_OPTION);

            if (cashDelay != JOptionPane.YES_OPTION) {
                return false;
            }
        }
        return true;
    }

    private class UnableToDeliverChangeListener implements ActionListener {
        /**
         * @param	e	the event that activated the method
         */
        public void actionPerformed(ActionEvent e) {
            // Only reacts to events from the unable-to-deliver checkbox.
            if (e.getSource() == cbUnableToDeliver) {
                if (cbUnableToDeliver.isSelected()) {
                    // Ticking the box enables the reason combo only at access level 0 and makes a
                    // reason required. It also locks the table at level 1, disables all three
                    // amount fields and zeroes cash collected and pay-this.
                    cmbReasonCode.setEnabled(getAccessLevel() == 0);
                    cmbReasonCode.setNotNull(true);
                    invoiceLineTable.setAccessLevel(1);
                    txtPayThisAmnt.setEnabled(false);
                    txtComputedAmount.setEnabled(false);
                    txtCashCollected.setEnabled(false);
                    txtCashCollected.setValue(0);
                    txtPayThisAmnt.setValue(0);
                } else {
                    // Unticking clears and disables the reason combo. The table reopens at this
                    // screen's level only if the user has typed a pay amount.
                    cmbReasonCode.setEnabled(false);
                    cmbReasonCode.setNotNull(false);
                    cmbReasonCode.setSelectedItem(null);
                    if (JAdjustInvoiceHeader.this.userPassedPayThisAmount) {
                        invoiceLineTable.setAccessLevel(getAccessLevel());
                    } else {
                        invoiceLineTable.setAccessLevel(1);
                    }
                    // At access level 0 with a known user and group, the pay field follows the
                    // group's settlement-adjustments right. Otherwise it is enabled.
                    txtPayThisAmnt.setEnabled(
                            (getAccessLevel() == 0 &&
                                    currentUser != null &&
                                    currentUser.getUserGroup() != null) ?
                                    currentUser.getUserGroup().isSettlementAdjustments() : true);
                    txtComputedAmount.setEnabled(true);
                    txtCashCollected.setEnabled(true);
                    // Pay-this is reset to the pre-billed amount, replacing the zero set when the
                    // box was ticked.
                    txtPayThisAmnt.setValue(txtPreBilledAmount.getValue());
                }
            }
        }
    }

    public void refreshLines() {
        SelectionCriteria conditions = new SelectionCriteria();
        InvoiceHeader invoiceHeader = (InvoiceHeader) getCurrentObject();
        // Selects the invoice lines whose invoiceHeader matches this header's ID.
        conditions.addCondition("invoiceHeader", 1, invoiceHeader.getID(), 9);
    	try {
            invoiceHeader.setInvoiceLines(ProxyAppServer.getInstance().getBillingMgr().genericGetAll(
                    conditions, InvoiceLine.class));
    	} catch (ServerArchipelException e) {
    		// On a server error the old lines stay on the header, and the grid is still refreshed
    		// below.
    		ExceptionHandler.handle(e);
    	}
        invoiceLineTable.actionRefreshGrid();
        
        if (hasContractPO) {
            // Guarded by the flag because txtPurchaseOrder exists only when contract purchase
            // orders are on.
            refreshTxtPurchaseOrder();
        }
    }
    
    /**
     * Update the txtPurchaseOrder label using the invoice lines' PO information
     */
    public void refreshTxtPurchaseOrder() {
        final InvoiceHeader invoiceHeader = (InvoiceHeader) getCurrentObject();
        
        // Gathers the distinct non-null contract purchase orders across the lines, using equals.
        // Lines with orders A, A and none therefore give a list of one.
        ArrayList<ContractPurchaseOrder> contractPoList =
            (ArrayList<ContractPurchaseOrder>) invoiceHeader.getInvoiceLines()
                .stream()
                .map((t) -> ((InvoiceLine) t).getContractPO())
                .filter((t) -> t != null)
                .distinct()
                .collect(Collectors.toList());
        
        // No order leaves the field empty, exactly one shows its purchase-order number, and two or
        // more show the txtMultiple text.
        int size = contractPoList.size();
        ContractPurchaseOrder contractPO = size > 0 ? contractPoList.get(0) : null;
        txtPurchaseOrder.setText(
            size > 1 ? res.getString("txtMultiple") :
                contractPO != null ? contractPO.getPurchaseOrderNumber() : "");
    }
    
}
