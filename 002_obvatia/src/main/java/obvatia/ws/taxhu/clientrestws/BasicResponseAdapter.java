package obvatia.ws.taxhu.clientrestws;

import obvatia.ws.taxhu.types.BasicResponseType;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Copies the error code and message of an answer onto the program's result object (a token or an
 * export result, both have the properties errorCode and message). An answer without a body leaves
 * the result as it is.
 */
public class BasicResponseAdapter implements ITaxHuAdapter {

	private BasicResponseType response;
	private Object dto;

	public BasicResponseAdapter(BasicResponseType response, Object dto) {
		this.response = response;
		this.dto = dto;
	}

	@Override
	public <T> T convert() throws Exception {
		if (response != null) {
			PropertyUtils.setProperty(dto, "errorCode", response.getErrorCode());
			PropertyUtils.setProperty(dto, "message", response.getMessage());
		}
		return (T) dto;
	}
}
