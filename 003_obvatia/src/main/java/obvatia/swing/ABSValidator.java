package obvatia.swing;

/**
 * Checks a value the user entered, e.g. in a cell of a grid; a refused value keeps the editor
 * open.
 */
public interface ABSValidator {

	boolean validateObject(Object obj);
}
