/*
 * A Swing form for choosing a plant, showing its country's default currency and filling a cost
 * price list table for it. When the current business unit's plant has the "PBA" module, it also
 * shows and saves four purchase price mark-up percentages. jbInit calls initialize first, which
 * creates the components and settles usePBA, and then lays them out. Picking a plant loads it,
 * shows its currency and calls populate, which locks the combo, fills the table and loads the
 * plant's cost settings. The costSettingsPerPlant field loaded there later decides whether
 * updateCostSettingPerPlant creates or updates a record.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.plant.CostSettingsPerPlant;
import obvatia.bl.plant.Plant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class PlantCostPriceDefinitionFormPresentationObject extends JABSPresentationObject {

  private ABSResourceBundle res;

  private JLabel lblPlant;
  private PlantComboBox cmbPlant;

  private JLabel lblCurrency;
  private JABSRedisplayField txtCurrency;

  private JLabel lblTypeOfMerch;
  private JLabel lblPurchasePriceMarkUp;

  private JLabel lblGarmentPerc;
  private JLabel lblEmblemPerc;
  private JLabel lblSalesPerc;
  private JLabel lblLinnenPerc;
  private JABSRealTextField txtGarmentPerc;
  private JABSRealTextField txtEmblemPerc;
  private JABSRealTextField txtSalesPerc;
  private JABSRealTextField txtLinnenPerc;

  private CostPriceListPerPlantTable costPriceListPerPlantTable;

  /**
   * Set once in initialize and stays false if the module lookup throws; when false, the PBA labels
   * and fields are never created, so every use of them is guarded by this flag.
   */
  private boolean usePBA;

  /**
   * The plant loaded from the server by the combo listener or initData; populateTable,
   * populateCostSettings and updateCostSettingPerPlant read its ID, so one of those two must run
   * first.
   */
  private Plant currentPlant;
  /**
   * Null means no stored settings for the plant, or a failed load, and makes the next save create
   * a record instead of updating one.
   */
  private CostSettingsPerPlant costSettingsPerPlant;
  
  /**
   * Always reports mode 2, whatever the form's state.
   */
  public int getMode() {
    return 2;
  }
  /**
   * The mapping and persistence hooks do nothing and load returns null; data moves through
   * populate and updateCostSettingPerPlant instead.
   */
  protected void mapObjectToScreen(PersistentObject po) {
  }
  protected void mapScreenToObject(PersistentObject po) {
  }
  public PersistentObject load(long oID) {
    return null;
  }
  public void store() {
  }
  public void create() {
  }
  public void remove() {
  }

  Plant getCurrentPlant() {
    return currentPlant;
  }
  // ================================= GUI =======================================
  protected void initialize() {
    try {
      // The module is looked up for the logged-in business unit's plant, not for the plant later
      // chosen in the combo.
      usePBA = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PBA");
    }
    catch (Exception e) {
      ExceptionHandler.handleWithLogOnly(e, "");
    }
    res = ABSResourceBundle.getBundle("PlantCostPriceDefinition_Res");
    lblPlant = new JLabel(res.getString("lblPlant_txt"));
    cmbPlant = PlantComboBox.createComboBox(false);
    cmbPlant.setNotNull(true);
    // Starts with no selection, so nothing is loaded until a plant is picked.
    cmbPlant.setSelectedItem(null);
    cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbPlant.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        try {
          Plant plant = (Plant) cmbPlant.getSelectedItem();
          // A null selection, such as the one enableKeyFields sets, returns here, so clearing the
          // combo loads nothing.
          if (plant == null) {
            return;
          }
          // Reloads the plant by ID instead of using the combo item, then reads country, default
          // currency and currency code from the loaded objects.
          currentPlant = (Plant) ProxyAppServer.getInstance().getPlantMgr().genericLoad(plant.getID(), Plant.class);
          setCurrentObject(currentPlant);
          Currency currency = (Currency) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(currentPlant.getCountry().getDefaultCurrency().getID(), Currency.class);
          txtCurrency.setText(currency.getCode());
          populate();
          // The parent is told a load finished only when it is a JDataEntryPanel.
          DataEntryFormIC defIC = getParentDataEntryForm();
          if (defIC instanceof JDataEntryPanel) {
            ((JDataEntryPanel) defIC).actionAfterLoad();
          }
        }
        catch (Exception e) {
          ExceptionHandler.handle(e);
        }
      }
    });


    lblCurrency = new JLabel(res.getString("Currency"));
    txtCurrency = new JABSRedisplayField();
    txtCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

    costPriceListPerPlantTable = new CostPriceListPerPlantTable(this);

    // Without PBA these components stay null and jbInit never adds the purchase tab.
    if (usePBA) {
      lblTypeOfMerch = new JLabel(res.getString("TypeOfMerch"));
      lblPurchasePriceMarkUp = new JLabel(res.getString("purchase_price_tab") + " %");

      lblGarmentPerc = new JLabel(res.getString("Garments"));
      lblEmblemPerc = new JLabel(res.getString("Emblems"));
      lblSalesPerc = new JLabel(res.getString("Sales"));
      lblLinnenPerc = new JLabel(res.getString("Linnen"));

      txtGarmentPerc = new JABSRealTextField();
      // Each percentage field shows two decimals, for example 12.50, within six characters.
      txtGarmentPerc.setFractionDigits(2);
      txtGarmentPerc.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
      txtGarmentPerc.setNoOfChars(6);
      txtEmblemPerc = new JABSRealTextField();
      txtEmblemPerc.setFractionDigits(2);
      txtEmblemPerc.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
      txtEmblemPerc.setNoOfChars(6);
      txtSalesPerc = new JABSRealTextField();
      txtSalesPerc.setFractionDigits(2);
      txtSalesPerc.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
      txtSalesPerc.setNoOfChars(6);
      txtLinnenPerc = new JABSRealTextField();
      txtLinnenPerc.setFractionDigits(2);
      txtLinnenPerc.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
      txtLinnenPerc.setNoOfChars(6);
    }
  }

  /**
   * Selects the business unit's own plant and shows its currency, like the combo listener, but
   * does not call populate itself.
   */
  void initData() {
    try {
      Plant plant = ABSSettings.getCurrentBusinessUnit().getPlant();
      currentPlant = (Plant) ProxyAppServer.getInstance().getPlantMgr().genericLoad(plant.getID(), Plant.class);
      setCurrentObject(currentPlant);
      cmbPlant.setSelectedItem(currentPlant);
      Currency currency = (Currency) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(currentPlant.getCountry().getDefaultCurrency().getID(), Currency.class);
      txtCurrency.setText(currency.getCode());
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
  }
  String getCurrency() {
    return (txtCurrency.getText());
  }
  void disablePlant() {
    cmbPlant.setEnabled(false);
  }

  /**
   * Locks the plant combo so the key can't change while its data is shown; enableKeyFields unlocks
   * it.
   */
  void populate() {
    cmbPlant.setEnabled(false);
    populateTable();
    populateCostSettings();
  }

  private void populateCostSettings() {
    try {
      // Settings are stored under the plant's ID, the same ID updateCostSettingPerPlant gives a
      // new record.
      costSettingsPerPlant = (CostSettingsPerPlant) ProxyAppServer.getInstance().getPlantMgr().genericLoad(currentPlant.getID(), CostSettingsPerPlant.class);
      // With no stored settings the percentage fields keep their current values.
      if (null == costSettingsPerPlant) {
        return;
      }
      if (usePBA) {
        txtGarmentPerc.setValue(costSettingsPerPlant.getGarmentPercentage());
        txtEmblemPerc.setValue(costSettingsPerPlant.getEmblemPercentage());
        txtSalesPerc.setValue(costSettingsPerPlant.getSalesPercentage());
        txtLinnenPerc.setValue(costSettingsPerPlant.getLinnenPercentage());
      }
    }
    catch (Exception e) {
      // Any load error is treated like a missing record, so a later save takes the create path.
      costSettingsPerPlant = null;
    }
  }

  void populateTable() {
    costPriceListPerPlantTable.populate(currentPlant.getID(), true, true, null);
  }

  protected void jbInit() {
    initialize();
    setLayout(new BorderLayout());
    JPanel northPanel = new JPanel(new BorderLayout());
    JPanel northWestPanel = new JPanel();
    northWestPanel.add(lblPlant);
    northWestPanel.add(cmbPlant);
    northPanel.add(northWestPanel, BorderLayout.WEST);
    JPanel northEastPanel = new JPanel();
    northEastPanel.add(lblCurrency);
    northEastPanel.add(txtCurrency);
    northPanel.add(northEastPanel, BorderLayout.EAST);
    add(northPanel, BorderLayout.NORTH);

    // Holds the purchase tab; it is non-null only when usePBA is true, which matches the guard on
    // addTab below.
    JPanel abc = null;

    if (usePBA) {
      ABSGridBagPanel purchasePanel = new ABSGridBagPanel();
      JABSFaddingLabel faddingLabel = new JABSFaddingLabel();
      faddingLabel.setText(res.getString("purchase_price_tab"));
      purchasePanel.addFilledComponent(faddingLabel, 1, 1, 4, 1, 2);

      purchasePanel.addComponent(lblTypeOfMerch, 2, 1, 2, 1);
      purchasePanel.addComponent(lblPurchasePriceMarkUp, 2, 4);
      // Blank labels pad column 1 on rows 3 to 6 and column 3 on rows 2 to 6, spacing the
      // merchandise names and their fields.
      purchasePanel.addComponent(new JLabel("         "), 3, 1);
      purchasePanel.addComponent(new JLabel("         "), 4, 1);
      purchasePanel.addComponent(new JLabel("         "), 5, 1);
      purchasePanel.addComponent(new JLabel("         "), 6, 1);

      purchasePanel.addComponent(lblGarmentPerc, 3, 2);
      purchasePanel.addComponent(lblEmblemPerc, 4, 2);
      purchasePanel.addComponent(lblSalesPerc, 5, 2);
      purchasePanel.addComponent(lblLinnenPerc, 6, 2);

      purchasePanel.addComponent(new JLabel("      "), 2, 3);
      purchasePanel.addComponent(new JLabel("      "), 3, 3);
      purchasePanel.addComponent(new JLabel("      "), 4, 3);
      purchasePanel.addComponent(new JLabel("      "), 5, 3);
      purchasePanel.addComponent(new JLabel("      "), 6, 3);

      purchasePanel.addComponent(txtGarmentPerc, 3, 4);
      purchasePanel.addComponent(txtEmblemPerc, 4, 4);
      purchasePanel.addComponent(txtSalesPerc, 5, 4);
      purchasePanel.addComponent(txtLinnenPerc, 6, 4);
      abc = new JPanel(new BorderLayout());
      abc.add(purchasePanel, BorderLayout.NORTH);
    }
    JTabbedPane pane = new JTabbedPane();
    pane.addTab(res.getString("price_lists_tab"), costPriceListPerPlantTable);
    if (usePBA) {
      pane.addTab(res.getString("purchase_price_tab"), abc);
    }
    add(pane, BorderLayout.CENTER);
  }
  void enableKeyFields() {
    cmbPlant.setEnabled(true);
    // The combo ends with no selection; that null reaches the listener's early return, so no plant
    // is loaded.
    cmbPlant.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant());
    cmbPlant.setSelectedItem(null);

    if (usePBA) {
      // The percentage fields stay disabled while no plant is chosen.
      txtGarmentPerc.setEnabled(false);
      txtEmblemPerc.setEnabled(false);
      txtSalesPerc.setEnabled(false);
      txtLinnenPerc.setEnabled(false);
    }
  }

  /**
   * Negative percentages block the save but zero is allowed; for example, -0.5 in Sales shows the
   * "negative" message and returns false. Without PBA this always returns true.
   */
  boolean prepare4Save() {
    if (usePBA && (txtGarmentPerc.getValue() < 0 || txtEmblemPerc.getValue() < 0 || txtSalesPerc.getValue() < 0 || txtLinnenPerc.getValue() < 0)) {
      JOptionPane.showMessageDialog(this, res.getString("negative"));
      return false;
    }
    return true;
  }

  void updateCostSettingPerPlant() {
    if (!usePBA) {
      return;
    }
    try {
      // The new object is assigned to the field before genericCreate runs, so the next save takes
      // the update path.
      if (null == costSettingsPerPlant) {
        costSettingsPerPlant = new CostSettingsPerPlant();
        costSettingsPerPlant.setID(currentPlant.getID());
        costSettingsPerPlant.setGarmentPercentage(txtGarmentPerc.getValue());
        costSettingsPerPlant.setEmblemPercentage(txtEmblemPerc.getValue());
        costSettingsPerPlant.setSalesPercentage(txtSalesPerc.getValue());
        costSettingsPerPlant.setLinnenPercentage(txtLinnenPerc.getValue());
        ProxyAppServer.getInstance().getPlantMgr().genericCreate(costSettingsPerPlant);
      }
      else {
        costSettingsPerPlant.setGarmentPercentage(txtGarmentPerc.getValue());
        costSettingsPerPlant.setEmblemPercentage(txtEmblemPerc.getValue());
        costSettingsPerPlant.setSalesPercentage(txtSalesPerc.getValue());
        costSettingsPerPlant.setLinnenPercentage(txtLinnenPerc.getValue());
        ProxyAppServer.getInstance().getPlantMgr().genericUpdate(costSettingsPerPlant);
      }
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
  }

  /**
   * Cancel only disables the table's controls; the percentage fields and the plant combo are left
   * as they are.
   */
  void cancel() {
    costPriceListPerPlantTable.disableControls();
  }

  /**
   * Save here only disables the table's controls; the percentages are stored by
   * updateCostSettingPerPlant.
   */
  void save() {
    costPriceListPerPlantTable.disableControls();
  }
  void firstKeyFieldGetFocus() {
    cmbPlant.requestFocus();
  }
}
