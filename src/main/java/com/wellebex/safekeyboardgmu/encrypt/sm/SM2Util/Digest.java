/*
 * Message digest: update feeds bytes, doFinal writes the hash at an offset, and reset starts over.
 */
package com.wellebex.safekeyboardgmu.encrypt.sm.SM2Util;

public interface Digest
{
    String getAlgorithmName();

    int getDigestSize();

    void update(byte in);

    void update(byte[] in, int inOff, int len);

    int doFinal(byte[] out, int outOff);

    void reset();
}
