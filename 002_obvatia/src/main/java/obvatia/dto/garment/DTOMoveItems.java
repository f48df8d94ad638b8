/*
 * Wraps a raw ArrayList of move item lines, so element types are not checked at compile time. The
 * getter returns the very list passed to the setter, and the field is null until set.
 */
package obvatia.dto.garment;

import java.io.Serializable;
import java.util.ArrayList;

public class DTOMoveItems implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList moveItemLines;

	public DTOMoveItems() {
	}

	public ArrayList getMoveItemLines() {
		return moveItemLines;
	}

	public void setMoveItemLines(ArrayList moveItemLines) {
		this.moveItemLines = moveItemLines;
	}
}
