/* Stand-in server endpoints (see StubServer). */
package stubserver;

final class AdEndpoints {

    private AdEndpoints() {
    }

    static void register(StubServer server) {
    }
}
