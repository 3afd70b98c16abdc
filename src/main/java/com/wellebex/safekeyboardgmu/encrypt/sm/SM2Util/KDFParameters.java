package com.wellebex.safekeyboardgmu.encrypt.sm.SM2Util;

/**
 * The shared secret Z that the KDF derives its bytes from.
 */
public class KDFParameters implements DerivationParameters
{
    private final byte[] sharedSecret;

    public KDFParameters(byte[] sharedSecret)
    {
        this.sharedSecret = sharedSecret;
    }

    public byte[] getSharedSecret()
    {
        return sharedSecret;
    }
}
