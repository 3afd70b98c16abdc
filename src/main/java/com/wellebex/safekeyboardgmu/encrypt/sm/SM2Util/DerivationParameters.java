/*
 * Empty marker type for the parameters given to a derivation function's init.
 */
package com.wellebex.safekeyboardgmu.encrypt.sm.SM2Util;

public interface DerivationParameters
{
}
