/*
 * A selection dialog whose available list is every TurnoverGroup minus those already linked in the
 * parent table. The parent table's rows are PlantTurnoverGroup objects, and each one is reduced to
 * its TurnoverGroup for comparison. Choosing a group wraps it in a new PlantTurnoverGroup for the
 * plant held in the plant field. The header shows that plant's code and description, and the inner
 * model shows TurnoverGroup rows by code and description.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.PlantTurnoverGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.plant.Plant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Selection dialog that links turnover groups to the plant of the current business unit; a group
 * chosen is added to the plant's turnover groups and marked for insert.
 */
public class AvailablePlantTurnoverGroups extends JABSAvailableOptions
{
    /**
     * Not transient and only package-private. The inner model loads the bundle again if it finds
     * this field null.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("TurnoverGroup_Res");
    
    private JLabel lblPlant;
    private JABSRedisplayField txtPlant;
    
    /**
     * Set in the constructor and set again in fillHeaderPanelControls. selectedObject2TableObject
     * uses whichever value was stored last.
     */
    private Plant plant;
    
    //*********************************************************************************
    // Construction
    //*********************************************************************************
    public AvailablePlantTurnoverGroups(int accessLevel, JABSTablePanel tablePanel)
    {
        super(accessLevel, tablePanel, true);
        
        setTitleForm(res.getString("titleSelect_Unselect"));
        setTitleAvailable(res.getString("lblAvailable"));
        setTitleSelected(res.getString("lblSelected"));                
        
        // The plant of the current business unit; fillHeaderPanelControls() reads it again.
        plant = ABSSettings.getCurrentBusinessUnit().getPlant();
    }
    
    //*********************************************************************************
    // abstract method. returns collection of all posible PersistentObjects
    //*********************************************************************************
    public ArrayList getInitialCollectionAvailable()
    {    
        // Starts as an empty list, so the error path returns an empty list, never null.
        ArrayList allData = new ArrayList();
        try
        {            
            // All turnover groups; on failure the trace is printed, the user is shown the error and
            // an empty list is returned, so the dialog opens with nothing available.
            allData = (ArrayList) ProxyAppServer.getInstance().getBillingMgr().genericGetAll(null, TurnoverGroup.class);
            return allData;
                    
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // The error dialog has no parent component and shows the exception's toString text.
            JOptionPane.showMessageDialog(null, ex.toString());
        }        
        
        return allData;
    }
    
    //*********************************************************************************
    // abstract method. returns currently selected PersistentObjects
    // from the table panel
    //*********************************************************************************
    public ArrayList getCollectionSelected()
    {
        ArrayList selectedArray = new ArrayList();
        // Every row of the parent table must be a PlantTurnoverGroup, otherwise the cast below
        // throws a ClassCastException.
        Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
        while(it.hasNext())
        {
            PlantTurnoverGroup pt = (PlantTurnoverGroup)it.next();
            // The result holds TurnoverGroup objects, so they can be compared directly against the
            // available list.
            selectedArray.add(pt.getTurnoverGroup());
        }
        
        return selectedArray;
    }
    
    //*********************************************************************************
    // overriden. Needed to be able to remove the selected PersistentObject
    // from the available list
    //*********************************************************************************
    public ArrayList getCollectionAvailable()
    {
        ArrayList actualCollectionAvailable = new ArrayList();
        ArrayList collectionSelected = getCollectionSelected();
        
        // The available list is rebuilt from the base class's initial collection on each call.
        // Groups that are already selected are filtered out with contains, which compares by
        // equals.
        Iterator it = initialCollectionAvailable.iterator();
        while(it.hasNext())
        {
            PersistentObject po = (PersistentObject)it.next();
            // For example, if the initial groups are A, B and C and the parent table links only B,
            // the result is A and C.
            if(!collectionSelected.contains(po))
                actualCollectionAvailable.add(po);
        }
            
        return actualCollectionAvailable;
    }    
    
    //*********************************************************************************
    // abstract method. receives selected Persistent object as parameter
    // and must return built table Object
    //*********************************************************************************
    public PersistentObject selectedObject2TableObject(PersistentObject po)
    {
        // po must be a TurnoverGroup, as the available list supplies.
        TurnoverGroup tg = (TurnoverGroup)po;
        PlantTurnoverGroup ptg = new PlantTurnoverGroup();
        ptg.setPlant(plant);
        ptg.setTurnoverGroup(tg);
        ptg.setDbFlag('I');
        
        return ptg;        
    }

    public void fillHeaderPanelControls()
    {
        // The plant is read again, so the header and the links built later refer to the same
        // plant.
        plant = ABSSettings.getCurrentBusinessUnit().getPlant();
        if (plant != null)
        {
            // Shows the code and the description in the current language. A plant with no
            // description in that language shows an empty second part.
            txtPlant.setText(plant.getCode(), plant.getDescription(ABSSettings.getCurrentLanguage()) == null ? "" : plant.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
        }
        else
        {
            // With no plant, the field is cleared through the one-argument setText.
            txtPlant.setText("");
        }
    }

    protected void createHeaderPanel()
    {
        headerPanel = new ABSGridBagPanel();
                
        lblPlant = new JLabel();
        lblPlant.setText(res.getString("lblPlant"));
        txtPlant = new JABSRedisplayField();
        txtPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Links the label to the field in Swing, so the label's mnemonic moves focus to the field.
        lblPlant.setLabelFor(txtPlant);        
        
        // Must run after txtPlant is created, since it writes into it.
        fillHeaderPanelControls();
        
        ((ABSGridBagPanel) headerPanel).addComponent(lblPlant, 1, 1);
        ((ABSGridBagPanel) headerPanel).addComponent(txtPlant, 1, 2);
    }

    protected IABSTableModel initTableModel()
    {
        // The lists of this dialog show TurnoverGroup objects, not the parent table's
        // PlantTurnoverGroup rows.
        return new myTableModel();
    } 
    
    //*******************************
    // Table Model
    //*******************************
    private class myTableModel extends ABSPOTableModel
    {
        public myTableModel()
        {
            super();
        }
        
        private myTableModel(ArrayList objectList)
        {
            super(objectList);
        }
        
        public int getColumnCount()
        {
            return 2;
        }
        
        public String getColumnName(int col)
        {
            // The bundle is loaded again if the outer field is still null, so a header asked for
            // at that point does not throw.
            if(res == null)
                res = ABSResourceBundle.getBundle("TurnoverGroup_Res");
            
            switch(col)
            {
                case 0: return res.getString("Code");
                case 1: return res.getString("Description");                
                default: return null;
            }
        }

        public Class getColumnClass(int col)
        {
            switch(col)
            {
                case 0: return String.class;
                case 1: return String.class;
                // Columns other than 0 and 1 have no class and return null.
                default: return null;
            }
        }

        public Object getValueAt(int row, int col)
        {
            // A row equal to the inherited nullValue placeholder shows empty cells.
            if(getObjectAt(row).equals(nullValue))
                return null;
                        
            // Rows in this model hold TurnoverGroup objects, not PlantTurnoverGroup.
            TurnoverGroup tg = (TurnoverGroup)getObjectAt(row);
            switch(col)
            {
                case 0: return tg.getCode();
                case 1: 
                    try
                    {
                        // A group with no description in the current language causes a
                        // NullPointerException here. It is caught below and shown as an empty
                        // cell.
                        return tg.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                    }
                    catch(NullPointerException e)
                    {
                        return "";
                    }
                default: return null;
            }
        }
        
    }
}
