/*
 * Swing data-entry panel for one special order. It shows a PackingNote with its invoice header,
 * customer, delivery and return-loan dates, payment type, route control and invoice lines, and
 * sends creates and updates to the billing manager of ProxyAppServer. mapObjectToScreen fills the
 * widgets from the note and decides which of them may be edited, and mapScreenToObject copies them
 * back into the note and its invoice header. Choosing a customer or changing the delivery date
 * reloads customer data and the route controls offered for that customer and date. The table
 * listener keeps the total and the customer field in step with the lines. Small caches keyed on
 * customer ID, date and reference limit repeated server lookups, and create and store both call
 * linkRouteToSpecialOrder after their server call.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.forms.GenericAddressPanel;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.delivery.JABSDeliveryNoteSearchField;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealRedisplayField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The constructor makes a PackingNote the current object, and every mapping and action method
 * casts getObject or getCurrentObject back to PackingNote on that basis.
 */
public class JSpecialOrder extends JABSPresentationObject {

    /**
     * Set in initialize and used for every label and dialog text; transient, so it is left out
     * when the panel is serialized.
     */
    private transient ABSResourceBundle res;
    //--CVC SPECIAL ORDER GEGEVENS
    private JLabel lblNoteNumber;
    /**
     * Built in initialize as an anonymous subclass whose
     * isRefilterCustomerSearchFieldForSpecialOrder returns true; it is enabled only in mode 3.
     */
    public JABSDeliveryNoteSearchField srfNoteNumber;
    private JLabel lblStatus;
    private JABSRedisplayField txtStatus;
    private JLabel lblRouteStop;
    public RouteComboBox cmbRoute;
    private JLabel lblDeliveryDate;
    private JABSDateField dfDeliveryDate;
    private JLabel lblCustomer;
    public JABSCustomerSearchField srfCustomer;
    private JLabel lblReturnLoanDate;
    private JABSDateField dfReturnLoanDate;
    private JLabel lblReference;
    private JABSStringTextField txtReference;
    private JLabel lblPaymentType;
    private PaymentTypeComboBox cmbPaymentType;
    private JLabel lblTotalAmount;
    private JABSRealRedisplayField txtTotalAmount;
    private JLabel lblName;
    private JABSStringTextField txtName;
    private GenericAddressPanel visitAddressPanel;
    private JLabel lblComment;
    private JABSStringTextField txtComment;
    private JLabel lblInvoiceCopies;
    private JABSSpinField spInvoiceCopies;
    /**
     * Replaced from three places: the invoice header in mapObjectToScreen, the search field in
     * MyActionListener, and the server-loaded copy in loadCustomerInfo.
     */
    private Customer customer;
    /**
     * Cache for loadCustomerInfoForInvoice; the -1 start ID makes the first lookup go to the
     * server for any real customer ID.
     */
    private Customer lastCustomer = null;
    private long lastCustID = -1;
    private SpecialOrderLineTable invoiceLineTable;
    /**
     * Static, so every instance in the JVM shares it; initialize sets it to today when it is still
     * null and create overwrites it. Mode 1 uses it as the default delivery date.
     */
    private static Date lastEnteredDeliveryDate;
    /**
     * Route of the customer's route stop on the delivery date. getRouteInformation resets it to
     * null and may set it again, and mapScreenToObject writes it to the note.
     */
    private Route route;
    /**
     * Header being shown or edited; mapObjectToScreen takes it from the note, and
     * mapScreenToObject builds a fresh one in mode 1.
     */
    private InvoiceHeader invoiceHeader;
    /**
     * Attached to the line table model in mode 1 by mapObjectToScreen and detached again at the
     * end of create.
     */
    private MyTableModelListener myTableModelListener;
    private JABSFaddingLabel lblAddressInfo;
    /**
     * Read from the USELEGALNAMEBILLTO setting in the constructor.
     */
    protected boolean useLegalNameBillTo = true;
    /**
     * When true, the customer's name is overwritten with its legal name; when false, the legal
     * name is filled from the name. The name field always shows the legal name afterwards.
     */
    protected boolean useLegalNameDelTo = true;
    // for routecontrols
    private long lastRCCustID = -1;
    /**
     * Together with lastRCCustID, the key for lastRCs; a new lookup happens only when the customer
     * ID or the date differs from the last successful one.
     */
    private java.sql.Date lastRCDate = null;
    private ArrayList<RouteControl> lastRCs = null;
    // for routestops
    private long lastRSCustID = -1;
    /**
     * Together with lastRSCustID, the key for lastRouteStop.
     */
    private java.sql.Date lastRSDate = null;
    /**
     * May hold a null result; a null stop is cached like any other result until the customer or
     * date changes.
     */
    private RouteStop lastRouteStop = null;
    /**
     * True when the billing manager reports invoice line type 17 as defined for the plant; only
     * then does create ask about a minimum-invoice-amount line.
     */
    private boolean createMinInvAmount = false;
    /**
     * True when invoice line type 16 is defined for the plant; only then does create ask
     * JMaintainInvoiceHeader about special charge lines.
     */
    private boolean specialDefinedForPlant = false;
    /**
     * Key of the special order ID cache used by the duplicate check in validateObject; create
     * resets it to -1 so the next check asks the server again.
     */
    private long lastSOCustID = -1;
    private long lastSpecialOrderID = -1;
    private java.sql.Date lastSODate = null;
    private String lastRef = null;
    /**
     * Filled lazily by hasPackers; packersRead stays false when the lookup throws, so the next
     * call tries again.
     */
    private boolean hasPackers = false;
    private boolean packersRead = false;

    /**
     * Passes a null DataEntryFormIC to the main constructor.
     */
    public JSpecialOrder() {
        this(null);
    }

    /**
     * Reads plant flags and settings and attaches the listeners. The delivery date field and
     * customer search field are used right after super, so they must already exist when super
     * returns.
     */
    public JSpecialOrder(DataEntryFormIC dataEntryFormIC) {
        super(dataEntryFormIC);
        try {
            // If the first lookup throws, both flags stay false; if only the second throws,
            // createMinInvAmount keeps the value it already got.
            createMinInvAmount = ProxyAppServer.getInstance().getBillingMgr()
                    .isInvoiceLineTypeDefinedForPlant(17);
            specialDefinedForPlant = ProxyAppServer.getInstance().getBillingMgr()
                    .isInvoiceLineTypeDefinedForPlant(16);
        } catch (Exception e) {
            ExceptionHandler.handle(e, "");
        }
        // Starts with an empty PackingNote, so the casts in the mapping methods have an object to
        // work on before anything is loaded.
        setCurrentObject(new PackingNote());
        // On every date change the route list is reloaded and the return date is reset to the
        // delivery date plus 7 days.
        dfDeliveryDate.addDateChangeListener(new MyDateListener());
        srfCustomer.addActionListener(new MyActionListener());
        myTableModelListener = new MyTableModelListener();
        useLegalNameBillTo = ProxyAppServer.getInstance().getBooleanSettingValue("USELEGALNAMEBILLTO");
        useLegalNameDelTo = ProxyAppServer.getInstance().getBooleanSettingValue("USELEGALNAMEDELTO");
    }

    /**
     * The panel itself is switched only when the access level is 1; disabling always locks the
     * line table to access level 1 and disables its add button, whatever the access level.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (getAccessLevel() == 1) {
            super.setEnabled(enabled);
        }
        if (!enabled) {
            invoiceLineTable.setAccessLevel(1);
            invoiceLineTable.setEnabledAddButton(false);
        }
    }

    /**
     * Called after lines change on the server: it reloads the header's timestamp and amounts,
     * shows the new total and then links the selected route control. It does nothing when there is
     * no note or no header.
     */
    public void refreshAfterChangingLines() {
        PackingNote packingNote = (PackingNote) getObject();
        if (packingNote == null || packingNote.getInvoiceHeaderShortCut() == null) {
            return;
        }
        invoiceHeader = packingNote.getInvoiceHeaderShortCut();
        //read out the updated amounts and update the values
        try {
            // The result list is read by position: timestamp, total excluding VAT, pre-billed
            // amount and amount to pay, in that order. If the call throws, the old values stay and
            // the old total is shown.
            ArrayList data = ProxyAppServer.getInstance().getBillingMgr().
                getInvoiceInfoAfterUpdateOfSpecialOrder(invoiceHeader.getID());
            packingNote.getInvoiceHeaderShortCut().setTimestamp((Timestamp) data.get(0));
            packingNote.getInvoiceHeaderShortCut().setTotalAmountExclVAT((Double) data.get(1));
            packingNote.getInvoiceHeaderShortCut().setPreBilledAmount((Double) data.get(2));
            packingNote.getInvoiceHeaderShortCut().setPayThisAmount((Double) data.get(3));
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        txtTotalAmount.setValue(packingNote.getInvoiceHeaderShortCut().getTotalAmountExclVAT());
        RouteControl selectedRC = (RouteControl) cmbRoute.getSelectedItem();
        // With the packers module a route control is required; without one the user gets an error
        // and no route is linked.
        if (hasPackers() && selectedRC == null) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgRouteNotNull"),
                    res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        linkRouteToSpecialOrder(selectedRC, packingNote);

    }

    /**
     * Asks the server once whether the current plant has the PACKERS module and then answers from
     * the cached flag; after a failed lookup it returns false.
     */
    private boolean hasPackers() {
        if (!packersRead) {
            try {
                hasPackers = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PACKERS");
                packersRead = true;
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
        return hasPackers;
    }

    /**
     * Fills the screen from a PackingNote and sets which fields may be edited. Mode 1 first resets
     * the note and the widgets to defaults, and other modes take address, comment, copies,
     * reference and route control from the stored header.
     */
    @Override
    protected void mapObjectToScreen(PersistentObject po) {

        PackingNote packingNote = (PackingNote) po;
        if (packingNote == null) {
            return;
        }
        if (getMode() == 1) {
            // Removing before adding keeps the listener registered only once when the note is
            // mapped more than once in mode 1.
            invoiceLineTable.getTableModel().removeTableModelListener(myTableModelListener);
            invoiceLineTable.getTableModel().addTableModelListener(myTableModelListener);
            packingNote.setInvoiceHeaderShortCut(new InvoiceHeader());
            // The defaults are the last entered delivery date and, for the loan return, 7 days
            // later: delivery on day d gives return on day d+7.
            packingNote.setDeliveryDate(lastEnteredDeliveryDate);
            packingNote.setReturnDateLoan(ABSUtil.getDatePlusDays(lastEnteredDeliveryDate, 7));

            srfNoteNumber.setPersistentObject(null);
            txtName.setText("");
            visitAddressPanel.mapObjectToPanel(new Address());
            txtComment.setText("");
            spInvoiceCopies.setIntValue(1);
        }

        // General fields
        if (packingNote.getStatus() != null) {
            // The status text in the current language is preferred; when none exists the factory
            // description is shown.
            if (packingNote.getStatus().getDescription(ABSSettings.getCurrentLanguage()) != null) {
                txtStatus.
                        setText(packingNote.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
            } else {
                txtStatus.setText(packingNote.getStatus().getFactoryDescription());
            }
        } else {
            txtStatus.setText("");
        }

        // Setting modifyable is a bit complex....
        if ((getMode() == 1 || isSpecialOrderModifyable(packingNote))) {
            // This first enable step comes before the fields are filled; the block after populate
            // sets enablement again and also covers mode 3.
            super.setEnabled(true);
            invoiceLineTable.setAccessLevel(getAccessLevel());
        } else {
            super.setEnabled(false);
            invoiceLineTable.setAccessLevel(1);
        }
        invoiceHeader = packingNote.getInvoiceHeaderShortCut();
        if (invoiceHeader != null) {
            customer = invoiceHeader.getCustomer();
        } else {
            customer = null;
        }

        // Outside mode 1 the delivery address, comment and copies come from the stored header; a
        // null delivery address leaves whatever the address panel held before.
        if (getMode() != 1 && invoiceHeader != null) {
            if (invoiceHeader.getDeliveryAddress() != null) {
                visitAddressPanel.mapObjectToPanel(invoiceHeader.getDeliveryAddress());
            }
            txtComment.setText(invoiceHeader.getInvoiceComments());
            if (invoiceHeader.getInvoiceCopies() != null) {
                spInvoiceCopies.setIntValue(invoiceHeader.getInvoiceCopies());
            }
        }
        if (customer != null) {
            // A passer-by customer's name comes from the header's customer; for an ordinary
            // customer the name and legal name are synced on the customer object itself before the
            // legal name is shown.
            if (customer.isPasserByCustomer() && invoiceHeader != null) {
                txtName.setText(invoiceHeader.getCustomer().getName());
            } else {
                // we have an ordinary customer
                //if we only use legal name, transfer name to legal name
                if (useLegalNameDelTo) {
                    customer.setName(customer.getLegalName());
                } else if (customer.getName() != null) {
                    customer.setLegalName(customer.getName());
                }
                txtName.setText(customer.getLegalName());
            }

        }

        dfDeliveryDate.setDate(packingNote.getDeliveryDate());
        dfReturnLoanDate.setDate(packingNote.getReturnDateLoan());
        srfCustomer.setPersistentObject(customer);
        if (invoiceHeader != null) {
            // Collection types start at 1 and combo indexes at 0, so type 1 selects index 0;
            // mapScreenToObject adds the 1 back.
            cmbPaymentType.setSelectedIndex(invoiceHeader.getRealCollectionType() - 1);
        } else {
            cmbPaymentType.setSelectedItem(null);
        }
        // Runs after the date field has been set, so the route list matches the delivery date
        // being shown.
        getRouteInformation();
        if (invoiceHeader != null && invoiceHeader.getCurrency() != null) {
            setFractionDigits(invoiceHeader.getCurrency());
        }
        // retrieve the reference number
        if (getMode() != 1) {
            txtReference.setText(packingNote.getReferenceNumber());
        } else {
            txtReference.setText(null);
        }

        // Fill the total amount excluding vat
        if (invoiceHeader != null) {
            // The total is the header's stored amount; in mode 1 the table listener later replaces
            // it with the sum of the line amounts.
            txtTotalAmount.setValue(invoiceHeader.getTotalAmountExclVAT());
        } else {
            txtTotalAmount.setText("");
        }
        invoiceLineTable.populate(invoiceHeader);

        // Final enable rule. In mode 3 everything except the note number search is read-only, and
        // in the other modes the panel and table are editable only in mode 1 or when the order is
        // modifiable.
        if (getMode() == 3) {
            super.setEnabled(false);
            invoiceLineTable.setAccessLevel(1);
            srfNoteNumber.setEnabled(true);
        } else {
            boolean modifyable = getMode() == 1 || isSpecialOrderModifyable(packingNote);
            super.setEnabled(modifyable);
            invoiceLineTable.setAccessLevel(modifyable ? getAccessLevel() : 1);
            srfNoteNumber.setEnabled(false);
        }
        //If not passerByCustomer, DeliveryName & Address may NOT be altered!
        if (getMode() == 2 &&
                (customer != null && !customer.isPasserByCustomer() || !isSpecialOrderModifyable(packingNote))) {
            //Deactivate ALL: make it readonly
            srfCustomer.setEnabled(false);
            // The mode 2 condition groups as (customer set and not a passer-by) or (order not
            // modifiable), since && binds tighter than ||. So an ordinary customer's order keeps
            // these fields read-only in mode 2 even when the order is modifiable.
            spInvoiceCopies.setEnabled(false);
            txtComment.setEnabled(false);
            visitAddressPanel.setEnabled(false);
            txtName.setEnabled(false);
        }
        // This overrides any route control that getRouteInformation selected. Stored orders show
        // the header's own route control, and mode 1 clears the selection.
        if (getMode() != 1) {
                if (invoiceHeader != null) {
                    cmbRoute.setSelectedItem(invoiceHeader.getRouteControl());
                } else {
                    cmbRoute.setSelectedNullItem();
                }
        } else {
            cmbRoute.setSelectedNullItem();
        }
    }

    @Override
    protected void mapScreenToObject(PersistentObject po) {
        PackingNote packingNote = (PackingNote) po;
        if (packingNote == null) {
            return;
        }

        // Mode 1 builds a new header from the name, address, copies and comment widgets. In other
        // modes the note's existing header is reused and those four widgets are not copied back.
        if (getMode() == 1) {
        invoiceHeader = new InvoiceHeader();
            customer.setLegalName(txtName.getText());
            invoiceHeader.setDeliveryAddress(new Address());
            visitAddressPanel.mapPanelToObject(invoiceHeader.getDeliveryAddress());
            invoiceHeader.setInvoiceCopies(spInvoiceCopies.getIntValue());
            invoiceHeader.setInvoiceComments(txtComment.getText());
        } else {
            invoiceHeader = packingNote.getInvoiceHeaderShortCut();
        }
        if (invoiceHeader == null) {
            return;
        }
        // Route control and route stop are cleared here; the route control is attached on the
        // server afterwards by linkRouteToSpecialOrder.
        invoiceHeader.setRouteControl(null);
        invoiceHeader.setRouteStop(null);
        invoiceHeader.setCustomer(customer);
        // The currency follows the chosen customer and stays unchanged when there is no customer.
        if (customer != null) {
            invoiceHeader.setCurrency(customer.getCurrency());
        }
        invoiceHeader.setInvoiceDate(dfDeliveryDate.getSQLDate());

        // Both collection types get the combo index plus 1, matching the minus 1 used when showing
        // the header.
        invoiceHeader.setRealCollectionType(cmbPaymentType.getSelectedIndex() + 1);
        invoiceHeader.setOriginalCollectionType(cmbPaymentType.getSelectedIndex() + 1);

        // The header's lines are replaced by the current rows of the line table.
        invoiceHeader.setInvoiceLines(invoiceLineTable.getTableModel().getDataArray());

        packingNote.setInvoiceHeaderShortCut(invoiceHeader);
        packingNote.setDeliveryDate(dfDeliveryDate.getSQLDate());
        packingNote.setReturnDateLoan(dfReturnLoanDate.getSQLDate());
        packingNote.setReferenceNumber(txtReference.getText());

        // The route found by getRouteInformation, which may be null when the customer has no route
        // stop that day.
        packingNote.setRoute(this.route);
    }

    @Override
    public PersistentObject load(long id) throws Exception {
        return null;
    }

    @Override
    public void store() throws Exception {
        // Saves changes to an existing special order. Exceptions from updateSpecialOrder reach the
        // caller, but route linking errors are handled inside linkRouteToSpecialOrder.
        PackingNote packingNote = (PackingNote) getCurrentObject();

        RouteControl selectedRC = (RouteControl) cmbRoute.getSelectedItem();

        // Same packers check as in create; it stops before anything is sent to the server.
        if (hasPackers() && selectedRC == null) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgRouteNotNull"),
                    res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        ProxyAppServer.getInstance().getBillingMgr().updateSpecialOrder(packingNote);
        linkRouteToSpecialOrder(selectedRC, packingNote);

    }

    private void linkRouteToSpecialOrder(RouteControl selectedRC, PackingNote packingNote) {
        try {
            // Reloads the header from the server by the note's header ID, so the route update
            // works on the server's current copy.
            InvoiceHeader invHeader = (InvoiceHeader) ProxyAppServer.getInstance().getBillingMgr().getInvoiceHeader(packingNote.getInvoiceHeaderShortCut().getID());
            // With no route control selected, nothing is linked.
            if (selectedRC == null) {
                return;
            }
            //Only relink when the selected route control differs from the current one
            if (packingNote.getRouteControl() == null
                    || !packingNote.getRouteControl().equals(selectedRC)) {
                // Relinking happens only when the note has no route control yet or a different
                // one; the billing manager call receives a one-element list holding the reloaded
                // header.
                ArrayList selectedInvoices = new ArrayList();
                selectedInvoices.add(invHeader);
                ArrayList giveMsg = ProxyAppServer.getInstance().getBillingMgr().
                        updateInvoiceHeaderRouteControl(selectedInvoices, selectedRC, false);
                // A null list or a null first element means there is nothing to report; otherwise
                // the first element is shown to the user as an error message.
                if (giveMsg == null || giveMsg.get(0) == null) {
                    return;
                }
                JOptionPane.showMessageDialog(this, giveMsg.get(0), res.getString("msgMessage"), JOptionPane.ERROR_MESSAGE);
                if ((Boolean) (giveMsg.get(1))) {
                    return;
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    @Override
    public void create() throws Exception {
        // Creates the special order on the server and then shows the saved result. It stops with
        // an error dialog when the packers module needs a route and none is chosen.
        PackingNote packingNote = (PackingNote) getCurrentObject();
        RouteControl selectedRC = (RouteControl) cmbRoute.getSelectedItem();
        // with the packers module, a route must be selected:
        if (hasPackers() && selectedRC == null) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgRouteNotNull"),
                    res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The user is asked about a minimum-amount line only when the plant defines that line
        // type.
        boolean createMinInvAmountLine = createMinInvAmount
                ? createMinimumInvoiceAmountLine()
                : false;
        // True when the header already holds at least one line.
        boolean loadAllspecialCharges = packingNote.getInvoiceHeaderShortCut().getInvoiceLines() != null
                && packingNote.getInvoiceHeaderShortCut().getInvoiceLines().size() > 0;

        // JMaintainInvoiceHeader decides, for this customer, whether special charge lines are
        // added; it is asked only when the plant defines that line type.
        boolean createSpecialChargeLines = specialDefinedForPlant
                ? JMaintainInvoiceHeader.createSpecialChargesLine(this, customer)
                : false;

        // The server returns the saved note, and it replaces the local one so that the route link
        // and the redisplay use the stored IDs.
        packingNote = ProxyAppServer.getInstance().getBillingMgr().createSpecialOrder(packingNote, createMinInvAmountLine, createSpecialChargeLines, loadAllspecialCharges);

        linkRouteToSpecialOrder(selectedRC, packingNote);
        // Remembered for the next mode 1 order; all instances share this static field.
        lastEnteredDeliveryDate = dfDeliveryDate.getSQLDate();
        // Clears the duplicate-check cache so the next validation asks the server again instead of
        // reusing a result from before this order existed.
        lastSOCustID = -1;

        // the stored order is shown as a stored one: its header and lines, not those of a new order
        setMode(2);
        setCurrentObject(packingNote);
        // After the mode switch the total comes from the stored header, so the line-summing
        // listener is detached.
        invoiceLineTable.getTableModel().removeTableModelListener(myTableModelListener);
    }

    @Override
    public void remove() {
    }

    /**
     * Returns false without asking when the total is negative or the customer's minimum is zero or
     * less. For example, with a total of 0 and a minimum of 25 the question is asked, and with a
     * minimum of 0 it is not. A null customer is not handled.
     */
    private boolean createMinimumInvoiceAmountLine() throws Exception {
        double totalAmount = txtTotalAmount.getValue();
        if (totalAmount < 0 || customer.getMinimumInvoiceAmount() <= 0) {
            return false;
        }
        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this,
                res.getString("Do_you_want_to_add"),
                res.getString("Question"), JOptionPane.YES_NO_OPTION)) {
            return true;
        }
        return false;

    }

    /** Initialize the components */
    protected void initialize() {
        // Builds every widget and sets its texts, sizes and filters; jbInit calls it before laying
        // them out, so no component exists before this runs.
        res = ABSResourceBundle.getBundle("SpecialOrder_Res");

        /*
        -----------------------------------------------------------------------
        Initialize Packing Note Data
        -----------------------------------------------------------------------
         */
//--3CG SPECIAL ORDER GEGEVENS
// GRID COL 1-2 --------------------------------------------------------------
        lblNoteNumber = new JLabel();
        lblNoteNumber.setText(res.getString("lblNoteNumber_Text"));
        srfNoteNumber = new JABSDeliveryNoteSearchField() {
            @Override
            public boolean isRefilterCustomerSearchFieldForSpecialOrder() {
                return true;
            }
        };
        srfNoteNumber.getAccessibleContext().setAccessibleName(lblNoteNumber.getText());
        srfNoteNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        // Limits the note search to special orders and applies the cancelled filter.
        srfNoteNumber.setFilterForOriginJUSTSpecialOrder(true);
        srfNoteNumber.setFilterForCancelled(true);
// GRID COL 3-4 --------------------------------------------------------------
        lblStatus = new JLabel();
        lblStatus.setText(res.getString("lblStatus_Text"));
        txtStatus = new JABSRedisplayField();
        txtStatus.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblStatus.setLabelFor(txtStatus);
// GRID COL 5-6 --------------------------------------------------------------
        lblRouteStop = new JLabel();
        lblRouteStop.setText(res.getString("lblRoute_Text"));
        cmbRoute = RouteComboBox.createComboBox();
        cmbRoute.getAccessibleContext().setAccessibleName(res.getString("lblRoute_Text"));
        // With the packers module the route combo is marked as required, matching the checks in
        // validateObject, create and store.
        if (hasPackers()) {
            cmbRoute.setNotNull(true);
        } else {
            cmbRoute.setNotNull(false);
        }
        lblRouteStop.setLabelFor(cmbRoute);
// GRID COL 7-8 --------------------------------------------------------------
        Date today = new java.sql.Date(Calendar.getInstance().getTime().getTime());
        // Only the first initialization in the JVM sets the shared date to today; later panels
        // start from the last created order's delivery date.
        if (lastEnteredDeliveryDate == null) {
            lastEnteredDeliveryDate = today;
        }
        lblDeliveryDate = new JLabel();
        lblDeliveryDate.setText(res.getString("lblDeliveryDate_Text"));
        dfDeliveryDate = new JABSDateField();
        dfDeliveryDate.setDate(lastEnteredDeliveryDate);
        lblDeliveryDate.setLabelFor(dfDeliveryDate);
        dfDeliveryDate.setNotNull(true);
//--4CG SPECIAL ORDER GEGEVENS
// GRID COL 1-2 --------------------------------------------------------------
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setNotNull(true);
        srfCustomer.getAccessibleContext().setAccessibleName(lblCustomer.getText());
        srfCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        //only customers of the current business unit
        srfCustomer.setFilterForBusinessUnit(true);
        lblCustomer.setLabelFor(srfCustomer);
// GRID COL 7-8 --------------------------------------------------------------
        Date after7Days = ABSUtil.getDatePlusDays(lastEnteredDeliveryDate, 7);
        // The return-loan default is 7 days after the shared delivery date, the same offset the
        // date listener and mode 1 mapping use.
        lblReturnLoanDate = new JLabel();
        lblReturnLoanDate.setText(res.getString("lblReturnLoanDate_Text"));
        dfReturnLoanDate = new JABSDateField();
        dfReturnLoanDate.setDate(after7Days);
        lblReturnLoanDate.setLabelFor(dfReturnLoanDate);
        dfReturnLoanDate.setNotNull(true);
//--5CG SPECIAL ORDER GEGEVENS
// GRID COL 3-4 --------------------------------------------------------------
        lblReference = new JLabel();
        lblReference.setText(res.getString("lblReference_Text"));
        txtReference = new JABSStringTextField();
        txtReference.setNoOfChars(30);
        txtReference.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblReference.setLabelFor(txtReference);
// GRID COL 7-8 --------------------------------------------------------------
        lblPaymentType = new JLabel();
        lblPaymentType.setText(res.getString("lblPaymentType_Text"));
        cmbPaymentType = new PaymentTypeComboBox();
        cmbPaymentType.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        lblPaymentType.setLabelFor(cmbPaymentType);
//--6CG SPECIAL ORDER GEGEVENS
// GRID COL 7-8 --------------------------------------------------------------
        lblTotalAmount = new JLabel();
        lblTotalAmount.setText(res.getString("lblTotalAmount_Text"));
        txtTotalAmount = new JABSRealRedisplayField(14,
                4);
        txtTotalAmount.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        lblTotalAmount.setLabelFor(txtTotalAmount);

        /*
        -----------------------------------------------------------------------
        Initialize Names and Address Delivery
        -----------------------------------------------------------------------
         */
        lblName = new JLabel();
        lblName.setText(res.getString("lblName"));
        txtName = new JABSStringTextField();
        txtName.setNoOfChars(80);
        lblName.setLabelFor(txtName);

        // Use the generic address panel with the country from the current business
        // unit as default country
        visitAddressPanel = new GenericAddressPanel(
                ABSSettings.getCurrentBusinessUnit().getPlant().getCountry());

        /*
        -----------------------------------------------------------------------
        Header text
        -----------------------------------------------------------------------
         */
        lblComment = new JLabel();
        lblComment.setText(res.getString("lblComment"));
        txtComment = new JABSStringTextField();
        txtComment.setNoOfChars(300);
        txtComment.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblComment.setLabelFor(txtComment);
        lblInvoiceCopies = new JLabel();
        lblInvoiceCopies.setText(res.getString("spInvoiceCopies"));
        spInvoiceCopies = new JABSSpinField();
        spInvoiceCopies.setMinMaxValues(0, 9);
        spInvoiceCopies.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblInvoiceCopies.setLabelFor(spInvoiceCopies);

        /*
        -----------------------------------------------------------------------
        Line Table
        -----------------------------------------------------------------------
         */
        invoiceLineTable = new SpecialOrderLineTable(this, 111);
        // The line table gets this panel as its owner, so it can call back into this panel.
        invoiceLineTable.setPreferredSize(ABSGridBagPanel.HUGE_5_FIELD);

        lblAddressInfo = new JABSFaddingLabel();
        lblAddressInfo.setText(res.getString("lblAddressInfo_Text"));

    }

    /** Draw the class in the LayoutManager*/
    @Override
    protected void jbInit() {

        // Must run first: every addComponent call below uses components that initialize creates.
        initialize();

        ABSGridBagPanel panel = new ABSGridBagPanel();

        // Rows are numbered from 1 across eight grid columns; index moves down one row after each
        // group of fields.
        int index = 1;
        panel.addComponent(lblNoteNumber, index, 1);
        panel.addComponent(srfNoteNumber, index, 2);
        panel.addComponent(txtStatus, index, 3, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL);
        panel.addAnchoredComponent(lblRouteStop, index, 5, GridBagConstraints.EAST);
        panel.addFilledComponent(cmbRoute, index, 6, 1, 1, GridBagConstraints.HORIZONTAL);
        panel.addComponent(lblDeliveryDate, index, 7);
        panel.addFilledComponent(dfDeliveryDate, index, 8);
        index++;

        panel.addComponent(lblCustomer, index, 1);
        panel.addFilledComponent(srfCustomer, index, 2, 5, 1, GridBagConstraints.HORIZONTAL);
        panel.addComponent(lblReturnLoanDate, index, 7);
        panel.addFilledComponent(dfReturnLoanDate, index, 8);
        index++;

        panel.addComponent(lblName, index, 1);
        panel.addFilledComponent(txtName, index, 2, 5, 1, GridBagConstraints.HORIZONTAL);
        panel.addComponent(lblPaymentType, index, 7);
        panel.addFilledComponent(cmbPaymentType, index, 8);
        index++;
        
        panel.addComponent(lblInvoiceCopies, index, 1);
        panel.addComponent(spInvoiceCopies, index, 2, 2, 1);
        panel.addAnchoredComponent(lblReference, index, 4, GridBagConstraints.EAST);
        panel.addFilledComponent(txtReference, index, 5, 2, 1, GridBagConstraints.HORIZONTAL);
        index++;

//--CVC SPECIAL ORDER GEGEVENS INVOERVELDEN
        panel.addComponent(lblComment, index, 1);
        panel.addFilledComponent(txtComment, index, 2, 5, 1, GridBagConstraints.HORIZONTAL);
        panel.addComponent(lblTotalAmount, index, 7);
        panel.addFilledComponent(txtTotalAmount, index, 8);
        index++;
//--CVC VISIT ADDRESS
        panel.addFilledComponent(lblAddressInfo, index++, 1, 8, 1, GridBagConstraints.HORIZONTAL);
        // The address panel places its own rows starting at index and returns the next free row,
        // where the line table goes.
        index = visitAddressPanel.setComponentsOnPanel(panel, index, 1, 6);
//--CVC LINES
        panel.addFilledComponent(invoiceLineTable, index, 1, 8, 2, GridBagConstraints.BOTH);

        // The whole grid sits in the centre of a BorderLayout, so it takes all the space the panel
        // gets.
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }

    private void setFractionDigits(Currency currency) {

        // Totals and line amounts use the currency's invoice-amount decimals, while unit prices
        // use its plain decimals.
        txtTotalAmount.setFractionDigits(currency.getInvoiceAmountDecimals());
        invoiceLineTable.setPriceFractionDigits(currency.getDecimals());
        invoiceLineTable.setAmountFractionDigits(currency.getInvoiceAmountDecimals());
    }

    private long getSpecialOrderID(long custID, java.sql.Date date, String ref) throws Exception {
        // The cached ID is reused only when customer, date and reference all equal the previous
        // call; changing just the reference, for example, makes a new server query.
        if (custID != lastSOCustID
                || ABSUtil.compareSQLDates(date, lastSODate) != 0
                || !ref.equals(lastRef)) {
            lastSpecialOrderID = ProxyAppServer.getInstance().getBillingMgr().
                    getSpecialOrderID(custID, ABSUtil.fromDateToLong(date), ref);
            lastSOCustID = custID;
            lastSODate = date;
            lastRef = ref;
        }
        return lastSpecialOrderID;
    }

    @Override
    protected boolean validateObject() {
        // Checks run in order and stop at the first failure; only the past-date check warns
        // without failing.
        if (!super.validateObject()) {
            return false;
        }

        if (dfDeliveryDate.getDate() == null || dfReturnLoanDate.getDate() == null) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgBoth_dates_should_be"),
                    res.getString("msgError2"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // A return date before the delivery date fails; the same day for both passes.
        if (dfDeliveryDate.getDate().after(dfReturnLoanDate.getDate())) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgReturn_date"),
                    res.getString("msgError2"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The bound is the current time minus one day. A delivery date before it only gets a
        // warning, and validation goes on.
        Date yesterday = new java.sql.Date(Calendar.getInstance().getTime().getTime());
        yesterday = ABSUtil.getDatePlusDays(yesterday, -1);
        if (dfDeliveryDate.getSQLDate().before(yesterday)) {
            JOptionPane.showMessageDialog(dfDeliveryDate.getParent(),
                    res.getString("msgDateInPast"),
                    res.getString("msgWarning"),
                    JOptionPane.WARNING_MESSAGE);
        }

        // Duplicate check on customer, delivery date and reference. In mode 1 any existing order
        // fails; in other modes only a different order fails, so editing note 42 that finds 42
        // passes, but finding 57 fails.
        long currentID = getObject().getID();
        try {
            // A failed lookup is handled here and validation goes on as if no duplicate were
            // found; a null customer is not handled.
            long pnID = getSpecialOrderID(customer.getID(), dfDeliveryDate.getSQLDate(), txtReference.getText());
            if (pnID > 0 && (getMode() == 1 || (currentID != pnID))) {
                JOptionPane.showMessageDialog(this, res.getString("There_is_already_a")
                        + res.getString("customer_delivery"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        // Required route control when the packers module is present; the other actions repeat this
        // check with a different error title.
        if (hasPackers() && cmbRoute.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgRouteNotNull"),
                    res.getString("msgError2"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // An order without lines never validates. If the user answers yes, the change flag is
        // cleared and the parent form cancels the entry.
        if (invoiceLineTable != null
                && (invoiceLineTable.getTableModel().getDataArray() == null
                || invoiceLineTable.getTableModel().getDataArray().size() == 0)) {
            if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this,
                    res.getString("msgNoLineCreated"), res.getString("msgWarning"),
                    JOptionPane.YES_NO_OPTION)) {
                setSomethingChanged(false);
                getParentDataEntryForm().actionCancel();
            }
            return false;
        }
        // Last check: the required fields of the address panel.
        boolean ret = visitAddressPanel.checkNotNullFields();
        if (!ret) {
            return false;
        }
        return true;
    }

    private Customer loadCustomerInfoForInvoice(long custID) throws Exception {
        // The cache is keyed on the ID, but the server receives the whole customer object held in
        // the field.
        if (custID != lastCustID) {
            lastCustomer = ProxyAppServer.getInstance().getBillingMgr().loadCustomerInfoForInvoice(customer);
            lastCustID = custID;
        }
        return lastCustomer;
    }

    private void loadCustomerInfo() {
        // Loads the full customer for invoicing and applies its defaults: name sync, fraction
        // digits, payment type and route list, and in mode 1 the editable fields and the default
        // comment.
        if (customer == null) {
            return;
        }
        try {
            customer = loadCustomerInfoForInvoice(customer.getID());
                if (useLegalNameDelTo) {
                    customer.setName(customer.getLegalName());
                } else {
                    customer.setLegalName(customer.getName());
                }
            // A debtor without billing info only produces an error message; the defaults are still
            // applied afterwards.
            if (customer.getDebtor().getCustomerBillingInfo() == null) {
                JOptionPane.showMessageDialog(this,
                        res.getString("Debtor_has_no_billing"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            }
            setFractionDigits(customer.getCurrency());
            // The customer's payment method starts at 1 and the combo index at 0, so method 2
            // selects index 1.
            cmbPaymentType.setSelectedIndex(customer.getPaymentMethod() - 1);
            // Reloads route controls now that the customer is known, using the current delivery
            // date.
            getRouteInformation();
            // Only mode 1 sets passer-by editing and copies the customer's default invoice
            // comment; a customer without a comment leaves the text as it was.
            if (getMode() == 1) {
                enableControlsForPasserBy();
                if (customer.getInvoiceComment() != null) {
                    txtComment.setText(customer.getInvoiceComment().getDescription());
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    private void enableControlsForPasserBy() {
        // The comment is enabled in both cases. A passer-by customer gets an empty, required name
        // and an editable address, while an ordinary customer gets read-only fields filled from
        // its own data.
        txtComment.setEnabled(true);
        Address visitAddress = new Address();
        if (customer.isPasserByCustomer()) {
            txtName.setEnabled(true);
            txtName.setNotNull(true);
            txtName.setText("");
            visitAddressPanel.setEnabled(true);
            spInvoiceCopies.setEnabled(true);
        } else {
            txtName.setEnabled(false);
            txtName.setNotNull(false);
            txtName.setText(customer.getLegalName());
            visitAddressPanel.setEnabled(false);
            // The customer's visit address is shown when it exists, or an empty Address otherwise,
            // so the panel is always cleared or refilled.
            visitAddress = customer.getVisitAddress();
            if (visitAddress == null) {
                visitAddress = new Address();
            }
            spInvoiceCopies.setEnabled(false);

        }
        // Both kinds of customer start with the customer's invoice copies value, but only
        // passer-by customers can change it.
        spInvoiceCopies.setIntValue(customer.getInvoiceCopies());
        visitAddressPanel.mapObjectToPanel(visitAddress);
    }

    private ArrayList<RouteControl> getAllRouteControlsForSpecialOrders(java.sql.Date date, long custID) {
        // Server lookup only when the customer or date differs from the last successful lookup.
        if (custID != lastRCCustID || ABSUtil.compareSQLDates(date, lastRCDate) != 0) {
            try {
                SelectionCriteria sc = new SelectionCriteria();
                // Filters route controls on drivingDate against the given date; the condition
                // codes are passed on to SelectionCriteria as they are.
                sc.addCondition("drivingDate", 1, date, 9);
                lastRCs = ProxyAppServer.getInstance().getDeliveryMgr().
                        getAllRouteControlsForSpecialOrders(sc, custID, -1);
                lastRCCustID = custID;
                lastRCDate = date;
            } catch (Exception ex) {
                // On failure, null is returned and the cache keys are not updated, so the next
                // call tries again.
                ExceptionHandler.handle(ex);
                return null;
            }
        }
        return lastRCs;
    }

    private RouteStop getRouteStopForCustomerForDate(long custID, java.sql.Date date) throws Exception {
        // Exceptions from the server call reach getRouteInformation, which handles them and clears
        // the selection.
        if (custID != lastRSCustID
                || ABSUtil.compareSQLDates(date, lastRSDate) != 0) {
            lastRouteStop = ProxyAppServer.getInstance().getDeliveryMgr().
                    getRouteStopForCustomerForDate(custID, ABSUtil.fromDateToLong(date), -1);
            lastRSDate = date;
            lastRSCustID = custID;
        }
        return lastRouteStop;
    }

    private void getRouteInformation() {
        /*
         * If there is a customer selected, read the route information for this
         * customer and date.
         */
        // Set the selected item to nothing first.
        cmbRoute.setSelectedNullItem();
        // The combo and route are reset first, so a missing date or customer leaves an empty list
        // and a null route.
        cmbRoute.removeAllItems();
        route = null;

        if (dfDeliveryDate.getSQLDate() == null || customer == null) {
            return;
        }
        // The combo is filled only when at least one route control exists for this customer and
        // date.
        ArrayList<RouteControl> rc = getAllRouteControlsForSpecialOrders(dfDeliveryDate.getSQLDate(), customer.getID());
        if (rc != null && rc.size() > 0) {
            cmbRoute.refreshForUseAtSpecialOrders(rc);
            try {
                //Select the route control matching the customer's route stop on this date
                RouteStop routeStop = getRouteStopForCustomerForDate(customer.getID(),
                        dfDeliveryDate.getSQLDate());
                // Without a route stop, or without a route on it, the list stays filled with
                // nothing selected.
                if (routeStop == null || routeStop.getRoute() == null) {
                    return;
                }
                RouteControl rcItem;
                // The route is kept even when none of the listed route controls belongs to it.
                route = routeStop.getRoute();
                for (Iterator it = rc.iterator(); it.hasNext();) {
                    rcItem = (RouteControl) it.next();
                    // Route controls are matched by route ID; the first match is selected.
                    if (rcItem.getRoute().getID() == route.getID()) {
                        cmbRoute.
                                setSelectedItem(rcItem);
                        return;
                    }
                }
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
                cmbRoute.setSelectedNullItem();
            }

        }
        return;
    }

    protected boolean isSpecialOrderModifyable(PackingNote packingNote) {
        // A missing note, status or status code makes the order read-only.
        if (packingNote == null || packingNote.getStatus() == null
                || packingNote.getStatus().getCode() == null) {
            return false;
        }
        // Status code 5 is always modifiable.
        if (packingNote.getStatus().getCode().equals("5")) {
            return true;
        }
        // Any other status is modifiable only in a SpecialOrdersForm whose
        // getSpecialInvPrintAndProcess returns 3 and whose header status code is 1.
        return getParentDataEntryForm() instanceof SpecialOrdersForm
                && ((SpecialOrdersForm) getParentDataEntryForm()).getSpecialInvPrintAndProcess() 
                    == 3
                && packingNote.getInvoiceHeaderShortCut() != null
                && packingNote.getInvoiceHeaderShortCut().getStatus() != null
                && packingNote.getInvoiceHeaderShortCut().getStatus().getCode() != null
                && packingNote.getInvoiceHeaderShortCut().getStatus().getCode().equals("1")
                ? true
                : false;
    }

    /** Action for choosing a customer from srfCustomer.*/
    private class MyActionListener extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The chosen customer replaces the field; customer data is loaded only when one is
            // chosen.
            customer = srfCustomer.getSelectedCustomer();
            if (customer != null) {
                loadCustomerInfo();
            }

            // Lines can be added only while a customer is chosen.
            invoiceLineTable.setEnabledAddButton(customer != null);

        }
    }

    /** Date Listener*/
    protected class MyDateListener implements DateChangeListener {

        /**
         * Reloads the route list for the new date.
         */
        @Override
        public void dateChanged(DateChangeEvent ev) {

            // Always change route
            getRouteInformation();
            // The return date is reset to the delivery date plus 7 days, so any return date the
            // user typed is overwritten on every delivery date change.
            if (dfDeliveryDate.getSQLDate() != null) {
                dfReturnLoanDate.setDate(ABSUtil.getDatePlusDays(dfDeliveryDate.getSQLDate(), 7));
            }
        }
    }

//--Table Model Listener
    class MyTableModelListener implements TableModelListener {

        @Override
        public void tableChanged(TableModelEvent e) {
            // In mode 1 the total is the sum of all line amounts, for example lines of 12.50 and
            // 7.50 give 20.00; other modes keep the header's total.
            if (getMode() == 1) {
                // get amount information
                double totAmount = 0;
                if (invoiceLineTable.getTableModel().getDataArray() != null) {
                    for (Iterator it = invoiceLineTable.getTableModel().getDataArray().iterator(); it.hasNext();) {
                        InvoiceLine il = (InvoiceLine) it.next();
                        totAmount += il.getAmount();
                    }
                }
                // An empty or null line list shows a total of 0.
                txtTotalAmount.setValue(totAmount);
            }
            // The customer can be changed only outside mode 3 and only while the table has no
            // lines, so lines always belong to the customer chosen before them.
            srfCustomer.setEnabled(getMode() != 3
                    && (invoiceLineTable.getTableModel().getDataArray() == null
                    || invoiceLineTable.getTableModel().getDataArray().size() < 1));
        }
    }
}
