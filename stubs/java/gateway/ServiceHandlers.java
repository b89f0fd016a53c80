package gateway;

/**
 * Part of the API gateway stand-in (see GatewayStub): the ws codes of the service screens.
 */
class ServiceHandlers {

    static void register(GatewayStub stub) {
    }
}
