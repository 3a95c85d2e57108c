package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks a packed resource (sprite sheets and maps) before it is parsed: the resource is gzip data.
 * CLDC has no inflater, so this uses java.util.zip, which the Java runtime under the emulator provides.
 */
public class Unpacker {

    public static byte[] unpack(byte[] gzipData) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gzipData));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
