/*
 * Groups CharacteristicsTemplateLine entries under a named template that can be made active or
 * inactive. Each entry is a full Characteristic in its own right. The template also holds a type
 * code, a Dialogs link and a flag for values that come from flex fields.
 */
package obvatia.bl.garment;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.IPOActive;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.IPOCodeMLDescription;
import java.util.ArrayList;

public class CharacteristicsTemplate extends PersistentObjectDesc implements IPOCodeMLDescription, IPOActive {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * Null until set, and the getter returns the stored list, not a copy. Each line can point back
	 * through its own setCharacteristicsTemplate, but nothing here keeps both sides in step.
	 */
	private ArrayList<CharacteristicsTemplateLine> characteristicsTemplateLines;
	private String code;
	private boolean comingFromFlexFields;
	private Dialogs dialog;
	/**
	 * A plain int with no values defined in this class. It is 0 until set.
	 */
	private int type;

	public CharacteristicsTemplate() {
	}

	public CharacteristicsTemplate(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList<CharacteristicsTemplateLine> getCharacteristicsTemplateLines() {
		return characteristicsTemplateLines;
	}

	public void setCharacteristicsTemplateLines(ArrayList<CharacteristicsTemplateLine> characteristicsTemplateLines) {
		this.characteristicsTemplateLines = characteristicsTemplateLines;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isComingFromFlexFields() {
		return comingFromFlexFields;
	}

	public void setComingFromFlexFields(boolean comingFromFlexFields) {
		this.comingFromFlexFields = comingFromFlexFields;
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
