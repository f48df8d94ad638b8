/*
 * Table panel that lists the delivery points belonging to one customer, loaded from the customer
 * manager on the application server. setCustomer stores the customer and populates the rows,
 * reloading only when the customer ID differs from prevCustomerID. A null customer clears both the
 * header field and the rows. The header shows the customer's number and name, and the same pair
 * heads printed output. New or edited rows go through an inner data entry dialog that shares the
 * table model and receives the customer.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.models.garment.LockerDeliveryPointsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class LockerDeliveryPointsTable extends JABSTablePanel
{
    /**
     * Loaded in the constructor, and again in createHeaderPanel if still null, so either can run
     * first.
     */
    private transient ABSResourceBundle res = null;

    private JLabel lblCustomer;
    private JABSRedisplayField srfCustomer;

	private Customer customer;
    

    private long prevCustomerID;

    public LockerDeliveryPointsTable()
    {
        this(null);
    }
    
    public LockerDeliveryPointsTable(JABSPresentationObject parentDataEntryForm)
    {
        super(true, 114);
        if (res == null)
        {
            res = ABSResourceBundle.getBundle("Locker_Res");
        }
        setTitle(res.getString("titleLinkedDeliveryPoints"));
        setParentPresentationObject(parentDataEntryForm);
        setDelFromDatabase(true);
        setDisplayCounterInStatusBar(false);
    }       
    
	public ArrayList getHeaderForPrint()
	{
		ArrayList header = new ArrayList();

        // A single header row holding the customer label, number and name, with empty strings when
        // no customer is set.
        header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer_Text"), (customer == null ? "" : ("" + customer.getNumber())),(customer == null ? "" : customer.getName())));
		
		return header;
	}
    
    public Collection getCollection(SelectionCriteria conditions)
    {
        ArrayList data=null;
        try
        {
            long customerID = customer.getID();
            // A non-positive ID returns null without a server call; otherwise the caller's
            // criteria are passed on unchanged.
            if (customerID <= 0)
            {
                return null;
            }                
            data = ProxyAppServer.getInstance().getCustomerMgr().getAllDeliveryPointsPerCustomerForMainCustomerDeliveryPoints(customerID, conditions);
        }
        catch(Exception ex)
        {
            // Failures are reported through ExceptionHandler and also yield null.
            ExceptionHandler.handle(ex); 
            data = null;
        }
        return data;
    }

    protected void populate(Customer customer)
    {
        if (customer != null)
        {
            // The same ID as last time leaves the rows and header as they are; for example,
            // calling setCustomer twice with customer 42 loads once. prevCustomerID starts at 0,
            // so a first customer with ID 0 does not load.
            if (prevCustomerID != customer.getID())
            {
                srfCustomer.setText("" + customer.getNumber(), customer.getName());
                SelectionCriteria sc = new SelectionCriteria();
                populate(sc);
            }
            prevCustomerID=customer.getID();
        }
        else 
        {
            srfCustomer.clearField();
            // Clearing the customer resets prevCustomerID, so setting the same customer again
            // afterwards reloads the rows.
            prevCustomerID = 0;
            tableModel.removeAllRows();
        }              
     
      
    }

    public void populate()
    {
        populate(customer);
    }        

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        LockerDeliveryPointDialog dlg;
        // The dialog edits rows of this table's model, and its JLockerDeliveryPoint form gets the
        // current customer before the dialog is returned.
        dlg = new LockerDeliveryPointDialog(getAccessLevel(), tableModel);
        ((JLockerDeliveryPoint)dlg.getPresentationObject()).setCustomer(customer);
        return dlg;
    }    

    protected IABSTableModel initTableModel()
    {
        return new LockerDeliveryPointsTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {
        // The view columns, in order, map model columns 0, 1, 6, 7, 2 and 3, with widths 100, 150,
        // 90, 150, 90 and 150; model columns 4 and 5 are not shown.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 150));
        tcm.addColumn(new TableColumn(6, 90));
        tcm.addColumn(new TableColumn(7, 150));
        tcm.addColumn(new TableColumn(2, 90));
        tcm.addColumn(new TableColumn(3, 150));            
        return tcm;
    }

    protected void configureTable()
    {
    }

    public void setCustomer(Customer customer)
    {
        this.customer = customer;
        populate(customer);
    }
    
	public Customer getCustomer()
	{
		return customer;
	}  

    public void deleteRecord(long id)
    {                   
    }

    public void refreshToolbar()
    {
        super.refreshToolbar();
    } 
    
    protected void createHeaderPanel()
    {
       if (res == null)
       {
          res = ABSResourceBundle.getBundle("Locker_Res");
       }
        // The header holds the customer label and a JABSRedisplayField that populate fills with
        // the customer's number and name.
        headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        srfCustomer = new JABSRedisplayField();
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblCustomer.setLabelFor(srfCustomer); 
        headerPanel.add(lblCustomer);
        headerPanel.add(srfCustomer); 
    }
    
    /**
     * Data entry dialog for one delivery point, using JLockerDeliveryPoint as its form.
     */
    private class LockerDeliveryPointDialog extends JDataEntryDialog
    {
        private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Locker_Res");
                       
        public LockerDeliveryPointDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titleLockerDeliveryPointDialog"));
            btnSave.setTABTraverseable(true);
            btnExit.setTABTraverseable(true);
            btnCancel.setTABTraverseable(true);
        }
        
        /**
         * Focus returns to the first field of the form when one exists.
         */
        protected void restoreFocus()
        {
            if (absPresentationObject != null)
            {
                absPresentationObject.setFocusOnFirstField();
            }
        }
        
        protected JABSPresentationObject createPresentationObject()
        {
            return new JLockerDeliveryPoint();
        }

        /**
         * The title label is set again after every mode change made by the base dialog.
         */
        public void setMode(int dialogMode)
        {
            super.setMode(dialogMode);
            titleLabel.setText(res.getString("titleLockerDeliveryPointDialog"));
            
        }
        
    }

}
