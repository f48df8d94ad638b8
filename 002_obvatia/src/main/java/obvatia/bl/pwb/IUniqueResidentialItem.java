/*
 * Exposes a unique residential item through getters only, with no setter declared: its client,
 * product, size, finishing method, business units, status and stays, counters of images, repairs,
 * rewashes and washes, a price, a remark and primary and secondary id strings. Dates here are
 * java.util.Date, not java.sql.Date.
 */
package obvatia.bl.pwb;

import java.util.Date;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Color;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WashingProcess;

public interface IUniqueResidentialItem {

	Date getAssignDate();

	BusinessUnit getBusinessunit();

	Client getClient();

	ClientDeliveryNoteLineScan getClientDeliveryNoteLineScan();

	FinishingMethod getFinishingMethod();

	BusinessUnit getInternalProcessingBusinessUnit();

	Date getLastChangeTimestamp();

	Status getLastStatus();

	Stay getLastStay();

	Date getLastStayDate();

	int getNumberOfImages();

	int getNumberOfRepairs();

	int getNumberOfRewashes();

	int getNumberOfWashes();

	double getPrice();

	String getPrimaryid();

	Date getPrintDate();

	Product getProduct();

	String getRemark();

	String getSecondaryid();

	SizeDefinition getSizeDefinition();

	Color getSpecificColor();

	WashingProcess getSpecificWashingProcess();

	Status getStatus();

	Date getStatusChangeDate();

	Stay getStay();
}
