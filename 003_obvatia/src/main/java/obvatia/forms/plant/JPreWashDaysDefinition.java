package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BUPreWashDaysDefinition;
import obvatia.bl.plant.BusinessUnit;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Screen for a pre-wash days definition of a business unit: the date it starts from.
 */
public class JPreWashDaysDefinition extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");
    protected JABSDateField dfStartDate;

    public JPreWashDaysDefinition() {
        super();
        setCurrentObject(new BUPreWashDaysDefinition());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getPlantMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getPlantMgr().genericLoad(id, BUPreWashDaysDefinition.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericDelete(getCurrentObject().getID(), BUPreWashDaysDefinition.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        BUPreWashDaysDefinition o = (BUPreWashDaysDefinition) po;
        o.setStartDate(dfStartDate.getSQLDate());
        mapBusinessUnit(o);
    }

    protected void mapObjectToScreen(PersistentObject po) {
        BUPreWashDaysDefinition o = (BUPreWashDaysDefinition) po;
        dfStartDate.setDate(o.getStartDate());
    }

    public JComponent getFocusedComponent(int mode) {
        return dfStartDate;
    }

    /** The definition belongs to the business unit of the grid. */
    protected void mapBusinessUnit(BUPreWashDaysDefinition o) {
        if (getParentObject() instanceof BusinessUnit) {
            o.setBusinessUnit((BusinessUnit) getParentObject());
        }
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("BusinessUnit_Res");
        dfStartDate = new JABSDateField();

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblStartDate")), 1, 1);
        panel.addComponent(dfStartDate, 1, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
