/*
 * Holds a task's identifier and a map of named arguments whose public setters accept only int,
 * double, float, String, boolean and DSFile values, boxing primitives before storing them. The id
 * is either passed in, left null, or generated on demand as a random UUID string. Callers fill the
 * map with put or putIfAbsent and read it back per key or as a read-only view.
 */
package com.weltavia.dcfs.api;

import com.weltavia.dcfs.datastorage.DSFile;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Task {
  private final Map<String, Object> args = new HashMap<>();
  /**
   * Stays null after the no-argument constructor until assignTaskId runs.
   */
  private String taskId;
  
  public Task() {}
  
  public Task(String taskId) {
    this.taskId = taskId;
  }
  
  public void assignTaskId() {
    // Replaces any existing id, including one given to the constructor.
    this.taskId = UUID.randomUUID().toString();
  }
  
  public String getTaskId() {
    return this.taskId;
  }
  
  public void put(String key, int val) {
    put(key, Integer.valueOf(val));
  }
  public void put(String key, double val) {
    put(key, Double.valueOf(val));
  }
  public void put(String key, float val) {
    put(key, Float.valueOf(val));
  }
  public void put(String key, String val) {
    put(key, (Object)val);
  }
  public void put(String key, boolean val) {
    put(key, Boolean.valueOf(val));
  }
  public void put(String key, DSFile val) {
    put(key, (Object)val);
  }
  /**
   * Every public put overload ends here, so a repeated key overwrites its earlier value.
   */
  private void put(String key, Object val) {
    args.put(key, val);
  }
  
  public void putIfAbsent(String key, int val) {
	putIfAbsent(key, Integer.valueOf(val));
  }
  public void putIfAbsent(String key, double val) {
	putIfAbsent(key, Double.valueOf(val));
  }
  public void putIfAbsent(String key, float val) {
	putIfAbsent(key, Float.valueOf(val));
  }
  public void putIfAbsent(String key, String val) {
	putIfAbsent(key, (Object)val);
  }
  public void putIfAbsent(String key, boolean val) {
	putIfAbsent(key, Boolean.valueOf(val));
  }
  public void putIfAbsent(String key, DSFile val) {
	putIfAbsent(key, (Object)val);
  }
  /**
   * Keeps the first value stored for a key; HashMap only replaces an existing entry when it maps
   * to null.
   */
  private void putIfAbsent(String key, Object val) {
	args.putIfAbsent(key, val);
  }
  
  public Object get(String key) {
    return args.get(key);
  }
  
  public void remove(String key) {
    args.remove(key);
  }
  
  public void clear() {
    args.clear();
  }
  
  public boolean containsKey(String key) {
    return args.containsKey(key);
  }
  
  /**
   * A live read-only view: it shows later puts and removes, and writes through it throw
   * UnsupportedOperationException.
   */
  public Map<String, Object> getList() {
    return Collections.unmodifiableMap(args);
  }
  
  @Override
  public String toString() {
    // Returns null when no id has been set.
    return this.taskId;
  }
}
