/*
 * A dialog collects the delivery date and range bounds for customers, departments, distribution
 * points, activities, product groups and products, plus merchandise types, a reason code, a
 * percentage, a reference and a fixed-quantity flag, then passes them to the server's average
 * delivery variation generation on a background thread. The constructor builds the controls,
 * registers this class as their action listener and fills defaults. From then on, actionPerformed
 * cascades each change down the chain: customers drive departments, departments drive distribution
 * points, activities drive product groups, and product groups drive product filters. actionOk
 * validates first, converts empty bounds to -1 or null, and hands everything to MyThread. That
 * thread writes the shared progressDlg field and reports through it.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.Activity;
import obvatia.bl.product.ProductGroup;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.product.ActivityComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The GenerateAverageDeliveryVariationsForm represents a form for selecting the customers and products
 * for which to generate average delivery variations. After the selection was made, the generation is
 * started in the background.
 */
public class GenerateAverageDeliveryVariationsForm extends ABSSelectionDialog implements ActionListener {
    /**
     * The bundle supplies every caption and message in the dialog; initializeMainPanel reloads it
     * into this field before using it.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GenerateAverageDeliveryVariations_Res");
    private JLabel lblDeliveryDate;
    private JABSDateField dfDeliveryDate;
    /**
     * The redisplay component is bound to dfDeliveryDate in initializeMainPanel through
     * setRedisplayFor.
     */
    private JABSRedisplayDate txtRedisplayDeliveryDate;

    /**
     * Builds the dialog, links each from/to pair, attaches listeners, shows the dialog and only
     * then fills defaults. Because fillDefaults runs last, every combo and search field it touches
     * already exists and already has its listener.
     */
    public GenerateAverageDeliveryVariationsForm(Frame f)  throws Exception {
        super(f);
        setTitle(res.getString("titleGenerateAverageDeliveryVariations"));

        // Each lower-bound field is paired with its upper-bound field through the inherited
        // linkFromToField helper, one call per range shown on the form.
        linkFromToField(this.srfFromCustomer, this.srfToCustomer);
        linkFromToField(this.cmbFromDepartment, this.cmbToDepartment);
        linkFromToField(this.cmbFromDistributionPoint, this.cmbToDistributionPoint);
        linkFromToField(this.cmbFromActivity, this.cmbToActivity);
        linkFromToField(this.cmbFromProductGroup, this.cmbToProductGroup);
        linkFromToField(this.srfFromProduct, this.srfToProduct);

        // cmbToDistributionPoint, cbFixedQuantity and the text fields are not registered, so
        // changing them triggers no cascade here.
        createListeners();

        pack();
        setVisible(true);

        fillDefaults();
    }

    /**
     * Creates and adds listeners on the components of the form
     */
    private void createListeners() {
        this.srfFromCustomer.addActionListener(this);
        this.srfToCustomer.addActionListener(this);
        this.cmbFromDepartment.addActionListener(this);
        this.cmbToDepartment.addActionListener(this);
        this.cmbFromDistributionPoint.addActionListener(this);
        this.cmbFromActivity.addActionListener(this);
        this.cmbToActivity.addActionListener(this);
        this.cbAllActivities.addActionListener(this);
        this.cmbFromProductGroup.addActionListener(this);
        this.cmbToProductGroup.addActionListener(this);
        this.cbAllProductGroups.addActionListener(this);
        this.cbAllProducts.addActionListener(this);
        this.cbGarments.addActionListener(this);
        this.cbNonGarments.addActionListener(this);
        this.cbSales.addActionListener(this);
    }


    /**
     * Executes the fill defaults for the form
     */
    private void fillDefaults() {
        // Today's date is the default, and validateSelections accepts it, because a compare result
        // of zero is not below zero.
        dfDeliveryDate.setDate(new Date(System.currentTimeMillis()));
        
        // Both bounds stay null if the server lookup fails. The search fields are then set to
        // null, and populateDepartments disables the department and distribution point combos.
        Customer minCustomer = null;
        Customer maxCustomer = null;
        try {
            // Asks the customer manager for the lowest and highest customer of the current
            // business unit, so the default range covers that whole unit.
            minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr()
                .getMinCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
            maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr()
                .getMaxCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
        }
        catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        this.srfFromCustomer.setPersistentObject(minCustomer);
        this.srfToCustomer.setPersistentObject(maxCustomer);
        // Runs after both customer fields are set, because it decides from their equality whether
        // department selection is possible, and it cascades into populateDistributionPoints.
        populateDepartments();

        // Disabling activity selection nulls both activity combos, so actionOk would send null
        // activity codes. populateActivities then reloads the lists and re-runs
        // checkActivitySelection.
        this.cbAllActivities.setSelected(true);
        setActivitySelectionEnabled(false);
        populateActivities();

        this.cbAllProductGroups.setSelected(true);
        setProductGroupSelectionEnabled(false);

        this.cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);

        // All three merchandise types start selected, which matches the reason code combo's
        // initial refreshForDeliveryAverage(true, true, true) and keeps the OK button condition in
        // actionPerformed true.
        this.cbGarments.setSelected(true);
        this.cbNonGarments.setSelected(true);
        this.cbSales.setSelected(true);

        this.cbFixedQuantity.setSelected(false);
    }


    /* (non-Javadoc)
     * @see obvatia.forms.ABSSelectionDialog#actionOk()
     */
    public boolean actionOk() {
        // Any failed check has already focused the offending field and shown a message, so
        // returning false starts nothing.
        if (!validateSelections()) {
            return false;
        }

        // generate average variations
        long minCustomerNo = this.srfFromCustomer.getSelectedCustomer().getNumber();
        long maxCustomerNo = this.srfToCustomer.getSelectedCustomer().getNumber();
        // A disabled or cleared bound becomes -1 for numbers or null for codes. For example, with
        // different from and to customers, populateDepartments has set both department combos to
        // null, so both department numbers go out as -1.
        long minDepartmentNo = ((Department) this.cmbFromDepartment.getSelectedItem()) != null ? ((Department) this.cmbFromDepartment.getSelectedItem()).getNumber() : -1;
        long maxDepartmentNo = ((Department) this.cmbToDepartment.getSelectedItem()) != null ? ((Department) this.cmbToDepartment.getSelectedItem()).getNumber() : -1;
        long minDistributionPointNo = (this.cmbFromDistributionPoint.getSelectedItem() != null) ? ((DistributionPoint) this.cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber() : -1;
        long maxDistributionPointNo = (this.cmbToDistributionPoint.getSelectedItem() != null) ? ((DistributionPoint) this.cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber() : -1;
        // While cbAllActivities is ticked, setActivitySelectionEnabled(false) has nulled both
        // activity combos, so both codes are null; product groups and products follow the same
        // pattern through their own All checkboxes.
        String minActivityCode = (this.cmbFromActivity.getSelectedItem() != null) ? ((Activity) this.cmbFromActivity.getSelectedItem()).getCode() : null;
        String maxActivityCode = (this.cmbToActivity.getSelectedItem() != null) ? ((Activity) this.cmbToActivity.getSelectedItem()).getCode() : null;
        String minProductGroupCode = (this.cmbFromProductGroup.getSelectedItem() != null) ? ((ProductGroup) this.cmbFromProductGroup.getSelectedItem()).getCode() : null;
        String maxProductGroupCode = (this.cmbToProductGroup.getSelectedItem() != null) ? ((ProductGroup) this.cmbToProductGroup.getSelectedItem()).getCode() : null;
        String minProductCode = (this.srfFromProduct.getSelectedProduct() != null) ? this.srfFromProduct.getSelectedProduct().getCode() : null;
        String maxProductCode = (this.srfToProduct.getSelectedProduct() != null) ? this.srfToProduct.getSelectedProduct().getCode() : null;

        try {
            // The MyThread constructor runs here on the calling thread and shows the progress
            // dialog. start() then runs the server call separately, so actionOk returns true
            // without waiting for the generation.
            new MyThread(this.dfDeliveryDate.getSQLDate(), minCustomerNo, maxCustomerNo, minDepartmentNo, maxDepartmentNo,
                         minDistributionPointNo, maxDistributionPointNo, minActivityCode, maxActivityCode, minProductGroupCode,
                         maxProductGroupCode, minProductCode, maxProductCode, this.cbGarments.isSelected(), this.cbNonGarments.isSelected(),
                         this.cbSales.isSelected(), (this.deliveryVarReasonCode != 0) ? (ReasonCode) this.cmbReasonCode.getSelectedItem() : null,
                         (int) this.txtMultiply.getValue(), this.txtReference.getText(), this.cbFixedQuantity.isSelected()).
                    start();
            return true;
        }
        catch (Exception ex) {
            // Reached if the MyThread constructor throws, for example its declared
            // RemoteException. The error is logged and false is returned, so no generation runs.
            ex.printStackTrace();
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
            return false;
        }
    }


    /* (non-Javadoc)
     * @see obvatia.forms.ABSDialog#initializeMainPanel()
     */
    public void initializeMainPanel() throws Exception {
        // If the superclass constructor calls this method, the field initializer for res has not
        // run yet. Loading the bundle here keeps the captions below from depending on that order.
        res = ABSResourceBundle.getBundle("GenerateAverageDeliveryVariations_Res");

        try {
            // The DELIVERYVARREASONCODE setting controls the reason code row: 0 omits it, 2 makes
            // it mandatory in validateMiscellaneousSelections, and any other nonzero value shows
            // it as optional.
            deliveryVarReasonCode = ProxyAppServer.getInstance().getIntegerSettingValue("DELIVERYVARREASONCODE");
        }
        catch (Exception ex) {
            // Any failure reading the setting is treated as 0, so the reason code controls are
            // never built and every later use of cmbReasonCode is skipped by its guard.
            deliveryVarReasonCode = 0;
        }

        lblDeliveryDate = new JLabel();
        lblDeliveryDate.setText(res.getString("lblDeliveryDate"));

        dfDeliveryDate = new JABSDateField();
        // Every property change on the date field lands here; changes that leave the date null are
        // ignored, so the customer filters keep the last valid date.
        dfDeliveryDate.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (dfDeliveryDate.getSQLDate() != null) {
                actionDeliveryDateSelected();
                }
            }
        });

        txtRedisplayDeliveryDate = new JABSRedisplayDate();
        txtRedisplayDeliveryDate.setRedisplayFor(dfDeliveryDate);

        lblCustomerSelections = new JABSFaddingLabel();
        lblCustomerSelections.setText(res.getString("lblCustomerSelections"));

        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer"));

        srfFromCustomer = new JABSCustomerSearchField();
        // Both customer search fields offer only active customers and use the processed-or-default
        // business unit filter; actionDeliveryDateSelected later narrows the active filter to the
        // chosen date.
        srfFromCustomer.setFilterForActive(true);
        srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblToCustomer"));

        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setFilterForActive(true);
        srfToCustomer.setFilterForProcessedOrDefaultBU(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("lblFromDepartment"));

        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToDepartment = new JLabel();
        // Every "to" label on the form reuses the lblToCustomer resource key, so all upper bounds
        // share one caption.
        lblToDepartment.setText(res.getString("lblToCustomer"));

        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblFromDistributionPoint = new JLabel();
        lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint"));

        cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToDistributionPoint = new JLabel();
        lblToDistributionPoint.setText(res.getString("lblToCustomer"));

        cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblProductSelections = new JABSFaddingLabel();
        lblProductSelections.setText(res.getString("lblProductSelections"));

        lblFromActivity = new JLabel();
        lblFromActivity.setText(res.getString("lblFromActivity"));

        cmbFromActivity = ActivityComboBox.createComboBox();
        cmbFromActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToActivity = new JLabel();
        lblToActivity.setText(res.getString("lblToCustomer"));

        cmbToActivity = ActivityComboBox.createComboBox();
        cmbToActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbAllActivities = new JABSCheckBox();
        cbAllActivities.setText(res.getString("cbAll"));

        lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("lblFromProductGroup"));

        cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToProductGroup = new JLabel();
        lblToProductGroup.setText(res.getString("lblToCustomer"));

        cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText(res.getString("cbAll"));

        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct"));

        // Both product fields use the same type and merchandise filters. setNotNull(false) lets
        // them stay empty, which is how cbAllProducts leaves the product range open.
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 3);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromProduct.setNotNull(false);

        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblToCustomer"));

        srfToProduct = new JABSProductSearchField();
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1, 2, 3);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToProduct.setNotNull(false);

        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("cbAll"));

        lblTypeOfMerchandise = new JLabel();
        lblTypeOfMerchandise.setText(res.getString("lblTypeOfMerchandise"));

        cbGarments = new JABSCheckBox();
        cbGarments.setText(res.getString("cbGarments"));

        cbNonGarments = new JABSCheckBox();
        cbNonGarments.setText(res.getString("cbNonGarments"));

        cbSales = new JABSCheckBox();
        cbSales.setText(res.getString("cbSales"));

        lblMiscellaneous = new JABSFaddingLabel();
        lblMiscellaneous.setText(res.getString("lblMiscellaneous"));

        // The reason code label and combo exist only when the setting is nonzero; otherwise both
        // fields stay null. The initial refresh with all three types true matches the three
        // merchandise checkboxes that fillDefaults ticks.
        if (this.deliveryVarReasonCode != 0) {
            lblReasonCode = new JLabel();
            lblReasonCode.setText(res.getString("lblReasonCode"));

            cmbReasonCode = ReasonCodeComboBox.createComboBox(false, "DeliveryVariations");
            cmbReasonCode.refreshForDeliveryAverage(true, true, true);
            cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

            lblReasonCode.setLabelFor(cmbReasonCode);
        }

        lblMultiply = new JLabel();
        lblMultiply.setText(res.getString("lblMultiply"));

        txtMultiply = new JABSNumberTextField();
        // The percentage must be positive, at most 300 and at most three digits, and it starts at
        // 100.
        txtMultiply.setPositive(true);
        txtMultiply.setMaxValue(300);
        txtMultiply.setPreferredSize(ABSGridBagPanel.TINY_2_FIELD);
        txtMultiply.setNoOfChars(3);
        txtMultiply.setValue((long) 100);
        lblMultiply.setLabelFor(txtMultiply);

        JLabel lblPercent = new JLabel("%");

        lblReference = new JLabel();
        lblReference.setText(res.getString("lblReference"));

        txtReference = new JABSStringTextField();
        txtReference.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);
        txtReference.setNoOfChars(15);

        cbFixedQuantity = new JABSCheckBox();
        cbFixedQuantity.setText(res.getString("cbFixedQuantity"));

        ABSGridBagPanel panelControls = new ABSGridBagPanel();
        // idx is the grid row. The last component of each row uses idx++, so the next row starts
        // one lower. Columns are 1 for the from label, 2–3 for the from field, 4 for the to label,
        // 5–6 for the to field and 7 for the All checkbox; section headers span eight columns.
        int idx = 1;

        panelControls.addComponent(lblDeliveryDate, idx, 1);
        panelControls.addComponent(dfDeliveryDate, idx, 2);
        panelControls.addComponent(txtRedisplayDeliveryDate, idx++, 3);

        panelControls.addFilledComponent(lblCustomerSelections, idx++, 1, 8, 1, 2);

        panelControls.addComponent(lblFromCustomer, idx, 1);
        panelControls.addComponent(srfFromCustomer, idx, 2, 2, 1);
        panelControls.addComponent(lblToCustomer, idx, 4);
        panelControls.addComponent(srfToCustomer, idx++, 5, 2, 1);

        panelControls.addComponent(lblFromDepartment, idx, 1);
        panelControls.addComponent(cmbFromDepartment, idx, 2, 2, 1);
        panelControls.addComponent(lblToDepartment, idx, 4);
        panelControls.addComponent(cmbToDepartment, idx++, 5, 2, 1);

        panelControls.addComponent(lblFromDistributionPoint, idx, 1);
        panelControls.addComponent(cmbFromDistributionPoint, idx, 2, 2, 1);
        panelControls.addComponent(lblToDistributionPoint, idx, 4);
        panelControls.addComponent(cmbToDistributionPoint, idx++, 5, 2, 1);

        panelControls.addFilledComponent(lblProductSelections, idx++, 1, 8, 1, 2);

        panelControls.addComponent(lblFromActivity, idx, 1);
        panelControls.addComponent(cmbFromActivity, idx, 2, 2, 1);
        panelControls.addComponent(lblToActivity, idx, 4);
        panelControls.addComponent(cmbToActivity, idx, 5, 2, 1);
        panelControls.addComponent(cbAllActivities, idx++, 7, 1, 1);

        panelControls.addComponent(lblFromProductGroup, idx, 1);
        panelControls.addComponent(cmbFromProductGroup, idx, 2, 2, 1);
        panelControls.addComponent(lblToProductGroup, idx, 4);
        panelControls.addComponent(cmbToProductGroup, idx, 5, 2, 1);
        panelControls.addComponent(cbAllProductGroups, idx++, 7, 1, 1);

        panelControls.addComponent(lblFromProduct, idx, 1);
        panelControls.addComponent(srfFromProduct, idx, 2, 2, 1);
        panelControls.addComponent(lblToProduct, idx, 4);
        panelControls.addComponent(srfToProduct, idx, 5, 2, 1);
        panelControls.addComponent(cbAllProducts, idx++, 7, 1, 1);

        panelControls.addComponent(lblTypeOfMerchandise, idx, 1);
        panelControls.addComponent(cbGarments, idx, 2, 1, 1);
        panelControls.addComponent(cbNonGarments, idx, 3, 1, 1);
        panelControls.addComponent(cbSales, idx++, 5, 1, 1);

        panelControls.addFilledComponent(lblMiscellaneous, idx++, 1, 8, 1, 2);

        // Delivery Variations Reason Code
        if (this.deliveryVarReasonCode != 0) {
            panelControls.addComponent(lblReasonCode, idx, 1);
            panelControls.addComponent(cmbReasonCode, idx, 2, 2, 1);
        }

        // A left-aligned flow panel keeps the label, the number field and the percent sign
        // together in one grid cell.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(lblMultiply);
        panel.add(txtMultiply);
        panel.add(lblPercent);
        panelControls.addComponent(panel, idx++, 5);

        panelControls.addComponent(lblReference, idx, 1);
        panelControls.addComponent(txtReference, idx, 2, 2, 1);
        panelControls.addComponent(cbFixedQuantity, idx, 5, 2, 1);

        // The built grid becomes the inherited mainPanel that the dialog displays.
        mainPanel = panelControls;

    }

    /**
     * Restricts both customer searches to customers active on the chosen delivery date; a null
     * date leaves the previous filter in place.
     */
    public void actionDeliveryDateSelected() {
        if (dfDeliveryDate.getSQLDate()!= null){
            this.srfFromCustomer.setFilterForActiveOnSpecificDate(this.dfDeliveryDate.getSQLDate());
            this.srfToCustomer.setFilterForActiveOnSpecificDate(this.dfDeliveryDate.getSQLDate());
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // One handler serves every registered control and tests the event source against each
        // group in turn. A customer change rebuilds departments (and with them distribution
        // points), resets activities and product groups, clears the chosen products, and finally
        // recomputes the product filters. Those filters then see cleared product groups, because
        // populateActivities ends in setProductGroupSelectionEnabled(false).
        if ((e.getSource() == this.srfFromCustomer)
            || (e.getSource() == this.srfToCustomer)) {
            populateDepartments();
            populateActivities();
            clearProductSelection();
            refreshProductFilters();
        }
        if ((e.getSource() == this.cmbFromDepartment)
            || (e.getSource() == this.cmbToDepartment)) {
            // When the from department returns to the first entry, the to department is moved to
            // the first entry as well, before distribution points are recomputed from the pair.
            if (e.getSource() == this.cmbFromDepartment && this.cmbFromDepartment.getSelectedIndex() == 0) {
                this.cmbToDepartment.setSelectedIndex(0);
            }
            populateDistributionPoints();
        }
        // Only the from distribution point is wired here, so picking its first entry moves the to
        // combo to its first entry too.
        if (e.getSource() == this.cmbFromDistributionPoint && this.cmbFromDistributionPoint.getSelectedIndex() == 0) {
            this.cmbToDistributionPoint.setSelectedIndex(0);
        }
        if ((e.getSource() == this.cmbFromActivity)
            || (e.getSource() == this.cmbToActivity)) {
            if (e.getSource() == this.cmbFromActivity && this.cmbFromActivity.getSelectedIndex() == 0) {
                this.cmbToActivity.setSelectedIndex(0);
            }
            // Picking activities decides whether product groups can be chosen individually;
            // checkActivitySelection also resets product groups to All.
            checkActivitySelection();
        }
        if (e.getSource() == this.cbAllActivities) {
            setActivitySelectionEnabled(!this.cbAllActivities.isSelected());
        }
        if ((e.getSource() == this.cmbFromProductGroup)
            || (e.getSource() == this.cmbToProductGroup)) {
            if (e.getSource() == this.cmbFromProductGroup && this.cmbFromProductGroup.getSelectedIndex() == 0) {
                this.cmbToProductGroup.setSelectedIndex(0);
            }
            // A new product group range invalidates the chosen products, and the search filters
            // switch to the single group only when from and to groups are equal.
            clearProductSelection();
            refreshProductFilters();
        }

        if (e.getSource() == this.cbAllProductGroups) {
            setProductGroupSelectionEnabled(!this.cbAllProductGroups.isSelected());
        }
        if (e.getSource() == this.cbAllProducts) {
            setProductSelectionEnabled(!this.cbAllProducts.isSelected());
        }
        // Merchandise checkbox events match both of the last two tests: the reason code list is
        // refreshed for the ticked types, and OK stays enabled only while at least one type is
        // ticked. Unticking all three disables OK.
        if ((e.getSource() == this.cbGarments) || (e.getSource() == this.cbNonGarments) || (e.getSource() == this.cbSales)) {
            setTypeOfMerchandise(this.cbGarments.isSelected(), this.cbNonGarments.isSelected(), this.cbSales.isSelected());
        }
        if ((e.getSource() == this.cbGarments) || (e.getSource() == this.cbNonGarments) || (e.getSource() == this.cbSales)) {
            enableOkButton(this.cbGarments.isSelected() || this.cbNonGarments.isSelected() || this.cbSales.isSelected());
        }
    }

    /**
     * Refreshes the department for the from customer and to customer selection
     */
    private void populateDepartments() {
        // Departments can be chosen only for a single customer. With differing or missing
        // customers, both combos are disabled and nulled, so actionOk sends -1 for both department
        // numbers.
        Customer minCustomer = this.srfFromCustomer.getSelectedCustomer();
        Customer maxCustomer = this.srfToCustomer.getSelectedCustomer();

        // departments are enabled only if min and max Customer is the same
        if ((minCustomer != null) && (maxCustomer != null) && (minCustomer.equals(maxCustomer))) {
            this.cmbFromDepartment.setEnabled(true);
            this.cmbToDepartment.setEnabled(true);

            // The department list is loaded once into the from combo and its data array copied
            // into the to combo, so both offer identical entries. The from combo then selects its
            // lowest value and the to combo its highest, so the default range covers the whole
            // list.
            this.cmbFromDepartment.refresh(minCustomer.getID(), true);
            // copy data from from CMB to toCMB
            ((IABSTableModel) this.cmbToDepartment.getModel()).setDataArray(((IABSTableModel) this.cmbFromDepartment.getModel()).getDataArray());

            this.cmbFromDepartment.setMinValueSelected();
            this.cmbToDepartment.setMaxValueSelected();
        }
        // disable department combos
        else {
            this.cmbFromDepartment.setEnabled(false);
            this.cmbToDepartment.setEnabled(false);

            this.cmbFromDepartment.setSelectedItem(null);
            this.cmbToDepartment.setSelectedItem(null);
        }
        // Always runs last. After the disable branch both departments are null, so distribution
        // points are disabled too.
        populateDistributionPoints();
    }

    /**
     * Enables/Disables and populates distribution points comoboboxes
     */
    private void populateDistributionPoints() {
        // Mirrors populateDepartments one level down: distribution points open only when from and
        // to department are the same department. Otherwise they are nulled and sent as -1.
        Department fromDepartment = (Department) this.cmbFromDepartment.getSelectedItem();
        Department toDepartment = (Department) this.cmbToDepartment.getSelectedItem();

        // do the procedure if the selected model is valid and from department and to department are the same
        if ((fromDepartment != null) && (toDepartment != null) && (fromDepartment.equals(toDepartment))) {
            this.cmbFromDistributionPoint.setEnabled(true);
            this.cmbToDistributionPoint.setEnabled(true);

            // Loads the points of that one department into the from combo and shares its data
            // array with the to combo before selecting the full range.
            this.cmbFromDistributionPoint.refresh(fromDepartment.getID());
            ((IABSTableModel) this.cmbToDistributionPoint.getModel()).setDataArray(((IABSTableModel) this.cmbFromDistributionPoint.getModel()).getDataArray());

            this.cmbFromDistributionPoint.setMinValueSelected();
            this.cmbToDistributionPoint.setMaxValueSelected();
        }
        else {
            // invalid model in from or to department => disable distribution point combos
            this.cmbFromDistributionPoint.setEnabled(false);
            this.cmbToDistributionPoint.setEnabled(false);

            this.cmbFromDistributionPoint.setSelectedItem(null);
            this.cmbToDistributionPoint.setSelectedItem(null);
        }
    }

    /**
     * Refreshes the activity comboboxes based on from customer and to customer
     */
    public void populateActivities() {
        // Clears and disables both activity combos and ticks All, so the range is open again after
        // any customer change.
        Customer minCustomer = this.srfFromCustomer.getSelectedCustomer();
        Customer maxCustomer = this.srfToCustomer.getSelectedCustomer();

        this.cmbFromActivity.clearField();
        this.cmbFromActivity.setEnabled(false);
        this.cmbToActivity.clearField();
        this.cmbToActivity.setEnabled(false);
        this.cbAllActivities.setSelected(true);

        // customer activities only if min and max Customer is the same, otherwise business unit activities
        if ((minCustomer != null) && (maxCustomer != null) && (minCustomer.equals(maxCustomer))) {
            this.cmbFromActivity.refresh(minCustomer.getID());
            ((IABSTableModel) this.cmbToActivity.getModel()).setDataArray(((IABSTableModel) this.cmbFromActivity.getModel()).getDataArray());
        }
        else {
            this.cmbFromActivity.refreshForBusinessUnitActivities(ABSSettings.getCurrentBusinessUnit().getID());
            this.cmbToActivity.refreshForBusinessUnitActivities(ABSSettings.getCurrentBusinessUnit().getID());
        }
        checkActivitySelection();
    }


    /**
     * Sets the enabled flag for the cbAllProductGroups checkbox depending on the selected activities
     */
    public void checkActivitySelection() {
        // All product groups is always re-ticked and product group selection is disabled. The
        // checkbox can only be unticked when exactly one activity is chosen, that is, when from
        // and to activity are equal and non-null.
        Activity minActivity = (Activity) this.cmbFromActivity.getSelectedItem();
        Activity maxActivity = (Activity) this.cmbToActivity.getSelectedItem();
        if (minActivity != null && maxActivity != null && minActivity.equals(maxActivity)) {
            this.cbAllProductGroups.setSelected(true);
            this.cbAllProductGroups.setEnabled(true);
        }
        else {
            this.cbAllProductGroups.setSelected(true);
            this.cbAllProductGroups.setEnabled(false);
        }
        setProductGroupSelectionEnabled(false);
    }


    /**
     * Enables/Disables and populates product group comoboboxes
     *
     * @param enabled
     */
    private void setProductGroupSelectionEnabled(boolean enabled) {
        // Disabling clears both product group combos and refreshes them with -1 in place of an
        // activity id, so actionOk sends null group codes.
        if (!enabled) {
            cmbFromProductGroup.clearField();
            cmbToProductGroup.clearField();
            cmbFromProductGroup.refreshForActivity(-1);
            cmbToProductGroup.refreshForActivity(-1);
        }
        cmbFromProductGroup.setEnabled(enabled);
        cmbToProductGroup.setEnabled(enabled);

        // Enabling is reachable only after checkActivitySelection has enabled cbAllProductGroups,
        // which requires a non-null from activity, so the activity read below is set.
        if (enabled) {
            Customer minCustomer = this.srfFromCustomer.getSelectedCustomer();
            Customer maxCustomer = this.srfToCustomer.getSelectedCustomer();
            Activity activity = (Activity)this.cmbFromActivity.getSelectedItem();
            // customer specific product groups only if min and max Customer is the same
            if ((minCustomer != null) && (maxCustomer != null) && (minCustomer.equals(maxCustomer))) {
                cmbFromProductGroup.refreshForCustomerAndActivity(minCustomer.getID(), activity.getID());
                cmbToProductGroup.refreshForCustomerAndActivity(minCustomer.getID(), activity.getID());
            }
            else {
                cmbFromProductGroup.refreshForActivity(((Activity) this.cmbFromActivity.getSelectedItem()).getID(), true);
                cmbToProductGroup.refreshForActivity(((Activity) this.cmbFromActivity.getSelectedItem()).getID(), true);
            }
            this.cmbFromProductGroup.setSelectedIndex(0);
            this.cmbToProductGroup.setSelectedIndex(this.cmbToProductGroup.getModel().getSize() - 1);
        }
    }

    /**
     * Enables/Disables the product search fields
     *
     * @param enabled
     */
    private void setProductSelectionEnabled(boolean enabled) {
        // Enabling applies the current customer and product group filters to both searches.
        // Disabling clears both fields, so actionOk sends null product codes.
        if (enabled) {
            this.srfFromProduct.setEnabled(true);
            this.srfToProduct.setEnabled(true);
            refreshProductFilters();
        }
        else {
            this.srfFromProduct.clearField();
            this.srfToProduct.clearField();
            this.srfFromProduct.setEnabled(false);
            this.srfToProduct.setEnabled(false);
        }
    }

    /**
     * Clears the product search fields
     */
    private void clearProductSelection() {
        this.srfFromProduct.clearField();
        this.srfToProduct.clearField();
    }

    /**
     * Enables/Disables the activity comboboxes
     *
     * @param enabled
     */
    private void setActivitySelectionEnabled(boolean enabled) {
        // Disabling nulls both activity combos, so actionOk sends null codes. Enabling selects the
        // first and last entries and re-checks product groups. For example, with activities A, B
        // and C the range is A to C, unequal, so product groups stay locked to All; with a single
        // activity, from equals to and the All product groups checkbox becomes available.
        this.cmbFromActivity.setEnabled(enabled);
        this.cmbToActivity.setEnabled(enabled);
        if (!enabled) {
            this.cmbFromActivity.setSelectedItem(null);
            this.cmbToActivity.setSelectedItem(null);
        }
        else {
            // select first and last values
            // as a consequence disable the product groups combos
            this.cmbFromActivity.setSelectedIndex(0);
            this.cmbToActivity.setSelectedIndex(this.cmbToActivity.getModel().getSize() - 1);
            checkActivitySelection();
        }
    }

    /**
     * Sets the filters for the product search fields depending on the from and to customer
     * and selected product group
     */
    private void refreshProductFilters() {
        // compute the customer filters for the product search fields
        Customer minCustomer = this.srfFromCustomer.getSelectedCustomer();
        Customer maxCustomer = this.srfToCustomer.getSelectedCustomer();
        if ((minCustomer != null) && (maxCustomer != null) && (minCustomer.equals(maxCustomer))) {
            this.srfFromProduct.setFilterForPLPC(minCustomer.getID());
            this.srfToProduct.setFilterForPLPC(maxCustomer.getID());

            this.srfFromProduct.setFilterForBusinessUnit(false);
            this.srfToProduct.setFilterForBusinessUnit(false);
        }
        else {
            this.srfFromProduct.setFilterForPLPC(-1);
            this.srfToProduct.setFilterForPLPC(-1);

            this.srfFromProduct.setFilterForBusinessUnit(true);
            this.srfToProduct.setFilterForBusinessUnit(true);
        }

        // compute the product group filters for the product search fields
        ProductGroup minProductGroup = (ProductGroup) this.cmbFromProductGroup.getSelectedItem();
        ProductGroup maxProductGroup = (ProductGroup) this.cmbToProductGroup.getSelectedItem();
        if ((minProductGroup != null) && (maxProductGroup != null) && (minProductGroup.equals(maxProductGroup))) {
            this.srfFromProduct.setFilterForProductGroup(minProductGroup.getID());
            this.srfToProduct.setFilterForProductGroup(minProductGroup.getID());
        }
        else {
            this.srfFromProduct.setFilterForProductGroup(-1);
            this.srfToProduct.setFilterForProductGroup(-1);
        }
    }

    /**
     * Refreshes the reason code combobox
     *
     * @param forGarment
     * @param forLinen
     * @param forSales
     */
    private void setTypeOfMerchandise(boolean forGarment, boolean forLinen, boolean forSales) {
        // The guard is needed because cmbReasonCode is null when the setting is 0.
        if (this.deliveryVarReasonCode != 0) {
            this.cmbReasonCode.refreshForDeliveryAverage(forGarment, forLinen, forSales);
        }
    }


    /**
     * Enables/disables the OK button
     *
     * @param enabled
     */
    private void enableOkButton(boolean enabled) {
        // btnOk is the inherited OK button; actionPerformed is its only caller here.
        this.btnOk.setEnabled(enabled);
    }


    /**
     * Validates the user selections
     *
     * @return true if the user selections are valid
     */
    public boolean validateSelections() {
        // validate delivery date
        if (!dfDeliveryDate.isFilled()) {
            dfDeliveryDate.requestFocus();
            JOptionPane.showMessageDialog(this, res.getString("msgDeliveryDateMustBeFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (ABSUtil.compareSQLDates(this.dfDeliveryDate.getSQLDate(), new Date(System.currentTimeMillis())) < 0) {
            this.dfDeliveryDate.requestFocus();
            JOptionPane.showMessageDialog(this, res.getString("msgDeliveryDateMustBeFuture"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // validate customer selections
        if (!validateCustomerSelections()) {
            return false;
        }

        // validate product selections
        if (!validateProductSelections()) {
            return false;
        }

        // validate miscellaneous selections
        if (!validateMiscellaneousSelections()) {
            return false;
        }
        return true;
    }


    /**
     * Validate the customer selections, i.e. from and to customers, departments and distribution points
     *
     * @return true if the customer selections are valid
     */
    private boolean validateCustomerSelections() {
        // validate customer selections
        if (!this.srfFromCustomer.isFilled()) {
            this.srfFromCustomer.requestFocus();
            JOptionPane.showMessageDialog(this, res.getString("msgFromCustomerMustBeFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (!this.srfToCustomer.isFilled()) {
            this.srfToCustomer.requestFocus();
            JOptionPane.showMessageDialog(this, res.getString("msgToCustomerMustBeFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Customers are compared by number, so a from customer 120 with a to customer 100 is
        // rejected and focus moves to the to field.
        if (this.srfFromCustomer.getSelectedCustomer().getNumber() > this.srfToCustomer.getSelectedCustomer().getNumber()) {
            this.srfToCustomer.requestFocus();
            JOptionPane.showMessageDialog(this, res.getString("msgToCustomerShouldBeGreater"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // validate department selections
        if (this.srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
            if (!this.cmbFromDepartment.isFilled()) {
                this.cmbFromDepartment.requestFocus();
                JOptionPane.showMessageDialog(this, res.getString("msgFromDepartmentMustBeFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (!this.cmbToDepartment.isFilled()) {
                this.cmbToDepartment.requestFocus();
                JOptionPane.showMessageDialog(this, res.getString("msgToDepartmentMustBeFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (((Department) this.cmbFromDepartment.getSelectedItem()).getNumber() > ((Department) this.cmbToDepartment.getSelectedItem()).getNumber()) {
                this.cmbToDepartment.requestFocus();
                JOptionPane.showMessageDialog(this, res.getString("msgToDepartmentShouldBeGreater"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // validate distribution point selections
            if (((Department) this.cmbFromDepartment.getSelectedItem()).equals(this.cmbToDepartment.getSelectedItem())) {
                if (!this.cmbFromDistributionPoint.isFilled()) {
                    this.cmbFromDistributionPoint.requestFocus();
                    JOptionPane.showMessageDialog(this, res.getString("msgFromDistributionMustBeFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                if (!this.cmbToDistributionPoint.isFilled()) {
                    this.cmbToDistributionPoint.requestFocus();
                    JOptionPane.showMessageDialog(this, res.getString("msgToDistributionMustBeFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                if (((DistributionPoint) this.cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber() > ((DistributionPoint) this.cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber()) {
                    this.cmbToDistributionPoint.requestFocus();
                    JOptionPane.showMessageDialog(this, res.getString("msgToDistributionShouldBeGreater"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Validate the product selections, i.e. from and to activities, product groups and products
     *
     * @return true if the product selections are valid
     */
    private boolean validateProductSelections() {
        // validate activity selections
        if (!this.cbAllActivities.isSelected()) {
            if (!this.cmbFromActivity.isFilled()) {
                this.cmbFromActivity.requestFocus();
                JOptionPane.showMessageDialog(this, res.getString("msgFromActivityMustBeFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (!this.cmbToActivity.isFilled()) {
                this.cmbToActivity.requestFocus();
                JOptionPane.showMessageDialog(this, res.getString("msgToActivityMustBeFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (((Activity) this.cmbFromActivity.getSelectedItem()).getCode().compareTo(((Activity) this.cmbToActivity.getSelectedItem()).getCode()) > 0) {
                this.cmbToActivity.requestFocus();
                JOptionPane.showMessageDialog(this, res.getString("msgToActivityShouldBeGreater"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // validate product group selections
            if (((Activity) this.cmbFromActivity.getSelectedItem()).equals(this.cmbToActivity.getSelectedItem())) {
                if (!this.cbAllProductGroups.isSelected()) {
                    if (!this.cmbFromProductGroup.isFilled()) {
                        this.cmbFromProductGroup.requestFocus();
                        JOptionPane.showMessageDialog(this, res.getString("msgFromProductGroupMustBeFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    if (!this.cmbToProductGroup.isFilled()) {
                        this.cmbToProductGroup.requestFocus();
                        JOptionPane.showMessageDialog(this, res.getString("msgToProductGroupMustBeFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    if (((ProductGroup) this.cmbFromProductGroup.getSelectedItem()).getCode().compareTo(((ProductGroup) this.cmbToProductGroup.getSelectedItem()).getCode()) > 0) {
                        this.cmbToProductGroup.requestFocus();
                        JOptionPane.showMessageDialog(this, res.getString("msgToProductGroupShouldBeGreater"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
            }
        }

        // validate product selections
        if (!this.cbAllProducts.isSelected()) {
            if (!this.srfFromProduct.isFilled()) {
                this.srfFromProduct.requestFocus();
                JOptionPane.showMessageDialog(this, res.getString("msgFromProductMustBeFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (!this.srfToProduct.isFilled()) {
                this.srfToProduct.requestFocus();
                JOptionPane.showMessageDialog(this, res.getString("msgToProductMustBeFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (this.srfFromProduct.getSelectedProduct().getCode().compareTo(this.srfToProduct.getSelectedProduct().getCode()) > 0) {
                this.srfToProduct.requestFocus();
                JOptionPane.showMessageDialog(this, res.getString("msgToProductShouldBeGreater"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Validate the miscellaneous selections, i.e. reason code and multiply percentage
     *
     * @return true if the miscellaneous selections are valid
     */
    private boolean validateMiscellaneousSelections() {
        // validate reason code selection (mandatory when the setting is 2)
        if (this.deliveryVarReasonCode == 2 && !this.cmbReasonCode.isFilled()) {
            this.cmbReasonCode.requestFocus();
            JOptionPane.showMessageDialog(this, res.getString("msgReasonCodeMustBeFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (!this.txtMultiply.isFilled()) {
            this.txtMultiply.requestFocus();
            JOptionPane.showMessageDialog(this, res.getString("msgMultiplyMustBeFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }


    /**
     * Daemon thread that runs the generation of average delivery variations on the server
     * and shows its progress in a progress dialog
     */
    private class MyThread extends Thread implements ABSProcessListener {
        /**
         * The thread keeps its own bundle for the progress title and error message; the field
         * values below are defaults that the constructor always overwrites.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("GenerateAverageDeliveryVariations_Res");

        Date deliveryDate;
        long minCustomerNo = -1;
        long maxCustomerNo = -1;
        long minDepartmentNo = -1;
        long maxDepartmentNo = -1;
        long minDistributionPointNo = -1;
        long maxDistributionPointNo = -1;
        String minActivityCode;
        String maxActivityCode;
        String minProductGroupCode;
        String maxProductGroupCode;
        String minProductCode;
        String maxProductCode;
        boolean garments = true;
        boolean nonGarments = true;
        boolean sales = true;
        ReasonCode reasonCode;
        int multiply = -1;
        String reference;
        boolean fixedQuantity = false;

        /**
         * Runs on the caller's thread before start(). It marks the thread as a daemon, copies
         * every parameter, shows an 800 by 400 progress dialog, stores it in the outer progressDlg
         * field and registers itself as its process listener. It then creates a callback object
         * named from this thread's hash code and starts a CallbackThread bound to the dialog and
         * that object. All of this finishes before run reads the callback object back from
         * progressDlg.
         */
        MyThread(Date deliveryDate, long minCustomerNo, long maxCustomerNo,
                 long minDepartmentNo, long maxDepartmentNo,
                 long minDistributionPointNo, long maxDistributionPointNo,
                 String minActivityCode, String maxActivityCode,
                 String minProductGroupCode, String maxProductGroupCode,
                 String minProductCode, String maxProductCode,
                 boolean garments, boolean nonGarments, boolean sales, ReasonCode reasonCode,
                 int multiply, String reference, boolean fixedQuantity) throws RemoteException {
            this.setDaemon(true);
            this.deliveryDate = deliveryDate;
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.minDepartmentNo = minDepartmentNo;
            this.maxDepartmentNo = maxDepartmentNo;
            this.minDistributionPointNo = minDistributionPointNo;
            this.maxDistributionPointNo = maxDistributionPointNo;
            this.minActivityCode = minActivityCode;
            this.maxActivityCode = maxActivityCode;
            this.minProductGroupCode = minProductGroupCode;
            this.maxProductGroupCode = maxProductGroupCode;
            this.minProductCode = minProductCode;
            this.maxProductCode = maxProductCode;
            this.garments = garments;
            this.nonGarments = nonGarments;
            this.sales = sales;
            this.reasonCode = reasonCode;
            this.multiply = multiply;
            this.reference = reference;
            this.fixedQuantity = fixedQuantity;

            progressDlg = new JGenerationProgress(res.getString("titleGenerateAverageDeliveryVariations"), false, true, true);
            progressDlg.setSize(800, 400);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);

            CallbackObject callbackObj = new CallbackObject(this.hashCode() + "");
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        /**
         * Both listener methods are empty; the thread reacts to no progress dialog events.
         */
        public void processFinished() {}

        public void processStarted() {}

        /**
         * Sends the stored selection to the delivery manager together with the progress dialog's
         * callback object, converting the date to a long with ABSUtil. A ProcessCancelledException
         * ends the thread silently. Any other exception disposes the progress dialog and reports
         * the failure in an error dialog.
         */
        public void run() {
            try {
                ProxyAppServer.getInstance().getDeliveryMgr().generateAverageDeliveryVariations(
                    progressDlg.getCallbackObject(),
                    ABSUtil.fromDateToLong(this.deliveryDate),
                    this.minCustomerNo, this.maxCustomerNo,
                    this.minDepartmentNo, this.maxDepartmentNo,
                    this.minDistributionPointNo, this.maxDistributionPointNo,
                    this.minActivityCode, this.maxActivityCode,
                    this.minProductGroupCode, this.maxProductGroupCode,
                    this.minProductCode, this.maxProductCode,
                    this.garments, this.nonGarments, this.sales, this.reasonCode, this.multiply, this.reference,
                    this.fixedQuantity);
            }
            catch (ProcessCancelledException e) {}
            catch (Exception ex) {
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("msgCannotGenerate"));
            }
        }
    }

    private JABSFaddingLabel lblCustomerSelections;
    private JLabel lblFromCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JLabel lblFromDepartment;
    private DepartmentComboBox cmbFromDepartment;
    private JLabel lblToDepartment;
    private DepartmentComboBox cmbToDepartment;
    private JLabel lblFromDistributionPoint;
    private DistributionPointComboBox cmbFromDistributionPoint;
    private JLabel lblToDistributionPoint;
    private DistributionPointComboBox cmbToDistributionPoint;
    private JABSFaddingLabel lblProductSelections;
    private JLabel lblFromActivity;
    private ActivityComboBox cmbFromActivity;
    private JLabel lblToActivity;
    private ActivityComboBox cmbToActivity;
    private JABSCheckBox cbAllActivities;
    private JLabel lblFromProductGroup;
    private JLabel lblToProductGroup;
    private ProductGroupComboBox cmbFromProductGroup;
    private ProductGroupComboBox cmbToProductGroup;
    private JABSCheckBox cbAllProductGroups;
    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;
    private JLabel lblTypeOfMerchandise;
    private JABSCheckBox cbGarments;
    private JABSCheckBox cbNonGarments;
    private JABSCheckBox cbSales;
    private JABSFaddingLabel lblMiscellaneous;
    /**
     * Holds the DELIVERYVARREASONCODE setting, or 0 when reading it failed; every reason code
     * action in the dialog depends on whether it is 0, nonzero or 2.
     */
    private int deliveryVarReasonCode;
    private JLabel lblReasonCode;
    /**
     * Null unless deliveryVarReasonCode is nonzero, which is why each use of this combo is guarded
     * by that field.
     */
    private ReasonCodeComboBox cmbReasonCode;
    private JLabel lblMultiply;
    private JABSNumberTextField txtMultiply;
    private JLabel lblReference;
    private JABSStringTextField txtReference;
    private JABSCheckBox cbFixedQuantity;
    /**
     * Assigned by the MyThread constructor and read by run on the background thread.
     */
    private JGenerationProgress progressDlg;
}
