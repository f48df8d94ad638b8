/*
 * Builds a Swing dialog that collects filter ranges for a costs-specification report and hands
 * them to a report engine. initializeMainPanel creates the controls, wires their listeners and
 * ends with fillDefaults. After that, the "all" checkboxes, radio groups and the customer and
 * product search fields drive a chain of enable/reset helpers (checkSelection,
 * checkCustomerSelection and the set...SelectionEnabled methods). These helpers share the form's
 * fields together with the cached def* values, minClient/maxClient and the price-related values.
 * actionOk validates each range section by section, substitutes wide bounds where "all" is ticked,
 * resolves a language code and starts a daemon MyThread. That thread turns the snapshot into named
 * report parameters, converting week or month periods into dates, and then prints or previews the
 * report.
 */
package obvatia.forms.pwb;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.MonthComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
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
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Overrides the two hooks of ABSReportFormSelectionDialog, initializeMainPanel and actionOk;
 * setTitle, mainPanel and linkFromToField come from that base dialog.
 */
public class ReportCostsSpecificationPerClientForm extends ABSReportFormSelectionDialog {

    /**
     * Resource bundle for every label and message, assigned in initializeMainPanel and, if still
     * unset, in getWeightUnitSystemSetting. It has no field initializer, so a value stored while
     * the superclass constructor runs is not overwritten when this class's own initializers run
     * afterwards.
     */
    ABSResourceBundle res;

    JABSFaddingLabel lblProductSelection;

    JABSFaddingLabel lblPeriodSelection;

    JABSFaddingLabel lblMiscellaneousSelection;

    private JLabel lblSelect;

    /**
     * Selection mode: value 1 (SELECT_INVOICE) reports on one invoice number, value 2
     * (SELECT_CUSTOMER) on one customer over a period; MyRBChangeListener calls checkSelection
     * whenever it changes.
     */
    private ABSRBBtnGroup btnGroupSelect;

    /**
     * Enabled only in invoice mode and cleared on every mode change; actionOk rejects any value of
     * zero or below.
     */
    private JABSNumberTextField invoiceNumber;

    /**
     * Enabled only in customer mode; its action listener reruns checkCustomerSelection so the
     * department, client, laundry, VAT and price-table options follow the chosen customer.
     */
    private JABSCustomerSearchField srfCustomer;

    private JLabel lblFromDepartment;

    private JLabel lblToDepartment;

    private DepartmentComboBox cmbFromDepartment;

    private DepartmentComboBox cmbToDepartment;

    /**
     * Ticked means no department filter: the combos are cleared and disabled and actionOk sends 0
     * to 999999. It can be unticked only in customer mode with a customer chosen.
     */
    private JABSCheckBox cbAllDepartments;

    private JLabel lblFromClient;

    private JLabel lblToClient;

    private JABSClientSearchField srfFromClient;

    private JABSClientSearchField srfToClient;

    /**
     * Ticked means no client filter; unticking fills the client range with the chosen customer's
     * lowest and highest client.
     */
    private JABSCheckBox cbAllClients;

    private JLabel lblFromProduct;

    private JLabel lblToProduct;

    private JABSProductSearchField srfFromProduct;

    private JABSProductSearchField srfToProduct;

    /**
     * Ticked means no product filter; toggling it also resets the size filter through
     * checkProductSelection.
     */
    private JABSCheckBox cbAllProducts;

    private JLabel lblFromSize;

    private JLabel lblToSize;

    private SizeDefinitionComboBox cmbFromSize;

    private SizeDefinitionComboBox cmbToSize;

    /**
     * Becomes tickable off only when the from and to products are the same product, because the
     * size list is loaded for a single product.
     */
    private JABSCheckBox cbAllSizes;

    private JLabel lblFromFinishingMethod;

    private JLabel lblToFinishingMethod;

    private FinishingMethodComboBox cmbFromFinishingMethod;

    private FinishingMethodComboBox cmbToFinishingMethod;

    /**
     * Ticked means no finishing-method filter; unlike sizes, it can be unticked without any
     * product chosen.
     */
    private JABSCheckBox cbAllFinishingMethods;

    private JLabel lblSelectPeriod;

    /**
     * Period mode 1 year/week, 2 month range, 3 date range; all three buttons are disabled in
     * invoice mode.
     */
    private ABSRBBtnGroup btnGroupSelectPeriod;

    private JLabel lblToYearWeek;

    private JABSSpinField dfFromYear;

    private JABSSpinField dfToYear;

    private JABSSpinField dfFromWeek;

    private JABSSpinField dfToWeek;

    private JLabel lblToMonth;

    private MonthComboBox cmbFromMonth;

    private MonthComboBox cmbToMonth;

    private JLabel lblToMonthYear;

    private JABSSpinField dfMonthYear;

    private JLabel lblToDate;

    private JABSDateField dfFromDate;

    private JABSDateField dfToDate;

    private JLabel lblShowLevel;

    /**
     * Choosing DEPARTMENT here locks the sort order to SORT_DEPT_ROOM through MyRBChangeListener.
     */
    private ABSRBBtnGroup btnGroupShowLevel;

    private JLabel lblSortOrder;

    private ABSRBBtnGroup btnGroupSortOrder;

    private JABSCheckBox cbSelections;

    private JABSCheckBox cbPreview;

    private JABSCheckBox cbPageBreakPerClient;

    /**
     * Laundry-participant filter with values 0 to 2; its buttons are enabled only when the
     * customer's residential settings report 0 customer clients.
     */
    private ABSRBBtnGroup rbSelectClientsLaundry;

    /**
     * Both invoiced checkboxes are enabled only in customer mode and are unticked on every mode
     * change.
     */
    private JABSCheckBox cbSelectInvoiced;

    private JABSCheckBox cbSelectNotInvoiced;

    /**
     * Enabled only for a chosen customer whose printPriceOnDelNote is 1 or 2.
     */
    private JABSCheckBox cbShowVat;

    /**
     * Enabled either by the customer's end-user price list or, in invoice mode, by a customer
     * found for the invoice number.
     */
    private JABSCheckBox cbUseEndUserPriceTable;

    /**
     * Names both the report opened by ReportEngineNew and the saved print configuration used for
     * the preview default.
     */
    private static final String reportName = "CostsSpecificationPerClient.rpt";

    /**
     * Lowest and highest client fetched for the chosen customer; they prefill the client range and
     * are put back when lastCustID matches the customer.
     */
    private Client minClient;

    private Client maxClient;

    /**
     * Compared by setClientSelectionEnabled with the chosen customer's ID to decide between a
     * server fetch and reusing minClient/maxClient; -1 forces a fetch, and checkSelection resets
     * it to -1 on every mode change.
     */
    private long lastCustID = -1;

    /**
     * Defaults computed once by fillDefaults and reapplied by setPeriodSelectionEnabled each time
     * a period mode is selected, so switching modes restores these values rather than keeping the
     * user's edits.
     */
    private Date defMinDate;

    private Date defMaxDate;

    private int defMinYear;

    private int defMaxYear;

    private int defMinWeek;

    private int defMaxWeek;

    /**
     * Combo index of the month before today; defMonthYear is the calendar year of that same month.
     */
    private int defMonth;

    private int defMonthYear;

    /**
     * Copied from the customer's residential settings, -1 when none were loaded;
     * checkCustomerSelection compares it against 1 and 2.
     */
    private int printPriceOnDelNote;

    /**
     * Customer ID sent as PARAM_CUSTOMER_ID in invoice mode; set from the server for a positive
     * invoice number, otherwise -1.
     */
    private long customerIDforEndUserPriceList;

    /**
     * Value of the integer setting CLIENTINVOICEDBASEDON read in initializeMainPanel and handed
     * through MyThread as PARAM_CLIENTINVOICEDBASEDON.
     */
    private long ss;

    /**
     * The title lookup needs res, which the shown code assigns in initializeMainPanel; res must
     * therefore already be set when super(f) returns, or getString would be called on null.
     */
    public ReportCostsSpecificationPerClientForm(Frame f) throws Exception {
        super(f);
        setTitle(res.getString("titleCostsSpecificationPerClient"));
    }

    /**
     * Computes the period defaults from today and puts every selection control into its starting
     * state. It touches nearly every control, so it must run after all of them exist, which is why
     * initializeMainPanel calls it last.
     */
    private void fillDefaults() {
        Calendar cal = Calendar.getInstance();
        // Both date defaults are today, so the date range starts as a single day.
        defMinDate = new Date(cal.getTime().getTime());
        defMaxDate = new Date(cal.getTime().getTime());
        // Year from getYearNumberOfWeek and week from getWeekNumber, both for today; from and to
        // start equal, so the default year/week range is one week.
        defMinYear = ABSUtil.getYearNumberOfWeek(new Date(cal.getTime().getTime()));
        defMaxYear = defMinYear;
        defMinWeek = ABSUtil.getWeekNumber(new Date(cal.getTime().getTime()));
        defMaxWeek = defMinWeek;
        // Steps back one month for the month defaults; Calendar clamps the day, so 31 March
        // becomes the last day of February instead of rolling over into March.
        cal.add(Calendar.MONTH, -1);
        Date cDate = new Date(cal.getTime().getTime());
        // One lower than getMonthNumber because setPeriodSelectionEnabled passes defMonth to
        // setSelectedIndex; e.g. a month number of 2 selects index 1.
        defMonth = ABSUtil.getMonthNumber(cDate) - 1;
        defMonthYear = ABSUtil.getYearNumber(cDate);

        // Starts in invoice mode (value 1). checkSelection is called directly so the dependent
        // fields are reset even if setting the value raises no change event.
        btnGroupSelect.setSelectedValue(1);
        checkSelection();

        // Product, size and finishing-method filters all start as "all". cbAllSizes is disabled
        // because no product pair exists yet, while cbAllFinishingMethods stays enabled because
        // finishing methods can be restricted without products.
        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);
        cbAllSizes.setSelected(true);
        cbAllSizes.setEnabled(false);
        setSizeSelectionEnabled(false);
        cbAllFinishingMethods.setSelected(true);
        cbAllFinishingMethods.setEnabled(true);
        setFinishingMethodSelectionEnabled(false);
        // Value 1 is CLIENT_DELIVERYNOTE for show level and SORT_DEPT_ROOM for sort order.
        btnGroupShowLevel.setSelectedValue(1);
        btnGroupSortOrder.setSelectedValue(1);
        cbSelections.setSelected(true);

        // Preview defaults to the saved workstation configuration for this form and report; when
        // none is found (fpc null), preview is on.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().
                hasPrintConfiguration("ReportCostsSpecificationPerClient", reportName, ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
        cbPageBreakPerClient.setSelected(false);
    }

    /**
     * Refreshes everything that depends on the customer's residential settings:
     * cbUseEndUserPriceTable, printPriceOnDelNote, customerIDforEndUserPriceList and the three
     * laundry buttons. The checkbox and printPriceOnDelNote are reset first. A failed server call
     * therefore leaves the checkbox unticked and printPriceOnDelNote at -1, which keeps cbShowVat
     * disabled in checkCustomerSelection.
     */
    private void setLaundrySelectionEnabled(boolean enabled) {
        CustomerResidentialSettings crs = null;
        printPriceOnDelNote = -1;
        cbUseEndUserPriceTable.setSelected(false);
        // With a customer chosen, the price-table checkbox is enabled only when enabled is true
        // and the settings name an end-user price list. The invoice-based customer ID goes back to
        // -1 because actionOk then takes the ID from the customer field.
        if (srfCustomer.getSelectedCustomer() != null) {
            try {
                crs = ProxyAppServer.getInstance().getPWBMgr().getCustomerResidentialSettings(srfCustomer.getSelectedCustomer().getID());
                cbUseEndUserPriceTable.setEnabled((enabled && crs.getEndUserPriceList() != null));
                printPriceOnDelNote = crs.getPrintPriceOnDelNote();
                customerIDforEndUserPriceList = -1;
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        } else {
            // Without a customer, invoice mode with a positive number asks the server which
            // customer has an end-user price list for that invoice. Any result above zero enables
            // the checkbox and is later sent as PARAM_CUSTOMER_ID.
            if (btnGroupSelect.getSelectedValue() == 1 && invoiceNumber.getValue() > 0) {
                try {
                    customerIDforEndUserPriceList = ProxyAppServer.getInstance().getPWBMgr().getCustomerForEndUserPriceListDefined(invoiceNumber.getValue());
                    cbUseEndUserPriceTable.setEnabled((customerIDforEndUserPriceList > 0));
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }

            } else {
                // Neither a customer nor a usable invoice number: the checkbox stays disabled and
                // no customer ID is kept.
                cbUseEndUserPriceTable.setEnabled(false);
                customerIDforEndUserPriceList = -1;
            }
        }

        // Any non-zero start value keeps the laundry buttons disabled when no settings were loaded
        // (crs null); only a loaded value of 0 enables them.
        int resid = 99999;
        // Both the disabled path and the enabled path reset the choice to ALL_CLIENTS, so a group
        // whose buttons are disabled never keeps a filtering option.
        if (!enabled) {
            rbSelectClientsLaundry.getRBButton(SelectClientsLaundryRBBtnGroup.ALL_CLIENTS).setEnabled(false);
            rbSelectClientsLaundry.getRBButton(SelectClientsLaundryRBBtnGroup.ONLY_LAUNDRY_SERVICES_PARTICIPANTS).setEnabled(false);
            rbSelectClientsLaundry.getRBButton(SelectClientsLaundryRBBtnGroup.EXCLUDE_LAUNDRY_SERVICES_PARTICIPANTS).setEnabled(false);
            rbSelectClientsLaundry.setSelectedValue(SelectClientsLaundryRBBtnGroup.ALL_CLIENTS);
        } else {
            // Early return: with no customer there are no settings to decide from, so the laundry
            // buttons keep their current state.
            if (srfCustomer.getSelectedCustomer() == null) {
                return;
            }
            if (crs != null) {
                resid = crs.getCustomerClients();
            }
            // Example: settings reporting 0 customer clients enable all three options; 5 disables
            // them again.
            if (resid == 0) {
                rbSelectClientsLaundry.getRBButton(SelectClientsLaundryRBBtnGroup.ALL_CLIENTS).setEnabled(true);
                rbSelectClientsLaundry.getRBButton(SelectClientsLaundryRBBtnGroup.ONLY_LAUNDRY_SERVICES_PARTICIPANTS).setEnabled(true);
                rbSelectClientsLaundry.getRBButton(SelectClientsLaundryRBBtnGroup.EXCLUDE_LAUNDRY_SERVICES_PARTICIPANTS).setEnabled(true);
                rbSelectClientsLaundry.setSelectedValue(SelectClientsLaundryRBBtnGroup.ALL_CLIENTS);
            } else {
                rbSelectClientsLaundry.getRBButton(SelectClientsLaundryRBBtnGroup.ALL_CLIENTS).setEnabled(false);
                rbSelectClientsLaundry.getRBButton(SelectClientsLaundryRBBtnGroup.ONLY_LAUNDRY_SERVICES_PARTICIPANTS).setEnabled(false);
                rbSelectClientsLaundry.getRBButton(SelectClientsLaundryRBBtnGroup.EXCLUDE_LAUNDRY_SERVICES_PARTICIPANTS).setEnabled(false);
                rbSelectClientsLaundry.setSelectedValue(SelectClientsLaundryRBBtnGroup.ALL_CLIENTS);
            }
        }
    }

    /**
     * Enables or disables the client range. Disabling clears both fields. Enabling with a customer
     * chosen restricts both search fields to that customer and prefills them with its lowest and
     * highest client, so the initial range covers every client.
     */
    private void setClientSelectionEnabled(boolean enabled) {
        if (!enabled) {
            srfFromClient.clearField();
            srfToClient.clearField();
        }

        srfFromClient.setEnabled(enabled);
        srfToClient.setEnabled(enabled);

        if (enabled) {
            if (srfCustomer.getSelectedCustomer() == null) {
                return;
            }

            srfFromClient.setCustomerToFilterFor(srfCustomer.getSelectedCustomer());
            srfToClient.setCustomerToFilterFor(srfCustomer.getSelectedCustomer());

            // A customer ID different from lastCustID triggers a server fetch of both bounds;
            // otherwise the earlier minClient and maxClient are put back. If getMaxClient fails
            // after minClient loaded, the from field is filled and the to field is left as it was.
            if (lastCustID != srfCustomer.getSelectedCustomer().getID()) {
                try {
                    minClient = (Client) ProxyAppServer.getInstance().getPWBMgr().getMinClient(srfCustomer.getSelectedCustomer().getID());
                    srfFromClient.setPersistentObject(minClient);
                    maxClient = (Client) ProxyAppServer.getInstance().getPWBMgr().getMaxClient(srfCustomer.getSelectedCustomer().getID());
                    srfToClient.setPersistentObject(maxClient);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            } else {
                srfFromClient.setPersistentObject(minClient);
                srfToClient.setPersistentObject(maxClient);
            }
        }
    }

    /**
     * Disabling clears both department combos. Enabling reloads both with the chosen customer's
     * departments and selects the first and last entry, so the default range spans them all; e.g.
     * with four departments, indices 0 and 3.
     */
    private void setDepartmentSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromDepartment.clearField();
            cmbToDepartment.clearField();
        }

        cmbFromDepartment.setEnabled(enabled);
        cmbToDepartment.setEnabled(enabled);

        if (enabled) {
            if (srfCustomer.getSelectedCustomer() == null) {
                return;
            }

            cmbFromDepartment.refresh(srfCustomer.getSelectedCustomer().getID());
            cmbToDepartment.refresh(srfCustomer.getSelectedCustomer().getID());

            cmbFromDepartment.setSelectedIndex(0);
            // Takes the size from the from combo; both were just refreshed with the same customer
            // ID. An empty list makes this index -1.
            cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
        }
    }

    /**
     * Disabling clears both products; checkProductSelection then puts sizes back to "all" and
     * decides whether sizes may be restricted for the current pair.
     */
    private void setProductSelectionEnabled(boolean enabled) {
        if (!enabled) {
            srfFromProduct.clearField();
            srfToProduct.clearField();
        }

        srfFromProduct.setEnabled(enabled);
        srfToProduct.setEnabled(enabled);

        checkProductSelection();
    }

    /**
     * Enables the fields of one period mode and clears all others: 1 year/week, 2 month range plus
     * year, 3 date range, the values of PeriodRBBtnGroup. Any other value, such as the 99 used in
     * invoice mode, disables and clears every period field. The enabled fields are reloaded from
     * the def* values on each call, so earlier entries for that mode are replaced.
     */
    private void setPeriodSelectionEnabled(int val) {
        switch (val) {
            case 1:
                dfFromYear.setEnabled(true);
                dfFromYear.setIntValue(defMinYear);
                dfToYear.setEnabled(true);
                dfToYear.setIntValue(defMaxYear);
                dfFromWeek.setEnabled(true);
                dfFromWeek.setIntValue(defMinWeek);
                dfToWeek.setEnabled(true);
                dfToWeek.setIntValue(defMaxWeek);
                cmbFromMonth.setEnabled(false);
                cmbFromMonth.clearField();
                cmbToMonth.setEnabled(false);
                cmbToMonth.clearField();
                dfMonthYear.setEnabled(false);
                dfMonthYear.clearField();
                dfFromDate.setEnabled(false);
                dfFromDate.clearField();
                dfToDate.setEnabled(false);
                dfToDate.clearField();
                break;
            case 2:
                dfFromYear.setEnabled(false);
                dfFromYear.clearField();
                dfToYear.setEnabled(false);
                dfToYear.clearField();
                dfFromWeek.setEnabled(false);
                dfFromWeek.clearField();
                dfToWeek.setEnabled(false);
                dfToWeek.clearField();
                cmbFromMonth.setEnabled(true);
                // Both month combos get the same index, so the default month range is the single
                // previous month of defMonthYear.
                cmbFromMonth.setSelectedIndex(defMonth);
                cmbToMonth.setEnabled(true);
                cmbToMonth.setSelectedIndex(defMonth);
                dfMonthYear.setEnabled(true);
                dfMonthYear.setIntValue(defMonthYear);
                dfFromDate.setEnabled(false);
                dfFromDate.clearField();
                dfToDate.setEnabled(false);
                dfToDate.clearField();
                break;
            case 3:
                dfFromYear.setEnabled(false);
                dfFromYear.clearField();
                dfToYear.setEnabled(false);
                dfToYear.clearField();
                dfFromWeek.setEnabled(false);
                dfFromWeek.clearField();
                dfToWeek.setEnabled(false);
                dfToWeek.clearField();
                cmbFromMonth.setEnabled(false);
                cmbFromMonth.clearField();
                cmbToMonth.setEnabled(false);
                cmbToMonth.clearField();
                dfMonthYear.setEnabled(false);
                dfMonthYear.clearField();
                dfFromDate.setEnabled(true);
                dfFromDate.setDate(defMinDate);
                dfToDate.setEnabled(true);
                dfToDate.setDate(defMaxDate);
                break;

            default:
                dfFromYear.setEnabled(false);
                dfFromYear.clearField();
                dfToYear.setEnabled(false);
                dfToYear.clearField();
                dfFromWeek.setEnabled(false);
                dfFromWeek.clearField();
                dfToWeek.setEnabled(false);
                dfToWeek.clearField();
                cmbFromMonth.setEnabled(false);
                cmbFromMonth.clearField();
                cmbToMonth.setEnabled(false);
                cmbToMonth.clearField();
                dfMonthYear.setEnabled(false);
                dfMonthYear.clearField();
                dfFromDate.setEnabled(false);
                dfFromDate.clearField();
                dfToDate.setEnabled(false);
                dfToDate.clearField();
        }

    }

    /**
     * Runs when the selection mode changes. It clears the invoice number and the customer and
     * enables only the field for the chosen mode. It then resets the period, department, client,
     * laundry and checkbox options, so no value from the other mode reaches actionOk.
     */
    private void checkSelection() {
        invoiceNumber.setEnabled(btnGroupSelect.getSelectedValue() == 1);
        invoiceNumber.clearField();
        srfCustomer.setEnabled(btnGroupSelect.getSelectedValue() == 2);
        srfCustomer.clearField();
        // Forces the next client-range fill to fetch fresh bounds.
        lastCustID = -1;

        // Invoice mode has no period, so all period fields are cleared and the buttons disabled;
        // MyThread later sends PARAM_PERIODSELECT 0 for it. Customer mode re-enables the buttons
        // and starts on year/week.
        if (btnGroupSelect.getSelectedValue() == 1) {
            setPeriodSelectionEnabled(99);
            btnGroupSelectPeriod.getRBButton(1).setEnabled(false);
            btnGroupSelectPeriod.getRBButton(2).setEnabled(false);
            btnGroupSelectPeriod.getRBButton(3).setEnabled(false);
        } else {
            btnGroupSelectPeriod.getRBButton(1).setEnabled(true);
            btnGroupSelectPeriod.getRBButton(2).setEnabled(true);
            btnGroupSelectPeriod.getRBButton(3).setEnabled(true);
            btnGroupSelectPeriod.setSelectedValue(1);
            // Applied directly with the value 1 set just above.
            setPeriodSelectionEnabled(btnGroupSelectPeriod.getSelectedValue());
        }

        // Re-ticks the department and client "all" boxes and clears and disables their ranges for
        // the new mode.
        checkCustomerSelection();
        cbSelectInvoiced.setEnabled(btnGroupSelect.getSelectedValue() == 2);
        cbSelectInvoiced.setSelected(false);
        cbSelectNotInvoiced.setEnabled(btnGroupSelect.getSelectedValue() == 2);
        cbSelectNotInvoiced.setSelected(false);
        cbPageBreakPerClient.setSelected(false);
        cbUseEndUserPriceTable.setSelected(false);
    }

    /**
     * Recomputes the customer-dependent options. The department and client "all" boxes are
     * re-ticked and their ranges disabled; they become tickable only in customer mode with a
     * customer picked.
     */
    private void checkCustomerSelection() {
        boolean custSelection = btnGroupSelect.getSelectedValue() == 2;
        boolean custSelected = srfCustomer.getPersistentObject() != null;
        cbAllDepartments.setSelected(true);
        cbAllDepartments.setEnabled(custSelection && custSelected);
        setDepartmentSelectionEnabled(false);
        cbAllClients.setSelected(true);
        cbAllClients.setEnabled(custSelection && custSelected);
        setClientSelectionEnabled(false);
        // Must run before the cbShowVat test, because it sets printPriceOnDelNote from the
        // customer's residential settings.
        setLaundrySelectionEnabled((custSelection && custSelected));
        if (custSelected && custSelection) {
            // Example: printPriceOnDelNote 2 enables the VAT option; 0, or the -1 left when no
            // settings were loaded, keeps it disabled. It is unticked in every case.
            cbShowVat.setEnabled(printPriceOnDelNote == 1 || printPriceOnDelNote == 2);
        } else {
            cbShowVat.setEnabled(false);
        }
        cbShowVat.setSelected(false);

    }

    /**
     * Called when a product field changes or the product range is toggled. It always resets sizes
     * to "all" and allows restricting sizes only when from and to hold the same product (equals).
     * With both products set, it re-enables the finishing-method "all" box; if that box is
     * unticked, the range is reloaded for the new pair, and if ticked, the range is cleared again.
     */
    public void checkProductSelection() {

        cbAllSizes.setSelected(true);
        setSizeSelectionEnabled(false);

        // With either product missing, sizes cannot be restricted and the finishing-method
        // controls keep their current state.
        if (srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null) {
            cbAllSizes.setEnabled(false);
        } else {
            // Example: from and to both product X enables cbAllSizes; X to Y disables it.
            cbAllSizes.setEnabled(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
            cbAllFinishingMethods.setEnabled(true);
            setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
        }
    }

    /**
     * Disabling clears both size combos. Enabling with both products present loads the from
     * product's sizes into both combos and selects the first and last entries, so the default
     * range covers every size.
     */
    private void setSizeSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromSize.clearField();
            cmbToSize.clearField();
        }

        cmbFromSize.setEnabled(enabled);
        cmbToSize.setEnabled(enabled);

        if (enabled) {
            if (srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null) {
                return;
            }

            cmbFromSize.refresh(srfFromProduct.getSelectedProduct().getID());
            cmbFromSize.setSelectedIndex(0);
            cmbToSize.refresh(srfFromProduct.getSelectedProduct().getID());
            cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize() - 1);

        }
    }

    /**
     * Disabling refreshes both combos with -1 and clears them. Enabling picks the list source: the
     * no-argument refresh when a product is missing or the two products differ, and the
     * product-specific list when both are the same product. In each enabled path, the first and
     * last entries are then selected so the range spans the whole list.
     */
    private void setFinishingMethodSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromFinishingMethod.refresh(-1);
            cmbToFinishingMethod.refresh(-1);
            cmbFromFinishingMethod.clearField();
            cmbToFinishingMethod.clearField();
        }

        cmbFromFinishingMethod.setEnabled(enabled);
        cmbToFinishingMethod.setEnabled(enabled);

        if (enabled) {
            if (srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null) {
                cmbFromFinishingMethod.refresh();
                cmbToFinishingMethod.refresh();
                cmbFromFinishingMethod.setSelectedIndex(0);
                cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize() - 1);
                return;
            }

            // Different product IDs leave no single product to load methods for, so the general
            // list is used.
            if (srfFromProduct.getSelectedProduct().getID() != srfToProduct.getSelectedProduct().getID()) {
                cmbFromFinishingMethod.refresh();
                cmbToFinishingMethod.refresh();
                cmbFromFinishingMethod.setSelectedIndex(0);
                cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize() - 1);
                return;
            }

            cmbFromFinishingMethod.refresh(srfFromProduct.getSelectedProduct().getID());
            cmbToFinishingMethod.refresh(srfFromProduct.getSelectedProduct().getID());

            cmbFromFinishingMethod.setSelectedIndex(0);
            cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize() - 1);

        }
    }

    /**
     * Creates every control, wires the listeners, lays the form out on mainPanel and applies the
     * defaults. Listeners are attached before fillDefaults, so the defaults set there can reach
     * the same handlers as user actions.
     */
    @Override
    public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.getBundle("ReportCostsSpecificationPerClientForm_Res");

        lblSelect = new JLabel();
        lblSelect.setText(res.getString("lblSelect_Text"));
        btnGroupSelect = new SelectRBBtnGroup().createABSRBBtnGroup();
        btnGroupSelect.addPropertyChangeListener(new MyRBChangeListener());

        // Reads CLIENTINVOICEDBASEDON once per dialog; a failure here propagates out of this
        // method, which declares throws Exception.
        ss = Integer.valueOf(ProxyAppServer.getInstance().getIntegerSettingValue("CLIENTINVOICEDBASEDON"));
        invoiceNumber = new JABSNumberTextField(18);
        invoiceNumber.setPositive(true);
        invoiceNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfCustomer.setNotNull(true);
        srfCustomer.setFilterForPWB(true);
        srfCustomer.setFilterForProcessedOrInvoicedBUOrDefaultandNotExistsCustomerActivities(true);
        // Each customer action recomputes departments, clients, laundry options, VAT and the
        // end-user price table.
        srfCustomer.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });

        lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setNotNull(true);
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToDepartment = new JLabel();
        lblToDepartment.setText(res.getString("lblTo"));
        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setNotNull(true);
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        // linkFromToField from the base dialog couples each from/to pair; the same call follows
        // the client, product, size and finishing-method pairs.
        linkFromToField(cmbFromDepartment, cmbToDepartment);

        cbAllDepartments = new JABSCheckBox();
        cbAllDepartments.setText(res.getString("cbAll"));
        cbAllDepartments.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
            }
        });

        lblFromClient = new JLabel();
        lblFromClient.setText(res.getString("lblFromClient_Text"));
        srfFromClient = new JABSClientSearchField();
        srfFromClient.setNotNull(true);
        srfFromClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromClient.setFilterForActive(false);

        lblToClient = new JLabel();
        lblToClient.setText(res.getString("lblTo"));
        srfToClient = new JABSClientSearchField();
        srfToClient.setNotNull(true);
        srfToClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToClient.setFilterForActive(false);

        linkFromToField(srfFromClient, srfToClient);

        cbAllClients = new JABSCheckBox();
        cbAllClients.setText(res.getString("cbAll"));
        cbAllClients.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setClientSelectionEnabled(!cbAllClients.isSelected());
            }
        });

        lblProductSelection = new JABSFaddingLabel();
        lblProductSelection.setText(res.getString("lblProductSelection_Text"));

        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setNotNull(true);
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(5, 3);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Each product change calls checkProductSelection, so sizes return to "all" and the
        // finishing-method range follows the new pair.
        srfFromProduct.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                checkProductSelection();
            }
        });

        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblTo"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setNotNull(true);
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(5, 3);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToProduct.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                checkProductSelection();
            }
        });

        linkFromToField(srfFromProduct, srfToProduct);

        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("cbAll"));
        cbAllProducts.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });

        lblFromSize = new JLabel();
        lblFromSize.setText(res.getString("lblFromSize_Text"));
        cmbFromSize = SizeDefinitionComboBox.createComboBox();
        cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromSize.setNotNull(true);

        lblToSize = new JLabel();
        lblToSize.setText(res.getString("lblTo"));
        cmbToSize = SizeDefinitionComboBox.createComboBox();
        cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToSize.setNotNull(true);

        linkFromToField(cmbFromSize, cmbToSize);

        cbAllSizes = new JABSCheckBox();
        cbAllSizes.setText(res.getString("cbAll"));
        cbAllSizes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setSizeSelectionEnabled(!cbAllSizes.isSelected());
            }
        });

        lblFromFinishingMethod = new JLabel();
        lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));
        cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbFromFinishingMethod.setNotNull(true);
        cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToFinishingMethod = new JLabel();
        lblToFinishingMethod.setText(res.getString("lblTo"));
        cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbToFinishingMethod.setNotNull(true);
        cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);

        cbAllFinishingMethods = new JABSCheckBox();
        cbAllFinishingMethods.setText(res.getString("cbAll"));
        cbAllFinishingMethods.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
            }
        });

        lblPeriodSelection = new JABSFaddingLabel();
        lblPeriodSelection.setText(res.getString("lblPeriodSelection_Text"));

        lblSelectPeriod = new JLabel();
        lblSelectPeriod.setText(res.getString("lblSelectPeriod_Text"));

        btnGroupSelectPeriod = new PeriodRBBtnGroup().createABSRBBtnGroup();
        btnGroupSelectPeriod.addPropertyChangeListener(new MyRBChangeListener());

        // The spin-field limits 1980 to 2099 and 1 to 53 are the same bounds actionOk checks again
        // before the report runs.
        dfFromYear = new JABSSpinField();
        dfFromYear.setNotNull(true);
        dfFromYear.setMinMaxValues(1980, 2099);

        dfToYear = new JABSSpinField();
        dfToYear.setNotNull(true);
        dfToYear.setMinMaxValues(1980, 2099);

        lblToYearWeek = new JLabel();
        lblToYearWeek.setText(res.getString("lblTo"));

        dfFromWeek = new JABSSpinField();
        dfFromWeek.setNotNull(true);
        dfFromWeek.setMinMaxValues(1, 53);

        dfToWeek = new JABSSpinField();
        dfToWeek.setNotNull(true);
        dfToWeek.setMinMaxValues(1, 53);

        cmbFromMonth = new MonthComboBox();
        cmbFromMonth.createComboBox();
        cmbFromMonth.setNotNull(true);
        cmbFromMonth.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        lblToMonth = new JLabel();
        lblToMonth.setText(res.getString("lblTo"));

        cmbToMonth = new MonthComboBox();
        cmbToMonth.createComboBox();
        cmbToMonth.setNotNull(true);
        cmbToMonth.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        dfMonthYear = new JABSSpinField();
        dfMonthYear.setNotNull(true);
        dfMonthYear.setMinMaxValues(1980, 2099);

        lblToMonthYear = new JLabel();
        lblToMonthYear.setText(res.getString("lblToMonthYear_Text"));

        dfFromDate = new JABSDateField();
        dfFromDate.setNotNull(true);

        lblToDate = new JLabel();
        lblToDate.setText(res.getString("lblTo"));

        dfToDate = new JABSDateField();
        dfToDate.setNotNull(true);

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

        lblShowLevel = new JLabel();
        lblShowLevel.setText(res.getString("lblShowLevel_Text"));

        // Show-level changes go to MyRBChangeListener; the sort-order group gets no listener of
        // its own.
        btnGroupShowLevel = new ShowLevelRBBtnGroup().createABSRBBtnGroup();
        btnGroupShowLevel.addPropertyChangeListener(new MyRBChangeListener());

        lblSortOrder = new JLabel();
        lblSortOrder.setText(res.getString("lblSortOrder_Text"));

        btnGroupSortOrder = new SortOrderRBBtnGroup().createABSRBBtnGroup();

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));

        cbPageBreakPerClient = new JABSCheckBox();
        cbPageBreakPerClient.setText(res.getString("cbPageBreakPerClient_Text"));

        rbSelectClientsLaundry = new SelectClientsLaundryRBBtnGroup().createABSRBBtnGroup();

        cbSelectInvoiced = new JABSCheckBox();
        cbSelectInvoiced.setText(res.getString("cbSelectInvoiced_Text"));

        cbSelectNotInvoiced = new JABSCheckBox();
        cbSelectNotInvoiced.setText(res.getString("cbSelectNotInvoiced_Text"));

        cbShowVat = new JABSCheckBox();
        cbShowVat.setText(res.getString("cbShowVat_Text"));

        cbUseEndUserPriceTable = new JABSCheckBox(res.getString("cbUseEndUserPriceTable"));

        mainPanel = new ABSGridBagPanel();

        mainPanel.addComponent(lblSelect, 1, 1, 1, 1);
        mainPanel.addComponent(btnGroupSelect.getRBButton(SelectRBBtnGroup.SELECT_INVOICE), 1, 2, 1, 1);
        mainPanel.addComponent(invoiceNumber, 1, 3, 2, 1);

        mainPanel.addComponent(btnGroupSelect.getRBButton(SelectRBBtnGroup.SELECT_CUSTOMER), 2, 2, 1, 1);
        mainPanel.addComponent(srfCustomer, 2, 3, 4, 1);

        mainPanel.addComponent(lblFromDepartment, 3, 1, 2, 1);
        mainPanel.addComponent(cmbFromDepartment, 3, 3, 4, 1);
        mainPanel.addComponent(lblToDepartment, 3, 7, 1, 1);
        mainPanel.addComponent(cmbToDepartment, 3, 8, 4, 1);
        mainPanel.addComponent(cbAllDepartments, 3, 12, 1, 1);

        mainPanel.addComponent(lblFromClient, 4, 1, 2, 1);
        mainPanel.addComponent(srfFromClient, 4, 3, 4, 1);
        mainPanel.addComponent(lblToClient, 4, 7, 1, 1);
        mainPanel.addComponent(srfToClient, 4, 8, 4, 1);
        mainPanel.addComponent(cbAllClients, 4, 12, 1, 1);

        mainPanel.addFilledComponent(lblProductSelection, 5, 1, 12, 1, 2);

        mainPanel.addComponent(lblFromProduct, 6, 1, 2, 1);
        mainPanel.addComponent(srfFromProduct, 6, 3, 4, 1);
        mainPanel.addComponent(lblToProduct, 6, 7, 1, 1);
        mainPanel.addComponent(srfToProduct, 6, 8, 4, 1);
        mainPanel.addComponent(cbAllProducts, 6, 12, 1, 1);

        mainPanel.addComponent(lblFromSize, 7, 1, 2, 1);
        mainPanel.addComponent(cmbFromSize, 7, 3, 4, 1);
        mainPanel.addComponent(lblToSize, 7, 7, 1, 1);
        mainPanel.addComponent(cmbToSize, 7, 8, 4, 1);
        mainPanel.addComponent(cbAllSizes, 7, 12, 1, 1);

        mainPanel.addComponent(lblFromFinishingMethod, 8, 1, 2, 1);
        mainPanel.addComponent(cmbFromFinishingMethod, 8, 3, 4, 1);
        mainPanel.addComponent(lblToFinishingMethod, 8, 7, 1, 1);
        mainPanel.addComponent(cmbToFinishingMethod, 8, 8, 4, 1);
        mainPanel.addComponent(cbAllFinishingMethods, 8, 12, 1, 1);

        mainPanel.addFilledComponent(lblPeriodSelection, 9, 1, 12, 1, 2);

        mainPanel.addComponent(lblSelectPeriod, 10, 1, 2, 1);
        mainPanel.addComponent(btnGroupSelectPeriod.getRBButton(PeriodRBBtnGroup.SELECT_YW), 10, 3, 1, 1);
        mainPanel.addComponent(dfFromYear, 10, 4, 1, 1);
        mainPanel.addComponent(dfFromWeek, 10, 5, 1, 1);
        mainPanel.addComponent(lblToYearWeek, 10, 7, 1, 1);
        mainPanel.addComponent(dfToYear, 10, 8, 1, 1);
        mainPanel.addComponent(dfToWeek, 10, 9, 1, 1);

        mainPanel.addComponent(btnGroupSelectPeriod.getRBButton(PeriodRBBtnGroup.SELECT_MONTH), 11, 3, 1, 1);
        mainPanel.addComponent(cmbFromMonth, 11, 4, 2, 1);
        mainPanel.addComponent(lblToMonth, 11, 7, 1, 1);
        mainPanel.addComponent(cmbToMonth, 11, 8, 2, 1);
        mainPanel.addComponent(lblToMonthYear, 11, 10, 1, 1);
        mainPanel.addComponent(dfMonthYear, 11, 11, 1, 1);

        mainPanel.addComponent(btnGroupSelectPeriod.getRBButton(PeriodRBBtnGroup.SELECT_DATE), 12, 3, 1, 1);
        mainPanel.addComponent(dfFromDate, 12, 4, 2, 1);
        mainPanel.addComponent(lblToDate, 12, 7, 1, 1);
        mainPanel.addComponent(dfToDate, 12, 8, 2, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, 13, 1, 12, 1, 2);

        mainPanel.addComponent(lblShowLevel, 14, 1, 2, 1);
        mainPanel.addComponent(btnGroupShowLevel.getRBButton(ShowLevelRBBtnGroup.CLIENT_DELIVERYNOTE), 14, 3, 4, 1);
        mainPanel.addComponent(rbSelectClientsLaundry.getRBButton(SelectClientsLaundryRBBtnGroup.ALL_CLIENTS), 14, 8, 4, 1);
        mainPanel.addComponent(btnGroupShowLevel.getRBButton(ShowLevelRBBtnGroup.CLIENT), 15, 3, 4, 1);
        mainPanel.addComponent(rbSelectClientsLaundry.getRBButton(SelectClientsLaundryRBBtnGroup.ONLY_LAUNDRY_SERVICES_PARTICIPANTS), 15, 8, 4, 1);
        mainPanel.addComponent(cbSelectInvoiced, 17, 8, 4, 1);

        mainPanel.addComponent(btnGroupShowLevel.getRBButton(ShowLevelRBBtnGroup.DEPARTMENT), 16, 3, 4, 1);
        mainPanel.addComponent(rbSelectClientsLaundry.getRBButton(SelectClientsLaundryRBBtnGroup.EXCLUDE_LAUNDRY_SERVICES_PARTICIPANTS), 16, 8, 4, 1);
        mainPanel.addComponent(cbSelectNotInvoiced, 18, 8, 4, 1);
        mainPanel.addComponent(cbShowVat, 19, 8, 4, 1);

        mainPanel.addComponent(lblSortOrder, 17, 1, 2, 1);
        mainPanel.addComponent(btnGroupSortOrder.getRBButton(SortOrderRBBtnGroup.SORT_DEPT_ROOM), 17, 3, 4, 1);
        mainPanel.addComponent(cbPreview, 20, 8, 4, 1);

        mainPanel.addComponent(btnGroupSortOrder.getRBButton(SortOrderRBBtnGroup.SORT_CLIENT_NUMBER), 18, 3, 4, 1);
        mainPanel.addComponent(cbSelections, 21, 8, 4, 1);

        mainPanel.addComponent(btnGroupSortOrder.getRBButton(SortOrderRBBtnGroup.SORT_CLIENT_SEARCHNAME), 19, 3, 4, 1);

        mainPanel.addComponent(cbUseEndUserPriceTable, 20, 3, 4, 1);
        mainPanel.addComponent(cbPageBreakPerClient, 21, 3, 4, 1);
        // fillDefaults uses the controls created above, so calling it earlier would dereference
        // fields that are still null.
        fillDefaults();
    }

    /**
     * Selection-mode options: index 0 holds value 1 (invoice), index 1 holds value 2 (customer).
     * The form looks buttons up by these values, e.g. getRBButton(SELECT_CUSTOMER) with 2, which
     * is past the last index 1.
     */
    private class SelectRBBtnGroup extends ABSRBBtnGroupModel {

        SelectRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = SELECT_INVOICE;
            optionText[0] = res.getString("rbInvoice");
            optionValues[1] = SELECT_CUSTOMER;
            optionText[1] = res.getString("rbCustomer");
        }
        static final int SELECT_INVOICE = 1;
        static final int SELECT_CUSTOMER = 2;
    }

    /**
     * Period values 1 to 3; the switch in setPeriodSelectionEnabled and the date conversion in
     * MyThread.run use the same numbers.
     */
    private class PeriodRBBtnGroup extends ABSRBBtnGroupModel {

        PeriodRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = SELECT_YW;
            optionText[0] = res.getString("rbYearWeek");
            optionValues[1] = SELECT_MONTH;
            optionText[1] = res.getString("rbMonth");
            optionValues[2] = SELECT_DATE;
            optionText[2] = res.getString("rbDate");
        }
        static final int SELECT_YW = 1;
        static final int SELECT_MONTH = 2;
        static final int SELECT_DATE = 3;
    }

    /**
     * Values 1 to 3 are sent unchanged as PARAM_SHOWLEVEL.
     */
    private class ShowLevelRBBtnGroup extends ABSRBBtnGroupModel {

        ShowLevelRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = CLIENT_DELIVERYNOTE;
            optionText[0] = res.getString("rbClientDeliveryNoteLvl");
            optionValues[1] = CLIENT;
            optionText[1] = res.getString("rbClientLvl");
            optionValues[2] = DEPARTMENT;
            optionText[2] = res.getString("rbDepartmentLvl");
        }
        static final int CLIENT_DELIVERYNOTE = 1;
        static final int CLIENT = 2;
        static final int DEPARTMENT = 3;
    }

    /**
     * Values 1 to 3 are sent as PARAM_SORTORDER; SORT_DEPT_ROOM is forced whenever the show level
     * is DEPARTMENT.
     */
    private class SortOrderRBBtnGroup extends ABSRBBtnGroupModel {

        SortOrderRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = SORT_DEPT_ROOM;
            optionText[0] = res.getString("rbSortDepartmentRoom");
            optionValues[1] = SORT_CLIENT_NUMBER;
            optionText[1] = res.getString("rbSortClientNumber");
            optionValues[2] = SORT_CLIENT_SEARCHNAME;
            optionText[2] = res.getString("rbSortClientSearchName");

        }
        static final int SORT_DEPT_ROOM = 1;
        static final int SORT_CLIENT_NUMBER = 2;
        static final int SORT_CLIENT_SEARCHNAME = 3;
    }

    /**
     * Unlike the other models, its values start at 0 and are also the array indices, so each value
     * equals its position. The selected value is sent as PARAM_SELECTLAUNDRYSERVICESPARTICIPANTS.
     */
    private class SelectClientsLaundryRBBtnGroup extends ABSRBBtnGroupModel {

        SelectClientsLaundryRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[ALL_CLIENTS] = ALL_CLIENTS;
            optionText[ALL_CLIENTS] = res.getString("rbAllClients");
            optionValues[ONLY_LAUNDRY_SERVICES_PARTICIPANTS] = ONLY_LAUNDRY_SERVICES_PARTICIPANTS;
            optionText[ONLY_LAUNDRY_SERVICES_PARTICIPANTS] = res.getString("rbLaundryServicesParticipantsOnly");
            optionValues[EXCLUDE_LAUNDRY_SERVICES_PARTICIPANTS] = EXCLUDE_LAUNDRY_SERVICES_PARTICIPANTS;
            optionText[EXCLUDE_LAUNDRY_SERVICES_PARTICIPANTS] = res.getString("rbExcludeLaundryServicesParticipants");

        }
        static final int ALL_CLIENTS = 0;
        static final int ONLY_LAUNDRY_SERVICES_PARTICIPANTS = 1;
        static final int EXCLUDE_LAUNDRY_SERVICES_PARTICIPANTS = 2;
    }


    /**
     * Validates in section order: mode, departments, clients, products, sizes, finishing methods,
     * then period. At the first problem it shows an error dialog and returns false. Ranges left on
     * "all" get fixed wide bounds instead. On success it resolves the report language, starts
     * MyThread with a snapshot of every value and returns true once the thread has started.
     */
    @Override
    public boolean actionOk() {
        int select = btnGroupSelect.getSelectedValue();
        int selectPeriod = btnGroupSelectPeriod.getSelectedValue();
        int showLevel = btnGroupShowLevel.getSelectedValue();
        int sortOrder = btnGroupSortOrder.getSelectedValue();

        // -1 marks values that do not apply to the chosen mode; they are still passed to the
        // report unchanged.
        long invoiceNr = -1;
        long customerNr = -1;
        long customerID = -1;
        long minDepartmentCode;
        long maxDepartmentCode;
        long minClientNo;
        long maxClientNo;
        String minProduct;
        String maxProduct;
        String minSize;
        String maxSize;
        String minFinishingMethod;
        String maxFinishingMethod;

        int minyear = -1;
        int maxyear = -1;
        int minweek = -1;
        int maxweek = -1;
        int minMonth = -1;
        int maxMonth = -1;
        int yearMonth = -1;

        Date minDate = null;
        Date maxDate = null;

        // Checkbox states are captured at OK time and travel to the thread as plain values.
        int laundryClients = rbSelectClientsLaundry.getSelectedValue();
        boolean showInvoiceToClient = cbSelectInvoiced.isSelected();
        boolean showNotInvoiced = cbSelectNotInvoiced.isSelected();
        boolean showVat = cbShowVat.isSelected();
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();
        boolean pageBreakPerClient = cbPageBreakPerClient.isSelected();
        boolean endUserPriceTable = cbUseEndUserPriceTable.isSelected();

        if (select == SelectRBBtnGroup.SELECT_INVOICE) {
            if (invoiceNumber.getValue() <= 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgInvoice"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            invoiceNr = invoiceNumber.getValue();
            // In invoice mode, the customer ID is the one found for the invoice's end-user price
            // list, or -1.
            customerID = customerIDforEndUserPriceList;
        } else {
            if (srfCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            customerNr = srfCustomer.getSelectedCustomer().getNumber();
            customerID = srfCustomer.getSelectedCustomer().getID();
        }

        if (!cbAllDepartments.isSelected()) {
            if (cmbFromDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinDepartment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();

            if (cmbToDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();

            // Compared by department number, not by position in the combo.
            if (maxDepartmentCode < minDepartmentCode) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // With "all" ticked, the range 0 to 999999 is sent.
            minDepartmentCode = 0;
            maxDepartmentCode = 999999;

        }

        if (!cbAllClients.isSelected()) {
            if (srfFromClient.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinClient"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Client bounds are compared by the client numbers of the selected Client objects.
            minClientNo = ((Client) srfFromClient.getPersistentObject()).getClientNumber();
            if (srfToClient.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxClient"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxClientNo = ((Client) srfToClient.getPersistentObject()).getClientNumber();
            if (maxClientNo < minClientNo) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxClient1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minClientNo = 0;
            // The upper client bound needs the long literal because it exceeds the int range.
            maxClientNo = 999999999999L;
        }

        if (!cbAllProducts.isSelected()) {
            if (srfFromProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();

            if (srfToProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProduct = srfToProduct.getSelectedProduct().getCode();

            // Codes compare as strings, character by character: "A10" sorts before "A9" because
            // '1' is below '9', so that pair passes in that order.
            if (minProduct.compareTo(maxProduct) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // With "all" ticked, the bounds are a single space and twelve Z characters.
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }

        if (!cbAllSizes.isSelected()) {
            if (cmbFromSize.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            minSize = ((SizeDefinition) cmbFromSize.getSelectedItem()).getCode();

            if (cmbToSize.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            maxSize = ((SizeDefinition) cmbToSize.getSelectedItem()).getCode();

            if (minSize.compareTo(maxSize) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxSize1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minSize = " ";
            maxSize = "ZZZZZZZZZZZZ";
        }

        if (!cbAllFinishingMethods.isSelected()) {
            if (cmbFromFinishingMethod.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinFinishingMethod"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            minFinishingMethod = ((FinishingMethod) cmbFromFinishingMethod.getSelectedItem()).getCode();

            if (cmbToFinishingMethod.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxFinishingMethod"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            maxFinishingMethod = ((FinishingMethod) cmbToFinishingMethod.getSelectedItem()).getCode();

            if (minFinishingMethod.compareTo(maxFinishingMethod) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxFinishingMethod1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minFinishingMethod = " ";
            // The finishing-method upper bound has six Z characters, against twelve for products
            // and sizes.
            maxFinishingMethod = "ZZZZZZ";
        }

        if (select == SelectRBBtnGroup.SELECT_INVOICE) {
            // Invoice mode has no period, so the disabled and empty period fields are not checked.
        } else if (selectPeriod == PeriodRBBtnGroup.SELECT_YW) {
            // Same limits as set on the spin fields in initializeMainPanel.
            if (dfFromYear.getIntValue() < 1980 || dfFromYear.getIntValue() > 2099) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinYear"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            minyear = dfFromYear.getIntValue();

            if (dfToYear.getIntValue() < 1980 || dfToYear.getIntValue() > 2099) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxYear"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            maxyear = dfToYear.getIntValue();

            if (dfFromWeek.getIntValue() < 1 || dfFromWeek.getIntValue() > 53) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinWeek"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            minweek = dfFromWeek.getIntValue();

            if (dfToWeek.getIntValue() < 1 || dfToWeek.getIntValue() > 53) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxWeek"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            maxweek = dfToWeek.getIntValue();

            // Year and week become one comparable number: 2023 week 52 gives 202352 and 2024 week
            // 1 gives 202401, so that range passes and the reverse is rejected. This holds because
            // a week never exceeds 53, which is below 100.
            if ((minyear * 100 + minweek) > (maxyear * 100 + maxweek)) {
                JOptionPane.showMessageDialog(this, res.getString("msgYearWeek"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else if (selectPeriod == PeriodRBBtnGroup.SELECT_MONTH) {

            // A month value of 0 is treated as no month chosen.
            minMonth = cmbFromMonth.getSelectedABSMonth();

            if (minMonth == 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinMonth"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            maxMonth = cmbToMonth.getSelectedABSMonth();

            if (maxMonth == 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxMonth"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Both months share the one year in dfMonthYear, so a range cannot wrap: November to
            // February is rejected.
            if (minMonth > maxMonth) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxMonth1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (dfMonthYear.getIntValue() < 1980 || dfMonthYear.getIntValue() > 2099) {
                JOptionPane.showMessageDialog(this, res.getString("msgYear"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            yearMonth = dfMonthYear.getIntValue();
        } else {

            // getDate is checked for null, and the values passed on are read through getSQLDate.
            if (dfFromDate.getDate() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            minDate = dfFromDate.getSQLDate();

            if (dfToDate.getDate() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            maxDate = dfToDate.getSQLDate();

            // java.sql.Date compares by time, so equal from and to dates pass as a one-day range.
            if (minDate.compareTo(maxDate) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        String langCode = "";
        Language language = null;
        // Uses the user's current language when it translates descriptions; otherwise the language
        // of the current business unit's plant.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
            language = (Language) ABSSettings.getCurrentLanguage();
        } else {
            language = (Language) ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }
        try {
            // Reloads the language by ID from the server; if that fails, the error is handled and
            // the code is read from the object already held.
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);

        }
        langCode = language.getCode();

        // Within this step, only a failure while creating or starting the thread returns false.
        // Exceptions while the report is built are handled inside run and do not change this
        // method's result.
        try {
            (new MyThread(select, selectPeriod, showLevel, sortOrder, invoiceNr, customerNr, customerID, minDepartmentCode, maxDepartmentCode, minClientNo,
                    maxClientNo, minProduct, maxProduct, minSize, maxSize, minFinishingMethod, maxFinishingMethod, minyear, maxyear, minweek, maxweek,
                    minMonth, maxMonth, yearMonth, minDate, maxDate, laundryClients, showInvoiceToClient,showNotInvoiced,
                    showVat, selections, preview, pageBreakPerClient, endUserPriceTable, langCode, ss)).start();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }

        return true;

    }

    /**
     * Daemon worker holding a copy of every selection value, so the report is built from the state
     * at OK time; run turns the values into report parameters and prints or previews.
     */
    private class MyThread extends Thread {

        int select;
        int selectPeriod;
        int showLevel;
        int sortOrder;

        long invoiceNr;
        long customerID;
        long minDepartmentCode;
        long maxDepartmentCode;
        long minClientNo;
        long maxClientNo;
        String minProduct;
        String maxProduct;
        String minSize;
        String maxSize;
        String minFinishingMethod;
        String maxFinishingMethod;

        int minyear;
        int maxyear;
        int minweek;
        int maxweek;
        int minMonth;
        int maxMonth;
        int yearMonth;

        Date minDate;
        Date maxDate;
        int laundryClients;
        boolean showInvoiceToClient;
        boolean showNotInvoiced;
        boolean showVat;
        boolean selections;
        boolean preview;
        boolean pageBreakPerClient;
        boolean endUserPriceTable;
        String langCode;
        long ss;

        MyThread(int select, int selectPeriod, int showLevel, int sortOrder, long invoiceNr, long customerNr, long customerID, long minDepartmentCode,
                long maxDepartmentCode, long minClientNo, long maxClientNo, String minProduct, String maxProduct, String minSize, String maxSize,
                String minFinishingMethod, String maxFinishingMethod, int minyear, int maxyear, int minweek, int maxweek,
                int minMonth, int maxMonth, int yearMonth, Date minDate, Date maxDate, int laundryClients, boolean showInvoiceToClient, boolean showNotInvoiced,
                boolean showVat, boolean selections, boolean preview, boolean pageBreakPerClient, boolean endUserPriceTable, String langCode, long ss) throws RemoteException {

            // setDaemon must be called before start, which happens after construction; a daemon
            // thread does not keep the JVM alive.
            setDaemon(true);
            this.select = select;
            this.selectPeriod = selectPeriod;
            this.showLevel = showLevel;
            this.sortOrder = sortOrder;
            this.invoiceNr = invoiceNr;
            this.customerID = customerID;
            this.minDepartmentCode = minDepartmentCode;
            this.maxDepartmentCode = maxDepartmentCode;
            this.minClientNo = minClientNo;
            this.maxClientNo = maxClientNo;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.minSize = minSize;
            this.maxSize = maxSize;
            this.minFinishingMethod = minFinishingMethod;
            this.maxFinishingMethod = maxFinishingMethod;
            this.minyear = minyear;
            this.maxyear = maxyear;
            this.minweek = minweek;
            this.maxweek = maxweek;
            this.minMonth = minMonth;
            this.maxMonth = maxMonth;
            this.yearMonth = yearMonth;
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.laundryClients = laundryClients;
            this.showInvoiceToClient = showInvoiceToClient;
            this.showNotInvoiced = showNotInvoiced;
            this.showVat = showVat;
            this.selections = selections;
            this.preview = preview;
            this.pageBreakPerClient = pageBreakPerClient;
            this.endUserPriceTable = endUserPriceTable;
            this.langCode = langCode;
            this.ss = ss;
        }

        /**
         * Creates the engine for reportName, sets each named parameter as a string and then prints
         * or opens a preview. Any exception in this sequence goes to ExceptionHandler.handle and
         * ends the run.
         */
        @Override
        public void run() {
            try {
                ReportEngineNew ren = new ReportEngineNew(reportName);
                try {
                    // Reads CLIENTINVOICEDBASEDON again into a local that shadows the field, and
                    // only logs a failure so the remaining parameters are still set. The same
                    // parameter is set once more near the end from the field value captured in
                    // initializeMainPanel.
                    long ss = Integer.valueOf(ProxyAppServer.getInstance().getIntegerSettingValue("CLIENTINVOICEDBASEDON"));
                    ren.setParameter("{?PARAM_CLIENTINVOICEDBASEDON}", String.valueOf(ss));
                } catch (Exception e) {
                    ExceptionHandler.handleWithLogOnly(e, "Error getting system settingCLIENTINVOICEDBASEDON");
                }

                ren.setParameter("{?PARAM_REPORTSELECT}", String.valueOf(select));
                ren.setParameter("{?PARAM_INVOICENUMBER}", String.valueOf(invoiceNr));
                // PARAM_INVOICEHEADER_ID is sent as -1 by this form.
                ren.setParameter("{?PARAM_INVOICEHEADER_ID}", String.valueOf(-1));
                ren.setParameter("{?PARAM_CUSTOMER_ID}", String.valueOf(customerID));
                ren.setParameter("{?PARAM_FROM_DEPARTMENT}", String.valueOf(minDepartmentCode));
                ren.setParameter("{?PARAM_TO_DEPARTMENT}", String.valueOf(maxDepartmentCode));
                ren.setParameter("{?PARAM_FROM_CLIENT}", String.valueOf(minClientNo));
                ren.setParameter("{?PARAM_TO_CLIENT}", String.valueOf(maxClientNo));
                ren.setParameter("{?PARAM_FROM_PRODUCT}", String.valueOf(minProduct));
                ren.setParameter("{?PARAM_TO_PRODUCT}", String.valueOf(maxProduct));
                ren.setParameter("{?PARAM_FROM_SIZE}", String.valueOf(minSize));
                ren.setParameter("{?PARAM_TO_SIZE}", String.valueOf(maxSize));
                ren.setParameter("{?PARAM_FROM_FINMETHOD}", String.valueOf(minFinishingMethod));
                ren.setParameter("{?PARAM_TO_FINMETHOD}", String.valueOf(maxFinishingMethod));
                // Invoice mode (select 1) sends period mode 0; customer mode sends 1, 2 or 3.
                ren.setParameter("{?PARAM_PERIODSELECT}", String.valueOf(select == 1 ? 0 : selectPeriod));

                // Only customer mode turns periods into dates. For example, 2024 week 10 to 2024
                // week 12 becomes the Monday of week 10 through the day getLastDayOfWeek names in
                // week 12. In date mode, the dates from the date fields are kept.
                if (select == SelectRBBtnGroup.SELECT_CUSTOMER) {
                    if (selectPeriod == PeriodRBBtnGroup.SELECT_YW) {
                        minDate = ABSUtil.getDateFromYearWeekDayClear(minyear, minweek, Calendar.MONDAY);
                        maxDate = ABSUtil.getDateFromYearWeekDayClear(maxyear, maxweek, ABSUtil.getLastDayOfWeek());

                    }

                    if (selectPeriod == PeriodRBBtnGroup.SELECT_MONTH) {
                        // Months go to ABSUtil one lower than the form's value; e.g. months 3 to 5
                        // of yearMonth become day 1 of month index 2 through the last day, from
                        // getMaxDayOfMonth, of month index 4.
                        minDate = ABSUtil.getDateFromYearMonthDay(yearMonth, minMonth - 1, 1);
                        maxDate = ABSUtil.getDateFromYearMonthDay(yearMonth, maxMonth - 1, ABSUtil.getMaxDayOfMonth(yearMonth, maxMonth - 1));
                    }
                }

                // All period parameters are sent in every mode; those that do not apply stay at
                // -1.
                ren.setParameter("{?PARAM_FROM_YEAR}", String.valueOf(minyear));
                ren.setParameter("{?PARAM_FROM_WEEK}", String.valueOf(minweek));
                ren.setParameter("{?PARAM_TO_YEAR}", String.valueOf(maxyear));
                ren.setParameter("{?PARAM_TO_WEEK}", String.valueOf(maxweek));
                ren.setParameter("{?PARAM_FROM_MONTH}", String.valueOf(minMonth));
                ren.setParameter("{?PARAM_TO_MONTH}", String.valueOf(maxMonth));
                // String.valueOf on a null Date yields the text null, which is what invoice mode
                // sends for both delivery-date bounds.
                ren.setParameter("{?PARAM_FROM_DELDATE}", String.valueOf(minDate));
                ren.setParameter("{?PARAM_TO_DELDATE}", String.valueOf(maxDate));
                ren.setParameter("{?PARAM_SHOWLEVEL}", String.valueOf(showLevel));
                ren.setParameter("{?PARAM_SORTORDER}", String.valueOf(sortOrder));
                ren.setParameter("{?PARAM_SELECTLAUNDRYSERVICESPARTICIPANTS}", String.valueOf(laundryClients));
                ren.setParameter("{?PARAM_SHOWINVOICEDTOCLIENT}", String.valueOf(showInvoiceToClient));
                ren.setParameter("{?PARAM_SHOWNOTINVOICED}", String.valueOf(showNotInvoiced));
                ren.setParameter("{?PARAM_SHOWVAT}", String.valueOf(showVat));
                ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(langCode));
                // getWeightUnitSystemSetting returns null after a failure, and String.valueOf then
                // sends the text null.
                String str = getWeightUnitSystemSetting();
                ren.setParameter("{?PARAM_WEIGHTUNIT}", String.valueOf(str));
                ren.setParameter("{?PARAM_PAGEBREAKPERCLIENT}", String.valueOf(pageBreakPerClient));
                ren.setParameter("{?PARAM_ENDUSERPRICETABLE}", String.valueOf(endUserPriceTable));
                ren.setParameter("{?PARAM_CLIENTINVOICEDBASEDON}", String.valueOf(ss));

                // preview false prints directly; true opens the preview instead.
                if (preview == false) {
                    PrintingEngineManager.getInstance().print(ren);
                } else {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }

    /**
     * Each radio group gets its own instance, and every instance checks the event source to route
     * mode, period and show-level changes.
     */
    private class MyRBChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The property name is not checked, so any property change the group reports reruns
            // the handler.
            if (evt.getSource() == btnGroupSelect) {
                checkSelection();
            }
            if (evt.getSource() == btnGroupSelectPeriod) {
                setPeriodSelectionEnabled(btnGroupSelectPeriod.getSelectedValue());
            }
            if (evt.getSource() == btnGroupShowLevel) {
                // DEPARTMENT level forces sort by department/room and disables all three sort
                // buttons; any other level re-enables them but keeps the current sort choice.
                if (btnGroupShowLevel.getSelectedValue() == ShowLevelRBBtnGroup.DEPARTMENT) {
                    btnGroupSortOrder.setSelectedValue(SortOrderRBBtnGroup.SORT_DEPT_ROOM);
                    btnGroupSortOrder.getRBButton(SortOrderRBBtnGroup.SORT_DEPT_ROOM).setEnabled(false);
                    btnGroupSortOrder.getRBButton(SortOrderRBBtnGroup.SORT_CLIENT_NUMBER).setEnabled(false);
                    btnGroupSortOrder.getRBButton(SortOrderRBBtnGroup.SORT_CLIENT_SEARCHNAME).setEnabled(false);
                } else {
                    btnGroupSortOrder.getRBButton(SortOrderRBBtnGroup.SORT_DEPT_ROOM).setEnabled(true);
                    btnGroupSortOrder.getRBButton(SortOrderRBBtnGroup.SORT_CLIENT_NUMBER).setEnabled(true);
                    btnGroupSortOrder.getRBButton(SortOrderRBBtnGroup.SORT_CLIENT_SEARCHNAME).setEnabled(true);
                }

            }
        }
    }

    /**
     * Reads the string setting WEIGHTUNIT for PARAM_WEIGHTUNIT from MyThread.run. On failure it
     * shows an error made of msgErrSystemSetting plus the setting name and returns null, and the
     * report still runs.
     */
    private String getWeightUnitSystemSetting() {
        // The bundle is loaded here if unset because the error text below needs it.
        if (res == null) {
            res = ABSResourceBundle.getBundle("ReportCostsSpecificationPerClientForm_Res");
        }
        String s = null;
        try {
            s = ProxyAppServer.getInstance().getStringSettingValue("WEIGHTUNIT");
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, res.getString("msgErrSystemSetting") + " " + "WEIGHTUNIT");
            s = null;
        }
        return s;
    }

}
