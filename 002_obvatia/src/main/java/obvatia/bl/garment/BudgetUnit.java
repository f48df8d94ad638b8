/*
 * Represents a coded budget unit whose descriptions come from PersistentObjectDesc. getDescription
 * picks the first description whose flag is not 'D'.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class BudgetUnit extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String code;

	public BudgetUnit() {
	}

	public BudgetUnit(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/** the text of the first description that is not deleted, null without one */
	public String getDescription() {
		// Walks the descriptions in the order getAllDescriptions returns them. For example, with
		// flags 'D', ' ' and ' ', the second entry's text is returned.
		if (getAllDescriptions() != null)
			for (obvatia.bl.DescriptionObject d : getAllDescriptions())
				if (d.getDbFlag() != 'D')
					return d.getDescription();
		return null;
	}
}
