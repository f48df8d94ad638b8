/*
 * Option group for plant process status: seven values 0 to 6, each paired with a localized label
 * from the PlantProcess_Res bundle. The labels cover waiting, in progress, success, main process
 * failed, pre script, post script and processed with errors.
 */
package obvatia.models.applicationaccess;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

public class StatusRBGroupModel extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("PlantProcess_Res");

	public StatusRBGroupModel(){
		// i is post-incremented after each label, so value and text always land at the same index;
		// the arrays are sized 7 to hold exactly these entries.
		int i = 0;
		optionValues = new int[7];
		optionText = new String[7];
		
		optionValues[i] = 0;
		optionText[i++] =  res.getString("txtWaiting_for_next_run");
		optionValues[i] = 1;
		optionText[i++] =  res.getString("txtIn_progress");
		optionValues[i] = 2;
		optionText[i++] =  res.getString("txtRun_successfully");
		optionValues[i] = 3;
		optionText[i++] =  res.getString("txtMainProcessFailed");
                optionValues[i] = 4;
		optionText[i++] =  res.getString("txtPreScript");
                optionValues[i] = 5;
		optionText[i++] =  res.getString("txtPostScript");
                optionValues[i] = 6;
		optionText[i++] =  res.getString("txtProcessedWithErrors");
	}
}
