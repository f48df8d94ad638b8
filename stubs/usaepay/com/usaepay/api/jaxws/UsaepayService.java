/*
 * Stand-in for the USAePay payment gateway client (com.usaepay.api.jaxws), a billing service that
 * can't be had here: a plain stand-in that declines every transaction.
 */
package com.usaepay.api.jaxws;

/** The gateway service: hands out its port, which declines. */
public class UsaepayService {

	public UeSoapServerPortType getUeSoapServerPort() {
		return new UeSoapServerPortType() {
			@Override
			public TransactionResponse runCustomerTransaction(UeSecurityToken token, java.math.BigInteger custNum,
					java.math.BigInteger paymentMethodID, CustomerTransactionRequest parameters) {
				return TransactionResponse.declined();
			}

			@Override
			public TransactionResponse refundTransaction(UeSecurityToken token, java.math.BigInteger refNum, double amount) {
				return TransactionResponse.declined();
			}

			@Override
			public SystemInfo getSystemInfo(UeSecurityToken token) {
				return new SystemInfo();
			}
		};
	}
}
