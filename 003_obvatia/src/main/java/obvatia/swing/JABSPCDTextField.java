package obvatia.swing;

/**
 * Field for the format mask of a postal code, e.g. "#### ##": the same notation as a phone mask,
 * '#' for a character of the code and the separators as they are.
 */
public class JABSPCDTextField extends JABSPFDTextField {

	public JABSPCDTextField() {
		super();
	}
}
