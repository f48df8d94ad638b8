/*
 * The flag maintenance screen. A flag-type combo box drives a general FlagTable and a
 * plant-specific PlantFlagTable, and both get the chosen FlagType. initialize counts the plants;
 * jbInit shows both tables as tabs only when there is more than one plant and otherwise shows just
 * the flag table, though the plant table is still created and kept up to date. Child dialogs
 * report opening and closing, and the flag-type combo stays disabled while either kind is open.
 * The persistence methods do nothing and load returns null.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;
import obvatia.models.garment.FlagType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class FlagFormPresentationObject
    extends JABSPresentationObject {

  private ABSResourceBundle res;

  // Tab index constants
  public static final int TAB_FLAGS = 1;
  public static final int TAB_FLAGS_PLANT = 2;
  
  // Components
  private JTabbedPane tabbedPanel;
  private FlagTable flagTable;

  private JLabel lblPlant;
  private JABSRedisplayField txtPlant;
  private PlantFlagTable plantFlagTable;

  private JLabel lblFlagType;
  private FlagTypeComboBox cmbFlagType;

  /**
   * Index last handed to the tables; -1 means none yet, so the first real selection always gets
   * through.
   */
  long lastItemSelected = -1;
  
  /**
   * One open-state flag for each kind of child dialog (types 1 and 2), tracked separately so that
   * closing one does not re-enable the combo while the other is open.
   */
  private boolean flagDlgOpen = false;
  private boolean flgPerPlantDlgOpen = false;
  
  // Plant number
  private int noOfPlants;
  
  
  // Initialization after init methods
  public void actionsAfterInit() {

    // With no type selected the tables are given null explicitly, as no item event will have
    // reached them.
    if (cmbFlagType.getSelectedItem() == null && flagTable != null) {
      flagTable.actionFlagTypeChanged(null);
      plantFlagTable.actionFlagTypeChanged(null);
    }

    if (txtPlant != null) {
      txtPlant.setText(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                       ABSSettings.getCurrentBusinessUnit().getPlant().getName());
    }
  }

  // Called from parent class to initialize primary key fields
  public void enableKeyFields() {
    cmbFlagType.setEnabled(true);
  }

  protected void initialize() {

    res = ABSResourceBundle.getBundle("Flag_Res");

    // Load number of plants
    noOfPlants = 1;
    try {
      ArrayList plants = ProxyAppServer.getInstance().getPlantMgr().genericGetAll(null, Plant.class);
      if(plants!=null && plants.size()>0) {
        noOfPlants=plants.size();
      }
    } catch(Exception e) {
      ExceptionHandler.handle(e);
    }

    lblFlagType = new JLabel();
    lblFlagType.setText(res.getString("lblFlagType_Text"));
    cmbFlagType = FlagTypeComboBox.createComboBox();
    // Loaded before the listeners are attached, so filling the combo does not reach
    // flagTypeChanged before the tables exist.
    cmbFlagType.refresh();
    cmbFlagType.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblFlagType.setLabelFor(cmbFlagType);
    cmbFlagType.addActionListener(new FlagFormPresentationObject.MyActionListener());
    cmbFlagType.addItemListener(new FlagFormPresentationObject.MyItemListener());
    flagTable = new FlagTable(this);

    lblPlant = new JLabel();
    lblPlant.setText(res.getString("lblPlant_Text"));
    txtPlant = new JABSRedisplayField();
    txtPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    txtPlant.setText(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                     ABSSettings.getCurrentBusinessUnit().getPlant().getName());

    plantFlagTable = new PlantFlagTable(this);
    // the type the combo box came up with is handed to both tables, as a type chosen later is
    if (cmbFlagType.getSelectedItem() != null) {
      // Reset so the comparison in flagTypeChanged cannot skip this first hand-off.
      lastItemSelected = -1;
      flagTypeChanged();
    }
  }


  protected void jbInit() {
    // Components are built before the layout code below places them.
    initialize();

    this.setLayout(new BorderLayout());

    ABSGridBagPanel mainPanel = new ABSGridBagPanel();
    mainPanel.addComponent(lblFlagType, 1, 1, 1, 1);
    mainPanel.addComponent(cmbFlagType, 1, 2, 3, 1);
    
    // For example, with three plants the screen gets a general tab and a plant tab; with one plant
    // it gets the flag table alone.
    if(noOfPlants>1) {
      // for Multiplants add First tab
      tabbedPanel = new JTabbedPane();
      tabbedPanel.addTab(res.getString("flagsTabTitle"), flagTable);
  
      ABSGridBagPanel tab2 = new ABSGridBagPanel();
      tab2.addComponent(lblPlant, 1, 1);
      tab2.addComponent(txtPlant, 1, 2, 3, 1);
      tab2.addFilledComponent(plantFlagTable, 2, 1, 6, 9, 1);
  
      tabbedPanel.addTab(res.getString("plantSpecificFlagsTabTitle"), tab2);
  
      mainPanel.addFilledComponent(tabbedPanel, 2, 1, 6, 10, 1);
        
    } else {
      // for single plant installations we add only the first tab
      mainPanel.addFilledComponent(flagTable, 2, 1, 6, 10, 1);
    }

    this.add(mainPanel, BorderLayout.CENTER);
  }

  public void flagTypeChanged() {
    long itemSelected = cmbFlagType.getSelectedIndex();
    // Compares the selected index, not the item: a combo's item listener is notified of both the
    // deselection and the selection, so this check stops the tables being refreshed twice for one
    // change.
    if (lastItemSelected != itemSelected) {

      lastItemSelected = itemSelected;
      FlagType ft = (FlagType) cmbFlagType.getSelectedItem();

      if (flagTable != null) {
        flagTable.actionFlagTypeChanged(ft);
      }

      if (plantFlagTable != null) {
        plantFlagTable.actionFlagTypeChanged(ft);
      }

    }
  }

  public void populateTable() {
    // Reloads both tables even when the plant table is not shown.
    flagTable.populate();
    plantFlagTable.populate();
  }

  protected void updateControlsForChildDlg(boolean anyChildDlgOpen) {
    // Disables the flag type while any child dialog is open, so the tables' type cannot change
    // under an open editor.
    cmbFlagType.setEnabled(!anyChildDlgOpen);
  }
  
  /**
   * Child dialog was opened. Need to enable/disable header controls
   *
   * @param dialogType int
   */
  public void childDialogOpened(int dialogType) {
    // Other dialog types change neither flag, but the header state is still re-evaluated.
    switch (dialogType) {
    case 1:
      flagDlgOpen = true;
      break;
    case 2:
      flgPerPlantDlgOpen = true;
      break;
    }

    enableDisableHeaderControls();
  }
  
  private void enableDisableHeaderControls() {
    // Enabled only when neither dialog is open; with both open, closing one leaves the combo
    // disabled.
    cmbFlagType.setEnabled(!flagDlgOpen && !flgPerPlantDlgOpen);
  }
  
  /**
   * Child dialog was closed. Need to enable/disable header controls
   *
   * @param dialogType int
   */
  public void childDialogClosed(int dialogType) {
    switch (dialogType) {
    case 1:
      flagDlgOpen = false;
      break;
    case 2:
      flgPerPlantDlgOpen = false;
      break;
    }

    enableDisableHeaderControls();
  }


  // Unimplemented methods from base class

  @Override
  protected void mapScreenToObject(PersistentObject obj) {
    // do nothing
  }

  @Override
  protected void mapObjectToScreen(PersistentObject obj) {
    // do nothing
  }

  public PersistentObject load(long id) {
    return null;
  }

  public void create() {
    // do nothing
  }

  public void store() {
    // do nothing
  }

  public void remove() {
    // do nothing
  }

  /**
   * Returns the screen mode.
   *
   * @return int
   */
  @Override
  public int getMode() {
    return 2;
  }

  private class MyItemListener
      implements ItemListener {

    public MyItemListener() {}

    public void itemStateChanged(ItemEvent ie) {
      // Every item event goes through flagTypeChanged, which filters out repeats.
      flagTypeChanged();
    }

  }

  private class MyActionListener
      implements ActionListener {

    public MyActionListener() {}

    public void actionPerformed(ActionEvent e) {

    }

  }
}
