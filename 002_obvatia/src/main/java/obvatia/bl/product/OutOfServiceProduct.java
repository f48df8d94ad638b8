/*
 * Records a product taken out of service: the date, a remark, a sequence number, an integer status
 * with the previous status held as an untyped Object, and a link to a stock reservation per grade.
 * The date is a java.util.Date stored and returned by reference, unlike the converted
 * java.sql.Date fields in Modification.
 */
package obvatia.bl.product;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockReservationPerGrade;

public class OutOfServiceProduct extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date outOfServiceDate;
	private String remark;
	private int sequencenumber;
	private int status;
	/**
	 * Typed Object, so any value, such as a boxed Integer of the old status, may be stored;
	 * callers must cast when reading it back.
	 */
	private Object statusPrev;
	private StockReservationPerGrade stockReservationPerGrade;

	public OutOfServiceProduct() {
	}

	public OutOfServiceProduct(long id) {
		super(id);
	}

	public Date getOutOfServiceDate() {
		return outOfServiceDate;
	}

	public void setOutOfServiceDate(Date outOfServiceDate) {
		this.outOfServiceDate = outOfServiceDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSequencenumber(int sequencenumber) {
		this.sequencenumber = sequencenumber;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Object getStatusPrev() {
		return statusPrev;
	}

	public void setStatusPrev(Object statusPrev) {
		this.statusPrev = statusPrev;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}
}
