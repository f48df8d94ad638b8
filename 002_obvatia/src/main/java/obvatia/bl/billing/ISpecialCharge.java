/*
 * Declares a single method that returns an untyped ArrayList of special charges.
 */
package obvatia.bl.billing;

import java.util.ArrayList;

public interface ISpecialCharge {

	ArrayList getSpecialCharges();
}
