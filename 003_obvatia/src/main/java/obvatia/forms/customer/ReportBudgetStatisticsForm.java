/*
 * Collects the selection for a budget statistics report and then runs that report on a background
 * thread. initializeMainPanel builds and lays out the fields, then fillDefaults sets a starting
 * selection. Choosing a customer resets the cost-center range to "all", and
 * setCostCenterSelectionEnabled loads that customer's cost centers into both combo boxes. actionOk
 * checks the period, the customer and the cost-center range, reads the customer's language from
 * the app server, and copies every value into a MyThread. That thread sets the report parameters
 * and sends the report to the printer or to a preview.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSReportFormSelectionDialog;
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

public class ReportBudgetStatisticsForm extends ABSReportFormSelectionDialog {

    /**
     * Assigned in initializeMainPanel rather than here; with no field initializer, a value
     * assigned during super(f) is not overwritten once the subclass fields are initialized.
     */
    ABSResourceBundle res;

    JABSFaddingLabel lblMiscellaneousSelection;
    private JLabel lblCustomer;
    private JABSCustomerSearchField srfCustomer;
    private JLabel lblFromCostCenter;
    private JLabel lblToCostCenter;
    private CostCenterComboBox cmbFromCostCenter;
    private CostCenterComboBox cmbToCostCenter;
    private JABSCheckBox cbAllCostCenters;
    private JLabel lblYear;
    private JABSSpinField dfFromYear;
    private JABSSpinField dfToYear;
    private JLabel lblMonth;
    private JABSSpinField dfFromMonth;
    private JABSSpinField dfToMonth;
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;
    private JLabel lblLevelSelection;
    private ABSRBBtnGroup btnGroupLevelSelection;

    /**
     * Shared by fillDefaults, which looks up the stored print configuration, and by MyThread,
     * which opens this report.
     */
    private static final String reportName = "BudgetStatistics.rpt";

    /**
     * setTitle needs res to be set already, so initializeMainPanel must have run before this line;
     * if it has not, the getString call fails on a null bundle.
     */
    public ReportBudgetStatisticsForm(Frame f) throws Exception {
        super(f);
        setTitle(res.getString("titleBudgetStatistics"));
    }

    /**
     * Runs once, at the end of initializeMainPanel, after every component it touches has been
     * created.
     */
    private void fillDefaults() {
        cbAllCostCenters.setSelected(true);
        cbAllCostCenters.setEnabled(true);
        setCostCenterSelectionEnabled(false);

        // default period: the previous month
        {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MONTH,-1);
			// Reading year and month from the same shifted date keeps them consistent: in a
			// January, the month becomes 12 and the year becomes the previous year.
			Date d2 = new Date(cal.getTime().getTime());
			
			int fromYear = ABSUtil.getYearNumber(d2);
			int toYear = ABSUtil.getYearNumber(d2);
			int fromMonth = ABSUtil.getMonthNumber(d2);
			int toMonth = ABSUtil.getMonthNumber(d2);

			dfFromYear.setIntValue(fromYear);
			dfToYear.setIntValue(toYear);
			dfFromMonth.setIntValue(fromMonth);
			dfToMonth.setIntValue(toMonth);
		}

        // Value 1 is the customer option defined in LevelSelectionRBBtnGroup.
        btnGroupLevelSelection.setSelectedValue(1);
        cbSelections.setSelected(true);

        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportBudgetStatistics",
                reportName, ABSSettings.getWorkstationSettings());
        // Preview is the default unless a stored print configuration for this report and
        // workstation says otherwise.
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    }

    /**
     * Disabling clears both combo boxes so that stale cost centers are not left behind. Enabling
     * with no customer selected returns early, which leaves the boxes enabled but unfilled.
     * Otherwise both boxes are reloaded for the customer, with "from" on the first entry and "to"
     * on the last, so the default range spans every cost center of that customer.
     */
    private void setCostCenterSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromCostCenter.setSelectedItem(null);
            cmbFromCostCenter.clearField();
            cmbToCostCenter.setSelectedItem(null);
            cmbToCostCenter.clearField();
        }
        cmbFromCostCenter.setEnabled(enabled);
        cmbToCostCenter.setEnabled(enabled);
        if(enabled){
            if(srfCustomer.getSelectedCustomer() == null) {
                return;
            }

            cmbFromCostCenter.refresh(srfCustomer.getSelectedCustomer().getID());
            cmbFromCostCenter.setSelectedIndex(0);

            cmbToCostCenter.refresh(srfCustomer.getSelectedCustomer().getID());
            cmbToCostCenter.setSelectedIndex(cmbToCostCenter.getModel().getSize() - 1);
        }
    }

    /**
     * Defines the two level options: 1 for customer and 2 for department. The chosen value goes to
     * the report unchanged as PARAM_LEVEL.
     */
    private class LevelSelectionRBBtnGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportBudgetStatisticsForm_Res");

        LevelSelectionRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = 1;
            optionText[0] = res.getString("rbCustomer_Text");

            optionValues[1] = 2;
            optionText[1] = res.getString("rbDepartment_Text");
        }
    }

    public void initializeMainPanel() throws Exception {

        res = ABSResourceBundle.getBundle("ReportBudgetStatisticsForm_Res");

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));

        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setNotNull(true);
        srfCustomer.setFilterForActive(true);
        srfCustomer.setFilterForDefaultBU(true);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // The cost-center list depends on the customer, so a new customer forces "all cost
        // centers" again and clears any range taken from the previous customer.
        srfCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cbAllCostCenters.setSelected(true);
                setCostCenterSelectionEnabled(false);
            }
        });

        lblFromCostCenter = new JLabel();
        lblFromCostCenter.setText(res.getString("lblFromCostCenter_Text"));

        cmbFromCostCenter = CostCenterComboBox.createComboBox();
        cmbFromCostCenter.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromCostCenter.setNotNull(true);

        lblToCostCenter = new JLabel();
        lblToCostCenter.setText(res.getString("lblTo_Text"));
        
        cmbToCostCenter = CostCenterComboBox.createComboBox();
	    cmbToCostCenter.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToCostCenter.setNotNull(true);
        
        linkFromToField(cmbFromCostCenter, cmbToCostCenter);
        
        cbAllCostCenters = new JABSCheckBox();
        cbAllCostCenters.setText(res.getString("lblAll_Text"));
        cbAllCostCenters.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // When the box is checked, the range fields are disabled; when it is unchecked,
                // they are enabled and loaded.
                setCostCenterSelectionEnabled(!cbAllCostCenters.isSelected());
            }
        });
		lblYear = new JLabel();
		lblYear.setText(res.getString("lblFromYearMonth_Text"));
		
		dfFromYear = new JABSSpinField();
		dfFromYear.setMinMaxValues(1980,2099);
		dfFromYear.setNotNull(true);

		dfToYear = new JABSSpinField();
		dfToYear.setMinMaxValues(1980,2099);
		dfToYear.setNotNull(true);

		lblMonth = new JLabel();
		lblMonth.setText(res.getString("lblTo_Text"));
		
		dfFromMonth = new JABSSpinField();
		dfFromMonth.setNotNull(true);
		dfFromMonth.setMinMaxValues(1,12);

		dfToMonth = new JABSSpinField();
		dfToMonth.setNotNull(true);
		dfToMonth.setMinMaxValues(1,12);

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

        lblLevelSelection = new JLabel();
        lblLevelSelection.setText(res.getString("lblLevel_Text"));

        btnGroupLevelSelection = new LevelSelectionRBBtnGroup().createABSRBBtnGroup();

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));

        mainPanel = new ABSGridBagPanel();
        // line starts each row; the last component of a row uses line++, so the next row begins
        // one grid row lower.
        int line = 1;
		mainPanel.addComponent(lblCustomer, line, 1);
		mainPanel.addComponent(srfCustomer, line++, 2,3,1);

        mainPanel.addComponent(lblFromCostCenter, line, 1);
        mainPanel.addComponent(cmbFromCostCenter, line, 2,3,1);
		mainPanel.addComponent(lblToCostCenter, line, 5);
        mainPanel.addComponent(cmbToCostCenter, line, 6,3,1);
        mainPanel.addComponent(cbAllCostCenters, line++, 9, 1, 1);

		mainPanel.addComponent(lblYear, line, 1);
		mainPanel.addComponent(dfFromYear, line, 2, 1, 1);
		mainPanel.addComponent(dfFromMonth, line, 3, 1, 1);
		mainPanel.addComponent(lblMonth, line, 5);
		mainPanel.addComponent(dfToYear, line, 6, 1, 1);
		mainPanel.addComponent(dfToMonth, line++, 7, 1, 1);

		mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9, 1, 2);

        mainPanel.addComponent(lblLevelSelection, line, 1);
        // The buttons are fetched by option value, so 1 and 2 here must match the values in
        // LevelSelectionRBBtnGroup.
        mainPanel.addComponent(btnGroupLevelSelection.getRBButton(1), line, 2, 1, 1);
        mainPanel.addComponent(cbSelections, line++, 6, 2, 1);

        mainPanel.addComponent(btnGroupLevelSelection.getRBButton(2), line, 2, 1, 1);
        mainPanel.addComponent(cbPreview, line++, 6, 2, 1);

        fillDefaults();
	}

	/**
	 * Validates in a fixed order and stops at the first failure, showing an error message and
	 * returning false. A return of true only means the report thread was started; errors raised
	 * while the report runs are handled in MyThread.
	 */
	public boolean actionOk() {
		int minyear=dfFromYear.getIntValue();
		// A value of 0 is treated as "no year entered".
		if (minyear==0) {
			JOptionPane.showMessageDialog(this,res.getString("msgMinYear"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int minmonth=dfFromMonth.getIntValue();
		if (minmonth<=0 || minmonth>12) {
			JOptionPane.showMessageDialog(this,res.getString("msgMinMonth"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int maxyear=dfToYear.getIntValue();
		if (maxyear==0) {
			JOptionPane.showMessageDialog(this,res.getString("msgMaxYear"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int maxmonth=dfToMonth.getIntValue();
		if (maxmonth<=0 || maxmonth>12) {
			JOptionPane.showMessageDialog(this,res.getString("msgMaxMonth"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The period is compared as year first, then month. For example, from month 11 of year Y
		// to month 2 of year Y+1 passes, because the years differ. From month 5 to month 3 within
		// one year is rejected.
		if(minyear > maxyear){
			JOptionPane.showMessageDialog(this,res.getString("msgMaxYear1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(minyear == maxyear && maxmonth<minmonth){
			JOptionPane.showMessageDialog(this,res.getString("msgMaxMonth1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}

        if (srfCustomer.getSelectedCustomer() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The report receives the customer number, while the language lookup below uses the
        // customer ID.
        long customerNo = srfCustomer.getSelectedCustomer().getNumber();

        Language l = null;
        try {
            // If this lookup throws, the exception handler runs and the dialog stays open without
            // starting the report.
            l = ProxyAppServer.getInstance().getCustomerMgr().getLanguageForCustomer(srfCustomer.getSelectedCustomer().getID());
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return false;
        }
        String languageCode = l.getCode();

        String minCostCenter;
        String maxCostCenter;
        if (!cbAllCostCenters.isSelected()) {
            // Both ends of the range are required once "all" is unchecked.
            if(cmbFromCostCenter.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinCostCenter"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minCostCenter = ((CostCenter)cmbFromCostCenter.getSelectedItem()).getCode();

            if(cmbToCostCenter.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCostCenter"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCostCenter = ((CostCenter)cmbToCostCenter.getSelectedItem()).getCode();
            // Codes are compared as plain strings, so "10" sorts before "9". A range from "9" to
            // "10" is therefore rejected.
            if (minCostCenter.compareTo(maxCostCenter) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCostCenter1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            // bounds covering every cost center code
            minCostCenter = " ";
            // This pair stands in for the full range whenever the "all" box is checked.
            maxCostCenter = "ZZZZZZZZZZZZ";
        }

        int level = btnGroupLevelSelection.getSelectedValue();

		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();

		try {
			// Every value is read from the Swing components here, before the thread starts, so the
			// worker never touches the UI.
			new MyThread(minyear, maxyear, minmonth, maxmonth, customerNo, minCostCenter, maxCostCenter, level, selections, preview, languageCode).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		return true;
	}

	/**
	 * Holds a snapshot of the selection made in actionOk and builds the report with it off the
	 * event thread.
	 */
	private class MyThread extends Thread {
		int minyear, minmonth, maxyear, maxmonth;
        long customerNo;
        String minCostCenter, maxCostCenter;
        int level;
		boolean selections;
		boolean preview;
        String languageCode;

        MyThread(int minyear, int maxyear, int minmonth, int maxmonth, long customerNo, String minCostCenter, String maxCostCenter, int level, boolean selections, boolean preview, String languageCode) throws RemoteException {
			// Set as a daemon so that a report still running does not keep the JVM alive on exit.
			setDaemon(true);
			this.minyear = minyear;
			this.maxyear = maxyear;
			this.minmonth = minmonth;
			this.maxmonth = maxmonth;
            this.customerNo = customerNo;
            this.minCostCenter = minCostCenter;
            this.maxCostCenter = maxCostCenter;
            this.level = level;
			this.selections = selections;
			this.preview = preview;
            this.languageCode = languageCode;
		}
		/**
		 * Each value is passed to the engine as a string. Booleans become "true" or "false", and
		 * the level becomes "1" or "2".
		 */
		public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);
				ren.setParameter("{?PARAM_MIN_YEAR}",String.valueOf(minyear));
				ren.setParameter("{?PARAM_MAX_YEAR}",String.valueOf(maxyear));

				ren.setParameter("{?PARAM_MIN_MONTH}",String.valueOf(minmonth));
				ren.setParameter("{?PARAM_MAX_MONTH}",String.valueOf(maxmonth));

				ren.setParameter("{?PARAM_CUSTOMER}",String.valueOf(customerNo));

                ren.setParameter("{?PARAM_MIN_COSTCENTER}",minCostCenter);
                ren.setParameter("{?PARAM_MAX_COSTCENTER}",maxCostCenter);

                ren.setParameter("{?PARAM_LANGUAGECODE}",languageCode);
				ren.setParameter("{?PARAM_SHOW_SELECTION}",String.valueOf(selections));
				ren.setParameter("{?PARAM_LEVEL}",String.valueOf(level));

				// The preview checkbox decides whether the report goes straight to the printer or
				// opens in a preview.
				if(!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);
			}
			catch (Exception e) {
				// Failures here happen after actionOk has already returned true, so they are
				// reported only through the exception handler.
				ExceptionHandler.handle(e);
			}
		}
	}
}
