/* Stand-in server endpoints (see StubServer). */
package stubserver;

final class MapsEndpoints {

    private MapsEndpoints() {
    }

    static void register(StubServer server) {
    }
}
