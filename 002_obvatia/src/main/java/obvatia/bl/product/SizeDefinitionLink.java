/*
 * Size definition link: a persistent object with multilingual descriptions that points at one
 * SizeDefinition and has its own code. Its description is read from the inherited description list
 * rather than from a stored field.
 */
package obvatia.bl.product;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class SizeDefinitionLink extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private SizeDefinition sizeDefinition;

	private String code;
	private String description;

	public SizeDefinitionLink(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	/** the text of the first description that is not deleted, null without one */
	public String getDescription() {
		// Guards against a null list and checks descriptions in list order; with entries flagged D
		// and then ' ', the second entry's text is returned.
		if (getAllDescriptions() != null)
			for (obvatia.bl.DescriptionObject d : getAllDescriptions())
				if (d.getDbFlag() != 'D')
					return d.getDescription();
		return null;
	}
}
