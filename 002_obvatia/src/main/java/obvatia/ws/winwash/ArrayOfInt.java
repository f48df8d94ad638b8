package obvatia.ws.winwash;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of batch numbers that WinWash gives back.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfInt", propOrder = { "_int" })
public class ArrayOfInt {

	@XmlElement(name = "int", type = Integer.class)
	protected List<Integer> _int;

	/** @return the live list of numbers, never null */
	public List<Integer> getInt() {
		if (_int == null) {
			_int = new ArrayList<Integer>();
		}
		return _int;
	}
}
