/*
 * Opens a FileWriter in the platform default charset, or in a given charset, where a null charset
 * falls back to the default. The constructors that take a name wrap it in a File and delegate.
 */
package obvatia.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * A file writer in the file encoding of the machine (file.encoding), or in the given charset.
 */
public class FileEncodingWriter extends FileWriter {

	public FileEncodingWriter(File file) throws IOException {
		this(file, false);
	}

	public FileEncodingWriter(File file, boolean append) throws IOException {
		super(file, Charset.defaultCharset(), append);
	}

	public FileEncodingWriter(String fileName) throws IOException {
		this(new File(fileName), false);
	}

	public FileEncodingWriter(String fileName, boolean append) throws IOException {
		this(new File(fileName), append);
	}

	public FileEncodingWriter(String fileName, Charset charset) throws IOException {
		this(new File(fileName), charset);
	}

	public FileEncodingWriter(File file, Charset charset) throws IOException {
		// This constructor overwrites the file, since there is no append option together with a
		// charset.
		super(file, charset == null ? Charset.defaultCharset() : charset);
	}
}
