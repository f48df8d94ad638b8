/*
 * Stand-in for the USAePay payment gateway client (com.usaepay.api.jaxws), a billing service that
 * can't be had here: a plain stand-in that declines every transaction.
 */
package com.usaepay.api.jaxws;

import java.math.BigInteger;

/** The operations of the gateway that the program calls. */
public interface UeSoapServerPortType {

	TransactionResponse runCustomerTransaction(UeSecurityToken token, BigInteger custNum, BigInteger paymentMethodID,
			CustomerTransactionRequest parameters);

	TransactionResponse refundTransaction(UeSecurityToken token, BigInteger refNum, double amount);

	SystemInfo getSystemInfo(UeSecurityToken token);
}
