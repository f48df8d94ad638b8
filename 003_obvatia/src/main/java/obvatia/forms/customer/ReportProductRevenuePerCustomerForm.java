/*
 * Collects a date range, a business unit, ranges of customers, sales areas, invoice line types and
 * turnover groups, plus output options, and then runs a revenue report in the background.
 * initializeMainPanel creates the widgets, wires the listeners that keep each All box in step with
 * its range fields, lays everything out on a grid and finishes with fillDefaults, which ticks each
 * All box and reads the stored preview setting. actionOk checks the inputs in a fixed order and
 * replaces each range whose All box is ticked with wide fixed bounds. It then picks a language
 * code and hands all values to MyThread. MyThread saves a run record on the application server,
 * passes its ID and the other values as named report parameters, and previews or prints the
 * report.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.billing.InvoiceLineTypeComboBox;
import obvatia.forms.billing.TurnoverGroupComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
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
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * mainPanel and linkFromToField come from the base dialog; this class fills mainPanel in
 * initializeMainPanel and answers actionOk, where a false result keeps the dialog open after an
 * error message.
 */
public class ReportProductRevenuePerCustomerForm
        extends ABSReportFormSelectionDialog
{
    /**
     * Bundle for every label and message text. It is assigned only in initializeMainPanel, so
     * anything that reads it, including the constructor's title lookup and CustomerBuRBBtnGroup,
     * needs that method to have run first.
     */
    ABSResourceBundle res;

    //Headers
    JABSFaddingLabel lblCustomerSelection;
    JABSFaddingLabel lblMiscellaneousSelection;
    
    //temporal selection
    protected JLabel lblFromDate;
    protected JLabel lblToDate;
    /**
     * actionOk rejects the run when either date field is empty, and also when the from date is
     * later than the to date.
     */
    protected JABSDateField dfFromDate;
    protected JABSDateField dfToDate;
    
    //Customer Selection variables
    private JLabel lblSelectCustomers;
    private JLabel lblBusinessUnit;
    private BusinessUnitComboBox cmbBusinessUnit;
    /**
     * Customer type choice with option values 1, 2 and 3, built by SelectCustomersRBBtnGroup. Its
     * selected value goes to the report as the customer type parameter, and MyRBChangeListener
     * uses it to choose the search filter on both customer fields.
     */
    private ABSRBBtnGroup btnGroupSelectCustomers;
    private JLabel lblFromCustomer;
    private JLabel lblToCustomer;
    /**
     * The two ends of the customer range. They are read only when cbAllCustomers is unticked, and
     * the customer numbers of their selections become the min and max bounds.
     */
    private JABSCustomerSearchField srfFromCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    /**
     * Business-unit scope choice with option values 1 and 2. actionOk turns value 1 into a true
     * customer business-unit filter flag and any other value into false.
     */
    private ABSRBBtnGroup btnCustomerBu;
    
    //sales area selection
    private JLabel lblFromSalesArea;
    private JLabel lblToSalesArea;
    private SalesAreaComboBox cmbFromSalesArea;
    private SalesAreaComboBox cmbToSalesArea;
    /**
     * When ticked, both sales area combos are cleared and disabled, and actionOk keeps its fixed
     * bounds instead of reading them.
     */
    private JABSCheckBox cbAllSalesArea;

    //Miscellaneous selection
    protected JLabel lblFromInvoiceLineType;
    protected JLabel lblToInvoiceLineType;
    protected InvoiceLineTypeComboBox cmbFromInvoiceLineType;
    protected InvoiceLineTypeComboBox cmbToInvoiceLineType;
    /**
     * Same role for invoice line types; when ticked, actionOk sends the fixed range 0 to 99.
     */
    protected JABSCheckBox cbAllInvoiceLineTypes;
    
    protected JLabel lblFromTurnoverGroup;
    protected JLabel lblToTurnoverGroup;
    protected TurnoverGroupComboBox cmbFromTurnoverGroup;
    protected TurnoverGroupComboBox cmbToTurnoverGroup;
    /**
     * Same role for turnover groups; when ticked, actionOk sends fixed string bounds instead of
     * group codes.
     */
    protected JABSCheckBox cbAllTurnoverGroups;

    //Extra parameters
    private JABSCheckBox  cbSummarizePerSalesArea;
    /**
     * Decides whether MyThread calls printPreview or print. fillDefaults takes its first state
     * from the stored print configuration.
     */
    private JABSCheckBox cbPreview;
    /**
     * Sent to the report as the show-selection parameter; fillDefaults ticks it.
     */
    private JABSCheckBox cbSelections;
    

    //Report file name
    private static final String reportName = "ProductRevenuePerCustomer.rpt";

    /**
     * Creates the report selection dialog.
     */
    public ReportProductRevenuePerCustomerForm(Frame f) throws Exception
    {
        // res is assigned only in initializeMainPanel, so the next line needs that method to have
        // run by the time super(f) returns.
        super(f);
        setTitle(res.getString("titleReportProductRevenuePerCustomer"));
    }
    
    /**
     * The bundle must be loaded first, because every text below and both button group models read
     * res. The widgets must all exist before the layout and before fillDefaults, which runs last.
     */
    public void initializeMainPanel() throws Exception
    {
    	
    	 res = ABSResourceBundle.getBundle("ReportProductRevenuePerCustomerForm_Res");
        boolean  onlyOneBU = true;
        lblCustomerSelection = new JABSFaddingLabel();
        lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
        
        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));
        dfFromDate = new JABSDateField();
        dfFromDate.setNotNull(true);
     
        lblToDate = new JLabel();
        lblToDate.setText(res.getString("lblTo"));
        dfToDate = new JABSDateField();
        dfToDate.setNotNull(true);

        lblSelectCustomers = new JLabel();
        lblSelectCustomers.setText(res.getString("lblSelectCustomers_Text"));
        lblBusinessUnit = new JLabel();
        lblBusinessUnit.setText(res.getString("lblBusinessUnit_Text"));
        cmbBusinessUnit = new BusinessUnitComboBox();
        // The list is loaded with the business units of the current business unit's plant;
        // fillDefaults then selects the current unit itself.
        cmbBusinessUnit.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblBusinessUnit.setLabelFor(cmbBusinessUnit);
        cmbBusinessUnit.addActionListener( new ActionListener()
        {
            public void actionPerformed (ActionEvent e)
            {
                actionBusinessUnitSelected();
            }
        });
        // The model supplies the three customer type buttons. The property change listener reacts
        // to each change of the group by resetting the customer range and switching the search
        // filter.
        btnGroupSelectCustomers = new SelectCustomersRBBtnGroup().createABSRBBtnGroup();
        btnGroupSelectCustomers.addPropertyChangeListener(new MyRBChangeListener());
 
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblTo"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.setNotNull(true);
        srfToCustomer.setFilterForProcessedOrDefaultBU(true);
        // Couples the from and to customer fields in the same way the sales area, invoice line
        // type and turnover group pairs are coupled below.
        linkFromToField(srfFromCustomer, srfToCustomer);
        
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("lblAll"));
        // Ticking All clears and disables both customer fields. Unticking enables them with no
        // customer chosen, so the user must pick both ends before OK passes.
        cbAllCustomers.addActionListener( new ActionListener()
        {
            public void actionPerformed (ActionEvent e)
            { setCustomerSelectionEnabled(! cbAllCustomers.isSelected()); }
        });
        
        btnCustomerBu = new CustomerBuRBBtnGroup().createABSRBBtnGroup();       

        lblFromSalesArea = new JLabel();
        lblFromSalesArea.setText(res.getString("lblFromSalesArea_Text"));
        cmbFromSalesArea = SalesAreaComboBox.createComboBox();
        cmbFromSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToSalesArea = new JLabel();
        lblToSalesArea.setText(res.getString("lblTo"));
        cmbToSalesArea = SalesAreaComboBox.createComboBox();
        cmbToSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cbAllSalesArea = new JABSCheckBox();
        cbAllSalesArea.setText(res.getString("lblAll"));
               
        // Both sales area combos come from the same factory, so the from and to lists hold the
        // same entries.
        linkFromToField(cmbFromSalesArea, cmbToSalesArea);

        // Unticking goes through setSalesAreaSelectionEnabled, which preselects the first entry as
        // from and the last as to, so the new range starts out spanning the whole list.
        cbAllSalesArea.addActionListener( new ActionListener()
        {
            public void actionPerformed (ActionEvent e)
            { setSalesAreaSelectionEnabled(! cbAllSalesArea.isSelected()); }
        });
        
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection"));
        
        //Select values of invoice line types to appear in combo
        int i=0;
        // Holds exactly 27 line type codes, filled with 1 to 27 in order as i runs from 0 to 27.
        // Both invoice line type combos get the same array, so they offer the same set of types.
        int[] acceptedLineType=new int[27];
        acceptedLineType[i++] = 1;
        acceptedLineType[i++] = 2;
        acceptedLineType[i++] = 3;
        acceptedLineType[i++] = 4;
        acceptedLineType[i++] = 5;
        acceptedLineType[i++] = 6;
        acceptedLineType[i++] = 7;
        acceptedLineType[i++] = 8;
        acceptedLineType[i++] = 9;
        acceptedLineType[i++] = 10;
        acceptedLineType[i++] = 11;
        acceptedLineType[i++] = 12;
        acceptedLineType[i++] = 13;
        acceptedLineType[i++] = 14;
        acceptedLineType[i++] = 15;
        acceptedLineType[i++] = 16;
        acceptedLineType[i++] = 17;
        acceptedLineType[i++] = 18;
        acceptedLineType[i++] = 19;
        acceptedLineType[i++] = 20;
        acceptedLineType[i++] = 21;
        acceptedLineType[i++] = 22;
        acceptedLineType[i++] = 23;
        acceptedLineType[i++] = 24;
        acceptedLineType[i++] = 25;
        acceptedLineType[i++] = 26;
        acceptedLineType[i++] = 27;

        
        lblFromInvoiceLineType = new JLabel();
        lblFromInvoiceLineType.setText(res.getString("lblFromInvoiceLineType_Text"));
       

        cmbFromInvoiceLineType = InvoiceLineTypeComboBox.createComboBox();
        cmbFromInvoiceLineType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // The accepted types are set before fillDefaults refreshes the combo for the plant.
        cmbFromInvoiceLineType.setAcceptedLineTypes(acceptedLineType);
        cmbFromInvoiceLineType.setNotNull(true);

        lblToInvoiceLineType = new JLabel();
        lblToInvoiceLineType.setText(res.getString("lblTo"));
        cmbToInvoiceLineType = InvoiceLineTypeComboBox.createComboBox();
        cmbToInvoiceLineType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToInvoiceLineType.setAcceptedLineTypes(acceptedLineType);
        cmbToInvoiceLineType.setNotNull(true);
        cbAllInvoiceLineTypes = new JABSCheckBox();
        cbAllInvoiceLineTypes.setText(res.getString("lblAll"));
        linkFromToField(cmbFromInvoiceLineType, cmbToInvoiceLineType);
        // This listener handles the box itself instead of calling
        // setInvoiceLineTypeSelectionEnabled. Ticking sets both selections to null and disables
        // the combos. Unticking enables them and preselects entries only when the list has at
        // least one.
        cbAllInvoiceLineTypes.addActionListener( new ActionListener()
        {
            public void actionPerformed (ActionEvent e)
            {
            	if (cbAllInvoiceLineTypes.isSelected()) 
            	{
            		cmbFromInvoiceLineType.setSelectedItem(null);
            		cmbFromInvoiceLineType.setEnabled(false);
            		cmbToInvoiceLineType.setSelectedItem(null);
            		cmbToInvoiceLineType.setEnabled(false);
            	}else{
            		cmbFromInvoiceLineType.setEnabled(true);
            		cmbToInvoiceLineType.setEnabled(true);
            		
            		// Example: with 27 entries, from gets index 0 and to gets index 26, so the
            		// range spans the list. With no entries both combos are enabled and nothing is
            		// selected.
            		if (cmbToInvoiceLineType.getModel().getSize()>=1){
                		 cmbFromInvoiceLineType.setSelectedIndex(0);
                		 cmbToInvoiceLineType.setSelectedIndex(cmbToInvoiceLineType.getModel().getSize()-1);
            	     }        				
                }
            }
        });
        
        
        lblFromTurnoverGroup = new JLabel();
        lblFromTurnoverGroup.setText(res.getString("lblFromTurnoverGroup_Text"));
        cmbFromTurnoverGroup = TurnoverGroupComboBox.createComboBox();
        cmbFromTurnoverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromTurnoverGroup.setNotNull(true);
        lblToTurnoverGroup = new JLabel();
        lblToTurnoverGroup.setText(res.getString("lblTo"));
        cmbToTurnoverGroup = TurnoverGroupComboBox.createComboBox();
        cmbToTurnoverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToTurnoverGroup.setNotNull(true);
        
        cbAllTurnoverGroups = new JABSCheckBox();
        cbAllTurnoverGroups.setText(res.getString("lblAll"));
               
        linkFromToField(cmbFromTurnoverGroup, cmbToTurnoverGroup);

        // Same pattern as the invoice line type box: ticking nulls and disables both combos, and
        // unticking enables them and, when the list is not empty, selects the first and last
        // group.
        cbAllTurnoverGroups.addActionListener( new ActionListener()
        {
            public void actionPerformed (ActionEvent e)
            {
            	if (cbAllTurnoverGroups.isSelected()) 
            	{
            		cmbFromTurnoverGroup.setSelectedItem(null);
            		cmbFromTurnoverGroup.setEnabled(false);
            		cmbToTurnoverGroup.setSelectedItem(null);
            		cmbToTurnoverGroup.setEnabled(false);
            	}
        		else
            	{
            		cmbFromTurnoverGroup.setEnabled(true);
            		cmbToTurnoverGroup.setEnabled(true);
            		if (cmbToTurnoverGroup.getModel().getSize()>=1){
                		 cmbFromTurnoverGroup.setSelectedIndex(0);
                		 cmbToTurnoverGroup.setSelectedIndex(cmbToTurnoverGroup.getModel().getSize()-1);
                	 }
            	}
            }
        });
        
        // These three boxes carry no range. Their states go straight into the summarize,
        // show-selection and preview values read by actionOk.
        cbSummarizePerSalesArea = new JABSCheckBox();
        cbSummarizePerSalesArea.setText(res.getString("cbSummarizePerSalesArea_Text"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));

        // Grid columns: label at 1, from field at 2 spanning three columns, to label at 5, to
        // field at 6 spanning three, and the All box at 9. Section headers span all nine columns.
        // Each row is placed with the current value of line before it is increased.
        mainPanel = new ABSGridBagPanel();
        // Selection header      
        int line = 1;
        mainPanel.addComponent(lblFromDate, line, 1);
        mainPanel.addComponent(dfFromDate, line, 2, 1, 1);
        mainPanel.addComponent(lblToDate, line, 5);
        mainPanel.addComponent(dfToDate, line, 6, 1, 1);
        line ++; //now is line 2

        // Customer selection
        mainPanel.addFilledComponent(lblCustomerSelection, line, 1, 9, 1, 2);
        // The customer section header sits on row 2, and the rows below it follow from here.
        line ++; //Row 3
        if(!onlyOneBU)
        {
	        mainPanel.addComponent(btnCustomerBu.getRBButton(1), line, 2, 3, 1);
	        mainPanel.addComponent(btnCustomerBu.getRBButton(2), line++, 6, 3, 1);  	
        }

        // The three customer type buttons take three rows, one below the other in column 2, with
        // the caption beside the first.
        mainPanel.addComponent(lblSelectCustomers, line, 1, 1, 1);
        mainPanel.addComponent(btnGroupSelectCustomers.getRBButton(1), line, 2, 3, 1);
        line ++;
        mainPanel.addComponent(btnGroupSelectCustomers.getRBButton(2), line, 2, 3, 1);        
        line ++;
        mainPanel.addComponent(btnGroupSelectCustomers.getRBButton(3), line, 2, 3, 1);
        line ++;
        // The customer range row follows the buttons, and the sales area row comes next, both
        // using the same column scheme.
        mainPanel.addComponent(lblFromCustomer, line, 1);
        mainPanel.addComponent(srfFromCustomer, line, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, line, 5);
        mainPanel.addComponent(srfToCustomer, line, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, line, 9, 1, 1);
        line ++;
        mainPanel.addComponent(lblFromSalesArea, line, 1);
        mainPanel.addComponent(cmbFromSalesArea, line, 2, 3, 1);
        mainPanel.addComponent(lblToSalesArea, line, 5, 1, 1);
        mainPanel.addComponent(cmbToSalesArea, line, 6, 3, 1);
        mainPanel.addComponent(cbAllSalesArea, line, 9, 1, 1);
        line ++;

        // Miscellaneous selection
        mainPanel.addFilledComponent(lblMiscellaneousSelection, line, 1, 9, 1, 2);
        line ++;
        mainPanel.addComponent(lblFromInvoiceLineType, line, 1);
        mainPanel.addComponent(cmbFromInvoiceLineType, line, 2, 3, 1);
        mainPanel.addComponent(lblToInvoiceLineType, line, 5);
        mainPanel.addComponent(cmbToInvoiceLineType, line, 6, 3, 1);
        mainPanel.addComponent(cbAllInvoiceLineTypes, line, 9, 1, 1);
        line ++;
        mainPanel.addComponent(lblFromTurnoverGroup, line, 1);
        mainPanel.addComponent(cmbFromTurnoverGroup, line, 2, 3, 1);
        mainPanel.addComponent(lblToTurnoverGroup, line, 5);
        mainPanel.addComponent(cmbToTurnoverGroup, line, 6, 3, 1);
        mainPanel.addComponent(cbAllTurnoverGroups, line, 9, 1, 1);
        line ++;
               
        // Summarize and show-selection share a row; preview sits alone on the last row, under
        // show-selection.
        mainPanel.addComponent(cbSummarizePerSalesArea, line, 2, 2, 1);
        mainPanel.addComponent(cbSelections, line, 6, 2, 1);
        line ++;
        mainPanel.addComponent(cbPreview, line, 6, 2, 1);
        
        // Defaults come last, since fillDefaults uses the combos, check boxes and button groups
        // created above.
        fillDefaults();
    }
    
    
    
    
    //------------------------------------------------------------------
    private class CustomerBuRBBtnGroup extends ABSRBBtnGroupModel
    {
        /**
         * Reads the outer res, so it can only be built after initializeMainPanel has loaded the
         * bundle, as it is at its one use above.
         */
        CustomerBuRBBtnGroup()
        {
            optionValues=new int[2];
            optionText=new String[2];
            
            // These option values are what getSelectedValue returns; fillDefaults selects 1, and
            // actionOk maps 1 to a true filter flag.
            optionValues[0] = 1;
            optionText[0] = res.getString("rbCustomerCurBu");
            
            optionValues[1] = 2;
            optionText[1] = res.getString("rbCustomerAllBu");
        }
    }
    
    //------------------------------------------------------------------
    private void fillDefaults()
    {
        btnGroupSelectCustomers.setSelectedValue(0);
        
        cmbBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
        
        // Each All box is ticked and then the matching set...Enabled(false) call is made directly,
        // so the fields are cleared and disabled without depending on the box's action listener.
        cbAllCustomers.setSelected(true);
        setCustomerSelectionEnabled(false);
        
        btnCustomerBu.setSelectedValue(1);

        cbAllSalesArea.setSelected(true);
        setSalesAreaSelectionEnabled(false);
        
        // Both line type combos are filled for the current plant before they are cleared and
        // disabled, so unticking All later finds entries to preselect.
        cmbFromInvoiceLineType.refresh(ABSSettings.getCurrentBusinessUnit().getPlant());
        cmbToInvoiceLineType.refresh(ABSSettings.getCurrentBusinessUnit().getPlant());
        cbAllInvoiceLineTypes.setSelected(true);
        setInvoiceLineTypeSelectionEnabled(false);
        
        cbAllTurnoverGroups.setSelected(true);
        setTurnoverGroupSelectionEnabled(false);
        
        cbSummarizePerSalesArea.setSelected(false);

        cbSelections.setSelected(true);
        
        // Looks up a stored print configuration for this report name, file and workstation.
        // Without one, preview starts ticked.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance()
                .hasPrintConfiguration(
                		"ReportProductRevenuePerCustomer",
                		reportName,
                        ABSSettings.getWorkstationSettings());
        
        cbPreview.setSelected(
                fpc != null ? fpc.isPreview() : true);
    }

    
    //------------------------------------------------------------------
    
    protected void actionBusinessUnitSelected()
    {
        if (cmbBusinessUnit.getSelectedItem() == null)
            return;
    }
    
    //------------------------------------------------------------------
    private void setSalesAreaSelectionEnabled(boolean enabled)
    {
     
        // Disabling clears both combos before turning them off. Enabling selects index 0 in from
        // and the last index in to; with five areas the range becomes entries 0 to 4.
        if(! enabled)
        {
            cmbFromSalesArea.clearField();
            cmbToSalesArea.clearField();
        }
        cmbFromSalesArea.setEnabled(enabled);
        cmbToSalesArea.setEnabled(enabled);
        
        if(enabled)
        {
            cmbFromSalesArea.setSelectedIndex(0);
            cmbToSalesArea.setSelectedIndex(cmbToSalesArea.getModel().getSize()-1);
        }
    }
    
    //------------------------------------------------------------------
    private void setInvoiceLineTypeSelectionEnabled(boolean enabled)
    {
     
        // Same steps for the invoice line types. fillDefaults calls this with false, right after
        // filling both combos for the plant.
        if(! enabled)
        {
        	cmbFromInvoiceLineType.clearField();
        	cmbToInvoiceLineType.clearField();
        }
        
        cmbFromInvoiceLineType.setEnabled(enabled);
        cmbToInvoiceLineType.setEnabled(enabled);
        if(enabled)
        {
        	cmbFromInvoiceLineType.setSelectedIndex(0);
        	cmbToInvoiceLineType.setSelectedIndex(cmbToInvoiceLineType.getModel().getSize()-1);
        }

    }

    //------------------------------------------------------------------
    private void setTurnoverGroupSelectionEnabled(boolean enabled)
    {
     
        // Same steps for the turnover groups. fillDefaults calls this with false, leaving both
        // combos cleared and disabled.
        if(! enabled)
        {
        	cmbFromTurnoverGroup.clearField();
        	cmbToTurnoverGroup.clearField();
        }
        
        cmbFromTurnoverGroup.setEnabled(enabled);
        cmbToTurnoverGroup.setEnabled(enabled);
        if(enabled)
        {
        	cmbFromTurnoverGroup.setSelectedIndex(0);
        	cmbToTurnoverGroup.setSelectedIndex(cmbToTurnoverGroup.getModel().getSize()-1);
        }

    }
    

    
    //------------------------------------------------------------------
    private void setCustomerSelectionEnabled(boolean enabled)
    {
        // Disabling clears both fields. Enabling sets their persistent object to null, so no
        // earlier customer survives a toggle and both ends must be chosen again.
        if(! enabled)
        {
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
        }
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);
        
        if(enabled)
        {
            srfFromCustomer.setPersistentObject(null);
            srfToCustomer.setPersistentObject(null);
        }
    }
    
    //------------------------------------------------------------------
    /**
     * Actions that will be performed when OK button is pressed.
     */
    public boolean actionOk()
    {
        // Fixed sales area bounds, replaced only when All is unticked and both combos have a
        // selection.
        String minSalesArea=" ";
        String maxSalesArea="ZZZZZZ";
        
        // Checks run in this order and stop at the first failure, with an error box and a false
        // result that keeps the dialog open: from date, to date, date order, business unit,
        // customer range, sales area, invoice line type range, turnover group range.
        if (dfFromDate.getDate()==null)
        {
            JOptionPane.showMessageDialog( this,
                   res.getString("msgMinDate"),
                  res.getString("msgError"),
                  JOptionPane.ERROR_MESSAGE) ;
           return false;
        }
        java.sql.Date minDate = dfFromDate.getSQLDate();

        if (dfToDate.getDate()==null)
        {
            JOptionPane.showMessageDialog( this,
                   res.getString("msgMaxDate"),
                  res.getString("msgError"),
                  JOptionPane.ERROR_MESSAGE) ;
            return false;
       }
        java.sql.Date maxDate = dfToDate.getSQLDate();
        // compareTo above zero means the from date is later. Equal dates pass, so a one-day range
        // is allowed.
        if (minDate.compareTo(maxDate)>0)
        {
            JOptionPane.showMessageDialog( this,
                   res.getString("msgMaxDate1"),
                  res.getString("msgError"),
                  JOptionPane.ERROR_MESSAGE) ;
            return false;
       }
        
        if (cmbBusinessUnit.getSelectedItem() == null)
        {
            JOptionPane.showMessageDialog( this,
                    res.getString("msgBusinessunit_should"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Only the business unit code is passed on, not the object.
        String buCode = ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getCode();
        
        long minCustomerNumber, maxCustomerNumber;
        //  Select customers group           
        int customerSelection = btnGroupSelectCustomers.getSelectedValue();        
        
        if(! cbAllCustomers.isSelected()){
            
            if (srfFromCustomer.getSelectedCustomer() == null)
            {
                JOptionPane.showMessageDialog( this,
                             res.getString("msgMinCustomer"),
                           res.getString("msgError"),
                             JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minCustomerNumber = srfFromCustomer.getSelectedCustomer().getNumber();
            if (srfToCustomer.getSelectedCustomer() == null)
            {
                JOptionPane.showMessageDialog( this,
                             res.getString("msgMaxCustomer"),
                           res.getString("msgError"),
                             JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCustomerNumber = srfToCustomer.getSelectedCustomer().getNumber();
            // Compared by customer number: from 500 to 200 is rejected, while from 200 to 200
            // passes.
            if (maxCustomerNumber<minCustomerNumber)
            {
                JOptionPane.showMessageDialog( this,
                             res.getString("msgMaxCustomer1"),
                           res.getString("msgError"),
                             JOptionPane.ERROR_MESSAGE);
                return false;
           }
        }else{
             // With All ticked the range is 0 to 999999999999, used in place of a chosen pair.
             minCustomerNumber =0;
             maxCustomerNumber = 999999999999L;
        }
        //If true than to be filtered on the base of bu are created or processed
        boolean customerBuFilter = btnCustomerBu.getSelectedValue() == 1;

        if(! cbAllSalesArea.isSelected()){
            if (cmbFromSalesArea.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog( this,
                          res.getString("msgMinimum_sales_area"),
                        res.getString("msgError"),
                          JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // With All ticked the fixed bounds set at the top stay in place. Otherwise both combos
            // must have a selection, and their codes replace the bounds.
            minSalesArea = ((SalesArea)cmbFromSalesArea.getSelectedItem()).getCode();
            
            if (cmbToSalesArea.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog( this,
                          res.getString("msgMaximum_sales_area"),
                        res.getString("msgError"),
                          JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxSalesArea = ((SalesArea)cmbToSalesArea.getSelectedItem()).getCode();
        }
        
        int minInvoiceLineType,maxInvoiceLineType;
        if(!cbAllInvoiceLineTypes.isSelected())
        {
           if (cmbFromInvoiceLineType.getSelectedItem() == null)
           {
               JOptionPane.showMessageDialog( this,
                      res.getString("msgMinInvoiceLineType"),
                     res.getString("msgError"),
                      JOptionPane.ERROR_MESSAGE);
               return false;
           }
           minInvoiceLineType = ((InvoiceLineType)cmbFromInvoiceLineType.getSelectedItem()).getType();
          
           if (cmbToInvoiceLineType.getSelectedItem() == null)
           {
               JOptionPane.showMessageDialog( this,
                     res.getString("msgMaxInvoiceLineType"),
                  res.getString("msgError"),
                  JOptionPane.ERROR_MESSAGE);
               return false;
           }
           maxInvoiceLineType = ((InvoiceLineType)cmbToInvoiceLineType.getSelectedItem()).getType();
           // Example: from type 12 to type 5 is rejected; equal types pass.
           if (minInvoiceLineType>maxInvoiceLineType)
           {
               JOptionPane.showMessageDialog( this,
                     res.getString("msgMaxInvoiceLineType1"),
                  res.getString("msgError"),
                  JOptionPane.ERROR_MESSAGE);
               return false;
           }
       	}
        else
        {
        	minInvoiceLineType = 0;
        	maxInvoiceLineType = 99;
        }
        String minTurnoverGroup,maxTurnoverGroup;
        if(!cbAllTurnoverGroups.isSelected())
        {
           if (cmbFromTurnoverGroup.getSelectedItem() == null)
           {
               JOptionPane.showMessageDialog( this,
                      res.getString("msgMinTurnover"),
                     res.getString("msgError"),
                      JOptionPane.ERROR_MESSAGE);
               return false;
           }
           minTurnoverGroup = ((TurnoverGroup)cmbFromTurnoverGroup.getSelectedItem()).getCode();
          
           if (cmbToTurnoverGroup.getSelectedItem() == null)
           {
               JOptionPane.showMessageDialog( this,
                     res.getString("msgMaxTurnover"),
                  res.getString("msgError"),
                  JOptionPane.ERROR_MESSAGE);
               return false;
           }
           maxTurnoverGroup = ((TurnoverGroup)cmbToTurnoverGroup.getSelectedItem()).getCode();
           // Turnover group codes compare as strings, character by character. So from B to A is
           // rejected, and the code 10 sorts before 9.
           if (minTurnoverGroup.compareTo(maxTurnoverGroup)>0)
           {
               JOptionPane.showMessageDialog( this,
                     res.getString("msgMaxTurnover1"),
                  res.getString("msgError"),
                  JOptionPane.ERROR_MESSAGE);
               return false;
           }
       	}
        else
        {
        	minTurnoverGroup = " ";
        	maxTurnoverGroup = "ZZZZZZZZZZZZ";
        }
        
        // ************** Extra parameters *****************
        boolean summarize = cbSummarizePerSalesArea.isSelected();
        boolean preview = cbPreview.isSelected();
        boolean selections = cbSelections.isSelected();

        
        // Uses the current language when its descriptions are translated; otherwise uses the
        // language of the current business unit's plant.
        Language language = null;
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
	    	language = ABSSettings.getCurrentLanguage();
	    else   		
		    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        try {
        	// The language is reloaded by ID through the customer manager. If that fails, the
        	// error is handled and the object chosen above is kept, so its code is still used.
        	language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        }
        catch (Exception ex) {
        	ExceptionHandler.handle(ex);
		} 		
        String languageCode =  language.getCode();
         
        try
        {
            // Only building and starting the thread happens here; the report itself runs after
            // actionOk has returned true. If building or starting the thread throws, the error is
            // handled and false keeps the dialog open.
            new MyThread(minDate, maxDate, buCode, customerSelection, minCustomerNumber, maxCustomerNumber,
                     customerBuFilter, minSalesArea, maxSalesArea,
                     minInvoiceLineType,maxInvoiceLineType,
                     minTurnoverGroup, maxTurnoverGroup,
                     summarize, selections, preview,languageCode).start();
        }
        catch(Exception e)
        {
            ExceptionHandler.handle(e);
            return false;
        }
        
        return true;    //Yes, we want to close dialog
    }
    
    //------------------------------------------------------------------
    private class MyRBChangeListener implements PropertyChangeListener
    {

        //------------------------------------------------------------------
        public void propertyChange(PropertyChangeEvent evt)
        {

            // Any change of customer type resets the range to All and switches off both search
            // filters. It then turns on the one filter that matches the new value, and value 1 or
            // any other leaves both off.
            if(evt.getSource() == btnGroupSelectCustomers)
            {
                cbAllCustomers.setSelected(true);
                setCustomerSelectionEnabled(false); 
                srfFromCustomer.setSearchForDebtor(false);
                srfToCustomer.setSearchForDebtor(false);
                srfFromCustomer.setFilterForMasterAccount(false);
                srfToCustomer.setFilterForMasterAccount(false);

                switch(btnGroupSelectCustomers.getSelectedValue())
                {
                case 2: // bill-to customers
                    srfFromCustomer.setSearchForDebtor(true);        
                    srfToCustomer.setSearchForDebtor(true);            
                    break;
                case 3: // master accounts
                    srfFromCustomer.setFilterForMasterAccount(true);        
                    srfToCustomer.setFilterForMasterAccount(true);            
                    break;
                default:
                    break;
                }             
            }
        }
    }
    
    //------------------------------------------------------------------
    private class SelectCustomersRBBtnGroup extends ABSRBBtnGroupModel
    {
        /**
         * A separate bundle field, filled by its initializer before the constructor body runs, so
         * this model reads texts without depending on the outer res.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportProductRevenuePerCustomerForm_Res");
        
        SelectCustomersRBBtnGroup()
        {
            // Option values 1, 2 and 3 are what the customer type group returns; 2 and 3 are the
            // values MyRBChangeListener tests for.
            optionValues=new int[3];
            optionText=new String[3];
            
            optionValues[0] = 1;
            optionText[0] = res.getString("rbDeliverToCustomer");
            
            optionValues[1] = 2;
            optionText[1] = res.getString("rbBillToCustomer");

            optionValues[2] = 3;
            optionText[2] = res.getString("rbMasterAccount");
        }
    }

    //------------------------------------------------------------------
    private class MyThread extends Thread
    {
        //------------------------------------------------------------------
        String languageCode ;
        /**
         * The fields hold the values checked in actionOk, so run reads no widgets. Only the plant
         * name and the business unit ID are read from ABSSettings while it runs.
         */
        java.sql.Date minDate;
        java.sql.Date maxDate; 
        String buCode;
        int customerSelection; 
        long minCustomerNumber;
        long maxCustomerNumber;
        boolean customerBuFilter;
        String minSalesArea;
        String maxSalesArea;
        int minInvoiceLineType;
        int maxInvoiceLineType;
        String minTurnoverGroup;
        String maxTurnoverGroup;
        boolean summarize, selections, preview;
        
        MyThread(java.sql.Date minDate, java.sql.Date maxDate, 
        		String buCode, int customerSelection, long minCustomerNumber, long maxCustomerNumber,
                boolean customerBuFilter,  String minSalesArea, String maxSalesArea,
                int minInvoiceLineType, int maxInvoiceLineType, 
                String minTurnoverGroup, String maxTurnoverGroup,
                boolean summarize, boolean selections, boolean preview,String languageCode)
                        throws RemoteException
        
        {
            // A daemon thread, so a report still being prepared does not keep the JVM alive at
            // exit.
            setDaemon(true);

            this.minDate = minDate;
            this.maxDate = maxDate;
            this.buCode =buCode;
            this.customerSelection =customerSelection;
            this.minCustomerNumber =minCustomerNumber;
            this.maxCustomerNumber =maxCustomerNumber;
            this.customerBuFilter =customerBuFilter;
            this.minSalesArea =minSalesArea;
            this.maxSalesArea =maxSalesArea;
            this.minInvoiceLineType =minInvoiceLineType;
            this.maxInvoiceLineType =maxInvoiceLineType;
            this.minTurnoverGroup =minTurnoverGroup;
            this.maxTurnoverGroup =maxTurnoverGroup;
            this.summarize = summarize;
            this.selections = selections;
            this.preview = preview;
            this.languageCode = languageCode;
         }
        
        /**
         * Builds the report engine for reportName, sets every named parameter, saves a run record
         * on the server and passes its ID, then previews or prints. Any exception is handed to
         * ExceptionHandler and nothing is printed.
         */
        public void run()
        {
            try
            {
                //First create the reportengine
                ReportEngineNew ren = new ReportEngineNew(reportName);

                // Define the parameters and their values               
                ren.setParameter("{?PARAM_MIN_DATE}",String.valueOf(minDate));
                // Both dates become yyyy-mm-dd text through String.valueOf on java.sql.Date.
                ren.setParameter("{?PARAM_MAX_DATE}",String.valueOf(maxDate));
                ren.setParameter("{?PARAM_BUSINESSUNIT}",buCode);
                ren.setParameter("{?PARAM_CUSTOMER_TYPE}",String.valueOf(customerSelection));
                ren.setParameter("{?PARAM_MIN_CUSTOMER}",String.valueOf(minCustomerNumber));
                // With All customers ticked, these are the 0 and 999999999999 bounds from
                // actionOk.
                ren.setParameter("{?PARAM_MAX_CUSTOMER}",String.valueOf(maxCustomerNumber));                
                ren.setParameter("{?PARAM_MIN_SALESAREA}",String.valueOf(minSalesArea));
                ren.setParameter("{?PARAM_MAX_SALESAREA}",String.valueOf(maxSalesArea));
                ren.setParameter("{?PARAM_MIN_INVOICELINETYPE}",String.valueOf(minInvoiceLineType));
                ren.setParameter("{?PARAM_MAX_INVOICELINETYPE}",String.valueOf(maxInvoiceLineType));
                ren.setParameter("{?PARAM_MIN_TURNOVERGROUP}",minTurnoverGroup);
                ren.setParameter("{?PARAM_MAX_TURNOVERGROUP}",maxTurnoverGroup);
                // Boolean options go as the text true or false.
                ren.setParameter("{?PARAM_SUMMARIZESALESAREA}",String.valueOf(summarize));
                ren.setParameter("{?PARAM_SHOW_SELECTION}",String.valueOf(selections));
                 ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
                // The plant name is read from the current settings at run time, not taken in
                // actionOk.
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                ren.setParameter("{?PARAM_CUSTOMER_BU_FILTER}",String.valueOf(customerBuFilter));
                       
                //Report Run selections
                ReportParam rp = new ReportParam(0L);    //ID
                // The single ReportParam, created with ID 0, carries the current business unit ID
                // in its number9 value.
                rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
                
                //Put this parameter in the list
                ArrayList parameters = new ArrayList();
                parameters.add(rp);
                
                //Save it to the database, to read on the other side
                long reportRunID = -1;
                try
                {
                    // Saving the list returns the run ID. On failure the error is handled and run
                    // returns before printing, so the report is never sent with the -1 start
                    // value.
                    reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().
                            createReportParams(parameters);
                }
                catch (Exception e)
                {
                    ExceptionHandler.handle(e);
                    return;
                }
                
                // The saved run ID is the last parameter set, tying this print job to the stored
                // record.
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                //Send report to printer (or preview screen)
                if(preview)
                	PrintingEngineManager.getInstance().printPreview(ren);
                else
                	PrintingEngineManager.getInstance().print(ren);
            }
            catch(Exception e)
            {
                // Errors from the engine, the parameters or printing end here, and nothing is
                // retried.
                ExceptionHandler.handle(e);
            }
        }
     }
}
