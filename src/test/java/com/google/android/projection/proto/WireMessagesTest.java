package com.google.android.projection.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.projection.proto.Common.HeadUnitInfo;
import com.google.android.projection.proto.WifiDiscoveryProtos.MessageStatus;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiMessageType;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiStartResponse;
import com.google.protobuf.ByteString;
import com.google.protobuf.DynamicMessage;

import java.nio.ByteBuffer;

import org.junit.Test;

public class WireMessagesTest {

    /** Built as RfCommConnection.sendStartResponse builds it, read back as handleStartResponse. */
    @Test
    public void startResponseParsesBackUnderItsFrameType() throws Exception {
        byte[] ok = WifiStartResponse.newBuilder()
                .setStatus(MessageStatus.STATUS_SUCCESS)
                .setIpAddress("127.0.0.1").setPort(3333)
                .build().toByteArray();
        WifiStartResponse parsed = WifiStartResponse.parseFrom(ByteString.copyFrom(ByteBuffer.wrap(ok)));
        assertTrue(parsed.hasStatus());
        assertEquals(MessageStatus.STATUS_SUCCESS, parsed.getStatus());
        assertEquals("127.0.0.1", parsed.getIpAddress());
        assertEquals(3333, parsed.getPort());

        byte[] refused = WifiStartResponse.newBuilder()
                .setStatus(MessageStatus.STATUS_PROJECTION_ALREADY_STARTED).build().toByteArray();
        assertEquals(MessageStatus.STATUS_PROJECTION_ALREADY_STARTED,
                WifiStartResponse.parseFrom(ByteString.copyFrom(refused)).getStatus());

        // the frame type sendMessage writes (7) names this message for the discovery log, and it
        // lies below the ping request, so it cancels the start-request retry
        assertEquals(WifiMessageType.MESSAGE_WIFI_RESPONSE_START_BT, WifiMessageType.forNumber(7));
        assertTrue(7 < WifiMessageType.MESSAGE_WIFI_PING_REQUEST_BT.getNumber());
    }

    /** Common's hashCode (through android.app.m.D) follows protobuf's rule for equal messages. */
    @Test
    public void headUnitInfoHashesAsProtobufDoes() throws Exception {
        HeadUnitInfo info = HeadUnitInfo.newBuilder()
                .setMake("make").setModel("model").setYear("2026")
                .setHeadUnitSoftwareVersion("1.0").build();
        byte[] bytes = info.toByteArray();
        HeadUnitInfo parsed = HeadUnitInfo.parseFrom(bytes);

        assertEquals(info, parsed);
        assertEquals(DynamicMessage.parseFrom(HeadUnitInfo.getDescriptor(), bytes).hashCode(),
                parsed.hashCode());
        assertNotEquals(parsed.hashCode(), parsed.toBuilder().setYear("2025").build().hashCode());
    }
}
