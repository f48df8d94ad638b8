/*
 * Describes one district by code and optional description, and can tie it to a plant through a
 * PlantDistrict block holding a plant code and an optional employee number. The plant block is
 * held in a JAXBElement, so besides its value the field records the element name and can mark the
 * element nil, and a null field leaves it out entirely.
 */
package obvatia.webservice.generated.xmlbindings.districtrequest;

import java.io.Serializable;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request of the district web service.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DistrictRequest", propOrder = {"code", "description", "plantDistrict"})
@XmlRootElement(name = "DistrictRequest")
public class DistrictRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String code;
	protected String description;
	protected JAXBElement<DistrictRequest.PlantDistrict> plantDistrict;

	public String getCode() {
		return code;
	}

	public void setCode(String value) {
		this.code = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public boolean isSetDescription() {
		return (this.description != null);
	}

	public JAXBElement<DistrictRequest.PlantDistrict> getPlantDistrict() {
		return plantDistrict;
	}

	public void setPlantDistrict(JAXBElement<DistrictRequest.PlantDistrict> value) {
		this.plantDistrict = value;
	}

	// True whenever a JAXBElement is held, even one marked nil; the wrapper's isNil shows which
	// case applies.
	public boolean isSetPlantDistrict() {
		return (this.plantDistrict != null);
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"plantCode", "employeeNumber"})
	public static class PlantDistrict implements Serializable {

		private static final long serialVersionUID = 1L;

		protected String plantCode;
		protected Long employeeNumber;

		public String getPlantCode() {
			return plantCode;
		}

		public void setPlantCode(String value) {
			this.plantCode = value;
		}

		public boolean isSetPlantCode() {
			return (this.plantCode != null);
		}

		// Returns 0 when no employee number was set; isSetEmployeeNumber tells that apart from a
		// real number 0.
		public long getEmployeeNumber() {
			return employeeNumber == null ? 0 : employeeNumber;
		}

		public void setEmployeeNumber(long value) {
			this.employeeNumber = value;
		}

		public boolean isSetEmployeeNumber() {
			return (this.employeeNumber != null);
		}

	}

}
