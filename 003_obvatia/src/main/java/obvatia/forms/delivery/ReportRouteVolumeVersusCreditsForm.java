/*
 * Collects filters for a route volume versus credits report in a Swing dialog and runs the report
 * on a background thread. initializeMainPanel builds date, plant, depot and route range fields
 * plus output checkboxes, then calls fillDefaults. Checkbox and plant listeners keep the dependent
 * fields enabled, cleared and repopulated. actionOk validates each range, replaces an "all" choice
 * with wide bounds and hands the values to a daemon MyThread. That thread sets the report
 * parameters, resolves the report language, saves the selection through the application server to
 * get a run ID, and then prints or previews.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Plant;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.plant.DepotComboBox;
import obvatia.forms.plant.PlantComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportRouteVolumeVersusCreditsForm extends ABSReportFormSelectionDialog{
   
  /**
   * Resource bundle for every label and message; it stays null until initializeMainPanel loads it.
   */
  ABSResourceBundle res;

  private javax.swing.JLabel lblFromDate;
  private JABSDateField dfFromDate;
  private javax.swing.JLabel lblToDate;
  private JABSDateField dfToDate;

  private javax.swing.JLabel lblFromPlant;
  private javax.swing.JLabel lblToPlant;
  private PlantComboBox cmbFromPlant;
  private PlantComboBox cmbToPlant;
  private JABSCheckBox cbAllPlants;

  private javax.swing.JLabel lblFromDepot;
  private javax.swing.JLabel lblToDepot;
  private DepotComboBox cmbFromDepot;
  private DepotComboBox cmbToDepot;
  private JABSCheckBox cbAllDepots;
  
  private javax.swing.JLabel lblFromRoute;
  private javax.swing.JLabel lblToRoute;
  private JABSCheckBox cbAllRoutes;
  private JABSNumberTextField txtRouteMax;
  private JABSNumberTextField txtRouteMin;

  private JABSFaddingLabel lblMiscellaneousSelection;
  private JLabel lblShowLevel;
  private JABSCheckBox cbDepot;
  private JABSCheckBox cbPreview;
  private JABSCheckBox cbSelections;
  
  /**
   * Report file name, used both to open the report engine and to look up a stored print
   * configuration for this form.
   */
  private static final String reportName = "RouteVolumeVsCredits.rpt";
  
  public ReportRouteVolumeVersusCreditsForm (Frame f) throws Exception {
    super(f);
    // res is assigned only in initializeMainPanel, so that method must already have run by this
    // point or this line throws NullPointerException.
    setTitle(res.getString("lblTitle"));
  }

  /**
   * Runs on every action from either plant box. It forces depot selection back to "all", clears
   * and disables the depot boxes, then reloads their lists. When both plant boxes hold the same
   * plant, only that plant's depots are loaded, by plant ID. When the plants differ or either box
   * is empty, the depots of the user's business units are loaded.
   */
  private void checkPlantSelection() {
    cbAllDepots.setSelected(true);
    cmbFromDepot.clearField();
    cmbToDepot.clearField();
    cmbFromDepot.setEnabled(false);
    cmbToDepot.setEnabled(false);
    // The plant boxes are empty when "all plants" is checked, because
    // setPlantSelectionEnabled(false) clears them one after the other.
    if (cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null) {
      cmbFromDepot.populateWithDepotsOfBusinessUnitsPerSystemUser();
      cmbToDepot.populateWithDepotsOfBusinessUnitsPerSystemUser();      
    }
    else if (cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem())) {
      cmbFromDepot.refresh(((Plant)cmbFromPlant.getSelectedItem()).getID());
      cmbToDepot.refresh(((Plant)cmbFromPlant.getSelectedItem()).getID());
    }
    else {
      cmbFromDepot.populateWithDepotsOfBusinessUnitsPerSystemUser();
      cmbToDepot.populateWithDepotsOfBusinessUnitsPerSystemUser();
    }
  }

  /**
   * Toggles the plant range. Disabling clears both boxes, so checkPlantSelection sees null.
   * Enabling preselects the widest range from first entry to last; for example, with five plants
   * it selects index 0 and index 4.
   */
  private void setPlantSelectionEnabled(boolean enabled) {
    cmbFromPlant.setEnabled(enabled);
    cmbToPlant.setEnabled(enabled);
    if (!enabled) {
      cmbFromPlant.clearField();
      cmbToPlant.clearField();
    }
    else {
      cmbFromPlant.setSelectedIndex(0);
      cmbToPlant.setSelectedIndex(cmbToPlant.getModel().getSize()-1);
    }
  }

  /**
   * When "all routes" is checked, this disables and empties both route fields so no stale numbers
   * remain. Otherwise it does nothing, and it always returns true.
   */
  private boolean refreshRoutes() {
    if (cbAllRoutes.isSelected()) {
      txtRouteMin.setEnabled(false);
      txtRouteMax.setEnabled(false);
      txtRouteMin.clearField();
      txtRouteMax.clearField();
    }
    return true;
  }

  /**
   * Toggles the depot range. The boxes are cleared before they are disabled. On enable, the list
   * is chosen from the plant boxes as in checkPlantSelection and the widest range is preselected.
   * Any depot change also resets routes to "all", so a route range typed for other depots is
   * dropped.
   */
  private void setDepotSelectionEnabled(boolean enabled) {
    if (!enabled) {
      cmbFromDepot.clearField();
      cmbToDepot.clearField();
    }
    cmbFromDepot.setEnabled(enabled);
    cmbToDepot.setEnabled(enabled);
    if (enabled) {
      // Both plant boxes empty means "all plants", so the depots come from the user's business
      // units.
      if (cmbFromPlant.getSelectedItem() == null && cmbToPlant.getSelectedItem() == null) {
        cmbFromDepot.populateWithDepotsOfBusinessUnitsPerSystemUser();
        cmbToDepot.populateWithDepotsOfBusinessUnitsPerSystemUser();
      }
      else if (cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem())) {
        cmbFromDepot.refresh(((Plant)cmbFromPlant.getSelectedItem()).getID());
        cmbToDepot.refresh(((Plant)cmbFromPlant.getSelectedItem()).getID());
      }
      else {
        cmbFromDepot.populateWithDepotsOfBusinessUnitsPerSystemUser();
        cmbToDepot.populateWithDepotsOfBusinessUnitsPerSystemUser();
      }
      cmbFromDepot.setSelectedIndex(0);
      cmbToDepot.setSelectedIndex(cmbToDepot.getModel().getSize()-1);
    }
    cbAllRoutes.setSelected(true);
    refreshRoutes();
  }

  /**
   * Enables or disables both route fields and clears them in either case.
   */
  private void setRouteSelectionEnabled(boolean enabled) {
    txtRouteMin.setEnabled(enabled);
    txtRouteMax.setEnabled(enabled);
    txtRouteMin.clearField();
    txtRouteMax.clearField();
  }

  /**
   * Puts the dialog in its starting state: today in both dates and "all" for plants, depots and
   * routes. The order matters because setDepotSelectionEnabled(false) itself checks "all routes"
   * and disables the route fields. The final lines then enable and check the routes box.
   */
  private void fillDefaults() {
    java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
    dfFromDate.setDate(currentDate);
    dfToDate.setDate(currentDate);
    cbAllPlants.setSelected(true);
    setPlantSelectionEnabled(false);
    cbAllDepots.setSelected(true);
    setDepotSelectionEnabled(false);
    refreshRoutes();
    cbAllRoutes.setEnabled(true);
    cbAllRoutes.setSelected(true);
  }

  /**
   * Builds every field, wires the listeners and lays the fields out in mainPanel, then applies the
   * defaults. The bundle is loaded first because every label and message text below comes from it.
   */
  public void initializeMainPanel() throws Exception {
    //resource bundle
    res = ABSResourceBundle.getBundle(
      "ReportRouteVolumeVersusCreditsForm_Res");
      
    lblFromDate = new JLabel();
    lblFromDate.setText(res.getString("lblFrom_Date_Text"));
    dfFromDate = new JABSDateField();
    dfFromDate.setNotNull(true);
    lblToDate = new JLabel();
    lblToDate.setText(res.getString("lblTo"));
    dfToDate = new JABSDateField();
    dfToDate.setNotNull(true);

    lblFromPlant = new JLabel();
    lblFromPlant.setText(res.getString("lblFromPlant_Text"));
    cmbFromPlant = PlantComboBox.createComboBox(false);
    cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromPlant.setNotNull(true);
    cmbFromPlant.refreshForSystemUser(null);
    // Choosing a plant at either end rebuilds the depot lists, because the valid depots depend on
    // whether one plant or a range is chosen.
    cmbFromPlant.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkPlantSelection();
      }
    });
    lblToPlant = new JLabel();
    lblToPlant.setText(res.getString("lblTo"));
    cmbToPlant = PlantComboBox.createComboBox(false);
    cmbToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToPlant.setNotNull(true);
    cmbToPlant.refreshForSystemUser(null);
    cmbToPlant.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkPlantSelection();
      }
    });
    linkFromToField(cmbFromPlant, cmbToPlant);
    cbAllPlants = new JABSCheckBox();
    cbAllPlants.setText(res.getString("lblAll"));
    // When checked, all plants are selected, so the boxes are disabled and cleared. When
    // unchecked, the boxes are re-enabled with first-to-last preselected.
    cbAllPlants.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setPlantSelectionEnabled(!cbAllPlants.isSelected());
      }
    });
    cbAllPlants.setSelected(true);

    lblFromDepot = new JLabel();
    lblFromDepot.setText(res.getString("lblFromDepot_Text"));
    cmbFromDepot = DepotComboBox.createComboBox();
    cmbFromDepot.setNotNull(true);
    cmbFromDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromDepot.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
      }
    });
    lblToDepot = new JLabel();
    lblToDepot.setText(res.getString("lblTo"));
    cmbToDepot = DepotComboBox.createComboBox();
    cmbToDepot.setNotNull(true);
    cmbToDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromDepot, cmbToDepot);
    cmbToDepot.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
      }
    });
    cbAllDepots = new JABSCheckBox();
    cbAllDepots.setText(res.getString("lblAll"));
    // Works like the plant checkbox; enabling or disabling depots also resets routes to "all".
    cbAllDepots.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setDepotSelectionEnabled(!cbAllDepots.isSelected());    
      }
    });  
    
    txtRouteMin = new JABSNumberTextField();
    txtRouteMin.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    txtRouteMin.isPositive();
    txtRouteMax = new JABSNumberTextField();
    txtRouteMax.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    txtRouteMax.isPositive();
    
    lblFromRoute = new JLabel();
    lblFromRoute.setText(res.getString("lblFromRoute_Text"));
    lblToRoute = new JLabel();
    lblToRoute.setText(res.getString("lblTo"));
    cbAllRoutes = new JABSCheckBox();
    cbAllRoutes.setText(res.getString("lblAll"));
    // The route fields take the opposite of the checkbox state, and refreshRoutes then empties
    // them when "all" is checked.
    cbAllRoutes.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        txtRouteMin.setEnabled(!cbAllRoutes.isSelected());
        txtRouteMax.setEnabled(!cbAllRoutes.isSelected());
        refreshRoutes();
      }
    });
    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneous_Text"));
    lblShowLevel = new JLabel();
    lblShowLevel.setText(res.getString("lblShowLevel"));
    cbDepot = new JABSCheckBox();
    cbDepot.setText(res.getString("cbDepot_Text"));
    // Returns the stored print configuration for this form, report and workstation, or null when
    // none exists.
    FormPrintConfiguration fpc =
        PrintingEngineManager.getInstance().hasPrintConfiguration(
        "ReportRouteVolumeVersusCredits", reportName,
        ABSSettings.getWorkstationSettings());
    cbDepot.setSelected( (fpc != null) ? fpc.isPreview() : false);   
    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));
    // Without a stored configuration, the report opens in preview by default.
    cbPreview.setSelected( (fpc != null) ? fpc.isPreview() : true);    
    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text"));
    cbSelections.setSelected(true);
    
    mainPanel = new ABSGridBagPanel();
    mainPanel.addComponent(lblFromDate,1,1);
    mainPanel.addComponent(dfFromDate,1,2,1,1);
    mainPanel.addComponent(lblToDate,1,5,1,1);
    mainPanel.addComponent(dfToDate,1,6,1,1);
    
    mainPanel.addComponent(lblFromPlant,2,1);
    mainPanel.addComponent(cmbFromPlant,2,2,3,1);
    mainPanel.addComponent(lblToPlant,2,5,1,1);
    mainPanel.addComponent(cmbToPlant,2,6,3,1);
    mainPanel.addComponent(cbAllPlants,2,9,1,1);

    mainPanel.addComponent(lblFromDepot,4,1);
    mainPanel.addComponent(cmbFromDepot,4,2,3,1);
    mainPanel.addComponent(lblToDepot,4,5,1,1);
    mainPanel.addComponent(cmbToDepot,4,6,3,1);
    mainPanel.addComponent(cbAllDepots,4,9,1,1);
    
    mainPanel.addComponent(lblFromRoute,6,1);
    mainPanel.addComponent(txtRouteMin,6,2,3,1);
    mainPanel.addComponent(lblToRoute,6,5,1,1);
    mainPanel.addComponent(txtRouteMax,6,6,3,1);
    mainPanel.addComponent(cbAllRoutes,6,9,1,1);
    
    mainPanel.addFilledComponent(lblMiscellaneousSelection,8,1,9,1,2);
    mainPanel.addComponent(lblShowLevel,9,1);    
    mainPanel.addComponent(cbDepot,9,2,6,1);
    mainPanel.addComponent(cbSelections,9,6,2,1);
    mainPanel.addComponent(cbPreview,10,6,2,1);
    
    // Defaults are applied last, after every field and listener exists, because they call methods
    // that touch all of them.
    fillDefaults();
  }

  /**
   * Validates the selection in screen order. At the first problem it shows an error and returns
   * false. On success it starts the report thread and returns true at once. Failures during the
   * report run itself are handled inside the thread and do not change this result.
   */
  public boolean actionOk() {
    java.sql.Date minDate = null;
    java.sql.Date maxDate = null;
    // Date
    if (dfFromDate.getDate() == null) {
      JOptionPane.showMessageDialog(this, res.getString("Minimum_date"),
                                    res.getString("Error"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    minDate = dfFromDate.getSQLDate();
    if (dfToDate.getDate() == null) {
      JOptionPane.showMessageDialog(this, res.getString("Maximum_date"),
                                    res.getString("Error"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    maxDate = dfToDate.getSQLDate();
    // A from date later than the to date is rejected; equal dates are accepted and cover a single
    // day.
    if (minDate.compareTo(maxDate) > 0) {
      JOptionPane.showMessageDialog(this, res.getString("Maximum_date1"),
                                    res.getString("Error"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // Plant
    String minPlant, maxPlant;
    if (!cbAllPlants.isSelected()) {
      if (cmbFromPlant.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinPlant"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minPlant = ((Plant) cmbFromPlant.getSelectedItem()).getCode();
      if (cmbToPlant.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxPlant = ((Plant) cmbToPlant.getSelectedItem()).getCode();
      // Plant codes compare as strings, character by character. From "B10" to "B2" is accepted
      // because '1' sorts before '2', while from "B2" to "B10" is rejected.
      if (minPlant.compareTo(maxPlant) > 0) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant1"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else {
      // With all plants checked, these fixed bounds are passed instead of chosen codes. They are
      // what the report receives and what the saved parameters record.
      minPlant = " ";
      maxPlant = "ZZZZZZ";
    }
    // Depot
    String minDepot, maxDepot;
    if (!cbAllDepots.isSelected()) {
      if (cmbFromDepot.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinDepot"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minDepot = ((Depot) cmbFromDepot.getSelectedItem()).getCode();
      if (cmbToDepot.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxDepot"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxDepot = ((Depot) cmbToDepot.getSelectedItem()).getCode();
      if (minDepot.compareTo(maxDepot) > 0) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxDepot1"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else {
      // Uses the same pattern as plants, with a longer upper bound string for depot codes.
      minDepot = " ";
      maxDepot = "ZZZZZZZZZZZZ";
    }
    // Route
    long minRouteNo, maxRouteNo;
    // "All routes" becomes the numeric range 0 to 999999.
    if (cbAllRoutes.isSelected()) {
      minRouteNo = 0;
      maxRouteNo = 999999;
    }
    else {
      // Only an empty field is rejected here; the number is then read with getValue.
      if (txtRouteMin.getText().equals("")) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinRoute"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minRouteNo = txtRouteMin.getValue();
      if (txtRouteMax.getText().equals("")) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxRoute"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxRouteNo = txtRouteMax.getValue();
      // Equal values are allowed, so 120 to 120 selects one route; 150 to 120 is rejected.
      if (maxRouteNo < minRouteNo) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxRoute1"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    
    // Miscellaneous
    boolean showDepot;
    showDepot = cbDepot.isSelected();
    boolean preview;
    preview = cbPreview.isSelected();
    boolean selections;
    selections = cbSelections.isSelected();

    // The report runs off the event thread, so the dialog does not wait while the report is built
    // and printed. Only an exception while creating or starting the thread makes this method
    // return false.
    try{
      (new MyThread(minDate,maxDate,minPlant, maxPlant,
      minDepot, maxDepot, minRouteNo, maxRouteNo, showDepot, preview, selections)).start();
    }
    catch(Exception e){
      ExceptionHandler.handle(e);
      return false;
    }
    return true;  
  }
  
  /**
   * Holds one validated selection and produces the report from it.
   */
  private class MyThread extends Thread {
    java.sql.Date minDate;
    java.sql.Date maxDate;
    String minPlant;
    String maxPlant;
    String minDepot;
    String maxDepot;
    long minRouteNo;
    long maxRouteNo;
    boolean showDepot;
    boolean preview;
    boolean selections;

    MyThread(java.sql.Date minDate,
             java.sql.Date maxDate,
             String minPlant,
             String maxPlant,
             String minDepot,
             String maxDepot,
             long minRouteNo,
             long maxRouteNo,
             boolean showDepot,
             boolean preview,
             boolean selections
             ) throws java.rmi.RemoteException {
      // Marked as a daemon, so a report still running does not keep the JVM alive on exit.
      setDaemon(true);
      this.minDate = minDate;
      this.maxDate = maxDate;
      this.minPlant = minPlant;
      this.maxPlant = maxPlant;
      this.minDepot = minDepot;
      this.maxDepot = maxDepot;
      this.minRouteNo = minRouteNo;
      this.maxRouteNo = maxRouteNo;
      this.showDepot = showDepot;
      this.preview = preview;
      this.selections = selections;
    }

    /**
     * Sets every report parameter, saves the selection through the application server, then prints
     * or previews. Any exception goes to ExceptionHandler, and the thread ends without output.
     */
    public void run() {
      try{      
      ReportEngineNew ren = 
        new ReportEngineNew(reportName);
      // String.valueOf on a java.sql.Date gives the yyyy-mm-dd form.
      ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
      ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
      ren.setParameter("{?PARAM_MIN_PLANT}", String.valueOf(minPlant));
      ren.setParameter("{?PARAM_MAX_PLANT}", String.valueOf(maxPlant));
      ren.setParameter("{?PARAM_MIN_DEPOT}", minDepot);
      ren.setParameter("{?PARAM_MAX_DEPOT}", maxDepot);
      ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(minRouteNo));
      ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(maxRouteNo));
      ren.setParameter("{?PARAM_SHOWDEPOT}", String.valueOf(showDepot));
      ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
      
      // The business unit and system user are read from the current session at run time, not from
      // the dialog.
      long businessUnitID = ABSSettings.getCurrentBusinessUnit().getID();
      ren.setParameter("{?PARAM_BUSINESSUNIT_ID}",
                       String.valueOf(businessUnitID));
      long systemUserID = ProxyAppServer.getInstance().getCurrentSysUserID();
      ren.setParameter("{?PARAM_SYSTEMUSER_ID}",
                      String.valueOf(systemUserID));

      // Sets the report language. It is the user's current language when that language translates
      // descriptions, and otherwise the language of the current business unit's plant.
      Language language = null;
      if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
        language = ABSSettings.getCurrentLanguage();
      }
     else {
        language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
      } 
      try {
        // Reloads the language by ID through the customer manager. If that fails, the error is
        // shown and the language object chosen above is kept, so its code is still used.
        language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
      } catch (Exception ex) {
        ExceptionHandler.handle(ex);
      }      
      String languageCode = language.getCode();
      ren.setParameter("{?PARAM_LANGUAGECODE}",
                      String.valueOf(languageCode));
      
      // Save RouteVolumeVersusCredits Parameters to database
      ReportParam rp = new ReportParam(businessUnitID);
      rp.setDateValue1(minDate);
      rp.setDateValue2(maxDate);
      rp.setStringValue(minPlant);
      rp.setStringValue1(maxPlant);
      rp.setStringValue2(minDepot); 
      rp.setStringValue3(maxDepot);
      rp.setNumber1Value(minRouteNo);
      rp.setNumber2Value(maxRouteNo);
      rp.setNumber4Value(systemUserID);      
      rp.setStringValue4(languageCode);

      // createReportParams takes a list; each run stores a single ReportParam in it.
      ArrayList parameters = new ArrayList();
      parameters.add(rp);
      // If createReportParams fails, the error is shown and the report is not produced.
      long reportRunID = -1;
      try{
        reportRunID =
            ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
      }catch(Exception e){
        ExceptionHandler.handle(e);
        return;
      }
      // The run ID returned for the saved parameters is passed to the report along with the other
      // parameters.
      ren.setParameter("{?PARAM_REPORT_RUN_ID}",String.valueOf(reportRunID));

      // When preview is unchecked, the report goes straight to print; when it is checked, the
      // report opens in preview.
      if(!preview)
        PrintingEngineManager.getInstance().print(ren);
      else
        PrintingEngineManager.getInstance().printPreview(ren);
      }
      catch(Exception e){
        ExceptionHandler.handle(e);
      }
    }//run

  }//MyThread class

}
