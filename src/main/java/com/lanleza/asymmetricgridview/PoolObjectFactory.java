/*
 * Contract for producing instances of T on demand through createObject.
 */
package com.lanleza.asymmetricgridview;

public interface PoolObjectFactory<T> {
    T createObject();
}
