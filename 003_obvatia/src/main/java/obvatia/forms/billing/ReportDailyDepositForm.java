/*
 * Collects date, business unit and customer ranges plus print options for a daily deposit report,
 * checks them when OK is pressed, and hands them to a background thread that fills the report's
 * parameters and prints or previews it. initializeMainPanel builds and lays out the controls and
 * then calls fillDefaults, which loads the customer bounds, reads the module and billing flags and
 * sets each control to its starting state. The "all" checkboxes and the date-choice radio group
 * reshape the form through listeners. actionOk copies the control values into MyThread, so the
 * thread works on a snapshot and never reads the Swing controls.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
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
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Report for the daily deposits on customers or payments
 */
public class ReportDailyDepositForm extends ABSReportFormSelectionDialog
{
    /**
     * Message bundle assigned in initializeMainPanel; the constructor and actionOk read it for the
     * title and error texts, so both depend on that method having run first. The two nested models
     * load their own bundle instead.
     */
    ABSResourceBundle res;
    JABSFaddingLabel lblMainSelection;
    private JLabel lblFromBusinessUnit;
    private JLabel lblToBusinessUnit;
    private BusinessUnitComboBox cmbFromBusinessUnit;
    private BusinessUnitComboBox cmbToBusinessUnit;
    private JABSCheckBox cbAllBusinessUnits;
    private JLabel lblFromCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    private JLabel lblFromDate;
    private JLabel lblToDate;
    private JABSDateField dfFromDate;
    private JABSDateField dfToDate;
    private JABSRedisplayDate rdFromDate;
    private JABSRedisplayDate rdToDate;
    private JABSFaddingLabel lblMiscellaneousSelections;
    private JLabel lblChoiceSelection;
    private JLabel lblShowLevel;
    private JLabel lblSelectPaymentType;
    private JABSCheckBox cbSelections; //print as little or as much as possible
    private JABSCheckBox cbPerPaymentType;
    private JABSCheckBox cbPreview; //print to preview screen
    private JABSCheckBox cbShowTotalPerCustomer;
    private JABSCheckBox cbBatchSummary;
    private JLabel lblEmptyLabel;
    private JABSCheckBox cbSortByRouteNumber;


    private JABSOptionsComboBox cmbPaymentType;

    /**
     * Written with the same lookups by both the PaymentTypeComboModel constructor and
     * fillDefaults. The payment combo's entries are fixed when it is built, so later changes to
     * these fields do not resize it.
     */
    boolean moduleStralfors = false;
    boolean billingTabUS = false;

    /**
     * Lowest and highest customer, fetched once in fillDefaults and reused each time the customer
     * range is re-enabled, so the range resets to the full span. They stay null if the first fetch
     * fails.
     */
    Customer minCustomer;
    Customer maxCustomer;

    /**
     * Used both for the saved print configuration lookup in fillDefaults and for the
     * ReportEngineNew in MyThread, so both refer to the same report.
     */
    private static final String reportName = "DailyDeposit.rpt";
    /**
     * Holds value 0 or 1 from DateSelectionRBBtnGroup; its value controls cbSortByRouteNumber and
     * is sent as PARAM_SELECT_DATE.
     */
    private ABSRBBtnGroup btnGroupChoiceSelection;

    public ReportDailyDepositForm(Frame f) throws Exception
    {
        super(f);

        // This reads res, which this class assigns only in initializeMainPanel; the title lookup
        // relies on that assignment having happened before this line.
        setTitle(res.getString("titleDailyDepositReport"));
    }


    /**
     * Runs as the last step of initializeMainPanel, once every control exists. It fills the
     * business unit combos, fetches the customer bounds, reads the module and setting flags, then
     * puts each control into its starting state. Failed remote lookups are reported or treated as
     * false, and the remaining defaults are still applied.
     */
    private void fillDefaults()
    {
        cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();

        try
        {
            // If either fetch throws, the handler reports it and the method carries on; the fields
            // then keep whatever they held before, which is null on the first run.
            minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().
                    getMinCustomer(false, false, 0L, false, null
                    );

            maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().
                    getMaxCustomer(false, false, 0L, false, null
                    );


            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }

        moduleStralfors = false;
        billingTabUS = false;
        try
        {
            // A failed module lookup is treated as the module being absent.
            moduleStralfors = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXTINVOICESTRALFORS");
        }
        catch (Exception e)
        {
            //probably no module installed
            moduleStralfors = false;
        }
        try
        {
            // This code treats a BILLINGTAB value of 2 as US billing; any other value, or a failed
            // lookup, gives false.
            billingTabUS = ProxyAppServer.getInstance().getIntegerSettingValue("BILLINGTAB") == 2;
        }
        catch (Exception e)
        {
            //probably no setting available
            billingTabUS = false;
        }

        // Starts with every business unit and every customer selected, so both range pairs begin
        // cleared and disabled.
        cbAllBusinessUnits.setSelected(true);
        setBusinessUnitSelectionEnabled(false);

        cbAllCustomers.setSelected(true);
        setCustomerSelectionEnabled(false);

        // Value 0 selects the remit batch date choice.
        btnGroupChoiceSelection.setSelectedValue(0);

        // -1 is the "all" entry that PaymentTypeComboModel places first.
        cmbPaymentType.setSelectedOption(-1);

        cbPerPaymentType.setSelected(false);

        cbShowTotalPerCustomer.setSelected(false);
        cbBatchSummary.setSelected(false);

        cbSelections.setSelected(true);

        // A saved print configuration for this form and report on this workstation decides the
        // preview flag; without one, preview is on.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().
                hasPrintConfiguration("ReportDailyDeposit", reportName, ABSSettings.getWorkstationSettings());

        cbPreview.setSelected((fpc != null) ? fpc.isPreview() : true);

        // Hidden and unticked to match radio value 0; only the radio listener shows it again, when
        // value 1 is chosen.
        cbSortByRouteNumber.setVisible(false);
        cbSortByRouteNumber.setSelected(false);
    }

    private void setDateSelectionEnabled(boolean enabled)
    {
        if (!enabled)
        {
            dfFromDate.clearField();
            dfToDate.clearField();
        }
        dfFromDate.setEnabled(enabled);
        dfToDate.setEnabled(enabled);
    }

    /**
     * Disabling clears both combos. Enabling selects the first and last entries, so the range
     * covers the whole list rather than restoring the user's earlier picks.
     */
    private void setBusinessUnitSelectionEnabled(boolean enabled)
    {
        if (!enabled)
        {
            cmbFromBusinessUnit.setSelectedItem(null);
            cmbFromBusinessUnit.clearField();

            cmbToBusinessUnit.setSelectedItem(null);
            cmbToBusinessUnit.clearField();
        }
        cmbFromBusinessUnit.setEnabled(enabled);
        cmbToBusinessUnit.setEnabled(enabled);
        if (enabled)
        {
            cmbFromBusinessUnit.setSelectedIndex(0);
            // The last entry sits at size minus one; with four units listed, the "to" combo gets
            // index 3.
            cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);
        }
    }

    /**
     * Disabling clears both fields. Enabling puts back minCustomer and maxCustomer, so re-enabling
     * always offers the full customer span.
     */
    private void setCustomerSelectionEnabled(boolean enabled)
    {
        if (!enabled)
        {
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
        }

        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);

        if (enabled)
        {
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
        }
    }

    /* ********************************************************************** */

    private class DateSelectionRBBtnGroup extends ABSRBBtnGroupModel
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportDailyDepositForm_Res");

        /**
         * These values match what the radio listener tests (1 shows the route number option) and
         * are passed unchanged as PARAM_SELECT_DATE.
         */
        DateSelectionRBBtnGroup()
        {
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = 0;

            optionText[0] = res.getString("rbRemitBatch_Text");

            optionValues[1] = 1;
            optionText[1] = res.getString("rbARTransaction_Text");
        }
    }

    /* ********************************************************************** */

    public class PaymentTypeComboModel extends ABSRBBtnGroupModel
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportDailyDepositForm_Res");

        /**
         * Repeats the module and setting lookups of fillDefaults because this constructor runs
         * first, from initializeMainPanel, and needs the flags to size its arrays.
         */
        PaymentTypeComboModel()
        {
            moduleStralfors = false;
            billingTabUS = false;
            try
            {
                moduleStralfors = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXTINVOICESTRALFORS");
            }
            catch (Exception e)
            {
                //probably no module installed
                moduleStralfors = false;
            }
            try
            {
                billingTabUS = ProxyAppServer.getInstance().getIntegerSettingValue("BILLINGTAB") == 2;
            }
            catch (Exception e)
            {
                //probably no setting available
                billingTabUS = false;
            }

            // The array size is seven plus one for non-US billing and plus one for the module. For
            // example, module present and not US gives 9 entries, and no module with US gives 7.
            if (moduleStralfors)
            {
                if (!billingTabUS)
                {
                    optionValues = new int[9];
                    optionText = new String[9];
                }
                else
                {
                    optionValues = new int[8];
                    optionText = new String[8];
                }
            }
            else
            { // no Stralfors module installed
                if (!billingTabUS)
                {
                    optionValues = new int[8];
                    optionText = new String[8];
                }
                else
                {
                    optionValues = new int[7];
                    optionText = new String[7];
                }
            }

            // Entry 0 is always "all" with value -1, which is also the default that fillDefaults
            // selects.
            optionValues[0] = -1;

            optionText[0] = res.getString("cmbAll_Text");

            optionValues[1] = 0;
            optionText[1] = res.getString("cmbCash_Text");

            optionValues[2] = 1;
            optionText[2] = res.getString("cmbCheck_Text");

            optionValues[3] = 2;
            optionText[3] = res.getString("cmbCreditCard_Text");

            optionValues[4] = 3;
            optionText[4] = res.getString("cmbEFTBank_Text");

            optionValues[5] = 4;
            optionText[5] = res.getString("cmbEDI_Text");

            // Values stay the same in every layout and only the positions shift. With US billing,
            // value 5 is left out, so slot 6 holds 6 and slot 7 holds 7; for example, US with the
            // module gives -1, 0, 1, 2, 3, 4, 6, 7.
            if (!billingTabUS)
            {
                optionValues[6] = 5;
                optionText[6] = res.getString("cmbAcceptgiro_Text");

                optionValues[7] = 6;
                optionText[7] = res.getString("cmbAutomaticCollection_Text");

                if (moduleStralfors)
                {
                    optionValues[8] = 7;
                    optionText[8] = res.getString("cmbPayByCustomer_Text");
                }
            }
            else
            { // US billing - no acceptgiro
                optionValues[6] = 6;
                optionText[6] = res.getString("cmbAutomaticCollection_Text");

                if (moduleStralfors)
                {
                    optionValues[7] = 7;
                    optionText[7] = res.getString("cmbPayByCustomer_Text");
                }

            }
        }
    }

    /* ********************************************************************** */

    @Override
    public void initializeMainPanel() throws Exception
    {
        // Assigned first because every label text below is read from it.
        res = ABSResourceBundle.getBundle("ReportDailyDepositForm_Res");

        //Labels and form fields
        lblMainSelection = new JABSFaddingLabel();
        lblMainSelection.setText(res.getString("lblMainSelection_Text"));

        lblFromBusinessUnit = new JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));

        cmbFromBusinessUnit = new BusinessUnitComboBox();
        cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromBusinessUnit.setNotNull(true);

        lblToBusinessUnit = new JLabel();
        lblToBusinessUnit.setText(res.getString("lblTo"));

        cmbToBusinessUnit = new BusinessUnitComboBox();
        cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToBusinessUnit.setNotNull(true);


        linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);

        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("lblAll"));
        // Ticking "all" clears and disables the business unit range; unticking enables it with the
        // first and last units preselected.
        cbAllBusinessUnits.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
            }
        });

        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));

        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setSearchForNotExisting(true);
        srfFromCustomer.setFilterForActive(false);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblTo"));

        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setNotNull(true);
        srfToCustomer.setSearchForNotExisting(true);
        srfToCustomer.setFilterForActive(false);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(srfFromCustomer, srfToCustomer);

        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("lblAll"));
        // Same pattern for customers: unticking restores the full customer span from minCustomer
        // and maxCustomer.
        cbAllCustomers.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });

        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));

        dfFromDate = new JABSDateField();
        dfFromDate.setNotNull(true);

        rdFromDate = new JABSRedisplayDate();
        rdFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        rdFromDate.setRedisplayFor(dfFromDate);

        lblToDate = new JLabel();
        lblToDate.setText(res.getString("lblTo"));

        dfToDate = new JABSDateField();
        dfToDate.setNotNull(true);

        rdToDate = new JABSRedisplayDate();
        rdToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        rdToDate.setRedisplayFor(dfToDate);

        lblMiscellaneousSelections = new JABSFaddingLabel();
        lblMiscellaneousSelections.setText(res.getString("lblMiscellaneousSelections_Text"));

        // The radio group is built from DateSelectionRBBtnGroup's two options, so its values can
        // only be 0 or 1.
        btnGroupChoiceSelection = new DateSelectionRBBtnGroup().createABSRBBtnGroup();
        btnGroupChoiceSelection.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The three calls use the same test. Choosing 1 shows, enables and ticks the route
                // number box; choosing 0 hides and unticks it, so a hidden box never sends true to
                // the report.
                cbSortByRouteNumber.setVisible(btnGroupChoiceSelection.getSelectedValue() == 1);
                cbSortByRouteNumber.setEnabled(btnGroupChoiceSelection.getSelectedValue() == 1);
                cbSortByRouteNumber.setSelected(btnGroupChoiceSelection.getSelectedValue() == 1);
            }
        });


        // Building the model here runs the module and setting lookups in the PaymentTypeComboModel
        // constructor, before fillDefaults repeats them.
        cmbPaymentType = new PaymentTypeComboModel().createComboBox();
        cmbPaymentType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbShowTotalPerCustomer = new JABSCheckBox();
        cbShowTotalPerCustomer.setText(res.getString("cbShowTotalPerCustomer_Text"));

        cbBatchSummary = new JABSCheckBox();
        cbBatchSummary.setText(res.getString("cbBatchSummary_Text"));

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));

        lblEmptyLabel = new JLabel();
        lblEmptyLabel.setText(" ");

        cbSortByRouteNumber = new JABSCheckBox();
        cbSortByRouteNumber.setText(res.getString("cbSortByRouteNumber_Text"));


        lblChoiceSelection = new JLabel();
        lblChoiceSelection.setText(res.getString("lblChoiceSelection_Text"));

        lblSelectPaymentType = new JLabel();
        lblSelectPaymentType.setText(res.getString("lblSelectPaymentType_Text"));

        lblShowLevel = new JLabel();
        lblShowLevel.setText(res.getString("lblShowLevel_Text"));

        cbPerPaymentType = new JABSCheckBox();
        cbPerPaymentType.setText(res.getString("cbPerPaymentType_Text"));


        // Left column holds the range labels and fields; the option checkboxes share rows 6 to 9
        // on the right, and the route number box sits alone on row 10.
        mainPanel = new ABSGridBagPanel();

        mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, 2);

        mainPanel.addComponent(lblFromDate, 2, 1);
        mainPanel.addComponent(dfFromDate, 2, 2, 1, 1);
        mainPanel.addComponent(lblToDate, 2, 4);
        mainPanel.addComponent(dfToDate, 2, 5, 1, 1);

        mainPanel.addComponent(lblFromBusinessUnit, 3, 1);
        mainPanel.addComponent(cmbFromBusinessUnit, 3, 2, 2, 1);
        mainPanel.addComponent(lblToBusinessUnit, 3, 4);
        mainPanel.addComponent(cmbToBusinessUnit, 3, 5, 2, 1);
        mainPanel.addComponent(cbAllBusinessUnits, 3, 7, 1, 1);

        mainPanel.addComponent(lblFromCustomer, 4, 1);
        mainPanel.addComponent(srfFromCustomer, 4, 2, 2, 1);

        mainPanel.addComponent(lblToCustomer, 4, 4);
        mainPanel.addComponent(srfToCustomer, 4, 5, 2, 1);
        mainPanel.addComponent(cbAllCustomers, 4, 7, 1, 1);


        mainPanel.addFilledComponent(lblMiscellaneousSelections, 5, 1, 7, 1, 2);
        mainPanel.addComponent(lblChoiceSelection, 6, 1);
        mainPanel.addComponent(btnGroupChoiceSelection.getRBButton(0), 6, 2, 2, 1);
        mainPanel.addComponent(btnGroupChoiceSelection.getRBButton(1), 7, 2, 2, 1);
        mainPanel.addComponent(lblSelectPaymentType, 8, 1);
        mainPanel.addComponent(cmbPaymentType, 8, 2, 2, 1);
        mainPanel.addComponent(lblShowLevel, 9, 1);
        mainPanel.addComponent(cbPerPaymentType, 9, 2, 2, 1);

        mainPanel.addComponent(cbShowTotalPerCustomer, 6, 5, 2, 1);
        mainPanel.addComponent(cbBatchSummary, 7, 5, 2, 1);
        mainPanel.addComponent(cbSelections, 8, 5, 2, 1);
        mainPanel.addComponent(cbPreview, 9, 5, 2, 1);

        mainPanel.addComponent(lblEmptyLabel, 10, 1);
        mainPanel.addComponent(cbSortByRouteNumber, 10, 5, 2, 1);

        // Called last because it dereferences every control created above.
        fillDefaults();
    }

    /**
     * Checks in a fixed order: business units, customers, then dates. The first failure shows an
     * error and returns false. On success it snapshots the control values and starts MyThread;
     * true means only that the thread was started, not that printing succeeded.
     */
    @Override
    public boolean actionOk()
    {
        //business unit
        String minBUCode;
        String maxBUCode;

        if (!cbAllBusinessUnits.isSelected())
        {
            if (cmbFromBusinessUnit.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinimum_BusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minBUCode = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();

            if (cmbToBusinessUnit.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_BusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxBUCode = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();

            // This is a lexicographic string comparison: "A01" to "B02" passes, "B02" to "A01" is
            // rejected, and "10" sorts before "9".
            if (minBUCode.compareTo(maxBUCode) > 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_BusinessUnit1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

        }
        else
        {
            // Fixed bounds sent to the report when every business unit is selected.
            minBUCode = " ";
            maxBUCode = "ZZZZZZ";
        }

        //customer
        long minCustomerNo;
        long maxCustomerNo;

        if (!cbAllCustomers.isSelected())
        {

            if (srfFromCustomer.getSelectedCustomer() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

            if (srfToCustomer.getSelectedCustomer() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();

            // Equal numbers are accepted, so a range can be a single customer.
            if (maxCustomerNo < minCustomerNo)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            // Fixed bounds sent to the report when every customer is selected.
            minCustomerNo = 0;    //for filtering
            maxCustomerNo = 999999999;  //for filtering
        }

        //date selection
        java.sql.Date minDate;
        java.sql.Date maxDate;
        // Both dates are always required, whatever the checkboxes say. The 0 passed as message
        // type equals JOptionPane.ERROR_MESSAGE.
        if (dfFromDate.getDate() == null)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date"), res.getString("msgError"), 0);
            return false;
        }
        minDate = dfFromDate.getSQLDate();

        if (dfToDate.getDate() == null)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date"), res.getString("msgError"), 0);
            return false;
        }
        maxDate = dfToDate.getSQLDate();

        // Equal dates are accepted, giving a one-day range.
        if (minDate.compareTo(maxDate) > 0)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date1"), res.getString("msgError"), 0);
            return false;
        }


        int dateSelection = btnGroupChoiceSelection.getSelectedValue();

        // misc details
        boolean showTotalPerCustomer = cbShowTotalPerCustomer.isSelected();
        boolean batchSummary = cbBatchSummary.isSelected();

        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();
        boolean sortByRouteNumber = cbSortByRouteNumber.isSelected();

        // Yields -1 when the "all" entry is chosen, otherwise one of the type values 0 to 7 set up
        // by PaymentTypeComboModel.
        int paymentType = cmbPaymentType.getSelectedOption();
        boolean showPerPaymentType = cbPerPaymentType.isSelected();

        try
        {

            // Every value is read here, on the calling thread, so the report thread only works
            // with these copies.
            new MyThread(minBUCode, maxBUCode, minCustomerNo, maxCustomerNo, minDate, maxDate, dateSelection, selections, preview, showTotalPerCustomer, showPerPaymentType, batchSummary, paymentType, sortByRouteNumber).start();

            return true;
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Carries one immutable set of report choices from actionOk into a background run.
     */
    private class MyThread extends Thread
    {
        String minBUCode;
        String maxBUCode;
        long minCustomerNo;
        long maxCustomerNo;
        Date minDate;
        Date maxDate;
        int dateSelection; //0 per remit batch, 1 per AR transaction
        boolean selections;
        boolean preview;
        boolean showTotalPerCustomer;
        boolean showPerPaymentType;
        boolean batchSummary;
        boolean sortByRouteNumber;
        int paymentType;

        MyThread(String minBUCode, String maxBUCode, long minCustomerNo, long maxCustomerNo, java.sql.Date minDate, java.sql.Date maxDate, int dateSelection, boolean selections, boolean preview, boolean showTotalPerCustomer, boolean showPerPaymentType, boolean batchSummary, int paymentType, boolean sortByRouteNumber) throws RemoteException
        {
            // As a daemon thread it does not keep the JVM alive, so a pending report job may not
            // finish if the application exits.
            setDaemon(true);
            this.minBUCode = minBUCode;
            this.maxBUCode = maxBUCode;
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.dateSelection = dateSelection;
            this.selections = selections;
            this.preview = preview;
            this.showTotalPerCustomer = showTotalPerCustomer;
            this.showPerPaymentType = showPerPaymentType;
            this.batchSummary = batchSummary;
            this.paymentType = paymentType;
            this.sortByRouteNumber = sortByRouteNumber;
        }

        /**
         * Looks up the three transaction type IDs, sets each report parameter as a string, then
         * prints or previews. Any exception goes to ExceptionHandler; nothing is reported back to
         * the dialog.
         */
        @Override
        public void run()
        {
            try
            {
                // get customer AR transaction types 2, 4 and 5
                long arTrTypeID2 = 0L;
                long arTrTypeID4 = 0L;
                long arTrTypeID5 = 0L;

                // If any lookup fails, the error is shown and the report is not printed.
                try
                {
                    // Only the IDs of these types are used, passed to the report as the
                    // PARAM_ARTRTTYPE parameters.
                    arTrTypeID2 = ProxyAppServer.getInstance().getBillingMgr().getARTransactionType("C", 2).getID();
                    arTrTypeID4 = ProxyAppServer.getInstance().getBillingMgr().getARTransactionType("C", 4).getID();
                    arTrTypeID5 = ProxyAppServer.getInstance().getBillingMgr().getARTransactionType("C", 5).getID();
                }
                catch (Exception e)
                {
                    ExceptionHandler.handle(e);
                    return;
                }

                // A new engine is created for each run, so parameters never carry over between
                // reports.
                ReportEngineNew ren = new ReportEngineNew(reportName);

                ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBUCode));
                ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBUCode));

                ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));

                // java.sql.Date.toString renders the dates in yyyy-mm-dd form.
                ren.setParameter("{?PARAM_MIN_REMIT_DATE}", String.valueOf(minDate));
                ren.setParameter("{?PARAM_MAX_REMIT_DATE}", String.valueOf(maxDate));

                ren.setParameter("{?PARAM_ARTRTTYPE2_ID}", String.valueOf(arTrTypeID2));
                ren.setParameter("{?PARAM_ARTRTTYPE4_ID}", String.valueOf(arTrTypeID4));
                ren.setParameter("{?PARAM_ARTRTTYPE5_ID}", String.valueOf(arTrTypeID5));
                // dateSelection goes as "0" or "1", and the booleans as "true" or "false".
                ren.setParameter("{?PARAM_SELECT_DATE}", String.valueOf(dateSelection));
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
                ren.setParameter("{?PARAM_SHOW_CUSTOMER_TOTAL}", String.valueOf(showTotalPerCustomer));
                // This parameter carries the per-payment-type checkbox value.
                ren.setParameter("{?PARAM_SORT_ON_PAYMENT}", String.valueOf(showPerPaymentType));
                ren.setParameter("{?PARAM_BATCHTOTAL}", String.valueOf(batchSummary));
                // The plant name is read at run time from the current business unit, not taken
                // from the snapshot made in actionOk.
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                // "-1" asks for all payment types.
                ren.setParameter("{?PARAM_PAYMENTTYPE}", String.valueOf(paymentType));
                ren.setParameter("{?PARAM_SORTBYROUTENUMBER}", String.valueOf(sortByRouteNumber));

                // Uses the preview flag captured in actionOk, whose default came from the saved
                // print configuration.
                if (!preview)
                    PrintingEngineManager.getInstance().print(ren);
                else
                    PrintingEngineManager.getInstance().printPreview(ren);

            }
            catch (Exception e)
            {
                ExceptionHandler.handle(e);
            }
        }
    }
}
