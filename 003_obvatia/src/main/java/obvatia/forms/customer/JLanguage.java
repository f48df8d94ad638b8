/*
 * Edits one language record. mapObjectToScreen copies its five values into two string fields, a
 * description field and two check boxes, and mapScreenToObject copies them back. create, load,
 * remove and store each make one generic call on the customer manager, using either the current
 * object or the Language class. The code field can only be edited outside mode 2 and at access
 * level 0. getFocusedComponent follows the same split, placing the cursor on the description in
 * mode 2 and on the code otherwise.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Form of a language: its code and description, the code it has in the legacy system, and
 * whether descriptions are translated into it and system users may use it.
 */
public class JLanguage extends JABSPresentationObject {
    /**
     * Bundle "Language_Res", loaded in initialize and used only there for label and check box
     * texts.
     */
    private ABSResourceBundle res;
    protected JLabel lblCode, lblDescription, lblLegacyCode;
    protected JABSStringTextField txtCode, txtLegacyCode;
    protected JABSDescriptionField txtDescription;
    protected JABSCheckBox cbTranslateDescription, cbUseForSystemUser;

    public JLanguage() {
        setCurrentObject(new Language());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The ID returned by genericCreate is written into the same object, so later store and
        // remove calls act on the new row.
        po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, Language.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), Language.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        Language l = (Language) po;
        l.setCode(txtCode.getText());
        l.setDescription(txtDescription.getText());
        l.setLegacyLanguageCode(txtLegacyCode.getText());
        l.setTranslateDescription(cbTranslateDescription.isSelected());
        l.setUseForSystemUser(cbUseForSystemUser.isSelected());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        Language l = (Language) po;
        txtCode.setText(l.getCode());
        txtDescription.setText(l.getDescription());
        txtLegacyCode.setText(l.getLegacyLanguageCode());
        cbTranslateDescription.setSelected(l.isTranslateDescription());
        cbUseForSystemUser.setSelected(l.isUseForSystemUser());
        // the code identifies the language: fixed once it is stored
        txtCode.setEnabled(getMode() != 2 && getAccessLevel() == 0);
    }

    public JComponent getFocusedComponent(int mode) {
        // In mode 2 the code field is disabled by mapObjectToScreen, so focus goes to the
        // description instead.
        return mode == 2 ? txtDescription : txtCode;
    }

    protected void initialize() {
        res = ABSResourceBundle.getBundle("Language_Res");
        lblCode = new JLabel(res.getString("colCode"));
        txtCode = new JABSStringTextField();
        // The code is required and limited to 3 characters.
        txtCode.setNoOfChars(3);
        txtCode.setNotNull(true);
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblDescription = new JLabel(res.getString("colDescription"));
        txtDescription = new JABSDescriptionField();
        // The description is required. The legacy code below has neither a length limit nor a
        // not-null flag.
        txtDescription.setNotNull(true);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblLegacyCode = new JLabel(res.getString("lblLegacyLanguageCode"));
        txtLegacyCode = new JABSStringTextField();
        txtLegacyCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        cbTranslateDescription = new JABSCheckBox();
        cbTranslateDescription.setText(res.getString("cbTranslateDescription"));
        cbUseForSystemUser = new JABSCheckBox();
        cbUseForSystemUser.setText(res.getString("cbUseForSystemUser"));
    }

    protected void jbInit() {
        // initialize must run first so every component exists before it is placed on the grid.
        initialize();
        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(lblCode, 1, 1);
        panel.addComponent(txtCode, 1, 2);
        panel.addComponent(lblDescription, 2, 1);
        panel.addComponent(txtDescription, 2, 2);
        panel.addComponent(lblLegacyCode, 3, 1);
        panel.addComponent(txtLegacyCode, 3, 2);
        // The check boxes sit in column 2 with no label in column 1, because each check box
        // carries its own text.
        panel.addComponent(cbTranslateDescription, 4, 2);
        panel.addComponent(cbUseForSystemUser, 5, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }
}
