package obvatia.bl;

import obvatia.bl.customer.Language;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A persistent object with descriptions in several languages (its "_DESC" table rows).
 */
public abstract class PersistentObjectDesc extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ArrayList<DescriptionObject> allDescriptions = new ArrayList<DescriptionObject>();

	public PersistentObjectDesc() {
	}

	public PersistentObjectDesc(long id) {
		super(id);
	}

	public ArrayList<DescriptionObject> getAllDescriptions() {
		return allDescriptions;
	}

	/** the list is kept when it is an ArrayList, otherwise its descriptions are copied */
	@SuppressWarnings("unchecked")
	public void setAllDescriptions(Collection<DescriptionObject> allDescriptions) {
		if (allDescriptions == null || allDescriptions instanceof ArrayList)
			this.allDescriptions = (ArrayList<DescriptionObject>) allDescriptions;
		else
			this.allDescriptions = new ArrayList<DescriptionObject>(allDescriptions);
	}

	/** replaces the descriptions by the one given, in the given language */
	public void setAllDescriptions(Language language, String description) {
		allDescriptions = new ArrayList<DescriptionObject>();
		allDescriptions.add(new DescriptionObject('X', language, description));
	}

	public void addDescription(DescriptionObject description) {
		if (allDescriptions == null)
			allDescriptions = new ArrayList<DescriptionObject>();
		allDescriptions.add(description);
	}

	/** @return the descriptions in the languages other than the given one */
	public ArrayList<DescriptionObject> getForeignDescriptions(Language language) {
		ArrayList<DescriptionObject> foreign = new ArrayList<DescriptionObject>();
		if (allDescriptions != null) {
			for (DescriptionObject description : allDescriptions) {
				if (!description.isInLanguage(language))
					foreign.add(description);
			}
		}
		return foreign;
	}

	/**
	 * @return the description in the given language that is not marked for deletion, or null
	 */
	public DescriptionObject getDescription(Language language) {
		if (allDescriptions == null)
			return null;
		for (DescriptionObject description : allDescriptions) {
			if (description.getDbFlag() != 'D' && description.isInLanguage(language))
				return description;
		}
		return null;
	}
}
