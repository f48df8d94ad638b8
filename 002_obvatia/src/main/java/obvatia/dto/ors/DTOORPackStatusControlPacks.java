package obvatia.dto.ors;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Color;

/**
 * DTOORPack Status Control Packs of the ors domain, as its callers use it.
 */
public class DTOORPackStatusControlPacks extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String assembleEmpName;
	private int assembleEmpNumber;
	private Object assembleTimestamp;
	private String buCode;
	private Object buDesc;
	private String cancelEmpName;
	private int cancelEmpNumber;
	private String cancelReasonCode;
	private Object cancelReasonCodeDesc;
	private Object cancelTimestamp;
	private int cartNumber;
	private long cartPrimaryID;
	private String cartTypeCode;
	private Object cartTypeDesc;
	private Object chargeNumber;
	private String creationEmpName;
	private int creationEmpNumber;
	private Object creationTimestamp;
	private long customerID;
	private String deliveryBUCode;
	private Object deliveryBUDesc;
	private String deliveryEmpName;
	private int deliveryEmpNumber;
	private String deliveryPointCode;
	private Object deliveryPointDesc;
	private Object deliveryTimestamp;
	private String distributionPointDepartmentCustomerName;
	private int distributionPointDepartmentCustomerNumber;
	private Object distributionPointDepartmentDesc;
	private int distributionPointDepartmentNumber;
	private Object distributionPointDesc;
	private long distributionPointID;
	private int distributionPointNumber;
	private Date expirationDate;
	private String finishingMethodCode;
	private Color finishingMethodColor;
	private Object finishingMethodDesc;
	private long finishingMethodID;
	private String labelLayoutCode;
	private Object labelLayoutDesc;
	private String loadEmpName;
	private int loadEmpNumber;
	private Object loadTimestamp;
	private Date packingNoteDeliveryDate;
	private long packingNoteID;
	private int packingNoteNumber;
	private long plantDepartmentID;
	private long primaryID;
	private String productCode;
	private String productDesc;
	private long productID;
	private String recallEmpName;
	private int recallEmpNumber;
	private String recallReasonCode;
	private Object recallReasonCodeDesc;
	private Object recallTimestamp;
	private String rejectReasonCode;
	private Object rejectReasonCodeDesc;
	private String sizeDefinitionCode;
	private Object sizeDefinitionDesc;
	private long sizeDefinitionID;
	private String statusCode;
	private Object statusDesc;
	private String stayCode;
	private Object stayDesc;
	private int sterile;
	private String sterilizationEmpName;
	private int sterilizationEmpNumber;
	private Object sterilizationTimestamp;
	private String sterilizerCode;
	private Object sterilizerDesc;
	private Date stockExpirationDate;
	private String treatmentTypeCode;
	private Object treatmentTypeDesc;

	public DTOORPackStatusControlPacks() {
	}

	public String getAssembleEmpName() {
		return assembleEmpName;
	}

	public int getAssembleEmpNumber() {
		return assembleEmpNumber;
	}

	public Object getAssembleTimestamp() {
		return assembleTimestamp;
	}

	public String getBUCode() {
		return buCode;
	}

	public Object getBUDesc() {
		return buDesc;
	}

	public String getCancelEmpName() {
		return cancelEmpName;
	}

	public int getCancelEmpNumber() {
		return cancelEmpNumber;
	}

	public String getCancelReasonCode() {
		return cancelReasonCode;
	}

	public Object getCancelReasonCodeDesc() {
		return cancelReasonCodeDesc;
	}

	public Object getCancelTimestamp() {
		return cancelTimestamp;
	}

	public int getCartNumber() {
		return cartNumber;
	}

	public long getCartPrimaryID() {
		return cartPrimaryID;
	}

	public String getCartTypeCode() {
		return cartTypeCode;
	}

	public Object getCartTypeDesc() {
		return cartTypeDesc;
	}

	public Object getChargeNumber() {
		return chargeNumber;
	}

	public String getCreationEmpName() {
		return creationEmpName;
	}

	public int getCreationEmpNumber() {
		return creationEmpNumber;
	}

	public Object getCreationTimestamp() {
		return creationTimestamp;
	}

	public long getCustomerID() {
		return customerID;
	}

	public String getDeliveryBUCode() {
		return deliveryBUCode;
	}

	public Object getDeliveryBUDesc() {
		return deliveryBUDesc;
	}

	public String getDeliveryEmpName() {
		return deliveryEmpName;
	}

	public int getDeliveryEmpNumber() {
		return deliveryEmpNumber;
	}

	public String getDeliveryPointCode() {
		return deliveryPointCode;
	}

	public Object getDeliveryPointDesc() {
		return deliveryPointDesc;
	}

	public Object getDeliveryTimestamp() {
		return deliveryTimestamp;
	}

	public String getDistributionPointDepartmentCustomerName() {
		return distributionPointDepartmentCustomerName;
	}

	public int getDistributionPointDepartmentCustomerNumber() {
		return distributionPointDepartmentCustomerNumber;
	}

	public Object getDistributionPointDepartmentDesc() {
		return distributionPointDepartmentDesc;
	}

	public int getDistributionPointDepartmentNumber() {
		return distributionPointDepartmentNumber;
	}

	public Object getDistributionPointDesc() {
		return distributionPointDesc;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public int getDistributionPointNumber() {
		return distributionPointNumber;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public Color getFinishingMethodColor() {
		return finishingMethodColor;
	}

	public Object getFinishingMethodDesc() {
		return finishingMethodDesc;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public String getLabelLayoutCode() {
		return labelLayoutCode;
	}

	public Object getLabelLayoutDesc() {
		return labelLayoutDesc;
	}

	public String getLoadEmpName() {
		return loadEmpName;
	}

	public int getLoadEmpNumber() {
		return loadEmpNumber;
	}

	public Object getLoadTimestamp() {
		return loadTimestamp;
	}

	public Date getPackingNoteDeliveryDate() {
		return packingNoteDeliveryDate;
	}

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public int getPackingNoteNumber() {
		return packingNoteNumber;
	}

	public long getPlantDepartmentID() {
		return plantDepartmentID;
	}

	public long getPrimaryID() {
		return primaryID;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public long getProductID() {
		return productID;
	}

	public String getRecallEmpName() {
		return recallEmpName;
	}

	public int getRecallEmpNumber() {
		return recallEmpNumber;
	}

	public String getRecallReasonCode() {
		return recallReasonCode;
	}

	public Object getRecallReasonCodeDesc() {
		return recallReasonCodeDesc;
	}

	public Object getRecallTimestamp() {
		return recallTimestamp;
	}

	public String getRejectReasonCode() {
		return rejectReasonCode;
	}

	public Object getRejectReasonCodeDesc() {
		return rejectReasonCodeDesc;
	}

	public String getSizeDefinitionCode() {
		return sizeDefinitionCode;
	}

	public Object getSizeDefinitionDesc() {
		return sizeDefinitionDesc;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public Object getStatusDesc() {
		return statusDesc;
	}

	public String getStayCode() {
		return stayCode;
	}

	public Object getStayDesc() {
		return stayDesc;
	}

	public int getSterile() {
		return sterile;
	}

	public String getSterilizationEmpName() {
		return sterilizationEmpName;
	}

	public int getSterilizationEmpNumber() {
		return sterilizationEmpNumber;
	}

	public Object getSterilizationTimestamp() {
		return sterilizationTimestamp;
	}

	public String getSterilizerCode() {
		return sterilizerCode;
	}

	public Object getSterilizerDesc() {
		return sterilizerDesc;
	}

	public Date getStockExpirationDate() {
		return stockExpirationDate;
	}

	public String getTreatmentTypeCode() {
		return treatmentTypeCode;
	}

	public Object getTreatmentTypeDesc() {
		return treatmentTypeDesc;
	}
}
