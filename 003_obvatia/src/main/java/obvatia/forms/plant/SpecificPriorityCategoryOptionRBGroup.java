package obvatia.forms.plant;

import java.util.Arrays;

/**
 * The specific order priority categories: those of PriorityCategoryOptionRBGroup without "all"
 * (new contract 2, renewal 3, replacement 4, increase of stock level 5).
 */
public class SpecificPriorityCategoryOptionRBGroup extends PriorityCategoryOptionRBGroup {

    public SpecificPriorityCategoryOptionRBGroup() {
        super();
        optionValues = Arrays.copyOfRange(optionValues, 1, optionValues.length);
        optionText = Arrays.copyOfRange(optionText, 1, optionText.length);
    }
}
