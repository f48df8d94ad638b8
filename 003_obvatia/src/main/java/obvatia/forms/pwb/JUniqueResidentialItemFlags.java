/*
 * Maintains the flags of one unique residential item in a panel made of a read-only ID field above
 * an editable flag table. jbInit builds the components through initialize and lays them out, and
 * components exist only after that has run. mapObjectToScreen fills the ID and table from an item,
 * and mapScreenToObject copies the table model's rows back into the item. store then sends the
 * item's flag list to the server, so the table's rows reach the server only through the item. A
 * listener on the table model enables the Save and Exit buttons of the parent dialog whenever the
 * table data changes.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * <p>
 * Title: JUniqueResidentialItemFlags
 * </p>
 * 
 * <p>
 * Description: Allow maintenance of Unique Residential Item Flags
 * </p>
 * 
 */
public class JUniqueResidentialItemFlags extends JABSPresentationObject {
    /**
     * Resource bundle for labels and messages, loaded in initialize; it is null until then.
     */
    ABSResourceBundle res;
    private JLabel lblIDCode;
    private JABSRedisplayField txtIDCode;
    /**
     * Created in initialize, so methods that use it without a null check need jbInit to have run
     * first.
     */
    private UniqueResidentialItemFlagTable uniqueResidentialItemFlagTable;
    
    private ArrayList allFlags;
    
    // Indicator for dialog form
    private boolean uniqueResidentialItemDialog;

    /**
     * The first three constructors chain to the two-argument one, passing a null form where none
     * is given and false for the dialog flag where it is omitted.
     */
    public JUniqueResidentialItemFlags() {
        this((DataEntryFormIC) null);
    }

    public JUniqueResidentialItemFlags(boolean isFromUniqueResidentialItemDialog) {
        this((DataEntryFormIC) null, isFromUniqueResidentialItemDialog);
    }

    public JUniqueResidentialItemFlags(DataEntryFormIC dataEntryFormIC) {
        this(dataEntryFormIC, false);
    }

    public JUniqueResidentialItemFlags(DataEntryFormIC dataEntryFormIC, boolean isFromUniqueResidentialItemDialog) {
        super(dataEntryFormIC);
        uniqueResidentialItemDialog = isFromUniqueResidentialItemDialog;
    }

    @Override
    public void actionDestroy() {
        // The table is null if the panel is destroyed before initialize has run, so only an
        // existing table is told to release its resources before the base class does.
        if (uniqueResidentialItemFlagTable != null) {
            uniqueResidentialItemFlagTable.actionDestroy();
        }

        super.actionDestroy();
    }

    //-----------------------------------------------------------------------
    //
    // isCalledFromUniqueResidentialItemDialog indicates if this table control is being used
    // within the Unique Residential Items dialog.
    //
    public void setUniqueResidentialItemDialog(boolean isCalledFromUniqueResidentialItemDialog){
        uniqueResidentialItemDialog = isCalledFromUniqueResidentialItemDialog;
    }

    public boolean isUniqueResidentialItemDialog() {
        return uniqueResidentialItemDialog;
    }
    
    @Override
    public void create() throws Exception {
    }
    @Override
    public PersistentObject load(long id) throws Exception {
        return null;
    }
    

    @Override
    public void remove() throws Exception {
    }
    @Override
    public void store() throws Exception {

        // The current object must be a UniqueResidentialItem, since the cast fails for any other
        // type.
        UniqueResidentialItem uniqueResidentialItem = (UniqueResidentialItem) getCurrentObject();

        // End any edit that has not yet been terminated, keeping its value.
        if (uniqueResidentialItemFlagTable.getTable().isEditing()) {
            // Stopping the editor commits the value being typed into the table model; cancelling
            // it instead would drop that value.
            uniqueResidentialItemFlagTable.getTable().getCellEditor().stopCellEditing();
        }

        // Do the storing.
        ProxyAppServer.getInstance().getPWBMgr().storeAllUniqueResidentialItemFlags(
                uniqueResidentialItem.getID(), uniqueResidentialItem.getAllUniqueResidentialItemFlags());
    }
    

    @Override
    protected void mapObjectToScreen(PersistentObject po) {

        UniqueResidentialItem uniqueResidentialItem = (UniqueResidentialItem) po;

        // A null object stands for a selection of several items, so the ID field shows the
        // multiple-items text and the table keeps whatever rows it already had.
        if (uniqueResidentialItem == null) {
            txtIDCode.setText(res.getString("lblIDMultiple_Text"));
            return;
        }

        txtIDCode.setText(uniqueResidentialItem.getPrimaryid());

        // The access level is taken from the form on each mapping, so a changed access level
        // reaches the table the next time an item is shown.
        uniqueResidentialItemFlagTable.setAccessLevel(getAccessLevel());
        uniqueResidentialItemFlagTable.populate(uniqueResidentialItem.getAllUniqueResidentialItemFlags());
    }
    
    //------------------------------------------------------------------------------
    //
    // Copies the flags from the table model into the unique residential item
    //
    @Override
    protected void mapScreenToObject(PersistentObject po) {

        UniqueResidentialItem uniqueResidentialItem = (UniqueResidentialItem) po;

        if (uniqueResidentialItem == null) {
            // With no item there is nothing to copy into, and the table rows are left as they are.
            return;
        }

        // Replaces the item's whole flag list with the model's data array, so rows deleted in the
        // table are dropped from the item as well.
        uniqueResidentialItem.setAllUniqueResidentialItemFlags(uniqueResidentialItemFlagTable.getTableModel().getDataArray());
    }
    
    //--------------------------------------------------------------------
    //
    // Initialise all graphical components
    //
    protected void initialize() {

        // Load the translation strings
        res = ABSResourceBundle.getBundle("MaintainUnique_Res");

        // Set up text fields
        lblIDCode = new JLabel();
        lblIDCode.setText(res.getString("lblIDCode_Text"));

        txtIDCode = new JABSRedisplayField();
        txtIDCode.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

        // Linking the label to the field lets the label's mnemonic and accessibility text refer to
        // the ID field.
        lblIDCode.setLabelFor(txtIDCode);

        uniqueResidentialItemFlagTable = new UniqueResidentialItemFlagTable(this);
        uniqueResidentialItemFlagTable.setPreferredSize(ABSGridBagPanel.HUGE_3_FIELD);

        // Prepare Save button to be enabled when a table value is changed
        // by the user
        uniqueResidentialItemFlagTable.getTableModel().addTableModelListener(
            new TableModelListener()
            {
                @Override
                public void tableChanged(TableModelEvent e)
                {
                    // The parent form is cast to the flags dialog, and a null parent skips the
                    // button update, so the panel also works with no parent form.
                    UniqueResidentialItemFlagsDialog pres = (UniqueResidentialItemFlagsDialog) getParentDataEntryForm();


                    if (pres != null)
                    {
                        pres.enableSaveExitButtons(true);
                    }
                }
            }
        ); // end of anonymous class initialisation
    }
    //-----------------------------------------------------------------------------------
    //
    // Text fields are initialised
    //
    @Override
    protected void jbInit() {

        // The components must exist before they are placed on the panel below.
        initialize();

        ABSGridBagPanel panel = new ABSGridBagPanel();

        //-------------------------------------------------------------------
        //
        // Text fields added onto the panel
        //
        panel.addComponent(lblIDCode, 1, 1);
        panel.addFilledComponent(txtIDCode, 1, 2, 2, 1, GridBagConstraints.HORIZONTAL);

        setLayout(new BorderLayout());

        JPanel dummyPanel = new JPanel();

        dummyPanel.setLayout(new BorderLayout());

        // Putting the grid in the WEST of an inner BorderLayout keeps it at its preferred width on
        // the left instead of stretched across the top.
        dummyPanel.add(panel, BorderLayout.WEST);

        add(dummyPanel, BorderLayout.NORTH);
        // CENTER gives the table all of the space left below the ID row when the panel is resized.
        add(uniqueResidentialItemFlagTable, BorderLayout.CENTER);
    }
    //-----------------------------------------------------------------------------------------
    //
    // When Add button is pressed
    //
    public void openInAddMode(@SuppressWarnings("rawtypes") ArrayList arrayUI){
        // Forwards the combo-box list to the table's add action, which needs the table created by
        // initialize.
        uniqueResidentialItemFlagTable.actionAdd(arrayUI);
    }
    //------------------------------------------------------------------------------------------
    //
    // Array list of unique flag code/desc for comboboxes in component UniqueResidentialItemFlagTable
    //
    @SuppressWarnings("rawtypes")
	public void setUiArray(ArrayList uiArray){
    	
    	// Needs the table from initialize, so it must be called after jbInit.
    	uniqueResidentialItemFlagTable.setArrayListUI(uiArray);
    	
    }
}
