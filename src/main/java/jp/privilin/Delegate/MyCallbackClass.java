/*
 * Callback contract with one success and one error notification method.
 */
package jp.privilin.Delegate;

public interface MyCallbackClass {
    void callbackReturn() ;
    void callbackReturnError();
}
