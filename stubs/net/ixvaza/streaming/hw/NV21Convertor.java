// Stand-in for the streaming library's net.ixvaza.streaming.hw.NV21Convertor (NV21 → encoder color format
// converter). This is a stand-in: our code only names it as a parameter type.
package net.ixvaza.streaming.hw;

/**
 * Converts camera NV21 frames for a video encoder; the stand-in holds nothing.
 */
public class NV21Convertor {
}
