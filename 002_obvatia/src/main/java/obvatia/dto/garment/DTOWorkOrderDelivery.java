/*
 * Delivery settings of one work order, all fixed at construction since there are no setters. Only
 * the default delivery date, a java.sql.Date, can be read back.
 */
package obvatia.dto.garment;

import java.io.Serializable;
import java.sql.Date;

public class DTOWorkOrderDelivery implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int minimumDays;
	private int serviceDays;
	private int preWash;
	private int numberPrewashDaysPerBU;
	private int dayNo;
	private int logisticalDays;
	private Date defaultDeliveryDate;

	/**
	 * Seven ints surround one date, so swapping two int arguments still compiles. Pass them as id,
	 * date, minimum days, service days, prewash, prewash days per BU, day number, logistical days.
	 */
	public DTOWorkOrderDelivery(int id, Date defaultDeliveryDate, int minimumDays, int serviceDays, int preWash,
			int numberPrewashDaysPerBU, int dayNo, int logisticalDays) {
		this.id = id;
		this.defaultDeliveryDate = defaultDeliveryDate;
		this.minimumDays = minimumDays;
		this.serviceDays = serviceDays;
		this.preWash = preWash;
		this.numberPrewashDaysPerBU = numberPrewashDaysPerBU;
		this.dayNo = dayNo;
		this.logisticalDays = logisticalDays;
	}

	public Date getDefaultDeliveryDate() {
		return defaultDeliveryDate;
	}
}
