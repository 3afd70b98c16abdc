/*
 * Fills an output buffer with key stream derived from the secret that init stores. init must run
 * before generateBytes, because z is hashed for every block. Each doFinal also resets the digest
 * this object shares through getDigest, so SM2 can reuse it afterwards for its own hash.
 */
package com.wellebex.safekeyboardgmu.encrypt.sm.SM2Util;

import org.bouncycastle.util.Pack;

/**
 * The key derivation function of GB/T 32918.4: Hash(Z || ct) for ct = 1, 2, ... as a 32-bit
 * big-endian counter, joined and cut to the length asked for.
 */
public class KDF implements DigestDerivationFunction
{
    private final Digest digest;

    private byte[] z;

    public KDF(Digest digest)
    {
        this.digest = digest;
    }

    public void init(DerivationParameters param)
    {
        z = ((KDFParameters) param).getSharedSecret();
    }

    public Digest getDigest()
    {
        return digest;
    }

    public int generateBytes(byte[] out, int outOff, int len)
            throws DataLengthException, IllegalArgumentException
    {
        if (out.length - len < outOff)
        {
            throw new DataLengthException("output buffer too small");
        }

        byte[] hash = new byte[digest.getDigestSize()];
        byte[] ct = new byte[4];
        // For example, with SM3's 32-byte hash and len 40, counter 1 fills bytes 0 to 31 and
        // counter 2 copies 8 more, so 40 is returned.
        for (int done = 0, i = 1; done < len; done += hash.length, i++)
        {
            Pack.intToBigEndian(i, ct, 0);
            digest.update(z, 0, z.length);
            digest.update(ct, 0, ct.length);
            digest.doFinal(hash, 0);
            System.arraycopy(hash, 0, out, outOff + done, Math.min(hash.length, len - done));
        }
        return len;
    }
}
