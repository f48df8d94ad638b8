/*
 * Tests ProxyAppServer.printLabelDirectly with print queue entries whose LabelPrinter points at a
 * JUnit temporary folder. An entry with text becomes a file named from its queue ID, and an entry
 * with a null buffer leaves no file. A blank print directory makes the call throw
 * ServerArchipelException.
 */
package obvatia.proxy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.exceptions.ServerArchipelException;

/**
 * The labels that the server leaves to the client are written as print files into the print
 * directory of their label printer; the labels that the server printed itself are skipped.
 */
class ProxyAppServerPrintLabelTest {

	@TempDir
	Path dir;

	/**
	 * Builds one queue entry on printer 1. A null line leaves the buffer null, which stands for a
	 * label the server printed itself.
	 */
	private PrintQueue printQueue(long id, String line, String printDirectory) {
		LabelPrinter printer = new LabelPrinter(1);
		printer.setPrintDirectory(printDirectory);
		PrintQueue pq = new PrintQueue(id);
		pq.setLabelPrinter(printer);
		pq.setStringBufferToPrint(line == null ? null : new StringBuffer(line));
		return pq;
	}

	@Test
	void printsTheClientLabelsOnly() throws Exception {
		ProxyAppServer.getInstance().printLabelDirectly(Arrays.asList(printQueue(7, "L1;A", dir.toString()),
				printQueue(8, null, dir.toString())));

		try (java.util.stream.Stream<Path> files = Files.list(dir)) {
			// Exactly one file is written, PQ7.txt, named from queue ID 7; entry 8 wrote nothing.
			assertArrayEquals(new Object[] { dir.resolve("PQ7.txt") }, files.toArray());
		}
		assertEquals("L1;A", new String(Files.readAllBytes(dir.resolve("PQ7.txt"))));
	}

	@Test
	void aPrinterWithoutDirectoryIsRefused() {
		// A directory of a single space counts as no directory.
		assertThrows(ServerArchipelException.class,
				() -> ProxyAppServer.getInstance().printLabelDirectly(Arrays.asList(printQueue(9, "L", " "))));
	}
}
