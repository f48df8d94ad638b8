package obvatia.bl.billing;

import java.util.ArrayList;

/**
 * ISpecial Charge of the billing domain, as its callers use it.
 */
public interface ISpecialCharge {

	ArrayList getSpecialCharges();
}
