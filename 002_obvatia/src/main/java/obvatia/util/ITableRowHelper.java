package obvatia.util;

import java.util.ArrayList;

/**
 * Turns an object into the cells of a grid row.
 */
public interface ITableRowHelper {

	ArrayList mapObjectToRow(Object object);
}
