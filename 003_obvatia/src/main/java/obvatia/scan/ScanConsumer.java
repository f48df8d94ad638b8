package obvatia.scan;

import java.util.function.Consumer;

/**
 * Receives the ScanEvent of each code that a scan field accepted or rejected.
 */
@FunctionalInterface
public interface ScanConsumer extends Consumer<ScanEvent> {
}
