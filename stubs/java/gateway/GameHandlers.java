package gateway;

/**
 * Part of the API gateway stand-in (see GatewayStub): the ws codes of the game screens.
 */
class GameHandlers {

    static void register(GatewayStub stub) {
    }
}
