package com.google.android.projection.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

public final class WifiProjectionProtocol {
    private WifiProjectionProtocol() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public enum ProjectionStartResult implements ProtocolMessageEnum {
        PROJECTION_START_RESULT_UNKNOWN(0),
        @Deprecated PROJECTION_START_RESULT_START_REQUEST_SENT(1),
        PROJECTION_START_RESULT_DEVICE_NOT_READY(2),
        PROJECTION_START_RESULT_START_RESPONSE_RECEIVED(3),
        PROJECTION_START_RESULT_START_REQUEST_FAILED(4),
        PROJECTION_START_RESULT_ALREADY_ATTEMPTING_START(5);
        
        public static final int PROJECTION_START_RESULT_ALREADY_ATTEMPTING_START_VALUE = 5;
        public static final int PROJECTION_START_RESULT_DEVICE_NOT_READY_VALUE = 2;
        public static final int PROJECTION_START_RESULT_START_REQUEST_FAILED_VALUE = 4;
        @Deprecated
        public static final int PROJECTION_START_RESULT_START_REQUEST_SENT_VALUE = 1;
        public static final int PROJECTION_START_RESULT_START_RESPONSE_RECEIVED_VALUE = 3;
        public static final int PROJECTION_START_RESULT_UNKNOWN_VALUE = 0;
        private static final Internal.EnumLiteMap<ProjectionStartResult> internalValueMap = new Internal.EnumLiteMap<ProjectionStartResult>() {
            @Override
            public ProjectionStartResult findValueByNumber(int number) {
                return ProjectionStartResult.forNumber(number);
            }
        };
        private static final ProjectionStartResult[] VALUES = values();
        private final int value;

        @Override
        public final int getNumber() {
            return this.value;
        }

        @Deprecated
        public static ProjectionStartResult valueOf(int value) {
            return forNumber(value);
        }

        public static ProjectionStartResult forNumber(int value) {
            switch (value) {
                case 0:
                    return PROJECTION_START_RESULT_UNKNOWN;
                case 1:
                    return PROJECTION_START_RESULT_START_REQUEST_SENT;
                case 2:
                    return PROJECTION_START_RESULT_DEVICE_NOT_READY;
                case 3:
                    return PROJECTION_START_RESULT_START_RESPONSE_RECEIVED;
                case 4:
                    return PROJECTION_START_RESULT_START_REQUEST_FAILED;
                case 5:
                    return PROJECTION_START_RESULT_ALREADY_ATTEMPTING_START;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<ProjectionStartResult> internalGetValueMap() {
            return internalValueMap;
        }

        @Override
        public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        @Override
        public final Descriptors.EnumDescriptor getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor getDescriptor() {
            return WifiProjectionProtocol.getDescriptor().getEnumTypes().get(1);
        }

        public static ProjectionStartResult valueOf(Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() == getDescriptor()) {
                return VALUES[desc.getIndex()];
            }
            throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
        }

        private ProjectionStartResult(int value) {
            this.value = value;
        }
    }

    public enum TransportType implements ProtocolMessageEnum {
        TRANSPORT_TYPE_UNKNOWN(0),
        TRANSPORT_TYPE_BLUETOOTH_RFCOMM(1),
        TRANSPORT_TYPE_WIFI_TCP(2);
        
        public static final int TRANSPORT_TYPE_BLUETOOTH_RFCOMM_VALUE = 1;
        public static final int TRANSPORT_TYPE_UNKNOWN_VALUE = 0;
        public static final int TRANSPORT_TYPE_WIFI_TCP_VALUE = 2;
        private static final Internal.EnumLiteMap<TransportType> internalValueMap = new Internal.EnumLiteMap<TransportType>() {
            @Override
            public TransportType findValueByNumber(int number) {
                return TransportType.forNumber(number);
            }
        };
        private static final TransportType[] VALUES = values();
        private final int value;

        @Override
        public final int getNumber() {
            return this.value;
        }

        @Deprecated
        public static TransportType valueOf(int value) {
            return forNumber(value);
        }

        public static TransportType forNumber(int value) {
            if (value == 0) {
                return TRANSPORT_TYPE_UNKNOWN;
            }
            if (value == 1) {
                return TRANSPORT_TYPE_BLUETOOTH_RFCOMM;
            }
            if (value != 2) {
                return null;
            }
            return TRANSPORT_TYPE_WIFI_TCP;
        }

        public static Internal.EnumLiteMap<TransportType> internalGetValueMap() {
            return internalValueMap;
        }

        @Override
        public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        @Override
        public final Descriptors.EnumDescriptor getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor getDescriptor() {
            return WifiProjectionProtocol.getDescriptor().getEnumTypes().get(0);
        }

        public static TransportType valueOf(Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() == getDescriptor()) {
                return VALUES[desc.getIndex()];
            }
            throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
        }

        private TransportType(int value) {
            this.value = value;
        }
    }

    public enum MessageDirection implements ProtocolMessageEnum {
        MESSAGE_DIRECTION_UNKNOWN(0),
        MESSAGE_DIRECTION_TO_REMOTE_DEVICE(1),
        MESSAGE_DIRECTION_FROM_REMOTE_DEVICE(2);
        
        public static final int MESSAGE_DIRECTION_FROM_REMOTE_DEVICE_VALUE = 2;
        public static final int MESSAGE_DIRECTION_TO_REMOTE_DEVICE_VALUE = 1;
        public static final int MESSAGE_DIRECTION_UNKNOWN_VALUE = 0;
        private static final Internal.EnumLiteMap<MessageDirection> internalValueMap = new Internal.EnumLiteMap<MessageDirection>() {
            @Override
            public MessageDirection findValueByNumber(int number) {
                return MessageDirection.forNumber(number);
            }
        };
        private static final MessageDirection[] VALUES = values();
        private final int value;

        @Override
        public final int getNumber() {
            return this.value;
        }

        @Deprecated
        public static MessageDirection valueOf(int value) {
            return forNumber(value);
        }

        public static MessageDirection forNumber(int value) {
            if (value == 0) {
                return MESSAGE_DIRECTION_UNKNOWN;
            }
            if (value == 1) {
                return MESSAGE_DIRECTION_TO_REMOTE_DEVICE;
            }
            if (value != 2) {
                return null;
            }
            return MESSAGE_DIRECTION_FROM_REMOTE_DEVICE;
        }

        public static Internal.EnumLiteMap<MessageDirection> internalGetValueMap() {
            return internalValueMap;
        }

        @Override
        public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        @Override
        public final Descriptors.EnumDescriptor getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor getDescriptor() {
            return WifiProjectionProtocol.getDescriptor().getEnumTypes().get(2);
        }

        public static MessageDirection valueOf(Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() == getDescriptor()) {
                return VALUES[desc.getIndex()];
            }
            throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
        }

        private MessageDirection(int value) {
            this.value = value;
        }
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    private static Descriptors.FileDescriptor descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[]{"\n\u001ewifi_projection_protocol.proto\u0012\u0018wifi_projection_protocol*m\n\rTransportType\u0012\u001a\n\u0016TRANSPORT_TYPE_UNKNOWN\u0010\0\u0012#\n\u001fTRANSPORT_TYPE_BLUETOOTH_RFCOMM\u0010\u0001\u0012\u001b\n\u0017TRANSPORT_TYPE_WIFI_TCP\u0010\u0002*\u00bb\u0002\n\u0015ProjectionStartResult\u0012#\n\u001fPROJECTION_START_RESULT_UNKNOWN\u0010\0\u00122\n*PROJECTION_START_RESULT_START_REQUEST_SENT\u0010\u0001\u001a\u0002\b\u0001\u0012,\n(PROJECTION_START_RESULT_DEVICE_NOT_READY\u0010\u0002\u00123\n/PROJECTION_START_RESULT_START_RESPONSE_RECEIVED\u0010\u0003\u00120\n,PROJECTION_START_RESULT_START_REQUEST_FAILED\u0010\u0004\u00124\n0PROJECTION_START_RESULT_ALREADY_ATTEMPTING_START\u0010\u0005*\u0083\u0001\n\u0010MessageDirection\u0012\u001d\n\u0019MESSAGE_DIRECTION_UNKNOWN\u0010\0\u0012&\n\"MESSAGE_DIRECTION_TO_REMOTE_DEVICE\u0010\u0001\u0012(\n$MESSAGE_DIRECTION_FROM_REMOTE_DEVICE\u0010\u0002B?\n#com.google.android.projection.protoB\u0016WifiProjectionProtocolH\u0003"}, new Descriptors.FileDescriptor[0]);
}
