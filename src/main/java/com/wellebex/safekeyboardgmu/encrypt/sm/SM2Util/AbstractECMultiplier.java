/*
 * Multiplies elliptic-curve points by a scalar, handling sign and zero here and leaving positive
 * scalars to subclasses. A zero scalar or a point at infinity gives the curve's infinity.
 */
package com.wellebex.safekeyboardgmu.encrypt.sm.SM2Util;

import java.math.BigInteger;

import org.bouncycastle.math.ec.ECMultiplier;
import org.bouncycastle.math.ec.ECPoint;

public abstract class AbstractECMultiplier implements ECMultiplier
{
    public ECPoint multiply(ECPoint p, BigInteger k)
    {
        int sign = k.signum();
        if (sign == 0 || p.isInfinity())
        {
            return p.getCurve().getInfinity();
        }

        ECPoint positive = multiplyPositive(p, k.abs());
        // For example, k=-3 computes p multiplied by 3 and then negates the result.
        ECPoint result = sign > 0 ? positive : positive.negate();

        return result;
    }

    protected abstract ECPoint multiplyPositive(ECPoint p, BigInteger k);
}
