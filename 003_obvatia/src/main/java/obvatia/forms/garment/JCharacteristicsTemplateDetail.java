/*
 * A Swing detail form for editing a characteristics template: its code, multilingual description,
 * Active flag, a type chosen from a combo box, and a table of template lines. Create, load, update
 * and delete go through the garment manager obtained from ProxyAppServer, using its generic calls
 * with the CharacteristicsTemplate class. The inherited mapScreenToObject and mapObjectToScreen
 * hooks copy each field between widgets and the current object. jbInit builds the widgets through
 * initialize and then lays out a header panel above a tabbed pane. Validation adds one check, made
 * only when the template is being saved as inactive.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.bl.product.TreatmentType;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.models.garment.CharacteristicsTemplateLineTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public final class JCharacteristicsTemplateDetail extends JPOCodeMLDescription {

    private ABSResourceBundle res;

    private JTabbedPane tabbedPane;

    private JABSCheckBox cbActive;

    private JLabel lblType;

    private JABSOptionsComboBox cmbType;

    private CharacteristicsTemplateLineTable characteristicsTemplateLineTable;

    public JCharacteristicsTemplateDetail() {
        super();
        // Gives the form a CharacteristicsTemplate with ID -1 as its current object before
        // anything is loaded, so the mapping methods always have an object of the expected class
        // to cast.
        setCurrentObject(new CharacteristicsTemplate(-1L));
    }

    public void create() throws Exception{
        PersistentObject po = getCurrentObject();
        // genericCreate returns the new ID, and writing it back onto the current object lets later
        // store or remove calls address the record just created.
        po.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id,CharacteristicsTemplate.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getGarmentMgr().genericDelete(getCurrentObject().getID(),
            CharacteristicsTemplate.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
    }

    public JComponent getFocusedComponent(int mode) {
        JComponent focusComponent;
        // Mode 2 puts focus on the description field; every other mode, including 1, focuses the
        // code field.
        switch(mode) {
            case 2:
                focusComponent = txtDescription;
                break;
            default:
                focusComponent = txtCode;
        }
        return focusComponent;
    }

    protected void mapScreenToObject(PersistentObject po){
        super.mapScreenToObject(po);
        CharacteristicsTemplate characteristicsTemplate = (CharacteristicsTemplate) po;
        characteristicsTemplate.setActive(cbActive.isSelected());
        characteristicsTemplate.setType(cmbType.getSelectedOption());
        // The table's data array replaces the template's lines wholesale, so line edits reach the
        // object only through this mapping.
        characteristicsTemplate.setCharacteristicsTemplateLines(characteristicsTemplateLineTable
            .getTableModel().getDataArray());
    }

    protected void mapObjectToScreen(PersistentObject po){
        super.mapObjectToScreen(po);
        CharacteristicsTemplate characteristicsTemplate = (CharacteristicsTemplate) po;
        cbActive.setSelected(characteristicsTemplate.isActive());
        characteristicsTemplateLineTable.populate(characteristicsTemplate
            .getCharacteristicsTemplateLines());
        // The type shows as loaded and is read-only once the object is on screen; mapScreenToObject
        // writes the combo's selection back.
        cmbType.setSelectedOption(characteristicsTemplate.getType());
        cmbType.setEnabled(false);
        // Mode 1 forces the Active box on, overriding the value just loaded from the object, and
        // gives a new template the combo's first type.
        if (getMode() == 1){
            cbActive.setSelected(true);
            cmbType.setSelectedIndex(0);
        }

    }

    protected boolean validateObject(){
        boolean bOk = super.validateObject();
        // The lookup runs only when Active is unchecked: any treatment type found by the
        // templateCode condition shows msgTemplateConnected and fails validation, and an exception
        // during the lookup is reported and also fails it, so the save never goes ahead on an
        // unknown result.
        if (!cbActive.isSelected()) {
            ArrayList data = null;
            try {
                SelectionCriteria sc = new SelectionCriteria();
                // The condition uses the code text on screen rather than the stored object, so an
                // unsaved edit to the code is what gets checked.
                sc.addCondition("templateCode", 1, txtCode.getText(), 9);
                data = new ArrayList(ProxyAppServer.getInstance().getProductMgr()
                    .genericGetAll(sc, TreatmentType.class));
                if (data != null && data.size() > 0) {
                    JOptionPane.showMessageDialog(this, res.getString("msgTemplateConnected"));
                    bOk = false;
                }
            }
            catch (Exception e) {
                ExceptionHandler.handle(e);
                bOk = false;
            }
        }
        return bOk;
    }

    protected void initialize(){
        super.initialize();
        // The bundle must be loaded before any getString call here, in jbInit and in
        // validateObject, which all read labels and messages from res.
        res = ABSResourceBundle.getBundle("Characteristics_Res");
        characteristicsTemplateLineTable = new CharacteristicsTemplateLineTable(this);
        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("Active"));
        // The combo comes from the template type combo model; its selected option is what
        // mapScreenToObject stores as the type.
        cmbType = new CharacteristicsTemplateLineTableModel.CharacteristicsTemplateTypeComboModel().createComboBox();
        cmbType.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        lblType = new JLabel();
        lblType.setText(res.getString("Type"));
        lblType.setLabelFor(cmbType);
    }

    protected void jbInit(){
        // initialize has to run before the layout code, because every component added below is
        // created there or in the superclass.
        initialize();
        ABSGridBagPanel panelHeader = new ABSGridBagPanel();
        panelHeader.addComponent(lblCode, 1, 1);
        panelHeader.addComponent(txtCode, 1, 2);
        panelHeader.addFilledComponent(cbActive, 1, 3, 1, 1, GridBagConstraints.EAST);

        panelHeader.addComponent(lblDescription, 2, 1);
        panelHeader.addFilledComponent(txtDescription, 2, 2, 2, 1, GridBagConstraints.HORIZONTAL);

        panelHeader.addComponent(lblType, 3, 1);
        panelHeader.addFilledComponent(cmbType, 3, 2, 3, 1, GridBagConstraints.HORIZONTAL);

        tabbedPane = new JTabbedPane();

        // The descriptions grid is sized on every call, but the condition below adds its tab only
        // when more than one language is configured.
        descriptionsGrid.setPreferredSize(new Dimension(600,200));
        tabbedPane.addTab(res.getString("Characteristics"), characteristicsTemplateLineTable);
        if (ABSSettings.getAllConfiguredLanguages().size() > 1) {
            tabbedPane.addTab(res.getString("Title_Foreign_Desc"), descriptionsGrid);
        }
        setLayout(new BorderLayout());
        add(panelHeader, BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);
    }
}
