package files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file byte for byte. The save button uses it to keep the raw PCM of a recording beside
 * the saved audio.
 */
public class FileCopier {

    public static void copy(File from, File to) throws IOException {
        // Both streams are closed even when a read or write fails. An existing target is
        // overwritten, and a missing source throws FileNotFoundException.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }
}
