/*
 * A dialog that collects a date range and optional plant, truck and safety-check code ranges,
 * checks them, and sends them as string parameters to the TruckSafetyChecks report.
 * initializeMainPanel builds and lays out the controls and then calls fillDefaults. The "All"
 * check boxes switch each pair of combo boxes on or off through the set…SelectionEnabled methods.
 * Truck selection depends on the plant choice: checkPlantSelection resets the truck range whenever
 * a plant changes. actionOk checks the ranges in order, replaces each "All" range with fixed
 * bounds, and hands the values to a daemon MyThread that prints or previews the report.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.billing.SafetyCheck;
import obvatia.bl.delivery.Truck;
import obvatia.bl.plant.Plant;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.billing.SafetyCheckComboBox;
import obvatia.forms.plant.PlantComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Each from/to pair is validated with the from value no greater than the to value. For dates this
 * uses java.sql.Date ordering; for codes it uses String.compareTo, so a from plant "B" with a to
 * plant "A" is rejected.
 */
public class ReportTruckSafetyChecksForm extends ABSReportFormSelectionDialog
{
	/**
	 * Resource bundle for all captions and messages; it is assigned only in initializeMainPanel,
	 * so any lookup before that call would find it null.
	 */
	ABSResourceBundle res;
	
	JABSFaddingLabel lblMainSelection;//1st- Main selections
    JABSFaddingLabel lblMiscellaneousSelection;//6th- Miscellaneous selections
    
    private JLabel lblFromDate;
    private JLabel lblToDate;
    private JABSDateField dfFromDate;
    private JABSDateField dfToDate;
    private JABSRedisplayDate rdFromDate;//2nd
    private JABSRedisplayDate rdToDate;//2nd
    
    private JLabel lblFromPlant;
    private JLabel lblToPlant;
    private PlantComboBox cmbFromPlant;//3rd
    private PlantComboBox cmbToPlant;//3rd
    private JABSCheckBox cbAllPlants;//3rd
        
    private JLabel lblFromTruck;
    private JLabel lblToTruck;
    private TruckComboBox cmbFromTruck;//4th
    private TruckComboBox cmbToTruck;//4th
    private JABSCheckBox cbAllTrucks;//4th
    
    private JLabel lblFromSafetyCheck;
    private JLabel lblToSafetyCheck;
    private SafetyCheckComboBox cmbFromSafetyCheck;//5th
    private SafetyCheckComboBox cmbToSafetyCheck;//5th
    private JABSCheckBox cbAllSafetyChecks;//5th

    private JABSCheckBox cbShowOnlyMaintain;//7th   
    private JABSCheckBox cbSelections;//7th
    private JABSCheckBox cbPreview;//8th
    

    /**
     * Report file name, shared by the print-configuration lookup in fillDefaults and the report
     * engine built in MyThread.
     */
    private static final String reportName = "TruckSafetyChecks.rpt";


    /**
     * The title is read from res, so res must already hold the bundle by the time this line runs.
     */
    public ReportTruckSafetyChecksForm(Frame f) throws Exception
    {
        super(f);
        setTitle(res.getString("titleReportTruckSafetyChecks"));
    }

    /**
     * Sets the initial state: plant range on and fixed to the current business unit's plant, every
     * safety check included, maintenance filter off, and selections shown.
     */
    private void fillDefaults()
    {
        cbAllPlants.setSelected(false);
        setPlantSelectionEnabled(true);
        // Both plant boxes get the same plant here, overriding the full range that
        // setPlantSelectionEnabled just chose. Because the two plants are equal, the following
        // checkPlantSelection enables the truck "All" box.
        cmbFromPlant.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant());
        cmbToPlant.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant());
        checkPlantSelection();
        
        cbAllSafetyChecks.setSelected(true);
        setSafetyCheckSelectionEnabled(false);
        
        cbShowOnlyMaintain.setSelected(false);
        cbSelections.setSelected(true);

        // Preview defaults to the saved workstation print configuration for this report; with none
        // saved, preview is on.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportTruckSafetyChecks", reportName, ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc!=null?fpc.isPreview():true);
    }

    /**
     * Enabling reloads both truck lists and selects the whole list, first entry to last. Disabling
     * clears both boxes so no old truck codes remain selected.
     */
    private void setTruckSelectionEnabled(boolean enabled)
    {
        if (!enabled)
        {
            cmbFromTruck.clearField();
            cmbToTruck.clearField();
        }
        cmbFromTruck.setEnabled(enabled);
        cmbToTruck.setEnabled(enabled);
        if (enabled)
        {
            // With either plant unset there is no plant to load trucks for, so the boxes are
            // enabled but keep their current contents.
            if( cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null )
                return;
            // Both truck lists are loaded for the from plant's ID. Truck selection can only be
            // turned on while the from and to plants are equal, because checkPlantSelection
            // enables the truck "All" box only in that case.
            cmbFromTruck.refresh(((Plant) cmbFromPlant.getSelectedItem()).getID());
            cmbToTruck.refresh(((Plant) cmbFromPlant.getSelectedItem()).getID());
            cmbFromTruck.setSelectedIndex(0);
            cmbToTruck.setSelectedIndex(cmbToTruck.getModel().getSize() - 1);
            
        }
    }
    
    /**
     * Unlike plants and trucks, the safety-check lists are loaded once in initializeMainPanel and
     * are not reloaded here. Enabling therefore only reselects the full first-to-last range.
     */
    private void setSafetyCheckSelectionEnabled(boolean enabled)
    {
        cmbFromSafetyCheck.setEnabled(enabled);
        cmbToSafetyCheck.setEnabled(enabled);
        // With the boxes disabled their selection is emptied; actionOk does not read these boxes
        // while "All" is checked.
        if (!enabled)
        {
            cmbFromSafetyCheck.setSelectedItem(null);
            cmbToSafetyCheck.setSelectedItem(null);            
        }
        if (enabled)
        {
            cmbFromSafetyCheck.setSelectedIndex(0);
            cmbToSafetyCheck.setSelectedIndex(cmbToSafetyCheck.getModel().getSize() - 1);
        }
    }

    /**
     * Turning plant selection off also forces "All trucks" on and locks that box, since trucks can
     * only be chosen within one plant.
     */
    private void setPlantSelectionEnabled(boolean enabled)
    {
        if (!enabled)
        {
            cmbFromPlant.clearField();
            cmbToPlant.clearField();
            cbAllTrucks.setSelected(true);
            cbAllTrucks.setEnabled(false);
            setTruckSelectionEnabled(false);
            
        }
        cmbFromPlant.setEnabled(enabled);
        cmbToPlant.setEnabled(enabled);
        // Enabling selects the full plant range, from the first entry to the last.
        if (enabled)
        {
            cmbFromPlant.setSelectedIndex(0);
            cmbToPlant.setSelectedIndex(cmbToPlant.getModel().getSize() - 1);
            // checkPlantSelection is called so the truck controls match the new plant range.
            checkPlantSelection();
        }
    }
    
    /**
     * Builds every control, wires the listeners, and places the controls on an eight-row grid
     * before applying the defaults. res is loaded first because every caption below reads from it.
     */
    public void initializeMainPanel() throws Exception
    {
        res = ABSResourceBundle.getBundle("ReportTruckSafetyChecksForm_Res");
        
        lblMainSelection = new JABSFaddingLabel();
        lblMainSelection.setText(res.getString("lblMainSelection_Text"));
        
        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));
        dfFromDate = new JABSDateField();
        dfFromDate.setNotNull(true);//date cannot be null
        rdFromDate = new JABSRedisplayDate();
        rdFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        rdFromDate.setRedisplayFor(dfFromDate);
        lblToDate = new JLabel();
        lblToDate.setText(res.getString("lblTo"));
        dfToDate = new JABSDateField();
        dfToDate.setNotNull(true);//date cannot be null
        rdToDate = new JABSRedisplayDate();
        rdToDate.setRedisplayFor(dfToDate);
        rdToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        
        lblFromPlant = new JLabel();
        lblFromPlant.setText(res.getString("lblFromPlant_Text"));
        // Both plant lists are filled through refreshForSystemUser with a null argument and cannot
        // be left empty.
        cmbFromPlant = PlantComboBox.createComboBox(false);
        cmbFromPlant.refreshForSystemUser(null);
        cmbFromPlant.setNotNull(true);
        cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Any change of the from plant sends the truck controls back to "All" through
        // checkPlantSelection; the to plant listener below does the same.
        cmbFromPlant.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                checkPlantSelection();
            }
        });
        lblToPlant = new JLabel();
        lblToPlant.setText(res.getString("lblTo"));
        cmbToPlant = PlantComboBox.createComboBox(false);
        cmbToPlant.refreshForSystemUser(null);
        cmbToPlant.setNotNull(true);
        cmbToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToPlant.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                checkPlantSelection();
            }
        });
        // linkFromToField joins the two plant boxes as a from/to pair; the truck and safety-check
        // pairs are joined the same way further down.
        linkFromToField(cmbFromPlant, cmbToPlant);
	    
        cbAllPlants = new JABSCheckBox();
        cbAllPlants.setText(res.getString("lblAll"));
        // A checked "All" turns the plant boxes off, and unchecking turns them back on.
        cbAllPlants.addActionListener(new ActionListener()
		    {
		        public void actionPerformed(ActionEvent e)
		        {
		            setPlantSelectionEnabled(!cbAllPlants.isSelected());
		        }
		    });
        
        lblFromTruck = new JLabel();
        lblFromTruck.setText(res.getString("lblFromTruck_Text"));
        // Truck lists start empty; they are filled only by setTruckSelectionEnabled once a single
        // plant is chosen.
        cmbFromTruck = TruckComboBox.createComboBox();
        cmbFromTruck.setNotNull(true);
        cmbFromTruck.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToTruck = new JLabel();
        lblToTruck.setText(res.getString("lblTo"));
        cmbToTruck = TruckComboBox.createComboBox();
        cmbToTruck.setNotNull(true);
        cmbToTruck.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromTruck, cmbToTruck);
        
        cbAllTrucks = new JABSCheckBox();
        cbAllTrucks.setText(res.getString("lblAll"));
     	cbAllTrucks.addActionListener(new ActionListener()
		    {
		        public void actionPerformed(ActionEvent e)
		        {
		            setTruckSelectionEnabled(!cbAllTrucks.isSelected());
		        }
		    });
		
	    lblFromSafetyCheck = new JLabel();
	    lblFromSafetyCheck.setText(res.getString("lblFromSafetyCheck_Text"));
	    cmbFromSafetyCheck = SafetyCheckComboBox.createComboBox();
	    cmbFromSafetyCheck.setNotNull(true);
              
	    // Safety-check lists are filled once here, before setSafetyCheckSelectionEnabled can
	    // select their first and last entries.
	    cmbFromSafetyCheck.refresh();
	    cmbFromSafetyCheck.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    lblToSafetyCheck = new JLabel();
	    lblToSafetyCheck.setText(res.getString("lblTo"));
	    cmbToSafetyCheck = SafetyCheckComboBox.createComboBox();
	    cmbToSafetyCheck.setNotNull(true);
	    cmbToSafetyCheck.refresh();
	    cmbToSafetyCheck.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    linkFromToField(cmbFromSafetyCheck, cmbToSafetyCheck);

	   cbAllSafetyChecks = new JABSCheckBox();
	   cbAllSafetyChecks.setText(res.getString("lblAll"));
	   // As with plants and trucks, the check box state is inverted into the enabled flag for the
	   // pair.
	   cbAllSafetyChecks.addActionListener(new ActionListener()
		    {
		        public void actionPerformed(ActionEvent e)
		        {
		        	setSafetyCheckSelectionEnabled(!cbAllSafetyChecks.isSelected());               
		        }
		    });
       
	   lblMiscellaneousSelection = new JABSFaddingLabel();
	   lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
      
	   cbShowOnlyMaintain = new JABSCheckBox();
	   cbShowOnlyMaintain.setText(res.getString("cbShowOnlyMaintain_Text"));

       cbSelections = new JABSCheckBox();
       cbSelections.setText(res.getString("cbSelections_Text"));

       cbPreview = new JABSCheckBox();
       cbPreview.setText(res.getString("cbPreview_Text"));
   
       // Grid positions are given as row, column, then column span and row span where present.
       // Columns 1 to 9 hold the label, the from field, the to label, the to field and the "All"
       // box.
       mainPanel = new ABSGridBagPanel();    
    
//row 1				
        mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);	
    
//row 2				
	    mainPanel.addComponent(lblFromDate, 2, 1);
	    mainPanel.addComponent(dfFromDate, 2, 2,1,1);			
	    mainPanel.addComponent(rdFromDate, 2, 3, 2, 1);
        mainPanel.addComponent(lblToDate, 2, 5,1,1);
        mainPanel.addComponent(dfToDate, 2, 6,1,1);        
        mainPanel.addComponent(rdToDate, 2, 7,2,1);
     
       
//row 3	    
        mainPanel.addComponent(lblFromPlant, 3, 1);
        mainPanel.addComponent(cmbFromPlant, 3, 2,3,1);
        mainPanel.addComponent(lblToPlant, 3, 5);        
        mainPanel.addComponent(cmbToPlant, 3, 6,3,1);
        mainPanel.addComponent(cbAllPlants, 3, 9,1,1);   

       
//row 4		    
        mainPanel.addComponent(lblFromTruck, 4, 1);
        mainPanel.addComponent(cmbFromTruck, 4, 2,3,1);
        mainPanel.addComponent(lblToTruck, 4, 5);        
        mainPanel.addComponent(cmbToTruck, 4, 6,3,1); 
        mainPanel.addComponent(cbAllTrucks, 4, 9,1,1); 
        
//row 5		           
	    mainPanel.addComponent(lblFromSafetyCheck, 5, 1);
	    mainPanel.addComponent(cmbFromSafetyCheck, 5, 2,3,1);
	    mainPanel.addComponent(lblToSafetyCheck , 5, 5);        
	    mainPanel.addComponent(cmbToSafetyCheck, 5, 6,3,1);  
	    mainPanel.addComponent(cbAllSafetyChecks, 5, 9,1,1);
     
       
//row 6				
	    mainPanel.addFilledComponent(lblMiscellaneousSelection, 6, 1, 9, 1, GridBagConstraints.HORIZONTAL);
       
//row 7		    
	    mainPanel.addComponent(cbShowOnlyMaintain, 7, 1,5,1); 	
	    mainPanel.addComponent(cbSelections, 7, 6,2,1);
	    
//row 8	    
        mainPanel.addComponent(cbPreview, 8,6,2,1);       
	    
        // Defaults are applied last, because they use controls and listeners that only exist once
        // everything above has been built.
        fillDefaults();
    }

    /**
     * Returns false, keeping the dialog open, at the first invalid range after showing an error
     * message. Returns true once the report thread has started; the report itself runs later, and
     * its failures go to ExceptionHandler rather than back to this method.
     */
    public boolean actionOk()
    {   	
        java.sql.Date minDate = null;
        java.sql.Date maxDate = null;
        // Both dates are required and checked before they are compared; equal dates pass and give
        // a one-day range.
        if (dfFromDate.getDate() == null)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMinDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        minDate = dfFromDate.getSQLDate();
        if (dfToDate.getDate() == null)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        maxDate = dfToDate.getSQLDate();
        if (minDate.compareTo(maxDate) > 0)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
     
        String minPlant, maxPlant;
        // An explicit plant range must have both ends set and be in ascending code order.
        if (!cbAllPlants.isSelected())
        {
            if (cmbFromPlant.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinPlant"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minPlant = ((Plant) cmbFromPlant.getSelectedItem()).getCode();
            if (cmbToPlant.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxPlant = ((Plant) cmbToPlant.getSelectedItem()).getCode();
            if (minPlant.compareTo(maxPlant) > 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            // With all plants chosen, the range is a single space up to a run of Z's. A single
            // space compares below any code that starts with a letter or digit.
            minPlant = " ";
            maxPlant = "ZZZZZZ";
        }
        
        String minTruck, maxTruck;
        // Trucks are checked the same way as plants, using the truck codes.
        if (!cbAllTrucks.isSelected())
        {
            if (cmbFromTruck.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinTruck"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minTruck = ((Truck) cmbFromTruck.getSelectedItem()).getCode();
            if (cmbToTruck.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxTruck"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxTruck = ((Truck) cmbToTruck.getSelectedItem()).getCode();
            if (minTruck.compareTo(maxTruck) > 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxTruck1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            // The truck upper bound here is a longer run of Z's than the plant and safety-check
            // bounds.
            minTruck = " ";
            maxTruck = "ZZZZZZZZZZZZ";
        }
        
        String minSafetyCheck, maxSafetyCheck;
        // Safety checks are checked the same way, using the safety-check codes.
        if (!cbAllSafetyChecks.isSelected())
        {
            if (cmbFromSafetyCheck.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinSafetyCheck"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minSafetyCheck = ((SafetyCheck) cmbFromSafetyCheck.getSelectedItem()).getCode();
            if (cmbToSafetyCheck.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxSafetyCheck"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxSafetyCheck = ((SafetyCheck) cmbToSafetyCheck.getSelectedItem()).getCode();
            if (minSafetyCheck.compareTo(maxSafetyCheck) > 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxSafetyCheck1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            // With all safety checks chosen, the range uses the same space and Z bounds as plants.
            minSafetyCheck = " ";
            maxSafetyCheck = "ZZZZZZ";
        }
           
        boolean showOnlyMaintain = cbShowOnlyMaintain.isSelected();

        boolean selections = cbSelections.isSelected();
        
        boolean preview = cbPreview.isSelected();

        // The values are copied into the thread before it starts, so later changes to the dialog
        // do not affect the running report. The catch covers failures while creating or starting
        // the thread.
        try
        {
            (new MyThread(minDate, maxDate, minPlant, maxPlant, minTruck, maxTruck, minSafetyCheck, maxSafetyCheck, showOnlyMaintain, selections, preview)).start();
            return true;
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }
        return false;
    }

    /**
     * Every plant change resets trucks to "All" with the truck boxes cleared. The truck "All" box
     * is then unlocked only when both plants are set and equal. For example, with the same plant
     * on both sides it becomes clickable, and with two different plants it stays locked and
     * checked.
     */
    public void checkPlantSelection()
    {
        
        cbAllTrucks.setSelected(true);
        setTruckSelectionEnabled(false);
        if (cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null)
        {
            return;
        }
        cbAllTrucks.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
    }

    /**
     * Worker thread that builds and outputs the report, so the report is not produced on the event
     * thread.
     */
    private class MyThread extends Thread
    {
    	java.sql.Date minDate;
    	java.sql.Date maxDate;
        String minPlant;
        String maxPlant;
        String minTruck;
        String maxTruck;
        String minSafetyCheck;
        String maxSafetyCheck;
        boolean showOnlyMaintain;
        boolean selections;
        boolean preview;

        MyThread(java.sql.Date minDate, java.sql.Date maxDate, String minPlant, String maxPlant, String minTruck, String maxTruck, String minSafetyCheck, String maxSafetyCheck, boolean showOnlyMaintain, boolean selections, boolean preview) throws RemoteException
        {
            // As a daemon thread it does not keep the application running if the program exits
            // while a report is still in progress.
            setDaemon(true);
            this.minDate = minDate;
            this.maxDate = maxDate;                    
            this.minPlant = minPlant;
            this.maxPlant = maxPlant;
            this.minTruck = minTruck;
            this.maxTruck = maxTruck;
            this.minSafetyCheck = minSafetyCheck;
            this.maxSafetyCheck = maxSafetyCheck;           
            this.showOnlyMaintain = showOnlyMaintain;
            this.selections = selections;
            this.preview = preview;

        }

        /**
         * Every parameter is passed as text. The dates come from java.sql.Date.toString, in
         * yyyy-mm-dd form, and the flags are "true" or "false".
         */
        public void run()
        {
            try
            {
                ReportEngineNew ren = new ReportEngineNew(reportName);
                ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(this.minDate) );
                ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(this.maxDate) );
                ren.setParameter("{?PARAM_MIN_PLANT}", String.valueOf(this.minPlant) );
                ren.setParameter("{?PARAM_MAX_PLANT}", String.valueOf(this.maxPlant) );
                ren.setParameter("{?PARAM_MIN_TRUCK}", String.valueOf(this.minTruck) );
                ren.setParameter("{?PARAM_MAX_TRUCK}", String.valueOf(this.maxTruck) ); 
                ren.setParameter("{?PARAM_MIN_SAFETY}", String.valueOf(this.minSafetyCheck) );
                ren.setParameter("{?PARAM_MAX_SAFETY}", String.valueOf(this.maxSafetyCheck) );
                ren.setParameter("{?PARAM_SHOW_ONLY_NEED_MAINTENANCE}", String.valueOf(this.showOnlyMaintain) );
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(this.selections) );
                // The current system user's ID is read when the thread runs, not when the dialog
                // was confirmed.
                ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf( ProxyAppServer.getInstance().getSysUserProfile().getID() ) );
                
                // The preview flag captured from the dialog chooses between printing directly and
                // opening a print preview.
                if (!preview)
                {
                	PrintingEngineManager.getInstance().print(ren);
                }
                else
                {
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
