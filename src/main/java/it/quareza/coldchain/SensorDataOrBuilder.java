package it.quareza.coldchain;

/**
 * Read side shared by SensorData and its Builder, so code that only reads can accept either.
 * String getters never return null: fields start as "" and setters reject null. Unset fields read
 * as "" or 0.0, so an absent value looks the same as an empty or zero one. Each Bytes getter
 * re-encodes the string as UTF-8 on every call.
 */
public interface SensorDataOrBuilder extends
    // @@protoc_insertion_point(interface_extends:SensorData)
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <code>string dataId = 1;</code>
   * @return The dataId.
   */
  java.lang.String getDataId();
  /**
   * <code>string dataId = 1;</code>
   * @return The bytes for dataId.
   */
  com.google.protobuf.ByteString
      getDataIdBytes();

  /**
   * <code>string sensor = 2;</code>
   * @return The sensor.
   */
  java.lang.String getSensor();
  /**
   * <code>string sensor = 2;</code>
   * @return The bytes for sensor.
   */
  com.google.protobuf.ByteString
      getSensorBytes();

  /**
   * <code>string receiver = 3;</code>
   * @return The receiver.
   */
  java.lang.String getReceiver();
  /**
   * <code>string receiver = 3;</code>
   * @return The bytes for receiver.
   */
  com.google.protobuf.ByteString
      getReceiverBytes();

  /**
   * <code>string source = 4;</code>
   * @return The source.
   */
  java.lang.String getSource();
  /**
   * <code>string source = 4;</code>
   * @return The bytes for source.
   */
  com.google.protobuf.ByteString
      getSourceBytes();

  /**
   * <code>string timestamp = 5;</code>
   * @return The timestamp.
   */
  java.lang.String getTimestamp();
  /**
   * <code>string timestamp = 5;</code>
   * @return The bytes for timestamp.
   */
  com.google.protobuf.ByteString
      getTimestampBytes();

  /**
   * <code>string battery = 6;</code>
   * @return The battery.
   */
  java.lang.String getBattery();
  /**
   * <code>string battery = 6;</code>
   * @return The bytes for battery.
   */
  com.google.protobuf.ByteString
      getBatteryBytes();

  /**
   * <code>double temperature = 7;</code>
   * @return The temperature.
   */
  double getTemperature();

  /**
   * <code>string status = 8;</code>
   * @return The status.
   */
  java.lang.String getStatus();
  /**
   * <code>string status = 8;</code>
   * @return The bytes for status.
   */
  com.google.protobuf.ByteString
      getStatusBytes();
}
