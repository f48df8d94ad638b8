/*
 * A window for setting a new temporary rent stop period on one or more selected wearer inventory
 * records. The constructor reads a grace-period setting from the app server, builds the layout in
 * jbInit, and then fills the read-only "current" fields from the records. When the selected
 * records disagree on a date, that field shows a multiple marker instead. Editing either new date
 * field fires a property change that enables Save. actionSave checks the dates, sends every record
 * ID to the garment manager in one call, and then updates each local record and its table row by
 * walking wearerInventories and indexSelectedRows in step.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.WearerInventory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class TemporaryRentStopForm extends JFrame implements PropertyChangeListener {

  ABSResourceBundle res;
  JABSFaddingLabel titleLabel;
  JABSSaveAndExitButton btnSave;
  JABSCancelButton btnCancel;
  JLabel lblCurrentRentStop;
  JLabel lblTill;
  JLabel lblDeactivatedBy;
  JLabel lblSecondaryID;
  JABSRedisplayField txtCurrentRentStop;
  JABSRedisplayField txtTillCurrentRentStop;
  JABSRedisplayField txtDeactivatedBy;
  JABSRedisplayField txtSecondaryID;
  JLabel lblNewRentStop;
  JLabel lblTill2;
  JABSDateField txtNewRentStop;
  JABSDateField txtTillNewRentStop;
  JABSButton btnClear;
  JABSScrollableToolBar toolBar;

  /**
   * Table whose model receives the updated records after a successful save, at the row numbers
   * held in indexSelectedRows.
   */
  WearerInventoryTable tablePanel;
  /**
   * Parallel to indexSelectedRows: the record at position i is shown at the table row stored at
   * position i. actionSave relies on both lists having the same order.
   */
  ArrayList wearerInventories;
  ArrayList indexSelectedRows;

  /**
   * Stays 0 when the server lookup fails. Zero hides the deactivated-by rows in jbInit.
   */
  int tempRentStopGracePeriod;
  /**
   * Filled by jbInit from the scan manager. An empty value means no ID was found, and its row is
   * left out of the layout.
   */
  String secondaryId = "";
  String primaryId = "";

  /**
   * Construct TemporaryRentStop dialog
   */
  public TemporaryRentStopForm(WearerInventoryTable tablePanel, ArrayList wearerInventories,
      ArrayList indexSelectedRows) throws Exception {
    this.tablePanel = tablePanel;
    this.wearerInventories = wearerInventories;
    this.indexSelectedRows = indexSelectedRows;
    secondaryId = "";
    primaryId = "";

    // Defaults to 0 so that a missing setting behaves as no grace period.
    tempRentStopGracePeriod = 0;
    try {
      tempRentStopGracePeriod =
          ProxyAppServer.getInstance().getIntegerSettingValue("TEMPRENTSTOPGRACEPERIOD");
    } catch (Exception ex) {
      ExceptionHandler.addToLog("System setting TEMPRENTSTOPGRACEPERIOD not found !");
    }

    // jbInit loads res and reads tempRentStopGracePeriod, so it must run after the setting lookup
    // and before the code below uses res.
    jbInit();

    setIconImage(ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png"));

    // display current temporary rent stop dates, except if more dates are selected
    if (wearerInventories.size() > 1) {
      // The iterator starts at element 0, so the first record is compared with itself, which never
      // marks a difference. The list must not be empty: with no records, the get(0) in either
      // branch throws.
      Iterator it = wearerInventories.iterator();

      boolean differentFrom = false;
      boolean differentTo = false;
      String firstFrom = "";
      String firstTo = "";

      // Get first temp from and to date
      WearerInventory prevWi = (WearerInventory) wearerInventories.get(0);
      if (prevWi.getTemporaryRentStopStartDate() != null) {
        firstFrom = DateFormat.getDateInstance().format(prevWi.getTemporaryRentStopStartDate());
      }
      if (prevWi.getTemporaryRentStopEndDate() != null) {
        firstTo = DateFormat.getDateInstance().format(prevWi.getTemporaryRentStopEndDate());
      }
      // The first record's dates are shown first and are replaced by the multiple marker only if
      // some record differs.
      txtCurrentRentStop.setText(firstFrom);
      txtTillCurrentRentStop.setText(firstTo);

      // check if all another dates the same as the first
      while (it.hasNext()) {
        WearerInventory wi = (WearerInventory) it.next();
        String from = "";
        String to = "";
        if (wi.getTemporaryRentStopStartDate() != null) {
          from = DateFormat.getDateInstance().format(wi.getTemporaryRentStopStartDate());
        }
        if (wi.getTemporaryRentStopEndDate() != null) {
          to = DateFormat.getDateInstance().format(wi.getTemporaryRentStopEndDate());
        }
        // Dates are compared as text in the default locale format. A missing date becomes "",
        // which differs from any formatted date. For example, with starts of 1 Mar, 1 Mar and
        // none, differentFrom becomes true.
        if (!firstFrom.equals(from)) {
          differentFrom = true;
        }
        if (!firstTo.equals(to)) {
          differentTo = true;
        }
      }
      if (differentFrom) {
        txtCurrentRentStop.setText("<" + res.getString("lblMultiple") + ">");
      }
      if (differentTo) {
        txtTillCurrentRentStop.setText("<" + res.getString("lblMultiple") + ">");
      }
    } else { // only one selected
      // Reached for exactly one record. An empty date shows as a blank field.
      WearerInventory wi = (WearerInventory) wearerInventories.get(0);

      if (wi.getTemporaryRentStopStartDate() != null) {
        txtCurrentRentStop.setText(DateFormat.getDateInstance().format(
            wi.getTemporaryRentStopStartDate()));
      } else {
        txtCurrentRentStop.setText("");
      }

      if (wi.getTemporaryRentStopEndDate() != null) {
        txtTillCurrentRentStop.setText(DateFormat.getDateInstance().format(
            wi.getTemporaryRentStopEndDate()));
      } else {
        txtTillCurrentRentStop.setText("");
      }
    }

    // clear dates
    txtNewRentStop.setDate(null);
    // Both new date fields start empty, so a date must be picked before Save is enabled.
    txtTillNewRentStop.setDate(null);

    // disable save button
    btnSave.setEnabled(false);

    // pack sets the real size, which centerDialog reads, so the two calls must stay in this order.
    pack();
    centerDialog();

  }

  /**
   * Reads the two new date fields, rejects invalid combinations with an error dialog that leaves
   * the window open, then writes the period for all selected records. The window closes only after
   * the server call succeeds.
   */
  protected void actionSave() {
    Date newRentStopDate = txtNewRentStop.getSQLDate();
    // extra check if the date field is really empty
    if ("".equals(txtNewRentStop.getText())) {
      newRentStopDate = null;
    }
    // An empty "till" field with a filled start is treated below as an open-ended stop ending at
    // the maximum date.
    Date tillNewRentStopDate = txtTillNewRentStop.getSQLDate();
    // If only from date is entered, up till date = maximum date
    if (newRentStopDate != null && "".equals(txtTillNewRentStop.getText())) {
      tillNewRentStopDate = ABSUtil.getABSMaxDate();
    }

    // check if date isn't too big ( can't be bigger max date)
    if (ABSUtil.compareSQLDates(txtNewRentStop.getSQLDate(), ABSUtil.getABSMaxDate()) > -1) {
      JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res.getString("Error"),
          JOptionPane.ERROR_MESSAGE);
      return;
    }

    // check if one field is empty
    if ((newRentStopDate != null && tillNewRentStopDate == null)
        || (newRentStopDate == null && tillNewRentStopDate != null)) {
      JOptionPane.showMessageDialog(this, res.getString("msgFillDates"), res.getString("Error"),
          JOptionPane.ERROR_MESSAGE);
      return;
    }

    // check if to date isn't lower then from date
    if (ABSUtil.compareSQLDates(txtNewRentStop.getSQLDate(), tillNewRentStopDate) > 0) {
      JOptionPane.showMessageDialog(this, res.getString("msgTillDate"), res.getString("Error"),
          JOptionPane.ERROR_MESSAGE);
      return;
    }

    Iterator it = wearerInventories.iterator();
    ArrayList ids = new ArrayList();

    // put id's of WearerInventories in an ArrayList
    while (it.hasNext()) {
      WearerInventory wi = (WearerInventory) it.next();
      // IDs are sent as boxed Long values in the same order as wearerInventories.
      ids.add(Long.valueOf(wi.getID()));
    }

    // update temporaryRentStop in server side
    try {
      // The server gets tillNewRentStopDate, so for an open-ended stop the maximum date is written
      // both to the server and into the local table objects.
      ProxyAppServer
          .getInstance()
          .getGarmentMgr()
          .updateWearerInventoryTemporaryRentStop(ids, ABSUtil.fromDateToLong(newRentStopDate),
              ABSUtil.fromDateToLong(tillNewRentStopDate));

      // adjust values in the table
      it = wearerInventories.iterator();
      // Row numbers pair positionally with the records. The loop stops at the shorter of the two
      // lists.
      Iterator it2 = indexSelectedRows.iterator();

      while (it.hasNext() && it2.hasNext()) {
        WearerInventory wi = (WearerInventory) it.next();
        wi.setTemporaryRentStopStartDate(newRentStopDate);
        wi.setTemporaryRentStopEndDate(tillNewRentStopDate);
        // adjust timestamp and system user ID in the table
        wi.setTimestamp(new Timestamp(System.currentTimeMillis()));
        wi.setSystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
        // -1 clears the deactivated-by item link on the local copy.
        wi.setRentStopDeactivatedByItem_ID(-1);

        int row = ((Integer) it2.next()).intValue();
        tablePanel.getTableModel().updateObject(row, wi);
      }
      // Closing happens only on success. When the update throws, the error dialog shows and the
      // form stays open for another try.
      actionCancel();
    } catch (Exception e) {
      ExceptionHandler.handleWithDialog(e, res.getString("msgFailedUpdateTempRentStop"));
    }
  }

  protected void actionCancel() {
    dispose();
  }

  /**
   * Blanks only the "current" display fields, not the new date fields. It also enables Save
   * without any date change, so Save can be pressed with both new fields still empty.
   */
  protected void actionClear() {
    txtCurrentRentStop.setText("");
    txtTillCurrentRentStop.setText("");
    btnSave.setEnabled(true);
  }

  protected void processWindowEvent(WindowEvent e) {
    // A close from the window control disposes the frame, just like the Cancel button.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      actionCancel();
    }
    super.processWindowEvent(e);
  }

  /**
   * Creates toolbar with save and close buttons
   */
  private void createToolbar() {
    ArrayList listToolBar = new ArrayList();

    // Save button
    // F10 key
    AbstractAction saveAction = new AbstractAction("save") {

      public void actionPerformed(ActionEvent e) {
        actionSave();
      }
    };

    btnSave = new JABSSaveAndExitButton(true);
    btnSave.setTABTraverseable(false);
    // Bound for the whole focused window and fired on key release (the true argument), so F10
    // works from any field.
    btnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
        KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
    // The action-map key comes from the action's name "save". It must match the input-map entry or
    // the F10 binding does nothing.
    btnSave.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);
    // Mouse clicks go through this listener, separately from the key binding, and both paths call
    // actionSave.
    btnSave.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        actionSave();
      }
    });

    // Close button
    // Escape key
    AbstractAction cancelAction = new AbstractAction("cancel") {

      public void actionPerformed(ActionEvent e) {
        actionCancel();
      }
    };

    btnCancel = new JABSCancelButton(true);
    btnCancel.setTABTraverseable(false);
    btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
    btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);

    btnCancel.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        actionCancel();
      }
    });

    listToolBar.add(btnSave);
    listToolBar.add(btnCancel);

    // The toolbar is built from the list, so both buttons must be created first.
    toolBar = new JABSScrollableToolBar(listToolBar);
  }

  /**
   * Create Swing frame
   */
  private void jbInit() {
    // Loaded here rather than in the constructor, so nothing may call res before jbInit runs.
    res = ABSResourceBundle.getBundle("Wearer_Res");

    // initialize title label
    titleLabel = new JABSFaddingLabel();
    titleLabel.setText(res.getString("titleTemporaryRentStop"));
    this.setTitle(res.getString("titleTemporaryRentStop"));

    // components for the toobar
    createToolbar();

    lblCurrentRentStop = new JLabel();
    lblCurrentRentStop.setText(res.getString("lblCurrentRentStop"));

    txtCurrentRentStop = new JABSRedisplayField();
    txtCurrentRentStop.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    // The read-only fields register too, but propertyChange ignores any source other than the two
    // new date fields.
    txtCurrentRentStop.addPropertyChangeListener(this);

    lblTill = new JLabel();
    lblTill.setText(res.getString("lblTill"));

    txtTillCurrentRentStop = new JABSRedisplayField();
    txtTillCurrentRentStop.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtTillCurrentRentStop.addPropertyChangeListener(this);

    lblNewRentStop = new JLabel();
    lblNewRentStop.setText(res.getString("lblNewRentStop"));

    txtNewRentStop = new JABSDateField();
    txtNewRentStop.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtNewRentStop.addPropertyChangeListener(this);

    lblTill2 = new JLabel();
    lblTill2.setText(res.getString("lblTill"));

    txtTillNewRentStop = new JABSDateField();
    txtTillNewRentStop.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtTillNewRentStop.addPropertyChangeListener(this);

    btnClear = new JABSButton();
    btnClear.setText(res.getString("btnClear"));

    btnClear.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        actionClear();
      }
    });

    lblDeactivatedBy = new JLabel();
    lblDeactivatedBy.setText(res.getString("lblDeactivatedBy"));

    txtDeactivatedBy = new JABSRedisplayField();
    txtDeactivatedBy.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
    txtDeactivatedBy.addPropertyChangeListener(this);

    lblSecondaryID = new JLabel();
    lblSecondaryID.setText(res.getString("lblSecondaryID"));

    txtSecondaryID = new JABSRedisplayField();
    txtSecondaryID.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
    txtSecondaryID.addPropertyChangeListener(this);

    JPanel contentPane = (JPanel) getContentPane();
    contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
    contentPane.setLayout(new BorderLayout());
    contentPane.add(titleLabel, BorderLayout.NORTH);

    // create panel to fill contentPane and add the toolbar
    JPanel centerPanel = new JPanel(new BorderLayout());
    centerPanel.add(toolBar, BorderLayout.NORTH);

    // initialize center panel
    ABSGridBagPanel panel = new ABSGridBagPanel();
    // Grid row counter. The post-increment on the last component of a row moves the next
    // components to a new row, so the deactivated-by rows shift up when the primary ID is absent.
    int idx = 1;

    // add components to panel
    panel.addComponent(lblCurrentRentStop, idx, 1);
    panel.addComponent(txtCurrentRentStop, idx, 2);
    panel.addComponent(lblTill, idx, 3);
    panel.addComponent(txtTillCurrentRentStop, idx, 4);
    panel.addComponent(btnClear, idx++, 5);

    panel.addComponent(lblNewRentStop, idx, 1);
    panel.addComponent(txtNewRentStop, idx, 2);
    panel.addComponent(lblTill2, idx, 3);
    panel.addComponent(txtTillNewRentStop, idx++, 4);

    // place rent stop deactivated by item in GUI if rent stop grace peroid exists and single
    // selected
    if (tempRentStopGracePeriod > 0 && wearerInventories.size() == 1) {
      // Shown only for a single selection with a positive grace period. The record is reloaded
      // from the server to read its current deactivated-by item ID.
      WearerInventory wi = null;
      try {
        wi = (WearerInventory) wearerInventories.get(0);
        wi = ProxyAppServer.getInstance().getGarmentMgr().getWearerInventory(wi.getID());

        if (wi != null) {
          // The boolean selects which ID is asked for: true fills primaryId here, and false below
          // fills secondaryId.
          primaryId =
              ProxyAppServer.getInstance().getScanMgr()
                  .getPrimaryOrSecondaryID(wi.getRentStopDeactivatedByItem_ID(), true);
        }
      } catch (Exception e) {
        // Errors are only handled, so primaryId stays "" and its row is omitted.
        ExceptionHandler.handle(e, "");
      }
      // if primary ID is found
      if (!"".equals(primaryId)) {
        panel.addComponent(lblDeactivatedBy, idx, 1);
        panel.addComponent(txtDeactivatedBy, idx++, 2);
        txtDeactivatedBy.setText(primaryId);
      }

      // display secondary ID if it exists
      try {
        // If the server reload threw, wi still holds the list element, so this lookup uses its
        // local item ID. A null reload skips it.
        if (wi != null) {
          secondaryId =
              ProxyAppServer.getInstance().getScanMgr()
                  .getPrimaryOrSecondaryID(wi.getRentStopDeactivatedByItem_ID(), false);
        }
      } catch (Exception e) {
        ExceptionHandler.handle(e, "");
      }
      // if secondary ID is found
      if (!"".equals(secondaryId)) {
        panel.addComponent(lblSecondaryID, idx, 1);
        panel.addComponent(txtSecondaryID, idx++, 2);
        txtSecondaryID.setText(secondaryId);
      }

    }
    centerPanel.add(panel, BorderLayout.CENTER);

    contentPane.add(centerPanel, BorderLayout.CENTER);

  }

  public void propertyChange(PropertyChangeEvent evt) {
    // Events from any other field, including the read-only ones, are ignored.
    if (evt.getSource() != txtNewRentStop && evt.getSource() != txtTillNewRentStop) {
      return;
    }

    // Only a "selectedItem" change enables Save. Other property events from the date fields leave
    // it as it is.
    if (evt.getPropertyName().equals("selectedItem")) {
      // form has changed
      btnSave.setEnabled(true);
    }
  }

  /**
   * Center dialog on screen
   */
  public void centerDialog() {
    // Clamps the size used for positioning so an oversized window lands at 0,0; the window itself
    // is not resized. For example, on a 1920x1080 screen a 600x400 window is placed at (660, 340),
    // while a 2000-wide window is treated as 1920 wide, giving x = 0.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = this.getSize();

    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    this.setLocation((screenSize.width - frameSize.width) / 2,
        (screenSize.height - frameSize.height) / 2);
  }
}
