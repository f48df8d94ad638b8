/*
 * Plain persistent record that ties a remark text to a plant; the field values are stored exactly
 * as set.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class DeliveryNoteRemark extends PersistentObject {

	private static final long serialVersionUID = 1L;


	private String remark;
	private Plant plant;

	public DeliveryNoteRemark() {
	}

	public DeliveryNoteRemark(long id) {
		super(id);
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/** @return the plant whose delivery notes carry the remark */
	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}
}
