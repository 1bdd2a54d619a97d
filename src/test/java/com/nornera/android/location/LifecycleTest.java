/*
 * Checks two things: the order in which LifecycleGraph starts, pauses, stops and destroys
 * components linked by dependencies, and that ServiceThread runs a component's tasks only while
 * the component is active. Part appends each lifecycle call to the shared events list. Each test
 * then compares that list with an exact expected sequence. Parts also hold the test's graph, so an
 * idle-on-stop part calls back into the same graph while the graph is stopping it.
 */
package com.nornera.android.location;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

  /**
   * The second test adds events from tasks on the service thread while the test thread reads and
   * clears the list, so a concurrent list is used.
   */
  private final List<String> events = new CopyOnWriteArrayList<>();
  /**
   * JUnit builds a new instance for each test, so every test starts with an empty graph.
   */
  private final LifecycleGraph graph = new LifecycleGraph(RuntimeEnvironment.getApplication());

  /** Records its lifecycle; like the service's components, it goes idle from stop() when told. */
  private class Part implements LifecycleComponent {
    final String name;
    final boolean idleOnStop;

    Part(String name, boolean idleOnStop) {
      this.name = name;
      this.idleOnStop = idleOnStop;
    }

    public void start() { events.add("start " + name); }

    public void stop() {
      events.add("stop " + name);
      // Even with this call back into the graph during teardown, the first test expects each
      // part's stop to be followed by its destroy.
      if (idleOnStop) {
        graph.reactivate(this);
      }
    }

    public void pause() { events.add("pause " + name); }

    public void destroy() { events.add("destroy " + name); }
  }

  @Test
  public void graphStopsParentFirstAndDestroysItAfterItsDependents() {
    // Every part here goes idle on stop, so the expected teardown sequence also covers the graph
    // being re-entered from stop().
    Part root = new Part("root", true), a = new Part("a", true), b = new Part("b", true);
    graph.addDependency(root, a);
    graph.addDependency(root, b);
    // This dependent is never activated, so it gets no pause, stop or destroy below.
    graph.addDependency(root, new Part("never started", true));
    graph.activate(root);
    graph.activate(b);
    graph.activate(a);
    // A second activate of an already started part adds no second "start b" event.
    graph.activate(b);
    // Dependents are paused in the order they were added (a then b), not in activation order (b
    // then a).
    graph.pause(root);
    assertEquals(asList("start root", "start b", "start a", "pause root", "pause a", "pause b"),
        events);

    events.clear();
    // The parent is stopped first; each dependent is then stopped and destroyed before the next
    // one; the parent is destroyed last.
    graph.deactivate(root);
    assertEquals(asList("stop root", "stop a", "destroy a", "stop b", "destroy b", "destroy root"),
        events);
    assertFalse(graph.isActive(root) || graph.isActive(a) || graph.isActive(b));

    // The root, torn down and never started again, is not destroyed a second time.
    events.clear();
    graph.activate(a);
    graph.deactivate(a);
    assertEquals(asList("start a", "stop a", "destroy a"), events);
  }

  @Test
  public void serviceThreadDropsTasksOfAStoppedComponentAndReportsErrors() {
    final Object[] reported = new Object[1];
    // The handler receives the thread, the throwable and the component; a one-element array lets
    // the lambda store the component.
    ServiceThread thread = new ServiceThread(graph, (t, throwable, component) -> reported[0] = component);
    thread.start();
    Part part = new Part("part", false);
    // The part is not active yet, so this task is dropped and "before start" never appears.
    thread.postForComponent(part, () -> events.add("before start"));
    shadowOf(thread.getLooper()).idle();
    graph.activate(part);
    thread.postForComponent(part, () -> events.add("running"));
    // This exception goes to the handler with the part; later tasks still run, as "plain" shows.
    thread.postForComponent(part, () -> { throw new IllegalStateException(); });
    shadowOf(thread.getLooper()).idle();
    graph.deactivate(part);
    // Posted after deactivation, so it is dropped.
    thread.postForComponent(part, () -> events.add("stopped"));
    // A plain post has no component, so stopping the part does not affect it.
    thread.post(() -> events.add("plain"));
    shadowOf(thread.getLooper()).idle();
    thread.stop();

    assertEquals(asList("start part", "running", "stop part", "plain"), events);
    assertSame(part, reported[0]);
  }
}
