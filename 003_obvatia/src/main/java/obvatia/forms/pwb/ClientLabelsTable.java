/*
 * Lists a client's print queue residential items and lets the user mark the selected ones as
 * charged or free of charge. A header radio group switches between items not yet invoiced
 * (fromDate null) and all items from a creation date picked in the date field. Both routes end in
 * populate, which fetches by client ID and fromDate through getCollection. Each selection change
 * runs refreshToolbar, which calls enableChargesButton once per button to decide whether Charge
 * and Free of charge can be used. createHeaderPanel must have built the radio group before
 * setClientID is called.
 */
package obvatia.forms.pwb;

import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.models.pwb.ClientLabelsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ClientLabelsTable extends JABSTablePanel implements ListSelectionListener, DateChangeListener
{
    /**
     * Set only through setClientID, and -1 until then.
     */
    private long clientID = -1;
    /**
     * null selects the not-yet-invoiced view, which is also the only view in which refreshToolbar
     * can enable the charge buttons.
     */
    private Date fromDate = null;
    ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

    private JABSButton btnFreeOfCharge;
    private JABSButton btnCharge;
    /**
     * Results of the last enableChargesButton call. refreshToolbar reads each flag right after the
     * call that computes it.
     */
    private boolean enableCharge;
    private boolean enableFreeOfCharge;

    private JLabel lblShowFrom;
    ABSRBBtnGroup rbShowFilter;
    private JABSDateField dfShowFrom;

    public ClientLabelsTable(int accessLevel)
    {
        super(false, 96);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Listening to the selection model makes every selection change reach valueChanged and
        // refresh the charge buttons.
        table.getSelectionModel().addListSelectionListener(this);
        // This local bundle hides the field of the same name and is used only for the title.
        ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");
        setTitle(res.getString("titleLabelsPerClient"));
        setDelFromDatabase(false);
        setAccessLevel(accessLevel);
        setDisplayCounterInStatusBar(false);
    }

    /**
     * Sets the ID of the client whose labels are to be displayed
     */
    public void setClientID(long clientID)
    {
        this.clientID = clientID;
        // Resetting the filter to option 1 clears fromDate and reloads through
        // ShowFilterChangeListener, if the group reports the change, so a newly chosen client
        // starts in the not-yet-invoiced view.
        rbShowFilter.setSelectedValue(1);
    }


    public Collection getCollection(SelectionCriteria conditions) throws Exception
    {
        // The selection criteria are ignored; only clientID and fromDate, converted to a long by
        // ABSUtil, choose the items.
        return ProxyAppServer.getInstance().getPWBMgr().getPrintQueueResidentialItemsPerClient(clientID, ABSUtil.fromDateToLong(fromDate));
    }

    /**
     * Deleting records is not supported in this table.
     * @param id The record's database ID
     * @throws Exception
     */
    public void deleteRecord(long id) throws Exception
    {
    }


    // There is no data-entry form for this table.
    protected DataEntryFormIC createDataEntryDialog()throws Exception
    {
        return null;
    }

    /**
     * Initialize the table model to be used with this JABSTablePanel. This tableModel
     * will determine what data is to be displayed in the table and which database fields will be
     * mapped to the columns of the table.
     */
    protected IABSTableModel initTableModel()
    {
        return new ClientLabelsTableModel();
    }

    /**
     * Initialize the table column model.
     */
    protected TableColumnModel initTableColumnModel()
    {
        // Model columns 7 to 14 are not added to the view; the others get fixed pixel widths.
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
     * Creates the header panel with the label filter
     */
     protected void createHeaderPanel()
     {
        res = ABSResourceBundle.getBundle("Client_Res");
        headerPanel = new JPanel();

        lblShowFrom = new JLabel();
        lblShowFrom.setText(res.getString("lblShow_Labels"));

        dfShowFrom = new JABSDateField();
        dfShowFrom.addDateChangeListener(this);
        lblShowFrom.setLabelFor(dfShowFrom);

        // Unlike the invoice table, no default date or option is set here; setClientID selects
        // option 1 later.
        rbShowFilter = new ShowFilterRBBtnGroup().createABSRBBtnGroup();
        rbShowFilter.addPropertyChangeListener(new ShowFilterChangeListener());

        ABSGridBagPanel gbLabels = new ABSGridBagPanel();
        gbLabels.addFilledComponent(lblShowFrom,                 1, 1);
        gbLabels.addComponent(rbShowFilter.getRBButton(1), 1, 2);
        gbLabels.addComponent(rbShowFilter.getRBButton(2), 1, 3);
        gbLabels.addFilledComponent(dfShowFrom,                  1,  4);

        headerPanel.setLayout(new BorderLayout());
        headerPanel.add(gbLabels, BorderLayout.WEST);

     }

     /**
     * This method returns the additional tool-bar which should be placed next
     * to the "standard" tool-bar in the tab
     * @return ArrayList with the components to be added to the toolbar
     */
     protected ArrayList getButtonsToolBarSpecial()
     {
        res = ABSResourceBundle.getBundle("Client_Res");
        ArrayList listToolBar = new ArrayList();      
     
        // "Free of charge"
        btnFreeOfCharge = new JABSButton(true);       
        btnFreeOfCharge.setText(res.getString("btnFreeOfCharge"));
        btnFreeOfCharge.setToolTipText(res.getString("btnFreeOfCharge"));
        btnFreeOfCharge.setTABTraverseable(false);
        btnFreeOfCharge.setEnabled(true);
        btnFreeOfCharge.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
        // The flag given to ChargeListener is passed on unchanged to the server update: false for
        // this button, true for Charge.
        btnFreeOfCharge.addActionListener(new ChargeListener(false));
        listToolBar.add(btnFreeOfCharge);
        
         // "Charge"
        btnCharge = new JABSButton(true); 
        btnCharge.setText(res.getString("btnCharge"));
        btnCharge.setToolTipText(res.getString("btnCharge"));
        btnCharge.setTABTraverseable(false);
        btnCharge.setEnabled(false);
        btnCharge.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
        btnCharge.addActionListener(new ChargeListener(true));
        listToolBar.add(btnCharge);       

        return listToolBar;
    }  
     
    private class ChargeListener extends AbstractAction
    {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");     
        private boolean charge;
        
        public ChargeListener(boolean charge)
        {
            this.charge = charge;
        }
            public void actionPerformed(ActionEvent e)
            {
            try
            {
                // With no selected row there is nothing to update, so no server call is made.
                int row = table.getSelectedRow();
                if (row == -1)
                    return;
                
                int[] selected = table.getSelectedRows();
                ArrayList clientIDs = new ArrayList();
                for(int i = 0; i < selected.length; i++)
                {
                    // View rows are converted to model rows so that a sorted table still maps to
                    // the right item; the list collects each selected item's ID.
                    PrintQueueResidentialItem printQueue = (PrintQueueResidentialItem) tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
                    clientIDs.add(Long.valueOf(printQueue.getID()));
                }
                
                // All selected items are updated in one server call, then the table is reloaded to
                // show their new state. Any failure is shown in an error dialog, and the table is
                // not reloaded.
                ProxyAppServer.getInstance().getPWBMgr().updateAllPrintQueueResidentialItem(clientIDs, charge);
                populate();
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleWithDialog(ex,res.getString ("Error1"),getParentFrame());
            }
        }
    }

    public void enableChargesButton(boolean buttonCharge)
    {
        // At access level 1 both flags keep their previous values, which are false until first
        // computed.
        if(getAccessLevel() == 1)
            return;
        
        int[] selected = table.getSelectedRows();
        // An empty selection disables both buttons.
        if (selected.length == 0) {
            enableCharge = false;
            enableFreeOfCharge = false;
            return;
        }
        
        // Both flags start true and are then cleared by the selected items. With buttonCharge
        // true, Charge is cleared if any selected item is already chargeable; with false, Free of
        // charge is cleared if any item is not chargeable. Example: with one chargeable row and
        // one non-chargeable row, the first pass clears Charge and the second clears Free of
        // charge. Null items are skipped.
        enableCharge = true;
        enableFreeOfCharge = true;
        for(int i = 0; i < selected.length; i++)
        {
            PrintQueueResidentialItem printQueue = (PrintQueueResidentialItem) tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
            if( printQueue != null)
                if(enableCharge && buttonCharge && printQueue.isChargeable())
                    enableCharge = false;
                else if ( enableFreeOfCharge && !buttonCharge && !printQueue.isChargeable())
                    enableFreeOfCharge = false;                    
        } 
    }   
 
    protected void refreshToolbar()
    {
        super.refreshToolbar();        
        
        // Order matters: each call resets both flags to true before checking, so
        // enableFreeOfCharge must be read before the second call overwrites it. Both buttons also
        // require fromDate to be null.
        enableChargesButton(false);
        btnFreeOfCharge.setEnabled(((fromDate == null)&&(enableFreeOfCharge)));
        
        enableChargesButton(true);
        btnCharge.setEnabled(((fromDate == null)&&(enableCharge)));
    }   
     /**
     * When another row is selected, the buttons on the toolbar
     * which depend on the selected row need to be enabled/disabled
     * accordingly.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        
        // Runs on every selection event, including the intermediate ones fired while a selection
        // is still being dragged.
        refreshToolbar();
    }


private class ShowFilterRBBtnGroup extends ABSRBBtnGroupModel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

   ShowFilterRBBtnGroup()
   {
      optionValues = new int[2];
      optionText   = new String[2];

      // Values 1 and 2 match the cases in ShowFilterChangeListener.
      optionValues[0] = 1;
      optionText[0]   = res.getString("rbNot_yet_Invoiced");

      optionValues[1] = 2;
      optionText[1]   = res.getString("rbAll_from_Creation_Date");
   }
}

private class ShowFilterChangeListener  implements PropertyChangeListener
{
   public void propertyChange(PropertyChangeEvent evt)
   {
      if (evt.getSource() == rbShowFilter) 
      {            
        switch (rbShowFilter.getSelectedValue())
        {   
           case 1 : // for filter - not yet invoiced.                                    
                        dfShowFrom.setEnabled(false);
                        // Clearing fromDate returns to the not-yet-invoiced view, the only one in
                        // which refreshToolbar can enable the charge buttons.
                        setFromDate(null);
                        populate();
                        break;
           case 2 : // for filter all.
                        // Option 2 only sets the date field to today; the reload is left to
                        // dateChanged, if setting the date raises that event.
                        dfShowFrom.setEnabled(true);
                        dfShowFrom.setDate(new Date(System.currentTimeMillis()));
                        break;
        }
      }
   }
}

    public void setFromDate(Date fromDate)
    {
        this.fromDate = fromDate;
    }

    /**
     * This method is a listener for changes in the date field.
     * It fetches again data and displays it according the new date set
     * @param e - object encapsulating info for the date change event
     */
    public void dateChanged(DateChangeEvent e)
    {
        // A date later than now, as judged by ABSUtil.compareSQLDates, is refused with an error
        // dialog, and fromDate and the table stay unchanged. A date of today or earlier becomes
        // fromDate and triggers a reload.
        java.util.Date date = new java.util.Date(System.currentTimeMillis());

        if((ABSUtil.compareSQLDates(dfShowFrom.getSQLDate(),date)) > 0)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgFromCreationDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        setFromDate(dfShowFrom.getSQLDate());
        populate();
    }
}
