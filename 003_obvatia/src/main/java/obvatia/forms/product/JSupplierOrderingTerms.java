/*
 * Edits one set of supplier ordering terms: start date, delivery days, minimum order quantity,
 * package quantity and transport charge percentage. The terms hang under a parent that is a
 * supplier model, a supplier product or a supplier product size. mapObjectToScreen resolves the
 * parent chain and fills the read-only header rows and the editable fields. In insert mode it uses
 * defaults instead of the stored values. mapScreenToObject writes the fields back, attaches the
 * term to its direct parent and records a level from 1 to 3. validateObject first aligns the
 * minimum quantity to the package quantity, then rejects a start date already used by another term
 * in the parent form's table.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JSupplierOrderingTerms extends JABSPresentationObject {
    protected JLabel lblSupplier;
    protected JABSRedisplayField txtSupplier;
    protected JLabel lblSupplierModel;
    protected JLabel lblSupplierProduct;
    protected JLabel lblSupplierProductSize;
    protected JABSRedisplayField txtSupplierModel;
    protected JABSRedisplayField txtSupplierProduct;
    protected JABSRedisplayField txtSupplierProductSize;
    protected JABSFaddingLabel titleOrderingTermsDetails;
    protected JLabel lblStartDate;
    protected JABSDateField dfStartDate;
    /**
     * Holds the delivery-day controls; it is filled in mapObjectToScreen, read back in
     * mapScreenToObject and laid out in its own row of the details grid.
     */
    private SupplierDeliveryDaysPanel deliveryDaysPanel;
    protected JLabel lblMinimumOrderQty;
    protected JABSSpinField spMinimumOrderQuantity;
    protected JLabel lblPackageQty;
    protected JABSSpinField spPackageQty;
    protected JLabel lblTransportCost;
    protected JABSSpinField spTransportCost;

    protected JPanel panel1;
    protected ABSGridBagPanel panelHeaderInfo;
    protected JPanel panel2;
    protected ABSGridBagPanel panelOrderingTerms;
    protected ABSResourceBundle res;
    /**
     * Captured once, when the form object is built, and used as the default start date for a new
     * term in insert mode.
     */
    protected Date currentDate = new Date(System.currentTimeMillis());
    /**
     * The four parent-chain fields are set by both mapping methods and read by
     * setHeaderComponentsVisible and the getters, so they keep whatever the last mapping call
     * found.
     */
    SupplierModel supplierModel;
    AggSupplierProduct supplierProduct;
    AggSupplierProductSize supplierProductSize;
    PersistentObject parent;
    Supplier supplier;
    /**
     * Only written by setMinOrderQuantity, which keeps a copy of the minimum quantity it last
     * checked.
     */
    private int minOrderQtyCurrentValue = 0;
    /**
     * Starts with a placeholder term whose ID is -1, the same value mapScreenToObject gives a
     * copied term.
     */
    public JSupplierOrderingTerms() {
        setCurrentObject(new AggSupplierOrderingTerms(-1));
    }

    /**
     * Expects po to be an AggSupplierOrderingTerms and the parent to be a size, a product or a
     * model. In insert mode (mode 1) the supplier's delivery day and fixed defaults take the place
     * of the term's stored values.
     */
    public void mapObjectToScreen(PersistentObject po) {
        AggSupplierOrderingTerms supplierOrderingTerms = (AggSupplierOrderingTerms) po;
        parent = getParentObject();
        setHeaderComponentsVisible(parent);
        dfStartDate.setDate(supplierOrderingTerms.getStartDate());
        spMinimumOrderQuantity.setValue(supplierOrderingTerms.getMinOrderQuantity());
        spPackageQty.setValue(supplierOrderingTerms.getPackageQuantity());
        spTransportCost.setValue(supplierOrderingTerms.getTransportChargePercentage());

        // Walks up from the most specific parent, so a size parent fills all four chain fields and
        // a model parent fills only the model and the supplier.
        if (parent != null) {
            if (parent instanceof AggSupplierProductSize) {
                supplierProductSize = (AggSupplierProductSize) parent;
                supplierProduct = supplierProductSize.getAggSupplierProduct();
                supplierModel = supplierProduct.getSupplierModel();
                supplier = supplierProduct.getSupplier();
            } else if (parent instanceof AggSupplierProduct) {
                supplierProduct = (AggSupplierProduct) parent;
                supplierModel = supplierProduct.getSupplierModel();
                supplier = supplierProduct.getSupplier();

            } else {
                // Any parent that is neither a size nor a product is cast to SupplierModel here,
                // so other parent types are not accepted.
                supplierModel = (SupplierModel) parent;
                supplier = supplierModel.getSupplier();
            }

            if (supplier != null) {
                txtSupplier.setText(supplier.getSupplierNumber() + " - " + supplier.getName());
                Date currentDate = new Date(System.currentTimeMillis());
                // A negative result from compareSQLDates, read as an inactive date before today,
                // paints the supplier field in the inactive colour. Otherwise it copies the model
                // field's background, which undoes an earlier inactive colouring.
                if (ABSUtil.compareSQLDates(supplier.getDateinactive(), currentDate) < 0)
                    txtSupplier.setBackground(ABSSettings.COLOR_INACTIVE);
                else
                    txtSupplier.setBackground(txtSupplierModel.getBackground());
            }
        }

        // mode 1: insert
        deliveryDaysPanel.mapObjectToPanel(supplier, getAccessLevel(),
                                            (getMode() == 1) ? supplier.getDeliveryDay()
                                                             : supplierOrderingTerms.getDeliveryDay());


        // Shows the size as "code | description". The description part is left empty when the size
        // has none in the current language, and the whole text is empty when there is no size.
        if (supplierProductSize != null) {
            SizeDefinition size = supplierProductSize.getSize();
            String sizeDesc = "";
            if (size != null) {
                if (size.getDescription(ABSSettings.getCurrentLanguage()) != null)
                    sizeDesc = size.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
            }
            txtSupplierProductSize.setText((size != null) ? size.getCode() + " | " + sizeDesc : "");
        }
        if (supplierProduct != null)
            txtSupplierProduct.setText(supplierProduct.getCode() + " - " + supplierProduct.getDescription());

        if (supplierModel != null)
            txtSupplierModel.setText(supplierModel.getCode() + " - " + supplierModel.getDescription());

        // In insert mode the stored values are ignored: start today, minimum 1, package 1,
        // transport 0. Editing or copying shows the term's own values.
        if (getMode() != 1) {

            dfStartDate.setDate(supplierOrderingTerms.getStartDate());
            spMinimumOrderQuantity.setValue(supplierOrderingTerms.getMinOrderQuantity());
            spPackageQty.setValue(supplierOrderingTerms.getPackageQuantity());
            spTransportCost.setValue(supplierOrderingTerms.getTransportChargePercentage());
        }
        else{
            dfStartDate.setDate(currentDate);
            spMinimumOrderQuantity.setValue(1);
            spPackageQty.setValue(1);
            spTransportCost.setValue(0);
        }

    } //mapObjectToScreen

    /**
     * A null object is ignored. Otherwise the screen values are written in, and the term is linked
     * to exactly one parent according to the parent's type.
     */
    protected void mapScreenToObject(PersistentObject po) {
        if (po == null)
            return;
        AggSupplierOrderingTerms supplierOrderingTerms = (AggSupplierOrderingTerms) po;
        // mode 4: copy
        if (getMode() == 4) {
            // Copy mode (mode 4) clears the ID to -1, so the copied term is not treated as the
            // original record it came from.
            supplierOrderingTerms.setID(-1);
        }
        PersistentObject parent = getParentObject();

        supplierOrderingTerms.setStartDate(dfStartDate.getSQLDate());


        // Delivery days are written by the panel itself, which fills the term's delivery-day data
        // from its controls.
        deliveryDaysPanel.mapPanelToObject(supplierOrderingTerms);


        supplierOrderingTerms.setMinOrderQuantity(spMinimumOrderQuantity.getIntValue());
        supplierOrderingTerms.setPackageQuantity(spPackageQty.getIntValue());
        supplierOrderingTerms.setTransportChargePercentage(spTransportCost.getIntValue());

        // Level 3 is a size parent, 2 a product parent and 1 a model parent. Only the setter for
        // that one parent is called, so each level carries a single parent link.
        if (parent instanceof AggSupplierProductSize) {
            supplierProductSize = (AggSupplierProductSize) parent;
            supplierProduct = supplierProductSize.getAggSupplierProduct();
            supplierModel = supplierProduct.getSupplierModel();
            supplier = supplierProduct.getSupplier();

            supplierOrderingTerms.setAggSupplierProductSize(supplierProductSize);

            supplierOrderingTerms.setOrderTermsLevel(3);

        } else if (parent instanceof AggSupplierProduct) {
            supplierProduct = (AggSupplierProduct) parent;
            supplierModel = supplierProduct.getSupplierModel();
            supplier = supplierProduct.getSupplier();

            supplierOrderingTerms.setAggSupplierProduct(supplierProduct);

            supplierOrderingTerms.setOrderTermsLevel(2);

        } else {
            // Unlike mapObjectToScreen there is no null check on the parent: a null parent reaches
            // this branch and the getSupplier call fails.
            supplierModel = (SupplierModel) parent;
            supplier = supplierModel.getSupplier();

            supplierOrderingTerms.setSupplierModel(supplierModel);

            supplierOrderingTerms.setOrderTermsLevel(1);
        }

    } //mapScreenToObject

    /**
     * Fetches the term by ID from the product manager on the application server. The ID is passed
     * through as given.
     */
    public PersistentObject load(long oID) throws Exception {
        AggSupplierOrderingTerms supplierOrderingTerms =
                (AggSupplierOrderingTerms) ProxyAppServer.getInstance().getProductMgr()
                .genericLoad(oID, AggSupplierOrderingTerms.class);
        return supplierOrderingTerms;
    } //load

    /**
     * Deletes by the ID of the term currently shown, so the form must hold a loaded term before
     * this is called.
     */
    public void remove() throws Exception {
        AggSupplierOrderingTerms supplierOrderingTerms = (AggSupplierOrderingTerms) getCurrentObject();
        ProxyAppServer.getInstance().getProductMgr().genericDelete(supplierOrderingTerms.getID(),
                                                                   AggSupplierOrderingTerms.class);
    } //remove

    /**
     * Creates every component before any layout method places it. The labels take their texts from
     * the ModelsPerSupplier_Res bundle.
     */
    protected void initialize() {
        res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");

        lblSupplier = new JLabel();
        lblSupplier.setText(res.getString("lblSupplier"));
        lblSupplier.setName("lblSupplier");

        txtSupplier = new JABSRedisplayField();
        txtSupplier.setName("txtSupplier");
        txtSupplier.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

        lblSupplierModel = new JLabel();
        lblSupplierModel.setText(res.getString("lblSupplierModel"));
        lblSupplierModel.setName("lblSupplierModel");

        txtSupplierModel = new JABSRedisplayField();
        txtSupplierModel.setName("txtSupplierModel");
        txtSupplierModel.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

        lblSupplierProduct = new JLabel();
        lblSupplierProduct.setText(res.getString("lblSupplierProduct"));
        lblSupplierProduct.setName("lblSupplierProduct");

        txtSupplierProduct = new JABSRedisplayField();
        txtSupplierProduct.setName("txtSupplierProduct");
        txtSupplierProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

        lblSupplierProductSize = new JLabel();
        lblSupplierProductSize.setText(res.getString("lblSupplierProductSize"));
        lblSupplierProductSize.setName("lblSupplierProductSize");

        txtSupplierProductSize = new JABSRedisplayField();
        txtSupplierProductSize.setName("txtSupplierProductSize");
        txtSupplierProductSize.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

        titleOrderingTermsDetails = new JABSFaddingLabel();
        titleOrderingTermsDetails.setText(res.getString("titleOrderingTermsDetails"));
        titleOrderingTermsDetails.setName("titleOrderingTermsDetails");

        lblStartDate = new JLabel();
        lblStartDate.setText(res.getString("lblStartDate"));
        lblStartDate.setName("lblStartDate");

        dfStartDate = new JABSDateField();
        dfStartDate.setName("dfStartDate");

        // The panel receives this form so it can refer back to it.
        deliveryDaysPanel = new SupplierDeliveryDaysPanel(this);

        lblMinimumOrderQty = new JLabel();
        lblMinimumOrderQty.setText(res.getString("lblMinimumOrderQty"));
        lblMinimumOrderQty.setName("lblMinimumOrderQty");

        spMinimumOrderQuantity = new JABSSpinField();
        spMinimumOrderQuantity.setName("spMinimumOrderQuantity");
        spMinimumOrderQuantity.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

        lblPackageQty = new JLabel();
        lblPackageQty.setText(res.getString("lblPackageQty"));
        lblPackageQty.setName("lblPackageQty");

        spPackageQty = new JABSSpinField();
        spPackageQty.setName("spPackageQty");
        spPackageQty.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

        // the minimum order quantity steps in multiples of the package quantity
        spPackageQty.addChangeListener(new ChangeListener() {
                                           @Override
                                           public void stateChanged(ChangeEvent e) {
                                               // Whenever the package quantity changes, the minimum
                                               // quantity spinner steps by it and cannot go below
                                               // it. For example, package 6 makes the minimum step
                                               // 6, 12, 18 and start at 6.
                                               int nextValue = spPackageQty.getIntValue();
                                               // Guards against a change event that arrives before
                                               // the minimum spinner has been created.
                                               if (spMinimumOrderQuantity != null) {
                                                   spMinimumOrderQuantity.setSpinStep(spPackageQty.getIntValue());
                                                   spMinimumOrderQuantity.setMinMaxValues(nextValue, Integer.MAX_VALUE);
                                               }
                                           }
                                       });


        lblTransportCost = new JLabel();
        lblTransportCost.setText(res.getString("lblTransportCost"));
        lblTransportCost.setName("lblTransportCost");

        spTransportCost = new JABSSpinField();
        spTransportCost.setName("spTransportCost");
        spTransportCost.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        // Limited to 0..100 because the value is stored as a transport charge percentage.
        spTransportCost.setMinMaxValues(0, 100);

        panel1 = new JPanel();
        panelHeaderInfo = new ABSGridBagPanel();
        panel2 = new JPanel();
        panelOrderingTerms = new ABSGridBagPanel();
    } //initialize

    /**
     * initialize must run before the two layout methods, which add the components it creates.
     * Their returned line numbers are not used here.
     */
    protected void jbInit() {
        initialize();

		jbInitHeader();
        jbInitOrderingTermsDetails();
        
        // The header is wrapped in its own panel at the north edge, and the details grid takes the
        // remaining centre space.
        setLayout(new BorderLayout());
        JPanel panelDummy = new JPanel();
        panelDummy.setLayout(new BorderLayout());
        panelDummy.add(panelHeaderInfo, BorderLayout.NORTH);
        add(panelDummy, BorderLayout.NORTH);
        add(panelOrderingTerms, BorderLayout.CENTER);
    } //jbInit

    protected int jbInitHeader() {
        int line = 1;
        panelHeaderInfo.addComponent(lblSupplier, line, 1);
        panelHeaderInfo.addFilledComponent(txtSupplier, line++, 2, 3, 1, 2);

        panelHeaderInfo.addComponent(lblSupplierModel, line, 1);
        panelHeaderInfo.addFilledComponent(txtSupplierModel, line++, 2, 2, 1, 2);

        panelHeaderInfo.addComponent(lblSupplierProduct, line, 1);
        panelHeaderInfo.addFilledComponent(txtSupplierProduct, line++, 2, 2, 1, 2);

        panelHeaderInfo.addComponent(lblSupplierProductSize, line, 1);
        panelHeaderInfo.addFilledComponent(txtSupplierProductSize, line++, 2, 2, 1, 2);
        
        return line;
    } //jbInitHeader

    protected int jbInitOrderingTermsDetails() {
        int line = 1;
        panelOrderingTerms.addFilledComponent(titleOrderingTermsDetails, line++, 1, 2, 1,
                                              2);
        ABSGridBagPanel dummyGridPanel = new ABSGridBagPanel();
        int linePanel = 1;
        dummyGridPanel.addComponent(lblStartDate, linePanel, 1);
        dummyGridPanel.addFilledComponent(dfStartDate, linePanel++, 2, 1, 1, 2);

        // The delivery-days panel adds its own content to the nested grid at the line between the
        // start date and the minimum quantity.
        deliveryDaysPanel.addPanel(dummyGridPanel, linePanel++);

        dummyGridPanel.addComponent(lblMinimumOrderQty, linePanel, 1);
        dummyGridPanel.addFilledComponent(spMinimumOrderQuantity, linePanel++, 2, 1, 1,
                                          2);

        dummyGridPanel.addComponent(lblPackageQty, linePanel, 1);
        dummyGridPanel.addFilledComponent(spPackageQty, linePanel++, 2, 1, 1, 2);

        dummyGridPanel.addComponent(lblTransportCost, linePanel, 1);
        dummyGridPanel.addFilledComponent(spTransportCost, linePanel++, 2, 1, 1, 2);
        panelOrderingTerms.addComponent(dummyGridPanel, line, 1, 2, 1);
        return line;
    } //jbInitOrderingTermsDetails

    protected boolean validateObject() {
        // This may change the minimum quantity and show a message before the duplicate check runs.
        setMinOrderQuantity(true);
        AggSupplierOrderingTerms currentSupplierOrderingTerm = (AggSupplierOrderingTerms) getCurrentObject();
        // Assumes the hosting form is an AggSupplierOrderingTermsDialog whose parent form is a
        // model, product or size form, each exposing the table of sibling terms.
        AggSupplierOrderingTermsDialog parentFrame = (AggSupplierOrderingTermsDialog) getParentDataEntryForm();
        JABSPresentationObjectGeneric parentPresentationObject = parentFrame.getParentPresentationObject();
        ArrayList<AggSupplierOrderingTerms> supplierOTList = null;
        if (parentPresentationObject instanceof JSupplierModel) {
            JSupplierModel parentPresentation = (JSupplierModel) parentPresentationObject;
            supplierOTList = parentPresentation.supplierModelOrderingTermsTable.getTableModel().getDataArray();
        } else if (parentPresentationObject instanceof JAggSupplierProduct) {
            JAggSupplierProduct parentPresentation = (JAggSupplierProduct) parentPresentationObject;
            supplierOTList = parentPresentation.supplierModelOrderingTermsTable.getTableModel().getDataArray();
        } else {
            // Any parent form that is not a model or product form is cast to the size form.
            JAggSupplierProductSize parentPresentation = (JAggSupplierProductSize) parentPresentationObject;
            supplierOTList = parentPresentation.supplierModelOrderingTermsTable.getTableModel().getDataArray();
        }

        // another ordering term with the same start date is not allowed
        for (AggSupplierOrderingTerms supplierOrderingTerm : supplierOTList) {
            // An entry is skipped when its start date differs, or when it equals the current term
            // while either has an ID of 0 or more or the mode is not insert. For example, when
            // editing, the term's own row is skipped, but another row with the same date fails
            // validation.
            if (((supplierOrderingTerm.equals(currentSupplierOrderingTerm))
                    && ((supplierOrderingTerm.getID() >= 0) || (currentSupplierOrderingTerm.getID() >= 0)
                    || (getMode() != 1)))
                    || ABSUtil.compareSQLDates(supplierOrderingTerm.getStartDate(),
                    currentSupplierOrderingTerm.getStartDate())
                    != 0) {
                continue;
            }

            // Stops at the first clash and shows one error message, so the user sees it once
            // however many rows share the date.
            JOptionPane.showMessageDialog(this, res.getString("msgNotValidOrderingTerm"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    } //validateObject

    public void actionDestroy() {
        super.actionDestroy();
    } //actionDestroy

    /**
     * Does nothing for a null parent. The supplier row is always shown, and each other
     * label-and-field pair is visible only when its chain field is set.
     */
    public void setHeaderComponentsVisible(PersistentObject parent) {
        if (parent == null)
            return;

        lblSupplierModel.setVisible(supplierModel != null);
        txtSupplierModel.setVisible(supplierModel != null);
        
        lblSupplierProduct.setVisible(supplierProduct != null);
        txtSupplierProduct.setVisible(supplierProduct != null);
        lblSupplierProductSize.setVisible(supplierProductSize != null);
        txtSupplierProductSize.setVisible(supplierProductSize != null);
    } //setHeaderComponentsVisible

    public SupplierModel getSupplierModel() {
        return supplierModel;
    } //getSupplierModel

    public void setSupplierModel(SupplierModel supplierModel) {
        this.supplierModel = supplierModel;
    } //setSupplierModel

    public AggSupplierProduct getSupplierProduct() {
        return supplierProduct;
    } //getSupplierProduct

    public void setSupplierProduct(AggSupplierProduct supplierProduct) {
        this.supplierProduct = supplierProduct;
    } //setSupplierProduct

    public AggSupplierProductSize getSupplierProductSize() {
        return supplierProductSize;
    } //getSupplierProductSize

    public void setSupplierProductSize(AggSupplierProductSize supplierProductSize) {
        this.supplierProductSize = supplierProductSize;
    } //setSupplierProductSize

    public Supplier getSupplier() {
        return supplier;
    } //getSupplier

    public void setSupplier(Supplier supplier) {
        this.supplier = supplier;
    } //setSupplier

    /**
     * Only delegates to the superclass, making the parent object available to callers of this
     * form.
     */
    public PersistentObject getParentObject() { 
        return super.getParentObject(); 
    } //getParentObject

    // If the minimum order quantity is not a multiple of the package quantity,
    // it is reset to the package quantity (optionally telling the user).
    private void setMinOrderQuantity(boolean withMessage) {
        // A package quantity of 0 skips the check, which avoids the modulo by zero.
        minOrderQtyCurrentValue = spMinimumOrderQuantity.getIntValue();
        int packageQty = spPackageQty.getIntValue();
        if (packageQty != 0) {
            // For example, package 6 and minimum 10 leaves remainder 4, so the minimum becomes 6,
            // while a minimum of 12 is kept.
            if((minOrderQtyCurrentValue % packageQty) != 0)
            {
                if (withMessage) {
                    JOptionPane.showMessageDialog(this, res.getString("msgMinOrderQty"));
                }
                // The value is reset to the package quantity, not rounded to the nearest multiple.
                spMinimumOrderQuantity.setIntValue(packageQty);
            }
        }
    }
} //class JSupplierOrderingTerms
