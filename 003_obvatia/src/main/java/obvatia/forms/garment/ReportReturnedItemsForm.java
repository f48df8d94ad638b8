/*
 * Builds and runs the selection dialog for the returned-items report: the user picks route,
 * driving-date, customer and product ranges, a layout and output options, and the report is
 * printed or previewed on a background thread. initializeMainPanel loads the resource bundle,
 * builds each group of controls, lays them out and then fills defaults. The ROUTESELECTION system
 * setting decides whether routes are picked from two combo boxes or typed into two number fields,
 * and selectionEU records which pair exists. Each range has an All check box that disables and
 * clears its fields. actionOk checks the input, turns it into bounds and hands a copy of them to a
 * daemon thread that sets the report parameters.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Builds on the report selection dialog, which supplies mainPanel, setControlsSelectionEnabled and
 * linkFromToField used below; actionOk and initializeMainPanel override its hooks.
 */
public class ReportReturnedItemsForm extends ABSReportFormSelectionDialog{

    /**
     * Assigned only in initializeMainPanel. All label texts, the constructor's title and the
     * layout option texts read from it, so nothing that uses it may run before that method.
     */
    ABSResourceBundle res;

    JABSFaddingLabel lblReturnedItems;
    JABSFaddingLabel lblMiscellaneousSelection;

    private javax.swing.JLabel lblFromRoute;
    private javax.swing.JLabel lblToRoute;
    private obvatia.forms.delivery.RouteComboBox cmbToRoute;
    private obvatia.forms.delivery.RouteComboBox cmbFromRoute;
    private obvatia.swing.JABSNumberTextField txtRouteMax;
    private obvatia.swing.JABSNumberTextField txtRouteMin;
    private obvatia.swing.JABSCheckBox cbAllRoutes;

    private javax.swing.JLabel lblFromDrivingDate;
    private obvatia.swing.JABSDateField dfFromDrivingDate;
    private javax.swing.JLabel lblToDrivingDate;
    private obvatia.swing.JABSDateField dfToDrivingDate;

    private javax.swing.JLabel lblFromCustomer;
    private obvatia.forms.customer.JABSCustomerSearchField srfFromCustomer;
    private javax.swing.JLabel lblToCustomer;
    private obvatia.forms.customer.JABSCustomerSearchField srfToCustomer;
    private obvatia.swing.JABSCheckBox cbAllCustomers;

    private javax.swing.JLabel lblFromProduct;
    private javax.swing.JLabel lblToProduct;
    private obvatia.forms.product.JABSProductSearchField srfFromProduct;
    private obvatia.forms.product.JABSProductSearchField srfToProduct;
    private obvatia.swing.JABSCheckBox cbAllProducts;

    private obvatia.swing.JABSCheckBox cbSelections;
    private obvatia.swing.JABSCheckBox cbPreview;

    private javax.swing.JLabel lblLayoutSelection;
    private obvatia.swing.ABSRBBtnGroup btnGroupLayoutSelection;


    /**
     * Lowest and highest customer for the current business unit, fetched once in fillDefaults and
     * kept so that unticking All customers can restore them into the search fields after they were
     * cleared.
     */
    Customer minCustomer;
    Customer maxCustomer;

    /**
     * True when ROUTESELECTION is "EU": the route range then comes from cmbFromRoute and
     * cmbToRoute, otherwise from txtRouteMin and txtRouteMax. Only the chosen pair is created, so
     * the other pair stays null.
     */
    boolean selectionEU;


    /**
     * Used both to look up the workstation print configuration and to open the report engine, so
     * the two always refer to the same report file.
     */
    static private final String     reportName="ReturnedItems.rpt";

    /**
     * Declared to throw because dialog setup and server lookups may fail.
     */
    public ReportReturnedItemsForm(java.awt.Frame f) throws Exception {
        super(f);

        // res is assigned only in initializeMainPanel, so that method must already have run when
        // this line executes, or the call fails on a null bundle.
        this.setTitle(res.getString("titleGarmentInsuranceRaggedReport"));


    }


    /**
     * Sets the starting state: all routes, today's dates, the customer bounds cached from the
     * server, all products, the first layout and the stored preview choice. It must run after
     * createMainPanel because it touches every control.
     */
    private void fillDefaults()
    {
        // Runs while cbAllRoutes is still unticked, so in EU mode the combo boxes are loaded with
        // the plant's routes before being disabled and cleared by setRouteSelectionEnabled(false)
        // below.
        this.refreshRouteComboboxes();
        this.cbAllRoutes.setSelected(true);
        this.setRouteSelectionEnabled(false);

        // Both dates start at today, so the default range covers one day and passes the
        // from-not-after-to check in actionOk because equal dates compare as 0.
        dfFromDrivingDate.setDate(new Date(Calendar.getInstance().getTime().getTime()));
        dfToDrivingDate.setDate(new Date(Calendar.getInstance().getTime().getTime()));

        dfFromDrivingDate.setNotNull(true);
        dfToDrivingDate.setNotNull(true);


        // If either server call fails the error is reported and minCustomer or maxCustomer stays
        // null. The All box is still ticked below, so the dialog stays usable.
        try {
            minCustomer=(Customer) ProxyAppServer.getInstance().
                    getCustomerMgr().getMinCustomer(true,false,ABSSettings.getCurrentBusinessUnit().getID(),true,null);
            maxCustomer=(Customer) ProxyAppServer.getInstance().
                    getCustomerMgr().getMaxCustomer(true,false,ABSSettings.getCurrentBusinessUnit().getID(),true,null);

            // These values are cleared again by setCustomerSelectionEnabled(false) just below; the
            // fetched customers survive only in minCustomer and maxCustomer.
            this.srfFromCustomer.setPersistentObject(this.minCustomer);
            this.srfToCustomer.setPersistentObject(this.maxCustomer);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        cbAllCustomers.setSelected(true);
        setCustomerSelectionEnabled(false);

        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);
        this.btnGroupLayoutSelection.setSelectedValue(0);


        // A null result means no stored configuration exists for this report on this workstation,
        // and preview then defaults to on.
        FormPrintConfiguration fpc=PrintingEngineManager.getInstance().hasPrintConfiguration(
                "ReportReturnedItems",ReportReturnedItemsForm.reportName,ABSSettings.getWorkstationSettings());
        this.cbPreview.setSelected(fpc!=null?fpc.isPreview():true);
        this.cbSelections.setSelected(true);

    }

    /**
     * Reads the ROUTESELECTION system setting on every call and returns true only for the exact
     * string "EU". If reading the setting throws, the error is only logged and the "EU" default
     * makes the result true.
     */
    private boolean getRouteSelection(){

        String routeSelection="EU";

        try {
            routeSelection = ProxyAppServer.getInstance().getStringSettingValue("ROUTESELECTION");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "Error getting system setting ROUTESELECTION");
        }

        if (routeSelection.equals("EU"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Creates the route controls for the mode given by ROUTESELECTION and stores that mode in
     * selectionEU. createMainPanel and actionOk rely on selectionEU to know which pair of controls
     * exists.
     */
    private void initializeRouteFields(boolean routeSelection){

        this.selectionEU = this.getRouteSelection();

        // Without EU selection the user types route numbers; actionOk later parses the text with
        // Integer.parseInt.
        if (!selectionEU) {
            txtRouteMin=new obvatia.swing.JABSNumberTextField();
            txtRouteMin.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            txtRouteMin.isPositive();

            txtRouteMax=new obvatia.swing.JABSNumberTextField();
            txtRouteMax.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            txtRouteMax.isPositive();

        } else {
            this.cmbFromRoute = RouteComboBox.createComboBox();
            this.cmbFromRoute.setOptimiseCombo(false);
            cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            // Choosing a from route copies it into the to route, so picking one route gives a
            // one-route range, for example route 12 to 12, unless the user then changes the upper
            // box.
            cmbFromRoute.addActionListener(new java.awt.event.ActionListener() {

                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    cmbToRoute.setSelectedItem(cmbFromRoute.getSelectedItem());
                }
            });

            this.cmbToRoute = RouteComboBox.createComboBox();
            this.cmbToRoute.setOptimiseCombo(false);
            cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        }

        lblFromRoute = new javax.swing.JLabel();
        lblFromRoute.setText(res.getString("lblFromRoute_Text"));

        lblToRoute=new javax.swing.JLabel();
        lblToRoute.setText(res.getString("lblto"));

        cbAllRoutes=new  obvatia.swing.JABSCheckBox();
        cbAllRoutes.setText(res.getString("lblAll"));
        // Uses selectionEU to reach whichever pair of route controls was created; the other pair
        // is null.
        cbAllRoutes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {

                if(selectionEU) {
                    setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, !cbAllRoutes.isSelected());
                }

                else {
                    setControlsSelectionEnabled(txtRouteMin,txtRouteMax,!cbAllRoutes.isSelected());
                }

            }
        });

    }


    /**
     * Both date fields are marked not-null, and actionOk still checks each for a null date before
     * reading it.
     */
    public void initializeDateFields(){

        lblFromDrivingDate = new javax.swing.JLabel();

        dfFromDrivingDate = new  obvatia.swing.JABSDateField();
        dfFromDrivingDate.setNotNull(true);
        lblFromDrivingDate.setText(res.getString("lblFromDrivingDate_Text"));


        lblToDrivingDate = new javax.swing.JLabel();

        dfToDrivingDate = new  obvatia.swing.JABSDateField();
        dfToDrivingDate.setNotNull(true);
        lblToDrivingDate.setText(res.getString("lblto"));



    }

    /**
     * Builds the customer range fields. Each field re-applies the business-unit filter through
     * checkCustomerSelection whenever it fires an action.
     */
    private void initializeCustomerFields()
    {

        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer=new JABSCustomerSearchField();
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });

        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblto"));
        srfToCustomer=new JABSCustomerSearchField();
        // Only the upper field gets these three settings; the lower field keeps the search field's
        // defaults.
        srfToCustomer.setSearchForNotExisting(true);
        srfToCustomer.setFilterForActive(false);
        srfToCustomer.setNotNull(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });

        linkFromToField(srfFromCustomer, srfToCustomer);

        cbAllCustomers=new  JABSCheckBox();
        cbAllCustomers.setText(res.getString("lblAll"));
        // Ticking All disables and clears both fields; unticking re-enables them and refills them
        // with minCustomer and maxCustomer.
        cbAllCustomers.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {

                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());

            }
        });

    }

    /**
     * Builds the product range fields. Both get the same type and merchandise restrictions, so the
     * two bounds are searched in the same product set.
     */
    private void initializeProductFields()
    {

        lblFromProduct = new javax.swing.JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        srfFromProduct=new JABSProductSearchField();
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromProduct.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                checkProductSelection();
            }
        });

        lblToProduct = new javax.swing.JLabel();
        lblToProduct.setText(res.getString("lblto"));
        srfToProduct=new JABSProductSearchField();
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1, 2);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToProduct.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                checkProductSelection();
            }
        });

        linkFromToField(srfFromProduct, srfToProduct);

        cbAllProducts=new  obvatia.swing.JABSCheckBox();
        cbAllProducts.setText(res.getString("lblAll"));
        cbAllProducts.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {

                setProductSelectionEnabled(!cbAllProducts.isSelected());

            }
        });

    }

    /**
     * Builds the section header, the layout choice, the preview box and the print-selections box.
     */
    private void intializeMiscellaneousSelection()
    {
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("MiscellaneousSelection"));

        lblLayoutSelection = new JLabel();
        lblLayoutSelection.setText(res.getString("lblLayoutSelection"));
        // ReportLayoutRBBtnGroup reads option texts from res while it is being created, so res
        // must already be loaded.
        btnGroupLayoutSelection = new ReportLayoutRBBtnGroup().createABSRBBtnGroup();

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));

    }

    /**
     * Lays out rows 1 to 8: header, routes, dates, customers, products, a second header, then
     * layout buttons beside the selections and preview boxes. In each from/to/All row the from
     * field, the to field and All take the same positions. All fields must exist before this runs.
     */
    public void createMainPanel() {
        mainPanel = new obvatia.swing.ABSGridBagPanel();
        mainPanel.addFilledComponent(lblReturnedItems, 1, 1, 9, 1,GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblFromRoute, 2, 1);
        // selectionEU was set in initializeRouteFields, so exactly the created route pair is
        // placed and no null component is added.
        if(selectionEU) {
            mainPanel.addComponent(cmbFromRoute, 2, 2, 3, 1);
        }else{
            mainPanel.addComponent(txtRouteMin, 2, 2, 3, 1);
        }
        mainPanel.addComponent(lblToRoute, 2, 5);
        if(selectionEU) {
            mainPanel.addComponent(cmbToRoute, 2, 6,1,1);
        }else{
            mainPanel.addComponent(txtRouteMax,2,6,1,1);
        }
        mainPanel.addComponent(cbAllRoutes, 2, 9,1,1);

        mainPanel.addComponent(lblFromDrivingDate, 3, 1);
        mainPanel.addComponent(dfFromDrivingDate, 3, 2,1,1);
        mainPanel.addComponent(lblToDrivingDate, 3, 5,1,1);
        mainPanel.addComponent(dfToDrivingDate, 3, 6,1,1);

        mainPanel.addComponent(lblFromCustomer, 4, 1);
        mainPanel.addComponent(srfFromCustomer, 4, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, 4, 5);
        mainPanel.addComponent(srfToCustomer, 4, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, 4, 9,1,1);

        mainPanel.addComponent(lblFromProduct, 5, 1);
        mainPanel.addComponent(srfFromProduct, 5, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, 5, 5);
        mainPanel.addComponent(srfToProduct, 5, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, 5, 9,1,1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, 6, 1, 9, 1,GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblLayoutSelection, 7, 1);
        // Option 0 (summary) and option 1 (detailed) go on separate rows, each sharing its row
        // with one check box.
        mainPanel.addComponent(btnGroupLayoutSelection.getRBButton(0), 7, 2, 3, 1);
        mainPanel.addComponent(cbSelections, 7, 6,2,1);
        mainPanel.addComponent(btnGroupLayoutSelection.getRBButton(1), 8, 2, 3, 1);
        mainPanel.addComponent(cbPreview, 8, 6,2,1);

    }

    /**
     * The order matters: res first because every builder reads it, route fields before
     * createMainPanel because they set selectionEU, all controls before layout, and fillDefaults
     * last because it writes into every control.
     */
    @Override
    public void initializeMainPanel() throws Exception
    {
        res = ABSResourceBundle.getBundle("ReportReturnedItems_Res");

        lblReturnedItems = new JABSFaddingLabel();
        lblReturnedItems.setText(res.getString("titleReportReturnedItems"));
        initializeRouteFields(selectionEU);
        initializeDateFields();
        initializeCustomerFields();
        initializeProductFields();
        intializeMiscellaneousSelection();
        createMainPanel();
        fillDefaults();
    }

    /**
     * Disabling clears both fields; enabling restores the cached server bounds, which can be null
     * if fetching them failed in fillDefaults.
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
            this.srfFromCustomer.setPersistentObject(this.minCustomer);
            this.srfToCustomer.setPersistentObject(this.maxCustomer);
        }
    }

    /**
     * Unlike the customer range there are no cached bounds, so re-enabling leaves both product
     * fields empty until the user picks products.
     */
    private void setProductSelectionEnabled(boolean enabled)
    {
        if (!enabled)
        {
            srfFromProduct.clearField();
            srfToProduct.clearField();
        }

        srfFromProduct.setEnabled(enabled);
        srfToProduct.setEnabled(enabled);
    }


    /**
     * Two options: value 0 with the summary text and value 1 with the detailed text. The selected
     * value goes straight to the report as PARAM_LAYOUT. As an inner class it reads the outer
     * form's res.
     */
    private class ReportLayoutRBBtnGroup extends obvatia.swing.ABSRBBtnGroupModel {

        {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 0;
            optionText[0] = res.getString("rbSummary");
            optionValues[1] = 1;
            optionText[1] = res.getString("rbDetailed");
        }
    }

    public void checkProductSelection(){

        if(srfFromProduct.getSelectedProduct() != null && srfToProduct.getSelectedProduct() != null)
        {
            return;
        }

    }


    /**
     * Validates each range in the order routes, dates, customers, products. The first failure
     * shows an error dialog and returns false. On success it starts the report thread and returns
     * true without waiting for printing to finish.
     */
    @Override
    public boolean actionOk() {

        Date minDeliveryDate   = null;
        Date maxDeliveryDate   = null;
        int layout             = this.btnGroupLayoutSelection.getSelectedValue();
        long minCustomerNo;
        long maxCustomerNo;
        String minProduct;
        String maxProduct;
        boolean selections;
        boolean preview;


        long fromRoute;
        long toRoute;
        String languageCode;

        try {

            // Defaults used when All routes is ticked or when a combo box has no selection: 0 to
            // 999999.
            fromRoute = 0;
            toRoute = 999999L;

            if (!cbAllRoutes.isSelected()) {
                if (selectionEU) {
                    // Each null combo selection keeps its default bound. With only the from box
                    // set to route 7, the range becomes 7 to 999999.
                    if (cmbFromRoute.getSelectedItem() != null) {
                        fromRoute = ((Route) cmbFromRoute.getSelectedItem()).getRouteNumber();
                    }

                    if (cmbToRoute.getSelectedItem() != null) {
                        toRoute = ((Route) cmbToRoute.getSelectedItem()).getRouteNumber();
                    }
                } else {
                    // Text that is empty and has no selection counts as missing and is reported as
                    // an error instead of being parsed.
                    if (txtRouteMin.getText().isEmpty() && txtRouteMin.getSelectedText() == null) {
                        JOptionPane.showMessageDialog(this, res.getString("Minimum_Route_"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    } else {
                        // Text that is not a valid integer throws NumberFormatException here; the
                        // catch below reports it and returns false.
                        fromRoute = Integer.parseInt(txtRouteMin.getText());
                    }

                    if (txtRouteMax.getText().isEmpty() && txtRouteMax.getSelectedText() == null) {
                        JOptionPane.showMessageDialog(this, res.getString("Maximum_Route"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    } else {
                        toRoute = Integer.parseInt(txtRouteMax.getText());
                    }
                }
            }


            // Both dates are required even though the fields are marked not-null, and each is read
            // as a java.sql.Date for the report.
            if (dfFromDrivingDate.getDate() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinDate"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                minDeliveryDate = dfFromDrivingDate.getSQLDate();
            }


            if (dfToDrivingDate.getDate() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                maxDeliveryDate = dfToDrivingDate.getSQLDate();
            }

            // Equal dates pass; only a from date later than the to date is rejected.
            if (minDeliveryDate.compareTo(maxDeliveryDate) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }


            // With a customer range, both ends must be chosen and numbered in order. For example,
            // from 1200 to 1100 is rejected, while 1100 to 1100 is allowed.
            if (!cbAllCustomers.isSelected()) {
                if (this.srfFromCustomer.getSelectedCustomer() == null) {
                    JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                } else {
                    minCustomerNo = this.srfFromCustomer.getSelectedCustomer().getNumber();
                }

                if (this.srfToCustomer.getSelectedCustomer() == null) {
                    JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                } else {
                    maxCustomerNo = this.srfToCustomer.getSelectedCustomer().getNumber();
                }
                if (maxCustomerNo < minCustomerNo) {
                    JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            } else {
                // With All ticked, 0 to 999999999999 is used as a range wide enough to cover all
                // customer numbers.
                minCustomerNo = 0;
                maxCustomerNo = 999999999999L;
            }


            if (!cbAllProducts.isSelected()) {
                if (this.srfFromProduct.getSelectedProduct() == null) {
                    JOptionPane.showMessageDialog(this, res.getString("msgMinimum_product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                } else {
                    minProduct = this.srfFromProduct.getSelectedProduct().getCode();
                }
                if (this.srfToProduct.getSelectedProduct() == null) {
                    JOptionPane.showMessageDialog(this, res.getString("msgMaximum_product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                } else {
                    maxProduct = this.srfToProduct.getSelectedProduct().getCode();
                }
                // Codes are compared as Java strings, character by character, so "A10" sorts
                // before "A9" because '1' comes before '9'; a range from "A9" to "A10" is
                // therefore rejected.
                if (minProduct.compareTo(maxProduct) > 0) {
                    JOptionPane.showMessageDialog(this, res.getString("msgMaximum_product1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            } else {
                // With All ticked, a single space and twelve Z characters are passed as the
                // product-code bounds.
                minProduct = " ";
                maxProduct = "ZZZZZZZZZZZZ";
            }

            selections = cbSelections.isSelected();
            preview = this.cbPreview.isSelected();
            Language language =null;
            // Uses the user's current language when it translates descriptions, otherwise the
            // language of the current business unit's plant; only its code is passed on.
            if (ABSSettings.getCurrentLanguage().isTranslateDescription()){
                language = ABSSettings.getCurrentLanguage();
            }
            else{
                language=ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            }
            languageCode=language.getCode();


        } catch (Exception e) {
            // Any exception while reading or parsing the inputs, including a bad route number,
            // ends up here and returns false.
            ExceptionHandler.handle(e);

            return false;
        }


        try {

            // Every value is passed by value into the thread, so later changes to the dialog's
            // controls do not affect a report already started.
            new MyThread(minDeliveryDate,
                    maxDeliveryDate,
                    ABSSettings.getCurrentBusinessUnit().getID(),
                    layout,
                    minCustomerNo,
                    maxCustomerNo, minProduct, maxProduct, selections, preview,fromRoute, toRoute,languageCode).start();

        } catch (Exception ex) {
            ExceptionHandler.handle(ex);

            return false;
        }


        // True means the thread was started; errors during printing are handled inside the thread
        // and never reach this return value.
        return true;

    }


    /**
     * Holds a snapshot of the validated bounds and options and, when run, fills the report engine
     * with them and prints or previews.
     */
    private class MyThread extends Thread{


        Date minDrivingDate;
        Date maxDrivingDate;
        long businessUnit;
        int layout;
        long minCustomerNo;
        long maxCustomerNo;
        String minProduct;
        String maxProduct;
        boolean selections;
        boolean preview;
        long minRouteMgr;
        long maxRouteMgr;
        String  languageCode;

        MyThread(Date minDrivingDate,
                 Date maxDrivingDate,
                 long businessUnit,
                 int layout,
                 long minCustomerNo,
                 long maxCustomerNo,
                 String minProduct,
                 String maxProduct,
                 boolean selections,
                 boolean preview,
                 long minRouteMgr,
                 long maxRouteMgr,
                 String languageCode
    	) throws RemoteException
    	{
            // A daemon thread does not keep the JVM running if the application exits while the
            // report is still being produced.
            setDaemon(true);

            this.minDrivingDate = minDrivingDate;
            this.maxDrivingDate = maxDrivingDate;
            this.businessUnit=businessUnit;
            this.layout=layout;
            this.minCustomerNo=minCustomerNo;
            this.maxCustomerNo=maxCustomerNo;
            this.minProduct=minProduct;
            this.maxProduct=maxProduct;
            this.selections=selections;
            this.preview=preview;
            this.minRouteMgr=minRouteMgr;
            this.maxRouteMgr=maxRouteMgr;

            this.languageCode=languageCode;

        }


        /**
         * Every parameter is passed as a string. Errors from creating the engine, setting
         * parameters or printing are handled here, inside the thread.
         */
        @Override
        public void run() {

            try{

                ReportEngineNew  ren = null;

                ren=new ReportEngineNew(ReportReturnedItemsForm.reportName);

                // The route bounds are the values computed in actionOk, for example 0 and 999999
                // when all routes were chosen.
                ren.setParameter("{?PARAM_FROM_ROUTENR}",String.valueOf(this.minRouteMgr));
                ren.setParameter("{?PARAM_TO_ROUTENR}",String.valueOf(this.maxRouteMgr));

                // String.valueOf on a java.sql.Date uses its toString, which gives the yyyy-mm-dd
                // form.
                ren.setParameter("{?PARAM_FROM_DRIVINGDATE}",String.valueOf(this.minDrivingDate));
                ren.setParameter("{?PARAM_TO_DRIVINGDATE}",String.valueOf(this.maxDrivingDate));

                ren.setParameter("{?PARAM_FROM_CUSTOMERNR}",String.valueOf(this.minCustomerNo));
                ren.setParameter("{?PARAM_TO_CUSTOMERNR}",String.valueOf(this.maxCustomerNo));

                ren.setParameter("{?PARAM_FROM_PRODUCTCODE}",String.valueOf(this.minProduct));
                ren.setParameter("{?PARAM_TO_PRODUCTCODE}",String.valueOf(this.maxProduct));

                ren.setParameter("{?PARAM_LAYOUT}",String.valueOf(this.layout));
                // Booleans become "true" or "false", and the layout becomes "0" for summary or "1"
                // for detailed.
                ren.setParameter("{?PARAM_PRINT_SELECTIONS}",String.valueOf(this.selections));

                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(this.languageCode));

                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}",String.valueOf(this.businessUnit));


                // The preview flag from the check box chooses between printing directly and
                // opening a preview.
                if (!preview) {
                    PrintingEngineManager.getInstance().print(ren);
                }
                else{
                    PrintingEngineManager.getInstance().printPreview(ren);

                }


            }
            catch(Exception e){
                ExceptionHandler.handle(e);
            }


        }



    }


    /**
     * In number-field mode it only enables or disables the fields, clearing them when All is
     * ticked. In EU mode it clears the combo boxes when All is ticked, otherwise reloads both with
     * the routes of the current business unit's plant.
     */
    private void refreshRouteComboboxes()
    {

        long plantid = ABSSettings.getCurrentBusinessUnit().getPlant().getID();

        if (!selectionEU) {

            if (cbAllRoutes.isSelected()) {
                txtRouteMin.setEnabled(false);
                txtRouteMax.setEnabled(false);
                txtRouteMin.clearField();
                txtRouteMax.clearField();
            } else {
                txtRouteMin.setEnabled(true);
                txtRouteMax.setEnabled(true);
            }
        } else {
            if (cbAllRoutes.isSelected()) {
                cmbFromRoute.setEnabled(false);
                cmbToRoute.setEnabled(false);
                cmbFromRoute.clearField();
                cmbToRoute.clearField();
            } else {
                // Both boxes get the same plant's routes, so the from route copied into the to box
                // by the listener is always among the to box's items.
                cmbFromRoute.refresh(plantid);
                cmbToRoute.refresh(plantid);
            }
        }
    }


    /**
     * Called on every action of either customer search field. It sets the business-unit ID filter
     * of both fields to the current business unit.
     */
    public void checkCustomerSelection(){


        long buId = ABSSettings.getCurrentBusinessUnit().getID();

        srfFromCustomer.setFilterDefaultBUOrCustActivitiesProcessingBU(buId);
        srfToCustomer.setFilterDefaultBUOrCustActivitiesProcessingBU(buId);

    }


    /**
     * Disabling also clears the route controls; enabling only re-enables them. It decides the mode
     * by reading ROUTESELECTION again, not from selectionEU, so the setting must still give the
     * same answer as when the controls were built, or the pair it touches is null.
     */
    private void setRouteSelectionEnabled(boolean enabled) {

        if (getRouteSelection()) {
            if (!enabled) {
                cmbFromRoute.setEnabled(false);
                cmbToRoute.setEnabled(false);
                cmbFromRoute.clearField();
                cmbToRoute.clearField();
            } else {
                cmbFromRoute.setEnabled(true);
                cmbToRoute.setEnabled(true);
            }
        } else {
            if (!enabled){
                txtRouteMax.setEnabled(false);
                txtRouteMin.setEnabled(false);
                txtRouteMax.clearField();
                txtRouteMin.clearField();
            }
            else {
                txtRouteMax.setEnabled(true);
                txtRouteMin.setEnabled(true);
            }
        }
    }

}
