/*
 * Holds one web menu entry as a persistent bean: a link to the dialog it opens, a link back to its
 * WebMenuGroup, its sequence number and a set of flags and int codes, each with a getter and
 * setter that store or return the field without checks.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOSequence;
import obvatia.bl.PersistentObjectDesc;

public class WebMenuDialog extends PersistentObjectDesc implements IPOSequence {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private int actionAutoAddToWebUsers;
	private boolean active;
	private String biAnalysis;
	private int biFilter;
	private int biWebPortalContent;
	private Dialogs dialog;
	private boolean notInTheLicense;
	/**
	 * A byte, so only -128 to 127 fit; a caller holding an int must cast, and (byte) 200 is stored
	 * as -56.
	 */
	private byte optionsPrintExport;
	/**
	 * A short, so only -32768 to 32767 fit; (short) 40000 would be stored as -25536.
	 */
	private short sequenceNumber;
	private boolean showForGarmentCustOnly;
	private boolean showForResidentialCustOnly;
	private WebMenuGroup webMenuGroup;

	/**
	 * Leaves dbFlag at ' ', the booleans false, the numbers 0 and the references null.
	 */
	public WebMenuDialog() {
	}

	/**
	 * Passes the ID to PersistentObjectDesc; WebUserDialog uses this to build an entry that
	 * carries only an ID.
	 */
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

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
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

	/**
	 * Stores the reference only; this entry is not added to the group's allMenuDialogs list, so a
	 * caller that needs both directions must set both.
	 */
	public void setWebMenuGroup(WebMenuGroup webMenuGroup) {
		this.webMenuGroup = webMenuGroup;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
