package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.LTXSortingStation;
import obvatia.bl.pwb.LTXSortingStationLocation;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.util.Iterator;

import javax.swing.JLabel;

/**
 * <p>Title: JSortingStationLocation</p>
 * <p>Description: Data-entry form <code>JSortingStationLocation</code> for the
 * PWB module.</p>
 */

public class JSortingStationLocation extends JABSPresentationObject {

  //Internationalization
  private ABSResourceBundle i18n = ABSResourceBundle.getBundle("SortingStation_Res");

  //Workstation
  private JLabel lblWorkstation;
  private JABSRedisplayField txtWorkstation;

  //Row
  private JLabel lblRow;
  private JABSSpinField spRow;

  //Position
  private JLabel lblPosition;
  private JABSSpinField spPosition;

  //Row code
  private JLabel lblRowCode;
  private JABSTextField txtRowCode;

  //Position code
  private JLabel lblPositionCode;
  private JABSTextField txtPositionCode;

  //Active
  private JABSCheckBox cbActive;

  /**
   * Reference to the Sorting station
   */
  private LTXSortingStation station;

  /**
   * Default constructor initializes transport object.
   */
  public JSortingStationLocation() {
    setCurrentObject(new LTXSortingStationLocation());
  }

  /**
   * Map the values of the current persistent object to the screen.
   * @param obj Current persistent object
   * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
   */
  protected void mapObjectToScreen(PersistentObject obj) {

    // The object must be an LTXSortingStationLocation; any other type fails here with a
    // ClassCastException.
    LTXSortingStationLocation loc = (LTXSortingStationLocation) obj;
    LTXSortingStation station = (LTXSortingStation) getParentObject();

    // A location that is already linked to a station shows that station's workstation. Either link
    // being null leaves the field unchanged.
    if (loc.getSortingStation() != null) {
      if (loc.getSortingStation().getWorkstation() != null) {
        txtWorkstation.setText(loc.getSortingStation().getWorkstation().getCode(),
                               loc.getSortingStation().getWorkstation().getDescription());
      }
    }

    // In mode 1 the workstation comes from the parent station instead, and is cleared when there
    // is none. This overrides the value set just above.
    if (getMode() == 1) {
      if (station != null && station.getWorkstation() != null) {
        txtWorkstation.setText(station.getWorkstation().getCode(),
                               station.getWorkstation().getDescription());
      }
      else {
        txtWorkstation.setText(null, null);
      }
    }

    spRow.setValue(loc.getRow());
    spPosition.setValue(loc.getPosition());
    txtRowCode.setText(loc.getRowCode());
    txtPositionCode.setText(loc.getPositionCode());
    cbActive.setSelected(loc.isActive());

    // Mode 1 overrides the loaded values: the location is forced active, and row, position and
    // both codes are replaced by the computed defaults.
    if (getMode() == 1) {
      cbActive.setSelected(true);
      this.calculateDefaultRowAndPosition();
    }
    // This always links the location to the parent station, even when the parent is null. A
    // location that had a station is then unlinked.
    loc.setSortingStation(station);
  }

  /**
   * Map the values from the screen to the current persistent object.
   * @param obj Current persistent object
   * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
   */
  protected void mapScreenToObject(PersistentObject obj) {

    LTXSortingStationLocation loc = (LTXSortingStationLocation) obj;

    // The spin fields must hold Integer values, or the cast fails. The range of 1 to 999 set in
    // initialize bounds them.
    loc.setRow( ( (Integer) spRow.getValue()).intValue());
    loc.setPosition( ( (Integer) spPosition.getValue()).intValue());
    loc.setRowCode(txtRowCode.getText());
    loc.setPositionCode(txtPositionCode.getText());
    loc.setActive(cbActive.isSelected());
  }

  /**
   * Load the specified persistent object from the database.
   * @param oID Object ID from the persistent object to load
   * @throws Exception An exception is thrown when there is a problem loading
   * @return Loaded persistent object
   * @see obvatia.swing.JABSPresentationObject#load(long)
   */
  public PersistentObject load(long oID) throws Exception {

    PersistentObject obj = null;
    obj = ProxyAppServer.getInstance().getPWBMgr().
        genericLoad(oID, LTXSortingStationLocation.class);
    return obj;
  }

  /**
   * Update the current persistent object to the database.
   * @throws Exception An exception is thrown when there is a problem updating
   * @see obvatia.swing.JABSPresentationObject#store()
   */
  public void store() throws Exception {
    ProxyAppServer.getInstance().getPWBMgr().
        genericUpdate(getCurrentObject());
  }

  /**
   * Create the current persistent object in the database
   * @throws Exception An exception is thrown when there is a problem creating
   * @see obvatia.swing.JABSPresentationObject#create()
   */
  public void create() throws Exception {
    PersistentObject obj = getCurrentObject();
    // The ID returned by the server is written back onto the same object, so later calls to store
    // or remove use it.
    obj.setID(ProxyAppServer.getInstance().getPWBMgr().
              genericCreate(getCurrentObject()));
  }

  /**
   * Remove the specified persistent object
   * @see obvatia.swing.JABSPresentationObject#remove()
   */
  public void remove()  {

    try {
      ProxyAppServer.getInstance().getPWBMgr().
          genericDelete(getCurrentObject().getID(),
                        LTXSortingStationLocation.class);
    }
    catch (Exception e) {
      // Failures are reported through ExceptionHandler and not rethrown, so callers cannot tell
      // that the delete failed.
      ExceptionHandler.handle(e);
    }
  }

  /**
   * Method that initializes GUI components
   */
  protected void initialize() {

    i18n = ABSResourceBundle.getBundle("SortingStation_Res");
    lblWorkstation = new JLabel(i18n.getString("lblWorkstation"));
    txtWorkstation = new JABSRedisplayField();
    txtWorkstation.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblRow = new JLabel(i18n.getString("lblRow"));
    spRow = new JABSSpinField();
    // Row and position are limited to 1 through 999.
    spRow.setMinMaxValues(1, 999);
    lblPosition = new JLabel(i18n.getString("lblPosition"));
    spPosition = new JABSSpinField();
    spPosition.setMinMaxValues(1, 999);
    lblRowCode = new JLabel(i18n.getString("lblRowCode"));
    txtRowCode = new JABSStringTextField();
    txtRowCode.setNotNull(true);
    txtRowCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtRowCode.setNoOfChars(6);
    lblPositionCode = new JLabel(i18n.getString("lblPositionCode"));
    txtPositionCode = new JABSStringTextField();
    txtPositionCode.setNotNull(true);
    txtPositionCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtPositionCode.setNoOfChars(6);
    cbActive = new JABSCheckBox();
    cbActive.setText(i18n.getString("cbActive"));
  }

  /**
   * Method that arranges the initialized GUI components on the panel.
   */
  protected void jbInit() {

    initialize();

    ABSGridBagPanel mainPanel = new ABSGridBagPanel();
    int line = 1;
    mainPanel.addComponent(lblWorkstation, line, 1);
    mainPanel.addComponent(txtWorkstation, line++, 2);

    mainPanel.addComponent(lblRow, line, 1);
    mainPanel.addComponent(spRow, line++, 2);

    mainPanel.addComponent(lblPosition, line, 1);
    mainPanel.addComponent(spPosition, line++, 2);

    mainPanel.addComponent(lblRowCode, line, 1);
    mainPanel.addComponent(txtRowCode, line++, 2);

    mainPanel.addComponent(lblPositionCode, line, 1);
    mainPanel.addComponent(txtPositionCode, line++, 2);

    mainPanel.addComponent(cbActive, line, 2);

    setLayout(new BorderLayout());
    add(mainPanel, BorderLayout.CENTER);
  }

  private void calculateDefaultRowAndPosition(){
    // This needs the parent form to be a SortingStationLocationDialog, or the cast fails. Its
    // table rows must all be LTXSortingStationLocation objects.
    IABSTableModel model = ((SortingStationLocationDialog) getParentDataEntryForm()).getTableModel();
    LTXSortingStationLocation l;
    Iterator i = model.getDataArray().iterator();
    int maxRow = 1;
    int maxPosition = 0;
    String rowCodeCopy = null;
    String positionCodeCopy = null;
    while (i.hasNext()){
      l = (LTXSortingStationLocation) i.next();
      // Rows flagged 'D' are skipped in both passes, so pending deletions never set the defaults.
      if (l.getDbFlag()=='D')
        continue;

      // Using <= means the last row seen among equal highest rows supplies the row code. The
      // highest position is tracked only on rows equal to the highest row. For example, rows
      // (1,5), (2,3), (2,4) give maxRow 2 and maxPosition 4.
      if (maxRow<=l.getRow()){
        if (maxRow<l.getRow())
          maxPosition = 0;
        maxRow = l.getRow();
        rowCodeCopy = l.getRowCode();
        if (maxPosition < l.getPosition())
          maxPosition = l.getPosition();
      }
    }

    i = model.getDataArray().iterator();
    while (i.hasNext()){
      l = (LTXSortingStationLocation) i.next();
      if (l.getDbFlag()=='D')
        continue;

      // The second pass takes the position code from the first row of any row number whose
      // position equals the next position. With no match the code stays null.
      if (maxPosition +1 == l.getPosition()){
        positionCodeCopy = l.getPositionCode();
        break;
      }
    }
    // With an empty table the defaults are row 1, position 1 and null codes.
    spRow.setValue(new Integer(maxRow));
    spPosition.setValue(new Integer(maxPosition+1));
    txtRowCode.setText(rowCodeCopy);
    txtPositionCode.setText(positionCodeCopy);
  }
}
