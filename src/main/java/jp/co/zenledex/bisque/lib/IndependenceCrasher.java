/*
 * Routes crash messages to the IndependenceHandler registered with init; with nothing registered,
 * crash throws IndependenceException carrying the message. The constructor never sets the static
 * instance; only init does.
 */
package jp.co.zenledex.bisque.lib;

public class IndependenceCrasher {
  private IndependenceHandler _target = null;
  static IndependenceCrasher _instance;

  public IndependenceCrasher(IndependenceHandler target) {
    _target = target;
    initInstance();
  }

  void initInstance() {
  }

  public static void crash(String msg) throws Exception {
    if (_instance == null) {
      throw new IndependenceException(msg);
    } else {
      _instance.crashInternal(msg);
    }
  }

  void crashInternal(String msg) throws Exception {
    _target.independence(msg);
  }

  public static void init(IndependenceHandler target) {
    _instance = new IndependenceCrasher(target);
  }
}
