package obvatia.forms.customer;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

/**
 * The basis on which the later splits of a first delivery scheme are delivered: 0 on the next
 * planned route delivery, 1 one week after the previous split.
 */
public class DeliveryBasisRBGroupModel extends ABSRBBtnGroupModel {

	public DeliveryBasisRBGroupModel() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("FirstDeliveryScheme_Res");
		optionValues = new int[] { 0, 1 };
		optionText = new String[] { res.getString("basisRouteDelivery"), res.getString("basisWeekly") };
	}
}
