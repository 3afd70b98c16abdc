/*
 * Runtime crypto exception for data of the wrong length, with or without a message.
 */
package com.wellebex.safekeyboardgmu.encrypt.sm.SM2Util;

import org.bouncycastle.crypto.RuntimeCryptoException;

public class DataLengthException extends RuntimeCryptoException {
    public DataLengthException() {

    }

    public DataLengthException(String message) {
        super(message);
    }
}
