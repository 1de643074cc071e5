/*
 * Gzips a byte array entirely in memory, returns the compressed bytes and logs both sizes.
 */
package com.rallevia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public final class GzipCompressor implements Compressor {

    public GzipCompressor() {
    }

    @Override
    public final byte[] compress(byte[] data) throws IOException {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream underlyingFileStream = new GZIPOutputStream(bytes);

        // now write the data to the gzip stream
        underlyingFileStream.write(data);
        // finish writes the remaining deflate output and the gzip trailer; reading the buffer
        // before this would give a truncated stream.
        underlyingFileStream.finish();
        underlyingFileStream.close();

        // output
        byte[] result = bytes.toByteArray();
        bytes.close();
        Logger.debug("Gzipper " + data.length + " bytes to " + result.length + " bytes");
        return result;
    }
}
