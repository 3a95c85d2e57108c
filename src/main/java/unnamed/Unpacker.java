package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks a packed resource (sprite sheets and maps) before it is parsed: the resource is gzip data.
 * CLDC has no inflater, so this uses java.util.zip, which the Java runtime under the emulator provides.
 */
public class Unpacker {

    public static byte[] unpack(byte[] gzipData) throws IOException {
        return GameUtil.readAllBytes(new GZIPInputStream(new ByteArrayInputStream(gzipData)));
    }
}
