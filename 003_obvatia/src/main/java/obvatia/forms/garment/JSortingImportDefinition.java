/*
 * Edits a sorting import definition: the sorting system location, an optional next location, a
 * transaction type and a workstation, all tied to the current business unit's plant. jbInit calls
 * initialize first, so every widget exists before the grid is laid out. initialize asks the app
 * server whether the plant has the SORTINGSYSTEM and PWBSORT modules before it builds the
 * transaction combo, because the inner option group reads those two flags to decide which
 * transaction numbers to offer. mapObjectToScreen and mapScreenToObject copy values between the
 * widgets and the current object. load, store, create and remove hand the object or its ID to the
 * garment manager's generic operations.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.SortingImportDefinition;
import obvatia.forms.applicationaccess.WorkstationComboBox;
import obvatia.models.garment.SortingImportDefinitionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.JLabel;

public class JSortingImportDefinition extends JABSPresentationObject
{
    JLabel lblLocation;
    JABSStringTextField txtLocation;
    
    JLabel lblNextLocation;
    JABSStringTextField txtNextLocation;
    
    JLabel lblTransaction;
    JABSOptionsComboBox cmbTransaction;

    JLabel lblWorkstation;
    WorkstationComboBox cmbWorkstation;
    
    ABSResourceBundle res = ABSResourceBundle.getBundle("SortingDefinition_Res");
    /**
     * Set only by the module check in initialize; if that check throws they keep their default
     * false, and the transaction list shrinks to what isTransactionVisible allows with both flags
     * off.
     */
    private boolean hasSortingSystem;
    private boolean hasPWBSort;
    
    public JSortingImportDefinition()
    {
        super();
        // A new definition is given the current plant at once, so a record created from a blank
        // form already belongs to that plant.
        SortingImportDefinition sid = new SortingImportDefinition();
        sid.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
        setCurrentObject(sid);
    }


    protected void mapObjectToScreen(PersistentObject po)
    {
        // Nothing is copied for a null object, so the widgets keep whatever they last showed.
        if(po == null)
            return;
        
        SortingImportDefinition sid = (SortingImportDefinition)po;
        txtLocation.setText(sid.getLocation());
        txtNextLocation.setText(sid.getNextLocation());
        cmbTransaction.setSelectedOption(sid.getTransaction());
        cmbWorkstation.setSelectedItem(sid.getWorkstation());
    }

    protected void mapScreenToObject(PersistentObject po)
    {
        if(po == null)
            return;
        
        SortingImportDefinition sid = (SortingImportDefinition)po;
        sid.setLocation(txtLocation.getText());
        sid.setNextLocation(txtNextLocation.getText());
        // The combo works with int option values while the object stores a short; the offered
        // values run only from 1 to 13, so the narrowing cast loses nothing.
        sid.setTransaction((short)cmbTransaction.getSelectedOption());
        sid.setWorkstation((Workstation)cmbWorkstation.getSelectedItem());
        // The plant is overwritten with the current business unit's plant on every save, whatever
        // plant the loaded object carried.
        sid.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
    }

    protected void initialize()
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("SortingDefinition_Res");
        
        try
        {
            // Both module checks are keyed by the code of the current plant.
            hasSortingSystem = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SORTINGSYSTEM");
            hasPWBSort = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PWBSORT");
        }
        catch (Throwable e)
        {
            // A failed check is shown in a dialog and setup continues, so the form still opens
            // with the flags at their previous values.
            ExceptionHandler.handleWithDialog(e,res.getString("msgErrorGettingLicenseModules"));
        }
        
        lblLocation = new JLabel();
        lblLocation.setText(res.getString("lblSortingSystemLocation"));
        txtLocation = new JABSStringTextField();
        txtLocation.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtLocation.setNotNull(true);
        // Both location fields take at most 6 characters; only the first is mandatory, and the
        // next location may stay empty.
        txtLocation.setNoOfChars(6);
        lblLocation.setLabelFor(txtLocation);
        
        lblNextLocation = new JLabel();
        lblNextLocation.setText(res.getString("lblNextLocation"));
        txtNextLocation = new JABSStringTextField();
        txtNextLocation.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtNextLocation.setNotNull(false);
        txtNextLocation.setNoOfChars(6);
        lblNextLocation.setLabelFor(txtNextLocation);
        
        lblTransaction = new JLabel();
        lblTransaction.setText(res.getString("lblTransaction"));
        // This must run after the module check, because the option group reads hasSortingSystem
        // and hasPWBSort in its constructor.
        cmbTransaction = new TransactionTypeOptionsRBGroup().createComboBox();
        cmbTransaction.getAccessibleContext().setAccessibleName(res.getString("lblTransaction"));

        cmbTransaction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbTransaction.setNotNull(true);
        lblTransaction.setLabelFor(cmbTransaction);

        lblWorkstation = new JLabel();
        lblWorkstation.setText(res.getString("lblWorkstation"));
        cmbWorkstation = WorkstationComboBox.createComboBox();
        cmbWorkstation.getAccessibleContext().setAccessibleName(res.getString("lblWorkstation"));

        cmbWorkstation.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // The workstation list is loaded before the combo is shown, so setSelectedItem in
        // mapObjectToScreen can find the stored workstation.
        cmbWorkstation.refresh(true);
        cmbWorkstation.setNotNull(true);
        lblWorkstation.setLabelFor(cmbWorkstation);
    }

    protected void jbInit()
    {
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        
        // Labels go in column 1 and inputs in column 2, one pair per row; the two combos span two
        // columns and stretch horizontally.
        gridBagPanel.addComponent(lblLocation,1,1);
        gridBagPanel.addFilledComponent(txtLocation,1,2);

        gridBagPanel.addComponent(lblNextLocation,2,1);
        gridBagPanel.addFilledComponent(txtNextLocation,2,2);

        gridBagPanel.addComponent(lblTransaction,3,1);
        gridBagPanel.addFilledComponent(cmbTransaction,3,2,2,1,GridBagConstraints.HORIZONTAL);

        gridBagPanel.addComponent(lblWorkstation,4,1);
        gridBagPanel.addFilledComponent(cmbWorkstation,4,2,2,1,GridBagConstraints.HORIZONTAL);

        setLayout(new BorderLayout());
        add(gridBagPanel,BorderLayout.CENTER);
    }


    public PersistentObject load(long oID) throws Exception
    {
        return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(oID, SortingImportDefinition.class);
    }

    public void store() throws Exception
    {
        ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
    }

    public void create() throws Exception
    {
        PersistentObject po = getCurrentObject();
        // The server returns the new record's ID, and it is stored back so later store and remove
        // calls address the created row.
        po.setID( ProxyAppServer.getInstance().getGarmentMgr().genericCreate(po) );
    }

    public void remove()
        throws Exception
    {
        ProxyAppServer.getInstance().getGarmentMgr().genericDelete(getCurrentObject().getID(), SortingImportDefinition.class);
    }

    /**
     * As an inner class it reads the outer form's module flags, so its options reflect the flags
     * at the moment it is constructed.
     */
    private class TransactionTypeOptionsRBGroup extends ABSRBBtnGroupModel
    {
        public TransactionTypeOptionsRBGroup()
        {
            // create the array with option values and their labels
            ArrayList<Integer> values = new ArrayList<Integer>();
            ArrayList<String> text = new ArrayList<String>();
            
            // Transaction numbers 1 to 13 are tried in order and hidden ones are skipped, so an
            // option's index need not equal its value: if 5 is hidden, index 4 holds 6.
            for (int i=1;i<=13;i++)
            {
                // only transactions allowed by the licensed modules
                if(!SortingImportDefinitionTableModel.isTransactionVisible(i, hasSortingSystem, hasPWBSort))
                    continue;
                
                values.add(i);
                text.add(SortingImportDefinitionTableModel.getTransactionName(i));
            }
            // The lists are copied into the parallel arrays the base model uses, and the same
            // index i pairs each value with its label.
            optionValues = new int[values.size()];
            optionText = new String[text.size()];
            
            for (int i = 0; i < values.size(); i++)
            {
                optionValues[i] = values.get(i);
                optionText[i] = text.get(i);
            }
        }
    }
}
