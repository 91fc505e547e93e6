package app.channels;

import kotlinx.coroutines.Waiter;

/**
 * Holds one Waiter handle; toString prints it as WaiterEB(...).
 */
public final class WaiterBox {
    public final Waiter waiter;

    public WaiterBox(Waiter handle) {
        this.waiter = handle;
    }

    @Override
    public String toString() {
        return "WaiterEB(" + waiter + ')';
    }
}
