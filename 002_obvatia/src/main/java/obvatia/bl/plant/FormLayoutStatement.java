package obvatia.bl.plant;

import java.io.Serializable;

/**
 * Statement settings of a form layout (FORMLAYOUTSTATEMENT): how the statement is sent (usage 0 free,
 * 1 never by e-mail, 2 always by e-mail) and whether statement handling is charged.
 */
public class FormLayoutStatement implements Serializable {

	private static final long serialVersionUID = 1L;

	private int usage;
	private boolean chargeStatementHandling;

	public int getUsage() {
		return usage;
	}

	public void setUsage(int usage) {
		this.usage = usage;
	}

	public boolean isChargeStatementHandling() {
		return chargeStatementHandling;
	}

	public void setChargeStatementHandling(boolean chargeStatementHandling) {
		this.chargeStatementHandling = chargeStatementHandling;
	}
}
