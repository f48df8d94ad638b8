/*
 * Holds the settings of a business unit: its region, division and plant, billing data, label
 * layouts, document number prefixes and lengths, SFTP and e-mail settings, and its linked
 * activities and stockrooms. Nearly every member only stores and returns a field. The lists are
 * handed out as the same ArrayList objects, so a caller's changes show up in the unit.
 * hasGenerationConfiguration is the one member that goes beyond the object: it asks the
 * application server about ID code generation each time it is called. The static of turns either a
 * BusinessUnit or a code-description DTO into a BusinessUnit.
 */
package obvatia.bl.plant;

import obvatia.dto.DTOCodeDesc;
import obvatia.bl.garment.LabelLayout;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.BankInstitution;
import obvatia.bl.garment.StockRoomServicingBU;

public class BusinessUnit extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Region region;

	/**
	 * Raw list filled through setAllActivities; its element type is not fixed here.
	 */
	private ArrayList allActivities;
	private ArrayList allOrDeliverToBU;
	/**
	 * Typed list of stockrooms; getAllStockrooms returns this same list, not a copy.
	 */
	private ArrayList<StockRoomServicingBU> allStockrooms;
	private String code;
	private int createContactCOG;
	private String currentBatchNo;
	private BankInstitution defaultBankInstitution;
	private String depositLocationNonSterile;
	private String depositLocationSterile;
	private String description;
	private Division division;
	/**
	 * Read through getILNNumber; as a long it starts at 0.
	 */
	private long ilnNumber;
	private String invoicePdfTemplate;
	private java.sql.Date invoicePeriodCloseDate;
	private LabelLayout labelLayoutActiveStock;
	/** the label layout of the cleanroom packs printed at production */
	private LabelLayout orProductionLabelLayout;
	private long merchantId;
	private long orContentsReasonID;
	private boolean orServicingBU;
	/**
	 * Each document number kind pairs a String prefix with an int length. A unit built by these
	 * constructors has null prefixes and lengths of 0 until the setters run.
	 */
	private int packNoteNumberLength;
	private int soilTicketNumberLength;
	private String packNoteNumberPrefix;
	private String pickListNumberPrefix;
	private int pickListNumberLength;
	private String purchaseOrderNumberPrefix;
	private int purchaseOrderNumberLength;
	private String workOrderNumberPrefix;
	private int workOrderNumberLength;
	private String weighingTicketNumberPrefix;
	private int weighingTicketNumberLength;
	private Plant plant;
	private String recipientEmailAddressNoErros;
	private String sftpPassword;
	/**
	 * Two SFTP addresses are kept, a primary and a secondary one, each stored as the string given.
	 */
	private String sftpPrimaryAddress;
	private String sftpSecundaryAddress;
	private String sftpUsername;
	private String statusBarColor;

	public BusinessUnit() {
	}

	public BusinessUnit(long id) {
		super(id);
	}

	/**
	 * Leaves code null; of sets it right after calling this constructor.
	 */
	public BusinessUnit(long id, String description) {
		super(id);
		this.description = description;
	}

	/**
	 * Returns the list itself, so adding or removing elements changes the unit's activities.
	 */
	public ArrayList getAllActivities() {
		return allActivities;
	}

	/**
	 * Returns the stored list object; setAllOrDeliverToBU replaces the whole list rather than
	 * merging into it.
	 */
	public ArrayList getAllOrDeliverToBU() {
		return allOrDeliverToBU;
	}

	public ArrayList<StockRoomServicingBU> getAllStockrooms() {
		return allStockrooms;
	}

	public void setAllStockrooms(ArrayList<StockRoomServicingBU> allStockrooms) {
		this.allStockrooms = allStockrooms;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getCreateContactCOG() {
		return createContactCOG;
	}

	public String getCurrentBatchNo() {
		return currentBatchNo;
	}

	public void setCurrentBatchNo(String currentBatchNo) {
		this.currentBatchNo = currentBatchNo;
	}

	public BankInstitution getDefaultBankInstitution() {
		return defaultBankInstitution;
	}

	public String getDepositLocationNonSterile() {
		return depositLocationNonSterile;
	}

	public String getDepositLocationSterile() {
		return depositLocationSterile;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Division getDivision() {
		return division;
	}

	public void setDivision(Division division) {
		this.division = division;
	}

	public long getILNNumber() {
		return ilnNumber;
	}

	public String getInvoicePdfTemplate() {
		return invoicePdfTemplate;
	}

	public LabelLayout getLabelLayoutActiveStock() {
		return labelLayoutActiveStock;
	}

	public long getMerchantId() {
		return merchantId;
	}

	public long getORContentsReasonID() {
		return orContentsReasonID;
	}

	/**
	 * @return whether an ID code range of items (package type 1) of this business unit generates
	 *         ID codes; asked of the server, false when it cannot answer
	 */
	public boolean hasGenerationConfiguration() {
		// Each call asks the server again and nothing is cached on the unit, so the answer follows
		// changes made on the server.
		try {
			// Asks for the configurations of this unit's ID with package type 1 and stops at the
			// first one whose isGenerateIDCodes is true. For example, with three configurations
			// where only the second generates, true is returned after two checks.
			for (obvatia.bl.applicationaccess.UniqueIdConfiguration config : obvatia.proxy.ProxyAppServer.getInstance()
					.getConfigurationMgrHelper().getAllUniqueIdConfigurations(getID(), 1)) {
				if (config.isGenerateIDCodes()) {
					return true;
				}
			}
		} catch (obvatia.exceptions.ServerArchipelException e) {
			// A server exception counts as no configuration, so callers cannot tell a failed
			// request from a unit without one; other exceptions are not caught here.
			return false;
		}
		// Reached when no configuration generates ID codes, including when the list is empty.
		return false;
	}

	public boolean isOrServicingBU() {
		return orServicingBU;
	}

	public int getSoilTicketNumberLength() {
		return soilTicketNumberLength;
	}

	public void setSoilTicketNumberLength(int soilTicketNumberLength) {
		this.soilTicketNumberLength = soilTicketNumberLength;
	}

	public int getPackNoteNumberLength() {
		return packNoteNumberLength;
	}

	public String getPackNoteNumberPrefix() {
		return packNoteNumberPrefix;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public String getRecipientEmailAddressNoErros() {
		return recipientEmailAddressNoErros;
	}

	public String getSftpPassword() {
		return sftpPassword;
	}

	public void setSftpPassword(String sftpPassword) {
		this.sftpPassword = sftpPassword;
	}

	public String getSftpPrimaryAddress() {
		return sftpPrimaryAddress;
	}

	public String getSftpSecundaryAddress() {
		return sftpSecundaryAddress;
	}

	public String getSftpUsername() {
		return sftpUsername;
	}

	public String getStatusBarColor() {
		return statusBarColor;
	}

	public void setAllActivities(ArrayList allActivities) {
		this.allActivities = allActivities;
	}

	public void setAllOrDeliverToBU(ArrayList allOrDeliverToBU) {
		this.allOrDeliverToBU = allOrDeliverToBU;
	}

	public void setCreateContactCOG(int createContactCOG) {
		this.createContactCOG = createContactCOG;
	}

	public void setDefaultBankInstitution(BankInstitution defaultBankInstitution) {
		this.defaultBankInstitution = defaultBankInstitution;
	}

	public void setDepositLocationNonSterile(String depositLocationNonSterile) {
		this.depositLocationNonSterile = depositLocationNonSterile;
	}

	public void setDepositLocationSterile(String depositLocationSterile) {
		this.depositLocationSterile = depositLocationSterile;
	}

	public void setInvoicePdfTemplate(String invoicePdfTemplate) {
		this.invoicePdfTemplate = invoicePdfTemplate;
	}

	public LabelLayout getOrProductionLabelLayout() {
		return orProductionLabelLayout;
	}

	public void setOrProductionLabelLayout(LabelLayout orProductionLabelLayout) {
		this.orProductionLabelLayout = orProductionLabelLayout;
	}

	public void setLabelLayoutActiveStock(LabelLayout labelLayoutActiveStock) {
		this.labelLayoutActiveStock = labelLayoutActiveStock;
	}

	public void setMerchantId(long merchantId) {
		this.merchantId = merchantId;
	}

	public void setOrServicingBU(boolean orServicingBU) {
		this.orServicingBU = orServicingBU;
	}

	public void setPackNoteNumberLength(int packNoteNumberLength) {
		this.packNoteNumberLength = packNoteNumberLength;
	}

	public void setPackNoteNumberPrefix(String packNoteNumberPrefix) {
		this.packNoteNumberPrefix = packNoteNumberPrefix;
	}

	public void setRecipientEmailAddressNoErros(String recipientEmailAddressNoErros) {
		this.recipientEmailAddressNoErros = recipientEmailAddressNoErros;
	}

	public void setSftpPrimaryAddress(String sftpPrimaryAddress) {
		this.sftpPrimaryAddress = sftpPrimaryAddress;
	}

	public void setSftpSecundaryAddress(String sftpSecundaryAddress) {
		this.sftpSecundaryAddress = sftpSecundaryAddress;
	}

	public void setSftpUsername(String sftpUsername) {
		this.sftpUsername = sftpUsername;
	}

	/**
	 * Stored as given; the format of the color string is not checked here.
	 */
	public void setStatusBarColor(String statusBarColor) {
		this.statusBarColor = statusBarColor;
	}

	/**
	 * @return the business unit itself, or one built from a DTOCodeDesc read as ID, code and
	 *         description only
	 */
	public static BusinessUnit of(PersistentObject po) {
		// A null argument fails instanceof, so it goes to the cast and null is returned.
		if (!(po instanceof DTOCodeDesc))
			return (BusinessUnit) po;
		DTOCodeDesc dto = (DTOCodeDesc) po;
		// Only ID, description and code are copied, and every other field keeps its default. For
		// example, a DTO with ID 12, code "BU1" and description "North" gives a unit with those
		// three values, a null plant and orServicingBU false.
		BusinessUnit bu = new BusinessUnit(dto.getID(), dto.getDescription());
		bu.setCode(dto.getCode());
		return bu;
	}

	public Region getRegion() {
		return region;
	}

	/** The prefix and total length that a typed pick list, purchase order or work order number is completed to. */
	public String getPickListNumberPrefix() {
		return pickListNumberPrefix;
	}

	public void setPickListNumberPrefix(String pickListNumberPrefix) {
		this.pickListNumberPrefix = pickListNumberPrefix;
	}

	public int getPickListNumberLength() {
		return pickListNumberLength;
	}

	public void setPickListNumberLength(int pickListNumberLength) {
		this.pickListNumberLength = pickListNumberLength;
	}

	public String getPurchaseOrderNumberPrefix() {
		return purchaseOrderNumberPrefix;
	}

	public void setPurchaseOrderNumberPrefix(String purchaseOrderNumberPrefix) {
		this.purchaseOrderNumberPrefix = purchaseOrderNumberPrefix;
	}

	public int getPurchaseOrderNumberLength() {
		return purchaseOrderNumberLength;
	}

	public void setPurchaseOrderNumberLength(int purchaseOrderNumberLength) {
		this.purchaseOrderNumberLength = purchaseOrderNumberLength;
	}

	public String getWorkOrderNumberPrefix() {
		return workOrderNumberPrefix;
	}

	public void setWorkOrderNumberPrefix(String workOrderNumberPrefix) {
		this.workOrderNumberPrefix = workOrderNumberPrefix;
	}

	public int getWorkOrderNumberLength() {
		return workOrderNumberLength;
	}

	public void setWorkOrderNumberLength(int workOrderNumberLength) {
		this.workOrderNumberLength = workOrderNumberLength;
	}

	/** the date up to which the business unit's invoice periods are closed, null while none is */
	public java.sql.Date getInvoicePeriodCloseDate() {
		return invoicePeriodCloseDate;
	}

	/** the prefix put before a weighing ticket's number, like the packing note number prefix */
	public String getWeighingTicketNumberPrefix() {
		return weighingTicketNumberPrefix;
	}

	public int getWeighingTicketNumberLength() {
		return weighingTicketNumberLength;
	}
}
