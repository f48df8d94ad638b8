package obvatia.util;

/**
 * Decides whether the grid row at an index may be used (selected, changed).
 */
public interface IndexValidator {

	boolean validate(int index);
}
