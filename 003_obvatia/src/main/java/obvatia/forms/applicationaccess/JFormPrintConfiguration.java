package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Print settings of a form on a workstation: number of copies and whether a preview is shown.
 */
public class JFormPrintConfiguration extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Workstation_Res");
    protected JABSSpinField spNumberOfCopies;
    protected JABSCheckBox cbPreview;

    public JFormPrintConfiguration() {
        super();
        setCurrentObject(new FormPrintConfiguration(-1));
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(id, FormPrintConfiguration.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(getCurrentObject().getID(), FormPrintConfiguration.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        FormPrintConfiguration o = (FormPrintConfiguration) po;
        o.setNumberOfCopies(spNumberOfCopies.getIntValue());
        o.setPreview(cbPreview.isSelected());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        FormPrintConfiguration o = (FormPrintConfiguration) po;
        spNumberOfCopies.setIntValue(o.getNumberOfCopies());
        cbPreview.setSelected(o.isPreview());
    }

    public JComponent getFocusedComponent(int mode) {
        return spNumberOfCopies;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("Workstation_Res");
        spNumberOfCopies = new JABSSpinField();
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview"));

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblNumberOfCopies")), 1, 1);
        panel.addComponent(spNumberOfCopies, 1, 2);
        panel.addComponent(cbPreview, 2, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
