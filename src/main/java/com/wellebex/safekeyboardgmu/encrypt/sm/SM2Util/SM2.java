package com.wellebex.safekeyboardgmu.encrypt.sm.SM2Util;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECMultiplier;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM2 public-key encryption (GB/T 32918.4) on the sm2p256v1 curve.
 */
public class SM2
{
    private static final X9ECParameters SM2P256V1 = GMNamedCurves.getByName("sm2p256v1");

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * x and y are the public key's coordinates in hex. Gives C1 (04 || x1 || y1) || C3 || C2 in
     * lowercase hex; a new random k each call, so each ciphertext differs.
     */
    public static String encrypt(String x, String y, byte[] data)
    {
        if (data.length == 0)
        {
            // the key stream t would be empty, never one that is not all zeros
            throw new DataLengthException("no data to encrypt");
        }
        ECPoint pb = SM2P256V1.getCurve().validatePoint(new BigInteger(x, 16), new BigInteger(y, 16));
        BigInteger n = SM2P256V1.getN();
        ECMultiplier multiplier = new DoubleAddMultiplier();
        DigestDerivationFunction kdf = new KDF(new SM3Digest());

        byte[] c1, x2, y2;
        byte[] c2 = new byte[data.length];
        do
        {
            BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), RANDOM);
            c1 = multiplier.multiply(SM2P256V1.getG(), k).normalize().getEncoded(false);
            ECPoint s = multiplier.multiply(pb, k).normalize();
            x2 = s.getAffineXCoord().getEncoded();
            y2 = s.getAffineYCoord().getEncoded();
            kdf.init(new KDFParameters(Arrays.concatenate(x2, y2)));
            kdf.generateBytes(c2, 0, c2.length);
        }
        while (new BigInteger(1, c2).signum() == 0);

        for (int i = 0; i < data.length; i++)
        {
            c2[i] ^= data[i];
        }

        Digest digest = kdf.getDigest();
        byte[] c3 = new byte[digest.getDigestSize()];
        digest.update(x2, 0, x2.length);
        digest.update(data, 0, data.length);
        digest.update(y2, 0, y2.length);
        digest.doFinal(c3, 0);

        return Hex.toHexString(Arrays.concatenate(c1, c3, c2));
    }
}
