/*
 * Form for contact person functions on top of the code and multilingual description base form; its
 * create, load, remove and store each map to the customer manager's generic call with the
 * ContactPersonFunction class, acting on the current object set in the constructor.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPersonFunction;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;

/**
 * Presentation Layer for Contact Person Function.
 */
public final class JContactPersonFunction extends JPOCodeMLDescription {

    /**
     * Class constructor.
     */
    public JContactPersonFunction() {
        super();
        setCurrentObject(new ContactPersonFunction());
    }

    @Override
    public void create() throws Exception {
        PersistentObject po = this.getCurrentObject();
        // The ID returned by the server is stored on the current object, so later store and remove
        // calls address the new record.
        po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
    }

    @Override
    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, ContactPersonFunction.class);
    }

    @Override
    public void remove() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr()
                .genericDelete(getCurrentObject().getID(), ContactPersonFunction.class);
    }

    @Override
    public void store() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
    }
}
