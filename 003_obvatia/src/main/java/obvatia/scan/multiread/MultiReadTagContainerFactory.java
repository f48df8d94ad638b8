/*
 * Chooses the tag container for a screen: type 5 gets the stack check container and every other
 * value the simple one, and each receives the screen type.
 */
package obvatia.scan.multiread;

public class MultiReadTagContainerFactory {

    public static MultiReadTagContainer getMultiReadTagContainer(int screenType) {
        // screen type 5 is the stack check screen
        if (screenType == 5)
            return new StackCheckMultiReadTagContainer(screenType);
        else
            return new SimpleMultiReadTagContainer(screenType);
    }
}
