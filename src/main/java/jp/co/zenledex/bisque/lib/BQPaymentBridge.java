package jp.co.zenledex.bisque.lib;

/**
 * The payment bridge that a BQPaymentDispatchable is handed; the first commit calls no member of
 * it.
 */
public class BQPaymentBridge {
}
