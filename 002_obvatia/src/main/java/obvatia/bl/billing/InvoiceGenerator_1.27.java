package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance
{

	protected Hashtable invLinesCharged;
	protected SpecialCharge spChargeAppliedToSpecialCharge;


	/**
	 * Attaches the applicable customer special charges to the invoice lines.
	 * Returns the remaining customer special charges, or null if there are none.
	 * @throws ServerArchipelException
	 */
	protected ArrayList attachSpecialChargesToInvoiceLines(InvoiceHeader invoiceHeader, boolean direct) throws ServerArchipelException
	{
		// When databasecodeURM is set, a header with no lines still goes on to load charges, and
		// the line loop below calls iterator() on getInvoiceLines(), so that list must not be null
		// in that mode.
		if(! databasecodeURM && (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0))
			return null;
		// Only the customer's special charges are read here; none of them means nothing to attach,
		// so null is returned before any per-line work or state change.
		ArrayList custSpecialCharges = pdCustomerSpecialCharge.loadAll(invoiceHeader.getCustomer().getID(), false, false, true);
		if(custSpecialCharges == null || custSpecialCharges.size() == 0)
			return null;

		// Special charges applicable per invoice line type
		ArrayList[] invLineTypeCustSpecCharges = new ArrayList[35];
		for(int i = 0; i < invoiceLineTypes.length; i++)
		{
			if(invoiceLineTypes[i] != null && invoiceLineTypes[i].isDefineSpecialCharge())
				invLineTypeCustSpecCharges[i] = getApplicableCharges(custSpecialCharges, invoiceLineTypes[i].getSpecialCharges());
			else
				invLineTypeCustSpecCharges[i] = null;
		}

		//Set the only invoiceLine Type allowed to have this special charge applied
		spChargeAppliedToSpecialCharge = null;
		// Only the first charge found for line type index 16 is kept, and it is swapped for the
		// equal element of the customer list so the customer's own instance is used later.
		if(invLineTypeCustSpecCharges[16] != null && invLineTypeCustSpecCharges[16].size() >= 1) 
		{
			spChargeAppliedToSpecialCharge = (SpecialCharge)invLineTypeCustSpecCharges[16].get(0);
			if (custSpecialCharges.contains(spChargeAppliedToSpecialCharge))
			{
				//get the one belonging to the customer
				int index = custSpecialCharges.indexOf(spChargeAppliedToSpecialCharge);
				spChargeAppliedToSpecialCharge = (CustomerSpecialCharge)custSpecialCharges.get(index);
			}
			else //set it to null
				spChargeAppliedToSpecialCharge = null;
		}

		Iterator it;
		SpecialCharge specialCharge;
		// Keys are SpecialCharge objects, so lookups depend on their equals/hashCode; the same
		// equality is used by contains/indexOf on custSpecialCharges above.
		invLinesCharged = new Hashtable(custSpecialCharges.size());

		// This pass both seeds invLinesCharged with empty lists for charges keyed regardless of
		// lines, and removes from custSpecialCharges the ones not returned to the caller. In
		// direct mode only frequencies 4 to 8 stay; otherwise only frequency 4 is dropped. Removal
		// goes through the iterator to avoid a concurrent modification failure.
		it = custSpecialCharges.iterator();
		while (it.hasNext())
		{
			specialCharge = (SpecialCharge)it.next();
			if(direct)
			{
				if(specialCharge.getFrequency() == 4 || (specialCharge.isFixedAmount() && specialCharge.getFrequency() == 5))
					invLinesCharged.put(specialCharge, new ArrayList());
				if(specialCharge.getFrequency() != 4 && specialCharge.getFrequency() != 5 &&
						specialCharge.getFrequency() != 6 && specialCharge.getFrequency() != 7 &&
						specialCharge.getFrequency() != 8
						)
					it.remove();
			}
			else
			{
				if((! specialCharge.isFixedAmount() && specialCharge.getFrequency() == 4)
						|| (specialCharge.isFixedAmount() && specialCharge.getFrequency() == 5))
					invLinesCharged.put(specialCharge, new ArrayList());
				if(specialCharge.getFrequency() == 4)
					it.remove();
			}

		}

		it = invoiceHeader.getInvoiceLines().iterator();
		while (it.hasNext())
		{
			InvoiceLine invoiceLine = (InvoiceLine)it.next();

			// Check here which special charges are applicable
			ArrayList specialCharges = null;
			// Lines pass only if they have a type, are extended, are not type 9 with subtype 16,
			// are not type 31, and have no budget code (null or empty).
			if(invoiceLine.getInvoiceLineType() != null && invoiceLine.isExtend() && (invoiceLine.getInvoiceLineType().getID() != 9L || invoiceLine.getInvoiceLineSubType() != 16L) && invoiceLine.getInvoiceLineType().getID() != 31L && (invoiceLine.getBudgetCode() == null || "".equals(invoiceLine.getBudgetCode())) )
			{
				// Types 1 and 2, and type 5 with a subtype other than 5, take the
				// product/finishing-method branch below; every other type takes this branch, and
				// only types whose getType() is 3 or 4 get weighing-category charges.
				if((invoiceLine.getInvoiceLineType().getID() != 1L && invoiceLine.getInvoiceLineType().getID() != 2L) 
					 && (invoiceLine.getInvoiceLineType().getID() != 5L || invoiceLine.getInvoiceLineSubType() == 5L))
				{
					if(invoiceLine.getInvoiceLineType().getType() == 4 || invoiceLine.getInvoiceLineType().getType() == 3)
					{
						//Product specific charges (General)
						InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct)invoiceLine;
						specialCharges = getApplicableCharges(custSpecialCharges, pdSpecialCharge.loadRelatedChildren("select W.WEIGHINGCATEGORY_ID, W.SPECIALCHARGE_ID, W.SYSTEMUSER_ID, W.TIMESTAMP " +
								" from WEIGHINGCATEGORYCHARGE W, SPECIALCHARGE SC where W.SPECIALCHARGE_ID = SC.SPECIALCHARGE_ID " +
								"and SC.FREQUENCY <> 10 and W.WEIGHINGCATEGORY_ID = ?", invoiceLineProduct.getWeighingCategory().getID(), "obvatia.bl.billing.SpecialCharge"));
						ArrayList specialCharges1 = pdWCPCSpecialCharge.loadSpecialChargesPerCsutomerWeghingCategory(invoiceLineProduct.getWeighingCategory().getID(), invoiceHeader.getCustomer().getID()); 
						if(specialCharges != null)
							specialCharges = PersistentObject.union(specialCharges, specialCharges1);
						else
							specialCharges = specialCharges1;
					}
				}
				else
				{
					// In this branch every line is assumed to be an InvoiceLineProduct; the cast
					// fails otherwise.
					InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct)invoiceLine;
					if(invoiceLineProduct.getProduct() != null && invoiceLineProduct.getFinishingMethod() != null)
					{
						ArrayList filteredCustSpecialCharges = new ArrayList();
						int lineType = (int)invoiceLine.getInvoiceLineType().getID();
						for(int i = 0; i < custSpecialCharges.size(); i++)
						{
							SpecialCharge spCharge = (SpecialCharge)custSpecialCharges.get(i);
							// A charge with no line types (null or empty) applies to all;
							// otherwise it must appear in the per-type list for this line type's
							// ID, which must be below 35.
							if(spCharge.getInvoiceLineTypes() == null || (spCharge.getInvoiceLineTypes() != null && spCharge.getInvoiceLineTypes().size() == 0) || (spCharge.getInvoiceLineTypes() != null && invLineTypeCustSpecCharges[lineType] != null && invLineTypeCustSpecCharges[lineType].contains(spCharge)))
								filteredCustSpecialCharges.add(spCharge);
						}
						specialCharges = getApplicableCharges(filteredCustSpecialCharges, pdProductFinishingMethod.loadRelatedSpecialCharges(invoiceLineProduct.getProduct().getID(), invoiceLineProduct.getFinishingMethod().getID(), 0, specialChargeDelPerPieceRent));
					}
					if(!specialChargeDelPerPieceRent && (invoiceLine.getInvoiceLineType().getID() == 2L || (invoiceLine.getInvoiceLineType().getID() == 5L && invoiceLine.getInvoiceLineSubType() != 5L ))&& (invoiceLineProduct.getProduct() != null && invoiceLineProduct.getFinishingMethod() != null))
					{
						specialCharges = PersistentObject.union(specialCharges, pdProductFinishingMethod.loadRelatedSpecialCharges(invoiceLineProduct.getProduct().getID(), invoiceLineProduct.getFinishingMethod().getID(), 2));
					}
				}

				//Calculate charges per invoiceline type
				if(specialCharges == null)
					specialCharges = invLineTypeCustSpecCharges[invoiceLine.getInvoiceLineType().getType()]; // use the ones from the relevant invoice line type
				else
				{
					specialCharges = PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[invoiceLine.getInvoiceLineType().getType()]);
				}

				// finally now attach the applicable special charges
				if(specialCharges != null && specialCharges.size() != 0)
				{
					Iterator itSpecialCharges = specialCharges.iterator();

					while(itSpecialCharges.hasNext())
					{
						boolean add = false;
						specialCharge = (SpecialCharge)itSpecialCharges.next();

						if(invoiceLine.getAllSpecialCharges() == null)
							invoiceLine.setAllSpecialCharges(new ArrayList());

						// Decide whether the charge applies to this line
						if(direct)
						{
							// In direct mode, frequency 7 needs a stop with delivery fee 1 and
							// frequency 8 needs delivery fee 2. The last clause is true for every
							// charge that is not a fixed amount, whatever its frequency.
							if((invoiceHeader.getStop() != null && invoiceHeader.getStop().getDeliveryFee() == 1 && specialCharge.getFrequency() == 7 ) ||
									(invoiceHeader.getStop() != null && invoiceHeader.getStop().getDeliveryFee() == 2 && specialCharge.getFrequency() == 8 ) ||
									(specialCharge.getFrequency() == 4) ||
									specialCharge.isFixedAmount() && (specialCharge.getFrequency() == 5 || specialCharge.getFrequency() == 4 || specialCharge.getFrequency() == 6)
									|| !specialCharge.isFixedAmount() && (specialCharge.getFrequency() != 5 || specialCharge.getFrequency() != 6)
							)
								add = true;
						}
						else
						{
							// Outside direct mode every charge except frequency 4 is attached to
							// the line.
							if(specialCharge.getFrequency() != 4)
								add = true;
						}

						if(add)
						{
							invoiceLine.getAllSpecialCharges().add(specialCharge);

							// An existing empty list is replaced with a new one before the line is
							// added, so the map always ends up holding a list with this line for
							// the charge.
							ArrayList invLines  = (ArrayList)invLinesCharged.get(specialCharge);
							if(invLines == null || invLines.size() == 0)
							{
								invLines = new ArrayList();
								invLinesCharged.put(specialCharge, invLines);
							}
							invLines.add(invoiceLine);
						}
					}
				}
			}
		}
		invLineTypeCustSpecCharges = null;
		return custSpecialCharges;
	}

	/**
	 * Prepares the customer special charges for the delivery fee only, without attaching them to invoice lines.
	 * Returns the remaining customer special charges, or null if there are none.
	 * @throws ServerArchipelException
	 */
	protected ArrayList attachSpecialChargesToInvoiceLinesJustDelFee(InvoiceHeader invoiceHeader) throws ServerArchipelException
	{
		// Unlike the method above, this uses the one-argument loadAll and never touches invoice
		// lines; it only rebuilds spChargeAppliedToSpecialCharge and invLinesCharged and trims the
		// list.
		ArrayList custSpecialCharges = pdCustomerSpecialCharge.loadAll(invoiceHeader.getCustomer().getID());
		if(custSpecialCharges == null || custSpecialCharges.size() == 0)
			return null;

		// Special charges applicable per invoice line type
		ArrayList[] invLineTypeCustSpecCharges = new ArrayList[35];
		for(int i = 0; i < invoiceLineTypes.length; i++)
		{
			if(invoiceLineTypes[i] != null && invoiceLineTypes[i].isDefineSpecialCharge())
				invLineTypeCustSpecCharges[i] = getApplicableCharges(custSpecialCharges, invoiceLineTypes[i].getSpecialCharges());
			else
				invLineTypeCustSpecCharges[i] = null;
		}

		//Set the only invoiceLine Type allowed to have this special charge applied
		spChargeAppliedToSpecialCharge = null;
		if(invLineTypeCustSpecCharges[16] != null && invLineTypeCustSpecCharges[16].size() >= 1) 
		{
			spChargeAppliedToSpecialCharge = (SpecialCharge)invLineTypeCustSpecCharges[16].get(0);
			if (custSpecialCharges.contains(spChargeAppliedToSpecialCharge))
			{
				//get the one belonging to the customer
				int index = custSpecialCharges.indexOf(spChargeAppliedToSpecialCharge);
				spChargeAppliedToSpecialCharge = (CustomerSpecialCharge)custSpecialCharges.get(index);
			}
			else //set it to null
				spChargeAppliedToSpecialCharge = null;
		}

		Iterator it;
		SpecialCharge specialCharge;
		invLinesCharged = new Hashtable(custSpecialCharges.size());

		it = custSpecialCharges.iterator();
		while (it.hasNext())
		{
			specialCharge = (SpecialCharge)it.next();
			// Same keying and removal rule as the non-direct pass above: non-fixed frequency 4 and
			// fixed frequency 5 get empty lists, and frequency 4 charges are removed from what is
			// returned.
			if(! specialCharge.isFixedAmount() && specialCharge.getFrequency() == 4
					|| specialCharge.isFixedAmount() && specialCharge.getFrequency() == 5)
				invLinesCharged.put(specialCharge, new ArrayList());
			if(specialCharge.getFrequency() == 4)
				it.remove();
		}
		invLineTypeCustSpecCharges = null;
		return custSpecialCharges;
	}
}
