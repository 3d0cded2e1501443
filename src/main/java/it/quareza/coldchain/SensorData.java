package it.quareza.coldchain;

public final class SensorData extends
    com.google.protobuf.GeneratedMessageLite<
        SensorData, SensorData.Builder> implements
    // @@protoc_insertion_point(message_implements:SensorData)
    SensorDataOrBuilder {
  private SensorData() {
    dataId_ = "";
    sensor_ = "";
    receiver_ = "";
    source_ = "";
    timestamp_ = "";
    battery_ = "";
    status_ = "";
  }
  public static final int DATAID_FIELD_NUMBER = 1;
  private java.lang.String dataId_;
  /**
   * <code>string dataId = 1;</code>
   * @return The dataId.
   */
  @java.lang.Override
  public java.lang.String getDataId() {
    return dataId_;
  }
  /**
   * <code>string dataId = 1;</code>
   * @return The bytes for dataId.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getDataIdBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(dataId_);
  }
  /**
   * <code>string dataId = 1;</code>
   * @param value The dataId to set.
   */
  private void setDataId(
      java.lang.String value) {
    value.getClass();
  dataId_ = value;
  }
  /**
   * <code>string dataId = 1;</code>
   */
  private void clearDataId() {

    dataId_ = getDefaultInstance().getDataId();
  }
  /**
   * <code>string dataId = 1;</code>
   * @param value The bytes for dataId to set.
   */
  private void setDataIdBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    dataId_ = value.toStringUtf8();

  }

  public static final int SENSOR_FIELD_NUMBER = 2;
  private java.lang.String sensor_;
  /**
   * <code>string sensor = 2;</code>
   * @return The sensor.
   */
  @java.lang.Override
  public java.lang.String getSensor() {
    return sensor_;
  }
  /**
   * <code>string sensor = 2;</code>
   * @return The bytes for sensor.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getSensorBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(sensor_);
  }
  /**
   * <code>string sensor = 2;</code>
   * @param value The sensor to set.
   */
  private void setSensor(
      java.lang.String value) {
    value.getClass();
  sensor_ = value;
  }
  /**
   * <code>string sensor = 2;</code>
   */
  private void clearSensor() {

    sensor_ = getDefaultInstance().getSensor();
  }
  /**
   * <code>string sensor = 2;</code>
   * @param value The bytes for sensor to set.
   */
  private void setSensorBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    sensor_ = value.toStringUtf8();

  }

  public static final int RECEIVER_FIELD_NUMBER = 3;
  private java.lang.String receiver_;
  /**
   * <code>string receiver = 3;</code>
   * @return The receiver.
   */
  @java.lang.Override
  public java.lang.String getReceiver() {
    return receiver_;
  }
  /**
   * <code>string receiver = 3;</code>
   * @return The bytes for receiver.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getReceiverBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(receiver_);
  }
  /**
   * <code>string receiver = 3;</code>
   * @param value The receiver to set.
   */
  private void setReceiver(
      java.lang.String value) {
    value.getClass();
  receiver_ = value;
  }
  /**
   * <code>string receiver = 3;</code>
   */
  private void clearReceiver() {

    receiver_ = getDefaultInstance().getReceiver();
  }
  /**
   * <code>string receiver = 3;</code>
   * @param value The bytes for receiver to set.
   */
  private void setReceiverBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    receiver_ = value.toStringUtf8();

  }

  public static final int SOURCE_FIELD_NUMBER = 4;
  private java.lang.String source_;
  /**
   * <code>string source = 4;</code>
   * @return The source.
   */
  @java.lang.Override
  public java.lang.String getSource() {
    return source_;
  }
  /**
   * <code>string source = 4;</code>
   * @return The bytes for source.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getSourceBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(source_);
  }
  /**
   * <code>string source = 4;</code>
   * @param value The source to set.
   */
  private void setSource(
      java.lang.String value) {
    value.getClass();
  source_ = value;
  }
  /**
   * <code>string source = 4;</code>
   */
  private void clearSource() {

    source_ = getDefaultInstance().getSource();
  }
  /**
   * <code>string source = 4;</code>
   * @param value The bytes for source to set.
   */
  private void setSourceBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    source_ = value.toStringUtf8();

  }

  public static final int TIMESTAMP_FIELD_NUMBER = 5;
  private java.lang.String timestamp_;
  /**
   * <code>string timestamp = 5;</code>
   * @return The timestamp.
   */
  @java.lang.Override
  public java.lang.String getTimestamp() {
    return timestamp_;
  }
  /**
   * <code>string timestamp = 5;</code>
   * @return The bytes for timestamp.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getTimestampBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(timestamp_);
  }
  /**
   * <code>string timestamp = 5;</code>
   * @param value The timestamp to set.
   */
  private void setTimestamp(
      java.lang.String value) {
    value.getClass();
  timestamp_ = value;
  }
  /**
   * <code>string timestamp = 5;</code>
   */
  private void clearTimestamp() {

    timestamp_ = getDefaultInstance().getTimestamp();
  }
  /**
   * <code>string timestamp = 5;</code>
   * @param value The bytes for timestamp to set.
   */
  private void setTimestampBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    timestamp_ = value.toStringUtf8();

  }

  public static final int BATTERY_FIELD_NUMBER = 6;
  private java.lang.String battery_;
  /**
   * <code>string battery = 6;</code>
   * @return The battery.
   */
  @java.lang.Override
  public java.lang.String getBattery() {
    return battery_;
  }
  /**
   * <code>string battery = 6;</code>
   * @return The bytes for battery.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getBatteryBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(battery_);
  }
  /**
   * <code>string battery = 6;</code>
   * @param value The battery to set.
   */
  private void setBattery(
      java.lang.String value) {
    value.getClass();
  battery_ = value;
  }
  /**
   * <code>string battery = 6;</code>
   */
  private void clearBattery() {

    battery_ = getDefaultInstance().getBattery();
  }
  /**
   * <code>string battery = 6;</code>
   * @param value The bytes for battery to set.
   */
  private void setBatteryBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    battery_ = value.toStringUtf8();

  }

  public static final int TEMPERATURE_FIELD_NUMBER = 7;
  private double temperature_;
  /**
   * <code>double temperature = 7;</code>
   * @return The temperature.
   */
  @java.lang.Override
  public double getTemperature() {
    return temperature_;
  }
  /**
   * <code>double temperature = 7;</code>
   * @param value The temperature to set.
   */
  private void setTemperature(double value) {
    
    temperature_ = value;
  }
  /**
   * <code>double temperature = 7;</code>
   */
  private void clearTemperature() {

    temperature_ = 0D;
  }

  public static final int STATUS_FIELD_NUMBER = 8;
  private java.lang.String status_;
  /**
   * <code>string status = 8;</code>
   * @return The status.
   */
  @java.lang.Override
  public java.lang.String getStatus() {
    return status_;
  }
  /**
   * <code>string status = 8;</code>
   * @return The bytes for status.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getStatusBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(status_);
  }
  /**
   * <code>string status = 8;</code>
   * @param value The status to set.
   */
  private void setStatus(
      java.lang.String value) {
    value.getClass();
  status_ = value;
  }
  /**
   * <code>string status = 8;</code>
   */
  private void clearStatus() {

    status_ = getDefaultInstance().getStatus();
  }
  /**
   * <code>string status = 8;</code>
   * @param value The bytes for status to set.
   */
  private void setStatusBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    status_ = value.toStringUtf8();

  }

  public static SensorData parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static SensorData parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static SensorData parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static SensorData parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static SensorData parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static SensorData parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static SensorData parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static SensorData parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static SensorData parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static SensorData parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static SensorData parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static SensorData parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(SensorData prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Protobuf type {@code SensorData}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        SensorData, Builder> implements
      // @@protoc_insertion_point(builder_implements:SensorData)
      it.quareza.coldchain.SensorDataOrBuilder {
    // Construct using it.quareza.coldchain.SensorData.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>string dataId = 1;</code>
     * @return The dataId.
     */
    @java.lang.Override
    public java.lang.String getDataId() {
      return instance.getDataId();
    }
    /**
     * <code>string dataId = 1;</code>
     * @return The bytes for dataId.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getDataIdBytes() {
      return instance.getDataIdBytes();
    }
    /**
     * <code>string dataId = 1;</code>
     * @param value The dataId to set.
     * @return This builder for chaining.
     */
    public Builder setDataId(
        java.lang.String value) {
      copyOnWrite();
      instance.setDataId(value);
      return this;
    }
    /**
     * <code>string dataId = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearDataId() {
      copyOnWrite();
      instance.clearDataId();
      return this;
    }
    /**
     * <code>string dataId = 1;</code>
     * @param value The bytes for dataId to set.
     * @return This builder for chaining.
     */
    public Builder setDataIdBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setDataIdBytes(value);
      return this;
    }

    /**
     * <code>string sensor = 2;</code>
     * @return The sensor.
     */
    @java.lang.Override
    public java.lang.String getSensor() {
      return instance.getSensor();
    }
    /**
     * <code>string sensor = 2;</code>
     * @return The bytes for sensor.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getSensorBytes() {
      return instance.getSensorBytes();
    }
    /**
     * <code>string sensor = 2;</code>
     * @param value The sensor to set.
     * @return This builder for chaining.
     */
    public Builder setSensor(
        java.lang.String value) {
      copyOnWrite();
      instance.setSensor(value);
      return this;
    }
    /**
     * <code>string sensor = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearSensor() {
      copyOnWrite();
      instance.clearSensor();
      return this;
    }
    /**
     * <code>string sensor = 2;</code>
     * @param value The bytes for sensor to set.
     * @return This builder for chaining.
     */
    public Builder setSensorBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setSensorBytes(value);
      return this;
    }

    /**
     * <code>string receiver = 3;</code>
     * @return The receiver.
     */
    @java.lang.Override
    public java.lang.String getReceiver() {
      return instance.getReceiver();
    }
    /**
     * <code>string receiver = 3;</code>
     * @return The bytes for receiver.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getReceiverBytes() {
      return instance.getReceiverBytes();
    }
    /**
     * <code>string receiver = 3;</code>
     * @param value The receiver to set.
     * @return This builder for chaining.
     */
    public Builder setReceiver(
        java.lang.String value) {
      copyOnWrite();
      instance.setReceiver(value);
      return this;
    }
    /**
     * <code>string receiver = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearReceiver() {
      copyOnWrite();
      instance.clearReceiver();
      return this;
    }
    /**
     * <code>string receiver = 3;</code>
     * @param value The bytes for receiver to set.
     * @return This builder for chaining.
     */
    public Builder setReceiverBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setReceiverBytes(value);
      return this;
    }

    /**
     * <code>string source = 4;</code>
     * @return The source.
     */
    @java.lang.Override
    public java.lang.String getSource() {
      return instance.getSource();
    }
    /**
     * <code>string source = 4;</code>
     * @return The bytes for source.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getSourceBytes() {
      return instance.getSourceBytes();
    }
    /**
     * <code>string source = 4;</code>
     * @param value The source to set.
     * @return This builder for chaining.
     */
    public Builder setSource(
        java.lang.String value) {
      copyOnWrite();
      instance.setSource(value);
      return this;
    }
    /**
     * <code>string source = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearSource() {
      copyOnWrite();
      instance.clearSource();
      return this;
    }
    /**
     * <code>string source = 4;</code>
     * @param value The bytes for source to set.
     * @return This builder for chaining.
     */
    public Builder setSourceBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setSourceBytes(value);
      return this;
    }

    /**
     * <code>string timestamp = 5;</code>
     * @return The timestamp.
     */
    @java.lang.Override
    public java.lang.String getTimestamp() {
      return instance.getTimestamp();
    }
    /**
     * <code>string timestamp = 5;</code>
     * @return The bytes for timestamp.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getTimestampBytes() {
      return instance.getTimestampBytes();
    }
    /**
     * <code>string timestamp = 5;</code>
     * @param value The timestamp to set.
     * @return This builder for chaining.
     */
    public Builder setTimestamp(
        java.lang.String value) {
      copyOnWrite();
      instance.setTimestamp(value);
      return this;
    }
    /**
     * <code>string timestamp = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearTimestamp() {
      copyOnWrite();
      instance.clearTimestamp();
      return this;
    }
    /**
     * <code>string timestamp = 5;</code>
     * @param value The bytes for timestamp to set.
     * @return This builder for chaining.
     */
    public Builder setTimestampBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setTimestampBytes(value);
      return this;
    }

    /**
     * <code>string battery = 6;</code>
     * @return The battery.
     */
    @java.lang.Override
    public java.lang.String getBattery() {
      return instance.getBattery();
    }
    /**
     * <code>string battery = 6;</code>
     * @return The bytes for battery.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getBatteryBytes() {
      return instance.getBatteryBytes();
    }
    /**
     * <code>string battery = 6;</code>
     * @param value The battery to set.
     * @return This builder for chaining.
     */
    public Builder setBattery(
        java.lang.String value) {
      copyOnWrite();
      instance.setBattery(value);
      return this;
    }
    /**
     * <code>string battery = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearBattery() {
      copyOnWrite();
      instance.clearBattery();
      return this;
    }
    /**
     * <code>string battery = 6;</code>
     * @param value The bytes for battery to set.
     * @return This builder for chaining.
     */
    public Builder setBatteryBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setBatteryBytes(value);
      return this;
    }

    /**
     * <code>double temperature = 7;</code>
     * @return The temperature.
     */
    @java.lang.Override
    public double getTemperature() {
      return instance.getTemperature();
    }
    /**
     * <code>double temperature = 7;</code>
     * @param value The temperature to set.
     * @return This builder for chaining.
     */
    public Builder setTemperature(double value) {
      copyOnWrite();
      instance.setTemperature(value);
      return this;
    }
    /**
     * <code>double temperature = 7;</code>
     * @return This builder for chaining.
     */
    public Builder clearTemperature() {
      copyOnWrite();
      instance.clearTemperature();
      return this;
    }

    /**
     * <code>string status = 8;</code>
     * @return The status.
     */
    @java.lang.Override
    public java.lang.String getStatus() {
      return instance.getStatus();
    }
    /**
     * <code>string status = 8;</code>
     * @return The bytes for status.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getStatusBytes() {
      return instance.getStatusBytes();
    }
    /**
     * <code>string status = 8;</code>
     * @param value The status to set.
     * @return This builder for chaining.
     */
    public Builder setStatus(
        java.lang.String value) {
      copyOnWrite();
      instance.setStatus(value);
      return this;
    }
    /**
     * <code>string status = 8;</code>
     * @return This builder for chaining.
     */
    public Builder clearStatus() {
      copyOnWrite();
      instance.clearStatus();
      return this;
    }
    /**
     * <code>string status = 8;</code>
     * @param value The bytes for status to set.
     * @return This builder for chaining.
     */
    public Builder setStatusBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setStatusBytes(value);
      return this;
    }

    // @@protoc_insertion_point(builder_scope:SensorData)
  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new it.quareza.coldchain.SensorData();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "dataId_",
            "sensor_",
            "receiver_",
            "source_",
            "timestamp_",
            "battery_",
            "temperature_",
            "status_",
          };
          java.lang.String info =
              "\u0000\b\u0000\u0000\u0001\b\b\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0208" +
              "\u0004\u0208\u0005\u0208\u0006\u0208\u0007\u0000\b\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<it.quareza.coldchain.SensorData> parser = PARSER;
        if (parser == null) {
          synchronized (it.quareza.coldchain.SensorData.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<it.quareza.coldchain.SensorData>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    throw new UnsupportedOperationException();
  }


  // @@protoc_insertion_point(class_scope:SensorData)
  private static final it.quareza.coldchain.SensorData DEFAULT_INSTANCE;
  static {
    SensorData defaultInstance = new SensorData();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      SensorData.class, defaultInstance);
  }

  public static it.quareza.coldchain.SensorData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<it.quareza.coldchain.SensorData> PARSER;

  public static com.google.protobuf.Parser<it.quareza.coldchain.SensorData> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
