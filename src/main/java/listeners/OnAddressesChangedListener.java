/*
 * Delivers both ride endpoints in one call, so a change to one arrives with the other null.
 */
package listeners;

import android.location.Address;

/**
 * Told when the origin or destination of a ride changes; a null address is unchanged.
 */
public interface OnAddressesChangedListener {
    void onAddressesChanged(Address originAddress, Address destinationAddress);
}
