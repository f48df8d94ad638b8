/*
 * Declares four operations on a list of carts at one sterilizer, each naming a charge number, a
 * treatment type and an employee and each returning a long: one confirms and three reject.
 */
package obvatia.bl.ors;

import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;

/**
 * Confirms or rejects the sterilization of the carts loaded into a sterilizer.
 */
public interface IConfirmSterilizationProcessing {

	/**
	 * Only the confirm call takes a characteristics list; the three reject calls take a reason
	 * code ID in its place.
	 */
	long confirmSterilization(ArrayList carts, ArrayList characteristics, long sterilizerID, String chargeNr, long treatmentTypeID, long employeeID) throws ServerArchipelException;

	long rejectSterilizationCancelPacks(ArrayList carts, long sterilizerID, String chargeNr, long treatmentTypeID, long employeeID, long rejectReasonCodeID) throws ServerArchipelException;

	long rejectSterilizationResterilize(ArrayList carts, long sterilizerID, String chargeNr, long treatmentTypeID, long employeeID, long rejectReasonCodeID) throws ServerArchipelException;

	long rejectSterilizationUnloadCart(ArrayList carts, long sterilizerID, String chargeNr, long treatmentTypeID, long employeeID, long rejectReasonCodeID) throws ServerArchipelException;
}
