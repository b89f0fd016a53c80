// Stand-in for liblinphone's org.linphone.core.LinphoneCall (3.x Java API; the native library is not served):
// one call of the stand-in core, moved through its states by LinphoneCore.iterate().
package org.linphone.core;

public class LinphoneCall {

    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia,
        Connected, StreamsRunning, Pausing, Paused, Resuming, Refered, Error, CallEnd, PausedByRemote,
        CallUpdatedByRemote, CallIncomingEarlyMedia, CallUpdating, CallReleased
    }

    final LinphoneAddress from;
    final LinphoneAddress to;
    final LinphoneCallParams params;
    State state = State.Idle;

    LinphoneCall(LinphoneAddress from, LinphoneAddress to, LinphoneCallParams params) {
        this.from = from;
        this.to = to;
        this.params = params;
    }

    public LinphoneCallParams getCurrentParams() {
        return params;
    }
}
