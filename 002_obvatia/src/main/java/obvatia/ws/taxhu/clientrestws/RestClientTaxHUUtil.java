package obvatia.ws.taxhu.clientrestws;

import org.springframework.http.HttpStatus;

public class RestClientTaxHUUtil {

	/**
	 * The status is ignored; every status, including an error status, gives false.
	 */
	public static boolean isError(HttpStatus status){
		// no status is treated as an error
		return false;
	}
}
