/*
 * Contract for one link in a log output chain receiving each log line.
 */
package jp.privilin.common.logger;

public interface LogNode {

    void println(int priority, String tag, String msg, Throwable tr);

}
