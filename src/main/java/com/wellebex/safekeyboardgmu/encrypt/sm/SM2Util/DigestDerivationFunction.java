/*
 * Derivation function that exposes the digest it is built on.
 */
package com.wellebex.safekeyboardgmu.encrypt.sm.SM2Util;

public interface DigestDerivationFunction
        extends DerivationFunction
{
    Digest getDigest();
}
