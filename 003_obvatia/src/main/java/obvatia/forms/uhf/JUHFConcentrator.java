package obvatia.forms.uhf;

import obvatia.bl.plant.Plant;
import obvatia.bl.uhf.UHFConcentrator;
import obvatia.forms.plant.PlantComboBox;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Data entry panel for an UHF concentrator
 */
public class JUHFConcentrator extends JABSPresentationObjectGeneric<UHFConcentrator>
{
  ///Resource bundle
  private ABSResourceBundle res;

  //Short code
  private JLabel lblCode;
  private JABSStringTextField txtCode;

  //Description
  private JLabel lblDescription;
  private JABSStringTextField txtDescription;
  
  //Accessibility
  private JABSCheckBox cbAccessibleFromCentral;

  //Host name
  private JLabel lblHostName;
  private JABSStringTextField txtHostName;

  //http port number
  private JLabel lblHttpPortNumber; 
  private JABSNumberTextField txtHttpPortNumber;
  
  // plant
  private JLabel lblPlant;
  private PlantComboBox cmbPlant;

  //List of workstations using this UHF concentrator
  private WorkstationsInUseByUHFConcentratorTable workstationsInUseByTheConcentratorTable;
  
  /**
   * Port bounds enforced by the port field; 0 is excluded, 65535 is the highest TCP port.
   */
  public static final long MIN_VALUE_FOR_HTTP_PORT_NUMBER = 1L;
  public static final long MAX_VALUE_FOR_HTTP_PORT_NUMBER = 65535L;

  //used to check the uinque constraint
  private long concentratorID;

  /**
   *  Instantiates a UHF concentrator data entry panel
   */
  public JUHFConcentrator()
  {
    // Gives the panel a blank concentrator to map before any existing one is loaded.
    setCurrentObject(new UHFConcentrator());
  }

  /**
   * Maps the data from the UHF concentrator object to the
   * data entry panel
   * @param uhfConcentrator UHF concentrator which must be mapped to the screen
   */
  @Override
  protected void mapObjectToScreen(UHFConcentrator uhfConcentrator)
  {
    // Remembered so validateObject can tell the record being edited apart from other rows with the
    // same host and port.
    concentratorID = uhfConcentrator.getID();
    
    txtCode.setText(uhfConcentrator.getCode());
    
    txtDescription.setText(uhfConcentrator.getDescription());
    
    cbAccessibleFromCentral.setSelected(uhfConcentrator.isAccessibleFromCentral());
    
    txtHostName.setText(uhfConcentrator.getHostName());
    
    cmbPlant.setSelectedItem(uhfConcentrator.getPlant());
    
    // mode 1: a new concentrator is being entered
    if (getMode() != 1) {
      cmbPlant.setEnabled(false);
      txtHttpPortNumber.setValue(uhfConcentrator.getHttpPortNumber());
      workstationsInUseByTheConcentratorTable.populate();
    } else {
      cmbPlant.setEnabled(true);
      txtHttpPortNumber.clearField();
      workstationsInUseByTheConcentratorTable.clearTable();
    }
  }

  /**
   * Maps the data from the data entry panel to the UHF
   * concentrator object
   * @param uhfConcentrator UHF concentrator which contains the data from the
   * panel
   */
  @Override
  protected void mapScreenToObject(UHFConcentrator uhfConcentrator)
  {
    uhfConcentrator.setCode(txtCode.getText());
    
    uhfConcentrator.setDescription(txtDescription.getText());
    
    uhfConcentrator.setAccessibleFromCentral(cbAccessibleFromCentral.isSelected());
    
    uhfConcentrator.setHostName(txtHostName.getText());
    
    // The port is bounded to 1..65535 by the field, so narrowing to int loses nothing.
    uhfConcentrator.setHttpPortNumber((int) txtHttpPortNumber.getValue());
    
    uhfConcentrator.setPlant((Plant) cmbPlant.getSelectedItem());
 
  }

  /**
   * Initializes the components in the panel
   */
  protected void initialize()
  {
    // Must run before any label text is read; every caption comes from this bundle.
    res = ABSResourceBundle.getBundle("UHFConcentrator_Res");

    //
    // txtCode label and textfield
    //
    lblCode = new JLabel();
    lblCode.setText(res.getString("lblCode_Text"));
    // The code is stored uppercase, at most 6 characters.
    txtCode = new JABSStringTextField(6);
    txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtCode.setNotNull(true);
    txtCode.setUppercase(true);
    lblCode.setLabelFor(txtCode);

    //
    // Description label and textfield
    //
    lblDescription = new JLabel();
    lblDescription.setText(res.getString("lblDescription_Text"));
    txtDescription = new JABSStringTextField(30);
    txtDescription.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtDescription.setNotNull(true);
    lblDescription.setLabelFor(txtDescription);

    //
    // Accessibility
    //
    cbAccessibleFromCentral = new JABSCheckBox();
    cbAccessibleFromCentral.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    cbAccessibleFromCentral.setText(res.getString("lblAccessibleFromCentral_Text"));
    
    //
    // Host name
    //
    lblHostName = new JLabel();
    lblHostName.setText(res.getString("lblHostName_Text"));
    txtHostName = new JABSStringTextField(60);
    txtHostName.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtHostName.setNotNull(true);
    lblHostName.setLabelFor(txtHostName);

    //
    // Http port number
    //
    lblHttpPortNumber = new JLabel();
    lblHttpPortNumber.setText(res.getString("lblHttpPortNumber_Text"));
    txtHttpPortNumber = new JABSNumberTextField();
    txtHttpPortNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtHttpPortNumber.setNotNull(true);
    txtHttpPortNumber.setMinValue(MIN_VALUE_FOR_HTTP_PORT_NUMBER);
    txtHttpPortNumber.setMaxValue(MAX_VALUE_FOR_HTTP_PORT_NUMBER);
    lblHttpPortNumber.setLabelFor(txtHttpPortNumber);
    
    //
    // plant
    //
    lblPlant = new JLabel();
    lblPlant.setText(res.getString("lblPlant_Text"));
    cmbPlant = PlantComboBox.createComboBox(false);
    cmbPlant.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    cmbPlant.setNotNull(true);
    lblPlant.setLabelFor(cmbPlant);

    //Init the list of workstations that are using this UHF concentrator
    workstationsInUseByTheConcentratorTable = new WorkstationsInUseByUHFConcentratorTable(this);
  }

  /**
   * Initializes the form
   */
  @Override
  protected void jbInit()
  {

    // Components must exist before they are placed in the grid below.
    initialize();

    //Creates a component containing the basic field
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    // Each row++ moves to the next grid row after the field on the current row is placed, so
    // labels and fields share a row.
    int row = 1;
    
    // plant
    gridBagPanel.addComponent(lblPlant, row, 1);
    gridBagPanel.addFilledComponent(cmbPlant, row++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
    
    //Code
    gridBagPanel.addComponent(lblCode, row, 1);
    gridBagPanel.addComponent(txtCode, row++, 2);

    //Description
    gridBagPanel.addComponent(lblDescription, row, 1);
    gridBagPanel.addFilledComponent(txtDescription, row++, 2, 2, 1, GridBagConstraints.HORIZONTAL);

    // Accessible from central
    gridBagPanel.addComponent(cbAccessibleFromCentral, row++, 2);
    
    //Host name
    gridBagPanel.addComponent(lblHostName, row, 1);
    gridBagPanel.addFilledComponent(txtHostName, row++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
    
    //Http port number
    gridBagPanel.addComponent(lblHttpPortNumber, row, 1);
    gridBagPanel.addComponent(txtHttpPortNumber, row++, 2);
    
    //Puts the component into a panel and positions it at west
    JPanel componentsPanel = new JPanel(new BorderLayout());
    // Anchoring the grid at west keeps fields at their preferred width instead of stretching
    // across the dialog.
    componentsPanel.add(gridBagPanel, BorderLayout.WEST);

    JPanel tablePanel = new JPanel(new BorderLayout());
    tablePanel.add(componentsPanel, BorderLayout.NORTH);
    // The workstation table takes the remaining space below the fields.
    tablePanel.add(workstationsInUseByTheConcentratorTable, BorderLayout.CENTER);

    //Formats the panel
    setLayout(new BorderLayout());
    add(tablePanel, BorderLayout.CENTER);
  }
  
  @Override
  protected boolean validateObject()
  {
    // Field-level checks (not null, port range) run first, so the duplicate scan below only sees
    // complete input.
    if (!super.validateObject())
      return false;
    
    //Retrieves data
    ArrayList dataArray = null;
 
    // The parent form must be a UHFConcentratorDialog whose table panel is a UHFConcentratorTable;
    // any other parent makes this cast throw.
    UHFConcentratorTable parentTable = (UHFConcentratorTable) ((UHFConcentratorTable.UHFConcentratorDialog) getParentDataEntryForm()).getTablePanel();
    dataArray = parentTable.getTableModel().getDataArray();
    
    /*Checks the uinque constraint */
    for (UHFConcentrator u : (ArrayList<UHFConcentrator>) dataArray) {
      // Two entries clash when the host name matches ignoring case and the port matches exactly.
      // The port is parsed from the field text, so the field must already hold a valid integer;
      // the super validation is relied on to have rejected an empty or out-of-range port first.
      if (u.getHostName().equalsIgnoreCase(txtHostName.getText()) && u.getHttpPortNumber() == Integer.parseInt(txtHttpPortNumber.getText())) {
        // mode 4: any existing entry with the same host and port is a duplicate
        if (getMode() == 4) {
          JOptionPane.showMessageDialog(this,
              res.getString("msgUniqueConstraint"),
              res.getString("msgError"),
              JOptionPane.ERROR_MESSAGE);
          return false;
        } else {
          // Outside mode 4 the edited concentrator is itself in the table, so a match is a
          // duplicate only when it belongs to a different ID, the one remembered in
          // mapObjectToScreen.
          if (u.getID() != concentratorID) {
            JOptionPane.showMessageDialog(this,
                res.getString("msgUniqueConstraint"),
                res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
            return false;
          }
        }
      }
    }
    
    return true;
  }

}
