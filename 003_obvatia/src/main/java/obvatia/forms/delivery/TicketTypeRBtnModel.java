/*
 * Offers three radio options, valued 1 for soil tickets, 2 for clean tickets and 3 for both, with
 * labels from the weighing tickets bundle.
 */
package obvatia.forms.delivery;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

/**
 * Which weighing tickets are selected: soil tickets, clean tickets or both.
 */
public class TicketTypeRBtnModel extends ABSRBBtnGroupModel {

	public static final int TYPE_SOIL = 1;
	public static final int TYPE_CLEAN = 2;
	public static final int SOIL_AND_CLEAN = 3;

	transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainWeighingTickets_Res");

	public TicketTypeRBtnModel() {
		// The values and the texts are paired by index, so both arrays must keep the same order
		// and length.
		optionValues = new int[] { TYPE_SOIL, TYPE_CLEAN, SOIL_AND_CLEAN };
		optionText = new String[] { res.getString("ticketTypeSoil"), res.getString("ticketTypeClean"), res.getString("btnAll") };
	}
}
