/*
 * Builds a report dialog that collects the parameters for a sales monitor report and starts that
 * report in a background thread. initializeMainPanel creates and lays out the widgets and then
 * calls fillDefaults. After that, the plant, business unit and option listeners keep the dependent
 * combo boxes, search filters and "all" checkboxes in step. actionOk validates the selections in a
 * fixed order and turns the chosen option into either a string range or a number range. It then
 * hands every value to MyThread, which derives week and year figures, sets the report parameters
 * and opens a print preview.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.States;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Plant;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.ChainComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.MarketSegmentComboBox;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.DepotComboBox;
import obvatia.forms.plant.PlantComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The eight option rows share one pattern: a radio button, a from/to pair and an "all" checkbox.
 * Only the row picked in btnGroupOption is used in actionOk; the other rows stay cleared, disabled
 * and ticked.
 */
public class ReportSalesMonitorForm extends ABSReportFormSelectionDialog {

  /**
   * Assigned in initializeMainPanel, and every label and message text in this class is read from
   * it, so it must be loaded before any widget is built or any message is shown.
   */
  ABSResourceBundle res;

  // Ganz oben
  JABSFaddingLabel lblMainSelection;
  JABSFaddingLabel lblMiscSelection;

  // HAUPT-Bereich
  private JLabel lblPlant;
  private PlantComboBox cmbPlant;
  private JLabel lblInvoicePlant;
  private PlantComboBox cmbInvoicePlant;
  private JLabel lblBusinessUnit;
  private BusinessUnitComboBox cmbBusinessUnit;
  private JLabel lblInvoiceBusinessUnit;
  private BusinessUnitComboBox cmbInvoiceBusinessUnit;
  private JLabel lblFromDate;
  private JLabel lblToDate;
  private JABSDateField dfFromDate;
  private JABSDateField dfToDate;
  private JLabel lblInclude;
  private JABSCheckBox cbIncludeTaxes;
  private JLabel lblOption;
  private ABSRBBtnGroup btnGroupOption;
  /**
   * Option value (1 to 8) that was selected before the latest radio change; MyRBChangeListener
   * reads it to lock and re-tick the previous row's "all" checkbox. -1 means no option has been
   * recorded yet.
   */
  private int prevValue = -1;
  
  private JLabel lblFromDepot;
  private JLabel lblToDepot;
  private DepotComboBox cmbFromDepot;
  private DepotComboBox cmbToDepot;
  private JABSCheckBox cbAllDepots;
  
  private JLabel lblFromRoute;
  private JLabel lblToRoute;
  private RouteComboBox cmbFromRoute;
  private RouteComboBox cmbToRoute;
  private JABSCheckBox cbAllRoutes;
  
  private JLabel lblFromState;
  private JLabel lblToState;
  private StatesComboBox cmbFromState;
  private StatesComboBox cmbToState;
  private JABSCheckBox cbAllStates;
  
  private JLabel lblFromMarketSegment;
  private JLabel lblToMarketSegment;
  private MarketSegmentComboBox cmbFromMarketSegment;
  private MarketSegmentComboBox cmbToMarketSegment;
  private JABSCheckBox cbAllMarketSegments;
  
  private JLabel lblFromSICCode;
  private JLabel lblToSICCode;
  private JABSStringTextField txtFromSICCode;
  private JABSStringTextField txtToSICCode;
  private JABSCheckBox cbAllSICCodes;
  
  private JLabel lblFromChain;
  private JLabel lblToChain;
  private ChainComboBox cmbFromChain;
  private ChainComboBox cmbToChain;
  private JABSCheckBox cbAllChains;
  
  private JLabel lblFromMasterAccount;
  private JLabel lblToMasterAccount;
  private JABSCustomerSearchField srfFromMasterAccount;
  private JABSCustomerSearchField srfToMasterAccount;
  private JABSCheckBox cbAllMasterAccounts;
  
  private JLabel lblFromCustomer;
  private JLabel lblToCustomer;
  private JABSCustomerSearchField srfFromCustomer;
  private JABSCustomerSearchField srfToCustomer;
  private JABSCheckBox cbAllCustomers;

  private JABSCheckBox cbShowDetails;

  /**
   * Lowest and highest customers, loaded from the customer manager in fillDefaults; they stay null
   * if that server call fails.
   */
  Customer minCustomer;
  Customer maxCustomer;
  
  /**
   * Plant ID last used to refresh the dependent combos, or -1 after the plant box was empty; it
   * lets repeated events for the same plant skip the refreshes.
   */
  private long lastPlantID;
  /**
   * Same role as lastPlantID, but for the invoice plant box and only its business unit combo.
   */
  private long lastInvoicePlantID;
  
  /**
   * The title text comes from res, so this line depends on res having been loaded while the
   * superclass was being set up.
   */
  public ReportSalesMonitorForm(Frame frame) throws Exception {
    super(frame);
    setTitle(res.getString("titleSalesMonitor"));
  }

  /**
   * Resets the form to its start state: plant lists loaded, business units matching the selected
   * plants, option 1 chosen and every range cleared and covered by a ticked "all" checkbox. It
   * writes to every widget, so it may only run after initializeMainPanel has created them all.
   */
  private void fillDefaults() {
    // Loads the plant list first so that the selection read on the next line reflects fresh data;
    // a null selection falls back to refreshing the business units with -1.
    cmbPlant.refresh(null);
    if (cmbPlant.getSelectedItem() != null) {
      cmbBusinessUnit.refresh(((Plant) cmbPlant.getSelectedItem()).getID());
    } else {
      cmbBusinessUnit.refresh(-1L);
    }

    // The invoice plant box is not refreshed here; its business unit list is built from whatever
    // plant it already shows, or from -1 when it shows none.
    if (cmbInvoicePlant.getSelectedItem() != null) {
        cmbInvoiceBusinessUnit.refresh(((Plant) cmbInvoicePlant.getSelectedItem()).getID());
      } else {
        cmbInvoiceBusinessUnit.refresh(-1L);
      }
    
    // Both boundary customers are fetched from the application server; any exception is passed to
    // ExceptionHandler and the form keeps going with the fields left null.
    try {
      minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().
          getMinCustomer(false, false, 0L, false, null);
      maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().
          getMaxCustomer(false, false, 0L, false, null);

    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }
    
    // Option 1 is selected before the rows are disabled, so the form opens with depots as the
    // active option.
    btnGroupOption.setSelectedValue(1);
    setDepotSelectionEnabled(false);
    setRouteSelectionEnabled(false);
    setStateSelectionEnabled(false);
    setMarketSegmentSelectionEnabled(false);
    setSICCodeSelectionEnabled(false);
    setChainSelectionEnabled(false);
    setMasterAccountSelectionEnabled(false);
    setCustomerSelectionEnabled(false);
    // Only the depot checkbox stays enabled because option 1 is the active row; every other "all"
    // checkbox is ticked and locked until its option is chosen.
    cbAllDepots.setSelected(true);
    cbAllDepots.setEnabled(true);
    // Recording 1 here means that the first radio change resets the depot row in the listener's
    // second switch.
    prevValue = 1;
    cbAllRoutes.setSelected(true);
    cbAllRoutes.setEnabled(false);
    cbAllStates.setSelected(true);
    cbAllStates.setEnabled(false);
    cbAllMarketSegments.setSelected(true);
    cbAllMarketSegments.setEnabled(false);
    cbAllSICCodes.setSelected(true);
    cbAllSICCodes.setEnabled(false);
    cbAllChains.setSelected(true);
    cbAllChains.setEnabled(false);
    cbAllMasterAccounts.setSelected(true);
    cbAllMasterAccounts.setEnabled(false);
    cbAllCustomers.setSelected(true);
    cbAllCustomers.setEnabled(false);
    // Details start unticked; only option 8 later forces them on.
    cbShowDetails.setSelected(false);
  }

  /**
   * Radio model for the eight grouping options. Each option value matches a case in
   * MyRBChangeListener and actionOk, and is passed on to the report as PARAM_OPTION.
   */
  private class OptionRBBtnGroup extends ABSRBBtnGroupModel {

    /**
     * Loads its own copy of the bundle because this field is initialised while the object is
     * built, before the outer res field can be relied on.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReportSalesMonitorForm_Res");

    OptionRBBtnGroup() {
      // The two arrays run in parallel: index i holds value i+1 and its label, for example index 2
      // holds value 3 and the state label. The labels are taken from the "from" row labels.
      optionValues = new int[8];
      optionText = new String[8];
      optionValues[0] = 1;
      optionText[0] = res.getString("lblFromDepot");
      optionValues[1] = 2;
      optionText[1] = res.getString("lblFromRoute");
      optionValues[2] = 3;
      optionText[2] = res.getString("lblFromState");
      optionValues[3] = 4;
      optionText[3] = res.getString("lblFromMarketSegment");
      optionValues[4] = 5;
      optionText[4] = res.getString("lblFromSICCode");
      optionValues[5] = 6;
      optionText[5] = res.getString("lblFromChain");
      optionValues[6] = 7;
      optionText[6] = res.getString("lblFromMasterAccount");
      optionValues[7] = 8;
      optionText[7] = res.getString("lblFromCustomer");
    }
  }

  /**
   * Switching off clears both depot boxes, then locks them. Switching on unlocks them and
   * preselects the first and the last entry, so the starting range covers the whole list; for a
   * list of 5 depots that means index 0 to index 4.
   */
  private void setDepotSelectionEnabled(boolean enable) {
    if (!enable) {
      cmbFromDepot.clearField();
      cmbToDepot.clearField();
    }
    cmbFromDepot.setEnabled(enable);
    cmbToDepot.setEnabled(enable);
    if (enable) {
      cmbFromDepot.setSelectedIndex(0);
      cmbToDepot.setSelectedIndex(cmbToDepot.getModel().getSize() - 1);
    }    
  }

  /**
   * Same clear, lock or unlock and full-range preselect as for depots, applied to the route boxes.
   */
  private void setRouteSelectionEnabled(boolean enable) {
    if (!enable) {
      cmbFromRoute.clearField();
      cmbToRoute.clearField();
    }
    cmbFromRoute.setEnabled(enable);
    cmbToRoute.setEnabled(enable);
    if (enable) {
      cmbFromRoute.setSelectedIndex(0);
      cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() - 1);
    }
  }

  /**
   * Same pattern for the state boxes: the first entry becomes the lower bound and the last entry
   * the upper bound when enabled.
   */
  private void setStateSelectionEnabled(boolean enable) {
    if (!enable) {
      cmbFromState.clearField();
      cmbToState.clearField();
    }
    cmbFromState.setEnabled(enable);
    cmbToState.setEnabled(enable);
    if (enable) {
      cmbFromState.setSelectedIndex(0);
      cmbToState.setSelectedIndex(cmbToState.getModel().getSize() - 1);
    }
  }

  /**
   * Same pattern for the market segment boxes.
   */
  private void setMarketSegmentSelectionEnabled(boolean enable) {
    if (!enable) {
      cmbFromMarketSegment.clearField();
      cmbToMarketSegment.clearField();
    }
    cmbFromMarketSegment.setEnabled(enable);
    cmbToMarketSegment.setEnabled(enable);
    if (enable) {
      cmbFromMarketSegment.setSelectedIndex(0);
      cmbToMarketSegment.setSelectedIndex(cmbToMarketSegment.getModel().getSize() - 1);
    }
  }

  /**
   * SIC codes are typed rather than picked, so enabling fills in text instead of selecting items:
   * an empty lower bound and "ZZZZZZ" as the upper bound, six characters to match the field width.
   */
  private void setSICCodeSelectionEnabled(boolean enable) {
    if (!enable) {
      txtFromSICCode.clearField();
      txtToSICCode.clearField();
    }
    txtFromSICCode.setEnabled(enable);
    txtToSICCode.setEnabled(enable);
    if (enable) {
      txtFromSICCode.setText("");
      txtToSICCode.setText("ZZZZZZ");
    }
  }

  private void setChainSelectionEnabled(boolean enable) {
    if (!enable) {
      cmbFromChain.clearField();
      cmbToChain.clearField();
    }
    cmbFromChain.setEnabled(enable);
    cmbToChain.setEnabled(enable);
    if (enable) {
      cmbFromChain.setSelectedIndex(0);
      cmbToChain.setSelectedIndex(cmbToChain.getModel().getSize() - 1);
    }
  }

  /**
   * Search fields have no list to preselect from, so enabling only unlocks them; the user has to
   * pick both master accounts before actionOk accepts the range.
   */
  private void setMasterAccountSelectionEnabled(boolean enable) {
    if (!enable) {
      srfFromMasterAccount.clearField();
      srfToMasterAccount.clearField();
    }
    srfFromMasterAccount.setEnabled(enable);
    srfToMasterAccount.setEnabled(enable);
  }

  /**
   * Same as for master accounts: clear on disable, and no preset values on enable.
   */
  private void setCustomerSelectionEnabled(boolean enable) {
    if (!enable) {
      srfFromCustomer.clearField();
      srfToCustomer.clearField();
    }
    srfFromCustomer.setEnabled(enable);
    srfToCustomer.setEnabled(enable);
  }

  /**
   * Limits all four customer search fields to customers whose default business unit is the one in
   * cmbBusinessUnit. It reads only cmbBusinessUnit, so the filter follows that box whichever of
   * the two business unit boxes fired. It returns early and leaves the old criteria in place when
   * no business unit is selected.
   */
  private void checkBUSelection() {
    if (cmbBusinessUnit.getSelectedItem() == null) {
      return;
    }
    long buID = ((BusinessUnit) cmbBusinessUnit.getSelectedItem()).getID();
    // Old criteria are dropped first so that a change of business unit replaces the filter instead
    // of keeping one built for the previous unit.
    srfFromCustomer.setAdditionalSelectionCriteria(null);
    srfToCustomer.setAdditionalSelectionCriteria(null);
    srfFromMasterAccount.setAdditionalSelectionCriteria(null);
    srfToMasterAccount.setAdditionalSelectionCriteria(null);

    // Customers and master accounts get separate criteria objects, each holding the same business
    // unit condition; each pair of from/to fields shares one object.
    SelectionCriteria sc1 = new SelectionCriteria();
    SelectionCriteria sc2 = new SelectionCriteria();
    
    sc1.addCondition("defaultbu_id", 1, Long.valueOf(buID), 9);
    srfFromCustomer.setAdditionalSelectionCriteria(sc1);
    srfToCustomer.setAdditionalSelectionCriteria(sc1);

    sc2.addCondition("defaultbu_id", 1, Long.valueOf(buID), 9);
    srfFromMasterAccount.setAdditionalSelectionCriteria(sc2);
    srfToMasterAccount.setAdditionalSelectionCriteria(sc2);
    // The master account flag is set again after the criteria change, so those two fields keep
    // searching only master accounts.
    srfFromMasterAccount.setFilterForMasterAccount(true);
    srfToMasterAccount.setFilterForMasterAccount(true);
  }

  /**
   * Runs on both action and item events of the plant box, so one change can call it several times.
   * The lastPlantID guard turns the repeats into no-ops, and only a real plant change reloads the
   * business units, depots and routes for that plant.
   */
  private void checkPlantSelection() {
    if (cmbPlant.getSelectedItem() == null) {
      // With no plant, the business units are reloaded with -1 and the stored ID is reset, so
      // choosing any plant afterwards counts as a change.
      lastPlantID = -1;
      cmbBusinessUnit.refresh(-1L);
      return;
    }
    long plantID = ((Plant) cmbPlant.getSelectedItem()).getID();
    if (lastPlantID == plantID) {
      return;
    }
    lastPlantID = plantID;
    cmbBusinessUnit.refresh(plantID);
    // Depot and route lists depend on the plant and are reloaded here; the state, market segment
    // and chain lists are not tied to the plant in this class.
    cmbFromDepot.refresh(plantID);
    cmbToDepot.refresh(plantID);
    cmbFromRoute.refresh(plantID);
    cmbToRoute.refresh(plantID);
    
  }

  /**
   * Counterpart of checkPlantSelection for the invoice plant: the same guard against repeated
   * events, but only the invoice business unit list is reloaded.
   */
  private void checkInvoicePlantSelection() {
    if (cmbInvoicePlant.getSelectedItem() == null) {
      lastInvoicePlantID = -1;
      cmbInvoiceBusinessUnit.refresh(-1L);
      return;
    }
    long plantID = ((Plant) cmbInvoicePlant.getSelectedItem()).getID();
    if (lastInvoicePlantID == plantID) {
      return;
    }
    lastInvoicePlantID = plantID;
    cmbInvoiceBusinessUnit.refresh(plantID);
    
  }
  
  /**
   * Reacts to radio changes by switching the active option row. Every row is first cleared and
   * disabled. The new row's "all" checkbox is then unlocked and ticked, and the previous row's
   * checkbox is locked and ticked. So at most one "all" checkbox is enabled at any time.
   */
  private class MyRBChangeListener implements PropertyChangeListener {

    public void propertyChange(PropertyChangeEvent evt) {
      // Property events with an unchanged value, or from another source, are ignored, so re-firing
      // the same option does not wipe ranges the user has entered.
      if (evt.getSource() == btnGroupOption &&
          prevValue != btnGroupOption.getSelectedValue()) {
        // Clearing every range here means the new row always starts from "all", whatever was typed
        // into the row that is being left.
        setDepotSelectionEnabled(false);
        setRouteSelectionEnabled(false);
        setStateSelectionEnabled(false);
        setMarketSegmentSelectionEnabled(false);
        setSICCodeSelectionEnabled(false);
        setChainSelectionEnabled(false);
        setMasterAccountSelectionEnabled(false);
        setCustomerSelectionEnabled(false);

        // Example: switching from option 1 to option 3 enables and ticks cbAllStates and unticks
        // but unlocks show details; the second switch below then locks cbAllDepots, and prevValue
        // becomes 3.
        switch (btnGroupOption.getSelectedValue()) {
          case 1:
            cbAllDepots.setEnabled(true);
            cbAllDepots.setSelected(true);          
            cbShowDetails.setSelected(false);
            cbShowDetails.setEnabled(true);
            break;
          case 2:
            cbAllRoutes.setEnabled(true);
            cbAllRoutes.setSelected(true);          
            cbShowDetails.setSelected(false);
            cbShowDetails.setEnabled(true);
            break;
          case 3:
            cbAllStates.setEnabled(true);
            cbAllStates.setSelected(true);          
            cbShowDetails.setSelected(false);
            cbShowDetails.setEnabled(true);
            break;
          case 4:
            cbAllMarketSegments.setEnabled(true);
            cbAllMarketSegments.setSelected(true);          
            cbShowDetails.setSelected(false);
            cbShowDetails.setEnabled(true);
            break;
          case 5:
            cbAllSICCodes.setEnabled(true);
            cbAllSICCodes.setSelected(true);          
            cbShowDetails.setSelected(false);
            cbShowDetails.setEnabled(true);
            break;
          case 6:
            cbAllChains.setEnabled(true);
            cbAllChains.setSelected(true);          
            cbShowDetails.setSelected(false);
            cbShowDetails.setEnabled(true);
            break;
          case 7:
            cbAllMasterAccounts.setEnabled(true);
            cbAllMasterAccounts.setSelected(true);          
            cbShowDetails.setSelected(false);
            cbShowDetails.setEnabled(true);
            break;
          // Customer grouping forces show details on and locks the checkbox, so a customer report
          // always carries details; leaving option 8 for another option unlocks and unticks it
          // again.
          case 8:
            cbAllCustomers.setEnabled(true);
            cbAllCustomers.setSelected(true);          
            cbShowDetails.setSelected(true);
            cbShowDetails.setEnabled(false);
            break;
        }
        // Locks the row that was active before. Its checkbox is re-ticked so it cannot stay
        // unticked with its range fields disabled.
        switch (prevValue) {
          // -1 is treated like option 1, because fillDefaults leaves the depot checkbox as the one
          // that starts enabled.
          case -1:
            cbAllDepots.setEnabled(false);
            cbAllDepots.setSelected(true);          
            break;
          case 1:
            cbAllDepots.setEnabled(false);
            cbAllDepots.setSelected(true);          
            break;
          case 2:
            cbAllRoutes.setEnabled(false);
            cbAllRoutes.setSelected(true);          
            break;
          case 3:
            cbAllStates.setEnabled(false);
            cbAllStates.setSelected(true);          
            break;
          case 4:
            cbAllMarketSegments.setEnabled(false);
            cbAllMarketSegments.setSelected(true);          
            break;
          case 5:
            cbAllSICCodes.setEnabled(false);
            cbAllSICCodes.setSelected(true);          
            break;
          case 6:
            cbAllChains.setEnabled(false);
            cbAllChains.setSelected(true);          
            break;
          case 7:
            cbAllMasterAccounts.setEnabled(false);
            cbAllMasterAccounts.setSelected(true);          
            break;
          case 8:
            cbAllCustomers.setEnabled(false);
            cbAllCustomers.setSelected(true);          
            break;
        }
        // Stored only after both switches, so the next change resets this option's row.
        prevValue = btnGroupOption.getSelectedValue();
      }
    }
  }  
  
  
  /**
   * {@inheritDoc}
   */
  public void initializeMainPanel() throws Exception {
    // Loaded first, because every setText call below reads from it.
    res = ABSResourceBundle.getBundle("ReportSalesMonitorForm_Res");

    lblMainSelection = new JABSFaddingLabel();
    lblMainSelection.setText(res.getString("lblMain"));
    lblMiscSelection = new JABSFaddingLabel();
    lblMiscSelection.setText(res.getString("lblMisc"));

    lblPlant = new JLabel();
    lblPlant.setText(res.getString("lblPlant"));
    cmbPlant = PlantComboBox.createComboBox(false); // keine abgeschlossenen werke
    cmbPlant.setNotNull(true);
    cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblPlant.setLabelFor(cmbPlant);
    // The same check is attached as both action and item listener, so a change is caught whichever
    // event the combo box fires; checkPlantSelection ignores the repeats.
    cmbPlant.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        checkPlantSelection();
      }
    });
    cmbPlant.addItemListener(new ItemListener(){

      public void itemStateChanged(ItemEvent e) {
        checkPlantSelection();
      }
    });

    lblInvoicePlant= new JLabel();
    lblInvoicePlant.setText(res.getString("lblInvoicePlant"));
    cmbInvoicePlant= PlantComboBox.createComboBox(false); // keine abgeschlossenen werke
    cmbInvoicePlant.setNotNull(true);
    cmbInvoicePlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblInvoicePlant.setLabelFor(cmbInvoicePlant);
    cmbInvoicePlant.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        checkInvoicePlantSelection();
      }
    });
    cmbInvoicePlant.addItemListener(new ItemListener(){

      public void itemStateChanged(ItemEvent e) {
        checkInvoicePlantSelection();
      }
    });

    
    // Changes of the processing business unit rebuild the customer and master account filters
    // through checkBUSelection.
    lblBusinessUnit = new JLabel();
    lblBusinessUnit.setText(res.getString("lblBusinessUnit"));
    cmbBusinessUnit = new BusinessUnitComboBox();
    cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbBusinessUnit.setNotNull(true);
    lblBusinessUnit.setLabelFor(cmbBusinessUnit);
    cmbBusinessUnit.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        checkBUSelection();
      }
    });
    cmbBusinessUnit.addItemListener(new ItemListener(){

      public void itemStateChanged(ItemEvent e) {
        checkBUSelection();
      }
    });
    
    lblInvoiceBusinessUnit= new JLabel();
    lblInvoiceBusinessUnit.setText(res.getString("lblInvoiceBusinessUnit"));
    cmbInvoiceBusinessUnit = new BusinessUnitComboBox();
    cmbInvoiceBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbInvoiceBusinessUnit.setNotNull(true);
    lblInvoiceBusinessUnit.setLabelFor(cmbInvoiceBusinessUnit);
    // Wired to checkBUSelection as well, which reads only cmbBusinessUnit, so a change here
    // rebuilds the same filter from the processing business unit.
    cmbInvoiceBusinessUnit.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        checkBUSelection();
      }
    });
    
    cmbInvoiceBusinessUnit.addItemListener(new ItemListener(){

      public void itemStateChanged(ItemEvent e) {
        checkBUSelection();
      }
    });    
    
    // Both dates are mandatory, and actionOk additionally rejects a from date later than the to
    // date.
    lblFromDate = new JLabel();
    lblFromDate.setText(res.getString("lblFromDate"));
    dfFromDate = new JABSDateField();
    dfFromDate.setNotNull(true);

    lblToDate = new JLabel();
    lblToDate.setText(res.getString("lblTo"));
    dfToDate = new JABSDateField();
    dfToDate.setNotNull(true);
    
    // Pairs the two date fields through the inherited helper; every from/to pair below is linked
    // the same way, except the SIC code text fields.
    linkFromToField(dfFromDate, dfToDate);

    lblInclude = new JLabel();
    lblInclude.setText(res.getString("lblInclude"));
    cbIncludeTaxes = new JABSCheckBox();
    cbIncludeTaxes.setText(res.getString("cbIncludeTaxes"));

    lblOption = new JLabel();
    lblOption.setText(res.getString("lblOption"));
    // Builds the radio group from OptionRBBtnGroup, so the values read through getSelectedValue
    // are 1 to 8.
    btnGroupOption = new OptionRBBtnGroup().createABSRBBtnGroup();
    // From here on, every change of option goes through MyRBChangeListener, which also clears and
    // locks the range fields.
    btnGroupOption.addPropertyChangeListener(new MyRBChangeListener());

    //  Depot
    cmbFromDepot = DepotComboBox.createComboBox();
    cmbFromDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromDepot.setNotNull(true);

    lblToDepot = new JLabel();
    lblToDepot.setText(res.getString("lblTo"));
    cmbToDepot = DepotComboBox.createComboBox();
    cmbToDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToDepot.setNotNull(true);

    linkFromToField(cmbFromDepot, cmbToDepot);

    cbAllDepots = new JABSCheckBox();
    cbAllDepots.setText(res.getString("lblAll"));
    // A ticked "all" box disables and clears the depot range; unticking it enables the boxes with
    // the widest range preselected. The other seven "all" checkboxes below follow the same rule
    // for their own rows.
    cbAllDepots.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        setDepotSelectionEnabled(!cbAllDepots.isSelected());
      }
    });

    // Routen
    cmbFromRoute = RouteComboBox.createComboBox(true);
    cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromRoute.setNotNull(true);
    cmbFromRoute.setRouteActive("");  // auch inaktive

    lblToRoute = new JLabel();
    lblToRoute.setText(res.getString("lblTo"));
    cmbToRoute = RouteComboBox.createComboBox(true);
    cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToRoute.setNotNull(true);
    cmbToRoute.setRouteActive("");  // auch inaktive

    linkFromToField(cmbFromRoute, cmbToRoute);

    cbAllRoutes = new JABSCheckBox();
    cbAllRoutes.setText(res.getString("lblAll"));
    cbAllRoutes.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        setRouteSelectionEnabled(!cbAllRoutes.isSelected());
      }
    });

    //  States
    cmbFromState = StatesComboBox.createComboBox();
    cmbFromState.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromState.setNotNull(true);

    lblToState = new JLabel();
    lblToState.setText(res.getString("lblTo"));
    cmbToState = StatesComboBox.createComboBox();
    cmbToState.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToState.setNotNull(true);

    linkFromToField(cmbFromState, cmbToState);

    cbAllStates = new JABSCheckBox();
    cbAllStates.setText(res.getString("lblAll"));
    cbAllStates.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        setStateSelectionEnabled(!cbAllStates.isSelected());
      }
    });

    //  MarketSegment
    cmbFromMarketSegment = MarketSegmentComboBox.createComboBox();
    cmbFromMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromMarketSegment.setNotNull(true);

    lblToMarketSegment = new JLabel();
    lblToMarketSegment.setText(res.getString("lblTo"));
    cmbToMarketSegment = MarketSegmentComboBox.createComboBox();
    cmbToMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToMarketSegment.setNotNull(true);

    linkFromToField(cmbFromMarketSegment, cmbToMarketSegment);

    cbAllMarketSegments = new JABSCheckBox();
    cbAllMarketSegments.setText(res.getString("lblAll"));
    cbAllMarketSegments.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        setMarketSegmentSelectionEnabled(!cbAllMarketSegments.isSelected());
      }
    });

    // SICCode
    txtFromSICCode = new JABSStringTextField(6);
    txtFromSICCode.setNotNull(false);
    txtFromSICCode.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

    lblToSICCode = new JLabel();
    lblToSICCode.setText(res.getString("lblTo"));
    txtToSICCode = new JABSStringTextField(6);
    txtToSICCode.setNotNull(false);
    txtToSICCode.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

    cbAllSICCodes = new JABSCheckBox();
    cbAllSICCodes.setText(res.getString("lblAll"));
    cbAllSICCodes.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        setSICCodeSelectionEnabled(!cbAllSICCodes.isSelected());
      }
    });

    //  Chains
    cmbFromChain = ChainComboBox.createComboBox();
    cmbFromChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromChain.setNotNull(true);

    lblToChain = new JLabel();
    lblToChain.setText(res.getString("lblTo"));
    cmbToChain = ChainComboBox.createComboBox();
    cmbToChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToChain.setNotNull(true);

    linkFromToField(cmbFromChain, cmbToChain);

    cbAllChains = new JABSCheckBox();
    cbAllChains.setText(res.getString("lblAll"));
    cbAllChains.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        setChainSelectionEnabled(!cbAllChains.isSelected());
      }
    });

    //  MasterAccounts
    srfFromMasterAccount = new JABSCustomerSearchField();
    // Both master account fields search only master accounts from the start; checkBUSelection sets
    // this flag again after each business unit change.
    srfFromMasterAccount.setFilterForMasterAccount(true);
    srfFromMasterAccount.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromMasterAccount.setNotNull(true);

    lblToMasterAccount = new JLabel();
    lblToMasterAccount.setText(res.getString("lblTo"));
    srfToMasterAccount = new JABSCustomerSearchField();
    srfToMasterAccount.setFilterForMasterAccount(true);
    srfToMasterAccount.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToMasterAccount.setNotNull(true);

    linkFromToField(srfFromMasterAccount, srfToMasterAccount);

    cbAllMasterAccounts = new JABSCheckBox();
    cbAllMasterAccounts.setText(res.getString("lblAll"));
    cbAllMasterAccounts.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        setMasterAccountSelectionEnabled(!cbAllMasterAccounts.isSelected());
      }
    });

    //  Customers
    srfFromCustomer = new JABSCustomerSearchField();
    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromCustomer.setNotNull(true);

    lblToCustomer = new JLabel();
    lblToCustomer.setText(res.getString("lblTo"));
    srfToCustomer = new JABSCustomerSearchField();
    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToCustomer.setNotNull(true);

    linkFromToField(srfFromCustomer, srfToCustomer);

    cbAllCustomers = new JABSCheckBox();
    cbAllCustomers.setText(res.getString("lblAll"));
    cbAllCustomers.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
      }
    });

    cbShowDetails = new JABSCheckBox();
    cbShowDetails.setText(res.getString("cbShowDetails"));

    // MAIN PANEL erzeugen
    mainPanel = new ABSGridBagPanel();
    mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, 2);
    mainPanel.addComponent(lblPlant, 2, 1);
    mainPanel.addComponent(cmbPlant, 2, 2, 3, 1);
    mainPanel.addComponent(lblBusinessUnit, 3, 1);
    mainPanel.addComponent(cmbBusinessUnit, 3, 2, 3, 1);    
    mainPanel.addComponent(lblInvoicePlant, 2, 5);
    mainPanel.addComponent(cmbInvoicePlant, 2, 6, 3, 1);
    mainPanel.addComponent(lblInvoiceBusinessUnit, 3, 5);
    mainPanel.addComponent(cmbInvoiceBusinessUnit, 3, 6, 3, 1);
    mainPanel.addComponent(lblFromDate, 4, 1);
    mainPanel.addComponent(dfFromDate, 4, 2, 3, 1);
    mainPanel.addComponent(lblToDate, 4, 5);
    mainPanel.addComponent(dfToDate, 4, 6, 3, 1);
    mainPanel.addComponent(lblInclude, 5, 1);
    mainPanel.addComponent(cbIncludeTaxes, 5, 2, 3, 1);
    mainPanel.addComponent(lblOption, 6, 1);
    // getRBButton takes the option value, not an index, so value 1 (depots) goes to row 7 and
    // value 8 (customers) goes to row 14.
    mainPanel.addComponent(btnGroupOption.getRBButton(1), 7, 1, 1, 1);
    mainPanel.addComponent(cmbFromDepot, 7, 2, 3, 1);
    mainPanel.addComponent(lblToDepot, 7, 5);
    mainPanel.addComponent(cmbToDepot, 7, 6, 3, 1);
    mainPanel.addComponent(cbAllDepots, 7, 9, 1, 1);
    mainPanel.addComponent(btnGroupOption.getRBButton(2), 8, 1, 1, 1);
    mainPanel.addComponent(cmbFromRoute, 8, 2, 3, 1);
    mainPanel.addComponent(lblToRoute, 8, 5);
    mainPanel.addComponent(cmbToRoute, 8, 6, 3, 1);
    mainPanel.addComponent(cbAllRoutes, 8, 9, 1, 1);
    mainPanel.addComponent(btnGroupOption.getRBButton(3), 9, 1, 1, 1);
    mainPanel.addComponent(cmbFromState, 9, 2, 3, 1);
    mainPanel.addComponent(lblToState, 9, 5);
    mainPanel.addComponent(cmbToState, 9, 6, 3, 1);
    mainPanel.addComponent(cbAllStates, 9, 9, 1, 1);
    mainPanel.addComponent(btnGroupOption.getRBButton(4), 10, 1, 1, 1);
    mainPanel.addComponent(cmbFromMarketSegment, 10, 2, 3, 1);
    mainPanel.addComponent(lblToMarketSegment, 10, 5);
    mainPanel.addComponent(cmbToMarketSegment, 10, 6, 3, 1);
    mainPanel.addComponent(cbAllMarketSegments, 10, 9, 1, 1);
    mainPanel.addComponent(btnGroupOption.getRBButton(5), 11, 1, 1, 1);
    mainPanel.addComponent(txtFromSICCode, 11, 2, 3, 1);
    mainPanel.addComponent(lblToSICCode, 11, 5);
    mainPanel.addComponent(txtToSICCode, 11, 6, 3, 1);
    mainPanel.addComponent(cbAllSICCodes, 11, 9, 1, 1);
    mainPanel.addComponent(btnGroupOption.getRBButton(6), 12, 1, 1, 1);
    mainPanel.addComponent(cmbFromChain, 12, 2, 3, 1);
    mainPanel.addComponent(lblToChain, 12, 5);
    mainPanel.addComponent(cmbToChain, 12, 6, 3, 1);
    mainPanel.addComponent(cbAllChains, 12, 9, 1, 1);
    mainPanel.addComponent(btnGroupOption.getRBButton(7), 13, 1, 1, 1);
    mainPanel.addComponent(srfFromMasterAccount, 13, 2, 3, 1);
    mainPanel.addComponent(lblToMasterAccount, 13, 5);
    mainPanel.addComponent(srfToMasterAccount, 13, 6, 3, 1);
    mainPanel.addComponent(cbAllMasterAccounts, 13, 9, 1, 1);
    mainPanel.addComponent(btnGroupOption.getRBButton(8), 14, 1, 1, 1);
    mainPanel.addComponent(srfFromCustomer, 14, 2, 3, 1);
    mainPanel.addComponent(lblToCustomer, 14, 5);
    mainPanel.addComponent(srfToCustomer, 14, 6, 3, 1);
    mainPanel.addComponent(cbAllCustomers, 14, 9, 1, 1);
    mainPanel.addFilledComponent(lblMiscSelection, 15, 1, 9, 1, 2);
    mainPanel.addComponent(cbShowDetails, 16, 2, 3, 1);

    // Called last because fillDefaults touches every widget created above.
    fillDefaults();
  }

  /**
   * Validates the dialog in a fixed order: plant, business unit, invoice plant, invoice business
   * unit, from date, to date, date order, and finally the chosen option's range. The first failure
   * shows an error and returns false. On success it resolves the report language, starts MyThread
   * and returns true; it returns false if starting the thread throws.
   */
  public boolean actionOk() {

    // Plant
    if (cmbPlant.getSelectedItem() == null) {
      JOptionPane.showMessageDialog(this, res.getString("msgPlant"),
                                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // Only the plant code is sent to the report, while business units are sent by ID.
    String plantCode = ( (Plant) cmbPlant.getSelectedItem()).getCode();

    // BusinessUnit
    if (cmbBusinessUnit.getSelectedItem() == null) {
      JOptionPane.showMessageDialog(this, res.getString("msgBusinessUnit"),
                                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    long businessUnitId = ( (BusinessUnit) cmbBusinessUnit.getSelectedItem()).getID();
    
 // Invoice Plant
    if (cmbInvoicePlant.getSelectedItem() == null) {
      // The invoice plant check reuses the plant message, and the invoice business unit check
      // below reuses the business unit message.
      JOptionPane.showMessageDialog(this, res.getString("msgPlant"),
                                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    String plantInvoiceCode = ( (Plant) cmbInvoicePlant.getSelectedItem()).getCode();

    // Invoice BusinessUnit
    if (cmbInvoiceBusinessUnit.getSelectedItem() == null) {
      JOptionPane.showMessageDialog(this, res.getString("msgBusinessUnit"),
                                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    long businessInvoiceUnitId = ( (BusinessUnit) cmbInvoiceBusinessUnit.getSelectedItem()).getID();
    
    
    // An option sets only one of the two range pairs: number options (routes, master accounts,
    // customers) fill minNumber and maxNumber, and the others fill minString and maxString. The
    // unused pair is sent to the report as -1 or "".
    long minNumber = -1;
    long maxNumber = -1;
    String minString = "";
    String maxString = "";
    // min Date
    if (dfFromDate.getDate() == null) {
      JOptionPane.showMessageDialog(this,
                                    res.getString("msgMinDate"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // The date is read only after the null check, because getSQLDate would have nothing to convert
    // otherwise.
    Date minDate = dfFromDate.getSQLDate();
    
    if (dfToDate.getDate() == null) {
      JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    Date maxDate = dfToDate.getSQLDate();
    
    // Equal dates pass, so a single-day period is allowed; only a from date after the to date is
    // rejected.
    if (minDate.compareTo(maxDate) >0) {
      JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    boolean includeTaxes = cbIncludeTaxes.isSelected();
    
    // Each case either reads and checks the user's range, or, when its "all" box is ticked, uses
    // fixed bounds that the report receives in place of a user range.
    int selectedOption = btnGroupOption.getSelectedValue();
    switch (selectedOption) {
      case 1:
        if (!cbAllDepots.isSelected()) {
          if (cmbFromDepot.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Depot"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
          minString = ( (Depot) cmbFromDepot.getSelectedItem()).getCode();
          if (cmbToDepot.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Depot"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
          maxString = ( (Depot) cmbToDepot.getSelectedItem()).getCode();
          // Codes are compared as Java strings, so "B1" to "A9" is rejected, while "10" to "9" is
          // accepted because '1' sorts before '9'.
          if (minString.compareTo(maxString) > 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Depot1"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
        } else {
          // With "all" ticked, depots use a single space as the lower bound and twelve 'Z's as the
          // upper bound; the states, market segments, SIC codes and chains below use six 'Z's.
          minString = " ";
          maxString = "ZZZZZZZZZZZZ";
        }
        break;
      case 2:
        if (!cbAllRoutes.isSelected()) {
          if (cmbFromRoute.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Route"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
          // Routes are ranged by route number, not by code, so the order check below is numeric.
          minNumber = ( (Route) cmbFromRoute.getSelectedItem()).getRouteNumber();
          if (cmbToRoute.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Route"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
          maxNumber = ( (Route) cmbToRoute.getSelectedItem()).getRouteNumber();
          if (minNumber > maxNumber) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Route1"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
        } else {
          // With all routes, the range is 0 to 999999.
          minNumber = 0;
          maxNumber = 999999;
        }
        break;
      case 3:
        if (!cbAllStates.isSelected()) {
          if (cmbFromState.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_State"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
          minString = ( (States) cmbFromState.getSelectedItem()).getCode();
          if (cmbToState.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_State"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
          maxString = ( (States) cmbToState.getSelectedItem()).getCode();
          if (minString.compareTo(maxString) > 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_State1"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
        } else {
          minString = " ";
          maxString = "ZZZZZZ";
        }
        break;
      case 4:
        if (!cbAllMarketSegments.isSelected()) {
          if (cmbFromMarketSegment.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_MarketSegment"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
          minString = ( (MarketSegment) cmbFromMarketSegment.getSelectedItem()).getCode();
          if (cmbToMarketSegment.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_MarketSegment"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
          maxString = ( (MarketSegment) cmbToMarketSegment.getSelectedItem()).getCode();
          if (minString.compareTo(maxString) > 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_MarketSegment1"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
        } else {
          minString = " ";
          maxString = "ZZZZZZ";
        }
        break;
      case 5:
        if (!cbAllSICCodes.isSelected()) {
          // The SIC checks test for null text rather than empty text, so empty fields pass them
          // and are handled by the blank conversion below.
          if (txtFromSICCode.getText() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_SICCode"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
          minString = txtFromSICCode.getText();
          if (txtToSICCode.getText() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_SICCode"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
          maxString = txtToSICCode.getText();
          // Blank or whitespace-only input is replaced by one space. Example: from "" and to "123"
          // gives " " to "123", which passes because a space sorts before digits; from "100" with
          // an empty to field gives "100" to " " and is rejected.
          if (minString.trim().equals("")) {
            minString = " ";
          }
          if (maxString.trim().equals("")) {
            maxString = " ";
          }
          if (minString.compareTo(maxString) > 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_SICCode1"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
        } else {
          minString = " ";
          maxString = "ZZZZZZ";
        }
        break;
      case 6:
        if (!cbAllChains.isSelected()) {
          if (cmbFromChain.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Chain"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
          minString = ( (Chain) cmbFromChain.getSelectedItem()).getCode();
          if (cmbToChain.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Chain"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
          maxString = ( (Chain) cmbToChain.getSelectedItem()).getCode();
          if (minString.compareTo(maxString) > 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Chain1"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
        } else {
          minString = " ";
          maxString = "ZZZZZZ";
        }
        break;
      case 7:
        if (!cbAllMasterAccounts.isSelected()) {
          if (srfFromMasterAccount.getSelectedCustomer() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_MasterAccount"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
          // Master accounts and customers are ranged by customer number, taken from the customer
          // each search field has selected.
          minNumber = srfFromMasterAccount.getSelectedCustomer().getNumber();
          if (srfToMasterAccount.getSelectedCustomer() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_MasterAccount"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
          maxNumber = srfToMasterAccount.getSelectedCustomer().getNumber();
          // Example: from number 5000 and to number 4000 fails here, while equal numbers are
          // accepted as a one-customer range.
          if (maxNumber < minNumber) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_MasterAccount1"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
        } else {
          // All master accounts are sent as 0 to 999999999, the same bounds used for all
          // customers.
          minNumber = 0;
          maxNumber = 999999999;
        }
        break;
      case 8:
        // Unlike the other rows, this range is normally reached with show details already forced
        // on by the option listener.
        if (!cbAllCustomers.isSelected()) {
          if (srfFromCustomer.getSelectedCustomer() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Customer_must"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
          minNumber = srfFromCustomer.getSelectedCustomer().getNumber();
          if (srfToCustomer.getSelectedCustomer() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Customer_must"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
          maxNumber = srfToCustomer.getSelectedCustomer().getNumber();
          if (maxNumber < minNumber) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Customer"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
        } else {
          minNumber = 0;
          maxNumber = 999999999;
        }
        break;
      // Reached when the radio group returns a value outside 1 to 8, for example when no option is
      // selected.
      default:
        JOptionPane.showMessageDialog(this, res.getString("msgPlease_Select"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
    }

    // If the current UI language is flagged to translate descriptions it is used directly;
    // otherwise the language of the current session business unit's plant is used, not the plant
    // chosen in this dialog.
    Language language = null;
    if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
      language = ABSSettings.getCurrentLanguage();
    } else {
      language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
    }
    try {
      // Reloads the language by its ID from the server. If that fails the exception is handled and
      // the object picked above is used as it is, so its code is still read on the next line.
      language = (Language) ProxyAppServer.getInstance().getCustomerMgr().
          genericLoad(language.getID(), Language.class);
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }
    String languageCode = language.getCode();
    boolean showDetails = cbShowDetails.isSelected();
    // Print
    try {
      // The report runs on its own thread, so actionOk returns as soon as the thread has started
      // rather than after the preview appears.
      new MyThread(plantCode, businessUnitId, businessInvoiceUnitId, minNumber, maxNumber, minString, maxString, minDate,
                   maxDate, selectedOption,
                   includeTaxes, showDetails, languageCode).start();
      return true;
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }
    return false;
  }

  /**
   * Carries a copy of the validated parameters, so the report does not read dialog widgets after
   * actionOk has returned.
   */
  private class MyThread extends Thread {
    String plantCode;
    long businessUnitId;
    long businessInvoicingUnitId;
    long minNumber;
    long maxNumber;
    String minString;
    String maxString;
    java.sql.Date minDate;
    java.sql.Date maxDate;
    int selectedOption;
    boolean includeTaxes;
    String languageCode;
    boolean showDetails;


    /**
     * min and max are stored as minNumber and maxNumber; the constructor only copies values and
     * marks the thread as a daemon.
     */
    MyThread(String plantCode, long businessUnitId, long businessInvoicingUnitId, long min, long max, String minString,
             String maxString, java.sql.Date minDate, java.sql.Date maxDate, int selectedOption, boolean includeTaxes, 
             boolean showDetails, String languageCode) throws
        RemoteException {
      // A daemon thread does not keep the JVM alive, so closing the application is not held up by
      // a report that is still running.
      setDaemon(true);
      this.plantCode = plantCode;
      this.businessUnitId = businessUnitId;
      this.businessInvoicingUnitId= businessInvoicingUnitId;
      this.minNumber = min;
      this.maxNumber = max;
      this.minString = minString;
      this.maxString = maxString;
      this.minDate = minDate;
      this.maxDate = maxDate;
      this.selectedOption = selectedOption;
      this.includeTaxes = includeTaxes;
      this.languageCode = languageCode;
      this.showDetails = showDetails;
    }

    /**
     * Builds the report from SalesMonitor.rpt, sets all parameters as strings and opens a print
     * preview. Any exception, from the engine or from the parameter work, goes to
     * ExceptionHandler, so no preview appears.
     */
    public void run() {
      try {
        int no_of_weeks;
        ReportEngineNew ren = new ReportEngineNew("SalesMonitor.rpt");
        ren.setParameter("{?PARAM_PLANTCODE}", String.valueOf(plantCode));
        // Note the mapping: PARAM_BUSINESSUNIT_ID receives the invoice business unit, and
        // PARAM_PROCESSBU_ID receives the business unit chosen under the main plant.
        ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(businessInvoicingUnitId));
        ren.setParameter("{?PARAM_PROCESSBU_ID}", String.valueOf(businessUnitId));
        // Week numbers come with the year each week belongs to, which can differ from the calendar
        // year of a date near the turn of the year, so the week count below uses those years.
        int minWeek = ABSUtil.getWeekNumber(minDate);
        int maxWeek = ABSUtil.getWeekNumber(maxDate);
        int minYear = ABSUtil.getYearNumberOfWeek(minDate);
        int maxYear = ABSUtil.getYearNumberOfWeek(maxDate);
        // The first line counts the weeks from minWeek to the end of minYear. Example across
        // years: 52 weeks in minYear, minWeek 50, one middle year of 53 weeks and maxWeek 3 give 3
        // + 53 + 3 = 59 weeks.
        no_of_weeks = ABSUtil.getWeeksInYear(minYear) - minWeek + 1;
        if (minYear < maxYear) {
          for (int k = minYear + 1; k < maxYear; k++)
            no_of_weeks = no_of_weeks +  ABSUtil.getWeeksInYear(k);
          no_of_weeks += maxWeek;
        } else {
          // Within one week-year the count is simply inclusive, overwriting the value computed
          // above: minWeek 10 and maxWeek 14 give 5.
          no_of_weeks = maxWeek - minWeek + 1;
        }

        // String.valueOf on java.sql.Date produces the yyyy-mm-dd form, so both dates reach the
        // report in that format.
        ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
        ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minWeek));
        ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minYear));
        ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
        ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxWeek));
        ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxYear));
        ren.setParameter("{?PARAM_NUMBER_OF_WEEKS}", String.valueOf(no_of_weeks));
        // Both range pairs are always sent; the report gets PARAM_OPTION to tell which pair
        // carries the user's range.
        ren.setParameter("{?PARAM_MIN_STRING}", String.valueOf(minString));
        ren.setParameter("{?PARAM_MAX_STRING}", String.valueOf(maxString));
        ren.setParameter("{?PARAM_MIN_NUMBER}", String.valueOf(minNumber));
        ren.setParameter("{?PARAM_MAX_NUMBER}", String.valueOf(maxNumber));
        ren.setParameter("{?PARAM_OPTION}", String.valueOf(selectedOption));
        ren.setParameter("{?PARAM_INCLUDE_TAXES}", String.valueOf(includeTaxes));
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
        ren.setParameter("{?PARAM_SHOW_DETAILS}", String.valueOf(showDetails));
        // The plant name comes from the session's current business unit, not from the plant
        // selected in the dialog.
        ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
        // Only a preview is shown here; the report is not sent straight to a printer from this
        // method.
        PrintingEngineManager.getInstance().printPreview(ren);
      }
      catch (Exception ex) {
        ExceptionHandler.handle(ex);
      }

    }
  }

}
