/*
 * Hosts a JWorkOrderStatusControl presentation in a data-entry panel and keeps one setting, the
 * business-unit radio value, between sessions in a file under MainFrame.getPath(). Construction
 * restores that value, loads the stockroom selected in the combo, and sets presentation mode 3 for
 * access type 1 or mode 2 otherwise. actionDestroy writes the value back before the base teardown.
 * getTableToExport picks the table of the selected tab, setCustomer locks the view to the customer
 * tab, and comport calls are forwarded to the presentation.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StockRoom;
import obvatia.forms.MainFrame;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class WorkOrderStatusControlForm extends JDataEntryPanel
{
    protected JWorkOrderStatusControl presentation;
    /**
     * Becomes true only when the saved selections file was read. The constructor passes it on to
     * the presentation.
     */
    boolean restoreselections = false;
    
    protected int accessLevelFromMenu;

    public WorkOrderStatusControlForm(Frame f)
    {
        // The one-argument constructor uses access type 0, which leads to mode 2.
        this(0, f);
    }

    public WorkOrderStatusControlForm(int accessType, Frame f)
    {
        super(accessType, f, "", false);
        // restoreSelections returns at once when presentation is null, and the constructor then
        // stops as well, skipping the load and the mode setup.
        restoreSelections();

        if (presentation == null) return;
        actionEnterPressed();
        if (accessType == 1)
            presentation.setMode(3);
        else presentation.setMode(2);
        presentation.setRestoreSelections(restoreselections);
    }
    
    protected void actionEnterPressed()
    {
        try
        {
            // The stockroom chosen in the combo becomes the presentation's current object. A null
            // choice clears the current object and skips actionAfterLoad, and exceptions are only
            // printed.
            StockRoom po = (StockRoom)presentation.cmbStockroom.getSelectedItem();
            if (po == null)
            {
                presentation.setCurrentObject(null);
                return;
            }
            presentation.setCurrentObject(po);
            actionAfterLoad();
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
    }

    protected JABSPresentationObject createPresentationObject()
    {
        // This is the one place where the presentation field is assigned, and the presentation is
        // linked back to this panel as its parent.
        presentation = new JWorkOrderStatusControl();
        presentation.setParentPresentationObject(this);
        if(getAccessLevel() == 1)
            presentation.setMode(3);
        else
            presentation.setMode(2);
        return presentation;
    }
    
    public void firstKeyFieldGetFocus()
    {
        // Both the presentation and its customer table are checked, since either may not exist
        // yet.
        if(presentation != null && presentation.customerGarmTable != null)
            presentation.customerGarmTable.srfCustomer.selectDefaultValue();
    }
    
    public void enableKeyFields()
    {
        if (presentation != null)
        {
            presentation.enableKeyFields();
        }
    }

    public void firstModifiableFieldGetFocus()
    {
    }
    
    public JABSTablePanel getTableToExport()
    {
        // Tab 0 exports the all-orders table, tab 1 the customer table and tab 2 the pool table.
        // Any other tab index yields null.
        switch(presentation.mainPanel.getSelectedIndex())
        {
            case 0:
                return presentation.allGarmTable;
            case 1:
                return presentation.customerGarmTable;
            case 2:
                return presentation.poolTable;
            default:
                return null;
        }
    }
    
    public void closeComports()
    {
        if (absPresentationObject != null)
        {
            ((JWorkOrderStatusControl)absPresentationObject).closeComports();
        }
    }
    
    public void openComports() throws Exception
    {
        if (absPresentationObject != null)
        {
            ((JWorkOrderStatusControl)absPresentationObject).openComports();
        }
    }
    
    public boolean setCustomer(Customer cust, boolean enabled)
    {
        // Returns false when there is no presentation.
        if (presentation == null) return false;
        boolean bCust = false;
        presentation.customerGarmTable.srfCustomer.setCalledFromMainFrame(false);
        // The customer number is looked up as a code string, so number 1234 is searched as "1234".
        // bCust is true when that lookup returns null.
        bCust = (presentation.customerGarmTable.srfCustomer.getPersistentObjectForCode(
            String.valueOf(cust.getNumber()))==null);
        if (bCust)
        {
            // When the customer is not found, the presentation and this panel both drop to access
            // level 1, and the presentation switches to mode 3.
            presentation.setAccessLevel(1);
            presentation.setMode(3);
            this.setAccessLevel(1);
        }
        // Only the customer tab stays enabled and selected. The customer is set whether or not it
        // was found, and the method returns true only when it was found.
        presentation.mainPanel.setEnabledAt(0, false);
        presentation.mainPanel.setEnabledAt(1, true);
        presentation.mainPanel.setEnabledAt(2, false);
        presentation.mainPanel.setSelectedIndex(1);
        presentation.customerGarmTable.srfCustomer.setPersistentObject(cust);
        presentation.customerGarmTable.srfCustomer.setEnabled(enabled);
        return (!bCust);
    }
    
    protected boolean canChangeRecord()
    {
        return true;
    }
    
    public void setAccessLevelFromMenu(int accessLevelFromMenu)
    {
        this.accessLevelFromMenu = accessLevelFromMenu;
    }

    public int getAccessLevelFromMenu()
    {
        return accessLevelFromMenu;
    }
    
    protected void restoreSelections()
    {
        if (presentation == null) return;
        FileInputStream f = null;
        ObjectInputStream s = null;
        try
        {
            // The file name is appended directly to MainFrame.getPath(). The file holds one int
            // written by storeSelections.
            f = new FileInputStream(MainFrame.getPath()+"WorkOrderStatusControl_Selections");
            s = new ObjectInputStream(f);
            int iBUType = s.readInt();
            // Set as soon as the int is read, even when the radio value is not applied.
            restoreselections = true;
            // The saved value is applied only when the stockroom combo holds more than one entry.
            if(presentation.cmbStockroom.getDataArray() != null && presentation.cmbStockroom.getDataArray().size()>1)
                presentation.rbBU.setSelectedValue(iBUType);
        }
        catch (FileNotFoundException ex)
        {
            // no selections saved yet, which is normal before the first save
        }
        catch (IOException ex) 
        {
            // Any read error other than a missing file goes to ExceptionHandler, and the finally
            // block still closes the streams.
            ExceptionHandler.handle(ex);
        }
        finally
        {
            try
            {
                // The object stream is closed before the underlying file stream, and failures
                // while closing are only printed.
                if (s != null) s.close();
                if (f != null) f.close();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    
    protected void storeSelections()
    {
        FileOutputStream f = null;
        ObjectOutputStream s = null;
        try
        {
            f = new FileOutputStream(MainFrame.getPath()+"WorkOrderStatusControl_Selections");
            s = new ObjectOutputStream(f);
            // Writes the current radio value as the file's only content, replacing any earlier
            // file.
            int iBUType = presentation.rbBU.getSelectedValue();
            s.writeInt(iBUType);
        }
        catch (IOException ex) 
        {
            ExceptionHandler.handle(ex);
        }
        finally
        {
            try
            {
                if (s != null) s.close();
                if (f != null) f.close();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }        
    }
    
    public boolean actionDestroy()
    {
        // Selections are stored before the base destroy so the presentation's radio value can
        // still be read.
        storeSelections();
        return super.actionDestroy();
    }
    
}
