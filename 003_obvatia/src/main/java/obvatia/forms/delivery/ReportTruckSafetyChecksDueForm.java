/*
 * Builds a dialog that collects plant, truck and safety check ranges and starts a report of safety
 * checks due for the chosen trucks. initializeMainPanel creates and lays out the widgets, wires
 * the listeners, then calls fillDefaults. The plant choice controls the truck choice:
 * checkPlantSelection resets trucks to All and lets the user narrow them only when the From and To
 * plants are the same plant. On OK, actionOk checks each range, turns it into a pair of code
 * strings and hands them to MyThread, which fills the report parameters and prints or previews in
 * the background.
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
import obvatia.swing.JABSFaddingLabel;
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
 * Form used to choose what check if due should be printed. The reports are:
 *          - TruckSafetyChecksDue.rpt
 * And they are accessed in this form. Only the data which is seen on the form
 * is filtered, nothing more. 
 **/

public class ReportTruckSafetyChecksDueForm extends ABSReportFormSelectionDialog {
    
    /**
     * Assigned only in initializeMainPanel, so every method that reads labels or messages needs
     * that method to have run first.
     */
    ABSResourceBundle res;
    
    JABSFaddingLabel lblMainSelection;
    JABSFaddingLabel lblMiscellaneousSelection;
    
    private JLabel lblFromPlant;
    private JLabel lblToPlant;
    private PlantComboBox cmbFromPlant;
    private PlantComboBox cmbToPlant;
    private JABSCheckBox cbAllPlants;
    
    private JLabel lblFromTruck;
    private JLabel lblToTruck;
    private TruckComboBox cmbFromTruck;
    private TruckComboBox cmbToTruck;
    private JABSCheckBox cbAllTrucks;
    
    private JLabel lblFromSafetyCheck;
    private JLabel lblToSafetyCheck;
    private SafetyCheckComboBox cmbFromSafetyCheck;
    private SafetyCheckComboBox cmbToSafetyCheck;
    private JABSCheckBox cbAllSafetyChecks;

    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;

    /**
     * Shared by fillDefaults, which looks up the saved print configuration with it, and by
     * MyThread, which opens the report engine with it.
     */
    private final static String reportName = "TruckSafetyChecksDue.rpt";
    
    
    /**
     * Main constructor
     **/
    
    public ReportTruckSafetyChecksDueForm(Frame f) throws Exception {
        
        super(f);
        // res is set only in initializeMainPanel, so this line depends on that method having
        // already run.
        setTitle(res.getString("titleReportTruckSafetyChecksDue"));
    
    }
    
    
    /**
     * Sets the first state of the form: one plant, all trucks, all safety checks, selections
     * shown, and preview taken from the saved configuration.
     */
    private void fillDefaults() {
        
        cbAllPlants.setSelected(false);
        // This picks the first and last plants, but the next two lines replace both with the
        // current business unit's plant.
        setPlantSelectionEnabled(true);
        cmbFromPlant.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant());
        cmbToPlant.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant());
        // Both plants are now the same, so this leaves cbAllTrucks ticked but enabled, and the
        // user can switch to a truck range at once.
        checkPlantSelection();
        cbAllSafetyChecks.setSelected(true);
        setSafetyCheckSelectionEnabled(false);
        cbSelections.setSelected(true);
        
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
                "ReportTruckSafetyChecksDue", reportName, ABSSettings.getWorkstationSettings());
        
        // When no print configuration is saved for this form and report, preview defaults to on.
        cbPreview.setSelected((fpc != null) ? fpc.isPreview() : true);
        
    }
    
    
    /**
     * Changes the enabled status of the truck selection fields based on the
     * value of the boolean associated with the cbAllTrucks checkbox.
     **/ 
    
    private void setTruckSelectionEnabled(boolean enabled) {
        
        // Clearing comes before disabling, so a disabled pair never keeps an old selection that
        // actionOk could read later.
        if (!enabled) {
            
            cmbFromTruck.clearField();
            cmbToTruck.clearField();
        }
        
        cmbFromTruck.setEnabled(enabled);
        cmbToTruck.setEnabled(enabled);
        
        if (enabled) {
            
            // If either plant is empty the truck combos stay enabled but are not refreshed, so
            // they keep whatever list they had.
            if (cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null) {
                
                return;
            }
            
            // The user can untick All trucks only when both plants are equal, because
            // checkPlantSelection enables cbAllTrucks only then, so the From plant's ID fills both
            // lists.
            cmbFromTruck.refresh(((Plant)cmbFromPlant.getSelectedItem()).getID());
            cmbToTruck.refresh(((Plant)cmbFromPlant.getSelectedItem()).getID());
                   
            // Selecting the first and last entries makes the default truck range span the whole
            // list for that plant.
            cmbFromTruck.setSelectedIndex(0);
            cmbToTruck.setSelectedIndex(cmbToTruck.getModel().getSize() - 1);
        }
    }
    
    
    /**
     * Changes the enabled status of the safety check selection fields based on the
     * value of the boolean associated with the cbAllSafetyChecks checkbox.
     **/ 
    
    private void setSafetyCheckSelectionEnabled(boolean enabled) {
        
        cmbFromSafetyCheck.setEnabled(enabled);
        cmbToSafetyCheck.setEnabled(enabled);
        
        // With the range disabled, both selections are cleared; actionOk does not read them while
        // All is ticked.
        if (!enabled) {
            
            cmbFromSafetyCheck.setSelectedItem(null);
            cmbToSafetyCheck.setSelectedItem(null);
        }
        
        if (enabled) {
            
            // Re-enabling resets the range to the first and last safety checks rather than
            // restoring an earlier choice.
            cmbFromSafetyCheck.setSelectedIndex(0);
            cmbToSafetyCheck.setSelectedIndex(cmbToSafetyCheck.getModel().getSize() - 1);
        }
    }
    
    
    /**
     * Changes the enabled status of the plant selection fields based on the
     * value of the boolean associated with the cbAllPlants checkbox.
     **/ 
    
    private void setPlantSelectionEnabled(boolean enabled) {
        
        // Turning off the plant range also locks the trucks to All, because a truck range needs
        // one specific plant.
        if (!enabled) {
            
            cmbFromPlant.clearField();
            cmbToPlant.clearField();
            cbAllTrucks.setSelected(true);
            cbAllTrucks.setEnabled(false);
            setTruckSelectionEnabled(false);
        }
        
        cmbFromPlant.setEnabled(enabled);
        cmbToPlant.setEnabled(enabled);
        
        if (enabled) {
            
            // Re-enabling spans the whole plant list, and checkPlantSelection then sets the truck
            // controls to match.
            cmbFromPlant.setSelectedIndex(0);
            cmbToPlant.setSelectedIndex(cmbToPlant.getModel().getSize() - 1);
            checkPlantSelection();
        }
    }
    
    
    /**
     * Method used to initialize the panel function, necesary for the 
     * ABSReportFormSelectionDialog. In here all the components are initialized and
     * the relations between them.
     **/ 
    
    public void initializeMainPanel() throws Exception {
        
        // Must come before any getString call below and before the constructor sets the title.
        res = ABSResourceBundle.getBundle("ReportTruckSafetyChecksDueForm_Res");
        
        //labels
        lblMainSelection = new JABSFaddingLabel();
        lblMainSelection.setText(res.getString("lblMainSelection_Text"));
        
        lblFromPlant = new JLabel();
        lblFromPlant.setText(res.getString("lblFromPlant_Text"));
        
        cmbFromPlant = PlantComboBox.createComboBox(false);
        cmbFromPlant.refreshForSystemUser(null);
        cmbFromPlant.setNotNull(true);
        cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Any change to either plant resets the truck range through checkPlantSelection.
        cmbFromPlant.addActionListener(new ActionListener() {
           
            public void actionPerformed(ActionEvent e) {
                
                checkPlantSelection();
            }
        });
        
        lblToPlant = new JLabel();
        lblToPlant.setText(res.getString("lblTo"));
        
        cmbToPlant = PlantComboBox.createComboBox(false);
        cmbToPlant.refreshForSystemUser(null);
        cmbToPlant.setNotNull(true);
        cmbToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToPlant.addActionListener(new ActionListener() {
           
            public void actionPerformed(ActionEvent e) {
                
                checkPlantSelection();
            }
        });
        
        // Repeated for the truck and safety check pairs, so each range gets the same treatment.
        linkFromToField(cmbFromPlant, cmbToPlant);
        
        cbAllPlants = new JABSCheckBox();
        cbAllPlants.setText(res.getString("lblAll"));
        cbAllPlants.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                
                // Ticking All disables the range; unticking it turns the range back on from the
                // first to the last plant.
                setPlantSelectionEnabled(!cbAllPlants.isSelected());
            }
        });
        
        lblFromTruck = new JLabel();
        lblFromTruck.setText(res.getString("lblFromTruck_Text"));
        
        // Truck lists are not loaded here; setTruckSelectionEnabled loads them when a single plant
        // is chosen.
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
        cbAllTrucks.addActionListener(new ActionListener() {
           
            public void actionPerformed(ActionEvent e) {
                
                // Unticking All trucks loads the trucks of the From plant and selects the whole
                // list.
                setTruckSelectionEnabled(!cbAllTrucks.isSelected());
            }
        });
        
        lblFromSafetyCheck = new JLabel();
        lblFromSafetyCheck.setText(res.getString("lblFromSafetyCheck_Text"));
        
        // Both safety check combos load their full list now, since they do not depend on the
        // plant.
        cmbFromSafetyCheck = SafetyCheckComboBox.createComboBox();
        cmbFromSafetyCheck.refresh();
        cmbFromSafetyCheck.setNotNull(true);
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
        cbAllSafetyChecks.addActionListener(new ActionListener() {
           
            public void actionPerformed(ActionEvent e) {
                
                setSafetyCheckSelectionEnabled(!cbAllSafetyChecks.isSelected());
            }
        });
        
        
        //labels
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));            

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));
        
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
        
        
        // Rows 2 to 4 hold the plant, truck and safety check ranges, each laid out as From, To and
        // All; rows 5 to 7 hold the miscellaneous options.
        mainPanel = new ABSGridBagPanel();

        mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
        
        mainPanel.addComponent(lblFromPlant, 2, 1);
        mainPanel.addComponent(cmbFromPlant, 2, 2, 3, 1);
        mainPanel.addComponent(lblToPlant, 2, 5);
        mainPanel.addComponent(cmbToPlant, 2, 6, 3, 1);
        mainPanel.addComponent(cbAllPlants, 2, 9, 1, 1);
        mainPanel.addComponent(lblFromTruck, 3, 1);
        mainPanel.addComponent(cmbFromTruck, 3, 2, 3, 1);
        mainPanel.addComponent(lblToTruck, 3, 5);
        mainPanel.addComponent(cmbToTruck, 3, 6, 3, 1);
        mainPanel.addComponent(cbAllTrucks, 3, 9, 1, 1);
        mainPanel.addComponent(lblFromSafetyCheck, 4, 1);
        mainPanel.addComponent(cmbFromSafetyCheck, 4, 2, 3, 1);
        mainPanel.addComponent(lblToSafetyCheck, 4, 5);
        mainPanel.addComponent(cmbToSafetyCheck, 4, 6, 3, 1);
        mainPanel.addComponent(cbAllSafetyChecks, 4, 9, 1, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, 5, 1, 9, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(cbSelections, 6, 6, 2, 1);
        mainPanel.addComponent(cbPreview, 7, 6, 2, 1);
        
        // Runs last, since the defaults call methods that touch every combo and checkbox created
        // above.
        fillDefaults();
    }

    
    /**
     * If the user chooses ok in the form, this method is called which checks if
     * the correct values have been entered and the chosen report is printed.
     **/ 
    
    public boolean actionOk() {
        
        String minPlant, maxPlant;
	String minTruck, maxTruck;
        String minSafetyCheck, maxSafetyCheck;

        // The same checks repeat for trucks and safety checks: From must be set, To must be set,
        // and From's code must not sort after To's code.
        if (!cbAllPlants.isSelected()) {
            
            if (cmbFromPlant.getSelectedItem() == null) {
                
                JOptionPane.showMessageDialog(this, res.getString("msgMinPlant"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            minPlant = ((Plant)cmbFromPlant.getSelectedItem()).getCode();
            
            if (cmbToPlant.getSelectedItem() == null) {
                
                JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            maxPlant = ((Plant)cmbToPlant.getSelectedItem()).getCode();
            
            // Codes compare as strings, for example From "P02" and To "P01" give a positive result
            // and are rejected, while equal codes pass.
            if (minPlant.compareTo(maxPlant) > 0) {
                
                JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        
        else {
            
            // When All plants is ticked these fixed strings are sent as the minimum and maximum
            // plant codes in place of a chosen range.
            minPlant = " ";
            maxPlant = "ZZZZZZ";
        }

        if (!cbAllTrucks.isSelected()) {
            
            if (cmbFromTruck.getSelectedItem() == null) {
                
                JOptionPane.showMessageDialog(this, res.getString("msgMinTruck"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;                
            }
            
            minTruck = ((Truck)cmbFromTruck.getSelectedItem()).getCode();
            
            if (cmbToTruck.getSelectedItem() == null) {
                
                JOptionPane.showMessageDialog(this, res.getString("msgMaxTruck"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            maxTruck = ((Truck)cmbToTruck.getSelectedItem()).getCode();
            
            if (minTruck.compareTo(maxTruck) > 0) {
                
                JOptionPane.showMessageDialog(this, res.getString("msgMaxTruck1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        
        else {
            
            minTruck = " ";
            // The truck maximum uses a longer run of Z characters than the plant and safety check
            // maximums.
            maxTruck = "ZZZZZZZZZZZZ";
        }
        
        if (!cbAllSafetyChecks.isSelected()) {
            
            if (cmbFromSafetyCheck.getSelectedItem() == null) {
                
                JOptionPane.showMessageDialog(this, res.getString("msgMinSafetyCheck"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            minSafetyCheck = ((SafetyCheck)cmbFromSafetyCheck.getSelectedItem()).getCode();
            
            if (cmbToSafetyCheck.getSelectedItem() == null) {
                
                JOptionPane.showMessageDialog(this, res.getString("msgMaxSafetyCheck"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            maxSafetyCheck = ((SafetyCheck)cmbToSafetyCheck.getSelectedItem()).getCode();
            
            if (minSafetyCheck.compareTo(maxSafetyCheck) > 0) {
                
                JOptionPane.showMessageDialog(this, res.getString("msgMaxSafetyCheck1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        
        else {
            
            minSafetyCheck = " ";
            maxSafetyCheck = "ZZZZZZ";
        }

        // Checkbox values are read here, on the calling thread, so the report thread gets only
        // plain values and never reads Swing components.
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();
        
        try {
            
            // Returns as soon as the thread starts, so a failure while printing does not change
            // the true returned below; MyThread reports it on its own.
            new MyThread(minPlant, maxPlant, minTruck, maxTruck,
                         minSafetyCheck, maxSafetyCheck, selections, preview).start();
        }
        
        catch (Exception e) {
            
            ExceptionHandler.handle(e);
            return false;
        }

        return true;
    }
    
    
    /**
     * Called when either plant changes and from fillDefaults and setPlantSelectionEnabled; it
     * always drops any truck range the user had chosen.
     */
    public void checkPlantSelection() {
        
        // Forcing All first means a later plant change can never leave a truck range that belongs
        // to another plant.
        cbAllTrucks.setSelected(true);
        setTruckSelectionEnabled(false);
        
        if ((cmbFromPlant.getSelectedItem() == null) || (cmbToPlant.getSelectedItem() == null)) {
            
            // With a plant missing, cbAllTrucks keeps its current enabled state.
            return;
        }
        
        // Uses the Plant objects' equals, so the user can pick a truck range only when From and To
        // are the same plant, for example both set to the business unit's plant in fillDefaults.
        cbAllTrucks.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
    }
    
    
    /**
     * Thread that runs the report using the new printing engine.
     **/ 
    
    private class MyThread extends Thread {
        
        /**
         * Filled once in the constructor and only read in run.
         */
        String minPlant, maxPlant, minTruck, maxTruck, minSafetyCheck, maxSafetyCheck;
        boolean selections;
        boolean preview;
        
        MyThread(String minPlant, String maxPlant, String minTruck, String maxTruck,
                 String minSafetyCheck, String maxSafetyCheck, boolean selections, boolean preview) throws RemoteException {
            
            // As a daemon thread it does not keep the JVM running if the application exits while a
            // report is still being produced.
            setDaemon(true);
            
            this.minPlant = minPlant;
            this.maxPlant = maxPlant;
            this.minTruck = minTruck;
            this.maxTruck = maxTruck;
            this.minSafetyCheck = minSafetyCheck;
            this.maxSafetyCheck = maxSafetyCheck;
            this.selections = selections;
            this.preview = preview;
        }
        
        /**
         * Sets every parameter the report needs, then sends it to the printer or opens a preview
         * depending on the preview flag.
         */
        public void run() {
            
            try {
                
                //set the report parameters
                
                ReportEngineNew ren = new ReportEngineNew(reportName);
                
                ren.setParameter("{?PARAM_MIN_PLANT}", String.valueOf(minPlant));
                ren.setParameter("{?PARAM_MAX_PLANT}", String.valueOf(maxPlant));
                ren.setParameter("{?PARAM_MIN_TRUCK}", String.valueOf(minTruck));
                ren.setParameter("{?PARAM_MAX_TRUCK}", String.valueOf(maxTruck));
                ren.setParameter("{?PARAM_MIN_SAFETY}", String.valueOf(minSafetyCheck));
                ren.setParameter("{?PARAM_MAX_SAFETY}", String.valueOf(maxSafetyCheck));
                // The boolean goes to the report as the text "true" or "false".
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
                // The report also receives the ID of the current system user's profile, read from
                // the application server proxy at run time.
                ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf(ProxyAppServer.getInstance().getSysUserProfile().getID()));
                
                if (!preview) {
                    
                    PrintingEngineManager.getInstance().print(ren);
                }
                
                else {
                    
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
            }
            
            catch (Exception e) {
                
                // Any failure, whether setting parameters, reading the user profile or printing,
                // ends the thread here; the dialog has already returned by then.
                ExceptionHandler.handle(e);
                return;
            }
        }
    }
}
