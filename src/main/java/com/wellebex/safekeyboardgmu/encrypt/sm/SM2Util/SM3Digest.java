package com.wellebex.safekeyboardgmu.encrypt.sm.SM2Util;

/**
 * The SM3 hash (GB/T 32905) as this package's Digest.
 */
public class SM3Digest extends org.bouncycastle.crypto.digests.SM3Digest implements Digest
{
}
