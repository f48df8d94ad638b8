package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.MarketSegment;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;

/**
 * Form of a market segment: its code and descriptions per language.
 */
public final class JMarketSegment extends JPOCodeMLDescription {

    public JMarketSegment() {
        super();
        setCurrentObject(new MarketSegment(-1));
    }

    @Override
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
    }

    @Override
    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, MarketSegment.class);
    }

    @Override
    public void remove() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), MarketSegment.class);
    }

    @Override
    public void store() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
    }
}
