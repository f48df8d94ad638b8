/*
 * Keeps the data warehouse settings record, which is created, loaded and stored through the
 * generic calls of the application access manager. Its only field is a language combo.
 * mapScreenToObject writes nothing to the record. mapObjectToScreen fills in the current
 * application language only while no language is chosen, so a language already picked stays when
 * the record is shown again.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dwh_Settings;
import obvatia.forms.customer.LanguageComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * General settings of the data warehouse load. The language chosen here is the one whose
 * translations the data translations grid shows.
 */
public class JDWHSettings extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DataWarehouseSettings_Res");
    protected LanguageComboBox cmbLanguage;

    public JDWHSettings() {
        super();
        // A new settings object is current from the start, so create and mapping have an object
        // before any load.
        setCurrentObject(new Dwh_Settings());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The server's new ID is written back, so a later store updates this record and does not
        // create another.
        po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(id, Dwh_Settings.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        // the settings hold no field of this screen; the language only selects translations
    }

    protected void mapObjectToScreen(PersistentObject po) {
        // The current language is only a starting value; once the combo holds a selection,
        // reloading the record leaves it alone.
        if (cmbLanguage.getSelectedItem() == null) {
            cmbLanguage.setSelectedItem(ABSSettings.getCurrentLanguage());
        }
    }

    public JComponent getFocusedComponent(int mode) {
        return cmbLanguage;
    }

    protected void jbInit() {
        res = ABSResourceBundle.getBundle("DataWarehouseSettings_Res");
        cmbLanguage = LanguageComboBox.createComboBox();
        cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblLanguage")), 1, 1);
        panel.addComponent(cmbLanguage, 1, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
