package obvatia.exceptions;

/**
 * The garments needed cost more than the wearer's available budget.
 */
public class WearerGarmentsBudgetException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public WearerGarmentsBudgetException(String message, int costs, int availableBudget) {
        super(message);
    }
}
