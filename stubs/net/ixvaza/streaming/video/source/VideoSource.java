// Stand-in for the streaming library's net.ixvaza.streaming.video.source.VideoSource. This is a stand-in:
// it declares the hooks a video source overrides; nothing in it encodes or streams.
package net.ixvaza.streaming.video.source;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import net.ixvaza.streaming.hw.NV21Convertor;

import java.util.Map;

/**
 * Base of a video source: hooks the stream calls around MediaCodec/MediaRecorder setup, start,
 * encoding and stop. Every hook does nothing by default; the Map hooks return null and
 * {@link #isColorFormatValid} returns false.
 */
public abstract class VideoSource {

    public VideoSource() {
    }

    /** Called after the encoder is stopped and released. */
    public void afterStop() {
    }

    /** Called after MediaCodec.configure and before MediaCodec.start. */
    public void beforeMediaCodecStart(MediaCodec mediaCodec) {
    }

    /** Called before the encoder is stopped and released. */
    public void beforeStop() {
    }

    public void afterStart() {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void resetMediaCodec(MediaCodec mediaCodec) {
    }

    public void beforeMediaRecorder() {
    }

    public void afterMediaRecorder(MediaRecorder mediaRecorder) {
    }

    public boolean isColorFormatValid(int colorFormat) {
        return false;
    }

    public void initializeMediaRecorder(MediaRecorder mediaRecorder) {
    }

    public void initializeMediaFormat(MediaFormat mediaFormat) {
    }

    public void beforeEncodeWithMediaCodecMethod1() {
    }

    public void beforeEncodeWithMediaCodecMethod2() {
    }

    public void afterEncodeWithMediaCodecMethod1(NV21Convertor convertor, MediaCodec mediaCodec) {
    }

    public void afterEncodeWithMediaCodecMethod2(MediaCodec mediaCodec) {
    }

    public Map<String, Object> beforeTestMediaRecorderApi() {
        return null;
    }

    public void afterTestMediaRecorderApi(Map<String, Object> config) {
    }

    public void beforeTestMediaCodecApi() {
    }

    public Map<String, Object> afterTestMediaRecorderApiPrepared(Map<String, Object> params, MediaRecorder mediaRecorder) {
        return null;
    }

    public Map<String, Object> afterTestMediaRecorderApiStarted(Map<String, Object> params, MediaRecorder mediaRecorder) {
        return null;
    }
}
