/*
 * Pairs a UniqueItemLink with a replacement link and the WorkOrderLine it serves, as a
 * Serializable value that does not extend PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.scan.UniqueItemLink;

import java.io.Serializable;

public class WorkOrderLineReplacement implements Serializable {

	private static final long serialVersionUID = 1L;

	private UniqueItemLink uniqueItemLink;

	/**
	 * Typed Object, so any value is accepted and callers must cast what the getter returns; Java
	 * serialization of this holder fails if the value stored here is not Serializable.
	 */
	private Object replacementUniqueitemLink;
	private WorkOrderLine workOrderLine;

	public WorkOrderLineReplacement() {
	}

	public void setReplacementUniqueitemLink(Object replacementUniqueitemLink) {
		this.replacementUniqueitemLink = replacementUniqueitemLink;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}

	public UniqueItemLink getUniqueItemLink() {
		return uniqueItemLink;
	}

	public Object getReplacementUniqueitemLink() {
		return replacementUniqueitemLink;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}
}
