package obvatia.exceptions;

/**
 * The garments needed cost more than the wearer's available budget.
 */
public class WearerGarmentsBudgetException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    private final int costs;
    private final int availableBudget;

    public WearerGarmentsBudgetException(String message, int costs, int availableBudget) {
        super(message);
        this.costs = costs;
        this.availableBudget = availableBudget;
    }

    public int getCosts() {
        return costs;
    }

    public int getAvailableBudget() {
        return availableBudget;
    }
}
