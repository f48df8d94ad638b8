/*
 * Presents a selection dialog for the garment analysis report and, once the input passes
 * validation, produces the report on a background daemon thread. initializeMainPanel builds the
 * date, plant, depot, district and route range fields, the totals options and the print options,
 * then applies defaults in which every range is set to All. The plant, depot and district pickers
 * are chained: changing either plant combo or the plant All box re-applies the depot and district
 * state, which reloads their lists and narrows them to one plant when both plant combos hold the
 * same plant. actionOk validates each range in turn, uses fixed bounds for any range left at All,
 * resolves the report language and hands the values to MyThread, which stores them on the server
 * as report parameters and then prints or previews the report.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.District;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Plant;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.delivery.DistrictComboBox;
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
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportGarmentAnalysisForm extends ABSReportFormSelectionDialog
{
  /**
   * Source of every label, title and error text in the dialog; it stays null until
   * initializeMainPanel assigns it, so nothing may read it before that method has run.
   */
  ABSResourceBundle res;
  
  /**
   * Section header shown above the plant, depot, district and route range rows.
   */
  JABSFaddingLabel lblRouteSelection;
  /**
   * Section header shown above the totals and print options.
   */
  JABSFaddingLabel lblMiscellaneousSelection;
  
	  private JLabel lblFromDate;
	  private JABSDateField dfFromDate;
	  private JLabel lblToDate;
	  private JABSDateField dfToDate;
	  
	  private JLabel lblFromPlant;
	  private PlantComboBox cmbFromPlant;
	  private JLabel lblToPlant;
	  private PlantComboBox cmbToPlant;
	  /**
	   * When ticked, the plant combos are cleared and disabled and actionOk sends fixed bounds
	   * instead of plant codes; the depot, district and route All boxes below behave the same way
	   * for their own fields.
	   */
	  private JABSCheckBox cbAllPlants;
	  
	  private JLabel lblFromDepot;
	  private DepotComboBox cmbFromDepot;
	  private JLabel lblToDepot;
	  private DepotComboBox cmbToDepot;
	  private JABSCheckBox cbAllDepots;
	  
	  private JLabel lblFromDistrict;
	  private DistrictComboBox cmbFromDistrict;
	  private JLabel lblToDistrict;
	  private DistrictComboBox cmbToDistrict;
	  private JABSCheckBox cbAllDistricts;
	  
	  private JLabel lblFromRoute;
	  private JLabel lblToRoute;
	  /**
	   * Upper route bound; actionOk reads it only while cbAllRoutes is unticked and rejects it if
	   * it is below txtRouteMin.
	   */
	  private JABSNumberTextField txtRouteMax;
	  private JABSNumberTextField txtRouteMin;
	  private JABSCheckBox cbAllRoutes;
	  
	  private JLabel lblShowTotalsFor;
	  /**
	   * Totals options sent to the report as true/false flags; cbDepot and cbDistrict untick and
	   * disable each other through their listeners, while cbPlant stays independent.
	   */
	  private JABSCheckBox cbPlant;
	  private JABSCheckBox cbDepot;
	  private JABSCheckBox cbDistrict;
	  
	  private JABSCheckBox cbPrintSelections;
	  /**
	   * Chooses between direct printing and preview in MyThread.run; unlike the other options it
	   * is not passed to the report as a parameter.
	   */
	  private JABSCheckBox cbPreview;
	  
	  private static final String reportName = "GarmentAnalysis.rpt";
	  
	  public ReportGarmentAnalysisForm(Frame f) throws Exception
	  {
	    super(f);
	    // Depends on res already holding the bundle loaded by initializeMainPanel; with res still
	    // null this line throws a NullPointerException.
	    setTitle(res.getString("titleGarementAnalysis"));
	  }
	  
	  /**
	   * Puts the dialog into its starting state: every range set to All with its fields cleared
	   * and disabled, no totals ticked, and both print selections and preview ticked. Each
	   * setSelected is followed by the matching enable call, so the pickers are brought into line
	   * with the box directly rather than through an action listener. It must run after
	   * initializeMainPanel has created every component it touches.
	   */
	  private void fillDefaults()
	  {
	    this.cbAllPlants.setSelected(true);
	    setPlantSelectionEnabled(false);
	    this.cbAllDepots.setSelected(true);
	    setDepotSelectionEnabled(false);
	    this.cbAllDistricts.setSelected(true);
	    setDistrictSelectionEnabled(false);
	    this.cbAllRoutes.setSelected(true);
	    setRouteSelectionEnabled(false);
	    this.cbPlant.setSelected(false);
	    this.cbDepot.setSelected(false);
	    this.cbDistrict.setSelected(false);
	    this.cbPrintSelections.setSelected(true);
	    this.cbPreview.setSelected(true);
	  }
	  
	  /**
	   * Switches the plant range between All and a user-chosen range. Disabling clears both combos
	   * first, so a stale selection is never left behind a disabled field.
	   */
	  private void setPlantSelectionEnabled(boolean setEnabled)
	  {
	    if (!setEnabled)
	    {
	      this.cmbFromPlant.clearField();
	      this.cmbToPlant.clearField();
	    }
	    this.cmbFromPlant.setEnabled(setEnabled);
	    this.cmbToPlant.setEnabled(setEnabled);
	    if (setEnabled)
	    {
	      // On enabling, the range starts as the widest one the list offers: the first entry in
	      // the from combo and the last in the to combo.
	      this.cmbFromPlant.setSelectedIndex(0);
	      this.cmbToPlant.setSelectedIndex(this.cmbToPlant.getModel().getSize() - 1);
	    }
	    // Depot and district lists depend on which plants are selected, so their current state is
	    // re-applied every time the plant state changes, even when their All boxes are ticked.
	    setDepotSelectionEnabled(!this.cbAllDepots.isSelected());
	    setDistrictSelectionEnabled(!this.cbAllDistricts.isSelected());
	  }
	  
	  /**
	   * Same pattern as the plant range: disabling clears the depot combos, while enabling reloads
	   * their lists through refreshDepotSelection and selects the full span.
	   */
	  private void setDepotSelectionEnabled(boolean setEnabled)
	  {
	    if (!setEnabled)
	    {
	      this.cmbFromDepot.clearField();
	      this.cmbToDepot.clearField();
	    }
	    this.cmbFromDepot.setEnabled(setEnabled);
	    this.cmbToDepot.setEnabled(setEnabled);
	    if (setEnabled) {
	      refreshDepotSelection();
	    }
	  }
	  
	  /**
	   * Reloads both depot lists from scratch and then, only when both plant combos hold the same
	   * plant, refreshes them again with that plant's ID. For example, with from plant A and to
	   * plant A the lists are refreshed for A's ID; with A to B they keep the full per-user list.
	   * Either way the range is reset to the first and last entries.
	   */
	  private void refreshDepotSelection()
	  {
	    this.cmbFromDepot.populateWithDepotsOfBusinessUnitsPerSystemUser();
	    this.cmbToDepot.populateWithDepotsOfBusinessUnitsPerSystemUser();
	    // Both null checks come first so equals is never called on a null item and the Plant cast
	    // never runs on an empty combo.
	    if (((this.cmbFromPlant.getSelectedItem() != null) && (this.cmbToPlant.getSelectedItem() != null)) && 
	      (this.cmbFromPlant.getSelectedItem().equals(this.cmbToPlant.getSelectedItem())))
	    {
	      this.cmbFromDepot.refresh(((Plant)this.cmbFromPlant.getSelectedItem()).getID());
	      this.cmbToDepot.refresh(((Plant)this.cmbFromPlant.getSelectedItem()).getID());
	    }
	    this.cmbFromDepot.setSelectedIndex(0);
	    this.cmbToDepot.setSelectedIndex(this.cmbToDepot.getModel().getSize() - 1);
	  }
	  
	  private void setDistrictSelectionEnabled(boolean setEnabled)
	  {
	    if (!setEnabled)
	    {
	      this.cmbFromDistrict.clearField();
	      this.cmbToDistrict.clearField();
	    }
	    this.cmbFromDistrict.setEnabled(setEnabled);
	    this.cmbToDistrict.setEnabled(setEnabled);
	    if (setEnabled) {
	      refreshDistrictSelection();
	    }
	  }
	  
	  /**
	   * Mirrors refreshDepotSelection for districts: a full refresh, then a refresh by the plant
	   * ID when from and to plant match, then first and last entries selected.
	   */
	  private void refreshDistrictSelection()
	  {
	    this.cmbFromDistrict.refresh();
	    this.cmbToDistrict.refresh();
	    if (((this.cmbFromPlant.getSelectedItem() != null) && (this.cmbToPlant.getSelectedItem() != null)) && 
	      (this.cmbFromPlant.getSelectedItem().equals(this.cmbToPlant.getSelectedItem())))
	    {
	      this.cmbFromDistrict.refresh(((Plant)this.cmbFromPlant.getSelectedItem()).getID());
	      this.cmbToDistrict.refresh(((Plant)this.cmbFromPlant.getSelectedItem()).getID());
	    }
	    this.cmbFromDistrict.setSelectedIndex(0);
	    this.cmbToDistrict.setSelectedIndex(this.cmbToDistrict.getModel().getSize() - 1);
	  }
	  
	  /**
	   * Unlike the combo ranges, enabling routes fills in no defaults, so the fields stay empty
	   * and actionOk demands both numbers before the report can start.
	   */
	  private void setRouteSelectionEnabled(boolean setEnabled)
	  {
	    if (!setEnabled)
	    {
	      this.txtRouteMin.clearField();
	      this.txtRouteMax.clearField();
	    }
	    this.txtRouteMin.setEnabled(setEnabled);
	    this.txtRouteMax.setEnabled(setEnabled);
	  }
	  
	  /**
	   * Enabling restores only the box's enabled state; a box unticked here stays unticked until
	   * the user ticks it again.
	   */
	  private void setCBDepotSelectionEnabled(boolean setEnabled)
	  {
	    if (!setEnabled) {
	      this.cbDepot.setSelected(false);
	    }
	    this.cbDepot.setEnabled(setEnabled);
	  }
	  
	  /**
	   * Called from cbDepot's listener: ticking depot totals unticks and disables district totals,
	   * so the two can never both be sent as true.
	   */
	  private void setCBDistrictSelectionEnabled(boolean setEnabled)
	  {
	    if (!setEnabled) {
	      this.cbDistrict.setSelected(false);
	    }
	    this.cbDistrict.setEnabled(setEnabled);
	  }
	  
	  /**
	   * Builds every component, wires the listeners that keep the chained pickers consistent, lays
	   * the components out on a new mainPanel and finally applies the defaults.
	   */
	  public void initializeMainPanel() throws Exception
	  {
	    // Loaded first because every label created below reads its text from this bundle.
	    this.res = ABSResourceBundle.getBundle("ReportGarmentAnalysisForm_Res");
	    
	    this.lblFromDate = new JLabel();
	    this.lblFromDate.setText(this.res.getString("lblFrom_Date"));
	    this.dfFromDate = new JABSDateField();
	    this.dfFromDate.setNotNull(true);
	    this.lblToDate = new JLabel();
	    this.lblToDate.setText(this.res.getString("lblTo"));
	    this.dfToDate = new JABSDateField();
	    this.dfToDate.setNotNull(true);
	    
	    this.lblRouteSelection = new JABSFaddingLabel();
	    this.lblRouteSelection.setText(this.res.getString("lblRoute_Selection"));
	    
	    this.lblFromPlant = new JLabel();
	    this.lblFromPlant.setText(this.res.getString("lblFrom_Plant"));
	    // Both plant combos are filled here by refresh(null); the depot combos are filled further
	    // down, while the district combos get their entries only when refreshDistrictSelection
	    // runs.
	    this.cmbFromPlant = PlantComboBox.createComboBox(false);
	    this.cmbFromPlant.refresh(null);
	    this.cmbFromPlant.setNotNull(true);
	    this.cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    // Any change of plant re-applies the depot and district state through checkPlantSelection,
	    // so their lists follow the current plant pair.
	    this.cmbFromPlant.addActionListener(new ActionListener()
	    {
	      public void actionPerformed(ActionEvent e)
	      {
	        ReportGarmentAnalysisForm.this.checkPlantSelection();
	      }
	    });
	    this.lblToPlant = new JLabel();
	    this.lblToPlant.setText(this.res.getString("lblTo"));
	    this.cmbToPlant = PlantComboBox.createComboBox(false);
	    this.cmbToPlant.refresh(null);
	    this.cmbToPlant.setNotNull(true);
	    this.cmbToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    this.cmbToPlant.addActionListener(new ActionListener()
	    {
	      public void actionPerformed(ActionEvent e)
	      {
	        ReportGarmentAnalysisForm.this.checkPlantSelection();
	      }
	    });
	    linkFromToField(this.cmbFromPlant, this.cmbToPlant);
	    this.cbAllPlants = new JABSCheckBox();
	    this.cbAllPlants.setText(this.res.getString("cbAll"));
	    // The All box drives the enabled state; the combos are reset each time it is toggled, so a
	    // range picked earlier does not survive a round trip through All.
	    this.cbAllPlants.addActionListener(new ActionListener()
	    {
	      public void actionPerformed(ActionEvent e)
	      {
	        ReportGarmentAnalysisForm.this.setPlantSelectionEnabled(!ReportGarmentAnalysisForm.this.cbAllPlants.isSelected());
	      }
	    });
	    this.lblFromDepot = new JLabel();
	    this.lblFromDepot.setText(this.res.getString("lblFrom_Depot"));
	    this.cmbFromDepot = DepotComboBox.createComboBox();
	    this.cmbFromDepot.setNotNull(true);
	    this.cmbFromDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    this.cmbFromDepot.populateWithDepotsOfBusinessUnitsPerSystemUser();
	    this.lblToDepot = new JLabel();
	    this.lblToDepot.setText(this.res.getString("lblTo"));
	    this.cmbToDepot = DepotComboBox.createComboBox();
	    this.cmbToDepot.populateWithDepotsOfBusinessUnitsPerSystemUser();
	    this.cmbToDepot.setNotNull(true);
	    this.cmbToDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    linkFromToField(this.cmbFromDepot, this.cmbToDepot);
	    this.cbAllDepots = new JABSCheckBox();
	    this.cbAllDepots.setText(this.res.getString("cbAll"));
	    this.cbAllDepots.addActionListener(new ActionListener()
	    {
	      public void actionPerformed(ActionEvent e)
	      {
	        ReportGarmentAnalysisForm.this.setDepotSelectionEnabled(!ReportGarmentAnalysisForm.this.cbAllDepots.isSelected());
	      }
	    });
	    this.lblFromDistrict = new JLabel();
	    this.lblFromDistrict.setText(this.res.getString("lblFrom_District"));
	    this.cmbFromDistrict = DistrictComboBox.createComboBox();
	    this.cmbFromDistrict.setNotNull(true);
	    this.cmbFromDistrict.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    this.lblToDistrict = new JLabel();
	    this.lblToDistrict.setText(this.res.getString("lblTo"));
	    this.cmbToDistrict = DistrictComboBox.createComboBox();
	    this.cmbToDistrict.setNotNull(true);
	    this.cmbToDistrict.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    linkFromToField(this.cmbFromDistrict, this.cmbToDistrict);
	    this.cbAllDistricts = new JABSCheckBox();
	    this.cbAllDistricts.setText(this.res.getString("cbAll"));
	    // Toggling All for districts clears or reloads the district combos the same way as for
	    // depots; the plant selection is read during that reload.
	    this.cbAllDistricts.addActionListener(new ActionListener()
	    {
	      public void actionPerformed(ActionEvent e)
	      {
	        ReportGarmentAnalysisForm.this.setDistrictSelectionEnabled(!ReportGarmentAnalysisForm.this.cbAllDistricts.isSelected());
	      }
	    });
	    this.lblFromRoute = new JLabel();
	    this.lblFromRoute.setText(this.res.getString("lblFrom_Route"));
	    this.txtRouteMin = new JABSNumberTextField();
	    this.txtRouteMin.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    this.txtRouteMin.isPositive();
	    this.lblToRoute = new JLabel();
	    this.lblToRoute.setText(this.res.getString("lblTo"));
	    this.txtRouteMax = new JABSNumberTextField();
	    this.txtRouteMax.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    this.txtRouteMax.isPositive();
	    this.cbAllRoutes = new JABSCheckBox();
	    this.cbAllRoutes.setText(this.res.getString("cbAll"));
	    this.cbAllRoutes.addActionListener(new ActionListener()
	    {
	      public void actionPerformed(ActionEvent e)
	      {
	        ReportGarmentAnalysisForm.this.setRouteSelectionEnabled(!ReportGarmentAnalysisForm.this.cbAllRoutes.isSelected());
	      }
	    });
	    this.lblMiscellaneousSelection = new JABSFaddingLabel();
	    this.lblMiscellaneousSelection.setText(this.res.getString("lblMiscellaneous"));
	    
	    this.lblShowTotalsFor = new JLabel();
	    this.lblShowTotalsFor.setText(this.res.getString("lblShow_Totals_For"));
	    this.cbPlant = new JABSCheckBox();
	    this.cbPlant.setText(this.res.getString("cbPlant"));
	    this.cbDepot = new JABSCheckBox();
	    this.cbDepot.setText(this.res.getString("cbDepot"));
	    // Together with cbDistrict's listener this makes depot totals and district totals mutually
	    // exclusive.
	    this.cbDepot.addActionListener(new ActionListener()
	    {
	      public void actionPerformed(ActionEvent e)
	      {
	        ReportGarmentAnalysisForm.this.setCBDistrictSelectionEnabled(!ReportGarmentAnalysisForm.this.cbDepot.isSelected());
	      }
	    });
	    this.cbDistrict = new JABSCheckBox();
	    this.cbDistrict.setText(this.res.getString("cbDistrict"));
	    this.cbDistrict.addActionListener(new ActionListener()
	    {
	      public void actionPerformed(ActionEvent e)
	      {
	        ReportGarmentAnalysisForm.this.setCBDepotSelectionEnabled(!ReportGarmentAnalysisForm.this.cbDistrict.isSelected());
	      }
	    });
	    this.cbPrintSelections = new JABSCheckBox();
	    this.cbPrintSelections.setText(this.res.getString("cbPrint_Selections"));
	    this.cbPreview = new JABSCheckBox();
	    this.cbPreview.setText(this.res.getString("cbPreview_Before_Print"));
	    
	    // Layout, in order of rows: the date range, a section header, the plant, depot, district
	    // and route rows (each with from, to and an All box), a second header, then the totals
	    // boxes beside the print options.
	    this.mainPanel = new ABSGridBagPanel();
	    
	    this.mainPanel.addComponent(this.lblFromDate, 1, 1);
	    this.mainPanel.addComponent(this.dfFromDate, 1, 2, 1, 1);
	    
	    this.mainPanel.addComponent(this.lblToDate, 1, 4);
	    this.mainPanel.addComponent(this.dfToDate, 1, 5, 1, 1);
	    
	    this.mainPanel.addFilledComponent(this.lblRouteSelection, 2, 1, 10, 1, 2);
	    
	    this.mainPanel.addComponent(this.lblFromPlant, 3, 1);
	    this.mainPanel.addComponent(this.cmbFromPlant, 3, 2, 2, 1);
	    this.mainPanel.addComponent(this.lblToPlant, 3, 4);
	    this.mainPanel.addComponent(this.cmbToPlant, 3, 5, 2, 1);
	    this.mainPanel.addComponent(this.cbAllPlants, 3, 8, 3, 1);
	    
	    this.mainPanel.addComponent(this.lblFromDepot, 4, 1);
	    this.mainPanel.addComponent(this.cmbFromDepot, 4, 2, 2, 1);
	    this.mainPanel.addComponent(this.lblToDepot, 4, 4);
	    this.mainPanel.addComponent(this.cmbToDepot, 4, 5, 2, 1);
	    this.mainPanel.addComponent(this.cbAllDepots, 4, 8, 3, 1);
	    
	    this.mainPanel.addComponent(this.lblFromDistrict, 5, 1);
	    this.mainPanel.addComponent(this.cmbFromDistrict, 5, 2, 2, 1);
	    this.mainPanel.addComponent(this.lblToDistrict, 5, 4);
	    this.mainPanel.addComponent(this.cmbToDistrict, 5, 5, 2, 1);
	    this.mainPanel.addComponent(this.cbAllDistricts, 5, 8, 3, 1);
	    
	    this.mainPanel.addComponent(this.lblFromRoute, 6, 1);
	    this.mainPanel.addComponent(this.txtRouteMin, 6, 2, 2, 1);
	    this.mainPanel.addComponent(this.lblToRoute, 6, 4);
	    this.mainPanel.addComponent(this.txtRouteMax, 6, 5, 2, 1);
	    this.mainPanel.addComponent(this.cbAllRoutes, 6, 8, 3, 1);
	    
	    this.mainPanel.addFilledComponent(this.lblMiscellaneousSelection, 7, 1, 10, 1, 2);
	    
	    this.mainPanel.addComponent(this.lblShowTotalsFor, 8, 1);
	    this.mainPanel.addComponent(this.cbPlant, 8, 2, 3, 1);
	    this.mainPanel.addComponent(this.cbDepot, 9, 2, 3, 1);
	    this.mainPanel.addComponent(this.cbDistrict, 10, 2, 3, 1);
	    this.mainPanel.addComponent(this.cbPrintSelections, 8, 5, 3, 1);
	    this.mainPanel.addComponent(this.cbPreview, 9, 5, 3, 1);
	    
	    // Called last because it toggles and clears components that must already exist.
	    fillDefaults();
	  }
	  
	  /**
	   * Validates the form from top to bottom and stops at the first problem: an error dialog is
	   * shown and false is returned. Only when every check passes does it resolve the language,
	   * start MyThread and return true; the report itself runs afterwards, so its failures do not
	   * change this result.
	   */
	  public boolean actionOk()
	  {
	    Date fromDate = null;
	    Date toDate = null;
	    
	    String minPlant = null;String maxPlant = null;
	    String minDepot = null;String maxDepot = null;
	    String minDistrict = null;String maxDistrict = null;
	    
	    // Zero is only the starting value; both route bounds are overwritten on every path that
	    // reaches the thread.
	    long minRoute = 0L;
	    long maxRoute = 0L;
	    
	    if (this.dfFromDate.getDate() == null)
	    {
	      JOptionPane.showMessageDialog(this, this.res.getString("msgMinimum_Date"), this.res.getString("msgError"), 0);
	      return false;
	    }
	    fromDate = this.dfFromDate.getSQLDate();
	    
	    if (this.dfToDate.getDate() == null)
	    {
	      JOptionPane.showMessageDialog(this, this.res.getString("msgMaximum_Date"), this.res.getString("msgError"), 0);
	      return false;
	    }
	    toDate = this.dfToDate.getSQLDate();
	    // With a user-chosen range, each combo must have a selection and the from code must not
	    // sort after the to code.
	    if (!this.cbAllPlants.isSelected())
	    {
	      if (this.cmbFromPlant.getSelectedItem() == null)
	      {
	        JOptionPane.showMessageDialog(this, this.res.getString("msgMinimum_Plant"), this.res.getString("msgError"), 0);
	        return false;
	      }
	      minPlant = ((Plant)this.cmbFromPlant.getSelectedItem()).getCode();
	      if (this.cmbToPlant.getSelectedItem() == null)
	      {
	        JOptionPane.showMessageDialog(this, this.res.getString("msgMaximum_Plant"), this.res.getString("msgError"), 0);
	        return false;
	      }
	      maxPlant = ((Plant)this.cmbToPlant.getSelectedItem()).getCode();
	      // Codes are compared as strings, so ordering is lexicographic: from "10" to "9" passes,
	      // because "10" sorts before "9", while "B" to "A" is rejected.
	      if (minPlant.compareTo(maxPlant) > 0)
	      {
	        JOptionPane.showMessageDialog(this, this.res.getString("msgMaximum_Plant1"), this.res.getString("msgError"), 0);
	        return false;
	      }
	    }
	    else
	    {
	      // With All ticked, fixed low and high bounds are sent instead of selected codes; these
	      // bounds are written straight into the report and server parameters.
	      minPlant = " ";
	      maxPlant = "ZZZZZZ";
	    }
	    if (!this.cbAllDepots.isSelected())
	    {
	      if (this.cmbFromDepot.getSelectedItem() == null)
	      {
	        JOptionPane.showMessageDialog(this, this.res.getString("msgMinimum_Depot"), this.res.getString("msgError"), 0);
	        return false;
	      }
	      minDepot = ((Depot)this.cmbFromDepot.getSelectedItem()).getCode();
	      if (this.cmbToDepot.getSelectedItem() == null)
	      {
	        JOptionPane.showMessageDialog(this, this.res.getString("msgMaximum_Depot"), this.res.getString("msgError"), 0);
	        return false;
	      }
	      maxDepot = ((Depot)this.cmbToDepot.getSelectedItem()).getCode();
	      if (minDepot.compareTo(maxDepot) > 0)
	      {
	        JOptionPane.showMessageDialog(this, this.res.getString("msgMaximum_Depot1"), this.res.getString("msgError"), 0);
	        return false;
	      }
	    }
	    else
	    {
	      minDepot = " ";
	      // The upper bound for depots is longer than those used for plants and districts.
	      maxDepot = "ZZZZZZZZZZZZ";
	    }
	    if (!this.cbAllDistricts.isSelected())
	    {
	      if (this.cmbFromDistrict.getSelectedItem() == null)
	      {
	        JOptionPane.showMessageDialog(this, this.res.getString("msgMinimum_District"), this.res.getString("msgError"), 0);
	        return false;
	      }
	      minDistrict = ((District)this.cmbFromDistrict.getSelectedItem()).getCode();
	      if (this.cmbToDistrict.getSelectedItem() == null)
	      {
	        JOptionPane.showMessageDialog(this, this.res.getString("msgMaximum_District"), this.res.getString("msgError"), 0);
	        return false;
	      }
	      maxDistrict = ((District)this.cmbToDistrict.getSelectedItem()).getCode();
	      if (minDistrict.compareTo(maxDistrict) > 0)
	      {
	        JOptionPane.showMessageDialog(this, this.res.getString("msgMaximum_District1"), this.res.getString("msgError"), 0);
	        return false;
	      }
	    }
	    else
	    {
	      minDistrict = " ";
	      maxDistrict = "ZZZZZZ";
	    }
	    if (!this.cbAllRoutes.isSelected())
	    {
	      // An empty field is caught by its text before getValue is read, so a blank box never
	      // reaches the range check as a number.
	      if (this.txtRouteMin.getText().equals(""))
	      {
	        JOptionPane.showMessageDialog(this, this.res.getString("msgMinimum_Route"), this.res.getString("Error"), 0);
	        return false;
	      }
	      if (this.txtRouteMax.getText().equals(""))
	      {
	        JOptionPane.showMessageDialog(this, this.res.getString("msgMaximum_Route"), this.res.getString("Error"), 0);
	        return false;
	      }
	      minRoute = this.txtRouteMin.getValue();
	      maxRoute = this.txtRouteMax.getValue();
	      // Route bounds are compared numerically, so unlike the codes above, 9 to 10 is a valid
	      // range.
	      if (minRoute > maxRoute)
	      {
	        JOptionPane.showMessageDialog(this, this.res.getString("msgMaximum_Route1"), this.res.getString("msgError"), 0);
	        return false;
	      }
	    }
	    else
	    {
	      // When All routes is ticked the range is fixed at 0 to 999999.
	      minRoute = 0L;
	      maxRoute = 999999L;
	    }
	    boolean plant = this.cbPlant.isSelected();
	    boolean depot = this.cbDepot.isSelected();
	    boolean district = this.cbDistrict.isSelected();
	    boolean printSelections = this.cbPrintSelections.isSelected();
	    boolean preview = this.cbPreview.isSelected();
	    Language language = null;
	    // The report language is the user's current language when that language has translated
	    // descriptions, otherwise the language of the current business unit's plant.
	    if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
	      language = ABSSettings.getCurrentLanguage();
	    } else {
	      language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
	    }
	    try
	    {
	      // Reloads the chosen language from the server by its ID. If the load throws, the error
	      // is reported and language keeps the object chosen above, so the report still gets a
	      // code.
	      language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
	    }
	    catch (Exception ex)
	    {
	      ExceptionHandler.handle(ex);
	    }
	    String languageCode = language.getCode();
	    try
	    {
	      // Every validated value is passed by value into the thread, so the report works from
	      // this snapshot even if the user edits the dialog afterwards.
	      new MyThread(fromDate, toDate, minPlant, maxPlant, minDepot, maxDepot, minDistrict, maxDistrict, minRoute, maxRoute, plant, depot, district, printSelections, preview, languageCode).start();
	      return true;
	    }
	    catch (Exception e)
	    {
	      ExceptionHandler.handle(e);
	    }
	    return false;
	  }
	  
	  /**
	   * Public entry point used by both plant combo listeners; re-applying the depot and district
	   * state reloads their lists against the new plant pair and resets them to first and last.
	   */
	  public void checkPlantSelection()
	  {
	    setDepotSelectionEnabled(!this.cbAllDepots.isSelected());
	    setDistrictSelectionEnabled(!this.cbAllDistricts.isSelected());
	  }
	  
	  /**
	   * Daemon worker that turns the snapshot taken by actionOk into a report run, so the slow
	   * server and printing calls happen off the thread that handled the OK action.
	   */
	  private class MyThread
	    extends Thread
	  {
	    /**
	     * Copies of the values validated in actionOk; run reads only these and never the dialog's
	     * Swing components.
	     */
	    Date fromDate;
	    Date toDate;
	    String minPlant;
	    String maxPlant;
	    String minDepot;
	    String maxDepot;
	    String minDistrict;
	    String maxDistrict;
	    long minRoute;
	    long maxRoute;
	    boolean plant;
	    boolean depot;
	    boolean district;
	    boolean printSelections;
	    boolean preview;
	    String languageCode;
	    
	    MyThread(Date paramFromDate, Date paramToDate, String paramMinPlant, String paramMaxPlant, String paramMinDepot, String paramMaxDepot, String paramMinDistrict, String paramMaxDistrict, long paramMinRoute, long paramMaxRoute, boolean paramPlant, boolean paramDepot, boolean paramDistrict, boolean paramPrintSelections, boolean paramPreview, String paramLanguageCode)
	      throws RemoteException
	    {
	      // As a daemon, the thread does not keep the JVM alive when the application exits while a
	      // report is still being produced.
	      setDaemon(true);
	      this.fromDate = paramFromDate;
	      this.toDate = paramToDate;
	      this.minPlant = paramMinPlant;
	      this.maxPlant = paramMaxPlant;
	      this.minDepot = paramMinDepot;
	      this.maxDepot = paramMaxDepot;
	      this.minDistrict = paramMinDistrict;
	      this.maxDistrict = paramMaxDistrict;
	      this.minRoute = paramMinRoute;
	      this.maxRoute = paramMaxRoute;
	      this.plant = paramPlant;
	      this.depot = paramDepot;
	      this.district = paramDistrict;
	      this.printSelections = paramPrintSelections;
	      this.preview = paramPreview;
	      this.languageCode = paramLanguageCode;
	    }
	    
	    /**
	     * Fills the report parameters, stores a matching set on the server to obtain a run ID,
	     * adds that ID with the business unit, user and language, and then prints or previews. Any
	     * failure is passed to ExceptionHandler and the thread ends without reporting back to the
	     * form.
	     */
	    public void run()
	    {
	      try
	      {
	        ReportEngineNew ren = new ReportEngineNew("GarmentAnalysis.rpt");
      
	        // java.sql.Date.toString gives the yyyy-mm-dd form, so the dates arrive at the report
	        // as ISO text; the booleans further down arrive as "true" or "false".
	        ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(this.fromDate));
	        ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(this.toDate));
	        ren.setParameter("{?PARAM_MIN_PLANT}", String.valueOf(this.minPlant));
	        ren.setParameter("{?PARAM_MAX_PLANT}", String.valueOf(this.maxPlant));
	        ren.setParameter("{?PARAM_MIN_DEPOT}", String.valueOf(this.minDepot));
	        ren.setParameter("{?PARAM_MAX_DEPOT}", String.valueOf(this.maxDepot));
	        ren.setParameter("{?PARAM_MIN_DISTRICT}", String.valueOf(this.minDistrict));
	        ren.setParameter("{?PARAM_MAX_DISTRICT}", String.valueOf(this.maxDistrict));
	        ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(this.minRoute));
	        ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(this.maxRoute));
	        ren.setParameter("{?PARAM_TOTALS_PLANT}", String.valueOf(this.plant));
	        ren.setParameter("{?PARAM_TOTALS_DEPOT}", String.valueOf(this.depot));
	        ren.setParameter("{?PARAM_TOTALS_DISTRICT}", String.valueOf(this.district));
	        ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(this.printSelections));
      
	        // The business unit ID is read once and used both as the ReportParam owner and as
	        // PARAM_BUSINESSUNIT_ID, so the two always match.
	        long buID = ABSSettings.getCurrentBusinessUnit().getID();
	        // Holds the same range values as the report parameters above, placed in the generic
	        // string, date and number slots of a single ReportParam.
	        ReportParam rp = new ReportParam(buID);
	        rp.setStringValue(this.languageCode);
	        rp.setDateValue1(this.fromDate);
	        rp.setDateValue2(this.toDate);
	        rp.setStringValue1(this.minPlant);
	        rp.setStringValue2(this.maxPlant);
	        rp.setStringValue3(this.minDepot);
	        rp.setStringValue4(this.maxDepot);
	        rp.setStringValue5(this.minDistrict);
	        rp.setStringValue6(this.maxDistrict);
	        rp.setNumber1Value(this.minRoute);
	        rp.setNumber2Value(this.maxRoute);
	        // The server call takes a list, although this report always sends exactly one
	        // ReportParam.
	        ArrayList parameters = new ArrayList();
	        parameters.add(rp);
	        // If createReportParams throws, the error is handled and the report is not sent.
	        long reportRunID = -1L;
	        try
	        {
	          reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
	        }
	        catch (Exception e)
	        {
	          ExceptionHandler.handle(e);
	          return;
	        }
	        // The run ID returned by the server is set only after createReportParams has
	        // succeeded.
	        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
        
	        ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(buID));
	        ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf(ProxyAppServer.getInstance().getCurrentSysUserID()));
        
	        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(this.languageCode));
        
	        // Preview is the default from fillDefaults; unticking it sends the report straight to
	        // print.
	        if (!this.preview) {
	          PrintingEngineManager.getInstance().print(ren);
	        } else {
	          PrintingEngineManager.getInstance().printPreview(ren);
	        }
	      }
	      catch (Exception e)
	      {
	        ExceptionHandler.handle(e);
	      }
	    }
	  }
}
