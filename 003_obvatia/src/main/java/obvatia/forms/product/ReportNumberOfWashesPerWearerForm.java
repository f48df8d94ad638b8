/*
 * Collects the range filters and options for the number-of-washes-per-wearer report in a dialog
 * and starts the report on a background thread. initializeMainPanel builds every field and then
 * calls fillDefaults, which loads the lowest and highest customer from the server and sets the
 * starting state. The All check boxes and the from/to listeners chain together: a customer change
 * resets departments and wearers, and a product change resets sizes. Departments and wearers can
 * only be narrowed when one customer is chosen, and sizes only when one product is chosen.
 * actionOk checks each range in a fixed order and turns the choices into plain values. It passes
 * them to MyThread, which sets the report parameters and either prints or previews.
 */
package obvatia.forms.product;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Report dialog whose field state is kept consistent by the set...SelectionEnabled helpers and the
 * two check...Selection methods; the report itself runs in MyThread.
 */
public class ReportNumberOfWashesPerWearerForm extends ABSReportFormSelectionDialog {

    /**
     * Resource bundle for every label and message text; it is assigned in initializeMainPanel and
     * read by the constructor and by actionOk.
     */
    ABSResourceBundle res;
    JABSFaddingLabel lblMainSelection;
    JABSFaddingLabel lblMiscellaneousSelection;
    private JLabel lblFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;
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
    private JLabel lblFromSize;
    private JLabel lblToSize;
    private SizeDefinitionComboBox cmbFromSize;
    private SizeDefinitionComboBox cmbToSize;
    private JABSCheckBox cbAllSizes;
    private JLabel lblNumberOfWashes;
    private JABSSpinField dfNumberOfWashes;
    private JLabel lblPerPeriod;
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;
    private JABSCheckBox cbPagePerCustomer;

    /**
     * Lowest and highest customer loaded in fillDefaults; they refill the customer fields whenever
     * All customers is unchecked again, and stay null if loading failed.
     */
    Customer minCustomer;
    Customer maxCustomer;

    /**
     * Shared by fillDefaults, which looks up the saved print configuration for this report, and
     * MyThread, which opens the report engine with it.
     */
    private static final String reportName = "NumberOfWashesPerWearerPerProduct.rpt";

    public ReportNumberOfWashesPerWearerForm(Frame f) throws Exception {
        super(f);
        // res must already be set here; its only assignment in this class is in
        // initializeMainPanel.
        setTitle(res.getString("titleNumberOfWashesPerWearerReport"));
    }

    /**
     * Sets the starting state once all components exist: spinner range and value, customer range
     * from the server, and All selected for departments, wearers, product groups and products.
     */
    private void fillDefaults() {
        // Same 1 to 25 range that actionOk enforces; 5 is the preselected count.
        dfNumberOfWashes.setMinMaxValues(1, 25);
        dfNumberOfWashes.setIntValue(5);
        // A failure in either server call skips the rest of this block, leaving department and
        // wearer defaults unset, but the defaults after the catch still run.
        try {
            minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, false,
                    ABSSettings.getCurrentBusinessUnit().getID(), true, null);
            maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, false,
                    ABSSettings.getCurrentBusinessUnit().getID(), true, null);
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
            cbAllDepartments.setSelected(true);
            // Narrowing departments needs a single customer, so the All box is only usable when
            // the lowest and highest customer are the same one, for example when the business unit
            // has just one customer.
            cbAllDepartments.setEnabled(minCustomer != null
                    && maxCustomer != null && minCustomer.equals(maxCustomer));
            setDepartmentSelectionEnabled(false);
            cbAllWearers.setSelected(true);
            cbAllWearers.setEnabled(minCustomer != null
                    && maxCustomer != null && minCustomer.equals(maxCustomer));
            setWearerSelectionEnabled(false);

        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        // All customers starts unchecked, so the customer fields stay editable and show the full
        // min to max range loaded above.
        cbAllCustomers.setSelected(false);

        cbAllProductGroups.setSelected(true);
        setProductGroupSelectionEnabled(false);

        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);

        cbSelections.setSelected(true);
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance()
                .hasPrintConfiguration("ReportNumberOfWashesPerWearer", reportName,
                        ABSSettings.getWorkstationSettings());
        // The preview box follows the saved print configuration for this report and workstation,
        // and defaults to preview when none is found.
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);

        cbPagePerCustomer.setSelected(true);

    }

    /**
     * Toggles the product group range; disabling clears both combos, and enabling preselects the
     * first and last entries so the range covers the whole list, for example indexes 0 and 3 for a
     * list of four groups.
     */
    private void setProductGroupSelectionEnabled(boolean enabled) {
        if(!enabled) {  // clear fields if not enabled
            cmbFromProductGroup.clearField();
            cmbToProductGroup.clearField();
        }
        cmbFromProductGroup.setEnabled(enabled);
        cmbToProductGroup.setEnabled(enabled);
        if(enabled) {
            cmbFromProductGroup.setSelectedIndex(0);
            cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
        }
    }

    /**
     * Any change to the product All box resets sizes to All and locks that box, because sizes are
     * only offered once from and to product are the same; checkProductSelection unlocks it.
     */
    private void setProductSelectionEnabled(boolean enabled){
        cbAllSizes.setSelected(true);
        cbAllSizes.setEnabled(false);
        setSizeSelectionEnabled(false);
        if(enabled) {
            srfFromProduct.setEnabled(true);
            srfToProduct.setEnabled(true);
        } else {
            srfFromProduct.clearField();
            srfToProduct.clearField();
            srfFromProduct.setEnabled(false);
            srfToProduct.setEnabled(false);
        }
    }

    /**
     * Sizes are loaded per product, so enabling needs both product fields filled; otherwise the
     * combos are left enabled but unrefreshed.
     */
    private void setSizeSelectionEnabled(boolean enabled) {
        if(!enabled) {  // clear fields if not enabled
            cmbFromSize.clearField();
            cmbToSize.clearField();
        }
        cmbFromSize.setEnabled(enabled);
        cmbToSize.setEnabled(enabled);
        if(enabled) {
            if(srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null) {
                return;
            }
            // Both size lists are built from the from product, which matches the to product
            // whenever the size All box could be unchecked.
            cmbFromSize.refresh(srfFromProduct.getSelectedProduct().getID());
            cmbToSize.refresh(srfFromProduct.getSelectedProduct().getID());
            // First and last sizes are preselected so the initial range spans every size of the
            // product.
            cmbFromSize.setSelectedIndex(0);
            cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize() - 1);
        }
    }

    /**
     * Clears or refills the customer range; on enabling it restores the server's min and max
     * customer instead of leaving the fields empty.
     */
    private void setCustomerSelectionEnabled(boolean enabled) {

        if(!enabled) {  // clear fields if not enabled
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
        }
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);

        if(enabled) {
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
        }
        // A customer change always invalidates department and wearer choices, so they are reset
        // here as well as from the field listeners.
        checkCustomerSelection();
    }

    /**
     * Department range depends on the chosen customer; disabling drops the not-null rule and
     * empties both combos, enabling restores the rule and reloads departments.
     */
    private void setDepartmentSelectionEnabled(boolean enabled) {
        cmbFromDepartment.setEnabled(enabled);
        cmbToDepartment.setEnabled(enabled);

        if(!enabled) {  // clear fields if not enabled
            cmbFromDepartment.setNotNull(false);
            cmbToDepartment.setNotNull(false);
            cmbFromDepartment.setSelectedItem(null);
            cmbToDepartment.setSelectedItem(null);
        }
        if(enabled) {
            cmbFromDepartment.setNotNull(true);
            cmbToDepartment.setNotNull(true);
            // Without both customers there is nothing to load, so the combos stay enabled but keep
            // their old contents.
            if(srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) {
                return;
            }
            // Departments are loaded for the from customer only; this path is reached only after
            // All departments could be unchecked, which needs from and to customer to be equal.
            cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
            cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
            // Preselects the first and last department so the default narrowed range still
            // includes every department.
            cmbFromDepartment.setSelectedIndex(0);
            cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
        }
    }

    /**
     * Same pattern as departments: disabling empties the wearer fields and relaxes not-null,
     * enabling makes them required and limits searches to the from customer.
     */
    private void setWearerSelectionEnabled(boolean enabled) {
        srfFromWearer.setEnabled(enabled);
        srfToWearer.setEnabled(enabled);

        if(!enabled) {   // CLEAR FIELDS IF NOT ENABLED
            srfFromWearer.setNotNull(false);
            srfToWearer.setNotNull(false);
            srfFromWearer.setPersistentObject(null);
            srfToWearer.setPersistentObject(null);
        }
        if(enabled) {
            srfFromWearer.setNotNull(true);
            srfToWearer.setNotNull(true);
            srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
            srfToWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
        }
    }

    /**
     * Builds each label, field and check box in the order of the layout rows, wires the listeners,
     * places everything on mainPanel and finally applies the defaults.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.getBundle("ReportNumberOfWashesPerWearerForm_Res");

        lblMainSelection = new JABSFaddingLabel();
        lblMainSelection.setText(res.getString("lblMainSelection_Text"));

        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));

        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setNotNull(true);
        // Both customer fields use the same business unit filter so the from and to searches offer
        // the same customers.
        srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Any customer pick re-evaluates whether departments and wearers may be narrowed.
        srfFromCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });

        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("to"));

        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setNotNull(true);
        srfToCustomer.setFilterForProcessedOrDefaultBU(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });

        linkFromToField(srfFromCustomer, srfToCustomer);

        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("lblAll"));
        // Unchecking All enables the customer fields and vice versa; the checkbox state is read
        // after the click has toggled it.
        cbAllCustomers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });

        lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));

        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setNotNull(true);
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToDepartment = new JLabel();
        lblToDepartment.setText(res.getString("to"));

        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setNotNull(true);
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(cmbFromDepartment, cmbToDepartment);

        cbAllDepartments = new JABSCheckBox();
        cbAllDepartments.setText(res.getString("lblAll"));
        cbAllDepartments.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
            }
        });

        lblFromWearer = new JLabel();
        lblFromWearer.setText(res.getString("lblFromWearer_Text"));

        // Wearer fields search wearer employments; setFilterForActive(false) is set on both, and
        // actionOk later reads the wearer number from the employment.
        srfFromWearer = new JABSWearerEmploymentSearchField();
        srfFromWearer.setNotNull(true);
        srfFromWearer.setFilterForActive(false);
        srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToWearer = new JLabel();
        lblToWearer.setText(res.getString("to"));

        srfToWearer = new JABSWearerEmploymentSearchField();
        srfToWearer.setNotNull(true);
        srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToWearer.setFilterForActive(false);

        linkFromToField(srfFromWearer, srfToWearer);

        cbAllWearers = new JABSCheckBox();
        cbAllWearers.setText(res.getString("lblAll"));
        cbAllWearers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setWearerSelectionEnabled(!cbAllWearers.isSelected());
            }
        });

        lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));

        cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbFromProductGroup.setNotNull(true);
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToProductGroup = new JLabel();
        lblToProductGroup.setText(res.getString("to"));

        cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbToProductGroup.setNotNull(true);
        cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(cmbFromProductGroup, cmbToProductGroup);

        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText(res.getString("lblAll"));
        cbAllProductGroups.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
            }
        });

        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));

        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setNotNull(true);
        // Both product fields get the same type and the same allowed merchandise types, so from
        // and to search the same set of products.
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Any product pick re-evaluates whether sizes may be narrowed.
        srfFromProduct.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkProductSelection();
            }
        });

        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("to"));

        srfToProduct = new JABSProductSearchField();
        srfToProduct.setNotNull(true);
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToProduct.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkProductSelection();
            }
        });

        linkFromToField(srfFromProduct, srfToProduct);

        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("lblAll"));
        cbAllProducts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });

        lblFromSize = new JLabel();
        lblFromSize.setText(res.getString("lblFromSize_Text"));

        cmbFromSize = SizeDefinitionComboBox.createComboBox();
        cmbFromSize.setNotNull(true);
        cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromSize.setNotNull(true);

        lblToSize = new JLabel();
        lblToSize.setText(res.getString("to"));

        cmbToSize = SizeDefinitionComboBox.createComboBox();
        cmbToSize.setNotNull(true);
        cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToSize.setNotNull(true);

        linkFromToField(cmbFromSize, cmbToSize);

        cbAllSizes = new JABSCheckBox();
        cbAllSizes.setText(res.getString("lblAll"));
        cbAllSizes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setSizeSelectionEnabled(!cbAllSizes.isSelected());
            }
        });

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

        lblNumberOfWashes = new JLabel();
        lblNumberOfWashes.setText(res.getString("lblNumberOfWashes_Text"));

        // The spinner gets its range here and again in fillDefaults, which also sets its starting
        // value.
        dfNumberOfWashes = new JABSSpinField();
        dfNumberOfWashes.setNotNull(true);
        dfNumberOfWashes.setMinMaxValues(1, 25);
        // Links the label to the spinner so it acts as the spinner's accessible label.
        lblNumberOfWashes.setLabelFor(dfNumberOfWashes);

        lblPerPeriod = new JLabel();
        lblPerPeriod.setText(res.getString("lblPerPeriod_Text"));

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));

        cbPagePerCustomer = new JABSCheckBox();
        cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text"));

        // Every selection row follows the same pattern: label, from field, to label, to field, All
        // box; the two fading labels head the selection and miscellaneous sections.
        mainPanel = new ABSGridBagPanel();
        mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblFromCustomer, 2, 1);
        mainPanel.addComponent(srfFromCustomer, 2, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, 2, 5);
        mainPanel.addComponent(srfToCustomer, 2, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, 2, 9, 1, 1);

        mainPanel.addComponent(lblFromDepartment, 3, 1);
        mainPanel.addComponent(cmbFromDepartment, 3, 2, 3, 1);
        mainPanel.addComponent(lblToDepartment, 3, 5);
        mainPanel.addComponent(cmbToDepartment, 3, 6, 3, 1);
        mainPanel.addComponent(cbAllDepartments, 3, 9, 1, 1);

        mainPanel.addComponent(lblFromWearer, 4, 1);
        mainPanel.addComponent(srfFromWearer, 4, 2, 3, 1);
        mainPanel.addComponent(lblToWearer, 4, 5);
        mainPanel.addComponent(srfToWearer, 4, 6, 3, 1);
        mainPanel.addComponent(cbAllWearers, 4, 9, 1, 1);

        mainPanel.addComponent(lblFromProductGroup, 5, 1);
        mainPanel.addComponent(cmbFromProductGroup, 5, 2, 3, 1);
        mainPanel.addComponent(lblToProductGroup, 5, 5);
        mainPanel.addComponent(cmbToProductGroup, 5, 6, 3, 1);
        mainPanel.addComponent(cbAllProductGroups, 5, 9, 1, 1);

        mainPanel.addComponent(lblFromProduct, 6, 1);
        mainPanel.addComponent(srfFromProduct, 6, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, 6, 5);
        mainPanel.addComponent(srfToProduct, 6, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, 6, 9, 1, 1);

        mainPanel.addComponent(lblFromSize, 7, 1);
        mainPanel.addComponent(cmbFromSize, 7, 2, 3, 1);
        mainPanel.addComponent(lblToSize, 7, 5);
        mainPanel.addComponent(cmbToSize, 7, 6, 3, 1);
        mainPanel.addComponent(cbAllSizes, 7, 9, 1, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, 8, 1, 9, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblNumberOfWashes, 9, 1);
        mainPanel.addComponent(dfNumberOfWashes, 9, 2, 1, 1);
        mainPanel.addComponent(lblPerPeriod, 9, 3);

        mainPanel.addComponent(cbSelections, 9, 6, 3, 1);
        mainPanel.addComponent(cbPreview, 10, 6, 3, 1);
        mainPanel.addComponent(cbPagePerCustomer, 11, 6, 3, 1);

        // Must run last, because the defaults touch every component created above and would hit
        // null fields if called earlier.
        fillDefaults();

    }

    /**
     * Validates the ranges in order customer, department, wearer, product group, product, size and
     * washes; the first failure shows an error and returns false, and success starts the report
     * thread and returns true.
     */
    @Override
    public boolean actionOk() {

        // Numeric ranges are checked by number, so a from customer numbered 120 with a to customer
        // numbered 100 is rejected with msgMaxCustomer1.
        long minCustomerNo = 0;
        long maxCustomerNo = 0;
        if(!cbAllCustomers.isSelected()) {
            if(srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
            if(srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            if(maxCustomerNo < minCustomerNo) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minCustomerNo = 0;
            maxCustomerNo = 999999999999L;
        }

        long minDepartmentCode = 0;
        long maxDepartmentCode = 0;
        if(!cbAllDepartments.isSelected()) {
            if(cmbFromDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinDepartment"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Department bounds are compared by department number, not by position in the combo.
            minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
            if(cmbToDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
            if(maxDepartmentCode < minDepartmentCode) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment1"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minDepartmentCode = 0;
            maxDepartmentCode = 999999;
        }

        long minWearerNo = 0;
        long maxWearerNo = 0;
        if(!cbAllWearers.isSelected()) {
            if(srfFromWearer.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinWearer"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Wearer bounds use the wearer number of the selected employment's wearer.
            minWearerNo = ((WearerEmployment) srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();
            if(srfToWearer.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxWearerNo = ((WearerEmployment) srfToWearer.getPersistentObject()).getWearer().getWearerNumber();
            if(maxWearerNo < minWearerNo) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer1"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minWearerNo = 0;
            maxWearerNo = 999999999999L;
        }

        // Code ranges are compared as strings with compareTo, so "10" against "9" passes because
        // '1' sorts before '9'.
        String minProductGroup = "";
        String maxProductGroup = "";
        if(!cbAllProductGroups.isSelected()) {
            if(cmbFromProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinProductGroup"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProductGroup = ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();
            if(cmbToProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProductGroup = ((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();
            if(minProductGroup.compareTo(maxProductGroup) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup1"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // Fixed string bounds replace the user's range when all product groups are selected;
            // the same approach is used for products and sizes below.
            minProductGroup = " ";
            maxProductGroup = "ZZZZZZ";
        }

        String minProduct = "";
        String maxProduct = "";
        if(!cbAllProducts.isSelected()) {
            if(srfFromProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();
            if(srfToProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProduct = srfToProduct.getSelectedProduct().getCode();
            if(minProduct.compareTo(maxProduct) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }

        String minSize = "";
        String maxSize = "";
        if(!cbAllSizes.isSelected()) {
            if(cmbFromSize.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinSize"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minSize = ((SizeDefinition) cmbFromSize.getSelectedItem()).getCode();
            if(cmbToSize.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxSize"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxSize = ((SizeDefinition) cmbToSize.getSelectedItem()).getCode();
            if(minSize.compareTo(maxSize) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxSize1"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minSize = " ";
            maxSize = "ZZZZZZZZZZZZ";
        }

        int numberOfWashes;
        numberOfWashes = dfNumberOfWashes.getIntValue();

        // Repeats the spinner's 1 to 25 range in case the field returns a value outside it; 0 or
        // 26 would be rejected here.
        if(!(numberOfWashes >= 1 && numberOfWashes <= 25)) {
            JOptionPane.showMessageDialog(this, res.getString("msgNumberOfWashes"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        boolean pagePerCustomer = cbPagePerCustomer.isSelected();

        boolean selections = cbSelections.isSelected();

        boolean preview = cbPreview.isSelected();

        Language language = null;

        // The report language is the user's current language when it translates descriptions,
        // otherwise the language of the current plant.
        if(ABSSettings.getCurrentLanguage().isTranslateDescription()) {
            language = ABSSettings.getCurrentLanguage();
        } else {
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }

        // The language is reloaded through the customer manager by ID; if that fails the error is
        // handled and the object already held is used.
        try {
            // reload the language through the customer manager
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),
                    Language.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        String languageCode = language.getCode();

        // All values are collected above on the dialog's thread and handed over, so the worker
        // never reads a component.
        try {
            // create and start worker thread
            new MyThread(minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode, minWearerNo, maxWearerNo,
                    minProductGroup, maxProductGroup, minProduct, maxProduct, minSize, maxSize, numberOfWashes,
                    pagePerCustomer, selections, preview, languageCode).start();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }

        // true only means the worker started; errors inside the report run are handled in the
        // thread and do not reach this method.
        return true;
    }

    /**
     * Resets the department and wearer selection to "all"; these can only be narrowed
     * when the from and to customer are the same.
     */
    public void checkCustomerSelection() {
        cbAllDepartments.setSelected(true);
        cbAllWearers.setSelected(true);
        setDepartmentSelectionEnabled(false);
        setWearerSelectionEnabled(false);
        if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) {
            cbAllDepartments.setEnabled(false);
            cbAllWearers.setEnabled(false);
            return;
        }
        // Both boxes are unlocked only for equal customers; picking customers 100 to 120 keeps
        // departments and wearers at All.
        cbAllDepartments.setEnabled(srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()));
        cbAllWearers.setEnabled(srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()));
    }

    /**
     * Resets sizes to All on every product change; the size All box is unlocked only when both
     * products are set and equal.
     */
    public void checkProductSelection() {
        cbAllSizes.setSelected(true);
        setSizeSelectionEnabled(false);
        // If either product is empty the size All box keeps whatever enabled state it had, which
        // setProductSelectionEnabled leaves as locked.
        if (srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null) {
            return;
        }
        cbAllSizes.setEnabled(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
    }

    /**
     * Worker that builds and sends the report; it keeps its own copy of every selection value so
     * run needs nothing from the dialog but the current business unit.
     */
    private class MyThread extends Thread {

        long minCustomerNo;
        long maxCustomerNo;
        long minDepartmentCode;
        long maxDepartmentCode;
        long minWearerNo;
        long maxWearerNo;
        String minProductGroup;
        String maxProductGroup;
        String minProduct;
        String maxProduct;
        String minSize;
        String maxSize;
        int numberOfWashes;
        boolean pagePerCustomer;
        boolean selections;
        boolean preview;
        String languageCode;

        MyThread(long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode,
                 long minWearerNo,
                 long maxWearerNo, String minProductGroup, String maxProductGroup, String minProduct, String maxProduct,
                 String minSize,
                 String maxSize, int numberOfWashes, boolean pagePerCustomer, boolean selections, boolean preview,
                 String languageCode) throws RemoteException {
            // A daemon thread does not keep the JVM alive, so closing the application does not
            // wait for a running report.
            setDaemon(true);

            this.numberOfWashes = numberOfWashes;
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.minDepartmentCode = minDepartmentCode;
            this.maxDepartmentCode = maxDepartmentCode;
            this.minWearerNo = minWearerNo;
            this.maxWearerNo = maxWearerNo;
            this.minProductGroup = minProductGroup;
            this.maxProductGroup = maxProductGroup;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.minSize = minSize;
            this.maxSize = maxSize;
            this.pagePerCustomer = pagePerCustomer;
            this.selections = selections;
            this.preview = preview;
            this.languageCode = languageCode;
        }

        @Override
        public void run() {
            try {
                // The engine is created from the shared report file name, the same one
                // fillDefaults used for the print configuration lookup.
                ReportEngineNew ren = new ReportEngineNew(reportName);

                // option parameters
                ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
                ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
                ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
                ren.setParameter("{?PARAM_MIN_WEARER}", String.valueOf(minWearerNo));
                ren.setParameter("{?PARAM_MAX_WEARER}", String.valueOf(maxWearerNo));
                ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
                ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
                ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
                ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
                ren.setParameter("{?PARAM_MIN_SIZE}", minSize);
                ren.setParameter("{?PARAM_MAX_SIZE}", maxSize);
                ren.setParameter("{?PARAM_NR_WASHES}", String.valueOf(numberOfWashes));

                // GENERAL PARAMETERS
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                ren.setParameter("{?PARAM_BUSINESSUNITID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
                ren.setParameter("{?PARAM_PAGEBREAK_CUSTOMER}", String.valueOf(pagePerCustomer));
                ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                // Preview shows the report on screen; otherwise it is sent straight to printing
                // through the same manager.
                if (!preview) {
                    PrintingEngineManager.getInstance().print(ren);
                } else {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }

            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }
}
