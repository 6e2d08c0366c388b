// Stand-in for ksoap2's KvmSerializable (ksoap2 is not served here): the app only declares fields
// of this type, so an empty interface is all its callers need.
package org.ksoap2.serialization;

public interface KvmSerializable {
}
