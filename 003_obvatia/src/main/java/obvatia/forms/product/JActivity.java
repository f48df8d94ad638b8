package obvatia.forms.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Activity;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSLegacyCodeTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;

import javax.swing.JLabel;

public final class JActivity extends JPOCodeMLDescription {

    // Components
    protected JABSCheckBox cbActive;
    protected JLabel lblActive;
    protected JABSLegacyCodeTextField txtLegacyCode;
    protected JLabel lblLegacyCode;
    // Local variables
    protected Activity act;
    //Resources
    ABSResourceBundle res;
    // Long description setting
    private int ssActivityLongDescription;
    // Long description text field
    protected JLabel lblLongDescription;
    protected JABSDescriptionField txtLongDescription;

    /**
     * Creates the panel with a new activity
     *
     */
    public JActivity() {
        super();
        PersistentObject currentObject = new Activity();
        setCurrentObject(currentObject);

    }

    /**
     * Creates a new activity
     *
     * @exception Exception
     */
    @Override
    public void create() throws Exception {
        PersistentObject oPO = getCurrentObject();
        long lID = ProxyAppServer.getInstance().getProductMgr().genericCreate(oPO);
        oPO.setID(lID);
    }

    /**
     * Loads an existent activity
     *
     * @param id long
     * @return PersistentObject
     * @exception Exception
     */
    @Override
    public PersistentObject load(long id) throws Exception {
        return (ProxyAppServer.getInstance().getProductMgr().genericLoad(id, Activity.class));
    }

    /**
     * Removes an existent activity
     *
     * @exception Exception
     */
    @Override
    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), Activity.class);

    }

    /**
     * Saves the existing activity
     *
     * @exception Exception
     */
    @Override
    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    /**
     * Initializes the components 
     */
    @Override
    protected void initialize() {
        super.initialize();

        res = ABSResourceBundle.getBundle("Activity_Res");

        txtDescription.setNoOfChars(30);
        txtCode.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

        //active checkbox
        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("lblActive"));

        lblLegacyCode = new JLabel();

        txtLegacyCode = new JABSLegacyCodeTextField(lblLegacyCode);

        lblLongDescription = new JLabel();
        lblLongDescription.setText(res.getString("lblLongDescription"));
        txtLongDescription = new JABSDescriptionField();
        txtLongDescription.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        txtLongDescription.setNoOfChars(60);
        lblLongDescription.setLabelFor(txtLongDescription);


        try {
            ssActivityLongDescription = ProxyAppServer.getInstance().getIntegerSettingValue("ACTIVITYLONGDESC");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
        // The ACTIVITYLONGDESC setting controls long descriptions. A value of 0 or less, or a
        // failed read (which leaves 0), turns them off. A value of 1 makes the long description
        // optional, and any higher value makes it mandatory.
        if (ssActivityLongDescription > 0) {
            // The grid has two description columns, a short one limited to 30 characters and a
            // long one limited to 60, matching the text field limits set above.
            descriptionsGrid = new JABSDescriptionsGrid(2) {

                @Override
                protected ArrayList<String> getCustomeColumnHeaderKeys() {
                    ArrayList<String> list = new ArrayList();
                    list.add("lblDescription");
                    list.add("lblLongDescription");
                    return list;
                }
            };

            descriptionsGrid.setDescriptionLength(30);
            descriptionsGrid.setDescriptionLengthOtherColumns(60);

            txtDescription.addFocusListener(new FocusAdapter() {

                @Override
                public void focusLost(FocusEvent e) {
                    // modes 1 and 6: new record / new record from a picked one
                    if ((getMode() == 1 || getMode() == 6) && (!txtLongDescription.isFilled())) {
                        txtLongDescription.setText(txtDescription.getText());
                    }
                }
            });

            if (ssActivityLongDescription == 1) {
                txtLongDescription.setNotNull(false);
            } else {
                txtLongDescription.setNotNull(true);
            }
        }

    }

    /**
     * Maps the components to object
     * @param po PersistentObject
     */
    @Override
    protected void mapScreenToObject(PersistentObject po) {
        super.mapScreenToObject(po);

        act = (Activity) po;

        act.setActive(cbActive.isSelected());
        act.setLegacyActivityCode(txtLegacyCode.getText());


        if (ssActivityLongDescription > 0) {
            //add all descriptions from the grid
            act.setAllDescriptions(fromGridListToObjectList((ArrayList) descriptionsGrid.getAllDescriptions()));

            //add current language description with its long description
            DescriptionObject commonDesc = txtDescription.getDescriptionObject();
            DescriptionObject longDesc = txtLongDescription.getDescriptionObject();

            // The long description is stored as the first entry of the current-language
            // description's list, and the 'U' flag marks it for update. If commonDesc is null,
            // addDescription still receives null.
            if (commonDesc != null) {
                ArrayList descriptionList = new ArrayList();
                // longDesc is used without a null check, so the long description field must return
                // a description object whenever the short one does.
                descriptionList.add(longDesc.getDescription());
                commonDesc.setDescriptionList(descriptionList);
                commonDesc.setDbFlag('U');
            }

            act.addDescription(commonDesc);

        }

    }

    /**
     * Maps the object to the components
     *
     * @param po PersistentObject
     */
    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        super.mapObjectToScreen(po);

        act = (Activity) po;

        cbActive.setSelected(act.isActive());

        String legacyCode = act.getLegacyActivityCode();
        if (legacyCode == null) {
            legacyCode = "";
        }
        txtLegacyCode.setText(legacyCode);
        if (ssActivityLongDescription > 0) {
            //this sets description and long description for current language
            txtDescription.setDescriptionObject(act.getDescription(ABSSettings.getCurrentLanguage()));
            //foreign description, long description still is treat as description list
            ArrayList foreignDesc = (ArrayList) act.getForeignDescriptions(ABSSettings.getCurrentLanguage());
            descriptionsGrid.setAllDescriptions(fromObjectListToGridList(foreignDesc));


            if (act.getLongDescription(ABSSettings.getCurrentLanguage()) != null) {
                txtLongDescription.setText(act.getLongDescription(ABSSettings.getCurrentLanguage()).getDescription());
            }

        }
        // modes 1 and 6: new record / new record from a picked one
        if (getMode() == 1 || getMode() == 6) {
            txtLongDescription.setText("");
        }

    }

    /**
     * Configures GUI
     */
    @Override
    protected void jbInit() {
        //initialize the components
        initialize();

        ABSGridBagPanel supPanel = new ABSGridBagPanel();
        supPanel.addComponent(lblCode, 1, 1);
        supPanel.addComponent(txtCode, 1, 2, 1, 1);

        // This empty label is a spacer that separates the code from the legacy code on the first
        // row.
        JLabel dummy = new JLabel();
        dummy.setPreferredSize(ABSGridBagPanel.DIMENSION_43);
        supPanel.addComponent(dummy, 1, 3, 1, 1);

        supPanel.addComponent(lblLegacyCode, 1, 4, 1, 1);
        supPanel.addComponent(txtLegacyCode, 1, 5, 1, 1);

        supPanel.addComponent(lblDescription, 2, 1);
        supPanel.addComponent(txtDescription, 2, 2, 4, 1);
        if (ssActivityLongDescription > 0) {
            supPanel.addComponent(lblLongDescription, 3, 1);
            supPanel.addComponent(txtLongDescription, 3, 2, 4, 1);
        }

        supPanel.addComponent(cbActive, 4, 2);

        // Multi-language
        if (ABSSettings.getAllConfiguredLanguages().size() > 1) {
            supPanel.addFilledComponent(descriptionsGrid, 5, 1, 5, 7, 1);
        }

        this.setLayout(new BorderLayout());
        this.add(supPanel, BorderLayout.CENTER);
    }

    /**
     * Converts DescriptionObject list to grid rows by putting multiple translations in a separate columns and
     * return new list of DescriptionObjects in order to be put in GRID
     * @param list ArrayList
     * @return ArrayList
     * @see #fromGridListToObjectList(java.util.ArrayList)
     */
    private ArrayList<DescriptionObject> fromObjectListToGridList(ArrayList<DescriptionObject> list) {
        //list can be null
        if (list == null) {
            return null;
        }

        ArrayList<DescriptionObject> result = new ArrayList();
        for (DescriptionObject obj : list) {
            ArrayList row = new ArrayList();

            //put description in first column
            row.add(obj.getDescription() != null ? obj.getDescription() : "");

            //put first (if available) long description
            row.add(obj.getDescriptionList() != null && obj.getDescriptionList().size() > 0 ? obj.getDescriptionList().get(0) : "");

            //put second (if available) extra description
            row.add(obj.getDescriptionList() != null && obj.getDescriptionList().size() > 1 ? obj.getDescriptionList().get(1) : "");

            DescriptionObject gridObj = new DescriptionObject(obj.getDbFlag(), obj.getLanguage(), row);
            result.add(gridObj);
        }

        return result;
    }

    /**
     * Converts grid rows to DescriptionObject list in order to be put in current object list
     * @param list ArrayList
     * @return ArrayList
     * @see #fromObjectListToGridList(java.util.ArrayList)
     */
    private ArrayList<DescriptionObject> fromGridListToObjectList(ArrayList<DescriptionObject> list) {
        //list can be null
        if (list == null) {
            return null;
        }

        ArrayList<DescriptionObject> result = new ArrayList();
        for (DescriptionObject obj : list) {
            //description object can contain only first element
            //and can be skipped those without defined first description
            ArrayList list2 = obj.getDescriptionList();
            // Rows with no cells are dropped. Otherwise cell 0 becomes the description, and cells
            // 1 and 2 become the extra list, so each row becomes a description plus two extras,
            // matching fromObjectListToGridList.
            if (list2 != null && list2.size() > 0) {
                ArrayList extraDescriptions = new ArrayList();

                //add second column in array
                extraDescriptions.add(obj.getDescriptionList() != null && obj.getDescriptionList().size() > 1 ? obj.getDescriptionList().get(1) : "");

                //add third column in array
                extraDescriptions.add(obj.getDescriptionList() != null && obj.getDescriptionList().size() > 2 ? obj.getDescriptionList().get(2) : "");

                //set first column as description only
                DescriptionObject gridObj = new DescriptionObject(obj.getDbFlag(), obj.getLanguage(), (String) (obj.getDescriptionList().size() > 0 ? obj.getDescriptionList().get(0) : ""));

                //add rest of array
                gridObj.setDescriptionList(extraDescriptions);
                result.add(gridObj);
            }
        }
        return result;
    }
}
