/*
 * Shows a two-option radio group and, on OK, opens one of two further report dialogs: value 1
 * opens ReportGarmentsPerWearerWithModif2Form with this dialog's parent frame, value 2 opens
 * ReportWearerInventoryWithModifForm with a null frame. initializeMainPanel builds the group from
 * ShowRBBtnGroup and preselects value 1.
 */
package obvatia.forms.garment;

import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.scan.ReportGarmentsPerWearerWithModif2Form;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;

public class ReportGarmentsPerWearerWithModifForm extends ABSReportFormSelectionDialog
{
	ABSResourceBundle res;
	JABSFaddingLabel lblMainSelection;
	private ABSRBBtnGroup btnGroupShow ;
	
	public ReportGarmentsPerWearerWithModifForm(Frame f) throws Exception
	{
		super(f);
		// res is set only in initializeMainPanel, so that method must have run inside super(f)
		// before this line.
		setTitle(res.getString("titleReportGarmentsPerWearerWithModifications"));
		pack();
	}

	private void fillDefaults()
	{
		btnGroupShow.setSelectedValue(1);
	}
	
	public void initializeMainPanel() throws Exception
	{
		res = ABSResourceBundle.getBundle("ReportGarmentsPerWearerWithModifForm_Res");
		//GUI
		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMainSelection_Text"));
		//RdioButton für die Auswahl des Berichts wird erzeugt
		btnGroupShow = new ShowRBBtnGroup().createABSRBBtnGroup();
		
		//LAYOUT
		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(lblMainSelection, 1, 1, 15, 1, 2);
		mainPanel.addComponent(btnGroupShow.getRBButton(1), 2, 2,15,1);	        
		mainPanel.addComponent(btnGroupShow.getRBButton(2), 3, 2,15,1);	        
		fillDefaults();
	}
	
	public boolean actionOk()
	{
		boolean showWashes;
		
		// The cast expects the group to return its option value as an Integer; 1 picks the first
		// dialog, any other value the second.
		showWashes = ((Integer)(this.btnGroupShow.getSelectedValue())) == 1;
		
		if(showWashes)
		{
			try {new ReportGarmentsPerWearerWithModif2Form((Frame)super.getParent());}
			catch (Exception e) {ExceptionHandler.handle(e); return(false);}	
		}
		else
		{
			try {new ReportWearerInventoryWithModifForm(null);}
			catch (Exception e) {ExceptionHandler.handle(e); return(false);}	
		}		
		return(true);
	}
	
	private class ShowRBBtnGroup extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportGarmentsPerWearerWithModifForm_Res");
		
		/**
		 * Values and texts are parallel arrays, so each index pairs an option value with its
		 * label.
		 */
		ShowRBBtnGroup()
		{
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbGarmentsPerWearer");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbWearerInventory");
		}
	}	
}
