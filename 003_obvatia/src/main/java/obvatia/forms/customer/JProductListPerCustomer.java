package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteAssistantTransaction;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.MatOrderingInfo;
import obvatia.bl.customer.PlpcFixedWearers;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Subcontractor;
import obvatia.bl.product.TreatmentsPerSubcontractor;
import obvatia.forms.billing.ImageCarePLPCField;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.forms.product.SubcontractorComboBox;
import obvatia.forms.product.TreatmentsPerSubcontractorComboBox;
import obvatia.models.customer.StandardDeliveryHistoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Form of one product of a customer's product list: product, size and finishing method, the
 * period it is active, and the rental quantities of its four circulating inventories. A route
 * assistant transaction can be shown in it for approval. Its mat ordering info (MatOrderingInfoDialog,
 * a new line's saved with it) and a stored line's fixed wearers (PlpcFixedWearersTable) open from it;
 * a stored line shows its standard delivery lines (SDLPerPLPDPTable). Its image care (ImageCarePLPCField) and
 * budget protection (PLPCBudgetProtectionField) are edited in fields that open their dialogs; the real
 * quantity in circulation (JABSRealQtyInCircField) shows with its history. The subcontractor's treatment of its items is
 * chosen in two combos: the subcontractor (SubcontractorComboBox), then one of its treatments (TreatmentsPerSubcontractorComboBox).
 * Its delivery days (JProductDeliveryDays) are typed on the days the customer is delivered the product's type of merchandise.
 */
public class JProductListPerCustomer extends JABSPresentationObject {

    protected ABSResourceBundle res;
    protected JLabel lblCustomer, lblProduct, lblSizeDefinition, lblFinishingMethod, lblStartDate, lblEndDate, lblCircInventory;
    protected JLabel lblImageCare, lblBudgetProtection, lblRealQtyInCirc;
    protected ImageCarePLPCField imageCareField;
    protected PLPCBudgetProtectionField budgetProtectionField;
    protected JABSRealQtyInCircField realQtyInCircField;
    protected JLabel lblDeliveryDays;
    protected JProductDeliveryDays deliveryDaysField;
    /** the subcontractor's treatment the line's items get: the subcontractor, then one of its treatments */
    protected JLabel lblSubcontractor, lblTreatment;
    protected SubcontractorComboBox cmbSubcontractor;
    protected TreatmentsPerSubcontractorComboBox cmbTreatment;
    protected JABSRedisplayCustomer txtCustomer;
    protected JABSProductSearchField srfProduct;
    protected SizeDefinitionComboBox cmbSizeDefinition;
    protected FinishingMethodComboBox cmbFinishingMethod;
    public JABSDateField dfStartDate, dfEndDate;
    protected JABSRentalQtysField dfCircInventory1, dfCircInventory2, dfCircInventory3, dfCircInventory4;
    protected JButton btnDefineDelQty, btnMatOrderingInfo, btnFixedWearers;
    /** the mat ordering info of the line shown, which keeps a new line's until the line is saved */
    protected MatOrderingInfoDialog matOrderingInfoDialog;
    /** the product list line the form was filled from; in duplicate mode the one being copied */
    protected ProductListPerCustomer parentPLPC;
    /** the standard delivery lines of a stored line, per consumption point of its product */
    protected SDLPerPLPDPTable sdlTable;
    protected RouteAssistantTransaction routeAssistantTransaction;

    /** a pack's washes: charged for the pack (1), for its contents (2) or for both (3) */
    public static class ChargeWashesRBGroup extends ABSRBBtnGroupModel {
        public ChargeWashesRBGroup() {
            ABSResourceBundle r = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
            optionValues = new int[] { 1, 2, 3 };
            optionText = new String[] { r.getString("rbChargeWashesPack"), r.getString("rbChargeWashesContents"),
                    r.getString("rbChargeWashesPackAndContents") };
        }
    }

    /** a read-only field with the customer's number and name */
    protected static class JABSRedisplayCustomer extends obvatia.swing.JABSRedisplayField {
        void show(Customer c) {
            if (c == null)
                setText("", "");
            else
                setText(String.valueOf(c.getNumber()), c.getName(), c.isDisplayInactive());
        }
    }

    public JProductListPerCustomer() {
        setCurrentObject(new ProductListPerCustomer());
    }

    public SizeDefinitionComboBox getSizeDefinitionComboBox() {
        return cmbSizeDefinition;
    }

    public FinishingMethodComboBox getFinishingMethodComboBox() {
        return cmbFinishingMethod;
    }

    public JABSRentalQtysField getDfCircInventory1() {
        return dfCircInventory1;
    }

    public JABSRentalQtysField getDfCircInventory2() {
        return dfCircInventory2;
    }

    public JABSRentalQtysField getDfCircInventory3() {
        return dfCircInventory3;
    }

    public JABSRentalQtysField getDfCircInventory4() {
        return dfCircInventory4;
    }

    public void setEnabledDfCircInventory(boolean enabled) {
        for (JABSRentalQtysField f : new JABSRentalQtysField[] { dfCircInventory1, dfCircInventory2, dfCircInventory3, dfCircInventory4 })
            f.setEnabled(enabled);
    }

    public void setEnabledDefineDelQty(boolean enabled) {
        btnDefineDelQty.setEnabled(enabled);
    }

    public Product getProductSelected() {
        return srfProduct.getSelectedProduct();
    }

    public SizeDefinition getSizeDefinitionSelected() {
        return (SizeDefinition) cmbSizeDefinition.getSelectedItem();
    }

    public FinishingMethod getFinishingMethodSelected() {
        return (FinishingMethod) cmbFinishingMethod.getSelectedItem();
    }

    public ProductListPerCustomer getParentPLPC() {
        return parentPLPC;
    }

    /** shows the product, size, finishing method and start date that the transaction asks for */
    public void setRouteAssistantTransaction(RouteAssistantTransaction rat) {
        this.routeAssistantTransaction = rat;
        if (rat == null)
            return;
        if (rat.getProduct() != null) {
            srfProduct.setPersistentObject(rat.getProduct());
            refreshProductCombos();
        }
        cmbSizeDefinition.setSelectedItem(rat.getSizeDefinition());
        cmbFinishingMethod.setSelectedItem(rat.getFinishingMethod());
        if (rat.getDateActive() != null)
            dfStartDate.setDate(new Date(rat.getDateActive().getTime()));
    }

    private void refreshProductCombos() {
        Product p = srfProduct.getSelectedProduct();
        long id = p == null ? -1 : p.getID();
        cmbSizeDefinition.refresh(id);
        cmbFinishingMethod.refresh(id);
        refreshAllowedDeliveryDays();
    }

    /**
     * Offers the days on which the customer is delivered the product's type of merchandise (garments 2, else linen 1,
     * as a contract's new line takes them), each with the customer's delivery type.
     */
    private void refreshAllowedDeliveryDays() {
        ProductListPerCustomer plpc = (ProductListPerCustomer) getObject();
        Customer customer = getParentObject() instanceof Customer ? (Customer) getParentObject() : plpc == null ? null : plpc.getCustomer();
        Product product = srfProduct.getSelectedProduct();
        ArrayList<?> days = null;
        try {
            if (customer != null && product != null)
                days = ProxyAppServer.getInstance().getCustomerMgr().getDeliveryDaysPerCustomer(customer.getID(),
                        product.getTypeOfMerchandise() == 2 ? 2 : 1);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        deliveryDaysField.setAllowedValues(days, null);
    }

    protected void mapObjectToScreen(PersistentObject po) {
        ProductListPerCustomer plpc = (ProductListPerCustomer) po;
        parentPLPC = plpc;
        // a mat info kept for the line shown before is not this line's
        if (matOrderingInfoDialog != null) {
            matOrderingInfoDialog.dispose();
            matOrderingInfoDialog = null;
        }
        txtCustomer.show(plpc.getCustomer() != null ? plpc.getCustomer() : (Customer) getParentObject());
        srfProduct.setPersistentObject(plpc.getProduct());
        refreshProductCombos();
        // a stored line shows its own days; a new one is offered the customer's
        if (plpc.getDeliveryDays() != null)
            deliveryDaysField.setDeliveryDays(plpc.getDeliveryDays());
        cmbSizeDefinition.setSelectedItem(plpc.getSizeDefinition());
        cmbFinishingMethod.setSelectedItem(plpc.getFinishingMethod());
        dfStartDate.setDate(plpc.getDateActive() != null ? plpc.getDateActive() : new Date(System.currentTimeMillis()));
        dfEndDate.setDate(plpc.getDateInactive());
        Customer customer = plpc.getCustomer() != null ? plpc.getCustomer() : (Customer) getParentObject();
        for (JABSRentalQtysField f : new JABSRentalQtysField[] { dfCircInventory1, dfCircInventory2, dfCircInventory3, dfCircInventory4 })
            f.setParentPO(plpc, customer);
        // product, size and finishing method identify the line: fixed once it is stored
        boolean key = getMode() != 2 && getAccessLevel() == 0;
        srfProduct.setEnabled(key);
        cmbSizeDefinition.setEnabled(key);
        cmbFinishingMethod.setEnabled(key);
        enableFixedWearers();
        showStandardDeliveryLines();
        imageCareField.setProductListPerCustomer(plpc, true);
        // the customer's protections (of the customer the list was opened for) offer the line's
        Customer owner = getParentObject() instanceof Customer ? (Customer) getParentObject() : customer;
        budgetProtectionField.cbp = owner == null ? null : owner.getCustomerBudgetProtection();
        budgetProtectionField.setMode(getMode());
        budgetProtectionField.setValue(plpc);
        realQtyInCircField.setParentPO(plpc, underuseMethod() == 4);
        TreatmentsPerSubcontractor treatment = plpc.getTreatmentPerSubcontractor();
        if (treatment == null || treatment.getSubcontractor() == null)
            cmbSubcontractor.setSelectedNullItem();
        else
            cmbSubcontractor.setSelectedItemByID(treatment.getSubcontractor().getID());
        refreshTreatments();
        cmbTreatment.setSelectedItemByID(treatment == null ? -1 : treatment.getID());
    }

    /** offers the treatments of the subcontractor chosen */
    private void refreshTreatments() {
        Subcontractor subcontractor = (Subcontractor) cmbSubcontractor.getObjectSelected();
        if (subcontractor == null)
            cmbTreatment.setModelData(new ArrayList<TreatmentsPerSubcontractor>());
        else
            cmbTreatment.refresh(subcontractor.getID());
    }

    /** @return the plant's underuse method (setting UNDERUSEMETHOD): with 4 the real quantity in circulation is charged */
    private static int underuseMethod() {
        try {
            return ProxyAppServer.getInstance().getIntegerSettingValue("UNDERUSEMETHOD");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "UNDERUSEMETHOD");
            return 0;
        }
    }

    protected void mapScreenToObject(PersistentObject po) {
        ProductListPerCustomer plpc = (ProductListPerCustomer) po;
        if (plpc.getCustomer() == null && getParentObject() instanceof Customer)
            plpc.setCustomer((Customer) getParentObject());
        plpc.setProduct(getProductSelected());
        plpc.setSizeDefinition(getSizeDefinitionSelected());
        plpc.setFinishingMethod(getFinishingMethodSelected());
        plpc.setDateActive(dfStartDate.getSQLDate());
        plpc.setDateInactive(dfEndDate.isFilled() ? dfEndDate.getSQLDate() : obvatia.util.ABSUtil.getABSMaxDate());
        plpc.setImageCare(imageCareField.getSelectedOption());
        if (budgetProtectionField.plpc != null)
            plpc.setPlpcBudgetProtection(budgetProtectionField.plpc.getPlpcBudgetProtection());
        plpc.setTreatmentPerSubcontractor((TreatmentsPerSubcontractor) cmbTreatment.getObjectSelected());
        plpc.setDeliveryDays(deliveryDaysField.getDeliveryDays());
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getContractMgr().genericLoad(id, ProductListPerCustomer.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
    }

    /** creates the line with the mat ordering info kept for it, for the route assistant transaction shown */
    public void create() throws Exception {
        ProductListPerCustomer plpc = (ProductListPerCustomer) getCurrentObject();
        MatOrderingInfo matInfo = matOrderingInfoDialog == null ? null : matOrderingInfoDialog.getMatInfo();
        if (matInfo != null)
            matInfo.setProductListPerCustomer(plpc);
        plpc.setID(ProxyAppServer.getInstance().getContractMgr().addProductListPerCustomerAndSDL(plpc, null, matInfo,
                routeAssistantTransaction == null ? -1 : routeAssistantTransaction.getID(), false, false));
        if (matInfo != null)
            matOrderingInfoDialog.setMatInfo(null);
    }

    /** opens the mat ordering info of the line shown, once its mandatory fields are filled */
    protected void actionMatOrderingInfo() {
        if (!validateObject())
            return;
        try {
            if (matOrderingInfoDialog == null)
                matOrderingInfoDialog = new MatOrderingInfoDialog(getAccessLevel(), (ProductListPerCustomer) getCurrentObject());
            matOrderingInfoDialog.showMatInfo(getMode() == 3 ? 1 : getAccessLevel());
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    /** shows the fixed wearers of the stored line in a window of their own */
    protected void actionFixedWearers() {
        ProductListPerCustomer plpc = (ProductListPerCustomer) getObject();
        if (plpc.getAllPlpcFixedWearers() == null)
            plpc.setAllPlpcFixedWearers(new ArrayList<PlpcFixedWearers>());
        PlpcFixedWearersTable table = new PlpcFixedWearersTable(this);
        table.setAccessLevel(getMode() == 3 ? 1 : getAccessLevel());
        table.populate();
        JDialog window = new JDialog(SwingUtilities.getWindowAncestor(this), res.getString("titlePlpcFixedWearers"));
        window.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        window.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                removeChildObject(table);
                table.actionDestroy();
            }
        });
        window.getContentPane().add(table);
        window.pack();
        window.setLocationRelativeTo(this);
        window.setVisible(true);
    }

    /** a line's fixed wearers are written at once (PlpcFixedWearersTable): only a stored line opens them */
    private void enableFixedWearers() {
        btnFixedWearers.setEnabled((getMode() == 2 || getMode() == 3) && getObject() != null && getObject().getID() > 0);
    }

    public void setMode(int mode) {
        int before = getMode();
        super.setMode(mode);
        if (btnFixedWearers != null)
            enableFixedWearers();
        // a new line just saved shows its standard delivery lines
        if (sdlTable != null && before == 1 && mode == 2)
            showStandardDeliveryLines();
    }

    /**
     * Shows the standard delivery lines of a stored line. They are added and deleted here when its
     * product stands at one consumption point, on that point's standard delivery.
     */
    private void showStandardDeliveryLines() {
        ProductListPerCustomer plpc = (ProductListPerCustomer) getObject();
        boolean stored = (getMode() == 2 || getMode() == 3) && plpc != null && plpc.getID() > 0;
        sdlTable.setVisible(stored);
        if (!stored)
            return;
        try {
            ArrayList<?> points = ProxyAppServer.getInstance().getContractMgr().getAllPLPDPForPLPC(plpc.getCustomerID(),
                    plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID());
            ArrayList<?> lines = ProxyAppServer.getInstance().getContractMgr().getAllStandardDeliveryLinesForPLPC(plpc.getID());
            sdlTable.setAccessLevel(getMode() == 3 ? 1 : getAccessLevel());
            sdlTable.setPlpcPresentation(this);
            sdlTable.setProductListPerCustomer(plpc);
            sdlTable.setNoOfCP(points.size());
            if (points.size() == 1)
                sdlTable.setDistributionPointAndStandardDelivery(((ProductListPerDistributionPoint) points.get(0)).getDistributionPoint(),
                        lines.isEmpty() ? null : ((StandardDeliveryLine) lines.get(0)).getStandardDelivery());
            StandardDeliveryHistoryTableModel.getInstance().setDataArray(lines);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getContractMgr().genericDelete(getCurrentObject().getID(), ProductListPerCustomer.class);
    }

    protected void initialize() {
        res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
        lblCustomer = new JLabel(res.getString("lblCustomer_Text"));
        txtCustomer = new JABSRedisplayCustomer();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblProduct = new JLabel(res.getString("lblProduct_Text"));
        srfProduct = new JABSProductSearchField();
        srfProduct.setNotNull(true);
        srfProduct.addActionListener(evt -> {
            refreshProductCombos();
        });
        lblSizeDefinition = new JLabel(res.getString("lblSizeDefinition_Text"));
        cmbSizeDefinition = SizeDefinitionComboBox.createComboBox();
        cmbSizeDefinition.setNotNull(true);
        lblFinishingMethod = new JLabel(res.getString("lblFinishingMethod_Text"));
        cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbFinishingMethod.setNotNull(true);
        lblStartDate = new JLabel(res.getString("lblStartDate_Text"));
        dfStartDate = new JABSDateField();
        dfStartDate.setNotNull(true);
        lblEndDate = new JLabel(res.getString("lblEndDate_Text"));
        dfEndDate = new JABSDateField();
        lblCircInventory = new JLabel(res.getString("lblCircInventory1_Text"));
        dfCircInventory1 = new JABSRentalQtysField(JABSRentalQtysField.TYPE_RENTALQTY);
        dfCircInventory2 = new JABSRentalQtysField(JABSRentalQtysField.TYPE_RENTALQTY);
        dfCircInventory3 = new JABSRentalQtysField(JABSRentalQtysField.TYPE_RENTALQTY);
        dfCircInventory4 = new JABSRentalQtysField(JABSRentalQtysField.TYPE_RENTALQTY);
        btnDefineDelQty = new JButton(res.getString("btnDefineDelQty"));
        btnDefineDelQty.setEnabled(false);
        btnMatOrderingInfo = new JButton(res.getString("titleMatOrderingInfo"));
        btnMatOrderingInfo.addActionListener(evt -> actionMatOrderingInfo());
        btnFixedWearers = new JButton(res.getString("titlePlpcFixedWearers"));
        btnFixedWearers.addActionListener(evt -> actionFixedWearers());
        lblImageCare = new JLabel(res.getString("lblImageCare_Text"));
        imageCareField = new ImageCarePLPCField(this);
        lblBudgetProtection = new JLabel(ABSResourceBundle.getBundle("BudgetProtection_Res").getString("titleBudgetProtection"));
        budgetProtectionField = new PLPCBudgetProtectionField(this);
        lblRealQtyInCirc = new JLabel(res.getString("lblRealQtyInCirc_Text"));
        realQtyInCircField = new JABSRealQtyInCircField(obvatia.forms.MainFrame.getInstance());
        ABSResourceBundle subcontractorRes = ABSResourceBundle.getBundle("Subcontractor_Res");
        lblSubcontractor = new JLabel(subcontractorRes.getString("titleSubcontractor"));
        cmbSubcontractor = SubcontractorComboBox.createEmptyComboBox();
        cmbSubcontractor.refresh();
        cmbSubcontractor.addActionListener(evt -> refreshTreatments());
        lblTreatment = new JLabel(subcontractorRes.getString("titleTreatment"));
        cmbTreatment = TreatmentsPerSubcontractorComboBox.createEmptyComboBox();
        lblDeliveryDays = new JLabel(res.getString("lblDeliveryDays_Text"));
        deliveryDaysField = new JProductDeliveryDays();
        sdlTable = new SDLPerPLPDPTable(true);
        sdlTable.setVisible(false);
    }

    protected void jbInit() {
        initialize();
        ABSGridBagPanel panel = new ABSGridBagPanel();
        JLabel[] labels = { lblCustomer, lblProduct, lblSizeDefinition, lblFinishingMethod, lblStartDate, lblEndDate, lblImageCare,
                lblBudgetProtection, lblRealQtyInCirc, lblSubcontractor, lblTreatment, lblDeliveryDays };
        java.awt.Component[] fields = { txtCustomer, srfProduct, cmbSizeDefinition, cmbFinishingMethod, dfStartDate, dfEndDate, imageCareField,
                budgetProtectionField, realQtyInCircField, cmbSubcontractor, cmbTreatment, deliveryDaysField };
        int row = 1;
        for (int i = 0; i < labels.length; i++, row++) {
            panel.addComponent(labels[i], row, 1);
            panel.addFilledComponent(fields[i], row, 2, 4, 1, GridBagConstraints.HORIZONTAL);
        }
        panel.addComponent(lblCircInventory, row, 1);
        panel.addComponent(dfCircInventory1, row, 2);
        panel.addComponent(dfCircInventory2, row, 3);
        panel.addComponent(dfCircInventory3, row, 4);
        panel.addComponent(dfCircInventory4, row++, 5);
        panel.addComponent(btnDefineDelQty, row, 2);
        panel.addComponent(btnMatOrderingInfo, row, 3);
        panel.addComponent(btnFixedWearers, row, 4);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(sdlTable, BorderLayout.CENTER);
    }
}
