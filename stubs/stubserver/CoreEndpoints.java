/*
 * Stand-in server endpoints of the SDK's core (see StubServer): the error upload, which
 * CriticalErrorManager posts each error report to (JSON) at <nornera.errors.url>/errors.
 * It records what it gets: read it back with received("/errors").
 */
package stubserver;

final class CoreEndpoints {

    private CoreEndpoints() {
    }

    static void register(StubServer server) {
        server.recording("/errors");
    }
}
