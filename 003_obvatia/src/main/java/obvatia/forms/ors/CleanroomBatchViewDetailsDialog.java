/*
 * Shows the detail rows of one cleanroom batch in a table and serves as the hub for the batch's
 * scanning sub-dialogs (outscan, outscan pool, flag, completeness check), for autocomplete and for
 * completing the batch. The constructor builds the components in initialize and then lays them out
 * in jbInit. Outscan, outscan pool and sterilization dialogs call back into this dialog when they
 * close, so the table is reloaded; after an outscan or pool close, each row keeps its locally
 * entered count-out. Completion generates delivery notes on a worker thread behind a progress
 * dialog and closes this dialog only if generation succeeded. The batch DTO's status,
 * batchStatusUpdated, deliveryNoteGenerationFailed and the references to open sub-dialogs are
 * shared across these paths, and actionDestroy releases them.
 */
package obvatia.forms.ors;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog2;
import obvatia.forms.scan.CleanRoomBatchOutscanPoolDialog;
import obvatia.forms.scan.CompletnessCheckDialog;
import obvatia.forms.scan.FlagScanDialog;
import obvatia.forms.scan.OutscanDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JScanButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CleanroomBatchViewDetailsDialog extends ABSSelectionDialog2
{
  /**
   * Supplies every label, button text and message shown by this dialog and its prompts.
   */
  private ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchPacking_Res");
  /**
   * Holds one DTOCleanroomBatchDetails per row; the anonymous subclass built in initialize ties
   * its changed state to btnSave, and actionDestroy sets this field to null.
   */
  private CleanroomBatchPackingDetailsTable contentsTable;
  /**
   * The caller's DTO; its batch status is changed in place to 8 by the table's save and by
   * autocomplete.
   */
  public DTOCleanroomBatch cleanRoomBatch;
  private JABSRedisplayField txtBatchNumber;
  private JLabel lblBatchNumber;
  /**
   * At most one outscan dialog is tracked; actionScan disposes a visible one before creating its
   * replacement.
   */
  protected OutscanDialog outScanDlg;
  protected CleanRoomBatchOutscanPoolDialog outscanPoolDlg;
  private JScanButton btnOutscanPool;
  private JScanButton btnScan;
  private JScanButton btnFlag;
  private JScanButton btnCompletenessCheck;
  private JScanButton btnAutoComplete;
  private JScanButton btnComplete;
  private SterilizationRunForAutocompleteCleanroomBatchDialog sterilizationRunDialog;
  /**
   * Created on the calling thread by the PackingNoteGenerationRunnable constructor, then disposed
   * on generation failure, cancellation, any other error, processFinished or actionDestroy.
   */
  private JGenerationProgress progressDlg;
  /**
   * Set when the table save moves the status to 8 and just before a successful completion closes
   * the dialog; also settable through setBatchStatusUpdated.
   */
  protected boolean batchStatusUpdated;
  private FlagScanDialog flagScanDlg;
  /**
   * Written only by generateDeliveryNotes, which resets it first and sets it in its catch; run
   * reads it right after that call returns.
   */
  private boolean deliveryNoteGenerationFailed;
  
  public CleanroomBatchViewDetailsDialog(Frame frame, DTOCleanroomBatch cRoomBatch) throws Exception
  {
    super(frame);
    cleanRoomBatch = cRoomBatch;
    // Empty hook that subclasses can override; it runs before any component exists.
    stopReadingInParentFrame();
    try
    {
      // initialize must run first, because jbInit places the label, field, table and buttons that
      // initialize creates. Exceptions from either step are handled here and not rethrown, so the
      // window is still sized and centered.
      initialize();
      jbInit();
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
    setWindowSize();
    centerDialog();
  }
  
  protected void stopReadingInParentFrame()
  {
    
  }

  /**
   * Set window size based on the screen width.
   */
  private void setWindowSize()
  {
    // Width is the screen width minus 100 and height is fixed, e.g. a 1920-pixel-wide screen gives
    // a 1820 x 750 dialog.
    int width = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
    this.setSize(width - 100, 750);
  }
  
  @Override
  public void jbInit() throws Exception
  {
    super.jbInit();
    btnSave.setText(res.getString("btnSaveAndExit")); //$NON-NLS-1$
    btnSave.setABSText();
    // Save starts disabled and is enabled only through the table's setSomethingChanged override.
    btnSave.setEnabled(false);
    btnCancel.setText(res.getString("btnExit")); //$NON-NLS-1$
    btnCancel.setABSText();
    
    ABSGridBagPanel panel = new ABSGridBagPanel();
    this.setTitleDialog(res.getString("titleCleanRoomBatchDetails")); //$NON-NLS-1$
    
    panel.addComponent(lblBatchNumber,1,1);
    panel.addFilledComponent(txtBatchNumber,1,2);
    panel.addFilledComponent(contentsTable,2,1,3,1,2);
    JPanel southToolBar = new JPanel();
    // Because the row count is nonzero, GridLayout ignores the column count and spreads the six
    // buttons over one row of equal cells with a 3-pixel horizontal gap.
    southToolBar.setLayout(new GridLayout(1,7,3,1));
    southToolBar.add(btnOutscanPool);
    southToolBar.add(btnScan);
    southToolBar.add(btnFlag);
    southToolBar.add(btnCompletenessCheck);
    southToolBar.add(btnAutoComplete);
    southToolBar.add(btnComplete);
    this.getContentPane().add(panel,java.awt.BorderLayout.CENTER);
    this.getContentPane().add(southToolBar,java.awt.BorderLayout.SOUTH);
  }
  
  private void initialize()
  {
    lblBatchNumber = new JLabel(res.getString("lblBatchNumber")); //$NON-NLS-1$
    txtBatchNumber = new JABSRedisplayField();
    txtBatchNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblBatchNumber.setLabelFor(txtBatchNumber);
    txtBatchNumber.setText(String.valueOf(cleanRoomBatch.getBatchNumber()));
    // The override of actionSave saves the rows, then moves the shared DTO to status 8 and records
    // that in batchStatusUpdated, but only when the status was not already 8.
    contentsTable = new CleanroomBatchPackingDetailsTable(cleanRoomBatch)
    {
      public void setSomethingChanged(boolean bChanged)
      {
        super.setSomethingChanged(bChanged);
        // Mirrors the table's unsaved-changes flag onto Save, which is what completeBatch and
        // actionCancel test to detect unsaved counts.
        btnSave.setEnabled(bChanged);
      }
      
      @Override
      public boolean actionSave()
      {
        boolean result = super.actionSave();
        if (cleanRoomBatch.getBatchStatus() != 8)
        {
          cleanRoomBatch.setBatchStatus(8);
          batchStatusUpdated = true;
        }
        enableCompleteButton();
        return result;
      }
    };
    
    btnOutscanPool = new JScanButton(113,
        res.getString("btnOutscanPool"), new ScanPoolAction()); //$NON-NLS-1$
    btnOutscanPool.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/OutscanPool.gif"));
    
    btnScan = new JScanButton(115,
        res.getString("btnOutscan"), new ScanAction()); //$NON-NLS-1$
    btnScan.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/inscan4.gif"));
    
    btnFlag = new JScanButton(117,
        res.getString("btnFlag"), new FlagAction()); //$NON-NLS-1$ 
    btnFlag.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/flag.gif"));
    
    btnCompletenessCheck = new JScanButton(118,
        res.getString("btnCompletenessCheck"), new CompletenessCheckAction()); //$NON-NLS-1$
    btnCompletenessCheck.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/soilcountentry.gif"));
    
    btnAutoComplete = new JScanButton(119,
        res.getString("btnAutoComplete"), new AutoCompleteAction()); //$NON-NLS-1$
    btnAutoComplete.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/taskComplete.png"));
    
    btnComplete = new JScanButton(121,
        res.getString("btnComplete"), new CompleteAction()); //$NON-NLS-1$
    btnComplete.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/newbatch.gif"));
    
    // The table must be populated before enablePoolOutscanButton, because that check reads the
    // loaded rows; with no rows it disables the pool button.
    enableCompleteButton();
    populateContentsTable();
    enablePoolOutscanButton();
  }
    
  private void enablePoolOutscanButton()
  {
    btnOutscanPool.setEnabled(enableOutscanPoolButton());
  }
  
  /**
   * True when at least one row has a customer-related value of 2 or more, the same threshold
   * actionPoolScan uses to build its distribution-point list; an empty table gives false.
   */
  public boolean enableOutscanPoolButton()
  {
    List<DTOCleanroomBatchDetails> dataArray = contentsTable.getTableModel().getDataArray();
    return dataArray.stream()
              .anyMatch(cleanroomBatchDetails -> cleanroomBatchDetails.getCustomerRelated() >= 2);
  }
  
  public void populateContentsTable()
  {
    SelectionCriteria sc = new SelectionCriteria();
    // Limits the table to the rows of this batch by its ID.
    sc.addCondition("CLEANROOMBATCH_ID", 1, Long.valueOf(cleanRoomBatch.getID()), 10); //$NON-NLS-1$
    contentsTable.populate(sc);
  }
  
  public void openOutscanAfterIdCodeScannedInPackingForm(String idCode)
  {
	  // actionScan handles its own errors; if it fails, outScanDlg is null or not visible, so the
	  // scanned code is dropped rather than passed on.
	  actionScan();
	  if (outScanDlg != null && outScanDlg.isVisible())
	  {
		  outScanDlg.setIdCode(idCode);
	  }
  }
  
  @Override
  public boolean actionSave()
  {
    // The table is saved before the superclass save; only the superclass result is returned.
    contentsTable.actionSave();
    return super.actionSave();
  }
  
  private class ScanAction extends AbstractAction
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      actionScan();
    }
  }
  
  private class ScanPoolAction extends AbstractAction
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      actionPoolScan(false);
    }
  }

  /**
   * Open outscan pool dialog for selected Cleanroom batch
   * @param manuallySelectRelation determines if customer related relation can be selected on load
   */
  private void actionPoolScan(boolean manuallySelectRelation)
  {
    // A visible pool dialog is closed before a new one is built; the field is then overwritten
    // below.
    if (outscanPoolDlg != null && outscanPoolDlg.isVisible())
    {
      outscanPoolDlg.setVisible(false);
      outscanPoolDlg.dispose();
    }
    try
    {
      // Load cleanroombatch in hibernate
      CleanroomBatch cb = (CleanroomBatch) ProxyAppServer.getInstance()
          .getOrsMgr().genericLoad(cleanRoomBatch.getID(),CleanroomBatch.class);
      
      // Converts the selected view row to a model row, because the sorter may reorder rows. With
      // no row selected, no default distribution point is preselected.
      int viewRow = contentsTable.getTable().getSelectedRow();
      int selected = viewRow < 0 ? -1 : ((ABSTableSorter) contentsTable.getTable().getModel()).getModelRow(viewRow);
      List<DTOCleanroomBatchDetails> dataArray = contentsTable.getTableModel().getDataArray();
      // Each row yields a new DistributionPoint, so distinct collapses duplicates only as far as
      // DistributionPoint.equals compares them by content.
      List<DistributionPoint> distrPointList = dataArray.stream()
          .filter(cleanroomBatchDetails -> cleanroomBatchDetails.getCustomerRelated() >= 2)
          .map(cleanroomBatchDetails -> getDistributionPoint(cleanroomBatchDetails))
          .distinct()
          .collect(Collectors.toList());
      DistributionPoint dp = null;
      if (selected >= 0 && (!manuallySelectRelation || distrPointList.size() == 1)) // skip selection on start if there is only one option for the user
      {
        // Get distribution point to select as default
        DTOCleanroomBatchDetails cleanroomBatchDto = contentsTable.getTableModel().getObjectAt(selected);
        // A selected row below the customer-related threshold leaves dp null, so nothing is
        // preselected.
        if (cleanroomBatchDto.getCustomerRelated() >= 2)
        {
          dp = getDistributionPoint(cleanroomBatchDto);
        }
      }
      // The override of actionsBeforeClosing closes the COM ports and tries actionDestroy; if
      // destroy refuses, the ports are reopened and closing is vetoed, otherwise the table is
      // reloaded keeping cached counts.
      outscanPoolDlg = new CleanRoomBatchOutscanPoolDialog(
          (Frame) this.getParent(), cb,
          dp, distrPointList) {
        @Override
        public boolean actionsBeforeClosing() {
          cleanRoomBatchOutscanPoolPanel.closeComports();
          if (!cleanRoomBatchOutscanPoolPanel.actionDestroy()) {
            try {
              cleanRoomBatchOutscanPoolPanel.openComports();
            } catch (Exception e) {
              ExceptionHandler.handle(e);
            }
            return false;
          }
          updateTableWithPreviousCounts();
          return true;
        }
      };
      outscanPoolDlg.setLocationRelativeTo(this);      
      // Registers this dialog as the pool dialog's parent cleanroom batch dialog.
      outscanPoolDlg.setParentCleanroomBatchDlg(this);
    }
    catch (ServerArchipelException e)
    {
      // Only ServerArchipelException is caught here; runtime exceptions go up to the button
      // action.
      ExceptionHandler.handleWithDialog(e, "Error");
    }
  }
  
  /**
   * Rebuilds a customer, department and distribution point graph from the flattened DTO fields,
   * creating new objects on every call.
   */
  public DistributionPoint getDistributionPoint(DTOCleanroomBatchDetails cleanroomBatchDto)
  {
    DistributionPoint dp = new DistributionPoint(
        cleanroomBatchDto.getConsPointID());
    Department department = new Department(cleanroomBatchDto.getDepartmentID());
    Customer customer = new Customer(cleanroomBatchDto.getCustomerID());
    customer.setNumber(cleanroomBatchDto.getCustomerNumber());
    customer.setName(cleanroomBatchDto.getCustomerName());
    department.setCustomer(customer);
    department.setNumber(cleanroomBatchDto.getDepartmentNo());
    department.setDescription(cleanroomBatchDto.getDepartmentName());
    dp.setDistributionPointNumber(cleanroomBatchDto.getConsPointNo());
    dp.setDescription(cleanroomBatchDto.getConsPointName());
    dp.setDepartment(department);
    return dp;
  }
  
  private class FlagAction extends AbstractAction
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      actionFlag();
    }
  }
  
  private class CompletenessCheckAction extends AbstractAction
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      // The completeness check is run against today's date as the route date.
      Date routeDate = new Date(System.currentTimeMillis());
      // With no selected row the button does nothing.
      if (contentsTable.getTable().getSelectedRow() < 0)
      {
        return;
      }
      // The selected view row is mapped to a model row because the sorter may have reordered the
      // rows.
      int selected = ((ABSTableSorter) contentsTable.getTable().getModel()).getModelRow(contentsTable.getTable().getSelectedRow());
      DTOCleanroomBatchDetails cleanroomBatchDto = contentsTable.getTableModel().getObjectAt(selected);
      Customer cust = new Customer(cleanroomBatchDto.getCustomerID());
      cust.setNumber(cleanroomBatchDto.getCustomerNumber());
      cust.setName(cleanroomBatchDto.getCustomerName());
      Department dept = new Department(cleanroomBatchDto.getDepartmentID());
      dept.setNumber(cleanroomBatchDto.getDepartmentNo());
      dept.setDescription(cleanroomBatchDto.getDepartmentName());
      Route outgoingRoute = new  Route(cleanroomBatchDto.getRouteID());
      outgoingRoute.setRouteNumber(cleanroomBatchDto.getRouteNumber());
      // The dialog instance is not kept in a field; its override always offers the customer
      // completeness option.
      new CompletnessCheckDialog(
          (JFrame) CleanroomBatchViewDetailsDialog.this.getParent(), "OutScan", cust, dept,
          outgoingRoute, true, true, true, routeDate, true, false, null, 0,
          ABSSettings.getCurrentBusinessUnit().getID(), -1L, -1L, -1L, true,0){
        public boolean enableCustomerCompletnessOption()
        {
          return true;
        }
      };
    }
  }
  
  private class AutoCompleteAction extends AbstractAction
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      autoComplete();      
    }
  }
  
  public void enableCompleteButton()
  {
    // Enables Complete unconditionally; every caller in this class therefore leaves it enabled.
    btnComplete.setEnabled(true);
  }
  
  private class CompleteAction extends AbstractAction
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      completeBatch();
    }
  }
  
  private void completeBatch()
  {
    // An enabled Save button means the table has unsaved counts, so the user is warned first. Only
    // an explicit No aborts; Yes, or closing the prompt (CLOSED_OPTION is not NO_OPTION), goes on
    // to the completion prompt without saving the counts here.
    if (btnSave.isEnabled())
    {
      Object[] options = {res.getString("btnYes") , res.getString("btnNo") }; //$NON-NLS-1$ //$NON-NLS-2$
      if ( JOptionPane.NO_OPTION == JOptionPane.showOptionDialog(this, res.getString("msgCleanCountsNotSaved"), //$NON-NLS-1$
        res.getString("msgWarning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1])) //$NON-NLS-1$
      {
        return;//do not complete batch
      }
    }

    String message = MessageFormat.format(res.getString("msgBatchIsCompleted"),String.valueOf(cleanRoomBatch.getBatchNumber()));
    
    Object[] options = {res.getString("btnCompleteBatch") , res.getString("btnNotCompleteBatch") }; //$NON-NLS-1$ //$NON-NLS-2$
    // A null parent centers the prompt on the screen. Only index 0, the first button, proceeds;
    // the second button gives 1 and closing the prompt gives -1, and both leave the batch
    // untouched.
    int selectedOption = JOptionPane.showOptionDialog(null,
      message, res.getString("msgTitleBatchComplete"), JOptionPane.YES_NO_CANCEL_OPTION, //$NON-NLS-1$
      JOptionPane.PLAIN_MESSAGE,
      null, options, options[0]);   //no icon, default option is to complete batch
    if(selectedOption == 0)
    {
      ExecutorService service = null;
      try {
        // The runnable's constructor runs here on the calling thread and opens the progress dialog
        // before the task is queued. Its RemoteException, or a failed submit, is handled by the
        // catch below. shutdown in finally lets the queued task finish but stops the executor from
        // taking any more.
        service = Executors.newSingleThreadScheduledExecutor();
        service.submit(new PackingNoteGenerationRunnable());
      }catch (Exception ex)
      {
        if (progressDlg != null)
          progressDlg.dispose();
        ex.printStackTrace();
        ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError")); //$NON-NLS-1$
        return;
      }
      finally {
        if (service != null) {
          service.shutdown();
        }
      }
    }
  }
  
  /**
   * Reached from the worker thread only after delivery notes were generated without error.
   */
  private void updateBatchToCompletedAndDisableCompleteButton()
  {
    batchStatusUpdated = true;
    actionsBeforeClosing();    
    dispose();
  }
  
  private void actionScan()
  {
    try
    {
      // A visible outscan dialog is hidden, disposed and destroyed before the replacement is
      // built, so only one reads scans at a time.
      if (outScanDlg != null && outScanDlg.isVisible())
      {
        outScanDlg.setVisible(false);
        outScanDlg.dispose();
        outScanDlg.actionDestroy();
        outScanDlg = null;
      }
      // Load cleanroombatch in hibernate
      CleanroomBatch cb = (CleanroomBatch) ProxyAppServer.getInstance()
          .getOrsMgr().genericLoad(cleanRoomBatch.getID(), CleanroomBatch.class);
      
      outScanDlg = new OutscanDialog((Frame) this.getParent(), cb)
      {    
        @Override
        public boolean actionsBeforeClosing()
        {          
          // The COM ports are released first so that actionDestroy can run; if destroy refuses,
          // they are reopened and closing is vetoed.
          outScanForm.closeComports();

          if (!outScanForm.actionDestroy())
          {
            try
            {
              outScanForm.openComports();
            }
            catch (Exception e)
            {
              ExceptionHandler.handle(e);
            }
            return false;
          }
          
       /* Count in data won't be refreshed at this moment,
        * thus the update of the table must be done after hibernate has cached this data.
        */
          updateTableWithPreviousCounts();
          return true;
        }
        
        @Override
        public boolean actionCloseThis()
        {
          // This close path does not touch the COM ports; it needs only actionDestroy to agree,
          // then disposes and reloads the table.
          if(!outScanForm.actionDestroy())
          {
            return false;
          }
          this.dispose();
          updateTableWithPreviousCounts();
          return true;
        }
      };
      outScanDlg.setParentCleanroom(this);
      outScanDlg.setLocationRelativeTo(this);
      // Reading is restarted before the dialog becomes visible.
      outScanDlg.restartReading();
      outScanDlg.setVisible(true);
    }
    catch(Exception ex)
    {
      ExceptionHandler.handleWithDialog(ex, "Error");
    }
  }
  
  /**
   * The current row objects are kept before the reload so that each row's count-out entered in
   * this dialog can be copied onto the freshly loaded rows.
   */
  private void updateTableWithPreviousCounts()
  {    
    int tableRows = contentsTable.getTableModel().getRowCount();
    List<DTOCleanroomBatchDetails> oldDtoCleanroomBatchDetailsTableContent = new ArrayList<DTOCleanroomBatchDetails>();
    for (int row = 0; row < tableRows; row++)
    {  
      DTOCleanroomBatchDetails cleanroomBatchDetails = contentsTable.getTableModel().getObjectAt(row);
      oldDtoCleanroomBatchDetailsTableContent.add(cleanroomBatchDetails);
    }
    contentsTable.populate();
    
    updateBatchDetailsTableWithCachedCountOut(oldDtoCleanroomBatchDetailsTableContent);
  }
  
  /**
   * Linear search that returns the first old row for which equalsRecord matches the current row,
   * or null when none does.
   */
  private DTOCleanroomBatchDetails getOldDtoCleanroomBatchDetailsTableContent(List<DTOCleanroomBatchDetails> oldDtoCleanroomBatchDetailsTableContent,DTOCleanroomBatchDetails currentCleanroomBatchDetails)
  {
    for (DTOCleanroomBatchDetails oldDtoCleanroomBatchDetailsTableContentRecord:oldDtoCleanroomBatchDetailsTableContent)
    {
      if (oldDtoCleanroomBatchDetailsTableContentRecord.equalsRecord(currentCleanroomBatchDetails))
      {
        return oldDtoCleanroomBatchDetailsTableContentRecord;
      }
    }
    return null;
  }
  
  private void updateBatchDetailsTableWithCachedCountOut(List<DTOCleanroomBatchDetails> oldDtoCleanroomBatchDetailsTableContent)
  {
    for (int row = 0; row < contentsTable.getTableModel().getRowCount(); row++)
    {  
      DTOCleanroomBatchDetails currentCleanroomBatchDetails = contentsTable.getTableModel().getObjectAt(row);
      DTOCleanroomBatchDetails oldDtoCleanroomBatchDetailsTableContentRecord = getOldDtoCleanroomBatchDetailsTableContent(oldDtoCleanroomBatchDetailsTableContent, currentCleanroomBatchDetails);
      // Rows with no matching old record keep the values just loaded from the server.
      if (oldDtoCleanroomBatchDetailsTableContentRecord != null)
      {
        int cachedCountOut = oldDtoCleanroomBatchDetailsTableContentRecord.getCountOut();
        // Diff is count-in minus cached count-out plus scan-in minus scan-out; e.g. count-in 10,
        // cached count-out 4, scan-in 2 and scan-out 3 give (10 - 4) + 2 - 3 = 5.
        int newDiffCountOut = (currentCleanroomBatchDetails.getCountIn() - cachedCountOut) + currentCleanroomBatchDetails.getScanIn() - currentCleanroomBatchDetails.getScanOut();
        
        currentCleanroomBatchDetails.setCountOut(cachedCountOut);
        currentCleanroomBatchDetails.setDiff(newDiffCountOut);
        
        try {
          // A rejected update is handled for that row alone, and the loop goes on with the
          // remaining rows.
          contentsTable.getTableModel().updateObject(row, currentCleanroomBatchDetails);
        } catch (TableModelConstraintException e) {
          ExceptionHandler.handle(e);          
        }
      }      
    }
  }
  
  private void autoComplete()
  {
    // The prompt text is built from two bundle parts around the batch number.
    String message = res.getString("msgAutocomplete1") + " " + cleanRoomBatch.getBatchNumber() + " " + res.getString("msgAutocomplete2");
    int response = JOptionPane.showConfirmDialog
    (
      this, 
      message, 
      res.getString("titleAutocomplete"), 
      JOptionPane.YES_NO_OPTION
    );
    // Only an explicit Yes starts autocomplete; No or closing the prompt does nothing.
    if(response== JOptionPane.YES_OPTION)
    {
      ArrayList<DTOCleanroomBatchDetails> cleanroomBatchList = contentsTable.getTableModel().getDataArray();
      
      //get the ones that have something to complete
      ArrayList<DTOCleanroomBatchDetails> cleanroomBatchProductsToAutocomplete = cleanroomBatchList.stream().filter(e-> e.getDiff() > 0).collect(Collectors.toCollection(ArrayList::new));
      
      //get the set that we know have to go to the Sterilization steps
      ArrayList<DTOCleanroomBatchDetails> productsForAutocompleteWithSterilizationRequired = cleanroomBatchProductsToAutocomplete.stream().filter(e-> e.isSterilizationRequired()).collect(Collectors.toCollection(ArrayList::new));
      // When any item needs sterilization, both lists go to the sterilization dialog, which then
      // handles the whole autocomplete; otherwise the server is called directly with all rows.
      if
      (
        productsForAutocompleteWithSterilizationRequired != null && 
        !productsForAutocompleteWithSterilizationRequired.isEmpty()
      )
      {         
        openSterilizationRun(productsForAutocompleteWithSterilizationRequired,cleanroomBatchProductsToAutocomplete);
      }
      else
      {
        //execute the remaining ones
        try 
        {
          
          // Sends every row with a positive diff, which may be an empty list, and then reloads the
          // table and rechecks the pool button.
          ProxyAppServer.getInstance().getOrsMgr().updateCleanCountDeliveryForAutocomplete(cleanRoomBatch.getID(), cleanroomBatchProductsToAutocomplete);
          populateContentsTable();
          enablePoolOutscanButton();
        } 
        catch (Exception e) 
        {
          ExceptionHandler.handleWithDialog(e, "Error");
          return;
        }
      }
      
      // The status is set to 8 whenever the user confirms and the server update did not fail, even
      // if the sterilization dialog is still open.
      cleanRoomBatch.setBatchStatus(8);
      enableCompleteButton();
    }    
  }
  
  private void openSterilizationRun
  (
    ArrayList<DTOCleanroomBatchDetails> productsForAutocompleteWithSterilizationRequired,
    ArrayList<DTOCleanroomBatchDetails> cleanroomBatchProductsToAutocomplete
  )
  {
    // Disposing the previous dialog also triggers its dispose override, which reloads the table.
    if (sterilizationRunDialog != null)
    {
      sterilizationRunDialog.dispose();
    }
    // The dispose override reloads the table and rechecks the pool button whenever this dialog is
    // disposed, including when it is replaced or when actionDestroy runs.
    sterilizationRunDialog = new SterilizationRunForAutocompleteCleanroomBatchDialog(cleanRoomBatch.getID())
    {
      
      @Override
      public void dispose()
      {
        super.dispose();
        populateContentsTable();
        enablePoolOutscanButton();
      }
    };
    // The dialog receives both the sterilization subset and the full set of rows to autocomplete.
    sterilizationRunDialog.setProductsForAutocompleteWithSterilizationRequired(productsForAutocompleteWithSterilizationRequired);
    sterilizationRunDialog.setCleanroomBatchProductsToAutocomplete(cleanroomBatchProductsToAutocomplete);
    sterilizationRunDialog.enableAddAction();    
    sterilizationRunDialog.setVisible(true);      
  }  
  
  /**
   * Delivery note generation runnable
   * This class generates the delivery notes in a new thread
   * A progress indicator is shown when generating them
   */
  private class PackingNoteGenerationRunnable implements ABSProcessListener, Runnable{
    public PackingNoteGenerationRunnable() throws RemoteException{
      // The progress dialog is stored in the outer field so that run, processFinished and
      // actionDestroy can dispose it.
      progressDlg = new JGenerationProgress
      (
        res.getString("titleGenerate_Delivery"),true,true,true //$NON-NLS-1$
      );
      
      progressDlg.setSize(600,300);
      progressDlg.setVisible(true);
      progressDlg.addABSProcessListener(this);
      progressDlg.setCreateFinishedThread(true);

      // The callback object is keyed by this runnable's identity hash code as a string and is
      // shared with the server call made in run.
      CallbackObject callbackObj =  new CallbackObject(String.valueOf(this.hashCode()));
      progressDlg.setCallbackObject(callbackObj);

      // The CallbackThread is tied to the progress dialog and the callback object before the
      // generation task is submitted.
      CallbackThread callbackThread = new CallbackThread(progressDlg,callbackObj);
      callbackThread.start();
    }
    
    /**
     * Runs off the event thread. The batch is marked completed and the dialog closed only when
     * generateDeliveryNotes succeeds. That method catches its own errors and records a failure
     * in deliveryNoteGenerationFailed.
     */
    public void run()
    {
      try{
        generateDeliveryNotes(progressDlg.getCallbackObject());
        if (deliveryNoteGenerationFailed)
        {
          progressDlg.dispose();
          return;
        }
        updateBatchToCompletedAndDisableCompleteButton();
      }
      catch(ProcessCancelledException pce){
    	  // Cancellation is only logged, with no error dialog, and the progress dialog is closed.
    	  ExceptionHandler.handleWithLogOnly(pce, "Error"); //$NON-NLS-1$
        progressDlg.dispose();
      } catch (Exception ex) {
        // Other failures close the progress dialog if there is one and are shown to the user in a
        // dialog.
        if (progressDlg != null) {
          progressDlg.dispose();
        }
        ExceptionHandler.handleWithDialog(ex, "Error");
      }//catch
    }//run
    
    public void processStarted(){}
  
    /**
     * Closes the progress dialog when the progress dialog reports the process as finished.
     */
    public void processFinished(){progressDlg.dispose();}
    
  }
  
  /**
   * Returns an empty list on any failure, after logging and showing an error message. Callers
   * read deliveryNoteGenerationFailed to tell a failure from "no notes".
   */
  private List<PackingNote> generateDeliveryNotes(CallbackObject progress)
  {
    // Reset on every call so a failure from an earlier attempt does not block a later successful
    // completion.
    deliveryNoteGenerationFailed = false;
    try
    {
      return ProxyAppServer.getInstance()
             .getDeliveryMgr().generateDeliveryNoteForCleanroomBatch
             (progress, cleanRoomBatch.getID(), cleanRoomBatch.getBatchNumber());
    }catch(Exception e)
    {
      deliveryNoteGenerationFailed = true;
      ExceptionHandler.handle(e, res.getString("msgCannot_generate"));
      // Shows the error prompt from inside this method, which run calls on the worker thread.
      JOptionPane.showConfirmDialog
      (
        this, res.getString("msgPNNotGenerated"), 
        res.getString("msgError"), 
        JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE
      );
      return Collections.emptyList();
    }
  }
  
  public void actionDestroy()
  {
    // Sub-dialogs are torn down before the table. The sterilization dialog must be disposed while
    // contentsTable still exists, because its dispose override reloads the table.
    if (progressDlg != null) {
      progressDlg.dispose();
    }
    if (sterilizationRunDialog != null)
    {
      sterilizationRunDialog.actionDestroy();
      sterilizationRunDialog.dispose();
    }
    if (outscanPoolDlg != null) {
      outscanPoolDlg.actionDestroy();
      outscanPoolDlg.dispose();
      outscanPoolDlg = null;
    }
    if (outScanDlg != null)
    {
      outScanDlg.actionDestroy();
      outScanDlg.dispose();
      outScanDlg = null;
    }
    if (contentsTable != null)
    {
      contentsTable.actionDestroy();
      contentsTable = null;
    }
    if (flagScanDlg != null)
    {
      flagScanDlg.actionDestroy();
      flagScanDlg.dispose();
      flagScanDlg=null;
    }
    if(btnOutscanPool!=null)
    {
      // Each of the six scan buttons has its scan listener removed and its reference cleared.
      btnOutscanPool.removeScanButtonListener();
      btnOutscanPool=null;
    }
    if(btnScan!=null)
    {
      btnScan.removeScanButtonListener();
      btnScan=null;
    }
    if(btnCompletenessCheck!=null)
    {
      btnCompletenessCheck.removeScanButtonListener();
      btnCompletenessCheck=null;
    }
    if(btnAutoComplete!=null)
    {
      btnAutoComplete.removeScanButtonListener();
      btnAutoComplete=null;
    }
    if(btnComplete!=null)
    {
      btnComplete.removeScanButtonListener();
      btnComplete=null;
    }
    if(btnFlag!=null)
    {
      btnFlag.removeScanButtonListener();
      btnFlag=null;
    }
  }

  public void switchBetweenOutscanAndOutscanPoolDialog(boolean openOutscanPoolDialog) 
  {
    // Passing true to actionPoolScan preselects a distribution point only when the batch has
    // exactly one.
    if(openOutscanPoolDialog) // close outscan dialog if it is opened
    {
      if (outScanDlg != null && outScanDlg.isVisible()) 
      {
        outScanDlg.setVisible(false);
        outScanDlg.actionDestroy();
        outScanDlg.dispose();
        outScanDlg = null;
      }
      
      actionPoolScan(true);
    }
    else // close outscan pool dialog if it is opened
    {
      if (outscanPoolDlg != null && outscanPoolDlg.isVisible()) 
      {
        outscanPoolDlg.setVisible(false);
        outscanPoolDlg.actionDestroy();
        outscanPoolDlg.dispose();
        outscanPoolDlg = null;
      }  
      // The outscan dialog is opened through ABSUtil.executeOnEventDispatchThreadSilently instead
      // of directly.
      ABSUtil.executeOnEventDispatchThreadSilently(() -> actionScan());
    }
  }
  
  protected boolean actionCancel()
  {
    // An enabled Save button means unsaved counts. Yes saves and then closes; No closes without
    // saving; Cancel or closing the prompt returns false and keeps the dialog open.
    if (btnSave.isEnabled()) {
      int option = JOptionPane.showConfirmDialog(this,
          res.getString("msgUnsavedCounts"), res.getString("msgError"),
          JOptionPane.YES_NO_CANCEL_OPTION);
      if (option == JOptionPane.YES_OPTION) {
        actionSave();
      } else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
        return false;
      }
    }
    // actionsBeforeClosing runs before the superclass cancel closes the dialog.
    actionsBeforeClosing();
    return super.actionCancel();
  }

  public void setBatchStatusUpdated(boolean batchStatusUpdated) {
    this.batchStatusUpdated = batchStatusUpdated;
  }
  
  private void actionFlag()
  {
    try
    {
      
      // A visible flag dialog is disposed before a new one replaces it.
      if (flagScanDlg != null && flagScanDlg.isVisible())
      {
        flagScanDlg.setVisible(false);
        flagScanDlg.dispose();
      }
      
      // Unlike the outscan paths, the flag dialog gets a batch built locally with only the ID and
      // batch number instead of one loaded from the server.
      CleanroomBatch cb = new CleanroomBatch(cleanRoomBatch.getID());
      cb.setCleanRoomBatchNumber(cleanRoomBatch.getBatchNumber());
      
      flagScanDlg = new FlagScanDialog((Frame) this.getParent(), this, cb);
      flagScanDlg.setLocationRelativeTo(this);        
    }
    catch(Exception ex)
    {
      // The exception's message is passed as the second argument of the error dialog.
      ExceptionHandler.handleWithDialog(ex,ex.getMessage());
    }    
  } 
}
