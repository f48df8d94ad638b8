package obvatia.util;

/**
 * Gives the value of a grid column for a row object.
 */
public interface IPOTableRowHelper {

	Object getValueAtColumn(Object rowObject, int column);
}
