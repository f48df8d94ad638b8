package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.proxy.ProxyAppServer;

/**
 * Form of a general price of an emblem (a product in a size).
 */
public class JGeneralEmblemPrice extends JGeneralPSPrice {

    public JGeneralEmblemPrice() {
        setCurrentObject(new GeneralEmblemPrice());
    }

    /** whether only active products are offered; called while the form is built */
    protected boolean isAdditionalProductFilter() {
        return false;
    }

    @Override
    protected void initialize() {
        super.initialize();
        if (isAdditionalProductFilter())
            srfProduct.setFilterForActive(true);
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getContractMgr().genericLoad(id, GeneralEmblemPrice.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getContractMgr().genericDelete(getCurrentObject().getID(), GeneralEmblemPrice.class);
    }
}
