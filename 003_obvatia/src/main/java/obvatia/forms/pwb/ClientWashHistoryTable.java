/*
 * Shows the delivery notes of one client in a table, filtered by a start date and an optional
 * "only not invoiced" check box, and lets the user view or reprint the selected note. setClientID
 * picks the client, and the populated flag makes populate fetch only once until the client or a
 * filter changes. getCollection reads both filter fields, built in createAddToolPanel, and asks
 * the application server's PWB manager for the notes. A selection listener enables the two toolbar
 * buttons only while a row is selected. View opens a nested ClientDeliveryNoteDialog showing a
 * JClientDeliveryNote, and Reprint sends the selected ClientDeliveryNote to
 * PrintClientDeliveryNoteReport.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.models.pwb.ClientWashHistoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This table panel presents the delivery notes of one Client.
 */
public class ClientWashHistoryTable extends JABSTablePanel implements ListSelectionListener,DateChangeListener,ItemListener {
    /**
     * Both toolbar buttons are created disabled in getButtonsToolBarSpecial, and only valueChanged
     * turns them on.
     */
    private JABSButton btnViewDetails;
    private JABSButton btnReprintNote;
    private JLabel     lblShowFrom;
    private JABSDateField  dfShowFrom;
    private JABSCheckBox cbNotInvoiced;
    /**
     * Client whose notes are listed; it stays -1 until setClientID is called and is passed
     * unchanged to the server query.
     */
    private long clientID = -1;
    /**
     * Guard for populate: setClientID, dateChanged and itemStateChanged clear it, so the next
     * populate fetches again.
     */
    private boolean populated = false;
    /**
     * Read by the nested ClientDeliveryNoteDialog for its title.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");



    public ClientWashHistoryTable(JABSPresentationObject parentDataEntryForm) {
        super(false,96);
        ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");
        setTitle(res.getString("titleClient_Delivery_Notes"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(false);
        setParentPresentationObject(parentDataEntryForm);
        setDisplayCounterInStatusBar(false);

        // Keeps the two toolbar buttons in step with the selection; actionDestroy removes this
        // listener again.
        table.getSelectionModel().addListSelectionListener(this);

    }

    public void setClientID(long clientID) {
        this.clientID = clientID;
        populated = false;
    }

    public void populate() {
        // Example: after setClientID(42), the first populate call fetches and sets the flag, and a
        // second call returns here without a server call.
        if (populated) return;
        super.populate();
        populated = true;
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // Relies on createAddToolPanel having created dfShowFrom and cbNotInvoiced.
        Date fromDate = dfShowFrom.getSQLDate();
        // A cleared date field yields null and no server call is made.
        if (fromDate==null) return null;
        // The query takes the client ID, the start date converted by ABSUtil.fromDateToLong, and
        // whether only not-invoiced notes are wanted.
        return ProxyAppServer.getInstance().getPWBMgr().getWashHistoryPerClient(clientID, 
        	ABSUtil.fromDateToLong(fromDate),cbNotInvoiced.isSelected());
    }

    public void deleteRecord(long id) throws java.lang.Exception {
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new ClientDeliveryNoteDialog(getAccessLevel(),tableModel);
    }

    protected IABSTableModel initTableModel() {
        return new ClientWashHistoryTableModel();
    }

    /**
     * Each TableColumn takes a model column index and a width in pixels; model columns 0 to 6 are
     * shown, then column 15.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0,75));
        tcm.addColumn(new TableColumn(1,66));
        tcm.addColumn(new TableColumn(2,67));
        tcm.addColumn(new TableColumn(3,82));
        tcm.addColumn(new TableColumn(4,132));
        tcm.addColumn(new TableColumn(5,142));
        tcm.addColumn(new TableColumn(6,142));
        tcm.addColumn(new TableColumn(15,142));
        return tcm;
    }

    protected ArrayList getButtonsToolBarSpecial() {
        ArrayList listToolBar = new ArrayList();

        ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

        // The button's listener is the inner ViewDetailsListener, which opens the detail dialog
        // for the selected row.
        btnViewDetails = new JABSButton(true);
        btnViewDetails.setText(res.getString("View_Details"));
        btnViewDetails.setToolTipText(res.getString("View_Details"));
        btnViewDetails.setTABTraverseable(false);
        btnViewDetails.setEnabled(false);
        btnViewDetails.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
        btnViewDetails.addActionListener(this.new ViewDetailsListener());
        listToolBar.add(btnViewDetails);
        
        btnReprintNote = new JABSButton(true);
        btnReprintNote.setText(res.getString("Print_Client_Del.Note"));
        btnReprintNote.setToolTipText(res.getString("Print_Client_Del.Note"));
        btnReprintNote.setTABTraverseable(false);
        btnReprintNote.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printinvoice.gif"));
        btnReprintNote.setEnabled(false);
        btnReprintNote.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent e) {
               actionReprintNote();
           }
        });
        listToolBar.add(btnReprintNote);

        return listToolBar;
    }
    
    public void actionReprintNote(){
        int selected = table.getSelectedRow();
        
        if (selected<0) return;
        // The selected row is a view row, and it is mapped to its model row so that sorting cannot
        // pick the wrong note; for example, in a sorted table the first visible row may be a
        // different model row.
        int sel =  table.convertViewRowToModelRow(selected);
        if (sel<0) return;
        // The cast relies on each model row being a ClientDeliveryNote.
        ClientDeliveryNote cdn= (ClientDeliveryNote)tableModel.getObjectAt(sel);
       
        printClientDeliveryNoteReport(cdn);
        
    }
    
    public void printClientDeliveryNoteReport(ClientDeliveryNote cdn){
      PrintClientDeliveryNoteReport pcdn = new PrintClientDeliveryNoteReport(1);
      try {
        // A failed print is passed to ExceptionHandler.handle and never reaches the caller.
        pcdn.printClientDeliveryNoteWithoutThread(cdn,getParentFrame());
      }catch(Exception e){
        ExceptionHandler.handle(e);
      }
    }

    public void valueChanged(ListSelectionEvent e) {
        // Events fired while the selection is still changing, such as during a mouse drag, are
        // ignored, and only the final one is handled.
        if (e.getValueIsAdjusting()) return;
        // getSelectedRow returns -1 when no row is selected, which disables both buttons; any
        // selected row enables them.
        btnViewDetails.setEnabled(table.getSelectedRow()!=-1);
        btnReprintNote.setEnabled(table.getSelectedRow()!=-1);
    }

    public boolean actionDestroy(boolean poolJPO) {
        // Detaches this panel from the table's selection model before the superclass tears the
        // panel down.
        table.getSelectionModel().removeListSelectionListener(this);
        return super.actionDestroy(poolJPO);
    }






    protected void createAddToolPanel() {
        ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");
        lblShowFrom = new JLabel();
        lblShowFrom.setText(res.getString("Show_Notes"));

        dfShowFrom = new JABSDateField();
        // The start date defaults to ABSUtil.getDatePlusMonths applied to today with -3 months.
        dfShowFrom.setDate(ABSUtil.getDatePlusMonths(new java.sql.Date(System.currentTimeMillis()),-3));
        lblShowFrom.setLabelFor(dfShowFrom);

        cbNotInvoiced = new JABSCheckBox();
        cbNotInvoiced.setText(res.getString("Only_not_invoiced"));

        addToolPanel = new JPanel();
        addToolPanel.add(lblShowFrom);
        addToolPanel.add(dfShowFrom);
        addToolPanel.add(cbNotInvoiced);

        // The listeners are added only after the initial date is set, so setting it cannot reach
        // dateChanged.
        dfShowFrom.addDateChangeListener(this);
        cbNotInvoiced.addItemListener(this);

    }

    public void dateChanged(DateChangeEvent e) {
        // Clearing the flag first stops populate from returning early, so a new start date
        // refetches the rows.
        populated = false;
        populate();
    }

    public void itemStateChanged(ItemEvent e) {
        // Ticking or unticking the check box refetches in the same way as a date change.
        populated = false;
        populate();
    }



    private class ViewDetailsListener extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            try {
                // Sets access level 1 on this panel before the dialog for the selected row is
                // opened.
                setAccessLevel(1);
                openDialogFromExistingRow(3);
            } catch (Exception ex){
                ExceptionHandler.handleWithDialog(ex,"Error",getParentFrame());
            }
        }
    }

    private class ClientDeliveryNoteDialog extends JDataEntryDialog {
        public ClientDeliveryNoteDialog(int accessLevel,IABSTableModel myModel)throws Exception {
            super(accessLevel,myModel);
            // Uses the outer panel's resource bundle field for the dialog title.
            setTitleForm(ClientWashHistoryTable.this.res.getString("titleClient_Delivery_Note"));
        }


        protected JABSPresentationObject createPresentationObject() {
            return new JClientDeliveryNote();
        }
    }

}
