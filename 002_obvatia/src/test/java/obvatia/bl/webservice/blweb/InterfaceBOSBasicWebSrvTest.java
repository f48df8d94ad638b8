/*
 * Exercises the answer block of InterfaceBOSBasicWebSrv in two ways. The first test sets a warning
 * and reads back the response code, warning code and text. The second test checks the return code
 * that getResponse hands to the logging method. Each test runs inside a nested session opened
 * before it and closed after it.
 */
package obvatia.bl.webservice.blweb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;

/**
 * The answer block of a web service: a warning carries its code and the text the code stands for.
 */
class InterfaceBOSBasicWebSrvTest {

	@BeforeEach
	void startSession() {
		// The service runs inside a fresh Session, and endSession closes it so no session carries
		// over into the next test.
		AppServer.startNestedSession(new Session());
	}

	@AfterEach
	void endSession() {
		AppServer.endNestedSession();
	}

	@Test
	void aWarningAnswersWithTheTextOfItsCode() throws Exception {
		InterfaceBOSBasicWebSrv service = new InterfaceBOSBasicWebSrv();

		service.setWarningMessageResponse("ABS006");

		ABSServiceResponse response = service.getABSServerResponse();
		assertEquals("WARNING", response.getResponseCode());
		assertEquals("ABS006", response.getCode());
		assertEquals("Transaction type not allowed.", response.getMessage());
	}

	@Test
	void aRefusedRemoveIsLoggedAsAnError() throws Exception {
		// The one-element array lets the anonymous subclass record a value, since a captured local
		// variable must be effectively final.
		String[] logged = new String[1];
		InterfaceBOSBasicWebSrv service = new InterfaceBOSBasicWebSrv() {
			@Override
			public boolean setWebServiceLogAndMessageResponse(ABSServiceHeader header, String codeError, String codeAdittion,
					String returnCode, String response) {
				// The overridden method records the return code instead of writing a log, and it
				// returns true.
				logged[0] = returnCode;
				return true;
			}
		};
		// A Remove transaction with reissue set to false is the refused case. The test expects
		// getResponse to report it with the return code ERROR.
		service.setReissue(false);
		ABSServiceHeader header = new ABSServiceHeader();
		header.setTransactionType("Remove");

		service.getResponse(header, true, "");

		assertEquals("ERROR", logged[0]);
	}
}
