/*
 * Lists workflow steps in a five-column sequence table and turns each step's numeric type into a
 * localized label from the Workflow_Res bundle. hasActiveSteps scans the model's data for at least
 * one active step.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.applicationaccess.WorkflowStep;
import obvatia.models.POSequenceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Timestamp;

public class WorkflowStepTableModel extends POSequenceTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Workflow_Res");

	@Override
	public int getColumnCount() {

		return 5;
	}

	@Override
	protected Object getValueAtColumn(IPOChild poChild, int col) 
	{
		WorkflowStep workflowStep = (WorkflowStep) poChild;
		
		switch (col) 
		{
		case 0:
			// There is no fallback here: a step without a description in the current language
			// shows null.
			return workflowStep.getDescription(ABSSettings.getCurrentLanguage()) != null ? workflowStep.getDescription(ABSSettings.getCurrentLanguage()).getDescription() : null;
		case 1:
			return getWorkflowType(workflowStep.getStepType());
		case 2:
			return workflowStep.isActive();	
		case 3: 
			return workflowStep.getTimestamp();
		case 4:	
			return ProxyAppServer.getInstance().getSysUserName(workflowStep.getSystemUserID());
		}
		return null;
	}

	@Override
	public String getColumnName(int col) 
	{
		switch (col) 
		{
		case 0:
			return res.getString("colDescription");
		case 1:
			return res.getString("colType");
		case 2:
			return res.getString("colActive");
		case 3:
			return res.getString("colTimestamp");
		case 4:
			return res.getString("colSystemUser");
		}
		return null;
	}

	@Override
	public Class getColumnClass(int col) 
	{
		switch (col) 
		{
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return Boolean.class;
		case 3:
			return Timestamp.class;
		case 4:
			return String.class;	
		}
		return null;
	}

	/**
	 * Codes 1 to 4 map to the dialog, text, web URL and report labels; any other code, such as 0
	 * or 5, gives an empty string rather than null.
	 */
	private String getWorkflowType(int stepType) 
	{
		switch (stepType) 
		{
		case 1:
			return res.getString("dialogStepType");
		case 2:
			return res.getString("textStepType");
		case 3:
			return res.getString("webURLStepType");
		case 4:
			return res.getString("reportStepType");
		}
		return "";
	}
	
	public boolean hasActiveSteps() 
	{
		// Returns false without looping when ABSUtil reports the data as empty. Otherwise it stops
		// at the first active step, so a long list is scanned fully only when no step is active.
		if (!ABSUtil.isEmpty(getDataArray())) 
		{

			for (WorkflowStep step : (java.util.List<WorkflowStep>) getDataArray()) 
			{

				if (step.isActive())
					return true;
			}

		}
		return false;
	}

}
