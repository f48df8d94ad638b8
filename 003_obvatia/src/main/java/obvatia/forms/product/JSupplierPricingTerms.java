/*
 * Edits one AggSupplierPriceTerms record: start date, order quantity, purchase price, and the two
 * whole-number settings pre-wash and code-uniquely. The map methods copy these between the fields
 * and the object, and create, load, remove and store pass the current object, or its ID, to the
 * product manager on the application server. setPricesPerItem switches the screen between per-item
 * prices, where the order quantity is locked, and volume prices, where it can be edited. For
 * per-item terms, fillDefaultValues then seeds a quantity of 1.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Maintenance screen for a price term of a supplier model, supplier product or supplier product size. Prices per item have an order quantity of one.
 */
public class JSupplierPricingTerms extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
    protected JABSDateField dfStartDate;
    protected JABSSpinField spOrderQuantity;
    protected JABSRealTextField txtPurchasePrice;
    protected JABSSpinField spPreWash;
    protected JABSSpinField spCodeUniquely;

    public JSupplierPricingTerms() {
        super();
        // A fresh AggSupplierPriceTerms gives the map methods an object to work on before any
        // record is loaded.
        setCurrentObject(new AggSupplierPriceTerms());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, AggSupplierPriceTerms.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), AggSupplierPriceTerms.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        AggSupplierPriceTerms o = (AggSupplierPriceTerms) po;
        o.setStartDate(dfStartDate.getSQLDate());
        // For per-item terms this reads the disabled spinner. It holds the 1 put there by
        // fillDefaultValues, or the quantity of a loaded record.
        o.setOrderQuantity(spOrderQuantity.getIntValue());
        o.setPurchasePrice(txtPurchasePrice.getValue());
        o.setPreWash(spPreWash.getIntValue());
        o.setCodeUniquely(spCodeUniquely.getIntValue());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        AggSupplierPriceTerms o = (AggSupplierPriceTerms) po;
        dfStartDate.setDate(o.getStartDate());
        spOrderQuantity.setIntValue(o.getOrderQuantity());
        txtPurchasePrice.setValue(o.getPurchasePrice());
        spPreWash.setIntValue(o.getPreWash());
        spCodeUniquely.setIntValue(o.getCodeUniquely());
    }

    public JComponent getFocusedComponent(int mode) {
        return dfStartDate;
    }

    /** whether the screen edits a price per item (order quantity 1) or a volume price */
    protected boolean pricesPerItem;

    public void setPricesPerItem(boolean pricesPerItem) {
        this.pricesPerItem = pricesPerItem;
        // The spinner already exists here because jbInit runs during construction. With per-item
        // prices the user can't change the quantity; with volume prices the spinner is enabled
        // again.
        spOrderQuantity.setEnabled(!pricesPerItem);
    }

    public void fillDefaultValues() {
        // Runs the base defaults first, so the quantity of 1 set below is the value that remains
        // afterwards.
        super.fillDefaultValues();
        if (pricesPerItem) {
            // Volume-price terms keep whatever default the base class gave the spinner.
            spOrderQuantity.setIntValue(1);
        }
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
        dfStartDate = new JABSDateField();
        spOrderQuantity = new JABSSpinField();
        txtPurchasePrice = new JABSRealTextField(10, 2);
        spPreWash = new JABSSpinField();
        spCodeUniquely = new JABSSpinField();

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblStartDate")), 1, 1);
        panel.addComponent(dfStartDate, 1, 2);
        panel.addComponent(new JLabel(res.getString("colOrderQuantity")), 2, 1);
        panel.addComponent(spOrderQuantity, 2, 2);
        panel.addComponent(new JLabel(res.getString("lblPurchasePrice")), 3, 1);
        panel.addComponent(txtPurchasePrice, 3, 2);
        panel.addComponent(new JLabel(res.getString("colPreWash")), 4, 1);
        panel.addComponent(spPreWash, 4, 2);
        panel.addComponent(new JLabel(res.getString("colCodeUniquely")), 5, 1);
        panel.addComponent(spCodeUniquely, 5, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
