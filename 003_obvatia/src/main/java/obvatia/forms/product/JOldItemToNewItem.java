/*
 * Edits one OldItemToNewItem, which pairs an old product, size and finishing method with a new
 * product, size and finishing method. On each side, the product search field's action listener
 * refreshes that side's size and finishing method combos for the chosen product, or uses the
 * no-argument refresh when none is chosen. Showing a record sets each side's product first,
 * refreshes its combos, and then selects the stored size and method by ID; saving reads all six
 * widgets back. Persistence is one generic product manager call per operation.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.OldItemToNewItem;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Screen for one conversion of items: old product, size and finishing method to new ones. The
 * size and finishing method combos follow the product chosen above them.
 */
public class JOldItemToNewItem extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ConvertProduct_Res");
    protected JABSProductSearchField srfOldProduct;
    protected SizeDefinitionComboBox cmbOldSize;
    protected FinishingMethodComboBox cmbOldFinishingMethod;
    protected JABSProductSearchField srfNewProduct;
    protected SizeDefinitionComboBox cmbNewSize;
    protected FinishingMethodComboBox cmbNewFinishingMethod;

    /**
     * Starts with a new OldItemToNewItem, so the mapping methods have an object before any load.
     */
    public JOldItemToNewItem() {
        super();
        setCurrentObject(new OldItemToNewItem());
    }

    /**
     * The ID returned by genericCreate is written onto the current object, so later store and
     * remove calls use it.
     */
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, OldItemToNewItem.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), OldItemToNewItem.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    /**
     * Any of the six widgets may return null, which is stored as it is. The casts expect the
     * search fields to hold Products and the combos to hold SizeDefinitions and FinishingMethods.
     */
    protected void mapScreenToObject(PersistentObject po) {
        OldItemToNewItem o = (OldItemToNewItem) po;
        o.setOldProduct((Product) srfOldProduct.getPersistentObject());
        o.setOldSize((SizeDefinition) cmbOldSize.getSelectedItem());
        o.setOldFinishingMethod((FinishingMethod) cmbOldFinishingMethod.getSelectedItem());
        o.setNewProduct((Product) srfNewProduct.getPersistentObject());
        o.setNewSize((SizeDefinition) cmbNewSize.getSelectedItem());
        o.setNewFinishingMethod((FinishingMethod) cmbNewFinishingMethod.getSelectedItem());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        OldItemToNewItem o = (OldItemToNewItem) po;
        srfOldProduct.setPersistentObject(o.getOldProduct());
        // The refresh runs before the selection, so the stored size and finishing method are
        // looked up among the entries listed for this product.
        refreshForProduct(o.getOldProduct(), cmbOldSize, cmbOldFinishingMethod);
        select(cmbOldSize, o.getOldSize());
        select(cmbOldFinishingMethod, o.getOldFinishingMethod());
        srfNewProduct.setPersistentObject(o.getNewProduct());
        refreshForProduct(o.getNewProduct(), cmbNewSize, cmbNewFinishingMethod);
        select(cmbNewSize, o.getNewSize());
        select(cmbNewFinishingMethod, o.getNewFinishingMethod());
    }

    /**
     * Selects by ID, so the match does not depend on object identity; a null clears the selection.
     * All four combos share this helper, since each is a JABSComboBox.
     */
    private static void select(JABSComboBox combo, PersistentObject po) {
        if (po != null) {
            combo.setSelectedItemByID(po.getID());
        } else {
            combo.setSelectedItem(null);
        }
    }

    /** Lists the sizes and finishing methods of the product, all of them without a product. */
    private static void refreshForProduct(Product product, SizeDefinitionComboBox sizes, FinishingMethodComboBox methods) {
        // Both combos are refreshed with the product's ID; without a product, each falls back to
        // its no-argument refresh.
        if (product != null) {
            sizes.refresh(product.getID());
            methods.refresh(product.getID());
        } else {
            sizes.refresh();
            methods.refresh();
        }
    }

    public JComponent getFocusedComponent(int mode) {
        return srfOldProduct;
    }

    protected void jbInit() {
        res = ABSResourceBundle.getBundle("ConvertProduct_Res");
        srfOldProduct = new JABSProductSearchField();
        srfOldProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbOldSize = SizeDefinitionComboBox.createComboBox();
        cmbOldFinishingMethod = FinishingMethodComboBox.createComboBox();
        srfNewProduct = new JABSProductSearchField();
        srfNewProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbNewSize = SizeDefinitionComboBox.createComboBox();
        cmbNewFinishingMethod = FinishingMethodComboBox.createComboBox();
        // Each search field refreshes only its own side's combos when it fires an action, so
        // changing the old product never touches the new side.
        srfOldProduct.addActionListener(e -> refreshForProduct((Product) srfOldProduct.getPersistentObject(), cmbOldSize, cmbOldFinishingMethod));
        srfNewProduct.addActionListener(e -> refreshForProduct((Product) srfNewProduct.getPersistentObject(), cmbNewSize, cmbNewFinishingMethod));

        ABSGridBagPanel panel = new ABSGridBagPanel();
        // line goes up after each field, giving six rows: old product, size and method, then new
        // product, size and method.
        int line = 1;
        panel.addComponent(new JLabel(res.getString("lblOldProduct")), line, 1);
        panel.addComponent(srfOldProduct, line++, 2);
        panel.addComponent(new JLabel(res.getString("lblOldSize")), line, 1);
        panel.addComponent(cmbOldSize, line++, 2);
        panel.addComponent(new JLabel(res.getString("lblOldFinishingMethod")), line, 1);
        panel.addComponent(cmbOldFinishingMethod, line++, 2);
        panel.addComponent(new JLabel(res.getString("lblNewProduct")), line, 1);
        panel.addComponent(srfNewProduct, line++, 2);
        panel.addComponent(new JLabel(res.getString("lblNewSize")), line, 1);
        panel.addComponent(cmbNewSize, line++, 2);
        panel.addComponent(new JLabel(res.getString("lblNewFinishingMethod")), line, 1);
        panel.addComponent(cmbNewFinishingMethod, line++, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
