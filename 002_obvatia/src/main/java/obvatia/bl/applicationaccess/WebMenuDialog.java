package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObjectDesc;

/**
 * Web Menu Dialog of the applicationaccess domain, as its callers use it.
 */
public class WebMenuDialog extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private int actionAutoAddToWebUsers;
	private boolean active;
	private String biAnalysis;
	private int biFilter;
	private int biWebPortalContent;
	private boolean confPrintPreview;
	private int defineUserInstructions;
	private String description2;
	private String description3;
	private String description4;
	private String description5;
	private String description6;
	private Dialogs dialog;
	private int dialogType;
	private boolean notInTheLicense;
	private byte optionsPrintExport;
	private boolean orpackscan;
	private int reportType;
	private short sequenceNumber;
	private boolean showForGarmentCustOnly;
	private boolean showForResidentialCustOnly;
	private WebMenuGroup webMenuGroup;

	public WebMenuDialog() {
	}

	public WebMenuDialog(long id) {
		super(id);
	}

	public int getActionAutoAddToWebUsers() {
		return actionAutoAddToWebUsers;
	}

	public void setActionAutoAddToWebUsers(int actionAutoAddToWebUsers) {
		this.actionAutoAddToWebUsers = actionAutoAddToWebUsers;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getBiAnalysis() {
		return biAnalysis;
	}

	public void setBiAnalysis(String biAnalysis) {
		this.biAnalysis = biAnalysis;
	}

	public int getBiFilter() {
		return biFilter;
	}

	public void setBiFilter(int biFilter) {
		this.biFilter = biFilter;
	}

	public int getBiWebPortalContent() {
		return biWebPortalContent;
	}

	public void setBiWebPortalContent(int biWebPortalContent) {
		this.biWebPortalContent = biWebPortalContent;
	}

	public void setConfPrintPreview(boolean confPrintPreview) {
		this.confPrintPreview = confPrintPreview;
	}

	public void setDefineUserInstructions(int defineUserInstructions) {
		this.defineUserInstructions = defineUserInstructions;
	}

	public void setDescription2(String description2) {
		this.description2 = description2;
	}

	public void setDescription3(String description3) {
		this.description3 = description3;
	}

	public void setDescription4(String description4) {
		this.description4 = description4;
	}

	public void setDescription5(String description5) {
		this.description5 = description5;
	}

	public void setDescription6(String description6) {
		this.description6 = description6;
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public void setDialogType(int dialogType) {
		this.dialogType = dialogType;
	}

	public boolean isNotInTheLicense() {
		return notInTheLicense;
	}

	public void setNotInTheLicense(boolean notInTheLicense) {
		this.notInTheLicense = notInTheLicense;
	}

	public byte getOptionsPrintExport() {
		return optionsPrintExport;
	}

	public void setOptionsPrintExport(byte optionsPrintExport) {
		this.optionsPrintExport = optionsPrintExport;
	}

	public void setOrpackscan(boolean orpackscan) {
		this.orpackscan = orpackscan;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isShowForGarmentCustOnly() {
		return showForGarmentCustOnly;
	}

	public void setShowForGarmentCustOnly(boolean showForGarmentCustOnly) {
		this.showForGarmentCustOnly = showForGarmentCustOnly;
	}

	public boolean isShowForResidentialCustOnly() {
		return showForResidentialCustOnly;
	}

	public void setShowForResidentialCustOnly(boolean showForResidentialCustOnly) {
		this.showForResidentialCustOnly = showForResidentialCustOnly;
	}

	public WebMenuGroup getWebMenuGroup() {
		return webMenuGroup;
	}

	public void setWebMenuGroup(WebMenuGroup webMenuGroup) {
		this.webMenuGroup = webMenuGroup;
	}
}
