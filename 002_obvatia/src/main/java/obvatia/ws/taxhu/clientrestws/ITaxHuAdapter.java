package obvatia.ws.taxhu.clientrestws;

/**
 * Converts one object of the tax authority's REST interface from or into the program's own.
 */
public interface ITaxHuAdapter {

	/** @return the converted object, null when there is nothing to convert */
	<T> T convert() throws Exception;
}
