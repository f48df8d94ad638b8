/*
 * Collects a delivery date, from/to ranges for customer, department, distribution point, product
 * group and product, and a few print options, then runs the NotReceivedCustomerOrders report.
 * initializeMainPanel builds and places the widgets and ends with fillDefaults. The "All"
 * checkboxes call the matching set...SelectionEnabled method. checkCustomerSelection and
 * checkDepartmentSelection cascade down the hierarchy: departments can be narrowed only when one
 * customer is chosen, and distribution points only when one department is chosen. actionOk
 * validates each range and replaces any "All" range with wide fixed bounds. It then hands every
 * value to MyThread, which stores the run parameters on the application server, passes the
 * returned run ID to the report, and prints or previews it off the event thread.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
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

public class ReportNotReceivedCustomerOrdersForm extends ABSReportFormSelectionDialog {

    /**
     * Resource bundle for every label and message; it is assigned only in initializeMainPanel, so
     * nothing may read it before that method has run.
     */
    ABSResourceBundle res;

    //======================================================================
    // Selections panel
    //======================================================================

    JABSFaddingLabel lblCustomerSelection; //group label
    JABSFaddingLabel lblProductSelections; //group label
    JABSFaddingLabel lblMiscellaneousSelection; //group label
    private JLabel lblDeliveryDate;
    private JABSDateField dfDeliveryDate; 

    //-- Selection of CUSTOMER -------------------------------------------
    private JLabel lblFromCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers; // disable selection of customer

    private JLabel lblFromDepartment;
    private DepartmentComboBox cmbFromDepartment;
    private JLabel lblToDepartment;
    private DepartmentComboBox cmbToDepartment;
    private JABSCheckBox cbAllDepartments;

    private JLabel lblFromDistributionPoint;
    private DistributionPointComboBox cmbFromDistributionPoint;
    private JLabel lblToDistributionPoint;
    private DistributionPointComboBox cmbToDistributionPoint;
    private JABSCheckBox cbAllDistributionPoints;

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

    //-- Miscellaneous ---------------------------------------------------
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;
    private JLabel lblShowContactPerson;
    private JLabel lblCheckForManual;
    private JABSCheckBox cbShowContactPerson;
    private JABSCheckBox cbCheckForManual;
    //-------------------------------------------------------------------

    private static String reportName = "NotReceivedCustomerOrders.rpt";
    /**
     * Lowest and highest customer fetched in fillDefaults; they fill the customer fields again
     * when customer selection is re-enabled, and actionOk uses them to spot a full-range
     * selection.
     */
    Customer minCustomer;
    Customer maxCustomer;

    //======================================================================

    public ReportNotReceivedCustomerOrdersForm(Frame f) throws Exception {
        super(f);
        // res must already hold the bundle here, because this class assigns it only in
        // initializeMainPanel and not in the constructor.
        setTitle(res.getString("Consumption_Point"));
    }

    //======================================================================
    // Enabling/Disabling group
    //======================================================================

    //--- CUSTOMER ---------------------------------------------------------
    private void setCustomerSelectionEnabled(boolean enabled) {
        // Turning customer selection off resets everything that depends on a single customer:
        // departments and distribution points fall back to All and are locked, and product groups
        // and products lose their customer filter.
        if (!enabled) {
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
            //============== reset table ===============
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(false);
            setDepartmentSelectionEnabled(false);
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);
            // refresh without an ID and a customer filter of -1L undo the per-customer filtering
            // that checkCustomerSelection applies when from and to are the same customer.
            cmbFromProductGroup.refresh();
            cmbToProductGroup.refresh();
            srfFromProduct.setFilterForCustomer(-1L);
            srfToProduct.setFilterForCustomer(-1L);
            //==========================================
            cmbFromProductGroup.setEnabled(false);
            cmbToProductGroup.setEnabled(false);
            cbAllProductGroups.setSelected(true);
            cmbFromProductGroup.clearField();
            cmbToProductGroup.clearField();
        }
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);
        // Re-enabling restores the min/max defaults instead of leaving the fields blank.
        // checkCustomerSelection then works out again whether department selection may be offered.
        if (enabled) {
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
            checkCustomerSelection();
        }
    }

    //--- DEPARTMENT ----------------------------------------------------
    private void setDepartmentSelectionEnabled(boolean enabled) {
        // Clearing the selection before disabling means actionOk never reads a stale department
        // while All is checked.
        if (!enabled) {
            cmbFromDepartment.setSelectedItem(null);
            cmbToDepartment.setSelectedItem(null);
        }
        cmbFromDepartment.setEnabled(enabled);
        cmbToDepartment.setEnabled(enabled);
        if (enabled) {
            // Departments belong to one customer, so the combos stay disabled until both customer
            // fields are filled, even when the All box has just been cleared.
            if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) {
                cmbFromDepartment.setEnabled(false);
                cmbToDepartment.setEnabled(false);
                return;
            }
            // Both combos load the from-customer's departments. checkCustomerSelection enables the
            // All box only when from and to are the same customer, so that ID stands for both.
            cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
            // The from combo takes the first entry and the to combo the last, so the default is
            // the widest range. With 4 departments, the indices are 0 and 3. Both combos are
            // refreshed with the same ID, so the from combo's size also fits the to combo.
            cmbFromDepartment.setSelectedIndex(0);
            cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
            cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
            // Runs the department check so the distribution point All box matches the range just
            // chosen.
            checkDepartmentSelection();
        }
    }

    //--- DISTRIBUTION POINT --------------------------------------------
    private void setDistributionPointSelectionEnabled(boolean enabled) {
        // Same pattern as departments, one level down: a null selection while disabled, and
        // loading keyed on the from-department.
        if (!enabled) {
            cmbFromDistributionPoint.setSelectedItem(null);
            cmbToDistributionPoint.setSelectedItem(null);
        }
        cmbFromDistributionPoint.setEnabled(enabled);
        cmbToDistributionPoint.setEnabled(enabled);
        if (enabled) {
            // Distribution points hang off a department, so both department combos must hold a
            // value before the combos can be used.
            if (cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null) {
                cmbFromDistributionPoint.setEnabled(false);
                cmbToDistributionPoint.setEnabled(false);
                return;
            }
            // Both combos load the from-department's points. checkDepartmentSelection enables the
            // All box only when both department combos show the same department.
            cmbFromDistributionPoint.refresh(((Department) cmbFromDepartment.getSelectedItem()).getID());
            cmbFromDistributionPoint.setSelectedIndex(0);
            cmbToDistributionPoint.refresh(((Department) cmbFromDepartment.getSelectedItem()).getID());
            // The first and last entries give the widest default range. With 5 points, the indices
            // are 0 and 4.
            cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize() - 1);
        }
    }

    //--- PRODUCT GROUP ---------------------------------------------------
    private void setProductGroupSelectionEnabled(boolean enabled) {
        // Clearing when disabled keeps a hidden old group range from looking like a live
        // selection.
        if (!enabled) {
            cmbFromProductGroup.clearField();
            cmbToProductGroup.clearField();
        }
        cmbFromProductGroup.setEnabled(enabled);
        cmbToProductGroup.setEnabled(enabled);
        if (enabled) {
            // On enable, the first and last entries are selected, covering every group the combo
            // currently lists.
            cmbFromProductGroup.setSelectedIndex(0);
            cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
        }
    }

    //--- PRODUCT ---------------------------------------------------------
    private void setProductSelectionEnabled(boolean enabled) {
        // Unlike the combos, enabling products selects nothing, so the user must pick both
        // products before actionOk accepts the form.
        if (enabled) {
            srfFromProduct.setEnabled(true);
            srfToProduct.setEnabled(true);
        } else {
            srfFromProduct.clearField();
            srfToProduct.clearField();
            srfFromProduct.setEnabled(false);
            srfToProduct.setEnabled(false);
        }
    }

    //======================================================================
    private void fillDefaults() {

        try {
            // Both lookups use the same arguments, so the two values bound one customer list. A
            // failure in either is only reported, and both fields may stay null.
            minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0L, false, null);
            maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, 0L, false, null);
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        // Customers start as a concrete min/max range rather than All, so the fields show the real
        // lower and upper customer.
        cbAllCustomers.setSelected(false);

        cbAllDepartments.setSelected(true);
        // Departments may be narrowed from the start only when the lowest and highest customer are
        // the same one. If either lookup failed, the box stays disabled.
        cbAllDepartments.setEnabled((minCustomer != null && maxCustomer != null)
                && minCustomer.equals(maxCustomer));
        setDepartmentSelectionEnabled(false);

        cbAllDistributionPoints.setSelected(true);
        cbAllDistributionPoints.setEnabled(false);
        setDistributionPointSelectionEnabled(false);

        cbAllProductGroups.setSelected(true);
        setProductGroupSelectionEnabled(false);

        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);

        cbSelections.setSelected(true);
        // A stored print configuration for this report and workstation decides the initial preview
        // state. Without one, preview is on.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
                "ReportNotReceivedCustomerOrders", reportName, ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);

        cbShowContactPerson.setSelected(true);
        cbCheckForManual.setSelected(true);
    }

    //======================================================================
    //----------------------------------------------------------------------
    @Override
    public void initializeMainPanel() throws Exception {
        //--- Construction ---
        res = ABSResourceBundle.getBundle("ReportNotReceivedCustomerOrdersForm_Res");

        //= Delivery date ==================================================
        lblDeliveryDate = new JLabel();
        lblDeliveryDate.setText(res.getString("lblDeliveryDate_txt"));
        dfDeliveryDate = new JABSDateField();
        // A delivery date is required; actionOk refuses to run without one.
        dfDeliveryDate.setNotNull(true);
        lblDeliveryDate.setLabelFor(dfDeliveryDate);

        //==================================================================
        lblCustomerSelection = new JABSFaddingLabel();
        //==================================================================
        lblCustomerSelection.setText(res.getString("Customer_Selection"));

        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("From_Customer"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setFilterForDefaultBU(true);
        // Picking either customer reruns the cascade, which decides whether departments and
        // product filtering by customer apply.
        srfFromCustomer.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("to"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.setNotNull(true);
        srfToCustomer.setFilterForDefaultBU(true);
        srfToCustomer.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });

        linkFromToField(srfFromCustomer, srfToCustomer);

        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("All"));
        cbAllCustomers.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A checked All box turns customer selection off, and unchecking it restores the
                // min/max customers.
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });

        lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("From_Department"));
        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setNotNull(true);
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Department changes rerun the check that decides whether distribution points can be
        // narrowed.
        cmbFromDepartment.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                checkDepartmentSelection();
            }
        });
        lblToDepartment = new JLabel();
        lblToDepartment.setText(res.getString("to"));
        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToDepartment.setNotNull(true);
        cmbToDepartment.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                checkDepartmentSelection();
            }
        });

        linkFromToField(cmbFromDepartment, cmbToDepartment);

        cbAllDepartments = new JABSCheckBox();
        cbAllDepartments.setText(res.getString("All"));
        cbAllDepartments.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
            }
        });

        lblFromDistributionPoint = new JLabel();
        lblFromDistributionPoint.setText(res.getString("From_Consumption"));
        // The distribution point combos get no action listener because nothing further down
        // depends on them.
        cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbFromDistributionPoint.setNotNull(true);
        cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToDistributionPoint = new JLabel();
        lblToDistributionPoint.setText(res.getString("to"));
        cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToDistributionPoint.setNotNull(true);

        linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);

        cbAllDistributionPoints = new JABSCheckBox();
        cbAllDistributionPoints.setText(res.getString("All"));
        cbAllDistributionPoints.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setDistributionPointSelectionEnabled(!cbAllDistributionPoints.isSelected());
            }
        });

        //==================================================================
        lblProductSelections = new JABSFaddingLabel();
        //==================================================================
        lblProductSelections.setText(res.getString("Product_Selection"));

        lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("From_Product_Group"));
        // No customer at creation; checkCustomerSelection later reloads the list per customer with
        // refresh(id) or unfiltered with refresh().
        cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromProductGroup.setFilterForBU(true);
        lblToProductGroup = new JLabel();
        lblToProductGroup.setText(res.getString("to"));
        cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToProductGroup.setFilterForBU(true);

        linkFromToField(cmbFromProductGroup, cmbToProductGroup);

        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText(res.getString("All"));
        cbAllProductGroups.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
            }
        });

        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("From_Product"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 3);
        srfFromProduct.setNotNull(true);
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("to"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToProduct.setAllowedTypesOfMerchandize(1, 2, 3);
        srfToProduct.setNotNull(true);

        linkFromToField(srfFromProduct, srfToProduct);

        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("All"));
        cbAllProducts.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });

        //==================================================================
        lblMiscellaneousSelection = new JABSFaddingLabel();
        //==================================================================
        lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));

        lblShowContactPerson = new JLabel();
        lblShowContactPerson.setText(res.getString("lblShowContactPerson_txt"));
        lblCheckForManual = new JLabel();
        lblCheckForManual.setText(res.getString("lblCheckForManual_txt"));

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("Print_Selections"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("Preview_Before_Print"));

        cbShowContactPerson = new JABSCheckBox();
        cbShowContactPerson.setText(res.getString("cbShowContactPerson_txt"));
        cbCheckForManual = new JABSCheckBox();
        cbCheckForManual.setText(res.getString("cbCheckForManual_txt"));

        // fillDefaults comes last because it touches nearly every field and checkbox, so all of
        // them must be built by then.
        mainPanel = new ABSGridBagPanel();

        mainPanel.addComponent(lblDeliveryDate, 1, 1);
        mainPanel.addComponent(dfDeliveryDate, 1, 2, 2, 1);

        //= Selection of CUSTOMER =======================================
        mainPanel.addFilledComponent(lblCustomerSelection, 2, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromCustomer, 3, 1);
        mainPanel.addComponent(srfFromCustomer, 3, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, 3, 5);
        mainPanel.addComponent(srfToCustomer, 3, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, 3, 9);
        //= Selection of DEPARTEMENT ====================================
        mainPanel.addComponent(lblFromDepartment, 4, 1);
        mainPanel.addComponent(cmbFromDepartment, 4, 2, 3, 1);
        mainPanel.addComponent(lblToDepartment, 4, 5);
        mainPanel.addComponent(cmbToDepartment, 4, 6, 3, 1);
        mainPanel.addComponent(cbAllDepartments, 4, 9);
        //= Selection of DISTRIBUTIONPOINT ==============================
        mainPanel.addComponent(lblFromDistributionPoint, 5, 1);
        mainPanel.addComponent(cmbFromDistributionPoint, 5, 2, 3, 1);
        mainPanel.addComponent(lblToDistributionPoint, 5, 5);
        mainPanel.addComponent(cmbToDistributionPoint, 5, 6, 3, 1);
        mainPanel.addComponent(cbAllDistributionPoints, 5, 9);

        //= Selection of PRODUCT =========================================        
        mainPanel.addFilledComponent(lblProductSelections, 6, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromProductGroup, 7, 1);
        mainPanel.addComponent(cmbFromProductGroup, 7, 2, 3, 1);
        mainPanel.addComponent(lblToProductGroup, 7, 5);
        mainPanel.addComponent(cmbToProductGroup, 7, 6, 3, 1);
        mainPanel.addComponent(cbAllProductGroups, 7, 9);
        mainPanel.addComponent(lblFromProduct, 8, 1);
        mainPanel.addComponent(srfFromProduct, 8, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, 8, 5);
        mainPanel.addComponent(srfToProduct, 8, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, 8, 9);

        //= Miscellaneous ===============================================
        mainPanel.addFilledComponent(lblMiscellaneousSelection, 9, 1, 9, 1, 2);
        mainPanel.addComponent(lblShowContactPerson, 10, 1, 2, 1);
        mainPanel.addComponent(cbShowContactPerson, 10, 2, 3, 1);
        mainPanel.addComponent(cbSelections, 10, 6, 3, 1);
        mainPanel.addComponent(lblCheckForManual, 11, 1, 2, 1);
        mainPanel.addComponent(cbCheckForManual, 11, 2, 3, 1);

        mainPanel.addComponent(cbPreview, 11, 6, 3, 1);



        //--- Initialisatie ---
        fillDefaults();
    }

    @Override
    public boolean actionOk() {

        //date
        if (dfDeliveryDate.getDate() == null) {
            // Validation stops at the first problem, shows it in an error dialog and returns
            // false, so the dialog stays open for correction.
            JOptionPane.showMessageDialog(this, res.getString("Active_Date_should_be"), res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        //SQL date from ABSDate
        java.sql.Date deliveryDate = dfDeliveryDate.getSQLDate();
        //customer
        long minCustomerNo;
        long maxCustomerNo;

        // Ranges are compared by customer number, not by object, so a reversed range such as 500
        // to 120 is rejected below.
        if (!cbAllCustomers.isSelected()) {
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_customer"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_customer"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            if (maxCustomerNo < minCustomerNo) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_customer1"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // the full available range counts as all customers
            if (minCustomer != null && maxCustomer != null && minCustomerNo == minCustomer.getNumber() && maxCustomerNo == maxCustomer.getNumber()) {
                minCustomerNo = 0L;
                maxCustomerNo = 999999999999L;
            }

        } else {
            // Wide fixed bounds stand for "all customers"; departments and distribution points use
            // 999999 and 999999999 as their upper bounds.
            minCustomerNo = 0L;
            maxCustomerNo = 999999999999L;
        }
        //department
        long minDepartmentCode;
        long maxDepartmentCode;

        if (!cbAllDepartments.isSelected()) {
            if (cmbFromDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Department"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Department ranges use the department number, while the combos are loaded by the
            // customer's ID.
            minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
            if (cmbToDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Department"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
            if (maxDepartmentCode < minDepartmentCode) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Department1"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minDepartmentCode = 0L;
            maxDepartmentCode = 999999L;
        }
        //distribution point
        long minDistributionPointNo;
        long maxDistributionPointNo;

        if (!cbAllDistributionPoints.isSelected()) {
            if (cmbFromDistributionPoint.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Consumption"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Distribution point bounds come from getDistributionPointNumber, not an ID.
            minDistributionPointNo = ((DistributionPoint) cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();
            if (cmbToDistributionPoint.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Consumption"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxDistributionPointNo = ((DistributionPoint) cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();
            if (maxDistributionPointNo < minDistributionPointNo) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Consumption1"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minDistributionPointNo = 0L;
            maxDistributionPointNo = 999999999L;
        }

        //product group
        String minProductGroup;
        String maxProductGroup;

        if (!cbAllProductGroups.isSelected()) {
            if (cmbFromProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Product_Group"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProductGroup = ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();
            if (cmbToProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_Group"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProductGroup = ((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();
            // Group codes are compared as strings, so ordering is lexicographic. "A10" sorts
            // before "A9", and that pair is accepted as a valid range.
            if (minProductGroup.compareTo(maxProductGroup) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_Group1"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // These string bounds go to the report when every product group is wanted.
            minProductGroup = " ";
            maxProductGroup = "ZZZZZZ";
        }

        // product
        String minProduct;
        String maxProduct;

        if (!cbAllProducts.isSelected()) {
            if (srfFromProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Product"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();
            if (srfToProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProduct = srfToProduct.getSelectedProduct().getCode();

            // Product codes are also compared lexicographically with String.compareTo.
            if (minProduct.compareTo(maxProduct) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product1"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // String bounds for "all products", used like the group bounds above.
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }

        // selections
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();
        boolean showContactPerson = cbShowContactPerson.isSelected();
        boolean checkForManual = cbCheckForManual.isSelected();

        try {
            // Arguments are positional and the last four share a type, so their order here must
            // match the MyThread constructor: selections, preview, checkForManual,
            // showContactPerson.
            new MyThread(deliveryDate, minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode,
                    minDistributionPointNo, maxDistributionPointNo, minProductGroup, maxProductGroup, minProduct,
                    maxProduct, selections, preview, checkForManual, showContactPerson).start();
            // Returning true right after start lets the dialog close while the report is still
            // being produced on the background thread.
            return true;

        } catch (Exception e) {
            // Any exception while creating or starting the thread is reported and the dialog stays
            // open.
            ExceptionHandler.handle(e);
            return false;
        }
    }

    //======================================================================
    /**
     * checks the customer selection if 1 customer is selected the checkbox
     * allDepartments is checked and enabled
     * if more customers are selected the checkbox
     * allDepartments is checked and disabled
     */
    public void checkCustomerSelection() {
        // Until both customers are chosen, the dependent controls are left exactly as they are.
        if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) {
            return;
        }
        // Same customer in both fields: departments may now be narrowed, and products and product
        // groups are limited to that customer. The group combos are cleared after reloading so no
        // group from the earlier list stays selected.
        if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(true);
            setDepartmentSelectionEnabled(false);
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);
            srfFromProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
            srfToProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
            cmbFromProductGroup.refresh(srfToCustomer.getSelectedCustomer().getID());
            cmbToProductGroup.refresh(srfToCustomer.getSelectedCustomer().getID());
            cmbFromProductGroup.clearField();
            cmbToProductGroup.clearField();
        } else {
            // A real range of customers: departments and distribution points are forced to All and
            // locked, and product filtering by customer is removed.
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(false);
            setDepartmentSelectionEnabled(false);
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);
            cmbFromProductGroup.refresh();
            cmbToProductGroup.refresh();
            srfFromProduct.setFilterForCustomer(-1L);
            srfToProduct.setFilterForCustomer(-1L);
        }
    }

    /**
     * checks the department selection if 1 department is selected the checkbox
     * allDistributionPoints is checked and enabled
     * if more departments are selected the checkbox
     * allDistributionPoints is checked and disabled
     */
    public void checkDepartmentSelection() {
        // Waits until both department combos hold a value.
        if (cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null) {
            return;
        }
        // Both branches force distribution points back to All; they differ only in whether the
        // user may then clear that box.
        if (cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem())) {
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(true);
            setDistributionPointSelectionEnabled(false);
        } else {
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);
        }
    }

    //======================================================================
    private class MyThread extends Thread {

        Date deliveryDate;
        long minCustomerNo;
        long maxCustomerNo;
        long minDepartmentCode;
        long maxDepartmentCode;
        long minDistributionPointNo;
        long maxDistributionPointNo;
        String minProductGroup;
        String maxProductGroup;
        String minProduct;
        String maxProduct;
        boolean selections;
        boolean preview;
        boolean checkForManual;
        boolean showContactPerson;

        MyThread(Date deliveryDate, long minCustomerNo, long maxCustomerNo, long minDepartmentCode,
                long maxDepartmentCode, long minDistributionPointNo, long maxDistributionPointNo,
                String minProductGroup, String maxProductGroup, String minProduct, String maxProduct,
                boolean selections, boolean preview, boolean checkForManual, boolean showContactPerson)
                throws RemoteException {
            super();
            // A daemon thread does not keep the JVM running if the application exits while a
            // report is still being produced.
            setDaemon(true);
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.minDepartmentCode = minDepartmentCode;
            this.maxDepartmentCode = maxDepartmentCode;
            this.minDistributionPointNo = minDistributionPointNo;
            this.maxDistributionPointNo = maxDistributionPointNo;
            this.minProductGroup = minProductGroup;
            this.maxProductGroup = maxProductGroup;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.selections = selections;
            this.preview = preview;
            this.checkForManual = checkForManual;
            this.showContactPerson = showContactPerson;
            this.deliveryDate = deliveryDate;
        }

        @Override
        public void run() {
            try {
                // Determine the language to print (current language or plant language)
                Language language = null;
                // The report language is the user's current language when it is flagged for
                // translated descriptions, and otherwise the plant's language of the current
                // business unit.
                if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                    language = ABSSettings.getCurrentLanguage();
                } else {
                    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                }

                try {
                    // Reloads the language from the server by ID. If that fails, the error is
                    // reported and the code of the language object already in hand is used.
                    language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                }
                String languageCode = language.getCode();

                ReportEngineNew ren = new ReportEngineNew(reportName);
                // Parameter names must match those defined in the report file; numeric and boolean
                // values are passed as their string form.
                ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
                ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
                ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
                ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}", String.valueOf(minDistributionPointNo));
                ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}", String.valueOf(maxDistributionPointNo));
                ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
                ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
                ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
                ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
                ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
                ren.setParameter("{?PARAM_SHOW_CONTACTPERSON}", String.valueOf(showContactPerson));
                ren.setParameter("{?PARAM_MANUALWEBORDERSONLY}", String.valueOf(checkForManual));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
                // String.valueOf on a java.sql.Date gives the yyyy-mm-dd form.
                ren.setParameter("{?PARAM_DELIVERYDATE}", String.valueOf(deliveryDate));
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());

                // The same selection is also stored server-side as one ReportParam row, with each
                // value placed in a fixed numbered slot in the order listed below.
                ReportParam rp = new ReportParam(ABSSettings.getCurrentBusinessUnit().getID());
                // 1st param = date
                rp.setDateValue1(deliveryDate);
                // 2nd param = manual orders only
                rp.setNumber1Value(checkForManual ? 1L : 0L);
                // 3th param = min customer
                rp.setNumber2Value(minCustomerNo);
                // 4th param = max customer
                rp.setNumber3Value(maxCustomerNo);
                // 5th param = min
                rp.setNumber4Value(minDepartmentCode);
                // 6th param = max
                rp.setNumber5Value(maxDepartmentCode);
                // 7th param = min
                rp.setNumber6Value(minDistributionPointNo);
                // 8th param = max
                rp.setNumber7Value(maxDistributionPointNo);
                // 9th param = min
                rp.setStringValue1(minProductGroup);
                // 10th param = max
                rp.setStringValue2(maxProductGroup);
                // 11th param = min
                rp.setStringValue3(minProduct);
                // 12th param = max
                rp.setStringValue4(maxProduct);

                //-----------------------------------------------------------------------------------------------
                ArrayList parameters = new ArrayList();
                parameters.add(rp);
                // Saving the parameter list returns a run ID. It is passed to the report so the
                // report can look up the stored row, which is why this must happen before
                // printing.
                long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                //-----------------------------------------------------------------------------------------------

                if (!preview) {
                    PrintingEngineManager.getInstance().print(ren);
                } else {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
            } catch (Exception e) {
                // Errors on this thread cannot reach the closed dialog, so they are only passed to
                // the exception handler.
                ExceptionHandler.handle(e);
            }
        }

    }
}
