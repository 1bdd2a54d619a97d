/* Stand-in server endpoints (see StubServer). */
package stubserver;

final class LocationEndpoints {

    private LocationEndpoints() {
    }

    static void register(StubServer server) {
    }
}
