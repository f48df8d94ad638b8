package obvatia.bl;

import obvatia.bl.customer.Language;

import java.util.ArrayList;

/**
 * One description of an object in one language, as stored in the object's "_DESC" table. The
 * database flag tells DescriptionObjectPDHelper what to do when the descriptions are stored ('I'
 * insert, 'U' update, 'D' delete, 'X' nothing). A null language stands for a description that is
 * not translated. A description of several lines keeps them in its description list.
 */
public class DescriptionObject extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = 'X';
	private Language language;
	private String description;
	/** the lines of a description of several lines, or null */
	private ArrayList<String> descriptionList;

	public DescriptionObject() {
	}

	public DescriptionObject(char dbFlag, Language language, String description) {
		this.dbFlag = dbFlag;
		this.language = language;
		this.description = description;
	}

	public DescriptionObject(char dbFlag, Language language, ArrayList<String> descriptionList) {
		this.dbFlag = dbFlag;
		this.language = language;
		this.descriptionList = descriptionList;
	}

	@Override
	public char getDbFlag() {
		return dbFlag;
	}

	@Override
	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<String> getDescriptionList() {
		return descriptionList;
	}

	public void setDescriptionList(ArrayList<String> descriptionList) {
		this.descriptionList = descriptionList;
	}

	/** sets line pos of the description list, adding empty lines up to it when needed */
	public void setDescriptionListAtPos(String line, int pos) {
		if (descriptionList == null)
			descriptionList = new ArrayList<String>();
		while (descriptionList.size() <= pos)
			descriptionList.add(null);
		descriptionList.set(pos, line);
	}

	/** true when this description is in the given language (null matches only null) */
	public boolean isInLanguage(Language lang) {
		if (language == null || lang == null)
			return language == lang;
		return language.getID() == lang.getID();
	}

	@Override
	public String toString() {
		return description;
	}
}
