/*
 * A text field that shows the business units picked in a pop-up dual-list dialog. The shared list
 * selectedBusinessUnits holds the state. The dialog's getCollectionSelected hands out that same
 * list as the preselected side, and saveSelectedItems refills it in place before closeDialog
 * refreshes the text. The text becomes the single unit's code and description, a "multiple" text,
 * or empty. Callers read the list with getSelectedBusinessUnits or replace it with
 * setSelectedBusinessUnits.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSExternalField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class JBusinessUnitSelectionField extends JABSExternalField
{

    private ABSResourceBundle res = ABSResourceBundle.getBundle("ExportAutomaticCollectionFileClieop03_Res");
    /**
     * Handed out by reference. Because saveSelectedItems clears and refills this same instance, a
     * list passed in through setSelectedBusinessUnits is changed in place.
     */
    private ArrayList selectedBusinessUnits;
            
    public JBusinessUnitSelectionField()
    {
        super();
        setDialog(new AvailableBusinessUnitsSimple());
        selectedBusinessUnits = new ArrayList();
    }

    public ArrayList getSelectedBusinessUnits()
    {
        return selectedBusinessUnits;
    }
    
    public void setSelectedBusinessUnits(ArrayList selected)
    {
        selectedBusinessUnits = selected;
        // The text is refreshed right away; refreshText skips a null list.
        refreshText();
    }
    
    public void clearSelection()
    {
        // Empties the list in place, so holders of the same reference also see it empty.
        setText(null);
        selectedBusinessUnits.clear();
    }

    public void openDialog()
    {
        // The inherited dialog field is checked first; without it only an error message is shown.
        if( dialog == null )
        {
            JOptionPane.showMessageDialog(this, res.getString("msgNo_dialog_defined"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        dialog.setLocationRelativeTo(this);
        actionBeforeSettingVisible(); 

        ((AvailableBusinessUnitsSimple)dialog).actionOpen(0, null);
    }

    public synchronized void closeDialog()
    {
        // After the superclass closes the dialog, the text is rebuilt from the list that
        // saveSelectedItems may just have refilled.
        super.closeDialog();
        refreshText();
    }
    
    public void refreshText()
    {
        if(selectedBusinessUnits != null)
        {
            // Example: three units give the "multiple" text; one unit with code B1 and description
            // North gives "B1 | North"; an empty list gives null text.
            if(selectedBusinessUnits.size() > 1)
                setText(res.getString("multiple"));

            if(selectedBusinessUnits.size() == 1)
            {
                BusinessUnit bu = (BusinessUnit) selectedBusinessUnits.get(0);
                setText(bu.getCode() +" | " +bu.getDescription() );
            }
            if(selectedBusinessUnits.size() == 0)
                setText(null);
        }
       
    }

    /**
     * A non-static inner class, so it reads the outer field's resource bundle and selection list
     * directly.
     */
    public class AvailableBusinessUnitsSimple extends JABSAvailableOptions
    {

        AvailableBusinessUnitsSimple()
        {
            super(0, null);
         
            setTitleForm( JBusinessUnitSelectionField.this.res.getString("titleSelectBusinessUnits") );
            setTitleAvailable( JBusinessUnitSelectionField.this.res.getString("titleAvailableBusinessUnits") );
            setTitleSelected( JBusinessUnitSelectionField.this.res.getString("titleSelectedBusinessUnits") );
        }

        public ArrayList getInitialCollectionAvailable()
        {
            ArrayList allData = new ArrayList();

            try
            {
                allData = (ArrayList) ProxyAppServer.getInstance()
                    .getPlantMgr().getBusinessUnitPerSystemUserForSelectionField();
                
                return allData;
            }
            catch(Exception ex)
            {
                // On failure the empty list is returned, so the dialog opens with nothing
                // available.
                ex.printStackTrace();
                return allData;
            }
        }

        public ArrayList getCollectionSelected()
        {
            // Returns the outer list itself, not a copy.
            return JBusinessUnitSelectionField.this.selectedBusinessUnits;
        }

        protected IABSTableModel initTableModel()
        {
            return new DefaultAvailableTableModel()
            {
                public Object getValueAt(int row, int col)
                {
                    BusinessUnit bu = (BusinessUnit) getObjectAt(row);

                    // Column 0 shows the code and column 1 the description; any other column
                    // yields null.
                    switch(col)
                    {
                    case 0:
                        return bu.getCode();
                    case 1:
                        return bu.getDescription();
                    }
                    return null;
                }
            };
        }

        public void fillHeaderPanelControls()
        {
            //nothing
        }

        public void initialSettings()
        {
            getContentPane().validate();
            // Reloads the available units from the server each time the dialog is set up, then
            // fills both sides and selects the first row.
            initialCollectionAvailable=getInitialCollectionAvailable();
            populateSelected();
            populateAvailable();

            table.setRowSelectionInterval(0, 0);
            table.requestFocus();
            refreshArrowToolbar();

        }

        /*
         * Hier gaan we de selectie overnemen
         * (non-Javadoc)
         * @see obvatia.swing.JABSAvailableOptions#saveSelectedItems()
         */
        protected boolean saveSelectedItems()
        {
        	// If validation fails, false is returned before the list is touched or the dialog is
        	// closed.
        	if( !validateSelectedValues() )
        		return false;
        	
        	setSomethingChanged(false);
        	
            ArrayList model2 = new ArrayList();
            PersistentObject po = null;
            
            // Each row of model1 passes through selectedObject2TableObject, which here returns it
            // unchanged.
            for( Iterator it=model1.getDataArray().iterator();it.hasNext();)
            {
            	po = (PersistentObject)it.next();
            	
            	PersistentObject tablePo = selectedObject2TableObject(po);
            	model2.add(tablePo);
            }

            // Clears and refills the existing instance rather than assigning a new list, so
            // references obtained earlier through getSelectedBusinessUnits see the new selection.
            selectedBusinessUnits.clear();
            selectedBusinessUnits.addAll(model2);

            JBusinessUnitSelectionField.this.closeDialog();

            return true;
        }
        
    	public PersistentObject selectedObject2TableObject(PersistentObject po)
    	{
    		return po;
    	}
    }
}
