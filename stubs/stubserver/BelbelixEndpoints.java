/* Stand-in server endpoints (see StubServer). */
package stubserver;

final class BelbelixEndpoints {

    private BelbelixEndpoints() {
    }

    static void register(StubServer server) {
    }
}
