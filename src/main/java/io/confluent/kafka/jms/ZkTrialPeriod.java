package io.confluent.kafka.jms;

import java.util.concurrent.TimeUnit;

import kafka.utils.ZkUtils;
import kafka.utils.ZkUtils$;

import org.I0Itec.zkclient.exception.ZkNodeExistsException;
import org.apache.kafka.common.security.JaasUtils;
import org.apache.kafka.common.utils.Time;
import org.apache.zookeeper.data.Stat;

import scala.Option;
import scala.Tuple2;

/**
 * Helper class that uses ZooKeeper to record and verify when the trial period started.
 */
class ZkTrialPeriod {

  static final String TRIAL_PERIOD_ZK_PATH = "/confluent-jms-client/license-trial";

  /**
   * 30 days is 2,592,000,000 ms.
   */
  static final long TRIAL_LIMIT_MS = TimeUnit.DAYS.toMillis(30);

  private final JMSClientConfig config;

  private final Time time;

  ZkTrialPeriod(JMSClientConfig config, Time time) {
    this.config = config;
    this.time = time;
  }

  /**
   * Starts the trial or checks the trial already started, and returns the time remaining in
   * the trial.
   * <p>
   * Tries to create the trial node in ZooKeeper: if successful, the trial starts now;
   * otherwise the trial has already been started, and the elapsed time is the difference
   * between now and the creation timestamp of the node.
   *
   * @return the remaining trial millis.
   */
  long startOrVerify() {
    ZkUtils zkUtils = ZkUtils.apply(
        config.zookeeperConnect,
        config.zookeeperSessionTimeoutMs,
        config.zookeeperConnectTimeoutMs,
        JaasUtils.isZkSecurityEnabled());
    try {
      // The node's ZooKeeper creation time (ctime) marks the trial start; its empty data is never
      // read.
      zkUtils.createPersistentPath(
          TRIAL_PERIOD_ZK_PATH,
          "",
          ZkUtils$.MODULE$.DefaultAcls(zkUtils.isSecure()));
      /*
       * If creating the zk node is successful, the trial starts now with the full limit.
       */
      return TRIAL_LIMIT_MS;

    } catch (ZkNodeExistsException e) {
      /*
       * If the path already exists, then check its creation timestamp and
       * compute the trial time remaining.
       */
      Tuple2<Option<String>, Stat> trialTimeZnode =
          zkUtils.readDataMaybeNull(TRIAL_PERIOD_ZK_PATH);
      Stat stat = trialTimeZnode._2();
      // Clamp at 0 so a node ctime ahead of the local clock (clock skew) never yields more than
      // the full limit.
      long elapsed = Math.max(time.milliseconds() - stat.getCtime(), 0L);
      // Never negative: once 30 days have passed this returns 0 rather than a negative remainder.
      // Example: elapsed of 31 days gives max(30d - 31d, 0) = 0.
      long remaining = Math.max(TRIAL_LIMIT_MS - elapsed, 0L);
      return remaining;
    } finally {
      // Runs on every path, including the early returns, so each call opens and closes its own
      // ZooKeeper connection.
      zkUtils.close();
    }
  }
}
