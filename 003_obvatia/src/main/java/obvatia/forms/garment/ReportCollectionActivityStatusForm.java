/*
 * Builds a dialog that collects the selection criteria for a collection activity status report,
 * checks them and runs the report on a background thread. initializeMainPanel creates and lays out
 * the fields, then fillDefaults sets the from date and ticks each "All" box. The customer field
 * and the "All" boxes call the set...SelectionEnabled helpers, which enable, fill or clear the
 * range fields. actionOk reads the fields, swaps fixed bounds in for ranges whose "All" box is
 * ticked, picks a language and hands the values to MyThread. MyThread registers the customer and
 * dates with the application server, passes the returned run ID and the ranges to the report, then
 * prints or previews it.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.WearerEmployment;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportCollectionActivityStatusForm extends ABSReportFormSelectionDialog {
    /**
     * Resource bundle for every label and message. It is assigned in initializeMainPanel and read
     * by the constructor and actionOk.
     */
    ABSResourceBundle res;
    JABSFaddingLabel lblMainSelection;
    JABSFaddingLabel lblMiscellaneousSelection;

    private JLabel lblCustomer;
    private JABSCustomerSearchField srfCustomer;
    private JLabel lblFromDate;
    private JABSDateField dfFromDate;
    private JLabel lblToDate;
    private JABSDateField dfToDate;
    private JLabel lblFromDepartment;
    private JLabel lblToDepartment;
    private DepartmentComboBox cmbFromDepartment;
    private DepartmentComboBox cmbToDepartment;
    private JABSCheckBox cbAllDepartments;
    private JLabel lblFromWearer;
    private JLabel lblToWearer;
    private JABSWearerEmploymentSearchField srfFromWearer;
    private JABSWearerEmploymentSearchField srfToWearer;
    private JABSCheckBox cbAllWearers;
    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;

    private JABSCheckBox cbLayoutPerSize;
    private JABSCheckBox cbPreview;
    private JABSCheckBox cbSelections;

    Customer minCustomer;
    Customer maxCustomer;

    /**
     * Report file name handed to ReportEngineNew in MyThread.run.
     */
    private static final String reportName = "CollectionActivityStatusReport.rpt";

    public ReportCollectionActivityStatusForm(Frame f) throws Exception {
        super(f);
        // res is only assigned in initializeMainPanel, so that method must already have run during
        // super(f) or this line fails with a NullPointerException.
        setTitle(res.getString("titleCollectionActivityStatusReport"));
    }


    /**
     * Sets the dialog's starting state; it must run after every component exists, which is why
     * initializeMainPanel calls it last.
     */
    private void fillDefaults() {
        Calendar cal = Calendar.getInstance();
        // The from date is today minus 91 days; if today is the 100th day of the year, it becomes
        // the 9th. The to date gets no default here, and actionOk rejects it while it stays empty.
        dfFromDate.setDate(ABSUtil.getDatePlusDays(new Date(cal.getTime().getTime()),-91));

        cbAllDepartments.setSelected(true);
        cbAllDepartments.setEnabled(true);
        // Ticking the box alone does not fire its action listener, so the helper is called
        // directly to disable and clear the range fields to match.
        setDepartmentSelectionEnabled(false);

        cbAllWearers.setSelected(true);
        cbAllWearers.setEnabled(true);
        setWearerSelectionEnabled(false);

        cbAllProducts.setSelected(true);
        cbAllProducts.setEnabled(true);
        setProductSelectionEnabled(false);

        cbLayoutPerSize.setSelected(true);
        cbSelections.setSelected(true);
        cbPreview.setSelected(true);
    }

    /**
     * Wearer and department choices depend on the customer, so any customer change resets both to
     * "All" and clears their fields. With no customer the wearer "All" box is disabled, so it cannot be
     * unticked to choose wearers without a customer.
     */
    public void checkCustomerSelection() {
        cbAllWearers.setSelected(true);
        if (srfCustomer.getSelectedCustomer() == null)
            cbAllWearers.setEnabled(false);
        else
            cbAllWearers.setEnabled(true);

        setWearerSelectionEnabled(false);

        cbAllDepartments.setSelected(true);
        setDepartmentSelectionEnabled(false);
    }

    /**
     * Enabling refills both combo boxes for the chosen customer; disabling clears them so no stale
     * range remains behind a ticked "All" box.
     */
    private void setDepartmentSelectionEnabled(boolean enabled) {
        cmbFromDepartment.setEnabled(enabled);
        cmbToDepartment.setEnabled(enabled);

        if (!enabled) {
            cmbFromDepartment.clearField();
            cmbToDepartment.clearField();
        }

        if (enabled) {
            // Without a customer the combo boxes are enabled but left unfilled. actionOk then
            // stops with msgMinDepartment if nothing is selected.
            if (srfCustomer.getSelectedCustomer() == null) {
                return;
            }

            cmbFromDepartment.refresh(srfCustomer.getSelectedCustomer().getID(),true);
            cmbToDepartment.refresh(srfCustomer.getSelectedCustomer().getID(),true);

            // Selecting the first entry in "from" and the last in "to" makes the default range
            // span the customer's whole list.
            cmbFromDepartment.setSelectedIndex(0);
            cmbToDepartment.setSelectedIndex(cmbToDepartment.getModel().getSize()-1);
        }
    }

    /**
     * Product ranges do not depend on the customer, so enabling needs no refresh; disabling only
     * clears the two fields.
     */
    private void setProductSelectionEnabled(boolean enabled) {
        if (!enabled) {
           srfFromProduct.clearField();
           srfToProduct.clearField();
        }
        srfFromProduct.setEnabled(enabled);
        srfToProduct.setEnabled(enabled);
    }

    /**
     * Same pattern as the department helper, but for wearers: disabling clears both fields, and
     * enabling scopes their searches to the selected customer.
     */
    private void setWearerSelectionEnabled(boolean enabled) {
        srfFromWearer.setEnabled(enabled);
        srfToWearer.setEnabled(enabled);

        if (!enabled) {
            srfFromWearer.clearField();
            srfToWearer.clearField();
        }

        if (enabled) {
            if (srfCustomer.getSelectedCustomer() == null) {
                return;
            }

            // Restricts each wearer search to the current customer, so both range ends belong to
            // that customer.
            srfFromWearer.setCustomerToFilterFor(srfCustomer.getSelectedCustomer());
            srfToWearer.setCustomerToFilterFor(srfCustomer.getSelectedCustomer());
        }
    }


    @Override
    public void initializeMainPanel() throws Exception {

        res = ABSResourceBundle.getBundle("ReportCollectionActivityStatusForm_Res");

        lblMainSelection = new JABSFaddingLabel();
 		lblMainSelection.setText(res.getString("lblMainSelection_Text"));

        //Selection Panel
        //-- row 1
        lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfCustomer.setFilterForProcessedOrDefaultBU(true);
        srfCustomer.setNotNull(true);
        // Any customer change resets the wearer and department ranges through
        // checkCustomerSelection.
        srfCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });
        //-- row 2
        lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate_Text"));
        dfFromDate = new JABSDateField();
        dfFromDate.setNotNull(true);
        lblToDate = new JLabel();
		lblToDate.setText(res.getString("to"));
        dfToDate = new JABSDateField();
        dfToDate.setNotNull(true);
        //-- row 3
        lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromDepartment.setNotNull(true);
        lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("to"));
        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToDepartment.setNotNull(true);
        linkFromToField(cmbFromDepartment,cmbToDepartment);
        cbAllDepartments = new JABSCheckBox();
 		cbAllDepartments.setText(res.getString("All"));
		// Unticking "All" enables and fills the department range; ticking it disables and clears
		// that range again.
		cbAllDepartments.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
            }
        });

        //-- row 4        
        lblFromWearer = new JLabel();
		lblFromWearer.setText(res.getString("lblFromWearer_Text"));
        srfFromWearer = new JABSWearerEmploymentSearchField();
        srfFromWearer.setNotNull(true);
        srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromWearer.setFilterForActive(false);
        lblToWearer = new JLabel();
		lblToWearer.setText(res.getString("to"));
        srfToWearer = new JABSWearerEmploymentSearchField();
        srfToWearer.setNotNull(true);
        srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToWearer.setFilterForActive(false);
        linkFromToField(srfFromWearer,srfToWearer);
        cbAllWearers = new JABSCheckBox();
		cbAllWearers.setText(res.getString("All"));
		// Wearer "All" toggles the wearer range the same way; this box is disabled while no
		// customer is chosen.
		cbAllWearers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setWearerSelectionEnabled(!cbAllWearers.isSelected());
            }
        });

        //-- row 5
        lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setNotNull(true);
		srfFromProduct.setAllowedTypesOfMerchandize(2, 1, 4, 3);
        srfFromProduct.setType('B');
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("to"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setNotNull(true);
        srfToProduct.setAllowedTypesOfMerchandize(2, 1, 4, 3);
        srfToProduct.setType('B');
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(srfFromProduct,srfToProduct);
        cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("All"));
		// Product "All" toggles the product range without any customer dependency.
		cbAllProducts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });

        lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

        cbLayoutPerSize = new JABSCheckBox();
		cbLayoutPerSize.setText(res.getString("cbLayoutPerSize_Text"));
        //--row 7
        cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
        cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));

        // mainPanel is an inherited field; the dialog base class is expected to display whatever
        // panel is assigned here.
        mainPanel = new ABSGridBagPanel();
        mainPanel.addFilledComponent(lblMainSelection, 1,1,9,1,2);

        mainPanel.addComponent(lblCustomer, 2, 1);
        mainPanel.addComponent(srfCustomer, 2, 2,3,1);

        mainPanel.addComponent(lblFromDate, 3, 1);
        mainPanel.addComponent(dfFromDate, 3, 2,1,1);
        mainPanel.addComponent(lblToDate, 3, 5);
        mainPanel.addComponent(dfToDate, 3, 6,1,1);

        mainPanel.addComponent(lblFromDepartment, 4, 1);
        mainPanel.addComponent(cmbFromDepartment, 4, 2,3,1);

        mainPanel.addComponent(lblToDepartment, 4, 5);
        mainPanel.addComponent(cmbToDepartment, 4, 6,3,1);
        mainPanel.addComponent(cbAllDepartments, 4, 9,1,1);

        mainPanel.addComponent(lblFromWearer, 5, 1);
        mainPanel.addComponent(srfFromWearer, 5, 2,3,1);
        mainPanel.addComponent(lblToWearer, 5, 5);
        mainPanel.addComponent(srfToWearer, 5, 6,3,1);
        mainPanel.addComponent(cbAllWearers, 5, 9,1,1);

        mainPanel.addComponent(lblFromProduct, 6, 1);
        mainPanel.addComponent(srfFromProduct, 6, 2,3,1);
        mainPanel.addComponent(lblToProduct, 6, 5);
        mainPanel.addComponent(srfToProduct, 6, 6,3,1);
        mainPanel.addComponent(cbAllProducts, 6, 9,1,1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, 7, 1,9,1,2);
        mainPanel.addComponent(cbSelections, 8, 2,3,1);
        mainPanel.addComponent(cbPreview, 8, 6,3,1);




        // Runs last because it touches components created above.
        fillDefaults();

	}

    @Override
    public boolean actionOk() {
        Date fromDate = null;
        Date toDate = null;
        long customerNo;
        long minDepartmentCode;
        long maxDepartmentCode;
        long minWearerNo;
        long maxWearerNo;
        String minProductCode;
        String maxProductCode;
        boolean layoutPerSize;
        boolean preview;
        boolean selections;
        Language language = null;


        // A customer is required; its number, not its ID, is what the report receives.
        if (srfCustomer.getSelectedCustomer() == null) {
          JOptionPane.showMessageDialog(this, res.getString("msgCustomer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
          return false;
        }
        customerNo = srfCustomer.getSelectedCustomer().getNumber();

        if (dfFromDate.getDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        fromDate = dfFromDate.getSQLDate();

        if (dfToDate.getDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        toDate = dfToDate.getSQLDate();

        // Only a to date strictly before the from date is rejected, so a one-day range (equal
        // dates) passes; this case reuses the missing to date message.
        if (toDate.before(fromDate)) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // With "All" unticked, both departments must be selected and compared by number; e.g. from
        // 40 and to 12 fails with msgMaxDepartment1.
        if (!cbAllDepartments.isSelected()) {
            if (cmbFromDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinDepartment"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();

            if (cmbToDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();

            if (maxDepartmentCode < minDepartmentCode) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }    
        } else {
            // With "All" ticked, the combo boxes are ignored and the fixed bounds 0 and 999999 are
            // sent instead.
            minDepartmentCode = 0;
            maxDepartmentCode = 999999;
        }

        if(!cbAllWearers.isSelected()){
            if (srfFromWearer.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinWearer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // The bound is the wearer number of the employment's wearer, not an ID of the
            // employment record.
            minWearerNo = ((WearerEmployment)srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();

            if (srfToWearer.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxWearerNo = ((WearerEmployment)srfToWearer.getPersistentObject()).getWearer().getWearerNumber();
            
            if (maxWearerNo < minWearerNo) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }    
        } else {
            minWearerNo = 0;
            // The upper bound needs the L suffix because it exceeds the int range.
            maxWearerNo = 999999999999L;
        }

        if(!cbAllProducts.isSelected()){
            if (srfFromProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProductCode = srfFromProduct.getSelectedProduct().getCode();
            if (srfToProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProductCode = srfToProduct.getSelectedProduct().getCode();
            
            // Product codes are compared as strings, character by character, so "A100" counts as
            // lower than "A20" because '1' sorts before '2', and that range is accepted.
            if (minProductCode.compareTo(maxProductCode) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // With "All" ticked, the fixed string bounds " " and "ZZZZZZZZZZZZ" are sent instead
            // of product codes.
            minProductCode = " ";
            maxProductCode = "ZZZZZZZZZZZZ";
        }

        layoutPerSize = cbLayoutPerSize.isSelected();

        preview = cbPreview.isSelected();

        selections = cbSelections.isSelected();

        // Uses the user's current language when it has translated descriptions turned on,
        // otherwise the language of the current business unit's plant.
        if(ABSSettings.getCurrentLanguage().isTranslateDescription()== true){
            language = ABSSettings.getCurrentLanguage();
        }else{
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }

        try {
            // Reloads the language from the server before its code is read; if loading fails, the
            // handler reports it and the unreloaded object's code is used.
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        String languageCode = language.getCode();

        try {
            // The report runs on its own thread, so actionOk returns without waiting for printing
            // or preview to finish.
            new MyThread(customerNo, fromDate, toDate, minDepartmentCode, maxDepartmentCode, minWearerNo, maxWearerNo, minProductCode, maxProductCode, layoutPerSize, preview, selections, languageCode).start();
            return true;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Carries a snapshot of the checked values into the background thread, so later edits in the
     * dialog do not affect a report already started.
     */
    private class MyThread extends Thread {
        long customerNo;
        Date fromDate;
        Date toDate;
        long minDepartmentCode;
        long maxDepartmentCode;
        long minWearerNo;
        long maxWearerNo;
        String minProductCode;
        String maxProductCode;
        boolean preview;

        MyThread (long customerNo, Date fromDate, Date toDate, long minDepartmentCode, long maxDepartmentCode, long minWearerNo, long maxWearerNo, String minProductCode, String maxProductCode, boolean layoutPerSize, boolean preview, boolean selections, String languageCode) throws RemoteException {
            super();
            // A daemon thread does not keep the JVM alive, so a report still running does not
            // block the application from exiting.
            setDaemon(true);

            this.customerNo = customerNo;
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.minDepartmentCode = minDepartmentCode;
            this.maxDepartmentCode = maxDepartmentCode;
            this.minWearerNo = minWearerNo;
            this.maxWearerNo = maxWearerNo;
            this.minProductCode = minProductCode;
            this.maxProductCode = maxProductCode;
            this.preview = preview;
        }

        /**
         * Sets the report parameters, registers the customer and dates with the application server
         * to get a run ID, then prints or previews.
         */
        public void run() {
            try {
                ReportEngineNew ren = new ReportEngineNew(reportName);

                // Every parameter is passed as a string, so numbers and dates are converted with
                // String.valueOf.
                ren.setParameter("{?PARAM_BU}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getCode()));
                ren.setParameter("{?PARAM_CUSTOMER}", String.valueOf(customerNo));
                ren.setParameter("{?PARAM_FROM_DEPARTMENT}", String.valueOf(minDepartmentCode));
                ren.setParameter("{?PARAM_TO_DEPARTMENT}", String.valueOf(maxDepartmentCode));
                ren.setParameter("{?PARAM_FROM_WEARER}", String.valueOf(minWearerNo));
                ren.setParameter("{?PARAM_TO_WEARER}", String.valueOf(maxWearerNo));
                ren.setParameter("{?PARAM_FROM_PRODUCT}", String.valueOf(minProductCode));
                ren.setParameter("{?PARAM_TO_PRODUCT}", String.valueOf(maxProductCode));
                // java.sql.Date converts to text in yyyy-mm-dd form.
                ren.setParameter("{?PARAM_FROM_DATE}", String.valueOf(fromDate));
                ren.setParameter("{?PARAM_TO_DATE}", String.valueOf(toDate));

                // The customer number and both dates are stored on the server as one parameter
                // record whose run ID the report receives.
                ReportParam rp = new ReportParam(customerNo);
                rp.setDateValue1(fromDate);
                rp.setDateValue2(toDate);
                ArrayList parameters = new ArrayList();
                parameters.add(rp);
                // If createReportParams fails, the handler reports it and the report is not run.
                long reportRunID = -1;
                try {
                    reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return;
                }
                // Set only after the server returns the run ID, since the report needs this ID to
                // find the stored parameters.
                ren.setParameter("{?PARAM_REPORT_RUN_ID}",String.valueOf(reportRunID));

                // The preview check box chooses between an on-screen preview and printing
                // directly.
                if (!preview)
                    PrintingEngineManager.getInstance().print(ren);
                else PrintingEngineManager.getInstance().printPreview(ren);
            } catch (Exception e) {
                // Any other failure while building or printing the report goes to the handler and
                // ends the thread.
                ExceptionHandler.handle(e);
            }
        }
    }
}
