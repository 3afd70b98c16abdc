/*
 * Checks SM2.encrypt by decrypting its output with BouncyCastle's SM2Engine under a fresh
 * sm2p256v1 key, and checks its error paths and those of KDF. keyPair() and decrypt() are public
 * static so LightJSAPITest can build an SM2 key string and check the keyboard's ciphertext.
 */
package com.wellebex.safekeyboardgmu.encrypt.sm.SM2Util;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class SM2Test {
    /** A fresh sm2p256v1 key pair; the public key also as {x, y} in hex. */
    public static AsymmetricCipherKeyPair keyPair(String[] xy) {
        ECKeyPairGenerator gen = new ECKeyPairGenerator();
        gen.init(new ECKeyGenerationParameters(new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1")),
                new SecureRandom()));
        AsymmetricCipherKeyPair pair = gen.generateKeyPair();
        ECPoint q = ((ECPublicKeyParameters) pair.getPublic()).getQ();
        // toString(16) gives lowercase hex without leading zeros, so a coordinate can be shorter
        // than 64 digits.
        xy[0] = q.getAffineXCoord().toBigInteger().toString(16);
        xy[1] = q.getAffineYCoord().toBigInteger().toString(16);
        return pair;
    }

    public static byte[] decrypt(AsymmetricCipherKeyPair pair, String hex) throws Exception {
        // C1C3C2 reads the ciphertext as the curve point, then the SM3 hash, then the masked text.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, pair.getPrivate());
        byte[] c = Hex.decode(hex);
        return engine.processBlock(c, 0, c.length);
    }

    @Test
    public void decryptsWithSM2EngineAndDiffersEachTime() throws Exception {
        String[] xy = new String[2];
        AsymmetricCipherKeyPair pair = keyPair(xy);
        // longer than one SM3 block of the KDF
        byte[] text = "安全键盘 password 0123456789 !@#".getBytes(StandardCharsets.UTF_8);
        // A new random value goes into each encryption, so two encryptions of one text differ.
        String c1 = SM2.encrypt(xy[0], xy[1], text), c2 = SM2.encrypt(xy[0], xy[1], text);
        assertNotEquals(c1, c2);
        // The 36-byte text gives "04", then 128 hex digits for the two 32-byte coordinates, 64 for
        // the 32-byte SM3 hash and 72 for the masked text.
        assertTrue(c1.matches("04[0-9a-f]{" + (128 + 64 + 2 * text.length) + "}"));
        assertArrayEquals(text, decrypt(pair, c1));
        assertArrayEquals(text, decrypt(pair, c2));
    }

    @Test
    public void errorPaths() {
        String[] xy = new String[2];
        keyPair(xy);
        // Adding one to y moves the point off the curve, which encrypt rejects.
        String notOnCurve = new BigInteger(xy[1], 16).add(BigInteger.ONE).toString(16);
        assertThrows(IllegalArgumentException.class, () -> SM2.encrypt(xy[0], notOnCurve, new byte[1]));
        // Empty plaintext is refused with DataLengthException.
        assertThrows(DataLengthException.class, () -> SM2.encrypt(xy[0], xy[1], new byte[0]));
        KDF kdf = new KDF(new SM3Digest());
        kdf.init(new KDFParameters(new byte[64]));
        // Offset 8 plus 33 bytes runs past a 40-byte buffer, so generateBytes throws.
        assertThrows(DataLengthException.class, () -> kdf.generateBytes(new byte[40], 8, 33));
    }
}
