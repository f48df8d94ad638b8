/*
 * Builds the selection dialog for a yearly report of recorded weights per plant, checks the
 * entered ranges, and runs the report on a background thread. initializeMainPanel loads the
 * resource bundle, creates and lays out every field, wires the listeners, and ends with
 * fillDefaults, which presets the last completed period range and a full plant range. The
 * enable/disable helpers and checkPlantSelection keep the plant, business unit, market segment and
 * weighing category ranges in step with their All boxes, and allow business units to be chosen
 * only within a single plant. actionOk validates a span of at most 13 periods, turns periods into
 * week bounds and the ranges into code bounds, and resolves a language code. It then hands a copy
 * of all values to MyThread, which sets the report parameters and prints or previews the report.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.WeighingCategory;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.MarketSegmentComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.PlantComboBox;
import obvatia.forms.product.WeighingCategoryComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Each range is a From/To pair of fields with an All check box. When All is ticked the pair is
 * disabled, and actionOk passes fixed wide bounds instead of reading the combos.
 */
public class ReportYearRecordedWeightsPerPlantForm extends ABSReportFormSelectionDialog {

    /**
     * Source of every label, message and option text. Only initializeMainPanel assigns it, so the
     * constructor, SoilCleanRBBtnGroup and actionOk all depend on that method having run first.
     */
    ABSResourceBundle res;

    /**
     * Section headings, spread over several grid columns by addFilledComponent; they hold no
     * selection state.
     */
    JABSFaddingLabel lblPeriodSelection;
    JABSFaddingLabel lblWeightSelection;
    JABSFaddingLabel lblPlantSelection;
    JABSFaddingLabel lblWeighingCategorySelection;
    JABSFaddingLabel lblShowLevelsSelection;
    JABSFaddingLabel lblMiscellaneousSelection;

    /**
     * Year and period bounds. initializeMainPanel limits the years to 1980–2099 and the periods to
     * 1–13, and fillDefaults presets them to the most recent completed span.
     */
    private JLabel lblFromYear;
    private JABSSpinField dfMinYear;
    private JLabel lblToYear;
    private JABSSpinField dfMaxYear;

    private JLabel lblFromPeriod;
    private JABSSpinField dfMinPeriod;
    private JLabel lblToPeriod;
    private JABSSpinField dfMaxPeriod;

    /**
     * Plant range. A change in either combo reruns checkPlantSelection, which resets the business
     * unit range below to All.
     */
    private JLabel lblFromPlant;
    private JLabel lblToPlant;
    private PlantComboBox cmbFromPlant;
    private PlantComboBox cmbToPlant;
    private JABSCheckBox cbAllPlants;
    /**
     * Business unit range. Its combos are filled only from the From plant, and its All box is only
     * ever enabled by a check that From and To plant are equal.
     */
    private JLabel lblFromBusinessUnit;
    private JLabel lblToBusinessUnit;
    private BusinessUnitComboBox cmbFromBusinessUnit;
    private BusinessUnitComboBox cmbToBusinessUnit;
    private JABSCheckBox cbAllBusinessUnits;
    /**
     * Market segment range. It is independent of the plant selection.
     */
    private JLabel lblFromMarketSegment;
    private JLabel lblToMarketSegment;
    private MarketSegmentComboBox cmbFromMarketSegment;
    private MarketSegmentComboBox cmbToMarketSegment;
    private JABSCheckBox cbAllMarketSegments;

    /**
     * Weighing category range. Both lists are loaded from the link table in initializeMainPanel
     * and again in fillDefaults.
     */
    private JLabel lblFromWeighingCategory;
    private JLabel lblToWeighingCategory;
    private WeighingCategoryComboBox cmbFromWeighingCategory;
    private WeighingCategoryComboBox cmbToWeighingCategory;
    private JABSCheckBox cbAllWeighingCategories;

    /**
     * Report levels to show. The listeners in initializeMainPanel tie business unit level to plant
     * level.
     */
    private JABSCheckBox cbShowPlantLevel;
    private JABSCheckBox cbShowBusinessUnitLevel;
    private JABSCheckBox cbShowMarketSegmentLevel;

    /**
     * cbSelections and cbPreview become the show-selection and print-or-preview flags passed to
     * MyThread.
     */
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;

    /**
     * Soil or clean weights choice, built from SoilCleanRBBtnGroup; option value 1 means soil
     * weights.
     */
    private ABSRBBtnGroup btnGroupSoilClean;

    /**
     * Report file name. fillDefaults uses it to look up the stored print configuration, and
     * MyThread uses it to build the report engine.
     */
    private static final String reportName = "YearReportWeightsPerPlant.rpt";

    /**
     * setTitle reads res, which only initializeMainPanel assigns. That method must therefore
     * already have run by the time super(f) returns, or res is still null here.
     */
    public ReportYearRecordedWeightsPerPlantForm(Frame f) throws Exception {
        super(f);
        setTitle(res.getString("titleYear_Report_Weights_per_Plant"));
    }

    /**
     * Presets every selection to its default; it runs at the end of initializeMainPanel, once all
     * fields exist. Periods are four-week blocks, so the week number divided by 4 with integer
     * division gives the number of completed periods. For example, week 10 gives period 2, and
     * weeks 52 and 53 both give period 13.
     */
    private void fillDefaults() {
        Calendar cal = Calendar.getInstance();
        // as default select the previous period
        Date d = new Date(cal.getTime().getTime());
        // Taking the week before today means only periods whose weeks all lie before the current
        // week count. Today in week 9 gives week 8 and period 2, while today in week 8 gives week
        // 7 and period 1, because period 2 is still running.
        d = ABSUtil.getDatePlusWeeks(d, -1);
        dfMaxPeriod.setIntValue(ABSUtil.getWeekNumber(d) / 4);
        int maxperiod = dfMaxPeriod.getIntValue();
        // Zero means the previous week is one of weeks 1–3, so no period of its year is complete
        // yet. The whole prior year, periods 1 to 13, is selected instead.
        if (maxperiod == 0) {
            // special case for the first weeks of the year
            dfMaxPeriod.setIntValue(13);
            dfMinPeriod.setIntValue(1);
            dfMaxYear.setIntValue(ABSUtil.getYearNumberOfWeek(d) - 1);
            dfMinYear.setIntValue(ABSUtil.getYearNumberOfWeek(d) - 1);
        } else {
            // The range starts in the previous year one period after the end period, or at period 1
            // of the same year when the end is period 13, so it covers exactly 13 periods. For
            // example, with an end of period 2 in year Y, the start is
            // period 3 of year Y-1. That is the widest range actionOk accepts.
            dfMinPeriod.setIntValue(maxperiod % 13 + 1);
            // The year is also taken from the previous week. Today in week 1 of year Y therefore
            // still gives year Y-1, week 52 and period 13, so the range is periods 1 to 13 of year
            // Y-1.
            dfMinYear.setIntValue(ABSUtil.getYearNumberOfWeek(d) - (maxperiod == 13 ? 0 : 1));
            dfMaxYear.setIntValue(ABSUtil.getYearNumberOfWeek(d));
        }

        // Plants default to an explicit range over the whole list rather than All. Through
        // setPlantSelectionEnabled and checkPlantSelection, this also resets the business unit
        // state.
        cbAllPlants.setSelected(false);
        setPlantSelectionEnabled(true);

        // The same-plant check is repeated here because checkPlantSelection returns early when a
        // plant combo is empty. In that case the else branch disables the All box rather than
        // leaving its previous state.
        cbAllBusinessUnits.setSelected(true);
        // this cannot be selected if From Plant is not the same with To Plant
        if ((cmbFromPlant.getSelectedItem() != null) && (cmbToPlant.getSelectedItem() != null)) {
            cbAllBusinessUnits.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
        } else {
            cbAllBusinessUnits.setEnabled(false);
        }
        setBusinessUnitSelectionEnabled(false);

        // Market segments default to All, and their All box can always be unticked.
        cbAllMarketSegments.setSelected(true);
        cbAllMarketSegments.setEnabled(true);
        setMarketSegmentSelectionEnabled(false);

        // The weighing category lists are reloaded before the All box clears and disables both
        // combos.
        cmbFromWeighingCategory.loadDataFromLinkTable();
        cmbToWeighingCategory.loadDataFromLinkTable();
        cbAllWeighingCategories.setSelected(true);
        setWeighingCategorySelectionEnabled(false);

        // Show selections by default
        cbSelections.setSelected(true);

        // Value 1 is the soil weights option of SoilCleanRBBtnGroup.
        btnGroupSoilClean.setSelectedValue(1);

        FormPrintConfiguration fpc;
        // A print configuration stored for this report and workstation decides whether preview
        // starts ticked. With none stored, preview defaults to on.
        fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportYearRecordedWeightsPerPlant", ReportYearRecordedWeightsPerPlantForm.reportName, ABSSettings.getWorkstationSettings());
        cbPreview.setSelected((fpc != null) ? fpc.isPreview() : true);

    }

    /**
     * Disabling clears both weighing category combos. Enabling selects the first entry in From and
     * the last in To, so the range starts out covering the whole list.
     */
    private void setWeighingCategorySelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromWeighingCategory.clearField();
            cmbToWeighingCategory.clearField();
        }
        cmbFromWeighingCategory.setEnabled(enabled);
        cmbToWeighingCategory.setEnabled(enabled);
        if (enabled) {
            cmbFromWeighingCategory.setSelectedIndex(0);
            cmbToWeighingCategory.setSelectedIndex(cmbToWeighingCategory.getModel().getSize() - 1);
        }
    }

    /**
     * Follows the same pattern as the weighing category helper. The difference is that the combos
     * are enabled or disabled before being reset, and disabling sets the selection to null instead
     * of calling clearField.
     */
    private void setMarketSegmentSelectionEnabled(boolean enabled) {
        cmbFromMarketSegment.setEnabled(enabled);
        cmbToMarketSegment.setEnabled(enabled);
        if (!enabled) {
            cmbFromMarketSegment.setSelectedItem(null);
            cmbToMarketSegment.setSelectedItem(null);
        }
        if (enabled) {
            cmbFromMarketSegment.setSelectedIndex(0);
            cmbToMarketSegment.setSelectedIndex(cmbToMarketSegment.getModel().getSize() - 1);
        }
    }

    /**
     * Disabling plants also forces business units to All and locks that box, because business
     * units can only be picked within one plant. Enabling selects the full plant list and then
     * runs checkPlantSelection, so the business unit box matches the new range.
     */
    private void setPlantSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromPlant.clearField();
            cmbToPlant.clearField();
            cbAllBusinessUnits.setSelected(true);
            cbAllBusinessUnits.setEnabled(false);
            setBusinessUnitSelectionEnabled(false);
        }
        cmbFromPlant.setEnabled(enabled);
        cmbToPlant.setEnabled(enabled);
        if (enabled) {
            cmbFromPlant.setSelectedIndex(0);
            cmbToPlant.setSelectedIndex(cmbToPlant.getModel().getSize() - 1);
            checkPlantSelection();
        }
    }

    /**
     * When enabled, both combos are filled with the From plant's business units for the current
     * system user, then set to the first and last entry. Using only the From plant is consistent
     * because the sole caller passing true is the All box listener, and that box is enabled only
     * when From and To plant are equal. If either plant combo is empty, the method returns after
     * enabling the combos, leaving them unfilled.
     */
    private void setBusinessUnitSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromBusinessUnit.setSelectedItem(null);
            cmbToBusinessUnit.setSelectedItem(null);
        }
        cmbFromBusinessUnit.setEnabled(enabled);
        cmbToBusinessUnit.setEnabled(enabled);
        if (enabled) {
            if ((cmbFromPlant.getSelectedItem() == null) || (cmbToPlant.getSelectedItem() == null)) {
                return;
            }
            cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant(((Plant) cmbFromPlant.getSelectedItem()).getID());
            cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant(((Plant) cmbFromPlant.getSelectedItem()).getID());
            cmbFromBusinessUnit.setSelectedIndex(0);
            cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);
        }
    }

    /**
     * Creates every field, wires the listeners that keep the ranges consistent, places all
     * components on mainPanel, and finally applies the defaults. res is loaded first because every
     * text below comes from it, and fillDefaults comes last because it reads and sets nearly every
     * field created here.
     */
    public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.getBundle("ReportYearRecordedWeightsPerPlantForm_Res");

        lblPeriodSelection = new JABSFaddingLabel();
        lblPeriodSelection.setText(res.getString("lblPeriodSelection_Text"));

        lblFromYear = new JLabel();
        lblFromYear.setText(res.getString("lblFromYear_Text"));
        dfMinYear = new JABSSpinField();
        // Year limits for both spin fields; the period fields below are limited to the 13 periods
        // that actionOk converts into weeks.
        dfMinYear.setMinMaxValues(1980, 2099);
        lblFromYear.setLabelFor(dfMinYear);
        lblToYear = new JLabel();
        lblToYear.setText(res.getString("lblToYear_Text"));
        dfMaxYear = new JABSSpinField();
        dfMaxYear.setMinMaxValues(1980, 2099);
        lblToYear.setLabelFor(dfMaxYear);

        lblFromPeriod = new JLabel();
        lblFromPeriod.setText(res.getString("lblFromPeriod_Text"));
        dfMinPeriod = new JABSSpinField();
        dfMinPeriod.setMinMaxValues(1, 13);
        lblFromPeriod.setLabelFor(dfMinPeriod);
        lblToPeriod = new JLabel();
        // Every To label in this dialog uses the lblToYear_Text resource.
        lblToPeriod.setText(res.getString("lblToYear_Text"));
        dfMaxPeriod = new JABSSpinField();
        dfMaxPeriod.setMinMaxValues(1, 13);
        lblToPeriod.setLabelFor(dfMaxPeriod);

        lblPlantSelection = new JABSFaddingLabel();
        lblPlantSelection.setText(res.getString("lblPlantSelection_Text"));

        lblFromPlant = new JLabel();
        lblFromPlant.setText(res.getString("lblFromPlant_Text"));
        // Both plant combos are filled for the current system user and marked not-null. Any change
        // in either one reruns checkPlantSelection, so the business unit range returns to All
        // whenever the plant range changes.
        cmbFromPlant = PlantComboBox.createComboBox(false);
        cmbFromPlant.refreshForSystemUser(null);
        cmbFromPlant.setNotNull(true);
        cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromPlant.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        checkPlantSelection();
                    }
                }
        );
        lblToPlant = new JLabel();
        lblToPlant.setText(res.getString("lblToYear_Text"));
        cmbToPlant = PlantComboBox.createComboBox(false);
        cmbToPlant.refreshForSystemUser(null);
        cmbToPlant.setNotNull(true);
        cmbToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToPlant.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        checkPlantSelection();
                    }
                }
        );

        linkFromToField(cmbFromPlant, cmbToPlant);

        // Ticking All disables the plant range and business unit choice; unticking restores the
        // full plant range.
        cbAllPlants = new JABSCheckBox();
        cbAllPlants.setText(res.getString("lblAll"));
        cbAllPlants.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        setPlantSelectionEnabled(!cbAllPlants.isSelected());
                    }
                }
        );
        lblFromBusinessUnit = new JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
        // The business unit combos start empty and are filled only when
        // setBusinessUnitSelectionEnabled(true) runs for the selected plant.
        cmbFromBusinessUnit = new BusinessUnitComboBox();
        cmbFromBusinessUnit.setNotNull(true);
        cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToBusinessUnit = new JLabel();
        lblToBusinessUnit.setText(res.getString("lblToYear_Text"));
        cmbToBusinessUnit = new BusinessUnitComboBox();
        cmbToBusinessUnit.setNotNull(true);
        cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);

        // Unticking All enables and fills the business unit range; ticking it clears and disables
        // that range.
        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("lblAll"));
        cbAllBusinessUnits.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
                    }
                }
        );

        lblFromMarketSegment = new JLabel();
        lblFromMarketSegment.setText(res.getString("lblFromMarketSegment_Text"));
        // Market segment combos come from the factory method and need no plant, unlike the
        // business unit combos.
        cmbFromMarketSegment = MarketSegmentComboBox.createComboBox();
        cmbFromMarketSegment.setNotNull(true);
        cmbFromMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToMarketSegment = new JLabel();
        lblToMarketSegment.setText(res.getString("lblToYear_Text"));
        cmbToMarketSegment = MarketSegmentComboBox.createComboBox();
        cmbToMarketSegment.setNotNull(true);
        cmbToMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromMarketSegment, cmbToMarketSegment);

        cbAllMarketSegments = new JABSCheckBox();
        cbAllMarketSegments.setText(res.getString("lblAll"));
        cbAllMarketSegments.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        setMarketSegmentSelectionEnabled(!cbAllMarketSegments.isSelected());
                    }
                }
        );

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

        lblFromWeighingCategory = new JLabel();
        lblFromWeighingCategory.setText(res.getString("lblFromWeighingCategory_Text"));
        // The weighing category combos are loaded from the link table at creation, so they already
        // hold entries when fillDefaults runs.
        cmbFromWeighingCategory = WeighingCategoryComboBox.createComboBox();
        cmbFromWeighingCategory.loadDataFromLinkTable();
        cmbFromWeighingCategory.setNotNull(true);
        cmbFromWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToWeighingCategory = new JLabel();
        lblToWeighingCategory.setText(res.getString("lblToYear_Text"));
        cmbToWeighingCategory = WeighingCategoryComboBox.createComboBox();
        cmbToWeighingCategory.loadDataFromLinkTable();
        cmbToWeighingCategory.setNotNull(true);
        cmbToWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromWeighingCategory, cmbToWeighingCategory);

        cbAllWeighingCategories = new JABSCheckBox();
        cbAllWeighingCategories.setText(res.getString("lblAll"));
        cbAllWeighingCategories.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        setWeighingCategorySelectionEnabled(!cbAllWeighingCategories.isSelected());
                    }
                }
        );

        cbShowPlantLevel = new JABSCheckBox();
        cbShowPlantLevel.setText(res.getString("cbPlantLevel_Text"));
        // Unticking plant level also unticks business unit level, and the next listener ticks
        // plant level when business unit level is ticked. Together they keep business unit level
        // dependent on plant level. Calling setSelected does not fire these ActionListeners, so
        // the two listeners do not trigger each other.
        cbShowPlantLevel.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        if (!cbShowPlantLevel.isSelected()) {
                            cbShowBusinessUnitLevel.setSelected(false);
                        }
                    }
                }
        );
        cbShowBusinessUnitLevel = new JABSCheckBox();
        cbShowBusinessUnitLevel.setText(res.getString("cbBusinessUnitLevel_Text"));
        cbShowBusinessUnitLevel.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        if (cbShowBusinessUnitLevel.isSelected()) {
                            cbShowPlantLevel.setSelected(true);
                        }
                    }
                }
        );
        // Market segment level has no listener and does not depend on the other levels.
        cbShowMarketSegmentLevel = new JABSCheckBox();
        cbShowMarketSegmentLevel.setText(res.getString("cbMarketSegmentLevel_Text"));

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));

        // Created only after res is loaded, because the model's constructor reads its option texts
        // from res.
        btnGroupSoilClean = (new SoilCleanRBBtnGroup()).createABSRBBtnGroup();

        lblWeightSelection = new JABSFaddingLabel();
        lblWeightSelection.setText(res.getString("lblWeightSelection_Text"));
        lblWeighingCategorySelection = new JABSFaddingLabel();
        lblWeighingCategorySelection.setText(res.getString("lblWeighingCategorySelection_Text"));
        lblShowLevelsSelection = new JABSFaddingLabel();
        lblShowLevelsSelection.setText(res.getString("lblShowLevelsSelection_Text"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));

        mainPanel = new ABSGridBagPanel();

        // Period fields, soil/clean buttons and the section headings share the top rows. The four
        // range rows follow, then levels and miscellaneous options side by side.
        mainPanel.addFilledComponent(lblPeriodSelection, 1, 1, 5, 1, 2);
        mainPanel.addComponent(lblFromYear, 2, 1);
        mainPanel.addComponent(dfMinYear, 2, 2, 1, 1);
        mainPanel.addComponent(lblToYear, 2, 3);
        mainPanel.addComponent(dfMaxYear, 2, 4, 1, 1);

        mainPanel.addComponent(lblFromPeriod, 3, 1);
        mainPanel.addComponent(dfMinPeriod, 3, 2, 1, 1);
        mainPanel.addComponent(lblToPeriod, 3, 3);
        mainPanel.addComponent(dfMaxPeriod, 3, 4, 1, 1);

        mainPanel.addFilledComponent(lblWeightSelection, 1, 6, 4, 1, 2);
        mainPanel.addComponent(btnGroupSoilClean.getRBButton(1), 2, 6);
        mainPanel.addComponent(btnGroupSoilClean.getRBButton(2), 3, 6);

        mainPanel.addFilledComponent(lblPlantSelection, 4, 1, 9, 1, 2);

        mainPanel.addComponent(lblFromPlant, 5, 1);
        mainPanel.addComponent(cmbFromPlant, 5, 2, 3, 1);
        mainPanel.addComponent(lblToPlant, 5, 5);
        mainPanel.addComponent(cmbToPlant, 5, 6, 3, 1);
        mainPanel.addComponent(cbAllPlants, 5, 9, 1, 1);

        mainPanel.addComponent(lblFromBusinessUnit, 6, 1);
        mainPanel.addComponent(cmbFromBusinessUnit, 6, 2, 3, 1);
        mainPanel.addComponent(lblToBusinessUnit, 6, 5);
        mainPanel.addComponent(cmbToBusinessUnit, 6, 6, 3, 1);
        mainPanel.addComponent(cbAllBusinessUnits, 6, 9, 1, 1);

        mainPanel.addComponent(lblFromMarketSegment, 7, 1);
        mainPanel.addComponent(cmbFromMarketSegment, 7, 2, 3, 1);
        mainPanel.addComponent(lblToMarketSegment, 7, 5);
        mainPanel.addComponent(cmbToMarketSegment, 7, 6, 3, 1);
        mainPanel.addComponent(cbAllMarketSegments, 7, 9, 1, 1);

        mainPanel.addFilledComponent(lblWeighingCategorySelection, 8, 1, 8, 1, 2);
        mainPanel.addComponent(lblFromWeighingCategory, 9, 1);
        mainPanel.addComponent(cmbFromWeighingCategory, 9, 2, 3, 1);
        mainPanel.addComponent(lblToWeighingCategory, 9, 5);
        mainPanel.addComponent(cmbToWeighingCategory, 9, 6, 3, 1);
        mainPanel.addComponent(cbAllWeighingCategories, 9, 9, 1, 1);

        mainPanel.addFilledComponent(lblShowLevelsSelection, 10, 1, 5, 1, 2);
        mainPanel.addComponent(cbShowPlantLevel, 11, 1, 4, 1);
        mainPanel.addComponent(cbShowBusinessUnitLevel, 12, 1, 2, 1);
        mainPanel.addComponent(cbShowMarketSegmentLevel, 13, 1, 2, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, 10, 6, 4, 1, 2);
        mainPanel.addComponent(cbSelections, 11, 6, 2, 1);
        mainPanel.addComponent(cbPreview, 12, 6, 2, 1);

        // Runs last so that every field it sets already exists.
        fillDefaults();
    }

    /**
     * Validates the selection, turns it into report parameters, and starts the report thread. It
     * returns false after showing an error at the first rule that fails, and true once the thread
     * has started. The checks run in this order: the four year and period values must be nonzero,
     * then year order, then period order within one year, then the 13-period limit, then each code
     * range in turn.
     */
    @Override
    public boolean actionOk() {

        int minyear = dfMinYear.getIntValue();
        int maxyear = dfMaxYear.getIntValue();
        int minperiod = dfMinPeriod.getIntValue();
        int maxperiod = dfMaxPeriod.getIntValue();
        int minweek, maxweek;
        int weeksinyear;

        // Zero is rejected for each year and period field before any bounds are compared.
        if (minyear == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_year_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (maxyear == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_year_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (minperiod == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_period_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (maxperiod == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_period_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Together with the next three checks, this allows a span of at most 13 periods. Within
        // one year, any start period up to the end period is allowed. Across two consecutive
        // years, the range is allowed only when the end period is below the start period.
        if (maxyear < minyear) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_year_should1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if ((maxyear == minyear) && (minperiod > maxperiod)) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_period_should1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (maxyear > (minyear + 1)) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_13_periods"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Example: year Y period 5 to year Y+1 period 4 covers 13 periods and passes, while Y
        // period 5 to Y+1 period 5 would cover 14 and is refused.
        if ((maxyear == (minyear + 1)) && (maxperiod >= minperiod)) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_13_periods"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // With four weeks per period, period p starts at week (p-1)*4+1; for example, period 3
        // starts at week 9.
        minweek = (minperiod - 1) * 4 + 1;

        // Period 13 ends at week 53 instead of 52 so that the last week of a 53-week year is
        // included. Any other period p ends at week p*4, so period 2 ends at week 8.
        if (maxperiod == 13) {
            maxweek = 53;
        } else {
            maxweek = maxperiod * 4;
        }
        // Only the start year's week count is computed, since a valid range spans at most the
        // start year and the year after.
        weeksinyear = ABSUtil.getWeeksInYear(minyear);

        String minPlant, maxPlant;

        // With a range, both combos must hold a plant, and the From code must not sort after the
        // To code by String.compareTo. With All, a single space and ZZZZZZ are passed as the lower
        // and upper bounds.
        if (!cbAllPlants.isSelected()) {
            // check if plant is selected
            if (cmbFromPlant.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinPlant"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minPlant = ((Plant) cmbFromPlant.getSelectedItem()).getCode();
            if (cmbToPlant.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxPlant = ((Plant) cmbToPlant.getSelectedItem()).getCode();
            if (minPlant.compareTo(maxPlant) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minPlant = " ";
            maxPlant = "ZZZZZZ";
        }

        String minBusinessUnit, maxBusinessUnit;

        // Same checks for business units. All is forced by the plant helpers whenever the plant
        // range is All or covers different plants, so then the fixed bounds are used.
        if (!cbAllBusinessUnits.isSelected()) {
            // check if business unit is selected
            if (cmbFromBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minBusinessUnit = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
            if (cmbToBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxBusinessUnit = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();
            if (minBusinessUnit.compareTo(maxBusinessUnit) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minBusinessUnit = " ";
            maxBusinessUnit = "ZZZZZZ";
        }

        String minMarketSegment, maxMarketSegment;

        // Same checks and the same fixed bounds for market segments.
        if (!cbAllMarketSegments.isSelected()) {
            // check if market segment is selected
            if (cmbFromMarketSegment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinMarketSegment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minMarketSegment = ((MarketSegment) cmbFromMarketSegment.getSelectedItem()).getCode();
            if (cmbToMarketSegment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxMarketSegment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxMarketSegment = ((MarketSegment) cmbToMarketSegment.getSelectedItem()).getCode();
            if (minMarketSegment.compareTo(maxMarketSegment) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxMarketSegment1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minMarketSegment = " ";
            maxMarketSegment = "ZZZZZZ";
        }

        String minWeighingCategory, maxWeighingCategory;

        // Same checks and the same fixed bounds for weighing categories.
        if (!cbAllWeighingCategories.isSelected()) {
            // check if weighing category is selected
            if (cmbFromWeighingCategory.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinWeighingCategory"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minWeighingCategory = ((WeighingCategory) cmbFromWeighingCategory.getSelectedItem()).getCode();
            if (cmbToWeighingCategory.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxWeighingCategory"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxWeighingCategory = ((WeighingCategory) cmbToWeighingCategory.getSelectedItem()).getCode();
            if (minWeighingCategory.compareTo(maxWeighingCategory) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxWeighingCategory1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minWeighingCategory = " ";
            maxWeighingCategory = "ZZZZZZ";
        }

        // The level, selection and preview flags are read as they stand; soil is true only for
        // option value 1.
        boolean plantLevel = cbShowPlantLevel.isSelected();
        boolean businessUnitLevel = cbShowBusinessUnitLevel.isSelected();
        boolean marketSegmentLevel = cbShowMarketSegmentLevel.isSelected();
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();
        boolean soil = btnGroupSoilClean.getSelectedValue() == 1;
        Language language = null;
        // The report uses the current language when it translates descriptions; otherwise it uses
        // the language of the current business unit's plant.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
            language = ABSSettings.getCurrentLanguage();
        } else {

            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }
        try {
            // The chosen language is loaded again from the application server. If that fails, the
            // error is reported and the object already held supplies the code.
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        String languageCode = language.getCode();

        // All values are copied into MyThread, so the report runs on its own thread with this
        // snapshot and later changes in the dialog do not affect it. The catch covers the MyThread
        // constructor, which declares RemoteException, and start. Errors while building or
        // printing the report are handled inside the thread and never change this method's result.
        try {
            (new MyThread(minyear,
                    maxyear,
                    minperiod,
                    maxperiod,
                    minweek,
                    maxweek,
                    weeksinyear,
                    minPlant,
                    maxPlant,
                    minBusinessUnit,
                    maxBusinessUnit,
                    minMarketSegment,
                    maxMarketSegment,
                    minWeighingCategory,
                    maxWeighingCategory,
                    plantLevel,
                    businessUnitLevel,
                    marketSegmentLevel,
                    selections,
                    preview,
                    soil,
                    languageCode)).start();
            return true;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Runs on every plant combo change and whenever the plant range is enabled. With both plants
     * chosen, it resets business units to All, lets the user untick All only when From and To are
     * the same plant, and clears and disables the business unit combos. It does nothing while
     * either plant combo is empty.
     */
    public void checkPlantSelection() {
        if ((cmbFromPlant.getSelectedItem() == null) || (cmbToPlant.getSelectedItem() == null)) {
            return;
        }
        // all business units may be selected
        cbAllBusinessUnits.setSelected(true);
        // this cannot be selected if From Plant is not the same with To Plant 
        cbAllBusinessUnits.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
        setBusinessUnitSelectionEnabled(false);
    }

    /**
     * Supplies the two options of the soil/clean choice: value 1 for soil weights and 2 for clean
     * weights, with texts from res. optionValues and optionText are parallel arrays read at the
     * same index, so both must grow together.
     */
    private class SoilCleanRBBtnGroup extends ABSRBBtnGroupModel {

        SoilCleanRBBtnGroup() {
            super();
            // update the following line every time you change the number of options!
            this.optionValues = new int[2];
            this.optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("Soil_Weights");
            optionValues[1] = 2;
            optionText[1] = res.getString("Clean_Weights");
        }
    }

    /**
     * Holds a copy of every report parameter and runs the report away from the thread that called
     * actionOk, so the dialog does not wait for printing.
     */
    private class MyThread extends Thread {

        /**
         * Each field mirrors the constructor argument with the same name minus its p prefix; they
         * are set once and only read in run.
         */
        int minyear, maxyear, minperiod, maxperiod, minweek, maxweek, weeksinyear;
        String minPlant, maxPlant;
        String minBusinessUnit, maxBusinessUnit;
        String minMarketSegment, maxMarketSegment;
        String minWeighingCategory, maxWeighingCategory;
        boolean plantLevel, businessUnitLevel, marketSegmentLevel, selections, preview, soil;
        String languageCode;

        MyThread(int pminyear, int pmaxyear,
                int pminperiod, int pmaxperiod,
                int pminweek, int pmaxweek, int pweeksinyear,
                String pminPlant, String pmaxPlant,
                String pminBusinessUnit, String pmaxBusinessUnit,
                String pminMarketSegment, String pmaxMarketSegment,
                String pminWeighingCategory, String pmaxWeighingCategory,
                boolean pplantLevel, boolean pbusinessUnitLevel, boolean pmarketSegmentLevel, boolean pselections, boolean ppreview, boolean psoil, String planguageCode) throws RemoteException {
            super();
            // Marked as daemon before start, as Thread requires, so a running report does not keep
            // the JVM from exiting.
            setDaemon(true);

            minyear = pminyear;
            maxyear = pmaxyear;
            minperiod = pminperiod;
            maxperiod = pmaxperiod;
            minweek = pminweek;
            maxweek = pmaxweek;
            weeksinyear = pweeksinyear;
            minPlant = pminPlant;
            maxPlant = pmaxPlant;
            minBusinessUnit = pminBusinessUnit;
            maxBusinessUnit = pmaxBusinessUnit;
            minMarketSegment = pminMarketSegment;
            maxMarketSegment = pmaxMarketSegment;
            minWeighingCategory = pminWeighingCategory;
            maxWeighingCategory = pmaxWeighingCategory;
            plantLevel = pplantLevel;
            businessUnitLevel = pbusinessUnitLevel;
            marketSegmentLevel = pmarketSegmentLevel;
            selections = pselections;
            soil = psoil;
            preview = ppreview;
            languageCode = planguageCode;
        }

        public void run() {
            try {

                // Passes every value as a string parameter; booleans become true or false through
                // String.valueOf. The report is then printed directly or opened as a preview,
                // depending on the preview flag.
                ReportEngineNew ren = new ReportEngineNew(reportName);
                ren.setParameter("{?PARAM_MIN_PLANT}", String.valueOf(minPlant));
                ren.setParameter("{?PARAM_MAX_PLANT}", String.valueOf(maxPlant));
                ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBusinessUnit));
                ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBusinessUnit));
                ren.setParameter("{?PARAM_MIN_MARKETSEGMENT}", String.valueOf(minMarketSegment));
                ren.setParameter("{?PARAM_MAX_MARKETSEGMENT}", String.valueOf(maxMarketSegment));
                ren.setParameter("{?PARAM_MIN_WEIGHINGCATEGORY}", minWeighingCategory);
                ren.setParameter("{?PARAM_MAX_WEIGHINGCATEGORY}", maxWeighingCategory);
                ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minyear));
                ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxyear));
                ren.setParameter("{?PARAM_MIN_PERIOD}", String.valueOf(minperiod));
                ren.setParameter("{?PARAM_MAX_PERIOD}", String.valueOf(maxperiod));
                ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minweek));
                ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxweek));
                ren.setParameter("{?PARAM_WEEKS_IN_YEAR}", String.valueOf(weeksinyear));
                ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
                ren.setParameter("{?PARAM_SHOW_PLANT}", String.valueOf(plantLevel));
                ren.setParameter("{?PARAM_SHOW_BU}", String.valueOf(businessUnitLevel));
                ren.setParameter("{?PARAM_SHOW_MARKETSEGMENT}", String.valueOf(marketSegmentLevel));
                ren.setParameter("{?PARAM_SOIL}", String.valueOf(soil));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                // Printing and previewing both go through the shared PrintingEngineManager
                // instance.
                if (!preview) {
                    PrintingEngineManager.getInstance().print(ren);
                } else {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
            } catch (Exception e) {
                // Any exception from building the engine, setting parameters or printing is
                // reported here on this thread; nothing reaches the dialog.
                ExceptionHandler.handle(e);
            }
        }
    }
}
