/*
 * Builds a Swing selection dialog for a sales journal history report and, on OK, checks the
 * choices and runs the report on a background thread. initializeMainPanel creates the widgets,
 * wires their listeners and ends with fillDefaults. Picking a plant reloads the business unit,
 * invoice line type and turnover group lists through checkPlantSelection, and lastPlantID skips a
 * reload when the same plant is picked again. The three "All" check boxes each switch a from/to
 * pair on or off through a set...SelectionEnabled helper. actionOk turns the widget state into a
 * 91-day date window, range bounds and a language code, then hands them all to MyThread, which
 * fills the report parameters and previews or prints it.
 */
package obvatia.forms.product;

import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.billing.InvoiceLineTypeComboBox;
import obvatia.forms.billing.TurnoverGroupComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.PlantComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSContainerOrderFocusTraversalPolicy;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportSalesJournalHistoryForm  extends ABSReportFormSelectionDialog
{

    //GENERAL CONSTRUCTIE:
    ABSResourceBundle res;
    
    //KOLOMTITELS:
    JABSFaddingLabel lblSalesSelection;
    JABSFaddingLabel lblMiscellaneous;
    
    //GUI ITEMS LINKERKOLOM:
    private JLabel lblPlant;
    private PlantComboBox cmbPlant;    
    private JLabel lblBusinessUnit;
    private BusinessUnitComboBox cmbBusinessUnit;
    
    private JLabel lblReferenceDate;
    private JABSDateField dfReferenceDate;
    
    private JLabel lblFromRoute;
    private JLabel lblToRoute;
    private JABSNumberTextField txtRouteMax;
    private JABSNumberTextField txtRouteMin;
        
    private JABSCheckBox cbAllRoutes;
    
    private JLabel lblFromInvoiceLineType;
    private JLabel lblToInvoiceLineType;
    private InvoiceLineTypeComboBox cmbFromInvoiceLineType;
    private InvoiceLineTypeComboBox cmbToInvoiceLineType;
    private JABSCheckBox cbAllInvoiceLineTypes;
    
    private JLabel lblFromTurnovergroup;
    private JLabel lblToTurnovergroup;
    private TurnoverGroupComboBox cmbFromTurnovergroup;
    private TurnoverGroupComboBox cmbToTurnovergroup;    
    private JABSCheckBox cbAllTurnovergroups;   
         
    private ABSRBBtnGroup btnShowLevelOption;    
    private ABSRBBtnGroup btnSubtotalsOption;   
    private JABSCheckBox cbPrintSelections; 
    private JABSCheckBox cbPreview;
    private JABSCheckBox cbPageBreak;
    
    private JLabel lblShowLevel;
    private JLabel lblSubtotalsPer;
    
    /**
     * ID of the plant whose lists were last loaded, or -1 after the plant selection was cleared;
     * checkPlantSelection compares against it to skip repeat reloads.
     */
    private long lastPlantID;
    
	public ReportSalesJournalHistoryForm(Frame parent) throws Exception {
        super(parent);
        // res is set only by initializeMainPanel, so this lookup relies on that method having
        // already run by the time super(parent) returns.
        setTitle(res.getString("titleReportSalesJournalHistory"));
    }
	
    /**
     * Puts every widget into its starting state: the current business unit's plant and that
     * business unit, today's date, the first option of both radio groups, and all three "All"
     * boxes ticked with their from/to fields disabled and emptied.
     */
    private void fillDefaults(){
    
	cmbPlant.setSelectedItemByID(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        
	if (cmbPlant.getSelectedItem() != null){    
	    cmbBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant(((Plant)cmbPlant.getSelectedItem()).getID());
	    // The first entry is selected before the ID lookup, so the list already has a selection
	    // when the lookup runs.
	    cmbBusinessUnit.setSelectedIndex(0);
	    cmbBusinessUnit.setSelectedItemByID(ABSSettings.getCurrentBusinessUnit().getID());

	    cmbFromInvoiceLineType.refresh((Plant)cmbPlant.getSelectedItem());
	    cmbToInvoiceLineType.refresh((Plant)cmbPlant.getSelectedItem());

	    cmbFromTurnovergroup.refreshForPlant(((Plant)cmbPlant.getSelectedItem()).getID());
	    cmbToTurnovergroup.refreshForPlant(((Plant)cmbPlant.getSelectedItem()).getID());
	}
	else{
	    // With no plant, the business unit list is refreshed with -1, the same value
	    // checkPlantSelection uses when nothing is selected.
	    cmbBusinessUnit.refresh(-1);
	}
	
        // Value 0 is the first option of each group (see OptionRBBtnGroup and
        // SubtotalsRBBtnGroup); show level 0 is also the only value for which the page break box
        // stays enabled.
        btnShowLevelOption.setSelectedValue(0);
	btnSubtotalsOption.setSelectedValue(0);        
        
	cbPageBreak.setEnabled(true);
	cbPageBreak.setSelected(false);
	cbPrintSelections.setSelected(true);
	cbPreview.setSelected(true);
        
        dfReferenceDate.setDate(new java.sql.Date(System.currentTimeMillis()));
        
	cbAllRoutes.setSelected(true);                
	cbAllRoutes.setEnabled(true);
	// Passing false also empties both route fields, so actionOk later uses its own full-range
	// bounds.
	setRouteSelectionEnabled(false);
        
	cbAllInvoiceLineTypes.setSelected(true);                
	cbAllInvoiceLineTypes.setEnabled(true);
	setInvoiceLineTypeSelectionEnabled(false);
    
        cbAllTurnovergroups.setSelected(true);                
	cbAllTurnovergroups.setEnabled(true);
	setTurnovergroupSelectionEnabled(false);
                
        
    }
    
    /**
     * Model for the show-level radio pair: value 0 uses the "rbDetailedPerRoute" text and value 1
     * uses "rbSummarizedAllRoutes"; actionOk sends the chosen value as PARAM_SHOWLEVEL.
     */
    private class OptionRBBtnGroup extends ABSRBBtnGroupModel
    {				
	ABSResourceBundle res = ABSResourceBundle.getBundle("ReportSalesJournalHistoryForm_Res");	
	OptionRBBtnGroup()
	{	
	    optionValues = new int[2];
	    optionText   = new String[2];
	    
	    optionValues[0] = 0;
	    optionText[0]   = res.getString("rbDetailedPerRoute");

	    optionValues[1] = 1;
	    optionText[1]   = res.getString("rbSummarizedAllRoutes");
	}
    }
    
    /**
     * Model for the subtotal radio pair: value 0 uses the "rbProductGroup" text and value 1 uses
     * "rbTurnovergroup"; actionOk sends the chosen value as PARAM_SUBTOTALS.
     */
    private class SubtotalsRBBtnGroup extends ABSRBBtnGroupModel
    {				
	ABSResourceBundle res = ABSResourceBundle.getBundle("ReportSalesJournalHistoryForm_Res");	
	SubtotalsRBBtnGroup()
	{	
	    optionValues = new int[2];
	    optionText   = new String[2];
	    
	    optionValues[0] = 0;
	    optionText[0]   = res.getString("rbProductGroup");
	
	    optionValues[1] = 1;
	    optionText[1]   = res.getString("rbTurnovergroup");
	}
    }
    
    /**
     * Disabling clears both route fields, so stale numbers are not kept behind a ticked "All" box.
     */
    private void setRouteSelectionEnabled(boolean enabled){
	if (!enabled){
	    txtRouteMin.clearField();
            txtRouteMax.clearField();
	}
	txtRouteMin.setEnabled(enabled);
	txtRouteMax.setEnabled(enabled);
    }
    
    /**
     * Disabling clears both selections; enabling selects the first entry in From and the last in
     * To, so the default range spans the whole list. With 5 entries, From gets index 0 and To gets
     * index 4.
     */
    private void setInvoiceLineTypeSelectionEnabled(boolean enabled){
	if (!enabled){
	    cmbFromInvoiceLineType.setSelectedItem(null);
	    cmbToInvoiceLineType.setSelectedItem(null);
	}
	cmbFromInvoiceLineType.setEnabled(enabled);
	cmbToInvoiceLineType.setEnabled(enabled);
        if (enabled){
            cmbFromInvoiceLineType.setSelectedIndex(0);
            cmbToInvoiceLineType.setSelectedIndex(cmbToInvoiceLineType.getModel().getSize() -1);
        }    
    }
    
    /**
     * Same pattern as the invoice line type helper: cleared when disabled, first and last entries
     * when enabled.
     */
    private void setTurnovergroupSelectionEnabled(boolean enabled){
	if (!enabled){
	    cmbFromTurnovergroup.setSelectedItem(null);
	    cmbToTurnovergroup.setSelectedItem(null);
	}
	cmbFromTurnovergroup.setEnabled(enabled);
	cmbToTurnovergroup.setEnabled(enabled);
        if (enabled){
            cmbFromTurnovergroup.setSelectedIndex(0);
            cmbToTurnovergroup.setSelectedIndex(cmbToTurnovergroup.getModel().getSize() -1);
        }    
    }
    
    private void checkBUSelection(){
	if (cmbBusinessUnit.getSelectedItem() == null){
	    return;
	}
  	@SuppressWarnings("unused")
        long businessUnitID = ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID();
    }
    
    /**
     * Reloads the plant-dependent lists when the plant changes, and clears them with null or -1
     * when no plant is selected.
     */
    private void checkPlantSelection(){
	if (cmbPlant.getSelectedItem() == null){
	    // Resetting to -1 makes the next real plant selection count as a change, even if it is the
	    // plant that was shown before.
	    lastPlantID = -1;
	    cmbBusinessUnit.refresh(-1);     
	    
	    cmbFromInvoiceLineType.refresh(null);	    
	    cmbToInvoiceLineType.refresh(null);
	    
	    cmbFromTurnovergroup.refreshForPlant(-1);
	    cmbToTurnovergroup.refreshForPlant(-1);
	    
	    return;
	}
	Plant plant = (Plant)cmbPlant.getSelectedItem();
	// The action listener can fire without a real change; this check keeps the lists and the
	// user's from/to choices untouched in that case.
	if (lastPlantID == plant.getID()){
	    return;
	} else {
	    lastPlantID = plant.getID();
	    cmbBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant(((Plant)cmbPlant.getSelectedItem()).getID());
	    cmbBusinessUnit.setSelectedIndex(0);
	    cmbBusinessUnit.setSelectedItemByID(ABSSettings.getCurrentBusinessUnit().getID());
	    
	    cmbFromInvoiceLineType.refresh(plant);	    
	    cmbToInvoiceLineType.refresh(plant);
	    // The refresh replaces the list contents, so the current "All" state is applied again: the
	    // selections are emptied, or reset to the first and last entries of the new list.
	    setInvoiceLineTypeSelectionEnabled(!cbAllInvoiceLineTypes.isSelected());
	    
	    cmbFromTurnovergroup.refreshForPlant(plant.getID());
	    cmbToTurnovergroup.refreshForPlant(plant.getID());
	    setTurnovergroupSelectionEnabled(!cbAllTurnovergroups.isSelected());
	}
    }
    
    /**
     * Builds all widgets and listeners, lays them out on mainPanel row by row, then applies
     * fillDefaults; fillDefaults runs last because it uses every widget created here.
     */
    public void initializeMainPanel() throws Exception
    {	    	
	res = ABSResourceBundle.getBundle("ReportSalesJournalHistoryForm_Res");
        
	lblSalesSelection = new JABSFaddingLabel();
        lblSalesSelection.setText(res.getString("lblSalesSelection"));
        
	lblMiscellaneous = new JABSFaddingLabel();
        lblMiscellaneous.setText(res.getString("lblMiscellaneous"));	           
        
	lblPlant = new JLabel();
        lblPlant.setText(res.getString("lblPlant"));
        
	cmbPlant = PlantComboBox.createComboBox(false);
	cmbPlant.setNotNull(true);
	cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);        
        lblPlant.setLabelFor(cmbPlant);	        
	// The plant listener is added after this refresh, so this first load does not go through
	// checkPlantSelection.
	cmbPlant.refreshForSystemUser(null);
	
	cmbPlant.addActionListener(new ActionListener(){
	  public void actionPerformed(ActionEvent e){
	      checkPlantSelection();
	  } 
	});	
	
	lblBusinessUnit = new JLabel();
        lblBusinessUnit.setText(res.getString("lblBusinessUnit"));
        
	cmbBusinessUnit = new BusinessUnitComboBox();
	cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	cmbBusinessUnit.setNotNull(true);
	lblBusinessUnit.setLabelFor(cmbBusinessUnit);	    	    
		
	cmbBusinessUnit.addActionListener(new ActionListener(){
	  public void actionPerformed(ActionEvent e){
	      checkBUSelection();
	  } 
	});
	
        lblReferenceDate = new JLabel();
        lblReferenceDate.setText(res.getString("lblReferenceDate"));
        
	dfReferenceDate = new JABSDateField();
	dfReferenceDate.setNotNull(true);
	
	
	//FromRoute
	lblFromRoute = new JLabel();
        lblFromRoute.setText(res.getString("lblFromRoute"));
	
	txtRouteMin = new JABSNumberTextField();
	txtRouteMin.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	txtRouteMin.isPositive();

	lblToRoute = new JLabel();
        lblToRoute.setText(res.getString("lblTo"));
	
	txtRouteMax = new JABSNumberTextField();
	txtRouteMax.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	txtRouteMax.isPositive();

	//chkBox All Routes
	cbAllRoutes = new JABSCheckBox();
	cbAllRoutes.setText(res.getString("lblAll"));
	cbAllRoutes.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    setRouteSelectionEnabled(!cbAllRoutes.isSelected());
		}
	    });

	
	int lineTypeIndex = 0;
	// Both invoice line type combo boxes get this same list through setAcceptedLineTypes, so From
	// and To offer the same set of types.
	int [] acceptedLineType = new int[18];
	
	acceptedLineType[lineTypeIndex++] = 1;
	acceptedLineType[lineTypeIndex++] = 2;
	acceptedLineType[lineTypeIndex++] = 3;
	acceptedLineType[lineTypeIndex++] = 4;
	acceptedLineType[lineTypeIndex++] = 5;
	acceptedLineType[lineTypeIndex++] = 6;
	acceptedLineType[lineTypeIndex++] = 7;
	acceptedLineType[lineTypeIndex++] = 8;
	acceptedLineType[lineTypeIndex++] = 9;
	acceptedLineType[lineTypeIndex++] = 22;
	acceptedLineType[lineTypeIndex++] = 24;
	acceptedLineType[lineTypeIndex++] = 25;
        
	lblFromInvoiceLineType = new JLabel();
        lblFromInvoiceLineType.setText(res.getString("lblFromInvoiceLineType"));
        
	cmbFromInvoiceLineType = InvoiceLineTypeComboBox.createComboBox();
	cmbFromInvoiceLineType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
 	cmbFromInvoiceLineType.setAcceptedLineTypes(acceptedLineType);	
	lblToInvoiceLineType = new JLabel();
        lblToInvoiceLineType.setText(res.getString("lblTo"));
	
	cmbToInvoiceLineType = InvoiceLineTypeComboBox.createComboBox();
	cmbToInvoiceLineType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
 	cmbToInvoiceLineType.setAcceptedLineTypes(acceptedLineType);	
	linkFromToField(cmbFromInvoiceLineType, cmbToInvoiceLineType);
	
	cbAllInvoiceLineTypes = new JABSCheckBox();
	cbAllInvoiceLineTypes.setText(res.getString("lblAll"));
	cbAllInvoiceLineTypes.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    setInvoiceLineTypeSelectionEnabled(!cbAllInvoiceLineTypes.isSelected());
		}
	});
        
	lblFromTurnovergroup = new JLabel();
        lblFromTurnovergroup.setText(res.getString("lblFromTurnovergroup"));
        
	cmbFromTurnovergroup = TurnoverGroupComboBox.createComboBox();
	cmbFromTurnovergroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
 	
	lblToTurnovergroup = new JLabel();
        lblToTurnovergroup.setText(res.getString("lblTo"));
	
	cmbToTurnovergroup = TurnoverGroupComboBox.createComboBox();
	cmbToTurnovergroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
 	
	linkFromToField(cmbFromTurnovergroup, cmbToTurnovergroup);   
        
        cbAllTurnovergroups = new JABSCheckBox();
        cbAllTurnovergroups.setText(res.getString("lblAll"));
	cbAllTurnovergroups.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    setTurnovergroupSelectionEnabled(!cbAllTurnovergroups.isSelected());
		}
	});
	
        lblShowLevel = new JLabel();
        lblShowLevel.setText(res.getString("lblShowLevel"));
                
	cbPrintSelections = new JABSCheckBox();
        cbPrintSelections.setText(res.getString("cbPrintSelections"));
        
	cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview"));
	
	cbPageBreak = new JABSCheckBox();
        cbPageBreak.setText(res.getString("cbPageBreak"));
	
        lblSubtotalsPer = new JLabel();
        lblSubtotalsPer.setText(res.getString("lblSubtotalsPer"));
		
	// Only show level 0 allows a page break; for any other value the box is disabled and unticked,
	// so pageBreak reaches the report as false.
	btnShowLevelOption = new OptionRBBtnGroup().createABSRBBtnGroup();
	btnShowLevelOption.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    cbPageBreak.setEnabled(btnShowLevelOption.getSelectedValue() == 0);
		    if (!cbPageBreak.isEnabled()){
			cbPageBreak.setSelected(false);
		    }
		}
	    });
	btnSubtotalsOption = new SubtotalsRBBtnGroup().createABSRBBtnGroup();
	         
        mainPanel = new ABSGridBagPanel();
	
	// Grid row counter, starting at 1. It is post-incremented only on the last call of each row,
	// so the calls before it in the same group share its value.
	int idx = 1;

	
        mainPanel.addComponent(lblPlant, idx,        1);
	mainPanel.addComponent(cmbPlant, idx++, 2, 3, 1);	

        mainPanel.addComponent(lblBusinessUnit, idx,        1);
	mainPanel.addComponent(cmbBusinessUnit, idx++, 2, 3, 1);
	
	mainPanel.addComponent(lblReferenceDate, idx,       1);
	mainPanel.addComponent(dfReferenceDate, idx++,       2, 1, 1);
        
	mainPanel.addFilledComponent(lblSalesSelection, idx++, 1, 9, 1, 2);
	
	mainPanel.addComponent(lblFromRoute, idx,       1);
	mainPanel.addComponent(txtRouteMin, idx, 2, 3, 1);
	mainPanel.addComponent(lblToRoute, idx,       5);
	mainPanel.addComponent(txtRouteMax, idx, 6, 3, 1);	
	mainPanel.addComponent(cbAllRoutes, idx++, 9, 1, 1);	
	
	mainPanel.addComponent(lblFromInvoiceLineType, idx,       1);
	mainPanel.addComponent(cmbFromInvoiceLineType, idx,       2, 3, 1);
	mainPanel.addComponent(lblToInvoiceLineType, idx,       5);
	mainPanel.addComponent(cmbToInvoiceLineType, idx, 6, 3, 1);
	mainPanel.addComponent(cbAllInvoiceLineTypes, idx++, 9, 1, 1);
        
	mainPanel.addComponent(lblFromTurnovergroup, idx,       1);
	mainPanel.addComponent(cmbFromTurnovergroup, idx,       2, 3, 1);
	mainPanel.addComponent(lblToTurnovergroup, idx,       5);
	mainPanel.addComponent(cmbToTurnovergroup, idx, 6, 3, 1);
	mainPanel.addComponent(cbAllTurnovergroups, idx++, 9, 1, 1);
	
	mainPanel.addFilledComponent(lblMiscellaneous, idx++, 1, 9, 1, 2);
        mainPanel.addComponent(lblShowLevel, idx,       1, 1, 1);
	mainPanel.addComponent(btnShowLevelOption.getRBButton(0), idx, 2, 1, 1);
	mainPanel.addComponent(cbPrintSelections, idx++,       6, 1, 1);
	mainPanel.addComponent(cbPageBreak, idx,       3, 1, 1);
	mainPanel.addComponent(cbPreview, idx++,       6, 1, 1);
	mainPanel.addComponent(btnShowLevelOption.getRBButton(1), idx++,       2, 1, 1);
        mainPanel.addComponent(lblSubtotalsPer, idx,       1, 1, 1);
	mainPanel.addComponent(btnSubtotalsOption.getRBButton(0), idx++,       2, 1, 1);
	mainPanel.addComponent(btnSubtotalsOption.getRBButton(1), idx++,       2, 1, 1);
		
	setFocusTraversalPolicy(new ABSContainerOrderFocusTraversalPolicy());
	
	// Runs after every listener is attached, so the selection changes made in fillDefaults can
	// trigger those listeners.
	fillDefaults();    
	
    }
	
    /**
     * Validates the selections in a fixed order (plant, business unit, reference date, date not in
     * the future, invoice line types, routes, turnover groups). The first failure shows an error
     * and returns false. When everything passes, it starts the report thread and returns true
     * before the report has finished.
     */
    @Override
    public boolean actionOk(){
        
	if (cmbPlant.getSelectedItem() == null){
	    JOptionPane.showMessageDialog(this, res.getString("msgPlant"), 
					 res.getString("msgError"), 
					 JOptionPane.ERROR_MESSAGE);
	    return false;
	}
        long plantID = (((Plant)cmbPlant.getSelectedItem()).getID());
        
	if (cmbBusinessUnit.getSelectedItem() == null){
	    JOptionPane.showMessageDialog(this, res.getString("msgBusinessUnit"), 
					 res.getString("msgError"), 
					 JOptionPane.ERROR_MESSAGE);
	    return false;
	}
        long businessUnitID = (((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID());
	
	if (dfReferenceDate.getDate() == null){
	    // Mandatory field
	    JOptionPane.showMessageDialog(this, res.getString("msgReferenceDate"), 
					 res.getString("msgError"), 
					 JOptionPane.ERROR_MESSAGE);
	    return false;
	}
	
	Date refDate = dfReferenceDate.getSQLDate();
	Date minDate;
	Date maxDate;
	
	// A positive comparison result means refDate is later than today; refDate equal to today is
	// accepted.
	if (ABSUtil.compareSQLDates(refDate, new Date(System.currentTimeMillis())) > 0){
	    // Reference date may not lie in the future
	    JOptionPane.showMessageDialog(this, res.getString("msgReferenceDate1"), 
					 res.getString("msgError"), 
					 JOptionPane.ERROR_MESSAGE);
	    return false;
	}
	
	// Thirteen full weeks, ending with the last completed week
	if (ABSUtil.compareSQLDates(refDate, ABSUtil.getDateLastDayOfWeek(refDate)) != 0){
	    // refDate is not the last day of its week. lastDay − 6 is the first day of refDate's week,
	    // and 91 more days back is 13 weeks earlier. For a week running from day 0 to day 6 with
	    // refDate on day 4: day 6 − 6 = day 0, so minDate = day −91, and maxDate comes from the
	    // week ending before refDate.
	    minDate = ABSUtil.getDatePlusDays(ABSUtil.getDateLastDayOfWeek(refDate), -6);
	    minDate = ABSUtil.getDatePlusDays(minDate, -91);
	    maxDate = ABSUtil.getPrevEndOfWeekBeforeDate(refDate);
	}
	else{
	    // refDate is the last day of its week, so that week counts as complete. For a week from
	    // day 0 to day 6 with refDate on day 6: minDate = day 0 − 84 = day −84 and maxDate = day
	    // 6, which covers days −84 to 6, also 91 days.
	    minDate = ABSUtil.getDatePlusDays(ABSUtil.getDateLastDayOfWeek(refDate), -6);
	    minDate = ABSUtil.getDatePlusDays(minDate, -84);
	    maxDate = refDate;
	}
	
	// Both values are taken from minDate, not refDate, and are passed to the report as
	// PARAM_MIN_WEEKNR and PARAM_WEEKSINYEAR.
	int minWeekNo = ABSUtil.getWeekNumber(minDate);
	int weeksInYear = (ABSUtil.getWeeksInYear(minDate));
	
	int minInvoiceLineTypeCode;
	int maxInvoiceLineTypeCode;
	    
	if (!cbAllInvoiceLineTypes.isSelected()){
	    if (cmbFromInvoiceLineType.getSelectedItem() == null){
		JOptionPane.showMessageDialog(this, res.getString("msgMinimumInvoiceL"), 
					     res.getString("msgError"), 
					     JOptionPane.ERROR_MESSAGE);
		return false;
	    }
            // The range is checked on the numeric getType() values, not on the order of the
            // entries in the list.
            minInvoiceLineTypeCode = ((InvoiceLineType)cmbFromInvoiceLineType.getSelectedItem()).getType();
	    
	    if (cmbToInvoiceLineType.getSelectedItem() == null){
		JOptionPane.showMessageDialog(this, res.getString("msgMaximumInvoiceL"), 
					     res.getString("msgError"), 
					     JOptionPane.ERROR_MESSAGE);
		return false;
	    }
	    maxInvoiceLineTypeCode = ((InvoiceLineType)cmbToInvoiceLineType.getSelectedItem()).getType();
	    if (maxInvoiceLineTypeCode < minInvoiceLineTypeCode){
		JOptionPane.showMessageDialog(this, res.getString("msgMaximumInvoiceL1"), 
					     res.getString("msgError"), 
					     JOptionPane.ERROR_MESSAGE);
		return false;   
	    }
        }
	else{
	    // With "All" ticked, the combo selections are ignored and 0 to 99 is sent as the line type
	    // range.
	    minInvoiceLineTypeCode = 0;
	    maxInvoiceLineTypeCode = 99;
	}	
		
	long minRoute;
	long maxRoute;
	if (!cbAllRoutes.isSelected()){
	    // An empty field is caught here, before getValue is read; getValue is only read once the
	    // text is non-empty.
	    if (txtRouteMin.getText().equals("")){
		JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Route"), 
						res.getString("msgError"), 
						JOptionPane.ERROR_MESSAGE);
		return false;
	     }
            
	    minRoute = txtRouteMin.getValue();	
	    if (txtRouteMax.getText().equals("")){
		JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Route"), 
						res.getString("msgError"), 
						JOptionPane.ERROR_MESSAGE);
		return false;
	     }
	     maxRoute = txtRouteMax.getValue();
	    
	    if (minRoute > maxRoute){
		JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Route1"), 
						res.getString("msgError"), 
						JOptionPane.ERROR_MESSAGE);
		return false;
	     }
	}
	else{
	    // With "All" ticked, the typed fields are ignored and 0 to 999999 is sent as the route
	    // range.
	    minRoute = 0;
	    maxRoute = 999999;
	}
	
	String minTurnovergroup;
	String maxTurnovergroup;
	
	if (!cbAllTurnovergroups.isSelected()){
	    if (cmbFromTurnovergroup.getSelectedItem() == null){
		JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Turnover"), 
					     res.getString("msgError"), 
					     JOptionPane.ERROR_MESSAGE);
		return false;
	    }
	    minTurnovergroup = (((TurnoverGroup)cmbFromTurnovergroup.getSelectedItem()).getCode());
	    
	    if (cmbToTurnovergroup.getSelectedItem() == null){
		JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Turnover"), 
					     res.getString("msgError"), 
					     JOptionPane.ERROR_MESSAGE);
		return false;
	    }
	    maxTurnovergroup = (((TurnoverGroup)cmbToTurnovergroup.getSelectedItem()).getCode());
	    // Codes are compared as strings, so the order is lexicographic: "10" sorts before "9".
	    // From "9" with To "10" is therefore rejected.
	    if (minTurnovergroup.compareTo(maxTurnovergroup) > 0){
		JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Turnover1"), 
					     res.getString("msgError"), 
					     JOptionPane.ERROR_MESSAGE);
		return false;   
	    }
        }
	else{
	    // With "All" ticked, these two strings are sent as the turnover group bounds instead of
	    // real codes.
	    minTurnovergroup = " ";
	    maxTurnovergroup = "ZZZZZZZZZZZZ";
	}	
            
        int subTotals = btnSubtotalsOption.getSelectedValue();
        int showLevel = btnShowLevelOption.getSelectedValue();
        
        boolean pageBreak = cbPageBreak.isSelected();
        
        boolean printSel = cbPrintSelections.isSelected();
        boolean preview = cbPreview.isSelected();
       
        // Uses the current language when it translates descriptions; otherwise uses the language
        // of the plant of the current business unit from ABSSettings, not of the plant chosen in
        // this dialog.
        Language language = null;
        if (ABSSettings.getCurrentLanguage().isTranslateDescription()){
            language = ABSSettings.getCurrentLanguage();
        }
        else{
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }
        try{
            // The language is loaded again from the application server by ID. If that fails, the
            // handler is called and the object chosen above is kept.
            language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        }catch (Exception ex){
            ExceptionHandler.handle(ex);
        }         
        String languageCode;
        languageCode = language.getCode();
            
	try {
	    // All values are copied into the thread before it starts, so later edits in the dialog do
	    // not change this run. Only failures while building or starting the thread are caught
	    // here; errors inside run() are handled there.
	    new MyThread(plantID, businessUnitID, refDate, minDate, maxDate, minWeekNo, weeksInYear, minRoute, maxRoute, minInvoiceLineTypeCode, maxInvoiceLineTypeCode, minTurnovergroup, maxTurnovergroup, showLevel, subTotals, pageBreak, printSel, preview, languageCode).start();
        } catch (Exception e){
            ExceptionHandler.handle(e);
            return false; 
        }
        
	return true;
    }
    
   /**
    * Background thread that builds and outputs a single report from the values captured by
    * actionOk.
    */
   private class MyThread extends Thread {
       	long plantID;
       	long businessUnitID;
        Date refDate;
	Date minDate;
	Date maxDate;
        int minWeekNo;
        int weeksInYear;        
	long minRoute;
        long maxRoute;
	int minInvoiceLineTypeCode;
	int maxInvoiceLineTypeCode;	
        String minTurnovergroup;
        String maxTurnovergroup;  
	int showLevel;
        int subTotals;
        boolean pageBreak;
	boolean printSel;
        String languageCode;
        
        boolean preview;	
	MyThread(long plantID, long businessUnitID, Date refDate, Date minDate, Date maxDate, int minWeekNo, int weeksInYear, long minRoute, long maxRoute, int minInvoiceLineTypeCode, int maxInvoiceLineTypeCode, String minTurnovergroup, String maxTurnovergroup, int showLevel, int subTotals, boolean pageBreak, boolean printSel, boolean preview, String languageCode) throws RemoteException {	    
	    // As a daemon thread, a still-running report does not keep the JVM alive on its own.
	    setDaemon(true);
            this.plantID = plantID;
            this.businessUnitID = businessUnitID;
            this.refDate = refDate;
	    this.minDate = minDate;
	    this.maxDate = maxDate;            
            this.minWeekNo = minWeekNo;
            this.weeksInYear = weeksInYear;
	    this.minRoute = minRoute;
            this.maxRoute = maxRoute;
	    this.minInvoiceLineTypeCode = minInvoiceLineTypeCode;
	    this.maxInvoiceLineTypeCode = maxInvoiceLineTypeCode;	
            this.minTurnovergroup = minTurnovergroup;
            this.maxTurnovergroup = maxTurnovergroup;  
            this.showLevel = showLevel;
	    this.subTotals = subTotals;
            this.pageBreak = pageBreak;
	    this.printSel = printSel;
            this.preview = preview;
            this.languageCode = languageCode;
	}

	/**
	 * Every value is sent to the report engine as a string parameter, then the report is previewed
	 * or printed. Any exception goes to ExceptionHandler, because actionOk has already returned
	 * true by then.
	 */
	public void run(){
	    try{
		ReportEngineNew ren = new ReportEngineNew("SalesJournalHistory.rpt");
                ren.setParameter("{?PARAM_PLANT_ID}", String.valueOf(plantID));
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(businessUnitID));
		// java.sql.Date.toString gives the yyyy-mm-dd form, so all three dates reach the report in
		// that format.
		ren.setParameter("{?PARAM_REF_DATE}", String.valueOf(refDate));
		ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
		ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
		ren.setParameter("{?PARAM_MIN_WEEKNR}", String.valueOf(minWeekNo));
		ren.setParameter("{?PARAM_WEEKSINYEAR}", String.valueOf(weeksInYear));
		ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(minRoute));
                ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(maxRoute));
		ren.setParameter("{?PARAM_MIN_INVOICELINETYPE}", String.valueOf(minInvoiceLineTypeCode));
		ren.setParameter("{?PARAM_MAX_INVOICELINETYPE}", String.valueOf(maxInvoiceLineTypeCode));		
                ren.setParameter("{?PARAM_MIN_TURNOVERGROUP}", minTurnovergroup);
                ren.setParameter("{?PARAM_MAX_TURNOVERGROUP}", maxTurnovergroup);
		ren.setParameter("{?PARAM_SHOWLEVEL}", String.valueOf(showLevel));
		ren.setParameter("{?PARAM_SUBTOTALS}", String.valueOf(subTotals));
		// The booleans are sent as the text "true" or "false".
		ren.setParameter("{?PARAM_PAGEBREAKPERROUTE}", String.valueOf(pageBreak));
		ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(printSel));
                // String.valueOf turns a null code into the text "null" instead of throwing.
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                
		// preview is the "cbPreview" check box: ticked opens a preview, unticked sends the report
		// straight to print.
		if(preview){
		    PrintingEngineManager.getInstance().printPreview(ren);		    
		}
		else{
		    PrintingEngineManager.getInstance().print(ren);
		}
	    }catch (Exception e){
		ExceptionHandler.handle(e);
	    }
	}
	
    }
}
