/* Stand-in server endpoints (see StubServer). */
package stubserver;

final class RevMobEndpoints {

    private RevMobEndpoints() {
    }

    static void register(StubServer server) {
    }
}
