package obvatia.forms.billing;
import obvatia.bl.billing.RouteControl;
import obvatia.forms.MainFrame;
import obvatia.forms.delivery.ExternalRouteOptimizingForm;
import obvatia.forms.delivery.JBagTagStatusControl;
import obvatia.forms.delivery.StraightEvenReturnForm;
import obvatia.forms.scan.CompletnessCheckDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionListener;

public class RouteStatusControlTable extends JABSTablePanel
	implements ABSProcessListener, ListSelectionListener {

    
    /** Resources for that form */
    public transient ABSResourceBundle res;

    /** Button Complteness Cehck*/
    MyABSButton btnCompletenessCheck;

    /** Button External Route optimizing*/
    MyABSButton btnRouteOptimization;
    
    /** Button generate delivery documents*/
    MyABSButton btnGenerateDelDocs;
    
    private JFrame straightEvenReturnEntryFrame;
    
    /** Straight/Return Entry form */
    private StraightEvenReturnForm straightEvenReturnEntryForm;
    
    /**Selected routes*/
    ArrayList selectedRoutes;

    private CompletnessCheckDialog completnessCheckDialog;
    
    /** Dialog for 'Generate Put Up Documents' */
    private GeneratePutUpDocumentsForm dlgGeneratePutUpDocuments;
    
    /** Dialog for 'Generate Delivery Documents' */
    private GenerateRCInvoicesForm dlgGenerateRCInvoices;
    
    /** Entry-point for external access of route assistant */
    JFrame frameRouteAssistant = null;
    RouteAssistantForm  rsa = null;
    
    /** runtime option */
    boolean refreshAll = false;
    
    
    boolean hasExtRouteOptimizing;
    
    /** Dialog for 'Mark Ready for Transfer to PDA' */
    private MarkReadyForTransferToPDAForm dlgMarkReadyForTransferToPDA;
    
    /** Dialog for 'External Route optimizing call' */
    private ExternalRouteOptimizingForm externalRouteOptimizingDlg;
    
    /** Dialog for 'Export MatSort Info' */
    private ExportMatSortInfoForm dlgExportMatSortInfo;
    
    /** Dialog for 'Positek' */
    private ExportMatSortInfoPositekForm dlgExportMatSortInfoPositek;
    
    /** Dialog for 'Route Follow-up' */
    private ReportRouteFollowUpForm dlgReportRouteFollowUp;
    
    /**
     * Opens the bag tag status control for the single selected route
     */
    private void openBagTagStatusControl(int routeFor){
        final JFrame frame = new JFrame(res.getString("BagTagStatusControl"));
        frame.setIconImage(ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png"));
   
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE); 
        frame.setSize(new Dimension(700, 580));
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = frame.getSize();
        // The 700x580 size is clamped to the screen before centering, so on a smaller screen the
        // offsets never go negative.
        if (frameSize.height > screenSize.height) {
                frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
                frameSize.width = screenSize.width;
        }
        frame.setLocation((screenSize.width - frameSize.width) / 2,
                          (screenSize.height - frameSize.height) / 2);
        // The content pane is cast to JBagTagStatusControl on closing, which holds only because it
        // is replaced below before the frame becomes visible.
        frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
                        ((JBagTagStatusControl)frame.getContentPane()).actionDestroy();
		}
        });		   
	
        ArrayList selectedRows = getSelectedRows();

        // The bag tag view is built only for exactly one route; with zero or several routes the
        // frame stays hidden and is never disposed.
        if (selectedRows != null && selectedRows.size() == 1) {
            RouteControl routeControl = (RouteControl) selectedRows.get(0);
            JBagTagStatusControl bagTagPresentation = new JBagTagStatusControl(
                true,
                routeControl.getRoute(), // selected route
                routeControl.getDrivingDate(), // selected date
                null, // parent frame
                routeFor
              );
            frame.setContentPane(bagTagPresentation);
            bagTagPresentation.externalTriggeredPopulate();
            frame.setVisible(true);
        }
    }   
    
    public ArrayList getSelectedRoutes(){
            ArrayList selRoutes = new ArrayList();
            int[] selected = table.getSelectedRows();
            RouteControl rc;
            ArrayList rcList = new ArrayList();
            for ( int i=0; i < selected.length; i++ ) {
                    // View rows are mapped to model rows first, because sorting or filtering makes
                    // the two indices differ.
                    rc = (RouteControl)(tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i])));
                    rcList.add(new Long(rc.getID()));
            }
            try{
                    // Fresh controls are loaded from the server by ID rather than taken from the
                    // table rows; on failure the error is logged and an empty list is returned.
                    selRoutes =  ProxyAppServer.getInstance().getBillingMgr().getRouteControls(rcList);
            }catch (Exception ex) {
                    ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }
            return selRoutes;
    }
    
    /**
     * Remembers only the IDs of the selected rows, so the selection can be restored by
     * reselectRoutes after the table model is reloaded.
     */
    public void getSelectedRoutesID(){
            if (selectedRoutes == null){
                    selectedRoutes = new ArrayList();
            }
            selectedRoutes.clear();
            int[] selected = table.getSelectedRows();
            RouteControl rc;
            for ( int i=0; i < selected.length; i++ ) {
                    rc = (RouteControl)(tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i])));
                    selectedRoutes.add(new Long(rc.getID()));
            }
    }
    
    public void reselectRoutes(){
            // Row 0 is deselected before the remembered IDs are selected again; selections on
            // other rows are not cleared here.
            table.removeRowSelectionInterval(0,0);
            int rows = tableModel.getRowCount();
            RouteControl rc;
            for ( int i=0; i < rows; i++ ) {
                    rc = (RouteControl)(tableModel.getObjectAt(i));	
                    // IDs are compared as Long objects, matching how getSelectedRoutesID stores
                    // them.
                    if(selectedRoutes != null && selectedRoutes.contains(new Long(rc.getID()))){	
                            // The model index is mapped back to the view index so the highlighted
                            // row matches the control under sorting.
                            table.addRowSelectionInterval(table.convertModelRowToViewRow(i),table.convertModelRowToViewRow(i));
                    }
            }
            table.repaint();
    }

    
    /**
     * Action for 'Generate Put Up Documents' dialog
     *
     */
    public void actionGeneratePutUpDoc(){
            try{
                    if(dlgGeneratePutUpDocuments!=null){
                            dlgGeneratePutUpDocuments.dispose();
                    }	
                    dlgGeneratePutUpDocuments = new GeneratePutUpDocumentsForm(getParentFrame(), getSelectedRoutes(), this) {
                    public String getDialogName() {
                            return "RouteStatusControl";
                    }
                    
			};
                    dlgGeneratePutUpDocuments.setVisible(true);
            } catch (Exception e) {
                    ExceptionHandler.handle(e);
            }
    }
    
    /**
     * Show Completeness Check Dialog
     */
    public void actionCompletenessCheck(){
            try {
                    // Only the first selected route is passed to the dialog; an empty selection
                    // throws here and ends up in the error dialog.
                    RouteControl rc = ((RouteControl)getSelectedRoutes().get(0));
                    // The delivery note font is switched on while the dialog is open and restored
                    // to the default in processWindowEvent.
                    ABSSettings.setDeliveryNoteFont();
                    if(completnessCheckDialog!=null){
                            completnessCheckDialog.dispose();
                    }
                    completnessCheckDialog = 
                            new CompletnessCheckDialog(obvatia.forms.MainFrame.getInstance(), "RouteStatusControl",
                                    null, null, rc.getRoute(), false,
                                                                          false, true, rc.getOriginalDrivingDate(),
                                                                          false,
                                                                          false,  null,
                                                                          0/*workingGroupID*/, ABSSettings.getCurrentBusinessUnit().getID(),
                                                                          -1L, -1L, -1L, true/*bdk*/, 3) {
                    private static final long serialVersionUID = 1L;
                                    protected void processWindowEvent(WindowEvent e) {
                                                    // When the dialog closes, buttons are refreshed and
                                                    // the table enabled again, undoing the lock set
                                                    // after it opens.
                                                    if (e.getID() == WindowEvent.WINDOW_CLOSED) {
                                                        RouteStatusControlTable.this.refreshButtons();
                                                        RouteStatusControlTable.this.setEnableTable(true);
                                                        RouteStatusControlTable.this.dialogClosed();
                                                    }
                                                    super.processWindowEvent(e);
                                                    ABSSettings.setDefaultFont();
                                                }
                            };
                            // The button and table stay locked until the dialog sends
                            // WINDOW_CLOSED.
                            dialogOpened();
                    btnCompletenessCheck.setEnabled(false);
                    setEnableTable(false);
            } catch (Exception ex) {
                    ExceptionHandler.handleWithDialog(ex, res.getString("msgCompleteness"));
            }
    }   
    
    private ArrayList getSelectedRows(){
        ArrayList selectedRows = new ArrayList();
        int[] selected = table.getSelectedRows();
        RouteControl rc;
        ArrayList rcList = new ArrayList();
        for ( int i=0; i < selected.length; i++ ) {
            rc = (RouteControl)(tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i])));
            // Rows with a null control or a negative ID are left out of the server request, so
            // placeholder rows never reach getRouteControls.
            if (rc!=null && rc.getID()>=0) rcList.add(new Long(rc.getID()));
        }
        // The server is only asked when at least one valid ID remains; otherwise the empty list
        // from the start is returned, never null.
        if (rcList!=null && !rcList.isEmpty()) {
            try{
                selectedRows =  ProxyAppServer.getInstance().getBillingMgr().getRouteControls(rcList);
            }catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }
        }
        return selectedRows;
    }
    
    private Date getDrivingDate(){
        
        Date drivingDate = null;
        ArrayList selectedRows = getSelectedRows();
        Iterator it = selectedRows.iterator();
        RouteControl rc;
        while(it.hasNext()){
            rc = (RouteControl)it.next();
            if (drivingDate==null) drivingDate = rc.getDrivingDate();
            else if (drivingDate.compareTo(rc.getDrivingDate())!=0) return null;
        }
        return drivingDate;
    }
    
                  
    /** Show External Route optimizing Dialog*/
    public void actionRouteOptimization(){
        
        try {
            // Read before the dialog is built so an empty selection fails before anything is
            // shown.
            RouteControl rc = ((RouteControl)getSelectedRoutes().get(0));
                
            if(externalRouteOptimizingDlg!=null){
                externalRouteOptimizingDlg.dispose();
            }
            externalRouteOptimizingDlg = new ExternalRouteOptimizingForm(obvatia.forms.MainFrame.getInstance()) {
                private static final long serialVersionUID = 1L;

                protected void processWindowEvent(WindowEvent e) {
                    if (e.getID() == WindowEvent.WINDOW_CLOSED) {
                        RouteStatusControlTable.this.refreshButtons();
                        RouteStatusControlTable.this.setEnableTable(true);
                        RouteStatusControlTable.this.dialogClosed();
                    }
                    super.processWindowEvent(e);
                    ABSSettings.setDefaultFont();
                }
            };
            // -1 tells the dialog that no single route is given; a route ID is passed only when
            // exactly one route is selected.
            long paramRouteId = -1;
            if (getSelectedRoutes() != null && getSelectedRoutes().size() == 1) {
                paramRouteId = rc.getRoute().getID();
            }
            // getDrivingDate returns null when the selected routes have different dates.
            externalRouteOptimizingDlg.setParameters(getDrivingDate(), paramRouteId);
            dialogOpened();
            btnRouteOptimization.setEnabled(false);
            setEnableTable(false);
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, res.getString("msgCompleteness"));
        }
    }  
    
    /**	 
    * Show the 'Generate Delivery Documents' Dialog
    */ 
    public void actionGenerateDelDocs(){
        ArrayList routeList = getSelectedRoutes();
        Iterator itRoute = routeList.iterator();
        RouteControl rc;
        boolean showMsg = false;
        while(itRoute.hasNext()){
            rc = (RouteControl)itRoute.next();
            // The question is asked at most once; answering anything other than yes cancels the
            // whole action before any dialog opens.
            if (!showMsg && hasExtRouteOptimizing && rc.getOptimizingStatus() == 1)
                if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("lblValidStatusOpt"), res.getString("Question"), JOptionPane.YES_NO_OPTION)) return;
                else showMsg = true;	
        }	
        try{
            if(dlgGenerateRCInvoices != null){
                dlgGenerateRCInvoices.dispose();
            }	
            dlgGenerateRCInvoices = new GenerateRCInvoicesForm(getParentFrame(), getSelectedRoutes(), this);
            dlgGenerateRCInvoices.setVisible(true);
            // The button caption decides the mode: when it shows the reprint text the dialog is
            // set to print only.
            if(btnGenerateDelDocs.getText().equals(res.getString("btnReprintDelDocs_Text"))){
                dlgGenerateRCInvoices.setPrintOnlyMode();
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }
    
    /**
     * Mark Route For Transfer to PDA 
     */
    public void actionMarkReadyForTransferToPDA(){
        ArrayList rcList = getSelectedRoutes();
        Iterator itList = rcList.iterator();
        RouteControl rc;
        boolean showMsg = false;
        while(itList.hasNext()){
            rc = (RouteControl)itList.next();
            // Same one-time confirmation as for delivery documents: routes with optimizing status
            // 1 need a yes to go on.
            if (!showMsg && hasExtRouteOptimizing && rc.getOptimizingStatus() == 1)
                if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("lblValidStatusOpt"), res.getString("Question"), JOptionPane.YES_NO_OPTION)) return;
                else showMsg = true;
        }
        try {
            if(dlgMarkReadyForTransferToPDA != null){
                // Any earlier dialog is disposed first so only one instance stays open.
                dlgMarkReadyForTransferToPDA.dispose();
                dlgMarkReadyForTransferToPDA = null;
            }	
            dlgMarkReadyForTransferToPDA = new MarkReadyForTransferToPDAForm(getParentFrame(), this, getSelectedRoutes(), this);
            dlgMarkReadyForTransferToPDA.setVisible(true);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }
    
    /**
     * Action for 'Export MatSort Info' button
     */
    public void actionExportMatSortInfo(){
        getSelectedRoutes();
        try{
            if(dlgExportMatSortInfo!=null){
                dlgExportMatSortInfo.dispose();
            }	
            dlgExportMatSortInfo = new ExportMatSortInfoForm(getParentFrame(), this, getSelectedRoutes(), this/*GroupTaskListener*/);
            dlgExportMatSortInfo.setVisible(true);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }
    /**	 
    * Show the 'Export MatSort Info -> Positek' Dialog
    */ 
    public void actionExportMatSortInfoPositek(){
        try{
            if(dlgExportMatSortInfoPositek != null){
                dlgExportMatSortInfoPositek.dispose();
            }	
            dlgExportMatSortInfoPositek = new ExportMatSortInfoPositekForm(getParentFrame(), this, getSelectedRoutes(), this);
            dlgExportMatSortInfoPositek.setVisible(true);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }
    /**
     * Show the straight/even return entry form
     */
    public void actionStraightEvenReturnEntry() {
            // An open entry form is destroyed and its frame disposed before a new one is built, so
            // only one entry window exists.
            if (straightEvenReturnEntryForm != null) {
                    straightEvenReturnEntryForm.actionDestroy();
                    straightEvenReturnEntryForm.setVisible(false);
                    straightEvenReturnEntryForm = null;
                    straightEvenReturnEntryFrame.dispose();
            }

            straightEvenReturnEntryFrame = new JFrame(res.getString("titleStraightEvenReturnEntry")) {
                    private static final long serialVersionUID = 1L;
                    protected void processWindowEvent(WindowEvent e) {
                            // The closing request is handled after the default handling; if
                            // actionDestroy refuses, the window stays open and the controls stay
                            // disabled.
                            super.processWindowEvent(e);
                            if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                                    if (straightEvenReturnEntryForm != null && !straightEvenReturnEntryForm.actionDestroy()) return;
                                    setVisible(false);
                                    dispose();
                                    // Controls disabled when the frame opened are enabled again
                                    // and the table refreshed only after a confirmed close.
                                    setEnableControlsForStraightEvenReturn(true);
                                    refreshAll();
                            }
                    }
            };
            // Controls stay disabled until the entry frame closes through WINDOW_CLOSING.
            setEnableControlsForStraightEvenReturn(false);
            straightEvenReturnEntryFrame.setIconImage(MainFrame.getInstance().getIconImage());
            JPanel	contentPane = (JPanel) straightEvenReturnEntryFrame.getContentPane();
            contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
            contentPane.setLayout(new BorderLayout());
            straightEvenReturnEntryForm = new StraightEvenReturnForm(this, getAccessLevel(), straightEvenReturnEntryFrame);
            straightEvenReturnEntryForm.setIndependentForm(false);
            straightEvenReturnEntryForm.fillRouteControls(getSelectedRoutes());
            dialogOpened();
            contentPane.add(straightEvenReturnEntryForm);
            straightEvenReturnEntryFrame.pack();
            straightEvenReturnEntryFrame.setLocationRelativeTo(this.getParentFrame());
            straightEvenReturnEntryFrame.setVisible(true);
    }
	
    
    /**
     * Dialog for 'Route Follow-up'
     *
     */
    public void actionRouteFollowUp(){
        ArrayList rcList = getSelectedRoutes();
        Iterator itList = rcList.iterator();
        RouteControl rc;
        ArrayList routeControlList = new ArrayList();
        while(itList.hasNext()){
            rc = (RouteControl)itList.next();
            // Only routes with pocket PC status 2 go into the follow-up report; the others are
            // dropped silently.
            if(rc.getPocketPCStatus()==2){
                routeControlList.add(rc);
            }
        }
        try{
            if(dlgReportRouteFollowUp!=null){
                dlgReportRouteFollowUp.dispose();
            }	
            dlgReportRouteFollowUp = new  ReportRouteFollowUpForm(getParentFrame(), routeControlList);
            dlgReportRouteFollowUp.setVisible(true);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }
    
    
    /**
     * Opens the route assistant, preselecting the driver of the selected route
     */
    public void actionRouteAssistant() {
        
        // With no selected row getSelectedRow gives -1; the check below assumes the conversion
        // keeps -1 so no route is preselected.
        int row = table.convertViewRowToModelRow (table.getSelectedRow());
        RouteControl rc = null; 
        if (row != -1) {
      
                rc  = (RouteControl) tableModel.getObjectAt(row);
        
                // The assistant is refused when the route has no driver object.
                if (rc.getDTODriver() == null && 
                        ( rc.getDTODriver() == null || rc.getDTODriver().getID() <= 0) ) {
                        
                    JOptionPane.showMessageDialog(this, res.getString("msgOpenRouteAssistant"));
                    return;
                }
        }
        // With access level 1 the assistant is not opened at all, even after the driver check
        // passed.
        if (this.getAccessLevel() == 1) {
            return;
        }
        
        
        // The frame and form are built once and reused on later calls, keeping size and position.
        if (frameRouteAssistant == null) {
            frameRouteAssistant = new JFrame();
            frameRouteAssistant.setSize(730, 300);
            rsa = new RouteAssistantForm (frameRouteAssistant);
            frameRouteAssistant.setTitle (rsa.getTitle());
            rsa.setAccessLevel(this.getAccessLevel());
            frameRouteAssistant.setContentPane(rsa);
            frameRouteAssistant.setIconImage(getParentFrame().getIconImage());
            frameRouteAssistant.setLocationRelativeTo(this);
        } 
        if (row != -1) {
            // Selecting null and refreshing first clears the earlier employee, so the new driver
            // selection takes effect.
            rsa.selectEmployee(null);
            rsa.refreshTables();
            rsa.selectEmployee(rc.getDriver());
            rsa.refreshTables();
        }
        frameRouteAssistant.setVisible(true);
    }
    
    
    
    
}
