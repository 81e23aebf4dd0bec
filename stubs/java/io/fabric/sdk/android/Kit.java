/*
 * Stand-in for Fabric's Kit (outside library/service, not served here): the base type of what
 * {@link Fabric#with} is given. It carries nothing; the stand-in Fabric only names its kits in
 * the log.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
