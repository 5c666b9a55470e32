/*
 * The callback a wizard page implements to display the current start and end addresses together.
 */
package listeners;

import android.location.Address;

/**
 * A page of the ride-order wizard that shows the chosen start and end addresses; either may be
 * null while it is not chosen yet.
 */
public interface AddressListener {
    void showAddresses(Address startAddress, Address endAddress);
}
