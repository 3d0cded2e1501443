/*
 * Uninstantiable holder class whose extension-registration hook leaves the given registry
 * unchanged.
 */
package it.quareza.coldchain;

public final class SensorDataOuterClass {
  private SensorDataOuterClass() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
}
