/*
 * Edits a form layout: its code, a description in the current language, a type and the usage
 * number of its statement. The constructor starts the screen on a blank FormLayout. The create,
 * load, remove and store methods pass the current object, or its ID with FormLayout.class, to the
 * plant manager of ProxyAppServer's instance. jbInit builds the widgets that both mapping methods
 * read and write, so those methods rely on it having run. mapScreenToObject copies the widgets
 * into the layout, and mapObjectToScreen does the reverse.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.FormLayout;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Maintenance screen for a form layout.
 */
public class JFormLayout extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("FormLayout_Res");
    protected JABSStringTextField txtCode;
    protected JABSDescriptionField txtDescription;
    protected JABSStringTextField txtType;
    protected JABSSpinField spStatementUsage;

    public JFormLayout() {
        super();
        setCurrentObject(new FormLayout());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The ID the manager returns is written back onto the same current object, so remove and
        // store, which take it from there, address the newly created record.
        po.setID(ProxyAppServer.getInstance().getPlantMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getPlantMgr().genericLoad(id, FormLayout.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericDelete(getCurrentObject().getID(), FormLayout.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        FormLayout o = (FormLayout) po;
        o.setCode(txtCode.getText());
        // The field's description object is handed to addDescription rather than set;
        // mapObjectToScreen later reads back only the one for the current language.
        o.addDescription(txtDescription.getDescriptionObject());
        o.setType(txtType.getText());
        // The usage lives on the layout's statement object, so the layout must carry one; a null
        // statement makes this chained call throw a NullPointerException.
        o.getFormLayoutStatement().setUsage(spStatementUsage.getIntValue());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        FormLayout o = (FormLayout) po;
        txtCode.setText(o.getCode());
        txtDescription.setDescriptionObject(o.getDescription(ABSSettings.getCurrentLanguage()));
        txtType.setText(o.getType());
        spStatementUsage.setIntValue(o.getFormLayoutStatement().getUsage());
    }

    public JComponent getFocusedComponent(int mode) {
        // The code field gets the focus whatever the mode, since mode is not read.
        return txtCode;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("FormLayout_Res");
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(20);
        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDescription = new JABSDescriptionField();
        txtDescription.setNoOfChars(40);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtType = new JABSStringTextField();
        txtType.setNoOfChars(2);
        spStatementUsage = new JABSSpinField();

        ABSGridBagPanel panel = new ABSGridBagPanel();
        // Rows 1 to 4 each pair a label in column 1 with its field in column 2, in the order code,
        // description, type and statement usage.
        panel.addComponent(new JLabel(res.getString("lblCode")), 1, 1);
        panel.addComponent(txtCode, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblDescription")), 2, 1);
        panel.addComponent(txtDescription, 2, 2);
        panel.addComponent(new JLabel(res.getString("lblType")), 3, 1);
        panel.addComponent(txtType, 3, 2);
        panel.addComponent(new JLabel(res.getString("lblFormLayoutStatement")), 4, 1);
        panel.addComponent(spStatementUsage, 4, 2);
        setLayout(new BorderLayout());
        // In NORTH the panel keeps its preferred height at the top instead of being stretched over
        // the whole screen.
        add(panel, BorderLayout.NORTH);
    }
}
