package common;

import android.os.IInterface;

/**
 * Gives the signed-in account to a client's remote service.
 */
public interface AccountAccessor extends IInterface {
}
