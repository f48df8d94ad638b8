/*
 * Builds a selection dialog for the turnover forecast report and, when the user confirms, runs the
 * report on a background thread. initializeMainPanel first reads the USETURNOVERGROUP setting.
 * When the setting is off, only a notice is shown and actionOk does nothing further. Otherwise it
 * builds the range fields, fills defaults through fillDefaults and only then wires listeners
 * through addListeners. The listeners keep dependent fields in step: year spinners re-bound their
 * week spinners, plant choices narrow the business unit lists, and a single business unit unlocks
 * and filters the customer ranges. actionOk validates every range, turns each "all" choice into
 * wide bounds and hands a copy of the values to MyThread, which fills the report parameters and
 * prints or previews.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.MarketSegmentComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.PlantComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The mainPanel field and linkFromToField are not declared here and come from the base dialog.
 * This class builds the panel content, handles Ok and sets the title.
 */
public class ReportTurnoverForecastForm extends ABSReportFormSelectionDialog {

  /**
   * Loaded at the start of initializeMainPanel. Every label, message and ShowRBBtnGroup option
   * text reads from it, so nothing that uses res may run before that method.
   */
  private ABSResourceBundle res;

  private JABSFaddingLabel lblWeekSelection;

  private JLabel lblFromYear;

  private JABSSpinField dfMinYear;

  private JLabel lblToYear;

  private JABSSpinField dfMaxYear;

  private JLabel lblFromWeek;

  private JABSSpinField dfMinWeek;

  private JLabel lblToWeek;

  private JABSSpinField dfMaxWeek;

  private JABSFaddingLabel lblCustomerSelection;

  private JLabel lblFromPlant;

  private PlantComboBox cmbMinPlant;

  private PlantComboBox cmbMaxPlant;

  private JABSCheckBox cbAllPlants;

  private JLabel lblFromBusinessUnit;

  private BusinessUnitComboBox cmbMinBusinessUnit;

  private BusinessUnitComboBox cmbMaxBusinessUnit;

  private JABSCheckBox cbAllBusinessUnits;

  private JLabel lblFromMarketSegment;

  private MarketSegmentComboBox cmbMinMarketSegment;

  private MarketSegmentComboBox cmbMaxMarketSegment;

  private JABSCheckBox cbAllMarketSegments;

  private JLabel lblFromBill2Customer;

  private JABSCustomerSearchField srfFromCustomerBill;

  private JABSCustomerSearchField srfToCustomerBill;

  private JABSCheckBox cbAllCustomerBill;

  private JLabel lblFromDel2Customer;

  private JABSCustomerSearchField srfFromCustomerDel;

  private JABSCustomerSearchField srfToCustomerDel;

  private JABSCheckBox cbAllCustomerDel;

  private JABSFaddingLabel lblTurnoverGroupSelection;

  private JLabel lblFromTurnoverGroup;

  private TurnoverGroupComboBox cmbMinTurnoverGroup;

  private TurnoverGroupComboBox cmbMaxTurnoverGroup;

  private JABSCheckBox cbAllTurnoverGroups;

  private JABSFaddingLabel lblShowLevel;

  /**
   * Holds the show-level choice. Its selected value, 1 to 5 as set in ShowRBBtnGroup, goes to the
   * report unchanged as PARAM_SHOWLEVEL.
   */
  private ABSRBBtnGroup btnGroupShow;

  // if settings not active the whole selection screen does not work
  private boolean useTurnoverGroup;

  private JABSFaddingLabel lblMiscSelections;

  private JABSCheckBox cbPreview;

  /**
   * Lowest and highest customer of the business unit currently in scope, fetched in fillDefaults
   * and again in check4TheSameBU. They seed the customer search fields when an "all" box is
   * unchecked, and they become the customer bounds when it stays checked. When they are null,
   * actionOk stops with an error.
   */
  private Customer minCustomer;

  private Customer maxCustomer;

  /**
   * Create a new dialog with the ancestor passed as parameter.
   *
   * @param owner The parent frame of this dialog.
   * @throws Exception If an error occurs initializing the dialog.
   */
  public ReportTurnoverForecastForm(final Frame owner) throws Exception {
    // The title is read from res, which is only assigned in initializeMainPanel, so that method
    // must already have run by the time super returns.
    super(owner);
    setTitle(res.getString("titleTurnover_Forecast"));
    pack();
    // pack sizes the dialog to its content, and the height is then raised by 40 pixels above that
    // packed size.
    Dimension d = getSize();
    setSize(d.width, d.height + 40);
  }

  /**
   * Bounds the week spinner to 1 through the number of weeks ABSUtil reports for the given year,
   * so the allowed weeks match that year.
   */
  private static void setWeekRange(final JABSSpinField spWeek, final int year) {
    spWeek.setMinMaxValues(1, ABSUtil.getWeeksInYear(year));
  }

  /**
   * Selects the first entry of each combo box; an empty array does nothing.
   */
  private static void selectFirstIndex(final JABSComboBox[] cmbs) {
    int i = 0;
    while (i < cmbs.length)
      cmbs[i++].setSelectedIndex(0);
  }

  /**
   * Selects each combo's last entry. The target cmbs[i] is evaluated before the argument, and the
   * argument's i++ reads the same i, so both refer to one box. For three boxes, i steps through 0,
   * 1 and 2 and ends at 3. An empty model asks for index -1.
   */
  private static void selectLastIndex(final JABSComboBox[] cmbs) {
    int i = 0;
    while (i < cmbs.length)
      cmbs[i].setSelectedIndex(cmbs[i++].getModel().getSize() - 1);
  }

  /**
   * Option model for the show-level radio buttons, with five entries in this order: plant,
   * business unit, market segment, bill-to customer and delivery customer.
   */
  private class ShowRBBtnGroup extends ABSRBBtnGroupModel {

    ShowRBBtnGroup() {
      optionValues = new int[5];
      optionText = new String[5];
      int i = 0;
      // optionValues[i++] = (i) stores the incremented i, because the index is taken before the
      // increment and the right side after it. The values come out as 1, 2, 3, 4, 5 for indexes 0
      // to 4, so bill-to customer, at index 3, has value 4.
      while (i < optionValues.length) {
        optionValues[i++] = (i);
      }
      optionText[0] = res.getString("rbPlant_Text");
      optionText[1] = res.getString("rbBusinessUnit_Text");
      optionText[2] = res.getString("rbMarketSegment_Text");
      optionText[3] = res.getString("rbBillToCustomer_Text");
      optionText[4] = res.getString("rbDelToCustomer_Text");
    }
  }

  /**
   * Sets the start state of the selection. It runs before addListeners, so none of the combo or
   * checkbox changes made here trigger checkPlantSelection, check4TheSameBU or the "all" handlers.
   */
  private void fillDefaults() {
    Date date = new Date();

    // Both year spinners are limited to 1950 through 2099.
    dfMinYear.setMinMaxValues(1950, 2099);
    dfMaxYear.setMinMaxValues(1950, 2099);

    // The range ends at the current year and week. The week spinner is bounded to that year's week
    // count before the week is set.
    dfMaxYear.setIntValue(ABSUtil.getYearNumber(date));
    setWeekRange(dfMaxWeek, ABSUtil.getYearNumber(date));
    dfMaxWeek.setIntValue(ABSUtil.getWeekNumber(date));

    // The range starts four weeks earlier. The step is computed through Calendar so it can cross a
    // year boundary: in the first weeks of January the start year becomes the previous year and
    // the start week one of its last weeks. Counting both end weeks, the default spans five weeks.
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    cal.add(Calendar.WEEK_OF_YEAR, -4);
    Date fromDate = cal.getTime();

    dfMinYear.setIntValue(ABSUtil.getYearNumber(fromDate));
    setWeekRange(dfMinWeek, ABSUtil.getYearNumber(fromDate));
    dfMinWeek.setIntValue(ABSUtil.getWeekNumber(fromDate));

    // Each combo is set to its first or last entry here and then, further down, to index -1. As a
    // result, all range combos end with no selection while their "all" box is checked and they are
    // disabled.
    selectFirstIndex(new JABSComboBox[]{cmbMinPlant,
    cmbMinBusinessUnit,
    cmbMinMarketSegment,
    cmbMinTurnoverGroup});
    selectLastIndex(new JABSComboBox[]{cmbMaxPlant,
    cmbMaxBusinessUnit,
    cmbMaxMarketSegment,
    cmbMaxTurnoverGroup});

    // All six "all" boxes start checked. The two customer "all" boxes are also disabled, and
    // check4TheSameBU enables them once both business unit ends name the same unit.
    cbAllPlants.setSelected(true);
    cbAllBusinessUnits.setSelected(true);
    cbAllMarketSegments.setSelected(true);
    cbAllCustomerBill.setSelected(true);
    cbAllCustomerDel.setSelected(true);
    cbAllTurnoverGroups.setSelected(true);
    cbAllCustomerBill.setEnabled(false);
    cbAllCustomerDel.setEnabled(false);
    cmbMinPlant.setEnabled(false);
    cmbMaxPlant.setEnabled(false);
    cmbMinBusinessUnit.setEnabled(false);
    cmbMaxBusinessUnit.setEnabled(false);
    cmbMinMarketSegment.setEnabled(false);
    cmbMaxMarketSegment.setEnabled(false);
    srfFromCustomerBill.setEnabled(false);
    srfToCustomerBill.setEnabled(false);
    srfFromCustomerDel.setEnabled(false);
    srfToCustomerDel.setEnabled(false);
    cmbMinTurnoverGroup.setEnabled(false);
    cmbMaxTurnoverGroup.setEnabled(false);
    cmbMinPlant.setSelectedIndex(-1);
    cmbMaxPlant.setSelectedIndex(-1);
    cmbMinBusinessUnit.setSelectedIndex(-1);
    cmbMaxBusinessUnit.setSelectedIndex(-1);
    cmbMinMarketSegment.setSelectedIndex(-1);
    cmbMaxMarketSegment.setSelectedIndex(-1);
    cmbMinTurnoverGroup.setSelectedIndex(-1);
    cmbMaxTurnoverGroup.setSelectedIndex(-1);
    btnGroupShow.setSelectedValue(4); // BillToCustomer
    // Preview starts checked, so run calls printPreview unless the user unchecks it.
    cbPreview.setSelected(true);

    // Fetches the customer bounds for the session's current business unit. If a lookup throws, the
    // handler reports it and the field keeps what it held, which is null on a fresh dialog.
    try {
      minCustomer =
      (Customer)ProxyAppServer.getInstance().getCustomerMgr()
      .getMinCustomer(false, true, ABSSettings.getCurrentBusinessUnit().getID(), false, null);
      maxCustomer =
      (Customer)ProxyAppServer.getInstance().getCustomerMgr()
      .getMaxCustomer(false, true, ABSSettings.getCurrentBusinessUnit().getID(), false, null);
    } catch (Exception e) { ExceptionHandler.handle(e); }
  }


  /**
   * Initialize this dialog.
   *
   * @throws Exception If an error occurs initializing this dialog.
   */
  public void initializeMainPanel() throws Exception {
    // res must be loaded first, because every text below and the ShowRBBtnGroup built later read
    // from it.
    res =
    ABSResourceBundle.getBundle("ReportTurnoverForecastForm_Res");

    // The setting is looked up for the plant of the session's business unit and cast to Boolean.
    useTurnoverGroup =
    ((Boolean)ProxyAppServer.getInstance().getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(),
    "USETURNOVERGROUP")).booleanValue();

    // With the setting off, the panel holds only the cannotRun notice and every other field stays
    // null. actionOk checks the same flag and returns before touching them.
    if (false == useTurnoverGroup) {
      mainPanel = new ABSGridBagPanel();
      mainPanel.addFilledComponent(new JLabel(res.getString("cannotRun")), 1, 1, 5, 1, 2);
      return;
    }

    lblWeekSelection = new JABSFaddingLabel();
    lblWeekSelection.setText(res.getString("lblWeekSelection_Text"));
    lblFromYear = new JLabel();
    lblFromYear.setText(res.getString("lblFromYear_Text"));
    dfMinYear = new JABSSpinField();
    lblFromYear.setLabelFor(dfMinYear);

    lblToYear = new JLabel();
    lblToYear.setText(res.getString("lblToYear_Text"));
    dfMaxYear = new JABSSpinField();
    lblToYear.setLabelFor(dfMaxYear);

    lblFromWeek = new JLabel();
    lblFromWeek.setText(res.getString("lblFromWeek_Text"));
    dfMinWeek = new JABSSpinField();
    lblFromWeek.setLabelFor(dfMinWeek);

    lblToWeek = new JLabel();
    lblToWeek.setText(res.getString("lblToWeek_Text"));
    dfMaxWeek = new JABSSpinField();
    lblToWeek.setLabelFor(dfMaxWeek);

    lblCustomerSelection = new JABSFaddingLabel();
    lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

    lblFromPlant = new JLabel();
    lblFromPlant.setText(res.getString("lblFromPlant_Text"));
    // Min and max are separate combo instances over the same kind of list, and linkFromToField
    // then ties each pair together as a from/to range.
    cmbMinPlant =
    PlantComboBox.createComboBox(false);
    cmbMinPlant.setNotNull(true);
    cmbMinPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblFromPlant.setLabelFor(cmbMinPlant);

    cmbMaxPlant =
    PlantComboBox.createComboBox(false);
    cmbMaxPlant.setNotNull(true);
    cmbMaxPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbMinPlant, cmbMaxPlant);

    cbAllPlants = new JABSCheckBox();
    cbAllPlants.setText(res.getString("all_Text"));

    lblFromBusinessUnit = new JLabel();
    lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
    // Business unit combos are filled by refresh(). checkPlantSelection refreshes them again
    // later, restricted to one plant when both plant ends match.
    cmbMinBusinessUnit = new BusinessUnitComboBox();
    cmbMinBusinessUnit.refresh();
    cmbMinBusinessUnit.setNotNull(true);
    cmbMinBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblFromBusinessUnit.setLabelFor(cmbMinBusinessUnit);

    cmbMaxBusinessUnit = new BusinessUnitComboBox();
    cmbMaxBusinessUnit.refresh();
    cmbMaxBusinessUnit.setNotNull(true);
    cmbMaxBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbMinBusinessUnit, cmbMaxBusinessUnit);

    cbAllBusinessUnits = new JABSCheckBox();
    cbAllBusinessUnits.setText(res.getString("all_Text"));

    lblFromMarketSegment = new JLabel();
    lblFromMarketSegment.setText(res.getString("lblFromMarketSegment_Text"));
    cmbMinMarketSegment =
    MarketSegmentComboBox.createComboBox();
    cmbMinMarketSegment.setNotNull(true);
    cmbMinMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblFromMarketSegment.setLabelFor(cmbMinMarketSegment);

    cmbMaxMarketSegment =
    MarketSegmentComboBox.createComboBox();
    cmbMaxMarketSegment.setNotNull(true);
    cmbMaxMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbMinMarketSegment, cmbMaxMarketSegment);

    cbAllMarketSegments = new JABSCheckBox();
    cbAllMarketSegments.setText(res.getString("all_Text"));

    // The customer search fields start empty. The bill-to and delivery pairs get content only from
    // the "all" checkbox handlers and get search filters only from check4TheSameBU.
    lblFromBill2Customer = new JLabel(res.getString("lblFromBill2Customer_Text"));
    srfFromCustomerBill = new JABSCustomerSearchField();
    srfFromCustomerBill.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    srfToCustomerBill = new JABSCustomerSearchField();
    srfToCustomerBill.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    cbAllCustomerBill = new JABSCheckBox();
    cbAllCustomerBill.setText(res.getString("all_Text"));

    linkFromToField(srfFromCustomerBill, srfToCustomerBill);

    lblFromDel2Customer = new JLabel(res.getString("lblFromDel2Customer_Text"));
    srfFromCustomerDel = new JABSCustomerSearchField();
    srfFromCustomerDel.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    srfToCustomerDel = new JABSCustomerSearchField();
    srfToCustomerDel.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    cbAllCustomerDel = new JABSCheckBox();
    cbAllCustomerDel.setText(res.getString("all_Text"));

    linkFromToField(srfFromCustomerDel, srfToCustomerDel);

    lblTurnoverGroupSelection = new JABSFaddingLabel();
    lblTurnoverGroupSelection.setText(res.getString("lblTurnoverGroupSelection_Text"));

    lblFromTurnoverGroup = new JLabel();
    lblFromTurnoverGroup.setText(res.getString("lblFromTurnoverGroup_Text"));
    cmbMinTurnoverGroup =
    TurnoverGroupComboBox.createComboBox();
    cmbMinTurnoverGroup.setNotNull(true);
    cmbMinTurnoverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblFromTurnoverGroup.setLabelFor(cmbMinTurnoverGroup);

    cmbMaxTurnoverGroup =
    TurnoverGroupComboBox.createComboBox();
    cmbMaxTurnoverGroup.setNotNull(true);
    cmbMaxTurnoverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbMinTurnoverGroup, cmbMaxTurnoverGroup);

    cbAllTurnoverGroups = new JABSCheckBox();
    cbAllTurnoverGroups.setText(res.getString("all_Text"));

    lblShowLevel = new JABSFaddingLabel();
    lblShowLevel.setText(res.getString("lblShowLevel_Text"));
    // createABSRBBtnGroup builds the radio buttons from the option values 1 to 5 set in
    // ShowRBBtnGroup.
    btnGroupShow = new ShowRBBtnGroup().createABSRBBtnGroup();

    lblMiscSelections = new JABSFaddingLabel();
    lblMiscSelections.setText(res.getString("lblMiscSelections_Text"));
    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));

    mainPanel = new ABSGridBagPanel();

    mainPanel.addFilledComponent(lblWeekSelection, 1, 1, 5, 1, 2);
    mainPanel.addComponent(lblFromYear, 2, 1);
    mainPanel.addComponent(lblToYear, 3, 1);
    mainPanel.addComponent(dfMinYear, 2, 2);
    mainPanel.addComponent(dfMaxYear, 3, 2);
    mainPanel.addComponent(new JLabel(res.getString("week_Text")), 2, 3);
    mainPanel.addComponent(new JLabel(res.getString("week_Text")), 3, 3);
    mainPanel.addComponent(dfMinWeek, 2, 4);
    mainPanel.addComponent(dfMaxWeek, 3, 4);
    mainPanel.addFilledComponent(lblCustomerSelection, 4, 1, 5, 1, 2);
    mainPanel.addComponent(lblFromPlant, 5, 1);
    mainPanel.addComponent(cmbMinPlant, 5, 2);
    mainPanel.addComponent(new JLabel(res.getString("to_Text")), 5, 3);
    mainPanel.addComponent(cmbMaxPlant, 5, 4);
    mainPanel.addComponent(cbAllPlants, 5, 5);
    mainPanel.addComponent(lblFromBusinessUnit, 6, 1);
    mainPanel.addComponent(cmbMinBusinessUnit, 6, 2);
    mainPanel.addComponent(new JLabel(res.getString("to_Text")), 6, 3);
    mainPanel.addComponent(cmbMaxBusinessUnit, 6, 4);
    mainPanel.addComponent(cbAllBusinessUnits, 6, 5);
    mainPanel.addComponent(lblFromMarketSegment, 7, 1);
    mainPanel.addComponent(cmbMinMarketSegment, 7, 2);
    mainPanel.addComponent(new JLabel(res.getString("to_Text")), 7, 3);
    mainPanel.addComponent(cmbMaxMarketSegment, 7, 4);
    mainPanel.addComponent(cbAllMarketSegments, 7, 5);
    mainPanel.addComponent(lblFromBill2Customer, 8, 1);
    mainPanel.addComponent(srfFromCustomerBill, 8, 2);
    mainPanel.addComponent(new JLabel(res.getString("to_Text")), 8, 3);
    mainPanel.addComponent(srfToCustomerBill, 8, 4);
    mainPanel.addComponent(cbAllCustomerBill, 8, 5);
    mainPanel.addComponent(lblFromDel2Customer, 9, 1);
    mainPanel.addComponent(srfFromCustomerDel, 9, 2);
    mainPanel.addComponent(new JLabel(res.getString("to_Text")), 9, 3);
    mainPanel.addComponent(srfToCustomerDel, 9, 4);
    mainPanel.addComponent(cbAllCustomerDel, 9, 5);
    mainPanel.addFilledComponent(lblTurnoverGroupSelection, 10, 1, 5, 1, 2);
    mainPanel.addComponent(lblFromTurnoverGroup, 11, 1);
    mainPanel.addComponent(cmbMinTurnoverGroup, 11, 2);
    mainPanel.addComponent(new JLabel(res.getString("to_Text")), 11, 3);
    mainPanel.addComponent(cmbMaxTurnoverGroup, 11, 4);
    mainPanel.addComponent(cbAllTurnoverGroups, 11, 5);
    mainPanel.addFilledComponent(lblShowLevel, 12, 1, 2, 1, 2);
    // getRBButton is called with 1 to 5, the same numbers ShowRBBtnGroup stores as option values,
    // giving one radio button per show level.
    mainPanel.addComponent(btnGroupShow.getRBButton(1), 13, 1);
    mainPanel.addComponent(btnGroupShow.getRBButton(2), 14, 1);
    mainPanel.addComponent(btnGroupShow.getRBButton(3), 15, 1);
    mainPanel.addComponent(btnGroupShow.getRBButton(4), 16, 1);
    mainPanel.addComponent(btnGroupShow.getRBButton(5), 17, 1);
    mainPanel.addFilledComponent(lblMiscSelections, 12, 3, 2, 1, 2);
    mainPanel.addComponent(cbPreview, 13, 3, 2, 1);

    // fillDefaults must follow the layout because it uses the fields built above. addListeners
    // comes last so the defaults are applied without firing any listener.
    fillDefaults();
    addListeners();
  }

  /**
   * Wires one "all" box to its from/to combo pair. Unchecking opens the full range, from first
   * entry to last, and enables both combos for editing. Checking clears both and disables them,
   * and actionOk then uses wide default bounds instead of the combos.
   */
  private static void addListenerToAllCheckBox(final JABSCheckBox cbAll, final JABSComboBox from, final JABSComboBox to) {
    cbAll.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        JCheckBox source = (JCheckBox)e.getSource();
        if (false == source.isSelected()) {
          from.setSelectedIndex(0);
          to.setSelectedIndex(to.getModel().getSize() - 1);
          from.setEnabled(true);
          to.setEnabled(true);
        } else {
          from.clearField();
          to.clearField();
          from.setEnabled(false);
          to.setEnabled(false);
        }
      }
    });
  }

  /**
  Description: Restricts the business unit selection to the selected plant when the
               minimum and maximum plant are the same
  Execution flow:  This procedure is called from the action listeners of the plant
                   combo boxes
  */
  public void checkPlantSelection() {
    // Does nothing while either end is empty, as after fillDefaults sets index -1 or after an
    // "all" box clears the combos.
    if (cmbMinPlant.getSelectedItem() == null ||
        cmbMaxPlant.getSelectedItem() == null)
      return;

    // When both ends are the same plant, the business unit lists hold only that plant's units;
    // otherwise they list all units again.
    if (((Plant)cmbMinPlant.getSelectedItem()).equals((Plant)cmbMaxPlant.getSelectedItem())) {
      long plantID = ((Plant)cmbMinPlant.getSelectedItem()).getID();
      cmbMinBusinessUnit.refresh(plantID);
      cmbMaxBusinessUnit.refresh(plantID);
    } else {
      cmbMinBusinessUnit.refresh();
      cmbMaxBusinessUnit.refresh();
    }
    // After the reload, both business unit combos are reset to span their whole list, first to
    // last.
    cmbMinBusinessUnit.setSelectedIndex(0);
    cmbMaxBusinessUnit.setSelectedIndex(cmbMaxBusinessUnit.getModel().getSize() - 1);
  }

  /**
   * Registers all listeners. It uses every field created in initializeMainPanel, so it only works
   * after that method has built them.
   */
  protected void addListeners() {
    // Minimum year change listener
    dfMinYear.addChangeListener(new ChangeListener() {
      public void stateChanged(final ChangeEvent event) {
        // Re-bounds the start week whenever the start year changes, so the week limit follows that
        // year's week count from ABSUtil. The end-year listener below does the same for the end
        // week.
        dfMinWeek.setMinMaxValues(1, ABSUtil.getWeeksInYear(dfMinYear.getIntValue()));
      }
    });
    // Maximum year change listener
    dfMaxYear.addChangeListener(new ChangeListener() {
      public void stateChanged(final ChangeEvent event) {
        dfMaxWeek.setMinMaxValues(1, ABSUtil.getWeeksInYear(dfMaxYear.getIntValue()));
      }
    });
    addListenerToAllCheckBox(cbAllPlants, cmbMinPlant, cmbMaxPlant);
    addListenerToAllCheckBox(cbAllBusinessUnits, cmbMinBusinessUnit, cmbMaxBusinessUnit);
    addListenerToAllCheckBox(cbAllMarketSegments, cmbMinMarketSegment, cmbMaxMarketSegment);
    addListenerToAllCheckBox(cbAllTurnoverGroups, cmbMinTurnoverGroup, cmbMaxTurnoverGroup);
    // Unlike the combo pairs, the customer search fields hold Customer objects. Unchecking
    // preloads the prefetched minCustomer and maxCustomer as a full range that the user can
    // narrow, and checking clears and disables both fields.
    cbAllCustomerBill.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        JCheckBox source = (JCheckBox)e.getSource();
        if (false == source.isSelected()) {
          srfFromCustomerBill.setEnabled(true);
          srfToCustomerBill.setEnabled(true);
          srfFromCustomerBill.setPersistentObject(minCustomer);
          srfToCustomerBill.setPersistentObject(maxCustomer);
        } else {
          srfFromCustomerBill.setEnabled(false);
          srfToCustomerBill.setEnabled(false);
          srfFromCustomerBill.setPersistentObject(null);
          srfToCustomerBill.setPersistentObject(null);
        }
      }
    });
    // Same handling for the delivery customer pair, using the same minCustomer and maxCustomer as
    // the bill-to pair.
    cbAllCustomerDel.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        JCheckBox source = (JCheckBox)e.getSource();
        if (false == source.isSelected()) {
          srfFromCustomerDel.setEnabled(true);
          srfToCustomerDel.setEnabled(true);
          srfFromCustomerDel.setPersistentObject(minCustomer);
          srfToCustomerDel.setPersistentObject(maxCustomer);
        } else {
          srfFromCustomerDel.setEnabled(false);
          srfToCustomerDel.setEnabled(false);
          srfFromCustomerDel.setPersistentObject(null);
          srfToCustomerDel.setPersistentObject(null);
        }
      }
    });

    // Any change to either plant end rechecks whether the business unit lists should be narrowed
    // to one plant.
    cmbMinPlant.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        checkPlantSelection();
      }
    });
    cmbMaxPlant.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        checkPlantSelection();
      }
    });

    // Any change to either business unit end reruns check4TheSameBU, which rebuilds the whole
    // customer state.
    cmbMinBusinessUnit.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        check4TheSameBU();
      }
    });
    cmbMaxBusinessUnit.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        check4TheSameBU();
      }
    });

  }

  /**
   * Starts at -1, which the criteria updates in check4TheSameBU treat as having no previous
   * business unit to remove.
   */
  private long lastBU_ID = -1;

  /**
   * Rebuilds the customer selection after a business unit change. When both ends hold the same
   * unit, the customer bounds are refetched for that unit, the customer "all" boxes become usable,
   * and each search field is limited to customers invoiced by that unit. Otherwise the bounds
   * revert to the session's business unit, the "all" boxes are locked checked and the search
   * filters are dropped, so customer ranges can only be narrowed inside a single unit.
   */
  private void check4TheSameBU() {
    BusinessUnit minBU = (BusinessUnit)cmbMinBusinessUnit.getSelectedItem();
    BusinessUnit maxBU = (BusinessUnit)cmbMaxBusinessUnit.getSelectedItem();

    // Units are compared by ID; a null on either end takes the else branch.
    if (null != minBU && null != maxBU && minBU.getID() == maxBU.getID()) {

      // Cleared before the lookup so that, if it throws, the previous unit's customers are not
      // kept and actionOk reports the missing bounds.
      minCustomer = null;
      maxCustomer = null;
      try {
        minCustomer =
        (Customer)ProxyAppServer.getInstance().getCustomerMgr()
        .getMinCustomer(false, true, minBU.getID(), false, null);
        maxCustomer =
        (Customer)ProxyAppServer.getInstance().getCustomerMgr()
        .getMaxCustomer(false, true, minBU.getID(), false, null);
      } catch (Exception e) { ExceptionHandler.handle(e); }

      // The "all" boxes are re-selected here, and the search fields are emptied and disabled to
      // match.
      cbAllCustomerBill.setEnabled(true);
      cbAllCustomerDel.setEnabled(true);
      cbAllCustomerBill.setSelected(true);
      cbAllCustomerDel.setSelected(true);
      // setSelected on a checkbox does not fire its ActionListeners, so the handlers from
      // addListeners do not run and their checked-state effects are applied by hand here.
      srfFromCustomerBill.setEnabled(false);
      srfToCustomerBill.setEnabled(false);
      srfFromCustomerBill.setPersistentObject(null);
      srfToCustomerBill.setPersistentObject(null);
      srfFromCustomerDel.setEnabled(false);
      srfToCustomerDel.setEnabled(false);
      srfFromCustomerDel.setPersistentObject(null);
      srfToCustomerDel.setPersistentObject(null);

      // business units are the same we don't need the old ones
      SelectionCriteria billFromCriteria =
      srfFromCustomerBill.getAdditionalSelectionCriteria();
      // With existing criteria and a known previous unit, the condition for lastBU_ID is removed
      // from it. Otherwise a new criteria holding only the invoicedbu_id condition for the
      // selected unit is built and set on the field. The same step repeats below for the other
      // three search fields.
      if (null != billFromCriteria && -1 != lastBU_ID) {
        billFromCriteria.removeCondition("invoicedbu_id",
        1,
        new Long(lastBU_ID),
        9);
      } else {
        billFromCriteria = new SelectionCriteria();
        billFromCriteria.addCondition("invoicedbu_id",
        1,
        new Long(minBU.getID()),
        9);
        srfFromCustomerBill.setAdditionalSelectionCriteria(billFromCriteria);
      }
      SelectionCriteria billToCriteria =
      srfToCustomerBill.getAdditionalSelectionCriteria();
      if (null != billToCriteria && -1 != lastBU_ID) {
        billToCriteria.removeCondition("invoicedbu_id",
        1,
        new Long(lastBU_ID),
        9);
      } else {
        billToCriteria = new SelectionCriteria();
        billToCriteria.addCondition("invoicedbu_id",
        1,
        new Long(minBU.getID()),
        9);
        srfToCustomerBill.setAdditionalSelectionCriteria(billToCriteria);
      }
      // Delivery-customer fields are filtered by the same invoicing-unit condition as the bill-to
      // pair.
      SelectionCriteria delFromCriteria =
      srfFromCustomerDel.getAdditionalSelectionCriteria();
      if (null != delFromCriteria && -1 != lastBU_ID) {
        delFromCriteria.removeCondition("invoicedbu_id",
        1,
        new Long(lastBU_ID),
        9);
      } else {
        delFromCriteria = new SelectionCriteria();
        delFromCriteria.addCondition("invoicedbu_id",
        1,
        new Long(minBU.getID()),
        9);
        srfFromCustomerDel.setAdditionalSelectionCriteria(delFromCriteria);
      }
      SelectionCriteria delToCriteria =
      srfToCustomerDel.getAdditionalSelectionCriteria();
      if (null != delToCriteria && -1 != lastBU_ID) {
        delToCriteria.removeCondition("invoicedbu_id",
        1,
        new Long(lastBU_ID),
        9);
      } else {
        delToCriteria = new SelectionCriteria();
        delToCriteria.addCondition("invoicedbu_id",
        1,
        new Long(minBU.getID()),
        9);
        srfToCustomerDel.setAdditionalSelectionCriteria(delToCriteria);
      }
    } else {
      // Without a single unit, the bounds come from the session's current business unit, as in
      // fillDefaults; on failure the previous values stay.
      try {
        minCustomer =
        (Customer)ProxyAppServer.getInstance().getCustomerMgr()
        .getMinCustomer(false, true, ABSSettings.getCurrentBusinessUnit().getID(), false, null);
        maxCustomer =
        (Customer)ProxyAppServer.getInstance().getCustomerMgr()
        .getMaxCustomer(false, true, ABSSettings.getCurrentBusinessUnit().getID(), false, null);
      } catch (Exception e) { ExceptionHandler.handle(e); }

      // Both customer "all" boxes are forced checked and disabled, so customer ranges stay
      // unavailable until one business unit is chosen on both ends.
      cbAllCustomerBill.setEnabled(false);
      cbAllCustomerDel.setEnabled(false);
      cbAllCustomerBill.setSelected(true);
      cbAllCustomerDel.setSelected(true);
      // Search filters are removed so the fields no longer restrict by invoicing unit.
      srfFromCustomerBill.setAdditionalSelectionCriteria(null);
      srfToCustomerBill.setAdditionalSelectionCriteria(null);
      srfFromCustomerDel.setAdditionalSelectionCriteria(null);
      srfToCustomerDel.setAdditionalSelectionCriteria(null);
      srfFromCustomerBill.setEnabled(false);
      srfToCustomerBill.setEnabled(false);
      srfFromCustomerBill.setPersistentObject(null);
      srfToCustomerBill.setPersistentObject(null);
      srfFromCustomerDel.setEnabled(false);
      srfToCustomerDel.setEnabled(false);
      srfFromCustomerDel.setPersistentObject(null);
      srfToCustomerDel.setPersistentObject(null);
    }
  }

  /**
   * actionOk Event Handler. This method is called when the Ok button is pressed.
   * Validates the selection and starts the report in a background thread.
   *
   * @return boolean  true if the selection was valid and the report was started.
   */
  public boolean actionOk() {

    // With the setting off, the panel has no fields, so the method returns true at once without
    // starting any report.
    if (false == useTurnoverGroup) {
      return true;
    }

    // The customer bounds start at 0, but every path below either overwrites both values of a pair
    // or returns before the thread is built.
    long minBillCust = 0;
    long maxBillCust = 0;
    long minDelCust = 0;
    long maxDelCust = 0;
    int show = 0;
    boolean preview = cbPreview.isSelected();

    int minyear = dfMinYear.getIntValue();
    int maxyear = dfMaxYear.getIntValue();
    int minweek = dfMinWeek.getIntValue();
    int maxweek = dfMaxWeek.getIntValue();

    // A later end year passes regardless of weeks. Weeks are compared only when both years are
    // equal, so week 50 of one year to week 2 of the next is accepted here.
    if (maxyear < minyear) {
      JOptionPane.showMessageDialog(this, res.getString("msgMaximum_year_should"),
      res.getString("Error"),
      JOptionPane.ERROR_MESSAGE);
      return false;
    }

    if (maxyear == minyear) {
      if (minweek > maxweek) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_week_should1"),
        res.getString("Error"),
        JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }

    // For each code-based range, an unchecked "all" box means both ends must be chosen and the
    // start code must not sort after the end code by String.compareTo. A checked "all" box passes
    // a space and ZZZZZZ as the bounds instead.
    String minPlantCode;
    String maxPlantCode;
    if (!cbAllPlants.isSelected()) {
      if (cmbMinPlant.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("Min_plant_should_be"),
        res.getString("Error"),
        JOptionPane.ERROR_MESSAGE);
        return false;
      } else {
        minPlantCode = ((Plant)cmbMinPlant.getSelectedItem()).getCode();
      }

      if (cmbMaxPlant.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("Max_plant_should_be"),
        res.getString("Error"),
        JOptionPane.ERROR_MESSAGE);
        return false;
      } else {
        maxPlantCode = ((Plant)cmbMaxPlant.getSelectedItem()).getCode();
      }

      // Codes compare character by character, not numerically: "B10" sorts before "B9" because '1'
      // is below '9', so a range from B9 to B10 is rejected.
      if (minPlantCode.compareTo(maxPlantCode) > 0) {
        JOptionPane.showMessageDialog(this, res.getString("Minimum_plant_should1"),
        res.getString("Error"),
        JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      minPlantCode = " ";
      maxPlantCode = "ZZZZZZ";
    }

    String minBusinessUnitCode;
    String maxBusinessUnitCode;
    if (!cbAllBusinessUnits.isSelected()) {
      if (cmbMinBusinessUnit.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("Min_BU_should_be"),
        res.getString("Error"),
        JOptionPane.ERROR_MESSAGE);
        return false;
      } else {
        minBusinessUnitCode = ((BusinessUnit)cmbMinBusinessUnit.getSelectedItem()).getCode();
      }

      if (cmbMaxBusinessUnit.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("Max_BU_should_be"),
        res.getString("Error"),
        JOptionPane.ERROR_MESSAGE);
        return false;
      } else {
        maxBusinessUnitCode = ((BusinessUnit)cmbMaxBusinessUnit.getSelectedItem()).getCode();
      }

      if (minBusinessUnitCode.compareTo(maxBusinessUnitCode) > 0) {
        JOptionPane.showMessageDialog(this, res.getString("Minimum_BU_should1"),
        res.getString("Error"),
        JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      minBusinessUnitCode = " ";
      maxBusinessUnitCode = "ZZZZZZ";
    }

    String minMarketSegmentCode;
    String maxMarketSegmentCode;
    if (!cbAllMarketSegments.isSelected()) {
      if (cmbMinMarketSegment.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("Min_MS_should_be"),
        res.getString("Error"),
        JOptionPane.ERROR_MESSAGE);
        return false;
      } else {
        minMarketSegmentCode = ((MarketSegment)cmbMinMarketSegment.getSelectedItem()).getCode();
      }

      if (cmbMaxMarketSegment.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("Max_MS_should_be"),
        res.getString("Error"),
        JOptionPane.ERROR_MESSAGE);
        return false;
      } else {
        maxMarketSegmentCode = ((MarketSegment)cmbMaxMarketSegment.getSelectedItem()).getCode();
      }

      if (minMarketSegmentCode.compareTo(maxMarketSegmentCode) > 0) {
        JOptionPane.showMessageDialog(this, res.getString("Minimum_MS_should1"),
        res.getString("Error"),
        JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      minMarketSegmentCode = " ";
      maxMarketSegmentCode = "ZZZZZZ";
    }

    // Customer ranges compare customer numbers, not codes. With "all" checked, the bounds come
    // from minCustomer and maxCustomer, so a failed lookup there stops the report with the
    // minimum-customer message.
    if (!cbAllCustomerBill.isSelected()) {
      if (srfFromCustomerBill.getPersistentObject() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMin_Bill_Cust"),
        res.getString("Error"),
        JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minBillCust = ((Customer)srfFromCustomerBill.getPersistentObject()).getNumber();
      if (srfToCustomerBill.getPersistentObject() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMax_Bill_Cust"),
        res.getString("Error"),
        JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxBillCust = ((Customer)srfToCustomerBill.getPersistentObject()).getNumber();
      if (maxBillCust < minBillCust) {
        JOptionPane.showMessageDialog(this, res.getString("msgMax_Bill_Cust1"),
        res.getString("Error"),
        JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      if (minCustomer == null || maxCustomer == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMin_Bill_Cust"),
        res.getString("Error"),
        JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minBillCust = minCustomer.getNumber();
      maxBillCust = maxCustomer.getNumber();
    }
    // Delivery customers follow the same rules as bill-to customers and share the same prefetched
    // bounds when "all" is checked.
    if (!cbAllCustomerDel.isSelected()) {
      if (srfFromCustomerDel.getPersistentObject() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMin_Del_Cust"),
        res.getString("Error"),
        JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minDelCust = ((Customer)srfFromCustomerDel.getPersistentObject()).getNumber();
      if (srfToCustomerDel.getPersistentObject() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMax_Del_Cust"),
        res.getString("Error"),
        JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxDelCust = ((Customer)srfToCustomerDel.getPersistentObject()).getNumber();
      if (maxDelCust < minDelCust) {
        JOptionPane.showMessageDialog(this, res.getString("msgMax_Del_Cust1"),
        res.getString("Error"),
        JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      if (minCustomer == null || maxCustomer == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMin_Del_Cust"),
        res.getString("Error"),
        JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minDelCust = minCustomer.getNumber();
      maxDelCust = maxCustomer.getNumber();
    }

    String minTurnoverGroupCode;
    String maxTurnoverGroupCode;
    if (!cbAllTurnoverGroups.isSelected()) {
      if (cmbMinTurnoverGroup.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("Min_TG_should_be"),
        res.getString("Error"),
        JOptionPane.ERROR_MESSAGE);
        return false;
      } else {
        minTurnoverGroupCode = ((TurnoverGroup)cmbMinTurnoverGroup.getSelectedItem()).getCode();
      }

      if (cmbMaxTurnoverGroup.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("Max_TG_should_be"),
        res.getString("Error"),
        JOptionPane.ERROR_MESSAGE);
        return false;
      } else {
        maxTurnoverGroupCode = ((TurnoverGroup)cmbMaxTurnoverGroup.getSelectedItem()).getCode();
      }

      if (minTurnoverGroupCode.compareTo(maxTurnoverGroupCode) > 0) {
        JOptionPane.showMessageDialog(this, res.getString("Minimum_TG_should1"),
        res.getString("Error"),
        JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      // The turnover group upper bound is a longer run of Z than the other code ranges use.
      minTurnoverGroupCode = " ";
      maxTurnoverGroupCode = "ZZZZZZZZZZZZ";
    }

    // show is the radio value 1 to 5 from ShowRBBtnGroup.
    show = btnGroupShow.getSelectedValue();

    // The lowest and highest Calendar DAY_OF_WEEK values, 1 and 7, serve as the day within the
    // start week and the end week.
    java.sql.Date minDate = ABSUtil.getDateFromYearWeekDay(minyear,
    minweek,
    Calendar.getInstance().getMinimum(Calendar.DAY_OF_WEEK));
    java.sql.Date maxDate = ABSUtil.getDateFromYearWeekDay(maxyear,
    maxweek,
    Calendar.getInstance().getMaximum(Calendar.DAY_OF_WEEK));

    // The +1 counts both end weeks. If getNoWeeksInBetween returns 4 for weeks 10 to 14, noOfWeeks
    // is 5 and passes, while 10 to 15 would give 6 and be rejected.
    int noOfWeeks = ABSUtil.getNoWeeksInBetween(minDate, maxDate) + 1;

    if (noOfWeeks > 5) {
      JOptionPane.showMessageDialog(this, res.getString("msgWeek_Selection_Overflow"),
      res.getString("Error"),
      JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // Returns true once the thread has started, before the report is produced. Failures inside run
    // are reported by ExceptionHandler and do not reach this method. Only a failure building the
    // thread, such as the RemoteException its constructor declares, leads to false.
    try {
      new MyThread(minyear, maxyear, minweek, maxweek,
                   minPlantCode, maxPlantCode, minBusinessUnitCode,
                   maxBusinessUnitCode, minMarketSegmentCode,
                   maxMarketSegmentCode, minBillCust, maxBillCust,
                   minDelCust, maxDelCust, minTurnoverGroupCode,
                   maxTurnoverGroupCode, show, preview,
                   minDate,
                   maxDate,
                   noOfWeeks).start();
      return true;
    } catch (Exception e) {ExceptionHandler.handle(e);}
    return false;
  }

  /**
   * Carries a copy of every selection value, so run reads only these fields and no dialog
   * component while the report is built.
   */
  private static class MyThread extends Thread {
    private int minyear;
    private int maxyear;
    private int minweek;
    private int maxweek;
    private String minPlantCode;
    private String maxPlantCode;
    private String minBusinessUnitCode;
    private String maxBusinessUnitCode;
    private String minMarketSegmentCode;
    private String maxMarketSegmentCode;
    private String minTurnoverGroupCode;
    private String maxTurnoverGroupCode;
    private long minBillCust;
    private long maxBillCust;
    private long minDelCust;
    private long maxDelCust;
    private int show;
    private boolean preview;
    private java.sql.Date minDate;
    private java.sql.Date maxDate;
    private int noOfWeeks;

    public MyThread(int minyear,
                    int maxyear,
                    int minweek,
                    int maxweek,
                    String minPlantCode,
                    String maxPlantCode,
                    String minBusinessUnitCode,
                    String maxBusinessUnitCode,
                    String minMarketSegmentCode,
                    String maxMarketSegmentCode,
                    long minBillCust,
                    long maxBillCust,
                    long minDelCust,
                    long maxDelCust,
                    String minTurnoverGroupCode,
                    String maxTurnoverGroupCode,
                    int show,
                    boolean preview,
                    java.sql.Date minDate,
                    java.sql.Date maxDate,
                    int noOfWeeks) throws RemoteException {
      // A daemon thread, so a report still running does not keep the JVM alive on exit.
      setDaemon(true);
      this.minyear = minyear;
      this.maxyear = maxyear;
      this.minweek = minweek;
      this.maxweek = maxweek;
      this.minPlantCode = minPlantCode;
      this.maxPlantCode = maxPlantCode;
      this.minBusinessUnitCode = minBusinessUnitCode;
      this.maxBusinessUnitCode = maxBusinessUnitCode;
      this.minMarketSegmentCode = minMarketSegmentCode;
      this.maxMarketSegmentCode = maxMarketSegmentCode;
      this.minTurnoverGroupCode = minTurnoverGroupCode;
      this.maxTurnoverGroupCode = maxTurnoverGroupCode;
      this.minBillCust = minBillCust;
      this.maxBillCust = maxBillCust;
      this.minDelCust = minDelCust;
      this.maxDelCust = maxDelCust;
      this.show = show;
      this.preview = preview;
      this.minDate = minDate;
      this.maxDate = maxDate;
      this.noOfWeeks = noOfWeeks;
    }

    /**
     * Creates the report for TurnoverForecast.rpt, passes every bound as a string parameter, adds
     * the plant name and language code, then prints or previews through PrintingEngineManager. Any
     * exception, including a failed lookup, goes to ExceptionHandler.
     */
    public void run() {
      try {
        // Actual execution
        ReportEngineNew ren = new ReportEngineNew("TurnoverForecast.rpt");
        ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minyear));
        ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxyear));
        ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minweek));
        ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxweek));
        ren.setParameter("{?PARAM_MIN_PLANTCODE}", minPlantCode);
        ren.setParameter("{?PARAM_MAX_PLANTCODE}", maxPlantCode);
        ren.setParameter("{?PARAM_MIN_BUCODE}", minBusinessUnitCode);
        ren.setParameter("{?PARAM_MAX_BUCODE}", maxBusinessUnitCode);
        ren.setParameter("{?PARAM_MIN_MARKETSEGMENTCODE}", minMarketSegmentCode);
        ren.setParameter("{?PARAM_MAX_MARKETSEGMENTCODE}", maxMarketSegmentCode);
        ren.setParameter("{?PARAM_MIN_BILLTOCUSTOMERNUMBER}", String.valueOf(minBillCust));
        ren.setParameter("{?PARAM_MAX_BILLTOCUSTOMERNUMBER}", String.valueOf(maxBillCust));
        ren.setParameter("{?PARAM_MIN_DELTOCUSTOMERNUMBER}", String.valueOf(minDelCust));
        ren.setParameter("{?PARAM_MAX_DELTOCUSTOMERNUMBER}", String.valueOf(maxDelCust));
        ren.setParameter("{?PARAM_MIN_TURNOVERGROUP}", minTurnoverGroupCode);
        ren.setParameter("{?PARAM_MAX_TURNOVERGROUP}", maxTurnoverGroupCode);
        ren.setParameter("{?PARAM_SHOWLEVEL}", String.valueOf(show));
        ren.setParameter("{?PARAM_NO_OF_WEEKS}", String.valueOf(noOfWeeks));
        // String.valueOf on a java.sql.Date gives its yyyy-mm-dd form.
        ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
        ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
        // The weeks-in-year value is taken from the start year only.
        ren.setParameter("{?PARAM_WEEKS_IN_YEAR}", String.valueOf(ABSUtil.getWeeksInYear(minyear)));
        ren.setParameter("{?PARAM_PLANT}",
        ABSSettings.getCurrentBusinessUnit().getPlant().getName());
        // The language code comes from the session language when it translates descriptions.
        // Otherwise the plant's language is reloaded by its ID through genericLoad before its code
        // is read.
        Language lang = null;
        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
          lang = ABSSettings.getCurrentLanguage();
        } else {
          lang = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
          lang =
          (Language)ProxyAppServer.getInstance().getCustomerMgr()
          .genericLoad(lang.getID(), Language.class);
        }
        ren.setParameter("{?PARAM_LANGUAGECODE}", lang.getCode());
        // With preview checked, printPreview is called; unchecked, the report goes straight to
        // print.
        if (!preview) {
          PrintingEngineManager.getInstance().print(ren);
        } else {
          PrintingEngineManager.getInstance().printPreview(ren);
        }
        // End of actual execution
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }
    }
  }

}
