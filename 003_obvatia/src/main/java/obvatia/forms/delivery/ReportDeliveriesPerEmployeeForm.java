/*
 * Collects a delivery-date range, optional plant, business unit and employee ranges, and print
 * options in a dialog, validates them, and runs the DeliveriesProcessedByEmployee.rpt report on a
 * background thread. initializeMainPanel builds and wires the widgets, lays them out on a grid and
 * finishes with fillDefaults. The plant combos drive checkPlantSelection, which resets the
 * business unit and employee ranges to "all" and allows narrowing them only when the from and to
 * plant are the same plant. actionOk checks each range in turn and puts wide bounds in place of
 * any range marked "all". It then hands every value to MyThread, which sets the report parameters
 * and either prints or previews.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.EmployeeComboBox;
import obvatia.forms.plant.PlantComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportDeliveriesPerEmployeeForm extends ABSReportFormSelectionDialog
{

    /**
     * Assigned only in initializeMainPanel; every label text and every error message in this form
     * is read from it.
     */
    ABSResourceBundle res;

    // Labels
    JABSFaddingLabel lblDateSelection;
    JABSFaddingLabel lblEmployeeSelection;
    JABSFaddingLabel lblMiscellaneousSelection;


    private JLabel lblFromDeliveryDate;								private JLabel lblToDeliveryDate;
    private JABSDateField dfFromDeliveryDate;						private JABSDateField dfToDeliveryDate;
    /**
     * Each redisplay component is bound to the date field on the same row through setRedisplayFor
     * in initializeMainPanel.
     */
    private JABSRedisplayDate rdFromDeliveryDate;					private JABSRedisplayDate rdToDeliveryDate;

    private JLabel lblFromPlant;									private JLabel lblToPlant;
    private PlantComboBox cmbFromPlant;								private PlantComboBox cmbToPlant;
    /**
     * When ticked, the plant combos are cleared and disabled, and actionOk sends the plant range "
     * " to "ZZZZZZ" instead of the selected codes.
     */
    private JABSCheckBox cbAllPlants;

    private JLabel lblFromBusinessUnit;								private JLabel lblToBusinessUnit;
    private BusinessUnitComboBox cmbFromBusinessUnit;				private BusinessUnitComboBox cmbToBusinessUnit;
    private JABSCheckBox cbAllBusinessUnits;

    private JLabel lblFromEmployee;									private JLabel lblToEmployee;
    private EmployeeComboBox cmbFromEmployee;						private EmployeeComboBox cmbToEmployee;
    private JABSCheckBox cbAllEmployees;

    /**
     * The three option boxes below reach the report as the strings "true" or "false".
     */
    private JABSCheckBox cbShowDetails;
    private JABSCheckBox cbShowQuantity;
    private JABSCheckBox cbSelections;

    /**
     * Chooses between printPreview and print in MyThread; its default comes from the saved print
     * configuration in fillDefaults.
     */
    private JABSCheckBox cbPreview;

    /**
     * The same name is used to look up the print configuration and to create the ReportEngineNew
     * instance.
     */
    private static final String reportName = "DeliveriesProcessedByEmployee.rpt";

    /**
     * Creates new instance
     */
    public ReportDeliveriesPerEmployeeForm(Frame f) throws Exception
    {
        super(f);
        // res is assigned only in initializeMainPanel, so that method must already have run by
        // this point; otherwise getString is called on null.
        setTitle(res.getString("titleDeliveriesPerEmployeeReport"));
    }

    /**
     * Puts the selection back to its starting state: a full plant range, all business units and
     * all employees. It is called once, as the last step of initializeMainPanel.
     */
    private void fillDefaults()
    {
        cbAllPlants.setSelected(false);
        // Selects the first and last plant and runs checkPlantSelection, which itself sets the
        // business unit and employee boxes; the lines below then set the same state again
        // explicitly.
        setPlantSelectionEnabled(true);
        cbAllBusinessUnits.setSelected(true);
        cbAllEmployees.setSelected(true);
        // The "all" boxes for business units and employees can be unticked only when both ends of
        // the plant range are the same plant; with plants A to C they stay ticked and disabled.
        if ((cmbFromPlant.getSelectedItem() != null) && (cmbToPlant.getSelectedItem() != null))
        {
            cbAllBusinessUnits.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
            cbAllEmployees.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
        }
        else
        {
            cbAllBusinessUnits.setEnabled(false);
            cbAllEmployees.setEnabled(false);
        }
        setBusinessUnitSelectionEnabled(false);
        setEmployeeSelectionEnabled(false);

        cbSelections.setSelected(true);

        // A null result means no saved configuration exists for this form and report at this
        // workstation.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportDeliveriesPerEmployee", reportName, ABSSettings.getWorkstationSettings());
        // Preview is the default when no configuration is saved.
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    }

    /**
     * Enables or disables the employee range; disabling empties both combos so no stale selection
     * stays behind.
     */
    private void setEmployeeSelectionEnabled(boolean enabled)
    {
        cmbFromEmployee.setEnabled(enabled);
        cmbToEmployee.setEnabled(enabled);

        if (!enabled)
        {
            cmbFromEmployee.clearField();
            cmbToEmployee.clearField();
        }

        if (enabled)
        {
            // If either plant is missing the combos remain enabled but are not refilled, so they
            // stay empty.
            if ((cmbFromPlant.getSelectedItem() == null) || (cmbToPlant.getSelectedItem() == null))
            {
                return;
            }
            // Both combos are filled from the from-plant; checkPlantSelection enables this range
            // only when the from and to plant are the same, so that plant covers both ends.
            cmbFromEmployee.refresh((Plant) cmbFromPlant.getSelectedItem());
            cmbToEmployee.refresh((Plant) cmbFromPlant.getSelectedItem());
            // First and last entries give the widest employee range as the starting selection.
            cmbFromEmployee.setSelectedIndex(0);
            cmbToEmployee.setSelectedIndex(cmbToEmployee.getModel().getSize() - 1);
        }
    }

    /**
     * Enables or disables the plant range. Disabling also forces the business unit and employee
     * ranges to "all" and locks them, since they depend on a chosen plant.
     */
    private void setPlantSelectionEnabled(boolean enabled)
    {
        if (!enabled)
        {
            cmbFromPlant.clearField();
            cmbToPlant.clearField();

            cbAllBusinessUnits.setSelected(true);
            cbAllBusinessUnits.setEnabled(false);
            setBusinessUnitSelectionEnabled(false);

            cbAllEmployees.setSelected(true);
            cbAllEmployees.setEnabled(false);
            setEmployeeSelectionEnabled(false);
        }

        cmbFromPlant.setEnabled(enabled);
        cmbToPlant.setEnabled(enabled);

        if (enabled)
        {
            // Selecting first and last plant fires the combo action listeners, and
            // checkPlantSelection is then called once more explicitly.
            cmbFromPlant.setSelectedIndex(0);
            cmbToPlant.setSelectedIndex(cmbToPlant.getModel().getSize() - 1);
            checkPlantSelection();
        }
    }

    /**
     * Enables or disables the business unit range; disabled combos are emptied by selecting null.
     */
    private void setBusinessUnitSelectionEnabled(boolean enabled)
    {
        if (!enabled)
        {
            cmbFromBusinessUnit.setSelectedItem(null);
            cmbToBusinessUnit.setSelectedItem(null);
        }

        cmbFromBusinessUnit.setEnabled(enabled);
        cmbToBusinessUnit.setEnabled(enabled);

        if (enabled)
        {
            // Without both plants chosen the combos stay enabled but unfilled.
            if ((cmbFromPlant.getSelectedItem() == null) || (cmbToPlant.getSelectedItem() == null))
            {
                return;
            }
            // Both combos are refilled with the business units of the from-plant, found by its ID.
            cmbFromBusinessUnit.refresh(((Plant) cmbFromPlant.getSelectedItem()).getID());
            cmbToBusinessUnit.refresh(((Plant) cmbFromPlant.getSelectedItem()).getID());
            cmbFromBusinessUnit.setSelectedIndex(0);
            // Selects the last entry so the starting range covers every business unit of the
            // plant.
            cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);
        }
    }

    /**
     * Initialize form components
     * @throws Exception
     */
    @Override
    public void initializeMainPanel() throws Exception
    {
        // Must be loaded before any widget is created, because every setText call below reads from
        // it.
        res = ABSResourceBundle.getBundle("ReportDeliveriesPerEmployeeForm_Res");

        // Labels
        lblDateSelection = new JABSFaddingLabel();
        lblDateSelection.setText(res.getString("lblDateSelection_Text"));

        lblFromDeliveryDate = new JLabel();
        lblFromDeliveryDate.setText(res.getString("lblFromDeliveryDate_Text"));
        dfFromDeliveryDate = new JABSDateField();
        // Both date fields are marked not-null; actionOk still checks them for null before use.
        dfFromDeliveryDate.setNotNull(true);
        rdFromDeliveryDate = new JABSRedisplayDate();
        rdFromDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        rdFromDeliveryDate.setRedisplayFor(dfFromDeliveryDate);

        lblToDeliveryDate = new JLabel();
        lblToDeliveryDate.setText(res.getString("lblTo"));
        dfToDeliveryDate = new JABSDateField();
        dfToDeliveryDate.setNotNull(true);
        rdToDeliveryDate = new JABSRedisplayDate();
        rdToDeliveryDate.setRedisplayFor(dfToDeliveryDate);
        rdToDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblEmployeeSelection = new JABSFaddingLabel();
        lblEmployeeSelection.setText(res.getString("lblEmployeeSelection_Text"));

        lblFromPlant = new JLabel();
        lblFromPlant.setText(res.getString("lblFromPlant_Text"));
        cmbFromPlant = PlantComboBox.createComboBox(false);
        // refresh(null) loads the plant list before the listener is attached, so loading does not
        // trigger checkPlantSelection.
        cmbFromPlant.refresh(null);
        cmbFromPlant.setNotNull(true);
        cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Any change of either plant resets the business unit and employee ranges through
        // checkPlantSelection.
        cmbFromPlant.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                checkPlantSelection();
            }
        });

        lblToPlant = new JLabel();
        lblToPlant.setText(res.getString("lblTo"));
        cmbToPlant = PlantComboBox.createComboBox(false);
        cmbToPlant.refresh(null);
        cmbToPlant.setNotNull(true);
        cmbToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToPlant.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                checkPlantSelection();
            }
        });

        linkFromToField(cmbFromPlant, cmbToPlant);

        cbAllPlants = new JABSCheckBox();
        cbAllPlants.setText(res.getString("lblAll"));
        cbAllPlants.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Ticking "all" disables the plant combos; unticking re-enables them with the full
                // range selected.
                setPlantSelectionEnabled(!cbAllPlants.isSelected());
            }
        });

        lblFromBusinessUnit = new JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
        // The business unit combos are not filled here; they are loaded only when
        // setBusinessUnitSelectionEnabled(true) runs.
        cmbFromBusinessUnit = new BusinessUnitComboBox();
        cmbFromBusinessUnit.setNotNull(true);
        cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToBusinessUnit = new JLabel();
        lblToBusinessUnit.setText(res.getString("lblTo"));
        cmbToBusinessUnit = new BusinessUnitComboBox();
        cmbToBusinessUnit.setNotNull(true);
        cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);

        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("lblAll"));
        cbAllBusinessUnits.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Unticking loads the business units of the from-plant; ticking clears the range.
                setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
            }
        });


        lblFromEmployee = new JLabel();
        lblFromEmployee.setText(res.getString("lblFromEmployee_Text"));
        // Like the business unit combos, these are filled only when employee selection is enabled.
        cmbFromEmployee = EmployeeComboBox.createComboBox();
        cmbFromEmployee.setNotNull(true);
        cmbFromEmployee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToEmployee = new JLabel();
        lblToEmployee.setText(res.getString("lblTo"));
        cmbToEmployee = EmployeeComboBox.createComboBox();
        cmbToEmployee.setNotNull(true);
        cmbToEmployee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(cmbFromEmployee, cmbToEmployee);

        cbAllEmployees = new JABSCheckBox();
        cbAllEmployees.setText(res.getString("lblAll"));
        cbAllEmployees.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Unticking loads the employees of the from-plant; ticking clears both combos.
                setEmployeeSelectionEnabled(!cbAllEmployees.isSelected());
            }
        });

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

        cbShowDetails = new JABSCheckBox();
        cbShowDetails.setText(res.getString("cbShowDetails_Text"));

        cbShowQuantity = new JABSCheckBox();
        cbShowQuantity.setText(res.getString("cbShowQuantity_Text"));

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));

        // Rows count down from 1; each section heading spans nine columns, "from" widgets start in
        // column 2, "to" widgets in column 6 and the "all" boxes sit in column 9.
        mainPanel = new ABSGridBagPanel();
        mainPanel.addFilledComponent(lblDateSelection, 1, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromDeliveryDate, 2, 1);
        mainPanel.addComponent(dfFromDeliveryDate, 2, 2, 1, 1);
        mainPanel.addComponent(rdFromDeliveryDate, 2, 3, 2, 1);
        mainPanel.addComponent(lblToDeliveryDate, 2, 5, 1, 1);
        mainPanel.addComponent(dfToDeliveryDate, 2, 6, 1, 1);
        mainPanel.addComponent(rdToDeliveryDate, 2, 7, 2, 1);

        mainPanel.addFilledComponent(lblEmployeeSelection, 3, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromPlant, 4, 1);
        mainPanel.addComponent(cmbFromPlant, 4, 2, 3, 1);
        mainPanel.addComponent(lblToPlant, 4, 5);
        mainPanel.addComponent(cmbToPlant, 4, 6, 3, 1);
        mainPanel.addComponent(cbAllPlants, 4, 9, 1, 1);

        mainPanel.addComponent(lblFromBusinessUnit, 5, 1);
        mainPanel.addComponent(cmbFromBusinessUnit, 5, 2, 3, 1);
        mainPanel.addComponent(lblToBusinessUnit, 5, 5);
        mainPanel.addComponent(cmbToBusinessUnit, 5, 6, 3, 1);
        mainPanel.addComponent(cbAllBusinessUnits, 5, 9, 1, 1);

        mainPanel.addComponent(lblFromEmployee, 6, 1);
        mainPanel.addComponent(cmbFromEmployee, 6, 2, 3, 1);
        mainPanel.addComponent(lblToEmployee, 6, 5);
        mainPanel.addComponent(cmbToEmployee, 6, 6, 3, 1);
        mainPanel.addComponent(cbAllEmployees, 6, 9, 1, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, 7, 1, 9, 1, 2);
        mainPanel.addComponent(cbShowDetails, 8, 1, 2, 1);
        mainPanel.addComponent(cbSelections, 8, 6, 2, 1);
        mainPanel.addComponent(cbShowQuantity, 9, 1, 2, 1);
        mainPanel.addComponent(cbPreview, 9, 6, 2, 1);

        // Runs last because it reads and sets the plant, business unit and employee widgets, which
        // must all exist by now.
        fillDefaults();
    }

    @Override
    public boolean actionOk()
    {
        Date minDeliveryDate = null;
        Date maxDeliveryDate = null;
        // getDate is checked for null, while the value passed on is the SQL date from getSQLDate.
        if (dfFromDeliveryDate.getDate() == null)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMinDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else
        {
            minDeliveryDate = dfFromDeliveryDate.getSQLDate();
        }

        if (dfToDeliveryDate.getDate() == null)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else
        {
            maxDeliveryDate = dfToDeliveryDate.getSQLDate();
        }

        // A start date after the end date is rejected; equal dates are allowed and give a one-day
        // range.
        if (minDeliveryDate.compareTo(maxDeliveryDate) > 0)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        String minPlant, maxPlant;
        // When a range is narrowed, both ends must be chosen and the from end must not sort after
        // the to end.
        if (!cbAllPlants.isSelected())
        {
            if (cmbFromPlant.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinPlant"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
            {
                minPlant = ((Plant) cmbFromPlant.getSelectedItem()).getCode();
            }

            if (cmbToPlant.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
            {
                maxPlant = ((Plant) cmbToPlant.getSelectedItem()).getCode();
            }
            // Plant codes are compared as strings, so the order is lexicographic: "P10" sorts
            // before "P2", and the range P2 to P10 is rejected.
            if (minPlant.compareTo(maxPlant) > 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            minPlant = " ";
            maxPlant = "ZZZZZZ";
        }

        String minBusinessUnit, maxBusinessUnit;
        if (!cbAllBusinessUnits.isSelected())
        {
            if (cmbFromBusinessUnit.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
            {
                minBusinessUnit = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
            }

            if (cmbToBusinessUnit.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
            {
                maxBusinessUnit = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();
            }
            // Same lexicographic rule as for plants applies to business unit codes.
            if (minBusinessUnit.compareTo(maxBusinessUnit) > 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            // Same wide string bounds as the plant range.
            minBusinessUnit = " ";
            maxBusinessUnit = "ZZZZZZ";
        }

        long minEmployee, maxEmployee;
        if (!cbAllEmployees.isSelected())
        {
            if (cmbFromEmployee.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinEmployee"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
            {
                minEmployee = ((Employee) cmbFromEmployee.getSelectedItem()).getEmployeeNumber();
            }

            if (cmbToEmployee.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxEmployee"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
            {
                maxEmployee = ((Employee) cmbToEmployee.getSelectedItem()).getEmployeeNumber();
            }
            // Employee numbers are compared as longs, so 10 correctly comes after 9 here.
            if (minEmployee > maxEmployee)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxEmployee1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            // Bounds used when all employees are wanted: 0 through 999999.
            minEmployee = 0;
            maxEmployee = 999999;
        }

        boolean showDetails = cbShowDetails.isSelected();
        boolean showQuantity = cbShowQuantity.isSelected();
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();

        Language language = null;
        // When the current language is flagged to translate descriptions it is used; otherwise the
        // language of the current business unit's plant.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription())
        {
            language = ABSSettings.getCurrentLanguage();
        }
        else
        {
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }

        ArrayList businessUnits = new ArrayList();
        try
        {
            // Reloads the language by its ID through the customer manager. If this throws, the
            // handler reports it and the language chosen above is still used.
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
            businessUnits = ProxyAppServer.getInstance().getPlantMgr().getAllBUPerSystemUser(minPlant, maxPlant, minBusinessUnit, maxBusinessUnit);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }

        // The language is reduced to its code, which is the only language data the report
        // receives.
        String languageCode = language.getCode();
        // The MyThread constructor declares RemoteException; any exception during creation or
        // start is reported and the dialog returns false.
        try
        {
            //Start thread for report
            new MyThread(minDeliveryDate, maxDeliveryDate, minPlant, maxPlant, minBusinessUnit, maxBusinessUnit, minEmployee, maxEmployee,
                         showDetails, showQuantity, selections, preview, languageCode).start();
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
            return false;
        }
        return true;
    }

    /**
     * Called on every change of either plant combo. When both ends are set it resets the business
     * unit and employee ranges to "all" and allows unticking only if the two plants are equal. If
     * either end is empty it does nothing.
     */
    public void checkPlantSelection()
    {
        if ((cmbFromPlant.getSelectedItem() == null) || (cmbToPlant.getSelectedItem() == null))
        {
            return;
        }
        // Ticks "all" before disabling the combos so the box and the combos always agree.
        cbAllBusinessUnits.setSelected(true);
        cbAllBusinessUnits.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
        setBusinessUnitSelectionEnabled(false);
        cbAllEmployees.setSelected(true);
        cbAllEmployees.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
        setEmployeeSelectionEnabled(false);
    }

    /**
     * Thread to launch a report
     */
    private class MyThread
        extends Thread
    {
        /**
         * Copies of the validated values, taken on the UI thread so that later changes in the
         * dialog do not affect a report that is already running.
         */
        Date minDeliveryDate, maxDeliveryDate;
        String minPlant, maxPlant;
        String minBusinessUnit, maxBusinessUnit;
        long minEmployee, maxEmployee;
        boolean showDetails, showQuantity, selections, preview;
        String languageCode;

        MyThread(Date minDeliveryDate, Date maxDeliveryDate,
                     String minPlant, String maxPlant,
                     String minBusinessUnit, String maxBusinessUnit,
                     long minEmployee, long maxEmployee,
                     boolean showDetails, boolean showQuantity,
                     boolean selections, boolean preview,
                     String languageCode) throws RemoteException
        {
            // As a daemon thread it does not keep the JVM alive; a running report is abandoned if
            // only daemon threads remain.
            setDaemon(true);
            this.minDeliveryDate = minDeliveryDate;
            this.maxDeliveryDate = maxDeliveryDate;
            this.minPlant = minPlant;
            this.maxPlant = maxPlant;
            this.minBusinessUnit = minBusinessUnit;
            this.maxBusinessUnit = maxBusinessUnit;
            this.minEmployee = minEmployee;
            this.maxEmployee = maxEmployee;
            this.showDetails = showDetails;
            this.showQuantity = showQuantity;
            this.selections = selections;
            this.preview = preview;
            this.languageCode = languageCode;

        }

        @Override
        public void run()
        {
            try
            {
                // Every parameter is passed as a string. A java.sql.Date turns into yyyy-mm-dd, so
                // 5 March 2024 becomes "2024-03-05", and employee bounds become plain digits such
                // as "999999".
                ReportEngineNew ren = new ReportEngineNew(reportName);
                ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDeliveryDate));
                ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDeliveryDate));
                ren.setParameter("{?PARAM_MIN_PLANT}", String.valueOf(minPlant));
                ren.setParameter("{?PARAM_MAX_PLANT}", String.valueOf(maxPlant));
                ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBusinessUnit));
                ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBusinessUnit));
                ren.setParameter("{?PARAM_MIN_EMPLOYEE}", String.valueOf(minEmployee));
                ren.setParameter("{?PARAM_MAX_EMPLOYEE}", String.valueOf(maxEmployee));
                ren.setParameter("{?PARAM_SHOW_DETAILS}", String.valueOf(showDetails));
                ren.setParameter("{?PARAM_SHOW_QUANTITY}", String.valueOf(showQuantity));
                ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                // The preview box chosen in the dialog decides between direct printing and an
                // on-screen preview.
                if (!preview)
                {
                    PrintingEngineManager.getInstance().print(ren);
                }
                else
                {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
            }
            catch (Exception e)
            {
                // Errors here arise after actionOk has already returned true, so they are only
                // reported through the handler and do not reach the dialog.
                ExceptionHandler.handle(e);
            }
        }
    }
}
