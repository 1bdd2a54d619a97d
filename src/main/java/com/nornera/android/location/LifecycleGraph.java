package com.nornera.android.location;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.core.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Tracks the lifecycle of the components of the Location module and the dependencies between
 * them.
 */
public class LifecycleGraph {

  private static final String TAG = Logger.makeTag(LifecycleGraph.class);

  /**
   * Nodes are created on first lookup, so even a query about an unknown component registers it as
   * a new, unstarted node.
   */
  private HashMap<LifecycleComponent, ComponentNode> nodes;

  private Context context;

  LifecycleGraph(Context context) {
    nodes = new HashMap<>();
    this.context = context;
  }

  /**
   * Registers the dependency as a dependent of the parent component.
   */
  public synchronized void addDependency(LifecycleComponent parent,
      @Nullable LifecycleComponent dependency) {
    // A null dependency is ignored. A node keeps a single parent, the last one set. Registering
    // the same pair twice lists the dependent twice.
    if (dependency != null) {
      ComponentNode parentNode = getNode(parent);
      ComponentNode dependencyNode = getNode(dependency);
      parentNode.addDependent(dependencyNode);
      dependencyNode.setParent(parentNode);
    }
  }

  /**
   * Starts the given component if it isn't started yet.
   */
  public synchronized void activate(@Nullable LifecycleComponent lifecycleComponent) {
    if (lifecycleComponent != null) {
      // Starts only this node; its dependents are not started.
      getNode(lifecycleComponent).start();
    }
  }

  public synchronized boolean isActive(@Nullable LifecycleComponent lifecycleComponent) {
    return lifecycleComponent != null && getNode(lifecycleComponent).isStarted();
  }

  public synchronized boolean isStopped(@Nullable LifecycleComponent lifecycleComponent) {
    return lifecycleComponent == null || getNode(lifecycleComponent).isStopped();
  }

  public boolean isRunning(@Nullable LifecycleComponent lifecycleComponent) {
    // True for a started node, except during the phase between stop() and wake().
    return isActive(lifecycleComponent) && !isStopped(lifecycleComponent);
  }

  /**
   * Stops the given component and its dependents, if it is started.
   */
  public synchronized void deactivate(@Nullable LifecycleComponent lifecycleComponent) {
    if (lifecycleComponent != null) {
      // stop() is passed on to every dependent as well.
      getNode(lifecycleComponent).stop();
    }
  }

  synchronized void pause(@Nullable LifecycleComponent lifecycleComponent) {
    if (lifecycleComponent != null) {
      getNode(lifecycleComponent).pause();
    }
  }

  public synchronized void reactivate(@Nullable LifecycleComponent lifecycleComponent) {
    if (lifecycleComponent != null) {
      // Makes the node idle and tears it down if possible; it never calls start().
      getNode(lifecycleComponent).wake();
    }
  }

  /**
   * Gets the component wrapper for dependency graph representation, creating it if needed.
   *
   * @return The respective node of the graph.
   */
  private ComponentNode getNode(LifecycleComponent lifecycleComponent) {
    ComponentNode node;
    if (nodes.containsKey(lifecycleComponent)) {
      node = nodes.get(lifecycleComponent);
    } else {
      node = new ComponentNode(lifecycleComponent);
      nodes.put(lifecycleComponent, node);
    }
    return node;
  }

// Wrapper /////////////////////////////////////////////////////////////////////////////////////////


  private class ComponentNode {

    private LifecycleComponent component;
    private List<ComponentNode> dependents;
    private ComponentNode parent;
    private boolean started;
    private boolean stopped;
    private boolean idle;

    /**
     * Creates a new graph node that represents a generic {@link LifecycleComponent}.
     *
     * @param component The component wrapped by this node.
     */
    ComponentNode(LifecycleComponent component) {
      this.component = component;
      this.dependents = new ArrayList<>();
      this.parent = null;
      this.started = false;
      // A new node is idle, so a dependent that was never started never blocks its parent's
      // teardown.
      this.idle = true;
    }

    void addDependent(ComponentNode dependent) {
      dependents.add(dependent);
    }

    public void setParent(ComponentNode parent) {
      this.parent = parent;
    }


    boolean hasParent() {
      return parent != null;
    }

    /**
     * Returns the reference for the parent dependency once it is set.
     */
    public ComponentNode getParent() {
      return parent;
    }

    /**
     * Marks the node as stopped and calls stop() on the component and on all its dependents, if the
     * component is started.
     */
    public void stop() {
      if (started) {
        // Set before component.stop(), so from here on isRunning() is false and the component's
        // pending tasks are dropped. A parent stops before its dependents.
        stopped = true;
        component.stop();

        for (ComponentNode dependency : dependents) {
          dependency.stop();
        }
      }
    }

    void pause() {
      // Changes no flags, so the node stays running.
      if (started) {
        component.pause();

        for (ComponentNode dependency : dependents) {
          dependency.pause();
        }
      }
    }

    void wake() {
      // Only a started node that is not yet idle reacts; a second call does nothing.
      if (!idle) {
        idle = true;
        stopped = false;
        if (canTearDown()) {
          tearDown();
        }
      }
    }

    /**
     * Calls start() on the component if it isn't started yet.
     */
    public void start() {
      if (!started) {
        // Flags are set before component.start(), so tasks the component posts from start()
        // already see it running. After teardown the node can be started again.
        started = true;
        idle = false;
        stopped = false;
        component.start();
      }
    }

    public boolean isStarted() {
      return started;
    }

    boolean isStopped() {
      return stopped && !idle;
    }

    private void tearDown() {
      // Cleared before destroy(). Teardown then moves up to the parent, which is destroyed only
      // while it is started and once all its dependents are idle.
      started = false;
      component.destroy();
      if (hasParent()) {
        getParent().tryTearDown();
      }
    }

    private void tryTearDown() {
      if (started && canTearDown()) {
        tearDown();
      }
    }

    // A node can be torn down once it is idle and all of its dependents can be torn down too.
    private boolean canTearDown() {
      // Recursive over the whole subtree. A node with no dependents counts as ready.
      return idle && allDependentsReady();
    }

    private boolean allDependentsReady() {
      boolean allReady = true;
      for (ComponentNode dependent : dependents) {
        allReady = dependent.canTearDown() && allReady;
      }
      return allReady;
    }

    @Override
    public String toString() {
      return "Wrapper[" + component + "]";
    }
  }
}
