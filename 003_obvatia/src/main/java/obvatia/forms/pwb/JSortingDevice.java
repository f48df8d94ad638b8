/*
 * Swing edit form for one sorting device record. It builds input fields, a messages table and a
 * serial I/O details tab. It copies values between these fields and an LTXSortingDevice, and sends
 * load, create, update and delete calls through the app server proxy. jbInit calls initialize
 * before laying anything out, so the component fields are only set once jbInit has run. The I/O
 * type combo drives the serial section: its listener resets or defaults the serial fields and
 * toggles the I/O tab and the IODetailsEnabled flag, which mapScreenToObject reads when storing
 * parity.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.LTXSortingDevice;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.models.pwb.FixedValuesComboBoxModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JSortingDevice extends JABSPresentationObject {

  /**
   * Fetched here and again in initialize; the labels, tab titles and the unique-code dialog all
   * read their texts from it.
   */
  private ABSResourceBundle i18n = ABSResourceBundle.getBundle("SortingDevice_Res");


  /**
   * These tab indexes must match the order in which jbInit adds the tabs: messages first, I/O
   * details second.
   */
  private int TAB_INDEX_MESSAGES = 0;
  private int TAB_INDEX_IO_DETAILS = 1;

  private JLabel lblCode;
  private JABSTextField txtCode;
  private JLabel lblDescription;
  private JABSTextField txtDescription;
  private JLabel lblMaxLocations;
  private JABSSpinField spMaxLocations;
  private JLabel lblIOType;
  private JABSOptionsComboBox cmbIOType;
  private JLabel lblCheckDigits;
  private JABSOptionsComboBox cmbCheckDigits;
  private JABSCheckBox cbPresortAllowed;
  
  private SortingDeviceMessageTable messagesTable;

  private JTabbedPane tabbedPane;

  //tab i/o details
  private JABSFaddingLabel lblSerialIO;
  private JLabel lblBaudrate;
  private JABSNumberTextField txtBaudrate;
  private JLabel lblParity;
  private JABSOptionsComboBox cmbParity;
  private JLabel lblDatabits;
  private JABSSpinField spDatabits;
  private JLabel lblStopbits;
  private JABSSpinField spStopbits;


  /**
   * Starts true and is changed only by disableIODetailsTab; when false, mapScreenToObject stores
   * parity as -1.
   */
  private boolean IODetailsEnabled = true;


  public JSortingDevice() {
    super();
    // A new form starts with an empty device as its current object.
    setCurrentObject(new LTXSortingDevice());
  }

  /**
   * This method is intended to map all persistent objects attributes to gui
   *
   * @param po PersistentObject
   */
  protected void mapObjectToScreen(PersistentObject po) {
    // The persistent object must be an LTXSortingDevice, or the cast throws ClassCastException.
    LTXSortingDevice device = (LTXSortingDevice) po;
    txtCode.setText(device.getCode());
    txtDescription.setText(device.getDescription());
    spMaxLocations.setValue(device.getMaxLocations());
    // The I/O type is set before the serial fields. If this fires the combo's item listener, the
    // listener's reset or defaults are then overwritten by the loaded serial values below.
    cmbIOType.setSelectedOption(device.getIOType());
    cmbCheckDigits.setSelectedOption(device.getCheckDigit());
    cbPresortAllowed.setSelected(device.getPreSortAllowed()); 
    txtBaudrate.setValue(device.getSerialBaudrate());
    // A parity of -1 has no combo entry, so it is shown as the null item.
    if (device.getSerialParityInt() != -1)
      cmbParity.setSelectedOption(device.getSerialParityInt());
    else
      cmbParity.setSelectedNullItem();
    spDatabits.setValue(device.getSerialDatabits());
    spStopbits.setValue(device.getSerialStopbits());
    //messages
    messagesTable.populate(device.getAllSortingDeviceMessages());
    //default settings for new objects
    if (getMode() == 1 && cmbIOType.getSelectedOption() == 3)
      txtBaudrate.setValue(9600L);
  }

  /**
   * Maps screens fields to object attributes
   *
   * @param po PersistentObject
   */
  protected void mapScreenToObject(PersistentObject po) {
    LTXSortingDevice device = (LTXSortingDevice) po;
    device.setCode(txtCode.getText());
    device.setDescription(txtDescription.getText());
    // The spinner values are cast to Integer, and the baud rate is narrowed with an int cast.
    device.setMaxLocations((Integer)spMaxLocations.getValue());
    device.setIOType(cmbIOType.getSelectedOption());
    device.setCheckDigit(cmbCheckDigits.getSelectedOption());
    device.setPreSortAllowed(cbPresortAllowed.isSelected());    
    // Parity is copied from the combo first and may be overwritten to -1 below, so the override
    // must stay after this line.
    device.setSerialParityInt(cmbParity.getSelectedOption());
    device.setSerialBaudrate((int)txtBaudrate.getValue());
    device.setSerialDatabits((Integer)spDatabits.getValue());
    device.setSerialStopbits((Integer)spStopbits.getValue());


    // With a non-COM I/O type the parity is stored as -1, whatever the combo shows.
    if (!IODetailsEnabled)
      device.setSerialParityInt(-1);

    //messages
    device.setAllSortingDeviceMessages(messagesTable.getTableModel().getDataArray());    
  }

  /**
   * Loads a PersistentObject from the database
   *
   * @param oID long
   * @return PersistentObject
   */
  public PersistentObject load(long oID) throws Exception {
    // The device is looked up by id through the generic loader, with its class naming the type to
    // load.
    return ProxyAppServer.getInstance().getPWBMgr().genericLoad(oID, LTXSortingDevice.class);
  }

  /**
   * Updates a PersistentObject in the database
   */
  public void store() throws Exception {
    // On a unique-code violation the user sees a dialog, and the exception is still rethrown so
    // the caller learns the update failed.
    try {
      ProxyAppServer.getInstance().getPWBMgr().genericUpdate(getCurrentObject());
    }
    catch (UniqueConstrainedException unique) {
      //show error message
      showUniqueCodeWarning();
      throw unique;
    }
  }

  /**
   * Inserts a new PersistentObject into the database
   */
  public void create() throws Exception {
    PersistentObject po = getCurrentObject();
    try {
      // The id returned by the server is written back into the current object. If creation fails,
      // the id is left unchanged.
      po.setID(ProxyAppServer.getInstance().getPWBMgr().genericCreate(po));
    }
    catch (UniqueConstrainedException unique) {
      //show error message
      showUniqueCodeWarning();
      throw unique;
    }
  }

  /**
   * Removes a persistent object
   */
  public void remove() {
    // Unlike store and create, failures here go to ExceptionHandler and are not rethrown, so
    // callers cannot tell that the delete failed.
    try {
      ProxyAppServer.getInstance().getPWBMgr().genericDelete(getCurrentObject().getID(), LTXSortingDevice.class);
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
  }

  /**
   * Initializes user interface...
   */
  protected void initialize() {
    i18n = ABSResourceBundle.getBundle("SortingDevice_Res");

    lblCode = new JLabel(i18n.getString("lblCode"));
    txtCode = new JABSStringTextField();
    // Code and description are both required fields.
    txtCode.setNotNull(true);
    txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtCode.getAccessibleContext().setAccessibleName(i18n.getString("lblCode"));
    txtCode.setNoOfChars(6);

    lblDescription = new JLabel(i18n.getString("lblDescription"));
    txtDescription = new JABSStringTextField();
    txtDescription.setNotNull(true);
    txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    txtDescription.getAccessibleContext().setAccessibleName(i18n.getString("lblDescription"));
    txtDescription.setNoOfChars(30);

    lblMaxLocations = new JLabel(i18n.getString("lblMaxLocations"));
    spMaxLocations = new JABSSpinField();
    spMaxLocations.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    // The maximum number of locations is limited to 1 through 999.
    spMaxLocations.setMinMaxValues(1, 999);    

    lblIOType = new JLabel(i18n.getString("lblIOType"));
    FixedValuesComboBoxModel modelIOType = new FixedValuesComboBoxModel();
    // Values and texts pair by position: 0 is XML, 1 is CSV and 3 is COM. Only 3 enables the
    // serial details, both in disableIODetailsTab and in the defaults in mapObjectToScreen.
    modelIOType.setOptionValues(new int[] {
          0,
          1,
          3});
    modelIOType.setOptionText(new String[] {
                              i18n.getString("IOType_XML"),
                              i18n.getString("IOType_CSV"),
                              i18n.getString("IOType_COM")});
    cmbIOType = modelIOType.createComboBox();
    cmbIOType.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    // The listener runs on every item event of the combo, so each change of I/O type re-applies
    // the reset or the serial defaults.
    cmbIOType.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        disableIODetailsTab();
      }
    });

    lblCheckDigits = new JLabel(i18n.getString("lblCheckDigits"));
    FixedValuesComboBoxModel modelCheckDigits = new FixedValuesComboBoxModel();
    // Check digit value 0 is shown as none and 1 as the sorting variant text.
    modelCheckDigits.setOptionValues(new int[]{
                                     0,
                                     1});
    modelCheckDigits.setOptionText(new String[]{
                                   i18n.getString("CHECK_DIGIT_NONE"),
                                   i18n.getString("CHECK_DIGIT_ALBA_SORTING")});
    cmbCheckDigits = modelCheckDigits.createComboBox();
    cmbCheckDigits.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

    cbPresortAllowed = new JABSCheckBox(i18n.getString("lblPreSortAllowed"));
    
    
    lblSerialIO = new JABSFaddingLabel();
    lblSerialIO.setText(i18n.getString("lblSerialIO"));

    lblBaudrate = new JLabel(i18n.getString("lblBaudrate"));
    txtBaudrate = new JABSNumberTextField();
    txtBaudrate.setNotNull(true);
    txtBaudrate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtBaudrate.getAccessibleContext().setAccessibleName(i18n.getString("lblBaudrate"));
    
    lblParity = new JLabel(i18n.getString("lblParity"));
    FixedValuesComboBoxModel modelParity = new FixedValuesComboBoxModel();
    // Value 1 is odd and 0 is even parity. There is no entry for no parity; that case uses the
    // null item and is stored as -1.
    modelParity.setOptionValues(new int[] {
                               1,
                               0});
    modelParity.setOptionText(new String[] {
                              i18n.getString("SERIAL_PARITY_ODD"),
                              i18n.getString("SERIAL_PARITY_EVEN")});
    cmbParity = modelParity.createComboBox();
    cmbParity.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    
    lblDatabits = new JLabel(i18n.getString("lblDatabits"));
    spDatabits = new JABSSpinField();
    // Zero is allowed for data bits and stop bits because disableIODetailsTab writes 0 into both
    // when serial I/O is off.
    spDatabits.setMinMaxValues(0, 16);
    spDatabits.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    
    lblStopbits = new JLabel(i18n.getString("lblStopbits"));
    spStopbits = new JABSSpinField();
    spStopbits.setMinMaxValues(0, 2);
    spStopbits.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    
    //messages
    messagesTable = new SortingDeviceMessageTable();
    // The table is given this form as its parent presentation object.
    messagesTable.setParentPresentationObject(this);
  }


  protected void jbInit() {
    initialize();
    ABSGridBagPanel mainPanel = new ABSGridBagPanel();
    // The post-increment on the last component of each row moves to the next row. After the three
    // rows, line is 4, where the tab pane is placed.
    int line = 1;
    mainPanel.addComponent(lblCode, line, 1);
    mainPanel.addComponent(txtCode, line, 2);
    mainPanel.addComponent(lblMaxLocations, line, 3);
    mainPanel.addComponent(spMaxLocations, line++, 4);
    mainPanel.addComponent(lblDescription, line, 1);
    mainPanel.addComponent(txtDescription, line, 2);
    mainPanel.addComponent(lblIOType, line, 3);
    mainPanel.addComponent(cmbIOType, line++, 4);
    mainPanel.addComponent(cbPresortAllowed, line, 2);
    mainPanel.addComponent(lblCheckDigits, line, 3);
    mainPanel.addComponent(cmbCheckDigits, line++, 4);

    //the tab panel
    tabbedPane = new JTabbedPane();
    
    //tab messages
    tabbedPane.add(i18n.getString("tabMessages"), messagesTable);

    //tab i/o details
    ABSGridBagPanel IODetailsPanel = new ABSGridBagPanel();
    int lineDetails = 1;
    // The serial heading takes the first row; the four label and field pairs follow on rows 2 to
    // 5.
    IODetailsPanel.addFilledComponent(lblSerialIO, lineDetails++, 1, 2, 1, 2);
    IODetailsPanel.addComponent(lblBaudrate, lineDetails, 1);
    IODetailsPanel.addComponent(txtBaudrate, lineDetails++, 2);
    IODetailsPanel.addComponent(lblParity, lineDetails, 1);
    IODetailsPanel.addComponent(cmbParity, lineDetails++, 2);
    IODetailsPanel.addComponent(lblDatabits, lineDetails, 1);
    IODetailsPanel.addComponent(spDatabits, lineDetails++, 2);
    IODetailsPanel.addComponent(lblStopbits, lineDetails, 1);
    IODetailsPanel.addComponent(spStopbits, lineDetails++, 2);  
    
    // Putting the grid in the NORTH region keeps it at its preferred height at the top of the tab
    // instead of stretching it.
    JPanel wrapperIODetails = new JPanel(new BorderLayout());
    wrapperIODetails.add(IODetailsPanel, BorderLayout.NORTH);
    tabbedPane.add(i18n.getString("tabIODetails"), wrapperIODetails);
    
    
    // The tab pane goes below the three field rows and spans the four grid columns.
    mainPanel.addFilledComponent(tabbedPane, line, 1, 4, 1, 1);

    add(mainPanel, BorderLayout.CENTER);


  }

  /**
   * For any type other than 3, the serial fields are zeroed, the I/O tab is disabled and the
   * messages tab is selected, so a disabled tab is not left showing. For type 3, the tab is
   * enabled and every switch overwrites the serial fields with 9600 baud, odd parity (1), 8 data
   * bits and 1 stop bit. For example, going from CSV to COM always yields 9600, odd, 8, 1.
   */
  private void disableIODetailsTab() {
    if (cmbIOType.getSelectedOption() != 3) {
      txtBaudrate.setValue(0L);
      cmbParity.setSelectedNullItem();
      spDatabits.setValue(0);
      spStopbits.setValue(0);
      tabbedPane.setEnabledAt(TAB_INDEX_IO_DETAILS, false);
      IODetailsEnabled = false;
      tabbedPane.setSelectedIndex(TAB_INDEX_MESSAGES);
    }
    else {
      tabbedPane.setEnabledAt(TAB_INDEX_IO_DETAILS, true);
      IODetailsEnabled = true;
      txtBaudrate.setValue(9600L);
      cmbParity.setSelectedOption (1);
      spDatabits.setValue (8);
      spStopbits.setValue (1);
    }
  }

  /**
   * Shows a modal error dialog with localized texts; store and create call it before rethrowing a
   * unique-code violation.
   */
  private void showUniqueCodeWarning () {
    JOptionPane.showMessageDialog(this, i18n.getString("CodeShouldBeUnique"),
                                  i18n.getString("Error"),
                                  JOptionPane.ERROR_MESSAGE);
  }


}
