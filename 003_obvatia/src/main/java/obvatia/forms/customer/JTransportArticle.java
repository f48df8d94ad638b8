/*
 * Edits a transport article with the code and multilingual description fields inherited from
 * JPOCodeMLDescription, and sends load, create, update and delete to the contract manager's
 * generic calls on the application server proxy.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.TransportArticle;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;

/**
 * Form of a transport article: its code and descriptions per language.
 */
public final class JTransportArticle extends JPOCodeMLDescription {

    public JTransportArticle() {
        super();
        setCurrentObject(new TransportArticle());
    }

    @Override
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The server returns the new record's ID, which is written back into the current object.
        po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
    }

    @Override
    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getContractMgr().genericLoad(id, TransportArticle.class);
    }

    @Override
    public void remove() throws Exception {
        ProxyAppServer.getInstance().getContractMgr().genericDelete(getCurrentObject().getID(), TransportArticle.class);
    }

    @Override
    public void store() throws Exception {
        ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
    }
}
