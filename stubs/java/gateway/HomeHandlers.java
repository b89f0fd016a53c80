package gateway;

/**
 * Part of the API gateway stand-in (see GatewayStub): the ws codes of the home screens.
 */
class HomeHandlers {

    static void register(GatewayStub stub) {
    }
}
