/*
 * Read-only view of an untyped discount with its product, size definition and finishing method,
 * start and ratification dates, creation, ratification and system user IDs, timestamps and a
 * one-character database flag.
 */
package obvatia.bl.customer;

import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public interface IPSFMDiscount {

	Timestamp getCreationTimestamp();

	long getCreationUserID();

	char getDbFlag();

	Object getDiscount();

	FinishingMethod getFinishingMethod();

	Product getProduct();

	Date getRatificationStartDate();

	Date getRatificationTimestamp();

	long getRatificationUserID();

	SizeDefinition getSizeDefinition();

	Date getStartDate();

	long getSystemUserID();

	Timestamp getTimestamp();
}
