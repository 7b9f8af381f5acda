// Stand-in for the streaming library's net.ixvaza.streaming.rtp.RtpSocket. This is a stand-in: no packets
// are sent, so the stream is never throttled.
package net.ixvaza.streaming.rtp;

/**
 * RTP sender; the stand-in sends nothing and is never throttled.
 */
public class RtpSocket {

    /**
     * True while the stream is throttled, so frames should be skipped.
     */
    public static boolean isThrottled() {
        return false;
    }
}
