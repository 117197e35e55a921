/*
 * Holds a value produced by an initializer the first time getValue is called. A sentinel in _value
 * marks a value not yet computed, and later calls return the stored result without locking.
 */
package util;

import kotlin.jvm.functions.Function0;
import java.io.Serializable;
import sentinel.UninitializedValue;

public final class Lazy<T> implements Serializable {
    public volatile Object _value;
    public Function0<? extends T> initializer;
    public final Object lock;

    public final String toString() {
        String str;
        // toString never triggers computation; it calls getValue only once a value is already
        // stored.
        if (this._value != UninitializedValue.INSTANCE) {
            str = String.valueOf(getValue());
        } else {
            str = "Lazy value not initialized yet.";
        }
        return str;
    }

    /**
     * The lock is the instance itself, so outside code synchronizing on this Lazy shares the same
     * monitor.
     */
    public Lazy(Function0 initializer) {
        this.initializer = initializer;
        this._value = UninitializedValue.INSTANCE;
        this.lock = this;
    }

    public final T getValue() {
        Object value = this._value;
        UninitializedValue uninitialized = UninitializedValue.INSTANCE;
        // Fast path: the volatile read sees a published value without taking the lock.
        if (value != uninitialized) {
            return (T) value;
        }
        Object computed;
        // checked again under the lock so the initializer runs only once
        synchronized (this.lock) {
            computed = this._value;
            if (computed == uninitialized) {
                Function0<? extends T> currentInitializer = this.initializer;
                computed = currentInitializer.invoke();
                this._value = computed;
                // Dropping the initializer lets whatever it captured be collected. If invoke
                // throws, _value stays the sentinel and the next call retries.
                this.initializer = null;
            }
        }
        return (T) computed;
    }
}
