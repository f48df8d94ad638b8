package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * <h1>Group details</h1>   </p>
 * This form is used to insert all flexible field definitions(FlexFieldDefinition) and additional data
 * for a flexible field group(CharacteristicsTemplate) .
 * On top of the screen there are few fields displaying the additional data for a flexible field group.
 * And in tab "Flexible fields" is added table with all flexible fields and their definitions.
 *
 * @see JFlexFieldDefinition, FlexFieldsTable
 */
public class JFlexFieldGroup extends JPOCodeMLDescription
{
    private ABSResourceBundle res;
    private JTabbedPane tabbedPane;
    private JABSCheckBox cbActive;

    private JLabel lblDialog;
    private JABSRedisplayField txtDialog;
    
    private FlexFieldsTable flexFieldsTable;

    /**
     * Taken from the parent JFlexFieldDefinition on each mapObjectToScreen and written to the
     * template on save. Without a parent form it keeps its previous value and may be null.
     */
    private Dialogs dialog;

    /** Creates a new instance of JFlexFieldGroup */
    public JFlexFieldGroup()
    {
        // The template starts with ID -1 until create() sets the ID returned by the server.
        setCurrentObject(new CharacteristicsTemplate(-1L));
    }

    public void create() throws Exception
    {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(po));

    }

    public PersistentObject load(long id) throws Exception
    {
        return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, CharacteristicsTemplate.class);
    }

    public void remove() throws Exception
    {
        ProxyAppServer.getInstance().getGarmentMgr().genericDelete(getCurrentObject().getID(),CharacteristicsTemplate.class);
    }

    public void store() throws Exception
    {
        ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
    }

    public JComponent getFocusedComponent(int mode)
    {
        // Mode 2 puts focus on the description field; every other mode starts on the code field.
        switch (mode)
        {
            case 2:
                return txtDescription;
            default:
                return txtCode;
        }
    }

    /**
     * mapScreenToObject
     * maps information from the form to the current template for flex field group
     * @param po
     */
	protected void mapScreenToObject(PersistentObject po)
    {
        super.mapScreenToObject(po);
        CharacteristicsTemplate characteristicsTemplate = (CharacteristicsTemplate) po;
        characteristicsTemplate.setActive(cbActive.isSelected());
        characteristicsTemplate.setDialog(dialog);
        // The template lines are replaced by the whole data array of the flexible fields table.
        characteristicsTemplate.setCharacteristicsTemplateLines(flexFieldsTable.getTableModel().getDataArray());
        // Type 2 and the flex-fields marker are set on every save, whatever was loaded.
        characteristicsTemplate.setType(2);
        characteristicsTemplate.setComingFromFlexFields(true);
    }

    /**
     * mapObjectToScreen
     * populates the GUI controls with the values or additional fields for the current flex field group
     * @param po
     */
    protected void mapObjectToScreen(PersistentObject po)
    {
        super.mapObjectToScreen(po);

        CharacteristicsTemplate characteristicsTemplate = (CharacteristicsTemplate)po;
        // The dialog is refreshed only when a parent form exists. The cast requires that parent to
        // be a JFlexFieldDefinition.
        if (getParentPresObj() != null)
        dialog = ((JFlexFieldDefinition)getParentPresObj()).getSelectedDialog();

        if (dialog != null)
        {
            // String.valueOf shows a null description as the text "null" instead of failing.
            txtDialog.setText(String.valueOf(dialog.getDescription()));   
        }

        cbActive.setSelected(characteristicsTemplate.isActive());
        // Code and dialog are set before populate(), so the fill uses this group's values.
        flexFieldsTable.setFlexFieldGroupCodeAndDialog(characteristicsTemplate.getCode(),dialog);
        flexFieldsTable.populate();
        // In mode 1 the group is forced active whatever the object holds, and the table's add
        // button is hidden. All other modes show the add button.
        if (getMode()==1)
        {
            cbActive.setSelected(true); //set new groups active by default
            flexFieldsTable.setAddButtonVisible(false);
        }
        else flexFieldsTable.setAddButtonVisible(true);
    }
	
  protected boolean validateObject()
  {
    boolean bOk=super.validateObject();
           
    return bOk;
  }
	
  /**
   * initialize
   * creates the GUI controls and the components added on the main screen
   */
    protected void initialize()
    {
        super.initialize();
        
        res = ABSResourceBundle.getBundle("FlexField_Res");

        lblDialog = new JLabel();
        lblDialog.setText(res.getString("lblDialog"));
        txtDialog = new JABSRedisplayField();
        lblDialog.setLabelFor(txtDialog);
        txtDialog.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // The group code allows up to 12 characters.
        txtCode.setNoOfChars(12);
        txtCode.setText(res.getString("txtCode"));
        
        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("cbActive"));

        flexFieldsTable = new FlexFieldsTable(this);
    }

	@Override
    protected void jbInit()
    {
        initialize();
        ABSGridBagPanel panelHeader = new ABSGridBagPanel();

        panelHeader.addComponent(lblDialog, 1, 1);
        panelHeader.addComponent(txtDialog, 1, 2);

        panelHeader.addComponent(lblCode, 2, 1);
        panelHeader.addComponent(txtCode, 2, 2);
        panelHeader.addFilledComponent(cbActive,2,3,1,1,GridBagConstraints.EAST);

        panelHeader.addComponent(lblDescription,3,1);
        panelHeader.addFilledComponent(txtDescription,3,2,2,1,2);

        tabbedPane = new JTabbedPane();
        // The flexible fields tab is always first. The foreign descriptions tab is added only when
        // more than one language is configured.
        descriptionsGrid.setPreferredSize(new Dimension(600,200));

        tabbedPane.addTab(res.getString("flexFieldsTitle"), flexFieldsTable);
        if (ABSSettings.getAllConfiguredLanguages().size() > 1)
            tabbedPane.addTab(res.getString("Title_Foreign_Desc"), descriptionsGrid);

        this.setLayout(new BorderLayout());
        this.add(panelHeader, BorderLayout.NORTH);
        this.add(tabbedPane, BorderLayout.CENTER);

    }

}
