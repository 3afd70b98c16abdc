/*
 * Derives bytes: init takes parameters, then generateBytes fills len bytes of out starting at
 * outOff.
 */
package com.wellebex.safekeyboardgmu.encrypt.sm.SM2Util;

public interface DerivationFunction
{
    void init(DerivationParameters param);


    int generateBytes(byte[] out, int outOff, int len)
            throws DataLengthException, IllegalArgumentException;
}
