/*
 * Declares OnSiteInventoryAdjustment updates and quantity queries layered on the generic
 * persistence delegate typed to OnSiteInventoryAdjustment. The update methods take a date plus
 * customer, distribution point, product, size definition and finishing method ids, with counts and
 * note numbers. The reads return long, int or boxed Integer totals for a given id, optionally as
 * of a date. Every method can throw ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of OnSiteInventoryAdjustment objects, implemented by PDOnSiteInventoryAdjustment.
 */
public interface IPDOnSiteInventoryAdjustment extends IPersistenceDelegate<OnSiteInventoryAdjustment> {

	/**
	 * One of three updateOnSiteInventoryAdjustment overloads, with 11 parameters. The 9-parameter
	 * one drops flag and uniqueItem, and the 12-parameter one adds flag2.
	 */
	public void updateOnSiteInventoryAdjustment(Date mountingDate, long customerID, long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, int number, String workOrderNumber, int deliveredAmount, boolean flag, UniqueItem uniqueItem)
			throws ServerArchipelException;

	/**
	 * Its second argument is a long id, where updateOnSiteInventoryAdjustmentTarget takes an int.
	 * The remaining link ids, date and trailing int line up.
	 */
	public void updateOnSiteInventoryAdjustmentSource(int number, long id, int number2, long distributionPointLinkID, long customerID, long productLinkID, long sizeDefinitionLinkID, long finishingMethodID, Date requestedDate, int number3)
			throws ServerArchipelException;

	public void updateOnSiteInventoryAdjustmentTarget(int number, int number2, int number3, long distributionPointLinkID, long customerID, long productLinkID, long sizeDefinitionLinkID, long finishingMethodID, Date requestedDate, int number4)
			throws ServerArchipelException;

	/**
	 * The shortest overload, with 9 parameters. It passes no boolean and no UniqueItem.
	 */
	public void updateOnSiteInventoryAdjustment(Date deliveryDate, long customerID, long distributionPointLinkID, long productLinkID, long sizeDefinitionLinkID, long finishingMethodID, int number, String noteNumber, int amountDelivered)
			throws ServerArchipelException;

	public void updateOnSiteInventoryAdjustment(Date deliveryDate, long customerID, long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, int number, String noteNumber, int deliveredAmount, boolean flag, UniqueItem uniqueItem, boolean flag2)
			throws ServerArchipelException;

	/**
	 * Returns a long, while getOnSiteInvQuantityPerPLPDP below returns an int for its id and date.
	 */
	public long getOnSiteInvQuantityPerPLPC(long plpcID, Date date) throws ServerArchipelException;

	/**
	 * The lines arrive as a raw ArrayList, so their element type is not fixed here. They are
	 * paired with one invoice header id.
	 */
	public void setLinesToInvoiced(ArrayList onSiteInventoryForUpdate, long invoiceHeaderID)
			throws ServerArchipelException;

	/**
	 * Returns a boxed Integer, so a null result is allowed by type, and unboxing it straight into
	 * an int would throw NullPointerException. The overload below omits the date.
	 */
	public Integer getTotalOSIQuantity(long plpd_id, Date date) throws ServerArchipelException;

	public Integer getTotalOSIQuantity(long plpd_id) throws ServerArchipelException;

	/**
	 * The correction quantity is an int and is paired with a ReasonCode object.
	 */
	public void createOnSiteInvAdj(long plpd_id, int m_CorrectionQty, ReasonCode reasonCode)
			throws ServerArchipelException;

	public int getOnSiteInvQuantityPerPLPDP(long plpdpID, Date date) throws ServerArchipelException;

	public void updateFutureOSIA(long plpdipOldID, long plpdipNewID) throws ServerArchipelException;

	/**
	 * Has no public modifier but is public as an interface member. It returns a raw ArrayList for
	 * a date and distribution point.
	 */
	ArrayList getAllOnSiteInventoryAdjustmentsPerDP(Date date, long distribID) throws ServerArchipelException;
}
