/*
 * Packs a manufacturer number (1 to 26999) and a sequence number (1 to 728999999) into one long,
 * manufacturer in the upper 32 bits and sequence in the lower, and converts between that long and
 * a text serial. The text holds 3 base-30 digits of manufacturer, 6 of sequence, then a checksum
 * of 1 digit (serial mod 29) or 2 digits (serial mod 877). Every constructor ends in setSerial, so
 * out-of-range parts throw NumberFormatException. 26999 and 728999999 are the largest values that
 * fit in 3 and 6 base-30 digits.
 */
package com.milador.live.driver.engine.protocol.ape;

public class PenSerialUtil
{

    private static final int SERIAL_LENGTH_ONE = 10;
    private static final int SERIAL_LENGTH_TWO = 11;
    private static final int MAX_MANUFACTURER = 26999;
    private static final int MAX_SEQUENCE_NUMBER = 728999999;
    private long serial;

    public PenSerialUtil(int manufacturer, int sequenceNbr)
    {
        setSerial(manufacturer, sequenceNbr);
    }

    public PenSerialUtil(String serialStr)
    {
        String trimmedStr = trimSerialString(serialStr);
        // Length is counted after removing separators, so "AAB-AAA-AAB-D7" becomes 11 characters
        // and is parsed with the two-digit checksum.
        if(trimmedStr.length() == 10)
            PenSerialOne(trimmedStr);
        else
        if(trimmedStr.length() == 11)
            PenSerialTwo(trimmedStr);
        else
            throw new NumberFormatException("wrong serial length: " + serialStr);
    }

    private void PenSerialOne(String trimmedStr)
    {
        if(trimmedStr.length() != 10)
            throw new NumberFormatException("wrong serial length: " + trimmedStr);
        Base30 mfr = new Base30(trimmedStr.substring(0, 3), 3);
        Base30 seqNbr = new Base30(trimmedStr.substring(3, 9), 6);
        Base30 chkSum = new Base30(trimmedStr.substring(9, 10), 1);
        setSerial(mfr.asInt(), seqNbr.asInt());
        // The checksum is recomputed from the packed value, and a mismatch throws with the
        // expected digit.
        if(getChecksumOne() != chkSum.asInt())
            throw new NumberFormatException("wrong checksum: " + chkSum + " should be: " + new Base30(getChecksumOne(), 1));
        else
            return;
    }

    private void PenSerialTwo(String trimmedStr)
    {
        if(trimmedStr.length() != 11)
            throw new NumberFormatException("wrong serial length: " + trimmedStr);
        Base30 mfr = new Base30(trimmedStr.substring(0, 3), 3);
        Base30 seqNbr = new Base30(trimmedStr.substring(3, 9), 6);
        Base30 chkSum = new Base30(trimmedStr.substring(9, 11), 2);
        setSerial(mfr.asInt(), seqNbr.asInt());
        if(getChecksumTwo() != chkSum.asInt())
            throw new NumberFormatException("wrong checksum: " + chkSum + " should be: " + new Base30(getChecksumTwo(), 2));
        else
            return;
    }

    /**
     * Unpacking and repacking the given value validates both parts and leaves an in-range value
     * unchanged.
     */
    public PenSerialUtil(long pencodepatternserial)
    {
        serial = pencodepatternserial;
        setSerial(getManufacturer(), getSequenceNumber());
    }

    private void setSerial(int manufacturer, int sequenceNbr)
    {
        if(manufacturer < 1 || manufacturer > 26999)
            throw new NumberFormatException("manufacturer out of range: " + manufacturer + " max: " + 26999);
        if(sequenceNbr < 1 || sequenceNbr > 728999999)
            throw new NumberFormatException("sequenceNumber out of range: " + sequenceNbr + " max: " + 728999999);
        // For example manufacturer 1 and sequence 1 give 4294967297.
        serial = ((long)manufacturer << 32) + (long)sequenceNbr;
    }

    private static String trimSerialString(String serialstr)
    {
        StringBuffer buff = new StringBuffer();
        for(int i = 0; i < serialstr.length(); i++)
            if(Character.isLetterOrDigit(serialstr.charAt(i)))
                buff.append(serialstr.charAt(i));

        return new String(buff);
    }

    public long getValue()
    {
        return serial;
    }

    public int getManufacturer()
    {
        return (int)(serial >>> 32);
    }

    /**
     * Lowest and highest valid serials that share this serial's manufacturer.
     */
    public long getMinValue()
    {
        return (serial & 0xffffffff00000000L) + (long)1;
    }

    public long getMaxValue()
    {
        return (serial & 0xffffffff00000000L) + (long)728999999;
    }

    public int getSequenceNumber()
    {
        return (int)(serial & 0xffffffffL);
    }

    public int getChecksum()
    {
        // Results run from 0 to 876, which fits in two base-30 digits (at most 899).
        return (int)(serial % (long)877);
    }

    private int getChecksumOne()
    {
        return (int)(serial % 29L);
    }

    private int getChecksumTwo()
    {
        return getChecksum();
    }

    /**
     * Writes val in base 36, left-padded with zeros to length; throws if the digits exceed length
     * or length exceeds 6.
     */
    private static String formatPart(int val, int length)
    {
        String s = Integer.toString(val, 36);
        String zeros = "000000";
        zeros = zeros.substring(0, length - s.length());
        s = zeros + s;
        return s;
    }

    public String toString()
    {
        String mfr = (new Base30(getManufacturer(), 3)).toString();
        String seqNbr = (new Base30(getSequenceNumber(), 6)).toString();
        String chkSum = (new Base30(getChecksumTwo(), 2)).toString();
        // For 4294967297 this yields "AAB-AAA-AAB-D7": manufacturer 1 is "AAB", sequence 1 is
        // "AAAAAB", and 4294967297 mod 877 = 117 = 3·30+27 gives "D7".
        String serialstring = (new StringBuilder(String.valueOf(mfr))).append("-").append(seqNbr.substring(0, 3)).append("-").append(seqNbr.substring(3, 6)).append("-").append(chkSum).toString().toUpperCase();
        return serialstring;
    }

    public String toHexString()
    {
        return Long.toHexString(serial).toUpperCase();
    }

    /**
     * Base-30 digits use the 30 symbols of the table, with 'A' as zero; parsed text is read most
     * significant digit first.
     */
    private class Base30
    {

        private static final String baseTbl = "ABCDEFGHJKMNPQRSTUWXYZ23456789";
        private static final int BASE = 30;
        private int number;
        private int size;

        public Base30(String stringPart, int length)
        {
            int val = 0;
            int number = 0;
            for(int i = 0; i < stringPart.length(); i++)
            {
                // Lower-case letters are not in the table and throw, even though trimming keeps
                // them.
                val = "ABCDEFGHJKMNPQRSTUWXYZ23456789".indexOf(stringPart.charAt(i));
                if(val < 0)
                    throw new NumberFormatException("Invalid character: " + stringPart.charAt(i));
                // No overflow check, but six digits reach at most 728999999, which fits in an int.
                number = number * 30 + val;
            }

            this.number = number;
            size = length;
        }

        public Base30(int number, int size)
        {
            this.number = number;
            this.size = size;
        }

        public int asInt()
        {
            return number;
        }

        public String toString()
        {
            int n = number;
            StringBuffer result = new StringBuffer(size);
            for(int i = 0; i < size; i++)
            {
                // Digits are produced least significant first and reversed at the end; exactly
                // size digits are written, padding with 'A' and dropping any higher digits.
                char d = "ABCDEFGHJKMNPQRSTUWXYZ23456789".charAt(n % 30);
                result.append(d);
                n /= 30;
            }

            return result.reverse().toString();
        }
    }

}
