package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Country;
import obvatia.models.applicationaccess.IDCodeRangeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table panel listing the ID code ranges of one ID code type, chosen in the header combo box. The
 * types offered depend on the modules installed for the current plant.
 */
public class IDCodeRangeTable
    extends JABSTablePanel {

  //Resource Bundle
  ABSResourceBundle res;
  private JLabel lblIdCodeType;
  private JABSOptionsComboBox cmbIdCodeType;
  private UniqueIdConfiguration configuration;
  SelectionCriteria conditions;
  private boolean containerModuleActive;
  private boolean matModuleActive;
  private boolean hasUniqueBundles;
  private boolean hasPwbBasis;
  private boolean hasORS;
  private boolean isServicedByORBU;
  private boolean hasLCTTRANSACTIONS;
  private boolean hasBagTags;
  private boolean hasOutscanBulkByRoute;
  private boolean hasCGPWorkspots;
  private boolean hasBundleSort;
  private boolean hasCleanroom;
  private boolean hasCleanroomBatches;
  private boolean hasSTACKLABEL;

  /**
   *
   * @param f Frame
   */
  public IDCodeRangeTable(Frame f) {
    super(true, 111);
    // res and cmbIdCodeType are only assigned in createHeaderPanel, so that method must already
    // have run from the super constructor when this line runs. These fields have no initializers,
    // so the values set there are kept. Adding an initializer such as "= null" would overwrite
    // them after the super constructor returns.
    setTitle(res.getString("titleID_Code_Ranges"));

    // Type 1 is always in the option list, so it is a safe default for the first selection.
    cmbIdCodeType.setSelectedOption(1);

    // add table listener
    getTable().getSelectionModel().addListSelectionListener(new
        ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        actionSelectionChanged();
      }
    });

    // hide the id code types whose modules are not installed
    if (!matModuleActive) {
      // Options 2 to 5 are always added by IdCodeTypeComboModel, so they are hidden here instead.
      // The module flags were already filled by loadModules during header creation.
      cmbIdCodeType.setOptionVisible(2, false);
    }

    if (!containerModuleActive) {
      cmbIdCodeType.setOptionVisible(3, false);
    }

    // The bundles type stays visible if any one of the three bundle related modules is present.
    if (!hasUniqueBundles && !hasBundleSort && !hasSTACKLABEL) {
      cmbIdCodeType.setOptionVisible(4, false);
    }

    if (!hasPwbBasis) {
      cmbIdCodeType.setOptionVisible(5, false);
    }

    // Option 9 is only added to the list when this same flag is true.
    if (!hasOutscanBulkByRoute) {
      cmbIdCodeType.setOptionVisible(9, false);
    }
    // Fills the table for the default type, then applies the button rules to any row that is
    // already selected.
    actionPopulateTable();
    actionSelectionChanged();

  }

  /**
   * called when modifying the selection in the table
   */
  protected void actionSelectionChanged() {
    // getSelectedRow gives -1 when nothing is selected, which ends up in the early return below.
    int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
    if (row < 0) { // no current row ?
      return;
    }
    //fill on check panel with current record
    java.util.ArrayList record = (java.util.ArrayList) getTableModel().
        getObjectAt(row);

    // The toolbar is refreshed first so the business unit rule below can then switch buttons off
    // again.
    refreshToolbar();
    // if a record belonging to other business units is selected,
    // all buttons can only be used on containers, all other cases visualize only
    if (!containerModuleActive ||
        (containerModuleActive && cmbIdCodeType.getSelectedOption() != 3)) {
      // Column 1 of the record holds the business unit code, which is compared with the current
      // unit.
      if (!record.get(1).toString().equals(ABSSettings.
                                           getCurrentBusinessUnit().getCode())) {
        btnModify.setEnabled(false);
        btnDelete.setEnabled(false);
        btnDuplicate.setEnabled(false);
      }
    }

  }

  /**
   * this method returns the collection of persistent objects
   * select on the current filter
   * @param sc SelectionCriteria
   * @return Collection
   * @throws Exception
   */
  public Collection getCollection(SelectionCriteria sc) throws Exception {
     // The rows are filtered by the criteria built in actionPopulateTable.
     return ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(conditions);
  }

  /**
   * when delete is performed, a check is done;
   * if there are id codes used in this range, give warning.
   * @param obj Object
   * @return boolean
   * @throws Exception
   */
  protected boolean actionsBeforeDelete(Object obj) throws Exception {
    //check if there are used id codes in this range
    ArrayList row = (ArrayList) obj;
    // Column 0 of the row holds the configuration ID. The configuration is loaded again from the
    // server so the in use count is current.
    UniqueIdConfiguration po = (UniqueIdConfiguration)ProxyAppServer.getInstance().getConfigurationMgr().getUniqueIdConfiguration( (Long) row.get(0));
    if (po.getNrIDCodesInUse() > 0) {
      // 0 is JOptionPane.YES_OPTION. Only a yes answer lets the delete go ahead when ID codes are
      // still in use.
      if (0 == JOptionPane.showConfirmDialog(getParentFrame(),
                                             res.
                                             getString(
                                                 "msgThere_are_still_ID"),
                                             res.getString("msgWarning"),
                                             JOptionPane.YES_NO_OPTION)) {
        return true;
      }
      else {
        return false;
      }
    }
    // Ranges with no ID codes in use are deleted without asking.
    return true;
  }

  /**
   * calls the delete of the Configuration Manager
   * @param id long
   * @throws Exception
   */
  @Override
  public void deleteRecord(long id) throws Exception {
    ProxyAppServer.getInstance().getConfigurationMgr().deleteUniqueIdConfiguration(id);
  }

  /**
   * this method prepares the data entry form
   * @return DataEntryFormIC
   * @throws Exception
   */
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return new IDCodeRangeDialog(getAccessLevel(), tableModel);
  }

  /**
   * returns the table model
   * @return IABSTableModel
   */
  protected IABSTableModel initTableModel() {
    return new IDCodeRangeTableModel();
  }

  /**
   * initialises the column model for the table
   * @return TableColumnModel
   */
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 100));
    tcm.addColumn(new TableColumn(1, 80));
    tcm.addColumn(new TableColumn(2, 80));
    tcm.addColumn(new TableColumn(3, 60));
    tcm.addColumn(new TableColumn(4, 100));
    tcm.addColumn(new TableColumn(5, 100));
    tcm.addColumn(new TableColumn(6, 80));
    return tcm;
  }

  /**
   * there is a specific amount formatter for column 10,
   * using the decimals of the country's default currency
   */
  @Override
  protected void configureTable() {
    // Two decimals are used when the country or its currency cannot be loaded. The empty catch
    // keeps this default.
    int decimals = 2;
    try {
      Country country = ABSSettings.getCurrentBusinessUnit().getPlant().
          getCountry();
      // The country is reloaded by ID so that its default currency is available.
      country = (Country) ProxyAppServer.getInstance().getCustomerMgr().
          genericLoad(country.getID(), Country.class);
      decimals = country.getDefaultCurrency().getDecimals();
    }
    catch (Exception e) {}
    AmountCellRenderer renderer = new AmountCellRenderer();
    renderer.setFractionDigits(decimals);
    table.setCellRenderer(10, renderer);
  }

  //=============================================================//
  //                      Header Panel                           //
  //=============================================================//

  /**
   * creates the header panel, that selects the identification method
   */
  @Override
  protected void createHeaderPanel() {
    // Bundle loading happens here because this method runs before the constructor body, which
    // reads res.
    res = ABSResourceBundle.getBundle("IDCodeRange_Res");

    headerPanel = new JPanel(new FlowLayout(FlowLayout.
        LEFT));

    //label for the id code type selection
    lblIdCodeType = new JLabel();
    lblIdCodeType.setText(res.getString("lblIdCodeType_Text"));

    // check which are the extra modules installed
    loadModules();

    //combo box for the id code type selection
    cmbIdCodeType = new IdCodeTypeComboModel().createComboBox();
    cmbIdCodeType.setNotNull(true);
    cmbIdCodeType.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    cmbIdCodeType.setToolTipText(res.getString("cmbIdCodeType_ToolTipText"));
    lblIdCodeType.setLabelFor(cmbIdCodeType);
    cmbIdCodeType.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // refresh the table with the selected range type
        actionPopulateTable();
      }
    });
    //add to header panel
    headerPanel.add(lblIdCodeType);
    headerPanel.add(cmbIdCodeType);
  }

  /**
   * action to be called when the form is entered and if the identification method
   * is changed by the user. Selects the ranges of that type
   */
  private void actionPopulateTable() {
    if (cmbIdCodeType.getSelectedItem() == null) {
      clearTable();
      return;
    }
    // filter the table with the defined id code type
    if (conditions == null) {
      conditions = new SelectionCriteria();
    }
    else {
      // One criteria object is reused, so its old conditions are cleared before the new type
      // filter is added.
      conditions.resetConditions();
    }
    int packageType = cmbIdCodeType.getSelectedOption();
    conditions.addCondition("packageType",
                            1, packageType,
                            9);
    // create the parent object for the new id code ranges and populate the table anyway
    configuration = new UniqueIdConfiguration();
    configuration.setPackageType(packageType);
    this.setParentObject(configuration);
    populate(conditions);
  }
  //=============================================================//
  //                    Dialog Panel                       //
  //=============================================================//

  public class IDCodeRangeDialog
      extends JDataEntryDialog {
    private boolean refreshParentTable = false;
    /**
     * @param accessLevel int
     * @param myModel IABSTableModel
     * @throws Exception
     */
    public IDCodeRangeDialog(int accessLevel, IABSTableModel myModel) throws
        Exception {
      super(accessLevel, myModel);
      setTitleForm(res.getString("titleID_Code_Range"));
    }

    @Override
    protected JABSPresentationObject createPresentationObject() {
      return new JIDCodeRange();
    }

    @Override
    public void actionWindowDeActivated(WindowEvent we) {
      // The parent table is only reloaded when a caller has set the flag, which avoids a query on
      // every deactivation.
      if (refreshParentTable) {
        getTablePanel().populate();
      }
    }

    public void setRefreshParentTable(boolean refreshParentTable) {
      this.refreshParentTable = refreshParentTable;
    }

    public boolean isRefreshParentTable() {
      return refreshParentTable;
    }

  }

  //=============================================================//
  //                  ID Code Type Selection                     //
  //=============================================================//

  private class IdCodeTypeComboModel
      extends ABSRBBtnGroupModel {

    IdCodeTypeComboModel() {
      //create a list with all id types that the company uses
      ArrayList optionValuesArrayList = new ArrayList();
      ArrayList optionTextArrayList = new ArrayList();
      optionValuesArrayList.add(1);
      optionTextArrayList.add(res.getString("lblProduct"));
      optionValuesArrayList.add(2);
      optionTextArrayList.add(res.getString("lblOR_Pack"));
      optionValuesArrayList.add(3);
      optionTextArrayList.add(res.getString("lblContainer"));
      optionValuesArrayList.add(4);
      optionTextArrayList.add(res.getString("lblBundles"));
      optionValuesArrayList.add(5);
      optionTextArrayList.add(res.getString("lblResidentialDomestic"));
      // ORS or being serviced by an ORBU unit enables the OR packs type.
      if (hasORS || isServicedByORBU) {
        optionValuesArrayList.add(6);
        optionTextArrayList.add(res.getString("lblORPacks"));
      }

      if (hasORS || hasCGPWorkspots || hasCleanroom || hasCleanroomBatches) {
        optionValuesArrayList.add(7);
        optionTextArrayList.add(res.getString("lblCarts"));
      }
      if (hasLCTTRANSACTIONS || hasBagTags) {
        optionValuesArrayList.add(8);
        optionTextArrayList.add(res.getString("lblBags"));
      }
      if (hasOutscanBulkByRoute) {
        optionValuesArrayList.add(9);
        optionTextArrayList.add(res.getString("lblPackers"));
      }

      // convert the list to a vector of values and visible texts.
      optionValues = new int[optionValuesArrayList.size()];
      for (int i = 0; i < optionValuesArrayList.size(); i++) {
        optionValues[i] = ( (Integer) optionValuesArrayList.get(i)).intValue();
      }
      optionText = new String[optionTextArrayList.size()];
      for (int i = 0; i < optionTextArrayList.size(); i++) {
        optionText[i] = (String) optionTextArrayList.get(i);
      }
    }

  }

  // if the user is in another business unit than the current the buttons
  // modify, duplicate and delete are not enabled.
  protected boolean isAnotherBusinessUnit() {
    return !btnModify.isEnabled();
  }

  // check which modules are installed
  protected void loadModules() {
    // If any call fails, the flags not yet set stay false, so the matching types are hidden or
    // left out of the list.
    try {
      hasORS = ProxyAppServer.getInstance().hasModule(ABSSettings.
          getCurrentBusinessUnit().getPlant().getCode(), "ORS");
      isServicedByORBU = ProxyAppServer.getInstance().getOrsMgr().
          isDeliverToBU(ABSSettings.getCurrentBusinessUnit().getID());
      hasLCTTRANSACTIONS = ProxyAppServer.getInstance().hasModule(ABSSettings.
          getCurrentBusinessUnit().getPlant().getCode(), "LCTTRANSACTIONS");
      hasBagTags = ProxyAppServer.getInstance().hasModule(ABSSettings.
          getCurrentBusinessUnit().getPlant().getCode(), "BAGTAGS");
      hasOutscanBulkByRoute = ProxyAppServer.getInstance().hasModule(ABSSettings.
          getCurrentBusinessUnit().getPlant().getCode(), "OUTSCANBULKPUTUPPERROUTE");
      hasCGPWorkspots = ProxyAppServer.getInstance().hasModule(ABSSettings.
          getCurrentBusinessUnit().getPlant().getCode(), "CGPWORKSPOTS");
      hasCleanroom = ProxyAppServer.getInstance().hasModule(ABSSettings.
          getCurrentBusinessUnit().getPlant().getCode(), "CLEANROOM");
      hasCleanroomBatches = ProxyAppServer.getInstance().hasModule(ABSSettings.
          getCurrentBusinessUnit().getPlant().getCode(), "CLEANROOMBATCHES");
      hasSTACKLABEL = ProxyAppServer.getInstance().hasModule(ABSSettings.
          getCurrentBusinessUnit().getPlant().getCode(), "STACKLABEL");
      containerModuleActive = ProxyAppServer.getInstance().hasModule(ABSSettings.
          getCurrentBusinessUnit().getPlant().getCode(), "KNT");
      matModuleActive = ProxyAppServer.getInstance().hasModule(ABSSettings.
          getCurrentBusinessUnit().getPlant().getCode(), "MATSTORAGE");

      hasUniqueBundles = ProxyAppServer.getInstance().hasModule(ABSSettings.
          getCurrentBusinessUnit().getPlant().getCode(), "UNIQUEBUNDLES");
      hasPwbBasis = ProxyAppServer.getInstance().hasModule(ABSSettings.
          getCurrentBusinessUnit().getPlant().getCode(), "PWBBASIS");
      hasBundleSort = ProxyAppServer.getInstance().hasModule(ABSSettings.
          getCurrentBusinessUnit().getPlant().getCode(), "BUNDLESORT");
    }
    catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex,ex.getMessage());
    }

  }

}
