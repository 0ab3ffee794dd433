/*
 * Hashes a file's bytes with MD5, reading in 8 KB chunks, and returns lowercase hex.
 */
package com.mivinex.pingke.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of files.
 */
public class Md5Utils {

    /**
     * The file's MD5 in lowercase hex.
     */
    public static String getFileMd5(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Wrapped so callers handle only IOException.
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop; the digest covers every byte
            // read.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // Signum 1 keeps the value non-negative, and %032x pads leading zeros, so a digest
        // starting 0x0a gives "0a…" rather than a 31-character string.
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }
}
