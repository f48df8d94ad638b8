package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.plant.Plant;

import java.sql.Time;

/**
 * Order deadline of a plant: orders for a delivery day must be in by the deadline time on the
 * order day.
 */
public class OrderDeadLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	private Day deliveryDay;
	private Day orderDay;
	private Time deadlineTime;

	public OrderDeadLine() {
	}

	public OrderDeadLine(long id) {
		setID(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Day getDeliveryDay() {
		return deliveryDay;
	}

	public void setDeliveryDay(Day deliveryDay) {
		this.deliveryDay = deliveryDay;
	}

	public Day getOrderDay() {
		return orderDay;
	}

	public void setOrderDay(Day orderDay) {
		this.orderDay = orderDay;
	}

	public Time getDeadlineTime() {
		return deadlineTime;
	}

	public void setDeadlineTime(Time deadlineTime) {
		this.deadlineTime = deadlineTime;
	}
}
