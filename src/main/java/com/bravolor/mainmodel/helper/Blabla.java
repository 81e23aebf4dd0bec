package com.bravolor.mainmodel.helper;

import java.util.zip.CRC32;

/**
 * The stored form of the reward timestamps RewardedVideoHelper keeps in preferences: the value
 * mixed with a key made from the package name, written in base 36, followed by a check sum so
 * that an edited or foreign value is refused.
 * Form: "<base36 of value xor key>.<base36 of crc32(package + body)>".
 */
public class Blabla {

    private final String packageName;
    private final long key;

    public Blabla(String packageName) {
        this.packageName = packageName == null ? "" : packageName;
        long h = 1125899906842597L;
        for (int i = 0; i < this.packageName.length(); i++) {
            h = 31 * h + this.packageName.charAt(i);
        }
        this.key = h;
    }

    private String checksum(String body) {
        CRC32 crc = new CRC32();
        crc.update((packageName + body).getBytes());
        return Long.toString(crc.getValue(), 36);
    }

    /**
     * Reads a value written by erteblah.
     *
     * @throws IllegalArgumentException when the text is empty, malformed or fails its check sum
     */
    public long aopdblah(String encoded) throws IllegalArgumentException {
        if (encoded == null || encoded.isEmpty()) {
            throw new IllegalArgumentException("empty value");
        }
        int dot = encoded.indexOf('.');
        if (dot < 1 || dot == encoded.length() - 1) {
            throw new IllegalArgumentException("malformed value");
        }
        String body = encoded.substring(0, dot);
        if (!checksum(body).equals(encoded.substring(dot + 1))) {
            throw new IllegalArgumentException("check sum mismatch");
        }
        return Long.parseLong(body, 36) ^ key;
    }

    /**
     * Writes a value in the stored form.
     */
    public String erteblah(long value) {
        String body = Long.toString(value ^ key, 36);
        return body + "." + checksum(body);
    }
}
