/*
 * Collects the selections for the net volume report, checks them, and hands them to a background
 * thread that fills the report's parameters and opens its print preview. initializeMainPanel
 * builds the controls and lays them out. It then calls fillDefaults, which sets a seven-day date
 * window and ticks both "all" boxes, so the range combo boxes start cleared and disabled. Toggling
 * an "all" box calls the matching set...SelectionEnabled helper, which keeps that pair of range
 * boxes in step with it. actionOk validates the dialog, turns "all" choices into wide code bounds,
 * pads the sales journal group codes to seven slots, and starts MyThread with those values as
 * arguments. The report work therefore runs off the dialog's thread, and exceptions raised there
 * go to ExceptionHandler rather than back to actionOk.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.SalesJournalGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Keeps a reference to every control so that fillDefaults, the two helpers and actionOk can read
 * and reset them; none of them exist until initializeMainPanel has created them.
 */
public class ReportNetVolumeForm
extends ABSReportFormSelectionDialog
{
    /**
     * Source of every caption and error message; it is assigned only in initializeMainPanel, so
     * each getString call in this class depends on that method having run first.
     */
    ABSResourceBundle res;


    JABSFaddingLabel lblMainSelections;
    JABSFaddingLabel lblMiscSelections;

    private JLabel lblFromDate;

    private JABSDateField dfMinDate;

    private JLabel lblToDate;

    private JABSDateField dfMaxDate;
    

    private JLabel lblFromBusinessUnit;

    private BusinessUnitComboBox cmbMinBusinessUnit;

    private JLabel lblToBusinessUnit;

    private BusinessUnitComboBox cmbMaxBusinessUnit;

    /**
     * When ticked, actionOk ignores both business unit boxes and uses the wide " " to "ZZZZZZ"
     * bounds instead.
     */
    private JABSCheckBox cbAllBusinessUnits;

    private JLabel lblFromSalesJournalGroup;

    private SalesJournalGroupComboBox cmbMinSalesJournalGroup;

    private JLabel lblToSalesJournalGroup;

    private SalesJournalGroupComboBox cmbMaxSalesJournalGroup;

    private JABSCheckBox cbAllSalesJournals;
    
    /**
     * Its state reaches the report as the text "true" or "false".
     */
    private JABSCheckBox cbBusinessUnitLevel;

    // CONSTRUCTOR OF FORM
    public ReportNetVolumeForm(Frame f) throws Exception
    {
        super(f);

        // The constructor never assigns res itself, so this lookup works only if
        // initializeMainPanel has already run by this point.
        setTitle(res.getString("titleReport_Net_Volume"));
    }


    /**
     * Keeps the sales journal group range boxes in step with their "all" box. Disabling clears
     * both selections before locking the boxes. Enabling selects the first item in the min box and
     * the last in the max box, so the range starts out covering the whole list; with five groups,
     * the min box goes to index 0 and the max box to index 4. Enabling assumes each box holds at
     * least one item.
     */
    private void setSalesJournalSelectionEnabled(boolean enabled)
    {
        if(!enabled)
        {
            cmbMinSalesJournalGroup.setSelectedItem(null);
            cmbMaxSalesJournalGroup.setSelectedItem(null);
        }

        cmbMinSalesJournalGroup.setEnabled(enabled);
        cmbMaxSalesJournalGroup.setEnabled(enabled);

        if(enabled)
        {
            cmbMinSalesJournalGroup.setSelectedIndex(0);
            cmbMaxSalesJournalGroup.setSelectedIndex(cmbMaxSalesJournalGroup.getModel().getSize()-1);
        }
    }


    /**
     * Same pattern for the business unit pair: clear and then disable, or enable and span from the
     * first unit to the last, again assuming each box holds at least one item.
     */
    private void setBusinessUnitSelectionEnabled(boolean enabled)
    {
        if(!enabled)
        {
            cmbMinBusinessUnit.setSelectedItem(null);
            cmbMaxBusinessUnit.setSelectedItem(null);
        }

        cmbMinBusinessUnit.setEnabled(enabled);
        cmbMaxBusinessUnit.setEnabled(enabled);

        if(enabled)
        {
            cmbMinBusinessUnit.setSelectedIndex(0);
            cmbMaxBusinessUnit.setSelectedIndex(cmbMaxBusinessUnit.getModel().getSize()-1);
        }
    }


    /**
     * Sets the initial state of the form; it is called last in initializeMainPanel because it
     * touches controls created there.
     */
    private void fillDefaults()
    {  
        // The default period runs from seven days before today up to today, well inside the
        // one-year limit that actionOk enforces.
        dfMinDate.setDate(ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()),-7));
        dfMaxDate.setDate(new Date(System.currentTimeMillis()));

        long plantID = ABSSettings.getCurrentBusinessUnit().getPlant().getID();

        // Both business unit boxes are refreshed for the current business unit's plant before the
        // helper below runs, so they have been prepared by the time the user unticks the "all"
        // box.
        cmbMinBusinessUnit.refresh(plantID);
        cmbMaxBusinessUnit.refresh(plantID);
        cbAllBusinessUnits.setSelected(true);
        // Ticking the box is followed by an explicit helper call, so the range boxes end up
        // cleared and disabled to match it.
        setBusinessUnitSelectionEnabled(false);
        

        cbAllSalesJournals.setSelected(true);
        setSalesJournalSelectionEnabled(false);   
        
        cbBusinessUnitLevel.setSelected(true);
    }

    // -----------------------------------
    // 				OVERRIDE
    // -----------------------------------
    public void initializeMainPanel() throws Exception
    {
        // Loaded first because every caption below is looked up in it.
        res = ABSResourceBundle.getBundle("ReportNetVolumeForm_Res");

        lblMainSelections = new JABSFaddingLabel();
        lblMainSelections.setText(res.getString("lblMainSelections_Text"));

        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));

        dfMinDate = new JABSDateField();
        lblFromDate.setLabelFor(dfMinDate);

        lblToDate = new JLabel();
        lblToDate.setText(res.getString("lblToDate_Text"));

        dfMaxDate = new JABSDateField();
        lblToDate.setLabelFor(dfMaxDate);
        
        // Both dates are required, which lets actionOk treat a missing date as an error rather
        // than an open bound.
        dfMinDate.setNotNull(true);
        dfMinDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        dfMaxDate.setNotNull(true);
        dfMaxDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        
        linkFromToField(dfMinDate, dfMaxDate);


        lblFromBusinessUnit = new JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
        cmbMinBusinessUnit = new BusinessUnitComboBox();
        cmbMinBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblFromBusinessUnit.setLabelFor(cmbMinBusinessUnit);

        lblToBusinessUnit = new JLabel();
        lblToBusinessUnit.setText(res.getString("lblToDate_Text"));
        cmbMaxBusinessUnit = new BusinessUnitComboBox();
        cmbMaxBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToBusinessUnit.setLabelFor(cmbMaxBusinessUnit);
        
        linkFromToField(cmbMinBusinessUnit, cmbMaxBusinessUnit);


        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("cbAllBusinessUnits_Text"));
        cbAllBusinessUnits.addActionListener(
        new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Unticking "all" enables the range boxes preset to the full span; ticking it
                // clears and locks them again.
                setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
            }
        });

        
        lblFromSalesJournalGroup = new JLabel();
        lblFromSalesJournalGroup.setText(res.getString("lblFromSalesJournalGroup_Text"));
        // Unlike the business unit boxes, the sales journal group boxes are built by the
        // createComboBox factory and marked not-null.
        cmbMinSalesJournalGroup = SalesJournalGroupComboBox.createComboBox();
        cmbMinSalesJournalGroup.setNotNull(true);
        cmbMinSalesJournalGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblFromSalesJournalGroup.setLabelFor(cmbMinSalesJournalGroup);

        lblToSalesJournalGroup = new JLabel();
        lblToSalesJournalGroup.setText(res.getString("lblToDate_Text"));
        cmbMaxSalesJournalGroup = SalesJournalGroupComboBox.createComboBox();
        cmbMaxSalesJournalGroup.setNotNull(true);
        cmbMaxSalesJournalGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToSalesJournalGroup.setLabelFor(cmbMaxSalesJournalGroup);
        
        linkFromToField(cmbMinSalesJournalGroup, cmbMaxSalesJournalGroup);


        cbAllSalesJournals = new JABSCheckBox();
        cbAllSalesJournals.setText(res.getString("cbAllBusinessUnits_Text"));
        cbAllSalesJournals.addActionListener(
        new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setSalesJournalSelectionEnabled(!cbAllSalesJournals.isSelected());
            }
        });
        
        lblMiscSelections = new JABSFaddingLabel();
        lblMiscSelections.setText(res.getString("lblMiscSelections_Text"));

             
        cbBusinessUnitLevel = new JABSCheckBox();
        cbBusinessUnitLevel.setText(res.getString("cbBusinessUnitLevel_Text"));        


        // Lays the form out on a grid. Each row of controls shares its first number: 2 for dates,
        // 3 for business units, 4 for sales journal groups and 6 for the business unit level box.
        // The from fields sit at 2, the to fields at 6 and the "all" boxes at 9, while the two
        // section headings fill rows 1 and 5.
        mainPanel = new ABSGridBagPanel();
            mainPanel.addFilledComponent(
                lblMainSelections,    1,1,  9,1, 2); 

            mainPanel.addComponent( 
                lblFromDate,          2,1);
            mainPanel.addComponent( 
                dfMinDate,            2,2,  3,1);
	    mainPanel.addComponent( 
                lblToDate,            2,5);
            mainPanel.addComponent( 
                dfMaxDate,            2,6,  3,1);

            mainPanel.addComponent( 
                lblFromBusinessUnit,  3,1);
            mainPanel.addComponent( 
                cmbMinBusinessUnit,   3,2,  3,1);
            mainPanel.addComponent( 
                lblToBusinessUnit,    3,5);
            mainPanel.addComponent( 
                cmbMaxBusinessUnit,   3,6,  3,1);
            mainPanel.addComponent( 
                cbAllBusinessUnits,   3,9,  1,1);

            mainPanel.addComponent( 
                lblFromSalesJournalGroup,4,1);
            mainPanel.addComponent( 
                cmbMinSalesJournalGroup, 4,2, 3,1);
            mainPanel.addComponent( 
                lblToSalesJournalGroup, 4,5);
            mainPanel.addComponent( 
                cmbMaxSalesJournalGroup, 4,6, 3,1);
            mainPanel.addComponent( 
                cbAllSalesJournals,  4,9,  1,1);  
                
	    mainPanel.addFilledComponent(
        	lblMiscSelections,        5,1,9,1, 2);
                
            mainPanel.addComponent( 
                cbBusinessUnitLevel, 6,2,3,1);
           

        // Runs after the layout, so every field it sets already exists.
        fillDefaults();
    }

    
    /**
     * Validates in a fixed order and stops at the first problem, showing one error dialog and
     * returning false. It returns true only once the report thread has been started.
     */
    public boolean actionOk()
    {
        // CHECK PERIOD
        Date minDate;
        Date maxDate;

        // The null checks come before the SQL dates are read, because the comparisons below need
        // both dates.
        if(dfMinDate.getDate()==null)
        {
            JOptionPane.showMessageDialog(
                this,
                res.getString("msgMinimum_Date_should"),
                res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);

            return false;
        }
        else if(dfMaxDate.getDate()==null)
        {
            JOptionPane.showMessageDialog(
                this,
                res.getString("msgMaximum_Date_should"),
                res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);

            return false;
        }
        else
        {
            minDate = dfMinDate.getSQLDate();
            maxDate = dfMaxDate.getSQLDate();

            // Two range rules apply: the start may not be after the end, and the end may be at
            // most twelve months after the start. Date.compareTo returns -1, 0 or 1, so the ==1
            // test below means strictly later. An end exactly twelve months after the start
            // passes; one day later is rejected.
            if(minDate.compareTo(maxDate)>0)
            {
                JOptionPane.showMessageDialog(
                    this,
                    res.getString("msgMinimum_date_should"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);

                return false;
            }
            else if(maxDate.compareTo(ABSUtil.getDatePlusMonths(minDate, 12))==1)
            {
                JOptionPane.showMessageDialog(
                    this,
                    res.getString("msgMaximum_one_year_may"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);

                return false;
            }
        }


             
        // CHECK BUSINESS UNIT SELECTION
        String minBusinessUnitCode = null;
        String maxBusinessUnitCode = null;

        // With specific units chosen, both boxes must hold a selection, and the selected units'
        // codes become the lower and upper bounds.
        if(!cbAllBusinessUnits.isSelected())
        {
            if(cmbMinBusinessUnit.getSelectedItem()==null)
            {
                JOptionPane.showMessageDialog(
                    this,
                    res.getString("msgMinimum_Business_Unit"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);

                return false;

            }
            else {
                minBusinessUnitCode = ((BusinessUnit)cmbMinBusinessUnit.getSelectedItem()).getCode();
                 
            }

            if(cmbMaxBusinessUnit.getSelectedItem()==null)
            {
                JOptionPane.showMessageDialog(
                    this,
                    res.getString("msgMaximum_Business_Unit"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);

                return false;
            }
            else {
                maxBusinessUnitCode = ((BusinessUnit)cmbMaxBusinessUnit.getSelectedItem()).getCode();
            }
        }
        else
        {
            // With all units chosen, a single space and "ZZZZZZ" are passed as the lower and upper
            // code bounds in place of real codes.
            minBusinessUnitCode = " ";
            maxBusinessUnitCode = "ZZZZZZ";
        }
        
        // CHECK SALESJOURNAL SELECTION
        String minSalesJournalGroupCode = null;
        String maxSalesJournalGroupCode = null;
        int actualPos = 0;

        // Same checks as for business units, applied to the sales journal group pair.
        if(!cbAllSalesJournals.isSelected())
        {
            if(cmbMinSalesJournalGroup.getSelectedItem()==null)
            {
                JOptionPane.showMessageDialog(
                    this,
                    res.getString("msgMinimum_Sales_Journal"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);

                return false;

            }
            else {
                minSalesJournalGroupCode = ((SalesJournalGroup)cmbMinSalesJournalGroup.getSelectedItem()).getCode();

            }

            if(cmbMaxSalesJournalGroup.getSelectedItem()==null)
            {
                JOptionPane.showMessageDialog(
                    this,
                    res.getString("msgMaximum_Sales_Journal"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);

                return false;
            }
            else {

                maxSalesJournalGroupCode = ((SalesJournalGroup)cmbMaxSalesJournalGroup.getSelectedItem()).getCode();
                actualPos = cmbMinSalesJournalGroup.getSelectedIndex(); 

            }
        }
        else
        {
            // Same wide bounds as for business units.
            minSalesJournalGroupCode = " ";
            maxSalesJournalGroupCode = "ZZZZZZ";
            actualPos = 0;
        }  
        
        //Get JournalGroup
            ArrayList salesJournals = new ArrayList(7);
            // Builds the seven group-code slots the report reads: seven empty strings are added
            // first, and then each code returned by getElementsFromSelected is inserted from the
            // front.
            ArrayList temp = cmbMinSalesJournalGroup.getElementsFromSelected();
            for (int i = 0; i <7; i++)
            {
                salesJournals.add(i,""); 
            }            
            Iterator it = temp.iterator();
            int i = 0;
            while(it.hasNext())
            {
                SalesJournalGroup sjg = (SalesJournalGroup) it.next();
                // add(i, ...) inserts rather than replaces, pushing the blanks to the right. With
                // codes A, B and C the list becomes A, B, C followed by seven blanks, so slots 1
                // to 3 carry codes and slots 4 to 7 stay empty. With more than seven codes, only
                // the first seven are ever read.
                salesJournals.add(i,sjg.getCode());
                i++;
            }
        
            //Show BUnitLevel
            boolean businessUnitLevel = cbBusinessUnitLevel.isSelected();     

        try
        {
            // The thread receives only the values read above, so it does not touch the Swing
            // controls while it runs.
            new MyThread(
                minDate,
                maxDate,
                minBusinessUnitCode,
                maxBusinessUnitCode,
                minSalesJournalGroupCode,
                maxSalesJournalGroupCode,
                businessUnitLevel,
                salesJournals).start();

            // Success means only that the thread started; report errors surface later through
            // ExceptionHandler inside run.
            return true;
        }
        catch(Exception e)
        {
            // ERROR
            ExceptionHandler.handle(e);

        }

        // Reached only when building or starting the thread threw, after ExceptionHandler has been
        // given the exception.
        return false;
    }

    //
    // INNER CLASS
    //
    private class MyThread extends Thread
    {
        /**
         * The validated selections, set once in the constructor and read only by run.
         */
        Date minDate;
        Date maxDate;

        String minBusinessUnitCode;
        String maxBusinessUnitCode;

        String minSalesJournalGroupCode;
        String maxSalesJournalGroupCode;

        boolean businessUnitLevel;
        
        ArrayList salesJournals;

               

        /**
         * Only stores its arguments and marks the thread as a daemon; it starts nothing, so
         * actionOk calls start itself.
         */
        MyThread(Date minDate,Date maxDate,
            String minBusinessUnitCode,
            String maxBusinessUnitCode,
            String minSalesJournalGroupCode,
            String maxSalesJournalGroupCode,
            boolean businessUnitLevel, 
            ArrayList salesJournals)
        throws RemoteException
        {
            // As a daemon, an unfinished report thread does not keep the JVM running once all
            // non-daemon threads have ended.
            setDaemon(true);

            this.minDate = minDate;
            this.maxDate = maxDate;

            this.minBusinessUnitCode = minBusinessUnitCode;
            this.maxBusinessUnitCode = maxBusinessUnitCode;

            this.minSalesJournalGroupCode = minSalesJournalGroupCode;
            this.maxSalesJournalGroupCode = maxSalesJournalGroupCode;
            
            this.businessUnitLevel = businessUnitLevel;
            
            this.salesJournals = salesJournals;

        }

        /**
         * Fills every report parameter as a string and then opens the preview; any exception along
         * the way stops the report and goes to ExceptionHandler.
         */
        public void run()
        {
            try
            {
                ReportEngineNew ren  = new ReportEngineNew("NetVolume.rpt");
                // String.valueOf on a java.sql.Date gives the yyyy-mm-dd form.
                ren.setParameter("{?PARAM_STARTDATE}",  String.valueOf(minDate));
                ren.setParameter("{?PARAM_ENDDATE}",  String.valueOf(maxDate));
                ren.setParameter("{?PARAM_MIN_BUSINESSUNITCODE}",  minBusinessUnitCode);
                ren.setParameter("{?PARAM_MAX_BUSINESSUNITCODE}",  maxBusinessUnitCode);

                ren.setParameter("{?PARAM_SALESJOURNALGROUP_MIN}",  minSalesJournalGroupCode);
                ren.setParameter("{?PARAM_SALESJOURNALGROUP_MAX}",  maxSalesJournalGroupCode);
                
                // Reads only the first seven slots, which actionOk always fills with either a code
                // or an empty string.
                ren.setParameter("{?PARAM_SALESJOURNALGROUP1}",  String.valueOf(salesJournals.get(0)));
                ren.setParameter("{?PARAM_SALESJOURNALGROUP2}",  String.valueOf(salesJournals.get(1)));
                ren.setParameter("{?PARAM_SALESJOURNALGROUP3}",  String.valueOf(salesJournals.get(2)));
                ren.setParameter("{?PARAM_SALESJOURNALGROUP4}",  String.valueOf(salesJournals.get(3)));
                ren.setParameter("{?PARAM_SALESJOURNALGROUP5}",  String.valueOf(salesJournals.get(4)));
                ren.setParameter("{?PARAM_SALESJOURNALGROUP6}",  String.valueOf(salesJournals.get(5)));
                ren.setParameter("{?PARAM_SALESJOURNALGROUP7}",  String.valueOf(salesJournals.get(6)));
                
                
                
                // The plant name and language come from the current settings at run time, not from
                // the values captured in actionOk.
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                Language language = null;
                // Uses the user's language when it is flagged to translate descriptions, otherwise
                // the plant's language.
                if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                    language = ABSSettings.getCurrentLanguage(); 
                } else  { 
                    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                }   
                
                // The chosen language is reloaded from the application server by its ID before its
                // code is sent; if that remote call fails, the run ends before any preview opens.
                language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
                                  
                ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
                // Passed as the text "true" or "false".
                ren.setParameter("{?PARAM_SHOW_BUSINESSUNIT}",  String.valueOf(businessUnitLevel));
                
                // Last step, reached only when every parameter above was set without an exception.
                PrintingEngineManager.getInstance().printPreview(ren);

            }
            catch(Exception e)
            {
                // ERROR
                ExceptionHandler.handle(e);
            }
        }
    }
}
