/*
 * Carries one row of reload totals per truck, driving date, route, employee, product and size. It
 * holds ids next to their display codes or names, plus three int amounts. Only setters are
 * declared, so in this class the values can be filled in but not read back.
 */
package obvatia.bl.delivery;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class VReloadTotals extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String day;
	/**
	 * delivered, standardTruckLoad and toBeDelivered are stored separately. No difference between
	 * them, such as what is left to load, is worked out here.
	 */
	private int delivered;
	/**
	 * java.util.Date, by the import. The separate day string is not derived from it and can
	 * disagree with it.
	 */
	private Date drivingDate;
	private String empName;
	private long empNumber;
	private String productCode;
	private long productID;
	private String routeDesc;
	private long routeNumber;
	private String sizeDefinitionCode;
	private long sizeDefinitionID;
	private int standardTruckLoad;
	private long stockRoomID;
	private long stockRoomLocationID;
	private int toBeDelivered;
	private String truckCode;
	private String truckDesc;
	private long truckID;

	/**
	 * The only constructor, so each row must be created with an id.
	 */
	public VReloadTotals(long id) {
		super(id);
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setDelivered(int delivered) {
		this.delivered = delivered;
	}

	public void setDrivingDate(Date drivingDate) {
		this.drivingDate = drivingDate;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public void setEmpNumber(long empNumber) {
		this.empNumber = empNumber;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public void setRouteDesc(String routeDesc) {
		this.routeDesc = routeDesc;
	}

	public void setRouteNumber(long routeNumber) {
		this.routeNumber = routeNumber;
	}

	public void setSizeDefinitionCode(String sizeDefinitionCode) {
		this.sizeDefinitionCode = sizeDefinitionCode;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public void setStandardTruckLoad(int standardTruckLoad) {
		this.standardTruckLoad = standardTruckLoad;
	}

	public void setStockRoomID(long stockRoomID) {
		this.stockRoomID = stockRoomID;
	}

	public void setStockRoomLocationID(long stockRoomLocationID) {
		this.stockRoomLocationID = stockRoomLocationID;
	}

	public void setToBeDelivered(int toBeDelivered) {
		this.toBeDelivered = toBeDelivered;
	}

	public void setTruckCode(String truckCode) {
		this.truckCode = truckCode;
	}

	public void setTruckDesc(String truckDesc) {
		this.truckDesc = truckDesc;
	}

	public void setTruckID(long truckID) {
		this.truckID = truckID;
	}
}
