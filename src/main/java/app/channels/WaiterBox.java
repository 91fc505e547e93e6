package app.channels;

import i7.m2_2;

/**
 * Holds one m2_2 handle; toString prints it as WaiterEB(...).
 */
public final class WaiterBox {
    public final m2_2 waiter;

    public WaiterBox(m2_2 handle) {
        this.waiter = handle;
    }

    @Override
    public String toString() {
        return "WaiterEB(" + waiter + ')';
    }
}
