/*
 * Sales price variant of the shared product-and-size price form; it loads, updates, creates and
 * deletes GeneralSalesPrice objects through the contract manager and limits the product search to
 * allowed merchandise types 2 and 1.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.proxy.ProxyAppServer;

/**
 * Form of a general sales price of a product in a size.
 */
public class JGeneralSalesPrice extends JGeneralPSPrice {

    public JGeneralSalesPrice() {
        setCurrentObject(new GeneralSalesPrice());
    }

    /** whether only active products are offered; called while the form is built */
    protected boolean isAdditionalProductFilter() {
        return false;
    }

    @Override
    protected void initialize() {
        // super.initialize creates srfProduct, so it must run before the product field is narrowed
        // here.
        super.initialize();
        srfProduct.setAllowedTypesOfMerchandize(2, 1);
        if (isAdditionalProductFilter())
            srfProduct.setFilterForActive(true);
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getContractMgr().genericLoad(id, GeneralSalesPrice.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The ID returned by the server is written back so later store and remove calls address
        // the created object.
        po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getContractMgr().genericDelete(getCurrentObject().getID(), GeneralSalesPrice.class);
    }
}
