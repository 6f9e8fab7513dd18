package com.google.android.projection.proto;

import android.app.SharedHelpers;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Common {

    private static Descriptors.FileDescriptor descriptor;
    private static final Descriptors.Descriptor internal_static_common_HeadUnitInfo_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_common_HeadUnitInfo_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_common_PhoneInfo_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_common_PhoneInfo_fieldAccessorTable;

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    private Common() {
    }

    public interface HeadUnitInfoOrBuilder extends MessageOrBuilder {

        String getMake();
        ByteString getMakeBytes();
        boolean hasMake();

        String getModel();
        ByteString getModelBytes();
        boolean hasModel();

        String getYear();
        ByteString getYearBytes();
        boolean hasYear();

        String getVehicleId();
        ByteString getVehicleIdBytes();
        boolean hasVehicleId();

        String getHeadUnitMake();
        ByteString getHeadUnitMakeBytes();
        boolean hasHeadUnitMake();

        String getHeadUnitModel();
        ByteString getHeadUnitModelBytes();
        boolean hasHeadUnitModel();

        String getHeadUnitSoftwareBuild();
        ByteString getHeadUnitSoftwareBuildBytes();
        boolean hasHeadUnitSoftwareBuild();

        String getHeadUnitSoftwareVersion();
        ByteString getHeadUnitSoftwareVersionBytes();
        boolean hasHeadUnitSoftwareVersion();
    }

    /**
     * <p>Protobuf type {@code common.HeadUnitInfo}</p>
     */
    public static final class HeadUnitInfo extends GeneratedMessageV3 implements HeadUnitInfoOrBuilder {

        private static final HeadUnitInfo DEFAULT_INSTANCE = new HeadUnitInfo();
        public static final int HEAD_UNIT_MAKE_FIELD_NUMBER = 5;
        public static final int HEAD_UNIT_MODEL_FIELD_NUMBER = 6;
        public static final int HEAD_UNIT_SOFTWARE_BUILD_FIELD_NUMBER = 7;
        public static final int HEAD_UNIT_SOFTWARE_VERSION_FIELD_NUMBER = 8;
        public static final int MAKE_FIELD_NUMBER = 1;
        public static final int MODEL_FIELD_NUMBER = 2;
        @Deprecated
        public static final Parser<HeadUnitInfo> PARSER = new AbstractParser<HeadUnitInfo>() {
            @Override
            public HeadUnitInfo parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new HeadUnitInfo(input, extensionRegistry);
            }
        };
        public static final int VEHICLE_ID_FIELD_NUMBER = 4;
        public static final int YEAR_FIELD_NUMBER = 3;
        private static final long serialVersionUID = 0L;
        private int bitField0_;
        private volatile Object headUnitMake_;
        private volatile Object headUnitModel_;
        private volatile Object headUnitSoftwareBuild_;
        private volatile Object headUnitSoftwareVersion_;
        private volatile Object make_;
        private volatile Object model_;
        private byte memoizedIsInitialized = -1;
        private volatile Object vehicleId_;
        private volatile Object year_;

        private HeadUnitInfo() {
            this.make_ = "";
            this.model_ = "";
            this.year_ = "";
            this.vehicleId_ = "";
            this.headUnitMake_ = "";
            this.headUnitModel_ = "";
            this.headUnitSoftwareBuild_ = "";
            this.headUnitSoftwareVersion_ = "";
        }

        private HeadUnitInfo(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private HeadUnitInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            if(extensionRegistry == null) {
                throw null;
            }

            UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
            try {
                boolean isDone;
                for(isDone = false; !isDone; ) {
                    int tag = input.readTag();
                    if(tag != 0) {
                        if(tag == 10) {
                            ByteString bytes = input.readBytes();
                            bitField0_ |= 0x1;
                            make_ = bytes;
                            continue;
                        } else if(tag == 18) {
                            ByteString bytes = input.readBytes();
                            bitField0_ |= 0x2;
                            model_ = bytes;
                            continue;
                        } else if(tag == 26) {
                            ByteString bytes = input.readBytes();
                            bitField0_ |= 0x4;
                            year_ = bytes;
                            continue;
                        } else if(tag == 34) {
                            ByteString bytes = input.readBytes();
                            bitField0_ |= 0x8;
                            vehicleId_ = bytes;
                            continue;
                        } else if(tag == 42) {
                            ByteString bytes = input.readBytes();
                            bitField0_ = bitField0_ | 0x10;
                            headUnitMake_ = bytes;
                            continue;
                        } else if(tag == 50) {
                            ByteString bytes = input.readBytes();
                            bitField0_ |= 0x20;
                            headUnitModel_ = bytes;
                            continue;
                        } else if(tag == 58) {
                            ByteString bytes = input.readBytes();
                            bitField0_ |= 0x40;
                            headUnitSoftwareBuild_ = bytes;
                            continue;
                        } else if(tag == 66) {
                            ByteString bytes = input.readBytes();
                            bitField0_ |= 0x80;
                            headUnitSoftwareVersion_ = bytes;
                            continue;
                        } else if(!parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                            isDone = true;
                        }
                    } else {
                        isDone = true;
                    }
                }
            } catch(InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch(IOException e) {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            } finally {
                unknownFields = unknownFieldsBuilder.build();
                makeExtensionsImmutable();
            }
        }

        public static HeadUnitInfo.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static HeadUnitInfo.Builder newBuilder(HeadUnitInfo prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static HeadUnitInfo parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static HeadUnitInfo parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static HeadUnitInfo parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static HeadUnitInfo parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static HeadUnitInfo parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static HeadUnitInfo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static HeadUnitInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static HeadUnitInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static HeadUnitInfo parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static HeadUnitInfo parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static HeadUnitInfo parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static HeadUnitInfo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static HeadUnitInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return internal_static_common_HeadUnitInfo_descriptor;
        }

        public static Parser<HeadUnitInfo> parser() {
            return PARSER;
        }

        @Override
        public boolean equals(Object obj) {
            if(obj == this) {
                return true;
            }
            if(!(obj instanceof HeadUnitInfo)) {
                return super.equals(obj);
            }

            HeadUnitInfo other = (HeadUnitInfo)obj;
            if(hasMake() != other.hasMake()) {
                return false;
            }
            if(hasMake() && !getMake().equals(other.getMake())) {
                return false;
            }
            if(hasModel() != other.hasModel()) {
                return false;
            }
            if(hasModel() && !getModel().equals(other.getModel())) {
                return false;
            }
            if(hasYear() != other.hasYear()) {
                return false;
            }
            if(hasYear() && !getYear().equals(other.getYear())) {
                return false;
            }
            if(hasVehicleId() != other.hasVehicleId()) {
                return false;
            }
            if(hasVehicleId() && !getVehicleId().equals(other.getVehicleId())) {
                return false;
            }
            if(hasHeadUnitMake() != other.hasHeadUnitMake()) {
                return false;
            }
            if(hasHeadUnitMake() && !getHeadUnitMake().equals(other.getHeadUnitMake())) {
                return false;
            }
            if(hasHeadUnitModel() != other.hasHeadUnitModel()) {
                return false;
            }
            if(hasHeadUnitModel() && !getHeadUnitModel().equals(other.getHeadUnitModel())) {
                return false;
            }
            if(hasHeadUnitSoftwareBuild() != other.hasHeadUnitSoftwareBuild()) {
                return false;
            }
            if(hasHeadUnitSoftwareBuild() && !getHeadUnitSoftwareBuild().equals(other.getHeadUnitSoftwareBuild())) {
                return false;
            }
            if(hasHeadUnitSoftwareVersion() != other.hasHeadUnitSoftwareVersion()) {
                return false;
            }
            if(hasHeadUnitSoftwareVersion() && !getHeadUnitSoftwareVersion().equals(other.getHeadUnitSoftwareVersion())) {
                return false;
            }
            if(!unknownFields.equals(other.unknownFields)) {
                return false;
            }
            return true;
        }

        @Override
        public HeadUnitInfo getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public String getHeadUnitMake() {
            Object ref = headUnitMake_;
            if(ref instanceof String) {
                return (String)ref;
            }

            ByteString bs = (ByteString)ref;
            String str = bs.toStringUtf8();
            if(bs.isValidUtf8()) {
                headUnitMake_ = str;
            }
            return str;
        }

        @Override
        public ByteString getHeadUnitMakeBytes() {
            Object ref = headUnitMake_;
            if(ref instanceof String) {
                ByteString bs = ByteString.copyFromUtf8((String)ref);
                headUnitMake_ = bs;
                return bs;
            }
            return (ByteString)ref;
        }

        @Override
        public String getHeadUnitModel() {
            Object ref = headUnitModel_;
            if(ref instanceof String) {
                return (String)ref;
            }

            ByteString bs = (ByteString)ref;
            String str = bs.toStringUtf8();
            if(bs.isValidUtf8()) {
                headUnitModel_ = str;
            }
            return str;
        }

        @Override
        public ByteString getHeadUnitModelBytes() {
            Object ref = headUnitModel_;
            if(ref instanceof String) {
                ByteString bs = ByteString.copyFromUtf8((String)ref);
                headUnitModel_ = bs;
                return bs;
            }
            return (ByteString)ref;
        }

        @Override
        public String getHeadUnitSoftwareBuild() {
            Object ref = headUnitSoftwareBuild_;
            if(ref instanceof String) {
                return (String)ref;
            }

            ByteString bs = (ByteString)ref;
            String str = bs.toStringUtf8();
            if(bs.isValidUtf8()) {
                headUnitSoftwareBuild_ = str;
            }
            return str;
        }

        @Override
        public ByteString getHeadUnitSoftwareBuildBytes() {
            Object ref = headUnitSoftwareBuild_;
            if(ref instanceof String) {
                ByteString bs = ByteString.copyFromUtf8((String)ref);
                headUnitSoftwareBuild_ = bs;
                return bs;
            }
            return (ByteString)ref;
        }

        @Override
        public String getHeadUnitSoftwareVersion() {
            Object ref = headUnitSoftwareVersion_;
            if(ref instanceof String) {
                return (String)ref;
            }

            ByteString bs = (ByteString)ref;
            String str = bs.toStringUtf8();
            if(bs.isValidUtf8()) {
                headUnitSoftwareVersion_ = str;
            }
            return str;
        }

        @Override
        public ByteString getHeadUnitSoftwareVersionBytes() {
            Object ref = headUnitSoftwareVersion_;
            if(ref instanceof String) {
                ByteString bs = ByteString.copyFromUtf8((String)ref);
                headUnitSoftwareVersion_ = bs;
                return bs;
            }
            return (ByteString)ref;
        }

        @Override
        public String getMake() {
            Object ref = make_;
            if(ref instanceof String) {
                return (String)ref;
            }

            ByteString bs = (ByteString)ref;
            String str = bs.toStringUtf8();
            if(bs.isValidUtf8()) {
                make_ = str;
            }
            return str;
        }

        @Override
        public ByteString getMakeBytes() {
            Object ref = make_;
            if(ref instanceof String) {
                ByteString bs = ByteString.copyFromUtf8((String)ref);
                make_ = bs;
                return bs;
            }
            return (ByteString)ref;
        }

        @Override
        public String getModel() {
            Object ref = model_;
            if(ref instanceof String) {
                return (String)ref;
            }

            ByteString bs = (ByteString)ref;
            String str = bs.toStringUtf8();
            if(bs.isValidUtf8()) {
                model_ = str;
            }
            return str;
        }

        @Override
        public ByteString getModelBytes() {
            Object ref = model_;
            if(ref instanceof String) {
                ByteString bs = ByteString.copyFromUtf8((String)ref);
                model_ = bs;
                return bs;
            }
            return (ByteString)ref;
        }

        @Override
        public Parser<HeadUnitInfo> getParserForType() {
            return PARSER;
        }

        @Override
        public int getSerializedSize() {
            int n = memoizedSize;
            if(n != -1) {
                return n;
            }

            n = 0;
            if((bitField0_ & 0x1) != 0) {
                n = 0 + GeneratedMessageV3.computeStringSize(1, make_);
            }
            if((bitField0_ & 0x2) != 0) {
                n += GeneratedMessageV3.computeStringSize(2, model_);
            }
            if((bitField0_ & 0x4) != 0) {
                n += GeneratedMessageV3.computeStringSize(3, year_);
            }
            if((bitField0_ & 0x8) != 0) {
                n += GeneratedMessageV3.computeStringSize(4, vehicleId_);
            }
            if((bitField0_ & 0x10) != 0) {
                n += GeneratedMessageV3.computeStringSize(5, headUnitMake_);
            }
            if((bitField0_ & 0x20) != 0) {
                n += GeneratedMessageV3.computeStringSize(6, headUnitModel_);
            }
            if((bitField0_ & 0x40) != 0) {
                n += GeneratedMessageV3.computeStringSize(7, headUnitSoftwareBuild_);
            }
            if((bitField0_ & 0x80) != 0) {
                n += GeneratedMessageV3.computeStringSize(8, headUnitSoftwareVersion_);
            }

            n += unknownFields.getSerializedSize();
            memoizedSize = n;
            return n;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        @Override
        public String getVehicleId() {
            Object ref = vehicleId_;
            if(ref instanceof String) {
                return (String)ref;
            }

            ByteString bs = (ByteString)ref;
            String str = bs.toStringUtf8();
            if(bs.isValidUtf8()) {
                vehicleId_ = str;
            }
            return str;
        }

        @Override
        public ByteString getVehicleIdBytes() {
            Object ref = vehicleId_;
            if(ref instanceof String) {
                ByteString bs = ByteString.copyFromUtf8((String)ref);
                vehicleId_ = bs;
                return bs;
            }
            return (ByteString)ref;
        }

        @Override
        public String getYear() {
            Object ref = year_;
            if(ref instanceof String) {
                return (String)ref;
            }

            ByteString bs = (ByteString)ref;
            String str = bs.toStringUtf8();
            if(bs.isValidUtf8()) {
                year_ = str;
            }
            return str;
        }

        @Override
        public ByteString getYearBytes() {
            Object ref = year_;
            if(ref instanceof String) {
                ByteString bs = ByteString.copyFromUtf8((String)ref);
                year_ = bs;
                return bs;
            }
            return (ByteString)ref;
        }

        @Override
        public boolean hasHeadUnitMake() {
            return (bitField0_ & 0x10) != 0;
        }

        @Override
        public boolean hasHeadUnitModel() {
            return (bitField0_ & 0x20) != 0;
        }

        @Override
        public boolean hasHeadUnitSoftwareBuild() {
            return (bitField0_ & 0x40) != 0;
        }

        @Override
        public boolean hasHeadUnitSoftwareVersion() {
            return (bitField0_ & 0x80) != 0;
        }

        @Override
        public boolean hasMake() {
            return (bitField0_ & 0x1) != 0;
        }

        @Override
        public boolean hasModel() {
            return (bitField0_ & 0x2) != 0;
        }

        @Override
        public boolean hasVehicleId() {
            return (bitField0_ & 0x8) != 0;
        }

        @Override
        public boolean hasYear() {
            return (bitField0_ & 0x4) != 0;
        }

        @Override
        public int hashCode() {
            int n1 = memoizedHashCode;
            if(n1 != 0) {
                return n1;
            }

            n1 = 779 + getDescriptor().hashCode();
            if(hasMake()) {
                n1 = SharedHelpers.hashStep(n1, 37, 1, 53) + getMake().hashCode();
            }
            if(hasModel()) {
                n1 = SharedHelpers.hashStep(n1, 37, 2, 53) + getModel().hashCode();
            }
            if(hasYear()) {
                n1 = SharedHelpers.hashStep(n1, 37, 3, 53) + getYear().hashCode();
            }
            if(hasVehicleId()) {
                n1 = SharedHelpers.hashStep(n1, 37, 4, 53) + getVehicleId().hashCode();
            }
            if(hasHeadUnitMake()) {
                n1 = SharedHelpers.hashStep(n1, 37, 5, 53) + getHeadUnitMake().hashCode();
            }
            if(hasHeadUnitModel()) {
                n1 = SharedHelpers.hashStep(n1, 37, 6, 53) + getHeadUnitModel().hashCode();
            }
            if(hasHeadUnitSoftwareBuild()) {
                n1 = SharedHelpers.hashStep(n1, 37, 7, 53) + getHeadUnitSoftwareBuild().hashCode();
            }
            if(hasHeadUnitSoftwareVersion()) {
                n1 = SharedHelpers.hashStep(n1, 37, 8, 53) + getHeadUnitSoftwareVersion().hashCode();
            }

            n1 = n1 * 29 + unknownFields.hashCode();
            memoizedHashCode = n1;
            return n1;
        }

        @Override
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return internal_static_common_HeadUnitInfo_fieldAccessorTable.ensureFieldAccessorsInitialized(
                 HeadUnitInfo.class, HeadUnitInfo.Builder.class);
        }

        @Override
        public final boolean isInitialized() {
            byte b = memoizedIsInitialized;
            if(b == 1) {
                return true;
            }
            if(b == 0) {
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        @Override
        public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new HeadUnitInfo();
        }

        @Override
        public Builder toBuilder() {
            if(this == DEFAULT_INSTANCE) {
                return new Builder();
            }
            return new Builder().mergeFrom(this);
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if((bitField0_ & 0x1) != 0) {
                GeneratedMessageV3.writeString(output, 1, make_);
            }
            if((bitField0_ & 0x2) != 0) {
                GeneratedMessageV3.writeString(output, 2, model_);
            }
            if((bitField0_ & 0x4) != 0) {
                GeneratedMessageV3.writeString(output, 3, year_);
            }
            if((bitField0_ & 0x8) != 0) {
                GeneratedMessageV3.writeString(output, 4, vehicleId_);
            }
            if((bitField0_ & 0x10) != 0) {
                GeneratedMessageV3.writeString(output, 5, headUnitMake_);
            }
            if((bitField0_ & 0x20) != 0) {
                GeneratedMessageV3.writeString(output, 6, headUnitModel_);
            }
            if((bitField0_ & 0x40) != 0) {
                GeneratedMessageV3.writeString(output, 7, headUnitSoftwareBuild_);
            }
            if((bitField0_ & 0x80) != 0) {
                GeneratedMessageV3.writeString(output, 8, headUnitSoftwareVersion_);
            }

            unknownFields.writeTo(output);
        }

        public static final class Builder extends GeneratedMessageV3.Builder<HeadUnitInfo.Builder> implements Common.HeadUnitInfoOrBuilder {

            private int bitField0_;
            private Object headUnitMake_;
            private Object headUnitModel_;
            private Object headUnitSoftwareBuild_;
            private Object headUnitSoftwareVersion_;
            private Object make_;
            private Object model_;
            private Object vehicleId_;
            private Object year_;

            private Builder() {
                make_ = "";
                model_ = "";
                year_ = "";
                vehicleId_ = "";
                headUnitMake_ = "";
                headUnitModel_ = "";
                headUnitSoftwareBuild_ = "";
                headUnitSoftwareVersion_ = "";
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                make_ = "";
                model_ = "";
                year_ = "";
                vehicleId_ = "";
                headUnitMake_ = "";
                headUnitModel_ = "";
                headUnitSoftwareBuild_ = "";
                headUnitSoftwareVersion_ = "";
                maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor getDescriptor() {
                return internal_static_common_HeadUnitInfo_descriptor;
            }

            @Override
            public HeadUnitInfo.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            @Override
            public HeadUnitInfo build() {
                HeadUnitInfo result = buildPartial();
                if(!result.isInitialized()) {
                    throw AbstractMessage.Builder.newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public HeadUnitInfo buildPartial() {
                HeadUnitInfo result = new HeadUnitInfo(this);
                int n1 = bitField0_;

                int n3 = 0;
                if((n1 & 0x1) != 0) {
                    n3 = 0x0 | 0x1;
                }
                result.make_ = make_;

                int n2 = n3;
                if((n1 & 0x2) != 0) {
                    n2 = n3 | 0x2;
                }
                result.model_ = model_;

                n3 = n2;
                if((n1 & 0x4) != 0) {
                    n3 = n2 | 0x4;
                }
                result.year_ = year_;

                n2 = n3;
                if((n1 & 0x8) != 0) {
                    n2 = n3 | 0x8;
                }
                result.vehicleId_ = vehicleId_;

                n3 = n2;
                if((n1 & 0x10) != 0) {
                    n3 = n2 | 0x10;
                }
                result.headUnitMake_ = headUnitMake_;

                n2 = n3;
                if((n1 & 0x20) != 0) {
                    n2 = n3 | 0x20;
                }
                result.headUnitModel_ = headUnitModel_;

                n3 = n2;
                if((n1 & 0x40) != 0) {
                    n3 = n2 | 0x40;
                }
                result.headUnitSoftwareBuild_ = headUnitSoftwareBuild_;

                n2 = n3;
                if((n1 & 0x80) != 0) {
                    n2 = n3 | 0x80;
                }
                result.headUnitSoftwareVersion_ = headUnitSoftwareVersion_;
                result.bitField0_ = n2;
                onBuilt();
                return result;
            }

            @Override
            public Builder clear() {
                super.clear();
                make_ = "";
                int n = bitField0_ & 0xFFFFFFFE;
                model_ = "";
                n &= 0xFFFFFFFD;
                year_ = "";
                n &= 0xFFFFFFFB;
                vehicleId_ = "";
                n &= 0xFFFFFFF7;
                headUnitMake_ = "";
                n &= 0xFFFFFFEF;
                headUnitModel_ = "";
                n &= 0xFFFFFFDF;
                headUnitSoftwareBuild_ = "";
                n &= 0xFFFFFFBF;
                headUnitSoftwareVersion_ = "";
                bitField0_ = n & 0xFFFFFF7F;
              return this;
            }

            @Override
            public HeadUnitInfo.Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            public HeadUnitInfo.Builder clearHeadUnitMake() {
                bitField0_ = (bitField0_ & 0xFFFFFFEF);
                headUnitMake_ = HeadUnitInfo.getDefaultInstance().getHeadUnitMake();
                onChanged();
                return this;
            }

            public HeadUnitInfo.Builder clearHeadUnitModel() {
                bitField0_ = (bitField0_ & 0xFFFFFFDF);
                headUnitModel_ = HeadUnitInfo.getDefaultInstance().getHeadUnitModel();
                onChanged();
                return this;
            }

            public HeadUnitInfo.Builder clearHeadUnitSoftwareBuild() {
                bitField0_ = (bitField0_ & 0xFFFFFFBF);
                headUnitSoftwareBuild_ = HeadUnitInfo.getDefaultInstance().getHeadUnitSoftwareBuild();
                onChanged();
                return this;
            }

            public HeadUnitInfo.Builder clearHeadUnitSoftwareVersion() {
                bitField0_ = (bitField0_ & 0xFFFFFF7F);
                headUnitSoftwareVersion_ = HeadUnitInfo.getDefaultInstance().getHeadUnitSoftwareVersion();
                onChanged();
                return this;
            }

            public HeadUnitInfo.Builder clearMake() {
                bitField0_ = (bitField0_ & 0xFFFFFFFE);
                make_ = HeadUnitInfo.getDefaultInstance().getMake();
                onChanged();
                return this;
            }

            public HeadUnitInfo.Builder clearModel() {
                bitField0_ = (bitField0_ & 0xFFFFFFFD);
                model_ = HeadUnitInfo.getDefaultInstance().getModel();
                onChanged();
                return this;
            }

            @Override
            public HeadUnitInfo.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            public HeadUnitInfo.Builder clearVehicleId() {
                bitField0_ = (bitField0_ & 0xFFFFFFF7);
                vehicleId_ = HeadUnitInfo.getDefaultInstance().getVehicleId();
                onChanged();
                return this;
            }

            public HeadUnitInfo.Builder clearYear() {
                bitField0_ = (bitField0_ & 0xFFFFFFFB);
                year_ = HeadUnitInfo.getDefaultInstance().getYear();
                onChanged();
                return this;
            }

            @Override
            public HeadUnitInfo.Builder clone() {
                return super.clone();
            }

            @Override
            public String getHeadUnitMake() {
                Object ref = headUnitMake_;
                if(!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String str = bs.toStringUtf8();
                    if(bs.isValidUtf8()) {
                        headUnitMake_ = str;
                    }
                    return str;
                }
                return(String)ref;
            }

            @Override
            public ByteString getHeadUnitMakeBytes() {
                Object ref = headUnitMake_;
                if((ref instanceof String)) {
                    ByteString bs = ByteString.copyFromUtf8((String)ref);
                    headUnitMake_ = bs;
                    return bs;
                }
                return(ByteString)ref;
            }

            @Override
            public String getHeadUnitModel() {
                Object ref = headUnitModel_;
                if(!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String str = bs.toStringUtf8();
                    if(bs.isValidUtf8()) {
                        headUnitModel_ = str;
                    }
                    return str;
                }
                return(String)ref;
            }

            @Override
            public ByteString getHeadUnitModelBytes() {
                Object ref = headUnitModel_;
                if((ref instanceof String)) {
                    ByteString bs = ByteString.copyFromUtf8((String)ref);
                    headUnitModel_ = bs;
                    return bs;
                }
                return(ByteString)ref;
            }

            @Override
            public String getHeadUnitSoftwareBuild() {
                Object ref = headUnitSoftwareBuild_;
                if(!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String str = bs.toStringUtf8();
                    if(bs.isValidUtf8()) {
                        headUnitSoftwareBuild_ = str;
                    }
                    return str;
                }
                return(String)ref;
            }

            @Override
            public ByteString getHeadUnitSoftwareBuildBytes() {
                Object ref = headUnitSoftwareBuild_;
                if((ref instanceof String)) {
                ByteString bs = ByteString.copyFromUtf8((String)ref);
                headUnitSoftwareBuild_ = bs;
                return bs;
                }
                return(ByteString)ref;
            }

            @Override
            public String getHeadUnitSoftwareVersion() {
                Object ref = headUnitSoftwareVersion_;
                if(!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String str = bs.toStringUtf8();
                    if(bs.isValidUtf8()) {
                        headUnitSoftwareVersion_ = str;
                    }
                    return str;
                }
                return(String)ref;
            }

            @Override
            public ByteString getHeadUnitSoftwareVersionBytes() {
                Object ref = headUnitSoftwareVersion_;
                if((ref instanceof String)) {
                ByteString bs = ByteString.copyFromUtf8((String)ref);
                headUnitSoftwareVersion_ = bs;
                return bs;
                }
                return(ByteString)ref;
            }

            @Override
            public HeadUnitInfo getDefaultInstanceForType() {
                return HeadUnitInfo.getDefaultInstance();
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return internal_static_common_HeadUnitInfo_descriptor;
            }

            @Override
            public String getMake() {
                Object ref = make_;
                if(!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String str = bs.toStringUtf8();
                    if(bs.isValidUtf8()) {
                        make_ = str;
                    }
                    return str;
                }
                return(String)ref;
            }

            @Override
            public ByteString getMakeBytes() {
                Object ref = make_;
                if((ref instanceof String)) {
                    ByteString bs = ByteString.copyFromUtf8((String)ref);
                    make_ = bs;
                    return bs;
                }
                return(ByteString)ref;
            }

            @Override
            public String getModel() {
                Object ref = model_;
                if(!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String str = bs.toStringUtf8();
                    if(bs.isValidUtf8()) {
                        model_ = str;
                    }
                    return str;
                }
                return(String)ref;
            }

            @Override
            public ByteString getModelBytes() {
                Object ref = model_;
                if((ref instanceof String)) {
                    ByteString bs = ByteString.copyFromUtf8((String)ref);
                    model_ = bs;
                    return bs;
                }
                return(ByteString)ref;
            }

            @Override
            public String getVehicleId() {
                Object ref = vehicleId_;
                if(!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String str = bs.toStringUtf8();
                    if(bs.isValidUtf8()) {
                        vehicleId_ = str;
                    }
                    return str;
                }
                return(String)ref;
            }

            @Override
            public ByteString getVehicleIdBytes() {
                Object ref = vehicleId_;
                if((ref instanceof String)) {
                    ByteString bs = ByteString.copyFromUtf8((String)ref);
                    vehicleId_ = bs;
                    return bs;
                }
                return(ByteString)ref;
            }

            @Override
            public String getYear() {
                Object ref = year_;
                if(!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String str = bs.toStringUtf8();
                    if(bs.isValidUtf8()) {
                        year_ = str;
                    }
                    return str;
                }
                return(String)ref;
            }

            @Override
            public ByteString getYearBytes() {
                Object ref = year_;
                if((ref instanceof String)) {
                    ByteString bs = ByteString.copyFromUtf8((String)ref);
                    year_ = bs;
                    return bs;
                }
                return(ByteString)ref;
            }

            @Override
            public boolean hasHeadUnitMake() {
                return (bitField0_ & 0x10) != 0;
            }

            @Override
            public boolean hasHeadUnitModel() {
                return (bitField0_ & 0x20) != 0;
            }

            @Override
            public boolean hasHeadUnitSoftwareBuild() {
                return (bitField0_ & 0x40) != 0;
            }

            @Override
            public boolean hasHeadUnitSoftwareVersion() {
                return (bitField0_ & 0x80) != 0;
            }

            @Override
            public boolean hasMake() {
                return (bitField0_ & 0x1) != 0;
            }

            @Override
            public boolean hasModel() {
                return (bitField0_ & 0x2) != 0;
            }

            @Override
            public boolean hasVehicleId() {
                return (bitField0_ & 0x8) != 0;
            }

            @Override
            public boolean hasYear() {
                return (bitField0_ & 0x4) != 0;
            }

            @Override
            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return Common.internal_static_common_HeadUnitInfo_fieldAccessorTable.ensureFieldAccessorsInitialized(
                      HeadUnitInfo.class, HeadUnitInfo.Builder.class);
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public HeadUnitInfo.Builder mergeFrom(Message other) {
                if((other instanceof HeadUnitInfo)) {
                    return mergeFrom((HeadUnitInfo)other);
                }

                super.mergeFrom(other);
                return this;
            }

            @Override
            public HeadUnitInfo.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
                HeadUnitInfo parsedMessage = null;
                try {
                    parsedMessage = HeadUnitInfo.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch(InvalidProtocolBufferException e) {
                    parsedMessage = (HeadUnitInfo)e.getUnfinishedMessage();
                    throw sneakyThrow(e.unwrapIOException());
                } finally {
                    if(parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            public HeadUnitInfo.Builder mergeFrom(HeadUnitInfo other) {
                if(other == HeadUnitInfo.getDefaultInstance()) {
                    return this;
                }
                if(other.hasMake()) {
                    bitField0_ |= 0x1;
                    make_ = other.make_;
                    onChanged();
                }
                if(other.hasModel()) {
                    bitField0_ |= 0x2;
                    model_ = other.model_;
                    onChanged();
                }
                if(other.hasYear()) {
                    bitField0_ |= 0x4;
                    year_ = other.year_;
                    onChanged();
                }
                if(other.hasVehicleId()) {
                    bitField0_ |= 0x8;
                    vehicleId_ = other.vehicleId_;
                    onChanged();
                }
                if(other.hasHeadUnitMake()) {
                    bitField0_ |= 0x10;
                    headUnitMake_ = other.headUnitMake_;
                    onChanged();
                }
                if(other.hasHeadUnitModel()) {
                    bitField0_ |= 0x20;
                    headUnitModel_ = other.headUnitModel_;
                    onChanged();
                }
                if(other.hasHeadUnitSoftwareBuild()) {
                    bitField0_ |= 0x40;
                    headUnitSoftwareBuild_ = other.headUnitSoftwareBuild_;
                    onChanged();
                }
                if(other.hasHeadUnitSoftwareVersion()) {
                    bitField0_ |= 0x80;
                    headUnitSoftwareVersion_ = other.headUnitSoftwareVersion_;
                    onChanged();
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public final HeadUnitInfo.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
            
            @Override
            public HeadUnitInfo.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            public HeadUnitInfo.Builder setHeadUnitMake(String value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x10;
                headUnitMake_ = value;
                onChanged();
                return this;
            }

            public HeadUnitInfo.Builder setHeadUnitMakeBytes(ByteString value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x10;
                headUnitMake_ = value;
                onChanged();
                return this;
            }

            public HeadUnitInfo.Builder setHeadUnitModel(String value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x20;
                headUnitModel_ = value;
                onChanged();
                return this;
            }

            public HeadUnitInfo.Builder setHeadUnitModelBytes(ByteString value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x20;
                headUnitModel_ = value;
                onChanged();
                return this;
            }

            public HeadUnitInfo.Builder setHeadUnitSoftwareBuild(String value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x40;
                headUnitSoftwareBuild_ = value;
                onChanged();
                return this;
            }

            public HeadUnitInfo.Builder setHeadUnitSoftwareBuildBytes(ByteString value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x40;
                headUnitSoftwareBuild_ = value;
                onChanged();
                return this;
            }

            public HeadUnitInfo.Builder setHeadUnitSoftwareVersion(String value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x80;
                headUnitSoftwareVersion_ = value;
                onChanged();
                return this;
            }

            public HeadUnitInfo.Builder setHeadUnitSoftwareVersionBytes(ByteString value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x80;
                headUnitSoftwareVersion_ = value;
                onChanged();
                return this;
            }

            public HeadUnitInfo.Builder setMake(String value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x1;
                make_ = value;
                onChanged();
                return this;
            }

            public HeadUnitInfo.Builder setMakeBytes(ByteString value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x1;
                make_ = value;
                onChanged();
                return this;
            }

            public HeadUnitInfo.Builder setModel(String value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x2;
                model_ = value;
                onChanged();
                return this;
            }

            public HeadUnitInfo.Builder setModelBytes(ByteString value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x2;
                model_ = value;
                onChanged();
                return this;
            }

            @Override
            public HeadUnitInfo.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public final HeadUnitInfo.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            public HeadUnitInfo.Builder setVehicleId(String value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x8;
                vehicleId_ = value;
                onChanged();
                return this;
            }

            public HeadUnitInfo.Builder setVehicleIdBytes(ByteString value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x8;
                vehicleId_ = value;
                onChanged();
                return this;
            }

            public HeadUnitInfo.Builder setYear(String value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x4;
                year_ = value;
                onChanged();
                return this;
            }

            public HeadUnitInfo.Builder setYearBytes(ByteString value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x4;
                year_ = value;
                onChanged();
                return this;
            }

            private void maybeForceBuilderInitialization() {
                if(GeneratedMessageV3.alwaysUseFieldBuilders) {
                    // no nested message fields to initialize
                }
            }

            // Rethrows a checked exception without declaring it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }

    public interface PhoneInfoOrBuilder extends com.google.protobuf.MessageOrBuilder {

        String getInstanceId();
        ByteString getInstanceIdBytes();
        boolean hasInstanceId();

        String getConnectivityLifetimeId();
        ByteString getConnectivityLifetimeIdBytes();
        boolean hasConnectivityLifetimeId();

        String getDeviceName();
        ByteString getDeviceNameBytes();
        boolean hasDeviceName();

        String getBluetoothAddress();
        ByteString getBluetoothAddressBytes();
        boolean hasBluetoothAddress();
    }

    public static final class PhoneInfo extends GeneratedMessageV3 implements PhoneInfoOrBuilder {

        private static final PhoneInfo DEFAULT_INSTANCE = new PhoneInfo();
        public static final int BLUETOOTH_ADDRESS_FIELD_NUMBER = 4;
        public static final int CONNECTIVITY_LIFETIME_ID_FIELD_NUMBER = 2;
        public static final int DEVICE_NAME_FIELD_NUMBER = 3;
        public static final int INSTANCE_ID_FIELD_NUMBER = 1;
        @Deprecated
        public static final Parser<PhoneInfo> PARSER = new AbstractParser<PhoneInfo>() {
            @Override
            public Common.PhoneInfo parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new Common.PhoneInfo(input, extensionRegistry);
            }
        };

        private static final long serialVersionUID = 0L;
        private int bitField0_;
        private volatile Object bluetoothAddress_;
        private volatile Object connectivityLifetimeId_;
        private volatile Object deviceName_;
        private volatile Object instanceId_;
        private byte memoizedIsInitialized = -1;

        private PhoneInfo() {
            instanceId_ = "";
            connectivityLifetimeId_ = "";
            deviceName_ = "";
            bluetoothAddress_ = "";
        }

        private PhoneInfo(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private PhoneInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            if(extensionRegistry == null) {
                throw null;
            }

            UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
            try {
                boolean isDone;
                for(isDone = false; !isDone; ) {
                    int tag = input.readTag();
                    if(tag != 0) {
                        if(tag == 10) {
                            ByteString bytes = input.readBytes();
                            bitField0_ |= 0x1;
                            instanceId_ = bytes;
                            continue;
                        } else if(tag == 18) {
                            ByteString bytes = input.readBytes();
                            bitField0_ |= 0x2;
                            connectivityLifetimeId_ = bytes;
                            continue;
                        } else if(tag == 26) {
                            ByteString bytes = input.readBytes();
                            bitField0_ |= 0x4;
                            deviceName_ = bytes;
                            continue;
                        } else if(tag == 34) {
                            ByteString bytes = input.readBytes();
                            bitField0_ |= 0x8;
                            bluetoothAddress_ = bytes;
                            continue;
                        } else if(!parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                            isDone = true;
                        }
                    } else {
                        isDone = true;
                    }
                }
            } catch(InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch(IOException e) {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            } finally {
                unknownFields = unknownFieldsBuilder.build();
                makeExtensionsImmutable();
            }
        }

        public static Common.PhoneInfo.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Common.PhoneInfo.Builder newBuilder(PhoneInfo prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static PhoneInfo parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static PhoneInfo parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static PhoneInfo parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PhoneInfo parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PhoneInfo parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PhoneInfo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PhoneInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PhoneInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PhoneInfo parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static PhoneInfo parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static PhoneInfo parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static PhoneInfo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static PhoneInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return internal_static_common_PhoneInfo_descriptor;
        }

        public static Parser<PhoneInfo> parser() {
            return PARSER;
        }

        @Override
        public boolean equals(Object obj) {
            if(obj == this) {
                return true;
            }
            if(!(obj instanceof PhoneInfo)) {
                return super.equals(obj);
            }

            PhoneInfo other = (PhoneInfo)obj;
            if(hasInstanceId() != other.hasInstanceId()) {
                return false;
            }
            if(hasInstanceId() && !getInstanceId().equals(other.getInstanceId())) {
                return false;
            }
            if(hasConnectivityLifetimeId() != other.hasConnectivityLifetimeId()) {
                return false;
            }
            if(hasConnectivityLifetimeId() && !getConnectivityLifetimeId().equals(other.getConnectivityLifetimeId())) {
                return false;
            }
            if(hasDeviceName() != other.hasDeviceName()) {
                return false;
            }
            if(hasDeviceName() && !getDeviceName().equals(other.getDeviceName())) {
                return false;
            }
            if(hasBluetoothAddress() != other.hasBluetoothAddress()) {
                return false;
            }
            if(hasBluetoothAddress() && !getBluetoothAddress().equals(other.getBluetoothAddress())) {
                return false;
            }
            if(!unknownFields.equals(other.unknownFields)) {
                return false;
            }
            return true;
        }

        @Override
        public String getBluetoothAddress() {
            Object ref = bluetoothAddress_;
            if(ref instanceof String) {
                return (String)ref;
            }

            ByteString bs = (ByteString)ref;
            String str = bs.toStringUtf8();
            if(bs.isValidUtf8()) {
                bluetoothAddress_ = str;
            }
            return str;
        }

        @Override
        public ByteString getBluetoothAddressBytes() {
            Object ref = bluetoothAddress_;
            if(ref instanceof String) {
                ByteString bs = ByteString.copyFromUtf8((String)ref);
                bluetoothAddress_ = bs;
                return bs;
            }
            return (ByteString)ref;
        }

        @Override
        public String getConnectivityLifetimeId() {
            Object ref = connectivityLifetimeId_;
            if(ref instanceof String) {
                return (String)ref;
            }

            ByteString bs = (ByteString)ref;
            String str = bs.toStringUtf8();
            if(bs.isValidUtf8()) {
                connectivityLifetimeId_ = str;
            }
            return str;
        }

        @Override
        public ByteString getConnectivityLifetimeIdBytes() {
            Object ref = connectivityLifetimeId_;
            if(ref instanceof String) {
                ByteString bs = ByteString.copyFromUtf8((String)ref);
                connectivityLifetimeId_ = bs;
                return bs;
            }
            return (ByteString)ref;
        }

        @Override
        public PhoneInfo getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public String getDeviceName() {
            Object ref = deviceName_;
            if(ref instanceof String) {
                return (String)ref;
            }

            ByteString bs = (ByteString)ref;
            String str = bs.toStringUtf8();
            if(bs.isValidUtf8()) {
                deviceName_ = str;
            }
            return str;
        }

        @Override
        public ByteString getDeviceNameBytes() {
            Object ref = deviceName_;
            if(ref instanceof String) {
                ByteString bs = ByteString.copyFromUtf8((String)ref);
                deviceName_ = bs;
                return bs;
            }
            return (ByteString)ref;
        }

        @Override
        public String getInstanceId() {
            Object ref = instanceId_;
            if(ref instanceof String) {
                return (String)ref;
            }

            ByteString bs = (ByteString)ref;
            String str = bs.toStringUtf8();
            if(bs.isValidUtf8()) {
                instanceId_ = str;
            }
            return str;
        }

        @Override
        public ByteString getInstanceIdBytes() {
            Object ref = instanceId_;
            if(ref instanceof String) {
                ByteString bs = ByteString.copyFromUtf8((String)ref);
                instanceId_ = bs;
                return bs;
            }
            return (ByteString)ref;
        }

        @Override
        public Parser<PhoneInfo> getParserForType() {
            return PARSER;
        }

        @Override
        public int getSerializedSize() {
            int n = memoizedSize;
            if(n != -1) {
                return n;
            }

            n = 0;
            if((bitField0_ & 0x1) != 0) {
                n = 0 + GeneratedMessageV3.computeStringSize(1, instanceId_);
            }
            if((bitField0_ & 0x2) != 0) {
                n += GeneratedMessageV3.computeStringSize(2, connectivityLifetimeId_);
            }
            if((bitField0_ & 0x4) != 0) {
                n += GeneratedMessageV3.computeStringSize(3, deviceName_);
            }
            if((bitField0_ & 0x8) != 0) {
                n += GeneratedMessageV3.computeStringSize(4, bluetoothAddress_);
            }
            n += unknownFields.getSerializedSize();
            memoizedSize = n;
            return n;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        @Override
        public boolean hasBluetoothAddress() {
            return (bitField0_ & 0x8) != 0;
        }

        @Override
        public boolean hasConnectivityLifetimeId() {
            return (bitField0_ & 0x2) != 0;
        }

        @Override
        public boolean hasDeviceName() {
            return (bitField0_ & 0x4) != 0;
        }

        @Override
        public boolean hasInstanceId() {
            return (bitField0_ & 0x1) != 0;
        }

        @Override
        public int hashCode() {
            int n1 = memoizedHashCode;
            if(n1 != 0) {
                return n1;
            }
            n1 = 779 + getDescriptor().hashCode();
            if(hasInstanceId()) {
                n1 = SharedHelpers.hashStep(n1, 37, 1, 53) + getInstanceId().hashCode();
            }
            if(hasConnectivityLifetimeId()) {
                n1 = SharedHelpers.hashStep(n1, 37, 2, 53) + getConnectivityLifetimeId().hashCode();
            }
            if(hasDeviceName()) {
                n1 = SharedHelpers.hashStep(n1, 37, 3, 53) + getDeviceName().hashCode();
            }
            if(hasBluetoothAddress()) {
                n1 = SharedHelpers.hashStep(n1, 37, 4, 53) + getBluetoothAddress().hashCode();
            }
            n1 = n1 * 29 + unknownFields.hashCode();
            memoizedHashCode = n1;
            return n1;
        }

        @Override
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return Common.internal_static_common_PhoneInfo_fieldAccessorTable.ensureFieldAccessorsInitialized(
                    Common.PhoneInfo.class, Common.PhoneInfo.Builder.class);
        }

        @Override
        public final boolean isInitialized() {
            byte b = memoizedIsInitialized;
            if(b == 1) {
                return true;
            }
            if(b == 0) {
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public Common.PhoneInfo.Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public Common.PhoneInfo.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Common.PhoneInfo.Builder(parent);
        }

        @Override
        public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new PhoneInfo();
        }

        @Override
        public Common.PhoneInfo.Builder toBuilder() {
            if(this == DEFAULT_INSTANCE) {
                return new Common.PhoneInfo.Builder();
            }
            return new Common.PhoneInfo.Builder().mergeFrom(this);
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if((bitField0_ & 0x1) != 0) {
                GeneratedMessageV3.writeString(output, 1, instanceId_);
            }
            if((bitField0_ & 0x2) != 0) {
                GeneratedMessageV3.writeString(output, 2, connectivityLifetimeId_);
            }
            if((bitField0_ & 0x4) != 0) {
                GeneratedMessageV3.writeString(output, 3, deviceName_);
            }
            if((bitField0_ & 0x8) != 0) {
                GeneratedMessageV3.writeString(output, 4, bluetoothAddress_);
            }
            unknownFields.writeTo(output);
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Common.PhoneInfo.Builder> implements Common.PhoneInfoOrBuilder {

            private int bitField0_;
            private Object bluetoothAddress_;
            private Object connectivityLifetimeId_;
            private Object deviceName_;
            private Object instanceId_;

            private Builder() {
                instanceId_ = "";
                connectivityLifetimeId_ = "";
                deviceName_ = "";
                bluetoothAddress_ = "";
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                instanceId_ = "";
                connectivityLifetimeId_ = "";
                deviceName_ = "";
                bluetoothAddress_ = "";
                maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor getDescriptor() {
                return internal_static_common_PhoneInfo_descriptor;
            }

            @Override
            public Common.PhoneInfo.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            @Override
            public Common.PhoneInfo build() {
                PhoneInfo result = buildPartial();
                if(!result.isInitialized()) {
                  throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public PhoneInfo buildPartial() {
                PhoneInfo result = new PhoneInfo(this);
                int n1 = bitField0_;
                int n3 = 0;
                if((n1 & 0x1) != 0) {
                    n3 = 0x0 | 0x1;
                }
                result.instanceId_ = instanceId_;
                int n2 = n3;
                if((n1 & 0x2) != 0) {
                    n2 = n3 | 0x2;
                }
                result.connectivityLifetimeId_ = connectivityLifetimeId_;
                n3 = n2;
                if((n1 & 0x4) != 0) {
                    n3 = n2 | 0x4;
                }
                result.deviceName_ = deviceName_;
                n2 = n3;
                if((n1 & 0x8) != 0) {
                    n2 = n3 | 0x8;
                }
                result.bluetoothAddress_ = bluetoothAddress_;
                result.bitField0_ = n2;
                onBuilt();
                return result;
            }

            @Override
            public Common.PhoneInfo.Builder clear() {
                super.clear();
                instanceId_ = "";
                int n = bitField0_ & 0xFFFFFFFE;
                connectivityLifetimeId_ = "";
                n &= 0xFFFFFFFD;
                deviceName_ = "";
                n &= 0xFFFFFFFB;
                bluetoothAddress_ = "";
                bitField0_ = n & 0xFFFFFFF7;
                return this;
            }

            public Common.PhoneInfo.Builder clearBluetoothAddress() {
                bitField0_ = (bitField0_ & 0xFFFFFFF7);
                bluetoothAddress_ = Common.PhoneInfo.getDefaultInstance().getBluetoothAddress();
                onChanged();
                return this;
            }

            public Common.PhoneInfo.Builder clearConnectivityLifetimeId() {
                bitField0_ = (bitField0_ & 0xFFFFFFFD);
                connectivityLifetimeId_ = Common.PhoneInfo.getDefaultInstance().getConnectivityLifetimeId();
                onChanged();
                return this;
            }

            public Common.PhoneInfo.Builder clearDeviceName() {
                bitField0_ = (bitField0_ & 0xFFFFFFFB);
                deviceName_ = Common.PhoneInfo.getDefaultInstance().getDeviceName();
                onChanged();
                return this;
            }

            @Override
            public Common.PhoneInfo.Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            public Common.PhoneInfo.Builder clearInstanceId() {
                bitField0_ = (bitField0_ & 0xFFFFFFFE);
                instanceId_ = Common.PhoneInfo.getDefaultInstance().getInstanceId();
                onChanged();
                return this;
            }

            @Override
            public Common.PhoneInfo.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Common.PhoneInfo.Builder clone() {
                return super.clone();
            }

            @Override
            public String getBluetoothAddress() {
                Object ref = bluetoothAddress_;
                if(!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String str = bs.toStringUtf8();
                    if(bs.isValidUtf8()) {
                        bluetoothAddress_ = str;
                    }
                    return str;
                }
                return(String)ref;
            }

            @Override
            public ByteString getBluetoothAddressBytes() {
                Object ref = bluetoothAddress_;
                if((ref instanceof String)) {
                    ByteString bs = ByteString.copyFromUtf8((String)ref);
                    bluetoothAddress_ = bs;
                    return bs;
                }
                return (ByteString)ref;
            }

            @Override
            public String getConnectivityLifetimeId() {
                Object ref = connectivityLifetimeId_;
                if(!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String str = bs.toStringUtf8();
                    if(bs.isValidUtf8()) {
                        connectivityLifetimeId_ = str;
                    }
                    return str;
                }
                return (String)ref;
            }

            @Override
            public ByteString getConnectivityLifetimeIdBytes() {
                Object ref = connectivityLifetimeId_;
                if((ref instanceof String)) {
                    ByteString bs = ByteString.copyFromUtf8((String)ref);
                    connectivityLifetimeId_ = bs;
                    return bs;
                }
                return(ByteString)ref;
            }

            @Override
            public PhoneInfo getDefaultInstanceForType() {
                return PhoneInfo.getDefaultInstance();
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return internal_static_common_PhoneInfo_descriptor;
            }

            @Override
            public String getDeviceName() {
                Object ref = deviceName_;
                if(!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String str = bs.toStringUtf8();
                    if(bs.isValidUtf8()) {
                        deviceName_ = str;
                    }
                    return str;
                }
                return (String)ref;
            }

            @Override
            public ByteString getDeviceNameBytes() {
                Object ref = deviceName_;
                if((ref instanceof String)) {
                    ByteString bs = ByteString.copyFromUtf8((String)ref);
                    deviceName_ = bs;
                    return bs;
                }
                return(ByteString)ref;
            }

            @Override
            public String getInstanceId() {
                Object ref = instanceId_;
                if(!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String str = bs.toStringUtf8();
                    if(bs.isValidUtf8()) {
                        instanceId_ = str;
                    }
                    return str;
                }
                return(String)ref;
            }

            @Override
            public ByteString getInstanceIdBytes() {
                Object ref = instanceId_;
                if((ref instanceof String)) {
                    ByteString bs = ByteString.copyFromUtf8((String)ref);
                    instanceId_ = bs;
                    return bs;
                }
                return(ByteString)ref;
            }

            @Override
            public boolean hasBluetoothAddress() {
                return (bitField0_ & 0x8) != 0;
            }

            @Override
            public boolean hasConnectivityLifetimeId() {
                return (bitField0_ & 0x2) != 0;
            }

            @Override
            public boolean hasDeviceName() {
                return (bitField0_ & 0x4) != 0;
            }

            @Override
            public boolean hasInstanceId() {
                return (bitField0_ & 0x1) != 0;
            }

            @Override
            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return Common.internal_static_common_PhoneInfo_fieldAccessorTable.ensureFieldAccessorsInitialized(Common.PhoneInfo.class, Common.PhoneInfo.Builder.class);
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public Common.PhoneInfo.Builder mergeFrom(Message other) {
                if((other instanceof PhoneInfo)) {
                    return mergeFrom((PhoneInfo)other);
                }
                super.mergeFrom(other);
                return this;
            }

            @Override
            public Common.PhoneInfo.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
                PhoneInfo parsedMessage = null;
                try {
                    parsedMessage = Common.PhoneInfo.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch(InvalidProtocolBufferException e) {
                    parsedMessage = (PhoneInfo)e.getUnfinishedMessage();
                    throw sneakyThrow(e.unwrapIOException());
                } finally {
                    if(parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            public Common.PhoneInfo.Builder mergeFrom(PhoneInfo other) {
                if(other == PhoneInfo.getDefaultInstance()) {
                    return this;
                }
                if(other.hasInstanceId()) {
                    bitField0_ |= 0x1;
                    instanceId_ = other.instanceId_;
                    onChanged();
                }
                if(other.hasConnectivityLifetimeId()) {
                    bitField0_ |= 0x2;
                    connectivityLifetimeId_ = other.connectivityLifetimeId_;
                    onChanged();
                }
                if(other.hasDeviceName()) {
                    bitField0_ |= 0x4;
                    deviceName_ = other.deviceName_;
                    onChanged();
                }
                if(other.hasBluetoothAddress()) {
                    bitField0_ |= 0x8;
                    bluetoothAddress_ = other.bluetoothAddress_;
                    onChanged();
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public final Common.PhoneInfo.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

            public Common.PhoneInfo.Builder setBluetoothAddress(String value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x8;
                bluetoothAddress_ = value;
                onChanged();
                return this;
            }

            public Common.PhoneInfo.Builder setBluetoothAddressBytes(ByteString value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x8;
                bluetoothAddress_ = value;
                onChanged();
                return this;
            }

            public Common.PhoneInfo.Builder setConnectivityLifetimeId(String value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x2;
                connectivityLifetimeId_ = value;
                onChanged();
                return this;
            }

            public Common.PhoneInfo.Builder setConnectivityLifetimeIdBytes(ByteString value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x2;
                connectivityLifetimeId_ = value;
                onChanged();
                return this;
            }

            public Common.PhoneInfo.Builder setDeviceName(String value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x4;
                deviceName_ = value;
                onChanged();
                return this;
            }

            public Common.PhoneInfo.Builder setDeviceNameBytes(ByteString value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x4;
                deviceName_ = value;
                onChanged();
                return this;
            }

            @Override
            public Common.PhoneInfo.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            public Common.PhoneInfo.Builder setInstanceId(String value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x1;
                instanceId_ = value;
                onChanged();
                return this;
            }

            public Common.PhoneInfo.Builder setInstanceIdBytes(ByteString value) {
                if(value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x1;
                instanceId_ = value;
                onChanged();
                return this;
            }

            @Override
            public Common.PhoneInfo.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public final Common.PhoneInfo.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            private void maybeForceBuilderInitialization() {
                if(GeneratedMessageV3.alwaysUseFieldBuilders) {
                    // no nested message fields to initialize
                }
            }

            // Rethrows a checked exception without declaring it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }

    static {
        String[] descriptorData = {
            "\n\fcommon.proto\u0012\u0006common\"r\n\tPhoneInfo\u0012\u0013\n\u000binstance_id\u0018\u0001 \u0001(\t\u0012 \n\u0018connectivity_lifetime_id\u0018\u0002 \u0001(\t\u0012\u0013\n\u000bdevice_name\u0018\u0003 \u0001(\t\u0012\u0019\n\u0011bluetooth_address\u0018\u0004 \u0001(\t\"\u00c4\u0001\n\fHeadUnitInfo\u0012\f\n\u0004make\u0018\u0001 \u0001(\t\u0012\r\n\u0005model\u0018\u0002 \u0001(\t\u0012\f\n\u0004year\u0018\u0003 \u0001(\t\u0012\u0012\n\nvehicle_id\u0018\u0004 \u0001(\t\u0012\u0016\n\u000ehead_unit_make\u0018\u0005 \u0001(\t\u0012\u0017\n\u000fhead_unit_model\u0018\u0006 \u0001(\t\u0012 \n\u0018head_unit_software_build\u0018\u0007 \u0001(\t\u0012\"\n\u001ahead_unit_software_version\u0018\b \u0001(\tB/\n#com.google.android.projection.protoB\u0006CommonH\u0003" };

        descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0]);
        internal_static_common_PhoneInfo_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(0);
        internal_static_common_PhoneInfo_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_common_PhoneInfo_descriptor, new String[] { "InstanceId", "ConnectivityLifetimeId", "DeviceName", "BluetoothAddress" });

        internal_static_common_HeadUnitInfo_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(1);
        internal_static_common_HeadUnitInfo_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_common_HeadUnitInfo_descriptor, new String[] { "Make", "Model", "Year", "VehicleId", "HeadUnitMake", "HeadUnitModel", "HeadUnitSoftwareBuild",
                                                                          "HeadUnitSoftwareVersion" });
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }
}
