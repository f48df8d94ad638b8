/*
 * A combo box with nine fixed, localized service labels read from SpecialOrder_Res.
 */
package obvatia.forms.billing;

import obvatia.swing.JABSOneColumnComboBox;
import obvatia.util.ABSResourceBundle;

import javax.swing.DefaultComboBoxModel;

public class ServiceComboBox extends JABSOneColumnComboBox
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("SpecialOrder_Res");

	public ServiceComboBox()
	{
		DefaultComboBoxModel cmbModel = new DefaultComboBoxModel<>();
		// The count must match the nine labels set below; the loop adds them to the model in index
		// order 0 to 8, so a selected index follows that order.
		int numberOfElements = 9;
		elements = new Object[numberOfElements];
		elementsText = new String[numberOfElements];
		elementsText[0] = res.getString("Loans_Unrelated");
		elementsText[1] = res.getString("Loans_Related");
		elementsText[2] = res.getString("Sales_Unrelated");
		elementsText[3] = res.getString("Sales_Related");
		elementsText[4] = res.getString("Rent");
		elementsText[5] = res.getString("Loss");
		elementsText[6] = res.getString("Special_charge");
		elementsText[7] = res.getString("Miscellaneous");
		elementsText[8] = res.getString("Wash");
        
		for (int i = 0; i < numberOfElements; i++)
		 {
		   cmbModel.addElement(elementsText[i]);
		 }
		
		setModel(cmbModel);
	}
}
