/*
 * Builds a report selection dialog for the customer audit report and, on OK, checks the entered
 * ranges and starts background printing or previewing. initializeMainPanel creates the widgets,
 * lays them out in a grid and calls fillDefaults, which ticks every "All" box, so by default each
 * range is left open. The ROUTESELECTION setting decides once whether routes are picked from two
 * route combo boxes or typed into two number fields; only that pair is ever created, so every
 * route step branches on selectionEU. actionOk begins with wide bounds for each range and narrows
 * a range only where its "All" box is unticked. It shows an error and returns false at the first
 * bad value, or passes the values to a daemon MyThread that fills the report parameters and prints
 * or previews.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.applicationaccess.SystemUserComboBox;
import obvatia.forms.delivery.RouteComboBox;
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
import obvatia.swing.JABSNumberTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportCustomerAuditReportsForm extends ABSReportFormSelectionDialog {

    /**
     * Resource bundle for all texts. It is assigned only in initializeMainPanel, but the
     * constructor and ShowLevelRBBtnGroup also read it, so the bundle must be loaded before either
     * runs. The field has no initializer, so a value set while the superclass constructor runs is
     * not reset afterwards.
     */
    ABSResourceBundle res;

    JABSFaddingLabel lblCustomerSelection;
    JABSFaddingLabel lblMiscellaneousSelection;

    private JLabel lblFromDate,lblToDate;
    private JABSDateField dfFromDate,dfToDate;

    private JLabel lblFromBusinessUnit, lblToBusinessUnit; 
    private BusinessUnitComboBox cmbFromBusinessUnit, cmbToBusinessUnit;  
    private JABSCheckBox cbAllBusinessUnits;   

    private JLabel lblFromSalesArea, lblToSalesArea; 
    private SalesAreaComboBox cmbFromSalesArea, cmbToSalesArea;  
    private JABSCheckBox cbAllSalesArea;      

    private JLabel lblFromRoute,lblToRoute;
    private RouteComboBox cmbFromRoute, cmbToRoute;
    private JABSCheckBox cbAllRoutes;
    
    private JLabel lblFromCustomer,lblToCustomer;
    private JABSCustomerSearchField srfFromCustomer, srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    
    private JABSCheckBox cbSystemUser;
    protected SystemUserComboBox cmbSystemUser;
    
    private JLabel lblReport;  
    private ABSRBBtnGroup btnGroupShowLevel;
    
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;
    // route numbers typed in directly, used instead of the route comboboxes
    // when the route selection setting is not "EU"
    private JABSNumberTextField txtRouteMin, txtRouteMax;

    /**
     * Set once from the ROUTESELECTION setting. When true only cmbFromRoute/cmbToRoute exist, and
     * when false only txtRouteMin/txtRouteMax exist. The other pair stays null, so any new route
     * code must check this flag first.
     */
    private boolean selectionEU;
    
    /**
     * The title is read from res, so initializeMainPanel must already have loaded the bundle by
     * the time super(f) returns.
     */
    public ReportCustomerAuditReportsForm(Frame f) throws Exception {
        super(f);
        setTitle(res.getString("titleReport_Customer"));
    }

    /**
     * Used only in "EU" mode, when the "All routes" box is unticked. Both combos are reloaded for
     * the plant of the current business unit. The from-combo takes the first route and the
     * to-combo the last, so the reopened range covers every route; with 5 routes the to-combo gets
     * index 4.
     */
    private void refreshRouteComboboxes() {
	// reload the routes of the current plant and select the first and last route
	cmbFromRoute.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
	cmbToRoute.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());	
	cmbFromRoute.setSelectedIndex(0);
	// An empty model has size 0, and index -1 would be out of range, so the to-combo is only moved
	// when at least one route is loaded.
	if (cmbToRoute.getModel().getSize() >= 1)
	    cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize()-1);
    }
    
    /**
     * initialize dialog
     */
    @Override
    public void initializeMainPanel() throws Exception {

        // Loaded before any widget is built, because every label text and the show-level option
        // texts come from this bundle.
        res = ABSResourceBundle.getBundle("ReportCustomerAuditReports_Res");

        String routeSelection = ProxyAppServer.getInstance().getStringSettingValue("ROUTESELECTION");

        // The comparison is exact and case-sensitive. Only the value "EU" selects combo boxes; any
        // other value selects the typed route-number fields.
        if (routeSelection.equals("EU"))
           selectionEU = true;
        else
           selectionEU = false;

        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));

        dfFromDate = new JABSDateField();

        lblToDate = new JLabel();
        lblToDate.setText(res.getString("lblTo_Text"));

        dfToDate = new JABSDateField();

        //subheader
        lblCustomerSelection  = new JABSFaddingLabel();
        lblCustomerSelection.setText(res.getString("lblCustomerSelection"));

        //business unit
        lblFromBusinessUnit = new JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));

        cmbFromBusinessUnit = new BusinessUnitComboBox();
        cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromBusinessUnit.setNotNull(true);
        // Both business unit combos are filled with the business units of the current system user.
        cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();

        lblToBusinessUnit = new JLabel();
        lblToBusinessUnit.setText(res.getString("lblTo_Text"));

        cmbToBusinessUnit = new BusinessUnitComboBox();
        cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToBusinessUnit.setNotNull(true);
        cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();

        linkFromToField(cmbFromBusinessUnit,cmbToBusinessUnit);

        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("lblAll"));
        // When the box is ticked, both combos are disabled and cleared, so nothing stale stays
        // visible. actionOk reads the combos only while this box is unticked, and otherwise keeps
        // the wide default codes.
        cbAllBusinessUnits.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cmbFromBusinessUnit.setEnabled(!cbAllBusinessUnits.isSelected());
                cmbToBusinessUnit.setEnabled(!cbAllBusinessUnits.isSelected());
                if (cbAllBusinessUnits.isSelected()) {
                    cmbFromBusinessUnit.setSelectedItem(null);
                    cmbToBusinessUnit.setSelectedItem(null);
                }
            }
        });

        //sales area
        lblFromSalesArea = new JLabel();
        lblFromSalesArea.setText(res.getString("lblFromSalesArea_Text"));

        cmbFromSalesArea = SalesAreaComboBox.createComboBox();
        cmbFromSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromSalesArea.setNotNull(true);

        lblToSalesArea = new JLabel();
        lblToSalesArea.setText(res.getString("lblTo_Text"));

        cmbToSalesArea = SalesAreaComboBox.createComboBox();
        cmbToSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToSalesArea.setNotNull(true);

        cbAllSalesArea = new JABSCheckBox();
        cbAllSalesArea.setText(res.getString("lblAll"));

        linkFromToField(cmbFromSalesArea,cmbToSalesArea);

        // Same pattern as business units. Unticking only re-enables the combos, so the user must
        // choose both ends again before OK succeeds.
        cbAllSalesArea.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (cbAllSalesArea.isSelected()) {
                    cmbFromSalesArea.setSelectedItem(null);
                    cmbFromSalesArea.setEnabled(false);
                    cmbToSalesArea.setSelectedItem(null);
                    cmbToSalesArea.setEnabled(false);
                } else {
                    cmbFromSalesArea.setEnabled(true);
                    cmbToSalesArea.setEnabled(true);
                }
            }
        });

        //route
        lblFromRoute = new JLabel();
        lblFromRoute.setText(res.getString("lblFromRoute_Text"));

        // Only one of the two route widgets is built for each mode. This keeps the layout and
        // actionOk on the matching pair.
        if (selectionEU) {
            cmbFromRoute = RouteComboBox.createComboBox(true);
            cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbFromRoute.setNotNull(true);
            cmbFromRoute.setRouteActive("");

        }
        else {
            txtRouteMin = new JABSNumberTextField();
            txtRouteMin.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            txtRouteMin.setNotNull(true);
	        txtRouteMin.isPositive(); 
        }

        lblToRoute = new JLabel();
        lblToRoute.setText(res.getString("lblTo_Text"));

        if (selectionEU) {
            cmbToRoute = RouteComboBox.createComboBox(true);
            cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbToRoute.setNotNull(true);
            cmbToRoute.setRouteActive("");
        }
        else {
            txtRouteMax = new JABSNumberTextField();
            txtRouteMax.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            txtRouteMax.setNotNull(true);
	        txtRouteMax.isPositive(); 
        }

        cbAllRoutes = new JABSCheckBox();
        cbAllRoutes.setText(res.getString("lblAll"));

        // Only the combo pair is linked. In number mode the two text fields are independent, and
        // their order is checked only in actionOk.
        if (selectionEU)
           linkFromToField(cmbFromRoute,cmbToRoute);

        // Each branch handles only the pair that exists in its mode. In "EU" mode, unticking
        // reloads the routes and preselects the full first-to-last range. In number mode the
        // fields come back empty, and actionOk will reject empty text until both numbers are
        // typed.
        cbAllRoutes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (selectionEU) {
                    if (cbAllRoutes.isSelected()) {
                        cmbFromRoute.setSelectedItem(null);
                        cmbFromRoute.setEnabled(false);
                        cmbToRoute.setSelectedItem(null);
                        cmbToRoute.setEnabled(false);
                    } else {
                        cmbFromRoute.setEnabled(true);
                        cmbToRoute.setEnabled(true);
                        refreshRouteComboboxes();
                    }
                }
                else {
                    if (cbAllRoutes.isSelected()) {
                        txtRouteMin.clearField();
                        txtRouteMin.setEnabled(false);
                        txtRouteMax.clearField();
                        txtRouteMax.setEnabled(false);
                    } else {
                        txtRouteMin.setEnabled(true);
                        txtRouteMax.setEnabled(true);
                    }
                }
            }
        });

        //customer
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));

        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblTo_Text"));

        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setNotNull(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("lblAll"));
        // A ticked box disables and clears both customer fields. Unticking leaves them empty, and
        // actionOk then requires a customer in each field.
        cbAllCustomers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                srfFromCustomer.setEnabled(!cbAllCustomers.isSelected());
                srfToCustomer.setEnabled(!cbAllCustomers.isSelected());
                if (cbAllCustomers.isSelected()) {
                    srfFromCustomer.clearField();
                    srfToCustomer.clearField();
                }
            }
        });

        linkFromToField(srfFromCustomer,srfToCustomer);

        //subheader
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneous"));

        //systemuser
        cbSystemUser = new JABSCheckBox();
        cbSystemUser.setText(res.getString("cbSystemUser_Text"));
        // The combo is usable only while the box is ticked. It is cleared on untick, so a user
        // chosen earlier is not shown once the filter is off.
        cbSystemUser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cmbSystemUser.setEnabled(cbSystemUser.isSelected());
                if (!cbSystemUser.isSelected()) {
                	cmbSystemUser.clearField();
                }
            }
        });

    	// Filled for the current business unit's ID, while the route combos use the plant ID of
    	// that business unit.
    	cmbSystemUser = SystemUserComboBox.createComboBox();
    	cmbSystemUser.refresh(ABSSettings.getCurrentBusinessUnit().getID());
        cmbSystemUser.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbSystemUser.setNotNull(true);

        //report
        lblReport = new JLabel();
        lblReport.setText(res.getString("lblLayout"));

        // Three layout options with values 0, 1 and 2. Their texts are read from res, so this must
        // follow the bundle load.
        btnGroupShowLevel = new ShowLevelRBBtnGroup().createABSRBBtnGroup();

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString(
                "cbSelections_Text"));

        // Grid row counter. Each row's last addComponent uses line++ to move on. Traced through:
        // dates on row 1, customer header 2, business units 3, sales areas 4, routes 5, customers
        // 6, miscellaneous header 7, system user and selections 8, first layout option and preview
        // 9, second option 10, third option 11.
        int line = 1;
        mainPanel = new ABSGridBagPanel();

        mainPanel.addComponent(lblFromDate,line, 1);
        mainPanel.addComponent(dfFromDate ,line,2,1,1);

        mainPanel.addComponent(lblToDate ,line, 3, 1, 1);
        mainPanel.addComponent(dfToDate ,line++,4,1,1);

        mainPanel.addFilledComponent(lblCustomerSelection,line++,1,6,1,2);

        mainPanel.addComponent(lblFromBusinessUnit, line, 1);
        mainPanel.addComponent(cmbFromBusinessUnit, line, 2,1,1);
        mainPanel.addComponent(lblToBusinessUnit, line, 3, 1, 1);
        mainPanel.addComponent(cmbToBusinessUnit, line, 4, 1, 1);
        mainPanel.addComponent(cbAllBusinessUnits, line++, 5, 1, 1);

        mainPanel.addComponent(lblFromSalesArea, line, 1);
        mainPanel.addComponent(cmbFromSalesArea, line, 2,1,1);
        mainPanel.addComponent(lblToSalesArea, line, 3, 1, 1);
        mainPanel.addComponent(cmbToSalesArea, line, 4, 1, 1);
        mainPanel.addComponent(cbAllSalesArea, line++, 5, 1, 1);

        mainPanel.addComponent(lblFromRoute, line, 1);
        // Only the route widget created for the current mode is placed, in the same columns either
        // way.
        if (selectionEU)
           mainPanel.addComponent(cmbFromRoute, line, 2, 1, 1);
        else
           mainPanel.addComponent(txtRouteMin, line, 2, 1, 1);
        mainPanel.addComponent(lblToRoute, line, 3, 1, 1);
        if (selectionEU)
           mainPanel.addComponent(cmbToRoute, line, 4, 1, 1);
        else
           mainPanel.addComponent(txtRouteMax, line, 4, 1, 1);
        mainPanel.addComponent(cbAllRoutes, line++, 5, 1, 1);

        mainPanel.addComponent(lblFromCustomer, line, 1);
        mainPanel.addComponent(srfFromCustomer, line, 2, 1,1);
        mainPanel.addComponent(lblToCustomer, line, 3, 1, 1);
        mainPanel.addComponent(srfToCustomer, line, 4, 1, 1);
        mainPanel.addComponent(cbAllCustomers,line++,5,1,1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection,line++,1,6,1,2);

        mainPanel.addComponent(cbSystemUser,line,1);
        mainPanel.addComponent(cmbSystemUser, line, 2, 1, 1);
        mainPanel.addComponent(cbSelections, line++, 4, 3, 1);

        mainPanel.addComponent(lblReport, line, 1);
        // The three layout radio buttons stack in column 2 on three rows. Only the first shares
        // its row with the preview checkbox.
        mainPanel.addComponent(btnGroupShowLevel.getRBButton(0),line,2,1,1);
        mainPanel.addComponent(cbPreview,line++,4,3,1);
        mainPanel.addComponent(btnGroupShowLevel.getRBButton(1),line++,2,1,1);
        mainPanel.addComponent(btnGroupShowLevel.getRBButton(2),line++,2,1,1);

        // Runs last because it sets the state of nearly every widget created above.
        fillDefaults();
    }

    /**
     * Sets each widget to the state its listener would give after ticking the box: every "All" box
     * ticked and its fields disabled and cleared. Because this state is set directly, the dialog
     * opens with every range open and both dates set to today.
     */
    private void fillDefaults() {
        Date today = new Date( System.currentTimeMillis( ) );

        dfFromDate.setDate(today);
        dfToDate.setDate(today);
        cbAllBusinessUnits.setSelected(true);
        cmbFromBusinessUnit.setEnabled(false);
        cmbToBusinessUnit.setEnabled(false);
        cmbFromBusinessUnit.setSelectedItem(null);
        cmbToBusinessUnit.setSelectedItem(null);
        cbAllSalesArea.setSelected(true);
        cmbFromSalesArea.setEnabled(false);
        cmbToSalesArea.setEnabled(false);        
        cmbFromSalesArea.setSelectedItem(null);
        cmbToSalesArea.setSelectedItem(null);        
        cbAllRoutes.setSelected(true);
        if (selectionEU) {
          cmbFromRoute.setEnabled(false);
          cmbToRoute.setEnabled(false);
          cmbFromRoute.setSelectedItem(null);
          cmbToRoute.setSelectedItem(null);
        }
        else {
          txtRouteMin.setEnabled(false);
          txtRouteMax.setEnabled(false);
        }
        cbAllCustomers.setSelected(true);
        srfFromCustomer.setEnabled(false);
        srfToCustomer.setEnabled(false);
        srfFromCustomer.clearField();
        srfToCustomer.clearField();
        // Value 0 is the first option, labelled with rbCustomers_Text.
        btnGroupShowLevel.setSelectedValue(0);
        cbSystemUser.setSelected(false);
        cmbSystemUser.setEnabled(false);
        cbSelections.setSelected(true);
        cbPreview.setSelected(true);
        if (!selectionEU) {
          txtRouteMin.setEnabled(false);
          txtRouteMax.setEnabled(false);
        }
    }

    @Override
    public boolean actionOk() {
       	// Codes are compared with String.compareTo. A single space (char 32) sorts below any code
       	// starting with a digit or letter, and "ZZZZZZ" sorts above codes up to six uppercase
       	// letters or digits.
       	String minBuCode = " ";
       	String maxBuCode = "ZZZZZZ";
       	String minSalesArea = " ";
       	String maxSalesArea = "ZZZZZZ";
       	// Numeric defaults cover routes 0 to 999999 and customers 0 to 999999999999. A
       	// systemUserId of -1 stays in place when the system user box is unticked and is sent to
       	// the report as "-1".
       	long minRoute = 0;
       	long maxRoute = 999999;
        long minCustomerNr = 0;
        long maxCustomerNr = 999999999999l;
        long systemUserId = -1;

        Date minDate;
        Date maxDate;
        
        // dates
        if (dfFromDate.getDate() == null) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgMinimum_Date_should"),
                    res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);

            return false;
        }
        minDate = dfFromDate.getSQLDate();

        if (dfToDate.getDate() == null) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgMaximum_Date_should"),
                    res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);

            return false;
        }

        maxDate = dfToDate.getSQLDate();

        // Only a from-date later than the to-date is rejected. Equal dates pass, so the default of
        // today to today is a valid one-day range.
        if (minDate.compareTo(maxDate)>0) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgMaximum_Date_should1"),
                    res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);

            return false;
        }

        // business units
        if (!cbAllBusinessUnits.isSelected()) {
            if (cmbFromBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgMinimum_Businessunit_should"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minBuCode = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();

            if (cmbToBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgMaximum_Businessunit_should"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxBuCode = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();

            // The check is lexicographic, not numeric. For example, "B10" to "B9" passes because
            // '1' sorts before '9', while "B9" to "B10" is rejected.
            if (minBuCode.compareTo(maxBuCode)>0) {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgMaximum_Businessunit_should1"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);

                return false;
            }
        }

        // sales area
        if (!cbAllSalesArea.isSelected()) {
            if (cmbFromSalesArea.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgMinimum_sales_area"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minSalesArea = ((SalesArea)cmbFromSalesArea.getSelectedItem()).getCode();

            if (cmbToSalesArea.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgMaximum_sales_area"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxSalesArea = ((SalesArea)cmbToSalesArea.getSelectedItem()).getCode();

            if (minSalesArea.compareTo(maxSalesArea)>0) {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgMaximum_sales_area1"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);

                return false;
            }
        }

        // routes
        if (!cbAllRoutes.isSelected()) {
            // The route bounds come from whichever pair exists, so the order check below serves
            // both modes.
            if (selectionEU) {
               if (cmbFromRoute.getSelectedItem() == null) {
                  JOptionPane.showMessageDialog(this,
                        res.getString("msgMinimum_route_should"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                  return false;
               }
               minRoute = ((Route)cmbFromRoute.getSelectedItem()).getRouteNumber();

               if (cmbToRoute.getSelectedItem() == null) {
                  JOptionPane.showMessageDialog(this,
                        res.getString("msgMaximum_route_should"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                  return false;
               }
               maxRoute = ((Route)cmbToRoute.getSelectedItem()).getRouteNumber();
            }
            else {
               // An empty field is rejected before getValue is called, so minRoute is only taken
               // from text the user typed.
               if (txtRouteMin.getText().equals("")) {
                  JOptionPane.showMessageDialog(this,
                        res.getString("msgMinimum_route_should"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                  return false;
               }
               minRoute = txtRouteMin.getValue();

               if (txtRouteMax.getText().equals("")) {
                  JOptionPane.showMessageDialog(this,
                        res.getString("msgMaximum_route_should"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                  return false;
               }
               maxRoute = txtRouteMax.getValue();
            }
            // Equal bounds pass, so a single route such as 12 to 12 is accepted.
            if (maxRoute<minRoute) {
               JOptionPane.showMessageDialog(this,
                     res.getString("msgMaximum_route_should1"),
                     res.getString("Error"),
                     JOptionPane.ERROR_MESSAGE);

               return false;
            }
        }

        // customers
        if (!cbAllCustomers.isSelected()) {
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgMinimum_customer"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Bounds are customer numbers, not the selected objects, so the report receives a
            // numeric range.
            minCustomerNr = srfFromCustomer.getSelectedCustomer().getNumber();
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgMaximum_customer"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCustomerNr = srfToCustomer.getSelectedCustomer().getNumber();
            // Equal numbers pass, which selects a single customer.
            if (minCustomerNr>maxCustomerNr) {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgMaximum_customer1"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        
        // language: the current one if it translates descriptions, otherwise the plant default
        Language language = null;
        // The current language is used only if it translates descriptions. Otherwise the language
        // of the current plant is used.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription())
        	language = ABSSettings.getCurrentLanguage();
        else
        	language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        
        // The language is reloaded by ID through the customer manager. Any exception is ignored,
        // and language then stays the object taken from the settings, so languageCode is still
        // read.
        try {
            language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad( language.getID(), Language.class );
        } catch(Exception e) {}
        
        String languageCode = language.getCode();

        // system user
        if (cbSystemUser.isSelected()) {
            if (cmbSystemUser.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgSystemUser_should"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            systemUserId = ((SysUserProfile)cmbSystemUser.getSelectedItem()).getID();
        }

        // 0, 1 or 2, taken from ShowLevelRBBtnGroup and passed to the report as its show level.
        int showLevel = btnGroupShowLevel.getSelectedValue();

        // The values are handed to the thread by value, and actionOk returns without waiting for
        // printing. Errors raised while the report runs are handled in the thread and do not
        // change this method's result. Only an exception from creating or starting the thread
        // returns false here.
        try {
            (new MyThread(minDate,
            		maxDate,
            		minBuCode, 
            		maxBuCode,
            		minSalesArea, 
            		maxSalesArea, 
                    minRoute,
                    maxRoute,
                    minCustomerNr,
                    maxCustomerNr,
                    systemUserId,
                    showLevel,
                    languageCode,
                    cbSelections.isSelected(),
                    cbPreview.isSelected())).start();
            return true;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Prints or previews the customer audit report in the background.
     */
    private class MyThread extends Thread {
        Date minDate;
        Date maxDate;
        String minBuCode;
        String maxBuCode;
        String minSalesArea;
        String maxSalesArea;
        long minRoute;
        long maxRoute;
        long minCustomerNr;
        long maxCustomerNr;
        long systemUserId;
        int showLevel;
        String languageCode;
        boolean selections;
        boolean preview;

        MyThread(Date minDate,
                 Date maxDate,
                 String minBuCode,
                 String maxBuCode,
                 String minSalesArea,
                 String maxSalesArea,
                 long minRoute,
                 long maxRoute,
                 long minCustomerNr,
                 long maxCustomerNr,
                 long systemUserId,
                 int showLevel,
                 String languageCode,
                 boolean selections,
                 boolean preview)
        throws RemoteException {
            
            // As a daemon thread it does not keep the JVM running, so a print or preview still in
            // progress does not delay exit.
            this.setDaemon(true);
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.minBuCode = minBuCode;
            this.maxBuCode = maxBuCode;
            this.minSalesArea = minSalesArea;
            this.maxSalesArea = maxSalesArea;
            this.minRoute = minRoute;
            this.maxRoute = maxRoute;
            this.minCustomerNr = minCustomerNr;
            this.maxCustomerNr = maxCustomerNr;
            this.systemUserId = systemUserId;
            this.showLevel = showLevel;
            this.languageCode = languageCode;
            this.selections = selections;
            this.preview = preview;
        }

        @Override
        public void run() {
            try {
                // Opens the report file CustomerAuditReports.rpt. Every parameter below is passed
                // as a string under its {?NAME} key.
                ReportEngineNew ren = new ReportEngineNew("CustomerAuditReports.rpt");

                // String.valueOf of a java.sql.Date gives the yyyy-mm-dd form, so the report gets
                // dates as text in that format.
                ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(this.minDate));
                ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(this.maxDate));
                ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", this.minBuCode);
                ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", this.maxBuCode);
                ren.setParameter("{?PARAM_MIN_SALESAREA}", String.valueOf(this.minSalesArea));
                ren.setParameter("{?PARAM_MAX_SALESAREA}", String.valueOf(this.maxSalesArea));
                // Numbers become decimal text. The defaults arrive as "0" and "999999" when every
                // route is included.
                ren.setParameter("{?PARAM_MIN_ROUTENR}", String.valueOf(this.minRoute));
                ren.setParameter("{?PARAM_MAX_ROUTENR}", String.valueOf(this.maxRoute));
                ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(this.minCustomerNr));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(this.maxCustomerNr));
                ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf(this.systemUserId));
                ren.setParameter("{?PARAM_SHOWLEVEL}", String.valueOf(this.showLevel)); 
                // Sent as "true" or "false" from the selections checkbox.
                ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(this.selections));
                // The current business unit and current user are read when the thread runs, not
                // when OK was pressed.
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf( ABSSettings.getCurrentBusinessUnit().getID()));
                ren.setParameter("{?PARAM_CURRENTUSER_ID}",  String.valueOf( ProxyAppServer.getInstance().getCurrentSysUserID()));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(this.languageCode));

                // The preview flag alone decides between an on-screen preview and a direct print.
                // Both go through the shared PrintingEngineManager instance.
                if (this.preview) {
                	PrintingEngineManager.getInstance().printPreview(ren);
                }
                else {
                	PrintingEngineManager.getInstance().print(ren);
                }
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }

    /**
     * Fills the inherited option arrays for the layout radio group, with index i holding value i
     * and its text. It reads res, so it may only be built after initializeMainPanel has loaded the
     * bundle.
     */
    private class ShowLevelRBBtnGroup extends ABSRBBtnGroupModel {
        ShowLevelRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 0;
            optionText[0] = res.getString("rbCustomers_Text");
            optionValues[1] = 1;
            optionText[1] = res.getString("rbWearers_Text");
            optionValues[2] = 2;
            optionText[2] = res.getString("rbConsumptionPointLogistics_Text");
        }
    }
}
