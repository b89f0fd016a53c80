package gateway;

/**
 * Part of the API gateway stand-in (see GatewayStub): the ws codes of the utility screens.
 */
class UtilityHandlers {

    static void register(GatewayStub stub) {
    }
}
