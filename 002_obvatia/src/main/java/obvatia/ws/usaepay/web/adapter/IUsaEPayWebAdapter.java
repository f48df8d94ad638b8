package obvatia.ws.usaepay.web.adapter;

import obvatia.exceptions.CreditCardTransactionUSAEPayWebProcessException;

/**
 * Converts an object between the program and the eBizCharge web service.
 *
 * @param <S> the type converted from
 * @param <T> the type converted into
 */
public interface IUsaEPayWebAdapter<S, T> {

	T convert(S source) throws CreditCardTransactionUSAEPayWebProcessException;
}
