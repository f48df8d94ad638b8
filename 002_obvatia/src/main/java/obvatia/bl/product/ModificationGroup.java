/*
 * Groups modifications under a code with descriptions, and carries its own repair type, second
 * repair type and unconfirmed flag, the same three references each Modification holds. The list of
 * ModificationsPerGroup entries is stored and returned by reference and is null until set; nothing
 * here copies the group's repair types or flag onto its entries.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.IPOCodeMLDescription;
import java.util.ArrayList;
import obvatia.bl.garment.Flag;
import obvatia.bl.scan.RepairType;

public class ModificationGroup extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Elements are ModificationsPerGroup, so each entry is a full Modification with its own code
	 * and sequence number.
	 */
	private ArrayList<ModificationsPerGroup> modifications;
	private RepairType repairType;
	private RepairType repairTypeCOG;
	private Flag unconfirmedFlag;

	public ModificationGroup() {
	}

	public ModificationGroup(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ArrayList<ModificationsPerGroup> getModifications() {
		return modifications;
	}

	public void setModifications(ArrayList<ModificationsPerGroup> modifications) {
		this.modifications = modifications;
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
	}

	public RepairType getRepairTypeCOG() {
		return repairTypeCOG;
	}

	public void setRepairTypeCOG(RepairType repairTypeCOG) {
		this.repairTypeCOG = repairTypeCOG;
	}

	public Flag getUnconfirmedFlag() {
		return unconfirmedFlag;
	}

	public void setUnconfirmedFlag(Flag unconfirmedFlag) {
		this.unconfirmedFlag = unconfirmedFlag;
	}

}
