/*
 * Shows the invoice headers of the client held by the parent form. A radio group in the header
 * switches between preliminary invoices (status "1") and final invoices (status "2") from a chosen
 * date. The radio listener and dateChanged set invoiceStatus and fromDate, then call populate.
 * populate compares them with the client and status that the last getCollection call recorded, and
 * skips the fetch when nothing relevant changed. getCollection turns this state into
 * SelectionCriteria conditions for the billing manager.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.Client;
import obvatia.forms.billing.InvoiceHeaderTableForStatus;
import obvatia.models.billing.InvoiceHeaderClientTableModelShort;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ClientInvoicesTable extends InvoiceHeaderTableForStatus implements DateChangeListener
{
    private long clientID = -1;
    private Date fromDate = null; 
    ABSResourceBundle res;
    private boolean selectedShowFrom;
    /**
     * The client ID and status used by the last getCollection call. The values -1 and the empty
     * string mean nothing has been fetched yet, so populate never skips the first load.
     */
    private long prevClientID = -1;
    private Date prevDate;
    /**
     * An empty string means no status has been chosen yet; getCollection then picks "2" if a
     * from-date is set, else "1", and keeps that value.
     */
    private String invoiceStatus = "";
    private String prevInvoiceStatus = "";

    private JLabel lblShowFromInvoices;
    ABSRBBtnGroup rbShowFilterInvoices;
    private JABSDateField dfShowFromInvoices;
  
    
    public ClientInvoicesTable(JABSPresentationObject parentDataEntryForm)
    {
        super(parentDataEntryForm, null);
        // Show data only for PWB Client invoices.
        super.setPWBClientInvoice(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // res is assigned only in createHeaderPanel, so this lookup depends on that method having
        // already run; the constructor itself never loads the bundle.
        setTitle(res.getString("titleClientInvoices"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(false);
        setParentPresentationObject(parentDataEntryForm);     
        setDisplayCounterInStatusBar(false);
    }

    /**
     * Sets the ID of the client whose invoices are to be displayed
     */
    public void setClientID(long clientID)
    {
        this.clientID = clientID;
    }


    public Collection getCollection(SelectionCriteria sc) throws Exception
    {
        // Only a set from-date adds an invoiceDate condition, so the preliminary view, with
        // fromDate null, is not limited by date.
        if(fromDate != null)
        {
            sc.addCondition("invoiceDate", 4, fromDate, 9);
            prevDate = fromDate;
        }
        // Example: a first load with no date and no status gives "1". dateChanged and the radio
        // listener already set a status, so this default applies only when nothing else set one.
        if(invoiceStatus.equals("")) {
            if(fromDate != null)
            invoiceStatus = "2";
            else
            invoiceStatus = "1";
        }      
        // Any earlier status_code condition is removed first, so a reused criteria object carries
        // only the current status.
        if(sc != null && sc.getConditionForField("status_code") != null)
            sc.removeCondition(sc.getConditionForField("status_code"));
        sc.addCondition("status_code", 1, invoiceStatus, 9);
        // status_type is replaced the same way and always set to "IN".
        if(sc != null && sc.getConditionForField("status_type") != null)
            sc.removeCondition(sc.getConditionForField("status_type"));
        sc.addCondition("status_type", 1, "IN", 9);
        // The status recorded here, and the client ID recorded below, are what populate compares
        // against to decide whether to fetch again.
        prevInvoiceStatus = invoiceStatus;
        // Client and customer both come from the parent form's object, which must be a Client for
        // the cast on the next line to succeed.
        sc.addCondition("Client", 1, Long.valueOf(getParentPresentationObject().getObject().getID()), 9);
        sc.addCondition("customer", 1, Long.valueOf(((Client)getParentPresentationObject().getObject()).getCustomer().getID()), 9);
        prevClientID = getParentPresentationObject().getObject().getID();        
        return ProxyAppServer.getInstance().getBillingMgr().getAllClientInvoiceHeaders(sc, "invoiceDate");
    }

    /**
     * Data is fetched again only when the client ID or the invoice
     * status filter has changed, or final invoices are shown from a date.
     */
    public void populate(SelectionCriteria sc)
    {
        // Without a parent object there is no client to filter on, so nothing is loaded.
        if(getParentPresentationObject() == null || getParentPresentationObject().getObject() == null)
            return;
        long clientID = getParentPresentationObject().getObject().getID();
        // The fetch is skipped only when the same client was already fetched with the same status:
        // always for status "1", and for status "2" only when no from-date is set. Example: client
        // 42 is loaded as "1" and the user clicks preliminary again, so nothing is fetched. A date
        // change with status "2" and a non-null fromDate always fetches.
        if( ((prevClientID != -1) && (prevClientID == clientID)) && ((!prevInvoiceStatus.equals(""))&&(prevInvoiceStatus.equals(invoiceStatus))) )
                if(invoiceStatus.equals("1") )
                    return;
                else if(invoiceStatus.equals("2")&& fromDate == null )
                        return;
        // The invoiced business-unit filter of the parent class is turned off before every fetch
        // this method lets through.
        super.setFilterForInvoicedBU(false);
        super.populate(sc);
    }

    /**
     * Initialize the table model to be used with this JABSTablePanel. This tableModel
     * will determine what data is to be displayed in the table and which database fields will be
     * mapped to the columns of the table.
     */
    protected IABSTableModel initTableModel()
    {
        boolean isSettlementActive = ProxyAppServer.getInstance().isSettlementActive();

        // A missing or unreadable EDITPAIDAMOUNT setting is logged and treated as false, so the
        // model is still built.
        boolean isEDITPAIDAMOUNT = false;
        try
        {
            isEDITPAIDAMOUNT = ProxyAppServer.getInstance().getBooleanSettingValue("EDITPAIDAMOUNT");
        }
        catch (Exception e)
        {
            ExceptionHandler.addToLog("Not found systemsetting: EDITPAIDAMOUNT");
            isEDITPAIDAMOUNT = false;
        }

        // Weekly underuse needs both the UNDERUSE module for the current business unit's plant and
        // UNDERUSEMETHOD equal to 2. Any exception in these lookups gives false, without logging.
        boolean isUnderuseWeekly = false;
        try
        {
            int underuseMethod = ProxyAppServer.getInstance().getIntegerSettingValue("UNDERUSEMETHOD");
            boolean hasUnderUseModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "UNDERUSE");
            isUnderuseWeekly = hasUnderUseModule && (underuseMethod == 2);
        }
        catch(Exception e)
        {
            isUnderuseWeekly = false;
        }
        // The anonymous subclass hands row colouring back to this table's
        // getBackgroundColorForRow2.
        return new InvoiceHeaderClientTableModelShort(isSettlementActive,isEDITPAIDAMOUNT,isUnderuseWeekly,"2") { public Color getBackgroundColorForRow(int row) {
                return ClientInvoicesTable.this.getBackgroundColorForRow2(row); }
        };
    }

    /**
     * Initialize the table column model.
     */
    protected TableColumnModel initTableColumnModel()
    {
        // Only model columns 0 to 6 and 15 appear, each with a fixed pixel width. Model columns 7
        // to 14 are not added, so they are not shown.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 66));
        tcm.addColumn(new TableColumn(2, 67));
        tcm.addColumn(new TableColumn(3, 82));
        tcm.addColumn(new TableColumn(4, 132));
        tcm.addColumn(new TableColumn(5, 142));
        tcm.addColumn(new TableColumn(6, 142));
        tcm.addColumn(new TableColumn(15, 142));
        return tcm;
    }


    /**
     * Deleting records is not supported in this table.
     * @param id The record's database ID
     */
    public void deleteRecord(long id)
    {
    }

    /**
     * Takes "1" for preliminary or "2" for final invoices. An empty string lets getCollection
     * choose based on fromDate.
     */
    public void setInvoiceStatus(String invoiceStatus)
    {
        this.invoiceStatus = invoiceStatus;
    }

    /**
     * Creates the header panel with the invoice filter
     */
     protected void createHeaderPanel()
        {
        res = ABSResourceBundle.getBundle("Client_Res");
        headerPanel = new JPanel();

        lblShowFromInvoices = new JLabel();
        lblShowFromInvoices.setText(res.getString("lblShow_Invoices"));

        dfShowFromInvoices = new JABSDateField();
        // The table itself listens to the date field, so every date change ends in dateChanged.
        dfShowFromInvoices.addDateChangeListener(this);
        lblShowFromInvoices.setLabelFor(dfShowFromInvoices);

        rbShowFilterInvoices = new ShowFilterRBBtnGroup().createABSRBBtnGroup();
        rbShowFilterInvoices.addPropertyChangeListener(new ShowFilterChangeListener());

        // The default from-date is one year before today. Option 1 is then selected, which, if the
        // group reports the change to ShowFilterChangeListener, disables the date field and clears
        // fromDate, so the first view shows preliminary invoices.
        dfShowFromInvoices.setDate(ABSUtil.getDatePlusYears(new Date(System.currentTimeMillis()), -1));
        rbShowFilterInvoices.setSelectedValue(1);

        ABSGridBagPanel gbInvoices = new ABSGridBagPanel();
        gbInvoices.addComponent(lblShowFromInvoices,                 1, 1);
        gbInvoices.addComponent(rbShowFilterInvoices.getRBButton(1), 1, 2);
        gbInvoices.addComponent(rbShowFilterInvoices.getRBButton(2), 1, 3);
        gbInvoices.addComponent(dfShowFromInvoices,                  1, 4);

        headerPanel.setLayout(new BorderLayout());
        headerPanel.add(gbInvoices,BorderLayout.NORTH);        
        
    }

   private class ShowFilterChangeListener  implements PropertyChangeListener
   {
      public void propertyChange(PropertyChangeEvent evt)
      {
         if (evt.getSource() == rbShowFilterInvoices) 
         {            
            switch (rbShowFilterInvoices.getSelectedValue())
            {   
               case 1 : // Display preliminary invoices only.                                    
                            dfShowFromInvoices.setEnabled(false);
                            setInvoiceStatus("1");
                            // Clearing fromDate makes getCollection leave out the date condition.
                            setFromDate(null);
                            populate();
                            break;
                            
               case 2 : // Display final invoices only from given date.
                            dfShowFromInvoices.setEnabled(true);
                            setInvoiceStatus("2");
                            // With an empty date field, only a default date one year back is
                            // filled in; setting fromDate and fetching are left to dateChanged, if
                            // setting the date raises that event. When a date is already present,
                            // it is applied and fetched directly.
                            if(dfShowFromInvoices.getDate() == null)
                                dfShowFromInvoices.setDate(ABSUtil.getDatePlusYears(new Date(System.currentTimeMillis()), -1));
                            else {
                                setFromDate(dfShowFromInvoices.getSQLDate());
                                populate();
                            }
                            break;
            }
         }
      }         
   }
   
    private class ShowFilterRBBtnGroup extends ABSRBBtnGroupModel
    {
       ShowFilterRBBtnGroup()
       {
          // Values 1 and 2 are the cases switched on in ShowFilterChangeListener. The texts need
          // res, which createHeaderPanel loads just before creating this group.
          optionValues = new int[2];
          optionText   = new String[2];

          optionValues[0] = 1;
          optionText[0]   = res.getString("rbTest_Invoices");

          optionValues[1] = 2;
          optionText[1]   = res.getString("rbFinal_Invoices");

       }
    }

    /**
     * Only stores the date; the table changes only when populate runs afterwards.
     */
    public void setFromDate(Date fromDate)
    {
        this.fromDate = fromDate;
    }

    public void isSelectedShowFrom(boolean selectedShowFrom)
    {
        this.selectedShowFrom = selectedShowFrom;
    }

    public boolean getSelectedShowFrom()
    {
        return selectedShowFrom;
    }
    /**
     * This method is a listener for changes in the date field.
     * It fetches again data and displays it according the new date set
     * @param e - object encapsulating info for the date change event
     */
    public void dateChanged(DateChangeEvent e)
    {
        // A new date always switches to final invoices. Status "2" with a non-null fromDate never
        // meets populate's skip check, so the table fetches again. Example: picking a date moves
        // the view from "1" to "2", with that date as the lower bound.
        if (e.getSource() == dfShowFromInvoices)
        {
            setFromDate(dfShowFromInvoices.getSQLDate());
            setInvoiceStatus("2");
            populate();
        }                
    }

    /**
     * Returns the date from which invoices are shown
     */
    public Date getFromDate()
    {
        return fromDate;
    }
}
