package com.velbetro.sayhi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Message bodies: the type each prefix gives, the media names built and read back, the level bits, the VIP rank text. */
public class ProtocolParserTest extends ServerTestCase {

    @Test
    public void bodiesAreTypedByTheirPrefix() {
        assertEquals(2, ProtocolParser.getMessageType(ProtocolParser.buildRecorderLink("a.ilbc", 7)));
        assertEquals(3, ProtocolParser.getMessageType(ProtocolParser.makePicLink("M_1_2-jpg")));
        assertEquals(15, ProtocolParser.getMessageType(ProtocolParser.makeVoiceLink("a", 3)));
        assertEquals(15, ProtocolParser.getMessageType(ProtocolParser.toVideoContent("M_1_2", 9)));
        assertEquals(12, ProtocolParser.getMessageType("W://STAMP_7_x"));
        assertEquals(22, ProtocolParser.getMessageType("Q://question"));
        assertEquals(1, ProtocolParser.getMessageType("g://gift 3"));
        // short or prefix-less text is plain text
        assertEquals(0, ProtocolParser.getMessageType("p://"));
        assertEquals(0, ProtocolParser.getMessageType("hello world"));
    }

    @Test
    public void mediaNamesRoundTrip() {
        assertEquals("M_s_123_456-jpg", ProtocolParser.makeSmallPicName("M_123_456-jpg"));
        assertEquals("thumb_a.ilbc", ProtocolParser.thumbFileName("a.ilbc 12"));
        assertEquals("7", ProtocolParser.parseStampId("W://STAMP_7_x"));
        assertNull(ProtocolParser.parseStampId("p://x"));
        String video = ProtocolParser.toVideoContent("M_1_2", 9);
        assertEquals(9, JsonUtils.getDuration(video));
        assertEquals("M_1_2", JsonUtils.getGroupFileName(video));
        assertArrayEquals(new String[]{"M", "1_2"}, ProtocolParser.splitBucketName("M_1_2"));
        assertEquals("b.gif", ProtocolParser.getFileKey("/sdcard/a/b.gif"));
        assertNull(ProtocolParser.readFile("/no/such/file"));
    }

    @Test
    public void systemMessageUnderlinesItsTaggedPart() {
        SpannableString s = ProtocolParser.parseSystemMsg("S://see <u>terms</u>");
        assertEquals("see <u>terms</u>", s.toString());
        UnderlineSpan[] u = s.getSpans(0, s.length(), UnderlineSpan.class);
        assertEquals(1, u.length);
        assertEquals(4, s.getSpanStart(u[0]));
        assertEquals(16, s.getSpanEnd(u[0]));
    }

    @Test
    public void levelIsReadFromBits41To44() {
        assertEquals(5, ProtocolParser.extractField41(5L << 41));
        assertEquals(0, ProtocolParser.extractField41((1L << 41) - 1));
        assertEquals(15, ProtocolParser.extractField41(0xFL << 41 | 0xFL << 45));
    }

    @Test
    public void vipRankTextGivesTheShareOfVipsBelow() {
        Context c = RuntimeEnvironment.getApplication();
        // rank 3 of 10 is ahead of 70%; the first is ahead of all
        assertEquals(c.getString(R.string.system_msg_vip_rank, "Zoe", "3", "70%"),
                ProtocolParser.formatVipRank(c, "ru_3_Zoe_10".split("_")));
        assertEquals(c.getString(R.string.system_msg_vip_rank, "Zoe", "1", "100%"),
                ProtocolParser.formatVipRank(c, "ru_1_Zoe_10".split("_")));
        // a zero total gives no text
        assertEquals("", ProtocolParser.formatVipRank(c, "ru_3_Zoe_0".split("_")));
    }
}
