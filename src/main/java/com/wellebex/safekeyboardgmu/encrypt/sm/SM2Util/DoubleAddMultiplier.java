package com.wellebex.safekeyboardgmu.encrypt.sm.SM2Util;

import java.math.BigInteger;

import org.bouncycastle.math.ec.ECPoint;

public class DoubleAddMultiplier extends AbstractECMultiplier
{
    protected ECPoint multiplyPositive(ECPoint p, BigInteger k)
    {
        // walks the bits of k from the lowest; R[0] holds the result
        ECPoint[] R = new ECPoint[]{ p.getCurve().getInfinity(), p };

        // With m = k mod 2^i, R[0] = m·p and R[1] = (2^i − m)·p hold after each step.
        int t = k.bitLength();
        for (int i = 0; i < t; i++)
        {
            int b = k.testBit(i) ? 1 : 0;
            int bp = 1 - b;
            // For k = 5 the steps give R[0] = p, then R[1] = 3p, then R[0] = 5p.
            R[bp] = R[bp].twicePlus(R[b]);
        }
        return R[0];
    }
}
