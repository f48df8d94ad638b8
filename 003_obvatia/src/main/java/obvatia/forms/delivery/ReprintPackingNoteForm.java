/*
 * Builds a dialog that collects from/to bounds for reprinting packing notes, then runs the reprint
 * on a background thread and prints what the server returns. A four-way radio group picks the
 * selection mode and enables only that mode's field pairs. Enabling a pair fills it with its full
 * first-to-last range, and narrowing a higher pair to one value (one depot, one customer, one
 * department) enables the dependent lower pair. actionOk validates the fields, turns empty ones
 * into open bounds and hands them all to MyThread. MyThread calls the delivery manager, sorts the
 * notes by number and sends them to the packing-note report or, on plants with the load optimizer
 * module, possibly to the optimized load document.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.DepotComboBox;
import obvatia.forms.plant.PlantDepartmentComboBox;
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
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Form-class that allows a user to reprint packing notes. The packing notes can be selected by
 * delivery date only, by depot and route, by customer (with department and distribution point)
 * or by a range of note numbers.
 */

public class ReprintPackingNoteForm extends ABSReportFormSelectionDialog {

  /**
   * Resource bundle for labels and messages, loaded in initializeMainPanel; the constructor and
   * actionOk read their texts from it.
   */
  ABSResourceBundle res;
  private JLabel lblSelectionOn;
  private ABSRBBtnGroup btnGroupSelectionOn;
  private JLabel lblDeliveryDate;
  private JABSDateField dfDeliveryDate;
  private JABSRedisplayDate txtRedisplayDeliveryDate;
  private JLabel lblMaxDeliveryDate;
  private JABSDateField dfMaxDeliveryDate;
  private JABSRedisplayDate txtRedisplayMaxDeliveryDate;
  private JABSFaddingLabel lblDepotSelection;
  private JLabel lblFromDepot;
  private DepotComboBox cmbFromDepot;
  private JLabel lblToDepot;
  private DepotComboBox cmbToDepot;
  private JLabel lblFromRoute;
  private RouteComboBox cmbFromRoute;
  private JLabel lblToRoute;
  private RouteComboBox cmbToRoute;
  private JABSFaddingLabel lblCustomerSelection;
  private JLabel lblFromCustomer;
  private JABSCustomerSearchField srfFromCustomer;
  private JLabel lblToCustomer;
  private JABSCustomerSearchField srfToCustomer;
  private JLabel lblFromDepartment;
  private DepartmentComboBox cmbFromDepartment;
  private JLabel lblToDepartment;
  private DepartmentComboBox cmbToDepartment;
  private JLabel lblFromDistributionPoint;
  private DistributionPointComboBox cmbFromDistributionPoint;
  private JLabel lblToDistributionPoint;
  private DistributionPointComboBox cmbToDistributionPoint;
  private JABSFaddingLabel lblNoteNumber;
  private JLabel lblFromNoteNumber;
  private JABSDeliveryNoteSearchField txtFromNoteNumber;
  private JLabel lblToNoteNumber;
  private JABSDeliveryNoteSearchField txtToNoteNumber;
  private JABSFaddingLabel lblMiscellaneous;
  private JLabel lblFromPlantDepartment;
  private PlantDepartmentComboBox cmbFromPlantDepartment;
  private JLabel lblToPlantDepartment;
  private PlantDepartmentComboBox cmbToPlantDepartment;
  private JABSCheckBox cbReprintPackingNotesInProgress;
  private JABSCheckBox cbMentionReprint;
  /**
   * Cache of every Day record, loaded lazily in the constructor or in repopulateRoutes; it maps
   * the delivery date's weekday number to the Day used to look up routes.
   */
  private ArrayList days;
  Customer minCustomer, maxCustomer;
  /**
   * Progress callback thread shared with the form; each MyThread constructor replaces it, and
   * MyThread.run waits on the current one before it prints.
   */
  private CallbackThread callbackThread;
  /**
   * Set once in the constructor; when true, preparePackingNotesListForPrint splits notes between
   * two reports. It stays false if the module check throws, so every note then goes to the regular
   * packing-note report.
   */
  private boolean hasLoadOptimizer;
  /**
   * True only when the database code equals CustomerCode.SRD's code, ignoring case; it lets notes
   * through to the optimized document even when their first product has a zero max cart quantity
   * or packing group.
   */
  private boolean isCustomerSRD;


  /**
   * @param f the <code>Frame</code> from which the <code>ReprintPackingNoteForm</code> is displayed
   * @throws Exception
   */
  public ReprintPackingNoteForm(java.awt.Frame f) throws Exception {
    // Loads the Day cache and the two environment flags once per dialog; failures are reported or
    // swallowed so the dialog still opens with the flags false.
    super(f);
    setTitle(res.getString("Reprint_Packing_Notes"));
    // If this load fails, days stays null, and repopulateRoutes tries the same load again before
    // it needs the list.
    if (days == null) {
      try {
        days = (ArrayList) ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null,
            Day.class);
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }
    }
    // check if the plant has the load optimizer module
    try {
      // The module check uses the plant code of the current business unit, so the flag holds for
      // the plant the dialog was opened in.
      hasLoadOptimizer = ProxyAppServer.getInstance().hasModule(
          ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "LOADOPTIMIZER");
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }
    isCustomerSRD = false;
    try {
      // Any exception while reading the database code counts as not SRD, which keeps the stricter
      // split rule in preparePackingNotesListForPrint.
      isCustomerSRD =
          CustomerCode.SRD.getCode().equalsIgnoreCase(
              ProxyAppServer.getInstance().getDatabaseCode());
    } catch (Exception e) {
      isCustomerSRD = false;
    }
  }

  /**
   * Sets the delivery date to today; the date listener added in initializeMainPanel then reloads
   * the routes for today's weekday.
   */
  private void fillDefaults() {
    dfDeliveryDate.setDate(new java.sql.Date(System.currentTimeMillis()));
  }

  /**
   * Switches the route pair on or off and swaps which date input is shown: with routes off, the
   * max delivery date is shown and actionOk sends a date range; with routes on, it is hidden and
   * actionOk sends a null max date, since routes are loaded for one date's weekday.
   */
  private void setRouteSelectionEnabled(boolean enabled) {
    // Returns early while the route combos do not exist yet, so calls made during set-up before
    // they are created are harmless.
    if (cmbFromRoute == null || cmbToRoute == null) {
      return;
    }
    cmbFromRoute.setEnabled(enabled);
    cmbToRoute.setEnabled(enabled);
    if (!enabled) {
      // Clearing the route combos makes actionOk send -1 for both route bounds.
      cmbFromRoute.setSelectedItem(null);
      cmbToRoute.setSelectedItem(null);
      lblMaxDeliveryDate.setVisible(true);
      dfMaxDeliveryDate.setVisible(true);
      txtRedisplayMaxDeliveryDate.setVisible(true);
    }
    if (enabled) {
      lblMaxDeliveryDate.setVisible(false);
      dfMaxDeliveryDate.setVisible(false);
      txtRedisplayMaxDeliveryDate.setVisible(false);
      // Routes are loaded only after the combos are enabled, because repopulateRoutes refreshes
      // only enabled route combos.
      repopulateRoutes();
    }
  }

  /**
   * Enables or disables the depot pair; when enabled it preselects the first and last depot as the
   * full range.
   */
  private void setDepotSelectionEnabled(boolean enabled) {
    cmbFromDepot.setEnabled(enabled);
    cmbToDepot.setEnabled(enabled);
    if (!enabled) {
      // Routes are turned off first so that no route stays selected while the depots are cleared.
      setRouteSelectionEnabled(false);
      cmbFromDepot.setSelectedItem(null);
      cmbToDepot.setSelectedItem(null);
    } else {
      cmbFromDepot.setSelectedIndex(0);
      cmbToDepot.setSelectedIndex(cmbToDepot.getModel().getSize() - 1);
      // When both ends land on the same index, which happens when the plant has one depot, the
      // range is a single depot and routes can be chosen.
      if (cmbFromDepot.getSelectedIndex() == cmbToDepot.getSelectedIndex()) {
        setRouteSelectionEnabled(true);
      }
    }
  }

  /**
   * Enables or disables the department pair; checkCustomerSelection calls it only with a from and
   * to customer both selected, so the from customer is never null here.
   */
  private void setDepartmentSelectionEnabled(boolean enabled) {
    cmbFromDepartment.setEnabled(enabled);
    cmbToDepartment.setEnabled(enabled);
    if (!enabled) {
      cmbFromDepartment.setSelectedItem(null);
      cmbToDepartment.setSelectedItem(null);
      // Disabling departments also disables and clears distribution points, because those depend
      // on a single selected department.
      setDistributionPointSelectionEnabled(false);
    }

    if (enabled) {
      // Both department combos are filled from the from customer's departments, which is valid
      // because this branch runs only when from and to are the same customer.
      cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
      cmbFromDepartment.setSelectedIndex(0);
      cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
      // The to end takes the last index of the list, so the default range spans every department
      // of the customer; both combos are filled from the same customer ID.
      cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
    }

  }

  /**
   * Enables or disables the distribution point pair; checkDepartmentSelection calls it with true
   * only when both department combos hold the same department.
   */
  private void setDistributionPointSelectionEnabled(boolean enabled) {
    cmbFromDistributionPoint.setEnabled(enabled);
    cmbToDistributionPoint.setEnabled(enabled);
    if (!enabled) {
      cmbFromDistributionPoint.setSelectedItem(null);
      cmbToDistributionPoint.setSelectedItem(null);
    }

    if (enabled) {
      // The distribution points of the from department fill both combos; this needs a Department
      // selected in cmbFromDepartment, which the enabling caller ensures.
      cmbFromDistributionPoint.refresh(((Department) cmbFromDepartment.getSelectedItem()).getID());
      cmbFromDistributionPoint.setSelectedIndex(0);
      cmbToDistributionPoint.refresh(((Department) cmbFromDepartment.getSelectedItem()).getID());
      cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize() - 1);
    }

  }

  /**
   * Enables or disables the customer pair together with its dependent department and distribution
   * point combos.
   */
  private void setCustomerSelectionEnabled(boolean enabled) {
    srfFromCustomer.setEnabled(enabled);
    srfToCustomer.setEnabled(enabled);
    if (!enabled) {
      // Clearing both customers and the lower combos makes actionOk fall back to its open bounds
      // for customer, department and distribution point.
      srfFromCustomer.setPersistentObject(null);
      srfToCustomer.setPersistentObject(null);
      cmbFromDepartment.setEnabled(enabled);
      cmbToDepartment.setEnabled(enabled);
      cmbFromDistributionPoint.setEnabled(enabled);
      cmbToDistributionPoint.setEnabled(enabled);
      cmbFromDepartment.setSelectedItem(null);
      cmbToDepartment.setSelectedItem(null);
      cmbFromDistributionPoint.setSelectedItem(null);
      cmbToDistributionPoint.setSelectedItem(null);

    } else {
      // The lowest and highest customer of the current business unit form the default range; if
      // they are the same customer, checkCustomerSelection at once enables departments.
      try {
        Customer minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr()
            .getMinCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), false, null);
        Customer maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr()
            .getMaxCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), false, null);
        //Fills the from/to fields of the customer searchfields
        srfFromCustomer.setPersistentObject(minCustomer);
        srfToCustomer.setPersistentObject(maxCustomer);
        // The explicit call is needed because setting the persistent object here does not go
        // through the action listener wiring.
        checkCustomerSelection();
      } catch (Exception e) {
        // A failed lookup leaves the search fields as they were and only reports the error.
        ExceptionHandler.handle(e);
      }
    }
  }

  /**
   * Creates every field, connects the listeners that cascade enablement between the field pairs,
   * lays out the grid and applies the defaults; the default mode is applied last so its listener
   * finds all components present.
   */
  public void initializeMainPanel() throws Exception {

    // The bundle must be loaded before any label text below is read from it.
    res = ABSResourceBundle.getBundle("ReprintPackingNote_Res");
    lblSelectionOn = new JLabel();
    lblSelectionOn.setText(res.getString("lblSelectionOn_Text"));
    btnGroupSelectionOn = new SelectionOnRBBtnGroup().createABSRBBtnGroup();
    // Each mode change runs MyRBChangeListener, which enables one group of fields and disables and
    // clears the rest.
    btnGroupSelectionOn.addPropertyChangeListener(new MyRBChangeListener());
    lblDeliveryDate = new JLabel();
    lblDeliveryDate.setText(res.getString("lblDeliveryDate_Text"));
    dfDeliveryDate = new JABSDateField();
    // repopulate routes when the delivery date changes
    dfDeliveryDate.addDateChangeListener(new DateChangeListener() {
      public void dateChanged(DateChangeEvent e) {
        repopulateRoutes();
      }
    });
    txtRedisplayDeliveryDate = new JABSRedisplayDate();
    txtRedisplayDeliveryDate.setRedisplayFor(dfDeliveryDate);
    lblMaxDeliveryDate = new JLabel();
    lblMaxDeliveryDate.setText(res.getString("lblMaxDeliveryDate_Text"));
    dfMaxDeliveryDate = new JABSDateField();
    txtRedisplayMaxDeliveryDate = new JABSRedisplayDate();
    txtRedisplayMaxDeliveryDate.setRedisplayFor(dfMaxDeliveryDate);
    linkFromToField(dfDeliveryDate, dfMaxDeliveryDate);
    lblDepotSelection = new JABSFaddingLabel();
    lblDepotSelection.setText(res.getString("lblDepotSelection_Text"));
    lblFromDepot = new JLabel();
    lblFromDepot.setText(res.getString("lblFromDepot_Text"));
    cmbFromDepot = DepotComboBox.createComboBox();
    // Each change of either depot runs checkDepotSelection, which turns routes on only for a
    // single depot.
    cmbFromDepot.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkDepotSelection();
      }
    });
    cmbFromDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToDepot = new JLabel();
    lblToDepot.setText(res.getString("lblToDepot_Text"));
    cmbToDepot = DepotComboBox.createComboBox();
    cmbToDepot.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkDepotSelection();
      }
    });
    cmbToDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Both depot combos list the depots of the current business unit's plant.
    cmbFromDepot.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
    cmbToDepot.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
    linkFromToField(cmbFromDepot, cmbToDepot);

    lblFromRoute = new JLabel();
    lblFromRoute.setText(res.getString("lblFromRoute_Text"));
    cmbFromRoute = RouteComboBox.createComboBox();
    cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToRoute = new JLabel();
    lblToRoute.setText(res.getString("lblToDepot_Text"));
    cmbToRoute = RouteComboBox.createComboBox();
    cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromRoute, cmbToRoute);

    lblCustomerSelection = new JABSFaddingLabel();
    lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
    lblFromCustomer = new JLabel();
    lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
    srfFromCustomer = new JABSCustomerSearchField();
    srfFromCustomer.setFilterForProcessedBU(true);
    srfFromCustomer.setFilterForActive(true);
    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Each change of either customer runs checkCustomerSelection, which turns departments on only
    // for a single customer.
    srfFromCustomer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkCustomerSelection();
      }
    });
    lblToCustomer = new JLabel();
    lblToCustomer.setText(res.getString("lblToDepot_Text"));
    srfToCustomer = new JABSCustomerSearchField();
    srfToCustomer.setFilterForProcessedBU(true);
    srfToCustomer.setFilterForActive(true);
    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToCustomer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkCustomerSelection();
      }
    });
    linkFromToField(srfFromCustomer, srfToCustomer);

    lblFromDepartment = new JLabel();
    lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
    cmbFromDepartment = DepartmentComboBox.createComboBox();
    cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Each change of either department runs checkDepartmentSelection, which turns distribution
    // points on only for a single department.
    cmbFromDepartment.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkDepartmentSelection();
      }
    });
    lblToDepartment = new JLabel();
    lblToDepartment.setText(res.getString("lblToDepot_Text"));
    cmbToDepartment = DepartmentComboBox.createComboBox();
    cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToDepartment.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkDepartmentSelection();
      }
    });
    linkFromToField(cmbFromDepartment, cmbToDepartment);

    lblFromDistributionPoint = new JLabel();
    lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));
    cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
    cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToDistributionPoint = new JLabel();
    lblToDistributionPoint.setText(res.getString("lblToDepot_Text"));
    cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
    cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);

    lblNoteNumber = new JABSFaddingLabel();
    lblNoteNumber.setText(res.getString("lblNoteNumber_Text"));
    lblFromNoteNumber = new JLabel();
    lblFromNoteNumber.setText(res.getString("lblFromNoteNumber_Text"));
    // The from and to note fields get identical search settings, so both lookups offer the same
    // notes.
    txtFromNoteNumber = new JABSDeliveryNoteSearchField();
    txtFromNoteNumber.setNotNull(true);
    txtFromNoteNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    txtFromNoteNumber.setNoOfChars(22);
    txtFromNoteNumber.setFilterForPackingNotes(true);
    txtFromNoteNumber.setFilterForPackingDepartment(false);
    txtFromNoteNumber.setFilterForBusinessUnit(true);
    txtFromNoteNumber.setFilterForOutStandingNotes(false);
    txtFromNoteNumber.setFilterForPrintedNotes(false);
    txtFromNoteNumber.setFilterForDates(false);

    lblToNoteNumber = new JLabel();
    lblToNoteNumber.setText(res.getString("lblToDepot_Text"));
    txtToNoteNumber = new JABSDeliveryNoteSearchField();
    txtToNoteNumber.setNotNull(true);
    txtToNoteNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    txtToNoteNumber.setNoOfChars(22);
    txtToNoteNumber.setFilterForPackingNotes(true);
    txtToNoteNumber.setFilterForPackingDepartment(false);
    txtToNoteNumber.setFilterForBusinessUnit(true);
    txtToNoteNumber.setFilterForOutStandingNotes(false);
    txtToNoteNumber.setFilterForPrintedNotes(false);
    txtToNoteNumber.setFilterForDates(false);
    linkFromToField(txtFromNoteNumber, txtToNoteNumber);

    lblMiscellaneous = new JABSFaddingLabel();
    lblMiscellaneous.setText(res.getString("lblMiscellaneous_Text"));
    lblFromPlantDepartment = new JLabel();
    lblFromPlantDepartment.setText(res.getString("lblFromPlantDepartment_Text"));
    cmbFromPlantDepartment = PlantDepartmentComboBox.createComboBox();
    cmbFromPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToPlantDepartment = new JLabel();
    lblToPlantDepartment.setText(res.getString("lblToDepot_Text"));
    cmbToPlantDepartment = PlantDepartmentComboBox.createComboBox();
    cmbToPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromPlantDepartment, cmbToPlantDepartment);
    cbReprintPackingNotesInProgress = new JABSCheckBox();
    cbReprintPackingNotesInProgress.setSelected(false);
    cbReprintPackingNotesInProgress.setText(res.getString("cbReprintPackingNotesInProgress_Text"));

    mainPanel = new ABSGridBagPanel();
    mainPanel.addComponent(lblSelectionOn, 1, 1);
    mainPanel.addComponent(btnGroupSelectionOn.getRBButton(SelectionOnRBBtnGroup.ALL_ROUTES), 1, 2,
        2, 1);
    mainPanel.addComponent(btnGroupSelectionOn.getRBButton(SelectionOnRBBtnGroup.ROUTE_DEPOT), 2, 2,
        2, 1);
    mainPanel.addComponent(btnGroupSelectionOn.getRBButton(SelectionOnRBBtnGroup.CUSTOMER), 1, 4, 2,
        1);
    mainPanel.addComponent(btnGroupSelectionOn.getRBButton(SelectionOnRBBtnGroup.NOTE_NUMBER), 2,
        4, 2, 1);
    mainPanel.addComponent(lblDeliveryDate, 4, 1);
    mainPanel.addComponent(dfDeliveryDate, 4, 2, 1, 1);
    txtRedisplayDeliveryDate.setPreferredSize(ABSGridBagPanel.DIMENSION_140);
    mainPanel.addFilledComponent(txtRedisplayDeliveryDate, 4, 3, 1, 1, 2);
    mainPanel.addComponent(lblMaxDeliveryDate, 4, 4);
    mainPanel.addComponent(dfMaxDeliveryDate, 4, 5, 1, 1);
    txtRedisplayMaxDeliveryDate.setPreferredSize(ABSGridBagPanel.DIMENSION_140);
    mainPanel.addFilledComponent(txtRedisplayMaxDeliveryDate, 4, 6, 1, 1, 2);
    mainPanel.addFilledComponent(lblDepotSelection, 7, 1, 6, 1, 2);
    mainPanel.addComponent(lblFromDepot, 8, 1);
    mainPanel.addComponent(cmbFromDepot, 8, 2, 2, 1);
    mainPanel.addComponent(lblToDepot, 8, 4);
    mainPanel.addComponent(cmbToDepot, 8, 5, 2, 1);
    mainPanel.addComponent(lblFromRoute, 9, 1);
    mainPanel.addComponent(cmbFromRoute, 9, 2, 2, 1);
    mainPanel.addComponent(lblToRoute, 9, 4);
    mainPanel.addComponent(cmbToRoute, 9, 5, 2, 1);

    mainPanel.addFilledComponent(lblCustomerSelection, 10, 1, 6, 1, 2);
    mainPanel.addComponent(lblFromCustomer, 11, 1);
    mainPanel.addComponent(srfFromCustomer, 11, 2, 2, 1);
    mainPanel.addComponent(lblToCustomer, 11, 4);
    mainPanel.addComponent(srfToCustomer, 11, 5, 2, 1);
    mainPanel.addComponent(lblFromDepartment, 12, 1);
    mainPanel.addComponent(cmbFromDepartment, 12, 2, 2, 1);
    mainPanel.addComponent(lblToDepartment, 12, 4);
    mainPanel.addComponent(cmbToDepartment, 12, 5, 2, 1);
    mainPanel.addComponent(lblFromDistributionPoint, 13, 1);
    mainPanel.addComponent(cmbFromDistributionPoint, 13, 2, 2, 1);
    mainPanel.addComponent(lblToDistributionPoint, 13, 4);
    mainPanel.addComponent(cmbToDistributionPoint, 13, 5, 2, 1);

    mainPanel.addFilledComponent(lblNoteNumber, 14, 1, 6, 1, 2);
    mainPanel.addComponent(lblFromNoteNumber, 15, 1);
    mainPanel.addComponent(txtFromNoteNumber, 15, 2, 2, 1);
    mainPanel.addComponent(lblToNoteNumber, 15, 4);
    mainPanel.addComponent(txtToNoteNumber, 15, 5, 2, 1);

    mainPanel.addFilledComponent(lblMiscellaneous, 16, 1, 6, 1, 2);
    mainPanel.addComponent(lblFromPlantDepartment, 17, 1);
    mainPanel.addComponent(cmbFromPlantDepartment, 17, 2, 2, 1);
    mainPanel.addComponent(lblToPlantDepartment, 17, 4);
    mainPanel.addComponent(cmbToPlantDepartment, 17, 5, 2, 1);

    mainPanel.addComponent(cbReprintPackingNotesInProgress, 18, 2, 2, 1);
    //added check box mentionreprint to report
    cbMentionReprint = new JABSCheckBox();
    cbMentionReprint.setSelected(false);
    cbMentionReprint.setText(res.getString("cbMentionReprint_Text"));
    mainPanel.addComponent(cbMentionReprint, 19, 2, 2, 1);
    // ALL_ROUTES is the mode when the DEFAULT_PACKINGNOTE_SEL setting is used as default or its
    // value is null; a value outside 1 to 4 reaches the listener's default case, which changes no
    // field.
    int value = SelectionOnRBBtnGroup.ALL_ROUTES;
    if (!ProxyAppServer.getInstance().isSettingUsedAsDefault("DEFAULT_PACKINGNOTE_SEL")) {

      try {
        value = ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULT_PACKINGNOTE_SEL");

      } catch (NullPointerException ey) {
        // value was null
      }

    }
    // The date is set before the mode so that a ROUTE_DEPOT default, which may enable routes,
    // finds a delivery date; repopulateRoutes returns without loading when the date is null.
    fillDefaults();
    btnGroupSelectionOn.setSelectedValue(value);
    // Plant departments default to the full range of the plant: the first entry as the from end
    // and the last as the to end.
    cmbFromPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
    cmbFromPlantDepartment.setSelectedIndex(0);
    cmbToPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
    cmbToPlantDepartment.setSelectedIndex(cmbToPlantDepartment.getModel().getSize() - 1);
    // Both note fields start empty; in NOTE_NUMBER mode actionOk refuses to continue until both
    // are filled.
    txtFromNoteNumber.setPersistentObject(null);
    txtToNoteNumber.setPersistentObject(null);
  }

  /**
   * Radio group model with four modes; the value 1 to 4 is matched by MyRBChangeListener and sent
   * unchanged as selectionOn to the server.
   */
  private class SelectionOnRBBtnGroup extends ABSRBBtnGroupModel {

    public static final int ALL_ROUTES = 1;
    public static final int ROUTE_DEPOT = 2;
    public static final int CUSTOMER = 3;
    public static final int NOTE_NUMBER = 4;
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReprintPackingNote_Res");

    SelectionOnRBBtnGroup() {
      // The two arrays are parallel: optionText[i] is the label of the button whose value is
      // optionValues[i].
      optionValues = new int[4];
      optionText = new String[4];
      optionValues[0] = ALL_ROUTES;
      optionText[0] = res.getString("lbl1Date_only_all_routes");
      optionValues[1] = ROUTE_DEPOT;
      optionText[1] = res.getString("lbl2Route_Depot");
      optionValues[2] = CUSTOMER;
      optionText[2] = res.getString("lbl3Customer");
      optionValues[3] = NOTE_NUMBER;
      optionText[3] = res.getString("lbl4Note_Number");
    }
  }

  /**
   * Keeps one group of fields per mode active; every other group is disabled and cleared, so its
   * values reach actionOk as open bounds.
   */
  private class MyRBChangeListener implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
      // Only events from the selection group are handled; the selected value is read from the
      // group, not taken from the event.
      if (evt.getSource() == btnGroupSelectionOn) {
        switch (((Integer) btnGroupSelectionOn.getSelectedValue()).intValue()) {
          case SelectionOnRBBtnGroup.ALL_ROUTES:
            setDepotSelectionEnabled(false);
            setCustomerSelectionEnabled(false);
            txtFromNoteNumber.setEnabled(false);
            txtToNoteNumber.setEnabled(false);
            break;
          // Enabling depots preselects their full range, and if that is a single depot, routes are
          // enabled as well.
          case SelectionOnRBBtnGroup.ROUTE_DEPOT:
            setDepotSelectionEnabled(true);
            setCustomerSelectionEnabled(false);
            txtFromNoteNumber.setEnabled(false);
            txtToNoteNumber.setEnabled(false);
            break;
          // Enabling customers loads the business unit's min and max customer, and departments
          // follow when those are the same customer.
          case SelectionOnRBBtnGroup.CUSTOMER:
            setDepotSelectionEnabled(false);
            setCustomerSelectionEnabled(true);
            txtFromNoteNumber.setEnabled(false);
            txtToNoteNumber.setEnabled(false);
            break;
          case SelectionOnRBBtnGroup.NOTE_NUMBER:
            setDepotSelectionEnabled(false);
            setCustomerSelectionEnabled(false);
            txtFromNoteNumber.setEnabled(true);
            txtToNoteNumber.setEnabled(true);
            // clear the search fields
            txtFromNoteNumber.setPersistentObject(null);
            // The note fields are cleared on entering this mode, so the user must pick both notes
            // before actionOk accepts.
            txtToNoteNumber.setPersistentObject(null);
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Reads every field into a bound, checks that enabled search fields are filled and that the note
   * range is in order, then starts MyThread with the bounds. Empty fields become open bounds:
   * depot codes " " to "ZZZZZZZZZZZZ", route, customer and distribution point numbers -1,
   * department numbers 0 to 999999, note numbers 0 and plant department codes " " to "ZZZZZZ".
   * Returns true once the thread is started, false after an error dialog or a failure to create
   * the thread.
   */
  public boolean actionOk() {
    final int selectionOn = ((Integer) btnGroupSelectionOn.getSelectedValue()).intValue();
    final Date deliveryDate;
    deliveryDate = dfDeliveryDate.getSQLDate();
    // the max delivery date only applies while it is visible
    final Date maxDeliveryDate;
    // The max date is hidden whenever routes are enabled, so in that case only the single delivery
    // date is sent.
    if (dfMaxDeliveryDate.isVisible()) {
      maxDeliveryDate = dfMaxDeliveryDate.getSQLDate();
    } else {
      maxDeliveryDate = null;
    }
    final String minDepotCode;
    if (cmbFromDepot.getSelectedItem() != null) {
      minDepotCode = ((Depot) cmbFromDepot.getSelectedItem()).getCode();
    } else {
      minDepotCode = " ";
    }
    final String maxDepotCode;
    if (cmbToDepot.getSelectedItem() != null) {
      maxDepotCode = ((Depot) cmbToDepot.getSelectedItem()).getCode();
    } else {
      maxDepotCode = "ZZZZZZZZZZZZ";
    }
    final long minRouteNo;
    if (cmbFromRoute.getSelectedItem() != null) {
      minRouteNo = ((Route) cmbFromRoute.getSelectedItem()).getRouteNumber();
    } else {
      minRouteNo = -1;
    }
    final long maxRouteNo;
    if (cmbToRoute.getSelectedItem() != null) {
      maxRouteNo = ((Route) cmbToRoute.getSelectedItem()).getRouteNumber();
    } else {
      maxRouteNo = -1;
    }
    // The customer checks apply only while the customer fields are enabled, that is, in CUSTOMER
    // mode; in other modes the cleared fields pass as -1.
    if (srfFromCustomer.getSelectedCustomer() == null && srfFromCustomer.isEnabled()) {
      JOptionPane.showMessageDialog(this, res.getString("msgYou_should_enter_min_customer"), res
          .getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if (srfToCustomer.getSelectedCustomer() == null && srfToCustomer.isEnabled()) {
      JOptionPane.showMessageDialog(this, res.getString("msgYou_should_enter_max_customer"), res
          .getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;

    }
    final long minCustomerNo;
    if (srfFromCustomer.getSelectedCustomer() != null) {
      minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
    } else {
      minCustomerNo = -1;
    }
    final long maxCustomerNo;
    if (srfToCustomer.getSelectedCustomer() != null) {
      maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
    } else {
      maxCustomerNo = -1;
    }
    final long minDepartmentCode;
    if (cmbFromDepartment.getSelectedItem() != null) {
      minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
    } else {
      minDepartmentCode = 0;
    }
    final long maxDepartmentCode;
    if (cmbToDepartment.getSelectedItem() != null) {
      maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
    } else {
      maxDepartmentCode = 999999;
    }
    final long minDistributionPointNo;
    if (cmbFromDistributionPoint.getSelectedItem() != null) {
      minDistributionPointNo = ((DistributionPoint) cmbFromDistributionPoint.getSelectedItem())
          .getDistributionPointNumber();
    } else {
      minDistributionPointNo = -1;
    }
    final long maxDistributionPointNo;
    if (cmbToDistributionPoint.getSelectedItem() != null) {
      maxDistributionPointNo = ((DistributionPoint) cmbToDistributionPoint.getSelectedItem())
          .getDistributionPointNumber();
    } else {
      maxDistributionPointNo = -1;
    }

    // The note checks apply only in NOTE_NUMBER mode; in other modes both note bounds are 0 and
    // the order check below passes.
    if (txtFromNoteNumber.getSelectedNote() == null && txtFromNoteNumber.isEnabled()) {
      JOptionPane.showMessageDialog(this, res.getString("msgYou_should_enter_a"), res
          .getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    final long minNoteNo;
    if (txtFromNoteNumber.getSelectedNote() != null) {
      minNoteNo = txtFromNoteNumber.getSelectedNote().getNoteNumber();
    } else {
      minNoteNo = 0;
    }

    if (txtToNoteNumber.getSelectedNote() == null && txtToNoteNumber.isEnabled()) {
      JOptionPane.showMessageDialog(this, res.getString("msgYou_should_enter_a1"), res
          .getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    final long maxNoteNo;
    if (txtToNoteNumber.getSelectedNote() != null) {
      maxNoteNo = txtToNoteNumber.getSelectedNote().getNoteNumber();
    } else {
      maxNoteNo = 0;
    }
    // A from note of 1050 and a to note of 1040 are rejected here; equal notes pass and select one
    // note.
    if (minNoteNo > maxNoteNo) {
      JOptionPane.showMessageDialog(this, res.getString("msgMinimum_note_number"), res
          .getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    final String minPackDepCode;
    if (cmbFromPlantDepartment.getSelectedItem() != null) {
      minPackDepCode = ((PlantDepartment) cmbFromPlantDepartment.getSelectedItem()).getCode();
    } else {
      minPackDepCode = " ";
    }
    final String maxPackDepCode;
    if (cmbToPlantDepartment.getSelectedItem() != null) {
      maxPackDepCode = ((PlantDepartment) cmbToPlantDepartment.getSelectedItem()).getCode();
    } else {
      maxPackDepCode = "ZZZZZZ";
    }
    // Both checkbox states are read on the event thread so MyThread never touches the checkboxes.
    final boolean alsoReprintInProgress = cbReprintPackingNotesInProgress.isSelected();
    final boolean mentionReprint = cbMentionReprint.isSelected();
    // MyThread's constructor can throw RemoteException and also opens the progress window, so it
    // runs inside this try.
    try {
      (new MyThread(selectionOn, deliveryDate, maxDeliveryDate, minDepotCode, maxDepotCode,
          minRouteNo, maxRouteNo, minCustomerNo, maxCustomerNo, minDepartmentCode,
          maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo, minNoteNo, maxNoteNo,
          minPackDepCode, maxPackDepCode, alsoReprintInProgress, mentionReprint)).start();
      return true;
    } catch (Exception e) {
      ExceptionHandler.handle(e);
      return false;
    }
  }

  //Enable/disable departments if the customer is same for from and to customer
  public void checkCustomerSelection() {

    if (srfFromCustomer.getSelectedCustomer() != null
        && srfToCustomer.getSelectedCustomer() != null) {
      if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()))
        setDepartmentSelectionEnabled(true);
      else
        setDepartmentSelectionEnabled(false);
    }
  }

  //Enable/disable distribution points if the department is same for from and to department
  public void checkDepartmentSelection() {

    if (cmbFromDepartment.getSelectedItem() != null && cmbToDepartment.getSelectedItem() != null) {
      if (cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem()))
        setDistributionPointSelectionEnabled(true);
      else
        setDistributionPointSelectionEnabled(false);
    }
  }

  //Enable/disable routes if depot is same for from and to routes
  public void checkDepotSelection() {

    if (cmbFromDepot.getSelectedItem() != null && cmbToDepot.getSelectedItem() != null) {
      if (cmbFromDepot.getSelectedItem().equals(cmbToDepot.getSelectedItem()))
        setRouteSelectionEnabled(true);
      else
        setRouteSelectionEnabled(false);
    }
  }

  /**
   * Populates the from-to Route comboboxes with the routes of the weekday of the delivery date and
   * the selected from depot. Called when the delivery date changes or the route selection gets
   * enabled.
   */
  public void repopulateRoutes() {
    // Without a delivery date there is no weekday, so the route lists are left unchanged.
    if (dfDeliveryDate.getDate() == null) {
      return;
    }
    Day day = null;
    // The weekday number is matched against Day.getDayNumber below; if several Days share it, the
    // last one in the list is used.
    int dayNr = ABSUtil.getABSDayOfWeek(dfDeliveryDate.getDate());
    if (days == null) {
      try {
        days = (ArrayList) ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null,
            Day.class);
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }
    }
    java.util.Iterator it = days.iterator();
    while (it.hasNext()) {
      Day d = (Day) it.next();
      if (d.getDayNumber() == dayNr) {
        day = d;
      }
    }
    // No Day matches the weekday, so the route lists keep their previous contents.
    if (day == null) {
      return;
    }
    if (cmbFromRoute.isEnabled()) {
      long depotID = -1;
      // The from depot supplies the depot ID for both route combos; -1 is passed when no depot is
      // selected.
      if (cmbFromDepot.getSelectedItem() != null) {
        depotID = ((Depot) cmbFromDepot.getSelectedItem()).getID();
      }
      cmbFromRoute.refresh(day, depotID);
      // The from route defaults to the first route and the to route to the last, so the default
      // range covers every route of that day and depot.
      cmbFromRoute.setSelectedIndex(0);

    }
    if (cmbToRoute.isEnabled()) {
      long depotID = -1;
      if (cmbFromDepot.getSelectedItem() != null) {
        depotID = ((Depot) cmbFromDepot.getSelectedItem()).getID();
      }
      cmbToRoute.refresh(day, depotID);
      cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() - 1);
    }
  }

  /**
   * Background job for one reprint request: it holds a snapshot of the bounds, calls the delivery
   * manager, then prints the sorted notes. The constructor runs on the caller's thread and sets up
   * the progress window and callback thread before start.
   */
  private class MyThread extends Thread {

    ABSResourceBundle res = ABSResourceBundle.getBundle("ReprintPackingNote_Res");
    int selectionOn;
    Date deliveryDate;
    Date maxDeliveryDate;
    String minDepotCode;
    String maxDepotCode;
    long minRouteNo;
    long maxRouteNo;
    long minCustomerNo;
    long maxCustomerNo;
    long minDepartmentCode;
    long maxDepartmentCode;
    long minDistributionPointNo;
    long maxDistributionPointNo;
    long minNoteNo;
    long maxNoteNo;
    String minPackDepCode;
    String maxPackDepCode;
    boolean alsoReprintInProgress;
    boolean mentionReprint;
    JGenerationProgress progress;


    MyThread(int selectionOn, Date deliveryDate, Date maxDeliveryDate, String minDepotCode,
        String maxDepotCode, long minRouteNo, long maxRouteNo, long minCustomerNo,
        long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode,
        long minDistributionPointNo, long maxDistributionPointNo, long minNoteNo, long maxNoteNo,
        String minPackDepCode, String maxPackDepCode, boolean alsoReprintInProgress,
        boolean mentionReprint) throws java.rmi.RemoteException {
      // A daemon thread does not keep the JVM alive if the application exits while a reprint is
      // still running.
      this.setDaemon(true);
      this.selectionOn = selectionOn;
      this.deliveryDate = deliveryDate;
      this.maxDeliveryDate = maxDeliveryDate;
      this.minDepotCode = minDepotCode;
      this.maxDepotCode = maxDepotCode;
      this.minRouteNo = minRouteNo;
      this.maxRouteNo = maxRouteNo;
      this.minCustomerNo = minCustomerNo;
      this.maxCustomerNo = maxCustomerNo;
      this.minDepartmentCode = minDepartmentCode;
      this.maxDepartmentCode = maxDepartmentCode;
      this.minDistributionPointNo = minDistributionPointNo;
      this.maxDistributionPointNo = maxDistributionPointNo;
      this.minNoteNo = minNoteNo;
      this.maxNoteNo = maxNoteNo;
      this.minPackDepCode = minPackDepCode;
      this.maxPackDepCode = maxPackDepCode;
      this.alsoReprintInProgress = alsoReprintInProgress;
      this.mentionReprint = mentionReprint;
      progress = new JGenerationProgress(res.getString("titleReprint_Packing_Notes"), true);
      // The callback object is named by this thread's hash code and shared between the progress
      // window, the callback thread and the server call in run.
      CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
      progress.setCallbackObject(callbackObj);
      // The outer field is overwritten, so run synchronizes with the callback thread started by
      // the latest MyThread.
      callbackThread = new CallbackThread(progress, callbackObj);
      callbackThread.start();
    }

    /**
     * Fetches the notes, waits for the callback thread, then prints; the progress window is ended
     * on every path, including empty results and cancellation.
     */
    public void run() {

      ArrayList returnData = null;
      try {
        // The dates go to the server as longs through ABSUtil.fromDateToLong; maxDeliveryDate is
        // null whenever route selection was active.
        returnData = ProxyAppServer
            .getInstance()
            .getDeliveryMgr()
            .reprintPackingNotes(progress.getCallbackObject(), selectionOn,
                ABSUtil.fromDateToLong(deliveryDate), ABSUtil.fromDateToLong(maxDeliveryDate),
                minDepotCode, maxDepotCode, minRouteNo, maxRouteNo, minCustomerNo, maxCustomerNo,
                minDepartmentCode, maxDepartmentCode, minDistributionPointNo,
                maxDistributionPointNo, minNoteNo, maxNoteNo, minPackDepCode, maxPackDepCode,
                alsoReprintInProgress, mentionReprint,
                ABSSettings.getCurrentBusinessUnit().getID());
      } catch (Exception ex) {
        // A failed call leaves returnData null and falls into the empty-result branch below.
        ExceptionHandler.handle(ex);
      }
      // The callback thread is synchronized before any printing starts or the progress window is
      // closed.
      callbackThread.forSynchronize();

      // With nothing to print, a message is shown, then blanked, and the progress window is ended
      // without a report.
      if (returnData == null || returnData.size() == 0) {
        try {
          progress.setMessage(res.getString(" progress_Message"));
          progress.setMessage(" ");
          progress.endProcess();
        } catch (Exception ex2) {
          ExceptionHandler.handle(ex2);
        }
        return;
      }
      // Sorting by note number puts the report parameters, and the progress messages, in ascending
      // note order.
      Collections.sort(returnData, new MyComparator());

      try {
        preparePackingNotesListForPrint(returnData);
      }
      catch (ProcessCancelledException e) {}
      catch (Exception ex) {
        ExceptionHandler.handle(ex);
      } finally {
        try {
          progress.endProcess();
        } catch (Exception ee) {
          ExceptionHandler.handle(ee);
        }
      }
    }

    /**
     * Splits the sorted notes between the regular packing-note report and the optimized load
     * document, keeping their order in each list, and prints the regular report first. Only notes
     * whose customer is auto-load packing and has print flag 1 can reach the optimized list, and
     * only the first line's product is checked. For example, a note whose first product has
     * packing group 0 goes to the regular report unless isCustomerSRD is true.
     */
    private void preparePackingNotesListForPrint(ArrayList packNotes) throws Exception {
      Iterator it = packNotes.iterator();
      ArrayList packingNoteReportList = new ArrayList();
      ArrayList OptimizedLoadDocReportList = new ArrayList();

      // if has loadoptimizer, then check the Load optimizer settings of the customer of the pn
      if (hasLoadOptimizer) {
        while (it.hasNext()) {
          PackingNote pn = (PackingNote) it.next();
          // only auto load customers that print the load optimizer document get the optimized doc
          if (pn.getCustomer().isAutoLoadPacking()
              && pn.getCustomer().getPrintLoadOptimizerDocument() == 1) {
            // A qualifying note with no lines has no product to check, so it stays on the regular
            // report.
            if (pn.getAllPackingNoteLines() == null || pn.getAllPackingNoteLines().isEmpty()) {
              packingNoteReportList.add(pn);
            } else {
              PackingNoteLine pnl = (PackingNoteLine) pn.getAllPackingNoteLines().get(0);

              // avoid groups with MaxCartQty=0, except for SRD
              if ((pnl.getProduct().getMaxCartQty() == 0 || pnl.getProduct().getPackingGroup() == 0)
                  && !isCustomerSRD) {
                packingNoteReportList.add(pn);
              } else {
                OptimizedLoadDocReportList.add(pn);
              }
            }
          } else {
            packingNoteReportList.add(pn);
          }
        }

        // Both print calls return at once for an empty list, so a split that puts every note on
        // one side prints only one report.
        actionPrintPackingNote(packingNoteReportList);

        actionPrintOptimizedLoadPackingDocReport(OptimizedLoadDocReportList);
      } else {
        // without the load optimizer all notes are printed as regular packing notes
        actionPrintPackingNote(packNotes);
      }
    }

    /**
     * Prints the regular packing-note report for the given notes: each note number becomes a
     * ReportParam row, the rows are stored on the server under a report run ID, and that ID, the
     * reprint flag and a language code go to the report. An empty list prints nothing.
     */
    private void actionPrintPackingNote(ArrayList packNotes) throws Exception {
      if (packNotes.size() == 0) {
        return;
      }
      String path = "";
      try {
        path = ProxyAppServer.getInstance().getStringSettingValue("REPORT_PATH");
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }
      ReportEngineNew ren = new ReportEngineNew("Packingnote.rpt");
      ArrayList parameters = new ArrayList();
      ReportParam rp = null;
      PackingNote pn = null;

      for (Iterator it = packNotes.iterator(); it.hasNext(); ) {
        pn = (PackingNote) it.next();
        rp = new ReportParam(pn.getNoteNumber());
        parameters.add(rp);
        // The progress message is updated per note while the parameters are built, before anything
        // prints.
        progress.setMessage(res.getString(" progress_Message2") + " " + pn.getNoteNumber());
      }
      //Sets a parameter that determines if the word reprint should appear on the report
      ren.setParameter("{?REPRINT}", mentionReprint ? "true" : "false");
      ren.setParameter("{?PARAM_EXCLUDEBULKPUTUP}", "false");
      //Loads records into temporary table
      long reportRunID = 0;
      reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(
          parameters);
      //Sets report run id which is used for identifying this particular lines of the temporary table
      ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
      //Selects translationcode
      Language language = null;
      // The current language is used when it translates descriptions; otherwise the plant's
      // language is used. Either way it is loaded again by ID before its code is read.
      if (ABSSettings.getCurrentLanguage().isTranslateDescription())
        language = ABSSettings.getCurrentLanguage();
      else
        language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
      language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
          language.getID(), Language.class);

      //Sets translationcode parameter
      ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));

      // The print runs with the configuration named "ReprintPackingNote"; the optimized document
      // uses the same name, so both reports share it.
      PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 0, "ReprintPackingNote",
          true, 0, ABSSettings.getWorkstationSettings());
    }

    /**
     * Prints the optimized load document for the given notes in the same steps as
     * actionPrintPackingNote: note numbers stored as report rows under a run ID, the reprint flag
     * and the language code as parameters. An empty list prints nothing.
     */
    private void actionPrintOptimizedLoadPackingDocReport(ArrayList packNotes) throws Exception {
      if (packNotes.size() == 0) {
        return;
      }

      ReportEngineNew ren = new ReportEngineNew("OptimizedLoadPackingDoc.rpt");

      ArrayList parameters = new ArrayList();
      ReportParam rp = null;
      PackingNote pn = null;

      for (Iterator it = packNotes.iterator(); it.hasNext(); ) {
        pn = (PackingNote) it.next();
        rp = new ReportParam(pn.getNoteNumber());
        parameters.add(rp);
        progress.setMessage(res.getString(" progress_Message2") + " " + pn.getNoteNumber());
      }

      //Sets a parameter that determines if the word reprint should appear on the report
      ren.setParameter("{?REPRINT}", mentionReprint ? "true" : "false");
      ren.setParameter("{?PARAM_EXCLUDEBULKPUTUP}", "false");
      //Loads records into temporary table
      long reportRunID = 0;
      reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(
          parameters);
      //Sets report run id which is used for identifying this particular lines of the temporary table
      ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
      //Selects translationcode
      Language language = null;
      if (ABSSettings.getCurrentLanguage().isTranslateDescription())
        language = ABSSettings.getCurrentLanguage();
      else
        language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
      language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
          language.getID(), Language.class);

      //Sets translationcode parameter
      ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));

      PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 0, "ReprintPackingNote",
          true, 0, ABSSettings.getWorkstationSettings());
    }
  }

  /**
   * Orders packing notes by ascending note number, used by MyThread before printing.
   */
  private class MyComparator implements java.util.Comparator<PackingNote> {
    public int compare(PackingNote po1, PackingNote po2) {
      // Comparing with == and < avoids subtracting two longs; for example notes 12 and 15 give -1,
      // and 15 and 12 give 1.
      if (po1.getNoteNumber() == po2.getNoteNumber()) {
        return 0;
      } else if (po1.getNoteNumber() < po2.getNoteNumber()) {
        return -1;
      } else {
        return 1;
      }
    }
  }
}
