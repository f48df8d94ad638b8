/*
 * Holds one batch record as a persistent object: batch and cart numbers, district, washing
 * process, weight and status, plus the user, workstation and time for the soil step and for the
 * clean step. Each setter stores its argument as given and each getter returns the stored value,
 * with no checks and no derived fields. The three soil fields are typed, while their clean
 * counterparts are plain Object fields.
 */
package obvatia.bl.scan;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.delivery.District;
import obvatia.bl.product.WashingProcess;

public class CGPBatch extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int batchNumber;
	private int cartNumber;
	/**
	 * The three clean fields take any object, so nothing here checks their kind; a caller reading
	 * them back must know what was stored and cast it.
	 */
	private Object cleanSystemUser;
	private Object cleanTimestamp;
	private Object cleanWorkstation;
	private District district;
	private SysUserProfile soilSystemUser;
	private Date soilTimestamp;
	private Workstation soilWorkstation;
	private int status;
	private WashingProcess washingProcess;
	/**
	 * Double-precision weight; it starts at 0.0, as the int fields start at 0 and the object
	 * fields at null, until a setter runs.
	 */
	private double weight;

	public CGPBatch() {
	}

	/**
	 * Passes the id on to the PersistentObject constructor; the no-arg constructor above leaves
	 * the id to the superclass default.
	 */
	public CGPBatch(long id) {
		super(id);
	}

	public void setBatchNumber(int batchNumber) {
		this.batchNumber = batchNumber;
	}

	public void setCartNumber(int cartNumber) {
		this.cartNumber = cartNumber;
	}

	public void setCleanSystemUser(Object cleanSystemUser) {
		this.cleanSystemUser = cleanSystemUser;
	}

	public void setCleanTimestamp(Object cleanTimestamp) {
		this.cleanTimestamp = cleanTimestamp;
	}

	public void setCleanWorkstation(Object cleanWorkstation) {
		this.cleanWorkstation = cleanWorkstation;
	}

	public void setDistrict(District district) {
		this.district = district;
	}

	public void setSoilSystemUser(SysUserProfile soilSystemUser) {
		this.soilSystemUser = soilSystemUser;
	}

	public void setSoilTimestamp(Date soilTimestamp) {
		this.soilTimestamp = soilTimestamp;
	}

	public void setSoilWorkstation(Workstation soilWorkstation) {
		this.soilWorkstation = soilWorkstation;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setWashingProcess(WashingProcess washingProcess) {
		this.washingProcess = washingProcess;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public int getBatchNumber() {
		return batchNumber;
	}

	public int getCartNumber() {
		return cartNumber;
	}

	public Object getCleanSystemUser() {
		return cleanSystemUser;
	}

	public Object getCleanTimestamp() {
		return cleanTimestamp;
	}

	public Object getCleanWorkstation() {
		return cleanWorkstation;
	}

	public District getDistrict() {
		return district;
	}

	public SysUserProfile getSoilSystemUser() {
		return soilSystemUser;
	}

	public Date getSoilTimestamp() {
		return soilTimestamp;
	}

	public Workstation getSoilWorkstation() {
		return soilWorkstation;
	}

	public int getStatus() {
		return status;
	}

	public WashingProcess getWashingProcess() {
		return washingProcess;
	}

	public double getWeight() {
		return weight;
	}
}
