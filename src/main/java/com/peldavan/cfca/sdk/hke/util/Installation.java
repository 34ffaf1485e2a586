/*
 * Returns an id for this installation that stays the same until the app's files are removed. The
 * first call writes a random UUID as UTF-8 to a file named INSTALLATION in the files dir, and
 * every call reads that file back whole. The method is synchronized on the class so that two
 * threads cannot both find the file missing and write different ids.
 */
package com.peldavan.cfca.sdk.hke.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * This installation's id: a random UUID written once to a file in the app's files dir and read
 * back on every later call.
 */
public final class Installation {

    private static final String INSTALLATION = "INSTALLATION";

    private Installation() {
    }

    public static synchronized String id(Context context) {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!installation.exists()) {
                FileOutputStream out = new FileOutputStream(installation);
                try {
                    out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            // The buffer is sized from the file's length, so readFully takes the whole file; a
            // UUID string is 36 bytes.
            byte[] bytes = new byte[(int) installation.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(installation));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            // Any IOException from writing or reading escapes unchecked, so callers need no throws
            // clause but do get a RuntimeException on failure.
            throw new RuntimeException(e);
        }
    }
}
