package obvatia.bl.invgen;

import java.io.Serializable;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.billing.TurnoverForecastGenerator;
import obvatia.exceptions.ServerArchipelException;

/**
 * The redesigned entry of the turnover forecast: it generates the weekly forecasts of the business
 * unit of the parameters through TurnoverForecastGenerator, which does the forecast work.
 */
@Service
@Scope(value = "prototype")
public class InvoiceGeneratorTurnoverForecast implements Serializable {

	private static final long serialVersionUID = 1L;

	public InvoiceGeneratorTurnoverForecast() {
	}

	/**
	 * Generates the forecasts of the weeks of the parameters for the customers to invoice of its
	 * business unit. The generator reads those customers itself with the same query the callers use
	 * for the list (every customer to invoice of the business unit), and logs when there are none.
	 */
	public void doGenerate(ArrayList customers, InvoiceParametersForTurnoverDTO param) throws ServerArchipelException {
		TurnoverForecastGenerator generator = Main.getBean(TurnoverForecastGenerator.class);
		generator.generateTurnoverForecast(param.getCallbackobject(), param.getBusinessUnit(), param.getForecastDate(), param.getYear(),
				param.getFromWeekNo(), param.getToWeekNo(), param.isSkip(), null);
	}
}
