/*
 * Lists the pre-wash day definitions of one business unit, loaded from the plant manager filtered
 * by that unit's id. Each row shows a start date, seven day values, the last user and a timestamp.
 * The headers of the seven day columns are built from Day records fetched from the customer
 * manager, with localized weekday names as fallback. The Modify button becomes a View button when
 * the selected definition starts before the date captured when the panel was created.
 */
package obvatia.forms.plant;

import obvatia.bl.customer.Day;
import obvatia.bl.plant.BUPreWashDaysDefinition;
import obvatia.bl.plant.BusinessUnit;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Business Unit Pre-Wash definition table (under Business Unit)
 * 
 */
public class PreWashDaysDefinitionTable extends JABSTablePanel {

  // internationalization
  protected transient ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");
  /**
   * Supplies the View and Modify texts and tooltips for the toolbar button.
   */
  transient ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");

  private ArrayList allDays = new ArrayList();

  /**
   * Must be set through setBu before any load, because getCollection reads its id without a null
   * check.
   */
  private BusinessUnit bu; // current business unit
  /**
   * Captured once when the panel is built; refreshButtons compares start dates against it.
   */
  private Date sysDate = new Date(System.currentTimeMillis()); // system date

  public PreWashDaysDefinitionTable(JABSPresentationObject parentPresentationObject) {
    super(false, 127);
    setParentPresentationObject(parentPresentationObject);
    setTitle(res.getString("btnPreWashDays"));
    setAccessLevel(parentPresentationObject.getAccessLevel());
    setDelFromDatabase(true);
  }

  /**
   * Maps an object to a row of the table
   * 
   * @param obj
   * @return ArrayList
   */
  protected ArrayList mapObjectToRow(Object obj) {
    // Builds a two-item row: the definition's id, then its business unit's id.
    BUPreWashDaysDefinition buPreWash = (BUPreWashDaysDefinition) obj;
    ArrayList row = new ArrayList();
    row.add(Long.valueOf(buPreWash.getID()));
    row.add(Long.valueOf(buPreWash.getBusinessUnit().getID()));
    return row;
  }

  /**
   * Create the dialog to maintain this table.
   */
  @Override
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return new PreWashDaysDefinitionDialog(getAccessLevel(), tableModel);
  }

  /**
   * Retrieves the list of BU Pre-wash definitions
   * 
   * @return ArrayList
   * @param conditions obvatia.util.SelectionCriteria
   * @throws Exception
   */
  @Override
  public Collection getCollection(SelectionCriteria conditions) throws Exception {
    // A caller's criteria object is modified in place by the added business-unit condition.
    if (conditions == null) {
      conditions = new SelectionCriteria();
    }
    conditions.addCondition("businessunit_id", 1, Long.valueOf(bu.getID()), 9);
    ArrayList<BUPreWashDaysDefinition> preWashDaysDef = ProxyAppServer.getInstance().getPlantMgr().getCollectionForBUPreWashDaysDefinitionTable(conditions);
    return preWashDaysDef;
  }

  /**
   * Delete the specified pre-wash from database
   * 
   * throws exception
   */
  @Override
  public void deleteRecord(long id) throws Exception {
    // Removes the definition through the plant manager's pre-wash call rather than a generic
    // delete.
    ProxyAppServer.getInstance().getPlantMgr().removeBUPreWashsDayDefinition(id);

  }

  /**
   * Creates the table model instance
   * 
   * @return IABSTableModel
   */
  @Override
  protected IABSTableModel initTableModel() {
    return new PreWashDaysDefinitionTableModel();
  }

  /**
   * Buttons definitions
   */
  @Override
  protected void refreshToolbar() {
    // The base toolbar refresh runs first, and the Modify button is then set for the selected row.
    super.refreshToolbar();
    refreshButtons();
  }

  /**
   * RefreshButtons method
   */
  public void refreshButtons() {

    // Needs both a Modify button and a selection; otherwise the button is left as it is.
    if ((btnModify != null) && (getSelectedObject() != null)) {
      BUPreWashDaysDefinition buPreWash = (BUPreWashDaysDefinition) getSelectedObject();

      // A start date before sysDate gives a negative result and a View button. Example: a
      // definition starting two days before sysDate shows View, while one starting on sysDate or
      // later stays editable.
      if (ABSUtil.compareSQLDates(buPreWash.getStartDate(), sysDate) < 0) {
        // means the record starts in the past
        // change the button to View Record
        btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
        btnModify.setText(resButtons.getString("btnView"));
        btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));

        // The text is applied again through setABSText only when toolbar text display is on.
        if (ABSSettings.isShowToolbarText()) {
          btnModify.setABSText();
        }
      } else {

        // define for an edit button
        btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Modify.gif"));
        btnModify.setText(resButtons.getString("btnModify"));
        btnModify.setToolTipText(resButtons.getString("btnModify_ToolTipText"));

        if (ABSSettings.isShowToolbarText()) {
          btnModify.setABSText();
        }
      }
    }
  } // end refreshButtons

  /**
   * Specific ABSDataEntryDialog.
   * 
   */
  public class PreWashDaysDefinitionDialog extends JDataEntryDialog {

    // internationalization
    ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");

    public PreWashDaysDefinitionDialog(int accessLevel, IABSTableModel myModel) throws Exception {
      super(accessLevel, myModel);
      setTitleForm(res.getString("titlePreWash"));
    }

    @Override
    protected JABSPresentationObject createPresentationObject() {
      return new JPreWashDaysDefinition();
    }
  }
  
  /**
   * Read-only model over BUPreWashDaysDefinition objects: start date, seven pre-wash day values,
   * user and timestamp.
   */
  public class PreWashDaysDefinitionTableModel extends ABSPOTableModel {

    // internationalization
    ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");

    @Override
    public boolean isCellEditable(int row, int col) {
      return false;
    }

    @Override
    public int getColumnCount() {
      // Covers indexes 0 to 9 as handled in getValueAt and getColumnName.
      return 10;
    }

    @Override
    public Class getColumnClass(int col) {

      // Columns 1 to 7 are typed Byte for the day values; 8 and 9 fall to the default String.
      switch (col) {
        case 0:
          return Date.class;
        case 1:
          return Byte.class;
        case 2:
          return Byte.class;
        case 3:
          return Byte.class;
        case 4:
          return Byte.class;
        case 5:
          return Byte.class;
        case 6:
          return Byte.class;
        case 7:
          return Byte.class;
        case 10:
          return String.class;
        case 11:
          return Timestamp.class;
        default:
          return String.class;
      }

    }

    @Override
    public Object getValueAt(int row, int col) {
      BUPreWashDaysDefinition buPreWash = (BUPreWashDaysDefinition) getObjectAt(row);

      switch (col) {
        case 0:
          return buPreWash.getStartDate();
        case 1:
          return buPreWash.getPreWashDay1();
        case 2:
          return buPreWash.getPreWashDay2();
        case 3:
          return buPreWash.getPreWashDay3();
        case 4:
          return buPreWash.getPreWashDay4();
        case 5:
          return buPreWash.getPreWashDay5();
        case 6:
          return buPreWash.getPreWashDay6();
        case 7:
          return buPreWash.getPreWashDay7();
        case 8:
          // The user name is looked up through the proxy on each read.
          return ProxyAppServer.getInstance().getSysUserName(buPreWash.getSystemUserID());
        case 9:
          return buPreWash.getTimestamp();
      }
      return null;
    }

    /**
     * @param value
     * @param row
     * @param col
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
      // Null values are ignored; otherwise the row's existing object is passed to updateObject
      // with false.
      if (value == null)
        return;
      BUPreWashDaysDefinition buPreWash = (BUPreWashDaysDefinition) getObjectAt(row);
      updateObject(row, buPreWash, false);
    }

    /**
     * Get columns name
     * 
     * @param col
     * @return the column name
     */
    @Override
    public String getColumnName(int col) {

      // Column n from 1 to 7 uses day number n for its header.
      switch (col) {
        case 0:
          return res.getString("startDate");
        case 1:
          return getDayDescription(1,PreWashDaysDefinitionTable.this.allDays);
        case 2:
          return getDayDescription(2,PreWashDaysDefinitionTable.this.allDays);
        case 3:
          return getDayDescription(3,PreWashDaysDefinitionTable.this.allDays);
        case 4:
          return getDayDescription(4,PreWashDaysDefinitionTable.this.allDays);
        case 5:
          return getDayDescription(5,PreWashDaysDefinitionTable.this.allDays);
        case 6:
          return getDayDescription(6,PreWashDaysDefinitionTable.this.allDays);
        case 7:
          return getDayDescription(7,PreWashDaysDefinitionTable.this.allDays);
        case 8:
          return res.getString("systemUser");
        case 9:
          return res.getString("timestamp");
      }
      return "";
    }

    /**
     * @param dayNr
     * @return String
     */
    private String getDayDescription(int dayNr, ArrayList allDays) {
      // perform Get
      try {
          // Reloads every Day on each call and replaces the list passed in; if the load fails, a
          // dialog is shown and the passed list is kept.
          allDays = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null,Day.class);
      } catch (Exception ex) {
          ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_retrieve_days_"));
      }

      // handle
      if (allDays == null)
          return "";
      
      // Short weekday names from the default locale, indexed as java.util.Calendar day constants.
      String[] weekDays = new DateFormatSymbols().getShortWeekdays();
      // The lookup uses indexOf with a new Day built from the number, so the match depends on
      // Day's equals.
      int idx = allDays.indexOf(new Day(dayNr));
      if (idx >= 0) {
          Day day = (Day) allDays.get(idx);
          // Uses the Day's description in the current language when a code exists for it.
          String dayText = day.getCode(ABSSettings.getCurrentLanguage()) == null ? null : day.getCode(ABSSettings.getCurrentLanguage()).getDescription();
          // Without a description, the ABS day number is mapped to a Java weekday index to pick
          // the short name.
          if(dayText == null)
            dayText = weekDays[ABSUtil.fromABSToJavaDayOfWeek(day.getDayNumber())];
        return dayText;
      } else  
        return "";
    } // end getDayDescription
  } // end PreWashDaysDefinitionTableModel

  /**
   * Returns the business unit whose definitions this table filters on.
   */
  public BusinessUnit getBu() {
    return bu;
  }

  /**
   * Sets the unit used by getCollection; it should be called before the table loads.
   */
  public void setBu(BusinessUnit bu) {
    this.bu = bu;
  }

} // end PreWashDaysDefinitionTable.java
