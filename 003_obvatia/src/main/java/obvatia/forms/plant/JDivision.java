/*
 * Edits a Division through the shared code-and-description form, with descriptions limited to 30
 * characters. Creation, loading, deletion and updates all go to the plant manager's generic
 * methods, and load and delete are keyed by the Division class.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Division;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;

public final class JDivision extends JPOCodeMLDescription {
    public JDivision() {
        super.setCurrentObject(new Division());
        this.setDescriptionLength(30);
    }
    public void create() throws Exception{
        PersistentObject po = getCurrentObject();
        // The ID assigned by the server is written back onto the current object.
        po.setID(ProxyAppServer.getInstance().getPlantMgr().genericCreate(po));
    }
    public PersistentObject load(long id) throws Exception{
        PersistentObject po;
        po = ProxyAppServer.getInstance().getPlantMgr().genericLoad(id,Division.class);
        return po;
    }
    public void remove() throws Exception{
        ProxyAppServer.getInstance().getPlantMgr().genericDelete(getCurrentObject().getID(),Division.class);
    }

    public void store() throws Exception{
        ProxyAppServer.getInstance().getPlantMgr().genericUpdate(this.getCurrentObject());
    }
}
