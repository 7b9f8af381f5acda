// Stand-in for the streaming library's net.ixvaza.streaming.rtp.RtpSocket. This is a stand-in: no packets
// are sent; only the throttle flag is kept.
package net.ixvaza.streaming.rtp;

/**
 * RTP sender; the stand-in keeps only whether the stream is throttled (false unless set).
 */
public class RtpSocket {

    private static volatile boolean sThrottled;

    /**
     * True while the stream is throttled, so frames should be skipped.
     */
    public static boolean isThrottled() {
        return sThrottled;
    }

    public static void setThrottled(boolean throttled) {
        sThrottled = throttled;
    }
}
