/*
 * Mode numbers for setEncryptMode; getCiphertextByte switches on them, and 0, the default, matches
 * none.
 */
package com.wellebex.safekeyboardgmu.utils;

/**
 * The encryption modes of SafeInputText.setEncryptMode.
 */
public class Constant {
    public static final int AES_ENCYPTION = 1;
    public static final int RSA_ENCYPTION = 2;
    public static final int SM2_ENCYPTION = 3;
    public static final int SM3_ENCYPTION = 4;
    public static final int SM4_ENCYPTION = 5;
    public static final int MD5_ENCYPTION = 6;
}
