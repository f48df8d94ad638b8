/*
 * Edits a temporary delivery stop for the customer, product, size and finishing method of one
 * route assistant transaction, showing those as read-only fields and letting the user pick a
 * from/to date range and a rent flag. setRouteAssistantTransaction must be called first: it
 * reloads the transaction's plpc and fills the screen, and validateObject and create read the
 * customer and plpc IDs from it. validateObject checks the dates and asks the server for existing
 * stops that overlap. If any exist, it opens a modal nested dialog where the user chooses to
 * replace them or merge them into one stop, and keeps that choice and the overlap list in fields.
 * create then reads those fields and makes one addTempDelStops call to the server, while load,
 * store and remove do nothing.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteAssistantTransaction;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JTempDelStopForRouteAssistantTransactions extends JABSPresentationObject
{

  private ABSResourceBundle res;

  private JLabel lblCustomer;
  private JABSRedisplayField txtCustomer;
  private JLabel lblProduct;
  private JABSRedisplayField txtProduct;
  private JLabel lblSizeAndFinMeth;
  private JABSRedisplayField txtSize;
  private JABSRedisplayField txtFinishingMethod;
  private JLabel lblDate;
  private JABSDateField dfFromDate;
  private JLabel lblDateTo;
  private JABSDateField dfToDate;
  private JABSCheckBox  cbTempRentStopDate;

  /**
   * Integer server setting read once in initialize; stays 0 when the read fails.
   */
  private int valPickupSetting;
  /**
   * Table whose rows are TemporaryDeliveryStop objects; only read by getNextDummy, and null when
   * the no-argument constructor is used.
   */
  private IABSTableModel tableModel;

  /**
   * Source of every displayed value and of the IDs sent to the server; set only through
   * setRouteAssistantTransaction.
   */
  private RouteAssistantTransaction routeAssistantTrans;

  /**
   * Most recent overlap dialog, disposed before a new one is built so at most one is kept per
   * form.
   */
  private TempDelStopOverlapForRouteAssistantTransactionsDialog dlgTempDelOverlap;
  /**
   * Null unless the user confirmed the overlap dialog; then the three-term list [Boolean
   * mustReplace, merge from date, merge to date] from replaceOrMergeTempDelStop. Reset to null at
   * each validateObject, so create sees only the choice made for the current dates.
   */
  private ArrayList mergeOrReplaceTempDelStop;
  /**
   * Set true only by the dialog's actionOk; validateObject returns it after the modal dialog
   * closes.
   */
  private boolean goForwardAndSave;
  /**
   * Overlapping stops found by the last validateObject; create sends their IDs, so it must follow
   * that call.
   */
  private ArrayList overlappingTempDelStops;

  public JTempDelStopForRouteAssistantTransactions() {
    this((IABSTableModel)null);
  }

  public JTempDelStopForRouteAssistantTransactions(IABSTableModel tableModel) {
    super();
    this.tableModel = tableModel;

    // res is read here, so it must already be assigned by initialize before this line runs; the
    // constructor body itself never assigns it.
    setToolTipText(res.getString("titleTemporaryDeliveryStop"));
    // Each form starts with a new, unsaved stop; mapObjectToScreen later gives it a dummy number.
    setCurrentObject(new TemporaryDeliveryStop());

    mergeOrReplaceTempDelStop = null;
    overlappingTempDelStops = null;
  }

  protected void mapObjectToScreen(PersistentObject po) {
    // Does nothing until both a stop and a transaction are present, so
    // setRouteAssistantTransaction(null) leaves the fields unchanged.
    if(po != null && routeAssistantTrans != null){
      TemporaryDeliveryStop tds = (TemporaryDeliveryStop)po;

      txtCustomer.setText(String.valueOf(routeAssistantTrans.getCustomerLink().getCustomerNumber()), routeAssistantTrans.getCustomerLink().getName());

      // For product, size and finishing method alike: an absent part gives an empty field, a part
      // with a description in the current language shows code plus description, otherwise the code
      // alone.
      if(routeAssistantTrans.getPlpc().getProduct() == null)
        txtProduct.setText("");
      else if(routeAssistantTrans.getPlpc().getProduct().getDescription(ABSSettings.getCurrentLanguage()) != null)
        txtProduct.setText(routeAssistantTrans.getPlpc().getProduct().getCode(), routeAssistantTrans.getPlpc().getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
      else
        txtProduct.setText(routeAssistantTrans.getPlpc().getProduct().getCode());

      if(routeAssistantTrans.getPlpc().getSizeDefinition() == null)
        txtSize.setText("");
      else if(routeAssistantTrans.getPlpc().getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()) != null)
        txtSize.setText(routeAssistantTrans.getPlpc().getSizeDefinition().getCode(), routeAssistantTrans.getPlpc().getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
      else
        txtSize.setText(routeAssistantTrans.getPlpc().getSizeDefinition().getCode());

      if(routeAssistantTrans.getPlpc().getFinishingMethod() == null)
        txtFinishingMethod.setText("");
      else if(routeAssistantTrans.getPlpc().getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()) != null)
        txtFinishingMethod.setText(routeAssistantTrans.getPlpc().getFinishingMethod().getCode(), routeAssistantTrans.getPlpc().getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
      else
        txtFinishingMethod.setText(routeAssistantTrans.getPlpc().getFinishingMethod().getCode());

      // The date range and rent flag start from the transaction's own temporary stop values, not
      // from the stop object.
      dfFromDate.setDate(routeAssistantTrans.getTempDelStopStartDate());
      dfToDate.setDate(routeAssistantTrans.getTempDelStopEndDate());

      cbTempRentStopDate.setSelected(routeAssistantTrans.isTempDelStopRent());

      // When getMode() is 1 and the stop has no dummy yet (0), it gets one above every dummy in
      // the table, so new unsaved rows stay distinguishable; an existing dummy is kept.
      if(getMode() == 1 && tds.getDummy() == 0){
        ((TemporaryDeliveryStop)getCurrentObject()).setDummy(getNextDummy());
      }
    }
  }

  protected void mapScreenToObject(PersistentObject po) {
    if(po == null) return;
    TemporaryDeliveryStop tds = (TemporaryDeliveryStop)po;
    // Copies only the dates and the rent flag; customer and plpc IDs are sent separately by
    // create.
    tds.setStartDate(dfFromDate.getSQLDate());
    tds.setEndDate(dfToDate.getSQLDate());
    tds.setTempStopRentForDate(cbTempRentStopDate.isSelected());
  }



  public boolean validateObject() {
    if(!super.validateObject())
      return false;

    // A missing date or one equal to ABSUtil.getABSMaxDate() counts as not filled; checks stop at
    // the first problem and show one error message.
    if(dfFromDate.getSQLDate() == null || ABSUtil.compareSQLDates(dfFromDate.getSQLDate(), ABSUtil.getABSMaxDate()) == 0){
      JOptionPane.showMessageDialog(this, res.getString("mesFromDateNotFilled"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
      return false;
    } else if(dfToDate.getSQLDate() == null || ABSUtil.compareSQLDates(dfToDate.getSQLDate(), ABSUtil.getABSMaxDate()) == 0){
      JOptionPane.showMessageDialog(this, res.getString("mesToDateNotFilled"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
      return false;
    } else if(ABSUtil.compareSQLDates(dfFromDate.getSQLDate(), dfToDate.getSQLDate()) > 0){
      JOptionPane.showMessageDialog(this, res.getString("mesFromToDate"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // is there an overlapping temporary delivery stop?
    mergeOrReplaceTempDelStop = null;
    overlappingTempDelStops = getOverlappingTempDelStops();
    // Null means the server call failed and was already reported.
    if(overlappingTempDelStops == null)
      return false;
    // The dialog is shown only when at least one existing stop overlaps; an empty result
    // falls through to return true.
    if(overlappingTempDelStops != null && overlappingTempDelStops.size() >= 1){

      // ask the user: REPLACE or MERGE ?
      goForwardAndSave = false;
      try{
        if(dlgTempDelOverlap != null)
          dlgTempDelOverlap.dispose();
        // The dialog constructor shows itself modally, so this line returns only after the user
        // closes it; by then actionOk or actionCancel has set goForwardAndSave.
        dlgTempDelOverlap = new TempDelStopOverlapForRouteAssistantTransactionsDialog(getParentFrame(), this, dfFromDate.getSQLDate(), dfToDate.getSQLDate(), overlappingTempDelStops);
        // Example: OK gives true and the save goes on to create; cancel leaves the false set in
        // the dialog constructor and the save stops.
        return goForwardAndSave ? true : false;
      } catch(Exception e){
        // A failure while building the dialog is reported and blocks the save.
        ExceptionHandler.handle(e);
        return false;
      }
    }
    return true;
  }


  // is there an overlapping temporary delivery stop ??
  private ArrayList getOverlappingTempDelStops(){
    // If the server call fails, the error is reported and null is returned, and validateObject
    // then stops the save.
    ArrayList overlappingTempDelStop = new ArrayList();
    try{
      // The query is keyed by the customer ID, the plpc's product, size and finishing method IDs,
      // and both dates as long values from ABSUtil.fromDateToLong, so the transaction must already
      // be set.
      overlappingTempDelStop = ProxyAppServer.getInstance().getContractMgr().getOverlappingTemporaryDelStops(
                         routeAssistantTrans.getCustomerLink().getID(),
                         routeAssistantTrans.getPlpc().getProduct().getID(),
                         routeAssistantTrans.getPlpc().getSizeDefinition().getID(),
                         routeAssistantTrans.getPlpc().getFinishingMethod().getID(),
                         ABSUtil.fromDateToLong(dfFromDate.getSQLDate()),
                         ABSUtil.fromDateToLong(dfToDate.getSQLDate()));
      // A null answer becomes an empty list so callers can tell no overlap (empty) from a failed
      // call (null).
      if(overlappingTempDelStop == null)
        overlappingTempDelStop = new ArrayList();
    } catch(Exception ex){
      ExceptionHandler.handle(ex);
      return null;
    }
    return overlappingTempDelStop;
  }


  protected void initialize() {
    // Loads the bundle that every text on this form depends on.
    res = ABSResourceBundle.getBundle("TemporaryDeliveryStop_Res");

    valPickupSetting = 0;
    try{
      // A failed read is reported and the value stays at the 0 set just above.
      valPickupSetting = ProxyAppServer.getInstance().getIntegerSettingValue("PICKUPSTREVENATTEMPSTOP");
    } catch(Exception ex){
      ExceptionHandler.handle(ex);
    }

    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));
    txtCustomer = new JABSRedisplayField();
    txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblCustomer.setLabelFor(txtCustomer);

    lblProduct = new JLabel();
    lblProduct.setText(res.getString("lblProduct_Text"));
    txtProduct = new JABSRedisplayField();
    txtProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblProduct.setLabelFor(txtProduct);

    lblSizeAndFinMeth = new JLabel();
    lblSizeAndFinMeth.setText(res.getString("lblSizeAndFinMethAndFinMeth_Text"));
    txtSize = new JABSRedisplayField();
    txtSize.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblSizeAndFinMeth.setLabelFor(txtSize);
    txtFinishingMethod = new JABSRedisplayField();
    txtFinishingMethod.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

    lblDate = new JLabel();
    lblDate.setText(res.getString("lblFromDate_Text"));
    dfFromDate = new JABSDateField();
    lblDateTo = new JLabel();
    lblDateTo.setText(res.getString("lblTemporaryStopTo_Text"));
    dfToDate = new JABSDateField();

    cbTempRentStopDate = new JABSCheckBox();
    cbTempRentStopDate.setText(res.getString("cbTempRentStopYearWeek_Text"));
  }

  protected void jbInit() {
    // Builds the components first; the layout below places them on a grid panel added on the west
    // side.
    initialize();
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    // The first coordinate runs 1 to 5, one value per group: customer, product, size with
    // finishing method, date range, then the rent checkbox under the value fields.
    gridBagPanel.addComponent(lblCustomer,       1, 1, 1, 1);
    gridBagPanel.addComponent(txtCustomer,       1, 2, 3, 1);
    gridBagPanel.addComponent(lblProduct,        2, 1, 1, 1);
    gridBagPanel.addComponent(txtProduct,        2, 2, 3, 1);
    gridBagPanel.addComponent(lblSizeAndFinMeth, 3, 1, 1, 1);
    gridBagPanel.addComponent(txtSize,           3, 2, 1, 1);
    gridBagPanel.addComponent(txtFinishingMethod,3, 3, 2, 1);
    gridBagPanel.addComponent(lblDate,           4, 1, 1, 1);
    gridBagPanel.addComponent(dfFromDate,        4, 2, 1, 1);
    // The to label is anchored centered between the two date fields instead of being added like
    // the others.
    gridBagPanel.addAnchoredComponent(lblDateTo, 4, 3, GridBagConstraints.CENTER);
    gridBagPanel.addComponent(dfToDate,          4, 4, 1, 1);
    gridBagPanel.addComponent(cbTempRentStopDate,5, 2, 1, 1);
    setLayout(new java.awt.BorderLayout());
    add(gridBagPanel, BorderLayout.WEST);
  }


  /**
   * Returns null; nothing is read from the server here.
   */
  public PersistentObject load(long oID) throws Exception {
    // no load !!!
    return null;
  }

  /**
   * Empty; in this class server writes happen only in create.
   */
  public void remove() throws Exception {
    // no remove !!!
  }

  public void store() throws Exception {
    // no store !!!
  }


  public void create() throws Exception {
    /* overlappingTempDelStop_ids is null when there is no overlap.
       Otherwise its first term is MUST_REPLACE (boolean), the other terms are the IDs of
       the overlapping TemporaryDeliveryStops.
       If !MUST_REPLACE the stops are merged and the dates chosen in the overlap dialog are sent.
    */
    PersistentObject po = getCurrentObject();
    java.sql.Date newStopFromDate = null;
    java.sql.Date newStopToDate = null;

    java.sql.Date fromDate = dfFromDate.getSQLDate();
    java.sql.Date toDate = dfToDate.getSQLDate();

    // Without a merge choice the stop keeps the dates typed on the form.
    newStopFromDate = fromDate;
    newStopToDate = toDate;

    ArrayList overlappingTempDelStop_ids = null;
    // No confirmed dialog choice: the stop is added with a null ID list, meaning no overlap
    // handling.
    if(mergeOrReplaceTempDelStop == null){
      ProxyAppServer.getInstance().getContractMgr().addTempDelStops(
                         po,
                         routeAssistantTrans.getCustomerLink().getID(),
                         routeAssistantTrans.getPlpc().getProduct().getID(),
                         routeAssistantTrans.getPlpc().getSizeDefinition().getID(),
                         routeAssistantTrans.getPlpc().getFinishingMethod().getID(),
                         ABSUtil.fromDateToLong(newStopFromDate),
                         ABSUtil.fromDateToLong(newStopToDate),
                         overlappingTempDelStop_ids);
    } else {
      // Term 0 is the Boolean from replaceOrMergeTempDelStop; terms 1 and 2 are read only when
      // merging, since for REPLACE they are null.
      boolean mustReplaceStops = ((Boolean)mergeOrReplaceTempDelStop.get(0)).booleanValue();
      if(!mustReplaceStops){ // must extend old stops
        // Merging swaps the typed dates for the dialog's merge dates, which default to the
        // earliest start and latest end of the new and overlapping stops.
        newStopFromDate = (java.sql.Date)mergeOrReplaceTempDelStop.get(1);
        newStopToDate = (java.sql.Date)mergeOrReplaceTempDelStop.get(2);
      }
      // Example: REPLACE with overlapping stops of IDs 17 and 42 gives [TRUE, 17, 42] with the
      // typed dates; MERGE gives [FALSE, 17, 42] with the merge dates.
      overlappingTempDelStop_ids = new ArrayList();
      overlappingTempDelStop_ids.add(Boolean.valueOf(mustReplaceStops));
      TemporaryDeliveryStop tds;
      // Uses the list from the last validateObject, so create must follow a successful
      // validateObject on the same dates.
      for(Iterator it = overlappingTempDelStops.iterator(); it.hasNext();){
        tds = (TemporaryDeliveryStop)it.next();
        overlappingTempDelStop_ids.add(Long.valueOf(tds.getID()));
      }

      ProxyAppServer.getInstance().getContractMgr().addTempDelStops(
                         po,
                         routeAssistantTrans.getCustomerLink().getID(),
                         routeAssistantTrans.getPlpc().getProduct().getID(),
                         routeAssistantTrans.getPlpc().getSizeDefinition().getID(),
                         routeAssistantTrans.getPlpc().getFinishingMethod().getID(),
                         ABSUtil.fromDateToLong(newStopFromDate),
                         ABSUtil.fromDateToLong(newStopToDate),
                         overlappingTempDelStop_ids);
    }
  }



  /**
   * Returns one more than the largest dummy in the table model, or 0 without a table model.
   * Example: dummies 0, 3 and 2 give 4; an empty or null data list gives 1.
   */
  private int getNextDummy(){
    int nextDummy = 0;
    if(tableModel != null){
      // check max dummy
      ArrayList allRecords = tableModel.getDataArray();
      if(allRecords != null && allRecords.size() > 0){
        for(Iterator it = allRecords.iterator(); it.hasNext();){
          // Every row is cast to TemporaryDeliveryStop, so the table must hold only those.
          TemporaryDeliveryStop stop = (TemporaryDeliveryStop)it.next();
          if(stop.getDummy() > nextDummy)
            nextDummy = stop.getDummy();
        }
      }
      nextDummy++;
    }
    return nextDummy;
  }

  public void setRouteAssistantTransaction(RouteAssistantTransaction rat){
    routeAssistantTrans = rat;
    if(routeAssistantTrans != null){
      try{
        long plpc_id =  routeAssistantTrans.getPlpc().getID();
        if(plpc_id > 0) { // only a stored plpc can be reloaded with its related information
          // The transaction's plpc is replaced by the copy from loadPLPCminInfo; if that call
          // throws, the error is shown with the Cannot_retrieve text and the old plpc stays.
          routeAssistantTrans.setPlpc(ProxyAppServer.getInstance().getCustomerMgr().loadPLPCminInfo(routeAssistantTrans.getPlpc().getID()));
        }
      } catch(Exception ex){
        ExceptionHandler.handle(ex, res.getString("Cannot_retrieve"));
      }
    }
    // Refills the screen whether or not the reload worked; with a null transaction
    // mapObjectToScreen does nothing.
    mapObjectToScreen(getCurrentObject());
  }


  /**
   * Modal nested dialog showing the new range, the combined range of the overlapping stops and a
   * REPLACE or MERGE choice; it writes the user's decision into the outer form's
   * mergeOrReplaceTempDelStop and goForwardAndSave.
   */
  protected class TempDelStopOverlapForRouteAssistantTransactionsDialog extends ABSSelectionDialog {

    private JLabel lblNewDeliveryStopFrom;
    private JABSRedisplayDate dfNewDelStopFromDate;
    private JLabel lblNewDeliveryStopTo;
    private JABSRedisplayDate dfNewDelStopToDate;
    private JLabel lblOverlapWithDeliveryStopFrom;
    private JABSRedisplayDate dfOverlapWithDelStopFromDate;
    private JLabel lblOverlapWithDeliveryStop;
    private JABSRedisplayDate dfOverlapWithDelStopToDate;

    private ABSRBBtnGroup btnGroupAction;
    // if MERGE: show date field with delstop start date and end date !!
    private JABSDateField dfMergeStopFrom;
    private JLabel lblMergeStopTo;
    private JABSDateField dfMergeStopTo;

    /**
     * Shadows the outer field of the same name and holds the list that validateObject passes in.
     */
    private ArrayList overlappingTempDelStops;

    private JDialog thisDialog;
    ActionChangeListener propertyChangeListener;

    private JABSPresentationObject jPres;

    public TempDelStopOverlapForRouteAssistantTransactionsDialog(Frame f, JABSPresentationObject jPres, java.sql.Date newTempDelStopStartDate, java.sql.Date newTempDelStopEndDate, ArrayList overlappingTempDelStops) throws Exception {
      // setModal(true) right after super makes setVisible below block the caller until the dialog
      // closes.
      super (f, false, false, "");
      setModal(true);
      this.jPres = jPres;
      // Reset so only a fresh OK press counts.
      goForwardAndSave = false;
      this.overlappingTempDelStops = overlappingTempDelStops;

      // Loads the bundle itself if the outer form has none yet.
      if(res == null)
        res = ABSResourceBundle.getBundle("TemporaryDeliveryStop_Res");
      setTitle(res.getString("titleTemporaryDeliveryStopsOverlap"));

      // The fields filled here are created in initializeMainPanel, which must have run before this
      // call.
      fillTempDelStop(newTempDelStopStartDate, newTempDelStopEndDate);

      this.thisDialog = this;
      pack();
      validate();
      // Blocks here until OK or cancel, because the dialog is modal; validateObject reads the
      // flags afterwards.
      setVisible(true);
    }

    public void fillTempDelStop(java.sql.Date newTempDelStopStartDate, java.sql.Date newTempDelStopEndDate){

      // With no overlapping stops the fields keep the defaults from initializeMainPanel.
      if(overlappingTempDelStops == null || overlappingTempDelStops.size() == 0) return;

      TemporaryDeliveryStop tds;

      dfNewDelStopFromDate.setDate(newTempDelStopStartDate);
      dfNewDelStopToDate.setDate(newTempDelStopEndDate);

      Iterator it = overlappingTempDelStops.iterator();
      // Today's date, used to tell stops that have started from future ones.
      java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

      boolean stopsAlreadyActive = false;

      // fill date fields
      java.sql.Date minStartDate = newTempDelStopStartDate;
      java.sql.Date maxEndDate = newTempDelStopEndDate;
      java.sql.Date overlapWithDelStopFromDate = null;
      java.sql.Date overlapWithDelStopToDate = null;

      while(it.hasNext()){
        tds = (TemporaryDeliveryStop)it.next();

        // A stop starting today or earlier counts as already active.
        if(ABSUtil.compareSQLDates(tds.getStartDate(),currentDate) <= 0) stopsAlreadyActive = true;

        // minStartDate and maxEndDate span the new stop and every overlapping one; they become the
        // suggested merge range.
        if(ABSUtil.compareSQLDates(tds.getStartDate(), minStartDate) <= 0)
          minStartDate = tds.getStartDate();
        if(ABSUtil.compareSQLDates(tds.getEndDate(), maxEndDate) >= 0)
          maxEndDate = tds.getEndDate();
        // overlapWithDelStopFromDate ends as the earliest start among the existing stops only; the
        // to date is seeded with the first stop's start and raised to any later end date.
        if(overlapWithDelStopFromDate == null)
          overlapWithDelStopFromDate = tds.getStartDate();
        if(ABSUtil.compareSQLDates(tds.getStartDate(), overlapWithDelStopFromDate) < 0)
          overlapWithDelStopFromDate = tds.getStartDate();
        if(overlapWithDelStopToDate == null)
          overlapWithDelStopToDate = tds.getStartDate();
        if(ABSUtil.compareSQLDates(tds.getEndDate(), overlapWithDelStopToDate) > 0)
          overlapWithDelStopToDate = tds.getEndDate();
      }

      // If any overlapping stop has already started, don't allow REPLACE


      if(stopsAlreadyActive){
        // getRBButton(1) is the REPLACE choice and getRBButton(2) the MERGE choice, matching the
        // default set in initializeMainPanel.
        btnGroupAction.getRBButton(1).setEnabled(false);
        btnGroupAction.getRBButton(2).setSelected(true);
      } else {
        // default choice is REPLACE
        btnGroupAction.getRBButton(1).setEnabled(true);
        btnGroupAction.getRBButton(1).setSelected(true);
        btnGroupAction.getRBButton(2).setEnabled(true);
      }

      // merged stop would start on or before the current date
      if(ABSUtil.compareSQLDates(minStartDate, currentDate) <= 0){
        // Example: a new stop from day 5, today day 10 and an existing stop on days 12 to 20 give
        // minStartDate 5, so MERGE and the merge start field are disabled while REPLACE stays
        // selected.
        btnGroupAction.getRBButton(2).setEnabled(false);
        dfMergeStopFrom.setEnabled(false);
      } else
        dfMergeStopFrom.setEnabled(true);

      // Example: a new stop on days 20 to 25, existing stops on days 18 to 22 and 24 to 30, today
      // day 10: the merge fields and the overlap fields both show 18 to 30, and REPLACE is
      // preselected.
      dfMergeStopFrom.setDate(minStartDate);
      dfMergeStopTo.setDate(maxEndDate);
      dfOverlapWithDelStopFromDate.setDate(overlapWithDelStopFromDate);
      dfOverlapWithDelStopToDate.setDate(overlapWithDelStopToDate);
    }


    public void initializeMainPanel() throws Exception {
      if(res == null)
        res = ABSResourceBundle.getBundle("TemporaryDeliveryStop_Res");

      lblNewDeliveryStopFrom = new JLabel();
      lblNewDeliveryStopFrom.setText(res.getString("lblNewDeliveryStopFrom_Text"));
      dfNewDelStopFromDate = new JABSRedisplayDate(4);
      dfNewDelStopFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
      lblNewDeliveryStopTo = new JLabel();
      lblNewDeliveryStopTo.setText(res.getString("lblTemporaryStopTo_Text"));
      dfNewDelStopToDate = new JABSRedisplayDate(4);
      dfNewDelStopToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

      lblOverlapWithDeliveryStopFrom = new JLabel();
      lblOverlapWithDeliveryStopFrom.setText(res.getString("lblOverlapWithDeliveryStopFrom_Text"));
      dfOverlapWithDelStopFromDate = new JABSRedisplayDate(4);
      dfOverlapWithDelStopFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
      lblOverlapWithDeliveryStop = new JLabel();
      lblOverlapWithDeliveryStop.setText(res.getString("lblTemporaryStopTo_Text"));
      dfOverlapWithDelStopToDate = new JABSRedisplayDate(4);
      dfOverlapWithDelStopToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

      dfMergeStopFrom = new JABSDateField();
      lblMergeStopTo = new JLabel();
      lblMergeStopTo.setText(res.getString("lblTemporaryStopTo_Text"));
      dfMergeStopTo = new JABSDateField();

      // The group model defines value 1 for REPLACE and 2 for MERGE.
      btnGroupAction = new ActionRBBtnGroup().createABSRBBtnGroup();
      // default choice is REPLACE
      btnGroupAction.getRBButton(1).setSelected(true);

      propertyChangeListener = new ActionChangeListener();
      // The listener enables the merge date fields only while MERGE is selected.
      btnGroupAction.addPropertyChangeListener(propertyChangeListener);

      mainPanel = new ABSGridBagPanel();

      // The first group shows the new range, the second the overlapping range, and the third the
      // two choices followed by the merge range fields.
      mainPanel.addComponent(lblNewDeliveryStopFrom,        1, 1);
      mainPanel.addComponent(dfNewDelStopFromDate,          1, 2, 1, 1);
      mainPanel.addComponent(lblNewDeliveryStopTo,          1, 3, 1, 1);
      mainPanel.addComponent(dfNewDelStopToDate,            1, 4, 1, 1);
      mainPanel.addComponent(lblOverlapWithDeliveryStopFrom,2, 1);
      mainPanel.addComponent(dfOverlapWithDelStopFromDate,  2, 2, 1, 1);
      mainPanel.addComponent(lblOverlapWithDeliveryStop,    2, 3, 1, 1);
      mainPanel.addComponent(dfOverlapWithDelStopToDate,    2, 4, 1, 1);
      mainPanel.addComponent(btnGroupAction.getRBButton(1),3, 1, 1, 1);
      mainPanel.addComponent(btnGroupAction.getRBButton(2),3, 2, 1, 1);
      mainPanel.addComponent(dfMergeStopFrom,               3, 3, 1, 1);
      mainPanel.addComponent(lblMergeStopTo,                3, 4, 1, 1);
      mainPanel.addComponent(dfMergeStopTo,                 3, 5, 1, 1);
    }

    /**
     *  Returns a list of three terms: MUST_REPLACE (Boolean), then the merged stop's
     *  start and end date (both null unless MERGE is chosen).
     */
    public ArrayList replaceOrMergeTempDelStop(){
      // A selected value other than the two known ones keeps the REPLACE default with null dates.
      ArrayList ar = new ArrayList();
      boolean mustReplace = true;
      java.sql.Date mergeFromDate = null;
      java.sql.Date mergeToDate = null;

      if(btnGroupAction.getSelectedValue() == ActionRBBtnGroup.REPLACE_OLD_STOP_BTN){
        mustReplace = true;
      } else if(btnGroupAction.getSelectedValue() == ActionRBBtnGroup.MERGE_STOP_FROM_BTN){
        mustReplace = false;
        // The dates are read from the editable fields, so any edits the user made to the suggested
        // range are used.
        mergeFromDate = dfMergeStopFrom.getSQLDate();
        mergeToDate = dfMergeStopTo.getSQLDate();
      }

      ar.add(Boolean.valueOf(mustReplace));
      ar.add(mergeFromDate);
      ar.add(mergeToDate);
      return ar;
    }


    public boolean actionOk() {
      // Hands the decision to the outer form before validateObject resumes; create reads it from
      // there.
      mergeOrReplaceTempDelStop = replaceOrMergeTempDelStop();
      goForwardAndSave = true;
      return true;
    }

    public void actionCancel() {
      // Cleared before the base cancel so validateObject returns false.
      goForwardAndSave = false;
      super.actionCancel();
    }


    private class ActionRBBtnGroup extends ABSRBBtnGroupModel{

      /**
       * Own bundle, loaded as a field initializer so the option texts are available in the
       * constructor body.
       */
      ABSResourceBundle res = ABSResourceBundle.getBundle("TemporaryDeliveryStop_Res");

      static final int REPLACE_OLD_STOP_BTN  = 1;
      static final int MERGE_STOP_FROM_BTN = 2;

      ActionRBBtnGroup() {
        super();
        // Two options; values 1 and 2 are the ones replaceOrMergeTempDelStop and
        // ActionChangeListener compare against.
        optionValues = new int[2];
        optionText   = new String[2];

        optionValues[0] = REPLACE_OLD_STOP_BTN;
        optionText[0] = res.getString("lblReplaceOldStop");

        optionValues[1] = MERGE_STOP_FROM_BTN;
        optionText[1] = res.getString("lblMergeStopsFrom");
      }
    }

    private class ActionChangeListener implements PropertyChangeListener{


      public void propertyChange(PropertyChangeEvent evt){
        // Only events from the choice group matter; a value other than 1 or 2 leaves both merge
        // fields as they are.
        if (evt.getSource() == btnGroupAction){
          switch(btnGroupAction.getSelectedValue()){
             case ActionRBBtnGroup.REPLACE_OLD_STOP_BTN:
               dfMergeStopFrom.setEnabled(false);
               dfMergeStopTo.setEnabled(false);
               break;
             case ActionRBBtnGroup.MERGE_STOP_FROM_BTN:
               dfMergeStopFrom.setEnabled(true);
               dfMergeStopTo.setEnabled(true);
               break;
          }
        }
      }
    }

  }
}
