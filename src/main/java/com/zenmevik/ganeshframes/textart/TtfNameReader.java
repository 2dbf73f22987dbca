/*
 * Pulls a font's display name out of a TrueType file by walking its table directory to the table
 * tagged 0x6e616d65 and scanning that table's records. Every read goes through one
 * RandomAccessFile held in a field. readFontName opens it and its finally block closes it, so the
 * helpers work only during that call.
 */
package com.zenmevik.ganeshframes.textart;

import java.io.IOException;
import java.io.RandomAccessFile;

class TtfNameReader {
    private RandomAccessFile file = null;

    private int readUnsignedByte() throws IOException {
        return (file.read() & 0xff);
    }

    /**
     * Big-endian 16-bit read from a byte array; for example, bytes 0x01 and 0x2C give 300.
     */
    private int readShortAt(byte[] data, int offset) {
        return (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xff));
    }

    /**
     * Relies on a single read call filling the buffer. A short read throws, and readFontName then
     * returns null.
     */
    private void readFully(byte[] buffer) throws IOException {
        int nRead = file.read(buffer);
        if (nRead != buffer.length) {
            throw new IOException();
        }
    }

    private int readUnsignedShort() throws IOException {
        return (readUnsignedByte() << 8) | readUnsignedByte();
    }

    private int readInt() throws IOException {
        return (readUnsignedByte() << 24) | (readUnsignedByte() << 16) | (readUnsignedByte() << 8)
                | readUnsignedByte();
    }

    /**
     * Returns null for an unknown version, for an I/O failure or when no record matches.
     */
    public String readFontName(String ttfPath) {
        try {
            file = new RandomAccessFile(ttfPath, "r");
            int version = readInt();

            if (version != 0x74727565 && version != 0x00010000) {
                // not a valid file
                return null;
            }

            final int num_tables = readUnsignedShort();
            readUnsignedShort();// searchRange
            readUnsignedShort();// entrySelector
            readUnsignedShort();// rangeShift

            // Each directory entry is 16 bytes: tag, checksum, offset and length, each read as a
            // 32-bit int.
            for (int i = 0; i < num_tables; i++) {
                final int tag = readInt();
                readInt();// checksum
                final int offsetT = readInt();
                final int length = readInt();

                if (tag == 0x6e616d65) {// tag name

                    byte[] dat = new byte[length];
                    file.seek(offsetT);
                    readFully(dat);
                    int numRecords = readShortAt(dat, 2);// number of records
                    int name_offset = readShortAt(dat, 4);
                    // Records are 12 bytes after a 6-byte header, so record 2 starts at 30, its
                    // length is at 38 and its string offset is at 40. That offset is added to the
                    // header's offset before slicing.
                    for (int ii = 0; ii < numRecords; ii++) {
                        int offset = ii * 12 + 6;
                        int platformID = readShortAt(dat, offset);
                        int encodingID = readShortAt(dat, offset + 6);
                        // Matches when the record's first field is 1 and the field 6 bytes in is
                        // 4; the first matching record is returned.
                        if (encodingID == 4 && platformID == 1) {// Macintosh
                            int name_length = readShortAt(dat, offset + 8);
                            int name_offs = readShortAt(dat, offset + 10) + name_offset;
                            // Keeps the slice inside the table's bytes, so a bad length or offset
                            // skips the record instead of throwing.
                            if (name_offs >= 0 && (name_offs + name_length) <= dat.length) {
                                // Decoded with the platform default charset.
                                return new String(dat, name_offs, name_length);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Unreadable, including a missing file: no name.
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    // Nothing more is read from it.
                }
            }
        }
        return null;
    }
}
