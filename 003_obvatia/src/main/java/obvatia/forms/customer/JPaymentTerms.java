/*
 * Gives payment terms the shared code-and-multilingual-description form. Its only additions are
 * create, load, remove and store, each a generic customer manager call on a PaymentTerms record.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.PaymentTerms;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;

/**
 * Form of a payment term: its code and descriptions per language.
 */
public final class JPaymentTerms extends JPOCodeMLDescription {

    public JPaymentTerms() {
        super();
        setCurrentObject(new PaymentTerms());
    }

    @Override
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The ID returned by the server is set on the current object, so later update and delete
        // calls reach the created row.
        po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
    }

    @Override
    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, PaymentTerms.class);
    }

    @Override
    public void remove() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), PaymentTerms.class);
    }

    @Override
    public void store() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
    }
}
