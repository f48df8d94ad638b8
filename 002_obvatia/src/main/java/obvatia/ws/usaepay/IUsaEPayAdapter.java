package obvatia.ws.usaepay;

/**
 * Converts the adapter's object into the form that the USAePay gateway takes.
 */
public interface IUsaEPayAdapter {

	/** @return the converted object, null when there is nothing to convert */
	<T> T convert();
}
