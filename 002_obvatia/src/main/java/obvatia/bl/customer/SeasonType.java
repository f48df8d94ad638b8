/*
 * Persistent season type that can be switched active, with a code, descriptions and an untyped
 * list of its seasons. The list is null until set, and this class does not tie it to
 * Season.seasonType.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOActive;
import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class SeasonType extends PersistentObjectDesc implements IPOCodeMLDescription, IPOActive {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private ArrayList allSeasons;
	private String code;

	public SeasonType() {
	}

	public SeasonType(long id) {
		super(id);
	}

	/**
	 * Sets the ID through the parent, then the code, then adds the one given description through
	 * the inherited addDescription.
	 */
	public SeasonType(long id, String code, DescriptionObject descriptionObject) {
		super(id);
		this.code = code;
		addDescription(descriptionObject);
	}

	public boolean isActive() {
		return active;
	}

	public ArrayList getAllSeasons() {
		return allSeasons;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setAllSeasons(ArrayList allSeasons) {
		this.allSeasons = allSeasons;
	}
}
