/*
 * Extends the shared product and size price form with a finishing method. The finishing method
 * combo is refilled for the chosen product whenever an object is shown or a product is picked, and
 * its choice is saved on the GeneralInsurancePrice. jbInit lays out the inherited product and size
 * rows, then the finishing method row, then the inherited additional rows. Persistence is one
 * generic contract manager call per operation.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Form of a general garment insurance price of a product in a size and finishing method.
 */
public class JGeneralInsurancePrice extends JGeneralPSPrice {

    protected JLabel lblFinishingMethod;
    protected FinishingMethodComboBox cmbFinishingMethod;

    public JGeneralInsurancePrice() {
        setCurrentObject(new GeneralInsurancePrice());
    }

    /** whether only active products are offered; called while the form is built */
    protected boolean isAdditionalProductFilter() {
        return false;
    }

    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        super.mapObjectToScreen(po);
        Product p = srfProduct.getSelectedProduct();
        // -1 stands for no product; the refill comes before the selection so the stored method is
        // looked up among the product's methods.
        cmbFinishingMethod.refresh(p == null ? -1 : p.getID());
        cmbFinishingMethod.setSelectedItem(((GeneralInsurancePrice) po).getFinishingMethod());
        // The combo follows the product field's enabled state, so it is locked whenever the
        // product is.
        cmbFinishingMethod.setEnabled(srfProduct.isEnabled());
    }

    @Override
    protected void mapScreenToObject(PersistentObject po) {
        super.mapScreenToObject(po);
        ((GeneralInsurancePrice) po).setFinishingMethod((FinishingMethod) cmbFinishingMethod.getSelectedItem());
    }

    @Override
    protected void initialize() {
        super.initialize();
        srfProduct.setAllowedTypesOfMerchandize(2, 1);
        if (isAdditionalProductFilter())
            srfProduct.setFilterForActive(true);
        // Picking a product reloads the finishing methods for it, or for -1 when none is chosen.
        srfProduct.addActionListener(evt -> {
            Product p = srfProduct.getSelectedProduct();
            cmbFinishingMethod.refresh(p == null ? -1 : p.getID());
        });
        // The listener runs only on later product choices, so the combo created below exists by
        // then.
        lblFinishingMethod = new JLabel(res.getString("lblFinishingMethod_Text"));
        cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbFinishingMethod.setNotNull(true);
    }

    @Override
    protected void jbInit() {
        initialize();
        ABSGridBagPanel panel = new ABSGridBagPanel();
        // jbInitProductSizeInfo returns the next free row; row++ moves past the finishing method
        // row so the additional rows start below it.
        int row = jbInitProductSizeInfo(panel, 1);
        panel.addComponent(lblFinishingMethod, row, 1);
        panel.addComponent(cmbFinishingMethod, row++, 3, 5, 1);
        jbInitAdditionlInfo(panel, row);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.WEST);
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getContractMgr().genericLoad(id, GeneralInsurancePrice.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getContractMgr().genericDelete(getCurrentObject().getID(), GeneralInsurancePrice.class);
    }
}
