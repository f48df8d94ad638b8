/*
 * A form for adding or editing one entry in the target usage history of a budget unit, with a
 * start date, an end date and a target usage amount. jbInit builds the widgets through initialize
 * and then lays them out. The mapping methods move the dates and amount between screen and object,
 * while department, budget unit, product, size definition and finishing method are always copied
 * from the parent object. validateObject fills an empty end date with the maximum date and rejects
 * an end before the start. It then checks the entry against every row of the history dialog's grid
 * and rejects a date-range overlap on the same department, product, size and finishing method.
 */
package obvatia.forms.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.TargetUsagePerBudgetUnit;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSRealTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class TargetUsageHistoryAddModify extends JABSPresentationObjectGeneric<TargetUsagePerBudgetUnit> {
	
	/**
	 * Loaded in initialize, not at construction, so it can be used only after jbInit has run.
	 */
	ABSResourceBundle res;
	
	private JLabel lblStartDate;
	private JLabel lblEndDate;
	private JLabel lblTargetUsage;
	private JLabel lblPieces;
	
	private JABSDateField dfStartDate;
	private JABSDateField dfEndDate;
	private JABSRealTextField txtTargetUsage;
	
	public TargetUsageHistoryAddModify() {
		super();
		// The form starts with a new, empty TargetUsagePerBudgetUnit as its current object.
		setCurrentObject(new TargetUsagePerBudgetUnit());
	}
	
	protected void initialize() {
		res = ABSResourceBundle.getBundle("TargetUsagePerBudgetUnit_Res");

		lblStartDate = new JLabel();
		lblStartDate.setText(res.getString("lblStartDateHistory"));
		dfStartDate = new JABSDateField();
		dfStartDate.setPreferredSize(ABSGridBagPanel.DATE_FIELD);
		lblStartDate.setLabelFor(dfStartDate);

	    lblEndDate= new JLabel();
	    lblEndDate.setText(res.getString("lblEndDateHistory"));
	    dfEndDate= new JABSDateField();
	    dfEndDate.setPreferredSize(ABSGridBagPanel.DATE_FIELD);
	    lblEndDate.setLabelFor(dfEndDate);
	    
	    lblTargetUsage= new JLabel();
	    lblTargetUsage.setText(res.getString("lblTargetUsageHistory"));
	    txtTargetUsage = new JABSRealTextField(12, 2);
	    txtTargetUsage.setPreferredSize(ABSGridBagPanel.DATE_FIELD);
	    // The target usage is required and capped at 999.99.
	    txtTargetUsage.setNotNull(true);
	    txtTargetUsage.setMaxValue(999.99);
	    lblTargetUsage.setLabelFor(txtTargetUsage);
	    
	    // Starts with only the bundle text; mapObjectToScreen replaces it with that text plus the
	    // budget unit description in parentheses.
	    lblPieces = new JLabel(res.getString("lblPieces"));
	}

    protected void jbInit() {
		
		// initialize must run first, because the layout below adds the components it creates.
		initialize();
					
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		
		// The first number groups each label with its field, and the second puts the label (1)
		// before the field (2); the pieces label takes position 3 beside the usage field.
		gridBagPanel.addComponent(lblStartDate,1,1);
		gridBagPanel.addComponent(dfStartDate,1,2);
		gridBagPanel.addComponent(lblEndDate,2,1);
		gridBagPanel.addComponent(dfEndDate,2,2);
		gridBagPanel.addComponent(lblTargetUsage,3,1);
		gridBagPanel.addComponent(txtTargetUsage,3,2);
		
		gridBagPanel.addFilledComponent(lblPieces, 3, 3, 2, 1, 2);
		
		this.setLayout(new BorderLayout());
		// In the WEST region the panel keeps its preferred width rather than stretching across the
		// form.
		this.add(gridBagPanel, BorderLayout.WEST);
		
	}
	@Override
	protected void mapObjectToScreen(TargetUsagePerBudgetUnit tubu) {
		// A null object leaves the fields as they are.
		if (tubu == null) return;
		// A null target usage is shown as 0.0.
		txtTargetUsage.setValue(tubu.getTargetUsage() == null ? 0.0 : tubu.getTargetUsage());
		dfStartDate.setDate(tubu.getStartDate());
		dfEndDate.setDate(tubu.getEndDate());
		TargetUsagePerBudgetUnit parent=(TargetUsagePerBudgetUnit) getParentObject();
		if(parent!=null){
		// Uses the budget unit description in the current language, or the plain getDescription()
		// value when that is null, giving text such as "(<pieces> <description>)".
		lblPieces.setText("("+res.getString("lblPieces")+" "+(parent.getBudgetUnit().getDescription(ABSSettings.getCurrentLanguage()) != null ? 
				parent.getBudgetUnit().getDescription(ABSSettings.getCurrentLanguage()) : 
					parent.getBudgetUnit().getDescription())+")");
		}
	}

	@Override
	protected void mapScreenToObject(TargetUsagePerBudgetUnit tubu) {
		// A parent object must be set; the reference fields are taken from it rather than from the
		// screen.
		TargetUsagePerBudgetUnit parent=(TargetUsagePerBudgetUnit) getParentObject();
		tubu.setTargetUsage(txtTargetUsage.getValue());
		tubu.setStartDate(dfStartDate.getSQLDate());
		tubu.setEndDate(dfEndDate.getSQLDate());
		tubu.setDepartment(parent.getDepartment());
		tubu.setBudgetUnit(parent.getBudgetUnit());
		tubu.setProduct(parent.getProduct());
		tubu.setSizeDefinition(parent.getSizeDefinition());
		tubu.setFinishingMethod(parent.getFinishingMethod());
	}
	
	protected boolean validateObject() {
		if (!super.validateObject()) 
			return false; 
		
		//Date selection error
		try{
			// Here the parent object supplies the descriptions for the messages and the reference
			// fields that identify a conflicting row.
			TargetUsagePerBudgetUnit tubu = (TargetUsagePerBudgetUnit) getParentObject();
				//check if selected date is valid
				if(dfEndDate.getSQLDate() == null)
					dfEndDate.setDate(ABSUtil.getABSMaxDate());
				// A negative comparison means the end day falls before the start day, and the save
				// is refused.
				if (ABSUtil.compareSQLDates(dfEndDate.getSQLDate(),dfStartDate.getSQLDate())<0) {
					JOptionPane.showMessageDialog(this.getParent(), (res.getString("msgSelectedDateError")+" "+getDesc(tubu.getProduct())+" "+getDesc(tubu.getSizeDefinition())+" "+getDesc(tubu.getFinishingMethod())), res.getString("msgError"), 2);
					return false;
				}
			
			// The cast requires the parent data entry form to be the history table's
			// AddModifyDialog, whose model holds the rows already listed.
			TargetUsagePerBudgetUnitHistoryTable.AddModifyDialog dialog = ((TargetUsagePerBudgetUnitHistoryTable.AddModifyDialog)getParentDataEntryForm());
			// The rows are copied into a new list, so adding the current entry below leaves the
			// grid's own data unchanged.
			List<TargetUsagePerBudgetUnit> listAll = new ArrayList<TargetUsagePerBudgetUnit>(dialog.getTableModel().getDataArray());
			TargetUsagePerBudgetUnit currentTUBU = (TargetUsagePerBudgetUnit)getObject();
			// The screen values and parent references are put on the object being saved, so it can
			// be compared like any grid row.
			mapScreenToObject(currentTUBU);
			currentTUBU.setDepartment(tubu.getDepartment());
			currentTUBU.setBudgetUnit(tubu.getBudgetUnit());
			currentTUBU.setProduct(tubu.getProduct());
			currentTUBU.setSizeDefinition(tubu.getSizeDefinition());
			currentTUBU.setFinishingMethod(tubu.getFinishingMethod());
			// The entry being saved is added to a copy of the grid's data list so it can be checked
			// against every other row.
			listAll.add(currentTUBU);
			// Every ordered pair of rows is compared; two rows that share an ID are skipped, which
			// includes each row against itself.
			for (TargetUsagePerBudgetUnit tubu1 : listAll) {
				for (TargetUsagePerBudgetUnit tubu2 : listAll) {
					if (tubu1.getID() == tubu2.getID()) {
						continue;
					}
					
					// Rows conflict only when department, product, size definition and finishing
					// method all match; the budget unit is not compared.
					if (tubu1.getDepartment().getID() != tubu2.getDepartment().getID() || 
						tubu1.getProduct().getID() != tubu2.getProduct().getID() || 
						tubu1.getSizeDefinition().getID() != tubu2.getSizeDefinition().getID() ||
						tubu1.getFinishingMethod().getID() != tubu2.getFinishingMethod().getID()) {
						continue;
					}
					// The time of day is removed from all four dates first, so only calendar days
					// decide whether the two ranges overlap.
					if (!ABSUtil.doOverLap(new Date(ABSUtil.getDateWithoutTime(tubu1.getStartDate().getTime())), new Date(ABSUtil.getDateWithoutTime(tubu1.getEndDate().getTime())), new Date(ABSUtil.getDateWithoutTime(tubu2.getStartDate().getTime())), new Date(ABSUtil.getDateWithoutTime(tubu2.getEndDate().getTime())))) {
						continue;
					}
					String message = res.getString("msgOverlapping")+" "+getDesc(tubu.getProduct())+" "+
					getDesc(tubu.getSizeDefinition())+" "+getDesc(tubu.getFinishingMethod())+"\n"+res.getString("msgOverlapping2");
					JOptionPane.showMessageDialog(this.getParent(), message, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					// Removes the entry added above from the copied list.
					listAll.remove(currentTUBU);
					return false;
				}
			}
		}
		catch (Exception ee) {
			// Any exception raised during the checks, such as from a row with a null date or
			// reference, is shown in a dialog and makes validation fail.
			ExceptionHandler.handleWithDialog(ee, ee.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Returns the description in the current language, or null when there is none; the object
	 * passed in must not be null.
	 */
	private String getDesc(PersistentObjectDesc po) {
		DescriptionObject dobj = po.getDescription(ABSSettings.getCurrentLanguage());
		return dobj == null ? null : dobj.getDescription();
	}
	
}
