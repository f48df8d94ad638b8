/*
 * Builds a three-option radio group for locker status, pairing values 1, 2 and 3 with labels from
 * Locker_Res, where each value belongs to the text at the same index.
 */
package obvatia.forms.garment;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

public class LockerStatusRBBtnGroupModel extends ABSRBBtnGroupModel {

	static ABSResourceBundle res = ABSResourceBundle.getBundle("Locker_Res");

	public LockerStatusRBBtnGroupModel() {

		optionValues = new int[3];
		optionText = new String[3];

		optionValues[0] = 1;
		optionText[0] = res.getString("rb1Available");

		optionValues[1] = 2;
		optionText[1] = res.getString("rb2In_Use_by_Wearer");

		optionValues[2] = 3;
		optionText[2] = res.getString("3Temporary_Out_of_Use");
	}
}
