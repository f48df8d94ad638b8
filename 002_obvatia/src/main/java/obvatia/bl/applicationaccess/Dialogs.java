/*
 * Describes one dialog of the application: its code, active flag, six description texts, its type
 * and report type, the report server cluster it uses, demo settings, and flags for scanning modes,
 * display modes, print preview, flex fields and single task. DialogUseLog and DialogFlexFields
 * refer to it, and DialogUseLog reads its ID and code. Every field is plain state with no checks,
 * and each setter stores its argument unchanged.
 */
package obvatia.bl.applicationaccess;

import java.util.Date;
import obvatia.bl.PersistentObjectDesc;

public class Dialogs extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	/**
	 * False after the no-argument constructor, like every other flag here.
	 */
	private boolean active;
	private String code;
	private boolean confPrintPreview;
	private boolean containerscan;
	/**
	 * An int, not a flag; no range is enforced here.
	 */
	private int defineUserInstructions;
	private boolean demo;
	/**
	 * Kept as the java.util.Date the caller passes, with no conversion to java.sql.Date.
	 */
	private Date demoEndDate;
	/**
	 * description and description2 through description6 are six separate strings; setting one does
	 * not touch the others.
	 */
	private String description;
	private String description2;
	private String description3;
	private String description4;
	private String description5;
	private String description6;
	private boolean dialogOnly;
	/**
	 * dialogType and reportType are ints with no range checked here, and both are zero after
	 * construction.
	 */
	private int dialogType;
	private boolean flexFields;
	private boolean garmentscan;
	private boolean gridOnly;
	private boolean orpackscan;
	/**
	 * A reference that stays null until set.
	 */
	private ReportServerCluster reportServerCluster;
	private int reportType;
	private boolean residentialItemScan;
	private boolean singleTask;

	/**
	 * Leaves every flag false, every int zero, and every reference and string null.
	 */
	public Dialogs() {
	}

	/**
	 * Passes the ID to PersistentObjectDesc; the rest keeps the defaults of the no-argument
	 * constructor.
	 */
	public Dialogs(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * DialogUseLog.toString prints this code, or an empty string when the use has no dialog.
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isConfPrintPreview() {
		return confPrintPreview;
	}

	public void setConfPrintPreview(boolean confPrintPreview) {
		this.confPrintPreview = confPrintPreview;
	}

	public boolean isContainerscan() {
		return containerscan;
	}

	public void setContainerscan(boolean containerscan) {
		this.containerscan = containerscan;
	}

	public int getDefineUserInstructions() {
		return defineUserInstructions;
	}

	public void setDefineUserInstructions(int defineUserInstructions) {
		this.defineUserInstructions = defineUserInstructions;
	}

	public boolean isDemo() {
		return demo;
	}

	public void setDemo(boolean demo) {
		this.demo = demo;
	}

	public Date getDemoEndDate() {
		return demoEndDate;
	}

	public void setDemoEndDate(Date demoEndDate) {
		this.demoEndDate = demoEndDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription2() {
		return description2;
	}

	public void setDescription2(String description2) {
		this.description2 = description2;
	}

	public String getDescription3() {
		return description3;
	}

	public void setDescription3(String description3) {
		this.description3 = description3;
	}

	public String getDescription4() {
		return description4;
	}

	public void setDescription4(String description4) {
		this.description4 = description4;
	}

	public String getDescription5() {
		return description5;
	}

	public void setDescription5(String description5) {
		this.description5 = description5;
	}

	public String getDescription6() {
		return description6;
	}

	public void setDescription6(String description6) {
		this.description6 = description6;
	}

	public boolean isDialogOnly() {
		return dialogOnly;
	}

	public void setDialogOnly(boolean dialogOnly) {
		this.dialogOnly = dialogOnly;
	}

	public int getDialogType() {
		return dialogType;
	}

	public void setDialogType(int dialogType) {
		this.dialogType = dialogType;
	}

	public boolean isFlexFields() {
		return flexFields;
	}

	public void setFlexFields(boolean flexFields) {
		this.flexFields = flexFields;
	}

	public boolean isGarmentscan() {
		return garmentscan;
	}

	public void setGarmentscan(boolean garmentscan) {
		this.garmentscan = garmentscan;
	}

	public boolean isGridOnly() {
		return gridOnly;
	}

	public void setGridOnly(boolean gridOnly) {
		this.gridOnly = gridOnly;
	}

	public boolean isOrpackscan() {
		return orpackscan;
	}

	public void setOrpackscan(boolean orpackscan) {
		this.orpackscan = orpackscan;
	}

	public ReportServerCluster getReportServerCluster() {
		return reportServerCluster;
	}

	public void setReportServerCluster(ReportServerCluster reportServerCluster) {
		this.reportServerCluster = reportServerCluster;
	}

	public int getReportType() {
		return reportType;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	public boolean isResidentialItemScan() {
		return residentialItemScan;
	}

	public void setResidentialItemScan(boolean residentialItemScan) {
		this.residentialItemScan = residentialItemScan;
	}

	public boolean isSingleTask() {
		return singleTask;
	}

	public void setSingleTask(boolean singleTask) {
		this.singleTask = singleTask;
	}
}
