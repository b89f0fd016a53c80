package gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * For the home area's tests: a subscriber's record in the gateway stand-in, to change its state
 * before a refresh or to read what an update left.
 */
public final class HomeGatewayState {

    private HomeGatewayState() {
    }

    public static ObjectNode subscriber(GatewayStub gateway, String isdn) {
        return gateway.subscribers.get(isdn);
    }

    /**
     * What ws answers isdn's session with params (the "result"), asked directly.
     */
    public static JsonNode answer(GatewayStub gateway, String isdn, String ws, ObjectNode params) throws GatewayStub.Refusal {
        GatewayStub.Call call = new GatewayStub.Call();
        call.wsCode = ws;
        call.params = params;
        call.subscriber = subscriber(gateway, isdn);
        ObjectNode answer = GatewayStub.mapper.createObjectNode();
        gateway.handlers.get(ws).handle(call, answer);
        return answer.path("result");
    }
}
