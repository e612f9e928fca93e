package com.zallarix.zmgamesdk.core.misc;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Stream helpers.
 */
public class IoUtil {

    /** Closes it if not null, ignoring a failure to close. */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Copies all the reader holds to the writer; neither is closed. */
    public static void copy(Reader reader, Writer writer) throws IOException {
        char[] buf = new char[4096];
        int n;
        while ((n = reader.read(buf)) != -1) {
            writer.write(buf, 0, n);
        }
    }
}
