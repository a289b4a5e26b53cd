/*
 * Returns an id for this installation. On the first call it writes a random UUID to a file in the
 * app's private files directory; every later call reads that file back as UTF-8. id is
 * synchronized, so two threads calling it cannot both find the file missing and write two
 * different ids. An IOException is rethrown unchecked.
 */
package com.valtebex.mervyn.parameters;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * The id of this installation: made once, kept in a private file, and read back ever after.
 */
public class Installation {
    private static final String INSTALLATION = "INSTALLATION";

    public synchronized static String id(Context context) {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!installation.exists())
                writeInstallationFile(installation);
            return readInstallationFile(installation);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only tests whether the file exists and never creates it, so it turns true once id has run on
     * this install.
     */
    public static boolean isAlreadyInstalled(Context context) {
        return new File(context.getFilesDir(), INSTALLATION).exists();
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The whole file is read. A UUID string is 36 ASCII characters, so casting the length to
        // int cannot overflow here.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes, "UTF-8");
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
        out.close();
    }
}
