/*
 * Records one web service call: the application, customer and web user as strings, the function,
 * transaction type, message and message id, the return code, the request time and the payload.
 * Values are filled one by one through setters with no checks. The only conversion is in
 * setRequestTimestamp, which turns any java.util.Date into a java.sql.Timestamp.
 */
package obvatia.bl.customer;

import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.PersistentObject;

public class WebServiceLog extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String application;
	private String code;
	private String customer;
	/**
	 * The setter and getter hand over this same StringBuffer instance, so appending to the
	 * returned buffer changes the logged payload.
	 */
	private StringBuffer data;
	private String function;
	private String message;
	private String messageID;
	private Timestamp requestTimestamp;
	private String returnCode;
	private String transactionType;
	private String webUser;

	public WebServiceLog() {
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public StringBuffer getData() {
		return data;
	}

	public void setData(StringBuffer data) {
		this.data = data;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public Timestamp getRequestTimestamp() {
		return requestTimestamp;
	}

	public void setRequestTimestamp(Date requestTimestamp) {
		// The value is rebuilt from getTime(), so later changes to the caller's Date do not reach
		// the log. A Timestamp argument keeps only millisecond precision, and null stays null.
		this.requestTimestamp = requestTimestamp == null ? null : new Timestamp(requestTimestamp.getTime());
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public void setWebUser(String webUser) {
		this.webUser = webUser;
	}

	public String getMessageID() {
		return messageID;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public String getApplication() {
		return application;
	}

	public String getCustomer() {
		return customer;
	}

	public String getWebUser() {
		return webUser;
	}

	public String getMessage() {
		return message;
	}
}
