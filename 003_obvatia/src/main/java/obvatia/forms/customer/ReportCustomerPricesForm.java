/*
 * A Swing dialog collects the criteria for a customer prices report and then runs the report on a
 * background thread. The criteria are a business unit, a route range, a customer range, a date and
 * some print options. initializeMainPanel builds the controls in one of two route modes chosen by
 * the ROUTESELECTION server setting, then fillDefaults sets their starting state. Changing the
 * business unit reloads the route lists and the lowest and highest customer. actionOk checks the
 * input, turns the "All" boxes into wide numeric ranges and picks the report language, then hands
 * these values to MyThread. MyThread stores parameter rows on the application server, prints or
 * previews the report, and deletes those rows again.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JABSProgressBar;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportCustomerPricesForm extends ABSReportFormSelectionDialog {
    ABSResourceBundle res;

    JABSFaddingLabel lblCustomerSelection;
    JABSFaddingLabel lblMiscellaneousSelection;

    private JLabel lblBusinessUnit;       private BusinessUnitComboBox cmbBusinessUnit;

    private JLabel lblFromRoute;          private JLabel lblToRoute;
    private RouteComboBox cmbFromRoute;           private RouteComboBox cmbToRoute;
    private JABSNumberTextField txtRouteMax;
    private JABSNumberTextField txtRouteMin;
    private JABSCheckBox cbAllRoutes;

    private JLabel lblFromCustomer;       private JLabel lblToCustomer;
    private JABSCustomerSearchField srfFromCustomer;  private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;

    protected JLabel lblForDate;          protected JABSDateField dfForDate;

    private JABSCheckBox cbPagePerCustomer;
    private JABSCheckBox cbPreview;
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbNewTest;


    /**
     * Lowest and highest customer of the business unit loaded last; setCustomerSelectionEnabled
     * puts them back into the search fields whenever customer selection is enabled again.
     */
    Customer minCustomer;
    Customer maxCustomer;


    /**
     * True when ROUTESELECTION is "EU". In that mode routes are picked in the two RouteComboBoxes;
     * otherwise they are typed into the two number fields. Only the controls of the active mode
     * are created, so each use of route controls branches on this flag.
     */
    boolean selectionEU;


    /**
     * setTitle reads res, which is only assigned in initializeMainPanel, so that method must
     * already have run by this point.
     */
    public ReportCustomerPricesForm(Frame f) throws Exception {
        super(f);
        setTitle(res.getString("titleReportCustomerPrices"));
    }

    @Override
    public void initializeMainPanel() throws Exception {
    	res = ABSResourceBundle.getBundle("ReportCustomerPricesForm_Res");

    	// Starts as "EU" so that a failed setting lookup is logged and falls back to combo box
    	// mode; any other value selects the number fields.
    	String routeSelection = "EU";
    	try {
    		routeSelection = ProxyAppServer.getInstance().getStringSettingValue("ROUTESELECTION");
    	} catch (Exception e) {
    		ExceptionHandler.handleWithLogOnly(e, "Error getting system setting ROUTESELECTION");
    	}
    	if (routeSelection.equals("EU"))
    		selectionEU = true;
    	else
    		selectionEU = false;

        lblBusinessUnit = new JLabel();
        lblBusinessUnit.setText(res.getString("lblBusinessUnit_Text"));

        cmbBusinessUnit = new BusinessUnitComboBox ();
        cmbBusinessUnit.populateWithBusinessUnitsPerSystemUser();
    	cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblBusinessUnit.setLabelFor(cmbBusinessUnit);

        // Each change of business unit reloads the route combos and the customer bounds through
        // actionBusinessUnitSelected.
        cmbBusinessUnit.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				actionBusinessUnitSelected();
			}
		});

        lblFromRoute = new JLabel();
        lblFromRoute.setText(res.getString("lblFromRoute_Text"));
        if (!selectionEU) {
        	txtRouteMin = new JABSNumberTextField();
        	txtRouteMin.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        	txtRouteMin.isPositive();
        }
        else {
        	cmbFromRoute = RouteComboBox.createComboBox();
        	cmbFromRoute.setOptimiseCombo(false);
        	cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        	// Picking a from route copies it into the to route, so a single route needs only one
        	// choice; the to route can still be changed afterwards.
        	cmbFromRoute.addActionListener(new ActionListener(){
        		public void actionPerformed(ActionEvent e) {
        			cmbToRoute.setSelectedItem(cmbFromRoute.getSelectedItem());
        		}
        	});
        }

        lblToRoute = new JLabel();
        lblToRoute.setText(res.getString("lblTo"));
        if (!selectionEU) {
        	txtRouteMax = new JABSNumberTextField();
        	txtRouteMax.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        	txtRouteMax.isPositive();
        }
        else {
        	cmbToRoute = RouteComboBox.createComboBox();
        	cmbToRoute.setOptimiseCombo(false);
        	cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        }


        cbAllRoutes = new JABSCheckBox();
        cbAllRoutes.setText(res.getString("lblAll"));
        // Ticking "All" disables the route inputs of the active mode. refreshRouteComboboxes then
        // clears the number fields, or reloads the combos for the selected business unit.
        cbAllRoutes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if (selectionEU)
            		setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, !cbAllRoutes.isSelected());
            	else {
            		txtRouteMin.setEnabled(!cbAllRoutes.isSelected());
            		txtRouteMax.setEnabled(!cbAllRoutes.isSelected());
            	}
                refreshRouteComboboxes();
            }
          });


        lblCustomerSelection = new JABSFaddingLabel();
        lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setFilterForInvoicedOrDefaultBU(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblTo"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.setNotNull(true);
        srfToCustomer.setFilterForInvoicedOrDefaultBU(true);

        linkFromToField(srfFromCustomer, srfToCustomer);

        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("lblAll"));
        // Unticking "All" restores the min/max customers; ticking it clears both search fields.
        cbAllCustomers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
          });


        lblForDate = new JLabel();
        lblForDate.setText(res.getString("lblForDate_Text"));
        dfForDate = new JABSDateField();
        dfForDate.setNotNull(true);


        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection"));
        cbPagePerCustomer = new JABSCheckBox();
        cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));
        cbNewTest = new JABSCheckBox();
        cbNewTest.setText("NEW TEST");
        cbNewTest.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);

        mainPanel = new ABSGridBagPanel();
        // Rows are counted from 1, and the line++ on the last component of a row moves on to the
        // next row. In each range row the from control sits at column 2, the To label at 5, the to
        // control at 6 and the All box at 9.
        int line = 1;
        mainPanel.addFilledComponent(lblCustomerSelection, line++, 1, 9, 1, 2);

        mainPanel.addComponent(lblBusinessUnit, line, 1);
        mainPanel.addComponent(cmbBusinessUnit, line++, 2, 1, 1);

        mainPanel.addComponent(lblFromRoute, line, 1);
        if (!selectionEU) {
            mainPanel.addComponent(txtRouteMin, line, 2, 3, 1);
            mainPanel.addComponent(txtRouteMax, line, 6, 3, 1);
        }
        else {
	        mainPanel.addComponent(cmbFromRoute, line, 2, 3, 1);
	        mainPanel.addComponent(cmbToRoute, line, 6, 3, 1);
        }
        mainPanel.addComponent(lblToRoute, line, 5);
        mainPanel.addComponent(cbAllRoutes, line++, 9, 1, 1);

        mainPanel.addComponent(lblFromCustomer, line, 1);
        mainPanel.addComponent(srfFromCustomer, line, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, line, 5);
        mainPanel.addComponent(srfToCustomer, line, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, line++, 9, 1, 1);

        mainPanel.addComponent(lblForDate, line, 1);
        mainPanel.addComponent(dfForDate, line++, 2, 1, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9, 1, 2);
        mainPanel.addComponent(cbPagePerCustomer, line, 2, 2, 1);
        mainPanel.addComponent(cbSelections, line++, 6, 2, 1);
        // The preview box gets its own row under the selections box, in the same column.
        mainPanel.addComponent(cbPreview, line++, 6, 2, 1);

        fillDefaults();
    }


    /**
     * Sets the starting state: current business unit, all routes, the full customer range of the
     * current business unit, and page per customer, selections and preview ticked. Selecting the
     * business unit can fire the combo's listener, which also loads routes and customer bounds.
     */
    private void fillDefaults() {
    	cmbBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());

		cbAllRoutes.setSelected(true);
		if (selectionEU)
			setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, !cbAllRoutes.isSelected());
    	else {
    		txtRouteMin.setEnabled(!cbAllRoutes.isSelected());
    		txtRouteMax.setEnabled(!cbAllRoutes.isSelected());
    	}


        try {
            // The customer bounds come from the business unit in the current settings. If the
            // server call fails, the error is handled and the search fields keep whatever they
            // held.
            minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
            maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
        }
		cbAllCustomers.setSelected(false);
		setCustomerSelectionEnabled(true);

        cbPagePerCustomer.setSelected(true);
        cbSelections.setSelected(true);
        cbPreview.setSelected(true);
    }


    /**
     * Disabling clears both fields so no stale range is shown. Enabling refills them from
     * minCustomer/maxCustomer, so any earlier manual choice is replaced by the full range.
     */
    private void setCustomerSelectionEnabled(boolean enabled){
        if (!enabled){
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
        }
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);
        if (enabled) {
	        srfFromCustomer.setPersistentObject(minCustomer);
	        srfToCustomer.setPersistentObject(maxCustomer);
        }
    }

    /**
     * A null selection is ignored. Otherwise the route lists are reloaded and the customer fields
     * are reset to the lowest and highest customer of the chosen unit, overwriting the user's
     * range.
     */
    protected void actionBusinessUnitSelected() {
		if (cmbBusinessUnit.getSelectedItem() == null)
			return;
		refreshRouteComboboxes();
		try {
            minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID(), true, null);
            maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID(), true, null);
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Number field mode never loads routes; it only enables the fields, or disables and clears
     * them while "All" is ticked. Combo mode empties both combos and disables "All" when no
     * business unit is selected. Otherwise it reloads both combos with the routes of that unit's
     * plant.
     */
    private void refreshRouteComboboxes() {
    	if (!selectionEU) {
    		if (cbAllRoutes.isSelected()) {
    			txtRouteMin.setEnabled(false);
    			txtRouteMax.setEnabled(false);
    			txtRouteMin.clearField();
    			txtRouteMax.clearField();
    		}
    		else {
    			txtRouteMin.setEnabled(true);
    			txtRouteMax.setEnabled(true);
    		}
    		return;
    	}
    	if (cmbBusinessUnit.getSelectedItem() == null) {
            cmbFromRoute.removeAllItems();
            cmbToRoute.removeAllItems();
            cmbFromRoute.setSelectedItem(null);
            cmbToRoute.setSelectedItem(null);
            cbAllRoutes.setEnabled(false);
    	}
    	else {
            cbAllRoutes.setEnabled(true);
            cmbFromRoute.refresh(((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getPlant().getID());
            cmbToRoute.refresh(((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getPlant().getID());
    	}
    }

    /**
     * Checks the input in a fixed order: routes, then customers, then date. The first failure
     * shows its error message and returns false. On success it starts the report thread and
     * returns true without waiting for the report.
     */
    @Override
    public boolean actionOk() {
        // The business unit is read without a null check, so a unit is expected to be selected
        // here.
        long buID = ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID();

        long minRoute;
        long maxRoute;
		if (!cbAllRoutes.isSelected()) {
			if (selectionEU) {
	            if (cmbFromRoute.getSelectedItem() == null) {
	                JOptionPane.showMessageDialog(this, res.getString("msgMinRoute"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	                return false;
	            }
	            minRoute = ((Route)cmbFromRoute.getSelectedItem()).getRouteNumber();
	            if (cmbToRoute.getSelectedItem() == null) {
	                JOptionPane.showMessageDialog(this, res.getString("msgMaxRoute"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	                return false;
	            }
	            maxRoute = ((Route)cmbToRoute.getSelectedItem()).getRouteNumber();
			}
			else {
				if (txtRouteMin.getText().equals("")) {
	                JOptionPane.showMessageDialog(this, res.getString("msgMinRoute"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	                return false;
				}
				minRoute = txtRouteMin.getValue();
				if (txtRouteMax.getText().equals("")) {
	                JOptionPane.showMessageDialog(this, res.getString("msgMaxRoute"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	                return false;
				}
				maxRoute = txtRouteMax.getValue();
			}
		} else {
			// With "All" ticked, the route range becomes 0 to 999999 and is passed on like a
			// user-entered range.
			minRoute = 0;
			maxRoute = 999999;
		}

        long minCustomerNumber;
        long maxCustomerNumber;
        if (!cbAllCustomers.isSelected()) {
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minCustomerNumber= srfFromCustomer.getSelectedCustomer().getNumber();
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCustomerNumber= srfToCustomer.getSelectedCustomer().getNumber();
            // A range with equal bounds, for example 1500 to 1500, passes and selects one
            // customer. 1600 to 1500 is rejected.
            if (maxCustomerNumber < minCustomerNumber) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            	return false;
            }
        } else {
        	minCustomerNumber = 0;
        	// "All customers" is sent as the range 0 to 999999999999.
        	maxCustomerNumber = 999999999999L;
        }

        if (dfForDate.getDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        Date forDate = dfForDate.getSQLDate();
        boolean pagePerCustomer = cbPagePerCustomer.isSelected();
        boolean preview = cbPreview.isSelected();
        boolean selections = cbSelections.isSelected();

        // The report language is the current user language when that language translates
        // descriptions. Otherwise it is the language of the current business unit's plant. Either
        // way it is reloaded from the server before its code is read; if that load fails, the
        // error is handled and the object already held is used.
        Language language = null;
        if (ABSSettings.getCurrentLanguage().isTranslateDescription())
        	language = ABSSettings.getCurrentLanguage();
        else
        	language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        try {
        	language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        }
        catch (Exception ex) {
        	ExceptionHandler.handle(ex);
        }

        String languageCode = language.getCode();

        try {
            // The thread gets its own copies of the checked values, so later edits in the dialog
            // do not change a running report.
            MyThread thread = new MyThread(buID, minRoute, maxRoute, minCustomerNumber, maxCustomerNumber, forDate, pagePerCustomer, selections, preview, languageCode);
            // businessUnit is not a constructor argument, so it is set here, before start();
            // runNew reads its plant name.
            thread.businessUnit = (BusinessUnit)cmbBusinessUnit.getSelectedItem();
            thread.start();
            return true;
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }


    /**
     * Produces the report off the event thread. setDaemon(true) keeps a running report from
     * holding the JVM open.
     */
    private class MyThread extends Thread {
    	long buID;
        long minRoute;
        long maxRoute;
        long minCustomerNumber;
        long maxCustomerNumber;
        Date forDate;
        boolean pagePerCustomer;
        boolean selections;
        boolean preview;
        String languageCode;
        /**
         * The constructor sets this to true, so run() takes the runNew path.
         */
        boolean newTest;
        BusinessUnit businessUnit;

        MyThread(long buID, long minRoute, long maxRoute, long minCustomerNumber, long maxCustomerNumber, Date forDate, boolean pagePerCustomer, boolean selections, boolean preview, String languageCode) throws RemoteException {
            this.setDaemon(true);
            this.buID = buID;
            this.minRoute = minRoute;
            this.maxRoute = maxRoute;
            this.minCustomerNumber = minCustomerNumber;
            this.maxCustomerNumber = maxCustomerNumber;
            this.forDate = forDate;
            this.pagePerCustomer = pagePerCustomer;
            this.selections = selections;
            this.preview = preview;
            this.languageCode = languageCode;
            this.newTest = true;
        }

        public void run() {
        	if (newTest)
        		runNew();
        	else
        		runOld();
        }

        /**
         * Fills the report parameters and stores one ReportParam row holding the date and the
         * route bounds. The row's ID is passed as PARAM_REPORT_RUN_ID, and the report is then
         * previewed or printed. Plant and business unit ID come from the current settings, not
         * from the thread's own buID. The finally block deletes stored rows whether or not
         * printing worked.
         */
        public void runOld() {
            long reportRunID2 = -1;
	        long reportRunID = -1;
	        try {
	            ReportEngineNew ren = new ReportEngineNew("PricesPerCustomer.rpt");
            	ren.setParameter("{?PARAM_DATE}", String.valueOf(forDate));
            	ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNumber));
            	ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNumber));
            	ren.setParameter("{?PARAM_PAGE_PER_CUSTOMER}", String.valueOf(pagePerCustomer));
            	ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
            	ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
            	ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
            	ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
            	ren.setParameter("{?PARAM_MIN_ROUTENR}", String.valueOf(minRoute));
            	ren.setParameter("{?PARAM_MAX_ROUTENR}", String.valueOf(maxRoute));

	            ReportParam rp = new ReportParam();
	            rp.setDateValue1(forDate);
	            rp.setNumber1Value(minRoute);
	            rp.setNumber2Value(maxRoute);
	            ArrayList params = new ArrayList();
	            params.add(rp);
	            // The server returns the ID of the stored parameter set. The report receives it as
	            // PARAM_REPORT_RUN_ID, and the finally block later deletes it.
	            reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(params);
	            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
	            if (preview)
	                PrintingEngineManager.getInstance().printPreview(ren);
	            else
	                PrintingEngineManager.getInstance().print(ren);
	        }
	        catch (Exception e) {
	            ExceptionHandler.handle(e);
	        }
	        finally {
	                cleanReportParam(reportRunID2);
	                cleanReportParam(reportRunID);
	        }
        }

        /**
         * Works like runOld, but also shows a progress window while the server prepares the price
         * data for the date, customer range and business unit. That preparation is a second
         * parameter set, passed as PARAM_REPORT_RUN_ID2. Plant name and business unit ID come from
         * the unit chosen in the dialog.
         */
        public void runNew() {
            JABSProgressBar progressBar = new JABSProgressBar(MainFrame.getInstance());
            long reportRunID2 = -1;
            // Both IDs start at -1 so the finally block deletes only the sets that were actually
            // created before any failure.
            long reportRunID = -1;
            try {
                progressBar.setTitle(res.getString("titlePrepareData"));
                progressBar.setSize(new Dimension(300, 50));
                progressBar.validate();
                // The callback object is named after this thread's hash code. The progress bar and
                // the CallbackThread share it, and the same object is passed to the server call
                // below.
                CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
                progressBar.setCallbackObject(callbackObj);
                CallbackThread callbackThread = new CallbackThread(progressBar, callbackObj);
                callbackThread.start();


                ReportEngineNew ren = new ReportEngineNew("PricesPerCustomer.rpt");
            	ren.setParameter("{?PARAM_DATE}", String.valueOf(forDate));
            	ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNumber));
            	ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNumber));
            	ren.setParameter("{?PARAM_PAGE_PER_CUSTOMER}", String.valueOf(pagePerCustomer));
            	ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
            	ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
            	ren.setParameter("{?PARAM_PLANT}", businessUnit.getPlant().getName());
            	ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(buID));
            	ren.setParameter("{?PARAM_MIN_ROUTENR}", String.valueOf(minRoute));
            	ren.setParameter("{?PARAM_MAX_ROUTENR}", String.valueOf(maxRoute));

	            ReportParam rp = new ReportParam();
	            rp.setDateValue1(forDate);
	            rp.setNumber1Value(minRoute);
	            rp.setNumber2Value(maxRoute);
	            ArrayList params = new ArrayList();
	            params.add(rp);
	            reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(params);
	            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

                // The server gets the date as a long from ABSUtil.fromDateToLong, along with the
                // progress callback object. It has to finish before printing, because the report
                // reads the rows it stores under reportRunID2.
                reportRunID2 = ProxyAppServer.getInstance().getContractMgr().createReportParamsForCustomerPrices(progressBar.getCallbackObject(), ABSUtil.fromDateToLong(forDate), minCustomerNumber, maxCustomerNumber, buID);
                ren.setParameter("{?PARAM_REPORT_RUN_ID2}", String.valueOf(reportRunID2));

                if (preview)
                    PrintingEngineManager.getInstance().printPreview(ren);
                else
                    PrintingEngineManager.getInstance().print(ren);
            }
            catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            finally {
                	// Closes the progress window and removes the parameter sets on success and on
                	// failure alike.
                	progressBar.dispose();
                	cleanReportParam(reportRunID2);
                	cleanReportParam(reportRunID);
            }
        }

        /**
         * -1 means the set was never created, so nothing is deleted. A failed delete is only
         * logged, so it shows no dialog and does not stop the second cleanup call in the finally
         * blocks.
         */
        protected void cleanReportParam(long reportRunID) {
            try {
                if (reportRunID != -1)
                    ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(reportRunID, ReportParam.class);
            }
            catch (Exception e) {
                ExceptionHandler.addToLog("ReportCustomerPricesForm: report param could not be deleted for ID= " + reportRunID);
                // no error message
            }
        }

    }
}
