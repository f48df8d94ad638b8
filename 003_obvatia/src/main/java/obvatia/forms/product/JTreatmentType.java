/*
 * Edits a TreatmentType: its code, a description in the user's current language, color, cool-down
 * time, two flags and an optional characteristics template. mapScreenToObject writes the fields
 * into the object and merges the edited description with the descriptions returned for the other
 * languages. mapObjectToScreen fills the fields back in and derives the read-only sort code from
 * the description it shows. create, load, remove and store pass the current object, or its ID, to
 * the product manager on the application server.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.bl.product.TreatmentType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Maintenance screen for a treatment type (sterilization and other treatments).
 */
public class JTreatmentType extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("TreatmentType_Res");
    protected JABSStringTextField txtCode;
    protected JABSDescriptionField txtDescription;
    protected JABSStringTextField txtColor;
    protected JABSSpinField spCooldowntime;
    protected JABSStringTextField txtSortcode;
    protected JABSCheckBox cbRegisterByDefault;
    protected JABSCheckBox cbActive;
    /** the template of the characteristics registered with a treatment of this type */
    protected CharacteristicsTemplateComboBox cmbCharacteristicsTemplate;

    public JTreatmentType() {
        super();
        // Starts the screen with an empty TreatmentType, so the map methods have an object to cast
        // before any record is loaded.
        setCurrentObject(new TreatmentType());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, TreatmentType.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), TreatmentType.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        TreatmentType o = (TreatmentType) po;
        o.setCode(txtCode.getText());
        // the description in the user's language, beside those in the other languages
        o.setAllDescriptions(o.getForeignDescriptions(ABSSettings.getCurrentLanguage()));
        // This must follow setAllDescriptions. In the other order, setting the full list
        // afterwards would replace the description just added.
        o.addDescription(txtDescription.getDescriptionObject());
        o.setColor(txtColor.getText());
        o.setCooldowntime(spCooldowntime.getIntValue());
        o.setRegisterByDefault(cbRegisterByDefault.isSelected());
        o.setActive(cbActive.isSelected());
        // An empty selection stores null, which clears the object's template.
        o.setCharacteristicsTemplate((CharacteristicsTemplate) cmbCharacteristicsTemplate.getSelectedItem());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        TreatmentType o = (TreatmentType) po;
        txtCode.setText(o.getCode());
        // This must run before the sort code is set, because the sort code copies the text this
        // call puts in the description field.
        txtDescription.setDescriptionObject(o.getDescription(ABSSettings.getCurrentLanguage()));
        txtColor.setText(o.getColor());
        spCooldowntime.setIntValue(o.getCooldowntime());
        // a treatment type's sort code is its description in the user's language, as the scans read it (PDScan)
        txtSortcode.setText(txtDescription.getText());
        cbRegisterByDefault.setSelected(o.isRegisterByDefault());
        cbActive.setSelected(o.isActive());
        // With no template the combo is cleared rather than left on the previous record's choice.
        if (o.getCharacteristicsTemplate() == null) {
            cmbCharacteristicsTemplate.setSelectedItem(null);
        } else {
            // Selects by ID, so a loaded template matches the combo entry that has the same ID,
            // even when they are different instances.
            cmbCharacteristicsTemplate.setSelectedItemByID(o.getCharacteristicsTemplate().getID());
        }
    }

    public JComponent getFocusedComponent(int mode) {
        return txtCode;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("TreatmentType_Res");
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(12);
        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDescription = new JABSDescriptionField();
        txtDescription.setNotNull(false);
        txtDescription.setNoOfChars(40);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtColor = new JABSStringTextField();
        txtColor.setNotNull(false);
        txtColor.setNoOfChars(20);
        txtColor.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        spCooldowntime = new JABSSpinField();
        txtSortcode = new JABSStringTextField();
        txtSortcode.setNotNull(false);
        // Read-only, and mapScreenToObject never reads it, because its text is derived from the
        // description.
        txtSortcode.setEditable(false);
        txtSortcode.setNoOfChars(12);
        txtSortcode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cbRegisterByDefault = new JABSCheckBox();
        cbRegisterByDefault.setText(res.getString("cbRegisterByDefault"));
        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("cbActive"));
        // The combo's list is filled here once, while the screen is built, not again on each load.
        cmbCharacteristicsTemplate = CharacteristicsTemplateComboBox.createComboBoxForEmptyModel();
        cmbCharacteristicsTemplate.refreshOnlyActiveAndNoFlexFields();
        cmbCharacteristicsTemplate.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("colCode")), 1, 1);
        panel.addComponent(txtCode, 1, 2);
        panel.addComponent(new JLabel(res.getString("colDescription")), 2, 1);
        panel.addComponent(txtDescription, 2, 2);
        panel.addComponent(new JLabel(res.getString("colColor")), 3, 1);
        panel.addComponent(txtColor, 3, 2);
        panel.addComponent(new JLabel(res.getString("colCooldowntime")), 4, 1);
        panel.addComponent(spCooldowntime, 4, 2);
        panel.addComponent(new JLabel(res.getString("lblSortcode")), 5, 1);
        panel.addComponent(txtSortcode, 5, 2);
        panel.addComponent(new JLabel(res.getString("colCharacteristicsTemplateCode")), 6, 1);
        panel.addComponent(cmbCharacteristicsTemplate, 6, 2);
        // The check boxes carry their own text, so they sit in the field column on rows 7 and 8
        // with nothing in column 1.
        panel.addComponent(cbRegisterByDefault, 7, 2);
        panel.addComponent(cbActive, 8, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
