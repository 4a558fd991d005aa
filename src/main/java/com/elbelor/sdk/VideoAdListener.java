/*
 * An interface with no methods; implementing it adds no behavior.
 */
package com.elbelor.sdk;

public interface VideoAdListener {
}
