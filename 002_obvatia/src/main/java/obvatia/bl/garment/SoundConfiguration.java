/*
 * Persistent link from a category description and an event description to the Sound for them; all
 * three fields are plain properties, and the Sound is kept by reference, so later changes to it
 * show here.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class SoundConfiguration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String categoryDescription;
	private String eventDescription;
	private Sound sound;

	public SoundConfiguration() {
	}

	public SoundConfiguration(long id) {
		super(id);
	}

	public String getCategoryDescription() {
		return categoryDescription;
	}

	public String getEventDescription() {
		return eventDescription;
	}

	public Sound getSound() {
		return sound;
	}

	public void setCategoryDescription(String categoryDescription) {
		this.categoryDescription = categoryDescription;
	}

	public void setEventDescription(String eventDescription) {
		this.eventDescription = eventDescription;
	}

	public void setSound(Sound sound) {
		this.sound = sound;
	}
}
