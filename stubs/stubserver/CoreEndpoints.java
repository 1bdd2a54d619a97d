/* Stand-in server endpoints (see StubServer). */
package stubserver;

final class CoreEndpoints {

    private CoreEndpoints() {
    }

    static void register(StubServer server) {
    }
}
