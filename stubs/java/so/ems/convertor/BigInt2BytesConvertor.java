/*
 * Stand-in for the ASYCUDA EMS library: the id of a stored file (a number)
 * kept in a byte[] field.
 */
package so.ems.convertor;

import java.math.BigInteger;

public final class BigInt2BytesConvertor {
    public static final BigInt2BytesConvertor INSTANCE = new BigInt2BytesConvertor();
    private BigInt2BytesConvertor() { }
    public byte[] toBytes(BigInteger i) { return i == null ? null : i.toByteArray(); }
    public BigInteger fromBytes(byte[] b) { return b == null || b.length == 0 ? null : new BigInteger(b); }
}
