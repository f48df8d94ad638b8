package obvatia.forms.product;

import obvatia.bl.product.Color;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;

/**
 * Base for grids of records that belong to one colour chosen in a header panel. The header shows a
 * code field and a description field, and the chosen colour becomes the parent object. Subclasses
 * supply the rows through populate(color, reload), getCollection, deletion and the edit dialog.
 * The Add button starts disabled and is enabled only when a code is present and the access level
 * is zero, checked again on every table change.
 */
public abstract class ColorMasterDetailTable extends JABSTablePanel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("AvailableBusinessUnit_Res");    
    public JLabel lblCode;
    public JLabel lblDescription;
    public JABSStringTextField txtCode;
    public JABSDescriptionField txtDescription;
    /**
     * Set while the customer field has focus, through focusGainedOnCustomer and
     * focusLostOnCustomer.
     */
    protected boolean editingCustomerField = false;
    /**
     * Set by the item listener before it repopulates, so populate can tell that the reload came
     * from that change.
     */
    protected boolean onlyShowActiveChanged = false;
    
    public ColorMasterDetailTable(Frame parent) {
       this(parent, 111);
    }
    
    public ColorMasterDetailTable(Frame parent, int configuration) {
        // Fixed flags: master on, no own counter, sort on first column, populate on open, no
        // single-page fetch.
        this(true, configuration, false, true, true, false);
    }
    
    public ColorMasterDetailTable(boolean master, int currentConfig, boolean ownCounter, boolean sortOnFirstColumn, boolean populateOnOpen, boolean fetchOnePage){
        super(master, currentConfig, ownCounter, sortOnFirstColumn, populateOnOpen, fetchOnePage);
        
        if(btnAdd != null)
            btnAdd.setEnabled(false);
        // No colour is selected at the start; the grid gets a parent only when
        // actionAfterSelectingColor sets one.
        setParentObject(null);
    }

    public void setFocusFields(){
    }

    public abstract void deleteRecord(long id) throws Exception;
    
    public abstract Collection getCollection(SelectionCriteria conditions);

    /**
     * The print header is always an empty list.
     */
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        return header;
    }
    
    protected abstract DataEntryFormIC createDataEntryDialog() throws Exception;
    
    protected abstract IABSTableModel initTableModel();

    /**
     * Empty override, so this grid shows no add tool panel.
     */
    protected void createAddToolPanel(){}

    protected void focusGainedOnCustomer(){
        editingCustomerField = true;
    }

    protected void focusLostOnCustomer(){
        editingCustomerField = false;
    }
    
    protected void createHeaderPanel() {
       // If this runs during the superclass constructor, field initializers have not yet run and
       // res is still null, so the bundle is loaded here.
       if(res==null)
            res = ABSResourceBundle.getBundle("AvailableBusinessUnit_Res");

        headerPanel = new JPanel(new BorderLayout());

        lblCode = new JLabel();
        lblCode.setText(res.getString("lblCode"));
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(true);
        txtCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCode.setLabelFor(txtCode);
        
        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription"));
        txtDescription = new JABSDescriptionField();
        // The description input is limited to 40 characters.
        txtDescription.setNoOfChars(40);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDescription.setLabelFor(txtDescription);
        
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        gridBagPanel.addComponent(lblCode, 1, 1);
        gridBagPanel.addComponent(txtCode, 1, 2);

        gridBagPanel.addComponent(lblDescription, 2, 1);
        gridBagPanel.addComponent(txtDescription, 2, 2);

        headerPanel.add(gridBagPanel, BorderLayout.WEST);

    }

    protected abstract void populate(Color color, boolean reload);

    public void tableChanged(TableModelEvent e){
        super.tableChanged(e);
        if(btnAdd != null)
            btnAdd.setEnabled(doEnableAddButton());
    }

    protected boolean doEnableAddButton(){
        // True only with a non-null code and access level 0; for example, level 1 keeps Add
        // disabled even when a code is entered.
        return txtCode.getText() != null && getAccessLevel() == 0;
    }
    
    private class MyActionListener extends AbstractAction{

        public void actionPerformed(ActionEvent e) {
            Color color = new Color();
            // Only the code is set on the new Color, so the subclass's populate receives this
            // partly filled object.
            color.setCode(txtCode.getText());
            actionAfterSelectingColor(color);
        }
    }

    protected void actionAfterSelectingColor(Color color){
        // The parent is set before populate so the subclass reads the new colour; reload true
        // forces a fresh fetch.
        setParentObject(color);
        table.grabFocus();
        populate(color, true);
        if(btnAdd != null) {
            // Here Add depends on a colour being present, not on the text of the code field.
            btnAdd.setEnabled(color != null && getAccessLevel() == 0);
        }
    }

    private class MyItemListener implements ItemListener{
        public void itemStateChanged(ItemEvent ie){
            // Skipped when no colour is chosen or when its ID is 0.
            if(getParentObject() != null && getParentObject().getID() != 0){
                onlyShowActiveChanged = true;
                populate((Color)getParentObject(), true);
            }
        }
    }

    public void actionRefreshGrid() {
        // With no code entered, refreshing the grid is skipped.
        if(txtCode.getText() == null)
            return;
        super.actionRefreshGrid();
    }

    public void enableAddButton() {
        if(btnAdd != null)
            btnAdd.setEnabled(doEnableAddButton());
    }


    /** Closes the dialog that the grid opened; false when it stays open. */
    public boolean actionClose() {
        return actionCloseDataEntryDialog();
    }
}
