/*
 * A select/unselect dialog for invoice line types that serves two kinds of parent table. A
 * PlantInvoiceLineTypeTable holds PlantInvoiceLineType links to the current plant; other tables
 * hold the line types themselves. Every line type from the billing manager is available. The
 * selected set is the parent's rows not marked deleted, unwrapped to line types where needed. New
 * selections are wrapped or passed through to match the parent, and after a successful save a
 * PlantInvoiceLineTypeTable parent is flagged as changed.
 */
package obvatia.forms.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.PlantInvoiceLineType;
import obvatia.bl.plant.Plant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

public class AvailableInvoiceLineTypes extends JABSAvailableOptions
{
    /**
     * Assigned only in createHeaderPanel, and it has no initializer, so a value set while the
     * super constructor runs is kept. The title calls in the constructor need it to be set by
     * then.
     */
    ABSResourceBundle res;

    private JLabel lblPlant;
    private JABSRedisplayField txtPlant;

    //*********************************************************************************
    // Construction
    //*********************************************************************************
    public AvailableInvoiceLineTypes(int accessLevel, JABSTablePanel tablePanel)
    {
        super(accessLevel, tablePanel);

        //---------------------------------------------------------------------------------
        // Title of the dialog
        //---------------------------------------------------------------------------------
        setTitleForm(res.getString("titleSelect_Unselect3"));

        //---------------------------------------------------------------------------------
        // Title of the Left Side
        //---------------------------------------------------------------------------------
        setTitleAvailable(res.getString("titleAvailable_Invoice1"));

        //---------------------------------------------------------------------------------
        // Title of the Right Side
        //---------------------------------------------------------------------------------
        setTitleSelected(res.getString("titleSelected_Invoice_Line"));

    }

    //*********************************************************************************
    // abstract method. returns collection of all posible PersistentObjects
    //*********************************************************************************
    public ArrayList getInitialCollectionAvailable()
    {
        // On failure only the stack trace is printed and an empty list is returned, so the dialog
        // shows no available line types.
        ArrayList allData = new ArrayList();
        try
        {
            //--------------------------------------------------------------------
            // All the Invoice Line Types
            //--------------------------------------------------------------------
            allData = (ArrayList) ProxyAppServer.getInstance().getBillingMgr().genericGetAll(null, InvoiceLineType.class);
            return allData;

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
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
        Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
        while (it.hasNext())
        {
            // Every parent row must implement IPOChild so that its database flag can be read.
            IPOChild row = (IPOChild)it.next();
            //---------------------------
            //we must not return deleted
            //ones
            //---------------------------
        	if(row.getDbFlag() != 'D')
        		selectedArray.add(row instanceof PlantInvoiceLineType ? ((PlantInvoiceLineType)row).getInvoiceLineType() : row);
        }

        

        // Example: parent rows [P1 as a plant link, L2 flagged 'D', L3] give [P1's line type, L3].
        return selectedArray;
    }

    //*********************************************************************************
    // abstract method. receives selected Persistent object as parameter
    // and must return built table Object
    //*********************************************************************************
    public PersistentObject selectedObject2TableObject(PersistentObject po)
    {
        // the plant's table holds PlantInvoiceLineType rows, a special charge's (InvoiceLineTypeChildTable) the line types
        if (!(parentTablePanel instanceof PlantInvoiceLineTypeTable))
            return po;
        // From here on the parent is a PlantInvoiceLineTypeTable. The link takes the line type's
        // ID and the current business unit's plant.
        Plant plant = ABSSettings.getCurrentBusinessUnit().getPlant();
        InvoiceLineType ilt = (InvoiceLineType) po;
        
        //----------------------------------------
        //new one
        //----------------------------------------
        PlantInvoiceLineType pilt = new PlantInvoiceLineType(ilt.getID());       
        pilt.setPlant(plant);
        pilt.setInvoiceLineType(ilt);

        return pilt;
    }

    public void fillHeaderPanelControls()
    {
        // The header shows the plant code and name, or is blank when there is no plant.
        Plant plant = ABSSettings.getCurrentBusinessUnit().getPlant();
        if (plant != null)
        {
            txtPlant.setText(plant.getCode(), plant.getName());
        }
        else
        {
            txtPlant.setText("");
        }
    }

    protected void createHeaderPanel()
    {
        // Loaded here, before the label text below reads from it.
        res = ABSResourceBundle.getBundle("PlantInvoiceSettings_Res");
        
        headerPanel = new ABSGridBagPanel();

        lblPlant = new JLabel();
        lblPlant.setText(res.getString("lblPlant_Text"));
        txtPlant = new JABSRedisplayField();
        txtPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblPlant.setLabelFor(txtPlant);

        fillHeaderPanelControls();

        ((ABSGridBagPanel) headerPanel).addComponent(lblPlant, 1, 1);
        ((ABSGridBagPanel) headerPanel).addComponent(txtPlant, 1, 2);
    }
    
    //*********************************************************************************
    // Overriden to detect changes.
    //*********************************************************************************
    protected boolean saveSelectedItems() {
        // The super call decides whether the save succeeded. On failure false is returned and
        // nothing is flagged.
        boolean retVal = super.saveSelectedItems();
        
        if(!retVal)
        	return false;
        
        // Only a plant table is told that something changed; other parents get no notice.
        if (getParentTablePanel() instanceof PlantInvoiceLineTypeTable)
            ((PlantInvoiceLineTypeTable)getParentTablePanel()).setSomethingChanged(true);
        
        return true;
    }
    
}
