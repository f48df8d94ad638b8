/*
 * Generates and prints, reprints, or cancels consignment notes for a delivery date, chosen by
 * route range or by one customer with optional department, delivery point, business unit or
 * reference limits. initializeMainPanel reads server settings, builds the controls and their
 * listeners, and lays out rows whose presence depends on those settings, while the listeners keep
 * enabled states and from/to ranges consistent. actionOk validates the choices and hands a
 * snapshot to the inner MyThread, which calls the delivery manager on the app server. Generation
 * prints after its progress dialog closes, reprint prints at once, and cancel uses the note id
 * found during validation.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.ConsignmentNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DeliveryPointComboBox;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class ReportConsignmentNoteForm extends ABSReportFormSelectionDialog implements PropertyChangeListener, DateChangeListener {

    /**
     * Holds all label and message texts; it is null until initializeMainPanel assigns it, and
     * every text lookup in the form depends on it.
     */
    private ABSResourceBundle res;

    private javax.swing.JLabel lblAction;
    private ABSRBBtnGroup btnGroupAction;
    
    private JABSFaddingLabel titleSelections;

    private javax.swing.JLabel lblDeliveryDate;
    private JABSDateField dfDeliveryDate;
    private JABSRedisplayDate txtDeliveryDate;

    /**
     * Switches between route mode and customer mode; the form registers itself as this group's
     * property change listener in the constructor.
     */
    private ABSRBBtnGroup btnGroupSelectionType;
    
    private RouteComboBox cmbFromRoute;
    private RouteComboBox cmbToRoute;
    /**
     * When ticked, the route combos are disabled and empty, and generation or reprint covers route
     * numbers 0 through 999999.
     */
    private JABSCheckBox cbAllRoutes;

    private JABSCustomerSearchField srfCustomer;

    private javax.swing.JLabel lblFromBusinessUnit;
    private javax.swing.JLabel lblToBusinessUnit;
    private BusinessUnitComboBox cmbFromBusinessUnit;
    private BusinessUnitComboBox cmbToBusinessUnit;
    private JABSCheckBox cbAllBusinessUnits;
    
    private JLabel lblFromDepartment;
    private JLabel lblToDepartment;
    private DepartmentComboBox cmbFromDepartment;
    private DepartmentComboBox cmbToDepartment;
    private JABSCheckBox cbAllDepartments;

    private JLabel lblFromDeliveryPoint;
    private JLabel lblToDeliveryPoint;
    private DeliveryPointComboBox cmbFromDeliveryPoint;
    private DeliveryPointComboBox cmbToDeliveryPoint;
    private JABSCheckBox cbAllDeliveryPoints;

    private JLabel lblReference;
    /**
     * Used only for customers whose consignment note level is 4, and in cancel mode for the
     * references of the typed note.
     */
    private DeliveryReferencesComboBox cmbReferences;
    private JABSCheckBox cbAllReferences;
    
    private JLabel lblExternalOrder;
    private JABSStringTextField txtExternalOrder;
    /**
     * Shows the external order field only when neither reference option below is active.
     */
    private boolean hasExternalOrderNumberModule;
    /**
     * Re-read from the server on every print run; together with the customer's communication
     * method it decides whether an order form is exported alongside an e-mailed note.
     */
    private boolean hasBagTransfer;
    /**
     * Integer setting CONSNOTEPERBU. A value of 2 adds the business unit range row to the layout,
     * and 0 or 1 make the business unit combos hold the current business unit whenever they are
     * disabled. It stays 0 if the read fails.
     */
    private int consNotePerBUSS;
    /**
     * Setting CONSIGNMENTDVREFERENCE. When it is 1, the reference row is laid out instead of the
     * external order row, and the cancel confirmation labels the note's external order as a
     * reference.
     */
    private int consignmentDVReferenceSS;
    /**
     * Plant module flag with the same effect on the layout as a CONSIGNMENTDVREFERENCE value of 1.
     */
    private boolean hasPackingNoteByReference;

    private JABSStringTextField txtCancelNoteNumber;
    /**
     * Result of the last note-number lookup: either an id, or -1, -2 or -3 as error codes checked
     * in isCancelNoteNumberValid. It is set during validation and read later by the confirmation
     * dialog and by the cancel thread, so validation must come before both.
     */
    private long idOfConsignmentNote = -1;

    /**
     * Option values of the action radio group; the handlers compare the group's selected value
     * against these.
     */
    public final static int ACTION_GEN_PRINT = 1;
    public final static int ACTION_REPRINT = 2;
    public final static int ACTION_CANCEL_NOTE = 3;
    
    /**
     * Option values of the selection type group, compared the same way.
     */
    public final static int SELECTION_ROUTE = 1;
    public final static int SELECTION_CUSTOMER = 2;

    /**
     * Every field used here is assigned only in initializeMainPanel, so that method must already
     * have run by the time super(parent) returns.
     */
    public ReportConsignmentNoteForm(Frame parent) {
        super(parent);
        setTitle(res.getString("Consignment_Note"));
        btnGroupSelectionType.addPropertyChangeListener(this);
        // Forwards to the outer dateChanged so the route lists follow the date, then adds the
        // customer-specific reference reload.
        dfDeliveryDate.addDateChangeListener(
                new DateChangeListener() {
                    @Override
                    public void dateChanged(DateChangeEvent ev) {
                        ReportConsignmentNoteForm.this.dateChanged(ev);
                        // References depend on the customer and the delivery date, so the list is
                        // reloaded only while a customer is chosen.
                        if (btnGroupSelectionType.getSelectedValue() == SELECTION_CUSTOMER && srfCustomer.getSelectedCustomer() != null)
                            refreshReferencesComboBox();
                    }
                });
        // The form starts in generate-and-print with route selection, and the business unit row
        // disabled because only reprint may pick business units.
        btnGroupAction.setSelectedValue(ACTION_GEN_PRINT);
        btnGroupSelectionType.setSelectedValue(SELECTION_ROUTE);
        setBusinessUnitSelectionEnabled(false);
        cbAllBusinessUnits.setEnabled(false);
    }

    @Override
    public void initializeMainPanel() {
        res = ABSResourceBundle.getBundle("ConsignmentNote_Res");

        // Settings must be read before the layout code below, because its conditional rows test
        // them.
        readSystemSettingsAndModules();

        lblAction = new javax.swing.JLabel();
        lblAction.setText(res.getString("lblAction_Text"));
        btnGroupAction = new ActionRBBtnGroup().createABSRBBtnGroup();
        // Derives every control's state from the chosen action. All business units is unticked
        // first, so reprint starts with the current unit in both combos, and every other action
        // disables and clears that range. Cancel mode locks the date and the selection type,
        // forces route selection, and enables only the note-number field, which is emptied on
        // every action change.
        btnGroupAction.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        cbAllBusinessUnits.setSelected(false);
                        setBusinessUnitSelectionEnabled(btnGroupAction.getSelectedValue() == ACTION_REPRINT && !cbAllBusinessUnits.isSelected());
                        cbAllBusinessUnits.setEnabled(btnGroupAction.getSelectedValue() == ACTION_REPRINT);
                        boolean otherThanCancel = btnGroupAction.getSelectedValue() != ACTION_CANCEL_NOTE;
                        dfDeliveryDate.setEnabled(otherThanCancel);
                        dfDeliveryDate.setEnabled(otherThanCancel);
                        btnGroupSelectionType.getRBButton(SELECTION_ROUTE).setEnabled(otherThanCancel);
                        btnGroupSelectionType.getRBButton(SELECTION_CUSTOMER).setEnabled(otherThanCancel);
                        if (!otherThanCancel) {
                            btnGroupSelectionType.setSelectedValue(SELECTION_ROUTE);
                            // A synthetic event whose source is the selection group runs
                            // propertyChange's reset branch directly, which clears any chosen
                            // customer and its dependent ranges.
                            propertyChange(new PropertyChangeEvent(btnGroupSelectionType, null, null, null));
                        }
                        cbAllRoutes.setEnabled(otherThanCancel && btnGroupSelectionType.getSelectedValue() == SELECTION_ROUTE);
                        cmbToRoute.setEnabled(otherThanCancel && btnGroupSelectionType.getSelectedValue() == SELECTION_ROUTE && !cbAllRoutes.isSelected());
                        cmbFromRoute.setEnabled(otherThanCancel && btnGroupSelectionType.getSelectedValue() == SELECTION_ROUTE && !cbAllRoutes.isSelected());
                        srfCustomer.setEnabled(otherThanCancel && btnGroupSelectionType.getSelectedValue() == SELECTION_CUSTOMER);
                        txtExternalOrder.setEnabled(otherThanCancel);
                        txtCancelNoteNumber.setText("");
                        txtCancelNoteNumber.setEnabled(!otherThanCancel);
                        // The reference list depends on the action, so it is reloaded whenever the
                        // combo is in use.
                        if (cmbReferences.isEnabled())
                            refreshReferencesComboBox();
                    }
                }
        );

        titleSelections = new JABSFaddingLabel();
        titleSelections.setText(res.getString("titleSelections_Text"));
        
        lblDeliveryDate = new JLabel(res.getString("lblDeliveryDate_Text"));
        dfDeliveryDate = new JABSDateField();
        txtDeliveryDate = new JABSRedisplayDate(SwingConstants.CENTER);
        txtDeliveryDate.setRedisplayFor(dfDeliveryDate);
        lblDeliveryDate.setLabelFor(dfDeliveryDate);
        
        btnGroupSelectionType = new SelectionRBBtnGroup().createABSRBBtnGroup();

        cmbFromRoute = RouteComboBox.createComboBox();
        cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Choosing a From route copies it into To, so a single pick gives a one-route range. When
        // code sets both combos, To must be set after From, or this listener overwrites it.
        cmbFromRoute.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ev) {
                        cmbToRoute.setSelectedItem(cmbFromRoute.getSelectedItem());
                    }
                }
        );
        cmbFromRoute.setEnabled(false);

        cmbToRoute = RouteComboBox.createComboBox();
        cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToRoute.setEnabled(false);
        
        cbAllRoutes =  new JABSCheckBox(res.getString("lblAll"));
        cbAllRoutes.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ev) {
                        setRouteSelectionEnabled(!cbAllRoutes.isSelected());
                    }
                }
        );
        // Routes start as All, with both combos disabled and empty.
        cbAllRoutes.setSelected(true);
        setRouteSelectionEnabled(false);
        linkFromToField(cmbFromRoute, cmbToRoute);

        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // The customer search is limited by an extra condition on consignmentlevel. Picking a
        // customer rebuilds the department, delivery point and reference controls through
        // checkCustomerSelection.
        srfCustomer.setNotNull(true);
        srfCustomer.setFilterForProcessedOrDefaultBU(true);
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("consignmentlevel", 2, Integer.valueOf(0), 9);
        srfCustomer.setAdditionalSelectionCriteria(sc);
        srfCustomer.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        checkCustomerSelection();
                    }
                }
        );
        
        lblFromBusinessUnit = new JLabel(res.getString("lblFromBusinessUnit_Text"));
        cmbFromBusinessUnit = new BusinessUnitComboBox();
        cmbFromBusinessUnit.setNotNull(true);
        cmbFromBusinessUnit.refresh();
        cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToBusinessUnit = new JLabel(res.getString("lblTo_Text"));
        cmbToBusinessUnit = new BusinessUnitComboBox();
        cmbToBusinessUnit.setNotNull(true);
        cmbToBusinessUnit.refresh();
        cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("lblAll"));
        // The range opens only in reprint mode and only when All is unticked; any other
        // combination disables and clears it.
        cbAllBusinessUnits.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ev) {
                        setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected() ? btnGroupAction.getSelectedValue() == ACTION_REPRINT : false);
                    }
                }
        );

        lblFromDepartment = new JLabel(res.getString("lblFromDepartment_Text"));
        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setNotNull(true);
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToDepartment = new JLabel(res.getString("lblTo_Text"));
        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setNotNull(true);
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromDepartment, cmbToDepartment);
        cbAllDepartments = new JABSCheckBox(res.getString("lblAll"));
        cbAllDepartments.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ev) {
                        setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
                    }
                }
        );

        lblFromDeliveryPoint = new JLabel(res.getString("lblFromDeliveryPoint_Text"));
        cmbFromDeliveryPoint = DeliveryPointComboBox.createComboBox();
        cmbFromDeliveryPoint.setNotNull(true);
        cmbFromDeliveryPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToDeliveryPoint = new JLabel(res.getString("lblTo_Text"));
        cmbToDeliveryPoint = DeliveryPointComboBox.createComboBox();
        cmbToDeliveryPoint.setNotNull(true);
        cmbToDeliveryPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromDeliveryPoint, cmbToDeliveryPoint);
        cbAllDeliveryPoints = new JABSCheckBox(res.getString("lblAll"));
        cbAllDeliveryPoints.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ev) {
                        setDeliveryPointSelectionEnabled(!cbAllDeliveryPoints.isSelected());
                    }
                }
        );

        lblReference = new javax.swing.JLabel(res.getString("lblReference"));
        cmbReferences = DeliveryReferencesComboBox.createComboBox();
        cmbReferences.setNotNull(true);
        cmbReferences.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cbAllReferences = new JABSCheckBox(res.getString("lblAll"));
        // Unticking All enables the combo and loads the references. Ticking it empties the list,
        // so getReference then returns null.
        cbAllReferences.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        cmbReferences.setEnabled(!cbAllReferences.isSelected());
                        if (cbAllReferences.isSelected() == false) {
                            refreshReferencesComboBox();
                        } else {
                            cmbReferences.removeAllItems();
                        }
                    }
                }
        );

        lblExternalOrder = new javax.swing.JLabel(res.getString("lblExternalOrder_Text"));
        txtExternalOrder = new JABSStringTextField(18);
        
        // Accepts digits only. Pressing Enter validates the number against the server and, if that
        // passes, loads that note's references.
        txtCancelNoteNumber = new JABSStringTextField(18);
        txtCancelNoteNumber.setAllowOnlyDigits(true);
        txtCancelNoteNumber.setEnabled(false);
        txtCancelNoteNumber.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ev) {
                        if (isCancelNoteNumberValid())
                            refreshReferencesComboBox();
                    }
                }
        );

        mainPanel = new ABSGridBagPanel();
        // idx is the grid row, and idx++ inside a call moves later components to the next row. The
        // cancel radio button and the note-number field therefore share one row.
        int idx = 1;
        mainPanel.addComponent(lblAction, idx, 1);
        mainPanel.addComponent(btnGroupAction.getRBButton(ACTION_GEN_PRINT), idx++, 2, 2, 1);
        mainPanel.addComponent(btnGroupAction.getRBButton(ACTION_REPRINT), idx++, 2, 2, 1);
        mainPanel.addComponent(btnGroupAction.getRBButton(ACTION_CANCEL_NOTE), idx, 2, 2, 1);
        mainPanel.addComponent(txtCancelNoteNumber, idx++, 4, 3, 1);

        mainPanel.addFilledComponent(titleSelections, idx++, 1, 9, 1, 2);

        mainPanel.addComponent(lblDeliveryDate, idx, 1);
        mainPanel.addComponent(dfDeliveryDate, idx, 2, 1, 1);
        mainPanel.addComponent(txtDeliveryDate, idx++, 3, 7, 1);
        
        // The business unit range row appears only when CONSNOTEPERBU is 2.
        if (consNotePerBUSS == 2) {
            mainPanel.addComponent(lblFromBusinessUnit, idx, 1);
            mainPanel.addComponent(cmbFromBusinessUnit, idx, 2, 3, 1);
            mainPanel.addComponent(lblToBusinessUnit, idx, 5);
            mainPanel.addComponent(cmbToBusinessUnit, idx, 6, 3, 1);
            mainPanel.addComponent(cbAllBusinessUnits, idx++, 9, 1, 1);
        }
        
        mainPanel.addComponent(btnGroupSelectionType.getRBButton(SELECTION_ROUTE), idx, 1);
        mainPanel.addComponent(cmbFromRoute, idx, 2, 3, 1);
        // The route row gets its own "to" label.
        mainPanel.addComponent(new JLabel(res.getString("lblTo_Text")), idx, 5);
        mainPanel.addComponent(cmbToRoute, idx, 6, 3, 1);
        mainPanel.addComponent(cbAllRoutes, idx++, 9, 1, 1);

        mainPanel.addComponent(btnGroupSelectionType.getRBButton(SELECTION_CUSTOMER), idx, 1);
        mainPanel.addComponent(srfCustomer, idx++, 2, 3, 1);

        mainPanel.addComponent(lblFromDepartment, idx, 1);
        mainPanel.addComponent(cmbFromDepartment, idx, 2, 3, 1);
        mainPanel.addComponent(lblToDepartment, idx, 5);
        mainPanel.addComponent(cmbToDepartment, idx, 6, 3, 1);
        mainPanel.addComponent(cbAllDepartments, idx++, 9, 1, 1);

        mainPanel.addComponent(lblFromDeliveryPoint, idx, 1);
        mainPanel.addComponent(cmbFromDeliveryPoint, idx, 2, 3, 1);
        mainPanel.addComponent(lblToDeliveryPoint, idx, 5);
        mainPanel.addComponent(cmbToDeliveryPoint, idx, 6, 3, 1);
        mainPanel.addComponent(cbAllDeliveryPoints, idx++, 9, 1, 1);
   
        if(hasPackingNoteByReference || consignmentDVReferenceSS == 1 ){
            mainPanel.addComponent(lblReference, idx, 1);
            mainPanel.addComponent(cmbReferences, idx, 2, 3, 1);
            mainPanel.addComponent(cbAllReferences, idx++, 5, 1, 1);
        }
        
        // The reference row and the external order row are exclusive: the external order row needs
        // the module and neither reference option.
        if (hasExternalOrderNumberModule && !hasPackingNoteByReference && consignmentDVReferenceSS != 1) {
            mainPanel.addComponent(lblExternalOrder, idx, 1);
            mainPanel.addComponent(txtExternalOrder, idx++, 2, 2, 1);
        }
    }
    
    /**
     * Generate and reprint load references for the selected customer and delivery date, so a
     * customer must be selected before this is called. Cancel mode loads the references of the
     * note whose number is typed, parsed as a long.
     */
    private void refreshReferencesComboBox(){
        if(btnGroupAction.getSelectedValue() == ACTION_GEN_PRINT || btnGroupAction.getSelectedValue() == ACTION_REPRINT)
            cmbReferences.refreshForAction(srfCustomer.getSelectedCustomer().getID(), dfDeliveryDate.getSQLDate(), btnGroupAction.getSelectedValue());
        else if(btnGroupAction.getSelectedValue() == ACTION_CANCEL_NOTE)
            cmbReferences.refreshForCanceledNote(Long.parseLong(txtCancelNoteNumber.getText()));
    }

    /**
     * Radio model that lists the three actions in display order, as parallel arrays of values and
     * texts.
     */
    private class ActionRBBtnGroup extends ABSRBBtnGroupModel {

        ActionRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = ACTION_GEN_PRINT;
            optionText[0] = res.getString("Generate_and_Print");
            optionValues[1] = ACTION_REPRINT;
            optionText[1] = res.getString("Reprint");
            optionValues[2] = ACTION_CANCEL_NOTE;
            optionText[2] = res.getString("lblCancelNoteNumber");
        }
    }

    /**
     * Radio model for route and customer mode, built the same way.
     */
    private class SelectionRBBtnGroup extends ABSRBBtnGroupModel {

        SelectionRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = SELECTION_ROUTE;
            optionText[0] = res.getString("Route");
            optionValues[1] = SELECTION_CUSTOMER;
            optionText[1] = res.getString("Customer");
        }
    }

    /**
     * Each setting is read in its own try block, so one failure leaves only that field at its
     * default (0 or false) and the rest still load. The first three failures are only logged; a
     * failure to read the external order module shows a dialog.
     */
    private void readSystemSettingsAndModules() {
        try {
            consNotePerBUSS = ProxyAppServer.getInstance().getIntegerSettingValue("CONSNOTEPERBU");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
        try {
            consignmentDVReferenceSS = ProxyAppServer.getInstance().getIntegerSettingValue("CONSIGNMENTDVREFERENCE");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
        try {
            hasPackingNoteByReference = ProxyAppServer.getInstance().hasModuleForCurrentPlant("PACKINGNOTEBYREFERENCE");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
        try {
            hasExternalOrderNumberModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXTERNALORDER");
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, "");
        }
    }

    /**
     * Resets every customer-dependent control to All and disabled, then enables the one that
     * matches the customer's consignment note level. Level 2 unlocks the department All box, level
     * 3 the delivery point All box, and level 4 the reference combo, which is loaded at once. For
     * levels 2 and 3 only the All box is enabled, and the user unticks it to pick a range. With no
     * customer, everything stays disabled.
     */
    public void checkCustomerSelection() {
        setDepartmentSelectionEnabled(false);
        cbAllDepartments.setSelected(true);
        cbAllDepartments.setEnabled(false);
        setDeliveryPointSelectionEnabled(false);
        cbAllDeliveryPoints.setSelected(true);
        cbAllDeliveryPoints.setEnabled(false);
        cmbReferences.setEnabled(false);
        cmbReferences.removeAllItems();
        if (srfCustomer.getSelectedCustomer() != null) {
            if (srfCustomer.getSelectedCustomer().getConsignmentNoteLevel() == 2) {
                cbAllDepartments.setEnabled(true);
            }
            if (srfCustomer.getSelectedCustomer().getConsignmentNoteLevel() == 3) {
                cbAllDeliveryPoints.setEnabled(true);
            }
            if (srfCustomer.getSelectedCustomer().getConsignmentNoteLevel() == 4) {
                cmbReferences.setEnabled(true);
                cbAllReferences.setEnabled(true);
                refreshReferencesComboBox();
            }
        }
    }

    /**
     * Disabling clears both combos. Enabling, or a CONSNOTEPERBU of 0 or 1, then puts the current
     * business unit in both. With setting 2 and the row disabled, the combos stay empty and the
     * thread falls back to the range from blank through ZZZZZZZZZZZZ; with setting 0 or 1 the
     * range is limited to the current unit.
     */
    private void setBusinessUnitSelectionEnabled(boolean enabled) {
        if (!enabled){
            cmbFromBusinessUnit.clearField();
            cmbToBusinessUnit.clearField();
        }
        cmbFromBusinessUnit.setEnabled(enabled);
        cmbToBusinessUnit.setEnabled(enabled);
        if(enabled || consNotePerBUSS == 0 || consNotePerBUSS == 1){
            cmbFromBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
            cmbToBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
        }
    }
    /**
     * Disabling empties the department range and also forces delivery points back to All and
     * disabled. Enabling needs a selected customer, loads its departments into both combos and
     * spans the whole list, first item in From and last in To. For example, departments 10, 20 and
     * 30 give the range 10 to 30.
     */
    private void setDepartmentSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromDepartment.setSelectedItem(null);
            cmbToDepartment.setSelectedItem(null);

            cbAllDeliveryPoints.setSelected(true);
            cbAllDeliveryPoints.setEnabled(false);
            setDeliveryPointSelectionEnabled(false);
        }
        cmbFromDepartment.setEnabled(enabled);
        cmbToDepartment.setEnabled(enabled);
        if (enabled) {
            cmbFromDepartment.refresh(srfCustomer.getSelectedCustomer().getID(), true);
            cmbFromDepartment.setSelectedIndex(0);
            cmbToDepartment.refresh(srfCustomer.getSelectedCustomer().getID(), true);
            cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
        }
    }
    /**
     * Disabling empties both combos and ticks All. Enabling reloads the routes for the current
     * delivery date and selects first to last, with To set after From because the From listener
     * copies its choice into To.
     */
    private void setRouteSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromRoute.setSelectedItem(null);
            cmbToRoute.setSelectedItem(null);
            cbAllRoutes.setSelected(true);
        }
        cmbFromRoute.setEnabled(enabled);
        cmbToRoute.setEnabled(enabled);
        if (enabled) {
            cmbFromRoute.refreshForRouteControls(dfDeliveryDate.getSQLDate());
            cmbFromRoute.setSelectedIndex(0);
            cmbToRoute.refreshForRouteControls(dfDeliveryDate.getSQLDate());
            cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() - 1);
        }
    }
    
    /**
     * When enabled with no customer selected, the combos are enabled but stay empty. Otherwise
     * both load the customer's delivery points and span first to last.
     */
    private void setDeliveryPointSelectionEnabled(boolean enabled) {
        cmbFromDeliveryPoint.setEnabled(enabled);
        cmbToDeliveryPoint.setEnabled(enabled);
        if (!enabled) {
            cmbFromDeliveryPoint.setSelectedItem(null);
            cmbToDeliveryPoint.setSelectedItem(null);
        }
        if (enabled) {
            if(srfCustomer.getSelectedCustomer() == null)
                return;
            cmbFromDeliveryPoint.refresh(srfCustomer.getSelectedCustomer().getID());
            cmbFromDeliveryPoint.setSelectedIndex(0);
            cmbToDeliveryPoint.refresh(srfCustomer.getSelectedCustomer().getID());
            cmbToDeliveryPoint.setSelectedIndex(cmbToDeliveryPoint.getModel().getSize() - 1);
        }
    }

    /**
     * Validates, then copies the date, routes, customer, All routes flag and reference into a new
     * MyThread and starts it. It returns true as soon as the thread starts, before any server work
     * finishes. The route combos are null when All routes is ticked. Failures while building the
     * thread, such as a RemoteException from its constructor, show a dialog and return false.
     */
    @Override
    public boolean actionOk() {
        try {
            if (!validateSelections()) {
                return false;
            }
            MyThread thread = new MyThread(btnGroupAction.getSelectedValue());
            thread.setDeliveryDate(dfDeliveryDate.getSQLDate());
            thread.setSelectedFromRoute((Route) cmbFromRoute.getSelectedItem());
            thread.setSelectedToRoute((Route) cmbToRoute.getSelectedItem());
            thread.setSelectedCustomer(srfCustomer.getSelectedCustomer());
            thread.setAllRoutes(cbAllRoutes.isSelected());
            // A reference is sent only in customer mode, because getReference dereferences the
            // selected customer.
            if(srfCustomer.getSelectedCustomer() != null) thread.setPnReference(getReference());
            
            thread.start();
            return true;
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, "");
            return false;
        }
    }
    
    /**
     * Returns the chosen reference text only for level-4 customers with an item selected and All
     * unticked; null means no reference filter.
     */
    private String getReference(){
        if(srfCustomer.getSelectedCustomer().getConsignmentNoteLevel() == 4 && cmbReferences.getSelectedItem() != null && !cbAllReferences.isSelected())
            return cmbReferences.getSelectedItem().toString();
        return null;
    }

    /**
     * Loads the note by idOfConsignmentNote and shows its number, customer and delivery date, plus
     * its department, delivery point and external order when present, asking the user to confirm
     * the cancellation. If loading fails, the error is reported and the answer counts as No.
     */
    private boolean getConfirmDialog() {
        ConsignmentNote cn = null;
        try {
            cn = (ConsignmentNote) ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(idOfConsignmentNote, ConsignmentNote.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex, "");
            return false;
        }

        mainPanel = new ABSGridBagPanel();
        int idx = 1;

        JABSRedisplayField txtNote = new JABSRedisplayField();
        txtNote.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtNote.setText(String.valueOf(cn.getNoteNumber()));
        JABSRedisplayField txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtCustomer.setText(String.valueOf(cn.getCustomer().getNumber()), cn.getCustomer().getName());
        JABSRedisplayField txtDepartment = null;
        if (cn.getDepartment() != null) {
            txtDepartment = new JABSRedisplayField();
            txtDepartment.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            txtDepartment.setText(String.valueOf(cn.getDepartment().getNumber()), cn.getDepartment().getDescription());
        }
        JABSRedisplayField txtDeliveryPoint = null;
        if (cn.getDeliveryPoint() != null) {
            txtDeliveryPoint = new JABSRedisplayField();
            txtDeliveryPoint.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            txtDeliveryPoint.setText(String.valueOf(cn.getDeliveryPoint().getCode()), cn.getDeliveryPoint().getDescription());
        }
        JABSRedisplayField txtDelivery = new JABSRedisplayField();
        txtDelivery.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDelivery.setText(String.valueOf(cn.getDeliveryDate()));
        JABSRedisplayField txtExternal = null;
        if (cn.getExternalOrder() != null) {
            txtExternal = new JABSRedisplayField();
            txtExternal.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            txtExternal.setText(cn.getExternalOrder());
        }

        mainPanel.addComponent(new JLabel(res.getString("msgSure")), idx++, 1, 2, 1);

        mainPanel.addComponent(new JLabel(res.getString("lblNoteNumber")), idx, 1);
        mainPanel.addComponent(txtNote, idx++, 2);

        mainPanel.addComponent(new JLabel(res.getString("lblCustomer")), idx, 1);
        mainPanel.addComponent(txtCustomer, idx++, 2);

        if (txtDepartment != null) {
            mainPanel.addComponent(new JLabel(res.getString("lblDepartment")), idx, 1);
            mainPanel.addComponent(txtDepartment, idx++, 2);
        }

        if (txtDeliveryPoint != null) {
            mainPanel.addComponent(new JLabel(res.getString("lblDeliveryPoint")), idx, 1);
            mainPanel.addComponent(txtDeliveryPoint, idx++, 2);
        }

        mainPanel.addComponent(new JLabel(res.getString("lblDeliveryDate")), idx, 1);
        mainPanel.addComponent(txtDelivery, idx++, 2);

        // The external order value is labelled as an external order or as a reference, under the
        // same settings that choose the form's input row. If neither applies, it is left out.
        if (txtExternal != null) {
            if (hasExternalOrderNumberModule && !hasPackingNoteByReference && consignmentDVReferenceSS != 1) {
                mainPanel.addComponent(new JLabel(res.getString("lblExtOrder")), idx, 1);
                mainPanel.addComponent(txtExternal, idx++, 2);
            }else if(hasPackingNoteByReference || consignmentDVReferenceSS == 1){
                mainPanel.addComponent(new JLabel(res.getString("lblReference")), idx, 1);
                mainPanel.addComponent(txtExternal, idx++, 2);
            }
        }

        // With YES_NO_OPTION, Yes returns the same value as OK_OPTION (0), so true means Yes; No
        // or closing the dialog gives false.
        return JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(
                ReportConsignmentNoteForm.this, mainPanel, res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
    }

    /**
     * Checks the inputs of the current action and shows an error for the first problem it finds.
     * Cancel mode skips the route and customer checks; it validates the note number and asks for
     * confirmation instead, which also sets idOfConsignmentNote for the thread.
     */
    private boolean validateSelections() {
        if (btnGroupAction.getSelectedValue() != ACTION_CANCEL_NOTE) {
            if (btnGroupSelectionType.getSelectedValue() == SELECTION_ROUTE) {
                if (!cbAllRoutes.isSelected() && (!cmbFromRoute.isFilled() || !cmbToRoute.isFilled())) {
                    JOptionPane.showMessageDialog(ReportConsignmentNoteForm.this, res.getString("Route_must_be_filled"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // Ranges compare route numbers, not list positions: a From route 12 with a To
                // route 5 is rejected.
                if (!cbAllRoutes.isSelected() && ((Route) cmbFromRoute.getSelectedItem()).getRouteNumber() > ((Route) cmbToRoute.getSelectedItem()).getRouteNumber()) {
                    JOptionPane.showMessageDialog(ReportConsignmentNoteForm.this, res.getString("toRouteShouldbeGreater"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            } else {
                if (!srfCustomer.isFilled()) {
                    JOptionPane.showMessageDialog(ReportConsignmentNoteForm.this, res.getString("Customer_must_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // Department and delivery point ranges are checked only for the customer level
                // that uses them, and only when their All box is unticked.
                if (srfCustomer.getSelectedCustomer().getConsignmentNoteLevel() == 2 && !cbAllDepartments.isSelected()) {
                    if (cmbFromDepartment.getSelectedItem() == null) {
                        JOptionPane.showMessageDialog(ReportConsignmentNoteForm.this, res.getString("msgMinDepartment"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    long minNr = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
                    if (cmbToDepartment.getSelectedItem() == null) {
                        JOptionPane.showMessageDialog(ReportConsignmentNoteForm.this, res.getString("msgMaxDepartment"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    long maxNr = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
                    if (maxNr < minNr) {
                        JOptionPane.showMessageDialog(ReportConsignmentNoteForm.this, res.getString("msgMaxDepartment1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
                if (srfCustomer.getSelectedCustomer().getConsignmentNoteLevel() == 3 && !cbAllDeliveryPoints.isSelected()) {
                    if (cmbFromDeliveryPoint.getSelectedItem() == null) {
                        JOptionPane.showMessageDialog(ReportConsignmentNoteForm.this, res.getString("msgMinDeliveryPoint"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    String minCode = ((DeliveryPoint) cmbFromDeliveryPoint.getSelectedItem()).getCode();
                    if (cmbToDeliveryPoint.getSelectedItem() == null) {
                        JOptionPane.showMessageDialog(ReportConsignmentNoteForm.this, res.getString("msgMaxDeliveryPoint"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    String maxCode = ((DeliveryPoint) cmbToDeliveryPoint.getSelectedItem()).getCode();
                    // Delivery point codes compare case-insensitively. A From of "b" with a To of
                    // "A" fails, because "A" sorts before "b" when case is ignored.
                    if (maxCode.compareToIgnoreCase(minCode) < 0) {
                        JOptionPane.showMessageDialog(ReportConsignmentNoteForm.this, res.getString("msgMaxDeliveryPoint1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
            }
        } else {
            if (!isCancelNoteNumberValid()) {
                return false;
            }
            if (!getConfirmDialog()) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Resets idOfConsignmentNote, then asks the server for the note's id by its number. The values
     * -1, -2 and -3 each show their own error and return false; any other value is kept as the id.
     * An empty or unparsable number throws inside the try, is reported, and leaves -1, so the
     * not-exist message follows.
     */
    private boolean isCancelNoteNumberValid() {
        idOfConsignmentNote = -1;
        try {
            idOfConsignmentNote = ProxyAppServer.getInstance().getDeliveryMgr().getConsignmentStateFroNoteNumber(Long.parseLong(txtCancelNoteNumber.getText()));
        } catch (Exception ex) {
            ExceptionHandler.handle(ex, "");
        }
        if (idOfConsignmentNote == -1) {
            JOptionPane.showMessageDialog(ReportConsignmentNoteForm.this, res.getString("msgNotExist"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        } else if(idOfConsignmentNote == -2){
            JOptionPane.showMessageDialog(ReportConsignmentNoteForm.this, res.getString("msgAlready"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (idOfConsignmentNote == -3) {
            JOptionPane.showMessageDialog(ReportConsignmentNoteForm.this, res.getString("msgInvoiced"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Reacts only to the selection type group. Route mode enables the All box, and also the combos
     * unless All is ticked, reloading them for the delivery date; customer mode empties the route
     * combos. Leaving customer mode clears the customer and resets departments, delivery points
     * and references to All and disabled.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() == btnGroupSelectionType) {
            cbAllRoutes.setEnabled(btnGroupSelectionType.getSelectedValue() == SELECTION_ROUTE);
            srfCustomer.setEnabled(btnGroupSelectionType.getSelectedValue() == SELECTION_CUSTOMER);
            cmbFromRoute.setEnabled(btnGroupSelectionType.getSelectedValue() == SELECTION_ROUTE && !cbAllRoutes.isSelected());
            cmbToRoute.setEnabled(btnGroupSelectionType.getSelectedValue() == SELECTION_ROUTE && !cbAllRoutes.isSelected());
            if (cmbFromRoute.isEnabled()) {
                cmbFromRoute.refreshForRouteControls(dfDeliveryDate.getSQLDate());
            } else {
                cmbFromRoute.setSelectedItem(null);
            }
            if (cmbToRoute.isEnabled()) {
                cmbToRoute.refreshForRouteControls(dfDeliveryDate.getSQLDate());
            } else {
                cmbToRoute.setSelectedItem(null);
            }
            if (!srfCustomer.isEnabled()) {
                srfCustomer.setPersistentObject(null);
                cbAllDepartments.setSelected(true);
                cbAllDepartments.setEnabled(false);
                setDepartmentSelectionEnabled(false);
                cbAllDeliveryPoints.setSelected(true);
                cbAllDeliveryPoints.setEnabled(false);
                setDeliveryPointSelectionEnabled(false);
                cmbReferences.setEnabled(false);
                cmbReferences.removeAllItems();
                cbAllReferences.setEnabled(false);
            }
        }
    }
    
    /**
     * A cleared date is replaced by today, and the method returns without refreshing the routes.
     * Otherwise, only enabled route combos are reloaded for the new date.
     */
    @Override
    public void dateChanged(DateChangeEvent ev) {
        try {
            Calendar cal = (Calendar) ev.getNewValue();
            Date newDate = null;
            if (cal == null) {
                newDate = new java.sql.Date(System.currentTimeMillis());
                dfDeliveryDate.setDate(newDate);
                return;
            }
            newDate = new java.sql.Date(((Calendar) ev.getNewValue()).getTime().getTime());
            if (cmbFromRoute.isEnabled()) {
                cmbFromRoute.refreshForRouteControls(newDate);
            }
            if (cmbToRoute.isEnabled()) {
                cmbToRoute.refreshForRouteControls(newDate);
            }
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, res.getString("Error"));
        }
    }

    /**
     * Runs the chosen action on its own thread, using values copied from the form in actionOk. For
     * generate it also listens to its progress dialog: run stores the generated notes and sets
     * bOk, and closing the dialog then prints them. Reprint prints directly from run, and cancel
     * only calls the server.
     */
    private class MyThread extends Thread implements WindowListener {

        ABSResourceBundle res = ABSResourceBundle.getBundle("ConsignmentNote_Res");
        private JGenerationProgress progressDlg;
        private int action;
        /**
         * Set only after generation returns. windowClosed prints only when it is true, so closing
         * the progress dialog early, or after a failure, prints nothing.
         */
        private boolean bOk;
        private Route selectedFromRoute;
        private Route selectedToRoute;
        private Customer selectedCustomer;
        private Date deliveryDate;
        private List<ConsignmentNote> generatedConsignmentNotes;
        private boolean allRoutes;
        private String pnReference;

        /**
         * Only generate gets a progress dialog, started together with a CallbackThread over a
         * callback object that run also passes to the server. Other actions leave progressDlg
         * null, which the error path in run checks for.
         */
        MyThread(int action) throws RemoteException {
            this.action = action;
            if (action == ACTION_GEN_PRINT) {
                progressDlg = new JGenerationProgress(res.getString("Generate_and_Print1"), false, true, true);
                progressDlg.setSize(600, 300);
                progressDlg.setVisible(true);

                progressDlg.addWindowListener(this);
                CallbackObject callbackObj = new CallbackObject("" + hashCode());
                progressDlg.setCallbackObject(callbackObj);
                CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
                callbackThread.start();
            }
            generatedConsignmentNotes = null;
            bOk = false;
        }

        /**
         * Chooses the notes to print: the generated list for generate, otherwise a server query by
         * route range or customer for the delivery date and business unit range. During generate,
         * notes flagged for e-mail on the customer, department or delivery point are exported as
         * PDF on the server one at a time. All other notes are gathered into one report run and
         * printed together at the end. An empty result shows a message and stops.
         */
        public void printConsignmentNotes(String minBU, String maxBU, long minDep, long maxDep, String minDp, String maxDp, String externalOrderNr) {
            try {
                List<ConsignmentNote> consNotes = null;
                if (action == ACTION_GEN_PRINT) {
                    consNotes = generatedConsignmentNotes;
                } else if (btnGroupSelectionType.getSelectedValue() == SELECTION_ROUTE) {
                    // All routes queries route numbers 0 to 999999; a single route is queried by
                    // its id, and a range by route numbers.
                    if(allRoutes)
                        consNotes = ProxyAppServer.getInstance().getDeliveryMgr().getConsignmentNotesForRouteAndDate(
                            ABSUtil.fromDateToLong(deliveryDate), 0, 999999, minBU, maxBU);
                    else{
                        if(selectedFromRoute.equals(selectedToRoute))
                            consNotes = ProxyAppServer.getInstance().getDeliveryMgr().getConsignmentNotesForRouteAndDate(
                                ABSUtil.fromDateToLong(deliveryDate), selectedFromRoute.getID(), minBU, maxBU);
                        else
                            consNotes = ProxyAppServer.getInstance().getDeliveryMgr().getConsignmentNotesForRouteAndDate(
                                ABSUtil.fromDateToLong(deliveryDate), selectedFromRoute.getRouteNumber(), selectedToRoute.getRouteNumber(), minBU, maxBU);
                    }
                    
                } else {
                    // A reference equal to the resource text lblEmptyReference is sent as an empty
                    // string, and a null reference is passed through unchanged.
                    consNotes = ProxyAppServer.getInstance().getDeliveryMgr().getConsignmentNotesForCustomerAndDate(
                        ABSUtil.fromDateToLong(deliveryDate), selectedCustomer.getID(), minBU, maxBU, (res.getString("lblEmptyReference").equals(getPnReference()) ? "" : getPnReference()));
                }
                if (consNotes == null || consNotes.isEmpty()) {
                    JOptionPane.showMessageDialog(ReportConsignmentNoteForm.this,
                            res.getString("No_Consignment_Note"), res.getString("Warning"), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                Plant plant = (Plant) ProxyAppServer.getInstance().getPlantMgr().
                        genericLoad(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), Plant.class);
                String pdfExportPath = null;
                try {
                    pdfExportPath = ProxyAppServer.getInstance().getStringSettingValue("PDFEXPORTPATH");
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
                boolean isConsignmentnoteToEmail = false;
                try {
                    hasBagTransfer = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BAGTRANSFER");
                } catch (Exception e) {
                    ExceptionHandler.handleWithDialog(e, "");
                }
                String languageCode = null;
                // In customer mode one language code serves every note; in route mode it is looked
                // up for each note's customer inside the loop.
                if (btnGroupSelectionType.getSelectedValue() == SELECTION_CUSTOMER) {
                    languageCode = ProxyAppServer.getInstance().getCustomerMgr().getCustomerLanguageCode(
                            selectedCustomer.getID());
                }
                ArrayList<ReportParam> parameters = new ArrayList<>();
                Iterator<ConsignmentNote> it = consNotes.iterator();
                // Id of the last report parameter run created for an e-mailed document. It is
                // deleted before the next one is created, so at most one such run from this loop
                // remains afterwards.
                long lastSeqReport = -1;
                while (it.hasNext()) {
                    ConsignmentNote consNote = it.next();
                    ReportEngineNew ren = new ReportEngineNew("ConsignmentNote.rpt");
                    
                    if (btnGroupSelectionType.getSelectedValue() == SELECTION_ROUTE) {
                        languageCode = ProxyAppServer.getInstance().getCustomerMgr().getCustomerLanguageCode(
                            consNote.getCustomer().getID());
                    }
                    ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);

                    ren.setParameter("{?PARAM_CORRECTIONTICKETS}", String.valueOf(Boolean.TRUE));
                    ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBU));
                    ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBU));
                    ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDep));
                    ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDep));
                    ren.setParameter("{?PARAM_MIN_DELIVERYPOINT}", String.valueOf(minDp));
                    ren.setParameter("{?PARAM_MAX_DELIVERYPOINT}", String.valueOf(maxDp));
                    ren.setParameter("{?PARAM_EXTERNAL_ORDER_NUMBER}", String.valueOf(externalOrderNr));
                    if (action == ACTION_GEN_PRINT && (consNote.getCustomer().isConsignmentnoteToEmail() ||
                            (consNote.getDepartment() != null && consNote.getDepartment().isConsignmentnoteToEmail()) ||
                            (consNote.getDeliveryPoint() != null && consNote.getDeliveryPoint().isConsignmentnoteToEmail()))) {
                        // notes sent by e-mail are exported as PDF on the server instead of being printed
                        if (pdfExportPath  == null || pdfExportPath.equals(""))
                        {
                            continue;
                        }
                          isConsignmentnoteToEmail = true;
                          ArrayList<ReportParam> parametersCN = new ArrayList<>();
                          ren.setPdfExportPath(pdfExportPath);
                          ren.setInvoiceInfo(new ReportEngineNew.InvoiceInfo(
                              consNote.getNoteNumber(), 4,
                              consNote.getCustomer().getNumber()
                              ));
                          ReportParam rp = new ReportParam(consNote.getID(), 1, languageCode);
                          rp.setDateValue1(dfDeliveryDate.getSQLDate());
                          parametersCN.add(rp);
                          // Deleting the previous run first keeps only one e-mail parameter run at
                          // a time on the server.
                          if (lastSeqReport > 0) {
                              ProxyAppServer.getInstance().getApplicationAccessMgr().
                                      genericDelete(lastSeqReport, ReportParam.class);
                          }

                          long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().
                                  createReportParams(parametersCN);
                          lastSeqReport = reportRunID;
                          ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                          ProxyAppServer.getInstance().getDeliveryMgr().exportConsignmentNoteOnServer(
                                  pdfExportPath, reportRunID, consNote.getNoteNumber(), consNote.getCustomer().getNumber(),
                                  Boolean.TRUE, minBU, maxBU, minDep, maxDep, minDp, maxDp, externalOrderNr, languageCode);
                        // An order form is also exported when the bag transfer module is present,
                        // the customer's communication method code is ORDER, and the customer
                        // itself is flagged for e-mail. Its parameter run holds both the note's
                        // row and a customer row.
                        if (hasBagTransfer && consNote.getCustomer().getCommunicationMethod().getCode().equals("ORDER")
                                && consNote.getCustomer().isConsignmentnoteToEmail()) {
                            //printing order form
                            ren = new ReportEngineNew("OrderForm.rpt");
                            ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
                            ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBU));
                            ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBU));
                            ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDep));
                            ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDep));
                            ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}", String.valueOf(0));
                            ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}", String.valueOf(999999));
                            ren.setPdfExportPath(pdfExportPath);
                            ren.setInvoiceInfo(new ReportEngineNew.InvoiceInfo(
                                        consNote.getNoteNumber(), 4,
                                        consNote.getCustomer().getNumber()
                                    ));

                            // A missing plant street, phone or fax is set to an empty string
                            // before being passed as a report parameter.
                            if (plant.getAddress().getStreet() == null) {
                                plant.getAddress().setStreet("");
                            }
                            if (plant.getPhoneNo() == null) {
                                plant.setPhoneNo("");
                            }
                            if (plant.getFaxNo() == null) {
                                plant.setFaxNo("");
                            }
                            ren.setParameter("{?PARAM_PLANT}", plant.getName());
                            ren.setParameter("{?PARAM_PLANT_CITY}", plant.getAddress().getCity());
                            ren.setParameter("{?PARAM_PLANT_ZIPCODE}", plant.getAddress().getZipCode());
                            ren.setParameter("{?PARAM_PLANT_STATE}", plant.getAddress().getState());
                            String hlpStr = "";
                            if (plant.getAddress().getStreet() != null) {
                                hlpStr = plant.getAddress().getStreet();
                            }
                            ren.setParameter("{?PARAM_PLANT_ADDRESS}", hlpStr);
                            hlpStr = "";
                            if (plant.getPhoneNo() != null) {
                                hlpStr = plant.getPhoneNo();
                            }
                            ren.setParameter("{?PARAM_PLANT_PHONE}", hlpStr);
                            hlpStr = "";
                            if (plant.getFaxNo() != null) {
                                hlpStr = plant.getFaxNo();
                            }
                            ren.setParameter("{?PARAM_PLANT_FAX}", hlpStr);
                            ren.setParameter("{?PARAM_PAGE_PER_DEPARTMENT}", String.valueOf(false));
                            ren.setParameter("{?PARAM_PRINTDELIVERYDATE}", String.valueOf(true));

                           ReportParam rp2 = new ReportParam(consNote.getCustomer().getID());
                           rp2.setDateValue1(dfDeliveryDate.getSQLDate());
                            // The route id is added only when a From route was chosen with a
                            // positive id, so with All routes it is absent.
                            if (selectedFromRoute != null && selectedFromRoute.getID() > 0) {
                                    rp2.setNumber2Value(selectedFromRoute.getID());
                            }
                            rp.setNumber5Value(consNote.getBusinessUnit().getID());
                            parametersCN.add(rp2);
                            if (lastSeqReport > 0) {
                                ProxyAppServer.getInstance().getApplicationAccessMgr().
                                genericDelete(lastSeqReport, ReportParam.class);
                            }
                            long reportRunID2 = ProxyAppServer.getInstance().getApplicationAccessMgr().
                                    createReportParams(parametersCN);
                            lastSeqReport = reportRunID2;
                            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID2));
                            ProxyAppServer.getInstance().getDeliveryMgr().exportOrderFormOnServer(
                             pdfExportPath, reportRunID2, consNote.getNoteNumber(), consNote.getCustomer().getNumber(),    minBU, maxBU, minDep, maxDep, languageCode);
                        }
                         // After export, the note's EMAILSTATUS column is updated on the server.
                         ProxyAppServer.getInstance().getBillingMgr().updateColumn("CONSIGNMENTNOTE",
                            "EMAILSTATUS", consNote.getID(), 1, 4);
                      } else {
                         // A printed note only adds a row with its id and language code to the
                         // shared batch.
                         ReportParam rp = new ReportParam(consNote.getID());
                         rp.setStringValue(languageCode);
                         parameters.add(rp);
                      }
                }
                if (!parameters.isEmpty()) {
                    ReportEngineNew ren = new ReportEngineNew("ConsignmentNote.rpt");
                    ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);

                    ren.setParameter("{?PARAM_CORRECTIONTICKETS}", String.valueOf(Boolean.TRUE));
                    ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBU));
                    ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBU));
                    ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDep));
                    ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDep));
                    ren.setParameter("{?PARAM_MIN_DELIVERYPOINT}", String.valueOf(minDp));
                    ren.setParameter("{?PARAM_MAX_DELIVERYPOINT}", String.valueOf(maxDp));
                    ren.setParameter("{?PARAM_EXTERNAL_ORDER_NUMBER}", String.valueOf(externalOrderNr));

                    long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                    ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                    // If any note in this call took the e-mail path, the flag is true and the
                    // batch is not sent to the printer, although its parameter run is still
                    // created.
                    if(!isConsignmentnoteToEmail){
                        PrintingEngineManager.getInstance().doPrintConfigured(
                            ren, null, 0, "ReportConsignmentNote", true, 
                            0, ABSSettings.getWorkstationSettings());
                    }
                }
            } catch (Exception e) {
                ExceptionHandler.handleWithDialog(e, res.getString("Cannot_Print"));
            } // endcatch(Exception e)
        }

        /**
         * Closing the progress dialog prints the generated notes, but only after run has set bOk.
         * The ranges are read from the form at close time. Empty combos widen to blank through
         * ZZZZZZZZZZZZ for business units and delivery points, and to 0 through 999999 for
         * departments; a missing external order becomes an empty string.
         */
        @Override
        public void windowClosed(WindowEvent windowEvent) {
            if (!bOk) {
                return;
            }
            String minBU = " ";
            String maxBU = "ZZZZZZZZZZZZ";
            if(cmbFromBusinessUnit.getSelectedItem() != null)
                minBU = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();
            if(cmbToBusinessUnit.getSelectedItem() != null)
                maxBU = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();
                                        
            long minDep = 0;
            long maxDep = 999999L;
            if(cmbFromDepartment.getSelectedItem() != null)
                minDep = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
            if(cmbToDepartment.getSelectedItem() != null)
                maxDep = ((Department)cmbToDepartment.getSelectedItem()).getNumber();

            String minDp = " ";
            String maxDp = "ZZZZZZZZZZZZ";
            if(cmbFromDeliveryPoint.getSelectedItem() != null)
                minDp = ((DeliveryPoint)cmbFromDeliveryPoint.getSelectedItem()).getCode();
            if(cmbToDeliveryPoint.getSelectedItem() != null)
                maxDp = ((DeliveryPoint)cmbToDeliveryPoint.getSelectedItem()).getCode();
            
            String externalOrderNr = (txtExternalOrder.isFilled() ? txtExternalOrder.getText() : null);
            
            printConsignmentNotes(minBU, maxBU, minDep, maxDep, minDp, maxDp, externalOrderNr == null? "": externalOrderNr);
        } // endmethod windowClosed

        @Override
        public void windowOpened(WindowEvent windowEvent) {
        }

        @Override
        public void windowClosing(WindowEvent windowEvent) {
        }

        @Override
        public void windowIconified(WindowEvent windowEvent) {
        }

        @Override
        public void windowDeiconified(WindowEvent windowEvent) {
        }

        @Override
        public void windowActivated(WindowEvent windowEvent) {
        }

        @Override
        public void windowDeactivated(WindowEvent windowEvent) {
        }

        /**
         * Reads the ranges from the form, where -1 and null mean no department or delivery point
         * was chosen, then runs the action. Generate calls a server generator picked the same way
         * as the reprint query and passes the progress dialog's callback object. Reprint widens
         * unset ranges and prints at once, and cancel sends the note id found during validation.
         */
        @Override
        public void run() {
            try {
                String externalOrderNr = (txtExternalOrder.isFilled() ? txtExternalOrder.getText() : null);
                
                String minBU = " ";
                String maxBU = "ZZZZZZZZZZZZ";
                if(cmbFromBusinessUnit.getSelectedItem() != null)
                    minBU = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();
                if(cmbToBusinessUnit.getSelectedItem() != null)
                    maxBU = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();
                                            
                long minDep = -1;
                long maxDep = -1;
                if(cmbFromDepartment.getSelectedItem() != null)
                    minDep = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
                if(cmbToDepartment.getSelectedItem() != null)
                    maxDep = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
                              
                String minDp = null;
                String maxDp = null;
                if(cmbFromDeliveryPoint.getSelectedItem() != null)
                    minDp = ((DeliveryPoint)cmbFromDeliveryPoint.getSelectedItem()).getCode();
                if(cmbToDeliveryPoint.getSelectedItem() != null)
                    maxDp = ((DeliveryPoint)cmbToDeliveryPoint.getSelectedItem()).getCode();
                                
                if (action == ACTION_GEN_PRINT) {
                    if (btnGroupSelectionType.getSelectedValue() == SELECTION_ROUTE) {
                        if(allRoutes)
                            generatedConsignmentNotes = ProxyAppServer.getInstance().getDeliveryMgr().generateConsignmentNoteForRoutes(
                                progressDlg.getCallbackObject(), ABSUtil.fromDateToLong(deliveryDate), 0, 999999, externalOrderNr);
                        else{
                            if(selectedFromRoute.equals(selectedToRoute))
                                generatedConsignmentNotes = ProxyAppServer.getInstance().getDeliveryMgr().generateConsignmentNoteForRoute(
                                    progressDlg.getCallbackObject(), ABSUtil.fromDateToLong(deliveryDate), selectedFromRoute.getID(), externalOrderNr);
                            else
                                generatedConsignmentNotes = ProxyAppServer.getInstance().getDeliveryMgr().generateConsignmentNoteForRoutes(
                                    progressDlg.getCallbackObject(), ABSUtil.fromDateToLong(deliveryDate), selectedFromRoute.getRouteNumber(), selectedToRoute.getRouteNumber(), externalOrderNr);                            
                        }
                    } else {
                        // For customer generation, an unset department range is widened only for
                        // level 2 and an unset delivery point range only for level 3; other levels
                        // pass -1 or null.
                        if(minDep == -1 && selectedCustomer.getConsignmentNoteLevel() == 2) {
                            minDep = 0;
                            maxDep = 999999;
                        }
                        if(minDp == null && selectedCustomer.getConsignmentNoteLevel() == 3){
                            minDp = " ";
                            maxDp = "ZZZZZZZZZZZZ";
                        }
                        generatedConsignmentNotes = ProxyAppServer.getInstance().getDeliveryMgr().generateConsignmentNoteForCustomer(
                            progressDlg.getCallbackObject(), ABSUtil.fromDateToLong(deliveryDate), selectedCustomer.getID(),
                            minDep, maxDep, minDp, maxDp, externalOrderNr, false, (res.getString("lblEmptyReference").equals(getPnReference()) ? "" : getPnReference()));
                    }
                    bOk = true;
                } else if (action == ACTION_REPRINT) {
                    // Reprint always widens unset ranges, matching the defaults windowClosed uses.
                    if(minDep == -1) {
                        minDep = 0;
                        maxDep = 999999;
                    }
                    if(minDp == null) {
                        minDp = " ";
                        maxDp = "ZZZZZZZZZZZZ";
                    }
                    printConsignmentNotes(minBU, maxBU, minDep, maxDep, minDp, maxDp, externalOrderNr == null? "": externalOrderNr);
                } else {
                    ProxyAppServer.getInstance().getDeliveryMgr().cancelConsignmentNote(idOfConsignmentNote);
                }
            } catch (ProcessCancelledException pcex) {
                // no further actions needed here
            } catch (Throwable ex) {
                ex.printStackTrace();
                if (progressDlg != null) {
                    progressDlg.dispose();
                }
                ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_generate"));
            }
        } // endmethod run

        public void setSelectedFromRoute(Route selectedFromRoute) {
            this.selectedFromRoute = selectedFromRoute;
        }

        public void setSelectedToRoute(Route selectedToRoute) {
            this.selectedToRoute = selectedToRoute;
        }

        public void setSelectedCustomer(Customer selectedCustomer) {
            this.selectedCustomer = selectedCustomer;
        }

        public void setDeliveryDate(Date deliveryDate) {
            this.deliveryDate = deliveryDate;
        }
        
        public void setAllRoutes(boolean allRoutes){
            this.allRoutes = allRoutes;
        }
        
        /**
         * Holds the value from getReference: null in route mode, for customers not at level 4, or
         * when All references is ticked.
         */
        public String getPnReference(){
           return this.pnReference;
        }
        
        public void setPnReference(String pnReference){
           this.pnReference = pnReference;
        }
    } // endclass MyThread
} // endclass ReportConsignmentNoteForm
