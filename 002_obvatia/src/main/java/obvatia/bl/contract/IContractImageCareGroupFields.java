package obvatia.bl.contract;

import java.util.EnumMap;
import java.util.Map;

/**
 * The image care components of a contract product. A stored image care value holds one bit per
 * component, in the order of FIELDS (the first component is bit 0): set is "Y", clear is "N".
 * No code names a component, so the list is empty.
 */
public interface IContractImageCareGroupFields {

	enum FIELDS {
		;

		public String getName() {
			return name();
		}
	}

	/** @return "Y" or "N" for each component, read from the bits of the stored value */
	static Map<FIELDS, String> getComponentValues(int value) {
		Map<FIELDS, String> values = new EnumMap<FIELDS, String>(FIELDS.class);
		for (FIELDS component : FIELDS.values())
			values.put(component, (value & (1 << component.ordinal())) != 0 ? "Y" : "N");
		return values;
	}

	static String getFieldLabel(String fieldName) {
		return IContractFields.getFieldLabel(fieldName);
	}
}
