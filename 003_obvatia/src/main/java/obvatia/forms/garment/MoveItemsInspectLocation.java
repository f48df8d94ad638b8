/*
 * A dialog that moves the unique items at one stockroom location to a chosen destination location
 * of the INSPECT location type in the same stockroom. The caller passes the source location,
 * stockroom, reason code and parent table through setCallParameters, which loads the location type
 * and the rows. Choosing a row loads its locations, and choosing a location enables OK. OK
 * resolves the row and location pair to a StockRoomLocation and starts a daemon worker thread. The
 * worker collects the IDs of the items at the source, asks the app server to move them while a
 * progress window follows the server through a callback object, and then repopulates the parent
 * table for the source location.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.LocationType;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.dto.scan.DTOUniqueItemInfoForCorrection;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class MoveItemsInspectLocation extends ABSSelectionDialog {

  /**
   * Product and size code bounds sent as the min/max range of every move, so the move is not
   * narrowed by product or size.
   */
  public static final String MIN_PRODUCTCODE = " ";
  public static final String MAX_PRODUCTCODE = "ZZZZZZZZZZZZ";
  public static final String MIN_SIZECODE = " ";
  public static final String MAX_SIZECODE = "ZZZZZZ";
  /**
   * Grade and stock type codes sent unchanged with every move from this dialog.
   */
  public static final int GRADE_NEW_USED = 3;
  public static final int UNIQUE_STOCK = 1;

  // 0.Ui
  transient ABSResourceBundle res;
  // 0.1.locationType for INSPECT
  JLabel lblLocationType;
  LocationTypeComboBox cmbLocationType;
  /**
   * Stays -1 when the stockroom offers no INSPECT location type; the worker thread reads it at
   * move time as the target location type.
   */
  long locationTypeInspectID = -1;
  // 0.1.0. destination location
  JLabel lblRow;
  JLabel lblLocation;
  /**
   * Both pickers are RowComboBox instances, but cmbLocation is filled with locations through
   * refreshLocationsForInspect rather than with rows.
   */
  RowComboBox cmbRow;
  RowComboBox cmbLocation;

  //0.2.scanned items
  JABSTablePanel parentTable;

  //other attributes: from struct
  StockRoomLocation srlFrom;
  /**
   * Stays -1 when the no-argument constructors are used; actionRowSelected then does nothing.
   */
  long stockRoomID;
  long reasonCodeID;

  //====== constructors
  public MoveItemsInspectLocation() throws Exception {
    // Builds the dialog with no source location, stockroom or parent table, and leaves it hidden.
    this(null, null, null, -1, -1, false);
  }

  public MoveItemsInspectLocation(Frame f) throws Exception {
    this(f, null, null, -1, -1, false);
  }

  public MoveItemsInspectLocation(Frame f, JABSTablePanel parentTable, StockRoomLocation srl, long stockRoomID,
          long reasonCodeID) throws Exception {
    // Convenience form that shows the dialog as soon as it is built.
    this(f, parentTable, srl, stockRoomID, reasonCodeID, true);
  }

  public MoveItemsInspectLocation(Frame f, JABSTablePanel parentTable, StockRoomLocation srl, long stockRoomID,
          long reasonCodeID, boolean makeVisible) throws Exception {
    super(f, false, true, "");
    ABSResourceBundle res = ABSResourceBundle.getBundle("StockInventoryQuickScan_Res");
    setTitle(res.getString("titleMoveItemsInspect"));
    // setCallParameters dereferences cmbLocationType and cmbRow, which only initializeMainPanel
    // creates, so that method must have run before this line.
    setCallParameters(parentTable, srl, stockRoomID, reasonCodeID);
    if (makeVisible) {
      this.setVisible(true);
    }
  }

  //2.public method for interrogation/ re-work
  public void setCallParameters(JABSTablePanel parentTable, StockRoomLocation srl, long stockRoomID,
          long reasonCodeID) {

    //1.set params
    this.srlFrom = srl;
    this.stockRoomID = stockRoomID;
    this.reasonCodeID = reasonCodeID;
    this.parentTable = parentTable;

    //2.refresh locationType for INSPECTs
    cmbLocationType.refreshLocationTypesPerStockRoom(stockRoomID, "INSPECT");
    // Takes whatever entry is selected after the refresh, or -1 if the list is empty, then locks
    // the combo so the user cannot pick another type.
    locationTypeInspectID = cmbLocationType.getSelectedItem() != null
            ? ((LocationType) cmbLocationType.getSelectedItem()).getID() : -1;
    cmbLocationType.setEnabled(false);
    // 3.refresh the rows
    if (srlFrom != null) {
      SelectionCriteria sc = new SelectionCriteria();
      // 9.refresh row for INSPECT in this stockroom
      sc.addCondition("code", 1, "INSPECT", 9);
      cmbRow.refreshRows(stockRoomID, false, sc);
      cmbRow.fireActionEvent();
    }
  }

  //overwrite parent
  @Override
  public void initializeMainPanel() throws Exception {
    this.res = ABSResourceBundle.getBundle("StockInventoryQuickScan_Res");
    this.lblLocationType = new JLabel();
    this.lblLocationType.setText(this.res.getString("lblLocationType"));
    this.cmbLocationType = LocationTypeComboBox.createComboBox();
    this.lblLocationType.setLabelFor(this.cmbLocationType);
    this.cmbLocationType.setNotNull(true);
    this.cmbLocationType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    this.lblRow = new JLabel();
    this.lblRow.setText(this.res.getString("lblRow"));
    this.cmbRow = new RowComboBox();
    this.cmbRow.setNotNull(true);
    this.cmbRow.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    // Selecting a row reloads the location list, and selecting a location decides whether OK is
    // enabled.
    this.cmbRow.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        actionRowSelected();
      }
    });
    this.lblRow.setLabelFor(this.cmbRow);
    this.lblLocation = new JLabel();
    this.lblLocation.setText(this.res.getString("lblLocation"));
    this.cmbLocation = new RowComboBox();
    this.cmbLocation.setNotNull(true);
    this.cmbLocation.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    this.cmbLocation.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        actionLocationSelected();
      }
    });
    this.lblLocation.setLabelFor(this.cmbLocation);
    this.mainPanel = new ABSGridBagPanel();
    // The idx++ in the location type call moves the later components to the next grid row. Idx
    // starts at 1, so location type sits on row 1 and the row and location pickers sit side by
    // side on row 2.
    int idx = 1;
    mainPanel.addComponent(lblLocationType, idx, 1);
    mainPanel.addFilledComponent(cmbLocationType, idx++, 2, 4, 1, GridBagConstraints.HORIZONTAL);
    mainPanel.addComponent(lblRow, idx, 1);
    mainPanel.addComponent(cmbRow, idx, 2);
    mainPanel.addComponent(lblLocation, idx, 3);
    mainPanel.addComponent(cmbLocation, idx, 4);
    // The footer is cut down to just OK and Cancel.
    this.southPanel.removeAll();
    this.southPanel.add(btnOk);
    this.southPanel.add(btnCancel);
  }

  public boolean actionTestRun() {
    // Runs the same move with testRun set to true and returns false whatever actionOk reports.
    actionOk(true);
    return false;
  }

  @Override
  public boolean actionOk() {
    // A normal OK is a real move, with testRun false.
    return actionOk(false);
  }

  public boolean actionOk(boolean testRun) {
    // The stockroom range collapses to the single current stockroom. The customer numbers stay -1
    // and the customer flags stay false, so no customer-related filter is set.
    long minStockroomID = stockRoomID;
    long maxStockroomID = stockRoomID;
    long stockCustomerNo = -1;
    long changeCustomerNo = -1;
    // The source location bounds the range from below. maxLocationID is reused further on to carry
    // the destination's ID, not an upper bound.
    long minLocationID = this.srlFrom != null ? this.srlFrom.getID() : -1;
    long maxLocationID = -1;
    StockRoomLocation srlTo = null;
    boolean bOverflowLocation = false;
    String minProductCode = MoveItemsInspectLocation.MIN_PRODUCTCODE;
    String maxProductCode = MoveItemsInspectLocation.MAX_PRODUCTCODE;
    String minSizeCode = MoveItemsInspectLocation.MIN_SIZECODE;
    String maxSizeCode = MoveItemsInspectLocation.MAX_SIZECODE;
    int stockGrade = MoveItemsInspectLocation.GRADE_NEW_USED;
    int stockType = MoveItemsInspectLocation.UNIQUE_STOCK;
    boolean bStockCustRelated = false;
    boolean bStockCustOwned = false;
    boolean bChangeStockCustRelated = false;
    boolean bChangeStockCustOwned = false;
    //1.get location selected
    try {
      // Looks up the destination from the selected row and location strings. If no location
      // matches, an error dialog is shown and no thread is started.
      srlTo = ProxyAppServer.getInstance().getStockRoomMgr().getStockRoomLocation(this.stockRoomID,
              (String) this.cmbRow.getSelectedItem(), (String) this.cmbLocation.getSelectedItem());
      if (srlTo == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgStockroomLocSelect"), res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxLocationID = srlTo.getID();
      // The overflow flag of the destination is passed through to the server move.
      bOverflowLocation = srlTo.isOverflowLocation();
    } catch (Exception e) {
      ExceptionHandler.handle(e);
      return false;
    }

    try {
      JStockInventoryQuickScan jStockInventoryQuickScan = null;
      // The quick-scan form is looked up only when there is a parent table; otherwise it stays
      // null and processFinished skips the refresh.
      if (this.parentTable != null) {
        jStockInventoryQuickScan = (JStockInventoryQuickScan) this.parentTable.getParentPresentationObject();
      }
      MyThread myThread = new MyThread(minStockroomID, maxStockroomID, minLocationID, maxLocationID, minProductCode,
              maxProductCode, minSizeCode, maxSizeCode, stockType, stockGrade, bStockCustRelated, bStockCustOwned,
              stockCustomerNo, bOverflowLocation, bChangeStockCustRelated, bChangeStockCustOwned, changeCustomerNo,
              reasonCodeID, testRun, jStockInventoryQuickScan);
      // Returns true as soon as the worker starts, not when the move completes.
      myThread.start();
      return true;
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    return false;
  }

  //row 1.row selected
  private void actionRowSelected( ) {
    // Nothing is loaded until both a stockroom and a row are known. Load failures are only logged,
    // which leaves the location list as it was.
    if (this.stockRoomID == -1 || cmbRow.getSelectedItem() == null) return;
    try {
      this.cmbLocation.refreshLocationsForInspect(stockRoomID, (String) this.cmbRow.getSelectedItem(), null,
              "INSPECT");
    } catch (Exception e) {
      ExceptionHandler.handleWithLogOnly(e, e.getMessage());
    }
  }

  //2.location selected
  private void actionLocationSelected( ) {
    // OK is enabled only when both a row and a location are selected.
    this.btnOk.setEnabled((cmbRow.getSelectedItem() == null || cmbLocation.getSelectedItem() == null) ? false : true);
  }

  //==== Master methods: thread
  private class MyThread extends Thread implements ABSProcessListener {

    long minLocationID;
    long maxLocationID;
    long reasonCodeID;
    int stockType;
    int stockGrade;
    long stockCustomerNo;
    String minProductCode;
    String maxProductCode;
    String minSizeCode;
    String maxSizeCode;
    boolean bStockCustRelated;
    boolean bStockCustOwned;
    boolean bOverflowLocation;
    boolean testRun;
    /**
     * Progress window shared between the constructor, which opens it, and run, which hands its
     * callback object to the server.
     */
    JGenerationProgress progress;
    JStockInventoryQuickScan jStockInventoryQuickScan;

    MyThread(long minStockroomID, long maxStockroomID, long minLocationID, long maxLocationID,
            String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode,
            int stockType, int stockGrade, boolean bStockCustRelated, boolean bStockCustOwned,
            long stockCustomerNo, boolean bOverflowLocation, boolean bChangeStockCustRelated,
            boolean bChangeStockCustOwned, long changeCustomerNo, long reasonCodeID, boolean testRun,
            JStockInventoryQuickScan jStockInventoryQuickScan) throws RemoteException {
      // A daemon thread, so an unfinished move does not keep the JVM alive on exit.
      this.setDaemon(true);
      this.stockType = stockType;
      this.minLocationID = minLocationID;
      this.maxLocationID = maxLocationID;
      this.minProductCode = minProductCode;
      this.maxProductCode = maxProductCode;
      this.minSizeCode = minSizeCode;
      this.maxSizeCode = maxSizeCode;
      this.stockType = stockType;
      this.stockGrade = stockGrade;
      this.bStockCustRelated = bStockCustRelated;
      this.bStockCustOwned = bStockCustOwned;
      this.stockCustomerNo = stockCustomerNo;
      this.bOverflowLocation = bOverflowLocation;
      this.reasonCodeID = reasonCodeID;
      this.testRun = testRun;
      this.jStockInventoryQuickScan = jStockInventoryQuickScan;
      // This constructor runs on the caller's thread, so the progress window is visible and the
      // callback relay is running before start is called.
      this.progress = new JGenerationProgress(res.getString("titleMoveItemsInspect"), true, true, true);
      progress.setSize(600, 300);
      progress.setVisible(true);
      progress.addABSProcessListener(this);

      // The callback object is keyed by this thread's hash code. CallbackThread relays the
      // server's updates for that object into the progress window.
      CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
      progress.setCallbackObject(callbackObj);
      CallbackThread callbackThread = new CallbackThread(progress, callbackObj);
      callbackThread.start();
    }

    @Override
    public void processFinished( ) {
      try {
        // Refreshes the quick-scan form with today's date and the used volume of its current
        // location, falling back to the source location when the form has none. Errors are only
        // logged.
        if (this.jStockInventoryQuickScan != null) {
          Date today = new Date(System.currentTimeMillis());
          StockRoomLocation srlCrt = this.jStockInventoryQuickScan.getStockRoomLocationCrt();
          long systemStock = ProxyAppServer.getInstance().getStockRoomMgr()
                  .getUsedVolume((srlCrt != null ? srlCrt.getID() : this.minLocationID), false);
          this.jStockInventoryQuickScan.refreshAfterCloseInventory(today, systemStock);
        }
      } catch (Exception e) {
        ExceptionHandler.handleWithLogOnly(e, "MoveItemsInspectLocation.processFinished() " + e.getMessage());
      }
    }

    @Override
    public void processStarted( ) {
    }

    @Override
    public void run( ) {
      ArrayList uniqueItemsToBeMoved;
      ArrayList uniqueItemsToBeMovedIDs;
      long uiId;
      try {
        // Fetches the items at the source location in the dialog's stockroom. The list may hold
        // UniqueItemPool or DTOUniqueItemInfoForCorrection objects, and both expose getID.
        uniqueItemsToBeMoved = ProxyAppServer.getInstance().getStockRoomMgr().getUniqueItemsForCorrection(-1, -1, -1,
                null, -1, minLocationID, true, true, true, stockRoomID);
        uniqueItemsToBeMovedIDs = new ArrayList();
        // Any other element type fails the cast and ends the run in the error dialog below.
        for (Object obj: uniqueItemsToBeMoved) {
          uiId = (obj instanceof UniqueItemPool) ? ((UniqueItemPool) obj).getID()
                  : ((DTOUniqueItemInfoForCorrection) obj).getID();
          uniqueItemsToBeMovedIDs.add(Long.valueOf(uiId));
        }

        // Moves the listed IDs from minLocationID to the destination held in maxLocationID, under
        // the INSPECT location type ID and the reason code, honouring testRun. Afterwards the
        // parent table, which must be a UniqueItemsOnStockLocationTable, is repopulated for the
        // source location, with -1 product, size and grade.
        ProxyAppServer.getInstance().getStockRoomMgr().moveStockProcessCloseInventory(progress.getCallbackObject(),
                this.minLocationID, false, this.minProductCode, this.maxProductCode, this.minSizeCode,
                this.maxSizeCode, this.stockGrade, this.stockType, this.bStockCustRelated, this.bStockCustOwned,
                this.stockCustomerNo, locationTypeInspectID, this.maxLocationID, this.bOverflowLocation, false, null,
                this.reasonCodeID, this.testRun, uniqueItemsToBeMovedIDs, null, false, false);
        ((UniqueItemsOnStockLocationTable) parentTable).populate(new Product(-1), new SizeDefinition(-1), null, null,
                new QualityGrade(-1), new StockRoomLocation(minLocationID), true, true);
      } catch (Exception e) {
        // Any failure in fetching, moving or repopulating is shown in a dialog. Steps already done
        // on the server are not undone here.
        ExceptionHandler.handleWithDialog(e, "");
      }
    }
  }
}
// end of class MoveItemsInspectLocation
