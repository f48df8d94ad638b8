package obvatia.forms.applicationaccess;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import java.util.ArrayList;

public class JWorkstation extends JABSPresentationObject
{
	
	public static class OperationModeRBBtnGroup extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res =  ABSResourceBundle.getBundle("Workstation_Res");
		
		public OperationModeRBBtnGroup()
		{
			optionValues = new int[4];
			optionText = new String[4];

			optionValues[0] = 0;
	        optionText[0] = res.getString("MULTIREAD_OPERATION_BATCH");
	    
	        optionValues[1] = 1;
	        optionText[1] = res.getString("MULTIREAD_OPERATION_CONTINUOUS");
	      
		}
		
	
	}
	
	public static class ScanModeRBBtnGroup extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res =  ABSResourceBundle.getBundle("Workstation_Res");
		
		public ScanModeRBBtnGroup()
		{
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 0;
	        optionText[0] = res.getString("rbSelectionDuringStartup");
	    
	        optionValues[1] = 1;
	        optionText[1] = res.getString("rbRememberLastUsed");
	      
		}
		
	
	}
	
	/**
	 * The options are 0 for not allowed, 1 for allowed and 2 for scan during startup; the stored
	 * option value is the index into optionText.
	 */
	public static class GarmentBatchScanComboModel extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res =  ABSResourceBundle.getBundle("Workstation_Res");
		
		public GarmentBatchScanComboModel()
		{
			int noOfOptions = 3;
			optionValues = new int[noOfOptions];
			optionText = new String[noOfOptions];

			// col starts at -1 so each pre-increment fills slots 0, 1 and 2 in order, and each
			// stored value equals its slot index.
			int col = -1;
            optionValues[++col] = 0;
	        optionText[col] = res.getString("lblGarmentBatchNotAllowed");

	        optionValues[++col] = 1;
	        optionText[col] = res.getString("lblGarmentBatchAllowed");

	        optionValues[++col] = 2;
	        optionText[col] = res.getString("lblGarmentBatchScanDuringStartup");
	      
		}
		
	
	}
	
	/**
	 * Value 1 shows the print option defaulting to yes, and value 2 shows it defaulting to no.
	 */
	public static class PrintPWBOptionsomboModel extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res =  ABSResourceBundle.getBundle("Workstation_Res");
		
		public PrintPWBOptionsomboModel()
		{
			int noOfOptions = 3;
			optionValues = new int[noOfOptions];
			optionText = new String[noOfOptions];

			int col = -1;
			optionValues[++col] = 0;
	        optionText[col] = res.getString("rbPrintNotVisible");

	        optionValues[++col] = 1;
	        optionText[col] = res.getString("rbPrintVisibleDefaultY");

	        optionValues[++col] = 2;
	        optionText[col] = res.getString("rbPrintVisibleDefaultN");
	      
		}
		
	
	}
	
	/**
	 * Counts unattended UHF scan stations in the given plant, leaving out the workstation whose
	 * code matches currentWorkstationCode (case-insensitively), so a station being edited is not
	 * counted against itself. A null code excludes nothing, since equalsIgnoreCase(null) is false.
	 */
	protected int numberOfUnattendedUHFScanStationsForPlant(Plant plant, String currentWorkstationCode)
	{
		int numberOfUnattendedUHFScanStationsForThisPlant = 0;
		//fetch all workstations, then count the unattended UHF scan stations of the given plant other than the current one
		ArrayList<Workstation> workstations = null;
		// If the server call fails, the exception is handed to ExceptionHandler and the count goes
		// on with an empty list, so the result is 0 rather than an error.
		try {
			workstations = ProxyAppServer.getInstance().getConfigurationMgr().getAllWorkstations(null);
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}
		if(workstations==null)
			workstations = new ArrayList<Workstation>();
		for(Workstation w : workstations)
		{
			// Plants are matched by ID rather than by object identity, so different Plant
			// instances for the same plant still match.
			if(Long.compare(w.getPlant().getID(),  plant.getID())==0 && w.isUnattendedUHFScanStation() && !w.getCode().equalsIgnoreCase(currentWorkstationCode))
			{
				numberOfUnattendedUHFScanStationsForThisPlant++;
			}
		}
		return numberOfUnattendedUHFScanStationsForThisPlant;	
	}

	
	/**
	 * Values 0 to 3 select which set of active products may be added, and each matches its index
	 * in optionText.
	 */
	public static class DNAllowAddProductsComboModel extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res =  ABSResourceBundle.getBundle("Workstation_Res");
		
		public DNAllowAddProductsComboModel()
		{
			int noOfOptions = 4;
			optionValues = new int[noOfOptions];
			optionText = new String[noOfOptions];

			int col = -1;
			optionValues[++col] = 0;
	        optionText[col] = res.getString("lblAllActiveProductsPLPC");

	        optionValues[++col] = 1;
	        optionText[col] = res.getString("lblAllActiveProductsCustomer");

	        optionValues[++col] = 2;
	        optionText[col] = res.getString("lblAllActiveCleanCountProductsPLPC");

	        optionValues[++col] = 3;
	        optionText[col] = res.getString("lblAllActiveProducts");
	      
		}
		
	
	}
	
}
