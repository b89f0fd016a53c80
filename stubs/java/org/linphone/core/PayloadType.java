// Stand-in for liblinphone's org.linphone.core.PayloadType (3.x Java API; the native library is not served):
// a codec the stand-in core offers (LinphoneCore.getAudioCodecs/getVideoCodecs).
package org.linphone.core;

public class PayloadType {
    private final String mime;
    private final int rate;
    boolean enabled;

    PayloadType(String mime, int rate) {
        this.mime = mime;
        this.rate = rate;
    }

    public String getMime() {
        return mime;
    }

    public int getRate() {
        return rate;
    }
}
