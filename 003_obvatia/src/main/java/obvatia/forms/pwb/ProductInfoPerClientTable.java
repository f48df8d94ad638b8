/*
 * Lists product information for a single client and offers toolbar actions on it: view items for
 * the selected row or for all, generate labels, move items to another client and print an
 * inventory checklist. setClient is the entry point; it clears the populated flag, reloads the
 * grid and decides which buttons are enabled from the customer's residential settings, a
 * configured label printer, the client's deceased date, active state, category inventories and
 * access level. populate is guarded by the populated flag, so a reload only happens after
 * something resets it; setClient, the dialog-opening paths and the inner action listeners all do
 * so. Items are viewed through the nested IPCDialog, whose all flag is set just before each open.
 */
package obvatia.forms.pwb;

import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.models.pwb.ProductInfoPerClientTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class ProductInfoPerClientTable extends JABSTablePanel implements ListSelectionListener{


    /**
     * Assigned only in getButtonsToolBarSpecial; the constructor and every listener read it
     * afterwards.
     */
    private ABSResourceBundle res;



    /**
     * Current client; null empties the grid and makes getCollection return null.
     */
    private Client client;



    private JABSButton          btnViewAllItems;
    private JABSButton          btnViewItems;
    private JABSButton          btnGenerateLabels;
    private JABSButton          btnPrintCheckList;
    private JABSButton          btnMoveClientItems;

    /**
     * Last Generate Labels dialog, kept so closing this panel can hide it.
     */
    private GenerateLabelsDialog genLabels;
    //message dialog for "move items to another client" window
    private MoveClientItemsDialog moveClientItemsDlg;

    /**
     * Guard for populate: true skips reloading until setClient, a dialog open or a listener sets
     * it back to false.
     */
    private boolean populated = false;



    public ProductInfoPerClientTable(JABSPresentationObject parentDataEntryForm) {
        super(false,96);
        // res is only assigned in getButtonsToolBarSpecial, so this lookup depends on that method
        // having run during the superclass construction.
        setTitle(res.getString("Products_per_Client"));

        // Copies the parent's access level; 0 is the value the button checks treat as full access.
        setAccessLevel(parentDataEntryForm.getAccessLevel());

        setDelFromDatabase(false);

        setParentPresentationObject(parentDataEntryForm);
        setDisplayCounterInStatusBar(false);
        // The panel listens to its own selection to enable View Items and Move Items.
        table.getSelectionModel().addListSelectionListener(this);

    }




    /**
     * Child dialogs are closed before the superclass closes the data entry dialog: the labels
     * dialog is only hidden, the move dialog disposed.
     */
    public boolean actionCloseDataEntryDialog() {
        if (genLabels != null) {
            genLabels.setVisible(false);
        }

        if (moveClientItemsDlg != null) {
            moveClientItemsDlg.dispose();
        }

        return super.actionCloseDataEntryDialog();
    }



    public void populate() {
        // For example, setClient(c) clears the flag and this call loads once; a second call
        // without a reset returns at once.
        if (populated) return;

        super.populate();
        populated = true;
    }


    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        if (client == null) return null;
        // Fetched from the PWB manager with the client's ID and a fixed -1L second argument.
        return ProxyAppServer.getInstance().getPWBMgr().getProductsInfoPerClient(client.getID(), -1L);
    }

    public void valueChanged(ListSelectionEvent e) {
        // Intermediate drag events are ignored, so buttons update once per settled selection.
        if (e.getValueIsAdjusting()) return;

        int row = table.getSelectedRow();

        // Only View Items and Move Items follow the selection; Generate Labels and Print Checklist
        // are set only by setClient.
        btnViewItems.setEnabled(row != -1);

        //update MoveClient button - activated if client is selected and write access is allowed for this dialog
        btnMoveClientItems.setEnabled(row>-1 && getAccessLevel()== 0);
    }





    protected ArrayList getButtonsToolBarSpecial() {

        // The bundle is loaded here because this method builds the texts for every toolbar button.
        res = ABSResourceBundle.getBundle("Client_Res");

        ArrayList listToolBar = new ArrayList();


        btnViewAllItems = new JABSButton(true);

        btnViewAllItems.setText(res.getString("btnViewAllItems_Text"));

        btnViewAllItems.setToolTipText(res.getString("btnViewAllItems_Text"));
        btnViewAllItems.setTABTraverseable(false);
        btnViewAllItems.setEnabled(true);


        btnViewAllItems.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
        // Both view buttons share ViewItemsListener; the flag sent to the dialog is true here and
        // false for btnViewItems.
        btnViewAllItems.addActionListener(new ViewItemsListener(true));

        listToolBar.add(btnViewAllItems);



        btnViewItems = new JABSButton(true);

        btnViewItems.setText(res.getString("btnViewItems_Text"));

        btnViewItems.setToolTipText(res.getString("btnViewItems_Text"));
        btnViewItems.setTABTraverseable(false);
        // Every button except View All starts disabled until a client or a row is selected.
        btnViewItems.setEnabled(false);


        btnViewItems.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
        btnViewItems.addActionListener(new ViewItemsListener(false));

        listToolBar.add(btnViewItems);



        // Generate Labels button
        btnGenerateLabels = new JABSButton(true);
        btnGenerateLabels.setText(res.getString("btnGenerateLabels_Text"));
        btnGenerateLabels.setToolTipText(res.getString("btnViewItems_Text"));
        btnGenerateLabels.setTABTraverseable(false);
        btnGenerateLabels.setEnabled(false);
        btnGenerateLabels.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
        btnGenerateLabels.addActionListener(new GenerateLabelsListener());

        listToolBar.add(btnGenerateLabels);


        // Move client's items button
        btnMoveClientItems = new JABSButton(true);
        btnMoveClientItems.setText(res.getString("buttonLabelMoveItems"));
        btnMoveClientItems.setToolTipText(res.getString("buttonLabelMoveItems"));
        btnMoveClientItems.setTABTraverseable(false);
        btnMoveClientItems.setEnabled(false);
        btnMoveClientItems.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveStop.gif"));
        btnMoveClientItems.addActionListener(new MoveClientItemsListener());

        listToolBar.add(btnMoveClientItems);




        btnPrintCheckList = new JABSButton(true);
        btnPrintCheckList.setText(res.getString("btnPrintCheckList_Text"));
        btnPrintCheckList.setToolTipText(res.getString("btnPrintCheckList_Text"));
        btnPrintCheckList.setTABTraverseable(false);
        btnPrintCheckList.setEnabled(false);

        btnPrintCheckList.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/PrintHot.gif"));
        btnPrintCheckList.addActionListener(new ChecklistListener());

        listToolBar.add(btnPrintCheckList);




        return listToolBar;
    }






    public void setClient(Client client) {

        this.client = client;

        // Cleared first so the populate below reloads for the new client instead of returning
        // early.
        populated = false;
        if (client == null) {
            tableModel.removeAllRows();
            btnGenerateLabels.setEnabled(false);
            btnPrintCheckList.setEnabled(false);
            btnMoveClientItems.setEnabled(false);
        } else {

            populate();
            //Find if there is so called code label printer
            LabelPrinter codeLabelPrinter = null;
            CustomerResidentialSettings crs = null;
            try {
                //read customers residential settings
                if(client.getCustomer()!=null && client.getCustomer().getID()>0){
                    crs = ProxyAppServer.getInstance().getPWBMgr().getCustomerResidentialSettings(client.getCustomer().getID());
                }

                //if it exists, find label printer
                if(crs!= null){
                    try {
                        // The printer is looked up by the settings' label layout and this
                        // workstation's ID; a failure is only logged and leaves the printer null,
                        // which keeps Generate Labels disabled.
                        codeLabelPrinter = ProxyAppServer.getInstance().getScanMgr().getConfiguredLabelPrinter(crs.getLabelLayout().getID(), ABSSettings.getWorkstationSettings().getID());
                    }catch(Exception ex){
                        ExceptionHandler.handleWithLogOnly(ex, res.getString("Error_NoPrinterLabel"));
                        codeLabelPrinter = null;
                    }
                }

            }catch(Exception ex){
                // A failure reading the settings is only logged; the client's grid is already
                // loaded and the buttons below are still computed.
                ExceptionHandler.handleWithLogOnly(ex, res.getString("Error_NotCustomerResidentialSettings"));
            }


            //check if client is still active - only active clients can have labels generated - but first only on these which are "clients", not "decseased"
            boolean bActiveGenerateLabels = true;
            Date currentDate = new Date(System.currentTimeMillis());
            // Only ClientResident can carry a deceased date; for example, a deceased date of
            // yesterday compares as negative, so labels are disabled while the client stays
            // otherwise usable.
            if(client instanceof ClientResident) {
                ClientResident cr = (ClientResident)client;
                if(cr.getDeceseadDate() != null){
                    //this is deceased client, so we assume he is still active (updates still allowed), but should not allow to print labels for him
                    if(ABSUtil.compareSQLDates(cr.getDeceseadDate(), currentDate)<=0){
                        //client is deceased for sure
                        bActiveGenerateLabels=false;
                    }

                }
            }


            //update features "Generate Labels" button - only for users with full access, and if client is active and if client is not deceased
            btnGenerateLabels.setEnabled(bActiveGenerateLabels && client.isActive() && super.getAccessLevel()== 0 && codeLabelPrinter!=null);


            //check if client in question is resident client and if there are inventories connected to the client category
            if (client instanceof ClientResident) {
                // Print Checklist is enabled only for resident clients whose category has linked
                // inventories; a null category or a failed lookup leaves it disabled.
                ClientResident cr = (ClientResident) client;
                boolean hasInventories = false;
                if (cr.getClientCategory() != null) {
                    try {
                        hasInventories = ProxyAppServer.getInstance().getPWBMgr().hasInventoriesLinked(cr.getClientCategory().getID());
                    }
                    catch (Exception ex) {
                        ExceptionHandler.handle(ex);
                    }
                }

                btnPrintCheckList.setEnabled(hasInventories);

            } else {
                btnPrintCheckList.setEnabled(false);
            }
        }
    }




    /**
     * Assumes a client with a non-null customer; it builds two header rows, one for the customer
     * and one for the client.
     */
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();

        Customer customer = client.getCustomer();

        header.add(new ABSPrintGridHeaderRow(res.getString("Customer"),
                String.valueOf(customer.getNumber()),
                customer.getName()));


        header.add(new ABSPrintGridHeaderRow(res.getString("Client"),
                String.valueOf(client.getClientNumber()),
                client.getName()));

        return header;
    }



    /**
     * Deletion is a no-op for this panel.
     */
    public void deleteRecord(long id) throws Exception {
    }


    protected IABSTableModel initTableModel() {
        return new ProductInfoPerClientTableModel();
    }


    /**
     * Seven columns, model indices 0 to 6.
     */
    protected TableColumnModel initTableColumnModel() {

        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0,75));
        tcm.addColumn(new TableColumn(1,150));
        tcm.addColumn(new TableColumn(2,75));
        tcm.addColumn(new TableColumn(3,150));
        tcm.addColumn(new TableColumn(4,75));
        tcm.addColumn(new TableColumn(5,150));
        tcm.addColumn(new TableColumn(6,100));


        return tcm;
    }

    /**
     * Opens the items dialog for the selected row, passing on the all flag chosen at construction.
     */
    private class ViewItemsListener extends AbstractAction{

        private ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");


        private boolean all;

        public ViewItemsListener(boolean all){
            this.all = all;
        }


        public void actionPerformed(ActionEvent e) {
            try{
                int row = table.getSelectedRow();

                // Nothing is selected, so no dialog is opened.
                if(row==-1) return;


                CustomerProdSizeFM cpsf = (CustomerProdSizeFM) tableModel.getObjectAt(table.convertViewRowToModelRow(row));

                cpsf.getProduct();

                // The mode argument is replaced with 3 inside openDialogFromExistingRow anyway.
                openDialogFromExistingRow(3, all);
            }catch(Exception ex){
                ExceptionHandler.handleWithDialog(ex, res.getString("Error1"), ProductInfoPerClientTable.this.getParentFrame());
            }
        }
    }


    /**
     * Returns null rather than an empty list when nothing is selected; otherwise the model objects
     * of the selected view rows in selection order.
     */
    private ArrayList getSelectedProducts(){
        ArrayList list = new ArrayList();
        int[] rows = table.getSelectedRows();
        if(rows.length==0)
            return null;

        for(int i=0; i< rows.length; i++){
            CustomerProdSizeFM cpsf = (CustomerProdSizeFM) tableModel.getObjectAt(table.convertViewRowToModelRow(rows[i]));

            list.add(cpsf);
        }

        return list;

    }


/**
 * Read-only items dialog; its public all field is written by openDialogFromExistingRow before each
 * open.
 */
private class IPCDialog extends JDataEntryDialog {

    ABSResourceBundle itemsPerClientRes = ABSResourceBundle.getBundle("ItemsPerClient_Res");
    public boolean updateFailed = false;
    public boolean all;



    public IPCDialog(int accessLevel, IABSTableModel myModel) throws Exception {
        super(accessLevel, myModel, false);
        setTitleForm(itemsPerClientRes.getString("titleItems_Per_Client"));

    }


    /**
     * Building the presentation marks the table stale, so the next populate reloads after the
     * dialog is used.
     */
    protected JABSPresentationObject createPresentationObject() {
        //this is okay - if we opened this form for new product from client (have no previous data) no actions are needed,
        //or we just changed the size, so we will need to refresh table with original products
        populated = false;

        ItemsPerClientPresentation ipcp = new ItemsPerClientPresentation();
        ipcp.setJustView(true);
        ipcp.setParentProductsTable(ProductInfoPerClientTable.this);
        ipcp.setAll(all);

        return ipcp;
    }


    public boolean actionOpen(int mode, JABSTablePanel tablePanel,JABSPresentationObjectGeneric parentPresentationObject) {
        //if we navigate by arrows, need to load form accordingly
        ((ItemsPerClientPresentation)absPresentationObject).setAll(all);
        return super.actionOpen(mode,tablePanel, parentPresentationObject);
    }


    /**
     * True when the panel has no parent presentation; otherwise true only when the parent's mode
     * is 2 or 3.
     */
    protected boolean isParentInModifyMode(){
        //in this table for client we are working actually with client, not with the table, so ...
        boolean b = true;
        if(tablePanel.getParentPresentationObject()!=null){
            b = tablePanel.getParentPresentationObject().getMode() == 2 || tablePanel.getParentPresentationObject().getMode() == 3;
        }
        return b;

    }
}


    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new IPCDialog(getAccessLevel(), tableModel );
    }


    protected void openDialogFromExistingRow(int mode,boolean all) throws Exception {
        //local parameter "all" has to be set
        mode = 3;

        // The dialog is created on first use and reused afterwards.
        if(dataEntryDialog==null){
            dataEntryDialog = createDataEntryDialog();
        }
        //refresh has to be forced!
        populated = false;

        IPCDialog ipcd = (IPCDialog)dataEntryDialog;
        // Must be set before the superclass opens the dialog, because actionOpen copies all into
        // the presentation.
        ipcd.all = all;
        super.openDialogFromExistingRow(mode);
    }




    /**
     * Opens the labels dialog for the current client, asking first when the customer's web portal
     * label setting is non-zero.
     */
    private class GenerateLabelsListener extends AbstractAction{

        private ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

        public void actionPerformed(ActionEvent e) {
            try{
                //check if web portal gives odrer at our side
                if(client.getCustomer().getCustomerResidentialSettings().getWebPortalLabels()!= 0){
                    int ret  = JOptionPane.showConfirmDialog(ProductInfoPerClientTable.this, res.getString("msgPrintsOwnLabels"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
                    // OK_OPTION has the same value as YES_OPTION in JOptionPane, so only Yes
                    // continues.
                    if (ret != JOptionPane.OK_OPTION) {
                        return;
                    }
                }

                // force refresh
                populated = false;
                // The reference is kept so actionCloseDataEntryDialog can hide this dialog.
                genLabels = new GenerateLabelsDialog(getParentFrame(), client, ProductInfoPerClientTable.this);


            }catch(Exception ex){
                ExceptionHandler.handleWithDialog(ex, res.getString("Error1"));
            }


        }
    }




    /**
     * Replaces any open move dialog with a new one for the current selection.
     */
    private class MoveClientItemsListener extends AbstractAction{
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

        public void actionPerformed(ActionEvent e){

            try{

                populated = false;
                if(moveClientItemsDlg!=null){
                    moveClientItemsDlg.dispose();
                    moveClientItemsDlg = null;
                }

                // getSelectedProducts returns null when no row is selected, and that null is
                // passed on as it is.
                moveClientItemsDlg = new MoveClientItemsDialog(getParentFrame(), client, getSelectedProducts(), ProductInfoPerClientTable.this);


            }catch(Exception ex){
                ExceptionHandler.handleWithDialog(ex, res.getString("Error1"));
            }
        }
    }









    /**
     * Starts a checklist report for the current client on its own thread via start().
     */
    private class ChecklistListener extends AbstractAction {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");



        public void actionPerformed(ActionEvent e) {
            try {
                Customer customer = client.getCustomer();
                (new ReportClientInventoryCheckListForm.MyThread(customer.getID(),customer.getNumber(),customer.getName(),client.getClientNumber(),client.getClientNumber()," ","ZZZZZZZZZZZZ"," ","ZZZZZZZZZZZZ",true, true, false,true, ABSSettings.getLanguageCodeForReports())).start();

            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, res.getString("Error1"));
            }
        }
    }
}
