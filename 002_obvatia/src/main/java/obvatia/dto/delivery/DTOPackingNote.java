/*
 * A serializable snapshot of one packing note. The package-private constructor reads a PackingNote
 * once and flattens each linked object (customer, delivery point, department, distribution point,
 * the BU objects, route, status and transport article) into plain numbers, codes and descriptions.
 * For the status and the transport article, the text comes from description() for a single
 * language ID. The only setters are for deliveryDate and statusCode. Fields that constructor
 * doesn't assign keep their Java defaults, for example cleanroomBatchNumberList,
 * consignmentNoteNr, signed and weighingTicketNumber. After the public constructor, every field
 * but id is at its default.
 */
package obvatia.dto.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.ReasonCode;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import obvatia.bl.plant.Employee;

public class DTOPackingNote implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList allPNContainers;
	private boolean cleanReturn;
	private boolean cleanroomBatch;
	private List cleanroomBatchNumberList;
	private int consNoteEmailStatus;
	private long consignmentNoteNr;
	private long correctedNoteNumber;
	private long creationSystemUserID;
	private Timestamp creationTimestamp;
	private long customerID;
	private String customerName;
	private long customerNumber;
	private Integer dayNumber;
	private Object deadline;
	private Date deliveryDate;
	private String deliveryPointCode;
	private String deliveryPointDescription;
	private String departmentDescription;
	private Long departmentNumber;
	private String distributionPointDescription;
	private String distributionPointNumber;
	private boolean emailMayBeSent;
	private boolean emailMayBeSentDepartmet;
	private int emailStatus;
	private String employeeName;
	private Object endDateForUse;
	private int finishedPacking;
	private ReasonCode freeOfChargeReasonCode;
	private long id;
	private String internalProcessingBUCode;
	private String internalProcessingBUDescription;
	private boolean internalProofOfDelivery;
	private String invoiceBUDescription;
	private int invoiceStatus;
	private boolean linkedNote;
	private long maxInvoiceNumber;
	private Long noteNumber;
	private Long numberOfColli;
	private Object occupancy;
	private boolean omdExportStatus;
	private int origin;
	private Date originalDate;
	private String parcelTraceCode;
	private Employee parkedByEmployee;
	private String plantDepartmentCode;
	private String pnRemark;
	private String processBUCode;
	private String processBUDescription;
	private long processedBySystemUserID;
	private Object processedTimestamp;
	private Date productionDate;
	private boolean proofOfDelivery;
	private int proofOfDeliveryEmailStatus;
	private long proofOfDeliveryExternalId;
	private long proofOfDeliveryInternalId;
	private int reduceFactor;
	private String referenceNumber;
	private String remark;
	private boolean residentialCorrection;
	private Date returnDateLoan;
	private Long routeControlId;
	private int routeNumber;
	private int salesNoteNumber;
	private boolean showOnInvoiceAppendix;
	private boolean signatureRequired;
	private boolean signed;
	private String statusCode;
	private String statusDescription;
	private Integer stopNumber;
	private boolean straightEvenReturn;
	private long systemUserID;
	private Timestamp timestamp;
	private Object totalAmountExcludingVat;
	private String transportArticleCode;
	private String transportArticleDesc;
	private Date weighingTicketDate;
	private int weighingTicketNumber;

	/**
	 * Every field but id stays at 0, false or null. So routeNumber is 0 here, not the -1 that the
	 * other constructor uses when there is no route.
	 */
	public DTOPackingNote(long id) {
		this.id = id;
	}

	/** The note as the client's delivery note grids show it, descriptions in the given language. */
	DTOPackingNote(PackingNote pn, long languageID) {
		this(pn.getID());
		// No copy is made here: the field refers to the same list object that the note's getter
		// returned.
		allPNContainers = pn.getAllPNContainers();
		cleanReturn = pn.isCleanReturn();
		cleanroomBatch = pn.isCleanroomBatch();
		// Builds a new java.sql.Timestamp from the note's millisecond value, so the field always
		// holds that type. A Timestamp made this way has millisecond precision only. A null
		// creation time stays null.
		creationTimestamp = pn.getCreationTimestamp() == null ? null : new Timestamp(pn.getCreationTimestamp().getTime());
		// Each linked object is checked for null before it is read. Without a customer, customerID
		// and customerNumber stay 0 and customerName stays null, so for the two long fields it is
		// 0, not null, that marks the missing customer.
		if (pn.getCustomer() != null) {
			customerID = pn.getCustomer().getID();
			customerName = pn.getCustomer().getName();
			customerNumber = pn.getCustomer().getNumber();
		}
		// Boxed here, so on a note built by this constructor dayNumber, noteNumber, numberOfColli
		// and stopNumber are never null, even though their wrapper types allow it.
		dayNumber = Integer.valueOf(pn.getDayNumber());
		deliveryDate = pn.getDeliveryDate();
		if (pn.getDeliveryPoint() != null) {
			deliveryPointCode = pn.getDeliveryPoint().getCode();
			deliveryPointDescription = pn.getDeliveryPoint().getDescription();
		}
		// departmentNumber is boxed only inside this check. A null departmentNumber therefore
		// means the note has no department, which a department numbered 0 could not show.
		if (pn.getDepartment() != null) {
			departmentNumber = Long.valueOf(pn.getDepartment().getNumber());
			departmentDescription = pn.getDepartment().getDescription();
		}
		// The distribution point number is stored as text through String.valueOf. Without a
		// distribution point, both fields stay null.
		if (pn.getDistributionPoint() != null) {
			distributionPointNumber = String.valueOf(pn.getDistributionPoint().getDistributionPointNumber());
			distributionPointDescription = pn.getDistributionPoint().getDescription();
		}
		emailMayBeSent = pn.isEmailMayBeSent();
		emailStatus = pn.getEmailStatus();
		// employeeName, invoiceBUDescription and plantDepartmentCode use an inline conditional to
		// the same effect: null when the linked object is missing.
		employeeName = pn.getEmployee() != null ? pn.getEmployee().getName() : null;
		freeOfChargeReasonCode = pn.getFreeOfChargeReason();
		if (pn.getInternalProcessingBU() != null) {
			internalProcessingBUCode = pn.getInternalProcessingBU().getCode();
			internalProcessingBUDescription = pn.getInternalProcessingBU().getDescription();
		}
		invoiceBUDescription = pn.getInvoiceBU() != null ? pn.getInvoiceBU().getDescription() : null;
		invoiceStatus = pn.getInvoiceStatus();
		linkedNote = pn.isLinkedNote();
		noteNumber = Long.valueOf(pn.getNoteNumber());
		numberOfColli = Long.valueOf(pn.getNumberOfColli());
		origin = pn.getOrigin();
		originalDate = pn.getOriginalDate();
		parcelTraceCode = pn.getParcelTraceCode();
		plantDepartmentCode = pn.getPlantDepartment() != null ? pn.getPlantDepartment().getCode() : null;
		if (pn.getProcessBU() != null) {
			processBUCode = pn.getProcessBU().getCode();
			processBUDescription = pn.getProcessBU().getDescription();
		}
		productionDate = pn.getProductionDate();
		reduceFactor = pn.getReduceFactor();
		referenceNumber = pn.getReferenceNumber();
		remark = pn.getRemark();
		returnDateLoan = pn.getReturnDateLoan();
		// Boxed only when a route control exists; otherwise routeControlId is null.
		routeControlId = pn.getRouteControl() != null ? Long.valueOf(pn.getRouteControl().getID()) : null;
		// routeNumber is a primitive int, so a missing route is marked by -1 instead of null. A
		// route numbered 7 gives 7, and no route gives -1.
		routeNumber = pn.getRoute() != null ? pn.getRoute().getRouteNumber() : -1;
		if (pn.getStatus() != null) {
			statusCode = pn.getStatus().getCode();
			// The BU and point descriptions come straight from getDescription(), but this one is
			// looked up per language. It can therefore be null while statusCode is set, if the
			// status has no description for languageID.
			statusDescription = description(pn.getStatus(), languageID);
		}
		stopNumber = Integer.valueOf(pn.getStopNumber());
		straightEvenReturn = pn.isStraightEvenReturn();
		systemUserID = pn.getSystemUserID();
		timestamp = pn.getTimestamp();
		// Boxed into a Double but stored in an Object field, so callers of
		// getTotalAmountExcludingVat have to cast. On a note built here it is never null.
		totalAmountExcludingVat = Double.valueOf(pn.getTotalAmountExcludingVat());
		if (pn.getTransportArticle() != null) {
			transportArticleCode = pn.getTransportArticle().getCode();
			// Uses the same per-language lookup as the status, so transportArticleDesc can be null
			// while transportArticleCode is set.
			transportArticleDesc = description(pn.getTransportArticle(), languageID);
		}
	}

	/**
	 * Scans the descriptions in iteration order and returns the text of the first whose language
	 * ID equals languageID. Descriptions without a language are skipped, and null is returned when
	 * none matches. For example, with descriptions in languages 1 and 2, languageID 2 gives the
	 * second text and languageID 3 gives null. If two descriptions share the language, the first
	 * one wins. A null description list throws when iterated.
	 */
	private static String description(PersistentObjectDesc po, long languageID) {
		for (DescriptionObject d : po.getAllDescriptions()) {
			if (d.getLanguage() != null && d.getLanguage().getID() == languageID) {
				return d.getDescription();
			}
		}
		return null;
	}

	public ArrayList getAllPNContainers() {
		return allPNContainers;
	}

	public boolean isCleanReturn() {
		return cleanReturn;
	}

	public boolean isCleanroomBatch() {
		return cleanroomBatch;
	}

	public List getCleanroomBatchNumberList() {
		return cleanroomBatchNumberList;
	}

	public int getConsNoteEmailStatus() {
		return consNoteEmailStatus;
	}

	public long getConsignmentNoteNr() {
		return consignmentNoteNr;
	}

	public long getCorrectedNoteNumber() {
		return correctedNoteNumber;
	}

	public long getCreationSystemUserID() {
		return creationSystemUserID;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public long getCustomerID() {
		return customerID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public Integer getDayNumber() {
		return dayNumber;
	}

	public Object getDeadline() {
		return deadline;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	/**
	 * Only deliveryDate changes. productionDate, originalDate and the other dates copied from the
	 * note keep their values.
	 */
	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public String getDeliveryPointCode() {
		return deliveryPointCode;
	}

	public String getDeliveryPointDescription() {
		return deliveryPointDescription;
	}

	public String getDepartmentDescription() {
		return departmentDescription;
	}

	public Long getDepartmentNumber() {
		return departmentNumber;
	}

	public String getDistributionPointDescription() {
		return distributionPointDescription;
	}

	public String getDistributionPointNumber() {
		return distributionPointNumber;
	}

	public boolean isEmailMayBeSent() {
		return emailMayBeSent;
	}

	public boolean isEmailMayBeSentDepartmet() {
		return emailMayBeSentDepartmet;
	}

	public int getEmailStatus() {
		return emailStatus;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public Object getEndDateForUse() {
		return endDateForUse;
	}

	public int getFinishedPacking() {
		return finishedPacking;
	}

	public ReasonCode getFreeOfChargeReasonCode() {
		return freeOfChargeReasonCode;
	}

	public long getID() {
		return id;
	}

	public String getInternalProcessingBUCode() {
		return internalProcessingBUCode;
	}

	public String getInternalProcessingBUDescription() {
		return internalProcessingBUDescription;
	}

	public boolean isInternalProofOfDelivery() {
		return internalProofOfDelivery;
	}

	public String getInvoiceBUDescription() {
		return invoiceBUDescription;
	}

	public int getInvoiceStatus() {
		return invoiceStatus;
	}

	public boolean isLinkedNote() {
		return linkedNote;
	}

	public long getMaxInvoiceNumber() {
		return maxInvoiceNumber;
	}

	public Long getNoteNumber() {
		return noteNumber;
	}

	public Long getNumberOfColli() {
		return numberOfColli;
	}

	public Object getOccupancy() {
		return occupancy;
	}

	public boolean isOmdExportStatus() {
		return omdExportStatus;
	}

	public int getOrigin() {
		return origin;
	}

	public Date getOriginalDate() {
		return originalDate;
	}

	public String getParcelTraceCode() {
		return parcelTraceCode;
	}

	public Employee getParkedByEmployee() {
		return parkedByEmployee;
	}

	public String getPlantDepartmentCode() {
		return plantDepartmentCode;
	}

	public String getPnRemark() {
		return pnRemark;
	}

	public String getProcessBUCode() {
		return processBUCode;
	}

	public String getProcessBUDescription() {
		return processBUDescription;
	}

	public long getProcessedBySystemUserID() {
		return processedBySystemUserID;
	}

	public Object getProcessedTimestamp() {
		return processedTimestamp;
	}

	public Date getProductionDate() {
		return productionDate;
	}

	public boolean isProofOfDelivery() {
		return proofOfDelivery;
	}

	public int getProofOfDeliveryEmailStatus() {
		return proofOfDeliveryEmailStatus;
	}

	public long getProofOfDeliveryExternalId() {
		return proofOfDeliveryExternalId;
	}

	public long getProofOfDeliveryInternalId() {
		return proofOfDeliveryInternalId;
	}

	public int getReduceFactor() {
		return reduceFactor;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public String getRemark() {
		return remark;
	}

	public boolean isResidentialCorrection() {
		return residentialCorrection;
	}

	public Date getReturnDateLoan() {
		return returnDateLoan;
	}

	public Long getRouteControlId() {
		return routeControlId;
	}

	public int getRouteNumber() {
		return routeNumber;
	}

	public int getSalesNoteNumber() {
		return salesNoteNumber;
	}

	public boolean isShowOnInvoiceAppendix() {
		return showOnInvoiceAppendix;
	}

	public boolean isSignatureRequired() {
		return signatureRequired;
	}

	public boolean isSigned() {
		return signed;
	}

	public String getStatusCode() {
		return statusCode;
	}

	/**
	 * Only the code changes. statusDescription keeps the text looked up for the earlier status, so
	 * after this call the two can disagree.
	 */
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public Integer getStopNumber() {
		return stopNumber;
	}

	public boolean isStraightEvenReturn() {
		return straightEvenReturn;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public Object getTotalAmountExcludingVat() {
		return totalAmountExcludingVat;
	}

	public String getTransportArticleCode() {
		return transportArticleCode;
	}

	public String getTransportArticleDesc() {
		return transportArticleDesc;
	}

	public Date getWeighingTicketDate() {
		return weighingTicketDate;
	}

	public int getWeighingTicketNumber() {
		return weighingTicketNumber;
	}
}
